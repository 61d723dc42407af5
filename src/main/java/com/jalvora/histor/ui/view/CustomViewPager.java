/*
 * Shows a swipeable gallery of full-screen images and decides, event by event, whether a gesture
 * pages the pager, pans or zooms the image, or pulls the page down. The inner adapter builds one
 * page per path and loads it according to the device kind. Depending on that kind it loads through
 * Glide, through ImageCacheAsyncTask or through ImageDownloader, and for the w100 and h100 kinds
 * it also manages a button that loads the original file. The touch methods, the slide callbacks
 * and the adapter share itemView, mStatus, device and downPaths. The adapter must be constructed
 * first, because its constructor sets device, and the slide and tap listeners must be set before
 * pages animate or are tapped.
 */
package com.jalvora.histor.ui.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.jalvora.histor.R;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.h100.CachePolicy.HSCachePolicyDao;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.subscaleview.ImageSource;
import com.jalvora.histor.subscaleview.SubsamplingScaleImageView;
import com.jalvora.histor.subscaleview.strategy.ImageCallback;
import com.jalvora.histor.subscaleview.strategy.ImageData;
import com.jalvora.histor.subscaleview.strategy.ImageDownloader;
import com.jalvora.histor.ui.activities.HSImageDetailActivity;
import com.jalvora.histor.ui.async.ImageCacheAsyncTask;
import com.jalvora.histor.ui.imageloader.DisplayImageOptions;
import com.jalvora.histor.ui.imageloader.ImageLoader;
import com.jalvora.histor.ui.view.GlideProgress.ProgressHandler;
import com.jalvora.histor.ui.view.GlideProgress.ProgressModelLoader;
import com.jalvora.histor.ui.viewholder.ShareImageHolder;
import com.jalvora.histor.utils.FileUtil;
import com.jalvora.histor.utils.SSIVUtil;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.UmAppUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 自定义viewPage使ViewPage左右滑动时，图片可以在可视范围内放大、拖动
 */
public class CustomViewPager extends ScaleViewPager implements SlideDetailsLayout.OnSlideDetailsListener{
    public final static String TAG = "CustomViewPager";
    private boolean mChildIsBeingDragged; // 拖动事件是否由 子控件处理
    /** 图片加载管理器 */
    private ImageLoader mImageLoader;
    /**
     * Thumbnail-form URLs whose original file was loaded through the w100 button;
     * checkRlDownloadPic keeps the button hidden for these pages.
     */
    private List<String> downPaths = new ArrayList<>();
    private DisplayImageOptions mOptions;
    /**
     * Raw screen coordinates recorded at ACTION_DOWN; both touch handlers measure the drag
     * distance from this point.
     */
    private float lastx = 0;
    private float lasty = 0;
    private TouchImageView.OnSingleTapListener onSingleTapListener;
    private SlideDetailsLayout.OnSlideDetailsListener mOnSlideDetailsListener;
    /**
     * Mirrors the slide details layout of the current page; a downward pull is only recognised
     * while it is CLOSE. It is updated by setStatus and onAnimatorEnd.
     */
    private SlideDetailsLayout.Status mStatus = SlideDetailsLayout.Status.CLOSE;
    /**
     * Device-scaled slop in pixels; onInterceptTouchEvent needs more than this, and onTouchEvent
     * needs more than twice this.
     */
    private float mTouchSlop;//系统能识别出的被认为是滑动的最小距离
    /**
     * Page whose image and slide layout the touch and slide logic read; instantiateItem sets it
     * for position 0 and setItemView sets it otherwise. While it is null, the image checks are
     * treated as passing.
     */
    private View itemView;
    /**
     * Pixel change in the distance between two fingers that counts as a pinch.
     */
    private static final float MIN_MOVE_DISTANCE = 15; // 灵敏度
    private Intent intent;
    /**
     * Time of the last ACTION_DOWN; pinch detection ignores the first 50 ms after it.
     */
    private long mStartTime;
    /**
     * Zero means no baseline yet; the first two-finger event after ACTION_DOWN stores its spacing
     * here.
     */
    private float mFingerSpace;  //手指两点之间的距离

