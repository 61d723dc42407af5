/*
 * Shows a large image from the device in two stages. In the background it first downloads a small
 * thumbnail through Glide at 500×500 and, on a first load, records its URL in HSCachePolicyDao. On
 * the UI thread it decodes that file into a bitmap and uses it as the placeholder while the large
 * image loads into a SubsamplingScaleImageView, with progress written into the button text. If the
 * thumbnail-API request for the large image fails, a second request uses the 1.0 download URL.
 * Every load that succeeds records its URL under a key made from the text after "path=".
 */
package com.jalvora.histor.ui.async;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.jalvora.histor.R;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.h100.CachePolicy.HSCachePolicyDao;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.subscaleview.SubsamplingScaleImageView;
import com.jalvora.histor.ui.view.GlideProgress.ProgressHandler;
import com.jalvora.histor.ui.view.GlideProgress.ProgressModelLoader;
import com.jalvora.histor.utils.SSIVUtil;
import com.socks.library.KLog;

import java.io.File;

/**
 * 显示H100中大图的异步任务类
 * 实现逻辑：
 * 1、先获取并展示小缩略图（500*500）；
 * 2、展示小缩略图的同时进行大图的下载
 */

public class H100ImageAsyncTask extends AsyncTask<String, Void, File> {
    private Context mContext;
    private SubsamplingScaleImageView imageView;
    private String smallThumPath; //小缩略图路径
    private String bigThumPath; // 大图路径
    /**
     * Shows download progress as a percentage, then becomes the show-picture button or is hidden.
     */
    private Button button;
    /**
     * When true, the small thumbnail URL is recorded in the cache table after it downloads.
     */
    private boolean isFirstLoad = false;

    /**
     * Bitmap decoded from the small thumbnail; an existing one is recycled before a new decode.
     */
    private Bitmap bitmap;

    public H100ImageAsyncTask(Context context, SubsamplingScaleImageView imageView, String smallThumPath, String bigThumPath,
                              Button btnNoFile, boolean isFirstLoad) {
        this.mContext = context;
        this.imageView = imageView;
        this.smallThumPath = smallThumPath;
        this.bigThumPath = bigThumPath;
        this.button = btnNoFile;
        this.isFirstLoad = isFirstLoad;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }


    /**
     * 获取小缩略图的缓存
     *
     * @param params
     * @return
     */
    @Override
    protected File doInBackground(String... params) {
        File smallFile = null;

        try {
            // The execute arguments are ignored; get() blocks until Glide has the file in its disk
            // cache, which is allowed here because this runs off the UI thread.
            smallFile = Glide.with(HSApplication.getInstance()).load(smallThumPath).downloadOnly(500, 500).get();
            if (smallFile != null) {
                if (isFirstLoad) {
                    //图片地址，用于数据库缓存key
                    String path = smallThumPath.substring(smallThumPath.indexOf("path=") + 5, smallThumPath.length());
                    String accessToken = path + "&quality=3";
                    HSCachePolicyDao.getInstance().insert(accessToken, smallThumPath, "0");

                }
                return smallFile;
            }
        } catch (Exception e) {
            // Any failure, including an interrupted get, ends in null and the
            // transparent-placeholder branch.
            e.printStackTrace();
        }
        return null;


    }

