/*
 * Vehicle position and status record whose InitBaseInfo fills its fields from a nine-element
 * string array; code is not set there.
 */
package com.pelvolix.mclass;

import java.io.Serializable;

public class ServerCar implements Serializable {
    public String code, status, speed, carNumber,
            statusTime, server, serverPhone;
    public Double latitude, longitude;
    //0正北，90正东，180正南，270正西
    public int direction;

    /**
     * Elements 1, 2 and 6 are parsed, so a non-numeric value there throws NumberFormatException
     * before the later fields are set.
     */
    public void InitBaseInfo(String[] strings){
        status = strings[0];
        longitude = Double.parseDouble(strings[1]);
        latitude = Double.parseDouble(strings[2]);
        speed = strings[3];
        carNumber = strings[4];
        statusTime = strings[5];
        direction = Integer.parseInt(strings[6]);
        server = strings[7];
        serverPhone = strings[8];
    }
}
