/*
 * Builds the body of one aria2.changeGlobalOption call: newBean stamps an id from the millisecond
 * clock and puts both option values into a single map, which becomes the only element of params.
 */
package com.jalvora.histor.bt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * aria2 JSON-RPC 请求 aria2.changeGlobalOption：修改最大下载速度和同时下载的任务数
 */
public class BTChangeSpeedAndTasksBean {
    private String jsonrpc = "2.0";
    private String id;
    private String method = "aria2.changeGlobalOption";
    private List<Object> params = new ArrayList<>();

    public static BTChangeSpeedAndTasksBean newBean(String speed, String taskNum) {
        BTChangeSpeedAndTasksBean bean = new BTChangeSpeedAndTasksBean();
        bean.id = String.valueOf(System.currentTimeMillis());
        Map<String, String> options = new HashMap<>();
        options.put("max-overall-download-limit", speed);
        options.put("max-concurrent-downloads", taskNum);
        // aria2 takes the options as one object argument, so the map goes in whole rather than as
        // two separate params.
        bean.params.add(options);
        return bean;
    }
}
