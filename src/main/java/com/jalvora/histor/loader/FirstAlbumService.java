/*
 * Declares the Retrofit calls for the device's custom albums, each returning an Observable that
 * sends its request on subscribe; RetrofitFirstAlbumServiceManager.create supplies the base URL
 * and the Gson conversion.
 */
package com.jalvora.histor.loader;

import com.jalvora.histor.bean.RxJava.CreateAlbumReplyBean;
import com.jalvora.histor.bean.RxJava.InsertIntoAlbumReply;
import com.jalvora.histor.bean.h100.AlbumOperateBean;
import com.jalvora.histor.bean.h100.FirstClassAlbumListBean;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Custom albums on the device (/rest/1.1/album), see RetrofitFirstAlbumServiceManager.
 */
public interface FirstAlbumService {

    /**
     * The action is fixed in the path, and Retrofit appends access_token as a further query
     * parameter.
     */
    @GET("rest/1.1/album?action=get_all_album_list")
    Observable<FirstClassAlbumListBean> getAllAlbum(@Query("access_token") String accessToken);

    @GET("rest/1.1/album?action=create_custom_album")
    Observable<CreateAlbumReplyBean> createAlbum(@Query("access_token") String accessToken,
                                                 @Query("album_name") String albumName);

    /**
     * The paths to add travel in the POST body as JSON, through the Gson converter.
     */
    @POST("rest/1.1/album?action=insert_into_album")
    Observable<InsertIntoAlbumReply> addToAlbum(@Query("access_token") String accessToken,
                                                @Query("album_id") String albumId,
                                                @Body AlbumOperateBean paths);
}
