/*
 * Retrofit interface whose methods return RxJava Observables; the filter method fetches one page
 * of a video filter result from a gateway address given on each call.
 */
package com.jalvora.histor.h100.newVideo.data.retrofit;

import com.jalvora.histor.h100.newVideo.data.bean.VideoFilterResultBean;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Class Note: 视频相关的Retrofit请求接口（已废弃）
* */
@Deprecated
public interface VideoService {
    /**
     * The gateway string fills the first path segment, giving a request to gateway/rest/1.1/file;
     * the query carries the access token, action name, two long bounds, two string bounds, mode,
     * page number and item count.
     */
    @GET("{saveGateWay}/rest/1.1/file")
    Observable<VideoFilterResultBean> getFilteredVideoList(@Path("saveGateWay") String saveGateWay,
                                                           @Query("access_token") String accessToken,
                                                           @Query("action") String getFileList,
                                                           @Query("st") long st,
                                                           @Query("et") long et,
                                                           @Query("sd") String sd,
                                                           @Query("ed") String ed,
                                                           @Query("mode") int mode,
                                                           @Query("page_num") int page_num,
                                                           @Query("item_num") int item_num);
    Observable<String> getAllVideoList(@Query("access_token") String accessToken, @Query("action") String getPictureByType,
                               @Query("type") int videoType, @Query("mode") int mode, @Query("start_local") String startLocal,
                               @Query("end_local") String endLocal, @Query("start_num") int startNum, @Query("end_num") int endNum);
}
