/*
 * Lets the user pick a device album for the photos held in the app-wide operation data, create a
 * new album, and send the photos there. initData fetches the album list into a two-column grid and
 * fills up to four header thumbnails from picList; the add methods read picList, so initData has
 * to run first. Photos are posted with the insert_into_album action, either all at once or in
 * windows of 50 tracked by addRequestFinishedPhotosCount. When sending ends, startAnimation flies
 * copies of the visible thumbnails into the target album tile, blocking touches through cantClick,
 * and the activity finishes once every copy lands. The gateway and token are resolved lazily and
 * cached in fields shared by all the request methods.
 */
package com.jalvora.histor.ui.activities;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.RxJava.CreateAlbumReplyBean;
import com.jalvora.histor.bean.RxJava.InsertIntoAlbumReply;
import com.jalvora.histor.bean.h100.AlbumOperateBean;
import com.jalvora.histor.bean.h100.FirstClassAlbumListBean;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.loader.CommonHandleObserver;
import com.jalvora.histor.loader.FirstAlbumService;
import com.jalvora.histor.loader.RetrofitFirstAlbumServiceManager;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.adapters.album.ImageAddToAlbumAdapter;
import com.jalvora.histor.ui.view.DialogCanDetectTouchOutside;
import com.jalvora.histor.ui.view.GridSpacingItemDecoration;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.jalvora.histor.utils.UmAppUtil;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 图片添加到相册选择页面
 */

public class HSImageAddedToAlbumActivity extends Activity {

    TextView tvFinished;
    TextView tvCreate;
    TextView tvNoCreate;
    TextView tvCount;

    RecyclerView recyclerView;

    RelativeLayout rlMyAlbum;
    RelativeLayout rlNoData;
    FrameLayout flContent;

    /**
     * The four header thumbnail slots in display order; addToHeaderImageViews fills them by index
     * and getEndImageView collects the visible ones as animation sources.
     */
    ImageView[] imageViews;
    ImageView imageView1;
    ImageView imageView2;
    ImageView imageView3;
    ImageView imageView4;

    private ImageAddToAlbumAdapter mAdapter;
    /**
     * Gateway address and token, resolved only when still null and then reused by initData and
     * every add method.
     */
    private String mSaveGateway;
    private String mH100AccessToken;

    private RelativeLayout mLoadLayout;
    private TextView mLoadTv;
    private ImageView mLoadImg;
    private RelativeLayout errorLayout;
    private ImageView errorIma;
    private TextView errorMessage;
    private TextView errorReload;

    private AnimationDrawable animaition;

    /**
     * The photos being added, taken from the application's shared operation data in initData; the
     * header count, the request bodies and the batch windows are all derived from it.
     */
    private List<HSFileItemForOperation> picList;
    /**
     * Starts as R.string.h100 and is not reassigned in this class, so addToHeaderImageViews always
     * takes the gateway thumbnail branch.
     */
    int mDevice = R.string.h100;
    private Boolean load = false;

    /**
     * Set once the flight animation starts; while true, dispatchTouchEvent consumes every touch so
     * nothing can be tapped mid-animation.
     */
    private boolean cantClick;
    /*这个页面加载的图片，所在的相册的相册id*/
    String albumId;

    /**
     * Number of thumbnail flights that have ended; once it reaches the number of visible header
     * images, the activity finishes.
     */
    int animationFinishedCount;

