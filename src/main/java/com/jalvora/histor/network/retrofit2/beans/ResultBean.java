/*
 * Base envelope that the typed replies extend with their data; fields missing from the JSON keep 0
 * and null, and Serializable lets instances travel in Intent extras.
 */
package com.jalvora.histor.network.retrofit2.beans;

import java.io.Serializable;

/**
 * Reply envelope {"code": …, "msg": …}; code 200 is success on the vendor server, 0 on the device.
 */
public class ResultBean implements Serializable {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
