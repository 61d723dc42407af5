/*
 * Builds an aria2 query request; buildRequest sets a clock-based id and keeps the method and the
 * caller's params list unchanged, so the list's order must match the method's argument order.
 */
package com.jalvora.histor.bt.task_manager;

import java.util.List;

/**
 * aria2 JSON-RPC 查询请求（aria2.tellActive / tellStopped / tellWaiting），params 按顺序为该方法的参数
 */
public class BTRequestBean {
    private String jsonrpc = "2.0";
    private String id;
    private String method;
    private List<Object> params;

    public static BTRequestBean buildRequest(String method, List<Object> params) {
        BTRequestBean bean = new BTRequestBean();
        bean.id = String.valueOf(System.currentTimeMillis());
        bean.method = method;
        bean.params = params;
        return bean;
    }
}
