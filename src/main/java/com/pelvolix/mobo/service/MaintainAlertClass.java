/*
 * Holds one maintenance reminder as nine strings taken in order from the server fields, and is
 * Serializable so it can travel in an Intent extra.
 */
package com.pelvolix.mobo.service;

import java.io.Serializable;

public class MaintainAlertClass implements Serializable {
    public String code,type,company,address,contact;
    public String phone,totalTime,maintainTime,surplusDay;
    /**
     * str needs at least nine entries; str[0] to str[8] fill the fields in declaration order.
     */
    public MaintainAlertClass(String[] str)
    {
        code=str[0];
        type=str[1];
        company=str[2];
        address=str[3];
        contact=str[4];
        phone=str[5];
        totalTime=str[6];
        maintainTime=str[7];
        surplusDay=str[8];
    }
}
