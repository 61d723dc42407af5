/*
 * Mutable form data for a manually added device. Every field, including port, is a String, so
 * nothing is range-checked or parsed here.
 */
package com.jalvora.histor.bean;

/**
 * 手动添加 IPC / DVR 时填写的信息：设备类型、协议、IP、端口、账号、密码和 RTSP 资源路径
 */
public class MannualAddInfoBean {
    private String deviceType;
    /**
     * Held as text here, while DVRBean stores protocol as an int, so the two representations do
     * not match directly.
     */
    private String protocol;
    private String ipAddress;
    private String account;
    private String password;
    private String resourcePath;
    /**
     * Kept as text, for example "554", so callers must parse it and handle empty or non-numeric
     * input themselves.
     */
    private String port;

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }
}
