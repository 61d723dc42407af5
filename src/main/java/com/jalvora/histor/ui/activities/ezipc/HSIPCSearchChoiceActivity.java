/*
 * Shows the cameras found by a search one per ViewPager page, lets the user mark any subset with a
 * numbered check, and binds the marked ones. InfoList comes from the launching intent, while
 * SelectinfoList holds the marked entries in the order they were marked, and that order drives
 * both the badge number and the bind list. A tap on the pager that stays under the paging slop, or
 * a click on the check views, toggles the current entry. Next compares the selection size with
 * countBind, then either runs a default-password check followed by a batch bind or sends one bind
 * request per entry. The handler's message cases update the remaining count, show toasts or leave
 * for the device list.
 */
package com.jalvora.histor.ui.activities.ezipc;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewConfigurationCompat;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.ezipc.IPCInfoListBean;
import com.jalvora.histor.constants.FileConstants;
import com.jalvora.histor.ui.activities.h100.HSHDeviceGuideBaseActivity;
import com.jalvora.histor.ui.adapters.HSFragmentAdapter;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.HSIPCUtil;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * H100 智能摄像机 -> IPC 搜索结果界面
 */
public class HSIPCSearchChoiceActivity extends HSHDeviceGuideBaseActivity {

    private TextView tvModel, tvSerial, tvIp, tvStatus, ipc_num, tv_num, tv_protocol;

    /**
     * Static, so it outlives a single instance; initData replaces it only when both intent extras
     * are present, otherwise the previous list stays. It must hold at least one entry, because
     * initView reads index 0.
     */
    private static List<IPCInfoListBean.IPCListBean> InfoList = new ArrayList<>();
    /**
     * Static and cleared in initData. Membership goes through List.contains and remove, while
     * setCheckBackground matches entries by serial number.
     */
    private static List<IPCInfoListBean.IPCListBean> SelectinfoList = new ArrayList<>();

    private ViewPager mViewPager;
    /**
     * One fragment per InfoList entry, at the same index.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();
    /**
     * Dot indicators, rebuilt by initDot with one dot per fragment.
     */
    private ImageView[] tips;
    private ViewGroup group;
    private HSFragmentAdapter mFragmentAdapter;

    private RelativeLayout mLoadLayout;
    private ImageView mLoadImg;
    private TextView mLoadText;

