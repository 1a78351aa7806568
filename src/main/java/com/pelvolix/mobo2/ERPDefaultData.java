/*
 * Holds fixed lookup tables for warehouses, staff, charge names, units and fault items, and
 * resolves codes, names and phone numbers against them. Every lookup scans its whole table, so
 * when several rows match, the last one wins. A null key throws NullPointerException because each
 * method calls key.equals. A key with no match gives null, except AccountMap, which returns a
 * two-element array of nulls. The server warehouse arrays and CHARGE are parallel or index tables
 * that the other data relies on.
 */
package com.pelvolix.mobo2;

public class ERPDefaultData {

    //'仓库默认数据
    public final String[][] wareHouse={
            {"33029","中大仓"},{"34192","三楼装配车间"},{"341","电气仓"},
            {"342","配件仓"},{"14310","装配临时仓"},{"10172","机加工喷漆仓"},
            {"7532","售后仓"},
            {"8748","装配车间仓库"},{"344","成品整机仓"},{"12782","成品配件仓"},
            {"7534","电气不良仓"},{"7535","配件不良仓"},{"7764","售后不良仓"},
            {"7767","品保不良仓"},{"24978","研发试制仓"},{"12375","成品整机临时仓"},
            {"9054","配件临时仓"},{"9225","报废仓"},{"16610","主电机仓"},
            {"12374","大力仓"},{"343","小压仓"},{"21613","成品配件临时仓"},
            {"22495","销售旧机仓"},{"31467","采购不良仓"},{"33169","装配配件仓库"},{"33170","装配标准件仓"}};
    /**
     * Parallel to serverwareHouseCode: the name at index i belongs to the code at the same index.
     * For example, index 0 pairs "售后仓" with "7532", the same pair found in wareHouse. Both arrays
     * must keep the same length and order.
     */
    public final String[] serverwareHouseName={"售后仓","电气仓","配件仓","三楼装配车间","配件临时仓","装配临时仓","机加工喷漆仓",
            "成品整机仓","成品配件仓","主电机仓"};
    /**
     * Holds ten codes, matched one-to-one by position with serverwareHouseName.
     */
    public final String[] serverwareHouseCode={"7532","341","342","34192","9054","14310","10172",
            "344","12782","16610"};
    //员工编号，员工名字,手机号码，收费标准
    public final String[][] ACCOUNT={
            {"7408", "张甲", "13800000001", "6"},
            {"7409", "王乙", "13800000002", "0"},
            {"7411", "李丙", "13800000003", "1"},
            {"7413", "陈丁", "13800000004", "9"},
            {"7415", "刘戊", "13800000005", "7"},
            {"7416", "黄己", "13800000006", "2"},
            {"7418", "吴庚", "13800000007", "7"},
            {"7419", "徐辛", "13800000008", "8"},
            {"7420", "郑壬", "13800000009", "7"},
            {"7421", "何癸", "13800000010", "7"},
            {"7423", "高子", "13800000011", "6"},
            {"7424", "马丑", "13800000012", "5"},
            {"7425", "梁寅", "13800000013", "7"},
            {"7461", "谢卯", "13800000014", "7"},
            {"12142", "韩辰", "13800000015", "4"},
            {"12143", "唐巳", "", "6"},
            {"12144", "冯午", "13800000017", "0"},
            {"12145", "邓未", "13800000018", "3"},
            {"12146", "许申", "", "7"},
            {"18437", "傅酉", "13800000020", "6"},
            {"7518", "沈戌", "13800000021", "7"},
            {"19666", "彭亥", "13800000022", "0"},
            {"7412", "吕一", "13800000023", "7"}
    };
    /**
     * Indexed by the fourth column of ACCOUNT, which is parsed as an int. Every value in that
     * column must stay between 0 and 9, or getAccountMapcharge throws
     * ArrayIndexOutOfBoundsException.
     */
    public final String[] CHARGE={"王乙","李丙","黄己","邓未","韩辰","马丑","张甲","沈戌","徐辛","陈丁"};

