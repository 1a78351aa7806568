/*
 * Serializable set of single-character permission flags cut from one rights string.
 */
package com.pelvolix.mclass;

import java.io.Serializable;

public class FunctionRight implements Serializable {
    public String map;
    public String settingPara;
    public String customerHistory;

    public FunctionRight(){

    }

    /**
     * Reads characters 0, 1 and 3, skipping 2, so "1201" gives "1", "2" and "1". A string shorter
     * than four characters throws.
     */
    public void initFunctionRight(String string){
        map = string.substring(0,1);
        settingPara = string.substring(1,2);
        customerHistory = string.substring(3,4);
    }
}
