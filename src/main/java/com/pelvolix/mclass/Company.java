/*
 * Serializable record for one customer company, filled from positional string arrays; companyID,
 * server and serverPhone are set only by direct assignment.
 */
package com.pelvolix.mclass;

import java.io.Serializable;

public class Company implements Serializable {
    public String companyID;
    public String name;
    public String contactPhone;
    public String address;
    public String contactName;
    public String server;       //办事处
    public String serverPhone;  //办事处电话
    public String secret;  //客户

    public Company(){

    }

    //公司查询
    public void initOnlyCompany(String[] string){
        name = string[0];
    }

    /**
     * Element 0 is the phone and element 1 the name. Elements 2 to 4 are read only when the array
     * has more than six entries, so seven is the shortest array that fills address, contact and
     * secret.
     */
    public void initCompany (String[] string){
        contactPhone = string[0];
        name = string[1];
        if (string.length > 6){
            address = string[2];
            contactName = string[3];
            secret = string[4];
        }
    }
}
