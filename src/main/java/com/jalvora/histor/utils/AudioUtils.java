/*
 * Helpers around the app-wide audio player service kept in HSApplication: they show the title-bar
 * music icon, reopen the player page and check the device token. isTokenValid runs its network
 * request on one shared background thread and waits at most TOKEN_CHECK_TIMEOUT_SECONDS for the
 * answer.
 */
package com.jalvora.histor.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.ui.audio.HSAudioPlayerService;
import com.jalvora.histor.ui.audio.HSIJKAudioPlayerActivity;
import com.socks.library.KLog;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;

/**
 * 后台音乐相关：标题栏的音乐图标、回到播放页、设备 token 是否仍有效
 */
public class AudioUtils {
    private static final String TAG = "AudioUtils";
    private static final int TOKEN_CHECK_TIMEOUT_SECONDS = 5;
    /**
     * A single worker thread serves all token checks, so checks made at the same time run one
     * after another.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * 有音乐服务时显示图标（播放中时图标动画），否则隐藏
     */
    public static void showBackgroundMusicIcon(Context context, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        HSAudioPlayerService service = HSApplication.getmService();
        if (service == null) {
            imageView.setVisibility(View.GONE);
            return;
        }
        imageView.setVisibility(View.VISIBLE);
        Drawable drawable = imageView.getDrawable();
        // Only an AnimationDrawable is started or stopped; any other drawable is simply shown.
        if (drawable instanceof AnimationDrawable) {
            if (service.isPlaying()) {
                ((AnimationDrawable) drawable).start();
            } else {
                ((AnimationDrawable) drawable).stop();
            }
        }
    }

    /**
     * 已有音乐服务时打开播放页，接着播放服务中的歌曲
     */
    public static void goToPlayActivityIfAlreadyHaveService(Context context) {
        if (HSApplication.getmService() == null) {
            return;
        }
        Intent intent = new Intent(context, HSIJKAudioPlayerActivity.class);
        intent.putExtra("fromWindowPlayer", true);
        intent.putExtra("device", HSApplication.CURRENT_DEVICE);
        context.startActivity(intent);
    }

    /**
     * 向设备询问一次当前 token：设备回复 -1004 或没有 token 时为无效；连不上设备时无法判断，按有效处理
     */
    public static boolean isTokenValid() {
        final String token = ToolUtils.getH100Token();
        final String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        // An empty token is invalid before any network call is made; a missing gateway leaves no
        // way to ask, so the token counts as valid.
        if (TextUtils.isEmpty(token)) {
            return false;
        }
        if (TextUtils.isEmpty(gateway)) {
            return true;
        }
        Future<Boolean> future = EXECUTOR.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("access_token", token);
                params.put("action", "get_cap_info");
                Response response = HSH100OKHttp.getInstance().get(null, gateway + "/rest/1.1/config", params);
                if (response == null || response.body() == null) {
                    return true;
                }
                JSONObject object = new JSONObject(response.body().string());
                // Example: a body of {"code":-1004} gives false, while {"code":0} or a body
                // without a code gives true. A body that is not JSON throws, ends in the catch
                // below and so counts as valid.
                return object.optInt("code", 0) != -1004;
            }
        });
        try {
            // Blocks the calling thread for up to 5 seconds. The timeout starts here, so a check
            // still queued behind another on the single thread can time out before it runs.
            return future.get(TOKEN_CHECK_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (Exception e) {
            KLog.e(TAG, "token check failed: " + e);
            // A timeout, an interruption or a failure inside the task all cancel the task,
            // interrupting it if it is running, and report the token as valid.
            future.cancel(true);
            return true;
        }
    }
}
