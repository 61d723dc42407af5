/*
 * Single-method callback through which received data is handed on as a string.
 */
package com.jalvora.histor.filesmodel.h100i.remote;

/**
 * Description :接收请求数据进度
 */

public interface HSResponseCallBack {
    void dataProgress(String jsonData);
}
