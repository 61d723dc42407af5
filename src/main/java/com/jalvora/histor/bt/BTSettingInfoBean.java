/*
 * Holds the two global options read back from aria2: Gson fills result from the reply's result
 * member, and the annotations map aria2's hyphenated option names onto the fields.
 */
package com.jalvora.histor.bt;

import com.google.gson.annotations.SerializedName;

/**
 * aria2.getGlobalOption 的回复；aria2 的设置值都是字符串
 */
public class BTSettingInfoBean {
    private ResultBean result;

    /**
     * Null when the reply carried no result member.
     */
    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        @SerializedName("max-concurrent-downloads")
        private String maxconcurrentdownloads;
        @SerializedName("max-overall-download-limit")
        private String maxoveralldownloadlimit;

        public String getMaxconcurrentdownloads() {
            return maxconcurrentdownloads;
        }

        public String getMaxoveralldownloadlimit() {
            return maxoveralldownloadlimit;
        }
    }
}
