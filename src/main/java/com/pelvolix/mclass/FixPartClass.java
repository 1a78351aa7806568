/*
 * Part line built from eight positional strings, with the count cut to its whole-number text.
 */
package com.pelvolix.mclass;

public class FixPartClass {
    public String code;
    public String name;
    public String type;
    public String company;
    public String unit;
    public String count;
    public String price;
    public String totalPrice;

    public FixPartClass(String[] string){
        code = string[0];
        name = string[1];
        type = string[2];
        company = string[3];
        unit =string[4];
        // Keeps the text before the first "." ("3.00" gives "3"); a count with no dot makes
        // substring throw.
        int dot = string[5].indexOf(".");
        count = string[5].substring(0,dot);
        price = string[6];
        totalPrice = string[7];
    }
}
