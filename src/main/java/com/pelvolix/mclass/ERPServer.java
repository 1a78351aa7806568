/*
 * Service entry holding name, master, item, ID and group strings.
 */
package com.pelvolix.mclass;

public class ERPServer {
    public String ID;
    public String name;
    public String master;  //师傅
    public String item;
    public String group;

    /**
     * Empty strings rather than null, so no field is null before initServer runs.
     */
    public ERPServer(){
        name = "";
        master = "";
        item = "";
        ID = "";
        group = "";
    }

    public void initServer(String[] string){
        name = string[0];

        master = string[1];
        item = string[2];

        ID = string[3];
        group = string[4];
    }
}
