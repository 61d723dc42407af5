package com.jalvora.histor.base;

import com.jalvora.histor.bean.h100.HSH100DiskList;
import com.jalvora.histor.ui.mvp.ResponseBean;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * @Description API服务
 */

public interface ApiService {

    /**
     * 设置保护文件
     *
     * @param access_token 用户token
     * @param action       set
     */
    @GET("/rest/1.1/config?")
    Observable<ResponseBean> openProtectReq(@Query("access_token") String access_token, @Query("action") String action, @Query("set_protect_file") String set_protect_file);

    /**
     * 关闭保护文件
     *
     * @param access_token 用户token
     * @param action       set
     */
    @GET("/rest/1.1/config?")
    Observable<ResponseBean> closeProtectReq(@Query("access_token") String access_token, @Query("action") String action, @Query("remove_protect_file") String remove_protect_file);

    /**
     * 获取磁盘信息
     */
    @GET("/rest/1.0/quota?")
    Observable<HSH100DiskList> getDiskInfor(@Query("access_token") String access_token, @Query("action") String action);
}
