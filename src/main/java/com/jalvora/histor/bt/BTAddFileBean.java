/*
 * Builds one JSON-RPC request string through a single static factory; the instance exists only to
 * be serialized by Gson. params is positional, so order matters: content comes first, then an
 * empty web-seed list for torrents only, then the options map holding dir.
 */
package com.jalvora.histor.bt;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * aria2 JSON-RPC 请求 aria2.addTorrent / aria2.addMetalink：把本地种子或 metalink 文件（Base64）加为
 * 离线下载任务，下载到 dir 目录
 */
public class BTAddFileBean {
    private String jsonrpc = "2.0";
    private String id;
    private String method;
    private List<Object> params = new ArrayList<>();

    /**
     * @param content Base64 编码后的文件内容
     * @param type    "torrent" 或 "metalink"
     * @param dir     下载目录
     */
    public static String newBTAddFileJson(String content, String type, String dir) {
        BTAddFileBean bean = new BTAddFileBean();
        // The current time in milliseconds becomes the request id, so two calls in the same
        // millisecond get equal ids.
        bean.id = String.valueOf(System.currentTimeMillis());
        Map<String, String> options = new HashMap<>();
        options.put("dir", dir);
        bean.params.add(content);
        if ("metalink".equals(type)) {
            bean.method = "aria2.addMetalink";
        } else {
            bean.method = "aria2.addTorrent";
            // addTorrent 的第二个参数是 Web 种子链接，这里没有
            bean.params.add(new ArrayList<String>());
        }
        bean.params.add(options);
        return new Gson().toJson(bean);
    }
}
