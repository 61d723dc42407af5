/*
 * getAlbum builds a fresh SecondAlbumService on the current gateway, calls rest/1.1/album with the
 * given token, action and type, and maps the reply to its second-stage album list. The request
 * runs on the RxJava io scheduler and results arrive on the main thread. Network and parse errors
 * reach the subscriber's onError unchanged.
 */
package com.jalvora.histor.loader;

import com.jalvora.histor.bean.h100.SecondClassAlbumListBean;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Loads the second-level albums (people, places, things …) of one album type from the device.
 */
public class SecondAlbumLoader {

    /**
     * Package-private and used only by this loader; the action comes from the caller instead of
     * being fixed in the path.
     */
    interface SecondAlbumService {
        @GET("rest/1.1/album")
        Observable<SecondClassAlbumListBean> getAlbum(@Query("access_token") String accessToken,
                                                      @Query("action") String action,
                                                      @Query("type") String type);
    }

    /** The albums, delivered on the main thread; a reply without a list gives an empty one. */
    public Observable<List<SecondClassAlbumListBean.SecondStageAlbumList>> getAlbum(String token, String action, String type) {
        return RetrofitFirstAlbumServiceManager.getInstance().create(SecondAlbumService.class)
                .getAlbum(token, action, type)
                .map(new Function<SecondClassAlbumListBean, List<SecondClassAlbumListBean.SecondStageAlbumList>>() {
                    @Override
                    public List<SecondClassAlbumListBean.SecondStageAlbumList> apply(SecondClassAlbumListBean bean) {
                        List<SecondClassAlbumListBean.SecondStageAlbumList> list = bean.getSecond_stage_album_list();
                        // A missing list becomes a new empty list so subscribers need not check
                        // for null; a list that is present is passed on as is.
                        return list == null ? new ArrayList<SecondClassAlbumListBean.SecondStageAlbumList>() : list;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
