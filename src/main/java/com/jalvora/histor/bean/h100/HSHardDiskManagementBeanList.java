/*
 * Maps a disk-management response into a list of HSHardDiskManagementBean entries. Gson's
 * SerializedName binds the disk_manage key to disk_list and each snake_case key to a camelCase
 * field. Gson builds entries through the implicit no-arg constructor, so absent keys keep the
 * preset String defaults. JSON numbers such as disk_power 1 arrive as strings like "1". Most
 * getters swap a null or empty value for the app's localized unknown text, read through
 * HSApplication.getInstance(), so that instance must exist when they run.
 */
package com.jalvora.histor.bean.h100;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.jalvora.histor.R;
import com.jalvora.histor.filesmodel.HSApplication;

import java.util.List;

/**
 * 硬盘管理bean类
 */
public class HSHardDiskManagementBeanList {

    /**
     * disk_manage : [{"disk_name":"SDHG","disk_label":"SDHG","disk_power":1,"disk_status":2,"disk_model":"SDSQXAF-064G-G46 USB","disk_temp":24,"disk_runtime":0,"disk_form":"Unknown","smart_status":"Disabled","badblocks":0,"total_space":59,"used":566}]
     */

    @SerializedName("disk_manage")
    private List<HSHardDiskManagementBean> disk_list;

    /**
     * Null when the response lacks disk_manage. No setter exists, so the list is filled by
     * deserialization.
     */
    public List<HSHardDiskManagementBean> getDisk_list() {
        return disk_list;
    }

    /**
     * Every field carries its JSON key through SerializedName except used, which Gson matches by
     * the field's own name.
     */
    public static class HSHardDiskManagementBean {
        @SerializedName("disk_name")
        private String diskName = "硬盘";//硬盘类型

        @SerializedName("disk_label")
        private String diskLabel = "NAS-DISK1";//硬盘名称

        @SerializedName("disk_nickname")
        private String disNickName;//硬盘别名

        @SerializedName("disk_uuid")
        private String disUuid;//硬盘uuid

        @SerializedName("disk_power")
        private String diskPower = "0";  //硬盘开启状态

        @SerializedName("disk_status")
        private String diskStatus = "3";  //硬盘情况

        @SerializedName("disk_model")
        private String diskModel = "ST2000LM007-1R8174";  //硬盘型号

        @SerializedName("disk_temp")
        private String diskTemp = "31";  //硬盘温度

        @SerializedName("disk_runtime")
        private String diskRuntime = "294";  //硬盘通电时间

        @SerializedName("disk_form")
        private String diskForm = "HDD";  //硬盘类型

        @SerializedName("smart_status")
        private String smartStatus = "abnormal";  //硬盘SMART

        @SerializedName("badblocks")
        private String badBlocks = "0";  //坏块

        @SerializedName("total_space")
        private String totalSpace = "xxxx";  //总容量

        @SerializedName("disk_type")
        private String diskType = "disk_c";  //硬盘盘符

        private String used = "xx"; // 已使用

        public String getDiskType() {
            return diskType;
        }

        public void setDiskType(String diskType) {
            this.diskType = diskType;
        }

        public String getDiskName() {
            // disk_a returns hda and disk_b returns hdb. The default disk_c, or any other value,
            // returns diskName. If the JSON sets disk_type to null, equals is called on null and
            // throws NullPointerException.
            if (diskType.equals("disk_a")) {
                return "hda";
            } else if (diskType.equals("disk_b")) {
                return "hdb";
            } else {
                return diskName;
            }
        }

        public void setDiskName(String diskName) {
            this.diskName = diskName;
        }

        public String getDiskLabel() {
            // TextUtils.isEmpty is true for both null and "", so either one yields the
            // R.string.unkonwn text. The same fallback repeats in the model, temperature, runtime,
            // form, SMART, bad-block, total-space and used getters.
            if (TextUtils.isEmpty(diskLabel)) {
                return HSApplication.getInstance().getString(R.string.unkonwn);
            }
            return diskLabel;
        }

        public void setDiskLabel(String diskLabel) {
            this.diskLabel = diskLabel;
        }

        /**
         * Has no default and no fallback, so it returns null when the key is absent. getDisUuid
         * behaves the same way.
         */
        public String getDisNickName() {
            return disNickName;
        }

        public void setDisNickName(String disNickName) {
            this.disNickName = disNickName;
        }

        public String getDisUuid() {
            return disUuid;
        }

        public void setDisUuid(String disUuid) {
            this.disUuid = disUuid;
        }

        /**
         * Has no empty check, unlike the label and model getters, so null or "" is returned as it
         * is. getDiskStatus behaves the same way.
         */
        public String getDiskPower() {
            return diskPower;
        }

        public void setDiskPower(String diskPower) {
            this.diskPower = diskPower;
        }

        public String getDiskStatus() {
            return diskStatus;
        }

        public void setDiskStatus(String diskStatus) {
            this.diskStatus = diskStatus;
        }

        public String getDiskModel() {
            if (TextUtils.isEmpty(diskModel)) {
                return HSApplication.getInstance().getString(R.string.unkonwn);
            }
            return diskModel;
        }

        public void setDiskModel(String diskModel) {
            this.diskModel = diskModel;
        }

        public String getDiskTemp() {
            if (TextUtils.isEmpty(diskTemp)) {
                return HSApplication.getInstance().getString(R.string.unkonwn);
            }
            return diskTemp;
        }

        public void setDiskTemp(String diskTemp) {
            this.diskTemp = diskTemp;
        }

        public String getDiskRuntime() {
            if (TextUtils.isEmpty(diskRuntime)) {
                return HSApplication.getInstance().getString(R.string.unkonwn);
            }
            return diskRuntime;
        }

        public void setDiskRuntime(String diskRuntime) {
            this.diskRuntime = diskRuntime;
        }

        public String getDiskForm() {
            if (TextUtils.isEmpty(diskForm)) {
                return HSApplication.getInstance().getString(R.string.unkonwn);
            }
            return diskForm;
        }

        public void setDiskForm(String diskForm) {
            this.diskForm = diskForm;
        }

        public String getSmartStatus() {
            if (TextUtils.isEmpty(smartStatus)) {
                return HSApplication.getInstance().getString(R.string.unkonwn);
            }
            return smartStatus;
        }

        public void setSmartStatus(String smartStatus) {
            this.smartStatus = smartStatus;
        }

        public String getBadBlocks() {
            if (TextUtils.isEmpty(badBlocks)) {
                return HSApplication.getInstance().getString(R.string.unkonwn);
            }
            return badBlocks;
        }

        public void setBadBlocks(String badBlocks) {
            this.badBlocks = badBlocks;
        }

        /**
         * Returns the raw string, for example "59" from the sample, with no unit conversion.
         */
        public String getTotalSpace() {
            if (TextUtils.isEmpty(totalSpace)) {
                return HSApplication.getInstance().getString(R.string.unkonwn);
            }
            return totalSpace;
        }

        public void setTotalSpace(String totalSpace) {
            this.totalSpace = totalSpace;
        }

        /**
         * used is bound by field name, so the sample's used 566 becomes the string "566".
         */
        public String getUsed() {
            if (TextUtils.isEmpty(used)) {
                return HSApplication.getInstance().getString(R.string.unkonwn);
            }
            return used;
        }

        public void setUsed(String used) {
            this.used = used;
        }
    }
}
