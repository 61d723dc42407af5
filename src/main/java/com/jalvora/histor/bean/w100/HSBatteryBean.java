/*
 * Holds battery readings that Gson decodes from JSON by writing both string fields directly rather
 * than through the setters, so a missing key leaves its field null.
 */
package com.jalvora.histor.bean.w100;

import com.google.gson.annotations.SerializedName;

public class HSBatteryBean {
    /**
     * Both JSON keys contain a space, so this annotation, not the field name, decides which key is
     * read.
     */
    @SerializedName("battery remain")
    private String battery_remain;
    @SerializedName("remain use time")
    private String remain_use_time;

    public String getBattery_remain() {
        return battery_remain;
    }

    public void setBattery_remain(String battery_remain) {
        this.battery_remain = battery_remain;
    }

    public String getRemain_use_time() {
        return remain_use_time;
    }

    public void setRemain_use_time(String remain_use_time) {
        this.remain_use_time = remain_use_time;
    }
}
