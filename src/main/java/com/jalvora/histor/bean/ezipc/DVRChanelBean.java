/*
 * Models one channel as a flat object, built either empty or copied field by field from an
 * IPCInfoListBean.IPCListBean. Equality compares only the H100 channel number. Two beans with
 * different names, MACs or status therefore count as equal when that number matches, and list
 * lookups such as contains or indexOf follow that rule.
 */
package com.jalvora.histor.bean.ezipc;

public class DVRChanelBean {

    private String chanelName;//摄像头名字
    private int detectOption;
    /**
     * Filled from the list entry's channel field, and it is the only value equals compares.
     */
    private int H100ChanelNum;
    /**
     * Filled from the list entry's dev_channel field, which is a different number from
     * H100ChanelNum.
     */
    private int deviceChanelNum;

    private String mac;
    private int status;
    private boolean bind;

    /**
     * Public constant 1, shared by all instances and returned by getDeviceType.
     */
    public static final int deviceType = 1;

    public boolean isBind() {
        return bind;
    }

    public void setBind(boolean bind) {
        this.bind = bind;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public boolean equals(Object obj) {
        // Returns false for null as well as for other types, because instanceof is false on null.
        if (!(obj instanceof DVRChanelBean)) {
            return false;
        }
        return ((DVRChanelBean) obj).getH100ChanelNum() == getH100ChanelNum();
    }

    /**
     * Copies status, name, detect options, both channel numbers and the MAC from the entry. bind
     * is not copied and stays false. A null argument throws NullPointerException at the first
     * getter call.
     */
    public DVRChanelBean(IPCInfoListBean.IPCListBean IPCListBean) {
        this.status = IPCListBean.getStatus();
        this.chanelName = IPCListBean.getChannel_name();
        this.detectOption = IPCListBean.getDetect_opts();
        this.H100ChanelNum = IPCListBean.getChannel();
        this.deviceChanelNum = IPCListBean.getDev_channel();
        this.mac = IPCListBean.getMac();
    }

    public DVRChanelBean() {
    }

    public String getChanelName() {
        return chanelName;
    }

    public void setChanelName(String chanelName) {
        this.chanelName = chanelName;
    }

    public int getDetectOption() {
        return detectOption;
    }

    public void setDetectOption(int detectOption) {
        this.detectOption = detectOption;
    }

    public int getH100ChanelNum() {
        return H100ChanelNum;
    }

    public void setH100ChanelNum(int h100ChanelNum) {
        H100ChanelNum = h100ChanelNum;
    }

    public int getDeviceChanelNum() {
        return deviceChanelNum;
    }

    public void setDeviceChanelNum(int deviceChanelNum) {
        this.deviceChanelNum = deviceChanelNum;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public static int getDeviceType() {
        return deviceType;
    }
}
