/*
 * Serializable compressor record loaded from one of two positional string layouts.
 */
package com.pelvolix.mclass;

import java.io.Serializable;

public class Compressor implements Serializable  {
    public String BOMID;
    public String name;     //oem
    public String type;
    public String comID;   //公司id
    public String code;    //螺杆编号
    public String productDate;
    public String company;
    public String remark;
    public Compressor(){

    }

    public void initCompressor(String[] string){
        name = string[0];
        comID = string[1];
        type = string[2];
        code = string[3];
    }

    /**
     * Uses a different layout from initCompressor: element 0 is the code, and element 4 feeds both
     * name and company, so the array needs at least five entries.
     */
    public void typeToInitCompressor(String[] string){
        name = string[4];
        comID = string[1];
        type = string[2];
        code = string[0];
        company = string[4];
    }
}
