/*
 * Shows the downloaded files in an embedded HSAllFileBrowser, with a breadcrumb bar above it and
 * an edit mode for selecting, deleting and sharing files. When the browser reports a directory
 * through iFileNavi, a breadcrumb view is pushed on mTopNaviInfoStack, and the top entry's tag is
 * the current path. The selection lives in HSApplication's operation data, which the browser
 * fills; this class reads it to enable Open, share or delete, and clears it in cancel. Deletion
 * runs through FileHelper, which reports back by message codes to mHandler, which drives the
 * progress dialog. The static HSAllFileBrowser.OFFLINE_SPACE flag is set on create and resume and
 * cleared on pause.
 */
package com.jalvora.histor.ui.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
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
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.NaviInfo;
import com.jalvora.histor.filesmodel.FileHelper;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.interfaces.AllIView;
import com.jalvora.histor.interfaces.IFileMoreOnClick;
import com.jalvora.histor.interfaces.IFileNavi;
import com.jalvora.histor.interfaces.IViewChange;
import com.jalvora.histor.ui.filebrowser.HSAllFileBrowser;
import com.jalvora.histor.ui.view.CustomDialog;
import com.jalvora.histor.ui.view.HSDeleteDialog;
import com.jalvora.histor.utils.AudioUtils;
import com.jalvora.histor.utils.FileUtil;
import com.jalvora.histor.utils.ShareImageUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Takes selection, title and count callbacks from the browser through IViewChange and AllIView,
 * and item "more" taps through IFileMoreOnClick. Its onClick serves the title and edit bar buttons
 * wired by the binding class.
 */
public class HSOfflineSpaceActivity extends Activity implements IViewChange, AllIView, IFileMoreOnClick, View.OnClickListener {

