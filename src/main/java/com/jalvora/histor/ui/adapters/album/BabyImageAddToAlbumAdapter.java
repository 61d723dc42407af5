/*
 * Builds the list of albums that selected photos can be added to, grouped into a shared ("share")
 * section and a custom section, and passes a tap on an album to the hosting
 * HSBabyImageAddedToAlbumActivity. generateData splits the raw album list into babyData and
 * customData, then flattens them with synthetic header beans into totalData. totalData is the
 * single source for getItemCount, getItemViewType and every bind. Each row's type and name choose
 * one of four layouts, and the item holders load cover thumbnails, rewriting picture paths into
 * gateway thumbnail URLs when the device code equals R.string.h100. updateNoDataView,
 * getNewAlbumPosition and addData let the activity insert a newly created album without a full
 * rebuild.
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
import com.jalvora.histor.bean.h100.BabyFirstClassAlbumListBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.ui.activities.HSBabyImageAddedToAlbumActivity;
import com.jalvora.histor.ui.view.RoundCornersTransformation;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BabyImageAddToAlbumAdapter extends RecyclerView.Adapter {

    public static final int SPAN_COUNT_GRID = 2;
    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder; any code
     * other than HEADER, ITEM and NO_DATA falls through to the shared-album layout.
     */
    public static final int HEADER = 1;
    private static final int ITEM = 2;
    public static final int NO_DATA = 4;
    /**
     * Delay in milliseconds between starting successive fly-in animations in startAnimation; with
     * three images they start at about 0, 20 and 40 ms.
     */
    private static final int INTERVAL = 20;
    private static final int BABY_ITEM = 3;
    /**
     * Set to true here and never changed by any method of this class, so taps go through
     * setCantClick and addToAlbumSerially rather than addToAlbum.
     */
    private boolean includeAnimation = true;
    /**
     * Device code compared with R.string.h100 when building thumbnail URLs; setImagesData writes
     * it back on every bind, with the same value, because the holders pass mDevice itself.
     */
    private int mDevice;
    /**
     * HTTP gateway base URL, read once in the constructor and placed in front of every h100
     * thumbnail URL.
     */
    private String saveGateway;
    private List<BabyFirstClassAlbumListBean.AllAlbumListBean> babyData = new ArrayList<>();
    private List<BabyFirstClassAlbumListBean.AllAlbumListBean> customData = new ArrayList<>();
    /**
     * Flattened rows in display order: the shared header and shared albums if there are any, then
     * either the custom header and custom albums or the single no-data row. With operateType 2 or
     * 3 and no shared albums this list is empty. Positions given to the activity and returned by
     * getNewAlbumPosition and getCustomHeaderPosition index into this list.
     */
    private List<BabyFirstClassAlbumListBean.AllAlbumListBean> totalData = new ArrayList<>();
    /**
     * Synthetic rows marked by type "header". They are created once and reused across rebuilds, so
     * the same bean objects stay in totalData.
     */
    private BabyFirstClassAlbumListBean.AllAlbumListBean babyAlbumHeader;
    private BabyFirstClassAlbumListBean.AllAlbumListBean customAlbumHeader;
    /**
     * Kept as a field so updateNoDataView can find this exact object in totalData with contains
     * and remove it.
     */
    private BabyFirstClassAlbumListBean.AllAlbumListBean noDataHeader;
    private Context mContext;
    /**
     * Album id whose row is drawn at half opacity and gets no click listener in both item holders.
     */
    private String albumId;
    /**
     * Values 2 and 3 make generateData drop custom albums and the no-data row, leaving only shared
     * albums.
     */
    private int operateType;
    /**
     * Read once in the constructor and embedded in each h100 thumbnail URL, so a token that
     * changes later is not seen by this adapter instance.
     */
    private String h100AccessToken;

    /**
     * The fields must be assigned before generateData runs, because it reads mContext for the
     * header titles and operateType for filtering.
     */
    public BabyImageAddToAlbumAdapter(Context context, List<BabyFirstClassAlbumListBean.AllAlbumListBean> tmpData, int device, String albumId, int operateType) {
        this.mContext = context;
        this.mDevice = device;
        this.albumId = albumId;
        this.operateType = operateType;
        h100AccessToken = ToolUtils.getH100Token();
        saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        generateData(tmpData);

    }

    /**
     * 自定义相册中新建相册的插入位置
     */
    public int getNewAlbumPosition() {
        // With shared albums, the first custom album comes after the shared header, the shared
        // items and the custom header. For three shared albums these take rows 0, 1 to 3 and 4, so
        // the result is 3 + 2 = 5. Without shared albums the custom header is row 0 and the new
        // album goes at 1.
        if (babyData.size() > 0) {
            return babyData.size() + 2;
        }
        return 1;
    }

    /**
     * Rebuilds all rows from a fresh album list and redraws everything. A null list leaves the
     * current rows unchanged but still triggers a full redraw.
     */
    public void setData(List<BabyFirstClassAlbumListBean.AllAlbumListBean> tmpData) {
        generateData(tmpData);
        notifyDataSetChanged();
    }

    /**
     * Swaps the no-data row, which is always last, for the custom header (recreated if null) at
     * the end of totalData. An album inserted afterwards at getNewAlbumPosition then lands right
     * below a real header. Nothing happens unless the no-data row is currently shown.
     */
    public void updateNoDataView() {
        if (noDataHeader != null) {
            if (totalData.contains(noDataHeader)) {
                totalData.remove(noDataHeader);
                if (customAlbumHeader == null) {
                    customAlbumHeader = new BabyFirstClassAlbumListBean.AllAlbumListBean();
                    customAlbumHeader.setType("header");
                    customAlbumHeader.setName(mContext.getString(R.string.custom_album));
                }
                totalData.add(customAlbumHeader);
                notifyDataSetChanged();
            }
        }

    }

    /**
     * Row index of the custom header, one past the shared header and shared albums: three shared
     * albums give 1 + 3 = 4, none give 0.
     */
    public int getCustomHeaderPosition() {
        int headerSize = 0;
        if (babyData.size() != 0) {
            headerSize = 1;
        }
        return babyData.size() + headerSize;
    }

    /**
     * Inserts a row without notifying the RecyclerView, so the caller must send the matching
     * notify call. babyData and customData are not updated, so the position helpers keep counting
     * only the albums from the last generateData.
     */
    public void addData(BabyFirstClassAlbumListBean.AllAlbumListBean data, int position) {
        totalData.add(position, data);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Each known viewType inflates its own layout; BABY_ITEM and any unrecognised code share
        // the item_photo_add_to_baby_album layout in the final branch.
        if (viewType == HEADER) {
            View headerView = LayoutInflater.from(mContext).inflate(R.layout.album_grid_header_item, parent, false);
            viewHolder = new HeaderViewHolder(headerView);
        } else if (viewType == ITEM) {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.album_item, parent, false);
            viewHolder = new ItemViewHolder(itemView);
        } else if (viewType == NO_DATA) {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.album_no_data_item, parent, false);
            viewHolder = new NoDataViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_photo_add_to_baby_album, parent, false);
            viewHolder = new BabyItemViewHolder(itemView);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's class rather than on viewType. Item holders get the position
        // and read totalData themselves, so their click listeners can report that position to the
        // activity.
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            headerHolder.bindView(totalData.get(position));
        } else if (holder instanceof BabyItemViewHolder) {
            BabyItemViewHolder itemViewHolder = (BabyItemViewHolder) holder;
            itemViewHolder.bindView(position);
        } else if (holder instanceof NoDataViewHolder) {
            NoDataViewHolder noDataViewHolder = (NoDataViewHolder) holder;
            noDataViewHolder.bindView(totalData.get(position));
        } else {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            itemViewHolder.bindView(position);
        }
    }

    @Override
    public int getItemCount() {
        return totalData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Header rows are split by name: the synthetic no-data bean is a header named "no_data",
        // and every other header gets the section title layout. Any non-header type other than
        // "share", custom albums included, gets the ITEM layout.
        if ("header".equals(totalData.get(position).getType())) {
            if ("no_data".equals(totalData.get(position).getName())) {
                return NO_DATA;
            } else {
                return HEADER;
            }

        } else if (totalData.get(position).getType().equals("share")) {
            return BABY_ITEM;
        } else {
            return ITEM;
        }
    }

    private void generateData(List<BabyFirstClassAlbumListBean.AllAlbumListBean> tmpData) {
        // A null list keeps the previous rows. An empty list clears everything and, unless
        // operateType is 2 or 3, leaves only the no-data row.
        if (tmpData == null || tmpData.size() < 0) return;
        babyData.clear();
        customData.clear();
        totalData.clear();
        // Both section headers are created together only the first time; later rebuilds reuse the
        // same bean objects.
        if (babyAlbumHeader == null) {
            babyAlbumHeader = new BabyFirstClassAlbumListBean.AllAlbumListBean();
            babyAlbumHeader.setType("header");
            babyAlbumHeader.setName(mContext.getString(R.string.baby_album));
            customAlbumHeader = new BabyFirstClassAlbumListBean.AllAlbumListBean();
            customAlbumHeader.setType("header");
            customAlbumHeader.setName(mContext.getString(R.string.custom_album));
        }

        // Pads each cover list in place. An empty list gets one blank entry so the single-cover
        // layout is used, and a list of two or three gets blanks up to four so each grid cell has
        // an entry; a single picture stays single. Running this again on the same beans changes
        // nothing, because padded lists already hold one or at least four entries.
        for (BabyFirstClassAlbumListBean.AllAlbumListBean albumListBean : tmpData) {
            if (albumListBean.getPic_url_list().size() == 0) {
                albumListBean.getPic_url_list().add(new BabyFirstClassAlbumListBean.AllAlbumListBean.PicUrlListBean());
            } else if (albumListBean.getPic_url_list().size() > 1) {
                for (int i = albumListBean.getPic_url_list().size(); i < 4; i++) {
                    albumListBean.getPic_url_list().add(new BabyFirstClassAlbumListBean.AllAlbumListBean.PicUrlListBean());
                }
            }
            // System albums are always dropped and shared albums always kept; every other type is
            // kept only when operateType is neither 2 nor 3.
            if (!"system".equals(albumListBean.getType())) {
                if ("share".equals(albumListBean.getType())) {
                    babyData.add(albumListBean);
                } else if (operateType != 2 && operateType != 3) {
                    customData.add(albumListBean);
                }

            }

        }

        // A section header is added only when its section has albums, so no empty header row
        // appears.
        if (babyData.size() != 0) {
            totalData.add(babyAlbumHeader);
            totalData.addAll(babyData);
        }
        if (customData.size() != 0) {
            totalData.add(customAlbumHeader);
            totalData.addAll(customData);
        } else {
            // When there are no custom albums, the no-data row takes the custom header's place,
            // except when operateType excludes custom albums altogether.
            if (operateType != 2 && operateType != 3) {
                if (noDataHeader == null) {
                    noDataHeader = new BabyFirstClassAlbumListBean.AllAlbumListBean();
                    noDataHeader.setType("header");
                    noDataHeader.setName("no_data");
                }

                totalData.add(noDataHeader);
            }


        }


    }


    /**
     * Row shown when there are no custom albums. It is always titled with the custom-album string
     * and offers Create, which casts mContext to HSBabyImageAddedToAlbumActivity and calls
     * createAlbum.
     */
    private class NoDataViewHolder extends RecyclerView.ViewHolder {
        private TextView title, tvCreate;

        NoDataViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_header);
            tvCreate = itemView.findViewById(R.id.tv_no_create);
        }

        public void bindView(BabyFirstClassAlbumListBean.AllAlbumListBean data) {
            title.setText(mContext.getString(R.string.custom_album));
            // getItemViewType sends only beans named "no_data" to this holder, so this branch runs
            // on every bind.
            if (data.getName().equals("no_data")) {
                tvCreate.setText(R.string.create);
                tvCreate.setVisibility(View.VISIBLE);
                tvCreate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((HSBabyImageAddedToAlbumActivity) mContext).createAlbum();
                    }
                });
            }
        }

    }

    /**
     * Title row for both section headers. Views are recycled between the shared and custom
     * headers, so the Create button's visibility is set on both branches.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView title, tvCreate;

        HeaderViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_header);
            tvCreate = itemView.findViewById(R.id.tv_allselect);
        }

        public void bindView(BabyFirstClassAlbumListBean.AllAlbumListBean data) {
            title.setText(data.getName());
            // The custom header is recognised by its localized title, so customAlbumHeader's name must
            // stay R.string.custom_album for Create to appear.
            if (data.getName().equals(mContext.getString(R.string.custom_album))) {
                tvCreate.setText(R.string.create);
                tvCreate.setVisibility(View.VISIBLE);
                tvCreate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((HSBabyImageAddedToAlbumActivity) mContext).createAlbum();
                    }
                });
            } else {
                tvCreate.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Row for a custom album. An album with one picture entry gets a single large cover; otherwise
     * it gets a 2x2 grid whose cells each round one outer corner, so together they form a rounded
     * square.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private TextView albumName;
        private View cover;
        private TextView albumCount;
        private ImageView imgDelete;
        private LinearLayout grid;
        /**
         * Grid cells in reading order: picture entry i goes to imageViews[i], so the holder has
         * room for four entries.
         */
        private int[] viewId = {R.id.img1, R.id.img2, R.id.img3, R.id.img4};
        private final int COUNT = viewId.length;
        private ImageView[] imageViews = new ImageView[COUNT];
        private LinearLayout root1;
        private LinearLayout root4;
        private ImageView imageView;
        private LinearLayout root;
        /**
         * Radius-16 transformations. ALL is used for the single cover and for default images; the
         * other four round only the outer corner of cells 0 to 3 (top-left, top-right,
         * bottom-left, bottom-right).
         */
        RoundCornersTransformation transformation = new RoundCornersTransformation(mContext, 16, RoundCornersTransformation.CornerType.ALL);
        RoundCornersTransformation transformation0 = new RoundCornersTransformation(mContext, 16, RoundCornersTransformation.CornerType.LEFT_TOP);
        RoundCornersTransformation transformation1 = new RoundCornersTransformation(mContext, 16, RoundCornersTransformation.CornerType.RIGHT_TOP);
        RoundCornersTransformation transformation2 = new RoundCornersTransformation(mContext, 16, RoundCornersTransformation.CornerType.LEFT_BOTTOM);
        RoundCornersTransformation transformation3 = new RoundCornersTransformation(mContext, 16, RoundCornersTransformation.CornerType.RIGHT_BOTTOM);

        ItemViewHolder(View itemView) {
            super(itemView);
            albumName = itemView.findViewById(R.id.album_name);
            albumCount = itemView.findViewById(R.id.album_count);
            cover = itemView.findViewById(R.id.cover);
            imgDelete = itemView.findViewById(R.id.delete);
            grid = itemView.findViewById(R.id.grid);
            for (int i = 0; i < COUNT; i++) {
                imageViews[i] = itemView.findViewById(viewId[i]);
            }
            root1 = itemView.findViewById(R.id.root1);
            root4 = itemView.findViewById(R.id.root4);
            imageView = itemView.findViewById(R.id.img);
            root = itemView.findViewById(R.id.root);
        }

        public LinearLayout getGrid() {
            return grid;
        }

        /**
         * Takes the bean from totalData rather than from onBindViewHolder. Known album keys such
         * as "screenshot" or "selfie" are shown as localized strings, other names as they are, and
         * a null name falls back to R.string.album.
         */
        public void bindView(final int position) {
            BabyFirstClassAlbumListBean.AllAlbumListBean data = totalData.get(position);
            itemView.setTag(data.getAlbum_id());
            if (data.getName() != null) {
                String tmpName = data.getName();
                switch (data.getName()) {
                    case "screenshot":
                        tmpName = mContext.getString(R.string.screenshot);
                        break;
                    case "selfie":
                        tmpName = mContext.getString(R.string.selfie);
                        break;
                    case "addtime":
                        tmpName = mContext.getString(R.string.addtime);
                        break;
                    case "dev":
                        tmpName = mContext.getString(R.string.dev);
                        break;
                    case "address":
                        tmpName = mContext.getString(R.string.address);
                        break;
                    case "collection":
                        tmpName = mContext.getString(R.string.collection);
                        break;
                }
                albumName.setText(tmpName);
            } else {
                albumName.setText(R.string.album);
            }

            albumCount.setText(data.getCount());
            setImagesData(data.getPic_url_list(), mDevice);
            if (data.getAlbum_id().equals(albumId)) {//相册内，不可点击
                // Both the alpha and the listener are set on each branch because holders are
                // recycled and would otherwise keep the previous row's dimming or click handler.
                itemView.setAlpha(0.5f);
                grid.setOnClickListener(null);
            } else {
                itemView.setAlpha(1f);
                // The listener reads totalData at the bound position when tapped, so it reports
                // the type and id of whatever row sits at that index at that moment. Taps do
                // nothing unless mContext is HSBabyImageAddedToAlbumActivity.
                grid.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mContext instanceof HSBabyImageAddedToAlbumActivity) {
                            if (includeAnimation) {
                                if (mContext instanceof HSBabyImageAddedToAlbumActivity)
                                    ((HSBabyImageAddedToAlbumActivity) mContext).setCantClick();
                                ((HSBabyImageAddedToAlbumActivity) mContext).addToAlbumSerially(totalData.get(position).getType(), totalData.get(position).getAlbum_id(), position);
                            } else {
                                ((HSBabyImageAddedToAlbumActivity) mContext).addToAlbum(totalData.get(position).getAlbum_id());
                            }
                        }
                    }
                });
            }

        }

        /**
         * Plays a fly-to-album effect. Each image from the activity's getEndImageView gets a 34 dp
         * copy added to the activity root, which travels along a curve to the bottom centre of
         * next while shrinking to nothing; the activity finishes once every copy has landed. The
         * animator array has four slots, so the list must hold at most four images.
         */
        private void startAnimation(LinearLayout next) {
            int[] startLoction = new int[2];//一个整型数组用来存储按钮的坐标
            int[] endLoction = new int[2];//一个整型数组用来存储按钮的坐标
            if (mContext instanceof HSBabyImageAddedToAlbumActivity) {
                final HSBabyImageAddedToAlbumActivity activity = ((HSBabyImageAddedToAlbumActivity) mContext);
                final List<ImageView> list = activity.getEndImageView();
                // Every copy starts from the last image's window position, not from its own source
                // image.
                ImageView startImg = list.get(list.size() - 1);
                startImg.getLocationInWindow(startLoction);//获得view在window中的位置，放到startLoction中
                final float startX = startLoction[0];
                final float startY = startLoction[1];
                activity.getImageParent().getLocationInWindow(endLoction);
                final ValueAnimator[] valueAnimators = new ValueAnimator[4];
                for (int j = 0; j < list.size(); j++) {
                    int[] locations = new int[2];
                    next.getLocationInWindow(locations);

                    final ImageView goods = new ImageView(mContext);
                    goods.setImageDrawable(list.get(j).getDrawable());
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dipToPx(mContext, 34), dipToPx(mContext, 34));
                    activity.getRoot().addView(goods, layoutParams);//添加一个看起来和按钮相同的小球
                    //记录小球的贝塞尔终点的坐标
                    final float endX = locations[0] + next.getMeasuredWidth() / 2;
                    final float endY = locations[1] + next.getMeasuredHeight();
                    //创建弧形path，直接传入要的贝塞尔曲线的起点和终点坐标
                    Path path = new Path();
                    path.moveTo(startX, startY);
                    // The control point has the midpoint x and the start y, so the copy leaves
                    // moving horizontally and then bends toward the target.
                    path.quadTo((startX + endX) / 2, startY, endX, endY);
                    //创建测量对象
                    final PathMeasure pathMeasure = new PathMeasure(path, false);
                    //ofFloat里面的参数最大值就是path的总长度
                    valueAnimators[j] = ValueAnimator.ofFloat(0, pathMeasure.getLength());
                    // Each flight lasts 777 ms and, with the linear interpolator, moves at
                    // constant speed along the path.
                    valueAnimators[j].setDuration(700 + 77);
                    LinearInterpolator interpolator = new LinearInterpolator();
                    valueAnimators[j].setInterpolator(interpolator);
                    final float[] mCurrentPosition = new float[2];//当前的位置，就是贝塞尔曲线上点的xy坐标
                    valueAnimators[j].addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            //获得当前在path上走过的距离
                            float value = (Float) animation.getAnimatedValue();
                            // Size shrinks linearly with distance travelled: halfway along, the
                            // factor is 0.5 and the copy is 17 dp. The int cast truncates, so near
                            // the end the size drops to 0 dp.
                            int width = (int) ((1 - value / pathMeasure.getLength()) * 34);
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) goods.getLayoutParams();
                            layoutParams.width = dipToPx(mContext, width);
                            layoutParams.height = dipToPx(mContext, width);
                            goods.setLayoutParams(layoutParams);
                            //获取当前的xy的值
                            //mCurrentPosition在下面getPosTan方法调用后，就会被重新的赋值。它是一个长度为2的float数组
                            pathMeasure.getPosTan(value, mCurrentPosition, null);
                            //设置到图片的x和y，这样小球就可以按照path的移动而移动了

                            goods.setX(mCurrentPosition[0]);
                            goods.setY(mCurrentPosition[1]);
                        }
                    });
                    // CustomListener carries j, so the start callback hides the matching source
                    // image just as its copy begins to move.
                    valueAnimators[j].addListener(new CustomListener(j) {

                        @Override
                        void onAnimationStart(int index) {
                            list.get(index).setVisibility(View.GONE);
                            KLog.e("wzy6  setVisibility(GONE)", System.currentTimeMillis());
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            activity.getRoot().removeView(goods);
                            // finishedCount is a holder field shared by all animators of this run;
                            // the activity finishes once it reaches the list size.
                            finishedCount++;
                            if (finishedCount >= list.size()) {
                                ((HSBabyImageAddedToAlbumActivity) mContext).finish();
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }

                    });


                }
                // The Timer runs its task on a background thread, so each start is posted to the
                // main looper, where the animator and its view updates must run.
                final Handler handler = new Handler(Looper.getMainLooper());
                // index walks from the last image down to 0. Three images start animators 2, 1 and
                // 0 about 0, 20 and 40 ms apart, and the timer is cancelled once index drops below
                // 0.
                index = list.size() - 1;
                final Timer timer = new Timer();
                // 从最后一张开始，每隔INTERVAL毫秒依次启动动画
                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                KLog.e("wzy6  animator.start()", System.currentTimeMillis());
                                valueAnimators[index].start();
                                index--;
                                if (index < 0) {
                                    timer.cancel();
                                }
                            }
                        });

                    }
                }, 0, INTERVAL);
            }

        }

        /**
         * Shared by startAnimation's timer runnable and listeners: index is the next animator to
         * start, and finishedCount is the number of copies that have landed.
         */
        int index;
        int finishedCount;

        /**
         * psize is written to the adapter-wide mDevice, which all holders read when building URLs.
         * A null or empty list leaves the views untouched; lists padded by generateData are never
         * empty.
         */
        public void setImagesData(List<BabyFirstClassAlbumListBean.AllAlbumListBean.PicUrlListBean> picUrlList, int psize) {
            mDevice = psize;
            if (picUrlList != null && !picUrlList.isEmpty()) {
                layoutChildrenView(picUrlList);
            }
        }

        /**
         * For each entry it works out the load URL, then picks the single-cover or grid layout
         * from the list size. The local imageView hides the field of the same name, which is why
         * the single cover uses this.imageView.
         */
        private void layoutChildrenView(List<BabyFirstClassAlbumListBean.AllAlbumListBean.PicUrlListBean> picUrlList) {

            int size = picUrlList.size();
            for (int i = 0; i < size; i++) {
                ImageView imageView = imageViews[i];
                // An entry whose pic_url is "default" shows the bundled default album image
                // instead of a download.
                boolean isDefault = "default".equals(picUrlList.get(i).getPic_url());
                String url = picUrlList.get(i).getPic_url();
                String thumBmail;
                // mDevice is compared with the string resource id itself. In that case the path
                // gets the prefix "/drives/" and is URL-encoded (e.g. "a b.jpg" becomes
                // "%2Fdrives%2Fa+b.jpg") as the path parameter of the gateway's get_thumbnail
                // request, along with the access token. UTF-8 is always supported, but if the
                // catch ran, the return would leave the remaining slots unbound.
                if (mDevice == R.string.h100) {
                    String urlEncode;
                    try {
                        urlEncode = URLEncoder.encode("/drives/" + picUrlList.get(i).getPic_url(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        return;
                    }
                    thumBmail = saveGateway + "/rest/1.1/file?access_token=" + h100AccessToken
                            + "&action=get_thumbnail&quality=1&path="
                            + urlEncode;
                    url = thumBmail;
                }
                // A one-entry list shows only the large cover (root1) with all corners rounded and
                // hides the grid (root4); both visibilities are set because the holder may have
                // shown the other mode before.
                if (size == 1) {
                    root1.setVisibility(View.VISIBLE);
                    root4.setVisibility(View.GONE);
                    if (isDefault) {
                        Glide
                                .with(mContext)
                                .load(R.mipmap.pho_alb_def)
                                .dontAnimate()
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .bitmapTransform(new CenterCrop(mContext), transformation)
                                .placeholder(R.mipmap.g_pic_def)
                                .into(this.imageView);
                    } else {
                        Glide.with(mContext)
                                .load(url)
                                .dontAnimate()
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .bitmapTransform(new CenterCrop(mContext), transformation)
                                .placeholder(R.mipmap.g_pic_def)
                                .into(this.imageView);
                    }

                } else {
                    // In grid mode, entry i goes to cell i with that cell's corner transformation,
                    // while default entries use the all-corner transformation.
                    root1.setVisibility(View.GONE);
                    root4.setVisibility(View.VISIBLE);
                    switch (i) {
                        case 0:
                            if (isDefault) {
                                Glide.with(mContext)
                                        .load(R.mipmap.pho_alb_def)
                                        .dontAnimate()
                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                        .bitmapTransform(new CenterCrop(mContext), transformation)
                                        .placeholder(R.mipmap.g_pic_def)
                                        .into(imageView);
                            } else {
                                // The signature adds the slot index to the cache key, so the same
                                // URL in two cells, each cropped with a different corner, is
                                // cached as separate entries.
                                Glide.with(mContext)
                                        .load(url)
                                        .dontAnimate()
                                        .signature(new StringSignature(url + i))
                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                        .bitmapTransform(new CenterCrop(mContext), transformation0)
                                        .placeholder(R.mipmap.g_pic_def)
                                        .into(imageView);
                            }
                            break;
                        case 1:
                            if (isDefault) {
                                Glide.with(mContext)
                                        .load(R.mipmap.pho_alb_def)
                                        .dontAnimate()
                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                        .bitmapTransform(new CenterCrop(mContext), transformation)
                                        .placeholder(R.mipmap.g_pic_def)
                                        .into(imageView);
                            } else {
                                Glide.with(mContext)
                                        .load(url)
                                        .dontAnimate()
                                        .signature(new StringSignature(url + i))
                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                        .bitmapTransform(new CenterCrop(mContext), transformation1)
                                        .placeholder(R.mipmap.g_pic_def)
                                        .into(imageView);
                            }
                            break;
                        case 2:
                            if (isDefault) {
                                Glide.with(mContext)
                                        .load(R.mipmap.pho_alb_def)
                                        .dontAnimate()
                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                        .bitmapTransform(new CenterCrop(mContext), transformation)
                                        .placeholder(R.mipmap.g_pic_def)
                                        .into(imageView);
                            } else {
                                Glide.with(mContext)
                                        .load(url)
                                        .dontAnimate()
                                        .signature(new StringSignature(url + i))
                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                        .bitmapTransform(new CenterCrop(mContext), transformation2)
                                        .placeholder(R.mipmap.g_pic_def)
                                        .into(imageView);
                            }
                            break;
                        case 3:
                            if (isDefault) {
                                Glide.with(mContext)
                                        .load(R.mipmap.pho_alb_def)
                                        .dontAnimate()
                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                        .bitmapTransform(new CenterCrop(mContext), transformation)
                                        .placeholder(R.mipmap.g_pic_def)
                                        .into(imageView);
                            } else {
                                Glide.with(mContext)
                                        .load(url)
                                        .dontAnimate()
                                        .signature(new StringSignature(url + i))
                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                        .bitmapTransform(new CenterCrop(mContext), transformation3)
                                        .placeholder(R.mipmap.g_pic_def)
                                        .into(imageView);
                            }
                            break;
                    }

                }
            }


        }

        /**
         * Hides the cover overlay and the delete icon; setEnabled below shows both again.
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


    public int getShadowWidth() {
        return 4;
    }

    /**
     * Listener base that stores the animator index it belongs to and turns the platform's
     * onAnimationStart(Animator) into onAnimationStart(int), leaving end, cancel and repeat to the
     * subclass.
     */
    private abstract class CustomListener implements Animator.AnimatorListener {
        int index;

        CustomListener(int index) {
            this.index = index;
        }

        @Override
        public void onAnimationStart(Animator animator) {
            onAnimationStart(index);
        }

        abstract void onAnimationStart(int index);
    }


    /**
     * Converts dp to pixels, rounding half up: 34 dp at density 2.75 gives 93.5 + 0.5 = 94 px.
     */
    private int dipToPx(Context context, float dip) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }

    /****************************baby*********************************/

    public class BabyItemViewHolder extends RecyclerView.ViewHolder {

        /**
         * Holder for shared albums: one large cover plus small thumbnails, with name and count
         * views whose ids differ from the custom-album layout.
         */
        private TextView albumName;
        private TextView albumCount;
        private LinearLayout grid;
        private int[] viewId = {R.id.img1, R.id.img2, R.id.img3, R.id.img4};
        private final int COUNT = viewId.length;
        private ImageView[] imageViews = new ImageView[COUNT];
        private ImageView imageView;

        BabyItemViewHolder(View itemView) {
            super(itemView);
            albumName = itemView.findViewById(R.id.baby_name);
            albumCount = itemView.findViewById(R.id.count);
            grid = itemView.findViewById(R.id.grid);
            for (int i = 0; i < COUNT; i++) {
                imageViews[i] = itemView.findViewById(viewId[i]);
            }
            imageView = itemView.findViewById(R.id.img);
        }

        public LinearLayout getGrid() {
            return grid;
        }

        /**
         * Applies the same naming, dimming and click rules as ItemViewHolder.bindView; only the
         * cover layout differs.
         */
        public void bindView(final int position) {
            BabyFirstClassAlbumListBean.AllAlbumListBean data = totalData.get(position);
            itemView.setTag(data.getAlbum_id());
            if (data.getName() != null) {
                String tmpName = data.getName();
                switch (data.getName()) {
                    case "screenshot":
                        tmpName = mContext.getString(R.string.screenshot);
                        break;
                    case "selfie":
                        tmpName = mContext.getString(R.string.selfie);
                        break;
                    case "addtime":
                        tmpName = mContext.getString(R.string.addtime);
                        break;
                    case "dev":
                        tmpName = mContext.getString(R.string.dev);
                        break;
                    case "address":
                        tmpName = mContext.getString(R.string.address);
                        break;
                    case "collection":
                        tmpName = mContext.getString(R.string.collection);
                        break;
                }
                albumName.setText(tmpName);
            } else {
                albumName.setText(R.string.album);
            }
            albumCount.setText(data.getCount());
            setImagesData(data.getPic_url_list(), mDevice);
            if (data.getAlbum_id().equals(albumId)) {//相册内，不可点击
                itemView.setAlpha(0.5f);
                grid.setOnClickListener(null);
            } else {
                itemView.setAlpha(1f);
                grid.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mContext instanceof HSBabyImageAddedToAlbumActivity) {
                            if (includeAnimation) {
                                if (mContext instanceof HSBabyImageAddedToAlbumActivity)
                                    ((HSBabyImageAddedToAlbumActivity) mContext).setCantClick();
                                ((HSBabyImageAddedToAlbumActivity) mContext).addToAlbumSerially(totalData.get(position).getType(), totalData.get(position).getAlbum_id(), position);
                            } else {
                                ((HSBabyImageAddedToAlbumActivity) mContext).addToAlbum(totalData.get(position).getAlbum_id());
                            }
                        }
                    }
                });
            }

        }

        /**
         * Writes psize into the adapter-wide mDevice, like the custom holder does. After
         * generateData the list holds one entry or at least four.
         */
        public void setImagesData(List<BabyFirstClassAlbumListBean.AllAlbumListBean.PicUrlListBean> picUrlList, int psize) {
            mDevice = psize;
            if (picUrlList != null && !picUrlList.isEmpty()) {
                layoutChildrenView(picUrlList);
            }
        }

        /**
         * Entry 0 always goes to the large cover with a plain centre crop and no rounding. Entries
         * 1 to 3 go to img1 to img3 through imageViews[i - 1], so with a padded list of four
         * entries img4 is left untouched.
         */
        private void layoutChildrenView(List<BabyFirstClassAlbumListBean.AllAlbumListBean.PicUrlListBean> picUrlList) {

            int size = picUrlList.size();
            for (int i = 0; i < size; i++) {
                if (i == 0) {
                    boolean isDefault = "default".equals(picUrlList.get(i).getPic_url());
                    String url = picUrlList.get(i).getPic_url();
                    String thumBmail;
                    // Builds the same gateway thumbnail URL as the custom holder; if the encoding
                    // failed, the return would skip the remaining entries.
                    if (mDevice == R.string.h100) {
                        String urlEncode;
                        try {
                            urlEncode = URLEncoder.encode("/drives/" + picUrlList.get(i).getPic_url(), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            return;
                        }
                        thumBmail = saveGateway + "/rest/1.1/file?access_token=" + h100AccessToken
                                + "&action=get_thumbnail&quality=1&path="
                                + urlEncode;
                        url = thumBmail;
                    }

                    // For the cover, a "default" entry shows the bundled default album image.
                    if (isDefault) {
                        Glide.with(mContext)
                                .load(R.mipmap.pho_alb_def)
                                .dontAnimate()
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .placeholder(R.mipmap.g_pic_def)
                                .centerCrop()
                                .into(imageView);
                    } else {
                        Glide.with(mContext)
                                .load(url)
                                .dontAnimate()
                                .signature(new StringSignature(url + i))
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .centerCrop()
                                .placeholder(R.mipmap.g_pic_def)
                                .into(imageView);

                    }
                } else {
                    ImageView imageView = imageViews[i - 1];
                    boolean isDefault = "default".equals(picUrlList.get(i).getPic_url());
                    String url = picUrlList.get(i).getPic_url();
                    String thumBmail;
                    if (mDevice == R.string.h100) {
                        String urlEncode;
                        try {
                            urlEncode = URLEncoder.encode("/drives/" + picUrlList.get(i).getPic_url(), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            return;
                        }
                        thumBmail = saveGateway + "/rest/1.1/file?access_token=" + h100AccessToken
                                + "&action=get_thumbnail&quality=1&path="
                                + urlEncode;
                        url = thumBmail;
                    }
                    // Default entries get no load request in the small cells, so such a cell keeps
                    // its current drawable.
                    if (!isDefault) {
                        Glide.with(mContext)
                                .load(url)
                                .dontAnimate()
                                .signature(new StringSignature(url + i))
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .placeholder(R.mipmap.g_pic_def)
                                .centerCrop()
                                .into(imageView);

                    }

                }
            }


        }


    }
}
