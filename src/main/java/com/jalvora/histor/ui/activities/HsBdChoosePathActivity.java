/*
 * Lets the user pick a remote folder as the upload destination and returns the chosen path to the
 * caller. An embedded HSBdpanFileBrowser lists folders. A breadcrumb trail is kept in
 * mTopNaviInfoStack, and each view in it carries its full path as its tag. The trail starts from
 * the prefixes of the choosePath extra and then grows whenever the browser reports navigation
 * through iFileNavi. Breadcrumb taps, back presses and folder creation pop or push entries and
 * re-point the browser. An EventBus "FILE_NOT_EXIST1" message resets the screen to the fixed root
 * folder, first creating that folder when it was the one chosen.
 */
package com.jalvora.histor.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.NaviInfo;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.filesmodel.common.FileServiceManager;
import com.jalvora.histor.interfaces.IFileNavi;
import com.jalvora.histor.interfaces.IShowBdAddView;
import com.jalvora.histor.interfaces.IViewChange;
import com.jalvora.histor.transferlist.internalcopy.HSUploadFileManager;
import com.jalvora.histor.ui.core.base.BaseActivity;
import com.jalvora.histor.ui.filebrowser.HSBdpanFileBrowser;
import com.jalvora.histor.ui.view.RenameDialog;
import com.jalvora.histor.utils.BdPanUtil;
import com.jalvora.histor.utils.FileUtil;
import com.jalvora.histor.utils.RegexUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.socks.library.KLog;

import java.io.File;
import java.util.Stack;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 描述：云上传路径选择页面
 */

public class HsBdChoosePathActivity extends BaseActivity implements IViewChange, IShowBdAddView {
    /**
     * Passed to setFileCount, this value hides the upload area just like -1 does.
     */
    public static final int OPERATE_TAG = -101;
    @BindView(R.id.base_act_left_img)
    ImageView baseActLeftImg;
    @BindView(R.id.base_act_left_txt)
    TextView baseActLeftTxt;
    @BindView(R.id.base_act_center_title)
    TextView baseActCenterTitle;
    @BindView(R.id.base_act_right_txt)
    TextView baseActRightTxt;
    @BindView(R.id.btn_upload)
    Button btnUpload;
    @BindView(R.id.content)
    RelativeLayout rlContent;
    @BindView(R.id.filelist)
    RelativeLayout rlFilelist;
    @BindView(R.id.ll_no_data
    )
    LinearLayout llNoData;
    @BindView(R.id.rll_img_upload)
    RelativeLayout rlUpload;
    @BindView(R.id.ll_path)
    LinearLayout llPath;
    /**
     * 网盘导航栏参数初始化
     */
    @BindView(R.id.ll_load_layout)
    RelativeLayout rlLoadLayout;
    @BindView(R.id.iv_load_img)
    ImageView ivLoadImg;
    @BindView(R.id.ll_disk_root_path)
    LinearLayout llDiskRootPath;
    @BindView(R.id.ll_top_navi)
    LinearLayout mLinearTopNavi;
    @BindView(R.id.hors_sc_top_navi)
    HorizontalScrollView mTopNaviScroll;
    @BindView(R.id.ll_navi)
    LinearLayout llNavi;
    private Context mContext;
    private HSBdpanFileBrowser mFileBrowser;

    private String currentPath;
    private String choosePath;
    private String TAG = getClass().getSimpleName();


