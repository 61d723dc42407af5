/*
 * Lets the user pick a storage disk and enter a recording quota in whole gigabytes, then submits
 * it. initData reads the gateway address and token and calls loadData. loadData fetches the disk
 * list, orders it, fills the list adapter and auto-selects the first mounted disk through
 * showChooseDisk, which sets avail, the largest quota the field accepts. The text watcher keeps a
 * non-empty field between 1 and avail and gates the submit button. The button calls
 * HSIPCUtil.quotaIPC, whose reply returns to the handler as message 113; on success the screen
 * moves on to HSIPCSetDefPwdActivity. loadStart and loadFinish bracket each network step by
 * locking the inputs and switching between the loading, empty and list views.
 */
package com.jalvora.histor.ui.activities.ezipc;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.h100.HSH100DiskList;
import com.jalvora.histor.constants.Constants;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.response.GsonResponseHandler;
import com.jalvora.histor.ui.activities.MainActivity;
import com.jalvora.histor.ui.activities.h100.HSHDeviceGuideBaseActivity;
import com.jalvora.histor.ui.adapters.ezipc.IPCQuotaAdapter;
import com.jalvora.histor.utils.HSIPCUtil;
import com.jalvora.histor.utils.SoftKeyboardStateWatcher;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HSIPCSetQuotaActivity extends HSHDeviceGuideBaseActivity{
    private LinearLayout llAll;
    private TextView tvSetVideoSpaceTip;
    private EditText etTotalSpace;
    private Button btnSearchIPC;
    /**
     * Disk path sent with the quota; it is assigned only when a mounted disk is selected, so it
     * stays null until one is.
     */
    private String diskPath;
    private HSH100DiskList.DiskListBean curDisk;
    private ListView lvDisk;
    private List<HSH100DiskList.DiskListBean> mDiskList = new ArrayList<>();
    private IPCQuotaAdapter mAdapter;
    private RelativeLayout mLoadLayout;
    private ImageView mLoadImg;
    private RelativeLayout errorLayout;
    private ImageView errorIma;
    private TextView errorMessage;
    private TextView errorReload;
    private boolean load;
    private TextView mLoadTv;
    private String saveGateway;
    private String h100token;
    /**
     * Upper limit for the quota field in whole gigabytes, recomputed by showChooseDisk. It is 0
     * until a disk is chosen, so any entry typed before then is clamped to "0" and then cleared by
     * the watcher.
     */
    private long avail=0;
    /**
     * These flags and the two lists below let loadData place every disk_a entry ahead of every
     * disk_b entry; they are reset only when a previous load has already filled mDiskList.
     */
    private boolean hasDiskA;
    private boolean hasDiskB;
    private List<HSH100DiskList.DiskListBean> diskA = new ArrayList<>();
    private List<HSH100DiskList.DiskListBean> diskB = new ArrayList<>();

    /**
     * initView must run before initData, because loadData begins with loadStart, which touches
     * etTotalSpace and btnSearchIPC.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ipc_quota_set);
        setCenterTitle(getString(R.string.set_quota));
        initView();
        initData();
    }

    private void initView() {

        llAll = (LinearLayout) findViewById(R.id.ll_all);
        // Header and footer are inflated without a parent and added to the ListView, so the quota
        // field and submit button in the footer scroll together with the disk rows.
        View header = LayoutInflater.from(this).inflate(R.layout.ipc_set_header, null);
        View footer = LayoutInflater.from(this).inflate(R.layout.ipc_set_footview, null);
        tvSetVideoSpaceTip = (TextView) footer.findViewById(R.id.tv_video_set_space_tip);
        etTotalSpace = (EditText) footer.findViewById(R.id.et_total_space);
        etTotalSpace.addTextChangedListener(mTextWatcher);

        mLoadLayout = (RelativeLayout) findViewById(R.id.load_layout);
        mLoadTv = (TextView) findViewById(R.id.load_tv);
        mLoadImg = (ImageView) findViewById(R.id.load_img);
        mLoadLayout.setVisibility(View.GONE);
        errorLayout = (RelativeLayout) findViewById(R.id.err_layout);
        errorIma = (ImageView) findViewById(R.id.err_ima);
        errorMessage = (TextView) findViewById(R.id.err_tv);
        errorReload = (TextView) findViewById(R.id.reload);
        errorLayout.setVisibility(View.GONE);

        // The button submits whichever mounted disk is currently selected, through diskPath.
        btnSearchIPC = (Button) footer.findViewById(R.id.btn_search_ipc);
        btnSearchIPC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyTotalSpace(diskPath);
            }
        });
        lvDisk = (ListView) findViewById(R.id.lv_disk);
        // Header and footer are attached here, before loadData sets the adapter on the list.
        lvDisk.addHeaderView(header);
        lvDisk.addFooterView(footer);
        // Row taps are handled by the adapter's own listener, set in loadData; this list-level
        // listener does nothing.
        lvDisk.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        // ADJUST_PAN pans the window instead of resizing it, so the footer's input field stays
        // visible above the keyboard.
        new SoftKeyboardStateWatcher(llAll,HSIPCSetQuotaActivity.this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

    }

    /**
     * Gateway and token are read once per activity and then used by loadData's request.
     */
    private void initData() {
        saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        h100token = ToolUtils.getH100Token();
        loadData();

    }

    /**
     * Receives the quota result posted by HSIPCUtil.quotaIPC. Message 113 carries a result code in
     * arg1, where 0 means success, and a message in obj. The isDestroyed check needs API 17, hence
     * the annotation; results that arrive after the screen is finishing are dropped, so no
     * activity is started from a closing screen.
     */
    private Handler handler = new Handler() {
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isFinishing() || isDestroyed()) {
                return;
            }
            switch (msg.what) {

                case 113:
                    loadFinish();
                    KLog.e("code: " + msg.arg1 + " \nmsg: " + msg.obj.toString());
                    // loadStart disabled the button and loadFinish does not re-enable it, so it is
                    // turned back on here.
                    btnSearchIPC.setEnabled(true);
                    if (msg.arg1 == 0) {
                        startActivity(new Intent(HSIPCSetQuotaActivity.this,HSIPCSetDefPwdActivity.class));
                    } else {
                        ToastUtil.showShortToast(R.string.operation_fail);
                    }
                    break;

            }
        }
    };


    /**
     * Sends the field text as it stands after the watcher's clamping, together with the currently
     * selected disk path.
     */
    private void modifyTotalSpace(String path) {
        loadStart();
        HSIPCUtil.quotaIPC(this,path,
                etTotalSpace.getText().toString(),
                "0","0",handler);
    }

    /**
     * Hides the list and shows the no-data image without a reload link; loadFinish calls it when
     * the adapter holds no rows. The quota field is left enabled.
     */
    public void loadNoData() {
        etTotalSpace.setEnabled(true);
        lvDisk.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        errorIma.setImageResource(R.mipmap.load_no_data);
        errorMessage.setText(getText(R.string.load_no_data));
        errorReload.setVisibility(View.GONE);
    }

    /**
     * Issues GET gateway/rest/1.0/quota with access_token and action=get_space; nothing is sent
     * when the saved gateway is null or empty.
     */
    public void loadData() {
        loadStart();

        if (saveGateway != null && saveGateway.length() > 0) {
            Map params = new HashMap();
            params.put("access_token", h100token);
            params.put("action", "get_space");

            HSH100OKHttp.getInstance().get(saveGateway + "/rest/1.0/quota", params,
                    new GsonResponseHandler<HSH100DiskList>() {
                        @Override
                        public void onSuccess(int statusCode, HSH100DiskList response) {
                            KLog.e("查询H100磁盘列表信息成功：" + statusCode + " " + response.getDisk_list());
                            // The lists are emptied before rebuilding so a repeated load does not
                            // duplicate rows.
                            if (mDiskList.size()>0){
                                mDiskList.clear();
                                diskA.clear();
                                diskB.clear();
                                hasDiskA=false;
                                hasDiskB=false;
                            }

                            // The final order is all disk_a entries, then all disk_b, then all sd;
                            // other types are dropped. For example, a response of [sd, disk_b,
                            // disk_a] becomes [disk_a, disk_b, sd].
                            for (int i = 0; i < response.getDisk_list().size(); i++) {
                                if (response.getDisk_list().get(i).getDisk_type().equals("disk_a")){
                                    hasDiskA = true;
                                    diskA.add(response.getDisk_list().get(i));
                                }
                                if (response.getDisk_list().get(i).getDisk_type().equals("disk_b")){
                                    hasDiskB = true;
                                    diskB.add(response.getDisk_list().get(i));
                                }
                            }

                            if (hasDiskA){
                                for (int i = 0; i < diskA.size(); i++){
                                    mDiskList.add(diskA.get(i));
                                }
                            }
                            if (hasDiskB){
                                for (int i = 0; i < diskB.size(); i++){
                                    mDiskList.add(diskB.get(i));
                                }
                            }

                            for (int i = 0; i < response.getDisk_list().size(); i++) {
                                if (response.getDisk_list().get(i).getDisk_type().equals("sd")){
                                    mDiskList.add(response.getDisk_list().get(i));
                                }
                            }

                            // The adapter is created once over mDiskList; later loads reuse it and
                            // refresh it through setmList and notifyDataSetChanged.
                            if (mAdapter == null) {
                                mAdapter = new IPCQuotaAdapter(HSIPCSetQuotaActivity.this, mDiskList);
                                lvDisk.setAdapter(mAdapter);
                            }
                            // The listener is replaced on every load. Taps on rows that are not
                            // mounted are ignored, so diskPath only ever points at a mounted disk.
                            mAdapter.setOnItemClickListener(new IPCQuotaAdapter.onItemClickListener() {
                                @Override
                                public void onClick(int position) {
                                    if (mDiskList.get(position).getStatus().equals(Constants.DISK_STATUS_MOUNTED)){
                                        curDisk = mDiskList.get(position);
                                        diskPath = curDisk.getDisk_path();
                                        mAdapter.setItemSelected(position);
                                        mAdapter.notifyDataSetChanged();
                                        //刷新UI
                                        showChooseDisk(mDiskList.get(position));
                                    }
                                }
                            });
                            // Auto-selects the first mounted disk. If none is mounted, curDisk,
                            // diskPath and avail keep their previous values, which are null and 0
                            // on the first load.
                            if (mDiskList.size() > 0){
                                for (int i = 0; i < mDiskList.size(); i++){
                                    if (mDiskList.get(i).getStatus().equals(Constants.DISK_STATUS_MOUNTED)){

                                        curDisk = mDiskList.get(i);

                                        diskPath = curDisk.getDisk_path();

                                        mAdapter.setItemSelected(i);
                                        //刷新UI
                                        showChooseDisk(curDisk);

                                        break;

                                    }
                                }
                                mAdapter.setmList(mDiskList);
                                mAdapter.notifyDataSetChanged();
                            } else {
                                // With an empty list the toast appears, and loadFinish then
                                // switches to the no-data view because the adapter count is 0.
                                ToastUtil.showShortToast(getString(R.string.no_available_disk));
                            }
                            loadFinish();

                        }

                        @Override
                        public void onFailure(int statusCode, String response) {
                            KLog.e("查询H100磁盘列表信息异常：" + statusCode + " " + response);
                            ToastUtil.showShortToast(getString(R.string.fail_to_get));
                            loadFinish();

                        }
                    });

        }
    }
    /**
     * Disables the field and the button so the user cannot edit or submit a second time while a
     * request runs. It also plays the loading GIF, with Glide caching the source data.
     */
    public void loadStart() {
        load = true;
        etTotalSpace.setEnabled(false);
        btnSearchIPC.setEnabled(false);
        errorLayout.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);
        Glide.with(this).load(R.mipmap.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mLoadImg);
    }

    /**
     * Re-enables the field but not the button; the button comes back through the watcher or the
     * handler. The no-data view is chosen only when an adapter exists and is empty; with no
     * adapter yet, the list is simply shown.
     */
    public void loadFinish() {
        load = false;
        etTotalSpace.setEnabled(true);
        if (mAdapter != null && mAdapter.getCount() == 0) {
            loadNoData();
        } else {
            mLoadImg.setImageResource(0);
            mLoadLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
            lvDisk.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTopBarClickLeft() {
        finish();
    }

    @Override
    public void onTopBarClickCenter() {

    }

    /**
     * CLEAR_TOP together with SINGLE_TOP finishes every activity above an existing MainActivity
     * and hands it this intent instead of creating a new one; this screen then finishes as well.
     */
    @Override
    public void onTopBarClickRight() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onTopBarClickRightSecond() {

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

    /**
     * Drops queued handler messages, so a quota result that arrives after the screen stops never
     * starts the next activity.
     */
    @Override
    protected void onStop() {
        super.onStop();
        handler.removeCallbacksAndMessages(null);
    }

    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // An empty field always disables submitting.
            if (TextUtils.isEmpty(etTotalSpace.getText().toString())) {
                btnSearchIPC.setEnabled(false);
            } else {
                // Submitting is enabled only when a disk row is selected in the adapter.
                if (mAdapter != null && mAdapter.getSelected() != -1) {
                    btnSearchIPC.setEnabled(true);
                }


                String inputString = s.toString();
                // Strips one leading zero when there is more than one character, for example "05"
                // becomes "5". Each edit re-enters this watcher, so "007" loses its zeros one at a
                // time.
                if (s.toString().length() > 1) {
                    if (inputString.startsWith("0")) {
                        s.replace(0, 1, "");
                    }
                }

                // Clamps to the limit. With avail 500, typing "750" sets the text to "500"; that
                // setText runs the watcher again.
                if (!TextUtils.isEmpty(s.toString()) && Long.parseLong(s.toString()) > (avail)) {


                        etTotalSpace.setText("" + (avail));


                }

                // Zero is rejected: "0" clears the field and disables the button.
                if (!TextUtils.isEmpty(s.toString())  && Long.parseLong(s.toString()) == 0) {
                    btnSearchIPC.setEnabled(false);
                    s.clear();
                }
                // Keeps the cursor at the end, since replace and setText can move it.
                etTotalSpace.setSelection(etTotalSpace.getText().length());
            }
        }
    };


    /**
     * Converts total space by dividing by 1024 three times with integer division, which truncates.
     * Values under 1 MiB are set to 0 directly, and anything under 1 GiB also ends at 0. For
     * example, 536870912000 gives 500, and 3221225471 (just under 3 GiB) gives 2.
     */
    private void showChooseDisk(HSH100DiskList.DiskListBean disk) {
        //计算出磁盘容量最大GB
        avail = disk.getTotal_space() ;
        if (avail/1024<1) {
            avail = 0;
        }else if (avail/1024/1024<1){
            avail = 0;
        } else {
            avail = avail/1024/1024/1024;
        }

        // Every branch shows avail in the hint, and 0 when it is below 1.
        if (avail>500) {
            etTotalSpace.setHint(getString(R.string.max_set_tip, avail));
        } else if (avail<1){
            avail=0;
            etTotalSpace.setHint(getString(R.string.max_set_tip, 0));
        }else {
            etTotalSpace.setHint(getString(R.string.max_set_tip, avail));
        }

        // When switching to a smaller disk, a number already typed above the new limit is cut down
        // to that limit.
        if (!TextUtils.isEmpty(etTotalSpace.getText().toString()) && Long.parseLong(etTotalSpace.getText().toString()) > avail) {


            etTotalSpace.setText("" + avail);


        }
        tvSetVideoSpaceTip.setText(getString(R.string.ipc_quota_set_tip));
    }

    /**
     * On ACTION_DOWN, hides the keyboard if a focused EditText is being touched outside its
     * bounds, then dispatches normally. Other actions go straight to the window and then to
     * onTouchEvent.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {//把操作放在用户点击的时候
            View v = getCurrentFocus();      //得到当前页面的焦点,ps:有输入框的页面焦点一般会被输入框占据
            if (isShouldHideInput(v, ev)) { //判断用户点击的是否是输入框以外的区域
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);   //主动隐藏键盘
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Compares touch coordinates with the field's window position using strict inequalities, so
     * edge pixels count as outside. For a field at left 40, top 300, 200 wide and 50 high, a touch
     * at (100, 320) returns false and one at (100, 400) returns true. A focused view that is not
     * an EditText never hides the keyboard.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {  //判断得到的焦点控件是否包含EditText
            int[] leftTop = {0, 0};  //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);  //获取控件在窗口中的位置，返回的数组分别为控件左顶点的 x、y 的值
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();  //获得控件的左顶点坐标的x和y的值，宽和高的值
            if (event.getX() > left && event.getX() < right  //判断点击事件的坐标是否位于本控件内
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        // 如果焦点不是EditText则忽略
        return false;
    }


}
