/*
 * Wraps the list of SMART entries for a disk, with each entry's name, raw value and status kept as
 * strings. smart_info has no initializer, so it stays null unless filled and must be checked
 * before iterating.
 */
package com.jalvora.histor.bean.h100;

import java.util.List;

/**
 * 硬盘 SMART 信息：每一项的名称、原始值和状态（normal / warning / error）
 */
public class HSSmartInfo {
    private List<SmartInfoBean> smart_info;

    public List<SmartInfoBean> getSmart_info() {
        return smart_info;
    }

    public static class SmartInfoBean {
        private String name;
        private String raw_value;
        private String status;

        public String getName() {
            return name;
        }

        public String getRaw_value() {
            return raw_value;
        }

        public String getStatus() {
            return status;
        }
    }
}
