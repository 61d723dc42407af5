/*
 * Shows the albums fetched from the save gateway so the user can choose one, or create one, to
 * receive the files held in the application's operation data; up to four of those files are
 * previewed as header thumbnails. initData loads the album list and the header, and choosing or
 * creating an album leads to addToAlbum or addToAlbumSerially, which post URL-encoded paths to the
 * album endpoint, in slices of 50 when there are more. After the upload, startAnimation flies
 * copies of the visible header thumbnails into the target album's grid and finishes the activity
 * once every copy has landed. loadStart, loadStartWithRecyclerView and loadFinish toggle the
 * loading overlay around each request, and cantClick swallows all touches while the flight plays.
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
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.RxJava.CreateAlbumReplyBean;
import com.jalvora.histor.bean.RxJava.InsertIntoAlbumReply;
import com.jalvora.histor.bean.h100.AlbumOperateBean;
import com.jalvora.histor.bean.h100.BabyFirstClassAlbumListBean;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSTypeResource;
import com.jalvora.histor.h100.CachePolicy.HSLoadCachePolicy;
import com.jalvora.histor.loader.CommonHandleObserver;
import com.jalvora.histor.loader.FirstAlbumService;
import com.jalvora.histor.loader.RetrofitFirstAlbumServiceManager;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.adapters.album.BabyImageAddToAlbumAdapter;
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

import org.json.JSONException;
import org.json.JSONObject;

public class HSBabyImageAddedToAlbumActivity extends Activity {

    TextView tvFinished;
    TextView tvCount;
    TextView tvCenterTitle;
    TextView tvCreate;

    RecyclerView recyclerView;
    /**
     * Set to R.string.h100 and never reassigned here, so addToHeaderImageViews always takes the
     * branch that builds gateway thumbnail URLs rather than loading the raw file path.
     */
    int mDevice = R.string.h100;
    /**
     * Read from the "OperateType" extra. Values 2 and 3 switch the title to the baby-album text
     * and require at least one album of type "share". Value 2 also selects the video count format
     * for the header.
     */
    private int operateType = 0;
    /**
     * Set true by both loadStart variants and false by loadFinish, so it mirrors whether the
     * loading overlay is showing.
     */
    private Boolean load = false;
    private RelativeLayout mLoadLayout;
    private ImageView mLoadImg;

    private TextView mLoadTv;

    private RelativeLayout errorLayout;
    private ImageView errorIma;
    private TextView errorMessage;
    private TextView errorReload;

    /**
     * Taken from the "album_id" extra and handed to the adapter when it is built; the add-to-album
     * methods take their own album id parameter instead.
     */
    String albumId;

    // 获取H100AccessToken参数
    private String mH100AccessToken;

    // 保存网关
    private String mSaveGateway;

    // images view in the header
    ImageView imageView1;
    ImageView imageView2;
    ImageView imageView3;
    ImageView imageView4;

    private RelativeLayout imgParent;
    private LinearLayout root;
    /**
     * Holds the four header images in layout order. getEndImageView filters this array by
     * visibility, and startAnimation launches its flights from the last visible entry.
     */
    ImageView[] imageViews;
    /**
     * Files to add, read from the application's operation data. Batches are slices of this list,
     * indexed by addRequestFinishedPhotosCount.
     */
    private List<HSFileItemForOperation> picList;
    private BabyImageAddToAlbumAdapter mAdapter;
    /**
     * Set when the fly-in animation starts and not cleared anywhere in this class, so touches stay
     * blocked until the activity finishes.
     */
    private boolean cantClick;

    /**
     * Gap in milliseconds between starting successive thumbnail flights.
     */
    private static final int INTERVAL = 20;

    /**
     * One listener serves the finish and create buttons. The create button is set GONE in
     * initView, so its branch runs only if that view is made visible again.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.finish:
                    finish();
                    break;
                case R.id.create:
                    createAlbum();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be inflated before initView can look up its views, and initData writes
        // to those views, which fixes this call order.
        setContentView(R.layout.activity_baby_iamge_add_album);
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session tracking, paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Lets other callers block touch input in the same way startAnimation does.
     */
    public void setCantClick() {
        cantClick = true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true consumes the event without passing it down, so no child view receives any
        // touch while cantClick is set.
        if (cantClick) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void initView() {
        tvFinished = (TextView) findViewById(R.id.finish);
        tvCreate = (TextView) findViewById(R.id.create);
        tvCenterTitle  = (TextView) findViewById(R.id.title);
        // The create button starts hidden.
        tvCreate.setVisibility(View.GONE);
        tvCount = (TextView) findViewById(R.id.total_num);
        imageView1 = (ImageView) findViewById(R.id.img1);
        imageView2 = (ImageView) findViewById(R.id.img2);
        imageView3 = (ImageView) findViewById(R.id.img3);
        imageView4 = (ImageView) findViewById(R.id.img4);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // The order of this array matters: startAnimation starts every flight from the last
        // visible entry and hides the entries one by one as their flights begin.
        imageViews = new ImageView[]{imageView1, imageView2, imageView3, imageView4};


        mLoadLayout = (RelativeLayout) findViewById(R.id.load_layout);
        mLoadTv = (TextView) findViewById(R.id.load_tv);
        mLoadImg = (ImageView) findViewById(R.id.load_ima);
        // The loading overlay and the error layout below both stay hidden until loadStart or
        // loadNoData shows them.
        mLoadLayout.setVisibility(View.GONE);

        //加载出错的
        errorLayout = (RelativeLayout) findViewById(R.id.error_layout);
        errorIma = (ImageView) findViewById(R.id.error_ima);
        errorMessage = (TextView) findViewById(R.id.error_message);
        errorReload = (TextView) findViewById(R.id.error_reload);
        errorLayout.setVisibility(View.GONE);

        imgParent = (RelativeLayout) findViewById(R.id.img_parent);
        root = (LinearLayout) findViewById(R.id.root);

        tvFinished.setOnClickListener(onClickListener);
        tvCreate.setOnClickListener(onClickListener);
    }

    private void initData() {
        if (getIntent() != null) {
            // With no extra present the default of 0 is used, which takes none of the baby-album
            // branches.
            operateType = getIntent().getIntExtra("OperateType", 0);
            albumId = getIntent().getStringExtra("album_id");
            if (operateType == 2||operateType ==3) {
                tvCenterTitle.setText(getString(R.string.add_to_baby_album));
            }
        }


        // loadStart runs before the gateway check, so it hides the list and shows the overlay
        // before any request is made.
        loadStart();


        // 保存网关
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);

        mH100AccessToken = ToolUtils.getH100Token();
        // Returning here also skips filling the header thumbnails further down.
        if (TextUtils.isEmpty(mSaveGateway)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mH100AccessToken);
        params.put("action", "get_add_album_list");
        String url = mSaveGateway + "/rest/1.1/album";

        // Requests this device's album list with a GET that carries the access token and the
        // get_add_album_list action.
        HSH100OKHttp.getInstance().get(null, url, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.e("wzy6 get_all_album_list", response.toString());
                // Once the activity is finishing, the response is dropped so that no views are
                // touched.
                if (isFinishing()) {
                    return;
                }
                //code:-1时，显示空相册
                try {
                    // A code of -1 means there are no albums, so the overlay is simply hidden. If
                    // the "code" key is missing, the JSONException is printed and parsing carries
                    // on.
                    if (response.getInt("code") == -1) {
                        loadFinish();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Type type = new TypeToken<BabyFirstClassAlbumListBean>() {
                }.getType();
                Gson gson = new Gson();
                // The whole response is parsed into BabyFirstClassAlbumListBean. A null result
                // shows the "create an album first" error view.
                final BabyFirstClassAlbumListBean bean = gson.fromJson(response.toString(), type);
                if (bean == null) {
                    loadFinish();
                    loadNoData();
                    return;
                }
                // Stays true unless at least one album in the list has type "share".
                boolean noShare = true;
                List<BabyFirstClassAlbumListBean.AllAlbumListBean> all_album_list = bean.getAll_album_list();
                if (all_album_list != null && all_album_list.size() != 0) {
                   
                    for (BabyFirstClassAlbumListBean.AllAlbumListBean bean1 : all_album_list) {
                        if ("share".equals(bean1.getType())) {
                            noShare = false;
                        }
                    }
                    // Modes 2 and 3 add into a shared album. Without one, the no-data prompt
                    // replaces the list.
                    if (noShare && (operateType == 2 || operateType == 3)) {
                        loadNoData();
                        loadFinish();
                        return ;
                    }
                    // The first response builds the adapter and the grid. Later responses only
                    // replace the adapter's data, so the decoration and the layout manager are not
                    // added twice.
                    if (mAdapter == null) {
                        mAdapter = new BabyImageAddToAlbumAdapter(HSBabyImageAddedToAlbumActivity.this, bean.getAll_album_list(), R.string.h100, albumId, operateType);
                        GridLayoutManager gridLayoutManager = new GridLayoutManager(HSBabyImageAddedToAlbumActivity.this, 2);
                        GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int position) {
                                // View types 1 and 4 span both columns and take a full row; every
                                // other type takes one of the two columns. For example, a type 1
                                // row followed by four albums lays out as one full-width row and
                                // then two rows of two.
                                return (mAdapter.getItemViewType(position) == 1) || (mAdapter.getItemViewType(position) == 4) ? 2 : 1;
                            }
                        };
                        // Span indexes are cached, which saves GridLayoutManager from recomputing
                        // them from position 0 on each layout pass.
                        spanSizeLookup.setSpanIndexCacheEnabled(true);
                        gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
                        recyclerView.setLayoutManager(gridLayoutManager);
                        recyclerView.addItemDecoration(new GridSpacingItemDecoration(HSBabyImageAddedToAlbumActivity.this, 2, 18, 18, 18, 19));
                        recyclerView.setAdapter(mAdapter);
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                    } else {
                        mAdapter.setData(bean.getAll_album_list());
                    }
                    loadFinish();
                    return ;
                }
                // A null or empty album list just hides the overlay and leaves the list as it was.
                loadFinish();
            }

            @Override
            public void onFailure(int statusCode, String respond) {
                KLog.e("wzy6 get_all_album_list", respond);
                if (isFinishing()) {
                    return;
                }
                // On failure only the overlay is hidden. No error view is shown.
                loadFinish();
            }
        });

        // The header is filled only when the operation data holds at least one file.
        picList = HSApplication.getInstance().getmDataForOperation().getFileItems();

        if (null != picList && picList.size() != 0) {
            addToHeaderImageViews();
        }
    }

    /**
     * Swaps the list and the overlay for the error layout, showing the no-album image and the
     * "create a baby album first" text without a reload button.
     */
    public void loadNoData() {
        recyclerView.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        errorIma.setImageResource(R.mipmap.no_album);
        errorMessage.setText(getText(R.string.create_baby_ablum_first));
        errorReload.setVisibility(View.GONE);
    }

    /**
     * Fills the header count with the size of the full file list, then loads a thumbnail into each
     * header slot. The loop stops at whichever is smaller, the file count or 4, so 10 files fill
     * all four slots and 2 files fill only the first two.
     */
    private void addToHeaderImageViews() {
        if (operateType == 2) {
            tvCount.setText(String.format(getString(R.string.total_video_num_format), "" + picList.size()));
        } else {
            tvCount.setText(String.format(getString(R.string.total_num_format), "" + picList.size()));
        }

        // The token and the gateway are read into locals here, which leaves the fields set by
        // initData untouched.
        String mH100AccessToken = ToolUtils.getH100Token();
        String mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String url = "";
        String params = "";

        for (int i = 0; i < picList.size() && i < imageViews.length; i++) {
            if (picList.get(i) != null) {
                HSFileItem mFileItem = picList.get(i).getFileItem();
                String name = mFileItem.getExtraName();
                // Videos get their thumbnail from the moviethumb_download action through
                // HSLoadCachePolicy. Other files get a get_thumbnail URL with quality=1 that Glide
                // loads over a placeholder.
                if (HSTypeResource.get().isVideoFile(name)) {
                    if (mDevice == R.string.h100) {
                        try {
                            // The file path is URL-encoded as UTF-8 so that it can sit inside the
                            // query string.
                            params = URLEncoder.encode(picList.get(i).getFileItem().getFilePath(), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        params = picList.get(i).getFileItem().getFilePath();
                    }
                    url =  mSaveGateway + "/rest/1.1/file?access_token=" + mH100AccessToken
                            + "&action=moviethumb_download&path=" + params;
                    HSLoadCachePolicy.loadVideoThumbnail(this,mFileItem,url,imageViews[i]);
                    // Making the slot visible is what later marks it as a flight source in
                    // getEndImageView.
                    imageViews[i].setVisibility(View.VISIBLE);
                } else {
                    if (mDevice == R.string.h100) {
                        try {
                            params = URLEncoder.encode(picList.get(i).getFileItem().getFilePath(), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            // If encoding fails for a picture, the method returns and the
                            // remaining header slots are left as they were.
                            return;
                        }
                        url = mSaveGateway + "/rest/1.1/file?access_token=" + mH100AccessToken
                                + "&action=get_thumbnail&quality=1&path=" + params;
                    } else {
                        url = picList.get(i).getFileItem().getFilePath();
                    }
                    Glide.with(this)
                            .load(url)
                            .placeholder(R.mipmap.g_pic_def)
                            .into(imageViews[i]);
                    imageViews[i].setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void createAlbum(){
        // Opens the name dialog, and creation proceeds from its positive button.
        showCreateAlbumDialog();
    }
    private void showCreateAlbumDialog() {

        // Records an analytics event for the create action.
        UmAppUtil.onAlbunmClick("create");
        //加载对话框
        final DialogCanDetectTouchOutside dialog = new DialogCanDetectTouchOutside(this, R.style.Dialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_create_album, null);

        final TextView titleDes = (TextView) view.findViewById(R.id.title);
        titleDes.setText(R.string.enter_album_name);

        final EditText editText = (EditText) view.findViewById(R.id.edit);
        TextView positiveButton = (TextView) view.findViewById(R.id.positiveButton);
        TextView negativeButton = (TextView) view.findViewById(R.id.negativeButton);

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = editText.getText().toString().trim();
                // Only names that ToolUtils.checkNameValid accepts go on to the request. Otherwise
                // the dialog stays open.
                if(ToolUtils.checkNameValid(name)) {

                    // The adapter refreshes its empty view before the album is created, and the
                    // dialog is dismissed right after the request is started.
                    mAdapter.updateNoDataView();

                    justCreateAlbumByRx(name);

                    dialog.dismiss();
                }
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Forces the soft keyboard up 200 ms after the dialog is set up.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) editText.getContext().getApplicationContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
            }
        }, 200);
        // Treats taps on the right-hand compound drawable as a clear button. On ACTION_UP, the
        // text is cleared when x > width − paddingRight − drawable width; for example, with a
        // width of 300, padding of 10 and a drawable of 24, any x above 266 clears it. Returning
        // false lets the EditText still handle every touch normally.
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Drawable drawable = editText.getCompoundDrawables()[2];
                if (drawable == null) {
                    return false;
                }
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                if (event.getX() > editText.getWidth()
                        - editText.getPaddingRight()
                        - drawable.getIntrinsicWidth()) {
                    editText.setText("");
                    editText.setCompoundDrawables(null, null, null, null);
                }
                return false;
            }
        });

        dialog.setContentView(view);

        // The dialog window wraps its content and is centered. Touches outside it do not cancel
        // it.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    /**
     * Creates the album through the Retrofit service on the io scheduler and delivers the reply on
     * the main thread. On success, the new album is converted and inserted at the adapter's
     * new-album position, and a second later addToAlbumSerially uploads the files into it by its
     * returned id.
     */
    private void justCreateAlbumByRx(String name) {
        String access= ToolUtils.getH100Token();
        RetrofitFirstAlbumServiceManager.getInstance().create(FirstAlbumService.class)
                .createAlbum(access,name)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        loadStartWithRecyclerView();
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())

                .subscribe(new CommonHandleObserver<CreateAlbumReplyBean>() {
                    @Override
                    public void onOperationFail(String message) {
                        // The failure toast is shown even when the activity is finishing. Only the
                        // view updates after it are guarded.
                        ToastUtil.showShortToast(R.string.create_album_fail);
                        if (isFinishing()) {
                            return;
                        }
                        loadFinish();
                    }

                    @Override
                    public void onNext(@NonNull CreateAlbumReplyBean createAlbumReplyBean) {
                        if (isFinishing()) {
                            return;
                        }
                        loadFinish();
                        BabyFirstClassAlbumListBean.AllAlbumListBean bean = convertBean(createAlbumReplyBean);
                        int pos = mAdapter.getNewAlbumPosition();
                        // The list is scrolled to the row before the insertion point first, which
                        // places the new item near the visible area.
                        recyclerView.scrollToPosition(pos - 1);
                        mAdapter.addData(bean, pos);
                        mAdapter.notifyItemInserted(pos);
                        // By the time this fires, the inserted row has had a second to be laid
                        // out, and addToAlbumSerially depends on that because it searches the
                        // attached children for the new id in their tags.
                        Observable.timer(1000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                addToAlbumSerially(createAlbumReplyBean.getAlbum_id());
                            }
                        });

                    }
                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }
                });
    }

    /**
     * Largest number of paths sent in one insert request.
     */
    final private static int ONE_STEP_PHOTOS = 50;

    /**
     * Number of files already covered by finished batch requests. Each response, whether success
     * or failure, adds 50, and the result is the start index of the next slice in
     * convertToBeanPartially.
     */
    int addRequestFinishedPhotosCount;


    private AnimationDrawable animaition;

    /**
     * Shared countdown read by the timer's runnables in startAnimation. It holds the index of the
     * next animator to start and runs from the last visible header image down to 0.
     */
    int i;

    /**
     * Counts completed flights. The activity finishes once this reaches the number of images that
     * were animated.
     */
    int animationFinishedCount;

    /**
     * Makes a 34 dp copy of each visible header image, adds it to the root layout and moves it
     * along a quadratic Bézier curve to the bottom center of the target view, shrinking it to zero
     * on the way. The real header image is hidden as its copy departs.
     */
    private void startAnimation(final View view) {
        if(view == null)
            finish();
        cantClick =true;


        final float[] mCurrentPosition = new float[2];

        final int[] startLoc = new int[2];
        final List<ImageView> list = getEndImageView();
        // With no visible header images there is nothing to fly, so the activity closes at once.
        if(list.size() == 0) {
            HSBabyImageAddedToAlbumActivity.this.finish();
            return;
        }
        // All copies start from the window position of the last visible header image, not from
        // each image's own position.
        ImageView lastHeaderImage = list.get(list.size() - 1);
        lastHeaderImage.getLocationInWindow(startLoc);

        final float startX = startLoc[0];
        final float startY = startLoc[1];

        int[] imaLoc = new int[2];
        getImageParent().getLocationInWindow(imaLoc);
        // Sized 4 to match imageViews, the most images that can be visible.
        final ValueAnimator[] valueAnimators = new ValueAnimator[4];
        for (int i = 0; i < list.size(); i++) {
            int[] parentLocation = new int[2];
            if (view != null) {
                view.getLocationInWindow(parentLocation);
            }

            // 存储动画图片对象
            ImageView goods1 = new ImageView(HSBabyImageAddedToAlbumActivity.this);
            final ImageView finalGoods = goods1;
            // The copy shows the same Drawable instance as its header image.
            goods1.setImageDrawable(list.get(i).getDrawable());

            // 指定图片大小
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dipToPx(HSBabyImageAddedToAlbumActivity.this, 34), dipToPx(HSBabyImageAddedToAlbumActivity.this, 34));


            // 将图片添加到布局中
            getRoot().addView(goods1, params);


            // The end point is horizontally centered on the bottom edge of the target. For
            // example, a target at (100, 400) that is 200 wide and 150 tall gives an end point of
            // (200, 550).
            final float endX = parentLocation[0] + view.getMeasuredWidth() / 2;
            final float endY = parentLocation[1] + view.getMeasuredHeight();

            Path path = new Path();
            path.moveTo(startX, startY);
            // 使用二次萨贝尔曲线：注意第一个起始坐标越大，贝塞尔曲线的横向距离就会越大，一般按照下面的式子取即可
            path.quadTo((startX + endX) / 2, startY, endX, endY);

            // mPathMeasure用来计算贝塞尔曲线的曲线长度和贝塞尔曲线中间插值的坐标，如果是true，path会form一个闭环
            final PathMeasure mPathMeasure = new PathMeasure(path, false);

            // Animates the distance travelled along the curve, from 0 to its full length, at
            // constant speed over 777 ms.
            valueAnimators[i] = ValueAnimator.ofFloat(0, mPathMeasure.getLength());
            valueAnimators[i].setDuration(777);
            valueAnimators[i].setInterpolator(new LinearInterpolator());
            valueAnimators[i].addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {

                    float value = (Float) valueAnimator.getAnimatedValue();
                    // The size falls linearly from 34 dp to 0 as the distance grows. At half the
                    // length it is (1 − 0.5) × 34 = 17 dp, and at the end it is 0.
                    int size = (int) ((1 - value / mPathMeasure.getLength()) * 34);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) finalGoods.getLayoutParams();
                    params.width = dipToPx(HSBabyImageAddedToAlbumActivity.this, size);
                    params.height = dipToPx(HSBabyImageAddedToAlbumActivity.this, size);
                    finalGoods.setLayoutParams(params);


                    // 获取当前点坐标封装到mCurrentPosition
                    // boolean getPosTan(float distance, float[] pos, float[] tan) ：
                    // 传入一个距离distance(0<=distance<=getLength())，然后会计算当前距离的坐标点和切线，pos会自动填充上坐标，这个方法很重要。
                    mPathMeasure.getPosTan(value, mCurrentPosition,
                            null);

                    // 移动的商品图片（动画图片）的坐标设置为该中间点的坐标
                    finalGoods.setX(mCurrentPosition[0]);
                    finalGoods.setY(mCurrentPosition[1]);

                }
            });

            // The index is passed to CustomListener so that the start callback hides the matching
            // header image.
            valueAnimators[i].addListener(new CustomListener(i) {
                @Override
                void onAnimationStart(int i) {
                    // 开始下落动画谈
                    list.get(i).setVisibility(View.GONE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Each finished copy is removed from the root, and the last one to finish
                    // closes the activity.
                    getRoot().removeView(finalGoods);
                    animationFinishedCount++;
                    if (animationFinishedCount >= list.size()) {
                        HSBabyImageAddedToAlbumActivity.this.finish();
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
        // TimerTask runs on the Timer's own thread, so each start is posted to the main looper,
        // where the animators and views have to be touched.
        final Handler handler = new Handler(Looper.getMainLooper());
        i = list.size() - 1;
        final Timer timer = new Timer();

        // Starts one animator every 20 ms, from the highest index down. With 3 visible images,
        // index 2 starts at 0 ms, 1 at 20 ms and 0 at 40 ms, and the tick that finds i below 0
        // cancels the timer.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (i < 0) {
                            timer.cancel();
                        } else {
                            valueAnimators[i].start();
                            i--;
                        }
                    }
                });
            }
        }, 0, INTERVAL);


    }

    private int dipToPx(Context context, float dip) {
        // Rounds to the nearest pixel. For example, 34 dp at a density of 2.75 gives 93.5 + 0.5 =
        // 94 px.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Builds a list entry for a freshly created album with a count of "0" and one empty picture
     * entry, copying its name, id and type from the reply.
     */
    private BabyFirstClassAlbumListBean.AllAlbumListBean convertBean(CreateAlbumReplyBean createAlbumReplyBean) {
        BabyFirstClassAlbumListBean.AllAlbumListBean allAlbumListBean = new BabyFirstClassAlbumListBean.AllAlbumListBean();
        allAlbumListBean.setName(createAlbumReplyBean.getName());
        allAlbumListBean.setCount("0");
        allAlbumListBean.getPic_url_list().add(new BabyFirstClassAlbumListBean.AllAlbumListBean.PicUrlListBean());
        allAlbumListBean.setAlbum_id(createAlbumReplyBean.getAlbum_id());
        allAlbumListBean.setType(createAlbumReplyBean.getType());
        return allAlbumListBean;
    }

    /**
     * Sends the whole file list in one insert_into_album POST. On success, the thumbnails fly into
     * the grid of the first attached list child; if there is none, the activity simply finishes.
     */
    public void addToAlbum(String albumId) {
        loadStartWithRecyclerView();
        AlbumOperateBean bean = convertToBean();
        Type type = new TypeToken<AlbumOperateBean>() {
        }.getType();
        Gson gson = new Gson();
        String json = gson.toJson(bean, type);

        // 保存网关
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);

        // 获取访问令牌
        mH100AccessToken = ToolUtils.getH100Token();

        // With an empty gateway the method returns without sending anything, after the overlay has
        // already been shown above.
        if (TextUtils.isEmpty(mSaveGateway)) {
            return;
        }

        String url = mSaveGateway + "/rest/1.1/album";

        Map<String, String> params = new HashMap<>();
        params.put("access_token", mH100AccessToken);
        params.put("action", "insert_into_album");
        params.put("album_id", albumId);

        HSH100OKHttp.getInstance().post(this, url, params, json, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.e("wzy6 insert_into_album", response.toString());
                if (isFinishing()) {
                    return;
                }
                loadFinish();
                // getChildAt(0) is the first child currently attached, which is whichever row sits
                // at the top of the visible list and not necessarily the chosen album.
                View view = recyclerView.getChildAt(0);
                if (view == null) {
                    finish();
                    return;
                }
                LinearLayout grid;
                if(recyclerView.getChildViewHolder(view) instanceof BabyImageAddToAlbumAdapter.ItemViewHolder) {
                    grid = ((BabyImageAddToAlbumAdapter.ItemViewHolder) recyclerView.getChildViewHolder(view)).getGrid();
                    startAnimation(grid);
                } else if (recyclerView.getChildViewHolder(view) instanceof BabyImageAddToAlbumAdapter.BabyItemViewHolder){
                    grid = ((BabyImageAddToAlbumAdapter.BabyItemViewHolder) recyclerView.getChildViewHolder(view)).getGrid();
                    startAnimation(grid);
                }

            }

            @Override
            public void onFailure(int statusCode, String respond) {
                KLog.e("wzy6 insert_into_album", respond);
                ToastUtil.showShortToast(R.string.add_to_album_fail);
                if (isFinishing()) {
                    return;
                }
                loadFinish();
            }
        });


    }

    /**
     * With 50 files or fewer, the flight into the view tagged with albumId starts immediately and
     * a single request follows. With more files, the overlay is shown and the files go out in
     * slices of 50: each response advances the counter and calls this method again for the next
     * slice until the counter reaches the list size, and then the thumbnails fly into the first
     * attached child.
     */
    public void addToAlbumSerially(final String albumId) {

        if (picList.size() <= ONE_STEP_PHOTOS) {
            View view = null;
            // Looks for the attached child whose String tag equals albumId. If none matches, view
            // is left as the last child checked.
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                view = recyclerView.getChildAt(i);
                if (view.getTag() != null && view.getTag() instanceof String && albumId.equals(view.getTag())) {
                    break;
                }
            }
            if (view == null) {
                finish();
                return;
            }
            if (recyclerView.getChildViewHolder(view) instanceof BabyImageAddToAlbumAdapter.ItemViewHolder)
                startAnimation(((BabyImageAddToAlbumAdapter.ItemViewHolder) recyclerView.getChildViewHolder(view)).getGrid());
            else if (recyclerView.getChildViewHolder(view) instanceof BabyImageAddToAlbumAdapter.BabyItemViewHolder)
                startAnimation(((BabyImageAddToAlbumAdapter.BabyItemViewHolder) recyclerView.getChildViewHolder(view)).getGrid());
        } else {
            loadStartWithRecyclerView();
        }


        AlbumOperateBean bean = convertToBeanPartially();
        // An empty slice means every batch has been sent, so the overlay is hidden and nothing
        // more is requested.
        if (null == bean.getPath_list() || 0 >= bean.getPath_list().size()) {
            loadFinish();
            return;
        }
        Type type = new TypeToken<AlbumOperateBean>() {
        }.getType();
        Gson gson = new Gson();
        String json = gson.toJson(bean, type);

        // 保存网关
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);

        // 获取访问令牌
        mH100AccessToken = ToolUtils.getH100Token();

        if (TextUtils.isEmpty(mSaveGateway)) {
            return;
        }

        String url = mSaveGateway + "/rest/1.1/album";

        Map<String, String> params = new HashMap<>();
        params.put("access_token", mH100AccessToken);
        params.put("action", "insert_into_album");
        params.put("album_id", albumId);

        HSH100OKHttp.getInstance().post(this, url, params, json, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.e("wzy6 insert_into_album", response.toString());
                if (isFinishing()) {
                    return;
                }
                // Only the multi-batch path acts on success. With 50 files or fewer, the flight
                // already started before the request was sent.
                if (picList.size() > ONE_STEP_PHOTOS) {
                    addRequestFinishedPhotosCount += ONE_STEP_PHOTOS;
                    if (addRequestFinishedPhotosCount >= picList.size()) {
                        loadFinish();
                        View view = recyclerView.getChildAt(0);
                        if (view == null) {
                            finish();
                            return;
                        }
                        LinearLayout grid;
                        if(recyclerView.getChildViewHolder(view) instanceof BabyImageAddToAlbumAdapter.ItemViewHolder) {
                            grid = ((BabyImageAddToAlbumAdapter.ItemViewHolder) recyclerView.getChildViewHolder(view)).getGrid();
                            startAnimation(grid);
                        } else if (recyclerView.getChildViewHolder(view) instanceof BabyImageAddToAlbumAdapter.BabyItemViewHolder){
                            grid = ((BabyImageAddToAlbumAdapter.BabyItemViewHolder) recyclerView.getChildViewHolder(view)).getGrid();
                            startAnimation(grid);
                        }
                    } else {
                        addToAlbumSerially(albumId);
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, String respond) {
                KLog.e("wzy6 insert_into_album", respond);
                // The counter is checked before it is advanced, so only failures of the batches
                // starting at 0 and 50 show the toast. For example, a failure of the batch
                // starting at 100 stays silent.
                if (addRequestFinishedPhotosCount <= ONE_STEP_PHOTOS) {
                    ToastUtil.showShortToast(R.string.add_to_album_fail);
                }
                if (isFinishing()) {
                    return;
                }
                // A failed slice is skipped rather than retried: the counter still advances, so
                // the next slice is sent or, after the last one, the flight starts.
                addRequestFinishedPhotosCount += ONE_STEP_PHOTOS;
                if (addRequestFinishedPhotosCount >= picList.size()) {
                    loadFinish();
                    View view = recyclerView.getChildAt(0);
                    if (view == null) {
                        finish();
                        return;
                    }
                    LinearLayout grid;
                    if(recyclerView.getChildViewHolder(view) instanceof BabyImageAddToAlbumAdapter.ItemViewHolder) {
                        grid = ((BabyImageAddToAlbumAdapter.ItemViewHolder) recyclerView.getChildViewHolder(view)).getGrid();
                        startAnimation(grid);
                    } else if (recyclerView.getChildViewHolder(view) instanceof BabyImageAddToAlbumAdapter.BabyItemViewHolder){
                        grid = ((BabyImageAddToAlbumAdapter.BabyItemViewHolder) recyclerView.getChildViewHolder(view)).getGrid();
                        startAnimation(grid);
                    }
                } else {
                    addToAlbumSerially(albumId);
                }
            }
        });


    }

    /**
     * Same batching as the other overload, with two differences: a "share" type uses the
     * insert_into_share_album action, and the target row is found from its adapter position. The
     * child index is that position minus the first visible position; for example, position 5 with
     * position 3 first visible gives child 2.
     */
    public void addToAlbumSerially(final String type, final String albumId, final int position) {

        if (picList.size() <= ONE_STEP_PHOTOS) {

            int firstVisibleItem = ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            int index = position - firstVisibleItem;
            View view = recyclerView.getChildAt(index);
            if (view == null) {
                finish();
                return;
            }
            if (recyclerView.getChildViewHolder(view) instanceof BabyImageAddToAlbumAdapter.ItemViewHolder)
                startAnimation(((BabyImageAddToAlbumAdapter.ItemViewHolder) recyclerView.getChildViewHolder(view)).getGrid());
            else if (recyclerView.getChildViewHolder(view) instanceof BabyImageAddToAlbumAdapter.BabyItemViewHolder)
                startAnimation(((BabyImageAddToAlbumAdapter.BabyItemViewHolder) recyclerView.getChildViewHolder(view)).getGrid());
        } else {
            loadStartWithRecyclerView();
        }


        AlbumOperateBean bean = convertToBeanPartially();
        if (null == bean.getPath_list() || 0 >= bean.getPath_list().size()) {
            loadFinish();
            return;
        }
        Type t = new TypeToken<AlbumOperateBean>() {
        }.getType();
        Gson gson = new Gson();
        String json = gson.toJson(bean, t);

        // 保存网关
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);

        // 获取访问令牌
        mH100AccessToken = ToolUtils.getH100Token();

        if (TextUtils.isEmpty(mSaveGateway)) {
            return;
        }

        String url = mSaveGateway + "/rest/1.1/album";

        Map<String, String> params = new HashMap<>();
        params.put("access_token", mH100AccessToken);
        // Any type other than "share" uses the ordinary insert action.
        if (type.equals("share")) {
            params.put("action", "insert_into_share_album");
        } else {
            params.put("action", "insert_into_album");
        }
        params.put("album_id", albumId);

        HSH100OKHttp.getInstance().post(this, url, params, json, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.e("wzy6 insert_into_album", response.toString());
                if (isFinishing()) {
                    return;
                }
                if (picList.size() > ONE_STEP_PHOTOS) {
                    addRequestFinishedPhotosCount += ONE_STEP_PHOTOS;
                    if (addRequestFinishedPhotosCount >= picList.size()) {
                        loadFinish();
                        int firstVisibleItem = ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                        int index = position - firstVisibleItem;
                        View view = recyclerView.getChildAt(index);
                        if (view == null) {
                            finish();
                            return;
                        }
                        LinearLayout grid;
                        if(recyclerView.getChildViewHolder(view) instanceof BabyImageAddToAlbumAdapter.ItemViewHolder) {
                            grid = ((BabyImageAddToAlbumAdapter.ItemViewHolder) recyclerView.getChildViewHolder(view)).getGrid();
                        } else {
                            grid = ((BabyImageAddToAlbumAdapter.BabyItemViewHolder) recyclerView.getChildViewHolder(view)).getGrid();
                        }
                        startAnimation(grid);
                    } else {
                        addToAlbumSerially(type, albumId, position);
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, String respond) {
                KLog.e("wzy6 insert_into_album", respond);
                // Every failure of this request is reported to analytics under the share-album
                // event name, together with its status code and body.
                UmAppUtil.onEventH100Api("insert_into_share_album", statusCode, respond);
                if (addRequestFinishedPhotosCount <= ONE_STEP_PHOTOS) {
                    ToastUtil.showShortToast(R.string.add_to_album_fail);
                }
                if (isFinishing()) {
                    return;
                }
                addRequestFinishedPhotosCount += ONE_STEP_PHOTOS;
                if (addRequestFinishedPhotosCount >= picList.size()) {
                    loadFinish();
                    int firstVisibleItem = ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    int index = position - firstVisibleItem;
                    View view = recyclerView.getChildAt(index);
                    if (view == null) {
                        finish();
                        return;
                    }
                    LinearLayout grid;
                    if(recyclerView.getChildViewHolder(view) instanceof BabyImageAddToAlbumAdapter.ItemViewHolder) {
                        grid = ((BabyImageAddToAlbumAdapter.ItemViewHolder) recyclerView.getChildViewHolder(view)).getGrid();
                    } else {
                        grid = ((BabyImageAddToAlbumAdapter.BabyItemViewHolder) recyclerView.getChildViewHolder(view)).getGrid();
                    }
                    startAnimation(grid);
                } else {
                    addToAlbumSerially(type, albumId, position);
                }
            }
        });


    }

    /**
     * Sends the whole file list through the Retrofit service. The overlay is shown when the
     * subscription starts and hidden on error or on completion.
     */
    public void addToAlbumByRx(String albumId) {
        AlbumOperateBean bean = convertToBean();
        String access=ToolUtils.getH100Token();
        RetrofitFirstAlbumServiceManager.getInstance().create(FirstAlbumService.class)
                .addToAlbum(access, albumId,bean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<InsertIntoAlbumReply>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        loadStart();
                    }

                    @Override
                    public void onNext(@NonNull InsertIntoAlbumReply success) {
                        success.getCode();

                    }


                    @Override
                    public void onError(@NonNull Throwable e) {
                        loadFinish();
                    }

                    @Override
                    public void onComplete() {
                        loadFinish();
                    }
                });

    }


    /**
     * Returns the next slice of at most 50 encoded paths, starting at
     * addRequestFinishedPhotosCount. For 120 files, a counter of 0 gives [0, 50), 50 gives [50,
     * 100), 100 gives [100, 120), and 120 gives an empty bean.
     */
    private AlbumOperateBean convertToBeanPartially() {
        AlbumOperateBean bean = new AlbumOperateBean();
        List<HSFileItemForOperation> subList;
        if ((addRequestFinishedPhotosCount + ONE_STEP_PHOTOS) > picList.size()) {
            if (addRequestFinishedPhotosCount >= picList.size()) {
                return bean;
            } else {
                subList = picList.subList(addRequestFinishedPhotosCount, picList.size());
            }
        } else {
            subList = picList.subList(addRequestFinishedPhotosCount, (addRequestFinishedPhotosCount + ONE_STEP_PHOTOS));
        }
        for (HSFileItemForOperation operation : subList) {
            AlbumOperateBean.PathListBean pathListBean = new AlbumOperateBean.PathListBean();
            try {
                // Any path whose encoding fails is left out of the batch, so a batch can hold
                // fewer entries than its slice.
                pathListBean.setPath(URLEncoder.encode(operation.getFileItem().getFilePath(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                continue;
            }
            bean.getPath_list().add(pathListBean);
        }
        return bean;
    }

    /**
     * Same encoding as convertToBeanPartially, applied to every file in one bean.
     */
    private AlbumOperateBean convertToBean() {
        AlbumOperateBean bean = new AlbumOperateBean();
        for (HSFileItemForOperation operation : picList) {
            AlbumOperateBean.PathListBean pathListBean = new AlbumOperateBean.PathListBean();
            try {
                pathListBean.setPath(URLEncoder.encode(operation.getFileItem().getFilePath(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                continue;
            }
            bean.getPath_list().add(pathListBean);
        }
        return bean;
    }

    /**
     * Hides the list behind the overlay and shows the loading image from the disk cache.
     */
    private void loadStart() {
        load = true;
        errorLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);
        Glide.with(this)
                .load(R.mipmap.loading)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(mLoadImg);
    }

    /**
     * Shows the overlay on top of the list without hiding it, so the album rows stay laid out for
     * the later flight lookup.
     */
    public void loadStartWithRecyclerView() {
        load = true;
        errorLayout.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);
        Glide.with(this)
                .load(R.mipmap.loading)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(mLoadImg);
    }


    public void loadFinish() {
        load = false;
        // Clearing the image with resource 0 stops the loading image before the overlay is hidden
        // and the list is shown.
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

    /**
     * Turns the framework's start callback into one that receives the index captured at
     * construction. Subclasses must still implement the end, cancel and repeat callbacks.
     */
    private abstract class CustomListener implements Animator.AnimatorListener {

        int i;

        CustomListener(int i) {
            this.i = i;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            onAnimationStart(i);
        }

        abstract void onAnimationStart(int i);

    }

    /**
     * Returns the header images that are currently visible, in array order, and startAnimation
     * flies exactly these.
     */
    public List<ImageView> getEndImageView() {

        List<ImageView> list = new ArrayList<>();
        for (ImageView image : imageViews) {
            if (image.getVisibility() == View.VISIBLE) {
                list.add(image);
            }
        }
        return list;
    }
}