    /**
     * Breadcrumb entries. Index 0 is shown in llDiskRootPath and the rest in mLinearTopNavi. Each
     * view's tag is its absolute path, and the top entry defines getCurrentPath.
     */
    private Stack<NaviInfo> mTopNaviInfoStack = new Stack<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bdpan_choose_path);
        initBaseActivity();
        this.mContext = this;
        // Binding must come before initView, because initView uses the bound fields. The EventBus
        // registration is undone in onDestroy.
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        initView();
        initData();
    }

    private void initView() {
        llNoData.setVisibility(View.GONE);
        mFileBrowser = new HSBdpanFileBrowser(this, HSFileManager.FileTypeFilter.H_BAIDU);
        // The browser calls back through iFileNavi when it changes folder, which keeps the
        // breadcrumb trail in step.
        mFileBrowser.setFileNavi(iFileNavi);
        View filelist = mFileBrowser.getView();
        rlFilelist.addView(filelist);
        setRightBtn(0, R.string.cancel);
        btnUpload.setText(R.string.upload_ensure_path);
        showFileView();
    }


    /**
     * The choosePath extra must be present. Splitting it on "/" gives an empty first element, and
     * every prefix except the full path becomes a breadcrumb. For example, "/a/b/c" gives ["",
     * "a", "b", "c"], and i = 1..2 pushes "/a" and then "/a/b". For "/a", the loop runs zero
     * times.
     */
    private void initData() {
        choosePath = getIntent().getStringExtra("choosePath");
        currentPath = choosePath;
        String[] paths = currentPath.split("/");

        if (paths.length > 1) {
            String path = "";
            for (int i = 1; i < paths.length - 1; i++) {
                path = path + "/" + paths[i];
                addToNaviList(path);
                KLog.e(TAG, "paths[" + i + "]= " + paths[i] + "path" + path);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads the browser at the chosen path with the fixed root folder path, hides checkboxes
        // because only folder selection is needed, and titles the screen from currentPath.
        mFileBrowser.onResume(choosePath, "/来自：海康智存");
        setCenterTitle(BdPanUtil.getCenterNamePath(currentPath));
        mFileBrowser.setCheckBoxVisible(false);
        showFileView();
    }

    private void addToNaviList(String path) {
        View view = LayoutInflater.from(this).inflate(R.layout.file_navi_item, null);
        TextView textView = (TextView) view.findViewById(R.id.tv_path_navi); //获取navi里面的TextView
        //根目录
        if (path.equals("/来自：海康智存")) {
            if (mTopNaviInfoStack.size() > 0) {
                mTopNaviInfoStack.clear();
            }
            llDiskRootPath.removeAllViews();
            mLinearTopNavi.removeAllViews();
        }
        String naviString;
        if (path.equals("/来自：海康智存")) {
            naviString = getString(R.string.upload_path_choose);
        } else {
            naviString = FileUtil.getFileName(path);
        }
        // The first entry goes in the separate root container and every later one in the scrolling
        // bar. reloadNaviViews and goBack rely on this split.
        if (mTopNaviInfoStack.size() == 0) {
            textView.setText(naviString);
            view.setTag(path);
            llDiskRootPath.addView(view);
            mTopNaviInfoStack.push(new NaviInfo(view, 0));
        } else {
            textView.setText(naviString);
            view.setTag(path);
            mTopNaviInfoStack.push(new NaviInfo(view, 0));
            mLinearTopNavi.addView(view);
        }
        // 剪切和删除状态时不允许更换目录
        view.setEnabled(!mFileBrowser.getEdit());

        // 设置事件监听
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View naviView) {
                // Pops entries until the top matches the tapped path. For example, with [/r, /r/a,
                // /r/a/b], tapping /r/a pops only /r/a/b. If the stack empties before a match is
                // found, the tapped view becomes the only entry.
                while (!getCurrentPath().equals(naviView.getTag())) {
                    if (mTopNaviInfoStack.isEmpty()) {
                        mTopNaviInfoStack.push(new NaviInfo(naviView, 0));
                        break;
                    }
                    mTopNaviInfoStack.pop();
                }
                currentPath = (String) naviView.getTag();
                reloadNaviViews((String) naviView.getTag());
            }
        });
        // 移动导航到最右边
        autoMoveToRight();
    }

    private void autoMoveToRight() {
        // Posted, so the scroll runs after the newly added view has been laid out; an immediate
        // fullScroll would use the old width.
        mTopNaviScroll.post(new Runnable() {
            @Override
            public void run() {
                mTopNaviScroll.fullScroll(View.FOCUS_RIGHT);
            }
        });
    }

    /**
     * Returns "/" when the trail is empty.
     */
    public String getCurrentPath() {
        return mTopNaviInfoStack.size() > 0 ? (String) mTopNaviInfoStack.peek().getView().getTag() : "/";
    }

    /**
     * 作用：重新加载导航栏列表
     */
    public void reloadNaviViews(String path) {
        // Rebuilds both containers from the stack using the same index-0 split, then points the
        // browser at the path, refreshes it, and titles the screen with the last path segment, or
        // "/" at the top.
        llDiskRootPath.removeAllViews();
        mLinearTopNavi.removeAllViews();
        if (mTopNaviInfoStack.size() > 0) {
            for (int i = 0; i < mTopNaviInfoStack.size(); i++) {
                if (i == 0) {
                    llDiskRootPath.addView(mTopNaviInfoStack.get(i).getView());
                } else {
                    mLinearTopNavi.addView(mTopNaviInfoStack.get(i).getView());

                }
            }
        }
        KLog.d(TAG, "reloadNaviViews" + " " + "path:" + path);
        mFileBrowser.setCurrentPath(path);
        mFileBrowser.resetDataRefresh();
        if (path.equals("/")) {
            setTitle("/");
        } else {
            setTitle(new File(path).getName());
        }
    }


    /**
     * Each browser navigation copies the browser's path into currentPath and pushes a matching
     * breadcrumb.
     */
    IFileNavi iFileNavi = new IFileNavi() {
        @Override
        public void setNaviPath() {
            currentPath = mFileBrowser.getCurrentPath();
            addToNaviList(currentPath);
        }
    };

    private void showFileView() {
        rlContent.setVisibility(View.VISIBLE);
    }

    /**
     * 取消编辑时的一系列处理
     */
    private void cancel() {
        // Clears the shared operation selection only when it exists and holds items, then takes
        // the browser out of edit mode.
        if (HSApplication.getInstance().getmDataForOperation() != null && HSApplication.getInstance().getmDataForOperation().getFileItems().size() > 0) {
            HSApplication.getInstance().clearFileItem();
        }
        mFileBrowser.setEdit(false);
        mFileBrowser.setAllSelected(true, false);
    }


    /**
     * 后退处理
     */
    private void goBack() {
        // At the browser's root the screen closes. Otherwise the browser moves up, the top
        // breadcrumb is dropped, and only mLinearTopNavi is rebuilt from entries 1 onward, because
        // entry 0 in llDiskRootPath does not change.
        if (mFileBrowser.isRoot()) {
            finish();
        } else {
            mFileBrowser.goBack();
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
        // Keeps currentPath matched to the browser after either branch, so the upload button
        // returns the folder actually shown.
        currentPath = mFileBrowser.getCurrentPath();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveMsg(String str) {
        // If the chosen path was the root folder itself, that folder is created under "/" before
        // the reset. Otherwise the screen jumps straight back to the root folder.
        if (str.equals("FILE_NOT_EXIST1")) {
            if (choosePath.equals("/来自：海康智存")) {
                mFileBrowser.LoadStart();
                FileServiceManager.getInstance(mContext).mkdirByBdPan("/", getString(R.string.upload_path2), new FileServiceManager.CreateFolderCallBack() {
                    @Override
                    public void createFolderSuccess(Object o) {
                        mFileBrowser.setResume(false);
                        mFileBrowser.onResume("/来自：海康智存", "/来自：海康智存");
                        // initData still sees the old choosePath and pushes its prefixes. The
                        // following addToNaviList with the root path then clears them, so the
                        // trail ends up holding only the root.
                        initData();
                        choosePath = "/来自：海康智存";
                        currentPath = choosePath;
                        addToNaviList(currentPath);
                        setCenterTitle(BdPanUtil.getCenterNamePath(currentPath));
                        mFileBrowser.setCurrentPath(currentPath);
                        mFileBrowser.LoadFinish();
                    }

                    @Override
                    public void createFolderFail(int errerno) {
                        // On failure the loading state is ended, and the path and breadcrumbs stay
                        // as they were.
                        mFileBrowser.LoadFinish();
                    }
                });
            } else {
                mFileBrowser.setResume(false);
                mFileBrowser.onResume("/来自：海康智存", "/来自：海康智存");
                showFileView();
                initData();
                choosePath = "/来自：海康智存";
                currentPath = choosePath;
                addToNaviList(currentPath);
                setCenterTitle(BdPanUtil.getCenterNamePath(currentPath));
                mFileBrowser.setCurrentPath(currentPath);
            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves edit mode if active, otherwise moves up one folder. The super call is
        // skipped for this key, so the activity closes only through goBack at the root.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mFileBrowser.getEdit()) {
                cancel();
            } else {
                goBack();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void editDisable(boolean b) {
    }

    @Override
    public void SendMessageSelectCount(int i) {
        if (mFileBrowser.getEdit()) {
            editMode();
        }
    }

    @Override
    public void setFileCount(int count) {
        KLog.e(TAG, "setFileCount:" + count);
        // Any other count shows the upload area, zero included.
        if (count == -1 || count == OPERATE_TAG) {
            rlUpload.setVisibility(View.GONE);
        } else {
            rlUpload.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setTitle(String title) {
        // Reached from reloadNaviViews, this formats the given path with BdPanUtil before showing
        // it as the centre title.
        setCenterTitle(BdPanUtil.getCenterNamePath(title));

    }

    @Override
    public void quitEdit() {
        cancel();
    }

    @Override
    public void shouldHideView(boolean b) {

    }

    @Override
    public void sendFilePath(HSFileItem mHSFileItem) {

    }

    @Override
    public void sendCloudPath(long selectCount) {

    }

    @Override
    public void sendAllDataIsReceive(boolean isAllReceive) {

    }

    private void editMode() {
    }

    @Override
    public void showBdAddView(boolean b) {

    }

    @Override
    public void onTopBarClickRight() {
        finish();
    }


    /**
     * Both left-bar views act like the back key, and the right text cancels without a result.
     */
    @OnClick({R.id.base_act_left_txt, R.id.base_act_left_img, R.id.base_act_right_txt, R.id.btn_upload, R.id.ll_path})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.base_act_left_img:
                if (mFileBrowser.getEdit()) {
                    cancel();
                } else {
                    goBack();
                }
                break;
            case R.id.base_act_left_txt:
                if (mFileBrowser.getEdit()) {
                    cancel();
                } else {
                    goBack();
                }
                break;
            case R.id.base_act_right_txt:
                finish();
                break;
            case R.id.btn_upload:
                Intent resultIntent = new Intent();
                // Hands back the folder currently shown under the "choosePath" key, with
                // RESULT_CHOOSE_PATH as the result code.
                resultIntent.putExtra("choosePath", currentPath);
                Log.e(TAG, "choosePath: " + currentPath);
                setResult(HSUploadFileManager.RESULT_CHOOSE_PATH, resultIntent);
                finish();
                break;
            case R.id.ll_path:
                // The new folder is created inside the folder currently shown.
                createFolder(currentPath);
                break;
        }
    }

    /**
     * 创建文件夹
     *
     * @param parentPath
     */
    private void createFolder(String parentPath) {
        // Names are checked in order: empty, longer than maxLength, flagged by RegexUtil.isReName
        // (the toast then appends RegexUtil.rename), and finally a leading dot. A 64-character
        // name passes the length check and a 65-character one fails. Each failure returns before
        // the dismiss below, so the dialog stays open for correction.
        int maxLength = 64;
        RenameDialog reNameDialog = new RenameDialog(this, RenameDialog.TYPE_BD_NEW_FOLDER);
        reNameDialog.show();
        reNameDialog.setConfirmBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String newName = reNameDialog.getFilename();
                //若输入文件名为空
                if (TextUtils.isEmpty(newName)) {
                    ToastUtil.showShortToast(R.string.name_not_null);
                    return;
                }
                //若输入文件名超出了最大限制
                if (newName.length() > maxLength) {
                    ToastUtil.showShortToast(R.string.tip_create_folder);
                    return;
                } else {
                    //若输入文件名存在非法字符
                    if (RegexUtil.isReName(newName)) {
                        ToastUtil.showShortToast(getString(R.string.name_tip) + RegexUtil.rename);
                        return;
                    } else {
                        //若输入文件名命名不符合规范
                        if (newName.substring(0, 1).equals(".")) {
                            ToastUtil.showShortToast(R.string.rename_no_point);
                            return;
                        } else {
                            // Requests creation and then falls through to dismiss the dialog at
                            // once; the result is handled later in the callback.
                            FileServiceManager.getInstance(mContext).mkdirByBdPan(parentPath, newName, new FileServiceManager.CreateFolderCallBack() {
                                @Override
                                public void createFolderSuccess(Object object) {
                                    JSONObject jsonObject = (JSONObject) object;
                                    // The new folder's path is read from the "path" field of the
                                    // response. An empty value leaves the screen unchanged.
                                    final String path = jsonObject.optString("path");
                                    if (!TextUtils.isEmpty(path)) {
                                        // Skips the UI updates if the activity was destroyed
                                        // before the callback arrived. Otherwise it navigates into
                                        // the new folder by pushing its breadcrumb and refreshing
                                        // the browser.
                                        if (!isDestroyed()) {
                                            ToastUtil.showShortToast(newName + " " + getString(R.string.create_folder_success));
                                            currentPath = path;
                                            addToNaviList(currentPath);
                                            setCenterTitle(BdPanUtil.getCenterNamePath(currentPath));
                                            mFileBrowser.setCurrentPath(currentPath);
                                            mFileBrowser.resetDataRefresh();
                                        }
                                    }
                                }

                                @Override
                                public void createFolderFail(int errerno) {
                                    ToastUtil.showShortToast(getString(R.string.create_folder_fail));
                                }
                            });

                        }
                    }
                }
                reNameDialog.closeSoftInput();
                reNameDialog.dismiss();
            }
        });
        // Cancel closes the keyboard and the dialog, and no folder is requested.
        reNameDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reNameDialog.closeSoftInput();
                reNameDialog.dismiss();
            }
        });
    }

}