    private LinearLayout llParent;
    private ImageView ivChe;
    private TextView tvChe;
    /**
     * Index into InfoList of the page being shown; starts at 0.
     */
    private int currentPosition;
    private Button btnNext;
    /**
     * countSuc counts successful single binds and countOperate counts every single-bind reply;
     * both are reset before each bind round.
     */
    private int countSuc = 0;
    private int countOperate = 0;
    /**
     * How many more cameras may be bound. Set in initData and raised or lowered by message 122,
     * but only to a positive value.
     */
    private int countBind = 0;
    private TextView tvBindTip;
    /**
     * Passed unchanged as the mode argument of both relateIPC and batchRelateIPC.
     */
    private String BIND = "0";
    private Boolean load = false;
    /**
     * Chooses where the capacity comes from in initData and which bind path Next takes.
     */
    private boolean h100NewVersion = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ipc_search_choice);
        setCenterTitle(getString(R.string.bind_ipc));

        // initData must run first, because initView reads InfoList and countBind.
        initData();
        initView();
    }

    private void initData() {
        h100NewVersion = HSH100Util.isH100NewVersion(this, FileConstants.VERSION_H100_Second_IPC);
        Intent intent = getIntent();
        // Both extras are required; when either is missing, countBind keeps its initial 0.
        if (intent != null
                && intent.getSerializableExtra("device_data") != null
                && intent.getSerializableExtra("count_bound") != null) {
            InfoList = (List<IPCInfoListBean.IPCListBean>) intent.getSerializableExtra("device_data");
            if (h100NewVersion) {
                // Capacity is read from preferences with a default of 4; for example, a capacity
                // of 4 with count_bound 1 leaves countBind 3.
                int ipcCap = (int) SharedPreferencesUtil.getH100Param(this, "ipc_cap", 4);
                // 剩余可绑定个数
                countBind = ipcCap - intent.getIntExtra("count_bound", 0);
                KLog.e("ipcCap:" + ipcCap + " 可绑定个数：" + countBind);
            } else {
                // 剩余可绑定个数
                countBind = 4 - intent.getIntExtra("count_bound", 0);
            }
        }
        // Runs even without extras, so no marks carry over from an earlier visit.
        SelectinfoList.clear();

    }

    /**
     * Shows whether entry i is marked and, if so, its 1-based position in SelectinfoList. For
     * example, marking entry 2 and then entry 0 gives entry 0 the badge "2".
     */
    private void setCheckBackground(int i) {
        if (SelectinfoList.contains(InfoList.get(i))) {
            ivChe.setImageResource(R.mipmap.popup_sel_check);
            for (int j = 0; j < SelectinfoList.size(); j++) {
                if (SelectinfoList.get(j).getSn().equals(InfoList.get(i).getSn())) {
                    tvChe.setText((j + 1) + "");
                    tvChe.setBackgroundResource(R.mipmap.tick_check);
                    break;
                }
            }
        } else {
            ivChe.setImageResource(R.mipmap.popup_sel_def);
            tvChe.setText("");
            tvChe.setBackgroundResource(R.mipmap.tick_uncheck);
        }
    }

    /**
     * Highlights the dot at selectImgs and greys all the others; tips must already be built by
     * initDot.
     */
    private void setImageBackground(int selectImgs) {
        for (int i = 0; i < tips.length; i++) {
            if (i == selectImgs) {
                tips[i].setImageResource(R.drawable.bg_circle_blue);
            } else {
                tips[i].setImageResource(R.drawable.bg_circle_grey);
            }
        }
    }

    /**
     * Rebuilds the dot row from scratch, one dot per fragment, marking selectImgs blue.
     */
    private void initDot(int selectImgs) {
        if (group != null) {
            group.removeAllViews();
        }
        tips = new ImageView[mFragmentList.size()];
        for (int i = 0; i < tips.length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(14, 14));
            tips[i] = imageView;
            if (i == selectImgs) {
                tips[i].setImageResource(R.drawable.bg_circle_blue);
            } else {
                tips[i].setImageResource(R.drawable.bg_circle_grey);
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // The margins are raw pixels, 16 on each side.
            layoutParams.leftMargin = 16;
            layoutParams.rightMargin = 16;
            layoutParams.gravity = Gravity.CENTER;
            group.addView(imageView, layoutParams);
        }
    }

    private void initView() {

        // 加载动画
        mLoadLayout = (RelativeLayout) findViewById(R.id.load_layout);
        mLoadImg = (ImageView) findViewById(R.id.icon_iv);
        mLoadText = (TextView) findViewById(R.id.load_tv);

        tvBindTip = (TextView) findViewById(R.id.tv_bind_ipc_tip);
        // Shows the count from initData; the 122 message may update it later.
        tvBindTip.setText(getString(R.string.bind_ipc_tip, countBind));

        mViewPager = (ViewPager) findViewById(R.id.home_viewpager);
        group = (ViewGroup) findViewById(R.id.viewGroup);

        tvModel = (TextView) findViewById(R.id.tv_model);
        tvSerial = (TextView) findViewById(R.id.tv_serial);
        tvIp = (TextView) findViewById(R.id.tv_ip);
        tvStatus = (TextView) findViewById(R.id.tv_status);
        ipc_num = (TextView) findViewById(R.id.ipc_num);
        tv_num = (TextView) findViewById(R.id.tv_num);
        tv_protocol = (TextView) findViewById(R.id.tv_protocol);

        llParent = (LinearLayout) findViewById(R.id.parent);
        ivChe = (ImageView) findViewById(R.id.iv_che);
        ivChe.setImageResource(R.mipmap.popup_sel_def);
        ivChe.setOnClickListener(clickListener);
        tvChe = (TextView) findViewById(R.id.tv_che);
        tvChe.setBackgroundResource(R.mipmap.tick_uncheck);
        tvChe.setOnClickListener(clickListener);
        //添加布局
        for (int i = 0; i < InfoList.size(); i++) {
            HSIPCSadpInfoFragment fragment = new HSIPCSadpInfoFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("bean", InfoList.get(i));
            fragment.setArguments(bundle);
            mFragmentList.add(fragment);
        }

        btnNext = (Button) findViewById(R.id.btn_next);
        btnNext.setOnClickListener(clickListener);

        initViewPager();
        initDot(0);
        // currentPosition is still 0 here, so the first entry is shown.
        IPCInfoListBean.IPCListBean IPCListBean = InfoList.get(currentPosition);
        bindDeviceInfo(currentPosition, IPCListBean);

        // A single result hides the counter and the tip, is marked automatically and enables Next
        // at once.
        if (InfoList.size() == 1) {
            ipc_num.setText(R.string.ipc);
            tv_num.setVisibility(View.GONE);
            tvBindTip.setVisibility(View.GONE);

            // 如果搜索的设备只有一台，则默认选中
            SelectinfoList.add(InfoList.get(0));
            setCheckBackground(currentPosition);
            btnNext.setEnabled(true);
        } else {
            ipc_num.setText(String.format(getString(R.string.ipc_num_format), "1"));
        }

        // Touches on the parent layout are forwarded to the pager, so a swipe outside the pager
        // still changes the page.
        llParent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                boolean onPageTouchIntercept = mViewPager.onTouchEvent(motionEvent);
                return onPageTouchIntercept;
            }
        });

        btnNext.setVisibility(View.VISIBLE);
        // For example, the first of three cameras shows "1 / 3".
        tv_num.setText((currentPosition + 1) + " / " + InfoList.size());

        // When HSH100Util.isH100NewVersion accepts this build string, the loader is shown and the
        // capacity is requested; case 122 of the handler hides the loader again.
        if (HSH100Util.isH100NewVersion(this, "V1.7.5_Build_180807")) {
            loadStart("");
            HSIPCUtil.getIPCCap(this, handler);
        }
    }

    private void initViewPager() {
        mFragmentAdapter = new HSFragmentAdapter(getFragmentManager(), mFragmentList, null);
        //绑定适配器
        mViewPager.setAdapter(mFragmentAdapter);
        //设置监听
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // The modulo keeps the index inside InfoList's range; a position already below the
                // size is unchanged, for example 2 % 3 = 2.
                int index = position % InfoList.size();
                currentPosition = index;
                setImageBackground(index);
                setCheckBackground(index);
                IPCInfoListBean.IPCListBean IPCListBean = InfoList.get(index);
                bindDeviceInfo(index, IPCListBean);
                tv_num.setText((currentPosition + 1) + " / " + InfoList.size());
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Keeps two pages on each side of the current one alive.
        mViewPager.setOffscreenPageLimit(2);
        /**
         *  点击（未超过滑动阈值）时切换当前摄像机的选中状态，滑动时不处理
         */
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            private float x = 0, y = 0;
            private int touchFlag = 0;//0：点击，-1：滑动
            // The slop is the system paging touch slop, scaled for the screen density.
            ViewConfiguration configuration = ViewConfiguration.get(HSIPCSearchChoiceActivity.this);
            int mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        x = event.getX();
                        y = event.getY();
                        touchFlag = 0;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float dX = Math.abs(event.getX() - x);
                        float dY = Math.abs(event.getY() - y);
                        //水平位移未超过阈值且不小于竖直位移时仍视为点击
                        if (dX >= mTouchSlop || dX < dY) {
                            touchFlag = -1;
                        } else {
                            touchFlag = 0;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // A tap toggles the page the pager currently shows and enables Next only
                        // while something is marked.
                        if (touchFlag == 0) {
                            currentPosition = mViewPager.getCurrentItem();
                            if (SelectinfoList.contains(InfoList.get(currentPosition))) {
                                SelectinfoList.remove(InfoList.get(currentPosition));
                            } else {
                                SelectinfoList.add(InfoList.get(currentPosition));
                            }

                            setCheckBackground(currentPosition);
                            if (SelectinfoList.size() > 0) {
                                btnNext.setEnabled(true);
                            } else {
                                btnNext.setEnabled(false);
                            }
                        }
                        break;
                }
                // Returning false lets ViewPager process the same events, so swiping still works.
                return false;
            }
        });

    }

    /**
     * Fills the detail views for one entry; an empty description or serial shows "unknown".
     */
    private void bindDeviceInfo(int index, IPCInfoListBean.IPCListBean IPCListBean) {

        ipc_num.setText(String.format(getString(R.string.ipc_num_format), (index + 1) + ""));
        tvModel.setText(TextUtils.isEmpty(IPCListBean.getDev_desc()) ? getString(R.string.unkonwn) : IPCListBean.getDev_desc());
        tvSerial.setText(TextUtils.isEmpty(IPCListBean.getSn()) ? getString(R.string.unkonwn) : IPCListBean.getSn());
        tvIp.setText(IPCListBean.getIp());
        switch (IPCListBean.getActived()) {
            case 0:
                tvStatus.setText(getString(R.string.un_activated));
                tvStatus.setTextColor(getResources().getColor(R.color.Cffa20f));
                break;
            case 1:
                tvStatus.setText(getString(R.string.activated));
                tvStatus.setTextColor(getResources().getColor(R.color.bule_51a3ff));
                break;
            default:
                tvStatus.setText(getString(R.string.unkonwn));
                tvStatus.setTextColor(getResources().getColor(R.color.C444444));
                break;

        }

        // Runs after the activation switch, so protocol 1 overrides the status. For example,
        // actived 1 with protocol 1 shows "unknown" in grey.
        switch (IPCListBean.getProtocol()) {
            case 0: // HIK
                tv_protocol.setVisibility(View.VISIBLE);
                tv_protocol.setText(R.string.hik_protocol);
                break;
            case 1: // ONVIF
                tv_protocol.setVisibility(View.VISIBLE);
                tv_protocol.setText(R.string.onvif_protocol);
                tvStatus.setText(getString(R.string.unkonwn));
                tvStatus.setTextColor(getResources().getColor(R.color.C444444));
                break;
            default:
                tv_protocol.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * The two check views toggle the current entry, just as a tap on the pager does; btn_next
     * starts binding.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_che:
                case R.id.tv_che:
                    if (SelectinfoList.contains(InfoList.get(currentPosition))) {
                        SelectinfoList.remove(InfoList.get(currentPosition));
                    } else {
                        SelectinfoList.add(InfoList.get(currentPosition));
                    }

                    setCheckBackground(currentPosition);
                    KLog.e("=============", "onClick: " + view.isEnabled());
                    if (SelectinfoList.size() > 0) {
                        btnNext.setEnabled(true);
                    } else {
                        btnNext.setEnabled(false);
                    }
                    break;
                case R.id.btn_next:

                    // For example, with countBind 2 and three cameras marked, only a toast is
                    // shown and nothing is sent.
                    if (SelectinfoList.size() > countBind) {
                        ToastUtil.showShortToast(getString(R.string.bind_ipc_count_error, countBind));
                    } else {
                        // The newer path binds nothing here; the batch bind starts in case 117
                        // once the password check succeeds.
                        if (h100NewVersion) {
                            // 绑定前，判断摄像机是否有默认密码
                            HSIPCUtil.hadIPCDefPwd(HSIPCSearchChoiceActivity.this, handler);
                        }else {
                            // Counters are reset before the round; loadStart inside the loop only
                            // shows the loader again.
                            countSuc = 0;
                            countOperate = 0;
                            for (int i = 0; i < SelectinfoList.size(); i++) {
                                loadStart("");
                                HSIPCUtil.relateIPC(HSIPCSearchChoiceActivity.this,
                                        SelectinfoList.get(i).getIp(),
                                        SelectinfoList.get(i).getSn(),
                                        SelectinfoList.get(i).getDev_desc(),
                                        BIND,
                                        handler);
                            }
                        }

                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reacts to result messages by their what code and ignores them once the activity is finishing
     * or destroyed.
     */
    private Handler handler = new Handler() {
        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // isDestroyed needs API 17, which is why the method carries TargetApi.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            switch (msg.what) {
                // With arg1 0, obj is read as an int count; only a positive count replaces
                // countBind. The loader is hidden in every case.
                case 122: // 剩余可绑定个数
                    loadFinish();
                    if (msg.arg1 == 0) {
                        int ipcUnbound = (int) msg.obj;
                        KLog.e("cym7 IPC 剩余可绑定个数：" + ipcUnbound);
                        if (ipcUnbound > 0) {
                            countBind = ipcUnbound;
                            tvBindTip.setText(getString(R.string.bind_ipc_tip, countBind));
                        }
                    }

                    break;
                case 117: // 默认密码检查
                    // On success the counters are reset and the selection is batch-bound as the
                    // JSON from getIPCBindList.
                    if (msg.arg1 == 0) {
                        countSuc = 0;
                        countOperate = 0;
                        loadStart("");
                        String list = getIPCBindList();
                        KLog.e("IPC 批量绑定列表：" + list);
                        HSIPCUtil.batchRelateIPC(HSIPCSearchChoiceActivity.this, list, BIND, handler);
                    } else if (msg.arg1 == -2407) {
                        //跳转到设置默认密码页面
                        HSIPCSearchChoiceActivity.this.startActivity(
                                new Intent(HSIPCSearchChoiceActivity.this, HSIPCSetDefPwdActivity.class)
                                        .putExtra("IPCBindList", getIPCBindList()));
                        // Code -2407 hands the same JSON list to HSIPCSetDefPwdActivity and closes
                        // this screen.
                        HSIPCSearchChoiceActivity.this.finish();
                    } else {
                        // Any other code shows only a toast; no loader was started on this path.
                        ToastUtil.showShortToast(getString(R.string.operation_fail));
                    }
                    break;
                case 120: // 批量绑定
                    // On failure the screen stays; loadFinish enables Next again while a selection
                    // exists.
                    loadFinish();
                    if (msg.arg1 == 0) {
                        ToastUtil.showShortToast(getString(R.string.operation_success));
                        HSIPCUtil.goToDeviceListManageActivity(HSIPCSearchChoiceActivity.this);
                        finish();
                    } else {
                        ToastUtil.showShortToast(R.string.operation_fail);
                    }

                    break;
                case 112: // 单台绑定
                    // obj must be non-null here, since toString is called on it.
                    KLog.e("code: " + msg.arg1 + " \nmsg: " + msg.obj.toString());

                    int code = msg.arg1;
                    String strmsg = msg.obj.toString();
                    // Every reply counts, success or not. For example, replies ok, fail, ok for
                    // three cameras give countOperate 3 and countSuc 2, so the check below leaves
                    // through the device list.
                    countOperate++;
                    if (code == 0) {
                        countSuc++;
                        //  绑定成功
                        if (countSuc == SelectinfoList.size()) {
                            loadFinish();
                            ToastUtil.showShortToast(getString(R.string.operation_success));
                            HSIPCUtil.goToDeviceListManageActivity(HSIPCSearchChoiceActivity.this);
                            finish();
                            break;
                        }
                    } else if (code == -2402) {
                        //绑定失败，摄像机个数达到H100最大个数
                        if (HSH100Util.isH100NewVersion(HSIPCSearchChoiceActivity.this, "V1.7.5_Build_180807")) {
                            ToastUtil.showShortToast(R.string.bind_device_max_error);
                        } else {
                            ToastUtil.showShortToast(R.string.bind_ipc_max_error);
                        }
                    } else {
                        ToastUtil.showShortToast(R.string.operation_fail);
                    }

                    if (countOperate == SelectinfoList.size()) {
                        loadFinish();
                        HSIPCUtil.goToDeviceListManageActivity(HSIPCSearchChoiceActivity.this);
                        finish();
                    } else {
                        // Next stays disabled until all replies for the round have arrived.
                        btnNext.setEnabled(false);
                    }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 构建批量绑定的摄像机列表
     */
    private String getIPCBindList() {
        // Builds one object per marked camera, in marking order, with dev_type taken from the
        // intent extra "device" (default 0) and an empty verification_code. A JSONException drops
        // only that entry.
        JSONArray IPCJsonArray = new JSONArray();

        for (int i = 0; i < SelectinfoList.size(); i++) {
            //构建对象并添加参数
            JSONObject IPCJsonObject = new JSONObject();
            try {
                IPCJsonObject.put("ip", SelectinfoList.get(i).getIp());
                IPCJsonObject.put("mac", SelectinfoList.get(i).getMac());
                IPCJsonObject.put("serial_number", SelectinfoList.get(i).getSn());
                IPCJsonObject.put("desc", SelectinfoList.get(i).getDev_desc());
                IPCJsonObject.put("actived", SelectinfoList.get(i).getActived());
                IPCJsonObject.put("verification_code", "");
                IPCJsonObject.put("dev_type", getIntent().getIntExtra("device", 0));
                IPCJsonObject.put("onvif_uuid", SelectinfoList.get(i).getOnvif_uuid());
                IPCJsonObject.put("onvif_addr", SelectinfoList.get(i).getOnvif_addr());
                IPCJsonObject.put("protocol", SelectinfoList.get(i).getProtocol());
                IPCJsonObject.put("dev_channel", SelectinfoList.get(i).getDev_channel());
                IPCJsonArray.put(IPCJsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        JSONObject objJson = new JSONObject();
        try {
            objJson.put("bind_list", IPCJsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The bind list goes in as a JSON array, so this gives {"bind_list":[{"ip":"x"}]} with
        // field values escaped.
        return objJson.toString();
    }

    /**
     * The msg argument is ignored. Shows the overlay, disables Next and plays the loading GIF
     * through Glide.
     */
    private void loadStart(String msg) {
        load = true;
        mLoadLayout.setVisibility(View.VISIBLE);
        btnNext.setEnabled(false);
        Glide.with(this).load(R.mipmap.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mLoadImg);
    }

    private void loadFinish() {
        load = false;
        mLoadLayout.setVisibility(View.GONE);

        // Only re-enables Next; with an empty selection the button keeps its current state.
        if (SelectinfoList.size() > 0) {
            btnNext.setEnabled(true);
        }

    }

    @Override
    public void onTopBarClickRight() {
        // Leaves for the device list without binding anything.
        HSIPCUtil.goToDeviceListManageActivity(this);
        finish();
    }

    @Override
    public void onTopBarClickRightSecond() {

    }

    @Override
    public void onTopBarClickCenter() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        setBottomProgress(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops messages already queued, so none of them are handled after the activity stops.
        handler.removeCallbacksAndMessages(null);
    }
}
