/*
 * Has setters only, so sn and role leave the object only through reflective serialization.
 */
package com.jalvora.histor.bean.w100;

/**
 * W100 访客二维码的内容：设备序列号和角色
 */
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
