/*
 * Envelope that pairs an HSMqttHeaderBean head with an untyped body; both stay null until set.
 */
package com.jalvora.histor.network.mqtt.bean;

/**
 * 请求体bean
 */
public class HSMqttRootBean {
    private HSMqttHeaderBean head;
    private Object body;

    public void setHead(HSMqttHeaderBean head) {
        this.head = head;
    }

    public HSMqttHeaderBean getHead() {
        return head;
    }

    public void setBody(Object body) {
        this.body = body;
    }

    public Object getBody() {
        return body;
    }
}
