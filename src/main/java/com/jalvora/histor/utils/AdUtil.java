/*
 * Fetches an ad from the ad service and keeps one ad for offline use. queryAdInfo posts the place
 * and the screen kind, and isPad tells which screen kind to send. Its callback runs on an IO
 * thread, downloads the first ad's picture through savePicture, and then writes the ad JSON to
 * SharedPreferences. The cache key depends only on the place, so each place holds one ad, replaced
 * by every successful reply.
 */
package com.jalvora.histor.utils;

import android.content.Context;
import android.content.res.Configuration;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalvora.histor.bean.HSAdBean;
import com.jalvora.histor.constants.FileConstants;
import com.jalvora.histor.network.server.HSRetrofitClient;
import com.jalvora.histor.network.server.HSRetrofitUrlManager;
import com.socks.library.KLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Plain client of the vendor's ad service (not rebuilt here). It asks for the ad of a place
 * (1 the splash screen, 2 the main screen) and a screen kind (1 pad, 2 phone); an ad in the reply
 * has its picture saved under FileConstants.AD_LOCAL_PATH and is cached as JSON under
 * "LocalAdListBean" (place 1) or "LocalAdListBean" + place, which the splash screen shows. A reply
 * without an ad clears the cache; when the service cannot be reached the cache stays as it is,
 * so with nothing cached there is no ad.
 */
public class AdUtil {

    private static final String TAG = "AdUtil";
    private static final String CACHE_KEY = "LocalAdListBean";

    interface AdService {
        @Headers(HSRetrofitUrlManager.DOMAIN_NAME_HEADER + HSRetrofitClient.DOMAIN)
        @POST("api/v1/advert/query")
        Observable<HSAdBean> query(@Body RequestBody body);
    }

    /** A tablet: a large or larger screen. */
    public static boolean isPad(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Both large and xlarge screens count, since the size constants rise from small to xlarge.
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void queryAdInfo(final Context context, final int adType, int deviceType) {
        JsonObject body = new JsonObject();
        body.addProperty("adType", adType);
        body.addProperty("deviceType", deviceType);
        RequestBody request = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString());
        // Both subscribe and observe use Schedulers.io(), so the blocking picture download inside
        // the callback stays off the main thread.
        HSRetrofitClient.getInstance().create(AdService.class).query(request)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<HSAdBean>() {
                    @Override
                    public void accept(HSAdBean bean) {
                        // A non-200 reply leaves the cache untouched, unlike a 200 reply that has
                        // no ads.
                        if (bean == null || bean.getCode() != 200) {
                            return;
                        }
                        List<HSAdBean.DataBean.AdvertListBean> ads = bean.getData() == null ? null : bean.getData().getAdvertList();
                        // Example: place 1 uses "LocalAdListBean" and place 2 uses
                        // "LocalAdListBean2".
                        String key = adType == 1 ? CACHE_KEY : CACHE_KEY + adType;
                        if (ads == null || ads.isEmpty()) {
                            SharedPreferencesUtil.setParam(context, key, "");
                            return;
                        }
                        // Only the first ad in the list is kept; the others are dropped.
                        HSAdBean.DataBean.AdvertListBean ad = ads.get(0);
                        File picture = savePicture(ad.getPictureUrl());
                        // When the picture cannot be saved, the previously cached ad stays, so no
                        // ad is cached without a local picture.
                        if (picture == null) {
                            return;
                        }
                        ad.setLocalPath(picture.getAbsolutePath());
                        SharedPreferencesUtil.setParam(context, key, new Gson().toJson(ad));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable t) {
                        KLog.e(TAG, "ad service not reached: " + t.getMessage());
                    }
                });
    }

    private static File savePicture(String url) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        File dir = new File(FileConstants.AD_LOCAL_PATH);
        dir.mkdirs();
        // The name is the hex of the URL's hash code, so a repeated URL maps to the same file, and
        // a non-empty file from an earlier run is reused without a download.
        File file = new File(dir, Integer.toHexString(url.hashCode()));
        if (file.exists() && file.length() > 0) {
            return file;
        }
        Response response = null;
        try {
            // This is a synchronous call on the caller's thread, which in queryAdInfo is an IO
            // thread.
            response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            InputStream in = response.body().byteStream();
            FileOutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
            return file;
        } catch (IOException | IllegalArgumentException e) {
            file.delete();
            return null;
        } finally {
            // Closing the response frees its connection however the method exits.
            if (response != null) {
                response.close();
            }
        }
    }
}
