/*
 * Delivers a photo query's result code together with the matching photo list.
 */
package com.jalvora.histor.interfaces;

import com.jalvora.histor.backup.bean.HSPhotoInfo;

import java.util.List;

/**
 *  desc ：对照片的查询结果回掉
 */
public interface OnDataCallBack {
    void queryFinish(int code, List<HSPhotoInfo> infos);
}
