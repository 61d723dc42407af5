/*
 * Exposes only the brief text of an event and cannot be changed after parsing.
 */
package com.jalvora.histor.bean.w100;

import java.io.Serializable;

/**
 * W100 事件长连接中的一条事件，放在 Bundle 的 "eventBean" 中转发给界面
 */
public class HSEventBean implements Serializable {
    private String brief;

    public String getBrief() {
        return brief;
    }
}
