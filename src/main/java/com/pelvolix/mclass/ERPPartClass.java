/*
 * Serializable inventory part whose code, name, category, unit, warehouse, count and price are all
 * kept as strings. The constructor fills them from two positional arrays, or leaves every field
 * null when the first array is null. That null path lets callers such as FINISHEDRECORD build an
 * empty part and assign its fields directly.
 */
package com.pelvolix.mclass;

import java.io.Serializable;

public class ERPPartClass implements Serializable {
    public String SN;    //SN码
    public String name;
    public String code;
    public String typeCode;   //类别编号
    public String type;
    public String company;
    public String wareHouse;   //仓库名称
    public String wareHouseCode;   //仓库编号
    public String count;
    public String unit;
    public String unitCode;
    public String price;
    public String editFlag;

    /**
     * string2 is read only when string1 is non-null; in that case string1 needs five elements and
     * string2 needs four. SN, wareHouseCode, unitCode and editFlag are never set here.
     */
    public ERPPartClass(String[] string1, String[] string2) {
        if (string1 != null) {
            code = string1[0];
            name = string1[1];
            type = string1[2];
            unit = string1[3];
            typeCode = string1[4];

            company = string2[0];
            wareHouse = string2[1];
            count = string2[2];
            price = string2[3];
        }
    }

    public String getSN() {
        return SN;
    }

    public void setSN(String SN) {
        this.SN = SN;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
