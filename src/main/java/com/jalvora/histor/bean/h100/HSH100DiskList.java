/*
 * Wraps a list of storage spaces. Each DiskListBean carries readiness status, external and major
 * flags, type, format, display name, nickname, uuid, path, total and used space, standby and DLNA
 * ints, a disk model and a nullable selection flag. DiskListBean implements DiskBean and
 * Serializable, while the outer wrapper implements neither. Space figures are longs, so values
 * beyond the int range fit.
 */
package com.jalvora.histor.bean.h100;

import com.jalvora.histor.interfaces.DiskBean;

import java.io.Serializable;
import java.util.List;

/**
 * 磁盘信息JavaBean
 */
public class HSH100DiskList {

    /**
     * disk_list : [{"status":"boot","external_disk":0,"major_disk":1,"disk_type":"hd_disk","disk_name":"Boot Disk","disk_uuid":"disk_sda","disk_path":"/tmp/C","total_space":8096,"used":6159}]
     */

    private List<DiskListBean> disk_list;

    /**
     * Null until set or parsed.
     */
    public List<DiskListBean> getDisk_list() {
        return disk_list;
    }

    public void setDisk_list(List<DiskListBean> disk_list) {
        this.disk_list = disk_list;
    }

    public static class DiskListBean implements DiskBean , Serializable {
        /**
         * status : boot                表示这个盘是否已经准备好, 准备好了就会传递这个参数
         * external_disk : 0            当前空间是否是外接disk, 如果有这个参数, 并且是非内置存储, 则可以在这个空间下面依次创建0 0.temp, 1 1.temp, 3 3.temp, 4 4.temp, thumb的文件夹
         * major_disk : 1               是否是主要硬盘
         * disk_type : hd_disk          disk_type: primary_disk ,表示主盘,第一个盘; disk_type: mountable_disk, 表示可挂载盘,可以随意插拔; disk_type: mul_pri_disk ,表示其他主盘,第二第三个盘.
         * disk_name : Boot Disk        存储空间的显示名称
         * disk_uuid : disk_sda         存储空间的uuid
         * disk_path : /tmp/C           存储空间的路径
         * total_space : 8096           存储空间总容量
         * used : 6159                  存储空间占用情况(已用)
         */

        private String status;
        /**
         * external_disk and major_disk are int flags, 0 and 1 in the sample.
         */
        private int external_disk;
        private int major_disk;
        private String disk_type;
        private String disk_format;
        private String disk_name;
        private String disk_nickname;
        private String disk_uuid;
        private String disk_path;
        /**
         * No free-space field exists. It can be derived as total_space minus used: 8096 - 6159 =
         * 1937 with the sample, in whatever unit the source uses.
         */
        private long total_space;
        private long used;
        /**
         * if_standby and isDLNA start explicitly at 0, which is the same as the int default, so
         * absent values read as 0.
         */
        private int if_standby = 0;
        private int isDLNA = 0;// 表示是否被DLNA启用的参数

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public int getExternal_disk() {
            return external_disk;
        }

        public void setExternal_disk(int external_disk) {
            this.external_disk = external_disk;
        }

        public int getMajor_disk() {
            return major_disk;
        }

        public void setMajor_disk(int major_disk) {
            this.major_disk = major_disk;
        }

        public String getDisk_type() {
            return disk_type;
        }

        public void setDisk_type(String disk_type) {
            this.disk_type = disk_type;
        }

        public String getDisk_format() {
            return disk_format;
        }

        public void setDisk_format(String disk_format) {
            this.disk_format = disk_format;
        }

        public String getDisk_name() {
            return disk_name;
        }

        public void setDisk_name(String disk_name) {
            this.disk_name = disk_name;
        }

        public String getDisk_uuid() {
            return disk_uuid;
        }

        public void setDisk_uuid(String disk_uuid) {
            this.disk_uuid = disk_uuid;
        }

        public String getDisk_path() {
            return disk_path;
        }

        public void setDisk_path(String disk_path) {
            this.disk_path = disk_path;
        }

        public long getTotal_space() {
            return total_space;
        }

        public void setTotal_space(long total_space) {
            this.total_space = total_space;
        }

        public long getUsed() {
            return used;
        }

        public void setUsed(long used) {
            this.used = used;
        }

        /**
         * Returns the boxed Boolean, which is null until setCheck is called. Unboxing it into a
         * boolean without a null check throws NullPointerException.
         */
        public Boolean getCheck() {
            return isCheck;
        }

        public void setCheck(Boolean check) {
            isCheck = check;
        }

        /**
         * Declared after its accessors, which does not affect initialisation, and it starts as
         * null.
         */
        private Boolean isCheck;

        private String disk_model;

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

        public String getDisk_nickname() {
            return disk_nickname;
        }

        public void setDisk_nickname(String disk_nickname) {
            this.disk_nickname = disk_nickname;
        }

        /**
         * getDLNA and setDLNA expose isDLNA under the property name DLNA.
         */
        public int getDLNA() {
            return isDLNA;
        }

        public void setDLNA(int DLNA) {
            isDLNA = DLNA;
        }

        @Override
        public String toString() {
            // Leaves out disk_nickname and isDLNA, so two entries that differ only in those print
            // the same.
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
