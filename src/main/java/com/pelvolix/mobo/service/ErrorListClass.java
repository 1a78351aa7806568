/*
 * Holds one fault record as eighteen public string fields, filled by position from a parsed field
 * array and Serializable so it can be passed in an Intent extra.
 */
package com.pelvolix.mobo.service;

import java.io.Serializable;

public class ErrorListClass implements Serializable {

    public String code;
    public String type;
    public String company;
    public String address;
    public String contact;
    public String phone;
    public String time;
    public String tranducerType;
    public String errorCode;
    public String current;
    public String errorTime;
    public String temperature;
    public String busVotage;
    public String frequency;
    public String press;
    public String outVotage;
    public String IOStatus;
    public String comID;

    /**
     * The array needs at least 18 entries; a shorter one throws ArrayIndexOutOfBoundsException,
     * and entries past index 17 are ignored.
     */
    public ErrorListClass(String[] array){
        code = array[0];
        type = array[1];
        company = array[2];
        address = array[3];
        contact = array[4];
        phone = array[5];
        time = array[6];
        tranducerType = array[7];
        errorCode = array[8];
        current = array[9];
        errorTime = array[10];
        temperature = array[11];
        busVotage = array[12];
        frequency = array[13];
        press = array[14];
        outVotage = array[15];
        IOStatus = array[16];
        comID = array[17];
    }

}
