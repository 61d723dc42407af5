/*
 * Write-only request body holding one int; there is no getter.
 */
package com.jalvora.histor.bean;

/**
 * MQTT 隧道请求体：要使用的服务类型
 */
public class ServiceTypeBean {
    private int serviceType;

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }
}