    @TargetApi(21)
    @Override
    protected void onPostExecute(File file) {
        super.onPostExecute(file);

        if (file != null) {
            KLog.i("thumImage","获取小缩略图成功: "+smallThumPath);

            //回收上一次加载的小缩略图
            if (bitmap != null) {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                    bitmap = null;
                    System.gc();
                }
            }
            try {
                // decodeFile gives null for an undecodable file, and an OutOfMemoryError also
                // leaves null; a BitmapDrawable is still built and passed on in both cases.
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                bitmap = null;
            }
            loadImage(new BitmapDrawable(bitmap));

        } else {
            KLog.i("thumImage","获取不到小缩略图");
            // With no thumbnail, a transparent color resource becomes the placeholder for the
            // large image.
            Drawable drawable = null;
            if (mContext != null) {
                try {
                    drawable = mContext.getResources().getDrawable(R.color.transparent);
                }catch (NoSuchMethodError e){
                    e.printStackTrace();
                }
            }
            loadImage(drawable);

        }

    }

    private void loadImage(final Drawable drawable) {
        try {
            // A context that is not an Activity throws ClassCastException here, which the generic
            // catch at the end logs, so nothing loads.
            final Activity activity = (Activity) mContext;

            //下载大图
            if (bigThumPath == null) {
                // With no large path given, it is made from the small one, e.g. "...&quality=3"
                // becomes "...&quality=1".
                bigThumPath = smallThumPath.replace("&quality=3", "&quality=1");//替换路径中清晰度取值
            }
            // Progress starts from 0%, and ProgressHandler updates the button as
            // ProgressModelLoader reports bytes.
            button.setText("0%");

            ProgressModelLoader modelLoader = new ProgressModelLoader(new ProgressHandler(activity, button));
            // DiskCacheStrategy.ALL keeps both the source and the transformed result in Glide's
            // disk cache.
            Glide.with(mContext).using(modelLoader).load(bigThumPath).dontAnimate().placeholder(drawable)
                    .error(R.mipmap.pic_fail_def).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                            //缩略图获取失败时改用原图下载地址
                            String baseUrl = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
                            // Turns a thumbnail URL into a download URL:
                            // "B/rest/1.1/file?...&action=get_thumbnail&quality=1&path=P" becomes
                            // "B/rest/1.0/file?...&action=download&path=P". It only changes
                            // anything when the URL starts with the current HTTP gateway B.
                            final String downloadUrl = s.replace(baseUrl + "/rest/1.1/file", baseUrl + "/rest/1.0/file").replace("&action=get_thumbnail&quality=1", "&action=download");
                            // This retry runs without the progress loader, so the button text no
                            // longer tracks progress.
                            Glide.with(mContext).load(downloadUrl)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .placeholder(drawable).error(R.mipmap.pic_fail_def)
                                    .listener(new RequestListener<String, GlideDrawable>() {
                                        @Override
                                        public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                                            try {
                                                //控制进度条显示
                                                ((ViewGroup) imageView.getParent()).getChildAt(2).setVisibility(View.VISIBLE);
                                                //启用大图按钮
                                                button.setEnabled(true);
                                                button.setText(R.string.show_pic);
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                            // Returning false lets Glide show pic_fail_def on the
                                            // target.
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                                            //尺寸为0时不使用动画
                                            if (glideDrawable.getIntrinsicWidth() == 0 || glideDrawable.getIntrinsicHeight() == 0) {
                                                imageView.setTag(R.id.is_anim, "NO_ANIM");
                                            }
                                            // Once the full file is shown, the show-picture button
                                            // is not needed.
                                            button.setVisibility(View.GONE);
                                            // The download is keyed by the bare path, with no
                                            // quality suffix, unlike the "&quality=1" and
                                            // "&quality=3" thumbnail keys.
                                            String path = s.substring(s.indexOf("path=") + 5, s.length());
                                            HSCachePolicyDao.getInstance().insert(path, s, "0");

                                            return false;
                                        }
                                    })
                                    .into(new SSIVUtil.ImageTarget(imageView, drawable, downloadUrl));

                            // Returning true marks the failure as handled, so the first request's
                            // error image does not replace the placeholder while the retry runs.
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                            //尺寸为0时不使用动画
                            if (glideDrawable.getIntrinsicWidth() == 0 || glideDrawable.getIntrinsicHeight() == 0) {
                                imageView.setTag(R.id.is_anim, "NO_ANIM");
                            }
                            //启用大图按钮
                            button.setEnabled(true);
                            button.setText(R.string.show_pic);
                            String path = s.substring(s.indexOf("path=") + 5, s.length());
                            String accessToken = path + "&quality=1";
                            // The large thumbnail is keyed as path plus "&quality=1".
                            HSCachePolicyDao.getInstance().insert(accessToken, s, "0");

                            return false;
                        }
                    }).into(new SSIVUtil.ImageTarget(imageView, drawable, bigThumPath));

        } catch (IllegalArgumentException ignored) {
            // All failures here are only logged, leaving the view in whatever state it had
            // reached.
            ignored.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
