/*
 * Holds a list of disk entries, each a DiskListBean that implements DiskBean and carries status,
 * type, format, name, uuid, path, space figures and several flags. The list-level comment gives
 * the meaning of status and check; the entry class only stores and returns values and does no
 * checks of its own.
 */
package com.jalvora.histor.bean;

import com.jalvora.histor.interfaces.DiskBean;

import java.util.List;

public class HSDiskList {

    /**
     * status 磁盘的状态，当系统是ext格式，会出现需要重构情况，格式化时需要先重构 smart硬件状态：1 good 2 warn 3 bad 4 unknow
     * check 磁盘的检查情况，只对chkdsk起作用
     */
    private List<DiskListBean> disk_list;

    public List<DiskListBean> getDisk_list() {
        return disk_list;
    }

    public void setDisk_list(List<DiskListBean> disk_list) {
        this.disk_list = disk_list;
    }

    /**
     * Implements DiskBean, so the overridden accessors serve code that works through that
     * interface; getCheck, getDisk_model and getIf_standby are reachable only through this class.
     */
    public static class DiskListBean implements DiskBean {
        /**
         * Stored as text, so the SMART states from the list comment arrive as strings such as "1"
         * rather than as ints.
         */
        private String status;
        /**
         * external_disk 是否是外接设备，0是内接 1是外接
         * major_disk 是否是系统盘，0 是系统盘
         */
        private int external_disk;
        private int major_disk;
        //磁盘的类型，比如ssd,hd
        private String disk_type;
        private String disk_format;
        private String disk_name;
        private String disk_uuid;
        private String disk_path;
        /**
         * total_space and used are long, so values beyond int range fit; nothing relates the two,
         * so a used larger than total_space is kept as set.
         */
        private long total_space;
        private long used;
        /**
         * Explicitly set to 0, the same value an int field gets by default.
         */
        private int if_standby = 0;
        /**
         * A Boolean object rather than boolean, so it starts null and getCheck can return null;
         * unboxing that into a boolean throws NullPointerException.
         */
        private Boolean isCheck;
        private String disk_model;
        private String disk_nickname;

        @Override
        public String getStatus() {
            return status;
        }

        @Override
        public void setStatus(String status) {
            this.status = status;
        }

        @Override
        public int getExternal_disk() {
            return external_disk;
        }

        @Override
        public void setExternal_disk(int external_disk) {
            this.external_disk = external_disk;
        }

        @Override
        public int getMajor_disk() {
            return major_disk;
        }

        @Override
        public void setMajor_disk(int major_disk) {
            this.major_disk = major_disk;
        }

        @Override
        public String getDisk_type() {
            return disk_type;
        }

        @Override
        public void setDisk_type(String disk_type) {
            this.disk_type = disk_type;
        }

        @Override
        public String getDisk_format() {
            return disk_format;
        }

        @Override
        public void setDisk_format(String disk_format) {
            this.disk_format = disk_format;
        }

        @Override
        public String getDisk_name() {
            return disk_name;
        }

        @Override
        public void setDisk_name(String disk_name) {
            this.disk_name = disk_name;
        }

        @Override
        public String getDisk_uuid() {
            return disk_uuid;
        }

        @Override
        public void setDisk_uuid(String disk_uuid) {
            this.disk_uuid = disk_uuid;
        }

        @Override
        public String getDisk_path() {
            return disk_path;
        }

        @Override
        public void setDisk_path(String disk_path) {
            this.disk_path = disk_path;
        }

        @Override
        public long getTotal_space() {
            return total_space;
        }

        @Override
        public void setTotal_space(long total_space) {
            this.total_space = total_space;
        }

        @Override
        public long getUsed() {
            return used;
        }

        @Override
        public void setUsed(long used) {
            this.used = used;
        }

        public Boolean getCheck() {
            return isCheck;
        }

        public void setCheck(Boolean check) {
            isCheck = check;
        }

        public String getDisk_model() {
            return disk_model;
        }

        public void setDisk_model(String disk_model) {
            this.disk_model = disk_model;
        }

        public int getIf_standby() {
            return if_standby;
        }

        public void setIf_standby(int if_standby) {
            this.if_standby = if_standby;
        }

        @Override
        public String getDisk_nickname() {
            return disk_nickname;
        }

        @Override
        public void setDisk_nickname(String disk_nickname) {
            this.disk_nickname = disk_nickname;
        }

        /**
         * Prints every field except disk_nickname; a null isCheck or a null string field shows as
         * the text null.
         */
        @Override
        public String toString() {
            return "DiskListBean{" +
                    "status='" + status + '\'' +
                    ", external_disk=" + external_disk +
                    ", major_disk=" + major_disk +
                    ", disk_type='" + disk_type + '\'' +
                    ", disk_format='" + disk_format + '\'' +
                    ", disk_name='" + disk_name + '\'' +
                    ", disk_uuid='" + disk_uuid + '\'' +
                    ", disk_path='" + disk_path + '\'' +
                    ", total_space=" + total_space +
                    ", used=" + used +
                    ", if_standby=" + if_standby +
                    ", isCheck=" + isCheck +
                    ", disk_model='" + disk_model + '\'' +
                    '}';
        }
    }
}
