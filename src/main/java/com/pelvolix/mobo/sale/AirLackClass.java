/*
 * Holds one gas-shortage record built from a server field array and is Serializable so it can
 * travel as an Intent extra.
 */
package com.pelvolix.mobo.sale;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class AirLackClass implements Serializable
{
    public String code;
    public String type;
    public String company;

    public String averagePress;
    public String setPress;

    public String averageFrequency;
    public String setFrequency;

    public String lackRate;
    public String rate;
    private static DecimalFormat df1=new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));

    public AirLackClass(String[] strarray)
    {
        // The array needs at least eight fields, indexes 0 to 7.
        code=strarray[0];
        type=strarray[1];
        company=strarray[2];

        averagePress=strarray[3];
        setPress=strarray[4];

        averageFrequency=strarray[5];
        setFrequency=strarray[6];

        lackRate=strarray[7];
        // lackRate is a fraction: "0.1234" becomes 12.34, formatted as "12.3". Locale.US keeps a
        // dot separator so Float.parseFloat can read rate later.
        double rate_temp=Double.parseDouble(lackRate);
        rate=df1.format(rate_temp*100);
    }
}
