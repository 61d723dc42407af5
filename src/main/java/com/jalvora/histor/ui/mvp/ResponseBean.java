package com.jalvora.histor.ui.mvp;

public class ResponseBean {
    private int code;

    public int getCode() {
        return code;
    }
}
