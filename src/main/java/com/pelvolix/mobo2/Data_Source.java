/*
 * Holds app-wide static state: the server URL prefix, fixed label and unit tables, and mutable
 * arrays that other code fills with device, company, part and parameter data. The list builders
 * turn the first n rows of those arrays into List<Map> rows keyed by field name, ready for
 * key-bound list adapters. Str_sz also formats each parameter value according to its index and
 * compressorSoft. GetError maps a model id and a numeric fault code to a name from the Transducer
 * tables. Callers must fill the arrays before building lists, and n must not exceed the rows that
 * were filled.
 */
package com.pelvolix.mobo2;

import android.util.Log;

import com.pelvolix.mclass.Maintain;

import java.lang.reflect.Array;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Data_Source {


    /**
     * The host comes from the "mobo.host" system property when set. The string ends in "&" so
     * callers can append more query parameters directly.
     */
    public static String urlString = "http://" + System.getProperty("mobo.host", "203.0.113.10") + ":9002/?id=99999&";     //访问地址
    /**
     * These fixed row counts (100, 50 and 300) cap the n that Name_user, List_searchDevice and
     * Name_Company can take. A larger n throws ArrayIndexOutOfBoundsException.
     */
    static String[][] name_user = new String[100][5];
    static String[][] name_server = new String[50][6];
    static String[][] name_Company = new String[300][2];
    static int[] image_user = {R.drawable.adddefault, R.drawable.adddevice};
    public static boolean messageSwitch = false;
    public static Maintain maintain;
    public static String XTBCode = null;
    public static int CompressorStatus = 0;
    public static int compressorSoft = 0;

    public static String[] currentFindCompany = {"",""};
    static String[][] name_agent = new String[20][2];

    public static String[][] partInfo = new String[10][12];
    public static String[][] PersonPartsInfo;

    public static int addPartNumber = 0;
    public static String[] findFlowCompany = new String[2];

    public static int PersonPartsNumber;
    public static int selectedPersonParts = 0;

    public static boolean redblueFlag = true;

    public static int serverListCheckCode = 0;
    public static int serverListCheckTime = 0;
    public static String sendCheckCodePhone = "";
    public static List<Map<String, String>> serverlistList = null;

    //监控
    static String[] name_jk = { "当前压力", "排气温度", "输出功率", "输出频率", "运行累时", "母线电压", "AI2 电压", "输出电流", "输出电压" , "主机给定", "保养剩余时间","变频通讯"};
    /**
     * unit_jk and Data_jk run parallel to name_jk. Each of the twelve indexes holds one monitored
     * value's label, unit and latest reading.
     */
    static String[] unit_jk = { "MPa", "℃", "kW", "Hz", "h", "V","V", "A", "V" ,"%","h","次"};

    public static double[] Data_jk={0.,0.,0.,0.,0.,0.,0.,0.,0.,0.,0.,0.};
    //故障记录
    static String[] name_srsc = {"主变频", "主风机", "电磁阀", "散热风机", "变频故障", "风机故障", "电机冷却故障"};
    static String[][] name_gzjl = {
            {"故障一：", "电流(A)", "时间(h)", "温度(℃)", "母线电压(V)", "频率(Hz)", "压力(MPa)","输出电压","IO状态"},
            {"故障二：", "电流(A)", "时间(h)", "温度(℃)", "母线电压(V)", "频率(Hz)", "压力(MPa)","输出电压","IO状态"},
            {"故障三：", "电流(A)", "时间(h)", "温度(℃)", "母线电压(V)", "频率(Hz)", "压力(MPa)","输出电压","IO状态"},
            {"故障四：", "电流(A)", "时间(h)", "温度(℃)", "母线电压(V)", "频率(Hz)", "压力(MPa)","输出电压","IO状态"},
            {"故障五：", "电流(A)", "时间(h)", "温度(℃)", "母线电压(V)", "频率(Hz)", "压力(MPa)","输出电压","IO状态"},
            };
    /**
     * Has the same 5 by 9 shape as name_gzjl, so each value lines up with the label at the same
     * row and column.
     */
    public static double[][] Data_gzjl = {{0.,0.,0.,0.,0.,0.,0.,0.,0.},{0.,0.,0.,0.,0.,0.,0.,0.,0.},{0.,0.,0.,0.,0.,0.,0.,0.,0.},{0.,0.,0.,0.,0.,0.,0.,0.,0.},{0.,0.,0.,0.,0.,0.,0.,0.,0.}};


    //参数设置
    static String[] Name_Parameters={"恒定压力","恒定温度","风机开温度","风机关温度","上限压力","下限压力","主机上限","主机下限","主机变频P","主机变频I","主机变频D","风机上限","风机下限","风机变频P","风机变频I","风机变频D","箱体抽风间隔","箱体抽风时间","变频器型号","低温保护温度","低温保护时间","低温保护频率","空久停车","极限压力","极限温度"};
    /**
     * Unit_Parameters, Data_Parameters and Address_Parameters run parallel to both name arrays,
     * with 25 entries each. Adding a setting means inserting at the same index in every array and
     * moving Str_sz's index checks to match.
     */
    static String[] Name_Parameters_en={"Pressure","Temperature","Fan turn on","Fan turn off","Cap pressure","Lower Pressure",
            "Cap frequency","Lower frequency","P","I","D","Cap fan frequency","Lower fan Frequency","Fan P","Fan I","Fan D","Ventilation interval","Ventilation time","Inverter model",
            "Low_P temperature","Low_P time","Low_P frequency","Unload","Limit_P","Limit_T"};
    static String[] Unit_Parameters={"MPa","℃","℃","℃","MPa","MPa","Hz","Hz"," "," "," ","Hz","Hz"," "," "," ","Min","Sec"," ","℃","Sec","Hz","s","MPa","℃"};
    public static double[] Data_Parameters={0.,0.,0.,0.,0.,0.,0.,0.,0.,0.,0.,0.,0.,0.,0.,0.,0.,0.,0.,0.,0.,0.,0.,0.,0.};
    public static String[] Address_Parameters={"0004","0007","0008","0009","0005","0006","000a","000b","000c","000d","000e","000f","0010","0011","0012","0013","0018","0019","001c","0029","002a","002b","0026","001a","001b"};

    //保养剩余时间
    static String[] BYName_Parameters={"当前维护值", "设定维护值"};
    static String[] BYUnit_Parameters={"h","h"};
    /**
     * Index 0 is the current value and index 1 the set value, matching BYName_Parameters and
     * BYAdress_Parameters.
     */
    public static int[] BYData_Parameters={0,0};
    public static String[] BYAdress_Parameters={"0003","0025"};


    /**
     * df0 rounds to a whole number, while df2 and df3 always show two and three decimals. For
     * example, 12.6 prints as "13", "12.60" and "12.600".
     */
    private static DecimalFormat df0 = new DecimalFormat("###");
    private static DecimalFormat df2 = new DecimalFormat("0.00");
    private static DecimalFormat df3 = new DecimalFormat("0.000");



    public static List<Map<String,Object>> Name_user(int n){
        List<Map<String,Object>> mList = new ArrayList<Map<String, Object>>();
        Map<String,Object> map;
        for (int a = 0;a < n;a++)
        {
            map = new HashMap<String,Object>();
            map.put("indicator", R.drawable.indicator);
            map.put("name",name_user[a][2]);
            map.put("code", name_user[a][3]);
            map.put("status",name_user[a][4]);
            mList.add(map);
        }
        return mList;
    }

    public static List<Map<String,Object>> List_searchDevice(int n){
        List<Map<String,Object>> mList = new ArrayList<>();
        Map<String,Object> map;
        for (int a = 0;a < n;a++)
        {
            map = new HashMap<>();

            map.put("indicator", R.drawable.indicator);
            // The display name joins column 2 with column 0 in parentheses, so "A" and "7" give
            // "A(7)".
            map.put("name",name_server[a][2]+
                    "("+name_server[a][0]+")");
            map.put("type", name_server[a][4]);
            map.put("customer", name_server[a][5]);

            mList.add(map);
        }
        return mList;
    }


    public static List<Map<String,Object>> Name_Company(int n){
        List<Map<String,Object>> mList = new ArrayList<Map<String, Object>>();
        Map<String,Object> map;
        for (int a = 0;a < n;a++)
        {
            map = new HashMap<String,Object>();
            map.put("image", R.drawable.indicator);
            map.put("name",name_Company[a][0]);
            map.put("code", name_Company[a][1]);
            mList.add(map);
        }
        return mList;
    }

    //根据报文ID 以及类型获取故障名称
    public static String GetError(double id,double data)
    {
        String a = df0.format(data);
        Log.d("error",a);

        // Table keys are compared by their first two characters, so a one-character code is
        // padded: 5.0 gives "5", then "05". A three-digit code can never match.
        if(a.length() ==1)
        {
            a = "0"+a;
        }

        // Stays null when no table row matches, so ids 1000, 2000, 3000, 650 and 700 can return
        // null.
        String name=null;
        if(id==2000)
        {
            for (int n=0; n<Transducer.LHHT_Error.length;n++)
            {
                if(a.equals(Transducer.LHHT_Error[n][0].substring(0, 2)))
                {
                    name = Transducer.LHHT_Error[n][1];
                    break;
                }
            }
        }
        else if(id==1000)
        {
            for (int n=0; n<Transducer.HC_Error.length;n++)
            {
                if(a.equals(Transducer.HC_Error[n][0].substring(0, 2)))
                {
                    name = Transducer.HC_Error[n][1];
                    break;
                }
            }
        }
        else if(id == 3000)
        {
            for (int n=0; n<Transducer.JTK_Error.length;n++)
            {
                if(a.equals(Transducer.JTK_Error[n][0].substring(0, 2)))
                {
                    name = Transducer.JTK_Error[n][1];
                    break;
                }
            }
        }
        else if(id == 650 || id == 700 )
        {
            // Codes below 0x48 (72) search HC_Error, and other codes search HC650_700_Error. The
            // loop bound uses the same test, so n stays inside the chosen table. For example, "15"
            // searches HC_Error and "80" searches HC650_700_Error.
            for (int n=0; n<(Integer.parseInt(a)<0x48 ? Transducer.HC_Error : Transducer.HC650_700_Error).length;n++)
            {
                if(Integer.parseInt(a)<0x48)
                {
                    if(a.equals(Transducer.HC_Error[n][0].substring(0, 2)))
                    {
                        name = Transducer.HC_Error[n][1];
                        break;
                    }
                }
                else
                {
                    if(a.equals(Transducer.HC650_700_Error[n][0].substring(0, 2)))
                    {
                        name = Transducer.HC650_700_Error[n][1];
                        break;
                    }
                }
            }
        }
        else
        {
            // Any other id skips the lookup and returns a generic label followed by the padded
            // code.
            name = "变频故障："+a;
        }
        return name;
    }


    //获取结构型的设置参数
    public static List<Map<String,String>> Str_sz(int num,String str){
        // num must be at most 25. str "cn" selects Chinese labels and any other value selects
        // English, and each label gets its unit in parentheses.
        List<Map<String,String>> mList = new ArrayList<>();
        Map<String,String> map;
        for (int a = 0;a < num;a++)
        {
            map = new HashMap<>();
            if(str.equals("cn"))
            {
                map.put("name",Name_Parameters[a]+"("+Unit_Parameters[a]+")");
            }
            else
            {
                map.put("name",Name_Parameters_en[a]+"("+Unit_Parameters[a]+")");
            }
            map.put("unit",Unit_Parameters[a]);
            // Indexes 0, 4 and 5 hold MPa settings. When compressorSoft is strictly between 600
            // and 700 they show three decimals (0.8 gives "0.800"); otherwise they show two
            // ("0.80").
            if(a==0||a==4||a==5)
            {
                if(compressorSoft>600&&compressorSoft<700)
                {
                    map.put("data",""+df3.format(Data_Parameters[a]));
                }
                else
                {
                    map.put("data",""+df2.format(Data_Parameters[a]));
                }
            }
            else if(a==23)
            {
                // Index 23 is stored a hundred times larger, so 125 displays as "1.25".
                map.put("data",""+df2.format(Data_Parameters[a]/100));
            }
            else
            {
                // All other settings round to whole numbers, so 30.4 gives "30".
                map.put("data",""+df0.format(Data_Parameters[a]));
            }

            mList.add(map);
        }
        return mList;
    }


    public static List<Map<String,Object>> PartInfoList(int n){
        // n must not exceed partInfo's 10 rows. The columns are read out of order, and the unit
        // and count values get "(...)" and "× " added.
        List<Map<String,Object>> mList = new ArrayList<>();
        Map<String,Object> map;
        for (int a = 0;a < n;a++)
        {
            map = new HashMap<>();
            map.put("name",partInfo[a][0]);
            map.put("type", partInfo[a][1]);
            map.put("unit","("+partInfo[a][9]+")");
            map.put("company", partInfo[a][5]);
            map.put("warehouse", partInfo[a][10]);
            map.put("count", "× "+partInfo[a][6]);
            map.put("edit", partInfo[a][7]);
            map.put("button", partInfo[a][8]);

            mList.add(map);
        }
        return mList;
    }


    public static List<Map<String,Object>> PersonPartInfoList(int n){
        // PersonPartsInfo starts null, so it must be assigned at least n rows before this runs.
        // The unit shown is whatever unitMap returns for column 6.
        ERPDefaultData erpDefaultData = new ERPDefaultData();  //默认值
        List<Map<String,Object>> mList = new ArrayList<>();
        Map<String,Object> map;
        for (int a = 0;a < n;a++)
        {
            map = new HashMap<>();
            map.put("name",PersonPartsInfo[a][1]);
            map.put("type", PersonPartsInfo[a][2]);
            map.put("unit","("+erpDefaultData.unitMap(PersonPartsInfo[a][6])+")");
            // Column 4 is cut at its first period, so "3.00" shows as "× 3". A value with no
            // period makes substring throw StringIndexOutOfBoundsException.
            map.put("count", "× "+PersonPartsInfo[a][4].substring(0,PersonPartsInfo[a][4].indexOf(".")));
            map.put("select", PersonPartsInfo[a][7]);
            mList.add(map);
        }
        return mList;
    }




}
