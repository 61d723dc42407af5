package com.jalvora.histor.h100;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.signature.StringSignature;
import com.jalvora.histor.bean.h100.UserInfoBean;
import com.jalvora.histor.interfaces.UserCallBack;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttps;
import com.jalvora.histor.network.response.GsonResponseHandler;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;


/**
 * The logged-in user of the H-series device (look_single_user) and the pictures stored on the
 * device for users and albums (user icons, album covers), loaded through the device's download
 * call. The key name and value (user_name / album_id) tell whose picture it is, so a changed
 * picture of one user or album is not served from another's cache entry.
 */
public class UserInfoManager {

    private static final String TAG = "UserInfoManager";
    private static UserInfoManager instance;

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
        Map<String, String> params = new HashMap<>();
        params.put("access_token", ToolUtils.getH100Token());
        params.put("action", "look_single_user");
        HSH100OKHttps.getInstance().get(context, gateway + "/rest/1.1/login", params, new GsonResponseHandler<UserInfoBean>() {
            @Override
            public void onSuccess(int statusCode, UserInfoBean response) {
                if (response != null && callBack != null) {
                    callBack.onSuccess(response);
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                KLog.e(TAG, "look_single_user: " + statusCode + " " + errorMsg);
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
