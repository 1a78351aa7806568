/*
 * Holds one overheating record parsed from a field array, and is serializable so it can be passed
 * as an intent extra to the detail screen.
 */
package com.pelvolix.mobo.service;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class TransducerOverHotClass implements Serializable {
    private static DecimalFormat df1 = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));

    public String code;
    public String type;
    public String company;
    public String averageF;
    public String transducerT;
    public String current;
    public String rate;
    public String uplimitF;
    public String lowlimitF;

    public TransducerOverHotClass(String[] strings){
        code = strings[0];
        type = strings[1];
        company = strings[2];
        averageF = strings[3];
        transducerT = strings[4];
        current = strings[5];
        // The seventh field is a fraction turned into a percent, formatted with one decimal and a
        // '.' separator whatever the device locale, e.g. "0.1234" becomes "12.3"; at least nine
        // fields are required.
        double double_rate = Double.parseDouble(strings[6])*100;
        rate = df1.format(double_rate);
        uplimitF = strings[7];
        lowlimitF = strings[8];
    }
}
