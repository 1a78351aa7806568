/*
 * Serializable record for one high-temperature alert, filled from a field array of at least eight
 * entries; the eighth becomes rate, scaled by 100 with one decimal and a dot, so 0.056 becomes
 * "5.6".
 */
package com.pelvolix.mobo.service;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class OverHotClass implements Serializable{
    public String code,type,company,averageCurrent,averageT,limitT,fanStartT,rate;
    private static DecimalFormat df1 =new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));

    public OverHotClass(String str[])
    {
        code=str[0];
        type=str[1];
        company=str[2];
        averageCurrent=str[3];
        averageT=str[4];
        limitT=str[5];
        fanStartT=str[6];
        double drate=Double.parseDouble(str[7])*100;
        rate =df1.format(drate);
    }
}
