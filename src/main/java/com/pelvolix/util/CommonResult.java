package com.pelvolix.util;

/**
 * The REST service's reply {"code":int,"data":any,...}. A code of 1000 means failure.
 * data is a String for a JSON string, null for a missing or JSON null value, else the org.json value.
 */
public class CommonResult {
    private int code;
    private Object data;

    public CommonResult(int code, Object data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }
}
