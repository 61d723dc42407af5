/*
 * Holds the loopback default IP, an MQTT filter tag and the MQTT flag strings "0" and "1".
 */
package com.jalvora.histor.constants;

/**
 *  Http 常量
 */
public class HttpConstants {
    public static final String LOCAL_HOST = "127.0.0.1";//初始设置的默认IP值

    public static final String FILTER_MQTT = "filter_mqtt";//过滤mqtt的广播值


    public static final String MQTT_0 = "0";
    public static final String MQTT_1 = "1";

}
