/*
 * Supplies the rows of a RecyclerView in which each row is an album the user can pick as the
 * target for images. Each row shows a localized album name, a count, and a cover of one large
 * picture or four tiles, loaded with Glide. The constructor and setData both pass the albums
 * through generateData, which pads cover lists and drops albums of type "system", before any row
 * binds. Tapping any row except the current album sends that album's id to the hosting
 * HSImageAddedToAlbumActivity. The holder's startAnimation flies copies of the activity's images
 * along Bézier curves, started one by one from a Timer, and finishes the activity once all of them
 * end.
 */
package com.jalvora.histor.ui.adapters.album;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.signature.StringSignature;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.h100.FirstClassAlbumListBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.ui.activities.HSImageAddedToAlbumActivity;
import com.jalvora.histor.ui.view.RoundCornersTransformation;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ImageAddToAlbumAdapter extends RecyclerView.Adapter {
    /**
     * Milliseconds between the starts of successive flight animators in startAnimation's Timer;
     * with four images they start at 0, 20, 40 and 60 ms.
     */
    private static final int INTERVAL = 20;
    public static final int SPAN_COUNT_GRID = 2;
    private Context mContext;
    /**
     * Filtered and padded albums that are actually displayed; getItemCount and bindView index into
     * it, and generateData clears and refills it.
     */
    private List<FirstClassAlbumListBean.AllAlbumListBean> customData = new ArrayList<FirstClassAlbumListBean.AllAlbumListBean>();
    /**
     * Starts as true, so clicks go to addToAlbumSerially after disabling clicks, unless something
     * changes it.
     */
    private boolean includeAnimation = true;
    /**
     * Compared against the resource id R.string.h100 to decide whether cover paths become gateway
     * thumbnail URLs; setImagesData overwrites it on every bind.
     */
    private int mDevice;
    /**
     * Read once at construction, so a token refreshed later is not seen by this adapter.
     */
    private String h100AccessToken;
    private String saveGateway;
    /**
     * Id of the album the images already belong to; its row is dimmed and cannot be clicked.
     */
    private String albumId;

    public ImageAddToAlbumAdapter(Context context, List<FirstClassAlbumListBean.AllAlbumListBean> allAlbumList, int device, String albumId) {
        this.mContext = context;
        this.mDevice = device;
        this.albumId = albumId;
        h100AccessToken = ToolUtils.getH100Token();
        saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP); //保存网关
        // generateData mutates the caller's beans by padding their picture lists, and does not
        // only copy them.
        generateData(allAlbumList);
    }

    /**
     * Replaces the whole list, then redraws every row.
     */
    public void setData(List<FirstClassAlbumListBean.AllAlbumListBean> allAlbumList) {
        generateData(allAlbumList);
        notifyDataSetChanged();
    }

    /**
     * Inserts directly into customData, skipping generateData, so the item is neither padded nor
     * filtered and no change is notified; position must lie between 0 and the current size, and
     * the caller must notify the RecyclerView.
     */
    public void addData( FirstClassAlbumListBean.AllAlbumListBean allAlbumListBean, int position){
        customData.add(position,allAlbumListBean);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.album_item, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ItemViewHolder) holder).bindView(position);
    }

    @Override
    public int getItemCount() {
        return customData.size();
    }




    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView albumName;
        private TextView albumCount;
        private View cover;
        private ImageView imgDelete;
        private LinearLayout grid;
        /**
         * Tile ids in the order top-left, top-right, bottom-left, bottom-right, which matches the
         * per-index corner rounding in layoutChildrenView; COUNT caps the grid at four tiles.
         */
        private int[] viewId = {R.id.img1,R.id.img2,R.id.img3,R.id.img4};
        private final int COUNT = viewId.length;
        private ImageView[] imageViews = new ImageView[COUNT];
        private LinearLayout root1,root4;
        private ImageView imageView;
        private LinearLayout root;
        /**
         * Radius 16 with every corner rounded, used for the single large cover and for default
         * tiles; the four one-corner variants round only the outer corner of each grid tile.
         */
        RoundCornersTransformation transformation = new RoundCornersTransformation(mContext,16, RoundCornersTransformation.CornerType.ALL);
        RoundCornersTransformation transformationLeftTop = new RoundCornersTransformation(mContext,16, RoundCornersTransformation.CornerType.LEFT_TOP);
        RoundCornersTransformation transformationRightTop = new RoundCornersTransformation(mContext,16, RoundCornersTransformation.CornerType.RIGHT_TOP);
        RoundCornersTransformation transformationLeftBottom = new RoundCornersTransformation(mContext,16, RoundCornersTransformation.CornerType.LEFT_BOTTOM);
        RoundCornersTransformation transformationRightBottom = new RoundCornersTransformation(mContext,16, RoundCornersTransformation.CornerType.RIGHT_BOTTOM);
        ItemViewHolder(View itemView) {
            super(itemView);
            albumName = (TextView) itemView.findViewById(R.id.album_name);
            albumCount = (TextView) itemView.findViewById(R.id.album_count);
            cover = itemView.findViewById(R.id.cover);
            imgDelete = (ImageView) itemView.findViewById(R.id.delete);
            grid = (LinearLayout) itemView.findViewById(R.id.grid);
            for (int i = 0; i < COUNT; i++) {
                imageViews[i] = (ImageView) itemView.findViewById(viewId[i]);
            }
            root1 = (LinearLayout) itemView.findViewById(R.id.root1);
            root4 = (LinearLayout) itemView.findViewById(R.id.root4);
            imageView = (ImageView) itemView.findViewById(R.id.img);
            root = (LinearLayout) itemView.findViewById(R.id.root);
        }

        public LinearLayout getGrid() {
            return grid;
        }

        public void bindView(int position) {
            // Holders are recycled, so every branch below sets the name, alpha and click listener
            // again and clears what a previous album left behind.
            FirstClassAlbumListBean.AllAlbumListBean item = customData.get(position);
            final String name = item.getName();
            if (name != null) {
                String albumNameStr;
                // Reserved album names map to localized strings, other names show as they are, and
                // a null name falls back to the generic album label.
                switch (name) {
                    case "selfie":
                        //自拍
                        albumNameStr = mContext.getString(R.string.selfie);
                        break;
                    case "screenshot":
                        //截屏相册
                        albumNameStr = mContext.getString(R.string.screenshot);
                        break;
                    case "addtime":
                        //按添加时间
                        albumNameStr = mContext.getString(R.string.addtime);
                        break;
                    case "collection":
                        //我的收藏
                        albumNameStr = mContext.getString(R.string.collection);
                        break;
                    case "address":
                        //按照地址
                        albumNameStr = mContext.getString(R.string.address);
                        break;
                    case "dev":
                        //按相机品牌
                        albumNameStr = mContext.getString(R.string.dev);
                        break;
                    default:
                        albumNameStr = name;
                        break;
                }
                albumName.setText(albumNameStr);
            } else {
                albumName.setText(R.string.album);
            }
            albumCount.setText(item.getCount());
            // generateData has already turned an empty cover list into one placeholder, so
            // setImagesData normally gets a list that is not empty.
            setImagesData(item.getPic_url_list(), mDevice);

            // The current album is shown at half opacity and its listener is removed, and the
            // other branch restores full opacity, because a recycled holder may still carry the
            // old state.
            if (item.getAlbum_id().equals(albumId)){
                itemView.setAlpha(0.5f);
                grid.setOnClickListener(null);
            } else {
                itemView.setAlpha(1f);
                grid.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mContext instanceof HSImageAddedToAlbumActivity) {
                            // The position is read at click time because rows can move after
                            // binding; NO_POSITION means the holder is between layout passes and
                            // the click is ignored.
                            int currentPosition = getAdapterPosition();
                            if (currentPosition == RecyclerView.NO_POSITION) {
                                return;
                            }
                            // The serial path disables further clicks before calling
                            // addToAlbumSerially with the album id and row position; the other
                            // path only calls addToAlbum.
                            if (includeAnimation) {
                                //传递相册id，选中的item

                                if (mContext instanceof HSImageAddedToAlbumActivity) {
                                    ((HSImageAddedToAlbumActivity) mContext).setCantClick();
                                }
                                ((HSImageAddedToAlbumActivity) mContext).addToAlbumSerially(customData.get(currentPosition).getAlbum_id(), currentPosition);
                            }else {
                                ((HSImageAddedToAlbumActivity) mContext).addToAlbum(customData.get(currentPosition).getAlbum_id());
                            }
                        }

                    }
                });
            }

        }

        /**
         *  图片开始逐个位移
         */
         private void startAnimation(LinearLayout view) {
            //抛物线移动的当前点的坐标（相对于root layout）
            final float[] mCurrentPosition = new float[2];
            int[] location = new int[2];
            // Filled with the tapped view's window position on each loop pass, and read by that
            // pass's end-point calculation.
            final int[] locationClick = new int[2];
            if (mContext instanceof HSImageAddedToAlbumActivity) {
                //起点
                HSImageAddedToAlbumActivity activity = ((HSImageAddedToAlbumActivity) mContext);
                List<ImageView> endImageView = activity.getEndImageView();
                // Every flight starts from the window position of the last end image, so an empty
                // list throws here; the activity must supply at least one image.
                ImageView last = endImageView.get(endImageView.size() - 1);
                int[] ints = new int[2];
                last.getLocationInWindow(ints);
                float startX = ints[0];
                float startY = ints[1 ];
                activity.getImageParent().getLocationInWindow(location);
                // Fixed at four slots, so the activity may supply at most four end images or the
                // loop indexes past the array.
                final ValueAnimator[] animators = new ValueAnimator[4];
                for (int i = 0; i < endImageView.size(); i++) {
                    view.getLocationInWindow(locationClick);
                    // A fresh ImageView copies each source image's drawable, so the source can be
                    // hidden while the copy flies.
                    final ImageView ball = new ImageView(mContext);
                    final ImageView imageView = endImageView.get(i);
                    final ImageView goods = ball;
                    final List<ImageView> endImageViews = endImageView;
                    goods.setImageDrawable(imageView.getDrawable());
                    // Each copy starts as a 34dp square attached to the activity root;
                    // onAnimationEnd detaches it.
                    LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(dipToPx(mContext, 34), dipToPx(mContext, 34));
                    activity.getRoot().addView(goods, llParam);
                    //终点 x = 点击位置 + layout宽度的一半，y = layout底部
                    float endX = locationClick[0] + view.getMeasuredWidth() / 2;
                    float endY = locationClick[1] + view.getMeasuredHeight();

                    // Quadratic curve whose control point sits at the midpoint x and at the start
                    // y, so the copy leaves sideways and then drops. Example: start (50,100) and
                    // end (250,600) give control (150,100).
                    Path path = new Path();
                    //设置贝塞尔曲线的起始位置
                    path.moveTo(startX, startY); //位置移至开始位置
                    //控制点x坐标为 起点加终点的一半
                    //控制点y坐标为 起点y坐标
                    path.quadTo((startX + endX) / 2, startY, endX, endY);
                    //创建并初始化PathMeasure
                    final PathMeasure pathMeasure = new PathMeasure(path, false);

                    //属性动画实现（从0到贝塞尔曲线的长度值）
                    animators[i] = ValueAnimator.ofFloat(0, pathMeasure.getLength());
                    // Linear timing over 777 ms, so the distance travelled along the curve grows
                    // evenly with time.
                    animators[i].setDuration(777);
                    //匀速线性插值器
                    animators[i].setInterpolator(new LinearInterpolator());
                    //当插值计算进行时，获取中间的每个值，都会调用这个回调方法
                    animators[i].addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            //获取当前点坐标封装到mCurrentPosition
                            //boolean getPosTan(float distance, float[] pos, float[] tan) ：
                            //传入一个距离distance(0<=distance<=getLength)，然后会计算当前距离的坐标点和切线，pos会自动填充上坐标，这个方法很重要。
                            //mCurrentPosition此时就是中间区域点的坐标值
                            float value = (Float) animation.getAnimatedValue();
                            // Size shrinks in step with progress from 34dp to 0; halfway along, (1
                            // - 0.5) * 34 = 17dp, truncated to int before conversion.
                            int intValue = (int) ((1 - value / pathMeasure.getLength()) * 34);
                            ViewGroup.LayoutParams params = goods.getLayoutParams();
                            ((LinearLayout.LayoutParams) params).width = dipToPx(mContext, intValue);
                            ((LinearLayout.LayoutParams) params).height = dipToPx(mContext, intValue);
                            goods.setLayoutParams(params);
                            // Fills the shared mCurrentPosition with the point at this distance;
                            // every animator writes and then reads it on the main thread, so one
                            // array serves all flights.
                            pathMeasure.getPosTan(value, mCurrentPosition, null);
                            //移动的商品图片（动画图片）的坐标设置为该中间点的坐标
                            goods.setX(mCurrentPosition[0]);
                            goods.setY(mCurrentPosition[1]);
                        }
                    });
                    final int tempI = i;
                    // The index lets the start callback hide the matching source image just as its
                    // copy begins to move.
                    animators[i].addListener(new CustomListener(tempI) {
                        @Override
                        void onAnimationStart(int index) {
                            //onAnimationStart中进行View的GONE操作
                            endImageViews.get(index).setVisibility(View.GONE);
                            // Fires after the copy starts, so the source disappears only once the
                            // flying copy has replaced it.
                            KLog.e("wzy6  setVisibility(GONE)", System.currentTimeMillis());
                        }

                        //view动画结束的时候移除view
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            activity.getRoot().removeView(goods);
                            // Counts completions across all flights of this holder; when it
                            // reaches the number of end images, the activity finishes.
                            finishedCount++;
                            if (finishedCount >= endImageViews.size()) {
                                ((HSImageAddedToAlbumActivity) mContext).finish();
                            }
                        }

                        // Left empty, so cancellation itself does nothing here; per the Animator
                        // contract onAnimationEnd still follows a cancel and counts that flight.
                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                }
                //用于线程间通信
                final Handler handler = new Handler(Looper.getMainLooper());
                // Counts down from the last image, so the last image, whose position is the shared
                // start point, flies first.
                animationIndex = endImageView.size() - 1;
                // Timer ticks on a background thread with delay 0 and period INTERVAL; each tick
                // posts to the main looper because animators must start on a Looper thread and
                // touch views.
                final Timer timer = new Timer();
                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                KLog.e("wzy6  animator.start()", System.currentTimeMillis());
                                animators[animationIndex].start();
                                animationIndex--;
                                // After index 0 has started, the timer is cancelled so no further
                                // ticks are scheduled.
                                if (animationIndex < 0) {
                                    timer.cancel();
                                }
                            }
                        });
                    }
                }, 0, INTERVAL);
            }
        }
        /**
         * Per-holder state shared by the Timer callback and every flight listener in
         * startAnimation.
         */
        private int animationIndex;
        private int finishedCount;


        public void setImagesData(final List<FirstClassAlbumListBean.AllAlbumListBean.PicUrlListBean> list, int device) {
            mDevice = device;
            // A null or empty list returns before any tile is touched, so the views keep whatever
            // they showed before.
            if (list == null || list.isEmpty()) {
                return;
            }
            layoutChildrenView(list);
        }

        private void layoutChildrenView(List<FirstClassAlbumListBean.AllAlbumListBean.PicUrlListBean> pic_url_list) {
            int size = pic_url_list.size();
            for (int i = 0; i < size; i++) {
                final ImageView view = imageViews[i];
                // The literal "default" marks a placeholder cover, which loads the bundled album
                // drawable instead of a URL.
                boolean isDefAlbumPhoto = "default".equals(pic_url_list.get(i).getPic_url());
                String url;
                //路径编码
                if (mDevice == R.string.h100) {
                    String encodedPath = null;
                    try {
                        encodedPath = URLEncoder.encode("/drives/" + pic_url_list.get(i).getPic_url(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        // UTF-8 is always supported in Java, so this branch is not expected to
                        // run; if it did, it would abandon the remaining tiles.
                        return;
                    }
                    url = saveGateway + "/rest/1.1/file?access_token=" + h100AccessToken + "&action=get_thumbnail&quality=1&path=" + encodedPath ;
                } else {
                    url = pic_url_list.get(i).getPic_url();
                }
                // After generateData, a list holds one entry (large cover in root1) or at least
                // four (grid in root4); more than four entries would run past imageViews.
                if (size == 1) {
                    root1.setVisibility(View.VISIBLE);
                    root4.setVisibility(View.GONE);
                    if(isDefAlbumPhoto){
                        Glide.with(mContext).load(R.mipmap.pho_alb_def)
                                .dontAnimate()
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .bitmapTransform(new CenterCrop(mContext),transformation)
                                .placeholder(R.mipmap.g_pic_def)
                                .into(imageView);
                    }else {
                        Glide.with(mContext).load(url)
                                .dontAnimate()
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .bitmapTransform(new CenterCrop(mContext),transformation)
                                .placeholder(R.mipmap.g_pic_def)
                                .into(imageView);
                    }
                } else {
                    root1.setVisibility(View.GONE);
                    root4.setVisibility(View.VISIBLE);
                    switch (i) {
                        // Each tile rounds only its outer corner; default tiles instead use
                        // all-corner rounding.
                        case 0:
                            if(isDefAlbumPhoto){
                                Glide.with(mContext).load(R.mipmap.pho_alb_def)
                                        .dontAnimate()
                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                        .bitmapTransform(new CenterCrop(mContext),transformation)
                                        .placeholder(R.mipmap.g_pic_def)
                                        .into(view);
                            }else {
                                // The signature keys each tile's cache entry by URL plus tile
                                // index, so the same URL in different positions, with different
                                // corner rounding, gets separate entries.
                                Glide.with(mContext).load(url)
                                        .dontAnimate()
                                        .signature(new StringSignature(url+i))
                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                        .bitmapTransform(new CenterCrop(mContext),transformationLeftTop)
                                        .placeholder(R.mipmap.g_pic_def)
                                        .into(view);
                            }
                            break;
                        case 1:
                            if(isDefAlbumPhoto){
                                Glide.with(mContext).load(R.mipmap.pho_alb_def)
                                        .dontAnimate()
                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                        .bitmapTransform(new CenterCrop(mContext),transformation)
                                        .placeholder(R.mipmap.g_pic_def)
                                        .into(view);
                            }else {
                                Glide.with(mContext).load(url)
                                        .dontAnimate()
                                        .signature(new StringSignature(url+i))
                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                        .bitmapTransform(new CenterCrop(mContext),transformationRightTop)
                                        .placeholder(R.mipmap.g_pic_def)
                                        .into(view);
                            }
                            break;
                        case 2:
                            if(isDefAlbumPhoto){
                                Glide.with(mContext).load(R.mipmap.pho_alb_def)
                                        .dontAnimate()
                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                        .bitmapTransform(new CenterCrop(mContext),transformation)
                                        .placeholder(R.mipmap.g_pic_def)
                                        .into(view);
                            }else {
                                Glide.with(mContext).load(url)
                                        .dontAnimate()
                                        .signature(new StringSignature(url+i))
                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                        .bitmapTransform(new CenterCrop(mContext),transformationLeftBottom)
                                        .placeholder(R.mipmap.g_pic_def)
                                        .into(view);
                            }
                            break;
                        case 3:
                            if(isDefAlbumPhoto){
                                Glide.with(mContext).load(R.mipmap.pho_alb_def)
                                        .dontAnimate()
                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                        .bitmapTransform(new CenterCrop(mContext),transformation)
                                        .placeholder(R.mipmap.g_pic_def)
                                        .into(view);
                            }else {
                                Glide.with(mContext).load(url)
                                        .dontAnimate()
                                        .signature(new StringSignature(url+i))
                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                        .bitmapTransform(new CenterCrop(mContext),transformationRightBottom)
                                        .placeholder(R.mipmap.g_pic_def)
                                        .into(view);
                            }
                            break;
                    }
                }
            }
        }

        /**
         * Hides the cover overlay and delete icon; setEnabled shows both again.
         */
        private void setDisabled() {
            cover.setVisibility(View.GONE);
            imgDelete.setVisibility(View.GONE);
        }

        private void setEnabled() {
            cover.setVisibility(View.VISIBLE);
            imgDelete.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clearing first makes the method a full replacement; a null list leaves the adapter empty.
     */
    private void generateData(List<FirstClassAlbumListBean.AllAlbumListBean> allAlbumList) {
        customData.clear();
        if (allAlbumList == null) {
            return;
        }

        for (FirstClassAlbumListBean.AllAlbumListBean item : allAlbumList) {
            //多于1张且少于4张时用空补满
            if (item.getPic_url_list().size() == 0) {
                item.getPic_url_list().add(new FirstClassAlbumListBean.AllAlbumListBean.PicUrlListBean());
            } else if (item.getPic_url_list().size() > 1) {
                for (int i = item.getPic_url_list().size(); i < 4; i++) {
                    item.getPic_url_list().add(new FirstClassAlbumListBean.AllAlbumListBean.PicUrlListBean());
                }
            }
            // Padding happens before filtering, so beans of "system" type are padded too but never
            // displayed.
            if (!"system".equals(item.getType()))
                customData.add(item);

        }
    }


    /**
     * dip转换px
     */
    private int dipToPx(Context context, float dip) {
        // Adding 0.5 before truncating rounds half up; at density 1.5, 34dp gives 51.5 and so
        // 51px, and 17dp gives 26px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f);
    }
    /**
     * Carries an index into the animator callbacks: onAnimationStart(Animator) forwards to the
     * abstract indexed overload, and subclasses must still supply the end, cancel and repeat
     * methods.
     */
    private abstract class CustomListener implements Animator.AnimatorListener {
        int index = 0;

        CustomListener(int index) {
            this.index = index;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            onAnimationStart(index);
        }

        abstract void onAnimationStart(int index);
    }
}
