/*
 * Mutable record of one device with its serial number, protocol code and channel list. equals and
 * hashCode use only sn, so two beans with the same sn collapse into one entry in a HashSet or
 * match in List.contains even when their channels differ.
 */
package com.jalvora.histor.bean.ezipc;

import java.util.List;

/**
 * 一台已绑定的 DVR 及其通道；同一序列号即同一台 DVR
 */
public class DVRBean {
    private String sn;
    private int protocol;
    private List<DVRChanelBean> channels;
    /**
     * A public field outside equals and hashCode, so toggling it does not change set membership.
     */
    public boolean isEdit;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public int getProtocol() {
        return protocol;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    public List<DVRChanelBean> getChannels() {
        return channels;
    }

    public void setChannels(List<DVRChanelBean> channels) {
        this.channels = channels;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DVRBean)) {
            return false;
        }
        return sn != null && sn.equals(((DVRBean) obj).getSn());
    }

    @Override
    public int hashCode() {
        return sn == null ? 0 : sn.hashCode();
    }
}
