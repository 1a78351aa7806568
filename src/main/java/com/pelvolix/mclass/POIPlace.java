package com.pelvolix.mclass;

/*管理POI地址类*/
public class POIPlace {
    //名称，市，省，区，地址，类型
    public String name, city, province,
            district, address,type;
}
