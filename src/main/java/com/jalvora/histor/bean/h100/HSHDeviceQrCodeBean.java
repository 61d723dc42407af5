/*
 * Write-only holder for the share QR code content. It has setters but no getters, so its values
 * leave the object only through reflective serialization, where the field names become the keys.
 */
package com.jalvora.histor.bean.h100;

/**
 * 设备分享二维码中的内容（由 get_qrcode_info 的回复和当前用户角色组成）
 */
public class HSHDeviceQrCodeBean {
    /**
     * All values are strings, and nothing is checked or converted on set; v, vn, w and rct are
     * stored exactly as given.
     */
    private String mac;
    private String model;
    private String sn;
    private String v;
    private String vn;
    private String role;
    private String info;
    private String w;
    private String rct;

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setV(String v) {
        this.v = v;
    }

    public void setVn(String vn) {
        this.vn = vn;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setW(String w) {
        this.w = w;
    }

    public void setRct(String rct) {
        this.rct = rct;
    }
}
