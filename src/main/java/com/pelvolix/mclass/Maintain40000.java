/*
 * Stores twenty on/off flags and moves them between fields and a text of '1'/'0' characters, one
 * per flag, in a layout of its own. completeInfo parses element 14 of a string array,
 * stringMaintain40000 produces the matching text, and init clears everything. Groups gh_, qj_ and
 * jc_ take positions 0–5, 6–10 and 11–19. Though its text is as long as Maintain20000's, it has no
 * gh_motorOil and adds two bearing flags, so positions 4 to 12 map to different fields than there,
 * while 13–19 line up.
 */
package com.pelvolix.mclass;

/**
 * Maintain40000包含以下这些
 * Oil Filter
 * Air Filter
 * Oil&Air Filter
 * Oil
 * TIME RESET
 * Sponge
 * Cooler
 * Transducer
 * Bucket
 * Device
 * Floor
 * Motor Bearing
 * Fan Bearing
 * In Air Valve
 * Pressure Valve
 * Temperature Valve
 * Safe Valve
 * Pressure Meter
 * Seal
 * Master
 */
public class Maintain40000 {

    /**
     * Positions 0–5; gh_timeReset is at 4 here, one place earlier than in Maintain20000.
     */
    public boolean gh_oilFilter;
    public boolean gh_airFilter;
    public boolean gh_oilAirFilter;
    public boolean gh_oil;
    public boolean gh_timeReset;
    public boolean gh_sponge;

    /**
     * Positions 6–10 of the flag text.
     */
    public boolean qj_cooler;
    public boolean qj_transducer;
    public boolean qj_bucket;
    public boolean qj_device;
    public boolean qj_floor;

    /**
     * Positions 11–19; a flag is true only when its character is exactly '1'.
     */
    public boolean jc_motorBearing;
    public boolean jc_fanBearing;
    public boolean jc_inAirValve;
    public boolean jc_pressureValve;
    public boolean jc_temperatureValve;
    public boolean jc_safeValve;
    public boolean jc_pressureMeter;
    public boolean jc_seal;
    public boolean jc_master;

    /**
     * Resets all twenty flags to false, giving a text of twenty '0' characters.
     */
    public void init() {
        gh_oilFilter = false;
        gh_airFilter = false;
        gh_oilAirFilter = false;
        gh_oil= false;
        gh_timeReset = false;
        gh_sponge = false;

        qj_floor = false;
        qj_bucket = false;
        qj_cooler = false;
        qj_device = false;
        qj_transducer = false;

        jc_motorBearing = false;
        jc_fanBearing = false;
        jc_inAirValve = false;
        jc_pressureValve = false;
        jc_temperatureValve = false;
        jc_safeValve = false;
        jc_pressureMeter = false;
        jc_seal = false;
        jc_master = false;
    }

    /**
     * Throws if str has fewer than 15 elements or str[14] is null. Example: "00001000000100000000"
     * sets gh_timeReset (4) and jc_motorBearing (11) only.
     */
    public void completeInfo(String[] str) {
        String ma = str[14];
        // Requires 20 characters because substring(19, 20) is the last read; shorter text leaves
        // every flag as it was, and extra characters are ignored.
        if (ma.length()>19) {
            gh_oilFilter = ma.substring(0, 1).equals("1") ? true : false;
            gh_airFilter = ma.substring(1, 2).equals("1") ? true : false;
            gh_oilAirFilter = ma.substring(2, 3).equals("1") ? true : false;
            gh_oil = ma.substring(3, 4).equals("1") ? true : false;
            gh_timeReset = ma.substring(4, 5).equals("1") ? true : false;
            gh_sponge = ma.substring(5, 6).equals("1") ? true : false;

            qj_cooler = ma.substring(6, 7).equals("1") ? true : false;
            qj_transducer = ma.substring(7, 8).equals("1") ? true : false;
            qj_bucket = ma.substring(8, 9).equals("1") ? true : false;
            qj_device = ma.substring(9, 10).equals("1") ? true : false;
            qj_floor = ma.substring(10, 11).equals("1") ? true : false;

            jc_motorBearing = ma.substring(11, 12).equals("1") ? true : false;
            jc_fanBearing = ma.substring(12, 13).equals("1") ? true : false;
            jc_inAirValve = ma.substring(13, 14).equals("1") ? true : false;
            jc_pressureValve = ma.substring(14, 15).equals("1") ? true : false;
            jc_temperatureValve = ma.substring(15, 16).equals("1") ? true : false;
            jc_safeValve = ma.substring(16, 17).equals("1") ? true : false;
            jc_pressureMeter = ma.substring(17, 18).equals("1") ? true : false;
            jc_seal = ma.substring(18, 19).equals("1") ? true : false;
            jc_master = ma.substring(19, 20).equals("1") ? true : false;
        }
    }//end completeInfo

    /**
     * Appends one character per flag in the order completeInfo reads them, so the output is always
     * 20 characters and round-trips exactly.
     */
    public String stringMaintain40000() {
        String info ;
        info = gh_oilFilter ? "1" : "0";
        info = gh_airFilter ? (info+"1") : (info+"0");
        info = gh_oilAirFilter ? (info+"1") : (info+"0");
        info = gh_oil ? (info+"1") : (info+"0");
        info = gh_timeReset ? (info+"1") : (info+"0");
        info = gh_sponge ? (info+"1") : (info+"0");

        info = qj_cooler ? (info+"1") : (info+"0");
        info = qj_transducer ? (info+"1") : (info+"0");
        info = qj_bucket ? (info+"1") : (info+"0");
        info = qj_device ? (info+"1") : (info+"0");
        info = qj_floor ? (info+"1") : (info+"0");

        info = jc_motorBearing ? (info+"1") : (info+"0");
        info = jc_fanBearing ? (info+"1") : (info+"0");
        info = jc_inAirValve ? (info+"1") : (info+"0");
        info = jc_pressureValve ? (info+"1") : (info+"0");
        info = jc_temperatureValve ? (info+"1") : (info+"0");
        info = jc_safeValve ? (info+"1") : (info+"0");
        info = jc_pressureMeter ? (info+"1") : (info+"0");
        info = jc_seal ? (info+"1") : (info+"0");
        info = jc_master ? (info+"1") : (info+"0");

        return info;
    }
}
