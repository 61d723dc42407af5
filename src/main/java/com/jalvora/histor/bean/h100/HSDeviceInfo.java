/*
 * Holds device health readings (cpu, memory, temperature, fan speed, upload, download) plus a list
 * of disk entries. Each reading starts at a fixed default, and parseJson refills all six readings
 * from a JSONObject using those same defaults. A missing key therefore leaves a known marker
 * instead of 0. parseJson does not touch disk_manage, which changes only through setDisk_manage or
 * by mutating the returned list.
 */
package com.jalvora.histor.bean.h100;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 设备信息
 */

public class HSDeviceInfo implements Serializable {

    /**
     * The defaults are -1 for cpu, memory, upload and download, -2018 for temperature and -2 for
     * fanspeed. The literals in parseJson must stay in step with these.
     */
    private int cpu = -1;
    private int memory = -1;
    private int temperature = -2018;
    private int fanspeed = -2;
    private double upload = -1;
    private double download = -1;
    /**
     * Starts as an empty ArrayList, but setDisk_manage can replace it with null.
     */
    private List<DiskManager> disk_manage = new ArrayList<>();//当磁盘有磁盘信息或参数是，则添加到这个列表里面

    public int getCpu() {
        return cpu;
    }

    public void setCpu(int cpu) {
        this.cpu = cpu;
    }

    public int getMemory() {
        return memory;
    }

    public void setMemory(int memory) {
        this.memory = memory;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public int getFanspeed() {
        return fanspeed;
    }

    public void setFanspeed(int fanspeed) {
        this.fanspeed = fanspeed;
    }

    public double getUpload() {
        return upload;
    }

    /**
     * With both an int and a double overload present, an int argument picks this one. It widens to
     * double, so the stored value is the same either way.
     */
    public void setUpload(int upload) {
        this.upload = upload;
    }

    public double getDownload() {
        return download;
    }

    public void setDownload(int download) {
        this.download = download;
    }

    public void setUpload(double upload) {
        this.upload = upload;
    }

    public void setDownload(double download) {
        this.download = download;
    }

    public List<DiskManager> getDisk_manage() {
        return disk_manage;
    }

    public void setDisk_manage(List<DiskManager> disk_manage) {
        this.disk_manage = disk_manage;
    }

    @Override
    public String toString() {
        // Shows disk_manage only as a count. A null list prints as 0, the same as an empty one.
        return "HSDeviceInfo{" +
                "cpu=" + cpu +
                ", memory=" + memory +
                ", temperature=" + temperature +
                ", fanspeed=" + fanspeed +
                ", upload=" + upload +
                ", download=" + download +
                ", disk_manage = " + (disk_manage == null ? 0 : disk_manage.size())

                +
                '}';
    }

    /**
     * Reads the first four readings with optInt and upload/download with optDouble, so a missing
     * or unconvertible key yields the default. For example, {"cpu":35} sets cpu to 35 and resets
     * memory to -1 and temperature to -2018, even if they held earlier values. A null resp throws
     * NullPointerException.
     */
    public void parseJson(JSONObject resp) {
        cpu = resp.optInt("cpu", -1);
        memory = resp.optInt("memory", -1);
        temperature = resp.optInt("temperature", -2018);
        fanspeed = resp.optInt("fanspeed", -2);
        upload = resp.optDouble("upload", -1);
        download = resp.optDouble("download", -1);
    }

    /**
     * Holds one disk's nickname, power int, status and SMART strings and a type string. The sample
     * shows disk_type tokens such as sd_system or disk_a.
     */
    public static class DiskManager implements Serializable {

        /**
         * disk_power : 100
         * disk_status : No such device
         * if_standby : 0
         * smart_status : disabled
         * disk_model : LM007-1R8174
         * disk_type : sd_system/sd_data/disk_a/disk_b/disk_c/disk_d---对应手机端的内置/外置SD卡，插入HDD1/2/3/4
         */

        private String disk_nickname;//磁盘别名，前端注意使用disk_nickname在盘符的后面显示， disk_nickname是硬盘别名
        /**
         * Kept as an int here, whereas HSHardDiskManagementBean stores disk_power as a String.
         */
        private int disk_power;//硬盘状态"启用"的状态字段
        private String disk_status;
        private String smart_status;
        private String disk_type;

        public String getDisk_nickname() {
            return disk_nickname;
        }

        public void setDisk_nickname(String disk_nickname) {
            this.disk_nickname = disk_nickname;
        }

        public int getDisk_power() {
            return disk_power;
        }

        public void setDisk_power(int disk_power) {
            this.disk_power = disk_power;
        }

        public String getDisk_status() {
            return disk_status;
        }

        public void setDisk_status(String disk_status) {
            this.disk_status = disk_status;
        }

        public String getSmart_status() {
            return smart_status;
        }

        public void setSmart_status(String smart_status) {
            this.smart_status = smart_status;
        }

        public String getDisk_type() {
            return disk_type;
        }

        public void setDisk_type(String disk_type) {
            this.disk_type = disk_type;
        }
    }
}