    @BindView(R.id.imgBack)
    TextView imgBack;
    @BindView(R.id.title)
    TextView tvTitle;
    @BindView(R.id.imgMusic)
    ImageView imgMusic;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.tv_selectcount)
    TextView tvSelectcount;
    @BindView(R.id.tv_selectall)
    TextView tvSelectall;
    @BindView(R.id.ll_navi)
    LinearLayout llNavi;
    @BindView(R.id.ll_disk_root_path)
    LinearLayout llDiskRootPath;
    @BindView(R.id.top_navi_scroll)
    HorizontalScrollView mTopNaviScroll;
    @BindView(R.id.linear_top_navi)
    LinearLayout mLinearTopNavi;
    @BindView(R.id.content)
    LinearLayout content;
    @BindView(R.id.tv_delete)
    TextView tvDelete;
    @BindView(R.id.titleView)
    View titleView;
    @BindView(R.id.editView)
    View editView;
    @BindView(R.id.returnTarget)
    FrameLayout returnTarget;

    @BindView(R.id.tv_open)
    TextView tvOpen;

    @BindView(R.id.rl_operate)
    RelativeLayout rlOperate;

    private HSAllFileBrowser mAllFileBrowser;
    /**
     * The bottom entry is the root crumb, which lives in llDiskRootPath, and every entry above it
     * is shown in mLinearTopNavi. Each entry's view tag holds the path it stands for.
     */
    private Stack<NaviInfo> mTopNaviInfoStack = new Stack<NaviInfo>();
    private boolean isEdit = false;
    private int selectCount;
    /**
     * Flips the select-all button between "select all" and "clear all"; cancel and refresh reset
     * it to false.
     */
    private Boolean isSelectAll = false;
    private String folderName = "";   //当前文件夹名称
    private String currentPath; //当前文件夹路径
    /**
     * Read once from the launching intent; when true, the title and the TEMP_PATH crumb use the
     * folderName extra.
     */
    private boolean fromTaskGlance; //是否从任务浏览跳转过来

    private FileHelper fileHelper;
    private HSDeleteDialog delDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local);
        ButterKnife.bind(this);
        // Set before initData builds the browser, and set again in onResume because onPause clears
        // it.
        HSAllFileBrowser.OFFLINE_SPACE = true;
        initData();
        isPlayingMusic();
    }


    private void initData() {
        // Without the extra the screen is titled as the downloaded list; with it, the caller's
        // folder name is used.
        fromTaskGlance = getIntent().getBooleanExtra("fromTaskGlance", false);
        if (!fromTaskGlance) {
            tvTitle.setText(getString(R.string.downloaded));
        } else {
            folderName = getIntent().getStringExtra("folderName");
            tvTitle.setText(folderName);
        }
        mAllFileBrowser = new HSAllFileBrowser(this);
        mAllFileBrowser.setParam(fromTaskGlance);
        // The browser calls this callback to report a directory, and each report adds one
        // breadcrumb.
        mAllFileBrowser.setFileNavi(iFileNavi);
        content.addView(mAllFileBrowser.getView());
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        HSAllFileBrowser.OFFLINE_SPACE = true;
        mAllFileBrowser.onResume();
        // Coming back to the screen always drops any selection and leaves edit mode.
        cancel();
        isPlayingMusic();
    }

    @Override
    protected void onPause() {
        super.onPause();
        HSAllFileBrowser.OFFLINE_SPACE = false;
        MobclickAgent.onPause(this);
    }

    /**
     * 是否展示播放音乐图标
     */
    private void isPlayingMusic() {
        AudioUtils.showBackgroundMusicIcon(this, imgMusic);
    }

    IFileNavi iFileNavi = new IFileNavi() {

        @Override
        public void setNaviPath() {
            // The path is read from the browser and cached in currentPath, which noDisplayed
            // compares with the offline root.
            currentPath = mAllFileBrowser.getCurrentPath();
            addToNaviList(currentPath);
        }
    };

    /**
     * 添加一个对象到路径集合中,更新遍历路径并且刷新导航栏
     */
    private void addToNaviList(String dirPath) {
        // Inflated with no parent, so the view can later be moved between the two crumb containers
        // by reloadNaviViews.
        final View naviItemView = LayoutInflater.from(this).inflate(R.layout.file_navi_item, null);
        TextView textView = (TextView) naviItemView.findViewById(R.id.bottom_navi_text);
        // The offline root, and the task folder when opened from the task view, become root crumbs
        // in llDiskRootPath with fixed labels. Any other path goes in the scrolling bar.
        if (dirPath.equals(HSApplication.OFFLINE_SPACE)) {
            String downloaded = getString(R.string.downloaded);
            String path = HSApplication.OFFLINE_SPACE;
            textView.setText(downloaded);
            naviItemView.setTag(path);
            llDiskRootPath.addView(naviItemView);
            mTopNaviInfoStack.push(new NaviInfo(naviItemView, 0));
        } else if (fromTaskGlance && dirPath.equals(HSApplication.TEMP_PATH)) {
            textView.setText(folderName);
            naviItemView.setTag(dirPath);
            llDiskRootPath.addView(naviItemView);
            mTopNaviInfoStack.push(new NaviInfo(naviItemView, 0));
        } else {
            // Drops the last character, so the path is expected to end in a separator. For
            // example, "/x/y/" becomes tag "/x/y" with label "y", and getCurrentPath then returns
            // "/x/y".
            String path = dirPath.substring(0, dirPath.length() - 1);
            textView.setText(FileUtil.getFileName(path));
            naviItemView.setTag(path);
            mTopNaviInfoStack.push(new NaviInfo(naviItemView, 0));
            mLinearTopNavi.addView(naviItemView);
        }
        // Crumbs do not respond to taps while the browser is in edit mode.
        naviItemView.setEnabled(!mAllFileBrowser.getEdit());
        naviItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops entries until the tapped crumb is on top. For example, with a stack of
                // [root, /a, /a/b], tapping /a pops once, and the browser then reloads /a.
                while (!getCurrentPath().equals(v.getTag())) {
                    mTopNaviInfoStack.pop();
                }
                reloadNaviViews((String) v.getTag());
            }
        });
        autoMoveToRight();
    }

    /**
     * 自动将滚动条移动到最右
     */
    private void autoMoveToRight() {
        // Posted, so the scroll runs after the crumb just added has been laid out and the full
        // width is known.
        mTopNaviScroll.post(new Runnable() {
            @Override
            public void run() {
                mTopNaviScroll.fullScroll(mTopNaviScroll.FOCUS_RIGHT);
            }
        });
    }


    public String getCurrentPath() {
        // With no crumbs yet, the path is "/".
        if (mTopNaviInfoStack.size() > 0) {
            NaviInfo topNavi = mTopNaviInfoStack.peek();
            return (String) topNavi.getView().getTag();
        }
        return "/";
    }


    /**
     * 生成路径导航,导航可跳转
     */
    public void reloadNaviViews(String naviPath) {
        // Both containers are rebuilt from the stack. Index 0 goes back to the root container and
        // the rest go in order to the scrolling bar, which drops views for entries already popped.
        llDiskRootPath.removeAllViews();
        mLinearTopNavi.removeAllViews();
        if (mTopNaviInfoStack.size() > 0) {
            for (int i = 0; i < mTopNaviInfoStack.size(); i++) {
                if (i == 0) {
                    llDiskRootPath.addView(mTopNaviInfoStack.get(i).getView());
                } else {
                    NaviInfo naviInfo = mTopNaviInfoStack.get(i);
                    mLinearTopNavi.addView(naviInfo.getView());
                }
            }
        }
        // The browser's path must be set before resetDataRefresh so it reloads the tapped
        // directory.
        mAllFileBrowser.setCurrentPath(naviPath);
        mAllFileBrowser.resetDataRefresh();
    }


    private void edit() {
        titleView.setVisibility(View.GONE);
        editView.setVisibility(View.VISIBLE);
        tvSelectall.setVisibility(View.VISIBLE);
        rlOperate.setVisibility(View.VISIBLE);
    }

    private void selectAll() {
        if (!isSelectAll) {
            mAllFileBrowser.setAllSelected(false, true);
            tvSelectall.setText(getString(R.string.clear_all));
            isSelectAll = true;
        } else {
            // A second press while everything is selected ends edit mode entirely through cancel.
            cancel();
        }
    }

    @Override
    public void SendMessageSelectCount(int count) {

        // The edit bars are shown whenever the browser says it is editing, even when the count
        // falls to 0.
        if (mAllFileBrowser.getEdit()) {
            edit();
        }
        selectCount = count;
        if (count > 0) {
            // Delete needs at least one item, and Open also needs the selection to hold no
            // directory, which disposeOpen checks.
            disposeOpen();
            tvDelete.setEnabled(true);
        } else {
            tvOpen.setEnabled(false);
            tvDelete.setEnabled(false);
        }
        // The selected label is followed by the count in parentheses, such as "(3)".
        tvSelectcount.setText(getString(R.string.selected) + "(" + count + ")");
    }

    private void disposeOpen() {

        if (selectCount <= 0) {
            tvOpen.setEnabled(false);
        } else {
            // Scans the shared selection. The first directory found disables Open and stops the
            // scan.
            List<HSFileItemForOperation> fileItems = HSApplication.getInstance().getmDataForOperation().getFileItems();
            for (HSFileItemForOperation item : fileItems) {
                HSFileItem fileItem = item.getFileItem();
                if (fileItem.isDirectory()) {
                    tvOpen.setEnabled(false);
                    return;
                }
            }
            tvOpen.setEnabled(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the image detail screen leaves edit mode, reloads, and restores
        // the scroll position.
        if (requestCode == HSImageDetailActivity.IMG_DETAIL && resultCode == Activity.RESULT_OK) {
            refresh();
            mAllFileBrowser.needScrollToSelPos();
        }
    }


    @Override
    public void setFileCount(int sum) {
        // The navigation bar is hidden while the current folder holds no files.
        llNavi.setVisibility(sum > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void noDisplayed() {
        // Hidden at the offline root and shown in any subfolder.
        llNavi.setVisibility(HSApplication.OFFLINE_SPACE.equals(currentPath) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setTitle(String title) {
        // Both the "all" label and the literal "OfflineSpace" are shown as the downloaded label.
        if (getString(R.string.all).equals(title) || "OfflineSpace".equals(title)) {
            tvTitle.setText(getString(R.string.downloaded));
        } else {
            tvTitle.setText(title);
        }
    }

    @Override
    public void editDisable(boolean result) {

    }

    @Override
    public void quitEdit() {
        cancel();
    }


    private void cancel() {

        // The global selection and cloud lists are cleared only when they hold items. The export
        // flag is reset either way.
        if (HSApplication.getInstance().getmDataForOperation() != null && HSApplication.getInstance().getmDataForOperation().getFileItems().size() > 0) {
            HSApplication.getInstance().clearFileItem();
        }
        if (HSApplication.getInstance().getCloudData() != null && HSApplication.getInstance().getCloudData().size() > 0) {
            HSApplication.getInstance().clearCloudData();
        }
        HSApplication.isExport = false;
        tvSelectall.setText(getString(R.string.select_all));
        isSelectAll = false;
        isEdit = false;
        rlOperate.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);
        editView.setVisibility(View.GONE);
        // Clears the browser's selection state and leaves edit mode, matching the bars hidden
        // above.
        mAllFileBrowser.setAllSelected(true, false);
        mAllFileBrowser.setEdit(false);
    }



    @Override
    public void sendAllDataIsReceive(boolean isReceive) {

    }

    @Override
    public void shouldHideView(boolean isHidden) {

    }

    @Override
    public void sendCloudPath(long cloudSpaceId) {

    }

    @Override
    public void sendFilePath(HSFileItem fileItem) {

    }


    private void confirmDeleteDialog() {
        // Asks for confirmation first. Only Confirm opens the progress dialog and starts deleting.
        new CustomDialog.Builder(this)
                .setTitle(getString(R.string.delete_file_tip))
                .setMessage(getString(R.string.only_delete_local))
                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delDialog = new HSDeleteDialog(HSOfflineSpaceActivity.this);
                        delDialog.setCancelBtnListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancel asks the running FileHelper to stop and closes the
                                // dialog. Results that arrive later are then ignored by mHandler,
                                // since the dialog is no longer showing.
                                fileHelper.setClose(true);
                                delDialog.dismiss();
                            }
                        });
                        delDialog.show();
                        // Called after show, because deleteLocalFile sets the initial count only
                        // when the dialog is showing.
                        deleteLocalFile();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    private void deleteLocalFile() {
        List<HSFileItemForOperation> deleteItems = HSApplication.getInstance().getmDataForOperation().getFileItems();
        // The helper deletes the shared selection and reports progress and results to mHandler.
        fileHelper = new FileHelper(this, deleteItems, mHandler);
        fileHelper.beginDelete();
        if (delDialog.isShowing()) {
            // Starts the counter at 0 of N. For example, 4 selected items show 0/4 until the first
            // progress message.
            delDialog.updateDelCount(0, deleteItems.size());
        }
    }


    private void goBack() {
        // Above the root, the browser is pointed at the top crumb's path before goBack, and the
        // top crumb is then popped. The scrolling bar is then rebuilt from index 1, while the root
        // crumb stays in its own container. At the root, the activity closes.
        if (!mAllFileBrowser.isRoot()) {
            mLinearTopNavi.removeAllViews();
            mAllFileBrowser.setCurrentPath(getCurrentPath());
            mAllFileBrowser.goBack();
            if (mTopNaviInfoStack.size() > 0) {
                mTopNaviInfoStack.pop();
            }
            for (int i = 1; i < mTopNaviInfoStack.size(); i++) {
                mLinearTopNavi.addView(mTopNaviInfoStack.get(i).getView());
            }
        } else {
            finish();
        }
    }

    /**
     * Built on the thread that creates the activity, so messages from FileHelper are handled
     * there. The codes are 10 for deleted, 20 for failed, 40 for progress and 50 for a missing
     * path.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
//                    删除成功
                    if (delDialog.isShowing()) {
                        delDialog.dismiss();
                        ToastUtil.showShortToast(R.string.delete_success);
                        refresh();
                    }
                    break;
                case 20:
//                    删除失败
                    if (delDialog.isShowing()) {
                        delDialog.dismiss();
                        ToastUtil.showShortToast(R.string.delete_fail);
                    }
                    break;
                case 50:
                    ToastUtil.showShortToast(R.string.no_path);
                    refresh();
                    break;
                case 40:
//                    更新删除进度
                    int currentLength = msg.arg1;
                    int currentCount = msg.arg2;
                    int sum = (int) msg.obj;
                    if (delDialog.isShowing()) {
                        delDialog.updateDelProgress(currentLength);
                        delDialog.updateDelCount(currentCount, sum);
                    }
                    break;
            }
        }
    };

    /**
     * Unlike cancel, this does not clear HSApplication's selection lists, but it does reload the
     * browser's data.
     */
    private void refresh() {
        titleView.setVisibility(View.VISIBLE);
        editView.setVisibility(View.GONE);
        rlOperate.setVisibility(View.GONE);
        isSelectAll = false;
        isEdit = false;
        mAllFileBrowser.setEdit(false);
        mAllFileBrowser.setAllSelected(true, false);
        mAllFileBrowser.resetDataRefresh();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back leaves edit mode first, and only outside edit mode moves up a folder. The
            // superclass is skipped for Back, so at the root, closing the screen is left to
            // goBack's finish.
            if (mAllFileBrowser.getEdit() || isEdit) {
                cancel();
            } else {
                goBack();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void moreFileOnClick(int position, HSFileItemForOperation fileItem) {
        // Tapping an item's "more" button selects just that item, puts it in the shared selection,
        // enters edit mode, and reports a count of 1.
        fileItem.getFileItem().setSelected(true);
        HSApplication.getInstance().addFileItem(fileItem);
        mAllFileBrowser.setEdit(true);
        SendMessageSelectCount(1);
    }

    @Override
    @OnClick({R.id.imgBack, R.id.imgMusic, R.id.tv_cancel, R.id.tv_selectall, R.id.tv_delete, R.id.tv_open})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
                goBack();
                break;
            case R.id.imgMusic:
                AudioUtils.goToPlayActivityIfAlreadyHaveService(this);
                break;
            case R.id.tv_cancel:
                cancel();
                break;
            case R.id.tv_selectall:
                selectAll();
                break;
            case R.id.tv_delete:
                confirmDeleteDialog();
                break;
            case R.id.tv_open:
                share();
                break;
        }
    }

    private void share() {
        // At most 9 files can be shared; a selection of 10 or more only shows the limit toast.
        if (selectCount > 9) {
            ToastUtil.showShortToast(getString(R.string.share_limit));
        } else {
            List<HSFileItemForOperation> fileItems = HSApplication.getInstance().getmDataForOperation().getFileItems();
            List<String> paths = new ArrayList<>();
            for (HSFileItemForOperation item : fileItems) {
                HSFileItem fileItem = item.getFileItem();
                String filePath = fileItem.getFilePath();
                // Items without a path are skipped. If none remain, the user is asked to select a
                // file instead of opening the chooser.
                if (!TextUtils.isEmpty(filePath)) {
                    paths.add(filePath);
                }
            }
            if (paths.size() > 0) {
                startActivity(Intent.createChooser(ShareImageUtil.makeShareIntent(paths), getString(R.string.share)));
            }else {
                ToastUtil.showShortToast(R.string.select_one_file_tip);
            }
        }
    }
}
