/*
 * current_mode names the active mode and mode_list the available ones; both stay null when the
 * reply lacks them.
 */
package com.jalvora.histor.bean.w100;

import java.util.List;

/**
 * W100 get_wifi_mode 的回复：当前模式和可选模式
 */
public class HSModeData {
    private String current_mode;
    private List<String> mode_list;

    public String getCurrent_mode() {
        return current_mode;
    }

    public List<String> getMode_list() {
        return mode_list;
    }
}
