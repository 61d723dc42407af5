/*
 * Holds one category/action entry with its integer flag, filled through the setters and read back
 * through the getters, with no logic of its own.
 */
package com.jalvora.histor.network.mqtt.bean;

/**
 * One action of res/xml/mqtt_cgi_config / baseone_cgi_config: category (file, config …), action
 * and its value (1 = over MQTT, 0 = not over BaseOne).
 */
public class HSCgiConfig {

    private String category;
    private String action;
    private int value;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
