/*
 * Fifteen-item checklist for one service interval, stored as booleans and exchanged as a
 * fifteen-character string of "1" and "0". completeInfo decodes that string from element 14 of a
 * completed-form array, and stringMaintain2000 encodes it back. Both use the same fixed position
 * order, which differs from the order the fields are declared in. The two methods must therefore
 * be changed together to keep round trips intact.
 */
package com.pelvolix.mclass;

public class Maintain2000 {
    public boolean gh_motorOil;     //更换电机润滑油脂
    public boolean jc_oil;          //检查机油油位
    public boolean qj_airFilter;  //清洗或更新空气滤清器
    public boolean qj_sponge;     //清洗海绵
    public boolean qj_cooler;     //清洗冷却器
    public boolean qj_transducer; //清洗或更换自动排水器电磁阀和滤网
    public boolean qj_device;     //清洗或更换保压等维护件
    public boolean qj_floor;      //清洁机房和设备表面
    public boolean qj_bucket;     //清洗储气罐和自动排水阀
    public boolean jc_electric;   //检查电气柜和接线端子紧固情况
    public boolean jc_seal;       //检查机组运行表面、进气体和排气体
    public boolean jc_emergy;     //检查急停按钮、电机电流、各风机电流、油分压差
    public boolean jc_noise;      //检查是否有异常噪声、温升情况
    public boolean jc_connect;    //检查各种连接水管路通畅情况和螺量杆骤冷情况
    public boolean jc_pipeline;   //检查排气管、主主管道、风冷却器管道冷凝水排放情况

    /**
     * Clears every flag, giving the same state a new instance already has, since Java booleans
     * default to false.
     */
    public void init(){
        gh_motorOil = false;
        qj_airFilter = false;
        qj_sponge = false;
        qj_floor = false;
        qj_bucket = false;
        qj_cooler = false;
        qj_device = false;
        qj_transducer = false;
        jc_oil = false;
        jc_seal = false;
        jc_electric = false;
        jc_emergy = false;
        jc_noise = false;
        jc_connect = false;
        jc_pipeline = false;
    }
    public Maintain2000(){

    }

    public void completeInfo(String[] string) {
        // Decoded only when the string has at least fifteen characters; a shorter one leaves every
        // flag unchanged. Any character other than "1" reads as false, so "100000000000001" sets
        // just gh_motorOil and jc_pipeline.
        String sub = string[14];
        if (sub.length() > 14) {
            gh_motorOil = sub.substring(0, 1).equals("1");
            qj_airFilter = sub.substring(1, 2).equals("1");
            qj_cooler = sub.substring(2, 3).equals("1");
            qj_sponge = sub.substring(3, 4).equals("1");
            qj_transducer = sub.substring(4, 5).equals("1");
            qj_bucket = sub.substring(5, 6).equals("1");
            qj_device = sub.substring(6, 7).equals("1");
            qj_floor = sub.substring(7, 8).equals("1");
            jc_electric = sub.substring(8, 9).equals("1");
            jc_seal = sub.substring(9, 10).equals("1");
            jc_emergy = sub.substring(10, 11).equals("1");
            jc_noise = sub.substring(11, 12).equals("1");
            jc_connect = sub.substring(12, 13).equals("1");
            // jc_oil sits at position 13 even though it is declared second.
            jc_oil = sub.substring(13, 14).equals("1");
            jc_pipeline = sub.substring(14, 15).equals("1");
        }
    }

    /**
     * Always returns exactly fifteen characters, from position 0 for gh_motorOil through position
     * 14 for jc_pipeline, matching the order completeInfo reads.
     */
    public String stringMaintain2000(){
        String i = "";
        if (gh_motorOil)
            i += "1";
        else
            i += "0";

        if (qj_airFilter)
            i += "1";
        else
            i += "0";

        if (qj_cooler)
            i += "1";
        else
            i += "0";

        if (qj_sponge)
            i += "1";
        else
            i += "0";

        if (qj_transducer)
            i += "1";
        else
            i += "0";

        if (qj_bucket)
            i += "1";
        else
            i += "0";

        if (qj_device)
            i += "1";
        else
            i += "0";

        if (qj_floor)
            i += "1";
        else
            i += "0";

        if (jc_electric)
            i += "1";
        else
            i += "0";

        if (jc_seal)
            i += "1";
        else
            i += "0";

        if (jc_emergy)
            i += "1";
        else
            i += "0";

        if (jc_noise)
            i += "1";
        else
            i += "0";

        if (jc_connect)
            i += "1";
        else
            i += "0";

        if (jc_oil)
            i += "1";
        else
            i += "0";

        if (jc_pipeline)
            i += "1";
        else
            i += "0";

        return i;
    }
}
