package com.jalvora.histor.h100;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.signature.StringSignature;
import com.google.gson.Gson;
import com.jalvora.histor.bean.h100.UserInfoBean;
import com.jalvora.histor.interfaces.UserCallBack;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The logged-in user of the H-series device (look_single_user) and the pictures stored on the
 * device for users and albums (user icons, album covers), loaded through the device's download
 * call. The key name and value (user_name / album_id) tell whose picture it is, so a changed
 * picture of one user or album is not served from another's cache entry.
 */
public class UserInfoManager {

    private static final String TAG = "UserInfoManager";
    private static UserInfoManager instance;

    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized UserInfoManager getInstance() {
        if (instance == null) {
            instance = new UserInfoManager();
        }
        return instance;
    }

    /**
     * 获取当前登录用户信息，成功时在主线程回调
     */
    public void getUserInfo(Context context, final UserCallBack<UserInfoBean> callBack) {
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (TextUtils.isEmpty(gateway)) {
            return;
        }
        String url = gateway + "/rest/1.1/login?access_token=" + ToolUtils.getH100Token() + "&action=look_single_user";
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                KLog.e(TAG, "look_single_user failed: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body() == null ? "" : response.body().string();
                final UserInfoBean bean;
                try {
                    bean = new Gson().fromJson(body, UserInfoBean.class);
                } catch (Exception e) {
                    KLog.e(TAG, "look_single_user reply: " + body);
                    return;
                }
                if (bean == null || callBack == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onSuccess(bean);
                    }
                });
            }
        });
    }

    public void showRectUserIcon(Context context, String iconPath, String keyName, String keyValue, int defaultRes, ImageView imageView) {
        if (TextUtils.isEmpty(iconPath)) {
            imageView.setImageResource(defaultRes);
            return;
        }
        Glide.with(context).load(iconUrl(iconPath))
                .signature(new StringSignature(keyName + "=" + keyValue + ":" + iconPath))
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .placeholder(defaultRes)
                .error(defaultRes)
                .into(imageView);
    }

    public void showCircleUserIcon(final Context context, String iconPath, String keyName, CharSequence keyValue, int defaultRes, final ImageView imageView) {
        if (TextUtils.isEmpty(iconPath)) {
            imageView.setImageResource(defaultRes);
            return;
        }
        Glide.with(context).load(iconUrl(iconPath)).asBitmap()
                .signature(new StringSignature(keyName + "=" + keyValue + ":" + iconPath))
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .placeholder(defaultRes)
                .error(defaultRes)
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        drawable.setCircular(true);
                        imageView.setImageDrawable(drawable);
                    }
                });
    }

    /**
     * 宝宝相册封面
     */
    public void showAlbumIcon(Context context, String iconPath, String albumId, int defaultRes, ImageView imageView) {
        showRectUserIcon(context, iconPath, "album_id", albumId, defaultRes, imageView);
    }

    private String iconUrl(String iconPath) {
        if (iconPath.startsWith("http://") || iconPath.startsWith("https://")) {
            return iconPath;
        }
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String path = iconPath;
        try {
            path = URLEncoder.encode(iconPath, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return gateway + "/rest/1.0/file?access_token=" + ToolUtils.getH100Token() + "&action=download&path=" + path;
    }
}
