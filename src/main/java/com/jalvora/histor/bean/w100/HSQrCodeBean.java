package com.jalvora.histor.bean.w100;

public class HSQrCodeBean {
    private String sn;
    private String role;

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setRole(String role) {
        this.role = role;
    }
}
