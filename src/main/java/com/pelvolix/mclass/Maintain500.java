/*
 * Keeps twelve on/off flags and converts them to and from a text of '1'/'0' characters:
 * completeInfo parses element 14 of a string array, stringMaintain500 writes the same twelve
 * positions, and init clears them. Groups gh_, qj_ and jc_ use positions 0–1, 2–8 and 9–11.
 */
package com.pelvolix.mclass;

public class Maintain500 {

    /**
     * Positions 0–1; each is true only when its character is exactly '1'.
     */
    public boolean gh_oilFilter;
    public boolean gh_timeReset;

    /**
     * Positions 2–8, starting with qj_airFliter.
     */
    public boolean qj_airFliter;
    public boolean qj_cooler;
    public boolean qj_sponge;
    public boolean qj_transducer;
    public boolean qj_bucket;
    public boolean qj_device;
    public boolean qj_floor;

    /**
     * Positions 9–11; jc_oil is read last.
     */
    public boolean jc_seal;
    public boolean jc_electric;
    public boolean jc_oil;

    public void init() {
        gh_oilFilter = false;
        gh_timeReset = false;

        qj_airFliter = false;
        qj_sponge = false;
        qj_floor = false;
        qj_bucket = false;
        qj_cooler = false;
        qj_device = false;
        qj_transducer = false;

        jc_oil = false;
        jc_seal = false;
        jc_electric = false;
    }

    /**
     * Throws when str has fewer than 15 elements or str[14] is null; example "110000000001" sets
     * gh_oilFilter, gh_timeReset and jc_oil.
     */
    public void completeInfo(String[] str) {
        String ma = str[14];
        // At least 12 characters are needed for substring(11, 12); shorter text changes no flag.
        if (ma.length() > 11) {
            gh_oilFilter = ma.substring(0, 1).equals("1") ? true : false;
            gh_timeReset = ma.substring(1 , 2).equals("1") ? true : false;

            qj_airFliter = ma.substring(2, 3).equals("1") ? true : false;
            qj_cooler = ma.substring(3, 4).equals("1") ? true : false;
            qj_sponge = ma.substring(4,5).equals("1") ? true : false;
            qj_transducer = ma.substring(5, 6).equals("1") ? true : false;
            qj_bucket = ma.substring(6, 7).equals("1") ? true : false;
            qj_device = ma.substring(7, 8).equals("1") ? true : false;
            qj_floor = ma.substring(8, 9).equals("1") ? true : false;

            jc_seal = ma.substring(9, 10).equals("1") ? true : false;
            jc_electric = ma.substring(10, 11).equals("1") ? true : false;
            jc_oil = ma.substring(11, 12).equals("1") ? true : false;

        }
    }//end completeInfo

    /**
     * Output is always 12 characters in parse order, so it reads back to the same flags.
     */
    public String stringMaintain500() {
        String info ;
        info = gh_oilFilter ? "1" : "0";
        info = gh_timeReset ? (info+"1") : (info+"0");
        info = qj_airFliter ? (info+"1") : (info+"0");
        info = qj_cooler ? (info+"1") : (info+"0");
        info = qj_sponge ? (info+"1") : (info+"0");
        info = qj_transducer ? (info+"1") : (info+"0");
        info = qj_bucket ? (info+"1") : (info+"0");
        info = qj_device ? (info+"1") : (info+"0");
        info = qj_floor ? (info+"1") : (info+"0");
        info = jc_seal ? (info+"1") : (info+"0");
        info = jc_electric ? (info+"1") : (info+"0");
        info = jc_oil ? (info+"1") : (info+"0");
        return info;
    }
}
