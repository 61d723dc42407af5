/*
 * Read-only reply model: desc_cn, desc_hk and desc_en each hold a language variant of the update
 * note. version and version_code are strings, while code is an int whose values are not
 * interpreted here.
 */
package com.jalvora.histor.bean;

/**
 * get_update_version_desc 的回复：设备新固件的版本和各语言的更新说明
 */
public class HSDeviceUpdateBean {
    private String desc_cn;
    private String desc_hk;
    private String desc_en;
    private int code;
    private String version;
    private String version_code;

    public String getDesc_cn() {
        return desc_cn;
    }

    public String getDesc_hk() {
        return desc_hk;
    }

    public String getDesc_en() {
        return desc_en;
    }

    public int getCode() {
        return code;
    }

    public String getVersion() {
        return version;
    }

    public String getVersion_code() {
        return version_code;
    }
}
