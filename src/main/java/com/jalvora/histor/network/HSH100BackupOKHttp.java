package com.jalvora.histor.network;

import android.os.Handler;
import android.os.Looper;

import com.jalvora.histor.network.response.IResponseHandler;

import java.io.File;
import java.util.Map;

/**
 * Device client of the photo-album and WeChat backups. Its own dispatcher lets cancel() stop the
 * backup calls only; the WeChat backup tags its calls with WECHAT_BACKUP_TAG. The backups call it
 * from their worker threads, so its calls are made on the main thread and deliver their results on
 * the main looper (HSOkHttp binds the reply to the calling thread's looper).
 */
public class HSH100BackupOKHttp extends HSOkHttp {

    public static final String WECHAT_BACKUP_TAG = "wechat_backup_flag";
    private static HSH100BackupOKHttp instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized HSH100BackupOKHttp getInstance() {
        if (instance == null) {
            instance = new HSH100BackupOKHttp();
        }
        return instance;
    }

    public void cancelWechatBackup() {
        cancel(WECHAT_BACKUP_TAG);
    }

    @Override
    public void get(final Object tag, final String url, final Map<String, ?> param, final IResponseHandler responseHandler) {
        onMainThread(new Runnable() {
            @Override
            public void run() {
                HSH100BackupOKHttp.super.get(tag, url, param, responseHandler);
            }
        });
    }

    @Override
    public void post(final Object context, final String url, final Map<String, ?> param, final String json,
                     final IResponseHandler responseHandler) {
        onMainThread(new Runnable() {
            @Override
            public void run() {
                HSH100BackupOKHttp.super.post(context, url, param, json, responseHandler);
            }
        });
    }

    @Override
    public void upload(final Object tag, final String url, final Map<String, ?> parm, final File file,
                       final IResponseHandler responseHandler) {
        onMainThread(new Runnable() {
            @Override
            public void run() {
                HSH100BackupOKHttp.super.upload(tag, url, parm, file, responseHandler);
            }
        });
    }

    private void onMainThread(Runnable call) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            call.run();
        } else {
            mainHandler.post(call);
        }
    }
}
