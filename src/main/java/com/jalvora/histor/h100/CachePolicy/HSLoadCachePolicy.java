/*
 * Loads album images, video thumbnails and baby icons into views through Glide, using a database
 * keyed by the file path after "path=" in a URL to remember which URL last loaded for it. The key
 * sometimes carries a quality suffix or an update time. Each static loader looks its key up with
 * HSCachePolicyDao, tries the remembered URL first and falls back to the given URL. The URL that
 * succeeds is written back with insert or updateData. Small thumbnails and album covers add a
 * second fallback that rewrites the request into a plain download of the original file. The
 * instance path, set up by the constructor and run by loadBigCache, fills a
 * SubsamplingScaleImageView from a cached big image, a small-thumbnail placeholder, or an
 * H100ImageAsyncTask on a shared pool, rewriting its own thumUrl and imagePath fields as it goes.
 */
package com.jalvora.histor.h100.CachePolicy;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.StringSignature;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.h100.HSCachePolicyInfo;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.h100.babyAlbum.data.beans.BabyAlbumBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.subscaleview.SubsamplingScaleImageView;
import com.jalvora.histor.ui.async.H100ImageAsyncTask;
import com.jalvora.histor.ui.view.GlideProgress.ProgressHandler;
import com.jalvora.histor.ui.view.GlideProgress.ProgressModelLoader;
import com.jalvora.histor.ui.view.RoundCornersTransformation;
import com.jalvora.histor.utils.SSIVUtil;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.jalvora.histor.utils.VideoURLUtil;
import com.socks.library.KLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HSLoadCachePolicy {
    /**
     * Quality suffixes that are matched inside request URLs and also appended to path keys, so the
     * small and big thumbnails of one file get separate database entries.
     */
    public static final String SMALL_TUMBNAIL = "&quality=3";
    public static final String BIG_TUMBNAIL = "&quality=1";
    private Context context;
    /**
     * Thumbnail URL; loadBigCache may rewrite it from big to small quality, so later calls on the
     * same instance see the rewritten value.
     */
    private String thumUrl;
    private String imageUrl;
    private SubsamplingScaleImageView imageView;
    /**
     * Database key for the big image; loadBigCache overwrites it, and the listeners in
     * loadBigCache and showImageWithPlaceholder read the field when they run, not when the request
     * starts.
     */
    private String imagePath;
    private Button button;
    /**
     * Placeholder chosen per call in loadSmallCache; being static, it is shared by every caller
     * and listener and holds the value set by the most recent call.
     */
    private static int resouceID;
    /**
     * Created once with the class and not shut down by any code here; tasks beyond the tenth
     * running one wait in the fixed pool's unbounded queue.
     */
    private static final ExecutorService BIG_IMAGE_EXECUTOR = Executors.newFixedThreadPool(10);

    /**
     * Only stores the arguments; no lookup or load starts until loadBigCache is called.
     */
    public HSLoadCachePolicy(Context context, Button button, String thumUrl, String imageUrl, SubsamplingScaleImageView imageView, String imagePath) {
        this.context = context;
        this.button = button;
        this.thumUrl = thumUrl;
        this.imageUrl = imageUrl;
        this.imageView = imageView;
        this.imagePath = imagePath;
    }

    /**
     * 日志中隐藏 access_token 的值
     */
    private static String hideToken(String url) {
        // Replaces everything from access_token= up to the next & or the end, so
        // "...?access_token=abc123&path=/a.jpg" becomes "...?access_token=***&path=/a.jpg"; a null
        // URL comes back as null so log calls need no check.
        if (url == null) {
            return null;
        }
        return url.replaceAll("access_token=[^&]*", "access_token=***");
    }

    /**
     * 加载小图的缓存
     */
    public static void loadSmallCache(final Context context, final HSFileItem iHSBrowseFileItem, String url, final ImageView v, final String token) {
        // Shows a small thumbnail in v. With a database entry it reads the remembered URL from
        // Glide's caches only and refetches url on a miss; without one it fetches url, or the
        // original download URL for items without a thumbnail. If that fails too, it downloads the
        // original, recording whichever load succeeds.
        final String smallImagePath = getSmallImagePath(iHSBrowseFileItem, url);

        // The HTTP gateway is fetched before the null check below and is only used when a download
        // URL has to be built.
        final String saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        // getSmallImagePath gives null when url is null or lacks the small-quality suffix, so such
        // calls load nothing.
        if (smallImagePath == null) {
            return;
        }
        resouceID = R.mipmap.g_pic_def;
        // The task-manager marker URL picks a different placeholder; the listeners below read the
        // static field, not a copy taken here.
        if ("URL_FROM_TASK_MANAGE".equals(iHSBrowseFileItem.getFileUrl())) {
            resouceID = R.mipmap.l_pic;
        }

        // A hit means an earlier call recorded a URL that loaded under this key.
        HSCachePolicyInfo info = HSCachePolicyDao.getInstance().queryByPath(smallImagePath);
        //数据库存在缓存信息
        if (info != null) {
            // An entry whose image path is null makes the call do nothing at all, not even the
            // network fallback.
            if (info.getImagePath() != null) {
                final String thumUrl = url;
                // cacheOnlyStreamLoader never reaches the network, so this succeeds only if
                // Glide's memory or disk cache already holds the remembered URL; thumUrl is copied
                // to a final local so the listener can use it.
                Glide.with(context).using(cacheOnlyStreamLoader)
                     .load(info.getImageUrl()).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(false).placeholder(resouceID).listener(new RequestListener<String, GlideDrawable>() {
                    //从缓存读取失败，重新发起请求
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        if (e != null) {
                            KLog.d("HSCache", "读取缓存失败 ：" + e.toString() + hideToken(model));
                        }
                        //重新发起请求，默认加载小图
                        Glide.with(context).load(thumUrl).placeholder(resouceID).listener(new RequestListener<String, GlideDrawable>() {
                            //请求成功，更新数据库
                            @Override
                            public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b2) {
                                // The entry is pointed at the caller's url, the one that just
                                // loaded, rather than at the remembered URL that missed.
                                HSCachePolicyDao.getInstance().updateData(smallImagePath, thumUrl, "0");
                                return false;
                            }

                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                return false;
                            }
                        }).into(v);
                        // Returning true marks the failure as handled, so Glide does not call the
                        // target's failure handling on v while the refetch runs.
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b2) {
                        KLog.w("HSCache", "读取缓存成功 ：" + hideToken(s));
                        // Returning false lets Glide put the drawable on v as usual.
                        return false;
                    }
                }).into(v);

            }
        } else {
            //没有缩略图，改为请求原图
            if (!iHSBrowseFileItem.getIsHaveTh()) {

                // 图片相对路径
                String filePath = url.substring(url.indexOf("&path="));

                // The filePath taken above keeps the "&path=" marker and everything after it, so
                // url must contain "&path=" or substring(-1) throws. For example,
                // "...&path=/p/a.jpg&quality=3" yields "&path=/p/a.jpg&quality=3", appended
                // unchanged. Items with a non-empty picOrVid also get their album_id before it.
                if (!ToolUtils.isEmpty(iHSBrowseFileItem.getPicOrVid())) {

                    url = saveGateway + "/rest/1.0/file?access_token="
                            + token + "&action=download" + "&album_id="
                            + iHSBrowseFileItem.getAlbumId() + filePath;
                } else {
                    url = saveGateway + "/rest/1.0/file?access_token="
                            + token + "&action=download" + filePath;

                }

                KLog.d("HSCache", "无缩略图 ：" + hideToken(url));
            }
            KLog.d("HSCache", "发起请求 ：" + hideToken(url));

            // Fetches url over the network with full disk caching and the placeholder chosen
            // above; the listener handles both outcomes.
            Glide.with(context).load(url).dontAnimate()
                 .placeholder(resouceID).skipMemoryCache(false)
                 .diskCacheStrategy(DiskCacheStrategy.ALL).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    if (e != null) {
                        KLog.e("HSLoad", "异常信息：" + e.toString());
                    }
                    // The fallback is rebuilt from the failed model's own "&path=" tail; a model
                    // without that marker makes substring(-1) throw inside the listener.
                    String filePath = model.substring(model.indexOf("&path="));

                    // The cast holds because the request was started with into(ImageView), whose
                    // Glide target is an ImageViewTarget; the original image loads into that same
                    // view.
                    ImageViewTarget target1 = (ImageViewTarget) target;


                    String oldUrl = "";
                    if (!ToolUtils.isEmpty(iHSBrowseFileItem.getPicOrVid())) {
                        oldUrl = saveGateway + "/rest/1.0/file?access_token="
                                + token + "&action=download" + "&album_id="
                                + iHSBrowseFileItem.getAlbumId() + filePath;
                    } else {
                        oldUrl = saveGateway + "/rest/1.0/file?access_token="
                                + token + "&action=download" + filePath;
                    }

                    // Only the downloaded source bytes are disk-cached for the original, not
                    // transformed results.
                    Glide.with(context).load(oldUrl)
                         .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                         .skipMemoryCache(false).listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            KLog.e("HSLoad", "原图加载失败");
                            if (e != null) {
                                KLog.e("HSLoad", "异常信息：" + e.toString());
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable glideDrawable, String oldUrl, Target<GlideDrawable> target, boolean b, boolean b2) {
                            // The entry is stored under the text after "path=" with no suffix
                            // added, e.g. "/p/a.jpg&quality=3", which is the first key
                            // getSmallImagePath tries.
                            int index = oldUrl.indexOf("path=");
                            String imagePath = oldUrl.substring(index + 5, oldUrl.length());
                            HSCachePolicyDao.getInstance().insert(imagePath, oldUrl, "0");

                            KLog.e("HSLoad", "没有小缩略图，加载原图");
                            return false;
                        }
                    }).placeholder(resouceID).into((ImageView) target1.getView());

                    // Returning false lets Glide also run its normal failure handling on the first
                    // request's target.
                    return false;

                }


                @Override
                public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b2) {
                    // This builds the key getSmallImagePath falls back to. For s ending
                    // "&path=/p/a.jpg&quality=3", index+5 gives "/p/a.jpg&quality=3", and the
                    // suffix is appended once more, giving "/p/a.jpg&quality=3&quality=3".
                    int index = s.indexOf("path=");
                    String imagePath = s;
                    //若包含小图标识，则缓存路径也加上小图标识
                    if (s.contains(SMALL_TUMBNAIL)) {
                        imagePath = s.substring(index + 5) + SMALL_TUMBNAIL;
                    } else {
                        imagePath = s.substring(index + 5);
                    }
                    HSCachePolicyDao.getInstance().insert(imagePath, s, "0");

                    return false;
                }

            }).into(v);
        }
    }

    /**
     * Fills imageView with the big image. When thumUrl is the big-quality thumbnail and imageUrl's
     * path already has an entry, it hides loadLayout and hands off to loadImageCache. Otherwise it
     * looks up imagePath and either loads the remembered URL, or disables the button and starts an
     * H100ImageAsyncTask. loadLayout is touched only when thumUrl carries the big suffix and
     * imageUrl is non-null.
     */
    public void loadBigCache(final RelativeLayout loadLayout) {
        HSCachePolicyInfo info;
        //若传入的是大图,优先加载这张图
        if (thumUrl != null && thumUrl.contains(BIG_TUMBNAIL)) {

            if (imageUrl != null) {
                // Key for the original image is the bare text after "path=".
                imagePath = imageUrl.substring(imageUrl.indexOf("path=") + 5);
                info = HSCachePolicyDao.getInstance().queryByPath(imagePath);
                //info 存在，下载原图
                if (info != null) {
                    loadLayout.setVisibility(View.GONE);
                    loadImageCache(info);
                    return;
                } else {
                    loadLayout.setVisibility(View.VISIBLE);
                    // Replaces the constructor's imagePath with the big-thumbnail key, e.g.
                    // thumUrl "...&path=/p/a.jpg&quality=1" gives "/p/a.jpg&quality=1&quality=1",
                    // the same shape loadALbumCahe stores.
                    imagePath = thumUrl.substring(thumUrl.indexOf("path=") + 5) + BIG_TUMBNAIL;
                }
            }
        }
        // Reached whenever the original-image branch did not return; imagePath is then the
        // rewritten key or the constructor's value, and it must be non-null for the replace in the
        // else branch.
        info = HSCachePolicyDao.getInstance().queryByPath(imagePath);
        if (info != null) {
            // The remembered URL may come from disk or the network; SSIVUtil.ImageTarget delivers
            // the result to the SubsamplingScaleImageView.
            Glide.with(context).load(info.getImageUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().placeholder(R.color.transparent).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                    // On failure thumUrl is loaded instead, with pic_fail_def shown if that fails
                    // too.
                    Glide.with(context).load(thumUrl).error(R.mipmap.pic_fail_def).listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b2) {
                            // updateData uses the imagePath field as it is when the callback runs
                            // and stores the model that loaded.
                            HSCachePolicyDao.getInstance().updateData(imagePath, s, "0");
                            // A drawable with zero intrinsic width or height gets the is_anim tag
                            // set to NO_ANIM on the view.
                            if (glideDrawable.getIntrinsicWidth() == 0 || glideDrawable.getIntrinsicHeight() == 0) {
                                imageView.setTag(R.id.is_anim, "NO_ANIM");
                            }
                            return false;
                        }

                        @Override
                        public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                            return false;
                        }
                    }).into(new SSIVUtil.ImageTarget(imageView, thumUrl));
                    return true;
                }

                @Override
                public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b2) {

                    if (glideDrawable.getIntrinsicWidth() == 0 || glideDrawable.getIntrinsicHeight() == 0) {
                        imageView.setTag(R.id.is_anim, "NO_ANIM");
                    }
                    return false;
                }

            }).into(new SSIVUtil.ImageTarget(imageView));
        } else {
            // No big entry: the button is disabled before either task starts.
            button.setEnabled(false);
            // String.replace swaps every occurrence, so "/p/a.jpg&quality=1&quality=1" becomes
            // "/p/a.jpg&quality=3&quality=3".
            imagePath = imagePath.replace(BIG_TUMBNAIL, SMALL_TUMBNAIL);
            info = HSCachePolicyDao.getInstance().queryByPath(imagePath);
            // With a small entry the task gets its remembered URL plus thumUrl and false; without
            // one it gets only the small thumbnail URL and true.
            if (info != null) {
                // All calls share one pool of 10 threads for the task.
                new H100ImageAsyncTask(context, imageView, info.getImageUrl(), thumUrl, button, false)
                        .executeOnExecutor(BIG_IMAGE_EXECUTOR);

            } else {
                // Rewrites the field itself, so thumUrl stays at small quality for later calls on
                // this instance; a null thumUrl throws here.
                thumUrl = thumUrl.replace(BIG_TUMBNAIL, SMALL_TUMBNAIL);
                new H100ImageAsyncTask(context, imageView, thumUrl, null, button, true)
                        .executeOnExecutor(BIG_IMAGE_EXECUTOR);
            }
        }
    }

    /**
     * Model loader used only by loadSmallCache. getId returns the URL string, which ties the
     * lookup to cache entries that ordinary loads of that URL wrote; any cache miss ends in
     * onException.
     */
    private static final StreamModelLoader<String> cacheOnlyStreamLoader = new StreamModelLoader<String>() {
        @Override
        public DataFetcher<InputStream> getResourceFetcher(final String model, int width, int height) {
            return new DataFetcher<InputStream>() {
                @Override
                public InputStream loadData(Priority priority) throws Exception {
                    // Reaching the source always fails, which turns a cache miss into a load
                    // failure.
                    throw new IOException();
                }

                @Override
                public void cleanup() {
                }

                @Override
                public String getId() {
                    return model;
                }

                @Override
                public void cancel() {
                }
            };
        }
    };

    /**
     * Shows the big image named by hsCachePolicyInfo, using the cached small thumbnail as a
     * placeholder file when there is one. The small key is thumUrl's tail plus the small suffix.
     * thumUrl must be non-null; without "path=" the tail starts at index 4.
     */
    private void loadImageCache(final HSCachePolicyInfo hsCachePolicyInfo) {
        HSCachePolicyInfo smallInfo;
        String smallImagePath = thumUrl.substring(thumUrl.indexOf("path=") + 5);
        smallImagePath = smallImagePath + HSLoadCachePolicy.SMALL_TUMBNAIL;
        smallInfo = HSCachePolicyDao.getInstance().queryByPath(smallImagePath);

        if (smallInfo != null) {
            // The big load starts only after this download finishes or fails, so the placeholder
            // file is already on disk when the big download begins.
            Glide.with(context).load(smallInfo.getImageUrl()).downloadOnly(new SimpleTarget<File>() {
                @Override
                public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                    Drawable drawable = Drawable.createFromPath(resource.getAbsolutePath());
                    showImageWithPlaceholder2(hsCachePolicyInfo, resource);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    int imageId = HSApplication.getContext().getResources().getColor(R.color.transparent);
                    Drawable errorDb = new ColorDrawable(imageId);
                    // On failure the big image still loads, only without a placeholder file.
                    showImageWithPlaceholder2(hsCachePolicyInfo, null);
                }
            });


        } else {
            int imageId = HSApplication.getContext().getResources().getColor(R.color.transparent);
            Drawable errorDb = new ColorDrawable(imageId);
            // Without a small entry the big image loads straight away with no placeholder.
            showImageWithPlaceholder2(hsCachePolicyInfo, null);
        }
    }

    /**
     * 显示大图
     *
     * @param hsCachePolicyInfo
     */
    private void showImageWithPlaceholder2(final HSCachePolicyInfo hsCachePolicyInfo, File placeholder) {

        // Downloads the big image to a file and passes that target the view, the optional
        // placeholder file and the URL.
        Glide.with(context).load(hsCachePolicyInfo.getImageUrl()).downloadOnly(new SSIVUtil.FileTarget(imageView, placeholder, hsCachePolicyInfo.getImageUrl()));

    }

    /**
     * Drawable-based variant: loads the remembered URL with the given placeholder and source-only
     * disk caching. On failure it loads imageUrl instead and points the entry for the imagePath
     * field at the model that loaded.
     */
    private void showImageWithPlaceholder(final HSCachePolicyInfo hsCachePolicyInfo, Drawable placeholder) {
        Glide.with(context).load(hsCachePolicyInfo.getImageUrl()).dontAnimate().placeholder(placeholder).diskCacheStrategy(DiskCacheStrategy.SOURCE)
             .listener(new RequestListener<String, GlideDrawable>() {
                 @Override
                 public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                     Glide.with(context).load(imageUrl).error(R.mipmap.pic_fail_def).listener(new RequestListener<String, GlideDrawable>() {
                         //请求成功，更新数据库
                         @Override
                         public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b2) {
                             HSCachePolicyDao.getInstance().updateData(imagePath, s, "0");
                             if (glideDrawable.getIntrinsicWidth() == 0 || glideDrawable.getIntrinsicHeight() == 0) {
                                 imageView.setTag(R.id.is_anim, "NO_ANIM");
                             }
                             return false;
                         }

                         @Override
                         public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {

                             return false;
                         }
                     }).into(new SSIVUtil.ImageTarget(imageView, placeholder, imageUrl));
                     return true;
                 }

                 @Override
                 public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b2) {

                     if (glideDrawable.getIntrinsicWidth() == 0 || glideDrawable.getIntrinsicHeight() == 0) {
                         imageView.setTag(R.id.is_anim, "NO_ANIM");
                     }
                     return false;
                 }

             }).into(new SSIVUtil.ImageTarget(imageView, placeholder));
    }


    /**
     * Loads an album cover into v with center-crop and rounded corners. time is the signature on
     * every request, so a different time value bypasses images cached under the old one. With an
     * entry the remembered URL is tried first and albumUrl is the fallback; without one albumUrl
     * is fetched at low priority and, on failure, retried as a plain download of the original.
     */
    public static void loadALbumCahe(final Context context, final String albumUrl, final ImageView v, final RoundCornersTransformation roundCornersTransformation, final String time, final String token) {

        final String albumPath = getAlbumImagePath(albumUrl);
        // The gateway comes from saved preferences with an empty-string default, unlike
        // loadSmallCache, which asks HSDeviceManager.
        final String saveGateway = (String) SharedPreferencesUtil.getH100Param(context, "saveGateway", "");
        final String h100oldUrl = saveGateway + "/rest/1.0/file?access_token="
                + token + "&action=download";
        final String h100newUrl = saveGateway + "/rest/1.1/file?access_token="
                + token + "&action=get_thumbnail&quality=1";

        // albumPath is null only when albumUrl is null; the URL prefixes above are built either
        // way.
        if (albumPath == null) {
            return;
        }

        //数据库存在缓存信息
        HSCachePolicyInfo info = HSCachePolicyDao.getInstance().queryByPath(albumPath);
        if (info != null) {
            // The remembered URL goes through ProgressModelLoader with source-only disk caching;
            // the network fallback below uses Glide's default loader.
            Glide.with(context).using(new ProgressModelLoader(new ProgressHandler(null, null))).load(info.getImageUrl())
                    .dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE).signature(new StringSignature(time))
                    .skipMemoryCache(false).bitmapTransform(new CenterCrop(context), roundCornersTransformation).placeholder(R.mipmap.g_pic_def).listener(new RequestListener<String, GlideDrawable>() {
                //从缓存读取失败，重新发起请求
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    //重新发起请求
                    Glide.with(context).load(albumUrl).placeholder(R.mipmap.g_pic_def).signature(new StringSignature(time))
                            .bitmapTransform(new CenterCrop(context), roundCornersTransformation).listener(new RequestListener<String, GlideDrawable>() {
                        //请求成功，更新数据库
                        @Override
                        public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b2) {
                            // albumPath was fixed before the request, so the updated entry is the
                            // one that was looked up.
                            HSCachePolicyDao.getInstance().updateData(albumPath, s, "0");
                            if (glideDrawable.getIntrinsicWidth() == 0 || glideDrawable.getIntrinsicHeight() == 0) {
                                v.setTag(R.id.is_anim, "NO_ANIM");
                            }
                            return false;
                        }

                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }
                    }).into(v);
                    return true;
                }

                @Override
                public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b2) {
                    if (glideDrawable.getIntrinsicWidth() == 0 || glideDrawable.getIntrinsicHeight() == 0) {
                        v.setTag(R.id.is_anim, "NO_ANIM");
                    }
                    return false;
                }

            }).into(v);
        } else {
            //无缓存信息，请求大缩略图，失败时改为请求原图
            Glide.with(context).using(new ProgressModelLoader(new ProgressHandler(null, null))).load(albumUrl).dontAnimate().placeholder(R.mipmap.g_pic_def).skipMemoryCache(false)
                    .signature(new StringSignature(time))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).priority(Priority.LOW)
                    .bitmapTransform(new CenterCrop(context), roundCornersTransformation)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            if (e != null) {
                                KLog.e("HSLoad", "异常信息：" + e.toString());
                            }
                            // Only an exact h100newUrl prefix is replaced. For albumUrl =
                            // h100newUrl + "&path=/b/c.jpg" the retry is saveGateway +
                            // "/rest/1.0/file?access_token=" + token +
                            // "&action=download&path=/b/c.jpg"; a model without the prefix is
                            // retried unchanged.
                            String oldUrl = model.replace(h100newUrl, h100oldUrl);

                            ImageViewTarget target1 = (ImageViewTarget) target;

                            Glide.with(context).load(oldUrl).diskCacheStrategy(DiskCacheStrategy.SOURCE).skipMemoryCache(false)
                                    .signature(new StringSignature(time))
                                    .bitmapTransform(new CenterCrop(context), roundCornersTransformation)
                                    .listener(new RequestListener<String, GlideDrawable>() {
                                        @Override
                                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                            KLog.e("HSLoad", "原图加载失败");
                                            if (e != null) {
                                                KLog.e("HSLoad", "异常信息：" + e.toString());
                                            }
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b2) {
                                            // The original is stored under the bare tail, e.g.
                                            // "/b/c.jpg", the first key getAlbumImagePath tries.
                                            int index = s.indexOf("path=");
                                            String imagePath = s.substring(index + 5);
                                            HSCachePolicyDao.getInstance().insert(imagePath, s, "0");
                                            KLog.e("HSLoad", "没有小缩略图，加载原图");
                                            if (glideDrawable.getIntrinsicWidth() == 0 || glideDrawable.getIntrinsicHeight() == 0) {
                                                v.setTag(R.id.is_anim, "NO_ANIM");
                                            }
                                            return false;
                                        }
                                    }).placeholder(R.mipmap.g_pic_def).into((ImageView) target1.getView());
                            // Returning true keeps Glide from showing a failure on v while the
                            // original loads into the same view.
                            return true;
                        }


                        @Override
                        public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b2) {

                            int index = s.indexOf("path=");
                            String imagePath = s.substring(index + 5);
                            // A big thumbnail is stored under the tail plus the big suffix, e.g.
                            // "/b/c.jpg&quality=1", which getAlbumImagePath falls back to when the
                            // bare tail has no entry.
                            HSCachePolicyDao.getInstance().insert(imagePath + BIG_TUMBNAIL, s, "0");
                            KLog.e("HSLoad", "有大缩略图");
                            if (glideDrawable.getIntrinsicWidth() == 0 || glideDrawable.getIntrinsicHeight() == 0) {
                                v.setTag(R.id.is_anim, "NO_ANIM");
                            }
                            return false;
                        }

                    }).into(v);
        }


    }


    /**
     * Returns null unless thumUrl contains the small suffix. Otherwise the bare text after "path="
     * is the key if it already has an entry, else the small suffix is appended. So
     * "...&path=/p/a.jpg&quality=3" gives "/p/a.jpg&quality=3" when an original download was
     * recorded, or "/p/a.jpg&quality=3&quality=3" when not.
     */
    private static String getSmallImagePath(HSFileItem iHSBrowseFileItem, String thumUrl) {
        String imagePath = null;
        if (thumUrl != null && thumUrl.contains(HSLoadCachePolicy.SMALL_TUMBNAIL)) {
            imagePath = thumUrl.substring(thumUrl.indexOf("path=") + 5);
            HSCachePolicyInfo smallInfo = HSCachePolicyDao.getInstance().queryByPath(imagePath);
            if (smallInfo == null) {
                imagePath = imagePath + HSLoadCachePolicy.SMALL_TUMBNAIL;
            }
        }

        return imagePath;
    }

    /**
     * Same two-step key choice for album covers with the big suffix: "/b/c.jpg" if that key
     * exists, else "/b/c.jpg&quality=1". Null is returned only for a null URL; a URL without
     * "path=" gives indexOf -1, so the tail starts at index 4.
     */
    private static String getAlbumImagePath(String albumUrl) {
        String albumPath = null;
        if (albumUrl != null) {
            albumPath = albumUrl.substring(albumUrl.indexOf("path=") + 5);
            HSCachePolicyInfo smallInfo = HSCachePolicyDao.getInstance().queryByPath(albumPath);
            if (smallInfo == null) {
                albumPath = albumPath + HSLoadCachePolicy.BIG_TUMBNAIL;
            }

        }
        return albumPath;
    }


    /**
     * 加载视频
     *
     * @param context
     * @param iHSBrowseFileItem
     * @param thumbUrl
     * @param imageView
     */
    public static void loadVideoThumbnail(final Context context, final HSFileItem iHSBrowseFileItem, final String thumbUrl, final ImageView imageView, int defaultIcon) {
        // Loads a video thumbnail into an ImageView. Local videos load directly with no database
        // use. For others the key is the text after "path=" plus the item's update time, so a
        // changed update time gives a new key and a fresh request. The entry only ever stores
        // thumbUrl itself, inserted after a first successful fetch or rewritten after a refetch.
        KLog.i("HSVideo", "thumbUrl = " + hideToken(thumbUrl));
        int index = thumbUrl.indexOf("path=");
        if (VideoURLUtil.isLocalVideo(thumbUrl)) {
            Glide.with(context).load(thumbUrl).placeholder(defaultIcon).error(defaultIcon).into(imageView);
            return;
        } else {
            final String imagePath = thumbUrl.substring(index + 5) + iHSBrowseFileItem.getUpdateTime();
            HSCachePolicyInfo info = HSCachePolicyDao.getInstance().queryByPath(imagePath);
            // The lookup above runs before this check, so a null context still costs a database
            // query.
            if (context == null) {
                return;
            }
            // Activity 已销毁时不再加载图片
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                // Activity.isDestroyed exists only from API 17, so older devices skip this check;
                // on newer ones Glide refuses to start a load for a destroyed Activity.
                if (android.os.Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()) {
                    return;
                }
            }
            // An entry with a null or empty URL counts as missing and falls through to a fresh
            // request.
            if (info != null && info.getImageUrl() != null && !info.getImageUrl().equals("")) {
                Glide.with(context).load(info.getImageUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().placeholder(defaultIcon).listener(new RequestListener<String, GlideDrawable>() {
                    //从缓存读取失败，重新发起请求
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // The refetch shows R.mipmap.vid on failure rather than defaultIcon.
                        Glide.with(context).load(thumbUrl).error(R.mipmap.vid).listener(new RequestListener<String, GlideDrawable>() {
                            //请求成功，更新数据库
                            @Override
                            public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b2) {
                                HSCachePolicyDao.getInstance().updateData(imagePath, thumbUrl, "0");
                                return false;
                            }

                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                return false;
                            }
                        }).into(imageView);
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b2) {
                        return false;
                    }
                }).into(imageView);
            } else {
                // No entry: thumbUrl is fetched with source-only disk caching and recorded only on
                // success, so a failure leaves no entry and the next call goes to the network
                // again.
                Glide.with(context).load(thumbUrl).dontAnimate().placeholder(defaultIcon).error(defaultIcon).diskCacheStrategy(DiskCacheStrategy.SOURCE).listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable glideDrawable, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        HSCachePolicyDao.getInstance().insert(imagePath, thumbUrl, "0");
                        return false;

                    }
                }).into(imageView);
            }
        }
    }


    /**
     * 加载视频----设置大小图都是用Target加载
     *
     * @param context
     * @param iHSBrowseFileItem
     * @param thumbUrl
     * @param v
     * @param defaultIcon
     */
    public static void loadVideoThumbnail(final Context context, final HSFileItem iHSBrowseFileItem, final String thumbUrl, final SubsamplingScaleImageView v, int defaultIcon) {
        // Same flow as the ImageView variant, but every load, local videos included, goes to the
        // SubsamplingScaleImageView through SSIVUtil.ImageTarget.
        KLog.i("HSVideo", "thumbUrl = " + hideToken(thumbUrl));
        int index = thumbUrl.indexOf("path=");
        if (VideoURLUtil.isLocalVideo(thumbUrl)) {
            Glide.with(context).load(thumbUrl).placeholder(defaultIcon).error(defaultIcon).into(new SSIVUtil.ImageTarget(v));
            return;
        } else {
            final String imagePath = thumbUrl.substring(index + 5) + iHSBrowseFileItem.getUpdateTime();
            HSCachePolicyInfo info = HSCachePolicyDao.getInstance().queryByPath(imagePath);
            if (context == null) {
                return;
            }
            // Activity 已销毁时不再加载图片
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (android.os.Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()) {
                    return;
                }
            }
            if (info != null && info.getImageUrl() != null && !info.getImageUrl().equals("")) {
                Glide.with(context).load(info.getImageUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().placeholder(defaultIcon).listener(new RequestListener<String, GlideDrawable>() {
                    //从缓存读取失败，重新发起请求
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        Glide.with(context).load(thumbUrl).error(R.mipmap.vid).listener(new RequestListener<String, GlideDrawable>() {
                            //请求成功，更新数据库
                            @Override
                            public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b2) {
                                HSCachePolicyDao.getInstance().updateData(imagePath, thumbUrl, "0");
                                return false;
                            }

                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                return false;
                            }
                        }).into(new SSIVUtil.ImageTarget(v));
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b2) {
                        return false;
                    }
                }).into(new SSIVUtil.ImageTarget(v));
            } else {
                Glide.with(context).load(thumbUrl).dontAnimate().placeholder(defaultIcon).error(defaultIcon).diskCacheStrategy(DiskCacheStrategy.SOURCE).listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable glideDrawable, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // Recorded only after a successful fetch, under the update-time key built
                        // above.
                        HSCachePolicyDao.getInstance().insert(imagePath, thumbUrl, "0");
                        return false;

                    }
                }).into(new SSIVUtil.ImageTarget(v));
            }
        }
    }


    /**
     * 加载视频，只有ImageView
     *
     * @param context
     * @param iHSBrowseFileItem
     * @param thumbUrl
     * @param imageView
     */
    public static void loadVideoThumbnail(final Context context, final HSFileItem iHSBrowseFileItem, final String thumbUrl, final ImageView imageView) {
        // Variant with no default icon and no local-video check: R.mipmap.vid is both placeholder
        // and error image, and each outcome is logged. thumbUrl must be non-null, since indexOf
        // runs before any check.
        int index = thumbUrl.indexOf("path=");
        final String imagePath = thumbUrl.substring(index + 5) + iHSBrowseFileItem.getUpdateTime();
        HSCachePolicyInfo info = HSCachePolicyDao.getInstance().queryByPath(imagePath);
        if (context == null) {
            return;
        }
        // Activity 已销毁时不再加载图片
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (android.os.Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()) {
                return;
            }
        }
        if (info != null && info.getImageUrl() != null && !info.getImageUrl().equals("")) {
            Glide.with(context).load(info.getImageUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().placeholder(R.mipmap.vid).listener(new RequestListener<String, GlideDrawable>() {
                //从缓存读取失败，重新发起请求
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    Glide.with(context).load(thumbUrl).error(R.mipmap.vid).listener(new RequestListener<String, GlideDrawable>() {
                        //请求成功，更新数据库
                        @Override
                        public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b2) {
                            HSCachePolicyDao.getInstance().updateData(imagePath, thumbUrl, "0");
                            return false;
                        }

                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            if (e != null) {
                                KLog.e("videoThum", "缓存缩略图加载失败：" + e.toString());
                            }
                            KLog.e("videoThum", "缓存缩略图加载失败：" + hideToken(model));
                            return false;
                        }
                    }).into(imageView);
                    return true;
                }

                @Override
                public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b2) {
                    KLog.e("videoThum", "缓存缩略图加载成功");
                    return false;
                }
            }).into(imageView);
        } else {
            Glide.with(context).load(thumbUrl).dontAnimate().placeholder(R.mipmap.vid).error(R.mipmap.vid).diskCacheStrategy(DiskCacheStrategy.SOURCE).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    KLog.e("videoThum", "请求缩略图加载失败" + hideToken(model));
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable glideDrawable, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    // Records thumbUrl under the update-time key only after it loads.
                    HSCachePolicyDao.getInstance().insert(imagePath, thumbUrl, "0");
                    KLog.e("videoThum", "请求缩略图加载成功");
                    return false;

                }
            }).into(imageView);
        }
    }


    /**
     * Loads a baby's icon into imageView, with placeholder and error image chosen by sex: 1 picks
     * princess_hl, any other value prince_hl. The key is the bare text after "path=". The
     * remembered URL is tried first and iconUrl is refetched on failure; otherwise iconUrl is
     * fetched and recorded on success.
     */
    public static void loadBabyIcon(final Context context, BabyAlbumBean babyAlbumBean, final String iconUrl, final ImageView imageView) {
        int index = iconUrl.indexOf("path=");
        int defaultRes;
        final String imagePath = iconUrl.substring(index + 5);
        if (babyAlbumBean.getSex() == 1) {
            defaultRes = R.mipmap.princess_hl;
        } else {
            defaultRes = R.mipmap.prince_hl;
        }
        HSCachePolicyInfo info = HSCachePolicyDao.getInstance().queryByPath(imagePath);
        if (context == null) {
            return;
        }
        // Activity 已销毁时不再加载图片
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (android.os.Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()) {
                return;
            }
        }
        if (info != null && info.getImageUrl() != null && !info.getImageUrl().equals("")) {
            Glide.with(context).load(info.getImageUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().placeholder(defaultRes).listener(new RequestListener<String, GlideDrawable>() {
                //从缓存读取失败，重新发起请求
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    Glide.with(context).load(iconUrl).error(defaultRes).listener(new RequestListener<String, GlideDrawable>() {
                        //请求成功，更新数据库
                        @Override
                        public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b2) {
                            // Unlike the video loaders, the refetch stores the model Glide
                            // reports, which here is iconUrl.
                            HSCachePolicyDao.getInstance().updateData(imagePath, s, "0");
                            return false;
                        }

                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }
                    }).into(imageView);
                    return true;
                }

                @Override
                public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b2) {
                    return false;
                }
            }).into(imageView);
        } else {
            Glide.with(context).load(iconUrl).dontAnimate().placeholder(defaultRes).error(defaultRes).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable glideDrawable, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // Recorded only on success, so a failed fetch leaves no entry for this
                            // key.
                            HSCachePolicyDao.getInstance().insert(imagePath, iconUrl, "0");
                            return false;

                        }
                    }).into(imageView);
        }
    }
}
