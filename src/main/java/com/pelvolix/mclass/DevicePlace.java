/*
 * Serializable device location row built from a positional string array, parsing the coordinates
 * and an optional distance and status.
 */
package com.pelvolix.mclass;

import java.io.Serializable;

public class DevicePlace implements Serializable {
    public String ID;
    public String type;
    public String modeID;
    public Double latitude;
    public Double longitude;
    public String update;
    public String contactPhone;
    public String company;
    public String address;
    public String status;
    public String contacter;
    public int distance;   //距离

    public DevicePlace(){

    }

    public void initDecicePlace(String[] string) {
        ID = string[0];
        type = string[1];
        modeID = string[2];
        // Element 3 is longitude and element 4 is latitude. An empty string becomes 0.0, and
        // anything else must parse as a double or this throws NumberFormatException.
        if (!string[3].equals("")){
            longitude = Double.parseDouble(string[3]);
        } else
            longitude = 0.0;

        if (!string[4].equals(""))
            latitude = Double.parseDouble(string[4]);
        else
            latitude = 0.0;
        update = string[5];
        contactPhone = string[6];
        company = string[7];
        address = string[8];
        contacter = string[9];

        status = "";
        // With eleven elements, element 10 is the status. With twelve or more, element 10 is a
        // distance truncated to int ("12.7" gives 12) and element 11 is the status. With ten,
        // status stays empty and distance is 0.
        if(string.length == 11)
            status = string[10];
        else if(string.length > 11) {
            distance = (int)Double.parseDouble(string[10]);
            status = string[11];
        }else
            distance = 0;
    }
}
