/*
 * Callbacks from HSDataParseManager while it parses a streamed response: batches of items with
 * their raw text, completion, failure and an empty result.
 */
package com.jalvora.histor.filesmodel.h100i.remote;

import com.jalvora.histor.bean.HSFileItem;

import java.util.ArrayList;

public interface HSDataParseListener {

    /**
     * 进度更新
     *
     * @param itemList 每次回调的文件列表
     */
    void onProgress(ArrayList<HSFileItem> itemList, String content);

    /**
     *  完成
     */
    void onFinish();

    /**
     *  解析失败
     */
    void onFailed();

    /**
     *  数据不存在
     */
    void onEmpty();
}
