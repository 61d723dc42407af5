/*
 * Only vipType is readable. bdName, netdiskName and avatarUrl have setters but no getters, so they
 * can be stored but not read back through this class.
 */
package com.jalvora.histor.bean;

/**
 * 百度网盘账号信息（get_userinfo 的回复），vipType 为会员类型
 */
public class HSBdUserInfo {
    private int vipType;
    private String bdName;
    private String netdiskName;
    private String avatarUrl;

    public int getVipType() {
        return vipType;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }

    public void setBdName(String bdName) {
        this.bdName = bdName;
    }

    public void setNetdiskName(String netdiskName) {
        this.netdiskName = netdiskName;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
