/*
 * Lets the user browse local files, pick some, and submit them to the gateway's bdpan REST
 * endpoint as upload tasks. An embedded HSBdpanFileBrowser supplies the list. It reports directory
 * changes through iFileNavi, which drives a breadcrumb stack. It reports selection through the
 * IViewChange callbacks, which switch the headers into edit mode. The selected items live in
 * HSApplication's shared operation list, which both the browser and this screen touch, and
 * cancel() empties it. Tapping upload first asks for the current task count to work out how many
 * slots remain, then sends either every selected item or, after a limit dialog, only the first
 * maxTaskNum. A target folder can be chosen only when cached plugin 7 is at version V1.1.0 or
 * later.
 */
package com.jalvora.histor.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.NaviInfo;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.h100.smartlife.data.HSPluginBean;
import com.jalvora.histor.h100.smartlife.data.source.HSPluginsRepository;
import com.jalvora.histor.h100.smartlife.data.source.local.HSPluginsLocalDataSource;
import com.jalvora.histor.h100.smartlife.data.source.remote.HSPluginsRemoteDataSource;
import com.jalvora.histor.interfaces.DiskBean;
import com.jalvora.histor.interfaces.IDiskStatusChange;
import com.jalvora.histor.interfaces.IFileMoreOnClick;
import com.jalvora.histor.interfaces.IFileNavi;
import com.jalvora.histor.interfaces.IViewChange;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.transferlist.internalcopy.HSUploadFileManager;
import com.jalvora.histor.ui.filebrowser.HSBdpanFileBrowser;
import com.jalvora.histor.utils.BdPanUtil;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.StringUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.jalvora.histor.utils.UmAppUtil;
import com.socks.library.KLog;

