/*
 * Shows and edits how much storage an IPC camera may use for recordings on an H100 device. On
 * create, getIPCQuota asks HSIPCUtil.quotaIPC for the current quota, and the reply arrives on the
 * handler as message 113. A reply that carries path and quota fields fills the usage bar and
 * input, then loadData fetches the disk list over HTTP, orders it and selects the disk whose type
 * appears in the reply path. Selecting a disk sets avail, the gigabyte ceiling that the text
 * watcher and modifyTotalSpace clamp the quota to. Saving sends the disk path, quota and clear
 * flag back through quotaIPC, and a success reply without quota fields closes the screen.
 */
package com.jalvora.histor.ui.activities.ezipc;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.h100.HSH100DiskList;
import com.jalvora.histor.constants.Constants;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.response.GsonResponseHandler;
import com.jalvora.histor.ui.adapters.ezipc.IPCQuotaAdapter;
import com.jalvora.histor.ui.core.base.BaseActivity;
import com.jalvora.histor.ui.view.HSUninstallDialog;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * State lives in fields shared by the quota handler, the disk-list callback and the button and
 * dialog listeners; diskPath stays null and avail stays -1 until a disk is selected.
 */
public class HSIPCVideoStateActivity extends BaseActivity {

    private LinearLayout llAll;
    private TextView tvSaveState,tvUsedSpace,tvState,tvUsed,tvSetVideoSpaceTip,tvMaxSetSpaceTip;
    private EditText etTotalSpace;
    private Button btnSave;
    private ListView lvDisk;
    private ProgressBar pbState;
    private RelativeLayout mLoadLayout;
    private TextView mLoadTv;
    private ImageView mLoadImg;
    private RelativeLayout errorLayout; //无数据时布局
    private ImageView errorIma;
    private TextView errorMessage;
    private TextView errorReload;
    /**
     * True between loadStart and loadFinish.
     */
    private boolean load;
    private String saveGateway;
    private IPCQuotaAdapter mAdapter;
    private String h100token;
    private List<HSH100DiskList.DiskListBean> mDiskList = new ArrayList<>();
    /**
     * "1" while the change dialog's checkbox is ticked, "0" otherwise; reset to "0" whenever the
     * dialog opens and sent unchanged by modifyTotalSpace.
     */
    private String clear = "0";
    /**
     * Read from the quota reply and shown in GB.
     */
    private int total_quota, using_quota;
    /**
     * Largest quota in whole GB for the selected disk; -1 means no disk has set it yet, and every
     * clamp against it is then skipped.
     */
    private long avail = -1;
    private HSH100DiskList.DiskListBean curDisk;
    /**
     * Recording path from the quota reply; loadData matches disk types against it.
     */
    private String filePath;
    /**
     * Buckets used only to put disk_a entries before disk_b entries; refilled on each disk-list
     * success.
     */
    private List<HSH100DiskList.DiskListBean> diskA = new ArrayList<>();
    private List<HSH100DiskList.DiskListBean> diskB = new ArrayList<>();
    private boolean hasDiskA, hasDiskB;
    /**
     * Path of the selected disk, sent as the target path when saving.
     */
    private String diskPath;
    /**
     * Created during field initialisation, so it is bound to the looper of the thread constructing
     * the activity; only what 113, the quotaIPC reply, is handled, with arg1 as the result code
     * and obj as the data.
     */
    private Handler handler = new Handler(){
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //页面销毁后不处理
            if (isFinishing() || isDestroyed()) {
                return;
            }
            int what = msg.what;
            switch (what) {
                case 113: {
                    // Runs before the result is examined, so the loading overlay is cleared and
                    // saving re-enabled whatever the outcome.
                    loadFinish();
                    btnSave.setEnabled(true);
                    setRightEnabled(true);
                    setRightBtnColor(R.color.white);
                    KLog.e("code: " + msg.arg1 + " \nmsg: " + msg.obj.toString());
                    if (msg.arg1 == 0) {
                        final JSONObject data = (JSONObject) msg.obj;
                            // All three keys mark the reply to the query from getIPCQuota; a code
                            // 0 reply lacking them is treated as the answer to a save.
                            if (data.has("path") && data.has("using_quota") && data.has("total_quota")) {
                                try {
                                    // loadData is started before the quota values are parsed, so
                                    // the disk-list request is in flight while the fields below
                                    // are filled.
                                    filePath = data.get("path").toString();
                                    //查询 H100 磁盘列表信息
                                    loadData();
                                    using_quota = (int) data.get("using_quota");
                                    total_quota = (int) data.get("total_quota");
                                    // Integer arithmetic: using 30 and total 120 give 3000 / 120 =
                                    // 25, so the value is already whole; the clamp keeps the bar
                                    // within 0..100 when using exceeds total.
                                    int percent = Math.round(using_quota * 100 / total_quota);
                                    percent = percent < 0 ? 0 : percent > 100 ? 100 : percent;
                                    tvUsedSpace.setText(using_quota + "GB / " + total_quota + "GB");
                                    pbState.setProgress(percent);
                                    if(using_quota > total_quota){
                                        // Remaining quota, floored at 0 when usage is over the
                                        // total.
                                        etTotalSpace.setText("0");
                                    }else {
                                        etTotalSpace.setText(String.valueOf(total_quota - using_quota));
                                    }
                                    etTotalSpace.setSelection(etTotalSpace.getText().length());
                                    tvUsed.setText(using_quota + "GB" + " / " );
                                    // The field ends up showing total_quota; each setText runs
                                    // mTextWatcher, which clamps to avail once a disk has set it.
                                    etTotalSpace.setText(total_quota + "");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                //修改路径之后需要延时返回
                                try {
                                    // The pause blocks the handler's thread for one second before
                                    // the toast and finish().
                                    Thread.sleep(1000);
                                    ToastUtil.showShortToast(R.string.operation_success);
                                    finish();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                    } else if(msg.arg1 == -2401){    //未设置过配额
                        ToastUtil.showShortToast(R.string.no_set_quota_tip);
                    }else {
                        // Any other result code.
                        ToastUtil.showShortToast(R.string.operation_fail);
                    }
                }
            }
        }
    };
    /**
     * 不能超过剩余空间 和 不能为0
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty input disables both save buttons.
            if (TextUtils.isEmpty(s.toString())) {
                btnSave.setEnabled(false);
                setRightEnabled(false);
                setRightBtnColor(R.color.grey_999999);
            } else {
                // Saving is re-enabled only when the adapter has a selected disk, so nothing can
                // be saved before loadData has succeeded.
                if (mAdapter!=null && mAdapter.getSelected()!=-1) {
                    btnSave.setEnabled(true);
                    setRightEnabled(true);
                    setRightBtnColor(R.color.white);
                }
                String str = s.toString();
                // Removes one leading zero per pass; s.replace re-enters afterTextChanged, so
                // "007" becomes "07" and then "7" through nested calls.
                if (s.toString().length() > 1 && str.startsWith("0")) {
                    s.replace(0, 1, "");
                }
                // With avail 465, typing "500" is replaced by "465", and setText runs the watcher
                // again on the clamped value.
                if (avail != -1 && !TextUtils.isEmpty(s.toString()) && Long.parseLong(s.toString()) > avail) {
                    etTotalSpace.setText(avail + "");
                }
                // Zero is not a valid quota: the text is cleared and the re-entrant call with
                // empty text also leaves the buttons disabled.
                if (!TextUtils.isEmpty(s.toString()) && Long.parseLong(s.toString()) == 0) {
                    btnSave.setEnabled(false);
                    setRightEnabled(false);
                    setRightBtnColor(R.color.grey_999999);
                    s.clear();
                }
                // Replacements above can move the cursor, so it is put back at the end.
                etTotalSpace.setSelection(etTotalSpace.getText().length());
            }

        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ipc_video_state);
        initBaseActivity();
        setCenterTitle(getString(R.string.set_quota));
        // The top-bar right button mirrors btnSave; both call modifyTotalSpace with diskPath.
        setRightBtn(0, R.string.save);
        initView();
        initData();
    }

    private void initView() {
        llAll = (LinearLayout) findViewById(R.id.ll_all);
        tvSaveState = (TextView) findViewById(R.id.tv_save_state);
        tvUsedSpace = (TextView) findViewById(R.id.tv_used_space);
        //HeaderView
        View headerView = LayoutInflater.from(this).inflate(R.layout.ipc_video_header,null);
        //FooterView
        View footerView = LayoutInflater.from(this).inflate(R.layout.ipc_video_footview,null);
        // Header and footer are list views, so their widgets are found on the inflated views
        // rather than through the activity.
        tvState = (TextView)headerView.findViewById(R.id.tv_state);
        tvSetVideoSpaceTip = (TextView) footerView.findViewById(R.id.tv_video_set_space_tip);
        tvMaxSetSpaceTip = (TextView) footerView.findViewById(R.id.tv_max_set_space_tip);

        tvUsed = (TextView) footerView.findViewById(R.id.tv_used);
        etTotalSpace = (EditText) footerView.findViewById(R.id.et_total_space);
        etTotalSpace.addTextChangedListener(mTextWatcher);

        pbState = (ProgressBar)findViewById(R.id.pb_state);
        lvDisk = (ListView) findViewById(R.id.lv_disk);
        //添加ListHeaderView 和 FooterView
        lvDisk.addHeaderView(headerView);
        lvDisk.addFooterView(footerView);
        // Row clicks do nothing here; disk changes come through the adapter's own listener set in
        // loadData.
        lvDisk.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        mLoadLayout = (RelativeLayout) findViewById(R.id.load_rl);
        mLoadTv = (TextView) findViewById(R.id.load_tv);
        mLoadImg = (ImageView) findViewById(R.id.load_img);
        mLoadLayout.setVisibility(View.GONE);
        errorLayout = (RelativeLayout) findViewById(R.id.error_rl);
        errorIma = (ImageView) findViewById(R.id.error_img);
        errorMessage = (TextView) findViewById(R.id.error_tv);
        errorReload = (TextView) findViewById(R.id.error_reload);
        errorLayout.setVisibility(View.GONE);

        btnSave = (Button)findViewById(R.id.btn_save);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyTotalSpace(diskPath);
            }
        });
        new SoftKeyboardStateWatcher(llAll,HSIPCVideoStateActivity.this);
    }
    private void initData() {
        // Gateway and token are read once; loadData sends no request when the gateway is empty.
        saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        h100token = ToolUtils.getH100Token();
        getIPCQuota();
    }
    /**
     * 获取ipc摄像头视频配额信息
     */
    private void getIPCQuota() {
        loadStart();
        // Query form: empty path and quota, clear "0" and a last argument of "1", where
        // modifyTotalSpace passes "0"; the answer comes back as message 113.
        HSIPCUtil.quotaIPC(this, "", "", "0", "1", handler);
    }

    /**
     * 修改总容量 初始路径为当前路径
     */
    private void modifyTotalSpace(String path) {
        // Disables the input and both save buttons until the handler receives the reply.
        loadStart();
        String quota = etTotalSpace.getText().toString();
        // Expects non-empty numeric text, which the watcher ensures by disabling saving on empty
        // input; the value is clamped to avail once more before sending.
        if (avail != -1 && Long.parseLong(etTotalSpace.getText().toString()) > avail) {
            quota = avail + "";
        }

        // clear carries the dialog checkbox state for this request.
        HSIPCUtil.quotaIPC(this, path, quota, clear, "0", handler);
    }

    /**
     * 无数据显示
     */
    public void loadNoData() {
        // The input stays usable even though the list is hidden.
        etTotalSpace.setEnabled(true);
        lvDisk.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        errorIma.setImageResource(R.mipmap.load_no_data);
        errorMessage.setText(getText(R.string.load_no_data));
        errorReload.setVisibility(View.GONE);
    }
    public void loadData() {
        loadStart();
        if(null != saveGateway && saveGateway.length() > 0) {
            Map<String, String> params = new HashMap<>();
            params.put("access_token", h100token);
            params.put("action", "get_space");
            // GET on the gateway's quota endpoint with action get_space, authenticated by the H100
            // token.
            HSH100OKHttp.getInstance().get(saveGateway + "/rest/1.0/quota", params, new GsonResponseHandler<HSH100DiskList>() {

                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                @Override
                public void onSuccess(int statusCode, HSH100DiskList list) {
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    KLog.e("zyq", "查询H100磁盘列表信息成功：" + statusCode + " " + list.getDisk_list());
                    // Lists and flags are reset together; if mDiskList is empty the buckets are
                    // too, since each bucket entry is also copied into it.
                    if (mDiskList.size() > 0) {
                        mDiskList.clear();
                        diskA.clear();
                        diskB.clear();
                        hasDiskA = false;
                        hasDiskB = false;
                    }
                    //遍历所有磁盘 排序 (A磁盘在B前面，SD卡在最后)
                    for (int i = 0; i < list.getDisk_list().size(); i++) {
                        if (list.getDisk_list().get(i).getDisk_type().equals("disk_a")) {
                            hasDiskA = true;
                            diskA.add(list.getDisk_list().get(i));
                        }
                        if (list.getDisk_list().get(i).getDisk_type().equals("disk_b")) {
                            hasDiskB = true;
                            diskB.add(list.getDisk_list().get(i));
                        }

                    }
                    if (hasDiskA) {
                        for (int i = 0; i < diskA.size(); i++) {
                            mDiskList.add(diskA.get(i));
                        }
                    }
                    if (hasDiskB) {
                        for (int i = 0; i < diskB.size(); i++) {
                            mDiskList.add(diskB.get(i));
                        }
                    }
                    // Result order: received [sd, disk_b, disk_a] becomes [disk_a, disk_b, sd],
                    // each type keeping its received order.
                    for (int i = 0; i < list.getDisk_list().size(); i++) {
                        if (list.getDisk_list().get(i).getDisk_type().equals("sd")) {
                            mDiskList.add(list.getDisk_list().get(i));
                        }
                    }
                    KLog.i("zyq", "查询H100磁盘列表信息返回的磁盘列表条数  :  " + mDiskList.size());

                    // The adapter is made once around mDiskList; later loads refill that same list
                    // and refresh through setmList and notifyDataSetChanged.
                    if (mAdapter == null) {
                        mAdapter = new IPCQuotaAdapter(HSIPCVideoStateActivity.this, mDiskList);
                        lvDisk.setAdapter(mAdapter);
                    }

                    if (mDiskList.size() > 0) {
                        //根据filePath返回视频所存储的磁盘和参数信息
                        if (!TextUtils.isEmpty(filePath)) {
                            for (int i = 0; i < mDiskList.size(); i++) {
                                // Substring match: the first disk in the ordered list whose type
                                // occurs in filePath is selected, even when it is not mounted.
                                if (filePath.contains(mDiskList.get(i).getDisk_type())) {
                                    curDisk = mDiskList.get(i);
                                    diskPath = curDisk.getDisk_path();
                                    mAdapter.setItemSelected(i);
                                    if (mDiskList.get(i).getStatus().equals(Constants.DISK_STATUS_MOUNTED)) {
                                        showChooseDisk(curDisk);
                                    } else {
                                        tvSaveState.setText(getString(R.string.disk_error));
                                        tvState.setText(getString(R.string.disk_error));
                                        // avail 0 makes the watcher turn any typed number into "0"
                                        // and then clear it, so no quota can be saved while that
                                        // disk is not mounted.
                                        avail = 0;
                                    }
                                    break;
                                }
                                // When no disk matches, only the status texts change; selection,
                                // diskPath and avail keep their previous values.
                                if (i == mDiskList.size() - 1) {
                                    tvSaveState.setText(getString(R.string.disk_error));
                                    tvState.setText(getString(R.string.disk_error));
                                }
                            }
                        }
                        //无路径时默认选中第一个已挂载的磁盘
                        else {
                            // Picks the first mounted disk; if none is mounted nothing is selected
                            // and avail is not set.
                            for (int i = 0; i < mDiskList.size(); i++) {
                                if (mDiskList.get(i).getStatus().equals(Constants.DISK_STATUS_MOUNTED)) {
                                    curDisk = mDiskList.get(i);
                                    diskPath = curDisk.getDisk_path();
                                    mAdapter.setItemSelected(i);
                                    showChooseDisk(curDisk);
                                    break;
                                }
                            }
                        }

                        mAdapter.setmList(mDiskList);
                        mAdapter.notifyDataSetChanged();
                        mAdapter.setOnItemClickListener(new IPCQuotaAdapter.onItemClickListener() {
                            @Override
                            public void onClick(int position) {
                                // Only a mounted disk other than the current one opens the change
                                // dialog.
                                if (mDiskList.get(position).getStatus().equals(Constants.DISK_STATUS_MOUNTED)
                                        && position != mAdapter.getSelected()) {
                                    showChangeDialog(mDiskList.get(position), position);
                                }
                            }
                        });
                        setRightEnabled(true);
                        setRightBtnColor(R.color.white);
                    } else {
                        // With no disks, loadFinish below shows the no-data layout if the adapter
                        // reports zero items.
                        ToastUtil.showShortToast(getString(R.string.no_available_disk));
                    }
                    // Runs after the selection so the list appears with the chosen row already
                    // marked.
                    loadFinish();
                }

                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                @Override
                public void onFailure(int statusCode, String content) {
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    KLog.e("zyq", "查询H100磁盘列表信息异常：" + statusCode + " " + content);
                    // On failure the list keeps whatever it showed before.
                    ToastUtil.showShortToast(getString(R.string.fail_to_get));
                    loadFinish();
                }
            });
        }
    }

    public void loadStart() {
        load = true;
        etTotalSpace.setEnabled(false);
        btnSave.setEnabled(false);
        setRightEnabled(false);
        setRightBtnColor(R.color.grey_999999);
        errorLayout.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);
        // Shows the animated loading image, cached from its source.
        Glide.with(HSIPCVideoStateActivity.this).load(R.mipmap.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                mLoadImg);
    }

    public void loadFinish() {
        load = false;
        etTotalSpace.setEnabled(true);
        // A null adapter means no list has loaded yet and is treated as having data.
        if (null != mAdapter && mAdapter.getCount() == 0) {
            loadNoData();
        } else {
            // Clearing the image stops the loading animation from being drawn.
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

    @Override
    public void onTopBarClickRight() {
        // Same save path as btnSave.
        modifyTotalSpace(diskPath);
    }

    @Override
    public void onTopBarClickRightSecond() {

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

    @Override
    protected void onStop() {
        super.onStop();
        // Drops queued messages, including quota replies not yet handled; later replies still pass
        // the finishing and destroyed check in handleMessage.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 改变录像路径的提示信息
     */
    private void showChangeDialog(final HSH100DiskList.DiskListBean diskListBean, final int position) {
        // Reset whenever the dialog opens, so the flag always starts unticked.
        clear = "0";
        final String msg = getString(R.string.change_video_path_tip);
        final String check = getString(R.string.delete_ipc_file_also);
        new HSUninstallDialog.Builder(this).setTitle(msg).setMessage(null)
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling only redraws the list; the selected row is unchanged.
                        mAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                }).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming changes the selection locally; the device gets the new path only when
                // the user saves, through diskPath.
                mAdapter.setItemSelected(position);
                changeDisk(diskListBean, false);
                dialog.dismiss();
            }
        })
                .setCheckBox(check, new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            clear = "1";
                        } else {
                            clear = "0";
                        }
                    }
                }).setKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes no key.
                return false;
            }
        }).create().show();
    }

    private void showChooseDisk(HSH100DiskList.DiskListBean bean) {
        if (bean.getStatus().equals(Constants.DISK_STATUS_MOUNTED)) {
            tvSaveState.setText(getString(R.string.normal_state));
            tvState.setText(getString(R.string.normal_state));
        } else {
            tvSaveState.setText(getString(R.string.disk_error));
            tvState.setText(getString(R.string.disk_error));
        }
        // G：M：K： 1：1024：1024
        avail = bean.getTotal_space();
        if ((avail / 1024) / 1 < 1) {
            avail = 0;
        } else if ((avail / 1024) / 1024 < 1) {
            avail = 0;
        } else {
            avail = (avail / 1024) / 1024 / 1024;
        }
        tvSetVideoSpaceTip.setText(getString(R.string.video_set_space_tip));
        // The maximum tip shows the new avail in GB.
        tvMaxSetSpaceTip.setText(getString(R.string.max_set_space_tip,avail));

        // -1 stands for empty input and never exceeds avail, so only a typed value above the new
        // ceiling is rewritten.
        long quota = -1;
        if (!TextUtils.isEmpty(etTotalSpace.getText().toString())) {
            quota = Long.parseLong(etTotalSpace.getText().toString());
        }
        if (avail != -1 && quota > avail) {
            etTotalSpace.setText(avail + "");
        }
    }

    /**
     * Applies a disk chosen in the dialog: diskPath and avail follow the new disk, and the list is
     * redrawn to show the selection.
     */
    private void changeDisk(HSH100DiskList.DiskListBean disk, Boolean operate) {
        curDisk = disk;
        diskPath = curDisk.getDisk_path();
        showChooseDisk(disk);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a press outside the focused EditText the keyboard is hidden, then the event is
        // dispatched normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && v != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        // Events that no window view consumes fall through to the activity's own onTouchEvent.
        return onTouchEvent(ev);
    }

    /**
     * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时则不能隐藏
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        // Window coordinates compared strictly: an EditText at (40, 300) sized 200 by 60 keeps the
        // keyboard for a tap at (100, 330) but hides it for (100, 400) or for a tap exactly on its
        // edge.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;

            }
        }
        // Hiding applies only when the focused view is an EditText.
        return false;
    }


}
