/*
 * Only the nested DataBean carries data: the repair package's size, download URL, version code and
 * description, all read-only.
 */
package com.jalvora.histor.bean;

/**
 * 固件修复包查询结果
 */
public class HSRepairFirmwareBean {

    public static class DataBean {
        /**
         * A long, so package sizes above Integer.MAX_VALUE fit.
         */
        private long repairFirmwareSize;
        private String repairFirmwareUrl;
        private String repairVersionCode;
        private String repairVersionDesc;

        public long getRepairFirmwareSize() {
            return repairFirmwareSize;
        }

        public String getRepairFirmwareUrl() {
            return repairFirmwareUrl;
        }

        public String getRepairVersionCode() {
            return repairVersionCode;
        }

        public String getRepairVersionDesc() {
            return repairVersionDesc;
        }
    }
}
