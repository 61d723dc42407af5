/*
 * Models a Wi-Fi reply holding one list of network entries that Gson decodes from the key list,
 * leaving it null if the key is absent. The entry type is Serializable while the holder is not. It
 * is a separate class from HSNewWifiData.ListBean despite identical fields, so a list of one
 * cannot be assigned to a variable typed for the other.
 */
package com.jalvora.histor.bean.w100;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class HSWifiData {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * Each entry is decoded on its own: a missing int key such as channel or save_flag reads as 0,
     * and a missing string key as null.
     */
    public static class ListBean implements Serializable{

        private int channel;
        private String ssid;
        private String auth_type;
        private String mac;
        private int save_flag;
        /**
         * Keys with spaces reach their fields only through these annotations, so renaming a field
         * keeps the mapping while editing the annotation text breaks it.
         */
        @SerializedName("signal intensity")
        private int signal_intensity;
        @SerializedName("mac connecting")
        private String mac_connecting;
        @SerializedName("mac connected")
        private String mac_connected;
        /**
         * The field is not transient, so the password is written out whenever an entry is
         * serialized.
         */
        private String password;

        public String getSsid() {
            return ssid;
        }

        public void setSsid(String ssid) {
            this.ssid = ssid;
        }

        public int getChannel() {
            return channel;
        }

        /**
         * Stores the argument as the channel number with no conversion or range check.
         */
        public void setChannel(int freq_value) {
            this.channel = freq_value;
        }


        public String getAuth_type() {
            return auth_type;
        }

        public void setAuth_type(String auth_type) {
            this.auth_type = auth_type;
        }

        public String getMac() {
            return mac;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public int getSave_flag() {
            return save_flag;
        }

        public void setSave_flag(int save_flag) {
            this.save_flag = save_flag;
        }

        public int getSignal_intensity() {
            return signal_intensity;
        }

        public void setSignal_intensity(int signal_intensity) {
            this.signal_intensity = signal_intensity;
        }

        public String getMac_connecting() {
            return mac_connecting;
        }

        public void setMac_connecting(String mac_connecting) {
            this.mac_connecting = mac_connecting;
        }

        public String getMac_connected() {
            return mac_connected;
        }

        public void setMac_connected(String mac_connected) {
            this.mac_connected = mac_connected;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }
    }
}
