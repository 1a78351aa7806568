/*
 * Turns one split row of power data into display fields: elements 0 to 4 are kept as text, and
 * element 5, a ratio, becomes a direction in mode and a percentage distance from 1 in declination.
 */
package com.pelvolix.mclass;

import java.io.Serializable;
import java.text.DecimalFormat;

//电量异常信息类
public class PowerAbnormal implements Serializable {
    public String code,type,company,rated,power,mode,declination;
    //电量升高时mode为"up"，下降时为"low"
    private DecimalFormat df1=new DecimalFormat("0.0");
    public void init(String[] strings){
        code = strings[0];
        type = strings[1];
        company = strings[2];
        // Element 4 feeds rated and element 3 feeds power, the reverse of the field order.
        rated = strings[4];
        power = strings[3];
        float value;
        if(strings[5].substring(0,1).equals(".")){
            value = Float.parseFloat("0" + strings[5]);
        }
        else{
            value = Float.parseFloat(strings[5]);
        }
        float num;
        // A ratio of exactly 1 counts as up; for example ".95" parses as 0.95, giving mode "low"
        // and declination "5.0%".
        if(value>=1){
            num = (value - 1) * 100;
            mode = "up";
        }
        else{
            num = (1 - value) * 100;
            mode = "low";
        }
        declination = df1.format(num) + "%";
    }
}
