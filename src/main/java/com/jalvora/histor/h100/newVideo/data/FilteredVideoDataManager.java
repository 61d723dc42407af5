/*
 * Builds a Retrofit VideoService rooted at the given gateway, with Gson conversion and RxJava2
 * adapters, and exposes one paged query for filtered videos. The returned Observable sends nothing
 * until it is subscribed. The call then runs on an IO thread, and results arrive on the main
 * thread.
 */
package com.jalvora.histor.h100.newVideo.data;

import com.jalvora.histor.h100.newVideo.data.bean.VideoFilterResultBean;
import com.jalvora.histor.h100.newVideo.data.retrofit.VideoService;
import com.jalvora.histor.utils.ToolUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 按时长（st/et，秒）、日期（sd/ed）分页向设备请求筛选后的视频（movie_sift_list），结果在主线程送达
 */
public class FilteredVideoDataManager {

    private final VideoService videoService;

    public FilteredVideoDataManager(String saveGateWay) {
        // A trailing slash is appended because Retrofit rejects base URLs that do not end with
        // one.
        videoService = new Retrofit.Builder()
                .baseUrl(saveGateWay + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(VideoService.class);
    }

    public Observable<VideoFilterResultBean> getFilteredVideoList(long st, long et, String sd, String ed, int mode, int pageNum, int itemNum) {
        // The gateway is the base URL, so the path's gateway segment stays empty
        return videoService.getFilteredVideoList("", ToolUtils.getH100Token(), "movie_sift_list",
                st, et, sd, ed, mode, pageNum, itemNum)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