import java.util.List;
import java.util.Stack;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HSUploadToBdActivity extends Activity implements IViewChange, IFileMoreOnClick, IDiskStatusChange {

    private Context mContext;

    @BindView(R.id.back)
    TextView tvBack;

    @BindView(R.id.cancel)
    TextView tvCancel;

    @BindView(R.id.title)
    TextView tvTitle;

    @BindView(R.id.ll_disk_root_path)
    LinearLayout llDiskRootPath;

    @BindView(R.id.tv_choose_path)
    TextView tvChoosePath;

    @BindView(R.id.select_all)
    TextView tvSelectAll;

    @BindView(R.id.select_count)
    TextView tvSelectCount;

    @BindView(R.id.btn_upload)
    Button btnUpload;

    @BindView(R.id.content)
    RelativeLayout rlFileView;

    @BindView(R.id.rl_select_header)
    RelativeLayout rlSelectHeader;

    @BindView(R.id.rl_title_header)
    RelativeLayout rlTitleHeader;

    @BindView(R.id.ll_no_data)
    LinearLayout llNoData;

    @BindView(R.id.rl_upload)
    RelativeLayout rlUpload;

    @BindView(R.id.iva_upload)
    ImageView ivaUpload;

    @BindView(R.id.ll_path)
    LinearLayout llPath;

    @BindView(R.id.cancelRight)
    TextView mCancelRight;

    @BindView(R.id.navi_scroll)
    HorizontalScrollView mTopNaviScroll;

    @BindView(R.id.iv_loading_image)
    ImageView ivLoadImg;

    @BindView(R.id.rl_loading_image)
    RelativeLayout rlLoadLayout;
    @BindView(R.id.top_navi)
    LinearLayout mLinearTopNavi;
    @BindView(R.id.ll_navi)
    LinearLayout llNavi;

    private HSBdpanFileBrowser mFileBrowser;

    /**
     * Tracks the select-all toggle, so the next tap on the select-all label either selects
     * everything or falls through to cancel().
     */
    private boolean isSelectAll;
    private DiskBean diskListBean;

    private String TAG = this.getClass().getSimpleName();


    private int selectedCount;

    /**
     * Starts at the full limit. getMaxTaskNum() overwrites it with the remaining free slots before
     * upload() compares it with selectedCount.
     */
    private int maxTaskNum = BdPanUtil.MAX_TASK_NUIM;

    /**
     * Breadcrumb entries for the browsed path. Element 0 is shown in llDiskRootPath and the rest
     * in mLinearTopNavi. The view tag of the top entry is the current path, as read by
     * getCurrentPath().
     */
    private Stack<NaviInfo> mTopNaviInfoStack = new Stack<NaviInfo>();
    /**
     * Invoked by the file browser after it moves into a directory, so the breadcrumb gains one
     * entry per level entered.
     */
    IFileNavi iFileNavi = new IFileNavi() {
        @Override
        public void setNaviPath() {
            currentPath = mFileBrowser.getCurrentPath();
            addToNaviList(currentPath);
        }
    };


    //选择的上传路径
    private String choosePath, currentPath;

    /**
     * Set only by the plugin version check in initData(). It gates opening the path chooser and
     * adding target_path to the upload request.
     */
    private boolean supportCDN = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_to_bd);
        ButterKnife.bind(this);
        mContext = this;
        tvTitle.setText(R.string.choose_upload_file);
        mFileBrowser = new HSBdpanFileBrowser(this, HSFileManager.FileTypeFilter.NEW_H_ALL);
        mFileBrowser.setFileNavi(iFileNavi);
        llNoData.setVisibility(View.GONE);
        rlFileView.addView(mFileBrowser.getView());
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mFileBrowser.onResume();
    }

    private void initData() {
        //判断当前保存路径功能是否支持
        if (HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN) != null) {
            HSPluginsRepository mPluginsRepository = HSPluginsRepository.getInstance(HSPluginsRemoteDataSource.getInstance(getApplicationContext())
                    , HSPluginsLocalDataSource.getInstance());
            // Only the cached plugin list is consulted. When it is null, no check runs and
            // supportCDN stays false.
            List<HSPluginBean> redFingerList = mPluginsRepository.getCachedPlugins();
            if (redFingerList != null) {
                for (HSPluginBean red : redFingerList) {
                    if (red.getId() == 7) {
                        try {
                            // If compareVersion throws, for example on an unparsable version
                            // string, the exception is swallowed and supportCDN stays false.
                            if (HSH100Util.compareVersion(red.getCurrentVer(), "V1.1.0") >= 0) {
                                supportCDN = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // Without support, choosePath is only a fixed label for display. It never reaches the
        // request, because target_path is added only when supportCDN is true.
        if (supportCDN) {
            choosePath = HSUploadFileManager.BD_TEMP_UPLOAD_PATH;
            tvChoosePath.setText(BdPanUtil.getFileNamePath(mContext, choosePath));
        } else {
            choosePath = "/来自：示例存储";
            tvChoosePath.setText(BdPanUtil.getFileNamePath(mContext, "/来自：示例存储"));
        }
    }


    private void addToNaviList(final String currentPath) {
        View view = LayoutInflater.from(this).inflate(R.layout.file_navi_item, null);
        TextView title = (TextView) view.findViewById(R.id.path);
        // A count of 2 is treated as a new root level. The stack and both containers are reset, so
        // this path becomes element 0 instead of being appended.
        int keyCount = ToolUtils.findProtectKeyCount(currentPath, "/");
        if (keyCount == 2) {
            if (mTopNaviInfoStack.size() > 0) {
                mTopNaviInfoStack.clear();
            }
            llDiskRootPath.removeAllViews();
            mLinearTopNavi.removeAllViews();
        }
        String fileName = StringUtil.covertSystemFileName(this, currentPath, null);
        // The first entry goes into the root container and later ones into the scrolling strip.
        // goBack() and reloadNaviViews() rebuild the views using the same split.
        if (mTopNaviInfoStack.size() == 0) {
            title.setText(fileName);
            view.setTag(currentPath);
            llDiskRootPath.addView(view);
            mTopNaviInfoStack.push(new NaviInfo(view, 0));
        } else {
            title.setText(fileName);
            view.setTag(currentPath);
            mTopNaviInfoStack.push(new NaviInfo(view, 0));
            mLinearTopNavi.addView(view);
        }
        // Crumbs are disabled while selecting, so a selection cannot carry over into another
        // directory through a breadcrumb tap.
        view.setEnabled(!mFileBrowser.getEdit());
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pops entries above the tapped crumb until the top's tag matches it. Example: for
                // the stack [/a, /a/b, /a/b/c], tapping /a/b pops /a/b/c once, then reloads at
                // /a/b.
                while (true) {
                    String currentPath = getCurrentPath();
                    if (currentPath.equals(v.getTag())) {
                        reloadNaviViews((String) v.getTag());
                        return;
                    }
                    mTopNaviInfoStack.pop();
                }
            }
        });
        autoMoveToRight();
    }

    private void autoMoveToRight() {
        this.mTopNaviScroll.post(new Runnable() {
            public void run() {
                // 66 is View.FOCUS_RIGHT. The scroll is posted so it runs after layout, which
                // keeps the newest crumb visible at the right edge.
                mTopNaviScroll.fullScroll(66);
            }
        });
    }

    public String getCurrentPath() {
        // Falls back to "/" when no breadcrumb exists yet.
        return this.mTopNaviInfoStack.size() > 0 ? (String) this.mTopNaviInfoStack.peek().getView().getTag() : "/";
    }

    /**
     * Re-attaches whatever entries survived the pops, with index 0 going to the root container. It
     * then points the browser at path, refreshes it, and leaves edit mode.
     */
    public void reloadNaviViews(String path) {
        this.llDiskRootPath.removeAllViews();
        this.mLinearTopNavi.removeAllViews();
        int i;
        if (this.mTopNaviInfoStack.size() > 0) {
            i = 0;
            while (i < this.mTopNaviInfoStack.size()) {
                if (i == 0) {
                    this.llDiskRootPath.addView(((NaviInfo) this.mTopNaviInfoStack.get(i)).getView());
                } else {
                    this.mLinearTopNavi.addView(((NaviInfo) this.mTopNaviInfoStack.get(i)).getView());
                }
                i += 1;
            }
        }
        this.mFileBrowser.setCurrentPath(path);
        this.mFileBrowser.resetDataRefresh();
        cancel();
    }


    @OnClick({R.id.back, R.id.cancel, R.id.select_all, R.id.btn_upload, R.id.cancelRight, R.id.ll_path, R.id.tv_choose_path})
    public void onClick(View v) {
        // The back control first leaves selection mode. Only when not selecting does it move up a
        // directory or close the screen.
        switch (v.getId()) {
            case R.id.ll_path:
            case R.id.tv_choose_path:
                chooseUploadPath(choosePath);
                break;
            case R.id.back:
                if (mFileBrowser.getEdit()) {
                    cancel();
                } else {
                    goBack();
                }
                break;
            case R.id.cancel:
                cancel();
                break;
            case R.id.cancelRight:
                finish();
                break;
            case R.id.selectAll:
                selectAll();
                break;
            case R.id.btn_upload:
                UmAppUtil.onEventPluginBd("upload_to_baidu");
                // Nothing is sent here. The actual upload starts inside the task-count callback,
                // once the free slots are known.
                getMaxTaskNum();
                break;
            default:
                break;
        }
    }

    private void chooseUploadPath(String choosePath) {
        // Without plugin support, tapping the path does nothing, and the fixed label set in
        // initData() stays.
        if (supportCDN) {
            Intent intent = new Intent(this, HsBdChoosePathActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("choosePath", choosePath);
            intent.putExtras(bundle);
            // Request code 33 is the one onActivityResult() matches to read the returned folder.
            startActivityForResult(intent, 33);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mFileBrowser.getEdit()) {
                cancel();
            } else {
                goBack();
            }
            // super.onKeyDown is skipped for back, so the default finish does not happen and
            // goBack() alone decides whether to close.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void goBack() {
        //根目录，返回
        if (mFileBrowser.isRoot()) {
            finish();
        } else {
            mFileBrowser.goBack();
            // The strip is cleared and rebuilt from index 1, while entry 0 stays untouched in
            // llDiskRootPath. Example: [/a, /a/b, /a/b/c] becomes [/a, /a/b], and only /a/b is
            // re-added to the strip.
            mLinearTopNavi.removeAllViews();
            if (mTopNaviInfoStack.size() > 0) {
                mTopNaviInfoStack.pop();
            }
            if (mTopNaviInfoStack.size() > 1) {
                for (int i = 1; i < mTopNaviInfoStack.size(); i++) {
                    mLinearTopNavi.addView(mTopNaviInfoStack.get(i).getView());
                }
            }
        }

    }


    @Override
    public void SendMessageSelectCount(int count) {
        // The first count report while the browser is editing swaps the title header for the
        // selection header.
        if (mFileBrowser.getEdit()) {
            editMode();
        }
        rlUpload.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        if (count > 0) {
            rlUpload.setEnabled(true);
            btnUpload.setEnabled(true);
        } else {
            rlUpload.setEnabled(false);
            btnUpload.setEnabled(false);
        }
        tvSelectCount.setText(getString(R.string.selected) + "(" + count + ")");
        // Kept for upload(), which compares it with the free task slots.
        selectedCount = count;
    }

    private void editMode() {
        rlUpload.setVisibility(View.VISIBLE);
        ivaUpload.setVisibility(View.VISIBLE);
        rlTitleHeader.setVisibility(View.GONE);
        rlSelectHeader.setVisibility(View.VISIBLE);
        mFileBrowser.setEdit(true);
    }

    @Override
    public void setTitle(String title) {
        // The "all" title marks the browser's top listing. Breadcrumbs are hidden and the stack
        // emptied, so the next directory entered starts a fresh root.
        if (title.equals(getString(R.string.all))) {
            llNavi.setVisibility(View.GONE);
            llDiskRootPath.removeAllViews();
            mLinearTopNavi.removeAllViews();
            mTopNaviInfoStack.clear();
        } else {
            llNavi.setVisibility(View.VISIBLE);
        }
        tvTitle.setText(title);
    }

    @Override
    public void quitEdit() {
        cancel();
    }

    @Override
    public void setFileCount(int count) {

    }

    @Override
    public void sendCloudPath(long cloudPath) {

    }

    @Override
    public void sendFilePath(HSFileItem item) {

    }

    /**
     * Empties the shared selection only when it has items. It then restores the title header and
     * turns off the browser's edit mode and selections, so every exit from selecting goes through
     * here.
     */
    private void cancel() {
        if (HSApplication.getInstance().getmDataForOperation() != null) {
            if (HSApplication.getInstance().getmDataForOperation().getFileItems().size() > 0) {
                HSApplication.getInstance().clearFileItem();
            }
        }
        rlTitleHeader.setVisibility(View.VISIBLE);
        rlSelectHeader.setVisibility(View.GONE);
        rlUpload.setVisibility(View.VISIBLE);
        ivaUpload.setVisibility(View.GONE);
        mFileBrowser.setEdit(false);
        mFileBrowser.setAllSelected(true, false);
        isSelectAll = false;
        tvSelectAll.setText(getString(R.string.select_all));
    }


    /**
     * A second tap does not just deselect. It calls cancel(), which also leaves edit mode and
     * resets the label to select-all.
     */
    private void selectAll() {
        if (!isSelectAll) {
            mFileBrowser.setAllSelected(false, true);
            tvSelectAll.setText(getString(R.string.clear_all));
            isSelectAll = true;
        } else {
            cancel();
        }
    }


    private void upload() {
        // Example: with 2 free slots and 5 items selected, the limit dialog appears, and its OK
        // button sends only the first 2 items. At or below the limit, everything is sent.
        if (selectedCount > maxTaskNum) {
            BdPanUtil.showUTaskOverLimitDialog(HSUploadToBdActivity.this, maxTaskNum, cancelClickListener, okClickListener);
        } else {
            sendUploadReq(false);
        }
    }

    private void getMaxTaskNum() {
        BdPanUtil.getCurrentTasks(this, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.d(TAG, "onSuccess response:" + response);
                try {
                    int errorCode = response.getInt("code");
                    if (errorCode == 0) {
                        int task_num = response.getInt("task_num");
                        // Free slots are the limit minus the tasks already queued. When none
                        // remain, a toast is shown and nothing is sent.
                        maxTaskNum = BdPanUtil.MAX_TASK_NUIM - task_num;
                        if (maxTaskNum == 0) {
                            ToastUtil.showShortToast(R.string.task_is_full);
                        } else {
                            upload();
                        }
                    } else if (errorCode == -4111) {
                        ToastUtil.showShortToast(R.string.config_file_error);
                        BdPanUtil.clearLoginInfo(mContext);
                        finish();
                    } else if (errorCode == -4115) {
                        ToastUtil.showShortToast(R.string.log_invalid);
                        BdPanUtil.clearLoginInfo(mContext);
                        finish();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String res) {
                KLog.e(TAG, "onFailure statusCode:" + statusCode + " " + res);
                // A transport failure only shows a toast. The selection is kept so the user can
                // tap upload again.
                ToastUtil.showShortToast(R.string.network_bd_timeout);
            }
        });
    }


    private void sendUploadReq(boolean isMax) {
        String saveGataWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        final String token = ToolUtils.getH100Token();
        // Returns without any message or loading overlay when either the gateway address or the
        // token is missing.
        if (TextUtils.isEmpty(saveGataWay) || TextUtils.isEmpty(token)) {
            return;
        }

        // Items are read from the shared operation list in selection order, so truncation keeps
        // the earliest picks.
        List<HSFileItemForOperation> fileItemsList = HSApplication.getInstance().getmDataForOperation().getFileItems();
        JSONArray jsonArray = new JSONArray();
        KLog.d(TAG, "fileItemsList.size():" + fileItemsList.size());
        // isMax is true only from the dialog's OK button, which appears only when selectedCount
        // exceeds maxTaskNum. In that case only the first maxTaskNum items are serialized.
        int n = isMax ? maxTaskNum : fileItemsList.size();
        KLog.d(TAG, "upload size:" + n);
        for (int i = 0; i < n; i++) {
            try {
                JSONObject item = new JSONObject();
                item.put("path", fileItemsList.get(i).getFileItem().getFilePath());
                item.put("size", fileItemsList.get(i).getFileItem().getFileSize());
                // Each entry carries path and size. The isdir flag, "1" or "0", is added only when
                // BdPanUtil.SUPPORT_MAX_TASK is set.
                if (BdPanUtil.SUPPORT_MAX_TASK) {
                    item.put("isdir", fileItemsList.get(i).getFileItem().isDirectory() ? "1" : "0");
                }
                jsonArray.put(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        KLog.e(TAG, "jsonArray.toString():" + jsonArray.toString());
        JSONObject json = new JSONObject();
        try {
            json.put("list", jsonArray);
            //上传路径
            if (supportCDN) {
                // When the chooser returned no path, choosePath is null. org.json's put with a
                // null value removes the key, so target_path is then left out.
                json.put("target_path", choosePath);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // org.json escapes "/" as "\/". Stripping every backslash sends plain paths, for example
        // "\/a\/b" becomes "/a/b".
        String url_upload = json.toString().replace("\\", "");
        KLog.e(TAG, "json:" + url_upload);
        Long op_id = BdPanUtil.getOpId(this);
        // The token and a per-request op_id travel in the query string, and the JSON list is the
        // POST body.
        final String url = saveGataWay + "/rest/1.0/bdpan?access_token=" + token + "&action=upload&op_id=" + op_id;
        // The overlay is hidden again in both callbacks, on success as well as on failure.
        startLoading();
        HSH100OKHttp.getInstance().post(HSUploadToBdActivity.this, url, null, url_upload, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.d("TAG", "onSuccess response:" + response);
                rlLoadLayout.setVisibility(View.GONE);
                try {
                    int errorCode = response.getInt("code");
                    // handleErrorCode runs for every code before the branches below decide whether
                    // to stay open or close.
                    BdPanUtil.handleErrorCode(errorCode);
                    if (errorCode == 0) {
                        ToastUtil.showShortToast(getString(R.string.add_bdtask_suc));
                        // Subscribers listening for the plain string event "UPLOAD_TASK_SUCCESS"
                        // are told a task was added before the screen closes.
                        EventBus.getDefault().post("UPLOAD_TASK_SUCCESS");
                        cancel();
                        finish();
                    } else if (errorCode == -4115) {
                        BdPanUtil.clearLoginInfo(mContext);
                        cancel();
                        finish();
                    } else if (errorCode == -4111) {
                        BdPanUtil.clearLoginInfo(mContext);
                        cancel();
                        finish();
                    } else if (errorCode == -4118) {
                        // A full pan (-4118) and a device network error (-4124) only show a toast
                        // and keep the screen and selection. Every other non-zero code clears the
                        // selection and closes.
                        ToastUtil.showShortToast(getString(R.string.bdpan_is_full));
                    } else if (errorCode == -4117) {
                        cancel();
                        finish();
                    } else if (errorCode == -4119) {
                        cancel();
                        finish();
                    } else if (errorCode == -4124) {
                        ToastUtil.showShortToast(getString(R.string.device_network_error));
                    } else {
                        ToastUtil.showShortToast(getString(R.string.add_bdtask_fail));
                        cancel();
                        finish();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String res) {
                KLog.e(TAG, "onFailure statusCode:" + statusCode + " " + res);
                rlLoadLayout.setVisibility(View.GONE);
                ToastUtil.showShortToast(R.string.network_bd_timeout);
            }
        });
    }


    DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    /**
     * Confirming the over-limit dialog sends a truncated request of maxTaskNum items, via isMax.
     */
    DialogInterface.OnClickListener okClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            sendUploadReq(true);
            dialog.dismiss();
        }
    };

    private void startLoading() {
        rlLoadLayout.setVisibility(View.VISIBLE);
        // The loading GIF is loaded with DiskCacheStrategy.SOURCE, which caches the original
        // resource rather than transformed frames.
        Glide.with(this).load(R.mipmap.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(ivLoadImg);
    }


    @Override
    public void moreFileOnClick(int position, HSFileItemForOperation datas) {
        // Selects the tapped item, adds it to the shared list, and enters edit mode. The count is
        // reported as 1 regardless of any earlier selection.
        datas.getFileItem().setSelected(true);
        HSApplication.getInstance().addFileItem(datas);
        mFileBrowser.setEdit(true);
        KLog.e("xy Bdpan", "getEdit:" + mFileBrowser.getEdit());
        SendMessageSelectCount(1);
    }

    @Override
    public void sendDiskBean(DiskBean diskListBean) {
        // Only stored. Nothing shown here reads it back.
        this.diskListBean = diskListBean;
    }

    @Override
    public void sendAllDataIsReceive(boolean allDataIsReceive) {

    }

    @Override
    public void shouldHideView(boolean isShouldHide) {

    }

    @Override
    public void editDisable(boolean editDisable) {

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the chooser opened with code 33 that returns RESULT_CHOOSE_PATH. If the
        // extra is missing, the fallback label is shown, but choosePath becomes null.
        if (requestCode == 33) {
            if (data != null) {
                if (resultCode == HSUploadFileManager.RESULT_CHOOSE_PATH) {
                    choosePath = data.getStringExtra("choosePath");
                    if (choosePath != null) {
                        tvChoosePath.setText(BdPanUtil.getFileNamePath(mContext, choosePath));
                    } else {
                        tvChoosePath.setText(BdPanUtil.getFileNamePath(mContext, "/来自：示例存储"));
                    }
                }
            }
        }
    }
}
