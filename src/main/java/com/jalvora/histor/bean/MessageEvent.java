/*
 * Carries an int type and a message string, both fixed at construction.
 */
package com.jalvora.histor.bean;

public class MessageEvent {

    private int type;
    private String message;

    public MessageEvent(int type, String message) {
        this.type = type;
        this.message = message;
    }
}