    //单位默认数据
    public final String[][] UNIT={
            {"249","个"},{"251","付"},{"253","根"},{"255","公斤"},
            {"257","公斤"},{"259","公斤"},{"261","卷"},
            {"263","块"},{"265","台"},{"267","公斤"},
            {"269","套"},{"271","桶"},{"273","张"},
            {"275","支"},{"277","只"},{"279","卷"},
            {"281","公斤"},{"283","公斤"},{"285","公斤"},
            {"287","公斤"},{"289","公斤"},{"291","公斤"},
            {"293","公斤"},{"295","公斤"},{"296","米"},
            {"297","米"},{"298","米"},{"299","平方"},{"300","米"},
            {"301","米"},{"302","米"},{"303","米"},{"304","米"},
            {"305","米"},{"306","米"},{"307","米"},{"7257","卷"},{"7258","卷"},{"7259","卷"},{"7260","米"},{"7261","米"},{"7262","米"},
            {"8818","次"},{"10776","卷"},{"10777","米"},{"18041","升"},{"28812","片"},{"28813","片"},{"28949","件"},{"29072","米"},{"29075","米"},
            {"29091","盒"},{"29103","把"},{"29166","片"},{"29202","双"},{"29366","瓶"},{"29369","包"},{"29505","箱"},{"30198","元"},{"30421","条"},
            {"30518","辆"},{"31069","袋"},{"32551","对"}};

    //故障项目
    public final String[] fixItem={"001主机维修", "002电机维修", "003电气维修", "004变频器维修", "005风机维修", "006阀件维修/更换", "007皮带更换/调整", "008漏油处理", "009跑油处理",
            "010整机大修", "011高温处理", "012低温处理", "013开机调试", "014冷干机及后部处理", "015电排维修/更换", "016ACME空压机相关服务", "017其他"};

    /*
    *
    * 传入"34192",返回"三楼装配车间"
    * */
    public String warehouseMap(String key) {
        // Stays null when no row's code equals the key.
        String value = null;
        int MapSize = wareHouse.length;
        for (int i = 0; i < MapSize; i++) {
            // The loop does not break, so a later duplicate code would override an earlier one.
            if (key.equals(wareHouse[i][0])) {
                value = wareHouse[i][1];
            }
        }
        return value;
    }
    /*
     *
     * 传入“三楼装配车间”，返回"34192"
     * */
    public String warehouseMap2(String key) {
        String value = null;
        int MapSize = wareHouse.length;
        for (int i = 0; i < MapSize; i++) {
            // This is the reverse of warehouseMap: it matches the name column and returns the code
            // column.
            if (key.equals(wareHouse[i][1])) {
                value = wareHouse[i][0];
            }
        }
        return value;
    }
    /*
     *
     * 传入手机号码,返回员工编号和员工名字
     * */
    public String[] AccountMap(String key){
        // A fresh array with both slots null is returned when no phone number matches, never null
        // itself.
        String[] strings=new String[2];
        int MapSize = ACCOUNT.length;
        for (int i = 0; i < MapSize; i++) {
            // An empty key matches both rows whose phone is "". The later row, 许申 / 12146, is the
            // one returned.
            if (key.equals(ACCOUNT[i][2])) {
                strings[0] = ACCOUNT[i][0];
                strings[1] = ACCOUNT[i][1];
            }
        }
        return strings;
    }
    /*
     *
     * 传入员工名字，返回员工编号
     * */
    public String getAccountCode(String key) {
        String value = null;
        int MapSize = ACCOUNT.length;
        for (int i = 0; i < MapSize; i++) {
            // Matches on the name column, so the key must be the exact name text.
            if (key.equals(ACCOUNT[i][1])) {
                value = ACCOUNT[i][0];
            }
        }
        return value;
    }
    /*
     *
     * 传入手机号码，返回收费标准对应的名字
     * */
    public String getAccountMapcharge(String key){
        String value=null;
        int mapsize=ACCOUNT.length;
        for (int i=0;i<mapsize;i++){
            // Phone "13800000001" matches the 张甲 row, whose fourth column is "6". Then CHARGE[6]
            // gives "张甲".
            if (key.equals(ACCOUNT[i][2])){
                // Integer.parseInt throws NumberFormatException if the fourth column is ever
                // non-numeric.
                value=CHARGE[Integer.parseInt(ACCOUNT[i][3])];
            }
        }
        return value;
    }
    /*
     *
     * 传入"251"，返回"付"
     * */
    public String unitMap(String key) {
        String value = null;
        int MapSize = UNIT.length;
        for (int i = 0; i < MapSize; i++) {
            // Matching is by code only, because several codes share one name, such as "公斤". A
            // name-to-code lookup here would be ambiguous.
            if (key.equals(UNIT[i][0])) {
                value = UNIT[i][1];
            }
        }
        return value;
    }
}
