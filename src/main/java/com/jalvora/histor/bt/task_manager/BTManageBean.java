/*
 * Builds one aria2 task-control request: buildRequest stamps a clock-based id and stores the
 * caller's method name and gid list as they are.
 */
package com.jalvora.histor.bt.task_manager;

import java.util.List;

/**
 * aria2 JSON-RPC 任务操作请求（aria2.forceRemove / removeDownloadResult / forcePause / unpause /
 * forcePauseAll / unpauseAll），params 为任务的 gid
 */
public class BTManageBean {
    private String jsonrpc = "2.0";
    private String id;
    private String method;
    private List<String> params;

    public static BTManageBean buildRequest(String method, List<String> gids) {
        BTManageBean bean = new BTManageBean();
        bean.id = String.valueOf(System.currentTimeMillis());
        bean.method = method;
        // The caller's list itself is stored, so changing that list afterwards changes this
        // request's params.
        bean.params = gids;
        return bean;
    }
}
