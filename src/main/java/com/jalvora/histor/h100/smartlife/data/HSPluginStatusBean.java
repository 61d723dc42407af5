/*
 * Holds one decoded status frame of a plugin operation, with getters and setters only; it computes
 * nothing, and because it is Serializable it can be put in an Intent or a Bundle.
 */
package com.jalvora.histor.h100.smartlife.data;

import java.io.Serializable;

/**
 * modulize_get_status 流中的一帧：插件安装/更新/卸载（opt）的下载进度和状态
 */
public class HSPluginStatusBean implements Serializable {
    private int code;
    private int id;
    private int status;
    /**
     * Progress is nowdl out of totaldl, both kept as long.
     */
    private long nowdl;
    private long totaldl;
    private String opt;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getNowdl() {
        return nowdl;
    }

    public void setNowdl(long nowdl) {
        this.nowdl = nowdl;
    }

    public long getTotaldl() {
        return totaldl;
    }

    public void setTotaldl(long totaldl) {
        this.totaldl = totaldl;
    }

    public String getOpt() {
        return opt;
    }

    public void setOpt(String opt) {
        this.opt = opt;
    }

    @Override
    public String toString() {
        // Prints every field, with opt in quotes, for logging.
        return "HSPluginStatusBean{" +
                "code=" + code +
                ", id=" + id +
                ", status=" + status +
                ", nowdl=" + nowdl +
                ", totaldl=" + totaldl +
                ", opt='" + opt + '\'' +
                '}';
    }
}
