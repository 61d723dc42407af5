/*
 * Drives a photo and video detail pager in which each page is inflated from item_baby_image and
 * holds a zoomable image, a sliding details layout, a play button and a button for loading the
 * original image. onInterceptTouchEvent decides per gesture whether the pager or the page keeps
 * touches. Pinch gestures go to the image, and a downward drag on an unzoomed, unscrolled image is
 * taken by the pager. The inner adapter builds gateway URLs from the item's URL-encoded path, then
 * loads a video thumbnail, a GIF through Glide, or small, big and original images through
 * ImageDownloader. The SlideDetailsLayout animation callbacks and the tag on itemView decide when
 * the download-original row is shown.
 */
package com.jalvora.histor.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.h100.CachePolicy.HSCachePolicyDao;
import com.jalvora.histor.h100.CachePolicy.HSLoadCachePolicy;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.subscaleview.ImageSource;
import com.jalvora.histor.subscaleview.SubsamplingScaleImageView;
import com.jalvora.histor.subscaleview.strategy.ImageCallback;
import com.jalvora.histor.subscaleview.strategy.ImageData;
import com.jalvora.histor.subscaleview.strategy.ImageDownloader;
import com.jalvora.histor.ui.activities.HSImageDetailActivity;
import com.jalvora.histor.ui.activities.HSNewImageDetailActivity;
import com.jalvora.histor.ui.imageloader.ImageLoader;
import com.jalvora.histor.ui.video.HSAPlayerActivity;
import com.jalvora.histor.ui.view.GlideProgress.ProgressHandler;
import com.jalvora.histor.utils.HSLargeImageUtil;
import com.jalvora.histor.utils.SSIVUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.UmAppUtil;
import com.socks.library.KLog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Description : 图片详细页面使用的vp
 */
public class NewCustomViewPager extends ScaleViewPager implements SlideDetailsLayout.OnSlideDetailsListener {

    public static final String TAG = "CustomViewPager";
    /**
     * Raw screen coordinates recorded at ACTION_DOWN. Later MOVE events measure their drag
     * distance from this point.
     */
    float lastx = 0;
    float lasty = 0;
    /**
     * Kept in step by onAnimatorEnd and setStatus. Downward-drag interception happens only while
     * this is CLOSE.
     */
    private SlideDetailsLayout.Status mStatus = SlideDetailsLayout.Status.CLOSE;// 底层布局的数据状态，初始化是关闭状态
    private int device;

    private ImageLoader mImageLoader;

    private View itemView;
    private TouchImageView.OnSingleTapListener onSingleTapListener;
    private Intent intent;
    /**
     * System touch slop in pixels. A vertical drag must go beyond it before the pager intercepts.
     */
    private float mTouchSlop;

    //用此变量用于判断双指缩放操作，且在双指缩放状态忽略ACTION_MOVE的拦截状态设置
    private long mStartTime;
    /**
     * Finger distance at the first two-pointer event of a gesture. Zero means not yet recorded, so
     * ACTION_DOWN resets it.
     */
    private float mFingerSpace;
    /**
     * Pixel change in finger distance that marks a gesture as a pinch. For example, 50 to 70 is a
     * change of 20, which counts.
     */
    private static final float MIN_MOVE_DISTANCE = 15;

    public NewCustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImageLoader = ImageLoader.getInstance(context);
        // Read once here because the slop is fixed for the display and is compared on every MOVE.
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public void setItemView(View itemView) {
        // The page whose views are consulted by touch interception, checkRlDownloadPic and
        // onAnimatorStart. Until it is set, those paths skip their per-page work.
        this.itemView = itemView;
    }

    public void setStatus(SlideDetailsLayout.Status mStatus) {
        // Lets the owner change the details state without an animation callback. It affects the
        // next intercept decision.
        this.mStatus = mStatus;
    }


    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // Raw coordinates are used instead of view-local ones, so the drag distance is not
            // affected by the page moving under the finger.
            float x = ev.getRawX();
            float y = ev.getRawY();
            SlideDetailsLayout slideDetailsLayout = null;
            SubsamplingScaleImageView img = null;
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastx = x;
                    lasty = y;
                    // The time of ACTION_DOWN. A pinch is only recognised after 50 ms have passed
                    // since this moment.
                    mStartTime = System.currentTimeMillis();
                    mFingerSpace = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_POINTER_DOWN:
                    if (itemView != null) {
                        // Looked up again on every MOVE because itemView can change as pages are
                        // swapped.
                        img = (SubsamplingScaleImageView) itemView.findViewById(R.id.touch_image);
                        slideDetailsLayout = (SlideDetailsLayout) itemView.findViewById(R.id.slideDetailLayout);
                    }

