/*
 * Gson fills data from the reply. data is null when the reply has none, and a missing
 * allocateStatus reads as 0, the same as ready.
 */
package com.jalvora.histor.network.retrofit2;

import com.jalvora.histor.network.retrofit2.beans.ResultBean;

/**
 * BaseOne proxy allocation: data.allocateStatus 0 means the proxy is ready.
 */
public class QueryServerBean extends ResultBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        public String proxyServerHost;
        public int proxyPort;
        public int allocateStatus;
    }
}
