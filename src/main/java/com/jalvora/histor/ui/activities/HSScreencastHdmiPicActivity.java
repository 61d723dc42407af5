/*
 * Shows a swipeable gallery of pictures and mirrors the selected one to an HDMI cast target
 * through HdmiCastUtil. onCreate reads the start position, the source selector and the target id
 * from the intent, builds the pager and loading overlay, registers a connectivity receiver and
 * sends the first picture; after that, each page selection sends a switch command. The field
 * position is shared state: page selection, the slideshow timer and the device-change bundle all
 * read or write it, and CastPlayPic sends whatever it holds. Leaving through the exit button or
 * dialog sends an exit command, and onDestroy sends one only when that path was not taken.
 */
package com.jalvora.histor.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.h100.HSFrameListBean;
import com.jalvora.histor.bean.h100.HSModeType;
import com.jalvora.histor.bean.h90.HdmiCastBean;
import com.jalvora.histor.dlna.service.manager.ClingManager;
import com.jalvora.histor.dlna.ui.HSCastScreenListActivity;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.filesmodel.h100i.remote.HSCategoryData;
import com.jalvora.histor.filesmodel.h100i.remote.HSCategoryDataListener;
import com.jalvora.histor.filesmodel.h100i.remote.HSReqLocCalculator;
import com.jalvora.histor.h100.CachePolicy.HSLoadCachePolicy;
import com.jalvora.histor.interfaces.IHdmiCallback;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.ui.view.CustomPicViewPager;
import com.jalvora.histor.utils.HSWIFIUtil;
import com.jalvora.histor.utils.HdmiCastUtil;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HSScreencastHdmiPicActivity extends HSCastScreenListActivity  {

    //   建议通过ViewPager与PagerAdapter来实现Gallery效果
    private CustomPicViewPager mViewPager;
    /**
     * Wraps the pager; its touch listener forwards events to the pager so swipes on the visible
     * side pages also scroll it.
     */
    private FrameLayout mViewPagerContainer;
    private ImageView ivBack;
    private TextView tvTitle;
    private ImageView mBtnChangeDevice;
    private Button mBtnPpt;
    private ImageView mBtnExit;
    /**
     * Taken from HSApplication in initData; it is the picture source when mIndex is 1 and is also
     * handed to HSCategoryData and HSReqLocCalculator.
     */
    private List<HSFileItemForOperation> itemForOperations;
    private ArrayList<HSFrameListBean> mFrameList;
    /**
     * Read from the "paths" intent extra; used for the page count, the titles and the synthesized
     * file items when mIndex is 0.
     */
    private List<String> paths;
    private RelativeLayout rl_load, rl_content;
    private ImageView ivLoad;
    private AnimationDrawable animation;
    /**
     * Index of the picture currently cast; CastPlayPic and setFileName both read it, so it must be
     * updated before they are called.
     */
    private int position = 0;
    /**
     * Selects the picture source: 1 uses itemForOperations, 0 uses path strings.
     */
    private int mIndex;
    /**
     * Read from the "resid" extra and passed with every play, switch and exit command.
     */
    private int resId;
    /**
     * When non-null, loadCurrentData queries with the album filter instead of the picture filter.
     */
    private String albumId = null;
    /**
     * Slideshow timer; pptPlay creates it and stopTimeTask cancels it and sets it back to null.
     */
    private Timer timer;
    //默认的播放时间间隔
    private final int PLAY_TIME = 3 * 1000;
    private boolean mIsAutoPlay = false;
    /**
     * Created on the first loadCurrentData call and reused for all later ones.
     */
    private HSReqLocCalculator reqLocCalculator;
    /**
     * Set by exitCastScreen so that onDestroy does not send a second exit command.
     */
    private boolean isExitCast = false;
    /**
     * True while the loading overlay is shown; the click listener ignores every button while it is
     * set.
     */
    private boolean load;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_castscreen_picture);
        // initData must run before initView, because the adapter's getCount reads the lists and
        // initViewPager uses position.
        initData();
        initView();
        registerNetWorkReceiver();
        // The first picture is sent with a play command; its callbacks call loadFinish, which
        // hides the overlay that loadStart showed in initView.
        String path = getPath(position);
        if(path != null || "".equals(path)){
            startCastPlay(path);
        }
    }

    private void initView() {
        rl_load=(RelativeLayout)findViewById(R.id.rl_load);
        ivLoad = (ImageView) findViewById(R.id.iv_load);
        rl_content = (RelativeLayout) findViewById(R.id.rl_content);
        mBtnChangeDevice = (ImageView) findViewById(R.id.btn_change_device);
        mBtnPpt = (Button) findViewById(R.id.ppt_play);
        mBtnExit = (ImageView) findViewById(R.id.btn_exit);
        ivBack= (ImageView) findViewById(R.id.iv_back);
        tvTitle= (TextView) findViewById(R.id.tv_title);
        mBtnPpt.setOnClickListener(clickListener);
        mBtnExit.setOnClickListener(clickListener);
        ivBack.setOnClickListener(clickListener);
        mBtnChangeDevice.setOnClickListener(clickListener);
        mViewPager = (CustomPicViewPager) findViewById(R.id.class_honor_vp);
        mViewPagerContainer = (FrameLayout) findViewById(R.id.view_page_container);
        initViewPager();
        loadStart();
    }

    private void initViewPager() {
        // Turning off clipping on both the pager and its container lets neighbouring pages draw
        // outside the pager bounds, which gives the gallery look together with the 55 px margin
        // and 5 retained offscreen pages.
        mViewPager.setClipChildren(false);
        mViewPagerContainer.setClipChildren(false);
        mViewPager.setAdapter(new MyPagerAdapter());
        mViewPager.setPageTransformer(true, new RotationPageTransformer());
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.setPageMargin(55);
        // The start page is set before the listener is added, so this first jump does not reach
        // onPageSelected and send a duplicate switch command.
        mViewPager.setCurrentItem(position);
        mViewPager.addOnPageChangeListener(new MyOnPageChangeListener());
        //使触摸范围扩展，确保在左右屏时候能够滚动
        mViewPagerContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return mViewPager.dispatchTouchEvent(motionEvent);
            }
        });
    }

    /**
     * 重新加载当前的打开的item对应的详细数据信息(含映射表)
     * @param pos
     */
    private void loadCurrentData(final int pos){
        // Only used for mIndex 1, where it refreshes the detailed data, including the mapping
        // table, around the given page.
        final HSFileManager.FileTypeFilter filter = albumId != null ? HSFileManager.FileTypeFilter.H_ALBUM : HSFileManager.FileTypeFilter.H_PICTURE;
        int sortType = HSModeType.TimeMode.getModeType();
        if (reqLocCalculator == null) {
            // The calculator keeps the lists and the sort type given on first creation; later
            // calls change only the position passed to HSCategoryData.
            reqLocCalculator = new HSReqLocCalculator(itemForOperations, mFrameList, sortType);
        }
        // Each call starts a new request for pos, sharing the same lists; only onFinish does
        // anything, and it just logs.
        new HSCategoryData(HSApplication.getContext(), reqLocCalculator, itemForOperations, mFrameList)
                .setParams(HSDeviceInfo.CURRENT_SN, filter, sortType , albumId).setPosition(pos).register(new HSCategoryDataListener("") {
            @Override
            public void onFinish() {
                KLog.e("xy10","loadCurrentData onFinish");
            }

            @Override
            public void onFailed() {

            }

            @Override
            public void onProgress(int process, int total) {

            }
        }).start();

    }
    /**
     * 开始投播
     */
    private void startCastPlay(String path) {
            // The title is updated from position before the play command goes out.
            setFileName();
            // A non-zero code in onSuccess is passed to handleErrorCode; both callbacks end in
            // loadFinish, so the overlay hides and the pager is re-enabled whether the command
            // succeeded or failed.
            HdmiCastUtil.sendPlayCtrl(path, 0, 3, resId, new IHdmiCallback<HdmiCastBean>() {
                @Override
                public void onSuccess(int code,HdmiCastBean hdmiCastBean) {
                    if (code != 0) {
                        HdmiCastUtil.handleErrorCode(code);
                    }
                    loadFinish();
                }
                @Override
                public void onFail(int code,String message) {
                    ToastUtil.showShortToast(message);
                    loadFinish();
                }
            });


    }

    /**
     * gallery左右滚动时，调用接口实现hdmi播放效果
     *
     * @param playcode
     */
    private void CastPlayPic(int playcode) {
        int index = 0;
        int mode = 3;//图片的播放类型
        if (playcode == 0) {
            if (mIndex == 1) {
                if (position == itemForOperations.size() - 1) {
                    index = 0;
                } else {
                    index = position + 1;
                }
            } else {
                if (position == paths.size() - 1) {
                    index = 0;
                } else {
                    index = position + 1;
                }
            }

        } else {
            if (position >= 1) {
                index = position - 1;
            } else {
                index = 0;
            }
        }
        KLog.e("xy10","position" + position);
        setFileName();
        // The picture sent is the one at the field position, so callers must set position before
        // calling this.
        HdmiCastUtil.sendSwitchCtrl(getPath(position), mode, playcode, resId, position, new IHdmiCallback<HdmiCastBean>() {
            @Override
            public void onSuccess(int code,HdmiCastBean hdmiCastBean) {
                if (code != 0) {
                    HdmiCastUtil.handleErrorCode(code);
                }
            }
            @Override
            public void onFail(int code,String message) {
                ToastUtil.showShortToast(message);
            }
        });
    }
    /**
     * Returns the URL-encoded path of the picture at index, or null when mIndex is 1 and the item
     * list is null or index is past its end.
     */
    private String getPath(int index) {
        String imagePath = "";
        String text_path = null;
        // For mIndex 1, an item without an HSFileItem leaves imagePath at its initial value.
        if (mIndex == 1) {
            if (itemForOperations == null || index >= itemForOperations.size())
                return null;
            HSFileItem fileItem = itemForOperations.get(index).getFileItem();
            if (fileItem != null) {
                imagePath = fileItem.getFilePath();
            }
            KLog.e("xy10", "imagePath:" + imagePath);
        } else if (mIndex == 0) {
            // For mIndex 0 the path comes from HSApplication's path list rather than from the
            // paths extra, and there is no bounds check, so an index past the end makes get throw.
            imagePath = HSApplication.getInstance().getPathLists().get(index);
            KLog.e("xy10", "imagePath:" + imagePath);
        }
        try {
            // Encoding lets the path go into a query string; for example a space becomes "+" and
            // "/" becomes "%2F". If encoding throws, null is returned.
            text_path = URLEncoder.encode(imagePath, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        return text_path;
    }
    private void initData() {
        Bundle extras = getIntent().getExtras();
        // getInt returns 0 for any of these keys that is missing, so a missing "index" means the
        // path-list source and a missing "position" starts at the first picture.
        position = extras.getInt("position");
        mIndex = extras.getInt("index");
        resId = extras.getInt("resid");
        itemForOperations = HSApplication.getInstance().getItemForOperations();
        mFrameList = HSApplication.getInstance().getmFrameList();
        paths = extras.getStringArrayList("paths");
    }

    /**
     * Shows the current picture's name in the title bar; if position is out of range or the item
     * has no file item, the previous title stays.
     */
    public void setFileName() {
        String name = null;
        if (mIndex == 0) {
            if (paths == null || position >= paths.size()) {
                return;
            }
            // For path strings the title is the last path segment, for example "dir/sub/photo.jpg"
            // gives "photo.jpg".
            File f = new File(paths.get(position));
            name = f.getName();
        } else if (mIndex == 1) {
            if (itemForOperations == null || position >= itemForOperations.size()) {
                return;
            }
            HSFileItem fileItem = itemForOperations.get(position).getFileItem();
            if (fileItem == null) {
                return;
            }
            name = fileItem.getFileName();
        }

        tvTitle.setText(name);
    }
    /**
     * Shows the overlay and runs the frame animation held in the loading background drawable,
     * casting it to AnimationDrawable.
     */
    public void loadStart(){
        load=true;
        rl_load.setVisibility(View.VISIBLE);
        ivLoad.setImageResource(0);
        ivLoad.setBackgroundResource(R.drawable.loading);
        animation = (AnimationDrawable)ivLoad.getBackground();
        // If the animation is already running, it returns before disabling the pager, so the pager
        // keeps its current enabled state.
        if (animation.isRunning()) {
            return;
        }
        animation.start();
        mViewPager.setEnabled(false);
    }
    /**
     * Safe to call when loadStart never ran, because the animation is checked for null.
     */
    public void loadFinish(){
        load=false;
        rl_load.setVisibility(View.GONE);
        if(animation!=null&&animation.isRunning()){
            animation.stop();
        }
        mViewPager.setEnabled(true);
    }

    //ViewPager的监听器
    //当ViewPager中页面的状态发生改变时调用
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * This method will be invoked when a new page becomes selected.
         *
         * @param position Position index of the new selected page.
         */
        @Override
        public void onPageSelected(int position) {
            // For mIndex 1 the detail data is reloaded for every newly selected page, even when it
            // equals the current position.
            if (mIndex == 1) {
                loadCurrentData(position);
            }
            // Direction code 0 means forward and 1 means back; selecting the page already held in
            // position sends nothing, which stops the timer's own setCurrentItem call from sending
            // the picture twice.
            if (HSScreencastHdmiPicActivity.this.position != position){
                int code;
                if (position > HSScreencastHdmiPicActivity.this.position) {
                    code = 0;
                } else {
                    code = 1;
                }
                // A jump of exactly two pages sends the skipped picture first and then the target,
                // so the receiver steps through both; for example moving from 3 to 5 sends 4, then
                // 5, each with code 0. Larger jumps send only the target.
                if (2 == position - HSScreencastHdmiPicActivity.this.position){
                    HSScreencastHdmiPicActivity.this.position = position - 1;
                    CastPlayPic(code);
                    HSScreencastHdmiPicActivity.this.position = position ;
                    CastPlayPic(code);
                }else if (-2 == position - HSScreencastHdmiPicActivity.this.position){
                    HSScreencastHdmiPicActivity.this.position = position + 1;
                    CastPlayPic(code);
                    HSScreencastHdmiPicActivity.this.position = position;
                    CastPlayPic(code);
                }else {
                    HSScreencastHdmiPicActivity.this.position = position ;
                    CastPlayPic(code);
                }

                //如果在自动播放状态下，不停更换，需要重新计时方案
                if (mIsAutoPlay){
                    pptPlay();
                }
            }
        }

        /**
         * This method will be invoked when the current page is scrolled, either as part of a programmatically initiated smooth scroll or a user initiated touch scroll.
         *
         * @param position             Position index of the first page currently being displayed. Page position+1 will be visible if positionOffset is nonzero.
         * @param positionOffset       Value from [0, 1) indicating the offset from the page at position.
         * @param positionOffsetPixels Value in pixels indicating the offset from position.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Redrawing the container during scrolls keeps the side pages, which are drawn outside
            // the pager bounds, from leaving stale pixels.
            if (mViewPagerContainer != null) {
                mViewPagerContainer.invalidate();
            }

        }

        /**
         * Called when the scroll state changes. Useful for discovering when the user
         * begins dragging, when the pager is automatically settling to the current page,
         * or when it is fully stopped/idle. {@code state} will be one of the following
         * values:
         * <p>
         * <ul>
         * <li>{@link ViewPager#SCROLL_STATE_IDLE}</li>
         * <li>{@link ViewPager#SCROLL_STATE_DRAGGING}</li>
         * <li>{@link ViewPager#SCROLL_STATE_SETTLING}</li>
         * </ul>
         *
         * @param state The new scroll state.
         */
        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Offers another cast target only while WiFi is connected; otherwise it shows the open-WiFi
     * dialog instead.
     */
    private void changeDevice() {
        HSWIFIUtil wifi = new HSWIFIUtil(this);
        if(!wifi.isConnectWifi()){
            HdmiCastUtil.showOpenWifiDialog(this);
            return;
        }else {
            // The current position and the source selector go with the "pic" type to the device
            // list, so the new target can resume at the same picture.
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            bundle.putInt("index", mIndex);
            showCastScreenDevices(this, "pic", bundle, null);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the confirmation dialog instead of finishing at once.
        showExitDialog();
    }

    @Override
    protected void showExitDialog() {
        HdmiCastUtil.showExitDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitCastScreen();
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onTopBarClickLeft() {

    }

    @Override
    public void onTopBarClickRight() {

    }

    @Override
    public void onTopBarClickRightSecond() {

    }

    @Override
    public void onTopBarClickCenter() {

    }

    private void exitCastScreen() {
        // The flag must be set before finish so that onDestroy skips its own exit command.
        isExitCast = true;
        HdmiCastUtil.sendExitCtrl(resId, 3);
        Intent intent = new Intent();
        // The caller gets result code 2 with the last position, so it can return to the picture
        // that was being cast.
        intent.putExtra("position", position);
        setResult(2, intent);
        // Clears the selected cast device before the activity closes.
        ClingManager.getInstance().cleanSelectedDevice();
        finish();
    }



    /**
     * ViewPager的适配器
     */
    class MyPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Reads the same list that getPath uses for mIndex 1; for any other value it counts
            // the paths extra.
            if (1 == mIndex) {
                return itemForOperations.size();
            } else {
                return paths.size();
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(HSScreencastHdmiPicActivity.this);
            // Builds a thumbnail request from the gateway saved under "saveGateway", the H100
            // token and the encoded path, then lets HSLoadCachePolicy load it into the page view.
            String access_token = ToolUtils.getH100Token();
            String gateWay = (String) SharedPreferencesUtil.getH100Param(HSScreencastHdmiPicActivity.this, "saveGateway", "");
            String link = gateWay + "/rest/1.1/file?access_token=" + access_token + "&action=get_thumbnail&quality=3"
                    + "&path=" + getPath(position);
            HSLoadCachePolicy.loadSmallCache(HSScreencastHdmiPicActivity.this,getFileItem(position),link,imageView,access_token);
            // FIT_XY stretches each thumbnail to fill the page, whatever its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        private HSFileItem getFileItem(){
            return getFileItem(HSScreencastHdmiPicActivity.this.position);
        }

        /**
         * For mIndex 1 it returns the stored item; otherwise it builds an HSFileItem marked as
         * having a thumbnail from the text after "path=", for example "x?path=/a.jpg" gives
         * "/a.jpg".
         */
        private HSFileItem getFileItem(int index){
            if(mIndex == 1){
                return itemForOperations.get(index).getFileItem();
            }
            String path = paths.get(index);
            // If "path=" is missing, indexOf returns -1 and the substring starts at index 4.
            String filePath = path.substring(path.indexOf("path=") + 5, path.length());
            HSFileItem hsFileItem = new HSFileItem();
            hsFileItem.setFilePath(filePath);
            hsFileItem.setIsHaveTh(true);
            return hsFileItem;
        }

    }

    private void pptPlay() {
        // Calling stopTimeTask first ensures only one timer runs; it also clears mIsAutoPlay,
        // which is then set back to true below.
        stopTimeTask();
        KLog.e("xy10", "pptPlay");
        mIsAutoPlay = true;
        mBtnPpt.setText(R.string.exit_ppt_play);
        mBtnPpt.setBackgroundResource(R.drawable.bg_slide_stop);
        Drawable drawable = getResources().getDrawable(
                R.mipmap.slide_play);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        mBtnPpt.setCompoundDrawables(drawable, null, null, null); //设置左图标
        mBtnPpt.setTextColor(getResources().getColor(R.color.white));
        // The Timer thread only checks isFinishing; the page change itself is posted to the UI
        // thread, because it touches views.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int next = getNextIndex();
                        KLog.e("xy10", "next:" + next);
                        if (next >= 0) {
                            // Position is set before CastPlayPic and before setCurrentItem, so
                            // onPageSelected then sees an unchanged position and does not send the
                            // picture a second time.
                            position = next;
                            CastPlayPic(0);
                            mViewPager.setCurrentItem(position);
                        }
                    }
                });
            }
        }, PLAY_TIME, PLAY_TIME);
    }

    /**
     * Returns the index after position, wrapping to the start: with 5 pictures at position 4 it
     * returns 0. An empty list makes the modulo throw ArithmeticException, and an mIndex other
     * than 0 or 1 returns -1, which the timer skips.
     */
    private int getNextIndex() {

        int next = -1;
        if (mIndex == 0) {
            next = (position + 1) % paths.size();

        } else {
            if (mIndex == 1) {
                KLog.e("xy10", "itemForOperations.size():" + itemForOperations.size());
                next = (position + 1) % itemForOperations.size();

            }
        }

        return next;
    }
    private void stopTimeTask() {
        // Restores the button to its start-slideshow look, then cancels any running timer.
        mIsAutoPlay = false;
        mBtnPpt.setText(R.string.ppt_play);
        mBtnPpt.setBackgroundResource(R.drawable.bg_slide_play);
        Drawable drawable = getResources().getDrawable(
                R.mipmap.slide_stop);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        mBtnPpt.setCompoundDrawables(drawable, null, null, null);
        mBtnPpt.setTextColor(getResources().getColor(R.color.black));
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate and stops the slideshow timer before the
        // activity is released.
        unregisterNetWorkReceiver(); // 注销网络监听广播
        stopTimeTask();
        // An exit command is sent here only when the activity is destroyed without exitCastScreen,
        // for example when the system finishes it.
        if(!isExitCast){
            HdmiCastUtil.sendExitCtrl(resId, 3);
        }
    }

    class NetworkConnectChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            // Only WiFi changes are acted on; other network types and broadcasts without network
            // info are ignored.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (networkInfo != null) {
                    if (NetworkInfo.State.CONNECTED == networkInfo.getState() && networkInfo.isAvailable()) {
                        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            netchange(true);
                        }
                    } else {
                        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            netchange(false);
                        }
                    }
                }
            }
        }
    }

    private HSScreencastHdmiPicActivity.NetworkConnectChangedReceiver mReceiver;

    /**
     * Only a lost connection shows a dialog; reconnecting does nothing.
     */
    private void netchange(boolean isConnect) {
        if (!isConnect) {
            HdmiCastUtil.showNetworkErrorDialog(this);
        }
    }
    /**
     * Registered once in onCreate and unregistered in onDestroy, so the receiver lives as long as
     * the activity.
     */
    private void registerNetWorkReceiver() {
        mReceiver = new HSScreencastHdmiPicActivity.NetworkConnectChangedReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION); // 网络状态
        registerReceiver(mReceiver, filter);
    }

    // 注销监听广播
    private void unregisterNetWorkReceiver() {
        unregisterReceiver(mReceiver);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // While a play command is pending, every button is ignored so the user cannot switch,
            // exit or start a slideshow mid-load.
            if(load){
                return;
            }
            switch (v.getId()) {
                case R.id.btn_change_device:
                    changeDevice();
                    break;
                case R.id.btn_exit:
                    exitCastScreen();
                    break;
                case R.id.iv_back:
                    showExitDialog();
                    break;
                case R.id.ppt_play:
                    if (mIsAutoPlay) {
                        stopTimeTask();
                    } else {
                        pptPlay();
                    }
                    break;
            }
        }
    };

    /**
     * RotationPageTransformer
     */
    public class RotationPageTransformer implements ViewPager.PageTransformer {
        //最小缩放倍数
        private static final float MIN_SCALE = 0.75f;

        @Override
        public void transformPage(View page, float position) {
            // The scale shrinks with distance from the centre but never drops below 0.75: an
            // offset of 0 gives 1, 0.1 gives 0.9, and 0.5 or more gives 0.75.
            float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
            float rotate = 20 * Math.abs(position);

            // Pages at -1 or further left are fixed at the minimum scale; at 1 or further right,
            // scale already equals 0.75, so both sides end up the same.
            if (position <= -1f) {
                //1.该页面不在显示范围内
                page.setScaleX(MIN_SCALE);
                page.setScaleY(MIN_SCALE);
            } else if (position < 0) {
                //2.该页面将要显示
                page.setScaleX(scale);
                page.setScaleY(scale);
            } else if (position >= 0 && position < 1) {
                //3.该页面将要显示
                page.setScaleX(scale);
                page.setScaleY(scale);
            } else if (position >= 1) {
                //4.该页面不在显示范围内
                page.setScaleX(scale);
                page.setScaleY(scale);
            }
        }
    }
}
