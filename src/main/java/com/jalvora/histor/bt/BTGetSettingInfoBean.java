/*
 * Builds an aria2.getGlobalOption request, whose reply is read as BTSettingInfoBean; newBean only
 * sets the id, from the millisecond clock.
 */
package com.jalvora.histor.bt;

import java.util.ArrayList;
import java.util.List;

/**
 * aria2 JSON-RPC 请求 aria2.getGlobalOption：读取离线下载的全局设置
 */
public class BTGetSettingInfoBean {
    private String jsonrpc = "2.0";
    private String id;
    private String method = "aria2.getGlobalOption";
    private List<Object> params = new ArrayList<>();

    public static BTGetSettingInfoBean newBean() {
        BTGetSettingInfoBean bean = new BTGetSettingInfoBean();
        // params stays an empty list, so the method is sent with no arguments.
        bean.id = String.valueOf(System.currentTimeMillis());
        return bean;
    }
}
