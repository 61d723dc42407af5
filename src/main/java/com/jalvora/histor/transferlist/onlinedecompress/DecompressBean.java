/*
 * Holds a JSON response that Gson maps into an int code, a message and a list of ZipBean entries.
 * Each @SerializedName binds a JSON key to its field, so the JSON keys can change without renaming
 * the Java fields.
 */
package com.jalvora.histor.transferlist.onlinedecompress;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DecompressBean {

    @SerializedName("code")
    private int code;
    @SerializedName("msg")
    private String msg;
    @SerializedName("list")
    private List<ZipBean> list;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<ZipBean> getList() {
        return list;
    }

    public void setList(List<ZipBean> list) {
        this.list = list;
    }

    /**
     * Maps one element of the "list" array field by field from the keys path, nc, tc, uuid, tp, st
     * and ec.
     */
    public static class ZipBean {

        @SerializedName("path")
        private String path;
        /**
         * nc and tc are longs, so whole JSON numbers beyond the int range still parse into them.
         */
        @SerializedName("nc")
        private long nc;
        @SerializedName("tc")
        private long tc;
        @SerializedName("uuid")
        private String uuid;
        @SerializedName("tp")
        private String tp;
        /**
         * st and ec are ints, so a JSON value with a fraction or beyond the int range fails to
         * parse into them.
         */
        @SerializedName("st")
        private int st;
        @SerializedName("ec")
        private int ec;

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getTp() {
            return tp;
        }

        public void setTp(String tp) {
            this.tp = tp;
        }

        public long getNc() {
            return nc;
        }

        public void setNc(long nc) {
            this.nc = nc;
        }

        public long getTc() {
            return tc;
        }

        public void setTc(long tc) {
            this.tc = tc;
        }

        public int getSt() {
            return st;
        }

        public void setSt(int st) {
            this.st = st;
        }

        public int getEc() {
            return ec;
        }

        public void setEc(int ec) {
            this.ec = ec;
        }
    }
}
