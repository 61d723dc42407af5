/*
 * Wraps a list of camera entries. Each IPCListBean holds network identity (mac, sn, ip), integer
 * state codes, ONVIF endpoint data, channel naming and numbering, and descriptive strings.
 * DVRChanelBean's constructor reads status, channel_name, detect_opts, channel, dev_channel and
 * mac from an entry, so renaming or retyping those accessors breaks it. Both classes are
 * Serializable, and the entries hold only strings and ints.
 */
package com.jalvora.histor.bean.ezipc;

import java.io.Serializable;
import java.util.List;

/**
 * 摄像头信息列表Bean
 */
public class IPCInfoListBean implements Serializable {

    /**
     * Null until set or parsed, and callers see a null list differently from an empty one.
     */
    private List<IPCListBean> list;

    public List<IPCListBean> getList() {
        return list;
    }

    public void setList(List<IPCListBean> list) {
        this.list = list;
    }

    /**
     * Each field name matches a key in the sample record below, including the last four keys,
     * which are written with a colon and no spaces.
     */
    public static class IPCListBean implements Serializable {
        /**
         * mac : b207723dabcc
         * sn : 14014
         * ip : 192.168.88.58
         * actived : 0
         * bind : 0
         * status : 0
         * protocol : 0
         * dev_type : 0
         * onvif_uuid : uuid:0199e600-5b3f-9750-16b6-510000000000
         * onvif_addr : http://192.168.88.58:80/onvif/device_service
         * channel_name : 1551c269925542710963
         * detect_opts : 7
         * channel : 6
         * dev_channel:1
         * type:TS-VRD-J
         * dev_desc:XXXXXXXX
         * ez_name:xxxx
         */

        private String mac;
        private String sn;
        private String ip;
        /**
         * actived, bind, status, protocol and dev_type are integer codes, all 0 in the sample.
         */
        private int actived;
        private int bind;
        private int status;
        private int protocol;
        private int dev_type;
        private String onvif_uuid;
        private String onvif_addr;
        /**
         * Copied by DVRChanelBean into chanelName.
         */
        private String channel_name;
        /**
         * An int (7 in the sample) that DVRChanelBean copies into detectOption.
         */
        private int detect_opts;
        /**
         * channel (6 in the sample) becomes DVRChanelBean's H100ChanelNum, the only field that
         * class's equals compares.
         */
        private int channel;
        /**
         * dev_channel (1 in the sample) becomes DVRChanelBean's deviceChanelNum and is kept
         * separate from channel.
         */
        private int dev_channel;
        private String type;
        private String ez_name;
        private String dev_desc;

        public String getDev_desc() {
            return dev_desc;
        }

        public void setDev_desc(String dev_desc) {
            this.dev_desc = dev_desc;
        }

        public String getSn() {
            return sn;
        }

        public void setSn(String sn) {
            this.sn = sn;
        }

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public int getActived() {
            return actived;
        }

        public void setActived(int actived) {
            this.actived = actived;
        }

        public int getBind() {
            return bind;
        }

        public void setBind(int bind) {
            this.bind = bind;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getMac() {
            return mac;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public int getDev_type() {
            return dev_type;
        }

        public void setDev_type(int dev_type) {
            this.dev_type = dev_type;
        }

        public String getOnvif_uuid() {
            return onvif_uuid;
        }

        public void setOnvif_uuid(String onvif_uuid) {
            this.onvif_uuid = onvif_uuid;
        }

        public String getOnvif_addr() {
            return onvif_addr;
        }

        public void setOnvif_addr(String onvif_addr) {
            this.onvif_addr = onvif_addr;
        }

        public int getProtocol() {
            return protocol;
        }

        public void setProtocol(int protocol) {
            this.protocol = protocol;
        }

        public int getChannel() {
            return channel;
        }

        public void setChannel(int channel) {
            this.channel = channel;
        }

        public int getDev_channel() {
            return dev_channel;
        }

        public void setDev_channel(int dev_channel) {
            this.dev_channel = dev_channel;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getEz_name() {
            return ez_name;
        }

        public void setEz_name(String ez_name) {
            this.ez_name = ez_name;
        }

        public String getChannel_name() {
            return channel_name;
        }

        public void setChannel_name(String channel_name) {
            this.channel_name = channel_name;
        }

        public int getDetect_opts() {
            return detect_opts;
        }

        public void setDetect_opts(int detect_opts) {
            this.detect_opts = detect_opts;
        }
    }
}
