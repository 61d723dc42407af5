/*
 * Only a getter is declared, so code stays 0 unless something writes the field directly.
 */
package com.jalvora.histor.ui.mvp;

/**
 * 只带 code 的设备回复（如 pair_backup）
 */
public class ResponseBean {
    private int code;

    public int getCode() {
        return code;
    }
}
