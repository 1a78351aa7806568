/*
 * Serializable record of one finished service job, parsed from an eleven-element string array. It
 * yields a machine code, list type, DTU code, a list of used parts, a list of image paths, a
 * remark, a formatted date and an account. Parts and images arrive as delimited strings, split by
 * StringDeal.stringSeparation: "<2<" separates entries and "<3<" separates a part's fields. Both
 * lists are created only by the FINISHEDRECORD method, so their getters return null until it has
 * run.
 */
package com.pelvolix.mclass;

import android.util.Log;

import com.pelvolix.mobo2.StringDeal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FINISHEDRECORD implements Serializable {
    private String machineCode;
    private String listType;
    private String DTUCode;
    private List<ERPPartClass> erpPartClassList;
    private List<String> imageList;
    private String remark;
    private String date;
    private String account;


    /**
     * A void method named like the class rather than a constructor, so it must be called on an
     * instance after construction. Element 9 needs at least twelve characters: characters 0-3, 4-5
     * and 6-7 are joined with "/", then a space, then 8-9 and 10-11 joined with ":".
     */
    public void FINISHEDRECORD(String[] string){

        machineCode = string[0];

        listType = string[1];

        DTUCode = string[2];

        erpPartClassList = new ArrayList<>();
        Log.d("string2[]3", "(" + string[3] + ")");

        // A part string of ten characters or fewer counts as empty, leaving the part list empty
        // but non-null.
        if (string[3]!= null && string[3] != "" && string[3].length() > 10){
            givePart(string[3]);
        }

        imageList = new ArrayList<>();
        // Elements 4 to 7 are four image slots, whose paths are appended in order to one list.
        giveImagePath(string[4]);
        giveImagePath(string[5]);
        giveImagePath(string[6]);
        giveImagePath(string[7]);

        remark = string[8];
//yyyyMMddhhmm
        date = string[9].substring(0, 4) + "/" + string[9].substring(4, 6) + "/" + string[9].substring(6, 8) + " " +
                string[9].substring(8, 10) + ":" + string[9].substring(10, 12);

        account = string[10];
    }

    private void givePart (String partString){
        StringDeal stringDeal = new StringDeal();
        String[] string1 = stringDeal.stringSeparation(partString,"<2<");
        for (String sub : string1) {
            String[] string2 = stringDeal.stringSeparation(sub,"<3<");
            Log.d("strign2","" + string2.length);
            // Passing null skips the array copy, so only the four fields assigned below are
            // filled. Each entry needs at least four "<3<" fields or this throws.
            ERPPartClass erpPartClass = new ERPPartClass(null, null);
            erpPartClass.typeCode = string2[0];
            erpPartClass.SN = string2[1];
            erpPartClass.name = string2[2];
            erpPartClass.company =  string2[3];
            if (erpPartClass.company == null)
                erpPartClass.company = "";
            erpPartClassList.add(erpPartClass);
        }
    }

    private void giveImagePath(String sub){
        // A slot of twenty characters or fewer adds nothing.
        if (sub != "" && sub != null && sub.length() > 20){
            StringDeal stringDeal = new StringDeal();
            String[] string1 = stringDeal.stringSeparation(sub,"<2<");
            int n = string1.length;
            for(int i = 0; i < n; i++){
                imageList.add(string1[i]);
            }
        }
    }

    public String getMachineCode() {
        return machineCode;
    }

    public void setMachineCode(String machineCode) {
        this.machineCode = machineCode;
    }

    public String getListType() {
        return listType;
    }

    public void setListType(String listType) {
        this.listType = listType;
    }

    public String getDTUCode() {
        return DTUCode;
    }

    public void setDTUCode(String DTUCode) {
        this.DTUCode = DTUCode;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public List<ERPPartClass> getErpPartClassList() {
        return erpPartClassList;
    }

    public List<String> getImageList() {
        return imageList;
    }
}
