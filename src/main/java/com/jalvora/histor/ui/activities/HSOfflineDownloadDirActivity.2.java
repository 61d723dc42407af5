package com.jalvora.histor.ui.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewpager.widget.PagerAdapter;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.h100.HSModeType;
import com.jalvora.histor.constants.Constants;
import com.jalvora.histor.filesmodel.FileHelper;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.filesmodel.h100.DiskManager;
import com.jalvora.histor.filesmodel.h100i.HSUnloadDataManager;
import com.jalvora.histor.interfaces.DiskBean;
import com.jalvora.histor.interfaces.IDiskMoreOnClick;
import com.jalvora.histor.interfaces.IDiskStatusChange;
import com.jalvora.histor.interfaces.IFileCloudMoreOnClick;
import com.jalvora.histor.interfaces.IFileMoreOnClick;
import com.jalvora.histor.interfaces.IViewChange;
import com.jalvora.histor.interfaces.OnFileErrorItemClickListener;
import com.jalvora.histor.ui.filebrowser.HSFileBrowser;
import com.jalvora.histor.ui.view.HSDeleteDialog;
import com.jalvora.histor.ui.view.HSSharePicDialog;
import com.jalvora.histor.ui.view.HSViewPager;
import com.jalvora.histor.ui.view.LoadingDialog;
import com.jalvora.histor.ui.view.SupportPopupWindow;
import com.jalvora.histor.utils.AudioUtils;
import com.jalvora.histor.utils.DialogUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.socks.library.KLog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hosts one HSFileBrowser per pager page and handles edit mode, sorting, sharing, deleting and
 * disk actions for the page on screen. Background results reach it through mHandler.
 */
