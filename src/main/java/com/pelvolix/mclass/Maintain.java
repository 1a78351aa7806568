/*
 * One maintenance form for a compressor: device and customer details, site survey values, one
 * checklist per service interval and service billing fields. A new form starts with initBaseInfo,
 * which sets default survey answers, and then one initMaintain method creates a blank checklist. A
 * finished form is rebuilt with initComplete, which fills the matching checklist and then the base
 * fields from the same array. initComplete creates only the checklist for the form type and leaves
 * the other five as they were.
 */
package com.pelvolix.mclass;

import android.util.Log;

import com.pelvolix.mobo.service.PersonInventoryClass;

import java.util.ArrayList;
import java.util.List;

public class Maintain {
    public String deviceType;
    public String companyName;
    public String contactPhone;
    public String deviceCode;
    public String companyID;
    public String typeID;
    public String pressure;
    public String temperature;
    public String fan;
    public String nearDevice;
    public String outTemperature;
    public String inTemperature;
    public String airQuality;
    public String devicePlace;
    public String totalTime;
    public String formType;
    public String propose;
    public String server;
    public String date;
    public Maintain500 maintain500;
    public Maintain2000 maintain2000;
    public Maintain4000 maintain4000;
    public Maintain8000 maintain8000;
    public Maintain20000 maintain20000;
    public Maintain40000 maintain40000;

    public int serverGuarantee;
    public String serverContent;
    public String serverGroup;    //服务组
    public String serverItem;     //服务项目
    public String serverMaster;
    public String serverPrice;
    public List<PersonInventoryClass> serverParts;


    public boolean finish;
    public String confirm;
    public boolean signature;
    public String signaturePath;
    public String signatureURL;
    public String serverRemark;
    public boolean checkFlag;
    public String itServers;

    public Maintain(){

    }

    /**
     * Needs at least nine elements. Besides copying them, it resets the survey, signature, service
     * and finish fields to fixed defaults, so calling it on a loaded form discards those values.
     */
    public void initBaseInfo(String[] string){
        companyName = string[0];
        deviceType = string[1];
        pressure = string[2];
        temperature = string[3];
        totalTime = string[4];
        contactPhone = string[5];
        deviceCode = string[6];
        companyID = string[7];
        typeID = string[8];
        devicePlace = "0室内";
        fan = "0良";
        nearDevice = "3无";
        outTemperature = "1正常";
        inTemperature = "1正常";
        airQuality = "0干燥";
        finish = false;
        propose = "";
        confirm = "";
        date = "";
        checkFlag = false;
        signature = false;
        serverItem = "016MOBO空压机相关服务";
        serverContent = "";
        serverParts = new ArrayList<>();
        serverGuarantee = 0;
        serverPrice = "0";
        serverMaster = "";
        serverRemark = "";
        itServers = "";
    }

    public void initMaintain500(){
        maintain500 = new Maintain500();
        maintain500.init();
    }

    public void initMaintain2000(){
        maintain2000 = new Maintain2000();
        maintain2000.init();
    }

    public void initMaintain4000(){
        maintain4000 = new Maintain4000();
        maintain4000.init();
    }

    public void initMaintain8000(){
        maintain8000 = new Maintain8000();
        maintain8000.init();
    }

    public void initMaintian20000(){
        maintain20000 = new Maintain20000();
        maintain20000.init();
    }

    public void initMaintain40000(){
        maintain40000 = new Maintain40000();
        maintain40000.init();
    }

    /**
     * Element 0 is the form type: 0 to 5 pick the 500, 2000, 4000, 8000, 20000 or 40000 checklist.
     * Any other number builds no checklist, but the base fields are still filled; non-numeric text
     * throws NumberFormatException. Each checklist reads its own slot of the same array, and
     * Maintain2000 reads element 14.
     */
    public void initComplete(String[] string) {
        int type = Integer.parseInt(string[0]);


        switch (type) {
            case 0:
                maintain500 = new Maintain500();
                maintain500.completeInfo(string);
                break;
            case 1:
                maintain2000 = new Maintain2000();
                maintain2000.completeInfo(string);
                break;
            case 2:
                maintain4000 = new Maintain4000();
                maintain4000.completeInfo(string);
                break;
            case 3:
                maintain8000 = new Maintain8000();
                maintain8000.completeInfo(string);
                break;
            case 4:
                maintain20000 = new Maintain20000();
                maintain20000.completeInfo(string);
                break;
            case 5:
                maintain40000 = new Maintain40000();
                maintain40000.completeInfo(string);
                break;
            default:
                break;
        }

        completeBaseInfo(string);
    }

    /**
     * Needs at least twenty elements, in a different order from initBaseInfo: total time is
     * element 5, temperature 6 and pressure 7. Element 17 must hold at least eight characters,
     * which become the date with "/" after the fourth and sixth characters. finish is set true to
     * mark the form as loaded from a completed record, where initBaseInfo sets it false.
     */
    public void completeBaseInfo(String[] string) {
        formType = string[0];

        deviceCode = string[1];

        companyName = string[2];

        deviceType = string[3];

        contactPhone = string[4];

        pressure = string[7];

        temperature = string[6];

        totalTime = string[5];

        devicePlace = string[8];

        fan = string[9];

        nearDevice = string[10];

        outTemperature = string[11];

        inTemperature = string[12];

        airQuality =string[13];

        propose = string[15];

        date = string[17].substring(0,4) + "/" + string[17].substring(4,6) + "/" + string[17].substring(6,8);

        server = string[16];

        Log.d("sear", string[16]);

        finish = true;

        signatureURL = string[19];
    }
}
