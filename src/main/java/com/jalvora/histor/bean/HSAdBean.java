/*
 * Mirrors an advert response: a result code, a message and a data object whose list holds advert
 * entries. Each entry records a picture address and its MD5, a web target and an app target link,
 * a local file path and an update time. An entry can turn itself into a JSON string with
 * toJsonString, which writes only part of those fields.
 */
package com.jalvora.histor.bean;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HSAdBean {

    /**
     * code : 1
     * msg : advert
     */

    private DataBean data;
    private int code;
    private String msg;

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

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Nested level for the data field; advertList stays null until set, so callers must check it
     * before iterating.
     */
    public static class DataBean {
        private List<AdvertListBean> advertList;

        public List<AdvertListBean> getAdvertList() {
            return advertList;
        }

        public void setAdvertList(List<AdvertListBean> advertList) {
            this.advertList = advertList;
        }

        public static class AdvertListBean {

            private String pictureUrl;
            private String pictureMd5;
            private String targetUrl;
            private String targetAppUrl;
            private String localPath;
            private long updateTime;

            public String getPictureUrl() {
                return pictureUrl;
            }

            public void setPictureUrl(String pictureUrl) {
                this.pictureUrl = pictureUrl;
            }

            public String getPictureMd5() {
                return pictureMd5;
            }

            public void setPictureMd5(String pictureMd5) {
                this.pictureMd5 = pictureMd5;
            }

            public String getTargetUrl() {
                return targetUrl;
            }

            public void setTargetUrl(String targetUrl) {
                this.targetUrl = targetUrl;
            }

            public String getTargetAppUrl() {
                return targetAppUrl;
            }

            public void setTargetAppUrl(String targetAppUrl) {
                this.targetAppUrl = targetAppUrl;
            }

            public String getLocalPath() {
                return localPath;
            }

            public void setLocalPath(String localPath) {
                this.localPath = localPath;
            }

            public long getUpdateTime() {
                return updateTime;
            }

            public void setUpdateTime(long updateTime) {
                this.updateTime = updateTime;
            }

            /**
             * Writes the five string fields with org.json and leaves updateTime out, so that value
             * is lost in the output; a null field is dropped, because JSONObject.put with a null
             * value removes the key.
             */
            public String toJsonString(){
                JSONObject jsonObject = new JSONObject();
                // A JSONException is caught and printed, so the method still returns a string
                // holding whatever keys were added before the failure rather than throwing.
                try {
                    jsonObject.put("pictureUrl", pictureUrl);
                    jsonObject.put("pictureMd5", pictureMd5);
                    jsonObject.put("targetUrl", targetUrl);
                    jsonObject.put("targetAppUrl", targetAppUrl);
                    jsonObject.put("localPath", localPath);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return jsonObject.toString();
            }
        }
    }
}