    /**
     * Must be called when the visible page changes, otherwise the touch logic keeps reading the
     * page set earlier.
     */
    public void setItemView(View itemView) {
        this.itemView = itemView;
    }
    public void setStatus(SlideDetailsLayout.Status status) {
        mStatus = status;
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mChildIsBeingDragged = false;
        mImageLoader = ImageLoader.getInstance(context);
        // Touch slop comes from ViewConfiguration, so the threshold scales with screen density.
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Raw coordinates are used so the distance is measured on screen and does not depend on
        // this view's own scroll position.
        float newX = event.getRawX();
        float newY = event.getRawY();
        // Any exception thrown while looking up or casting views ends in a false return, so the
        // event is left to the children.
        try {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                // A second finger landing goes down the same path as a move, so the pinch baseline
                // can be taken at once.
                case MotionEvent.ACTION_POINTER_DOWN: {
                    SubsamplingScaleImageView img = null;
                    SlideDetailsLayout slideDetailsLayout = null;
                    // These lookups assume the page layout contains touch_image and
                    // slideDetailLayout; without itemView, both stay null.
                    if (itemView != null){
                        img = (SubsamplingScaleImageView) itemView.findViewById(R.id.touch_image);
                        slideDetailsLayout = (SlideDetailsLayout) itemView.findViewById(R.id.slideDetailLayout);
                    }
                    //单点触控
                    if (event.getPointerCount() < 2) {
                        // Positive downY means the finger has moved down since ACTION_DOWN.
                        float downY = newY - lasty;
                        float absY = Math.abs(downY);
                        float absX = Math.abs(newX - lastx);
                        // At original scale the slide layout may take vertical drags; once zoomed,
                        // it is told not to, so drags pan the image instead.
                        if (itemView != null && img != null){
                            if (img.isOriginalScale()){
                                slideDetailsLayout.setIntercept(true);
                            }else{
                                slideDetailsLayout.setIntercept(false);
                            }
                        }
                        // Intercepts a pull-down. Example with a slop of 8: down at rawY 100, move
                        // to rawY 120 with a 5 px sideways shift gives absY 20 > 8 and > 5. It
                        // takes over only if the layout is CLOSE, the image is not zoomed and the
                        // image cannot scroll up by 20.
                        if (absY > mTouchSlop && absY > absX
                                && mStatus == SlideDetailsLayout.Status.CLOSE && downY > 0  && (img == null || img.isOriginalScale()) && (img == null || !SSIVUtil.canScrollVertically(img, (int) -downY))) {
                            return true;
                        } else {
                            // Otherwise ViewPager's own horizontal paging logic decides.
                            return super.onInterceptTouchEvent(event);
                        }
                    } else {
                        //双点触控
                        float tempX = event.getX(0) - event.getX(1);
                        // The spacing is the straight-line distance between the first two
                        // pointers.
                        float tempY = event.getY(0) - event.getY(1);
                        float space = (float) Math.sqrt(tempX * tempX + tempY * tempY);
                        //第一次记录两指间距
                        if (mFingerSpace == 0) {
                            // Stores the baseline; the first two-finger event never counts as a
                            // pinch.
                            mFingerSpace = space;
                        } else {
                            //如果时间间隔比较大的话，那么阻断
                            if (System.currentTimeMillis() - mStartTime > 50){
                                //如果增量相对的大，那么默认是放大缩小，仅仅针对图片的逻辑
                                if (Math.abs(space - mFingerSpace) > MIN_MOVE_DISTANCE){
                                    // Example: baseline 200 px, now 220 px, more than 50 ms after
                                    // down gives a change of 20 > 15. The slide layout stops
                                    // intercepting, and returning false hands the pinch to the
                                    // image for zooming.
                                    if (slideDetailsLayout != null){
                                        slideDetailsLayout.setIntercept(false);
                                    }
                                    return false;
                                }
                            }
                        }
                    }
                    // Two-finger events under the thresholds, and single-finger events that reach
                    // here, fall back to paging behaviour.
                    return super.onInterceptTouchEvent(event);
                }
                // A new gesture resets the origin, the clock and the pinch baseline; without this,
                // the next pinch would compare against a stale spacing.
                case MotionEvent.ACTION_DOWN: {
                    lastx = newX;
                    lasty = newY;
                    mStartTime = System.currentTimeMillis();
                    mFingerSpace = 0;
                    return super.onInterceptTouchEvent(event);
                }
                default: {
                    return super.onInterceptTouchEvent(event);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Failure means the event is not intercepted.
            return false;
        }
    }

    private OnDownListener onDownListener;

    /**
     * Notified when onTouchEvent recognises a downward pull on an unzoomed image.
     */
    public interface OnDownListener {
        void onDown();
    }

    public void setOnDownListener(OnDownListener onDownListener) {
        this.onDownListener = onDownListener;
    }

    /**
     * Runs after interception, or when no child consumed the event. It uses double the slop and
     * does not check canScrollVertically. Example with a slop of 8: a 20 px downward move beats 16
     * and qualifies if it is mostly vertical.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            float newX = event.getRawX();
            float newY = event.getRawY();
            float downY = newY - lasty;
            float absY = Math.abs(downY);
            float absX = Math.abs(newX - lastx);
            SubsamplingScaleImageView img = null;
            if (itemView != null){
                img = (SubsamplingScaleImageView) itemView.findViewById(R.id.touch_image);
            }
            if (absY > mTouchSlop * 2 && absY > absX
                    && mStatus == SlideDetailsLayout.Status.CLOSE && downY > 0 && (img == null || img.isOriginalScale())) {
                // Fires for each qualifying event, so a long pull can call onDown several times.
                if (onDownListener != null){
                    onDownListener.onDown();
                }
                return true;
            } else {
                return super.onTouchEvent(event);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Forwards to the listener set by setOnSlideDetailsListener, then records the final status
     * before re-checking the download button, since that check reads the new status.
     */
    @Override
    public void onAnimatorEnd(SlideDetailsLayout.Status status) {
        mOnSlideDetailsListener.onAnimatorEnd(status);
        mStatus = status;
        checkRlDownloadPic(status);
    }

    /**
     * 查看rl_download_pic是否要显示与否
     * @param status
     */
    public void checkRlDownloadPic(SlideDetailsLayout.Status status) {
        // Copied from the adapter's constructor; before any adapter exists it holds 0, which
        // matches no resource id, so nothing happens.
        int device = this.device;
        if (device == R.string.w100 || device == R.string.h100){
            if (status == SlideDetailsLayout.Status.CLOSE) {
                if (itemView == null){
                    return;
                }
                // The tag is the page URL set in instantiateItem.
                String path = (String) itemView.getTag();
                if (path != null){
                    if (this.device == R.string.w100){
                        // For w100, the button is shown again after closing unless the original
                        // for that thumbnail URL was already loaded.
                        if (!downPaths.contains(path)){
                            RelativeLayout rlDownloadPic = (RelativeLayout) itemView.findViewById(R.id.rl_show_pic);
                            rlDownloadPic.setVisibility(View.VISIBLE);
                        }
                    }
                    if (this.device == R.string.h100){
                        // Keeps the text after "path=": a URL ending "...&path=/a/b.jpg" gives
                        // "/a/b.jpg", which is the key looked up in the cache dao.
                        int index = path.indexOf("path=")+5;
                        path = path.substring(index,path.length());
                        HSCachePolicyDao dao = HSCachePolicyDao.getInstance();
                        // The button reappears only when the dao has no record for that path.
                        if (dao.queryByPath(path)==null){
                            RelativeLayout rlDownloadPic = (RelativeLayout) itemView.findViewById(R.id.rl_show_pic);
                            rlDownloadPic.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Opening the details hides the download button before the animation runs; onAnimatorEnd may
     * show it again on close.
     */
    @Override
    public void onAnimatorStart(SlideDetailsLayout.Status status) {
        mOnSlideDetailsListener.onAnimatorStart(status);
        if (status == SlideDetailsLayout.Status.OPEN){
            if (itemView != null) {
                RelativeLayout rlDownloadPic = (RelativeLayout) itemView.findViewById(R.id.rl_show_pic);
                rlDownloadPic.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Requires the adapter to be a ViewPagerAdapter; it deletes the file first and only then drops
     * the path from the list.
     */
    public boolean deleteCurrentPath() {
        return ((ViewPagerAdapter)getAdapter()).deleteCurrentItem(getCurrentItem());
    }

    /**
     * Device kind shared with the adapter, written in the adapter's constructor.
     */
    private int device;

    public void setOnSingleTapListener(TouchImageView.OnSingleTapListener onSingleTapListener) {
        this.onSingleTapListener = onSingleTapListener;
    }

    public void setOnSlideDetailsListener(SlideDetailsLayout.OnSlideDetailsListener onSlideDetailsListener) {
        mOnSlideDetailsListener = onSlideDetailsListener;
    }

    /**
     * Builds one page view per path; the device kind chosen at construction selects how each page
     * loads.
     */
    public class ViewPagerAdapter extends PagerAdapter {
        /**
         * Held by reference from the caller, so deleteCurrentItem also changes the caller's list.
         */
        private List<String> paths;
        String h100AccessToken;
        String h100saveGateway;
        /**
         * These URL prefixes are rebuilt from the gateways and tokens on each instantiateItem.
         */
        private String oldUrlPrefix;
        private String newUrlPrefix;
        private String h100bigUrlPrefix;
        private String h100smallUrlPrefix;
        private String h100oldUrlPrefix;
        private boolean isSel = false;
        /**
         * URLs treated as already downloaded; in the w100 branch these skip ImageCacheAsyncTask
         * and load directly.
         */
        private List<String> downloadpaths = new ArrayList<>();//已经下载过的地址
        private int device;
        private HSImageDetailActivity activity;
        String saveGatewayHttp;
        String w100AccessToken;

        public List<String> getDownloadpaths() {
            return downloadpaths;
        }

        public void setDownloadpaths(List<String> downloadpaths) {
            this.downloadpaths = downloadpaths;

        }

        /**
         * Reads the gateways and the w100 token once here; later changes to them are not seen by
         * pages built afterwards. It also pushes device to the outer view.
         */
        public ViewPagerAdapter(List<String> paths, int device,final HSImageDetailActivity activity,String h100AccessToken) {
            this.paths = paths;
            this.device = device;
            CustomViewPager.this.device = device;
            this.activity = activity;
            this.h100AccessToken = h100AccessToken;
            h100saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
            w100AccessToken = (String) SharedPreferencesUtil.getParam(getContext(), "w100AccessToken", "");
            saveGatewayHttp = (String)SharedPreferencesUtil.getParam(getContext(),"saveGatewayHttp" ,"");
        }

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {

            // Each page gets its own inflated item_image, so all views found below belong to this
            // page.
            View itemView = View.inflate(getContext(), R.layout.item_image, null);
            container.addView(itemView);
            final SubsamplingScaleImageView image = (SubsamplingScaleImageView) itemView.findViewById(R.id.touch_image);
            image.setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF);
            final ImageView imgLoading = (ImageView) itemView.findViewById(R.id.imgLoading);
            final RelativeLayout rlDownloadPic = (RelativeLayout) itemView.findViewById(R.id.rl_show_pic);
            final Button btnDownloadPic= (Button) itemView.findViewById(R.id.btn_show_pic);
            SlideDetailsLayout slideDetailsLayout = (SlideDetailsLayout) itemView.findViewById(R.id.slideDetailLayout);
            // Each page's slide layout reports to the pager, which routes its animations through
            // onAnimatorStart and onAnimatorEnd.
            slideDetailsLayout.setOnSlideDetailsListener(CustomViewPager.this);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSingleTapListener.onSingleTap();
                }
            });
            final String currentUrl = paths.get(position);
            // The tag carries the URL to checkRlDownloadPic.
            itemView.setTag(currentUrl);
            // Only the first page becomes the current page here; other pages depend on
            // setItemView.
            if (position == 0){
                CustomViewPager.this.itemView = itemView;
            }
            activity.getInfor();
            final Animation loadingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_rotate);
            // Each new/old pair differs only in API version and action, so replace maps a
            // thumbnail URL to its download URL. For example
            // "G/rest/1.1/file?access_token=T&action=get_thumbnail&quality=1..." becomes
            // "G/rest/1.0/file?access_token=T&action=download...".
            newUrlPrefix = saveGatewayHttp + "/rest/1.1/file?access_token=" + w100AccessToken + "&action=get_thumbnail&quality=1";
            oldUrlPrefix = saveGatewayHttp + "/rest/1.0/file?access_token=" + w100AccessToken + "&action=download";
            h100bigUrlPrefix = h100saveGateway + "/rest/1.1/file?access_token=" + h100AccessToken + "&action=get_thumbnail&quality=1";
            h100smallUrlPrefix = h100saveGateway + "/rest/1.1/file?access_token=" + h100AccessToken + "&action=get_thumbnail&quality=3";
            h100oldUrlPrefix = h100saveGateway +  "/rest/1.0/file?access_token=" + h100AccessToken + "&action=download";
            switch (device){
                case R.string.w100:
                    // A URL that does not contain newUrlPrefix is left unchanged by replace.
                    String oldFileUrl = currentUrl.replace(newUrlPrefix, oldUrlPrefix);
                    final String originalUrl = oldFileUrl;
                    rlDownloadPic.setVisibility(View.VISIBLE);
                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            UmAppUtil.onLookPic("lookPhoto_original");
                            // The button is disabled during the load and starts at "0%"; the
                            // button itself is passed to ProgressHandler with the activity.
                            btnDownloadPic.setEnabled(false);
                            btnDownloadPic.setText("0%");
                            WeakReference<Activity> mActivity = new WeakReference<>(activity);
                            // Memory and disk caching are both skipped, so each tap fetches the
                            // original again; the result goes into the page's scale image view
                            // through SSIVUtil.ImageTarget.
                            Glide.with(getContext()).using(new ProgressModelLoader(new ProgressHandler(mActivity.get(),btnDownloadPic))).load(originalUrl).dontAnimate().placeholder(R.color.transparent).skipMemoryCache(true)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE).listener(new RequestListener<String, GlideDrawable>() {
                                        @Override
                                        public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                                            // On success the button is hidden and the URL is
                                            // recorded in thumbnail form, which matches the page
                                            // tag, so checkRlDownloadPic will not show it again.
                                            rlDownloadPic.setVisibility(View.GONE);
                                            String thumbnailUrl = originalUrl.replace(oldUrlPrefix, newUrlPrefix);
                                            downPaths.add(thumbnailUrl);

                                            // Returning false lets Glide go on to deliver the
                                            // drawable to the target.
                                            return false;
                                        }

                                        @Override
                                        public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                                            return false;
                                        }
                                    }).into(new SSIVUtil.ImageTarget(image));
                        }
                    };
                    btnDownloadPic.setOnClickListener(listener);
                    // Routing for pages not yet downloaded: GIFs go to loadgifimg, URLs already in
                    // download form go to originalimg, and the rest go to ImageCacheAsyncTask,
                    // which gets both prefixes.
                    if(!getDownloadpaths().contains(currentUrl))
                        if(currentUrl.endsWith(".gif") ||currentUrl.endsWith(".GIF") ){
                            loadgifimg(currentUrl,imgLoading, loadingAnimation, image);
                        }else {
                            if(currentUrl.contains(oldUrlPrefix)) {
                                originalimg(currentUrl, imgLoading, loadingAnimation, image);
                            }else {
                                new ImageCacheAsyncTask(getContext(), image, imgLoading, currentUrl, oldUrlPrefix, newUrlPrefix).execute();//异步缓存处理
                            }
                        }
                    else {
                        // Already-downloaded pages load directly, as a GIF or through originalimg.
                        if(currentUrl.endsWith(".gif") ||currentUrl.endsWith(".GIF") ){
                            loadgifimg(currentUrl,imgLoading,loadingAnimation,image);
                        }else
                            originalimg(currentUrl,imgLoading, loadingAnimation, image);
                    }
                    break;
                case R.string.h100:
                    // Three URLs derive from the page URL: the download form, the quality=3 form
                    // and the URL as given, passed as big.
                    final String oldUrl = currentUrl.replace(h100bigUrlPrefix, h100oldUrlPrefix);
                    final String smallUrl = currentUrl.replace(h100bigUrlPrefix,h100smallUrlPrefix);
                    final String finalUrl = currentUrl;
                    final ImageData imageData = new ImageData();
                    // The spinner is not used for this kind; the button shows progress instead.
                    imgLoading.setVisibility(View.GONE);
                    rlDownloadPic.setVisibility(View.VISIBLE);
                    if(currentUrl.endsWith(".gif") ||currentUrl.endsWith(".GIF") ){
                        // GIFs get no button and are loaded as animations from the download URL.
                        rlDownloadPic.setVisibility(View.GONE);
                        loadgifimg(oldUrl,imgLoading,loadingAnimation,image);
                    }else {
                        // One ImageData carries the URLs, the progress handler and the callback
                        // into ImageDownloader.
                        imageData.setContext(activity);
                        imageData.setHandler(new ProgressHandler(activity,btnDownloadPic));
                        imageData.setSmallUrl(smallUrl);
                        imageData.setBigUrl(finalUrl);
                        imageData.setOriginalUrl(oldUrl);
                        imageData.setCallback(new ImageCallback() {

                            @Override
                            public void onSuc(File file,File secondFile,ImageDownloader.Image image2) {
                                // When the original has arrived, the button goes away; otherwise
                                // it offers the original.
                                if (image2 == ImageDownloader.Image.ORIGINAL) {
                                    btnDownloadPic.setVisibility(View.GONE);
                                } else {
                                    btnDownloadPic.setText(R.string.show_pic);
                                    btnDownloadPic.setVisibility(View.VISIBLE);
                                }
                                // 使用通用引擎加载图片
                                if (finalUrl.endsWith(".ico")){
                                    // For .ico files tiling is turned off on both sources; the
                                    // two-file form passes file and then secondFile to setImage.
                                    image.setImage(ImageSource.uri(file.getPath()).tilingDisabled(),ImageSource.uri(secondFile.getPath()).tilingDisabled());
                                } else {
                                    image.setImage(ImageSource.uri(file.getPath()),ImageSource.uri(secondFile.getPath()));

                                }
                            }

                            @Override
                            public void onSuc(File file,ImageDownloader.Image image2) {
                                if (image2 == ImageDownloader.Image.ORIGINAL) {
                                    btnDownloadPic.setVisibility(View.GONE);
                                } else {
                                    btnDownloadPic.setText(R.string.show_pic);
                                    btnDownloadPic.setVisibility(View.VISIBLE);
                                }
                                // 使用通用引擎加载图片
                                if (finalUrl.endsWith(".ico")){
                                    image.setImage(ImageSource.uri(file.getPath()).tilingDisabled());
                                } else {
                                    image.setImage(ImageSource.uri(file.getPath()));
                                }
                            }

                            @Override
                            public void onFail(Exception e) {
                                // A ToastException only shows a toast while loading the original.
                                // Either way the button text and enabled state are restored so the
                                // user can try again.
                                if (e instanceof ImageDownloader.ToastException){
                                    if (imageData.getType() == ImageData.Type.ORIGINAL){
                                        ToastUtil.showShortToast(R.string.download_fail);
                                    }
                                    btnDownloadPic.setText(R.string.show_pic);
                                    btnDownloadPic.setEnabled(true);
                                    return;
                                }
                                else {
                                    // Any other failure shows the failure picture and posts the
                                    // text after "path=" as a FailImgPath event.
                                    image.setImage(ImageSource.resource(R.mipmap.pic_fail_def)); // 图片视图显示下载失败的图片
                                    btnDownloadPic.setVisibility(View.GONE);
                                    int index = finalUrl.indexOf("path=")+5;
                                    String subString=finalUrl.substring(index);
                                    HSImageDetailActivity.FailImgPath failImgPath = new HSImageDetailActivity.FailImgPath(subString);
                                    EventBus.getDefault().post(failImgPath);
                                }
                            }
                        });
                        rlDownloadPic.setVisibility(View.VISIBLE);
                        // The first load runs with type OPEN; tapping the button switches the same
                        // data to ORIGINAL.
                        imageData.setType(ImageData.Type.OPEN);
                        new ImageDownloader(imageData).start();
                    }
                    // The same ImageData is reused so the tap load shares the callback and the
                    // progress handler built above.
                    final ImageData originalData = imageData;
                    View.OnClickListener listener2 = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            UmAppUtil.onLookPic("lookPhoto_original");
                            btnDownloadPic.setEnabled(false);
                            btnDownloadPic.setText("0%");
                            // Setting ORIGINAL first is what makes onFail show the toast for this
                            // load.
                            originalData.setType(ImageData.Type.ORIGINAL);
                            new ImageDownloader(originalData).start();
                        }
                    };
                    btnDownloadPic.setOnClickListener(listener2);
                    break;
                // These kinds never show the download button; non-GIFs pass the shared drawable
                // from ShareImageHolder.
                case R.string.udisk:
                case R.string.local:
                case R.string.ezcloud:
                    rlDownloadPic.setVisibility(View.GONE);
                    if(currentUrl.endsWith(".gif") ||currentUrl.endsWith(".GIF") ){
                        loadgifimg(currentUrl,imgLoading,loadingAnimation,image);
                    }else {
                        loadlocalimg(currentUrl,imgLoading,loadingAnimation,image,ShareImageHolder.getSharedImageHolder().getSharedDrawable());
                    }
                    break;
            }
            // While the pager sits on the first page, the activity is told to refresh its view for
            // index 0 after each page is built.
            if (getCurrentItem() == 0){
                activity.updateCurrentImageView(0);
            }
            // The view itself is the key object, which is why isViewFromObject compares by
            // identity.
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        /**
         * remove(Object) drops the first equal path, so with duplicate paths an earlier entry may
         * go. notifyDataSetChanged runs even when deletion fails.
         */
        public boolean deleteCurrentItem(int currentItem) {
            boolean success = false;
            String path = paths.get(currentItem);
            if (path != null) {
                success = FileUtil.deleteSourceFile(path);
                if (success) {
                    paths.remove(path);
                }
                // Combined with POSITION_NONE, this rebuilds every page.
                notifyDataSetChanged();
            }
            return success;
        }

