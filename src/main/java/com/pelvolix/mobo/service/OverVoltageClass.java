/*
 * Holds one record parsed from a server field array, by fixed position: index 0 is the code, and 1
 * and 2 are the type and company, up to index 9. It is Serializable so it can be passed through an
 * Intent extra. Only the rate is changed on the way in, from a fraction to a one-decimal
 * percentage.
 */
package com.pelvolix.mobo.service;

import java.io.Serializable;
import java.text.DecimalFormat;

public class OverVoltageClass implements Serializable {
    public String code;
    public String type;
    public String company;
    public String pressure;
    public String frequency;
    public String setPressure;
    public String rate;
    public String temperature;
    public String upFrequency;
    public String lowFrequency;
    private static DecimalFormat df1=new DecimalFormat("0.0");
    public OverVoltageClass(String[] items){
        code=items[0];
        type=items[1];
        company=items[2];
        pressure=items[3];
        frequency=items[4];
        setPressure=items[5];
        // items[6] is a fraction and is stored scaled by 100 with one decimal place, so "0.1234"
        // becomes 12.34, formatted as "12.3". A non-numeric value throws NumberFormatException,
        // and fewer than ten items throws ArrayIndexOutOfBoundsException.
        double rates=Double.parseDouble(items[6]);
        rate=df1.format(rates*100);
        temperature=items[7];
        upFrequency=items[8];
        lowFrequency=items[9];
    }
}
