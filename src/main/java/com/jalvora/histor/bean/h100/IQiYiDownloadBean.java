/*
 * Nested plugin reply: data.all holds one AllBean per offline download. Either level stays null
 * when the reply lacks that key, so callers must check getData() and then getAll(). size is a
 * long, so large files fit.
 */
package com.jalvora.histor.bean.h100;

import java.util.List;

/**
 * 爱奇艺插件 /taskStatus 的回复：设备上的爱奇艺离线下载任务
 */
public class IQiYiDownloadBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<AllBean> all;

        public List<AllBean> getAll() {
            return all;
        }
    }

    /**
     * 一个下载任务：path 是相对于爱奇艺数据目录（get_iqiyi_datapath）的位置，progress 为 0-100
     */
    public static class AllBean {
        private String name;
        private String path;
        private int status;
        private int progress;
        private long size;

        public String getName() {
            return name;
        }

        public String getPath() {
            return path;
        }

        public int getStatus() {
            return status;
        }

        public int getProgress() {
            return progress;
        }

        public long getSize() {
            return size;
        }
    }
}
