/*
 * Serializable record for one over-current alert, filled from a field array of at least seven
 * entries; the seventh becomes rate, scaled by 100 and formatted with one decimal and a dot, so
 * 0.123 becomes "12.3".
 */
package com.pelvolix.mobo.service;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class OverCurrentClass implements Serializable{
    public String code,type,company,averageCurrent,ratedCurrent,pressure,rate;
    private static DecimalFormat df1 =new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));

    public OverCurrentClass(String str[])
    {
        code=str[0];
        type=str[1];
        company=str[2];
        averageCurrent=str[3];
        ratedCurrent=str[4];
        pressure=str[5];
        double dratedc=Double.parseDouble(str[6])*100;
        rate =df1.format(dratedc);
    }
}
