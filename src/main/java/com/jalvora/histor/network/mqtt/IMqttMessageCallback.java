/*
 * Callback through which code receives each arriving Paho MqttMessage.
 */
package com.jalvora.histor.network.mqtt;

import org.eclipse.paho.client.mqttv3.MqttMessage;

public interface IMqttMessageCallback {
    /**
     * 接收消息响应函数
     * @param message MqttMessage体
     */
    void messageArrived(final MqttMessage message);
}
