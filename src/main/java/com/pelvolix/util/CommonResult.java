package com.pelvolix.util;

/**
 * The REST service's reply {"code":int,"data":any,"msg":string}. A code of 1000 means failure.
 * data is a String for a JSON string, null for a missing or JSON null value, else the org.json value.
 */
public class CommonResult {
    private int code;
    private Object data;
    private String msg;

    public CommonResult(int code, Object data, String msg) {
        this.code = code;
        this.data = data;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }
}
