/*
 * Builds an aria2.addUri request through a static factory, with the method fixed at construction.
 * params holds a one-element URI list followed by the options map, in that positional order.
 */
package com.jalvora.histor.bt;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * aria2 JSON-RPC 请求 aria2.addUri：把一个链接加为离线下载任务，下载到 dir 目录
 */
public class BTAddUrlBean {
    private String jsonrpc = "2.0";
    private String id;
    private String method = "aria2.addUri";
    private List<Object> params = new ArrayList<>();

    public static String newBTAddUrlJson(String url, String dir) {
        BTAddUrlBean bean = new BTAddUrlBean();
        // A millisecond timestamp serves as the id, so calls within the same millisecond share an
        // id.
        bean.id = String.valueOf(System.currentTimeMillis());
        List<String> uris = new ArrayList<>();
        uris.add(url);
        Map<String, String> options = new HashMap<>();
        options.put("dir", dir);
        bean.params.add(uris);
        bean.params.add(options);
        return new Gson().toJson(bean);
    }
}
