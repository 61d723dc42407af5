/*
 * Gson fills data; when the reply lacks isInternal it stays 0, which reads as China.
 */
package com.jalvora.histor.network.retrofit2.beans;

/**
 * The phone's location: data.isInternal 0 means China.
 */
public class LocationBean extends ResultBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        public int isInternal;
        public String cityName;
        public String regionName;
    }
}