public class HSOfflineDownloadDirActivity extends Activity
        implements IViewChange, View.OnClickListener, IFileMoreOnClick, IFileCloudMoreOnClick, OnFileErrorItemClickListener, IDiskMoreOnClick, HSUnloadDataManager.OnDataUpdate, IDiskStatusChange {


    private ArrayList<View> mViews = new ArrayList<View>();
    private ArrayList<HSFileBrowser> mFileBrowsers = new ArrayList<HSFileBrowser>();
    private View lloperation;
    private LinearLayout llRename, llCut;

    private View llCopy1, llCopy2;
    private View llShare1, llShare2;
    private View llMove1;
    private View llDelete1;
    private View llDelete2;
    private View llSortTime1, llSortName1;

    private RelativeLayout mSelectHeader, mTitleHeader;
    private View mEditFooter;
    private TextView mCount;
    private ProgressBar progressBar;

    private TextView cancel;
    public ImageView edit;
    private ImageView mCancel;
    private TextView tvSort;
    private EditText editText;

    //分享
    private Boolean isSelectAll = false;
    private ArrayList<String> mShareFilePaths;
    private ArrayList<String> mDownloadFilePaths;
    private int selectCount;
    private int failCount = 0;
    private int cloudCount = 0;
    private int fileCount;
    private int totalNum;
    private Boolean isShare = false;
    private FileHelper fileHelper;
    private RelativeLayout layout_progress;
    private View copyLine, moveLine;
    private HSSharePicDialog sharePicDialog;
    private int inx;
    private String downloadDir = HSApplication.CACHE;

    //磁盘管理
    private DiskBean diskListBean;

    private int protect_rename_tag = 10000;
    private Map<Integer, Integer> gridFirstScreenCount = new HashMap<Integer, Integer>();
    private Map<Integer, Integer> gridScrolledCount = new HashMap<Integer, Integer>();

    private HSViewPager mViewPager;
    //删除逻辑
    private int totalDeleteW100;
    private List<HSFileItemForOperation> deletedList;
    private int delCountW100;
    private int delCount = 0;
    private HSDeleteDialog delDialog;
    /**
     * Static, so it is shared by every instance of this activity and outlives each one. It is
     * indexed by pager position.
     */
    public static ArrayList<Integer> mDeiviceList;
    private SupportPopupWindow sortPop;

    private String diskStatus = null;
    /**
     * Read once from the application singleton while fields are initialized, so HSApplication must
     * already have an instance.
     */
    final List<Map<String, Object>> cloudData = HSApplication.getInstance().getCloudData();

    private boolean isEdit = false;
    private Boolean isDelCancel = false;

    private int delFailCount;
    private String protect_restore_file_path;
    private Dialog mDialog = null;
    private Boolean isCancelPicShare = false;
    private long fileCompleteSize = 0;
    private Intent intent;
    private long filetmpSize = 0;
    private long currentByte = 0;
    private LoadingDialog mLoadingDialog;
    private int modeType = HSModeType.TimeMode.getModeType();

    private int moveTag = 0;

    /**
     * Created without a Looper argument, so it binds to the thread that builds the activity (the
     * main thread). Background workers post progress and results here, and every view change
     * happens on the UI thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 40:
                    int progress = msg.arg1;
                    int count = msg.arg2;
                    // obj must be an Integer; a null obj fails on unboxing.
                    int total = (Integer) msg.obj;
                    mCount.setText("(" + count + "/" + total + ")");
                    progressBar.setProgress(progress);
                    // delDialog must already exist when this message arrives, because it is read
                    // without a null check.
                    if (delDialog.isShowing()) {
                        delDialog.updateDelProgress(progress);
                        delDialog.updateDelCount(count, total);
                    }
                    break;
                case 50:
                    ToastUtil.showShortToast(R.string.no_path);
                    layout_progress.setVisibility(View.GONE);
                    mTitleHeader.setVisibility(View.VISIBLE);
                    mSelectHeader.setVisibility(View.GONE);
                    mEditFooter.setVisibility(View.GONE);
                    mViewPager.setScroll(true);
                    // Leaves edit mode on the current page and clears its selection, mirroring the
                    // reset done when edit mode ends.
                    mFileBrowsers.get(mViewPager.getCurrentItem()).setEdit(false);
                    mFileBrowsers.get(mViewPager.getCurrentItem()).setAllSelected(true, false);
                    break;
                case 20:
                    if (delDialog.isShowing()) {
                        delDialog.dismiss();
                        ToastUtil.showShortToast(R.string.delete_fail);
                    }
                    break;
                case 10:
                    if (delDialog.isShowing()) {
                        delDialog.dismiss();
                        ToastUtil.showShortToast(R.string.delete_success);
                        refresh();
                    }
                    break;

                case 44:
                    int count1 = msg.arg1;
                    // Sharing starts only once successes plus failures reach totalNum. For
                    // example, with totalNum 5 and failCount 1, the message carrying 4 triggers
                    // the share.
                    if (totalNum == (count1 + failCount)) {
                        mLoadingDialog.dismiss();
                        mShareFilePaths.clear();
                        // The old list is cleared before the field is repointed. Both fields then
                        // refer to the same list, so clearing mShareFilePaths later also empties
                        // mDownloadFilePaths.
                        mShareFilePaths = mDownloadFilePaths;
                        Log.e("dev mShareFilePaths: ", mShareFilePaths.toString());
                        // inx 1 shares the whole list and 2 shares a single video; any other value
                        // shares nothing.
                        switch (inx) {
                            case 1:
                                SharePicToOther(mShareFilePaths);
                                break;
                            case 2:
                                // Only the first path is shared, so the list must hold at least
                                // one entry.
                                ShareVideoToOther(mShareFilePaths.get(0));
                                break;
                        }
                    }
                    break;

                case 100:
                    ToastUtil.showShortToast(R.string.rename_file_success);
                    refresh();
                    break;
                case 101:
                    if (delDialog != null && delDialog.isShowing()) {
                        delDialog.dismiss();
                        ToastUtil.showShortToast(R.string.delete_success);
                        refresh();
                    } else {
                        refresh();
                    }
                    break;
                case 102:
                    if (delDialog != null && delDialog.isShowing()) {
                        delDialog.dismiss();
                        ToastUtil.showShortToast(R.string.delete_fail);
                        refresh();
                    } else {
                        refresh();
                    }
                    break;
                case 200:
                    ToastUtil.showShortToast(R.string.rename_file_fail);
                    break;
                case 300:
                    ToastUtil.showShortToast(R.string.rename_file_fail_tip);
                    break;
                case 10001:
                    sendProtectRestroeOneFileReq(protect_restore_file_path);
                    break;
                case 22222:
                    // Reuses the progress variable declared under case 40. It is assigned here
                    // before use because switch cases share one scope.
                    progress = msg.arg1;
                    fileCount = msg.arg2;
                    if (sharePicDialog.isShowing()) {
                        sharePicDialog.updateDownloadProgress(progress);
                    }
                    // Sharing needs every file downloaded and progress at 100. If all files are
                    // accounted for but some failed or progress stopped short, the dialog shows an
                    // error and stays open.
                    if (totalNum == fileCount && progress == 100) {
                        if (sharePicDialog.isShowing()) {
                            sharePicDialog.dismiss();
                        }
                        mShareFilePaths.clear();
                        mShareFilePaths = mDownloadFilePaths;
                        KLog.e("dev mShareFilePaths: ", mShareFilePaths.toString());
                        switch (inx) {
                            case 1:
                                SharePicToOther(mDownloadFilePaths);
                                break;
                            case 2:
                                ShareVideoToOther(mDownloadFilePaths.get(0));
                                break;
                        }

                    } else if ((totalNum == (fileCount + failCount)) && (failCount > 0 || progress != 100)) {
                        if (sharePicDialog.isShowing()) {
                            sharePicDialog.downloadError();
                        }
                    }
                    break;
                case 222222:
                    progress = msg.arg1;
                    // Kept in fields so the next progress or failure message compares against the
                    // latest counts.
                    delCountW100 = msg.arg2;
                    totalDeleteW100 = (Integer) msg.obj;
                    mCount.setText("(" + delCountW100 + "/" + totalDeleteW100 + ")");
                    progressBar.setProgress(progress);
                    if (delDialog.isShowing()) {
                        delDialog.updateDelProgress(progress);
                        delDialog.updateDelCount(delCountW100, totalDeleteW100);
                    }
                    // On an h100 device the list is updated locally from deletedList without a new
                    // request. Other devices reload through refresh().
                    if (delCountW100 == totalDeleteW100) {
                        if (delDialog.isShowing()) {
                            delDialog.dismiss();
                            // mDeiviceList is indexed by pager position and needs an entry for the
                            // current page.
                            if (mDeiviceList.get(mViewPager.getCurrentItem()) == R.string.h100) {
                                noRequestRefresh(deletedList, null, HSFileManager.FileOperationType.DEL);
                            } else {
                                refresh();
                            }
                            ToastUtil.showShortToast(R.string.delete_success);
                        }
                    } else if ((delCountW100 + delFailCount) == totalDeleteW100
                            && delFailCount > 0) {
                        if (delDialog.isShowing()) {
                            delDialog.dismiss();
                            ToastUtil.showShortToast(R.string.delete_fail);
                            refresh();
                        }

                    }
                    break;
                case 333333:
                    // Failure reports carry the fail count in arg1, the success count in arg2 and
                    // the total as an Integer in obj.
                    delFailCount = msg.arg1;
                    delCountW100 = msg.arg2;
                    totalDeleteW100 = (Integer) msg.obj;
                    if (delDialog.isShowing()) {
                        delDialog.delError();
                    }
                    if ((delCountW100 + delFailCount) == totalDeleteW100
                            && delFailCount > 0) {
                        if (delDialog.isShowing()) {
                            delDialog.dismiss();
                            ToastUtil.showShortToast(R.string.delete_fail);
                            if (mDeiviceList.get(mViewPager.getCurrentItem()) == R.string.h100) {
                                noRequestRefresh(deletedList, null, HSFileManager.FileOperationType.DEL);
                            } else {
                                refresh();
                            }
                        }
                    } else if (delFailCount == totalDeleteW100
                            && delDialog.isShowing()) {
                        delDialog.dismiss();
                        ToastUtil.showShortToast(R.string.delete_fail);
                        if (mDeiviceList.get(mViewPager.getCurrentItem()) == R.string.h100) {
                            noRequestRefresh(deletedList, null, HSFileManager.FileOperationType.DEL);
                        } else {
                            refresh();
                        }
                    }
                    break;
                case 1001:
                    // 1001 raises the soft keyboard for editText.
                    InputMethodManager m = (InputMethodManager) editText.getContext().getApplicationContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    m.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                    break;
            }
        }

    };

    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.progress_cancel:
                    // Sets the close flag on fileHelper; the running operation has to check that
                    // flag to stop.
                    fileHelper.setClose(true);
                    mCancel.setVisibility(View.GONE);
                    break;
                case R.id.cancel:
                    cancel();
                    break;
                case R.id.iv_logo:
                    // At the root, the current page index is returned as "currentItem" and the
                    // activity finishes. Otherwise the browser moves up one level.
                    if (mFileBrowsers.get(mViewPager.getCurrentItem()).isRoot()) {
                        intent = new Intent();
                        intent.putExtra("currentItem", mViewPager.getCurrentItem());
                        setResult(RESULT_OK, intent);
                        doFinish();
                    } else {
                        mFileBrowsers.get(mViewPager.getCurrentItem()).goBack();
                    }
                    break;

                case R.id.btn_hidden:
                    // Formatting is offered only outside edit mode.
                    if (!mFileBrowsers.get(mViewPager.getCurrentItem()).getEdit()) {
                        DialogUtil.DiskFormatDialog(HSOfflineDownloadDirActivity.this, R.string.disk_format,
                                getString(R.string.confirm_format_disk_message),
                                R.string.export, R.string.format,
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        DialogUtil.dialog.dismiss();
                                        // The pressed button is identified by its label text
                                        // against the localized strings, so renaming either label
                                        // silently disables its action.
                                        String msg = ((TextView) v).getText().toString();
                                        if (getString(R.string.export).equals(msg)) {
                                            exportData();
                                        } else if (getString(R.string.format).equals(msg)) {
                                            DiskManager.getInstance().formatDevice(HSOfflineDownloadDirActivity.this, diskListBean);
                                        }

                                    }
                                });

                    }
                    break;
                case R.id.edit:
                    setEnabled(false);
                    tvSort.setEnabled(false);
                    lloperation.setVisibility(View.VISIBLE);
                    mTitleHeader.setVisibility(View.GONE);
                    mSelectHeader.setVisibility(View.VISIBLE);
                    mEditFooter.setVisibility(View.VISIBLE);
                    // Paging is locked while editing so the selection stays on one browser. Case
                    // 50 unlocks it again.
                    mViewPager.setScroll(false);
                    mFileBrowsers.get(mViewPager.getCurrentItem()).setEdit(true);
                    mFileBrowsers.get(mViewPager.getCurrentItem()).hideDiskView();
                    // On a read-only disk, delete and move are hidden together with their divider
                    // lines.
                    if (diskStatus != null && diskStatus.equals(Constants.DISK_STATUS_ONLY_READ)) {
                        llDelete1.setVisibility(View.GONE);
                        copyLine.setVisibility(View.GONE);
                        llMove1.setVisibility(View.GONE);
                        moveLine.setVisibility(View.GONE);
                    } else {
                        llDelete1.setVisibility(View.VISIBLE);
                        copyLine.setVisibility(View.VISIBLE);
                        llMove1.setVisibility(View.VISIBLE);
                        moveLine.setVisibility(View.VISIBLE);
                    }
                    edit();
                    break;
                case R.id.select_all:
                    selecAll();
                    break;
                case R.id.llCopy1:
                case R.id.llCopy2:
                    copyTo(R.string.copy_to);
                    break;
                case R.id.llCut:
                    cutTo();
                    break;
                case R.id.llRename:
                    rename();
                    break;
                case R.id.llMove1:
                    moveFile();
                    break;
                case R.id.llDelete1:
                case R.id.llDelete2:
                    deleteFile();
                    break;

                case R.id.btn_sort:
                    // The popup is built on the first tap; after that each tap toggles it.
                    if (sortPop == null) {
                        showSortPop();
                    }
                    if (sortPop.isShowing()) {
                        sortPop.dismiss();
                    } else {
                        // Highlights the entry that matches the browser's current sort mode. Any
                        // mode other than name-up or time-down leaves both unselected.
                        HSFileManager.SortMode sortMode = mFileBrowsers.get(mViewPager.getCurrentItem()).getSortMode();
                        if (sortMode == HSFileManager.SortMode.SORT_TYPE_BY_NAME_UP) {
                            llSortName1.setSelected(true);
                            llSortTime1.setSelected(false);
                        } else if (sortMode == HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN) {
                            llSortName1.setSelected(false);
                            llSortTime1.setSelected(true);
                        } else {
                            llSortName1.setSelected(false);
                            llSortTime1.setSelected(false);
                        }
                        sortPop.showAsDropDown(tvSort);
                    }
                    break;
                case R.id.llShare1:
                case R.id.llShare2:
                    // Sharing is limited to 9 selected items.
                    if (selectCount > 9) {
                        ToastUtil.showShortToast(HSOfflineDownloadDirActivity.this.getString(R.string.share_limit));
                    } else {
                        shareFile(inx);
                    }
                    break;
                case R.id.btn_sort_name:
                    mFileBrowsers.get(mViewPager.getCurrentItem()).sortByName();
                    // modeType is kept in step with the browser's sort mode.
                    modeType = HSModeType.NameMode.getModeType();
                    mFileBrowsers.get(mViewPager.getCurrentItem()).setSortMode(HSFileManager.SortMode.SORT_TYPE_BY_NAME_UP);
                    sortPop.dismiss();
                    break;
                case R.id.btn_sort_time:
                    mFileBrowsers.get(mViewPager.getCurrentItem()).sortTime();
                    modeType = HSModeType.TimeMode.getModeType();
                    mFileBrowsers.get(mViewPager.getCurrentItem()).setSortMode(HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN);
                    sortPop.dismiss();
                    break;
                case R.id.btn_play:
                    AudioUtils.goToPlayActivityIfAlreadyHaveService(HSOfflineDownloadDirActivity.this);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * One page per entry in mViews. getCount equals the list size, so the modulo leaves the
     * position unchanged. The page views are owned by mViews and only attached and detached here.
     */
    PagerAdapter mPagerAdapter = new PagerAdapter() {

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // The page view itself serves as the key object returned by instantiateItem.
            return view == obj;
        }

        @Override
        public int getCount() {
            return mViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mViews.get(position % mViews.size()), 0);
            return mViews.get(position % mViews.size());
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            container.removeView(mViews.get(position % mViews.size()));
        }
    };

}
