/*
 * Describes a recorder and its channels as a ResultBean subclass, so it carries ResultBean's
 * fields alongside ip, serial, description and the two counts. Each nested DvrChannelBean matches
 * one element of the dvr_channel array in the sample. It holds bind as an int and adds a local
 * isSelect flag for selection state. Java serialization of the outer object also needs its list
 * and that list's elements to be Serializable, which is why the nested class implements the
 * interface too.
 */
package com.jalvora.histor.bean.ezipc;

import com.jalvora.histor.network.retrofit2.beans.ResultBean;

import java.io.Serializable;
import java.util.List;

public class DVRInfoListBean extends ResultBean implements Serializable {
    /**
     * ip :
     * serial_number : 00
     * desc :
     * size : 1
     * bind_size : 1
     * dvr_channel : [{"mac":"asda222","detect_opts":0,"channel_no":1,"status":1,"bind":0}]
     */

    private boolean actived;
    private String ip;
    private int protocol;
    private String serial_number;
    private String sn;
    private String desc;
    /**
     * size and bind_size are stored as given, and nothing here checks them against the actual
     * length of dvr_channel.
     */
    private int size;
    private int bind_size;
    /**
     * Null until set or parsed, so callers must check it before iterating.
     */
    private List<DvrChannelBean> dvr_channel;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getSerial_number() {
        return serial_number;
    }

    public void setSerial_number(String serial_number) {
        this.serial_number = serial_number;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getBind_size() {
        return bind_size;
    }

    public void setBind_size(int bind_size) {
        this.bind_size = bind_size;
    }

    public List<DvrChannelBean> getDvr_channel() {
        return dvr_channel;
    }

    public void setDvr_channel(List<DvrChannelBean> dvr_channel) {
        this.dvr_channel = dvr_channel;
    }

    /**
     * One channel of the recorder, with fields named exactly as the keys in the sample record
     * below.
     */
    public static class DvrChannelBean implements Serializable {
        /**
         * mac : asda222
         * detect_opts : 0
         * channel_no : 1
         * status : 1
         * bind : 0
         */

        private String mac;
        private int detect_opts;
        private int channel_no;
        private int status;
        /**
         * Bind state as an int (0 in the sample), unlike DVRChanelBean, which keeps bind as a
         * boolean.
         */
        private int bind;
        /**
         * Selection flag that does not appear in the sample data. It defaults to false, and
         * because it is not transient it is serialized with the entry.
         */
        private boolean isSelect;

        public String getMac() {
            return mac;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public int getDetect_opts() {
            return detect_opts;
        }

        public void setDetect_opts(int detect_opts) {
            this.detect_opts = detect_opts;
        }

        public int getChannel_no() {
            return channel_no;
        }

        public void setChannel_no(int channel_no) {
            this.channel_no = channel_no;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getBind() {
            return bind;
        }

        public void setBind(int bind) {
            this.bind = bind;
        }

        public boolean isSelect() {
            return isSelect;
        }

        public void setSelect(boolean select) {
            isSelect = select;
        }
    }
}