    /**
     * INTERVAL is the gap in milliseconds between starting successive flight animations;
     * ONE_STEP_PHOTOS is the most paths sent in one insert request.
     */
    private static final int INTERVAL = 20, ONE_STEP_PHOTOS =50;
    private RelativeLayout imgParent;
    private LinearLayout root;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_added_to_album);
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void setCantClick() {
        cantClick = true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true without calling super swallows the event, so no child view gets it while
        // cantClick is set.
        return cantClick || super.dispatchTouchEvent(ev);
    }

    private void initView() {
        tvFinished = findViewById(R.id.finish);
        tvCreate = findViewById(R.id.tv_create);
        tvNoCreate = findViewById(R.id.tv_no_create);
        tvCount = findViewById(R.id.total_num);

        imageView1 = findViewById(R.id.img1);
        imageView2 = findViewById(R.id.img2);
        imageView3 = findViewById(R.id.img3);
        imageView4 = findViewById(R.id.img4);

        rlMyAlbum = findViewById(R.id.rl_myalbum);
        rlNoData = findViewById(R.id.rl_no_data);
        flContent = findViewById(R.id.fl_content);

        recyclerView = findViewById(R.id.rv_album);

        // The array order matches picList order, so photo i is shown in slot i.
        imageViews = new ImageView[]{imageView1, imageView2, imageView3, imageView4};
        /*加载*/
        mLoadLayout = findViewById(R.id.load_layout);
        mLoadTv = findViewById(R.id.load_tv);
        mLoadImg = findViewById(R.id.load_img);
        mLoadLayout.setVisibility(View.GONE);
        /*错误*/
        errorLayout = findViewById(R.id.err_layout);
        errorIma = findViewById(R.id.err_img);
        errorMessage = findViewById(R.id.err_msg);
        errorReload = findViewById(R.id.reload);
        errorLayout.setVisibility(View.GONE);

        imgParent = (RelativeLayout) findViewById(R.id.img_parent);
        root = findViewById(R.id.root);


        // One shared listener handles the finish button and both create buttons by switching on
        // the view id.
        tvFinished.setOnClickListener(onClickListener);
        tvCreate.setOnClickListener(onClickListener);
        tvNoCreate.setOnClickListener(onClickListener);
    }

    private void initData() {
        if (getIntent() != null){
            // Read before the request so the adapter can be built with this album id.
            albumId = getIntent().getStringExtra("album_id");
        }
        // Hides the grid and error view and shows the loading GIF until the album list answer
        // arrives.
        loadStart();

        if (mSaveGateway == null) {
            mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(
                    HSDeviceManager.SaveGatewayType.HTTP);
        }

        if (mH100AccessToken == null) {
            mH100AccessToken = ToolUtils.getH100Token();
        }
        // With no gateway nothing is requested, and the return also comes before the header
        // thumbnails are filled.
        if (TextUtils.isEmpty(mSaveGateway)) {
            return;
        }

        Map<String, String> h100ParamsMap = new HashMap<>();
        h100ParamsMap.put("access_token", mH100AccessToken);
        h100ParamsMap.put("action", "get_all_album_list");
        String url = mSaveGateway + "/rest/1.1/album";
        HSH100OKHttp.getInstance().get(null, url, h100ParamsMap,
            new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    KLog.e("wzy6 get_all_album_list", response.toString());
                    // The answer can arrive after the user has left; touching views of a finishing
                    // activity is skipped.
                    if (isFinishing()) {
                        return;
                    }
                    Type type = new TypeToken<FirstClassAlbumListBean>() {}.getType();
                    FirstClassAlbumListBean firstClassAlbumListBean = new Gson().fromJson(response.toString(), type);
                    if (firstClassAlbumListBean == null) {
                        loadFinish();
                        loadNoData();
                        return;
                    }
                    // With no album of type custom, the section stays visible but shows the empty
                    // placeholder and create button instead of the grid content.
                    if (isHaveCustom(firstClassAlbumListBean)) {
                        rlMyAlbum.setVisibility(View.VISIBLE);
                    } else {
                        /*没有自定义相册*/
                        loadNoCustomAlbum();
                    }
                    // The first answer builds the adapter, layout manager and spacing decoration
                    // once; any later answer only swaps the data, so decorations are not stacked.
                    if (mAdapter == null) {
                        mAdapter = new ImageAddToAlbumAdapter(HSImageAddedToAlbumActivity.this,
                                firstClassAlbumListBean.getAll_album_list(), R.string.h100, albumId);
                        GridLayoutManager layoutManager = new GridLayoutManager(HSImageAddedToAlbumActivity.this, 2);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.addItemDecoration(new GridSpacingItemDecoration(HSImageAddedToAlbumActivity.this,
                                2,18,18,18,19));
                        recyclerView.setAdapter(mAdapter);
                        recyclerView.setItemAnimator(new DefaultItemAnimator());//加上动画，刷新的时候新项头部飞入会有一点点动画效果
                    } else {
                        mAdapter.setData(firstClassAlbumListBean.getAll_album_list());
                    }
                    loadFinish();
                }

                @Override
                public void onFailure(int statusCode, String responseString) {
                    KLog.e("wzy6 get_all_album_list", responseString);
                    if (isFinishing()) {
                        return;
                    }
                    // On failure only the loading view is hidden; the grid is shown with whatever
                    // it held, which is nothing on the first load.
                    loadFinish();
                }
            });
        // The header is filled independently of the request, which is asynchronous; an empty or
        // missing list leaves all four slots in their layout state.
        picList = HSApplication.getInstance().getmDataForOperation().getFileItems();
        if (picList == null || picList.size() == 0){
            return;
        }
        addToHeaderImageViews();
    }

    /**
     * Replaces the grid with the no-album image and message and hides the reload button and album
     * section.
     */
    public void loadNoData(){
        recyclerView.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        errorIma.setImageResource(R.mipmap.no_album);
        errorMessage.setText(getText(R.string.no_photo));
        errorReload.setVisibility(View.GONE);
        rlMyAlbum.setVisibility(View.GONE);
    }

    /**
     * Hides the grid container and header create button and shows the no-data block, whose own
     * create button is handled by the same listener.
     */
    private void loadNoCustomAlbum() {
        rlMyAlbum.setVisibility(View.VISIBLE);
        tvCreate.setVisibility(View.GONE);
        rlNoData.setVisibility(View.VISIBLE);
        flContent.setVisibility(View.GONE);
    }

    /**
     * Scans the whole list and returns at the first album whose type is exactly custom; an empty
     * list gives false.
     */
    private boolean isHaveCustom(FirstClassAlbumListBean firstClassAlbumListBean) {
        for (FirstClassAlbumListBean.AllAlbumListBean bean : firstClassAlbumListBean.getAll_album_list()) {
            if ("custom".equals(bean.getType())) {
                return true;
            }
        }
        return false;
    }

    private void addToHeaderImageViews() {
        /*添加到的相册最多展示四张图片*/
        tvCount.setText(String.format(getString(R.string.total_num_format), picList.size()+""));
        String token = ToolUtils.getH100Token();
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(
                HSDeviceManager.SaveGatewayType.HTTP);
        // Stops at the fourth photo, so with 10 photos slots 0 to 3 are filled and the rest are
        // only counted; null entries leave their slot hidden and are not shifted into the next
        // slot.
        for (int i = 0; i < picList.size() ; i++) {
            if (i >= imageViews.length) {
                return;
            }
            if (picList.get(i) == null) {
                continue;
            }
            String url;
            if (mDevice == R.string.h100) {
                String path;
                try {
                    // The file path is URL-encoded as UTF-8 because it is placed into the query
                    // string; if encoding fails, this and all later slots stay unfilled.
                    path = URLEncoder.encode(picList.get(i).getFileItem().getFilePath(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return;
                }
                url = gateway+
                        "/rest/1.1/file?access_token="+token+
                        "&action=get_thumbnail&quality=1&path=" + path;
            } else {
                url = picList.get(i).getFileItem().getFilePath();
            }
            // Each filled slot is made visible, which is what getEndImageView later relies on to
            // choose the animation sources.
            Glide.with(this).load(url).placeholder(R.mipmap.g_pic_def).into(imageViews[i]);
            imageViews[i].setVisibility(View.VISIBLE);
        }

    }

    /**
     * The two create buttons lead to the same dialog; the finish button closes the page without
     * adding anything.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            switch (viewId) {
                case R.id.finish:
                    finish();
                    break;
                case R.id.tv_create:
                case R.id. tv_no_create:
                    createAlbum();
                    break;
                default:
                    break;
            }
        }
    };

    private void createAlbum(){
        showCreateAlbumDialog();
    }

    private void showCreateAlbumDialog() {
        // Records an analytics click event before the dialog is built.
        UmAppUtil.onAlbunmClick("create");
        final DialogCanDetectTouchOutside dialog = new DialogCanDetectTouchOutside(this, R.style.Dialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_create_album, null);

        TextView tvTitle = view.findViewById(R.id.title);
        tvTitle.setText(R.string.enter_album_name);
        final EditText editText = view.findViewById(R.id.edit);
        TextView positiveButton = view.findViewById(R.id.positiveButton);
        TextView negativeButton = view.findViewById(R.id.negativeButton);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                String et = editText.getText().toString().trim();
                // Only a name that passes ToolUtils.checkNameValid starts the create request and
                // closes the dialog; an invalid name leaves the dialog open with its text.
                if (ToolUtils.checkNameValid(et)) {
                    justCreateAlbumByRx(et);
                    dialog.dismiss();
                }
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Forces the soft keyboard open 200 ms later, after the dialog window has been shown.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager)editText.getContext().
                        getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
            }
        }, 200);

        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of getCompoundDrawables is the right-hand drawable, used here as a clear
                // button.
                Drawable drawable = editText.getCompoundDrawables()[2];
                //如果右边没有图片，不再处理
                if (drawable == null)
                    return false;
                //如果不是抬起事件，不再处理
                if (event.getAction() != MotionEvent.ACTION_UP)
                    return false;
                // A lift inside the drawable's area clears the text and removes the icon; for a
                // 300 px wide field with 10 px right padding and a 24 px icon, any x above 266
                // counts. Returning false lets the field still handle the touch normally.
                if (event.getX() > editText.getWidth() - editText.getPaddingRight() - drawable.getIntrinsicWidth()){
                    editText.setText("");
                    editText.setCompoundDrawables(null,null,null,null);
                }
                return false;
            }
        });
        dialog.setContentView(view);
        // The dialog is sized to its content and centered, and an outside touch does not cancel
        // it, so only the two buttons close it.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        dialog.onWindowAttributesChanged(params);
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }

    private void justCreateAlbumByRx(String albumName){
        final String  token = ToolUtils.getH100Token();
        // The request itself is subscribed on the io scheduler, the nearest subscribeOn to the
        // source, while results are delivered on the main thread.
        RetrofitFirstAlbumServiceManager.getInstance().create(FirstAlbumService.class)
            .createAlbum(token, albumName).subscribeOn(Schedulers.io())
            .doOnSubscribe(new Consumer<Disposable>() {
                @Override
                public void accept(Disposable disposable) throws Exception {
                    // Shows the loading GIF but keeps the grid visible, because the new album tile
                    // is inserted into it when the answer arrives.
                    loadStartWithRecyclerView();
                }}).subscribeOn(AndroidSchedulers.mainThread())/*doOnSubscribe在AndroidSchedulers.mainThread()里运行，因为它要操作界面*/
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonHandleObserver<CreateAlbumReplyBean>() {

                @Override
                public void onOperationFail(String msg) {
                    // The failure toast is shown even if the activity is finishing; only the view
                    // update is skipped.
                    ToastUtil.showShortToast(R.string.create_album_fail);
                    if (isFinishing()) {
                        return;
                    }
                    loadFinish();
                }

                @Override public void onNext(@NonNull final CreateAlbumReplyBean createAlbumReplyBean) {
                    if (isFinishing()) {
                        return;
                    }
                    loadFinish();
                    // The reply is turned into a list item so it can be inserted at the top
                    // without reloading the whole album list.
                    FirstClassAlbumListBean.AllAlbumListBean itemBean = convertBean(createAlbumReplyBean);
                    //创建相册后，滚动到头部新相册的位置
                    recyclerView.scrollToPosition(0);
                    mAdapter.addData(itemBean, 0);
                    mAdapter.notifyItemInserted(0);
                    // No attached children means the grid had been hidden as empty; it is shown
                    // and the add is delayed by one second, because addToAlbumSerially looks up
                    // child 0 and finishes the activity when there is none.
                    if (recyclerView.getChildCount() == 0){
                        flContent.setVisibility(View.VISIBLE);
                        rlNoData.setVisibility(View.GONE);

                        Observable.timer(1000, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Long>() {
                                @Override public void accept(Long aLong) throws Exception {
                                    addToAlbumSerially(createAlbumReplyBean.getAlbum_id());
                                }
                            });
                    } else {
                        // The new album is at position 0, which is the child
                        // addToAlbumSerially(String) targets.
                        addToAlbumSerially(createAlbumReplyBean.getAlbum_id());
                    }

                }

                @Override
                public void onSubscribe(@NonNull Disposable disposable) {
                }

                @Override
                public void onComplete() {

                }
            });
    }

    /**
     * Builds one flying copy per visible header thumbnail, moves each along a curve into the
     * target grid, and finishes the activity when all have landed.
     */
    private void startAnimation(LinearLayout grid) {
        if (grid == null) {
            finish();
        }
        cantClick = true;
        float[] pos = new float[2];
        int[] location1 = new int[2];
        final List<ImageView> imageViewList = getEndImageView();
        // With no visible thumbnails there is nothing to fly, so the page closes at once.
        if (imageViewList.size() == 0) {
            finish();
            return;
        }
        /*选取最后一张可见图片作为动画起点*/
        final ImageView referenceImg = imageViewList.get(imageViewList.size() - 1);
        final int[] referenceImgLocation = new int[2];
        referenceImg.getLocationInWindow(referenceImgLocation);
        final float startX = referenceImgLocation[0];
        final float startY = referenceImgLocation[1];

        getImageParent().getLocationInWindow(location1);

        // Four slots cover the most header images possible; only the first imageViewList.size()
        // entries are filled and started.
        final ValueAnimator[] valueAnimators = new ValueAnimator[4];
        for (int i = 0; i < imageViewList.size(); i++) {
            int[] location = new int[2];
            grid.getLocationInWindow(location);
            final ImageView goods = new ImageView(this);
            goods.setImageDrawable(imageViewList.get(i).getDrawable());
            // Each copy starts at 34 dp square and is added to the root so it can be positioned
            // freely with setX and setY.
            LinearLayout.LayoutParams relativeLayoutParams = new LinearLayout.LayoutParams(dipToPx(this, 34), dipToPx(this, 34));
            getRoot().addView(goods, relativeLayoutParams);

            // The end point is the horizontal center of the target grid's bottom edge, in the same
            // window coordinates as the start.
            final float endX = location[0] + grid.getMeasuredWidth() / 2;
            final float endY = location[1] + grid.getMeasuredHeight();
            final Path path = new Path();
            //Using a quadratic curve
            path.moveTo(startX, startY);
            // The control point sits halfway across at the start height, so the copy first travels
            // sideways and then curves down onto the tile.
            path.quadTo((startX + endX)/2, startY, endX, endY);
            final PathMeasure pathMeasure = new PathMeasure(path, false);

            // Animates the distance along the curve from 0 to its full length over 777 ms at
            // constant speed.
            valueAnimators[i] = ValueAnimator.ofFloat(0, pathMeasure.getLength());
            valueAnimators[i].setDuration(777);
            valueAnimators[i].setInterpolator(new LinearInterpolator());
            valueAnimators[i].addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    // The size shrinks linearly with distance: halfway along, 34 × (1 − 0.5) gives
                    // 17 dp; at the end it reaches 0.
                    int dip = (int)(34 *(1 - value / pathMeasure.getLength()));
                    LinearLayout.LayoutParams relativeLayoutParams = (LinearLayout.LayoutParams) goods.getLayoutParams();
                    //LinearLayout的布局实现方式不需要设置margin,避免了找准参照点的麻烦

                    relativeLayoutParams.width = dipToPx(HSImageAddedToAlbumActivity.this, dip);
                    relativeLayoutParams.height = dipToPx(HSImageAddedToAlbumActivity.this, dip);
                    goods.setLayoutParams(relativeLayoutParams);
                    // getPosTan converts the distance into an x,y point on the curve, which
                    // becomes the copy's position.
                    pathMeasure.getPosTan(value, pos, null);
                    goods.setX(pos[0]);
                    goods.setY(pos[1]);
                }
            });
            valueAnimators[i].addListener(new CustomListener(i) {
                @Override
                void onAnimationStart(int position) {
                    // Hides the source thumbnail as its copy starts, so the image appears to leave
                    // the header.
                    imageViewList.get(position).setVisibility(View.GONE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The copy is removed from the root when done; once the finished count reaches
                    // the number of copies, the activity closes.
                    getRoot().removeView(goods);
                    animationFinishedCount ++;
                    if (animationFinishedCount >= imageViewList.size()) {
                        finish();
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
        // The Timer thread only posts to the main looper, because animators and views must be used
        // on the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        // Animators start from the last index down to 0, one every INTERVAL ms; with four copies
        // they start at about 0, 20, 40 and 60 ms, and the next tick finds i below 0 and cancels
        // the timer.
        i = imageViewList.size() - 1;
        final Timer timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (i < 0) {
                            timer.cancel();
                            return;
                        }
                        valueAnimators[i].start();
                        i--;
                    }
                });
            }
        }, 0, INTERVAL);
    }

    /**
     * Countdown index shared between startAnimation and its timer task; it is a field because the
     * anonymous Runnable changes it on each tick.
     */
    int i;
    private int dipToPx(Context context, float dipValue){
        float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 34 dp at density 2.0 gives 68.5, truncated to 68 px.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Returns the visible header slots in slot order, between zero and four of them; the local
     * list hides the field of the same name.
     */
    public List<ImageView> getEndImageView() {
        List<ImageView> imageViews = new ArrayList<>();
        for (ImageView imageView : this.imageViews) {
            if (imageView.getVisibility() == View.VISIBLE) {
                imageViews.add(imageView);
            }
        }
        return imageViews;
    }

    /**
     * Keeps the animator's index so the start callback can tell which header thumbnail to hide;
     * subclasses supply the indexed start hook.
     */
    private abstract class CustomListener implements Animator.AnimatorListener {
        int position;

        CustomListener(int position) {
            this.position = position;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            onAnimationStart(position);
        }

        abstract void onAnimationStart(int position);
    }

    /**
     * Builds a list item from the create reply with count "0" and one empty PicUrlListBean in its
     * picture list, ready for insertion at position 0.
     */
    private FirstClassAlbumListBean.AllAlbumListBean convertBean(CreateAlbumReplyBean createAlbumReplyBean) {
        FirstClassAlbumListBean.AllAlbumListBean itemBean = new FirstClassAlbumListBean.AllAlbumListBean();
        itemBean.setName(createAlbumReplyBean.getName());
        itemBean.setCount("0");
        itemBean.getPic_url_list().add(new FirstClassAlbumListBean.AllAlbumListBean.PicUrlListBean());
        itemBean.setAlbum_id(createAlbumReplyBean.getAlbum_id());
        itemBean.setType(createAlbumReplyBean.getType());
        return itemBean;
    }




    /**
     * Sends every photo in a single insert_into_album POST whose JSON body is the URL-encoded path
     * list.
     */
    public void addToAlbum(final String targetAlbumId){
        loadStartWithRecyclerView();
        AlbumOperateBean bean = convertToBean();
        Type type = new TypeToken<AlbumOperateBean>() {}.getType();
        String body = new Gson().toJson(bean, type);

        if (mSaveGateway == null) {
            mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(
                    HSDeviceManager.SaveGatewayType.HTTP);
        }

        if (mH100AccessToken == null) {
            mH100AccessToken = ToolUtils.getH100Token();
        }
        if (TextUtils.isEmpty(mSaveGateway)) {
            return;
        }

        Map<String, String> h100ParamsMap = new HashMap<>();
        h100ParamsMap.put("access_token", mH100AccessToken);
        h100ParamsMap.put("action", "insert_into_album");/*这个是网络请求的参数*/
        h100ParamsMap.put("album_id", targetAlbumId);
        String url = mSaveGateway + "/rest/1.1/album";
        HSH100OKHttp h100OKHttp = HSH100OKHttp.getInstance();
        h100OKHttp.post(this, url, h100ParamsMap, body,
            new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    KLog.e("wzy6 insert_into_album", response.toString());
                    if (isFinishing()) {
                        return;
                    }
                    // On success the grid's first attached child is taken as the target tile; if
                    // none is attached, the activity finishes without animation.
                    loadFinish();

                    View firstChild = recyclerView.getChildAt(0);
                    if (firstChild == null){
                        /*没有可见的相册项，无法显示添加动画*/
                        finish();
                        return;
                    }
                    ImageAddToAlbumAdapter.ItemViewHolder viewHolder = (ImageAddToAlbumAdapter.ItemViewHolder)
                        recyclerView.getChildViewHolder(firstChild);
                    startAnimation(viewHolder.getGrid());

                }

                @Override
                public void onFailure(int statusCode, String responseString) {
                    KLog.e("wzy6 insert_into_album", responseString);
                    // The failure toast is shown even when finishing, and the page stays open with
                    // the grid visible.
                    ToastUtil.showShortToast(R.string.add_to_album_fail);
                    if (isFinishing()) {
                        return;
                    }
                    loadFinish();
                }
            });
    }

    /**
     * Number of photos whose batch request has returned, success or failure; it is also the start
     * index of the next window in convertToBeanPartially.
     */
    int addRequestFinishedPhotosCount;
    /**
     * For up to 50 photos, the animation toward child 0 starts right away and the single request
     * runs alongside it; for more, the loading view shows and batches are sent one after another,
     * each answer triggering the next.
     */
    public void addToAlbumSerially(final String targetAlbumId) {
        /*每次最多添加50张图片，成功后再添加下50张*/
        if (picList.size() <= ONE_STEP_PHOTOS) {//keep50pics added at once
            View firstChild = recyclerView.getChildAt(0);
            if (firstChild == null) {
                finish();
                return;
            }
            ImageAddToAlbumAdapter.ItemViewHolder viewHolder = (ImageAddToAlbumAdapter.ItemViewHolder)
                    recyclerView.getChildViewHolder(firstChild);
            startAnimation(viewHolder.getGrid());
        } else {
            loadStartWithRecyclerView();
        }

        // Only the current window of at most 50 paths goes into this request's body.
        AlbumOperateBean bean = convertToBeanPartially();
        Type type = new TypeToken<AlbumOperateBean>() {
        }.getType();
        String body = new Gson().toJson(bean, type);

        if (mSaveGateway == null) {
            mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(
                    HSDeviceManager.SaveGatewayType.HTTP);
        }

        if (mH100AccessToken == null) {
            mH100AccessToken = ToolUtils.getH100Token();
        }
        if (TextUtils.isEmpty(mSaveGateway)) {
            return;
        }

        Map<String, String> h100ParamsMap = new HashMap<>();
        h100ParamsMap.put("access_token", mH100AccessToken);
        h100ParamsMap.put("action", "insert_into_album");/*这个是网络请求的参数*/
        h100ParamsMap.put("album_id", targetAlbumId);
        String url = mSaveGateway + "/rest/1.1/album";
        HSH100OKHttp h100OKHttp = HSH100OKHttp.getInstance();
        h100OKHttp.post(this, url, h100ParamsMap, body,
                new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        KLog.e("wzy6 insert_into_album", response.toString());
                        if (isFinishing()) {
                            return;
                        }
                        // Success only advances the batches for lists over 50; for smaller lists
                        // the already running animation finishes the page. With 120 photos the
                        // windows are 0–50, 50–100 and 100–120, and the count reaching 150
                        // triggers the animation.
                        if (picList.size() > ONE_STEP_PHOTOS) {
                            addRequestFinishedPhotosCount += ONE_STEP_PHOTOS;
                            if (addRequestFinishedPhotosCount >= picList.size()) {
                                loadFinish();

                                View firstChild = recyclerView.getChildAt(0);
                                if (firstChild == null) {
                                    /*没有可见的相册项，无法显示添加动画*/
                                    finish();
                                    return;
                                }
                                ImageAddToAlbumAdapter.ItemViewHolder viewHolder = (ImageAddToAlbumAdapter.ItemViewHolder)
                                        recyclerView.getChildViewHolder(firstChild);
                                startAnimation(viewHolder.getGrid());
                            } else {
                                addToAlbumSerially(targetAlbumId);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String responseString) {
                        KLog.e("wzy6 insert_into_album", responseString);
                        // The toast shows only while the count is at most 50 before this batch is
                        // added, which covers failures of the first two batches.
                        if (addRequestFinishedPhotosCount <= ONE_STEP_PHOTOS){
                            ToastUtil.showShortToast(R.string.add_to_album_fail);
                        }
                        if (isFinishing()) {
                            return;
                        }
                        // A failed batch is still counted, so the chain goes on to the next window
                        // instead of stopping.
                        addRequestFinishedPhotosCount += ONE_STEP_PHOTOS;
                        if (addRequestFinishedPhotosCount >= picList.size()) {
                            loadFinish();

                            View firstChild = recyclerView.getChildAt(0);
                            if (firstChild == null) {
                                /*没有可见的相册项，无法显示添加动画*/
                                finish();
                                return;
                            }
                            ImageAddToAlbumAdapter.ItemViewHolder viewHolder = (ImageAddToAlbumAdapter.ItemViewHolder)
                                    recyclerView.getChildViewHolder(firstChild);
                            startAnimation(viewHolder.getGrid());
                        } else {
                            addToAlbumSerially(targetAlbumId);
                        }
                    }
                });
    }


    /**
     * Same batching as addToAlbumSerially(String), but the target tile is the given adapter
     * position rather than child 0.
     */
    public void addToAlbumSerially(final String targetAlbumId, final int position) {
        /*每次最多添加50张图片，成功后再添加下50张*/
        if (picList.size() <= ONE_STEP_PHOTOS) {//keep50pics added at once
            GridLayoutManager gridLayoutManager = (GridLayoutManager)recyclerView.getLayoutManager();
            int firstItemPos = gridLayoutManager.findFirstVisibleItemPosition(); //第一个可见项的pos
            // Converts the adapter position to a child index: position 5 with first visible item 4
            // gives child 1. An off-screen position gives no child, and the activity finishes.
            View firstChild = recyclerView.getChildAt(position - firstItemPos);
            if (firstChild == null) {
                finish();
                return;
            }
            ImageAddToAlbumAdapter.ItemViewHolder viewHolder = (ImageAddToAlbumAdapter.ItemViewHolder)
                    recyclerView.getChildViewHolder(firstChild);
            startAnimation(viewHolder.getGrid());
        } else {
            loadStartWithRecyclerView();
        }

        AlbumOperateBean bean = convertToBeanPartially();
        Type type = new TypeToken<AlbumOperateBean>() {
        }.getType();
        String body = new Gson().toJson(bean, type);

        if (mSaveGateway == null) {
            mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(
                    HSDeviceManager.SaveGatewayType.HTTP);
        }

        if (mH100AccessToken == null) {
            mH100AccessToken = ToolUtils.getH100Token();
        }
        if (TextUtils.isEmpty(mSaveGateway)) {
            return;
        }

        /*access_token: access token
        action: insert_into_album
        album_id: 将图片添加到album_id指定的相册中

        请求方法
        POST

        数据包体
        path_list: 以文件路径表示的文件列表*/
        Map<String, String> h100ParamsMap = new HashMap<>();
        h100ParamsMap.put("access_token", mH100AccessToken);
        h100ParamsMap.put("action", "insert_into_album");/*这个是网络请求的参数*/
        h100ParamsMap.put("album_id", targetAlbumId);
        String url = mSaveGateway + "/rest/1.1/album";
        HSH100OKHttp h100OKHttp = HSH100OKHttp.getInstance();
        h100OKHttp.post(this, url, h100ParamsMap, body,
                new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        KLog.e("wzy6 insert_into_album", response.toString());
                        if (isFinishing()) {
                            return;
                        }
                        // As in the other overload, only lists over 50 advance here; the count and
                        // window are shared with that overload through the same field.
                        if (picList.size() > ONE_STEP_PHOTOS) {
                            addRequestFinishedPhotosCount += ONE_STEP_PHOTOS;
                            if (addRequestFinishedPhotosCount >= picList.size()) {
                                loadFinish();

                                GridLayoutManager gridLayoutManager = (GridLayoutManager)recyclerView.getLayoutManager();
                                int firstItemPos = gridLayoutManager.findFirstVisibleItemPosition(); //第一个可见项的pos
                                View firstChild = recyclerView.getChildAt(position - firstItemPos);
                                if (firstChild == null) {
                                    /*没有可见的相册项，无法显示添加动画*/
                                    finish();
                                    return;
                                }
                                ImageAddToAlbumAdapter.ItemViewHolder viewHolder = (ImageAddToAlbumAdapter.ItemViewHolder)
                                        recyclerView.getChildViewHolder(firstChild);
                                startAnimation(viewHolder.getGrid());
                            } else {
                                addToAlbumSerially(targetAlbumId, position);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String responseString) {
                        KLog.e("wzy6 insert_into_album", responseString);
                        if (addRequestFinishedPhotosCount <= ONE_STEP_PHOTOS){
                            ToastUtil.showShortToast(R.string.add_to_album_fail);
                        }
                        if (isFinishing()) {
                            return;
                        }
                        // A failed batch is counted like a successful one so the remaining windows
                        // are still sent.
                        addRequestFinishedPhotosCount += ONE_STEP_PHOTOS;
                        if (addRequestFinishedPhotosCount >= picList.size()) {
                            loadFinish();

                            GridLayoutManager gridLayoutManager = (GridLayoutManager)recyclerView.getLayoutManager();
                            int firstItemPos = gridLayoutManager.findFirstVisibleItemPosition(); //第一个可见项的pos
                            View firstChild = recyclerView.getChildAt(position - firstItemPos);
                            if (firstChild == null) {
                                /*没有可见的相册项，无法显示添加动画*/
                                finish();
                                return;
                            }
                            ImageAddToAlbumAdapter.ItemViewHolder viewHolder = (ImageAddToAlbumAdapter.ItemViewHolder)
                                    recyclerView.getChildViewHolder(firstChild);
                            startAnimation(viewHolder.getGrid());
                        } else {
                            addToAlbumSerially(targetAlbumId, position);
                        }
                    }
                });
    }

    /**
     * Posts the whole path list through the Retrofit service; the loading view shows on subscribe
     * and hides on error or completion.
     */
    public void addToAlbumByRx(String targetAlbumId){
        AlbumOperateBean bean = convertToBean();
        String  token = ToolUtils.getH100Token();
        RetrofitFirstAlbumServiceManager.getInstance().create(FirstAlbumService.class)
            .addToAlbum(token, targetAlbumId, bean).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<InsertIntoAlbumReply>() {
                    @Override public void onSubscribe(@NonNull Disposable disposable) {
                        loadStart();
                    }

                    @Override public void onNext(@NonNull InsertIntoAlbumReply insertIntoAlbumReply) {
                        insertIntoAlbumReply.getCode();
                    }

                    @Override public void onError(@NonNull Throwable e) {
                        loadFinish();
                    }

                    @Override public void onComplete() {
                        loadFinish();
                    }
                });
    }

    /**
     * Picks the window starting at addRequestFinishedPhotosCount: with 120 photos and a count of
     * 100, 100 + 50 exceeds 120, so subList(100, 120) is used. Paths are URL-encoded as UTF-8, and
     * a path that fails to encode is left out.
     */
    private AlbumOperateBean convertToBeanPartially() {
        AlbumOperateBean bean = new AlbumOperateBean();
        List<HSFileItemForOperation> tempPicList ;
        if (addRequestFinishedPhotosCount + ONE_STEP_PHOTOS > picList.size()) {
            tempPicList =picList.subList(addRequestFinishedPhotosCount, picList.size());
        } else {
            tempPicList =picList.subList(addRequestFinishedPhotosCount, addRequestFinishedPhotosCount + ONE_STEP_PHOTOS);
        }
        for (HSFileItemForOperation fileItemForOperation : tempPicList) {
            AlbumOperateBean.PathListBean pathListBean = new AlbumOperateBean.PathListBean();
            try {
                pathListBean.setPath(
                    URLEncoder.encode(fileItemForOperation.getFileItem().getFilePath(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                continue;
            }
            bean.getPath_list().add(pathListBean);
        }
        return bean;
    }

    /**
     * Encodes every photo path in picList into one request body; paths that fail to encode are
     * left out.
     */
    private AlbumOperateBean convertToBean() {
        AlbumOperateBean bean = new AlbumOperateBean();
        for (HSFileItemForOperation fileItemForOperation : picList) {
            AlbumOperateBean.PathListBean pathListBean = new AlbumOperateBean.PathListBean();
            try {
                pathListBean.setPath(
                URLEncoder.encode(fileItemForOperation.getFileItem().getFilePath(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                continue;
            }
            bean.getPath_list().add(pathListBean);
        }
        return bean;
    }

    /**
     * Hides the grid and error view and plays the loading GIF, used while the album list is
     * fetched.
     */
    private void loadStart() {
        load =true;
        errorLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);
        Glide.with(this)
            .load(R.mipmap.loading)
            .asGif()
            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
            .into(mLoadImg);
    }

    /**
     * Like loadStart but keeps the grid shown, because the add paths later look up its children as
     * the animation target.
     */
    private void loadStartWithRecyclerView() {/*do not hide the recyclerview when add to albums*/
        load =true;
        errorLayout.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);
        Glide.with(this)
                .load(R.mipmap.loading)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(mLoadImg);
    }

    public void loadFinish() {
        load = false;
        // Clearing the image drops the GIF from the view before the loading layout is hidden; the
        // grid is always made visible again.
        mLoadImg.setImageResource(0);
        mLoadLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    public RelativeLayout getImageParent() {
        return imgParent;
    }

    public LinearLayout getRoot() {
        return root;
    }
}
