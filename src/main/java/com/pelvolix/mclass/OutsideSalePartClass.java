/*
 * Serializable record filled from a string array, whose elements 0 to 4 become name, company,
 * type, number and booking.
 */
package com.pelvolix.mclass;

import java.io.Serializable;

public class OutsideSalePartClass implements Serializable {
    public String name, company, type, number,booking;
    public OutsideSalePartClass(String[] strings) {
        this.name = strings[0];
        this.company = strings[1];
        this.type = strings[2];
        this.number = strings[3];
        this.booking=strings[4];
    }
}
