/*
 * Copies str[0]–str[5] into six text fields and allocates a size-by-5 infoList whose cells start
 * null; fewer than six elements or a negative size throws.
 */
package com.pelvolix.mclass;

import java.io.Serializable;

public class MasterPartClass implements Serializable{
    public String weight;
    public String length;
    public String width;
    public String higher;
    public String flow;
    public String calibre;
    public String[][] infoList;

    public MasterPartClass(String[] str,int size) {
        weight = str[0];
        length = str[1];
        width = str[2];
        higher = str[3];
        flow = str[4];
        calibre = str[5];
        infoList = new String[size][5];
    }
}