                    //双指下落时判断相应手势操作并根据需要设置Intercept结果
                    if (ev.getPointerCount() >= 2) {
                        // Euclidean distance between pointers 0 and 1. Fingers at (0,0) and
                        // (30,40) give 50.
                        float pointXSpace = ev.getX(0) - ev.getX(1);
                        float pointYSpace = ev.getY(0) - ev.getY(1);
                        float twoFingerSpace = (float) Math.sqrt(pointXSpace * pointXSpace + pointYSpace * pointYSpace);
                        //记录双指间距
                        if (mFingerSpace == 0) {
                            mFingerSpace = twoFingerSpace;
                        } else if (System.currentTimeMillis() - mStartTime > 50 && Math.abs(twoFingerSpace - mFingerSpace) > MIN_MOVE_DISTANCE) {
                            //双指缩放比例达到一定值认为是双指缩放并设置OuterView拦截操作为false
                            if (slideDetailsLayout != null) {
                                slideDetailsLayout.setIntercept(false);
                            }
                            // Returning false here skips super.onInterceptTouchEvent, so the pager
                            // does not start a page swipe during a pinch.
                            return false;
                        }
                    } else {
                        // A positive dy means the finger moved down the screen since ACTION_DOWN.
                        float dy = y - lasty;
                        float dx = x - lastx;
                        float absDy = Math.abs(dy);
                        float absDx = Math.abs(dx);
                        if (itemView != null && img != null) {
                            // The details layout may only take the gesture while the image is at
                            // its original scale. A zoomed image keeps its pans.
                            if (img.isOriginalScale()) {
                                slideDetailsLayout.setIntercept(true);
                            } else {
                                slideDetailsLayout.setIntercept(false);
                            }
                        }

                        //当初始缩放等级时，向下滑动时拦截事件，当ImageView可滚动时不拦截事件
                        if (absDy > mTouchSlop && absDy > absDx && mStatus == SlideDetailsLayout.Status.CLOSE
                                && dy > 0 && (img == null || img.isOriginalScale())
                                && (img == null || !HSLargeImageUtil.canScrollVertically(img, (int) (-dy)))) {
                            return true;
                        }
                    }
                    break;
            }
            // Any other case falls back to the normal ViewPager paging decision.
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            return false;
        } catch (ArrayIndexOutOfBoundsException aex) {
            aex.printStackTrace();
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    public void onAnimatorEnd(SlideDetailsLayout.Status status) {
        // Stores the final state before checking the button, so later intercept decisions see the
        // settled state.
        mStatus = status;
        //设置起始页和结束页显示相应按钮，屏蔽滑动过程中显示
        checkRlDownloadPic(mStatus);
    }

    /**
     * 检测并处理展示或隐藏下载按钮
     *
     * @param status 当前页面展示状态（是OPEN还是CLOSE）
     */
    public void checkRlDownloadPic(SlideDetailsLayout.Status status) {
        // Only the CLOSE state acts here. Hiding when opening is handled in onAnimatorStart.
        if (status == SlideDetailsLayout.Status.CLOSE) {
            if (itemView == null) {
                return;
            }
            // The tag is the HSFileItemForOperation that instantiateItem attached to the page.
            // Each missing link in the chain leaves visibility unchanged.
            HSFileItemForOperation fileItemForOperation = (HSFileItemForOperation) itemView.getTag();
            if (fileItemForOperation == null) {
                return;
            }
            HSFileItem singleFileItem = fileItemForOperation.getFileItem();
            if (singleFileItem == null) {
                return;
            }
            String imgPath = singleFileItem.getFilePath();
            String encodePath = null;
            try {
                // The encoded path is the key that HSCachePolicyDao is queried with, so it must
                // match the encoding used when the page was built.
                encodePath = URLEncoder.encode(imgPath, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (encodePath == null) {
                return;
            }

            //无缓存时显示
            if (HSCachePolicyDao.getInstance().queryByPath(encodePath) != null || "1".equals(singleFileItem.getPicOrVid())) {
                return;
            }
            RelativeLayout rlDownloadPic = (RelativeLayout) itemView.findViewById(R.id.rl_show_pic);
            // The raw path is tested here, not the encoded one. A name ending in .gif or .GIF
            // hides the row, and any other extension shows it.
            if (imgPath.endsWith(".gif") || imgPath.endsWith(".GIF")) {
                rlDownloadPic.setVisibility(View.GONE);
            } else {
                rlDownloadPic.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onAnimatorStart(SlideDetailsLayout.Status status) {
        // Hides the download-original row as soon as opening starts, so it is not visible during
        // the slide.
        if (status == SlideDetailsLayout.Status.OPEN) {
            if (itemView != null) {
                RelativeLayout rlDownloadPic = (RelativeLayout) itemView.findViewById(R.id.rl_show_pic);
                rlDownloadPic.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 删除当前显示的图片
     */
    public boolean deleteCurrentPath() {
        // The cast assumes the pager's adapter is this ViewPagerAdapter. Any other adapter throws
        // ClassCastException.
        ViewPagerAdapter adapter = (ViewPagerAdapter) getAdapter();
        return adapter.deleteCurrentItem(getCurrentItem());//返回是否删除成功
    }

    public class ViewPagerAdapter extends PagerAdapter {
        /**
         * Indexed directly by page position. getCount treats a null list as empty.
         */
        private final List<HSFileItemForOperation> itemForOperations;
        private HSNewImageDetailActivity activity;
        private String albumId;
        /**
         * The token and the gateway are joined into every URL this adapter builds.
         */
        String h100AccessToken;
        String h100saveGateway;

        public void setAlbumId(String albumId) {
            // It must be set before pages are instantiated, because showView reads it when
            // building URLs. A null value is concatenated as the text "null".
            this.albumId = albumId;
        }

        public ViewPagerAdapter(List<HSFileItemForOperation> itemForOperations, HSNewImageDetailActivity activity, String h100AccessToken) {

            this.itemForOperations = itemForOperations;
            this.activity = activity;
            this.h100AccessToken = h100AccessToken;
            // The gateway is resolved once at construction, so a later gateway change is not seen
            // by pages built afterwards.
            h100saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        }

        @Override
        public int getCount() {
            return itemForOperations == null ? 0 : itemForOperations.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Inflated without a parent and then added by hand. The same View is returned as the
            // page key, which isViewFromObject depends on.
            final View itemView = View.inflate(getContext(), R.layout.item_baby_image, null);
            container.addView(itemView);
            final SubsamplingScaleImageView imageView = (SubsamplingScaleImageView) itemView.findViewById(R.id.touch_image);
            imageView.setOrientation(-1);//使用EXIF方向
            TextView textDown = (TextView) itemView.findViewById(R.id.tv_delete_tip);
            RelativeLayout rlShowPic = (RelativeLayout) itemView.findViewById(R.id.rl_show_pic);
            ImageView playVideo = (ImageView) itemView.findViewById(R.id.play_video);
            Button btnShowPic = (Button) itemView.findViewById(R.id.btn_show_pic);
            SlideDetailsLayout slideDetailsLayout = (SlideDetailsLayout) itemView.findViewById(R.id.slideDetailLayout);
            // Every page reports its slide animations to this pager, which updates mStatus and the
            // download row.
            slideDetailsLayout.setOnSlideDetailsListener(NewCustomViewPager.this);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSingleTapListener.onSingleTap();
                }
            });
            // checkRlDownloadPic reads this tag to find the item shown on the page.
            itemView.setTag(itemForOperations.get(position));
            KLog.e("detailImage", "设置标识位置：" + position);
            playVideo.setVisibility(View.GONE);
            final HSFileItem fileItem = itemForOperations.get(position).getFileItem();
            if (fileItem != null) {
                String encodePath = "";
                try {
                    // If encoding fails, encodePath stays empty and every URL ends in "path=" with
                    // no value.
                    encodePath = URLEncoder.encode(fileItem.getFilePath(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showView(rlShowPic, imageView, btnShowPic, playVideo, encodePath, fileItem);
                // Only page 0 is made the current itemView here, so interception works on the
                // first page before any page change.
                if (position == 0) {
                    setItemView(itemView);
                    activity.updateCurrentImageView(0);
                }
            } else if (itemForOperations.get(position).isDeleted()) {
                imageView.setImage(ImageSource.resource(R.mipmap.pic_fail_def));
                rlShowPic.setVisibility(View.GONE);
                textDown.setVisibility(View.VISIBLE);
            } else {
                imageView.setImage(ImageSource.resource(R.mipmap.pic_fail_def));
            }
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            try {
                // Walks three levels of first children to reach the view that Glide loaded into. A
                // shorter hierarchy returns early or throws into the catch.
                ViewGroup group = (ViewGroup) object;
                ViewGroup vg = ((ViewGroup) group.getChildAt(0));
                ViewGroup vg2 = ((ViewGroup) vg.getChildAt(0));
                View target = vg2.getChildAt(0);
                if (target == null) {
                    return;
                }
                Glide.clear(target);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            } finally {
                // Runs on every path, including the early return and the exception, so the page is
                // always detached from the container.
                container.removeView((View) object);
            }
        }

        private void showView(final RelativeLayout rlShowPic, final SubsamplingScaleImageView imageView, final Button btnShowPic,
                              ImageView playVideo, final String encodePath, final HSFileItem fileItem) {
            activity.getInfor();

            // This branch shows the play button, loads a thumbnail through HSLoadCachePolicy, and
            // starts HSAPlayerActivity with the item on tap.
            if ("1".equals(fileItem.getPicOrVid())) {
                playVideo.setVisibility(View.VISIBLE);
                rlShowPic.setVisibility(View.GONE);
                String videoPath = h100saveGateway + "/rest/1.1/file?access_token=" + h100AccessToken + "&action=moviethumb_download&album_id=" + albumId + "&quality=" + 1 + "&path=" + encodePath;
                HSLoadCachePolicy.loadVideoThumbnail(activity, fileItem, videoPath, imageView, R.mipmap.g_pic_def);
                playVideo.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(activity, HSAPlayerActivity.class);
                        intent.putExtra("singleFileItem", fileItem);
                        activity.startActivity(intent);

                    }
                });

            } else if ("0".equals(fileItem.getPicOrVid())) {

                playVideo.setVisibility(View.GONE);

                // The small and big URLs differ only in the quality parameter. The original URL
                // uses the download action on the 1.0 endpoint.
                final String smallPath = h100saveGateway + "/rest/1.1/file?access_token=" + h100AccessToken + "&action=get_thumbnail&album_id=" + albumId + "&quality=" + 3 + "&path=" + encodePath;
                final String bigPath = h100saveGateway + "/rest/1.1/file?access_token=" + h100AccessToken + "&action=get_thumbnail&album_id=" + albumId + "&quality=" + 1 + "&path=" + encodePath;
                final String originalPath = h100saveGateway + "/rest/1.0/file?access_token=" + h100AccessToken + "&action=download&album_id=" + albumId + "&path=" + encodePath;
                // One ImageData is shared by the first load and the button click. Only its type
                // changes between the two runs.
                final ImageData data = new ImageData();
                data.setContext(activity);
                data.setHandler(new ProgressHandler(activity, btnShowPic));
                data.setSmallUrl(smallPath);
                data.setBigUrl(bigPath);
                data.setOriginalUrl(originalPath);
                data.setCallback(new ImageCallback() {
                    @Override
                    public void onSuc(File small, File big, ImageDownloader.Image image) {
                        // The button is hidden once the original is shown. After a preview load it
                        // is relabelled so the user can ask for the original.
                        if (image == ImageDownloader.Image.ORIGINAL) {
                            btnShowPic.setVisibility(View.GONE);
                        } else {
                            btnShowPic.setText(R.string.show_pic);
                            btnShowPic.setVisibility(View.VISIBLE);
                        }
                        // Paths ending in .ico are shown with tiling disabled. All other images
                        // let the view tile.
                        if (encodePath.endsWith(".ico")) {
                            imageView.setImage(ImageSource.uri(small.getPath()).tilingDisabled(), ImageSource.uri(big.getPath()).tilingDisabled());

                        } else {
                            imageView.setImage(ImageSource.uri(small.getPath()), ImageSource.uri(big.getPath()));
                        }
                    }

                    @Override
                    public void onSuc(File origin, ImageDownloader.Image image) {
                        if (image == ImageDownloader.Image.ORIGINAL) {
                            btnShowPic.setVisibility(View.GONE);
                        } else {
                            btnShowPic.setText(R.string.show_pic);
                            btnShowPic.setVisibility(View.VISIBLE);
                        }
                        if (encodePath.endsWith(".ico")) {
                            imageView.setImage(ImageSource.uri(origin.getPath()).tilingDisabled());
                        } else {
                            imageView.setImage(ImageSource.uri(origin.getPath()));
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        // A ToastException re-enables the button for another try, and shows a
                        // toast only when the original was the request.
                        if (e instanceof ImageDownloader.ToastException) {
                            if (data.getType() == ImageData.Type.ORIGINAL) {
                                ToastUtil.showShortToast(R.string.download_fail);
                            }
                            btnShowPic.setText(R.string.show_pic);
                            btnShowPic.setEnabled(true);
                        } else {
                            imageView.setImage(ImageSource.resource(R.mipmap.pic_fail_def));
                            btnShowPic.setVisibility(View.GONE);//下载失败不显示下载原图按钮
                            // Sends only the encoded path after the first "path=". For example
                            // "...&path=a%2Fb.jpg" becomes "a%2Fb.jpg".
                            HSImageDetailActivity.FailImgPath imgPath = new HSImageDetailActivity.FailImgPath(originalPath.substring(originalPath.indexOf("path=") + 5));
                            EventBus.getDefault().post(imgPath);
                        }
                    }
                });
                // URLEncoder leaves dots as they are, so a GIF extension survives at the end of
                // bigPath. GIFs skip ImageDownloader and are loaded from the original URL.
                if (bigPath.endsWith(".gif") || bigPath.endsWith(".GIF")) {
                    rlShowPic.setVisibility(View.GONE);
                    loadgifimg(originalPath, imageView);
                } else {
                    rlShowPic.setVisibility(View.VISIBLE);
                    // The first run uses the OPEN type. Only the button click switches the shared
                    // data to ORIGINAL.
                    data.setType(ImageData.Type.OPEN);
                    new ImageDownloader(data).start();
                }
                btnShowPic.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UmAppUtil.onLookPic("lookPhoto_original");
                        // The button is disabled and set to "0%" before the new download starts,
                        // so repeated taps cannot start a parallel request.
                        btnShowPic.setEnabled(false);
                        btnShowPic.setText("0%");
                        data.setType(ImageData.Type.ORIGINAL);
                        new ImageDownloader(data).start();
                    }
                });
            } else {
                // Any other picOrVid value is handled like the "0" branch, except that no album_id
                // parameter is placed in the URLs.
                playVideo.setVisibility(View.GONE);
                final String smallPath = h100saveGateway + "/rest/1.1/file?access_token=" + h100AccessToken + "&action=get_thumbnail&quality=" + 3 + "&path=" + encodePath;
                final String bigPath = h100saveGateway + "/rest/1.1/file?access_token=" + h100AccessToken + "&action=get_thumbnail&quality=" + 1 + "&path=" + encodePath;
                final String originalPath = h100saveGateway + "/rest/1.0/file?access_token=" + h100AccessToken + "&action=download&path=" + encodePath;
                final ImageData data = new ImageData();
                data.setContext(activity);
                data.setHandler(new ProgressHandler(activity, btnShowPic));
                data.setSmallUrl(smallPath);
                data.setBigUrl(bigPath);
                data.setOriginalUrl(originalPath);
                data.setCallback(new ImageCallback() {
                    @Override
                    public void onSuc(File small, File big, ImageDownloader.Image image) {

                        if (image == ImageDownloader.Image.ORIGINAL) {
                            btnShowPic.setVisibility(View.GONE);
                        } else {
                            btnShowPic.setText(R.string.show_pic);
                            btnShowPic.setVisibility(View.VISIBLE);
                        }
                        if (encodePath.endsWith(".ico")) {
                            imageView.setImage(ImageSource.uri(small.getPath()).tilingDisabled(), ImageSource.uri(big.getPath()).tilingDisabled());

                        } else {
                            imageView.setImage(ImageSource.uri(small.getPath()), ImageSource.uri(big.getPath()));
                        }
                    }

                    @Override
                    public void onSuc(File origin, ImageDownloader.Image image) {

                        if (image == ImageDownloader.Image.ORIGINAL) {
                            btnShowPic.setVisibility(View.GONE);
                        } else {
                            btnShowPic.setText(R.string.show_pic);
                            btnShowPic.setVisibility(View.VISIBLE);
                        }

                        if (encodePath.endsWith(".ico")) {
                            imageView.setImage(ImageSource.uri(origin.getPath()).tilingDisabled());
                        } else {
                            imageView.setImage(ImageSource.uri(origin.getPath()));
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        if (e instanceof ImageDownloader.ToastException) {
                            if (data.getType() == ImageData.Type.ORIGINAL) {
                                ToastUtil.showShortToast(R.string.download_fail);
                            }
                            btnShowPic.setText(R.string.show_pic);
                            btnShowPic.setEnabled(true);
                        } else {
                            imageView.setImage(ImageSource.resource(R.mipmap.pic_fail_def));
                            btnShowPic.setVisibility(View.GONE);//下载失败不显示下载原图按钮
                            HSImageDetailActivity.FailImgPath imgPath = new HSImageDetailActivity.FailImgPath(originalPath.substring(originalPath.indexOf("path=") + 5));
                            EventBus.getDefault().post(imgPath);
                        }
                    }
                });
                if (bigPath.endsWith(".gif") || bigPath.endsWith(".GIF")) {
                    rlShowPic.setVisibility(View.GONE);
                    loadgifimg(originalPath, imageView);
                } else {
                    rlShowPic.setVisibility(View.VISIBLE);
                    data.setType(ImageData.Type.OPEN);
                    new ImageDownloader(data).start();
                }
                btnShowPic.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UmAppUtil.onLookPic("lookPhoto_original");
                        btnShowPic.setEnabled(false);
                        btnShowPic.setText("0%");
                        data.setType(ImageData.Type.ORIGINAL);
                        new ImageDownloader(data).start();
                    }
                });
            }
            // Refreshes the activity's current-image state when the pager is on the first page,
            // even if this page is a different position.
            if (getCurrentItem() == 0) {
                activity.updateCurrentImageView(0);
            }

        }


        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page instead of
            // reusing existing ones.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // True only for the exact View that instantiateItem returned as the key.
            return view == object;
        }


        /**
         * 删除当前所在索引的一项图片
         *
         * @param currentItem 当前索引
         */
        public boolean deleteCurrentItem(int currentItem) {
            return false;
        }
    }

    public void setOnSingleTapListener(TouchImageView.OnSingleTapListener singleTapListener) {
        this.onSingleTapListener = singleTapListener;
    }

    private void loadgifimg(String url, final SubsamplingScaleImageView imageView) {
        // SOURCE keeps the downloaded GIF bytes in the disk cache. Both listener methods return
        // false, so Glide's normal success and error handling still runs.
        Glide.with(this.getContext()).load(url).asGif().placeholder(R.color.transparent).diskCacheStrategy(DiskCacheStrategy.SOURCE).listener(new RequestListener<String, GifDrawable>() {
            @Override
            public boolean onException(Exception e, String s, Target<GifDrawable> target, boolean b) {
                return false;
            }

            @Override
            public boolean onResourceReady(GifDrawable gifDrawable, String s, Target<GifDrawable> target, boolean b, boolean b1) {
                return false;
            }
        }).into(new SSIVUtil.GifTarget(imageView));

    }

    public void sendImgStateBroadcast(boolean isload) {
        // One Intent is created lazily and reused, and each call overwrites its isLoad extra.
        if (intent == null) {
            intent = new Intent();
        }
        intent.putExtra("isLoad", isload);
        intent.setAction("com.histor.imgload");
        // Sent through the application instance, so it does not depend on this view's context
        // still being alive.
        HSApplication.getInstance().sendBroadcast(intent);
    }
}