        @Override
        public int getItemPosition(Object object) {
            // 返回POSITION_NONE，notifyDataSetChanged时会重建ViewPager里所有的View
            return POSITION_NONE;
        }
        /**
         * Loads an animated GIF with the source cached on disk; the spinner is stopped whether the
         * load succeeds or fails.
         */
        private void  loadgifimg(String path, final ImageView imgLoading,final Animation loadingAnimation,SubsamplingScaleImageView image){
            Glide.with(getContext())
                    .load(path)
                    .asGif()
                    .dontAnimate()
                    .placeholder(R.color.transparent)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .listener(new RequestListener<String, GifDrawable>(){
                        @Override
                        public boolean onResourceReady(GifDrawable gifDrawable, String s, Target<GifDrawable> target, boolean b, boolean b1) {
                            imgLoading.setVisibility(View.GONE);
                            imgLoading.clearAnimation();
                            loadingAnimation.cancel();
                            return false;
                        }
                        @Override
                        public boolean onException(Exception e, String s, Target<GifDrawable> target, boolean b) {

                            imgLoading.setVisibility(View.GONE);
                            imgLoading.clearAnimation();
                            loadingAnimation.cancel();
                            return false;
                        }

                    })
                    .into(new SSIVUtil.GifTarget(image));
        }
        /**
         * Loads a still image, shows pic_fail_def on error and caches the source on disk; an
         * OutOfMemoryError is caught and only printed.
         */
        private void loadlocalimg(final String path, final ImageView imgLoading, final Animation loadingAnimation, SubsamplingScaleImageView imageView,final Drawable d){

            try {
                Glide.with(getContext())
                        .load(path)
                        .dontAnimate() // 静态图片
                        .error(R.mipmap.pic_fail_def)
                        .placeholder(R.color.transparent)
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                                imgLoading.setVisibility(View.GONE);
                                imgLoading.clearAnimation();
                                loadingAnimation.cancel();
                                // After the first success, the shared drawable is replaced with a
                                // transparent one, unless it already equals one.
                                if(!getContext().getResources().getDrawable(R.color.transparent).equals(ShareImageHolder.getSharedImageHolder().getSharedDrawable())){
                                    ShareImageHolder.getSharedImageHolder().setSharedDrawable(getContext().getResources().getDrawable(R.color.transparent));
                                }
                                return false;
                            }


                            @Override
                            public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {

                                imgLoading.setVisibility(View.GONE);
                                imgLoading.clearAnimation();
                                loadingAnimation.cancel();
                                return false;
                            }
                        })
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(new SSIVUtil.ImageTarget(imageView));
            } catch (OutOfMemoryError e) { // 捕获内存溢出错误
                e.printStackTrace();
            }
        }
    }
    /**
     * Loads a URL at HIGH priority with Glide's default caching; like the others, it stops the
     * spinner on both outcomes and catches OutOfMemoryError.
     */
    private void originalimg(String url, final ImageView imgLoading, final Animation loadingAnimation, SubsamplingScaleImageView image){
        try {
            Glide.with(getContext()).load(url).dontAnimate().placeholder(R.color.transparent).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                    imgLoading.setVisibility(View.GONE);
                    imgLoading.clearAnimation();
                    loadingAnimation.cancel();
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                    imgLoading.setVisibility(View.GONE);
                    imgLoading.clearAnimation();
                    loadingAnimation.cancel();
                    return false;
                }
            }).priority(Priority.HIGH).into(new SSIVUtil.ImageTarget(image));
        } catch (OutOfMemoryError e) { // 捕获内存溢出错误
            e.printStackTrace();
        }

    }
    /**
     * 发送加载图片的广播
     *
     * @param loadStatus
     *            加载结果
     */
    public void sendImgStateBroadcast(boolean loadStatus) {
        // One Intent is created lazily and reused, so each call overwrites the isLoad extra before
        // sending.
        if (intent == null){
            intent = new Intent();
        }
        intent.putExtra("isLoad",loadStatus);
        intent.setAction("com.histor.imgload");
        // Sent through the application context with action com.histor.imgload.
        HSApplication.getInstance().sendBroadcast(intent);
    }
}
