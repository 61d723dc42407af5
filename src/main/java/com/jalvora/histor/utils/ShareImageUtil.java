/*
 * Shares a list of device files through the system chooser, first finding each file as a local
 * copy in Glide's image cache or the local download cache and downloading the rest. checkAll
 * queues one cache-check task per item on a single-thread executor, followed by StartDownloadTask,
 * which queues one DownloadTask per missing file, followed by ShareTask, so each stage sees the
 * lists the stage before it filled. The check and download tasks fill the shared local, download
 * and share path lists and the running byte counters, which sendPro turns into percentages that
 * the Handler shows in the download dialog. ShareTask compares the number of gathered paths with
 * the number requested and either opens the chooser through makeShareIntent or ends the share on
 * the failure path. The isShare flag blocks overlapping runs, and the cancel button or stop() shut
 * the executor down.
 */
package com.jalvora.histor.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.util.Util;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSTypeResource;
import com.jalvora.histor.h100.CachePolicy.HSCachePolicyDao;
import com.jalvora.histor.h100.FileCache.HSFileCacheDao;
import com.jalvora.histor.h100.FileCache.HSFileCacheInfo;
import com.jalvora.histor.h100.FileCache.HSFileCacheManager;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.response.SyncDownloadProgressCallback;
import com.jalvora.histor.ui.activities.HSFileActivity;
import com.jalvora.histor.ui.filebrowser.HSFileBrowser;
import com.jalvora.histor.ui.filebrowser.common.HSH100AllBaseBrowser;
import com.jalvora.histor.ui.view.GifLoadingDialog;
import com.jalvora.histor.ui.view.HSSharePicDialog;
import com.socks.library.KLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ShareImageUtil {
    /**
     * Must be an Activity, because every UI guard and dialog call in this class casts it to
     * Activity.
     */
    private Context context;
    /**
     * True from checkAll until the share ends or is cancelled; ShareFileToOther opens the chooser
     * only while it is still true.
     */
    private Boolean isShare = false;
    private List<HSFileItem> mShareFileItemList;
    /**
     * Items with no usable local copy; the check tasks fill it and StartDownloadTask reads it to
     * queue one DownloadTask each.
     */
    private volatile List<HSFileItem> mDownloadFileItemList;
    /**
     * Local copies found by the check tasks, each rebuilt as a new item whose path, name and size
     * describe the local file.
     */
    private List<HSFileItem> mLocalFileItemList;
    /**
     * Local paths to hand to the chooser; ShareTask compares its size with totalNum to decide
     * whether every requested file was obtained.
     */
    private volatile List<String> mShareFilePaths;
    private List<String> mLocalFilePaths;
    private volatile List<String> mDownloadFilePaths;
    private HSSharePicDialog sharePicDialog;
    /**
     * Set by the cancel button; download progress callbacks then cancel the HTTP requests, and the
     * finishing DownloadTask deletes its partial file.
     */
    private Boolean isCancelPicShare = false;
    private int totalNum;
    private String sn;
    private HSDeviceBean deviceBean;
    private String username;
    /**
     * Bytes of files already available, local copies plus finished downloads; progress for the
     * file in flight is measured on top of it.
     */
    private volatile long fileCompleteSize = 0;
    /**
     * Progress value during a download: fileCompleteSize plus the bytes of the current file
     * received so far.
     */
    private volatile long filetmpSize = 0;
    /**
     * Highest byte count seen for the file in flight; reset to 0 after each download so the next
     * file starts over.
     */
    private volatile long currentByte = 0;
    /**
     * Sum of the reported sizes of all requested items, used as the denominator for percentages.
     */
    private long totalSize;
    private onShareListener listener;
    private Timer timer;
    private GifLoadingDialog mLoadingDialog;
    private final int SHARE=1;

    /**
     * One worker thread runs every check, download and share task in submission order, and that
     * order is what sequences the stages.
     */
    ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    List<Future> maybeCanceledCheck = Collections.synchronizedList(new ArrayList<Future>());
    List<Future> maybeCanceledDownload = Collections.synchronizedList(new ArrayList<Future>());

    public void setListener(onShareListener listener){
        this.listener = listener;
    }

    public interface onShareListener{
        void onShare();
        void onFinish();
    }

    /**
     * Reads the current device SN, device and user name once. If no device is set, username stays
     * null and isExistLocalCacheTask skips the cache database lookup.
     */
    public ShareImageUtil(Context ctx) {
        this.context = ctx;
        sn = HSDeviceInfo.CURRENT_SN;
        deviceBean = HSDeviceInfo.getCurrentDevice();
        if(deviceBean!=null){
            username=deviceBean.getUserName();
        }
    }
    /**
     * Returns at once; the cache checks, downloads and the share all run later on the worker
     * thread.
     */
    public void checkAll(List<HSFileItem> list) {
        // isShare blocks a second share while one is running. It is cleared by the cancel button,
        // by ShareFileToOther, or by ShareTask when a file is missing and no download dialog stays
        // open to cancel.
        if (!isShare) {
            isShare = true;
            if (listener != null) {
                // The listener hears onShare here, and onFinish on each path that later clears
                // isShare.
                listener.onShare();
            }
            isCancelPicShare = false;
            totalNum = 0;
            totalSize = 0l;
            mShareFileItemList = Collections.synchronizedList(new ArrayList<HSFileItem>());
            mDownloadFileItemList = Collections.synchronizedList(new ArrayList<HSFileItem>());
            mLocalFileItemList = Collections.synchronizedList(new ArrayList<HSFileItem>());
            mShareFilePaths = Collections.synchronizedList(new ArrayList<String>());
            mLocalFilePaths = Collections.synchronizedList(new ArrayList<String>());
            mDownloadFilePaths = Collections.synchronizedList(new ArrayList<String>());

            if(mLoadingDialog==null) {
                // Created once and reused; StartDownloadTask nulls it after dismissing it, so the
                // next run builds a new one.
                mLoadingDialog = new GifLoadingDialog(context);
            }
            // The loading dialog appears only if the cache checks are still running 500 ms from
            // now.
            TimeTask();  //开启定时器
            // Replaces the synchronized list just created with the caller's list itself, so
            // totalNum, totalSize and the dialog count all come from it.
            mShareFileItemList = list;
            totalNum = mShareFileItemList.size();
            for (int i = 0; i < mShareFileItemList.size(); i++) {
                // Example: items of 400 and 600 bytes give a totalSize of 1000.
                totalSize += mShareFileItemList.get(i).getFileSize();
            }
            KLog.e("cym7", "开始分享文件查询任务");
            // Every check task is queued before StartDownloadTask. On the single worker, the
            // download stage therefore begins only after every item has been sorted into the local
            // or download list.
            for (int i = 0; i < list.size(); i++) {
                Future future = singleThreadExecutor.submit(new CheckCacheExistTask(i, list.get(i)));
                maybeCanceledCheck.add(future);
            }
            //查询结束后开始下载与分享
            singleThreadExecutor.execute(new StartDownloadTask());
        }
    }
    private void TimeTask() {
        // The null check keeps a second timer from being scheduled while one is pending.
        if (isShare && timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
                @Override
                public void run() {
                    // TimerTask runs on the timer's own thread, so the dialog is shown on the UI
                    // thread, and only while the activity is alive.
                    ToolUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (Util.isOnMainThread()&&!((Activity) context).isFinishing()&&!((Activity) context).isDestroyed()&&mLoadingDialog != null) {
                                mLoadingDialog.show();
                            }
                        }
                    });
                }
            }, 500);
        }
    }

    private void stopTimeTask(){
        // Cancelling before the 500 ms delay means the loading dialog is never shown when the
        // checks finish quickly.
        if (timer != null){
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 查询缓存的任务，查询到缓存的文件加入到本地文件列表中，否则加入到下载列表中
     */
    class CheckCacheExistTask implements Runnable {
        public final int id;
        HSFileItem hsFileItem;

        public CheckCacheExistTask(int i,HSFileItem hsFileItem) {
            this.hsFileItem = hsFileItem;
            this.id = i;
        }

        @Override
        public void run() {
            isExistImageCacheTask(hsFileItem);
        }
    }

    /**
     * Resolves an item through the large-image cache. If a cache policy record exists and Glide
     * yields its cached original, a local copy is made or reused and added to mLocalFileItemList;
     * otherwise the item goes through isExistLocalCacheTask. An exception after the policy lookup
     * is swallowed and leaves the item in neither list, so ShareTask later sees fewer paths than
     * totalNum.
     */
    public void isExistImageCacheTask(HSFileItem hsFileItem) {
        String url = hsFileItem.getFilePath();
        try {
            // The policy table is queried by the URL-encoded remote path; if encoding fails, the
            // query is made with null.
            url = URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            url = null;
        }
        boolean exist = false;
        if (HSCachePolicyDao.getInstance().queryByPath(url) == null) {
            isExistLocalCacheTask(hsFileItem);
        } else {
            //表示存在大图缓存,是利用Glide的缓存
            try {
                //找到对应的大图的缓存的文件
                File tmpFile = Glide.with(HSApplication.getInstance()).load(hsFileItem.getFileUrl()).downloadOnly(Target.SIZE_ORIGINAL,Target.SIZE_ORIGINAL).get();
                // Glide's get() above blocks this worker until the original-size image file is
                // available from its cache or has been loaded.
                if (tmpFile != null) {
                    exist = true;
                    //根据Glide缓存文件去生成本地缓存的文件
                    String remotePath = hsFileItem.getFilePath().substring(0,hsFileItem.getFilePath().lastIndexOf("/"));
                    String cachePath = HSApplication.getDownloadCachePath();
                    File cacheDir = new File(cachePath);
                    // The default local copy is the cache directory plus the file's last name
                    // component; a cache record for this device, user and path overrides it with
                    // its stored local path.
                    File localCacheFile = new File(cachePath + "/" + localFileName(hsFileItem.getFileName()));
                    HSFileCacheInfo hsFileCacheInfo = new HSFileCacheDao().queryByDevicePath(sn, username, hsFileItem.getFilePath());
                    if (hsFileCacheInfo != null) {
                         cachePath = hsFileCacheInfo.getLocalPath();
                         localCacheFile = new File(cachePath);
                    }
                    // An existing copy is reused only if the cache manager reports that no
                    // download is needed; otherwise the Glide file is copied to the default path,
                    // replacing any file already there.
                    if(!HSFileCacheManager.getInstance().isNeedDownload(hsFileItem) && localCacheFile.exists()){
                        KLog.e("cym7", "本地已有对应大图缓存的文件");
                    }
                    else{
                        if (!cacheDir.exists()) {
                            KLog.e("cym7", "创建本地缓存文件夹");
                            cacheDir.mkdirs();
                        }
                        if (localCacheFile.exists()) {
                            localCacheFile.delete();
                        }
                        try {
                            localCacheFile.createNewFile();
                            KLog.e("cym7", "创建本地缓存文件");
                        } catch (IOException e) {
                            KLog.e("cym7", "创建本地缓存文件异常" + e.toString());
                        }
                        // The copy always targets the default path, even when a cache record
                        // pointed elsewhere.
                        int result = copyFile(tmpFile.getPath(), HSApplication.getDownloadCachePath() + "/" + localFileName(hsFileItem.getFileName()));
                        KLog.e("cym7", "本地对应大图缓存的文件复制、重命名结果：" + result);
                        // On success, localCacheFile switches to the copied file and the cache
                        // manager records it as downloaded; on failure, the earlier localCacheFile
                        // is what gets shared.
                        if (result == 0) {
                            File cacheFile = new File(HSApplication.getDownloadCachePath() + "/" + localFileName(hsFileItem.getFileName()));
                            localCacheFile = cacheFile;
                            HSFileCacheManager.getInstance().onDownloadFinish(hsFileItem, cacheFile);
                        }
                    }
                    // The shared item is built from the local file, so its size is the local
                    // file's length rather than the remote size.
                    HSFileItem localFileItem = new HSFileItem();
                    localFileItem.setFilePath(localCacheFile.getAbsolutePath());
                    localFileItem.setFileName(localCacheFile.getName());
                    localFileItem.setFileSize(localCacheFile.length());
                    mLocalFileItemList.add(localFileItem);
                    KLog.e("cym7", "存在大图缓存:" + localCacheFile.getName());
                }
                // A null Glide result falls back to the local download cache check.
                if (!exist) {
                    isExistLocalCacheTask(hsFileItem);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 查询本地缓存的任务，将不存在的文件加入到下载列表中
     */
    public void isExistLocalCacheTask(HSFileItem hsFileItem) {
        // Starts true, so any item without a cache record, or any item checked while no device is
        // set, is queued for download.
        boolean need2Add = true;
        if (!HSFileCacheManager.getInstance().isNeedDownload(hsFileItem) && deviceBean != null) {
            HSFileCacheInfo hsFileCacheInfo = new HSFileCacheDao().queryByDevicePath(sn, username, hsFileItem.getFilePath());
            if (hsFileCacheInfo != null) {
                File destFile = new File(hsFileCacheInfo.getLocalPath());

                HSFileItem localFileItem = new HSFileItem();
                localFileItem.setFilePath(destFile.getAbsolutePath());
                localFileItem.setFileName(destFile.getName());
                localFileItem.setFileSize(destFile.length());

                mLocalFileItemList.add(localFileItem);
                KLog.e("cym7", "存在本地缓存:" + destFile.getName());
                need2Add = false;
            }
        }
        if (need2Add) {
            // The original remote item is queued, because DownloadTask needs its URL and name.
            mDownloadFileItemList.add(hsFileItem);
        }
    }

    /**
     * 开始本地文件的下载、分享任务
     */
    class StartDownloadTask implements Runnable {
        @Override
        public void run() {
            /**
             *  1.关闭定时器，关闭图片查询LoadingDialog
             *  2.开启下载Dialog，提交下载任务
             *  3.提交分享任务
             */
            stopTimeTask(); //关闭定时器
            // Only a showing dialog is dismissed and nulled; if the timer never fired, the
            // existing one is kept for the next run.
            if(mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
                mLoadingDialog = null;
            }
            for (int i = 0; i < mLocalFileItemList.size(); i++) {
                // Example: local copies of 300 and 100 bytes add 400 to fileCompleteSize, the base
                // that download progress is measured from.
                fileCompleteSize += mLocalFileItemList.get(i).getFileSize();
                mLocalFilePaths.add(mLocalFileItemList.get(i).getFilePath());
            }
            // Local paths go first, so downloaded paths follow them in the list given to the
            // chooser.
            mShareFilePaths.addAll(mLocalFilePaths);
            KLog.e("cym7 mShareFilePaths（localFile）: ",mShareFilePaths.toString());
            //相关下载任务
            if (mDownloadFileItemList.size() > 0) {
                ToolUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (Util.isOnMainThread()&&!((Activity) context).isFinishing()&&!((Activity) context).isDestroyed()) {
                            // The dialog counts all requested items, not only the downloads.
                            showDownloadDialog(mShareFileItemList.size());
                        }
                    }
                });
                // Each DownloadTask is queued ahead of ShareTask, so on the single worker sharing
                // starts only after every download has ended.
                for (HSFileItem hsFileItem : mDownloadFileItemList) {
                    Future future = singleThreadExecutor.submit(new DownloadTask(hsFileItem));
                    maybeCanceledDownload.add(future);
                }
            }
            //开启图片分享任务
            singleThreadExecutor.execute(new ShareTask());
        }
    }

    /**
     * The cancel button clears isShare, sets the cancel flag the download callbacks check and
     * cancels HSOkHttp requests for this context. shutdownNow then interrupts the worker and drops
     * queued tasks, ShareTask included, so nothing is shared.
     */
    private void showDownloadDialog(int totalCount) {
        sharePicDialog = new HSSharePicDialog(context, totalCount);
        sharePicDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShare = false;
                if (listener != null) {
                    listener.onFinish();
                }
                isCancelPicShare = true;
                HSOkHttp.getInstance().cancel(context);
                singleThreadExecutor.shutdownNow();
                sharePicDialog.dismiss();
            }
        });
        if (Util.isOnMainThread()&&!((Activity) context).isFinishing()&&!((Activity) context).isDestroyed()) {
            sharePicDialog.show();
        }
    }

    class DownloadTask implements Runnable {
        public HSFileItem fileItem;

        public DownloadTask(HSFileItem hsFileItem) {
            fileItem = hsFileItem;
        }

        /**
         * Downloads one item synchronously on the worker into the cache directory, under a name
         * FileUtil.createNewFileName derives from the item's last name component. It then records
         * the result in the share lists and the cache manager.
         */
        public void run() {
            String remotePath = fileItem.getFilePath().substring(0, fileItem.getFilePath().lastIndexOf("/"));
            String cachePath = HSApplication.getDownloadCachePath();
            String fileName = FileUtil.createNewFileName(HSApplication.getDownloadCachePath(),localFileName(fileItem.getFileName()));
            File localCache = new File(cachePath + "/" + fileName);
            // Any file already at the chosen name is removed before the download writes there.
            if(localCache.exists()){localCache.delete();}
            KLog.e("cym7 doDownloadTask: ", cachePath + " " + fileItem.getFileUrl() + " " + fileName);
            // syncDownload blocks until the download ends. A null result means no file, so the
            // item is left out of mShareFilePaths.
            File destFile = HSOkHttp.getInstance().syncDownload(context, fileItem.getFileUrl(), cachePath, fileName, new SyncDownloadProgressCallback() {
                @Override
                public void onProgressWithSpeed(long current, long total, long speed) {
                }

                @Override
                public void onProgress(long current, long total) {
                    if (!isCancelPicShare) {
                        // currentByte only rises, so a lower count reported later does not move
                        // the bar back. Example: with 400 bytes complete and 200 received,
                        // filetmpSize is 600.
                        if (currentByte < current) {
                            currentByte = current;
                            filetmpSize = fileCompleteSize;
                            filetmpSize += current;
                        }
                        sendPro(filetmpSize);
                    }else{
                        HSOkHttp.getInstance().cancel(context);
                    }
                }
            });
            if (destFile != null) {
                // The finished file joins the completed base, so the next file's progress builds
                // on it.
                fileCompleteSize += destFile.length();
                mDownloadFilePaths.add(destFile.getAbsolutePath());
                mShareFilePaths.add(destFile.getAbsolutePath());
                FileUtil.updateGallery(destFile.getAbsolutePath());
                HSFileCacheManager.getInstance().onDownloadFinish(fileItem, destFile);
            }
            if (!isCancelPicShare) {
                // Reset so the next file's first progress report passes the currentByte check.
                currentByte = 0;
                sendPro(fileCompleteSize);
            } else {
                HSOkHttp.getInstance().cancel(context);
                // On cancel, the partial file under the generated cache name is removed.
                File cacheFile = new File(cachePath + "/" + fileName);
                if (cacheFile.exists()) {
                    cacheFile.delete();
                }
            }
        }
    }

    class ShareTask implements Runnable {
        @Override
        public void run() {
            // Runs only after every earlier task, then moves to the UI thread because it touches
            // dialogs and starts an activity.
            ToolUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Util.isOnMainThread()&&!((Activity) context).isFinishing()&&!((Activity) context).isDestroyed()) {

                        // Fewer paths than requested means some item failed to resolve or
                        // download.
                        if (totalNum != mShareFilePaths.size()) {
                            // Missing storage permission ends the share and shows a message whose
                            // button reloads the browser. The activity is recreated if its first
                            // browser is an HSH100AllBaseBrowser; otherwise jump2AllBrowser is
                            // called.
                            if (HSOkHttp.getInstance().isNoExternalPermission()) {
                                if(sharePicDialog != null && sharePicDialog.isShowing()){
                                    sharePicDialog.dismiss();
                                }
                                isShare = false;
                                if (listener != null) {
                                    listener.onFinish();
                                }
                                DialogUtil.memoryMessage((Activity)context,0,  StringDeviceUitl.getStringByDevice(R.string.no_external_permission,-1), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        if ((Activity) context instanceof HSFileActivity) {
                                            HSFileBrowser mFileBtowser = ((HSFileActivity) context).mFileBrowsers.get(0);
                                            if (mFileBtowser instanceof HSH100AllBaseBrowser) {
                                                ((Activity) context).recreate();
                                            } else {
                                                HSH100Util.jump2AllBrowser((Activity) context);
                                            }
                                        }else{
                                            HSH100Util.jump2AllBrowser((Activity) context);
                                        }
                                        dialogInterface.dismiss();
                                        DialogUtil.unReactiveDialog=null;
                                    }
                                });
                            } else {
                                // With the download dialog open, it switches to an error state and
                                // isShare is left for the dialog's cancel button to clear; without
                                // the dialog the share simply ends.
                                if(sharePicDialog != null && sharePicDialog.isShowing()){
                                    sharePicDialog.downloadError();
                                } else {
                                    isShare = false;
                                    if (listener != null) {
                                        listener.onFinish();
                                    }
                                }
                            }
                        } else {
                            if(sharePicDialog != null && sharePicDialog.isShowing()){
                                sharePicDialog.dismiss();
                            }
                            // Every requested file is present, and mShareFilePaths is passed as it
                            // is.
                            ShareFileToOther(mShareFilePaths);
                        }
                    }
                }
            });
        }
    }

    /**
     * Converts a byte count into a whole percent clamped to 100; for example, 600 of 1000 gives 60
     * and 1050 of 1000 gives 100. With totalSize 0, a count of 0 gives 100 and any other count
     * leaves arg1 at its default 0.
     */
    private void sendPro(long currentStep) {
        Message message = new Message();
        message.what = SHARE;
        if (totalSize != 0) {
            int per = Math.round(((float) currentStep / totalSize) * 100);
            message.arg1 = per > 100 ? 100 : per;
        } else {
            if (totalSize == currentStep) {
                message.arg1 = 100;
            }
        }
        mHandler.sendMessage(message);
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that
     * constructs this object, while progress messages are sent from the download side.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (Util.isOnMainThread()&&!((Activity) context).isFinishing()&&!((Activity) context).isDestroyed()) {
                switch (msg.what) {
                    case SHARE:
                        int per = msg.arg1;
                        if(sharePicDialog.isShowing()){
                            sharePicDialog.updateDownloadProgress(per);
                        }
                        break;
                }
            }
        }
    };

    /**
     * Opens the chooser only if the share was not cancelled in the meantime. It then clears
     * isShare and notifies the listener, even when the activity is gone and no chooser starts.
     */
    private void ShareFileToOther(List<String> picPaths) {
        if (isShare) {
            Intent shareImageIntent = makeShareIntent(picPaths);
            if (Util.isOnMainThread()&&!((Activity) context).isFinishing()&&!((Activity) context).isDestroyed()) {
                context.startActivity(Intent.createChooser(shareImageIntent, context.getString(R.string.share)));
            }
            isShare = false;
            if (listener != null) {
                listener.onFinish();
            }
        }
    }


    /**
     * Builds an ACTION_SEND or ACTION_SEND_MULTIPLE intent for the paths. The list must hold at
     * least one path, since the single-item branch and the type fallback both read index 0.
     */
    public static Intent makeShareIntent(List<String> picPaths) {
        Uri picUri;
        Intent shareImageIntent = new Intent();
        String type = null;
        boolean allImages = true;
        if (picPaths.size() != 0) {
            // The first path's MIME type drives the single-item URI choice and the type set below.
            type = FileUtil.getMimeType(picPaths.get(0));
        }
        // Between API 24 and 28 file URIs are used, so an empty VmPolicy is installed process-wide
        // to drop StrictMode's file URI exposure check.
        if (Build.VERSION.SDK_INT >= 24 && Build.VERSION.SDK_INT< 29) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            shareImageIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        if (picPaths.size() > 1) {
            shareImageIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            picUri = null;
            ArrayList<Uri> imageUris = new ArrayList<>();//要分享的照片的Uri
            for (int i = 0; i < picPaths.size(); i++) {
                // From API 29, images are shared through a media content URI and other files
                // through the FileProvider, instead of a file URI.
                String itemPath = picPaths.get(i);
                String itemType = FileUtil.getMimeType(itemPath);
                // Without a MIME type, the file extension decides whether the item counts as an
                // image.
                boolean isImage = itemType != null ? itemType.contains("image") : HSTypeResource.get().isImageFile(itemPath.substring(itemPath.lastIndexOf(".") + 1));
                if (!isImage) {
                    allImages = false;
                }
                if (Build.VERSION.SDK_INT >= 29) {
                    shareImageIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    if (isImage) {
                        picUri = FileUtil.getImageContentUri(HSApplication.getContext(), new File(itemPath));
                    } else {
                        // The authority string must match the FileProvider the app declares.
                        picUri = FileProvider.getUriForFile(HSApplication.getContext(), "com.jalvora.histor.fileProvider", new File(itemPath));
                    }
                }else {
                    picUri = Uri.fromFile(new File(picPaths.get(i)));
                }
                imageUris.add(picUri);
            }
            shareImageIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            KLog.e("cym7","多图分享的Uris:"+imageUris.toString());
        } else {
            shareImageIntent.setAction(Intent.ACTION_SEND);
            if (Build.VERSION.SDK_INT >= 29) {
                shareImageIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Videos and other non-image files go through the FileProvider, while images use a
                // media content URI from FileUtil.
                if(type !=null && type.contains("video/")){
                    picUri = FileProvider.getUriForFile(HSApplication.getContext(), "com.jalvora.histor.fileProvider", new File(picPaths.get(0)));
                }else  if (type !=null && type.contains("image")) {
                    picUri = FileUtil.getImageContentUri(HSApplication.getContext(), new File(picPaths.get(0)));
                }else{
                    picUri = FileProvider.getUriForFile(HSApplication.getContext(), "com.jalvora.histor.fileProvider",  new File(picPaths.get(0)));
                }
            }else {
                picUri = Uri.fromFile(new File(picPaths.get(0)));
            }
            shareImageIntent.putExtra(Intent.EXTRA_STREAM, picUri);
            if (picUri!= null){
                KLog.e("cym7","单个分享的Uri:"+picUri.toString());
            }
        }
        if(type !=null) {
            if (type.contains("image/")) {
                shareImageIntent.setType("image/*");
            } else if(type.contains("audio/")){
                shareImageIntent.setType("*/*");
            }else {
                shareImageIntent.setType(type);
            }
        }else{
            String localPath=picPaths.get(0);
            String sType = localPath.substring(localPath.lastIndexOf(".")+1);
            if (HSTypeResource.get().isImageFile(sType)) {
                shareImageIntent.setType("image/*");
            } else if (HSTypeResource.get().isVideoFile(sType)) {
                shareImageIntent.setType("video/*");
            } else {
                shareImageIntent.setType("*/*");
            }
        }
        if (picPaths.size() > 1) {
            shareImageIntent.setType(allImages ? "image/*" : "*/*");
        }
        return shareImageIntent;
    }


    /**
     * Keeps only the last path component, so a name containing slashes stays a single file in the
     * cache directory; . and .. become _ and __. Example: dir/a.jpg gives a.jpg, and null gives
     * null.
     */
    private static String localFileName(String fileName) {
        if (fileName == null) {
            return null;
        }
        String name = new File(fileName).getName();
        if (name.equals(".") || name.equals("..")) {
            name = name.replace('.', '_');
        }
        return name;
    }

    /**
     * Copies oldPath to newPath through a 1 KB buffer, overwriting newPath. Returns 0 on success
     * and -1 if any exception occurs.
     */
    public int copyFile(String oldPath, String newPath) {
        try {
            InputStream inStream = new FileInputStream(oldPath);
            FileOutputStream fs = new FileOutputStream(newPath);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inStream.read(buffer)) > 0) {
                fs.write(buffer, 0, len);
            }
            inStream.close();
            fs.close();
        } catch (Exception e) {
            KLog.e("cym7", e.toString());
            return -1;
        }
        return 0;
    }

    /**
     * Detaches the listener, cancels a pending loading-dialog timer and drops queued progress
     * messages. It then shuts the worker down, interrupting the running task and discarding queued
     * ones.
     */
    public void stop() {
        listener = null;
        stopTimeTask();
        mHandler.removeCallbacksAndMessages(null);
        singleThreadExecutor.shutdownNow();
    }

}
