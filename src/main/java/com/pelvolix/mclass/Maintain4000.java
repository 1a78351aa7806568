/*
 * Holds nineteen on/off flags and translates them between fields and a text of '1'/'0' characters,
 * one character per flag. completeInfo reads element 14 of a string array into the flags,
 * stringMaintain4000 emits them in the same order, and init resets them. Groups gh_, qj_ and jc_
 * sit at positions 0–6, 7–11 and 12–18; this layout matches Maintain8000 and equals Maintain20000
 * without its final jc_master character.
 */
package com.pelvolix.mclass;

/**
 * Maintain4000包含以下这些
 * Oil Filter
 * Air Filter
 * Oil&Air Filter
 * Oil
 * Motor Oil
 * TIME RESET
 * Sponge
 * Cooler
 * Transducer
 * Bucket
 * Device
 * Floor
 * Fan
 * In Air Valve
 * Pressure Valve
 * Temperature Valve
 * Safe Valve
 * Pressure Meter
 * Seal
 */
public class Maintain4000 {

    /**
     * Positions 0–6; each flag becomes true only for the character '1', so '0', a space or any
     * other character gives false.
     */
    public boolean gh_oilFilter;
    public boolean gh_airFilter;
    public boolean gh_oilAirFilter;
    public boolean gh_oil;
    public boolean gh_motorOil;
    public boolean gh_timeReset;
    public boolean gh_sponge;

    /**
     * Positions 7–11 of the flag text.
     */
    public boolean qj_cooler;
    public boolean qj_transducer;
    public boolean qj_bucket;
    public boolean qj_device;
    public boolean qj_floor;

    /**
     * Positions 12–18, ending with jc_seal as the nineteenth character.
     */
    public boolean jc_fan;
    public boolean jc_inAirValve;
    public boolean jc_pressureValve;
    public boolean jc_temperatureValve;
    public boolean jc_safeValve;
    public boolean jc_pressureMeter;
    public boolean jc_seal;

    /**
     * Clears all nineteen flags; completeInfo does not call it, so call it first when a short
     * input must not keep older values.
     */
    public void init() {
        gh_oilFilter = false;
        gh_airFilter = false;
        gh_oilAirFilter = false;
        gh_oil= false;
        gh_motorOil= false;
        gh_timeReset = false;
        gh_sponge = false;

        qj_floor = false;
        qj_bucket = false;
        qj_cooler = false;
        qj_device = false;
        qj_transducer = false;

        jc_fan = false;
        jc_inAirValve = false;
        jc_pressureValve = false;
        jc_temperatureValve = false;
        jc_safeValve = false;
        jc_pressureMeter = false;
        jc_seal = false;

    }

    /**
     * Throws if str has fewer than 15 elements or str[14] is null. Example: "0000000100000000001"
     * sets qj_cooler (7) and jc_seal (18) only.
     */
    public void completeInfo(String[] str) {
        String ma = str[14];
        // At least 19 characters are needed since the final read is substring(18, 19); shorter
        // text updates nothing, and characters beyond index 18 are ignored.
        if (ma.length()>18) {
            gh_oilFilter = ma.substring(0, 1).equals("1") ? true : false;
            gh_airFilter = ma.substring(1, 2).equals("1") ? true : false;
            gh_oilAirFilter = ma.substring(2, 3).equals("1") ? true : false;
            gh_oil = ma.substring(3, 4).equals("1") ? true : false;
            gh_motorOil = ma.substring(4, 5).equals("1") ? true : false;
            gh_timeReset = ma.substring(5, 6).equals("1") ? true : false;
            gh_sponge = ma.substring(6, 7).equals("1") ? true : false;

            qj_cooler = ma.substring(7, 8).equals("1") ? true : false;
            qj_transducer = ma.substring(8, 9).equals("1") ? true : false;
            qj_bucket = ma.substring(9, 10).equals("1") ? true : false;
            qj_device = ma.substring(10, 11).equals("1") ? true : false;
            qj_floor = ma.substring(11, 12).equals("1") ? true : false;

            jc_fan = ma.substring(12, 13).equals("1") ? true : false;
            jc_inAirValve = ma.substring(13, 14).equals("1") ? true : false;
            jc_pressureValve = ma.substring(14, 15).equals("1") ? true : false;
            jc_temperatureValve = ma.substring(15, 16).equals("1") ? true : false;
            jc_safeValve = ma.substring(16, 17).equals("1") ? true : false;
            jc_pressureMeter = ma.substring(17, 18).equals("1") ? true : false;
            jc_seal = ma.substring(18, 19).equals("1") ? true : false;
        }
    }//end completeInfo

    /**
     * Builds the text by appending in completeInfo's order, so the result is always 19 characters
     * and parses back to identical flags.
     */
    public String stringMaintain4000() {
        String info ;
        info = gh_oilFilter ? "1" : "0";
        info = gh_airFilter ? (info+"1") : (info+"0");
        info = gh_oilAirFilter ? (info+"1") : (info+"0");
        info = gh_oil ? (info+"1") : (info+"0");
        info = gh_motorOil ? (info+"1") : (info+"0");
        info = gh_timeReset ? (info+"1") : (info+"0");
        info = gh_sponge ? (info+"1") : (info+"0");

        info = qj_cooler ? (info+"1") : (info+"0");
        info = qj_transducer ? (info+"1") : (info+"0");
        info = qj_bucket ? (info+"1") : (info+"0");
        info = qj_device ? (info+"1") : (info+"0");
        info = qj_floor ? (info+"1") : (info+"0");

        info = jc_fan ? (info+"1") : (info+"0");
        info = jc_inAirValve ? (info+"1") : (info+"0");
        info = jc_pressureValve ? (info+"1") : (info+"0");
        info = jc_temperatureValve ? (info+"1") : (info+"0");
        info = jc_safeValve ? (info+"1") : (info+"0");
        info = jc_pressureMeter ? (info+"1") : (info+"0");
        info = jc_seal ? (info+"1") : (info+"0");

        return info;
    }
}
