/*
 * Holds one personal inventory record built from seven parsed fields, plus selection state that
 * starts unselected with a take quantity of 1; toString joins all nine values with commas.
 */
package com.pelvolix.mobo.service;

import java.io.Serializable;

//个人库存
public class PersonInventoryClass implements Serializable {
    public String code;
    public String name;
    public String type;
    public String company;
    public String count;//库存数量
    public String typeID;
    public String unitID;

    public String selectFlag;//用于记录配件是否被选中的标签0为未选中，1为选中
    public String selectNumber;//领用数:默认为1
    /**
     * The array must hold at least seven elements, in the order code, name, type, company, count,
     * typeID, unitID.
     */
    public PersonInventoryClass(String[] strings) {
       code=strings[0];
       name=strings[1];
       type=strings[2];
       company=strings[3];
       count=strings[4];
       typeID=strings[5];
       unitID=strings[6];
       selectFlag="0";//默认为0，未选中
       selectNumber="1";//默认领用数为1

    }

    @Override
    public String toString() {
        return code+","+name+","+type+","+company+","+count
                +","+typeID+","+unitID
                +","+selectFlag
                +","+selectNumber;
    }
}
