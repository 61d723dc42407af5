/*
 * Shows one file category in a single-page pager, chosen by the "index" extra. Index 0 opens
 * HSApplication.TEMP_PATH in an all-files browser, and 1 to 4 open image, video, music or document
 * browsers. The browsers report back through the implemented callbacks, and the selection they
 * build lives in HSApplication, read here through fileItemsList and cloudData. Menu and footer
 * actions check that selection against the device id in mDeiviceList for the current page, then
 * open the location selector, rename, delete, share or change H100 protection. Network callbacks
 * post Messages to mHandler, which updates progress and leaves edit mode through refresh,
 * refreshView or noRequestRefresh.
 */
package com.jalvora.histor.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.app.SharedElementCallback;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.HSLoadProgressBean;
import com.jalvora.histor.bean.h100.HSFrameListBean;
import com.jalvora.histor.bean.h100.HSModeType;
import com.jalvora.histor.constants.Constants;
import com.jalvora.histor.filesmodel.FileHelper;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSCloudFileOperationHelper;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.filesmodel.HSTypeResource;
import com.jalvora.histor.filesmodel.common.FileServiceManager;
import com.jalvora.histor.filesmodel.h100.DiskManager;
import com.jalvora.histor.filesmodel.h100i.HSUnloadDataManager;
import com.jalvora.histor.interfaces.DiskBean;
import com.jalvora.histor.interfaces.IDiskMoreOnClick;
import com.jalvora.histor.interfaces.IDiskStatusChange;
import com.jalvora.histor.interfaces.IFileCloudMoreOnClick;
import com.jalvora.histor.interfaces.IFileMoreOnClick;
import com.jalvora.histor.interfaces.IViewChange;
import com.jalvora.histor.interfaces.OnFileErrorItemClickListener;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.HSLongConnectOKHttp;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.response.DownloadResponseHandler;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.transferlist.internalcopy.HSUploadFileManager;
import com.jalvora.histor.ui.adapters.HSFileRecyclerAdapter;
import com.jalvora.histor.ui.adapters.LocalRecyclerAdapter;
import com.jalvora.histor.ui.adapters.h100.HSH100FileRecycleAdapter;
import com.jalvora.histor.ui.adapters.h100.HSH100ImageAdapter;
import com.jalvora.histor.ui.filebrowser.HSDocFileBrowser;
import com.jalvora.histor.ui.filebrowser.HSFileBrowser;
import com.jalvora.histor.ui.filebrowser.HSImageFileBrowser;
import com.jalvora.histor.ui.filebrowser.HSMusicFileBrowser;
import com.jalvora.histor.ui.filebrowser.HSVideoFileBrowser;
import com.jalvora.histor.ui.filebrowser.common.HSH100AllBaseBrowser;
import com.jalvora.histor.ui.filebrowser.h100.HSH100FileBrowser;
import com.jalvora.histor.ui.filebrowser.h100i.HSH100IAllBrowser;
import com.jalvora.histor.ui.filebrowser.w100.HSWDeviceFileBrowser;
import com.jalvora.histor.ui.view.CustomDialog;
import com.jalvora.histor.ui.view.DialogCanDetectTouchOutside;
import com.jalvora.histor.ui.view.HSDeleteDialog;
import com.jalvora.histor.ui.view.HSDirDetailDialog;
import com.jalvora.histor.ui.view.HSSharePicDialog;
import com.jalvora.histor.ui.view.HSViewPager;
import com.jalvora.histor.ui.view.LoadingDialog;
import com.jalvora.histor.ui.view.RenameDialog;
import com.jalvora.histor.ui.view.SupportPopupWindow;
import com.jalvora.histor.ui.view.UploadSpringPop.PopMenu;
import com.jalvora.histor.utils.AudioUtils;
import com.jalvora.histor.utils.DialogUtil;
import com.jalvora.histor.utils.FileUtil;
import com.jalvora.histor.utils.HSFileUtil;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.HSW100Util;
import com.jalvora.histor.utils.JalvoraSharedPreference;
import com.jalvora.histor.utils.RegexUtil;
import com.jalvora.histor.utils.ShareImageUtil;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the callback target for its browsers, disk views, dialogs and HSUnloadDataManager, so
 * most entry points are interface methods called from those objects rather than from this class.
 * All per-page state is looked up with mViewPager.getCurrentItem(), which indexes both
 * mFileBrowsers and mDeiviceList.
 */
public class HSOfflineDownloadDirActivity extends Activity implements IViewChange, IDiskStatusChange, View.OnClickListener
        , IDiskMoreOnClick, IFileMoreOnClick,IFileCloudMoreOnClick, OnFileErrorItemClickListener, HSUnloadDataManager.OnDataUpdate {
    private static final int REQUEST_CODE_FILE = 2;
    private final static String TAG = "HSOfflineDownloadDirActivity";
    private static final int SHOW_SOFTINPUT = 1001;//show soft input
    /**
     * Message code for counting finished share downloads. arg1 carries the number downloaded, and
     * the handler treats the batch as done once that number plus failCount reaches totalNum.
     */
    private static final int REFRESH_PROGRESS = 44;
    /**
     * Posted after each successful delete response in the sequential W100 and H100 delete chains.
     * arg1 is the success percentage, arg2 the success count and obj the total as an Integer.
     */
    private static final int REFRESH_DELETE_PROGRESS = 222222;
    /**
     * Posted after each failed delete response in the same chains. arg1 is the failure count, arg2
     * the success count and obj the total, so the handler can tell when every request has been
     * answered.
     */
    private static final int REFRESH_DELETE_FAILED = 333333;
    /**
     * Posted by sendProgress(int, long) while share files download, with the byte percentage in
     * arg1 and the finished file count in arg2.
     */
    private static final int SHAREPIC = 22222;
    /**
     * Static and used for two meanings. onCreate stores the pager index that matches the requested
     * device, while createFolder, shouldHideView and the more-menu handler overwrite it with a
     * device string resource id.
     */
    public  static int currentItem;
    /**
     * Device string resource ids, one per pager page, taken from the launching Intent and also
     * published to HSApplication.mDeiviceList. Comparing an entry with R.string.h100,
     * R.string.w100 and the others decides which back end an operation uses.
     */
    public static ArrayList<Integer> mDeiviceList;
    /**
     * Filled by ButterKnife.bind in onCreate, so it is null before that call. The popup built in
     * onClick(View) drops down below it.
     */
    @BindView(2131297256)
    ImageView imgMore;
    private View rlSortView;
    private View sortView;
    private TextView tvSort;
    private RecyclerView recyclerView;
    private RelativeLayout layout_progress;
    /**
     * Page views for mPagerAdapter, in the same order as mFileBrowsers. initData appends the view
     * of the browser it creates.
     */
    private ArrayList<View> mViews = new ArrayList<View>();
    private View llSortName1;
    private View llSortTime1;
    private TextView tvFileType;
    private TextView tvFormat;
    private Intent intent;
    private Bundle bundle;
    private Activity mContext;
    private ImageView mMusic;
    private View llCopy1;
    private TextView tvCopy1;
    private View llMove1,llShare1,lloperation;
    private TextView tvShare1;
    private View moveLine,llDelete1,llDelete2,llCopy2, llShare2,llAdd2;
    private TextView cancel;
    private TextView tvCopy2,tvShare2,tvDelete1,tvDelete2;
    private View rlDiskStatus,llVerticalOperation;
    private HSDirDetailDialog dirDetailDialog;
    private TextView selectcount,selectall;
    private View copyLine,shareLine;
    private HSH100IAllBrowser mAllFileBrowser ;
    private HSVideoFileBrowser mVideoFileBrowser;
    private HSMusicFileBrowser mMusicFileBrowser;
    private HSImageFileBrowser mImageFileBrowser;
    private HSDocFileBrowser mDocFileBrowser;
    /**
     * Browsers indexed by pager position. initData clears the list and adds one browser for index
     * 0 to 4, so mFileBrowsers.get(mViewPager.getCurrentItem()) is the browser that every edit,
     * sort and refresh call targets.
     */
    private ArrayList<HSFileBrowser> mFileBrowsers = new ArrayList<>();
    private HSSharePicDialog sharePicDialog;
    private TextView mBack,tvTitle,mCount;
    private ImageView search;
    private ImageView mCancel;
    public  ImageView edit;
    private ImageView ivShare;
    private LinearLayout llShare;
    private TextView tvShare;
    private LinearLayout llCut;
    private TextView tvMove;
    private LinearLayout llCopy;
    private LinearLayout llRename;
    private LinearLayout llDelete;
    private View mEditFooter;
    private EditText editText;
    private RelativeLayout mTitleHeader, mSelectHeader;
    private HSViewPager mViewPager;
    /**
     * Device string resource id from the "currentItem" extra. onCreate maps it to a page index,
     * and the menu builders compare it with R.string.h100 and R.string.w100 to decide whether
     * move_to is offered.
     */
    private int currentId;
    private String newName;
    /**
     * Set only when the device list includes R.string.w100, from HSW100Util.isNewVersion.
     */
    private boolean newVersion = false;
    private String currentPath;
    /**
     * selectCount holds the last count reported through SendMessageSelectCount and limits sharing
     * to nine items. fileCount is overwritten with the finished-download count from each SHAREPIC
     * message.
     */
    private int selectCount, fileCount;
    /**
     * fileItemsList is the list object returned by HSApplication's operation data, not a copy, so
     * removals made here by findDeleteFileKind or moveFile act on that same list. deletedList
     * collects the H100 items whose delete request succeeded.
     */
    private List<HSFileItemForOperation> fileItemsList,deletedList;
    /**
     * Wrapper around the copy of a failed-backup item built in onFileErrorClick.
     */
    private HSFileItemForOperation curHSFileItemForOperation;
    /**
     * Denominator for share download progress: the sum of the sizes of the files queued for
     * sharing. Cloud sizes are multiplied by 1024 before use; device sizes are used as reported.
     */
    private long totalSize;
    private FileHelper fileHelper;
    /**
     * Directory item last reported by a browser through sendFilePath. The more menu's New folder
     * creates the folder inside its path.
     */
    HSFileItem fileItem;
    private ProgressBar progressBar;
    private View llRight;
    private ImageView imgShare1,imgCopy1, imgDelete1,imgDelete2,imgMove1,imgShare2,imgCopy2;
    /**
     * True when HSH100Util reports the H100 firmware as newer than the version string given in
     * onCreate. It decides whether the current browser is cast to HSH100AllBaseBrowser or to
     * HSH100FileBrowser.
     */
    private boolean h100IsNewVersion;
    private SupportPopupWindow sortPop;       //排序弹窗视图
    /**
     * Set by findDeleteFileKind while it scans the selection. has_mrrior_protect means items were
     * dropped from it, and has_double_protect means non-writable items with backup status 1
     * remain. The confirmation dialogs clear both flags.
     */
    private boolean has_double_protect, has_mrrior_protect;
    /**
     * protect_restore_file_path is the item whose restore must be retried after a conflict rename.
     * protect_restore_rename_file_path is the conflicting path the device returned.
     */
    private String protect_restore_file_path, protect_restore_rename_file_path;
    /**
     * 10000 means no restore is pending. A restore-conflict Rename button sets 10001, and a
     * successful renameH100File then posts PROTECT_RENAME_SUCCESS and sets the tag back to 10000.
     */
    private int protect_rename_tag = 10000;
    private static final int PROTECT_RENAME_SUCCESS=10001;
    /**
     * W100 gateway read once in onCreate from SharedPreferences. Rename, delete and share requests
     * are skipped when it is empty.
     */
    private String saveGateway;
    /**
     * Cache directory that share downloads are written into. doFinish deletes it when the activity
     * closes.
     */
    private String downloadDir = HSApplication.CACHE;
    /**
     * H100 HTTP gateway, taken once in onCreate. sendProtectRestroeOneFileReq reads it again
     * before each restore request.
     */
    private String h100saveGateway;
    private String h100AccessToken;
    private String w100AccessToken;
    /**
     * Request parameter maps, one per selected item, for the sequential delete chains. The next
     * request always uses index delCount + delFailCount.
     */
    static List<Map<String, String>> deleteParamsW100 = new ArrayList<>();
    static List<Map<String, String>> deleteParamsH100 = new ArrayList<>();
    /**
     * Status string from the last sendDiskBean call, null until a disk has been reported. Edit
     * mode hides move and delete when it equals Constants.DISK_STATUS_ONLY_READ.
     */
    private String diskStatus = null;
    /**
     * Disk last reported or tapped. Format, export and the read-only checks in moreFileOnClick and
     * the more popup use it.
     */
    private DiskBean diskListBean;
    /**
     * Cloud selection list taken from HSApplication when the activity object is created. Its size
     * decides whether cloud operations go ahead.
     */
    final List<Map<String, Object>> cloudData = HSApplication.getInstance().getCloudData();
    //分享
    private Boolean isSelectAll = false;
    /**
     * Guard for sharing. It is set when a share starts, so a second tap shows share_cloud_img_tip
     * instead of starting another. The share callbacks, the share methods, refresh, refreshView
     * and cancel clear it.
     */
    private Boolean isShare = false;
    /**
     * Created in initView and dismissed by the REFRESH_PROGRESS branch of mHandler.
     */
    private LoadingDialog mLoadingDialog;
    private FrameLayout returnTarget;
    /**
     * Number of share downloads that failed. Added to cloudCount, it gives the index of the next
     * file to fetch.
     */
    private int failCount = 0;
    /**
     * Number of share downloads that finished successfully.
     */
    private int cloudCount = 0;
    /**
     * Bytes counted so far, including the file in progress, sent to sendProgress from onProgress.
     */
    private long filetmpSize = 0;
    /**
     * Largest byte count seen for the current file, reset to zero after each file. onProgress only
     * advances the total when a report exceeds it.
     */
    private long currentByte = 0;
    /**
     * Per-position counts kept for grid paging; resetGridMap removes an entry keyed by first
     * visible position.
     */
    private Map<Integer, Integer> gridFirstScreenCount = new HashMap<Integer, Integer>();
    private Map<Integer, Integer> gridScrolledCount = new HashMap<Integer, Integer>();
    /**
     * True while a selection or export flow started from a menu is active. onKeyDown treats it
     * like browser edit mode and leaves the mode instead of navigating.
     */
    private boolean isEdit = false;
    private HSDeleteDialog delDialog;
    /**
     * Set by the delete dialog's Cancel button. Every delete response callback checks it first and
     * does nothing once it is true.
     */
    private Boolean isDelCancel = false;
    private Dialog mDialog = null;
    private ShareImageUtil shareUtil;
    /**
     * Sort mode id passed to HSUnloadDataManager when items must be loaded before an operation.
     * The sort buttons switch it between name and time.
     */
    private int modeType = HSModeType.TimeMode.getModeType();   //mode
    private AbsListView absListView;
    private Bundle mReenterState;
    private int  bt;
    /**
     * Category index from the "index" extra: 0 all files, 1 images, 2 video, 3 music, 4 documents.
     * It chooses the browser, the footer layout, the share type and the type filter for H100
     * unload loading.
     */
    private int inx;
    /**
     * Cloud folder id reported through sendCloudPath. New cloud folders are created under it.
     */
    private long parentMenuId;
    private AlertDialog mOperationDialog ;
    private int delCount = 0;
    private CustomDialog.Builder restoreDiaog;
    /**
     * Set to 1 or 2 by moreFileOnClick when it builds a menu for a protected item.
     */
    private int moveTag = 0;
    /**
     * Number of files queued for the current share download. The batch counts as complete when
     * successes plus failures equal it.
     */
    private int totalNum;  //totalNum
    /**
     * Created in onCreate with mHandler, so its cloud rename and delete results reach the handler.
     */
    private HSCloudFileOperationHelper cloudFileOperationHelper;
    private ArrayList<String> mShareFileNames;
    private ArrayList<String> mShareFilePaths;
    private ArrayList<String> mDownloadFileNames;
    private ArrayList<String> mDownloadFilePaths;
    private PopupWindow moreOperatePop;
    /**
     * Totals for the sequential delete chains, shared by W100 and H100. totalDeleteW100 is the
     * request count, delCountW100 the successes shown in the UI and delFailCount the failures.
     */
    private int totalDeleteW100, delCountW100, delFailCount;
    /**
     * Created during field initialisation on the main thread, so its messages run there. Network
     * and FileHelper callbacks post here to update views. Codes not declared as constants in this
     * class come from objects that were given mHandler.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Progress report: arg1 is the percent, arg2 the items done and obj the total as
                // an Integer, so the counter text reads like "(2/5)". delDialog must already
                // exist, because this branch calls it without a null check; doDeleteFile creates
                // it.
                case 40:
                    int progress = msg.arg1;
                    int count = msg.arg2;
                    int total = (Integer) msg.obj;
                    mCount.setText("(" + count + "/" + total + ")");
                    progressBar.setProgress(progress);
                    if (delDialog.isShowing()) {
                        delDialog.updateDelProgress(progress);
                        delDialog.updateDelCount(count, total);
                    }
                    break;
                // Path not available: leave selection mode, stop editing and clear every selection
                // in the current browser.
                case 50:
                    ToastUtil.showShortToast(R.string.no_path);
                    layout_progress.setVisibility(View.GONE);
                    mTitleHeader.setVisibility(View.VISIBLE);
                    mSelectHeader.setVisibility(View.GONE);
                    mEditFooter.setVisibility(View.GONE);
                    mViewPager.setScroll(true);
                    mFileBrowsers.get(mViewPager.getCurrentItem()).setEdit(false);
                    mFileBrowsers.get(mViewPager.getCurrentItem()).setAllSelected(true, false);
                    break;
                // Delete failed. The toast appears only while the delete dialog is still up, so a
                // cancelled delete shows no message.
                case 20:
                    if (delDialog.isShowing()) {
                        delDialog.dismiss();
                        ToastUtil.showShortToast(R.string.delete_fail);
                    }
                    break;
                // Delete finished. The list reloads only when the dialog was still showing.
                case 10:
                    if (delDialog.isShowing()) {
                        delDialog.dismiss();
                        ToastUtil.showShortToast(R.string.delete_success);
                        refresh();
                    }
                    break;

                // A share batch is complete when downloaded plus failed equals totalNum. The
                // downloaded local paths then replace the share list, and the files go out as
                // images (inx 1) or as the first video (inx 2).
                case REFRESH_PROGRESS:
                    int downloadNum = msg.arg1;
                    if (totalNum == (downloadNum + failCount)) {
                        mLoadingDialog.dismiss();
                        mShareFilePaths.clear();
                        mShareFilePaths = mDownloadFilePaths;
                        Log.e("dev mShareFilePaths: ", mShareFilePaths.toString());
                        switch (inx) {
                            case 1:
                                SharePicToOther(mShareFilePaths);
                                break;
                            case 2:
                                ShareVideoToOther(mShareFilePaths.get(0));
                                break;
                        }
                    }
                    break;

                // Rename succeeded: show a toast and reload the current browser.
                case 100:
                    ToastUtil.showShortToast(R.string.rename_file_success);
                    refresh();
                    break;
                // Delete done (101) or failed (102). The list reloads in both cases; the toast
                // appears only while the delete dialog is showing.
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
                // Rename failed (200) or rejected (300): only a toast, and the current view stays.
                case 200:
                    ToastUtil.showShortToast(R.string.rename_file_fail);
                    break;
                case 300:
                    ToastUtil.showShortToast(R.string.rename_file_fail_tip);
                    break;
                // Second step of a conflict restore. Once the conflicting copy has been renamed,
                // ask the device again to restore the original path saved in
                // protect_restore_file_path.
                case PROTECT_RENAME_SUCCESS:
                    sendProtectRestroeOneFileReq(protect_restore_file_path);
                    break;
                // Share download progress. Sharing needs all files done and 100 percent; for
                // example, totalNum 3 with fileCount 3 and progress 100 shares. If 3 files end as
                // 2 done and 1 failed, totalNum equals fileCount + failCount with failCount above
                // zero, so the dialog switches to its error state with retry.
                case SHAREPIC:
                    progress = msg.arg1;
                    fileCount = msg.arg2;
                    if (sharePicDialog.isShowing()) {
                        sharePicDialog.updateDownloadProgress(progress);
                    }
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
                // Delete progress from the chains. When successes reach the total, for example 4
                // of 4, the dialog closes. On an H100 page noRequestRefresh removes deletedList
                // from the browser without reloading; other devices call refresh.
                case REFRESH_DELETE_PROGRESS:
                    progress = msg.arg1;
                    delCountW100 = msg.arg2;
                    totalDeleteW100 = (Integer) msg.obj;
                    mCount.setText("(" + delCountW100 + "/" + totalDeleteW100 + ")");
                    progressBar.setProgress(progress);
                    if (delDialog.isShowing()) {
                        delDialog.updateDelProgress(progress);
                        delDialog.updateDelCount(delCountW100, totalDeleteW100);
                    }
                    if (delCountW100 == totalDeleteW100) {
                        if (delDialog.isShowing()) {
                            delDialog.dismiss();
                            if (mDeiviceList.get(mViewPager.getCurrentItem()) == R.string.h100) {
                                noRequestRefresh(deletedList, null, HSFileManager.FileOperationType.DEL);
                            } else {
                                refresh();
                            }
                            ToastUtil.showShortToast(R.string.delete_success);
                        }
                    } else if ((delCountW100 + delFailCount) == totalDeleteW100
                            && delFailCount > 0) {
                        // All requests answered but some failed, for example 3 successes and 1
                        // failure out of 4: close with the failure toast and reload.
                        if (delDialog.isShowing()) {
                            delDialog.dismiss();
                            ToastUtil.showShortToast(R.string.delete_fail);
                            refresh();
                        }

                    }
                    break;
                // Failed delete response. It ends the run when successes plus failures reach the
                // total with at least one failure, for example 1 success and 2 failures out of 3.
                // An H100 page then applies deletedList locally; other pages reload.
                case REFRESH_DELETE_FAILED:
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
                case SHOW_SOFTINPUT:
                    // SHOW_SOFTINPUT raises the soft keyboard for editText.
                    InputMethodManager inputMethodManager = (InputMethodManager) editText.getContext().getApplicationContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                    break;
            }
        }

    };
    /**
     * Click listener shared by the header, footer, sort and progress views wired in initView,
     * initView1 and showSortPop. Browser actions go to the browser of the current pager page.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                // Stops the running FileHelper operation through its close flag and hides the
                // cancel icon.
                case R.id.progress_cancel:
                    fileHelper.setClose(true);
                    mCancel.setVisibility(View.GONE);
                    break;
                case R.id.cancel:
                    cancel();
                    break;
                // At the browser root, return the page index to the caller and close, which also
                // deletes the share cache. Below the root, go up one directory.
                case R.id.iv_logo:
                    if (mFileBrowsers.get(mViewPager.getCurrentItem()).isRoot()) {
                        intent = new Intent();
                        intent.putExtra("currentItem", mViewPager.getCurrentItem());
                        setResult(RESULT_OK, intent);
                        doFinish();
                    } else {
                        mFileBrowsers.get(mViewPager.getCurrentItem()).goBack();
                    }
                    break;

                // Format dialog with Export and Format buttons; ignored while the browser is in
                // edit mode.
                case R.id.btn_hidden:
                    if (!mFileBrowsers.get(mViewPager.getCurrentItem()).getEdit()) {
                        DialogUtil.DiskFormatDialog(HSOfflineDownloadDirActivity.this, R.string.disk_format,
                                getString(R.string.confirm_format_disk_message),
                                R.string.export, R.string.format,
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        DialogUtil.dialog.dismiss();
                                        // The tapped button is identified by comparing its label
                                        // with the string resources.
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
                // Enter selection mode. Footer buttons start disabled, and SendMessageSelectCount
                // enables them once a browser reports a nonzero count; paging stops and the disk
                // view hides. A read-only disk hides delete and move with their dividers.
                case R.id.edit:
                    setEnabled(false);
                    tvSort.setEnabled(false);
                    lloperation.setVisibility(View.VISIBLE);
                    mTitleHeader.setVisibility(View.GONE);
                    mSelectHeader.setVisibility(View.VISIBLE);
                    mEditFooter.setVisibility(View.VISIBLE);
                    mViewPager.setScroll(false);
                    mFileBrowsers.get(mViewPager.getCurrentItem()).setEdit(true);
                    mFileBrowsers.get(mViewPager.getCurrentItem()).hideDiskView();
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

                // The popup is built on the first tap. If it is showing, the tap closes it.
                // Otherwise the name or time row is highlighted to match the browser's current
                // sort mode, and any other mode highlights neither.
                case R.id.btn_sort:
                    if (sortPop == null) {
                        showSortPop();
                    }
                    if (sortPop.isShowing()) {
                        sortPop.dismiss();
                    } else {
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
                // Sharing is capped at nine selected items. inx is passed as the file type, so
                // image pages share pictures and video pages share a video.
                case R.id.llShare1:
                case R.id.llShare2:
                    if (selectCount > 9) {
                        ToastUtil.showShortToast(HSOfflineDownloadDirActivity.this.getString(R.string.share_limit));
                    } else {
                        shareFile(inx);
                    }
                    break;
                // Sort by name ascending. The browser re-sorts, modeType follows so later unload
                // loading uses the same mode, and the popup closes.
                case R.id.btn_sort_name:
                    mFileBrowsers.get(mViewPager.getCurrentItem()).sortByName();
                    modeType = HSModeType.NameMode.getModeType();
                    mFileBrowsers.get(mViewPager.getCurrentItem()).setSortMode(HSFileManager.SortMode.SORT_TYPE_BY_NAME_UP);
                    sortPop.dismiss();
                    break;
                // Sort by time descending, the same way.
                case R.id.btn_sort_time:
                    mFileBrowsers.get(mViewPager.getCurrentItem()).sortTime();
                    modeType = HSModeType.TimeMode.getModeType();
                    mFileBrowsers.get(mViewPager.getCurrentItem()).setSortMode(HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN);
                    sortPop.dismiss();
                    break;
                // Opens the music player when a playback service already exists.
                case R.id.btn_play:
                    AudioUtils.goToPlayActivityIfAlreadyHaveService(HSOfflineDownloadDirActivity.this);
                    break;
                default:
                    break;
            }
        }

    };
    private PopMenu mPopMenu;
    /**
     * Pager adapter over mViews. instantiateItem inserts the page view at the front of the
     * container and returns the view itself as the key, which isViewFromObject matches by
     * identity. destroyItem removes the same view.
     */
    PagerAdapter mPagerAdapter = new PagerAdapter() {

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public int getCount() {
            return mViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // position % size maps the position onto the view list. With getCount() equal to the
            // list size, a valid position maps to itself; for example, with one view, position 0
            // maps to 0.
            container.addView(mViews.get(position % mViews.size()), 0);
            return mViews.get(position % mViews.size());
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            container.removeView(mViews.get(position % mViews.size()));
        }
    }; //pageradapter
    /**
     * Set by the share dialog's Cancel. The download callbacks check it and cancel outstanding
     * requests instead of starting the next file.
     */
    private Boolean isCancelPicShare = false;
    /**
     * Bytes of share files already downloaded in full, used as the base of the progress total.
     */
    private long fileCompleteSize = 0;

    /**
     * Order matters. The window feature must be requested before setContentView, ButterKnife binds
     * after the layout exists, and initView and initView1 find views that initData then changes.
     * The adapter is set only after initData has filled mViews. The "mDeiviceList" extra must be
     * present, since it is iterated immediately.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        setContentView(R.layout.activity_file);
        EventBus.getDefault().register(this);
        ButterKnife.bind(this);

        // Launch extras: "index" picks the category, "currentItem" the device id, "mDeiviceList"
        // the per-page device ids, and "bt" is kept in the bt field.
        Intent intent = getIntent();
        inx = intent.getIntExtra("index", 0);
        currentId = intent.getIntExtra("currentItem", 0);
        mDeiviceList = intent.getIntegerArrayListExtra("mDeiviceList");
        bt = intent.getIntExtra("bt", 0);
        HSApplication.mDeiviceList = mDeiviceList;
        // Gateways and tokens are read once here, and later requests reuse these values.
        w100AccessToken = (String) SharedPreferencesUtil.getParam(this, "w100AccessToken", "");
        saveGateway = (String) SharedPreferencesUtil.getParam(this, "saveGateway", "");
        h100AccessToken = ToolUtils.getH100Token();
        h100saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        // Maps the requested device id to its page. For example, with [local, h100] and currentId
        // h100, currentItem becomes 1. If no entry matches, currentItem keeps its previous static
        // value.
        for (int i = 0; i < mDeiviceList.size(); i++) {
            if (mDeiviceList.get(i) == currentId) {
                currentItem = i;
            }
        }
        // Version checks run only for devices that are present in the list.
        if (mDeiviceList.contains(R.string.w100))
            newVersion = HSW100Util.isNewVersion(this);
        if (mDeiviceList.contains(R.string.h100))
            h100IsNewVersion = HSH100Util.isH100NewVersion(this, "V1.1.0_Build_170913");//设定低版本号，大于这个版本号，新版本

        initView();
        initView1();
        // Created with mHandler so cloud rename and delete results come back to the handler.
        cloudFileOperationHelper = new HSCloudFileOperationHelper(this, mHandler);
        // Holds a reference to HSApplication's operation list, so this field reflects later
        // additions and removals on that same list object.
        fileItemsList = HSApplication.getInstance().getmDataForOperation().getFileItems();
        initData();


        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setCurrentItem(currentItem);
        // When coming back from a detail screen, maps the "shared_image" transition name to the
        // view for the returned position, so the return animation ends on that thumbnail. With no
        // reenter state the default mapping stays.
        ActivityCompat.setExitSharedElementCallback(mContext, new SharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> shareElements) {

                // 读取返回时保存的状态
                Bundle mReenterState = getReenterState();
                if (mReenterState != null) {
                    // position and is_anim come from the Bundle stored by onActivityReenter.
                    // is_anim false leaves the map empty, so no element animates.
                    int i = mReenterState.getInt("position", 0);
                    boolean anim = mReenterState.getBoolean("is_anim", true);
                    shareElements.clear();
                    if (recyclerView != null) {
                        List<Integer> headerPositionList = null;
                        // Each adapter type keeps its own list of header positions; an adapter of
                        // any other type is cast to HSFileRecyclerAdapter.
                        if (recyclerView.getAdapter() instanceof HSFileRecyclerAdapter) {
                            headerPositionList = ((HSFileRecyclerAdapter) recyclerView.getAdapter()).getHeaderPositionList();
                        } else if (recyclerView.getAdapter() instanceof LocalRecyclerAdapter) {
                            headerPositionList = ((LocalRecyclerAdapter) recyclerView.getAdapter()).getHeaderPositionList();
                        } else if (recyclerView.getAdapter() instanceof HSH100ImageAdapter) {
                            headerPositionList = ((HSH100ImageAdapter) recyclerView.getAdapter()).getHeaderPositionList();
                        } else if (recyclerView.getAdapter() instanceof HSH100FileRecycleAdapter) {
                            headerPositionList = ((HSH100FileRecycleAdapter) recyclerView.getAdapter()).getHeaderPositionList();
                        } else {
                            headerPositionList = ((HSFileRecyclerAdapter) recyclerView.getAdapter()).getHeaderPositionList();
                        }
                        // 跳过位于该位置之前的分组头，得到适配器中的实际位置
                        int header = 0;
                        // Worked example: headers at [0, 5] and returned position 5. Header 0 is
                        // not after 5, so i becomes 6. Header 5 is not after 6, so i becomes 7.
                        // The list then ends and adapter position 7 is used.
                        while (header < headerPositionList.size() && headerPositionList.get(header) <= i) {
                            header++;
                            i++;
                        }
                        // The holder is null when that row is off screen, and then nothing is
                        // mapped for it.
                        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                        if (viewHolder != null) {
                            ImageView imageView = (ImageView) viewHolder.itemView.findViewById(R.id.iv_image);
                            if (anim) {
                                shareElements.put("shared_image", imageView);
                            }
                        }
                        // Clearing the state stops a later, unrelated transition from reusing this
                        // position.
                        setReenterState(null);
                    } else {
                        if (anim) {
                            // Without a grid recycler, the returnTarget frame receives the shared
                            // element name.
                            shareElements.put("shared_image", returnTarget);
                        }
                        setReenterState(null);
                    }
                }

            }
        });

        // Paging stays off, so the page shown at start stays in place.
        mViewPager.setScroll(false);
        isPlayingMusic();
        // Applies the per-category visibility of the share and sort views.
        setGrayView();
        HSApplication.imageContext = null;
    }

    /**
     * Images show the share button and hide the sort row; every other category hides share and
     * shows the sort text. Called from onCreate, onResume and shouldHideView, so the layout is
     * applied again after browsers change visibility.
     */
    private void setGrayView() {

        if (inx == 1) {
            llShare1.setVisibility(View.VISIBLE);
            shareLine.setVisibility(View.VISIBLE);
            rlSortView.setVisibility(View.GONE);
        } else {
            llShare1.setVisibility(View.GONE);
            shareLine.setVisibility(View.GONE);
            tvSort.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 如果有后台音乐在播放，显示音乐图标
     */
    private void isPlayingMusic() {
        AudioUtils.showBackgroundMusicIcon(this, mMusic);
    }

    /**
     * The label shows free space over total space: with total 1000 and used 400 it shows the
     * formatted 600 over the formatted 1000. The bean's status must be non-null, and a read-only
     * disk shows the status banner.
     */
    @Override
    public void sendDiskBean(DiskBean DiskBean) {
        diskListBean = DiskBean;
        rlSortView.setVisibility(View.VISIBLE);
        tvFileType.setText(HSFileUtil.formatFromSize(
                DiskBean.getTotal_space() - DiskBean.getUsed())
                + "/" + HSFileUtil.formatFromSize(DiskBean.getTotal_space()));
        diskStatus = DiskBean.getStatus();

        if (diskStatus.equals(Constants.DISK_STATUS_ONLY_READ)) { //如果只读的状态下
            rlDiskStatus.setVisibility(View.VISIBLE);
        } else {
            rlDiskStatus.setVisibility(View.GONE);

        }
    }

    /**
     * Read-only disks get the export-or-format dialog. Unmounted disks get a format confirmation
     * that marks the tapped row as formatting before DiskManager starts. Other statuses do
     * nothing.
     */
    @Override
    public void diskMoreOnClick(final DiskBean DiskBean, final View view) {
        diskListBean = DiskBean;
        String status = DiskBean.getStatus();
        if (status.equals(Constants.DISK_STATUS_ONLY_READ)) { //如果只读的状态下
            formatOnlyReadDisk(view);

        } else if (status.equals(Constants.DISK_STATUS_UMUOUNT)) {
            DialogUtil.DiskFormatDialog(this, R.string.disk_format, getString(R.string.confirm_format_disk_message), R.string.cancel, R.string.format, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtil.dialog.dismiss();
                    String op = ((TextView) v).getText().toString();
                    if (getString(R.string.format).equals(op)) {
                        ((TextView) view.findViewById(R.id.tv_status)).setText(R.string.formatting);
                        DiskManager.getInstance().formatDiskOnList(HSOfflineDownloadDirActivity.this, DiskBean);
                    }
                }
            });
        }
    }

    /**
     * 确认后弹出与选中磁盘类型相同的所有磁盘
     *
     * @param diskBeans 磁盘列表
     * @param diskBean  选中的磁盘
     */

    @Override
    public void sendDiskList(final List<? extends DiskBean> diskBeans, final DiskBean diskBean) {
        // Two-step flow: choose safe withdrawing, then confirm. Disks are ejected only after the
        // confirmation.
        DialogUtil.showOperateDialog(this,
                new String[]{getString(R.string.safe_withdrawing), getString(R.string.cancel)},
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.dialog.dismiss();
                        String op = ((TextView) v).getText().toString();
                        if (getString(R.string.safe_withdrawing).equals(op)) {
                            DialogUtil.confirmMessage(HSOfflineDownloadDirActivity.this, 0, R.string.confirm_the_eject,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // Every disk of the same type as the tapped one is
                                            // ejected, and the current browser reloads its disk
                                            // data after each eject. The cast follows
                                            // h100IsNewVersion.
                                            String diskType = diskBean.getDisk_type();
                                            List<DiskBean> sameTypeDisks = new ArrayList<>();
                                            for (DiskBean bean : diskBeans) {
                                                if (diskType.equals(bean.getDisk_type())) {
                                                    sameTypeDisks.add(bean);
                                                }
                                            }
                                            for (DiskBean bean : sameTypeDisks) {
                                                DiskManager.getInstance().ejectDevice(HSOfflineDownloadDirActivity.this, bean);
                                                if (h100IsNewVersion)
                                                    ((HSH100AllBaseBrowser) mFileBrowsers.get(mViewPager.getCurrentItem())).loadDiskData();
                                                else
                                                    ((HSH100FileBrowser) mFileBrowsers.get(mViewPager.getCurrentItem())).loadDiskData();
                                            }
                                        }
                                    });
                        }
                    }
                });
    }

    // Builds the more-menu actions for the item from the disk state, the protection
    // (double backup) status and the file attributes, then shows them.
    @Override
    public void moreFileOnClick(int position, HSFileItemForOperation fileItemForOperation) {
        // Ignored while the browser is in edit mode. Otherwise the shared selection is replaced by
        // this item and read back through fileItemsList.get(0), which holds it when fileItemsList
        // is the list addFileItem fills. The menu is chosen in order: read-only disk, non-writable
        // item, then the protection branches keyed by path depth and backup status.
        HSApplication mContext = HSApplication.getInstance();
        if (mFileBrowsers.get(mViewPager.getCurrentItem()).getEdit()) {
            return;
        }
        if (HSApplication.getInstance().getmDataForOperation().getFileItems().size() > 0) {
            mContext.clearFileItem();
        }
        isEdit = true;
        mContext.addFileItem(fileItemForOperation);
        HSFileItem mFileItem = this.fileItemsList.get(0).getFileItem();
        String[] strings = null;
        // A read-only disk allows only copying and downloading, plus details for folders, whatever
        // the item's own flags.
        if (diskListBean != null) {
            if (Constants.DISK_STATUS_ONLY_READ.equals(diskListBean.getStatus())) {
                if (mFileItem.isDirectory()) {
                    strings = new String[]{getString(R.string.view_details),
                            getString(R.string.copy_to),
                            getString(R.string.download),
                            getString(R.string.cancel)};
                } else {
                    strings = new String[]{
                            getString(R.string.copy_to),
                            getString(R.string.download),
                            getString(R.string.cancel)};
                }
                moreFileOperateDialog(strings);
                return;
            }
        }

        KLog.e("HSOfflineDownloadDirActivity", "moreFileOnClick: " + mFileItem.toString());
        String path = mFileItem.getFilePath();
        int file_attr = mFileItem.getFile_attr();
        // Items the device reports as not writable get the same copy and download menu.
        if (!mFileItem.isWriteable()) {
            strings = new String[]{getString(R.string.copy_to),
                    getString(R.string.download),
                    getString(R.string.cancel)};
            moreFileOperateDialog(strings);
            return;
        }
        // Top-level protectable folder: double-disk protection enabled, a directory, a path under
        // disk_a or disk_b, and findKeyCount reporting 3 for '/'. The udisk_a and udisk_b
        // exclusions are needed because those names contain disk_a and disk_b as substrings.
        if ((Boolean) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), "H100ProtectIsDoubleDisk", false) && mFileItem.isDirectory() && (((path.contains("disk_a") && !path.contains("udisk_a") && !path.contains("udisk_b")) || (path.contains("disk_b") && !path.contains("udisk_a") && !path.contains("udisk_b"))) && (ToolUtils.findKeyCount(path, "/") == 3))) {
            int double_backup_status = mFileItem.getDouble_backup_status();
            // Backup status 0 offers turning protection on, except for file_attr 6, which gets
            // only details, copy and download. move_to is added only on an all-files page of an
            // H100 or W100 device.
            if (double_backup_status == 0) {
                if (file_attr == 3) {
                    strings = new String[]{getString(R.string.protect_file_open),
                            getString(R.string.view_details),
                            getString(R.string.copy_to),
                            getString(R.string.download),
                            getString(R.string.cancel)};
                } else if (file_attr == 5) {
                    strings = new String[]{getString(R.string.protect_file_open),
                            getString(R.string.view_details),
                            getString(R.string.copy_to),
                            getString(R.string.download),
                            getString(R.string.cancel)};
                } else if (file_attr == 6) {
                    strings = new String[]{getString(R.string.view_details),
                            getString(R.string.copy_to),
                            getString(R.string.download),
                            getString(R.string.cancel)};
                } else {
                    if (inx == 0 && (currentId == R.string.h100 || currentId == R.string.w100)) {
                        strings = new String[]{getString(R.string.protect_file_open),
                                getString(R.string.view_details),
                                getString(R.string.copy_to),
                                getString(R.string.download),
                                getString(R.string.move_to),
                                getString(R.string.rename),
                                getString(R.string.delete),
                                getString(R.string.cancel)};
                    } else {
                        strings = new String[]{getString(R.string.protect_file_open),
                                getString(R.string.view_details),
                                getString(R.string.copy_to),
                                getString(R.string.download),
                                getString(R.string.rename),
                                getString(R.string.delete),
                                getString(R.string.cancel)};
                    }
                }
            } else if (double_backup_status == 1 || double_backup_status == 5) {
                // Statuses 1 and 5 offer turning protection off. Rename and delete appear only for
                // attributes other than 1, 3, 5 and 6.
                if (file_attr == 3) {
                    strings = new String[]{getString(R.string.protect_file_close),
                            getString(R.string.view_details),
                            getString(R.string.copy_to),
                            getString(R.string.download),
                            getString(R.string.cancel)};
                } else if (file_attr == 5) {
                    strings = new String[]{getString(R.string.protect_file_close),
                            getString(R.string.view_details),
                            getString(R.string.copy_to),
                            getString(R.string.download),
                            getString(R.string.cancel)};
                } else if (file_attr == 1) {
                    strings = new String[]{getString(R.string.protect_file_close),
                            getString(R.string.view_details),
                            getString(R.string.copy_to),
                            getString(R.string.download),
                            getString(R.string.cancel)};
                } else if (file_attr == 6) {
                    strings = new String[]{getString(R.string.view_details),
                            getString(R.string.copy_to),
                            getString(R.string.download),
                            getString(R.string.cancel)};
                } else {
                    strings = new String[]{getString(R.string.protect_file_close),
                            getString(R.string.view_details),
                            getString(R.string.copy_to),
                            getString(R.string.download),
                            getString(R.string.rename),
                            getString(R.string.delete),
                            getString(R.string.cancel)};
                }
                // Records which protected menu was built.
                moveTag = 1;
            } else if (double_backup_status == 2 || double_backup_status == 6) {
                strings = new String[]{getString(R.string.view_details),
                        getString(R.string.copy_to),
                        getString(R.string.download),
                        getString(R.string.cancel)};
            } else if (double_backup_status == 3 || double_backup_status == 7) {
                strings = new String[]{getString(R.string.protect_file_restore),
                        getString(R.string.view_details),
                        getString(R.string.copy_to),
                        getString(R.string.download),
                        getString(R.string.cancel)};
            }
        } else if ((Boolean) SharedPreferencesUtil.getH100Param(HSApplication.mContext, "H100ProtectIsDoubleDisk", false) && (path.contains("disk_a") || path.contains("disk_b")) && ToolUtils.findKeyCount(path, "/") > 3) {
            // Items deeper than the top-level folder on a protected disk. No protection actions
            // are offered, and the menu narrows by directory attribute, the qsv extension
            // (compared in lower case) and file_attr 6.
            int double_backup_status = mFileItem.getDouble_backup_status();
            if (double_backup_status == 0) {
                // Status 0: directories with file_attr 1 only allow viewing, copying and
                // downloading. qsv files can be copied, moved or deleted but not renamed, and
                // file_attr 6 blocks every change.
                if (mFileItem.isDirectory() && file_attr == 1) {
                    strings = new String[]{getString(R.string.view_details),
                            getString(R.string.copy_to),
                            getString(R.string.download),
                            getString(R.string.cancel)};
                } else if (!mFileItem.isDirectory() && !TextUtils.isEmpty(mFileItem.getExtraName()) && mFileItem.getExtraName().toLowerCase().equals("qsv")) {
                    if (inx == 0 && (currentId == R.string.h100 || currentId == R.string.w100)) {
                        strings = new String[]{getString(R.string.copy_to),
                                getString(R.string.download),
                                getString(R.string.move_to),
                                getString(R.string.delete),
                                getString(R.string.cancel)};
                    } else {
                        strings = new String[]{getString(R.string.copy_to),
                                getString(R.string.download),
                                getString(R.string.delete),
                                getString(R.string.cancel)};
                    }
                } else if (file_attr == 6) {
                    if (mFileItem.isDirectory()) {
                        strings = new String[]{getString(R.string.view_details),
                                getString(R.string.copy_to),
                                getString(R.string.download),
                                getString(R.string.cancel)};
                    } else {
                        strings = new String[]{getString(R.string.copy_to),
                                getString(R.string.download),
                                getString(R.string.cancel)};
                    }
                } else if (mFileItem.isDirectory()) {
                    if (inx == 0 && (currentId == R.string.h100 || currentId == R.string.w100)) {
                        strings = new String[]{getString(R.string.view_details),
                                getString(R.string.copy_to),
                                getString(R.string.download),
                                getString(R.string.move_to),
                                getString(R.string.rename),
                                getString(R.string.delete),
                                getString(R.string.cancel)};
                    } else {
                        strings = new String[]{getString(R.string.view_details),
                                getString(R.string.copy_to),
                                getString(R.string.download),
                                getString(R.string.rename),
                                getString(R.string.delete),
                                getString(R.string.cancel)};
                    }
                } else {
                    if (inx == 0 && (currentId == R.string.h100 || currentId == R.string.w100)) {
                        strings = new String[]{getString(R.string.copy_to),
                                getString(R.string.download),
                                getString(R.string.move_to),
                                getString(R.string.rename),
                                getString(R.string.delete),
                                getString(R.string.cancel)};
                    } else {
                        strings = new String[]{getString(R.string.copy_to),
                                getString(R.string.download),
                                getString(R.string.rename),
                                getString(R.string.delete),
                                getString(R.string.cancel)};
                    }
                }
            } else if (double_backup_status == 1 || double_backup_status == 5) {
                // Statuses 1 and 5: directories with file_attr 5, 12 or 1 only allow viewing,
                // copying and downloading. qsv files cannot be renamed or moved, and other items
                // get the full menu including move_to on any page.
                if (mFileItem.isDirectory() && file_attr == 5) {
                    strings = new String[]{getString(R.string.view_details),
                            getString(R.string.copy_to),
                            getString(R.string.download),
                            getString(R.string.cancel)};
                } else if (mFileItem.isDirectory() && file_attr == 12) {
                    strings = new String[]{getString(R.string.view_details),
                            getString(R.string.copy_to),
                            getString(R.string.download),
                            getString(R.string.cancel)};
                } else if (mFileItem.isDirectory() && file_attr == 1) {
                    strings = new String[]{getString(R.string.view_details),
                            getString(R.string.copy_to),
                            getString(R.string.download),
                            getString(R.string.cancel)};
                } else if (!mFileItem.isDirectory() && !TextUtils.isEmpty(mFileItem.getExtraName()) && mFileItem.getExtraName().toLowerCase().equals("qsv")) {
                    strings = new String[]{getString(R.string.copy_to),
                            getString(R.string.download),
                            getString(R.string.delete),
                            getString(R.string.cancel)};
                } else if (file_attr == 6) {
                    if (mFileItem.isDirectory()) {
                        strings = new String[]{getString(R.string.view_details),
                                getString(R.string.copy_to),
                                getString(R.string.download),
                                getString(R.string.cancel)};
                    } else {
                        strings = new String[]{getString(R.string.copy_to),
                                getString(R.string.download),
                                getString(R.string.cancel)};
                    }
                } else {
                    if (mFileItem.isDirectory()) {
                        strings = new String[]{getString(R.string.view_details),
                                getString(R.string.copy_to),
                                getString(R.string.download),
                                getString(R.string.move_to),
                                getString(R.string.rename),
                                getString(R.string.delete),
                                getString(R.string.cancel)};
                    } else {
                        strings = new String[]{getString(R.string.copy_to),
                                getString(R.string.download),
                                getString(R.string.move_to),
                                getString(R.string.rename),
                                getString(R.string.delete),
                                getString(R.string.cancel)};
                    }
                }
                moveTag = 2;
            } else if (double_backup_status == 2 || double_backup_status == 6
                    || double_backup_status == 3 || double_backup_status == 7) {
                // Statuses 2, 3, 6 and 7 allow only viewing, copying and downloading.
                if (mFileItem.isDirectory()) {
                    strings = new String[]{getString(R.string.view_details),
                            getString(R.string.copy_to),
                            getString(R.string.download),
                            getString(R.string.cancel)};
                } else {
                    strings = new String[]{getString(R.string.copy_to),
                            getString(R.string.download),
                            getString(R.string.cancel)};
                }
            }
        } else if ((!path.contains("disk_a") && !path.contains("disk_b")) || ToolUtils.findKeyCount(path, "/") < 3) {
            // Paths outside the protected disks, or with findKeyCount below 3, get no protection
            // menu. The choice depends only on directory, the qsv extension, file_attr 6 and
            // whether this is an all-files H100 or W100 page.
            if (mFileItem.isDirectory()) {
                if (inx == 0 && (currentId == R.string.h100 || currentId == R.string.w100)) {
                    if (file_attr == 6) {
                        strings = new String[]{getString(R.string.view_details),
                                getString(R.string.copy_to),
                                getString(R.string.download),
                                getString(R.string.cancel)};
                    } else {
                        strings = new String[]{getString(R.string.view_details),
                                getString(R.string.copy_to),
                                getString(R.string.download),
                                getString(R.string.move_to),
                                getString(R.string.rename),
                                getString(R.string.delete),
                                getString(R.string.cancel)};
                    }
                } else {
                    strings = new String[]{getString(R.string.view_details),
                            getString(R.string.copy_to),
                            getString(R.string.download),
                            getString(R.string.rename),
                            getString(R.string.delete),
                            getString(R.string.cancel)};
                }
            } else {
                if (!TextUtils.isEmpty(mFileItem.getExtraName()) && mFileItem.getExtraName().toLowerCase().equals("qsv")) {
                    if (inx == 0 && (currentId == R.string.h100 || currentId == R.string.w100)) {
                        strings = new String[]{getString(R.string.copy_to),
                                getString(R.string.download),
                                getString(R.string.move_to),
                                getString(R.string.delete),
                                getString(R.string.cancel)};
                    } else {
                        strings = new String[]{getString(R.string.copy_to),
                                getString(R.string.download),
                                getString(R.string.delete),
                                getString(R.string.cancel)};
                    }
                } else {
                    if (inx == 0 && (currentId == R.string.h100 || currentId == R.string.w100)) {
                        if (file_attr == 6) {
                            strings = new String[]{getString(R.string.copy_to),
                                    getString(R.string.download),
                                    getString(R.string.cancel)};
                        } else {
                            strings = new String[]{getString(R.string.copy_to),
                                    getString(R.string.download),
                                    getString(R.string.move_to),
                                    getString(R.string.rename),
                                    getString(R.string.delete),
                                    getString(R.string.cancel)};
                        }
                    } else {
                        strings = new String[]{getString(R.string.copy_to),
                                getString(R.string.download),
                                getString(R.string.rename),
                                getString(R.string.delete),
                                getString(R.string.cancel)};
                    }
                }
            }
        } else {
            // Remaining paths (protection setting off, path on disk_a or disk_b at depth 3 or
            // more) follow the same status split as the deeper branch. Directory attributes 3, 5,
            // 12 and 1 only allow viewing, copying and downloading.
            int double_backup_status = mFileItem.getDouble_backup_status();
            if (double_backup_status == 0) {
                if (mFileItem.isDirectory() && file_attr == 3) {
                    strings = new String[]{getString(R.string.view_details),
                            getString(R.string.copy_to),
                            getString(R.string.download),
                            getString(R.string.cancel)};
                } else if (mFileItem.isDirectory() && file_attr == 5) {
                    strings = new String[]{getString(R.string.view_details),
                            getString(R.string.copy_to),
                            getString(R.string.download),
                            getString(R.string.cancel)};
                } else if (mFileItem.isDirectory() && file_attr == 12) {
                    strings = new String[]{getString(R.string.view_details),
                            getString(R.string.copy_to),
                            getString(R.string.download),
                            getString(R.string.cancel)};
                } else if (mFileItem.isDirectory() && file_attr == 1) {
                    strings = new String[]{getString(R.string.view_details),
                            getString(R.string.copy_to),
                            getString(R.string.download),
                            getString(R.string.cancel)};
                } else if (!mFileItem.isDirectory() && !TextUtils.isEmpty(mFileItem.getExtraName()) && mFileItem.getExtraName().toLowerCase().equals("qsv")) {
                    if (inx == 0 && (currentId == R.string.h100 || currentId == R.string.w100)) {
                        strings = new String[]{getString(R.string.copy_to),
                                getString(R.string.download),
                                getString(R.string.move_to),
                                getString(R.string.delete),
                                getString(R.string.cancel)};
                    } else {
                        strings = new String[]{getString(R.string.copy_to),
                                getString(R.string.download),
                                getString(R.string.delete),
                                getString(R.string.cancel)};
                    }
                } else if (file_attr == 6) {
                    if (mFileItem.isDirectory()) {
                        strings = new String[]{getString(R.string.view_details),
                                getString(R.string.copy_to),
                                getString(R.string.download),
                                getString(R.string.cancel)};
                    } else {
                        strings = new String[]{getString(R.string.copy_to),
                                getString(R.string.download),
                                getString(R.string.cancel)};
                    }
                } else if (mFileItem.isDirectory()) {
                    if (inx == 0 && (currentId == R.string.h100 || currentId == R.string.w100)) {
                        strings = new String[]{getString(R.string.view_details),
                                getString(R.string.copy_to),
                                getString(R.string.download),
                                getString(R.string.move_to),
                                getString(R.string.rename),
                                getString(R.string.delete),
                                getString(R.string.cancel)};
                    } else {
                        strings = new String[]{getString(R.string.view_details),
                                getString(R.string.copy_to),
                                getString(R.string.download),
                                getString(R.string.rename),
                                getString(R.string.delete),
                                getString(R.string.cancel)};
                    }
                } else {
                    if (inx == 0 && (currentId == R.string.h100 || currentId == R.string.w100)) {
                        strings = new String[]{getString(R.string.copy_to),
                                getString(R.string.download),
                                getString(R.string.move_to),
                                getString(R.string.rename),
                                getString(R.string.delete),
                                getString(R.string.cancel)};
                    } else {
                        strings = new String[]{getString(R.string.copy_to),
                                getString(R.string.download),
                                getString(R.string.rename),
                                getString(R.string.delete),
                                getString(R.string.cancel)};
                    }
                }
            } else if (double_backup_status == 1 || double_backup_status == 5) {
                if (mFileItem.isDirectory() && file_attr == 3) {
                    strings = new String[]{getString(R.string.view_details),
                            getString(R.string.copy_to),
                            getString(R.string.download),
                            getString(R.string.cancel)};
                } else if (mFileItem.isDirectory() && file_attr == 5) {
                    strings = new String[]{getString(R.string.view_details),
                            getString(R.string.copy_to),
                            getString(R.string.download),
                            getString(R.string.cancel)};
                } else if (mFileItem.isDirectory() && file_attr == 12) {
                    strings = new String[]{getString(R.string.view_details),
                            getString(R.string.copy_to),
                            getString(R.string.download),
                            getString(R.string.cancel)};
                } else if (mFileItem.isDirectory() && file_attr == 1) {
                    strings = new String[]{getString(R.string.view_details),
                            getString(R.string.copy_to),
                            getString(R.string.download),
                            getString(R.string.cancel)};
                } else if (!mFileItem.isDirectory() && !TextUtils.isEmpty(mFileItem.getExtraName()) && mFileItem.getExtraName().toLowerCase().equals("qsv")) {
                    strings = new String[]{getString(R.string.copy_to),
                            getString(R.string.download),
                            getString(R.string.move_to),
                            getString(R.string.delete),
                            getString(R.string.cancel)};
                } else if (mFileItem.isDirectory()) {
                    strings = new String[]{getString(R.string.view_details),
                            getString(R.string.copy_to),
                            getString(R.string.download),
                            getString(R.string.move_to),
                            getString(R.string.rename),
                            getString(R.string.delete),
                            getString(R.string.cancel)};
                } else {
                    strings = new String[]{getString(R.string.copy_to),
                            getString(R.string.download),
                            getString(R.string.move_to),
                            getString(R.string.rename),
                            getString(R.string.delete),
                            getString(R.string.cancel)};
                }
            } else if (double_backup_status == 2 || double_backup_status == 6
                    || double_backup_status == 3 || double_backup_status == 7) {
                if (mFileItem.isDirectory()) {
                    strings = new String[]{getString(R.string.view_details),
                            getString(R.string.copy_to),
                            getString(R.string.download),
                            getString(R.string.cancel)};
                } else {
                    strings = new String[]{getString(R.string.copy_to),
                            getString(R.string.download),
                            getString(R.string.cancel)};
                }
            }
        }
        // The chosen labels become the operation menu.
        moreFileOperateDialog(strings);
    }

    /**
     * Shows a details dialog for the first selected item, chosen by the current page's device.
     * Local and U disk folders are counted on the spot; W100 and H100 show the dialog at once with
     * placeholder text and fill in the sizes from a count_dir request. Cloud items use the stored
     * name, size and time. Local and U disk items that are not directories show nothing.
     */
    private void DirDetails() {
        int currentDeviceId = mDeiviceList.get(mViewPager.getCurrentItem());
        switch (currentDeviceId) {
            case R.string.local:
            {
                HSFileItem fileItem = fileItemsList.get(0).getFileItem();
                boolean directory = fileItem.isDirectory();
                String dirFileName = fileItem.getFileName();
                String dirFilePath = fileItem.getFilePath();
                String dirModifyData = ToolUtils.dateToString(fileItem.getModifyDate(),"yyyy-MM-dd HH:mm");
                if (directory) {
                    File file = new File(fileItem.getFilePath());
                    File[] files = file.listFiles();
                    // listFiles() gives null for unreadable directories
                    if (files == null) {
                        files = new File[0];
                    }
                    // Only direct children are counted, split into folders and files. For example,
                    // a folder holding 2 subfolders and 3 files reports 2 and 3, whatever the
                    // subfolders contain.
                    int dirCount = 0;
                    int fileCount = 0;
                    for (int i=0; i<files.length;i++) {
                        if (files[i].isDirectory()) {
                            dirCount++;
                        } else {
                            fileCount++;
                        }
                    }
                    String dirSize = "";
                    try {
                        // Recursive size. If getDirSize throws, the size text stays empty and the
                        // dialog still opens.
                        dirSize = HSFileUtil.formatFromSizeByByte(HSFileUtil.getDirSize(file));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dirDetailDialog  = new HSDirDetailDialog(this,dirModifyData,dirFilePath,dirFileName,dirSize,fileCount,dirCount);
                    setDialogView();
                    dirDetailDialog.show();
                }

            }
            break;
            case R.string.udisk:
            {
                HSFileItem fileItem = fileItemsList.get(0).getFileItem();
                boolean directory = fileItem.isDirectory();
                String dirFileName = fileItem.getFileName();
                String dirFilePath = fileItem.getFilePath();
                String dirModifyData = ToolUtils.dateToString(fileItem.getModifyDate(), "yyyy-MM-dd HH:mm");
                if (directory) {
                    File file = new File(fileItem.getFilePath());
                    File[] files = file.listFiles();
                    // listFiles() gives null for unreadable directories
                    if (files == null) {
                        files = new File[0];
                    }
                    int dirCount = 0;
                    int fileCount = 0;
                    for (int i = 0; i < files.length; i++) {
                        if (files[i].isDirectory()) {
                            dirCount++;
                        } else {
                            fileCount++;
                        }
                    }
                    String dirSize = "";
                    try {
                        dirSize = HSFileUtil.formatFromSizeByByte(HSFileUtil.getDirSize(file));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dirDetailDialog  = new HSDirDetailDialog(this,dirModifyData,dirFilePath,dirFileName,dirSize,fileCount,dirCount);
                    setDialogView();
                    dirDetailDialog.show();
                }
            }
            break;
            case R.string.w100:
            {
                HSFileItem fileItemW100= fileItemsList.get(0).getFileItem();

                long dirModifyDateW100 = fileItemW100.getModifyDate();
                // The displayed path drops "/drives", and the name is the text after the last '/'.
                // For example, "/drives/d1/photos" shows as "/d1/photos" named "photos". The
                // request still sends the original path.
                String pathW100 = fileItemW100.getFilePath().replace("/drives","");
                String nameW100= pathW100.substring(pathW100.lastIndexOf("/")+1,pathW100.length());
                String mdate=dirModifyDateW100+"";
                String dirModifyDateW100Str = ToolUtils.isEmpty(mdate)?"":ToolUtils.dateToString(dirModifyDateW100,"yyyy-MM-dd HH:mm");

                Log.d("jwfrenametest", "goActivity copy: nameW100 "+nameW100+"   pathW100  "+pathW100);
                // Counts of -1 and the do_get_dir_info text are shown until the response arrives.
                dirDetailDialog  = new HSDirDetailDialog(this,dirModifyDateW100Str,pathW100,nameW100,getString(R.string.do_get_dir_info),-1,-1);
                setDialogView();
                dirDetailDialog.show();
                String accessToken = (String) SharedPreferencesUtil.getParam(this, "w100AccessToken", "");
                String server = (String) SharedPreferencesUtil.getParam(this, "saveGateway", "");

                Map<String,String> params = new HashMap<>();
                // Without a saved gateway no request is made, and the placeholder stays.
                if(server!=null && server.length()>0){
                    params.put("access_token",accessToken);
                    params.put("action","count_dir");
                    try {
                        // The path is URL-encoded as UTF-8; if encoding fails, the parameter is
                        // null.
                        params.put("path", URLEncoder.encode(fileItemW100.getFilePath(), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        params.put("path", null);
                    }

                    HSOkHttp.getInstance().get(server+"/rest/1.0/file",params,new JsonResponseHandler(){
                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            // handle response result
                            try {
                                // A missing key throws JSONException, which is caught and leaves
                                // the placeholder; the code check below still runs.
                                int dir_count = Integer.valueOf(response.get("dir_count").toString());
                                int file_count = Integer.valueOf(response.get("file_count").toString());
                                long total_size = Long.valueOf(response.get("total_size").toString());

                                // The dialog may have been closed and nulled by setDialogView's
                                // handlers before the reply arrives.
                                if(dirDetailDialog != null && dirDetailDialog.isShowing()){
                                    dirDetailDialog.setSizeAndCount(HSFileUtil.formatFromSizeByByte(total_size),file_count,dir_count);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if(response.has("code")){
                                try {
                                    int resultCode = (Integer)response.get("code");
                                    // -2029 is only logged, and -1 also marks the dialog as
                                    // failed. Every code is then passed to
                                    // HSW100Util.responseFailureProc.
                                    if(resultCode == -2029) {
                                        KLog.e("onSuccess: "+resultCode);
                                    }else if(resultCode == -1){
                                        KLog.e("onSuccess: "+resultCode);
                                        if(dirDetailDialog != null && dirDetailDialog.isShowing()) {
                                            dirDetailDialog.getError();
                                        }
                                    }
                                    HSW100Util.responseFailureProc(HSApplication.getInstance(),resultCode);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        @Override
                        public void onFailure(int statusCode, String errorMsg) {
                            KLog.e("getW100Dir onFailure: "+statusCode+" "+errorMsg);
                            if(dirDetailDialog != null && dirDetailDialog.isShowing()) {
                                dirDetailDialog.getError();
                            }
                        }
                    });
                }
            }
            break;
            case R.string.h100:
            {
                // Same flow as the W100 case, using the H100 token and HTTP gateway and reporting
                // failures through HSH100Util.
                HSFileItem fileItemW100= fileItemsList.get(0).getFileItem();

                long dirModifyDateW100 = fileItemW100.getModifyDate();
                String pathW100 = fileItemW100.getFilePath().replace("/drives","");
                String nameW100= pathW100.substring(pathW100.lastIndexOf("/")+1,pathW100.length());
                String mdate=dirModifyDateW100+"";
                String dirModifyDateW100Str = ToolUtils.isEmpty(mdate)?"":ToolUtils.dateToString(dirModifyDateW100,"yyyy-MM-dd HH:mm");

                Log.d("jwfrenametest", "goActivity copy: nameH100 "+nameW100+"   pathW100  "+pathW100);
                dirDetailDialog  = new HSDirDetailDialog(this,dirModifyDateW100Str,pathW100,nameW100,getString(R.string.do_get_dir_info),-1,-1);
                setDialogView();
                dirDetailDialog.show();
                String mAccessToken = ToolUtils.getH100Token();
                String mCurrentSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);

                /* get information about some directory
                return format:
                {
                  "dir_count": 100,
                  "file_count": 550,
                  "total_size": 22334455
                } */

                Map<String,String> params = new HashMap<>();
                if(mCurrentSaveGateway!=null && mCurrentSaveGateway.length()>0){
                    params.put("access_token",mAccessToken);
                    params.put("action","count_dir");
                    try {
                        params.put("path", URLEncoder.encode(fileItemW100.getFilePath(), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        params.put("path", null);
                    }

                    HSOkHttp.getInstance().get(mCurrentSaveGateway+"/rest/1.0/file",params,new JsonResponseHandler(){
                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            // handle response result
                            try {
                                int dir_count = Integer.valueOf(response.get("dir_count").toString());
                                int file_count = Integer.valueOf(response.get("file_count").toString());
                                long total_size = Long.valueOf(response.get("total_size").toString());

                                if(dirDetailDialog != null && dirDetailDialog.isShowing()){
                                    dirDetailDialog.setSizeAndCount(HSFileUtil.formatFromSizeByByte(total_size),file_count,dir_count);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if(response.has("code")){
                                try {
                                    int resultCode = (Integer)response.get("code");
                                    if(resultCode == -2029) {
                                        KLog.e("onSuccess: "+resultCode);
                                    }else if(resultCode == -1){
                                        KLog.e("onSuccess: "+resultCode);
                                        if(dirDetailDialog != null && dirDetailDialog.isShowing()) {
                                            dirDetailDialog.getError();
                                        }
                                    }
                                    HSW100Util.responseFailureProc(HSApplication.getInstance(),resultCode);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        @Override
                        public void onFailure(int statusCode, String errorMsg) {
                            HSH100Util.responseFailureProc(HSOfflineDownloadDirActivity.this,statusCode);
                            if(dirDetailDialog != null && dirDetailDialog.isShowing()) {
                                dirDetailDialog.getError();
                            }
                        }
                    });
                }
            }
            break;
            case R.string.ezcloud:
            {
                String dirName = cloudData.get(0).get("name").toString();
                // The stored cloud size is parsed as an int and multiplied by 1024 before
                // formatting; for example, a stored 2048 becomes 2097152 bytes.
                String dirSize = HSFileUtil.formatFromSizeByByte(Integer.valueOf(cloudData.get(0).get("size").toString()) * 1024);
                String dirModifyData= ToolUtils.dateToString(Long.valueOf(cloudData.get(0).get("time").toString()),"yyyy-MM-dd HH:mm");
                dirDetailDialog  = new HSDirDetailDialog(this,dirModifyData,null,dirName,dirSize,-1,-1);
                setDialogView();
                dirDetailDialog.show();
            }
            break;
        }


    }

    /**
     * Makes the details dialog fill the window at 70 percent opacity and ignore outside taps. Both
     * its cancel button and the back key dismiss it and null the field, which the network
     * callbacks check before writing to it. Must be called after dirDetailDialog has been
     * assigned.
     */
    private void setDialogView() {
        WindowManager.LayoutParams lp = dirDetailDialog.getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.alpha = 0.7f;
        dirDetailDialog.onWindowAttributesChanged(lp);
        dirDetailDialog.setCanceledOnTouchOutside(false);
        dirDetailDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dirDetailDialog.dismiss();
                dirDetailDialog = null;
            }
        });

        dirDetailDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dirDetailDialog.dismiss();
                    dirDetailDialog = null;
                }
                // Returning false lets the dialog's own back handling still run.
                return false;
            }
        });
    }

    /**
     * Shows the item menu and maps a tap back to an action by comparing the tapped TextView's text
     * with each string resource, so the labels passed in must be exactly those strings. Cancel, an
     * outside touch or back clears the shared selection: cloud data on the cloud page, file items
     * elsewhere. All three protection labels go to operateProtectFile, which picks the action from
     * the item's status.
     */
    private void moreFileOperateDialog(String[] items) {
        DialogUtil.showOperateDialog(this, items, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.dialog.dismiss();
                if (getString(R.string.copy_to).equals(((TextView) v).getText().toString())) {
                    copyTo(R.string.copy_to);
                } else if (getString(R.string.download).equals(((TextView) v).getText().toString())) {
                    copyTo(R.string.download);
                } else if (getString(R.string.move_to).equals(((TextView) v).getText().toString())) {
                    moveFile();
                } else if (getString(R.string.rename).equals(((TextView) v).getText().toString())) {
                    rename();
                } else if (getString(R.string.delete).equals(((TextView) v).getText().toString())) {
                    deleteFile();
                } else if (getString(R.string.cancel).equals(((TextView) v).getText().toString())) {
                    int currentDeviceId = mDeiviceList.get(mViewPager.getCurrentItem());
                    if (currentDeviceId == R.string.ezcloud) {
                        HSApplication.getInstance().clearCloudData();
                    } else {
                        HSApplication.getInstance().clearFileItem();
                    }
                }else if (getString(R.string.protect_file_open).equals(((TextView) v).getText().toString())
                        || getString(R.string.protect_file_restore).equals(((TextView) v).getText().toString())
                        || getString(R.string.protect_file_close).equals(((TextView) v).getText().toString())) {
                    operateProtectFile();
                }else if (getString(R.string.view_details).equals(((TextView) v).getText().toString())) {
                    DirDetails();
                }
            }
        });
        // DialogUtil.dialog is the static dialog that the click handler above dismisses; the
        // listeners are attached only when it exists.
        if (DialogUtil.dialog != null) {
            DialogUtil.dialog.setOnTouchOutsideListener(new DialogCanDetectTouchOutside.OnTouchOutsideListener() {
                @Override
                public void onTouchOutside() {
                    int currentDeviceId = mDeiviceList.get(mViewPager.getCurrentItem());
                    if (currentDeviceId == R.string.ezcloud) {
                        HSApplication.getInstance().clearCloudData();
                    } else {
                        HSApplication.getInstance().clearFileItem();
                    }
                }
            });
            DialogUtil.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        int currentDeviceId = mDeiviceList.get(mViewPager.getCurrentItem());
                        if (currentDeviceId == R.string.ezcloud) {
                            HSApplication.getInstance().clearCloudData();
                        } else {
                            HSApplication.getInstance().clearFileItem();
                        }
                    }
                    // Returning false keeps the default back behaviour, which dismisses the
                    // dialog.
                    return false;
                }
            });
        }
    }


    /**
     * Copies the backup status, artist, readability, date, directory flag, name, path and size
     * into a new HSFileItem, so getFileErrorStatusReq can later rewrite its path and name for a
     * rename without touching the item shown in the browser. It then asks the device for the
     * failure reason.
     */
    @Override
    public void onFileErrorClick(final HSFileItemForOperation hsFileItemForOperation) {
        HSFileItem fileItem = new HSFileItem();
        fileItem.setDouble_backup_status(hsFileItemForOperation.getFileItem().getDouble_backup_status());
        fileItem.setArtist(hsFileItemForOperation.getFileItem().getArtist());
        fileItem.setCanRead(hsFileItemForOperation.getFileItem().isCanRead());
        fileItem.setCreateDate(hsFileItemForOperation.getFileItem().getDate());
        fileItem.setDirectory(hsFileItemForOperation.getFileItem().isDirectory());
        fileItem.setFileName(hsFileItemForOperation.getFileItem().getFileName());
        fileItem.setFilePath(hsFileItemForOperation.getFileItem().getFilePath());
        fileItem.setFileSize(hsFileItemForOperation.getFileItem().getFileSize());
        curHSFileItemForOperation = new HSFileItemForOperation();
        curHSFileItemForOperation.setFileItem(fileItem);
        getFileErrorStatusReq(curHSFileItemForOperation);
    }

    /**
     * Called by HSUnloadDataManager once the missing items of a selection have loaded. Success
     * closes the loading dialog and continues: deletes read the shared list again and ask for
     * confirmation, and other operations open the location selector. Failure closes the dialog
     * with a toast.
     */
    @Override
    public void dataUpdated(HSFileManager.FileOperationType type, boolean success) {
        if (success) {
            DialogUtil.dialog.dismiss();
            if (type == HSFileManager.FileOperationType.DEL) {
                // Read again so the confirmation works on the list HSApplication now holds.
                fileItemsList = HSApplication.getInstance().getmDataForOperation().getFileItems();
                confirmDeleteDialog();
            } else {
                // Other operations open the location selector for the current device with the
                // operation type and the device list. The result comes back with request code 1.
                ToolUtils.gotoFileSelectLocation(HSOfflineDownloadDirActivity.this, mDeiviceList, mDeiviceList.get(mViewPager.getCurrentItem()), null, false, type, 1);
            }
        } else {
            DialogUtil.dialog.dismiss();
            ToastUtil.showLongToast(R.string.load_data_fail);
        }
    }

    /**
     * Finds the header, progress and first footer views and attaches the shared click listener.
     * The edit button starts hidden, and shouldHideView shows it where editing is allowed.
     */
    private void initView() {
        returnTarget = (FrameLayout) findViewById(R.id.returnTarget);

        lloperation = findViewById(R.id.lloperation);
        llVerticalOperation = findViewById(R.id.llVerticalOperation);
        rlDiskStatus = findViewById(R.id.rl_disk_status);
        tvFormat = (TextView) findViewById(R.id.tv_format);
        mViewPager = (HSViewPager) findViewById(R.id.viewpager_content);
        mSelectHeader = (RelativeLayout) findViewById(R.id.rl_header_select);
        mTitleHeader = (RelativeLayout) findViewById(R.id.rl_header_title);

        mEditFooter = findViewById(R.id.llEdit);
        tvTitle = (TextView) findViewById(R.id.title);
        llRight = findViewById(R.id.llRight);
        edit = (ImageView) findViewById(R.id.edit);
        edit.setVisibility(View.GONE);
        mBack = (TextView) findViewById(R.id.back);
        search = (ImageView) findViewById(R.id.search);
        mMusic = (ImageView) findViewById(R.id.music);
        cancel = (TextView) findViewById(R.id.cancel);
        selectall = (TextView) findViewById(R.id.selectall);
        selectcount = (TextView) findViewById(R.id.selectcount);
        layout_progress = (RelativeLayout) findViewById(R.id.layout_progress);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        progressBar.setProgress(0);
        mCount = (TextView) findViewById(R.id.mContent);
        mCancel = (ImageView) findViewById(R.id.progress_cancel);
        llCopy = (LinearLayout) findViewById(R.id.llCopy);
        llRename = (LinearLayout) findViewById(R.id.llRename);
        llCut = (LinearLayout) findViewById(R.id.llCut);
        llDelete = (LinearLayout) findViewById(R.id.llDelete);
        llShare = (LinearLayout) findViewById(R.id.llShareLayout);
        ivShare = (ImageView) findViewById(R.id.iv_share);
        tvShare = (TextView) findViewById(R.id.tv_share);

        mLoadingDialog = new LoadingDialog(this);
        edit.setOnClickListener(onClickListener);
        mBack.setOnClickListener(onClickListener);
        mMusic.setOnClickListener(onClickListener);
        cancel.setOnClickListener(onClickListener);
        selectall.setOnClickListener(onClickListener);
        llDelete.setOnClickListener(onClickListener);
        llShare.setOnClickListener(onClickListener);
        llRename.setOnClickListener(onClickListener);
        llCopy.setOnClickListener(onClickListener);
        llCut.setOnClickListener(onClickListener);
        search.setOnClickListener(onClickListener);
        mCancel.setOnClickListener(onClickListener);
        tvFormat.setOnClickListener(onClickListener);
    }

    /**
     * Finds the second footer set, the sort row and the divider views. The add button in the
     * second footer is hidden and copy is shown; every listener is onClickListener.
     */
    private void initView1() {
        llShare1 = findViewById(R.id.llShare1);
        llCopy1 = findViewById(R.id.llCopy1);
        llMove1 = findViewById(R.id.llMove1);
        tvMove = findViewById(R.id.tvMove);
        imgMove1 = findViewById(R.id.imgMove1);
        moveLine = findViewById(R.id.moveLine);
        llDelete1 = findViewById(R.id.llDelete1);
        tvShare1 = findViewById(R.id.tvShare);
        tvCopy1 = findViewById(R.id.tvCopy);
        tvDelete1 = findViewById(R.id.tvDelete);
        imgShare1 = findViewById(R.id.imgShare1);
        imgCopy1 = findViewById(R.id.imgCopy1);
        imgDelete1 = findViewById(R.id.imgDelete1);
        llShare2 = findViewById(R.id.llShare2);
        llCopy2 = findViewById(R.id.llCopy2);
        llDelete2 = findViewById(R.id.llDelete2);
        llAdd2 = findViewById(R.id.llAdd2);
        tvShare2 = findViewById(R.id.tvShare2);
        tvCopy2 = findViewById(R.id.tvCopy2);
        tvDelete2 = findViewById(R.id.tvDelete2);
        imgShare2 = findViewById(R.id.imgShare2);
        imgCopy2 = findViewById(R.id.imgCopy2);
        imgDelete2 = findViewById(R.id.imgDelete2);
        shareLine = findViewById(R.id.shareLine);
        copyLine = findViewById(R.id.copyLine);
        rlSortView = findViewById(R.id.rlSortView);
        tvFileType = findViewById(R.id.tvFileType);
        tvSort = findViewById(R.id.tvSort);

        llAdd2.setVisibility(View.GONE);
        llCopy2.setVisibility(View.VISIBLE);

        tvSort.setOnClickListener(onClickListener);
        llShare1.setOnClickListener(onClickListener);
        llCopy1.setOnClickListener(onClickListener);
        llMove1.setOnClickListener(onClickListener);
        llDelete1.setOnClickListener(onClickListener);
        llShare2.setOnClickListener(onClickListener);
        llCopy2.setOnClickListener(onClickListener);
        llDelete2.setOnClickListener(onClickListener);
    }

    /**
     * Creates the browser for the category in inx and adds it together with its view. Runs after
     * both initView methods because it sets tvTitle and llShare1.
     */
    private void initData() {
        mFileBrowsers.clear();
        switch (inx) {
            case 0:
                String temp_path = HSApplication.TEMP_PATH;
                // The browser title is the last segment of TEMP_PATH: "/x/public" shows the
                // share_space string, and "/x/movies" shows "movies".
                String name = temp_path.split("/")[temp_path.split("/").length - 1];
                if ("public".equals(name))
                    mAllFileBrowser = new HSH100IAllBrowser(HSOfflineDownloadDirActivity.this, false, true, false, HSOfflineDownloadDirActivity.this.getString(R.string.share_space));
                else
                    mAllFileBrowser = new HSH100IAllBrowser(HSOfflineDownloadDirActivity.this, false, true, false, name);

                llShare1.setVisibility(View.GONE);

                mFileBrowsers.add(mAllFileBrowser);

                mViews.add(mAllFileBrowser.getView());
                mAllFileBrowser.setRootPath(temp_path);//这个地方设置path
                mAllFileBrowser.setBTStatue(true);
                // After the root is opened, the current browser's path is set. The pager adapter
                // is not set yet, so getCurrentItem() is 0 and the cast below reaches
                // mAllFileBrowser.
                mAllFileBrowser.openFileByPath();
                ((HSH100AllBaseBrowser) mFileBrowsers.get(mViewPager.getCurrentItem())).setCurrentPath(HSApplication.TEMP_PATH);
                break;
            case 1:
                tvTitle.setText(getString(R.string.img));
                llShare1.setVisibility(View.VISIBLE);
                mImageFileBrowser = new HSImageFileBrowser(this);
                mViews.add(mImageFileBrowser.getView());
                mFileBrowsers.add(mImageFileBrowser);
                break;
            case 2:
                tvTitle.setText(getString(R.string.video));
                llShare1.setVisibility(View.GONE);
                mVideoFileBrowser = new HSVideoFileBrowser(this);
                mFileBrowsers.add(mVideoFileBrowser);
                mViews.add(mVideoFileBrowser.getView());
                break;
            case 3:
                tvTitle.setText(getString(R.string.music));
                llShare1.setVisibility(View.GONE);
                mMusicFileBrowser = new HSMusicFileBrowser(this);
                mFileBrowsers.add(mMusicFileBrowser);
                mViews.add(mMusicFileBrowser.getView());
                break;
            case 4:
                tvTitle.setText(getString(R.string.doc));
                llShare1.setVisibility(View.GONE);
                mDocFileBrowser = new HSDocFileBrowser(this);
                mFileBrowsers.add(mDocFileBrowser);
                mViews.add(mDocFileBrowser.getView());
                break;
        }
    }

    /**
     * A relaunch carrying "isRefresh" true reloads the current browser and leaves edit mode.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        boolean isRefresh = intent.getBooleanExtra("isRefresh", false);
        if (isRefresh == true) {
            refresh();
        }
    }


    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Each return to the foreground clears any selection and edit mode through cancel(), checks
     * background music again and applies the category layout again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        HSOfflineDownloadActivity.jumpToBtByClipboard(this);
        isPlayingMusic();
        cancel();
        setGrayView();
    }

    /**
     * The copy button reads export while HSApplication.isExport is set, otherwise copy_to.
     */
    private void edit() {
        lloperation.setVisibility(View.VISIBLE);
        if (HSApplication.isExport) {
            tvCopy1.setText(getString(R.string.export));
        } else {
            tvCopy1.setText(getString(R.string.copy_to));
        }
    }

    /**
     * The first tap selects everything and relabels the button clear_all. The second tap calls
     * cancel(), which clears the selection and also leaves edit mode.
     */
    private void selecAll() {
        if (!isSelectAll) {
            mFileBrowsers.get(mViewPager.getCurrentItem()).setAllSelected(false, true);
            selectall.setText(getString(R.string.clear_all));
            isSelectAll = true;

        } else {
            cancel();
        }
    }

    /**
     * 新建文件夹
     */
    private void createFolder(String currentPath) {

        // Shows a new-folder dialog. The confirm handler checks the name in order: empty, longer
        // than 64 characters, characters rejected by RegexUtil.isReName (the toast appends
        // RegexUtil.rename), then a leading dot; checking for empty first keeps substring(0, 1)
        // from failing. Local and U disk pages create nothing, and the dialog closes right after
        // the request starts, whatever its outcome.
        RenameDialog reNameDialog = new RenameDialog(HSOfflineDownloadDirActivity.this, RenameDialog.TYPE_NEW_FOLDER);
        reNameDialog.show();
        reNameDialog.setConfirmBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newName = reNameDialog.getFilename();
                if (TextUtils.isEmpty(newName)) {
                    ToastUtil.showShortToast(R.string.name_not_null);
                    return;
                }
                if (newName.length() > 64) {
                    ToastUtil.showShortToast(R.string.tip_rename);
                    return;
                }
                if (RegexUtil.isReName(newName)) {
                    ToastUtil.showShortToast(HSOfflineDownloadDirActivity.this.getString(R.string.name_tip) + RegexUtil.rename);
                    return;
                }

                if (newName.substring(0, 1).equals(".")) {
                    ToastUtil.showShortToast(R.string.rename_no_point);
                    return;
                }

                // Overwrites the static currentItem with the current page's device id.
                currentItem = mDeiviceList.get(mViewPager.getCurrentItem());

                switch (currentItem) {
                    case R.string.w100:
                        FileServiceManager.getInstance(HSOfflineDownloadDirActivity.this).mkdirByW100(currentPath, newName, new FileServiceManager.CreateFolderCallBack() {
                            @Override
                            public void createFolderSuccess(Object object) {
                                ToastUtil.showShortToast(getString(R.string.create_folder_success));
                                HSWDeviceFileBrowser fileBrowser = (HSWDeviceFileBrowser) mFileBrowsers.get(mViewPager.getCurrentItem());
                                // On success the W100 browser is handed the returned object to
                                // refresh its list.
                                fileBrowser.resetDataRefresh(object);
                            }

                            @Override
                            public void createFolderFail(int errorCode) {
                                ToastUtil.showShortToast(getString(R.string.create_folder_fail));
                                HSW100Util.responseFailureProc(HSOfflineDownloadDirActivity.this, errorCode);
                            }
                        });
                        break;
                    case R.string.h100:
                        FileServiceManager.getInstance(HSOfflineDownloadDirActivity.this).mkdirByH100(currentPath, newName, new FileServiceManager.CreateFolderCallBack() {
                            @Override
                            public void createFolderSuccess(Object object) {
                                ToastUtil.showShortToast(getString(R.string.create_folder_success));
                                // The H100 browser class depends on the firmware version.
                                if (h100IsNewVersion) {
                                    HSH100AllBaseBrowser fileBrowser = (HSH100AllBaseBrowser) mFileBrowsers.get(mViewPager.getCurrentItem());
                                    fileBrowser.resetDataRefresh(object);
                                } else {
                                    HSH100FileBrowser fileBrowser = (HSH100FileBrowser) mFileBrowsers.get(mViewPager.getCurrentItem());
                                    fileBrowser.resetDataRefresh(object);
                                }

                            }

                            @Override
                            public void createFolderFail(int errorCode) {
                                ToastUtil.showShortToast(getString(R.string.create_folder_fail));
                                HSH100Util.responseFailureProc(HSOfflineDownloadDirActivity.this, errorCode);
                            }
                        });
                        break;
                    case R.string.local:
                        break;
                    case R.string.udisk:
                        break;
                    case R.string.ezcloud:
                        // Cloud folders are created under parentMenuId, the folder reported by
                        // sendCloudPath; success shows nothing.
                        FileServiceManager.getInstance(HSOfflineDownloadDirActivity.this).mkdirByCloud(parentMenuId, newName, new FileServiceManager.CreateFolderCallBack() {
                            @Override
                            public void createFolderSuccess(Object object) {
                            }

                            @Override
                            public void createFolderFail(int errorCode) {
                                ToastUtil.showShortToast(getString(R.string.create_folder_fail));
                                HSW100Util.responseFailureProc(HSOfflineDownloadDirActivity.this, errorCode);
                            }
                        });
                        break;
                }

                reNameDialog.closeSoftInput();
                reNameDialog.dismiss();

            }
        });
        reNameDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reNameDialog.closeSoftInput();
                reNameDialog.dismiss();
            }
        });
    }

    /**
     * 复制到
     */
    private void copyTo(int operationType) {
        // Checks that something is selected for the current device, then opens the location
        // selector with request code 1 for the matching FileOperationType. On a new-firmware H100
        // with items still unloaded, it starts HSUnloadDataManager for COPY or CUT and returns
        // instead; dataUpdated continues once loading ends. The loading dialog's cancel button
        // stops loading and leaves edit mode.
        int currentDeviceId = mDeiviceList.get(mViewPager.getCurrentItem());
        //判断要操作的文件是否为空
        switch (currentDeviceId) {
            case R.string.w100:
                if (fileItemsList.size() == 0) {
                    ToolUtils.showToast(HSOfflineDownloadDirActivity.this, getString(R.string.select_no_file_tip), 500L);
                    return;
                }
                break;
            case R.string.h100:
                if (fileItemsList.size() == 0) {
                    ToolUtils.showToast(HSOfflineDownloadDirActivity.this, getString(R.string.select_no_file_tip), 500L);
                    return;
                } else {
                    if (h100IsNewVersion) {

                        ArrayList<HSFrameListBean> stringArrayList = HSApplication.getInstance().getmFrameList();
                        HSFileManager.FileTypeFilter typeFilter = null;
                        // The type filter follows the category; on the all-files page (inx 0) it
                        // stays null.
                        switch (inx) {
                            case 1:
                                typeFilter = HSFileManager.FileTypeFilter.H_PICTURE;
                                break;
                            case 2:
                                typeFilter = HSFileManager.FileTypeFilter.H_VIDEO;
                                break;
                            case 3:
                                typeFilter = HSFileManager.FileTypeFilter.H_MUSIC;
                                break;
                            case 4:
                                typeFilter = HSFileManager.FileTypeFilter.H_DOCUMENT;
                                break;
                        }
                        final HSUnloadDataManager unloadDataManager = new HSUnloadDataManager(HSOfflineDownloadDirActivity.this, typeFilter, modeType);
                        // checkDataIsDone reports whether every selected item has its data loaded.
                        boolean updateDataDone = unloadDataManager.checkDataIsDone(fileItemsList);
                        if (!updateDataDone) {
                            DialogUtil.showCancelDialog(HSOfflineDownloadDirActivity.this, getString(R.string.data_loading), new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    unloadDataManager.cancelUpdateData();
                                    DialogUtil.dialog.dismiss();
                                    cancel();
                                }
                            });
                            // this is the activity, so dataUpdated receives the result.
                            unloadDataManager.setOnDataUpdate(this);
                            // The full operation list from HSApplication is sent for loading,
                            // together with the frame list.
                            final List<HSFileItemForOperation> allOperationItems = HSApplication.getInstance().getAllItemForOperations();
                            switch (operationType) {
                                case R.string.copy_to:
                                    unloadDataManager.updateUnloadData(HSFileManager.FileOperationType.COPY, allOperationItems, stringArrayList);
                                    break;
                                case R.string.move_to:
                                    unloadDataManager.updateUnloadData(HSFileManager.FileOperationType.CUT, allOperationItems, stringArrayList);
                                    break;
                            }
                            return;
                        }
                    }
                }
                break;
            case R.string.local:
                if (fileItemsList.size() == 0) {
                    ToolUtils.showToast(HSOfflineDownloadDirActivity.this, getString(R.string.select_no_file_tip), 500L);
                    return;
                }
                break;
            case R.string.udisk:
                if (fileItemsList.size() == 0) {
                    ToolUtils.showToast(HSOfflineDownloadDirActivity.this, getString(R.string.select_no_file_tip), 500L);
                    return;
                }
                break;
            case R.string.ezcloud:
                if (cloudData.size() == 0) {
                    ToolUtils.showToast(HSOfflineDownloadDirActivity.this, getString(R.string.select_no_file_tip), 500L);
                    return;
                }
                break;
        }

        //设置fileOperationType类型
        HSFileManager.FileOperationType fileOperationType = null;
        // Maps the menu string id to an operation; any other id leaves the type null.
        switch (operationType) {
            case R.string.copy_to:
                fileOperationType = HSFileManager.FileOperationType.COPY;
                break;
            case R.string.move_to:
                fileOperationType = HSFileManager.FileOperationType.CUT;
                break;
            case R.string.download:
                fileOperationType = HSFileManager.FileOperationType.DOWNLOAD;
                break;
        }

        // Request code 1 makes onActivityResult refresh on RESULT_OK.
        ToolUtils.gotoFileSelectLocation(HSOfflineDownloadDirActivity.this, mDeiviceList, currentDeviceId, null, false, fileOperationType, 1);
    }

    /**
     * 剪切到
     */
    private void cutTo() {
        // Cloud pages need a cloud selection. Other pages refuse when any selected item is not
        // writable and has backup status 2, 3 or 6 while double-disk mode is on. Here the mode
        // defaults to true when the preference is missing, whereas moreFileOnClick defaults it to
        // false.
        int currentDeviceId = mDeiviceList.get(mViewPager.getCurrentItem());
        if (currentDeviceId == R.string.ezcloud) {
            if (cloudData.size() > 0) {
                ToolUtils.gotoFileSelectLocation(HSOfflineDownloadDirActivity.this, mDeiviceList, currentDeviceId, null, false, HSFileManager.FileOperationType.CUT, 1);
            } else {
                ToastUtil.showShortToast(R.string.select_no_file_tip);
            }
        } else {
            if (fileItemsList.size() > 0) {
                //H100防护文件不可剪切
                boolean isOnlyDoubleDisk = false;
                for (int i = 0; i < fileItemsList.size(); i++) {
                    if (!fileItemsList.get(i).getFileItem().isCanWrite() && (fileItemsList.get(i).getFileItem().getDouble_backup_status() == 3
                            || fileItemsList.get(i).getFileItem().getDouble_backup_status() == 2 || fileItemsList.get(i).getFileItem().getDouble_backup_status() == 6
                            || fileItemsList.get(i).getFileItem().getDouble_backup_status() == 6)) {
                        boolean isDoubleBackupMode = (boolean) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), "H100ProtectIsDoubleDisk", true);
                        if (isDoubleBackupMode) {
                            isOnlyDoubleDisk = true;
                            ToastUtil.showShortToast(R.string.protect_file_cannot_cut_tip);
                            break;
                        }
                    }
                }
                if (!isOnlyDoubleDisk) {
                    ToolUtils.gotoFileSelectLocation(HSOfflineDownloadDirActivity.this, mDeiviceList, currentDeviceId, null, false, HSFileManager.FileOperationType.CUT, 1);
                }
            } else {
                ToastUtil.showShortToast(R.string.select_no_file_tip);
            }
        }
    }

    /**
     * EventBus string events, delivered on the main thread. Eject success and disk-list refresh
     * reload the disk data, REFRESH_DATA reloads the list, and the without-data variant only shows
     * the disk view. The browser cast follows h100IsNewVersion.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String message) {
        if (message.equals(HSApplication.EJECT_SUCCESS_REFRESH)) {
            if (h100IsNewVersion) {
                ((HSH100AllBaseBrowser) mFileBrowsers.get(mViewPager.getCurrentItem())).loadDiskData();
            } else {
                ((HSH100FileBrowser) mFileBrowsers.get(mViewPager.getCurrentItem())).loadDiskData();
            }
        } else if (message.equals(HSApplication.REFRESH_DATA)) {
            refresh();
        } else if (message.equals(HSApplication.REFRESH_DISK_LIST_DATA)) {
            if (h100IsNewVersion) {
                ((HSH100AllBaseBrowser) mFileBrowsers.get(mViewPager.getCurrentItem())).loadDiskData();
            } else {
                ((HSH100FileBrowser) mFileBrowsers.get(mViewPager.getCurrentItem())).loadDiskData();
            }
        } else if (message.equals(HSApplication.REFRESH_DISK_LIST_WITHOUT_DATA)) {
            if (h100IsNewVersion) {
                ((HSH100AllBaseBrowser) mFileBrowsers.get(mViewPager.getCurrentItem())).showDiskView();
            } else {
                ((HSH100FileBrowser) mFileBrowsers.get(mViewPager.getCurrentItem())).showDiskView();
            }
        }
    }

    /**
     * Renames one selected item; a cloud or file selection with exactly one entry qualifies. Two
     * or more give rename_one_file_tip, and none gives select_no_file_tip. Device pages that
     * rename through FileHelper create it here with mHandler, and H100 items with backup status 2,
     * 3, 6 or 7 that are not writable are refused. isFolder is set only for cloud and local or U
     * disk items.
     */
    private void rename() {
        boolean isFolder = false;
        if (cloudData.size() == 1 || fileItemsList.size() == 1) {
            String fileName = null;
            if (mDeiviceList.get(mViewPager.getCurrentItem()) == R.string.ezcloud) {
                fileName = cloudData.get(0).get("name").toString();
                if (Integer.valueOf(cloudData.get(0).get("menuFileType").toString()) == 1) {
                    isFolder = true;
                }
            } else if (mDeiviceList.get(mViewPager.getCurrentItem()) == R.string.w100) {
                fileHelper = new FileHelper(HSOfflineDownloadDirActivity.this, fileItemsList.get(0),
                        mHandler);
                fileName = fileItemsList.get(0).getFileItem().getFileName();
            } else if (mDeiviceList.get(mViewPager.getCurrentItem()) == R.string.h100) {
                if (!fileItemsList.get(0).getFileItem().isCanWrite() && (fileItemsList.get(0).getFileItem().getDouble_backup_status() == 2
                        || fileItemsList.get(0).getFileItem().getDouble_backup_status() == 3
                        || fileItemsList.get(0).getFileItem().getDouble_backup_status() == 6
                        || fileItemsList.get(0).getFileItem().getDouble_backup_status() == 7)) {
                    ToastUtil.showShortToast(R.string.protect_file_cannot_write_tip);
                    return;
                }
                fileHelper = new FileHelper(HSOfflineDownloadDirActivity.this, fileItemsList.get(0), mHandler);
                fileName = fileItemsList.get(0).getFileItem().getFileName();
            } else if (mDeiviceList.get(mViewPager.getCurrentItem()) == R.string.local
                    || mDeiviceList.get(mViewPager.getCurrentItem()) == R.string.udisk) {
                this.fileHelper = new FileHelper(HSOfflineDownloadDirActivity.this, fileItemsList.get(0), mHandler);
                isFolder = fileItemsList.get(0).getFileItem().isDirectory();
                fileName = fileItemsList.get(0).getFileItem().getFileName();
            }
            // The dialog is prefilled with fileName; its confirm handler carries out the rename
            // for the device.
            renameFileDialog(isFolder, fileName);
        } else if (cloudData.size() > 1 || fileItemsList.size() > 1) {
            ToastUtil.showShortToast(R.string.rename_one_file_tip);
        } else if (cloudData.size() == 0 || fileItemsList.size() == 0) {
            ToastUtil.showShortToast(R.string.select_no_file_tip);
        }
    }

    /**
     * Builds the sort popup. Being outside-touchable and focusable lets a tap elsewhere dismiss
     * it. A touch on its content also dismisses it and returns false, so the rows still receive
     * the event.
     */
    private void showSortPop() {
        sortView = getLayoutInflater().inflate(R.layout.popuwindow_sort, null);
        llSortName1 = (View) sortView.findViewById(R.id.llSortName);// 名称
        llSortTime1 = (View) sortView.findViewById(R.id.llSortTime);// 时间
        llSortName1.setOnClickListener(onClickListener);
        llSortTime1.setOnClickListener(onClickListener);
        // 建立 PopupWindow 对象
        sortPop = new SupportPopupWindow(sortView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sortPop.setOutsideTouchable(true);
        sortPop.setFocusable(true);
        sortView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (sortPop.isShowing()) {
                    sortPop.dismiss();
                }
                return false;
            }
        });
    }

    /**
     * Export enters export selection. Format marks the tapped row's label as formatting and asks
     * DiskManager to format diskListBean.
     */
    private void formatOnlyReadDisk(final View view) {
        DialogUtil
                .DiskFormatDialog(
                        HSOfflineDownloadDirActivity.this, R.string.disk_format, getString(R.string.confirm_format_disk_message), R.string.export, R.string.format,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogUtil.dialog.dismiss();
                                String text = ((TextView) v).getText().toString();
                                if (getString(R.string.export).equals(text)) {
                                    exportData();
                                } else if (getString(R.string.format).equals(text)) {
                                    ((TextView) view.findViewById(R.id.tv_label)).setText(R.string.formatting);
                                    DiskManager.getInstance().formatDiskOnList(HSOfflineDownloadDirActivity.this, diskListBean);
                                }
                            }
                        });
    }

    /**
     * Export selection mode. HSApplication.isExport relabels copy as export, and move, delete and
     * their dividers are hidden, so only export remains.
     */
    private void exportData() {
        isEdit = true;
        HSApplication.isExport = true;
        tvSort.setEnabled(false);
        lloperation.setVisibility(View.VISIBLE);
        mTitleHeader.setVisibility(View.GONE);
        mSelectHeader.setVisibility(View.VISIBLE);
        tvCopy1.setText(getString(R.string.export));
        llMove1.setVisibility(View.GONE);
        llDelete1.setVisibility(View.GONE);
        copyLine.setVisibility(View.GONE);
        moveLine.setVisibility(View.GONE);
    }

    /**
     * Stops a fling by reading AbsListView's private mFlingRunnable field and calling its endFling
     * method through reflection. If those members cannot be found or called, the exception is
     * swallowed and nothing changes.
     */
    private void stopAbsListViewScroll(AbsListView view) {
        try {
            Field f = AbsListView.class.getDeclaredField("mFlingRunnable");
            f.setAccessible(true);
            Object flingRunnable = f.get(view);
            if (flingRunnable != null) {
                Method m = Class.forName("android.widget.AbsListView$FlingRunnable").getDeclaredMethod("endFling");
                m.setAccessible(true);
                m.invoke(flingRunnable);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Finds the scrollable list lazily on the first touch after both cached views have been
     * cleared, which shouldHideView does. The touch is then dispatched normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (absListView == null && recyclerView == null) {
            findVisibleAbsListView();
        }
        return super.dispatchTouchEvent(ev);
    }

    private void findVisibleAbsListView() {
        findVisibleAbsListView((ViewGroup) mFileBrowsers.get(mViewPager.getCurrentItem()).getView());
    }

    /**
     * In grid mode the recycler comes from the browser; in list mode it is null. Any previous list
     * loses its scroll listener. A depth-first search then keeps the first AbsListView that is
     * visible, has a visible parent and has at least one adapter item, and the check at the top of
     * the loop stops the scan once one is found.
     */
    private void findVisibleAbsListView(ViewGroup parent) {
        int currItem = mViewPager.getCurrentItem();
        if (mFileBrowsers.get(currItem).getViewMode() == HSFileManager.ViewMode.GRIDVIEW) {
            recyclerView = mFileBrowsers.get(currItem).getRecyclerView();
        } else {
            recyclerView = null;
        }

        if (absListView != null) {
            absListView.setOnScrollListener(null);
            absListView = null;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (absListView != null) {
                return;
            }
            View v = parent.getChildAt(i);
            if (v instanceof AbsListView) {
                int visibility = v.getVisibility();
                int parentVisibility = parent.getVisibility();
                if (visibility != View.VISIBLE || parentVisibility != View.VISIBLE) {
                    continue;
                }
                AbsListView lv = (AbsListView) v;

                // only a list that actually has items is tracked
                if (lv.getAdapter() == null || lv.getAdapter().getCount() == 0) {
                    continue;
                }

                absListView = (AbsListView) v;
            } else if (v instanceof ViewGroup) {
                findVisibleAbsListView((ViewGroup) v);
            }
        }
    }

    /**
     * Drops the cached grid counts for a first-visible position.
     */
    private void resetGridMap(int firstVisiblePosition) {
        gridFirstScreenCount.remove(firstVisiblePosition);
        gridScrolledCount.remove(firstVisiblePosition);
    }

    /**
     * Rename dialog with the same name checks as createFolder. Cloud renames go through the
     * helper; W100 and H100 refuse a name equal to the old name without extension and need a
     * gateway; local renames go through FileHelper. On API 21 and up a U disk rename needs the
     * stored disk URI; otherwise permission is requested with code 5004, and onActivityResult
     * completes the rename with newName.
     */
    private void renameFileDialog(boolean isDirectory, final String fileName) {

        final RenameDialog builder = new RenameDialog(this, isDirectory, fileName, RenameDialog.TYPE_RENAME);
        builder.show();
        builder.setConfirmBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newName = builder.getFilename();
                if (TextUtils.isEmpty(newName)) {
                    ToastUtil.showShortToast(R.string.name_not_null);
                    return;
                } else if (newName.length() > 64) {
                    ToastUtil.showShortToast(R.string.tip_rename);
                    return;
                } else if (RegexUtil.isReName(newName)) {
                    ToastUtil.showShortToast(getString(R.string.name_tip) + RegexUtil.rename);
                    return;
                } else if (newName.substring(0, 1).equals(".")) {
                    ToastUtil.showShortToast(R.string.rename_no_point);
                    return;
                }
                switch (mDeiviceList.get(mViewPager.getCurrentItem())) {
                    case R.string.ezcloud:
                        renameCloudFile(newName);
                        break;
                    case R.string.w100:
                        // For example, an old name of "photo.jpg" with the new name "photo" is
                        // rejected, since only the base name is compared.
                        if (FileUtil.getFileNameNoEx(fileName).equals(newName)) {
                            ToastUtil.showShortToast(R.string.rename_file_fail_tip);
                            return;
                        }
                        if (saveGateway != null && saveGateway.length() > 0) {
                            renameW100File(newName);
                        } else {
                            // Without a gateway the dialog stays open and nothing is sent.
                            return;
                        }
                        break;
                    case R.string.h100:
                        if (FileUtil.getFileNameNoEx(fileName).equals(newName)) {
                            ToastUtil.showShortToast(R.string.rename_file_fail_tip);
                            return;
                        }
                        if (h100saveGateway != null && h100saveGateway.length() > 0) {
                            renameH100File(newName);
                        } else {
                            return;
                        }
                        break;
                    case R.string.local:
                        fileHelper.rename(newName, false);
                        break;
                    case R.string.udisk:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (JalvoraSharedPreference.getInstance().getDiskUri() != null) {
                                fileHelper.rename(newName, true);
                            } else {
                                HSApplication.showRequestPermission(HSOfflineDownloadDirActivity.this, 5004);
                            }
                        } else {
                            fileHelper.rename(newName, false);
                        }
                        break;
                }
                builder.closeSoftInput();
                builder.dismiss();
            }
        });
        builder.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel also empties the selection list.
                fileItemsList.clear();
                builder.closeSoftInput();
                builder.dismiss();
            }
        });
    }

    /**
     * Sends a W100 rename. The new path keeps the parent folder and, for files, the old extension:
     * "/a/b/old.jpg" renamed to "new" becomes "/a/b/new.jpg". Both paths are URL-encoded; if
     * encoding fails, new_name is null and old_name is left unencoded. A reply with "code" is an
     * error: -2009 shows rename failure and leaves edit mode, and other codes go to
     * responseFailureProc.
     */
    private void renameW100File(String name) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("access_token", w100AccessToken);
        paramsMap.put("action", "rename");
        HSFileItem fileItem = fileItemsList.get(0).getFileItem();
        String oldPath = fileItem.getFilePath();
        String extraName = fileItem.getExtraName();
        String newPath;
        if (fileItem.isDirectory()) {
            newPath = oldPath.substring(0, oldPath.lastIndexOf("/") + 1) + name;
        } else {
            newPath = oldPath.substring(0, oldPath.lastIndexOf("/") + 1) + name + "." + extraName;
        }
        String encodePath = null;
        try {
            encodePath = URLEncoder.encode(newPath, "UTF-8");
            oldPath = URLEncoder.encode(oldPath, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        paramsMap.put("old_name", oldPath);
        paramsMap.put("new_name", encodePath);
        Log.d("xyztest", "onClick:filePath " + oldPath + "====encodePath" + encodePath);
        HSOkHttp.getInstance().get(this, saveGateway + "/rest/1.0/file", paramsMap, new JsonResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                if (response.has("code")) {
                    try {
                        int errorCode = (int) response.get("code");
                        if (errorCode == -2009) {
                            ToastUtil.showShortToast(R.string.rename_file_fail);
                            refreshView();
                        } else {
                            HSW100Util.responseFailureProc(HSApplication.getInstance(), errorCode);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.showShortToast(R.string.rename_file_success);
                    refresh();
                }
                Log.d("xyzrename", "onSuccess: " + response.toString());
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                Log.d("xyzrename", "onFailure: statusCode" + statusCode + "error_msg" + error_msg.toString());
                ToastUtil.showShortToast(R.string.rename_file_fail);
                refreshView();
            }
        });
    }

    /**
     * Sends an H100 rename, with the paths built as in renameW100File. An empty selection only
     * shows a failure toast. On success a pending conflict restore (tag 10001) continues through
     * PROTECT_RENAME_SUCCESS, and the browser is updated locally by noRequestRefresh instead of
     * reloading. Toasts and view changes are skipped once the activity is finishing or destroyed.
     */
    private void renameH100File(final String name) {
        Map<String, String> map = new HashMap<>();
        map.put("access_token", h100AccessToken);
        map.put("action", "rename");
        String newName = "";
        String oldName = "";
        if (fileItemsList.size() > 0) {
            HSFileItem fileItem = fileItemsList.get(0).getFileItem();
            oldName = fileItem.getFilePath();
            String extName = fileItem.getExtraName();
            if (fileItem.isDirectory()){
                newName = oldName.substring(0, oldName.lastIndexOf("/") + 1) + name;
            }else {
                newName = oldName.substring(0, oldName.lastIndexOf("/") + 1) + name + "." + extName;
            }
        }else{
            ToastUtil.showShortToast(R.string.rename_file_fail);
            return;
        }

        try {
            newName = URLEncoder.encode(newName, "UTF-8");
            oldName = URLEncoder.encode(oldName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        map.put("old_name", oldName);
        map.put("new_name", newName);
        Log.d("jwftest", "onClick:filePath " + oldName + "====encodePath" + newName);
        HSH100OKHttp.getInstance().get(this, h100saveGateway + "/rest/1.0/file", map, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                if (response.has("code")) {
                    try {
                        int errCode = (int) response.get("code");
                        // -2009 and -2041 show rename failure and leave edit mode; other codes go
                        // to HSH100Util.responseFailureProc.
                        if (errCode == -2009) {
                            if(!isFinishing() && !isDestroyed()) {
                                ToastUtil.showShortToast(R.string.rename_file_fail);
                                refreshView();
                            }

                        } else if(errCode == -2041) {
                            ToastUtil.showShortToast(R.string.rename_file_fail);
                            refreshView();
                        }else {
                            HSH100Util.responseFailureProc(HSOfflineDownloadDirActivity.this, errCode);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    if(protect_rename_tag == 10001) {
                        Message message = Message.obtain();
                        message.what = PROTECT_RENAME_SUCCESS;
                        mHandler.sendMessage(message);
                        protect_rename_tag = 10000;
                    }

                    if(!isFinishing() && !isDestroyed()) {
                        ToastUtil.showShortToast(R.string.rename_file_success);
                        String tempPath = "";
                        try {
                            // Derives the displayed name from the returned path: the last segment
                            // without its final extension. "/a/new.v2.jpg" gives "new.v2.jpg",
                            // which splits on dots into new, v2 and jpg and is rebuilt as
                            // "new.v2". Without a path key the JSONException leaves tempPath
                            // empty, and the typed name is used.
                            tempPath = response.getString("path");

                            String[] tempPathList = tempPath.split("/");
                            tempPath = tempPathList[tempPathList.length - 1];
                            if (tempPath.contains(".")) {
                                tempPathList = tempPath.split("\\.");
                                tempPath = tempPathList[0];

                                for (int i = 1; i < tempPathList.length - 1; i++) {
                                    tempPath += ("." + tempPathList[i]);
                                }
                            }
                            KLog.i("zyq", tempPath);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (tempPath.equals("")) {
                            tempPath = name;
                        }
                        noRequestRefresh(fileItemsList, tempPath, HSFileManager.FileOperationType.RENAME);
                    }

                }

                Log.d("jwfrename", "onSuccess: " + response.toString());
            }

            //错误回调
            @Override
            public void onFailure(int statusCode, String errmsg) {
                Log.d("jwfrename", "onFailure: " + "statusCode" + statusCode + "error_msg" + errmsg.toString());
                // -1004 is passed to the shared failure handler; other failures show a toast and
                // leave edit mode.
                if(statusCode == -1004){
                    HSH100Util.responseFailureProc(HSOfflineDownloadDirActivity.this, statusCode);

                }else {
                    ToastUtil.showShortToast(R.string.rename_file_fail);
                    refreshView();
                }
            }
        });
    }


    /**
     * Cloud rename. menuFileType 1 renames a folder by id, and 2 renames a file while keeping its
     * old extension in lower case: "Trip.JPG" renamed to "beach" becomes "beach.jpg". Other types
     * do nothing.
     */
    private void renameCloudFile(String name) {
        Map<String, Object> map = new HashMap<>();
        map = cloudData.get(0);
        int type = Integer.valueOf(map.get("menuFileType").toString());

        if (type == 1) {//文件夹
            long id = Long.valueOf(map.get("id").toString());
            cloudFileOperationHelper.ChangeMenuNmae(id, name);

        } else if (type == 2) {//文件
            long id = Long.valueOf(map.get("id").toString());
            String filename = cloudData.get(0).get("name").toString();
            String filetype = filename.substring(filename.lastIndexOf(".") + 1).toLowerCase();
            cloudFileOperationHelper.ChangeFileName(id, name + "." + filetype);
        }
    }

    /**
     * Move needs a selection, and a W100 move needs the stored identity "0"; otherwise a
     * no-permission dialog resets the view. findDeleteFileKind then drops items that must not
     * change, and if that empties the selection a toast ends the move. Top-level double-protected
     * items cannot move: if every item is one, a toast ends it, otherwise a dialog lets the user
     * move the rest.
     */
    private void moveFile() {
        if (cloudData.size() <= 0 && fileItemsList.size() <= 0) {
            ToolUtils.showToast(this, getString(R.string.move_no_file_tip), 500L);
        } else {
            String identity = (String) SharedPreferencesUtil.getParam(this, "identity", "");
            if (mDeiviceList.get(mViewPager.getCurrentItem()) == R.string.w100 && !identity.equals("0")) {
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setTitle(getString(R.string.no_permission));
                builder.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        refreshView();
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                return;
            }
            findDeleteFileKind();
            if (cloudData.size() <= 0 && fileItemsList.size() == 0) {
                ToastUtil.showShortToast(R.string.protect_file_cannot_cut_tip);
                refreshView();
                return;
            }
            if (has_double_protect) {
                // count the double-protected top-level items that cannot be moved
                int protectedCount = 0;
                // Counts items that are not writable, have backup status 1 and have a separator
                // count of 3.
                for (int i = 0; i < fileItemsList.size(); i++) {
                    HSFileItem item = fileItemsList.get(i).getFileItem();
                    if (item != null && !item.isCanWrite() && item.getDouble_backup_status() == 1
                            && ToolUtils.findKeyCount(item.getFilePath(), "/") == 3) {
                        protectedCount++;
                    }
                }
                // Example: 3 selected with 1 protected gives 1 of 3, so the dialog appears; 2
                // protected of 2 ends here.
                if (protectedCount == fileItemsList.size()) {
                    ToastUtil.showShortToast(R.string.protect_file_cannot_move_one_tip);
                    refreshView();
                    return;
                }
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setMessage(R.string.protect_file_move_message);
                builder.setPositiveButton(R.string.keep_move, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        has_double_protect = false;
                        if (fileItemsList.size() > 0) {
                            for (int i = 0; i < fileItemsList.size(); i++) {
                                HSFileItem item = fileItemsList.get(i).getFileItem();
                                if (item != null && !item.isCanWrite() && item.getDouble_backup_status() == 1
                                        && ToolUtils.findKeyCount(item.getFilePath(), "/") == 3) {
                                    // i is decremented after each removal so the item that shifted
                                    // into this index is checked too.
                                    fileItemsList.remove(i);
                                    i--;
                                }
                            }
                            copyTo(R.string.move_to);
                        } else {
                            refreshView();
                        }
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            } else {
                copyTo(R.string.move_to);
            }
        }
    }

    /**
     * Same selection and W100 identity checks as moveFile, then findDeleteFileKind. If
     * mirror-protected items were dropped or double-protected items remain, a warning dialog
     * confirms straight into doDeleteFile. Otherwise a new-firmware H100 selection with unloaded
     * items loads first, and everything else goes to confirmDeleteDialog.
     */
    private void deleteFile() {
        if (cloudData.size() <= 0 && fileItemsList.size() <= 0) {
            ToolUtils.showToast(this, getString(R.string.delete_no_file_tip), 500L);
        } else {
            String identity = (String) SharedPreferencesUtil.getParam(this, "identity", "");
            if (mDeiviceList.get(mViewPager.getCurrentItem()) == R.string.w100 && !identity.equals("0")) {
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setTitle(getString(R.string.no_permission));
                builder.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        refreshView();
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                return;
            }
            findDeleteFileKind();
            if (cloudData.size() <= 0 && fileItemsList.size() == 0) {
                ToastUtil.showShortToast(R.string.protect_file_cannot_delete_one_tip);
                refreshView();
                return;
            }
            if (has_mrrior_protect) {
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setTitle(getString(R.string.delete_file_tip));
                builder.setMessage(getString(R.string.protect_file_delete_message));
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        has_mrrior_protect = false;
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        has_mrrior_protect = false;
                        if (fileItemsList.size() > 0) {
                            doDeleteFile(dialog);
                        } else {
                            refreshView();
                        }
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            } else if (has_double_protect) {
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setTitle(getString(R.string.delete_file_tip));
                builder.setMessage(R.string.protect_file_delete_message);
                builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        has_double_protect = false;
                        if (fileItemsList.size() > 0) {
                            doDeleteFile(dialog);
                        } else {
                            refreshView();
                        }
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        has_double_protect = false;
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            } else if (fileItemsList.size() > 0 || cloudData.size() > 0) {
                if (mDeiviceList.get(mViewPager.getCurrentItem()) == R.string.h100 && h100IsNewVersion) {
                    ArrayList<HSFrameListBean> frameList = HSApplication.getInstance().getmFrameList();
                    HSFileManager.FileTypeFilter filter = null;
                    // This local copy shadows the field of the same name.
                    int inx = this.inx;
                    if (inx == 1) {
                        filter = HSFileManager.FileTypeFilter.H_PICTURE;
                    } else if (inx == 2) {
                        filter = HSFileManager.FileTypeFilter.H_VIDEO;
                    } else if (inx == 3) {
                        filter = HSFileManager.FileTypeFilter.H_MUSIC;
                    } else if (inx == 4) {
                        filter = HSFileManager.FileTypeFilter.H_DOCUMENT;
                    }
                    final HSUnloadDataManager unloadDataManager = new HSUnloadDataManager(this, filter, modeType);
                    // the selection still has unloaded items: load them before deleting
                    if (!unloadDataManager.checkDataIsDone(fileItemsList)) {
                        DialogUtil.showCancelDialog(this, getString(R.string.data_loading), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                unloadDataManager.cancelUpdateData();
                                DialogUtil.dialog.dismiss();
                                cancel();
                            }
                        });
                        unloadDataManager.setOnDataUpdate(this);
                        List<HSFileItemForOperation> allItemForOperations = HSApplication.getInstance().getAllItemForOperations();
                        // With DEL, dataUpdated reads the list again and shows the confirmation.
                        unloadDataManager.updateUnloadData(HSFileManager.FileOperationType.DEL, allItemForOperations, frameList);
                        return;
                    }
                }
                confirmDeleteDialog();
            }
        }
    }

    /**
     * Operator precedence shapes the test below: (not writable and backup status 2, 3, 6 or 7, or
     * file_attr 1, 3, 12 or 5) or file_attr 6. So file_attr 6 items are dropped even when
     * writable. This method only sets the flags; the dialog buttons clear them.
     */
    private void findDeleteFileKind() {
        // drops mirror-protected items from the selection and flags double-protected ones
        for (int i = 0; i < fileItemsList.size(); i++) {
            HSFileItem item = fileItemsList.get(i).getFileItem();

            if (null == item) {
                continue;
            }

            if (!item.isCanWrite() && (item.getDouble_backup_status() == 2 || item.getDouble_backup_status() == 3 ||
                    item.getDouble_backup_status() == 6 || item.getDouble_backup_status() == 7 ||
                    item.getFile_attr() == 1 || item.getFile_attr() == 3 || item.getFile_attr() == 12 || item.getFile_attr() == 5) ||
                    item.getFile_attr() == 6) {
                fileItemsList.remove(i);
                i--;
                has_mrrior_protect = true;
            } else if (!item.isCanWrite() && item.getDouble_backup_status() == 1) {
                has_double_protect = true;
            }
        }
    }

    /**
     * Final confirmation. Confirm goes to doDeleteFile, which dismisses this dialog; cancel clears
     * both protection flags.
     */
    private void confirmDeleteDialog() {
        new CustomDialog.Builder(this).setMessage(getString(R.string.delete_file_tip))
                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        doDeleteFile(dialog);
                    }
                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        has_mrrior_protect = false;
                        has_double_protect = false;
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Starts the delete with a new progress dialog. Its Cancel sets isDelCancel so pending
     * callbacks stop, cancels the HTTP calls registered under this activity on W100 or H100,
     * closes FileHelper on local and U disk pages, then reloads. The confirm dialog passed in is
     * dismissed at the end unless the U disk branch returns early.
     */
    private void doDeleteFile(DialogInterface dialog) {
        // isDelCancel is reset to false before any request starts.
        Boolean no = false;
        isDelCancel = no;
        delDialog = new HSDeleteDialog(this);
        delDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isDelCancel = true;
                Integer device = mDeiviceList.get(mViewPager.getCurrentItem());
                if (!device.equals(R.string.local) && !device.equals(R.string.udisk)) {
                    if (mDeiviceList.get(mViewPager.getCurrentItem()).equals(R.string.w100)) {
                        HSOkHttp.getInstance().cancel(HSOfflineDownloadDirActivity.this);
                    } else if (mDeiviceList.get(mViewPager.getCurrentItem()).equals(R.string.h100)) {
                        HSH100OKHttp.getInstance().cancel(HSOfflineDownloadDirActivity.this);
                    }
                } else {
                    fileHelper.setClose(true);
                }
                refresh();
                delDialog.dismiss();
            }
        });
        delDialog.show();
        switch (mDeiviceList.get(mViewPager.getCurrentItem())) {
            case R.string.ezcloud:
                deleteCloudFile();
                break;
            case R.string.h100:
                deleteH100File();
                break;
            case R.string.local:
                deleteLocalFile();
                break;
            case R.string.udisk:
                layout_progress.setVisibility(View.GONE);
                // Read-only U disk items on API 21 and up need the disk URI stored in
                // JalvoraSharedPreference. Without it, permission is requested with code 5003 and
                // the confirm dialog stays open.
                if (!fileItemsList.get(0).getFileItem().isCanWrite() && Build.VERSION.SDK_INT >= 21) {
                    String diskUri = JalvoraSharedPreference.getInstance().getDiskUri();
                    if (diskUri == null) {
                        HSApplication.showRequestPermission(this, 5003);
                        return;
                    }
                    // A granted tree URI containing "primary" ends with no_path and leaves
                    // selection mode without deleting.
                    if (diskUri.contains("primary")) {
                        ToastUtil.showShortToast(R.string.no_path);
                        dialog.dismiss();
                        mTitleHeader.setVisibility(View.VISIBLE);
                        mSelectHeader.setVisibility(View.GONE);
                        mEditFooter.setVisibility(View.GONE);
                        lloperation.setVisibility(View.GONE);
                        mViewPager.setScroll(false);
                        isSelectAll = no;
                        isShare = no;
                        mFileBrowsers.get(mViewPager.getCurrentItem()).setAllSelected(true, false);
                        mFileBrowsers.get(mViewPager.getCurrentItem()).setEdit(false);
                        return;
                    }
                }
                deleteLocalFile();
                break;
            case R.string.w100:
                deleteW100File();
                break;
            default:
                break;
        }
        dialog.dismiss();
    }

    /**
     * Folders are deleted with one request each, files with one request holding comma-separated
     * ids. For example, ids 11 and 12 build "11,12,", and the trailing comma is cut to give
     * "11,12".
     */
    private void deleteCloudFile() {
        if (!isDelCancel) {
            // file ids are sent together as a comma separated list, folders one by one
            String fileIds = "";
            for (int i = 0; i < cloudData.size(); i++) {
                Map<String, Object> map = cloudData.get(i);
                long id = Long.valueOf(map.get("id").toString());
                int type = Integer.valueOf(map.get("menuFileType").toString());
                if (type == 1) {//文件夹
                    cloudFileOperationHelper.DeleteMenu(id);
                } else if (type == 2) {//文件
                    fileIds = fileIds + map.get("id").toString() + ",";
                }
            }
            if (!TextUtils.isEmpty(fileIds)) {
                cloudFileOperationHelper.DeleteFile(fileIds.substring(0, fileIds.length() - 1));
            }
            if (delDialog.isShowing()) {
                // The counter starts at zero out of the whole cloud selection.
                delDialog.updateDelCount(0, cloudData.size());
            }
        }
    }

    /**
     * Builds one delete parameter map per selected item, resets the counters and sends only the
     * first request. Each response in doDelete sends the next, so the deletes run one at a time.
     * Needs a gateway and a non-empty selection.
     */
    private void deleteW100File() {
        if (saveGateway != null && saveGateway.length() > 0) {
            mCancel.setVisibility(View.GONE);

            delCount = 0;
            delFailCount = 0;
            delCountW100 = 0;
            totalDeleteW100 = fileItemsList.size();
            if (deleteParamsW100.size() > 0) {
                deleteParamsW100.clear();
            }
            for (int i = 0; i < fileItemsList.size(); i++) {
                String path = fileItemsList.get(i).getFileItem().getFilePath();
                Log.e("w100 filepath: ", path);
                Map<String, String> inputMap = new HashMap<>();
                inputMap.put("access_token", w100AccessToken);
                inputMap.put("action", "delete");
                try {
                    path = URLEncoder.encode(path, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                inputMap.put("path", path);
                deleteParamsW100.add(inputMap);
            }
            if (delDialog.isShowing()) {
                delDialog.updateDelCount(0, deleteParamsW100.size());
            }
            doDelete(deleteParamsW100.get(0));
        }
    }

    /**
     * Sends one W100 delete request. The next index is delCount + delFailCount: with 3 items, a
     * success at index 0 sends index 1, a failure there sends index 2, and a success there reaches
     * 3 and stops. Each response posts REFRESH_DELETE_PROGRESS or REFRESH_DELETE_FAILED. A reply
     * without "code" changes no counter and sends nothing further.
     */
    private void doDelete(Map<String, String> inputParams) {
        HSOkHttp.getInstance().get(HSOfflineDownloadDirActivity.this, this.saveGateway + "/rest/1.0/file", inputParams, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                if (!isDelCancel) {
                    Message msg;
                    int percent;
                    Log.d("jwfdelete", "onSuccess: " + response.toString());
                    if (response.has("code")) {
                        try {
                            // Only code 0 counts as deleted.
                            if ((int) response.get("code") == 0) {
                                delCount++;
                                if (delCount + delFailCount < totalDeleteW100) {
                                    doDelete(deleteParamsW100.get(delCount + delFailCount));
                                }
                                msg = Message.obtain();
                                // The percentage counts only successes. For example, 3 deleted out
                                // of 8 gives 3 * 1.0 / 8 * 100 = 37.5, which is truncated to 37.
                                // Failures are reported separately with REFRESH_DELETE_FAILED.
                                percent = (int) (delCount * 1.0 / totalDeleteW100 * 100);
                                msg.what = REFRESH_DELETE_PROGRESS;
                                msg.arg1 = percent;
                                msg.arg2 = delCount;
                                msg.obj = totalDeleteW100;
                                mHandler.sendMessage(msg);
                            } else {
                                //prompt failure
                                delFailCount++;
                                if (delCount + delFailCount < totalDeleteW100) {
                                    doDelete(deleteParamsW100.get(delCount + delFailCount));
                                }
                                msg = Message.obtain();
                                msg.what = REFRESH_DELETE_FAILED;
                                msg.arg1 = delFailCount;
                                msg.arg2 = delCount;
                                msg.obj = totalDeleteW100;
                                mHandler.sendMessage(msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                if (!isDelCancel) {
                    Message msg;
                    Log.d("jwfdelete", "onFailure: statusCode" + statusCode + "error_msg" + responseString.toString());
                    delFailCount++;
                    if (delCount + delFailCount < totalDeleteW100) {
                        doDelete(deleteParamsW100.get(delCount + delFailCount));
                    }
                    msg = Message.obtain();
                    msg.what = REFRESH_DELETE_FAILED;
                    msg.arg1 = delFailCount;
                    msg.arg2 = delCount;
                    msg.obj = totalDeleteW100;
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Items with a null file item get no request, so the totals count only real paths.
     * totalDeleteW100 is set, and the chain starts, only when at least one request exists.
     * deletedList starts empty for noRequestRefresh.
     */
    private void deleteH100File() {
        if (h100saveGateway != null && h100saveGateway.length() > 0) {
            deletedList = new ArrayList<>();
            mCancel.setVisibility(View.GONE);

            delCount = 0;
            delFailCount = 0;
            delCountW100 = 0;
            if (deleteParamsH100.size() > 0) {
                deleteParamsH100.clear();
            }
            for (int i = 0; i < fileItemsList.size(); i++) {
                HSFileItem hsfileItem = fileItemsList.get(i).getFileItem();
                if (null != hsfileItem) {
                    String path = hsfileItem.getFilePath();
                    Log.e("H100 filepath: ", path);
                    Map<String, String> inputMap = new HashMap<>();
                    inputMap.put("access_token", h100AccessToken);
                    inputMap.put("action", "delete");
                    try {
                        path = URLEncoder.encode(path, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    inputMap.put("path", path);
                    deleteParamsH100.add(inputMap);
                }
            }
            if (delDialog.isShowing()) {
                delDialog.updateDelCount(0, deleteParamsH100.size());
            }
            if (deleteParamsH100.size() > 0) {
                totalDeleteW100 = deleteParamsH100.size();
                doH100Delete(deleteParamsH100.get(0));
            }
        }
    }

    /**
     * Sends one H100 delete request, chained like doDelete. A success also copies the selected
     * item at the same index into deletedList, so the handler can remove just those items from the
     * browser; the bound check keeps that index inside fileItemsList. Failures also go to
     * HSH100Util.responseFailureProc.
     */
    private void doH100Delete(Map<String, String> inputParams) {
        HSH100OKHttp.getInstance().get(HSOfflineDownloadDirActivity.this, this.h100saveGateway + "/rest/1.0/file", inputParams, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                if (!isDelCancel) {
                    Message msg;
                    int percent;
                    Log.d("jwfdelete", "H100 onSuccess: " + response.toString());
                    if (response.has("code")) {
                        try {
                            if ((int) response.get("code") == 0) {
                                if (delCount + delFailCount < fileItemsList.size()) {
                                    deletedList.add(fileItemsList.get(delCount + delFailCount));
                                }

                                delCount++;
                                if (delCount + delFailCount < totalDeleteW100) {
                                    doH100Delete(deleteParamsH100.get(delCount + delFailCount));
                                }
                                msg = Message.obtain();
                                percent = (int) (delCount * 1.0 / totalDeleteW100 * 100);
                                msg.what = REFRESH_DELETE_PROGRESS;
                                msg.arg1 = percent;
                                msg.arg2 = delCount;
                                msg.obj = totalDeleteW100;
                                mHandler.sendMessage(msg);
                            } else {
                                //prompt failure
                                delFailCount++;
                                if (delCount + delFailCount < totalDeleteW100) {
                                    doH100Delete(deleteParamsH100.get(delCount + delFailCount));
                                }
                                msg = Message.obtain();
                                msg.what = REFRESH_DELETE_FAILED;
                                msg.arg1 = delFailCount;
                                msg.arg2 = delCount;
                                msg.obj = totalDeleteW100;
                                mHandler.sendMessage(msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                if (!isDelCancel) {
                    Message msg;
                    Log.d("jwfdelete", "H100 onFailure: statusCode" + statusCode + "error_msg" + responseString.toString());
                    delFailCount++;
                    if (delCount + delFailCount < totalDeleteW100) {
                        doH100Delete(deleteParamsH100.get(delCount + delFailCount));
                    }
                    msg = Message.obtain();
                    msg.what = REFRESH_DELETE_FAILED;
                    msg.arg1 = delFailCount;
                    msg.arg2 = delCount;
                    msg.obj = totalDeleteW100;
                    mHandler.sendMessage(msg);
                    HSH100Util.responseFailureProc(HSOfflineDownloadDirActivity.this, statusCode);
                }
            }
        });
    }

    /**
     * Local and U disk delete runs through FileHelper over the whole selection. When the video
     * browser exists with the VIDEO filter, it is marked as deleting and shows its loading state
     * first.
     */
    private void deleteLocalFile() {
        fileHelper = new FileHelper(HSOfflineDownloadDirActivity.this, fileItemsList, mHandler);
        if (mVideoFileBrowser != null && mVideoFileBrowser.mfileTypeFilter == HSFileManager.FileTypeFilter.VIDEO){
            mVideoFileBrowser.isInDeleting = true;
            mVideoFileBrowser.loadStart();
        }
        fileHelper.beginDelete();
        if (delDialog.isShowing()) {
            delDialog.updateDelCount(0, fileItemsList.size());
        }
    }

    /**
     * Leaves edit mode like refresh, but instead of reloading it hands the changed items, the new
     * name or path and the operation type to the browser through sendOperateData. The disk view is
     * left as it is.
     */
    private void noRequestRefresh(List<HSFileItemForOperation> checkedFileItems, String cmdCopyPath, HSFileManager.FileOperationType fileOperationType) {
        mTitleHeader.setVisibility(View.VISIBLE);
        mSelectHeader.setVisibility(View.GONE);
        mEditFooter.setVisibility(View.GONE);
        lloperation.setVisibility(View.GONE);
        llVerticalOperation.setVisibility(View.GONE);
        mViewPager.setScroll(false);
        isSelectAll = false;
        isShare = false;
        isEdit = false;
        tvSort.setEnabled(true);
        selectall.setText(getString(R.string.select_all));
        mFileBrowsers.get(mViewPager.getCurrentItem()).sendOperateData(checkedFileItems, cmdCopyPath, fileOperationType);
        mFileBrowsers.get(mViewPager.getCurrentItem()).setAllSelected(true, false);
        mFileBrowsers.get(mViewPager.getCurrentItem()).setEdit(false);
    }

    /**
     * Leaves edit mode, has the current browser reset and refresh its data, clears its selection,
     * and shows the disk view only at the root.
     */
    private void refresh() {
        mTitleHeader.setVisibility(View.VISIBLE);
        mSelectHeader.setVisibility(View.GONE);
        mEditFooter.setVisibility(View.GONE);
        lloperation.setVisibility(View.GONE);
        llVerticalOperation.setVisibility(View.GONE);
        mViewPager.setScroll(false);
        isSelectAll = false;
        isShare = false;
        isEdit = false;
        tvSort.setEnabled(true);
        selectall.setText(getString(R.string.select_all));
        mFileBrowsers.get(mViewPager.getCurrentItem()).resetDataRefresh();
        mFileBrowsers.get(mViewPager.getCurrentItem()).setAllSelected(true, false);
        mFileBrowsers.get(mViewPager.getCurrentItem()).setEdit(false);
        if (mFileBrowsers.get(mViewPager.getCurrentItem()).isRoot()) {
            mFileBrowsers.get(mViewPager.getCurrentItem()).showDiskView();
        } else {
            mFileBrowsers.get(mViewPager.getCurrentItem()).hideDiskView();
        }
    }

    /**
     * Leaves edit mode without reloading. Unlike refresh, it leaves isEdit, the sort button and
     * the vertical footer unchanged.
     */
    private void refreshView() {
        mTitleHeader.setVisibility(View.VISIBLE);
        mSelectHeader.setVisibility(View.GONE);
        mEditFooter.setVisibility(View.GONE);
        lloperation.setVisibility(View.GONE);
        mViewPager.setScroll(false);
        isSelectAll = false;
        isShare = false;
        selectall.setText(getString(R.string.select_all));
        mFileBrowsers.get(mViewPager.getCurrentItem()).setAllSelected(true, false);
        mFileBrowsers.get(mViewPager.getCurrentItem()).setEdit(false);
        if (mFileBrowsers.get(mViewPager.getCurrentItem()).isRoot()) {
            mFileBrowsers.get(mViewPager.getCurrentItem()).showDiskView();
        } else {
            mFileBrowsers.get(mViewPager.getCurrentItem()).hideDiskView();
        }
    }

    /**
     * Clears both shared selections in HSApplication and the export flag, then leaves edit mode
     * and clears the browser's selection. The Cancel button, the back key in edit mode and
     * onResume all call it.
     */
    private void cancel() {
        if (HSApplication.getInstance().getmDataForOperation() != null && HSApplication.getInstance().getmDataForOperation().getFileItems().size() > 0) {
            HSApplication.getInstance().clearFileItem();
        }
        if (HSApplication.getInstance().getCloudData() != null &&
                HSApplication.getInstance().getCloudData().size() > 0) {
            HSApplication.getInstance().clearCloudData();
        }
        HSApplication.isExport = false;
        isEdit = false;
        tvSort.setEnabled(true);
        lloperation.setVisibility(View.GONE);
        llVerticalOperation.setVisibility(View.GONE);
        mTitleHeader.setVisibility(View.VISIBLE);
        mSelectHeader.setVisibility(View.GONE);
        mEditFooter.setVisibility(View.GONE);
        mViewPager.setScroll(false);
        mFileBrowsers.get(mViewPager.getCurrentItem()).setAllSelected(true, false);
        mFileBrowsers.get(mViewPager.getCurrentItem()).setEdit(false);
        isSelectAll = false;
        selectall.setText(getString(R.string.select_all));
        isShare = false;
    }

    /**
     * Request code 1 (location selector) and the image detail code reload on RESULT_OK. Codes 5003
     * and 5004 return a storage tree grant: the permission is persisted, the URI is saved, and the
     * interrupted delete or rename resumes. data must be non-null with RESULT_OK.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    refresh();
                }
                break;
            case HSImageDetailActivity.IMG_DETAIL:
                if (resultCode == Activity.RESULT_OK) {
                    refresh();
                }
                break;
            case 5003:
                if (resultCode == Activity.RESULT_OK) {
                    Uri treeUri = data.getData();

                    int takeFlags = data.getFlags();
                    // Only the read and write grant bits survive the mask, the only flags
                    // takePersistableUriPermission accepts; any other bits in the result flags are
                    // dropped.
                    takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    getContentResolver().takePersistableUriPermission(treeUri, takeFlags);

                    JalvoraSharedPreference.getInstance().setDiskUri(treeUri.toString());

                    deleteLocalFile();
                }
                break;
            case 5004:
                if (resultCode == Activity.RESULT_OK) {
                    Uri treeUri = data.getData();

                    int takeFlags = data.getFlags();
                    takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    getContentResolver().takePersistableUriPermission(treeUri, takeFlags);

                    JalvoraSharedPreference.getInstance().setDiskUri(treeUri.toString());
                    fileHelper.rename(newName, true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Finds the list row whose item matches path and returns its index, or -1. Cloud rows compare
     * fileUrl; H100 and other rows compare the file path. W100 rows compare path with the file
     * path prefixed by the download URL, or by the thumbnail URL on new firmware. absListView must
     * be set.
     */
    private int getIndex(String path) {
        for (int i = 0; i < absListView.getAdapter().getCount(); i++) {
            switch (mDeiviceList.get(mViewPager.getCurrentItem())) {
                case R.string.ezcloud://EZcloud
                    if (path.equals(((Map) absListView.getAdapter().getItem(i)).get("fileUrl").toString())) {
                        return i;
                    }
                    break;
                case R.string.h100://H100
                    String h100Token = ToolUtils.getH100Token();
                    String h100SavePath = (String) SharedPreferencesUtil.getParam(this, "saveGatewayHttp", "");
                    String h100FileUrl = h100SavePath + "/rest/1.0/file?access_token=" + h100Token + "&action=download&path=";
                    String h100ThumbUrl = h100SavePath + "/rest/1.1/file?access_token=" + h100Token + "&action=get_thumbnail&quality=1&path=";
                    boolean h100IsNewVersion = HSW100Util.isNewVersion(this);
                    if (h100IsNewVersion) {
                        h100FileUrl = h100ThumbUrl;
                    }
                    if (path.equals(((HSFileItemForOperation) absListView.getAdapter().getItem(i)).getFileItem().getFilePath())) {
                        return i;
                    }
                    break;
                case R.string.w100://W100
                    String token = (String) SharedPreferencesUtil.getParam(this, "w100AccessToken", "");
                    String savePath = (String) SharedPreferencesUtil.getParam(this, "saveGatewayHttp", "");
                    String fileUrl = savePath + "/rest/1.0/file?access_token=" + token + "&action=download&path=";
                    boolean isNewVersion = HSW100Util.isNewVersion(this);
                    if (isNewVersion) {
                        fileUrl = savePath + "/rest/1.1/file?access_token=" + token + "&action=get_thumbnail&quality=1&path=";
                    }
                    if (path.equals(fileUrl + ((HSFileItemForOperation) absListView.getAdapter().getItem(i)).getFileItem().getFilePath())) {
                        return i;
                    }
                    break;
                default:
                    if (path.equals(((HSFileItemForOperation) absListView.getAdapter().getItem(i)).getFileItem().getFilePath())) {
                        return i;
                    }
                    break;

            }
        }
        return -1;
    }


    /**
     * Back key. It closes the upload menu if open; in edit mode it only leaves edit mode.
     * Otherwise it goes up one folder, or at the root returns the page index, resets the browser's
     * back state, cancels the long connection and finishes. Apart from closing the menu it returns
     * false, and super.onKeyDown is never reached for back.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mPopMenu != null && mPopMenu.isShowing()) {
                mPopMenu.hide();
                return true;
            }
            if (mFileBrowsers.get(mViewPager.getCurrentItem()).getEdit() || isEdit) {
                cancel();
                return false;
            }
            cancel();
            if (!mFileBrowsers.get(mViewPager.getCurrentItem()).isRoot()) {
                mFileBrowsers.get(mViewPager.getCurrentItem()).goBack();
            } else {
                Intent intent = new Intent();
                intent.putExtra("currentItem", mViewPager.getCurrentItem());
                setResult(Activity.RESULT_OK, intent);
                mFileBrowsers.get(mViewPager.getCurrentItem()).setBackState();
                HSLongConnectOKHttp.getInstance().cancel();

                doFinish();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Finishes, then removes the share download cache.
     */
    private void doFinish() {
        finish();
        FileUtil.deleteDirectory(downloadDir);
    }

    /**
     * Unregisters from EventBus, matching the register in onCreate, and stops the H100 long
     * connection.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        HSH100Util.stopLongConnect();
    }

    /**
     * Enables or disables every button in both footers. Move is hidden for categories other than
     * all files and for devices other than H100 and W100; this method only hides it, and the edit
     * handlers make it visible.
     */
    private void setEnabled(boolean enabled) {
        tvShare1.setEnabled(enabled);
        tvCopy1.setEnabled(enabled);
        tvDelete1.setEnabled(enabled);
        imgShare1.setEnabled(enabled);
        imgCopy1.setEnabled(enabled);
        imgDelete1.setEnabled(enabled);

        llShare1.setEnabled(enabled);
        llCopy1.setEnabled(enabled);

        llMove1.setEnabled(enabled);
        imgMove1.setEnabled(enabled);
        tvMove.setEnabled(enabled);
        if (inx != 0) {
            llMove1.setVisibility(View.GONE);
            moveLine.setVisibility(View.GONE);
        } else {
            if (currentId != R.string.h100 && currentId != R.string.w100) {
                llMove1.setVisibility(View.GONE);
                moveLine.setVisibility(View.GONE);
            }
        }
        llDelete1.setEnabled(enabled);

        tvShare2.setEnabled(enabled);
        tvCopy2.setEnabled(enabled);
        tvDelete2.setEnabled(enabled);
        imgShare2.setEnabled(enabled);
        imgCopy2.setEnabled(enabled);
        imgDelete2.setEnabled(enabled);

        llShare2.setEnabled(enabled);
        llCopy2.setEnabled(enabled);
        llDelete2.setEnabled(enabled);
    }

    /**
     * Browsers report the selection count here, and zero disables the footers. In edit mode,
     * images use the vertical footer and other categories the horizontal one, with copy relabelled
     * when exporting. Above nine selected images the share button is greyed and made unclickable,
     * matching the nine-item limit in the click handler.
     */
    @Override
    public void SendMessageSelectCount(int count) {
        if (count > 0) {
            setEnabled(true);
        } else {
            setEnabled(false);
        }
        if (mFileBrowsers.get(mViewPager.getCurrentItem()).getEdit()) {
            mTitleHeader.setVisibility(View.GONE);
            mSelectHeader.setVisibility(View.VISIBLE);
            mEditFooter.setVisibility(View.VISIBLE);
            tvSort.setEnabled(false);
            if (inx == 1) {
                lloperation.setVisibility(View.GONE);
                llVerticalOperation.setVisibility(View.VISIBLE);
            } else {
                llVerticalOperation.setVisibility(View.GONE);
                lloperation.setVisibility(View.VISIBLE);
                if (HSApplication.isExport) {
                    tvCopy1.setText(getString(R.string.export));
                } else {
                    tvCopy1.setText(getString(R.string.copy_to));

                }
            }
            mViewPager.setScroll(false);
            mFileBrowsers.get(mViewPager.getCurrentItem()).hideDiskView();
        }
        selectcount.setText(getString(R.string.selected) + "(" + count + ")");
        selectCount = count;
        if (inx == 1) {
            if (count > 9) {
                ivShare.setImageResource(R.mipmap.share_dis);
                tvShare.setTextColor(getResources().getColor(R.color.dis_text));
                llShare1.setClickable(false);
            } else {
                ivShare.setImageResource(R.mipmap.share);
                tvShare.setTextColor(getResources().getColor(R.color.black));
                llShare1.setClickable(true);
            }
        }
    }
    /**
     * isHide true hides sort, more and search. Otherwise edit shows except on W100 and H100 pages,
     * more and search stay hidden, and the category layout is applied again. Both cached scroll
     * views are cleared so the next touch searches again.
     */
    @Override
    public void shouldHideView(boolean isHide) {
        if (isHide) {
            rlSortView.setVisibility(View.GONE);
            imgMore.setVisibility(View.GONE);
            search.setVisibility(View.GONE);
        } else {
            currentItem = mDeiviceList.get(mViewPager.getCurrentItem());
            if (currentItem == R.string.w100 || currentItem == R.string.h100) {
                imgMore.setVisibility(View.GONE);
                edit.setVisibility(View.GONE);
            } else {
                imgMore.setVisibility(View.GONE);
                edit.setVisibility(View.VISIBLE);
            }
            search.setVisibility(View.GONE);
            setGrayView();
        }
        recyclerView = null;
        absListView = null;
    }

    /**
     * -100 means loading, and the sort row shows loading_data. Otherwise the row shows only for
     * video, music and documents that have items. On all-files pages the label shows capacity for
     * local, U disk and the cloud root and a count elsewhere, for example file_total with 12.
     */
    @Override
    public void setFileCount(int count) {
        if (count == -100) {
            rlSortView.setVisibility(View.VISIBLE);
            tvFileType.setText(getString(R.string.loading_data));
            return;
        }
        if (count > 0 && inx != 1 && inx != 0) {
            rlSortView.setVisibility(View.VISIBLE);
        } else {
            rlSortView.setVisibility(View.GONE);
        }
        String text = null;
        switch (inx) {
            case 0:
                switch (mDeiviceList.get(mViewPager.getCurrentItem())) {
                    case R.string.ezcloud:
                        if (mFileBrowsers.get(mViewPager.getCurrentItem()).isRoot()) {
                            text = ToolUtils.getCloudCapacity();
                        } else
                            text = getString(R.string.file_total, count);
                        break;
                    case R.string.local:
                        text = ToolUtils.getLocalCapacity();
                        break;
                    case R.string.udisk:
                        text = ToolUtils.getUDiskCapacity();
                        break;
                    default:
                        text = getString(R.string.file_total, count);
                }
                break;
            case 1:
                text = getString(R.string.image_total, count);
                break;
            case 2:
                text = getString(R.string.video_total, count);
                break;
            case 3:
                text = getString(R.string.music_total, count);
                break;
            case 4:
                text = getString(R.string.doc_total, count);
                break;
        }
        tvFileType.setText(text);
    }

    /**
     * Makes the more button clickable only when editing is allowed.
     */
    @Override
    public void editDisable(boolean disable) {
        imgMore.setClickable(!disable);
    }

    /**
     * Empty titles are ignored; others get a fixed pixel width before being shown.
     */
    @Override
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setWidth(618);
            tvTitle.setText(title);
        }

    }

    /**
     * Stored for the New folder action, which reads its path, so a browser must report a path
     * before New folder is used.
     */
    @Override
    public void sendFilePath(HSFileItem fileItem) {
        this.fileItem = fileItem;
    }

    /**
     * Cloud folder id used by createFolder.
     */
    @Override
    public void sendCloudPath(long parentMenuId) {
        this.parentMenuId = parentMenuId;
    }

    /**
     * Data not yet received shows a cancelable loading dialog. Once everything has arrived, the
     * dialog closes and export mode starts with the same view state as exportData.
     */
    @Override
    public void sendAllDataIsReceive(boolean isReceive) {
        if (!isReceive) {
            DialogUtil.showCancelDialog(this, getString(R.string.data_loading), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtil.dialog.dismiss();
                }
            });
            return;
        }
        if (DialogUtil.dialog != null && DialogUtil.dialog.isShowing()) {
            DialogUtil.dialog.dismiss();
        }
        isEdit = true;
        HSApplication.isExport = true;
        tvSort.setEnabled(false);
        lloperation.setVisibility(View.VISIBLE);
        mTitleHeader.setVisibility(View.GONE);
        mSelectHeader.setVisibility(View.VISIBLE);
        tvCopy1.setText(getString(R.string.export));
        llDelete1.setVisibility(View.GONE);
        copyLine.setVisibility(View.GONE);
        llMove1.setVisibility(View.GONE);
        moveLine.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Stops and drops any ShareImageUtil run when the screen is left.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (shareUtil != null) {
            shareUtil.stop();
            shareUtil = null;
        }
    }

    /**
     * Select file sharing
     */
    public void shareFile(int fileType) {
        // 1 shares images and 2 a video; other values do nothing.
        switch (fileType) {
            case 1:
                getSharePic();
                break;
            case 2:
                getShareVideo();
                break;
        }
    }


    /**
     * picture sharing
     */
    public void getSharePic() {
        // Only one share runs at a time. H100 images go to ShareImageUtil with their download
        // URLs, and local and U disk images share their paths directly. Cloud and W100 images are
        // first downloaded into downloadDir with a progress dialog, then shared by the SHAREPIC
        // handler. Non-image items are skipped, and a selection without images gives
        // select_no_pic_file_tip.
        if (!isShare) {
            isShare = true;
            isCancelPicShare = false;
            totalNum = 0;
            totalSize = 0;
            switch (mDeiviceList.get(mViewPager.getCurrentItem())) {
                case R.string.h100:
                     /* H100 */
                    if (fileItemsList.size() > 0) {
                        mShareFileNames = new ArrayList<String>();
                        mShareFilePaths = new ArrayList<String>();
                        List<HSFileItem> imgList = new ArrayList<HSFileItem>();
                        for (int i = 0; i < fileItemsList.size(); i++) {
                            try {
                                String filePath = fileItemsList.get(i).getFileItem().getFilePath();
                                if (HSTypeResource.get().isImageFile(fileItemsList.get(i).getFileItem().getExtraName())) {
                                    String fileName = fileItemsList.get(i).getFileItem().getFileName();
                                    // Local name: createNewFileName(downloadDir, name) first, then
                                    // the one-argument form at least once, and again while the
                                    // result is already queued in mShareFileNames.
                                    fileName = FileUtil.createNewFileName(downloadDir, fileName);
                                    do {
                                        fileName = FileUtil.createNewFileName(fileName);
                                    } while (mShareFileNames.contains(fileName));
                                    mShareFileNames.add(fileName);

                                    String encode = null;
                                    try {
                                        encode = URLEncoder.encode(filePath, "UTF-8");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    if (h100saveGateway != null && h100saveGateway.length() > 0) {
                                        mShareFilePaths.add(
                                                h100saveGateway +
                                                        "/rest/1.0/file?access_token=" + h100AccessToken + "&action=download&path=" + encode);
                                        totalSize += fileItemsList.get(i).getFileItem().getFileSize();

                                    } else {
                                        return;
                                    }
                                    String url = h100saveGateway +
                                            "/rest/1.0/file?access_token=" + h100AccessToken +
                                            "&action=download&path=" +
                                            encode;
                                    mShareFilePaths.add(url);
                                    fileItemsList.get(i).getFileItem().setFileUrl(url);
                                    imgList.add(fileItemsList.get(i).getFileItem());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (mShareFilePaths.size() > 0) {
                            // ShareImageUtil takes over from here, and its listener keeps isShare
                            // in step with the share.
                            shareUtil = new ShareImageUtil(this);
                            shareUtil.setListener(new ShareImageUtil.onShareListener() {
                                @Override
                                public void onFinish() {
                                    isShare = false;
                                }

                                @Override
                                public void onShare() {
                                    isShare = true;
                                }
                            });
                            shareUtil.checkAll(imgList);
                        } else {
                            isShare = false;
                            ToastUtil.showShortToast(R.string.select_no_pic_file_tip);
                        }
                    } else {
                        isShare = false;
                        ToastUtil.showShortToast(R.string.select_no_file_tip);
                    }
                    break;
                case R.string.local:
                case R.string.udisk:
                    if (fileItemsList.size() > 0) {
                        mShareFilePaths = new ArrayList<String>();
                        for (int i = 0; i < fileItemsList.size(); i++) {
                            if (HSTypeResource.get().isImageFile(fileItemsList.get(i).getFileItem().getExtraName())) {
                                mShareFilePaths.add(fileItemsList.get(i).getFileItem().getFilePath());
                            }
                        }
                        if (mShareFilePaths.size() > 0) {
                            SharePicToOther(mShareFilePaths);
                        } else {
                            isShare = false;
                            ToastUtil.showShortToast(R.string.select_no_pic_file_tip);
                        }
                    } else {
                        isShare = false;
                        ToastUtil.showShortToast(R.string.select_no_file_tip);
                    }
                    break;
                case R.string.ezcloud://EZcloud
                    if (cloudData.size() > 0) {
                        mShareFilePaths = new ArrayList<String>();
                        mShareFileNames = new ArrayList<String>();
                        for (int i = 0; i < cloudData.size(); i++) {
                            int menuFileType = Integer.valueOf(cloudData.get(i).get("menuFileType").toString());
                            String name = cloudData.get(i).get("name").toString();
                            String type = name.substring(name.lastIndexOf(".") + 1).toLowerCase();
                            String fileUrl = cloudData.get(i).get("fileUrl").toString();
                            long fileSize = Long.valueOf(cloudData.get(i).get("size").toString());
                            if (menuFileType == 2) {
                                if (HSTypeResource.get().isImageFile(type)) {
                                    mShareFilePaths.add(fileUrl);
                                    String fileName = name;
                                    fileName = FileUtil.createNewFileName(downloadDir, fileName);
                                    do {
                                        fileName = FileUtil.createNewFileName(fileName);
                                    } while (mShareFileNames.contains(fileName));
                                    mShareFileNames.add(fileName);
                                    totalSize += fileSize;
                                }

                            }
                        }
                        if (mShareFilePaths.size() > 0) {
                            // Cloud sizes are multiplied by 1024 before use as the progress total;
                            // for example, sizes 300 and 700 give 1024000.
                            totalSize = totalSize * 1024;
                            showDownloadDialog(mShareFilePaths.size());
                            downloadFile();
                        } else {
                            isShare = false;
                            ToastUtil.showShortToast(R.string.select_no_pic_file_tip);
                        }
                    } else {
                        isShare = false;
                        ToastUtil.showShortToast(R.string.select_no_file_tip);
                    }
                    break;
                case R.string.w100:
                    if (fileItemsList.size() > 0) {
                        mShareFileNames = new ArrayList<String>();
                        mShareFilePaths = new ArrayList<String>();
                        for (int i = 0; i < fileItemsList.size(); i++) {
                            try {
                                String filePath = fileItemsList.get(i).getFileItem().getFilePath();
                                if (HSTypeResource.get().isImageFile(fileItemsList.get(i).getFileItem().getExtraName())) {
                                    String fileName = fileItemsList.get(i).getFileItem().getFileName();
                                    fileName = FileUtil.createNewFileName(downloadDir, fileName);
                                    do {
                                        fileName = FileUtil.createNewFileName(fileName);
                                    } while (mShareFileNames.contains(fileName));
                                    mShareFileNames.add(fileName);

                                    String url = null;
                                    try {
                                        url = URLEncoder.encode(filePath, "UTF-8");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    if (saveGateway != null && saveGateway.length() > 0) {
                                        mShareFilePaths.add(
                                                saveGateway +
                                                        "/rest/1.0/file?access_token=" + w100AccessToken + "&action=download&path=" + url);
                                        totalSize += fileItemsList.get(i).getFileItem().getFileSize();

                                    } else {
                                        return;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (mShareFilePaths.size() > 0) {
                            showDownloadDialog(mShareFilePaths.size());
                            downloadFile();
                        } else {
                            isShare = false;
                            ToastUtil.showShortToast(R.string.select_no_pic_file_tip);
                        }
                    } else {
                        isShare = false;
                        ToastUtil.showShortToast(R.string.select_no_file_tip);
                    }
                    break;
            }
        } else {
            ToastUtil.showShortToast(R.string.share_cloud_img_tip);
        }
    }

    /**
     * Download progress dialog. Cancel sets the cancel flag, cancels the HTTP calls registered
     * under this activity and leaves edit mode. Retry restarts the whole list from the first file.
     */
    private void showDownloadDialog(int size) {
        sharePicDialog = new HSSharePicDialog(HSOfflineDownloadDirActivity.this, size);
        sharePicDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isShare = false;
                isCancelPicShare = true;
                HSOkHttp.getInstance().cancel(HSOfflineDownloadDirActivity.this);
                sharePicDialog.dismiss();
                cancel();
            }
        });
        sharePicDialog.setRetryBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sharePicDialog.showReDownload();
                downloadFile();
            }
        });
        sharePicDialog.show();
    }

    //下载
    private void downloadFile() {
        // Resets the counters and result lists, posts 0 progress and starts the first download;
        // doDownload then chains the rest. mShareFilePaths and mShareFileNames must be non-empty
        // and aligned by index.
        cloudCount = 0;
        failCount = 0;
        fileCompleteSize = 0;
        currentByte = 0;
        totalNum = mShareFilePaths.size();
        mDownloadFileNames = new ArrayList<>();

        mDownloadFilePaths = new ArrayList<>();
        sendProgress(cloudCount, fileCompleteSize);
        doDownload(mShareFilePaths.get(0), mShareFileNames.get(0));       
    }

    /**
     * Video sharing needs exactly one video in the selection; none or several, for example two
     * videos, show select_video_file_tip. Local and U disk share the path directly, while cloud,
     * W100 and H100 download the file first.
     */
    public void getShareVideo() {
        if (!isShare) {
            isShare = true;
            isCancelPicShare = false;
            totalNum = 0;
            totalSize = 0;
            switch (mDeiviceList.get(mViewPager.getCurrentItem())) {
                case R.string.local:
                case R.string.udisk:
                    if (fileItemsList.size() > 0) {
                        mShareFilePaths = new ArrayList<>();
                        for (int i = 0; i < fileItemsList.size(); i++) {
                            if (HSTypeResource.get().isVideoFile(fileItemsList.get(i).getFileItem().getExtraName())) {
                                mShareFilePaths.add(fileItemsList.get(i).getFileItem().getFilePath());
                            }
                        }
                        if (mShareFilePaths.size() == 1) {
                            ShareVideoToOther(mShareFilePaths.get(0));
                        } else {
                            isShare = false;
                            ToastUtil.showShortToast(R.string.select_video_file_tip);
                        }
                    } else {
                        isShare = false;
                        ToastUtil.showShortToast(R.string.select_no_file_tip);
                    }
                    break;
                case R.string.ezcloud:

                    if (cloudData.size() > 0) {
                        mShareFilePaths = new ArrayList<>();
                        mShareFileNames = new ArrayList<>();
                        for (int i = 0; i < cloudData.size(); i++) {
                            int menuFileType = Integer.valueOf(cloudData.get(i).get("menuFileType").toString());
                            String fileName = cloudData.get(i).get("name").toString();
                            String fileExtraName = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
                            String fileUrl = cloudData.get(i).get("fileUrl").toString();
                            Long fileSize = Long.valueOf(cloudData.get(i).get("size").toString());
                            if (menuFileType == 2) {
                                if (HSTypeResource.get().isVideoFile(fileExtraName)) {
                                    mShareFilePaths.add(fileUrl);
                                    mShareFileNames.add(FileUtil.createNewFileName(downloadDir, fileName));
                                    totalSize += fileSize;
                                }
                            }
                        }
                        if (mShareFilePaths.size() == 1) {
                            totalSize = totalSize * 1024;
                            showDownloadDialog(mShareFilePaths.size());
                            downloadFile();
                        } else {
                            isShare = false;
                            ToastUtil.showShortToast(R.string.select_video_file_tip);
                        }
                    } else {
                        isShare = false;
                        ToastUtil.showShortToast(R.string.select_no_file_tip);
                    }
                    break;
                case R.string.w100:
                    if (fileItemsList.size() > 0) {
                        mShareFileNames = new ArrayList<>();
                        mShareFilePaths = new ArrayList<>();

                        for (int i = 0; i < fileItemsList.size(); i++) {
                            String itemPath = fileItemsList.get(i).getFileItem().getFilePath();

                            if (HSTypeResource.get().isVideoFile(fileItemsList.get(i).getFileItem().getExtraName())) {
                                mShareFileNames.add(FileUtil.createNewFileName(downloadDir, fileItemsList.get(i).getFileItem().getFileName()));
                                String encodeItemPath = null;
                                try {
                                    encodeItemPath = URLEncoder.encode(itemPath, "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                if (saveGateway == null || saveGateway.length() <= 0) {
                                    return;
                                } else {
                                    mShareFilePaths.add(saveGateway + "/rest/1.0" + "/file?access_token=" + w100AccessToken + "&action=download&path=" + encodeItemPath);
                                    totalSize += fileItemsList.get(i).getFileItem().getFileSize();
                                }

                            }
                        }
                        if (mShareFilePaths.size() == 1) {
                            showDownloadDialog(mShareFilePaths.size());
                            downloadFile();
                        } else {
                            isShare = false;
                            ToastUtil.showShortToast(R.string.select_video_file_tip);
                        }
                    } else {
                        isShare = false;
                        ToastUtil.showShortToast(R.string.select_no_file_tip);
                    }
                    break;
                case R.string.h100:
                    if (fileItemsList.size() > 0) {
                        mShareFileNames = new ArrayList<>();
                        mShareFilePaths = new ArrayList<>();
                        for (int i = 0; i < fileItemsList.size(); i++) {
                            String itemPath = fileItemsList.get(i).getFileItem().getFilePath();
                            String encodeItemPath = null;
                            if (HSTypeResource.get().isVideoFile(fileItemsList.get(i).getFileItem().getExtraName())) {
                                mShareFileNames.add(FileUtil.createNewFileName(downloadDir, fileItemsList.get(i).getFileItem().getFileName()));
                                try {
                                    encodeItemPath = URLEncoder.encode(itemPath, "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                if (h100saveGateway == null || h100saveGateway.length() <= 0) {
                                    return;
                                } else {
                                    mShareFilePaths.add(h100saveGateway + "/rest/1.0" + "/file?access_token=" + h100AccessToken
                                            + "&action=download&path=" + encodeItemPath);
                                    totalSize += fileItemsList.get(i).getFileItem().getFileSize();
                                }
                            }
                        }
                        if (mShareFilePaths.size() == 1) {
                            showDownloadDialog(mShareFilePaths.size());
                            downloadFile();
                        } else {
                            isShare = false;
                            ToastUtil.showShortToast(R.string.select_video_file_tip);
                        }
                    } else {
                        isShare = false;
                        ToastUtil.showShortToast(R.string.select_no_file_tip);
                    }
                    break;
            }
        } else {
            ToastUtil.showShortToast(R.string.share_cloud_img_tip);
        }
    }

    /**
     * Shares the given images through a chooser, only while a share is active, then clears the
     * flag.
     */
    public void SharePicToOther(final ArrayList<String> downloadFilePaths) {
        if (isShare) {
            Intent intent = ShareImageUtil.makeShareIntent(downloadFilePaths);
            startActivity(Intent.createChooser(intent, getString(R.string.share)));

            isShare = false;
        }
    }

    /**
     * Shares one video file through a chooser. On API 24 and up a default-built VmPolicy, with no
     * checks enabled, replaces the current one, so sending a file URI does not trip the platform's
     * file URI exposure check.
     */
    public void ShareVideoToOther(String path) {
        if (isShare) {
            Intent shareIntent = new Intent();
            File videoFile = new File(path);
            if (Build.VERSION.SDK_INT >= 24) {
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(videoFile));
            shareIntent.setType("video/*");
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
            isShare = false;
        }
    }
    /**
     * Downloads one share file into downloadDir and chains the next at index cloudCount +
     * failCount, so files go one after another; with 3 files, a success then a failure start index
     * 2 next. Each finished file is recorded and added to the gallery. A null file in onFinish
     * records nothing and starts nothing.
     */
    public void doDownload(String url, String fileName) {
        KLog.e("dev doDownload: ", url + " " + fileName);
        HSOkHttp.getInstance().download(mContext, url, downloadDir, fileName, new DownloadResponseHandler() {
            @Override
            public void onFinish(File download_file) {
                if (download_file != null) {
                    KLog.e("devdownload", "onFinish: " + download_file.getPath() + "size：" + download_file.length());
                    cloudCount += 1;
                    currentByte = 0;
                    fileCompleteSize += download_file.length();
                    mDownloadFileNames.add(download_file.getName());
                    mDownloadFilePaths.add(download_file.getAbsolutePath());
                    FileUtil.updateGallery(download_file.getAbsolutePath());
                    if (!isCancelPicShare) {
                        sendProgress(cloudCount, fileCompleteSize);
                        int index = cloudCount + failCount;
                        if (index < totalNum) {
                            doDownload(mShareFilePaths.get(index), mShareFileNames.get(index));
                        }
                    } else {
                        HSOkHttp.getInstance().cancel(mContext);
                    }
                }
            }

            @Override
            public void onProgress(long currentBytes, long totalBytes) {
                if (!isCancelPicShare) {
                    // The running total is completed bytes plus the current file's bytes, updated
                    // only when the count grows. For example, 300 done plus 50 gives 350, which is
                    // 35 percent of 1000.
                    if (currentByte < currentBytes) {
                        currentByte = currentBytes;
                        filetmpSize = fileCompleteSize;
                        filetmpSize = filetmpSize + currentBytes;
                    }
                    sendProgress(cloudCount, filetmpSize);
                } else {
                    HSOkHttp.getInstance().cancel(mContext);
                }
            }

            @Override
            public void onFailure(String error_msg) {
                KLog.e("devdownload", "onFailure: " + error_msg);
                failCount += 1;
                currentByte = 0;
                if (!isCancelPicShare) {
                    sendProgress(cloudCount, fileCompleteSize);
                    int index = cloudCount + failCount;
                    if (index < totalNum) {
                        doDownload(mShareFilePaths.get(index), mShareFileNames.get(index));
                    }
                } else {
                    HSOkHttp.getInstance().cancel(mContext);
                }
            }

            @Override
            public void onProgressWithSpeed(long currentBytes, long totalBytes, long netSpeed) {
            }
        });
    }

    /**
     * Posts REFRESH_PROGRESS with the finished count.
     */
    public void sendProgress(int position) {
        Message msg = Message.obtain();
        msg.what = REFRESH_PROGRESS;
        msg.arg1 = position;
        mHandler.sendMessage(msg);
    }

    /**
     * The percent is rounded and capped at 100; for example, 1536 of 4096 is 37.5 and is sent as
     * 38. Nothing is posted while totalSize is 0, which avoids dividing by zero.
     */
    public void sendProgress(int num, long size) {
        if (totalSize != 0) {
            int progress = Math.round(((float) size) / ((float) totalSize) * 100);
            if (progress > 100) {
                progress = 100;
            }
            Message msg = new Message();
            msg.what = SHAREPIC;
            msg.arg1 = progress;
            msg.arg2 = num;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Acts on the first selected item by backup status: 0 starts protection, 1 or 5 asks to
     * confirm turning it off, 3 or 7 restores, and 2 does nothing.
     */
    private void operateProtectFile() {
        if (fileItemsList.size() > 1 && fileItemsList.size() == 0) {
            return;
        }
        if (fileItemsList.size() > 0) {
            final HSFileItem fileItem = fileItemsList.get(0).getFileItem();
            switch (fileItem.getDouble_backup_status()) {
                case 0:
                    sendProtectOneFileReq(fileItem.getFilePath());
                    break;
                case 1:
                case 5:
                    CustomDialog.Builder builder = new CustomDialog.Builder(HSOfflineDownloadDirActivity.this);
                    if (mContext == null) {
                        return;
                    }
                    builder.setTitle("");
                    builder.setMessage(String.format(mContext.getString(R.string.close_one_protect_tip), fileItem.getFileName()));
                    builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sendProtectCloseOneFileReq(fileItem.getFilePath());
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                    break;
                case 2:
                    break;
                case 3:
                case 7:
                    sendProtectRestroeOneFileReq(fileItem.getFilePath());
                    break;
            }
        }
    }


    //保护该文件并启动同步
    private void sendProtectOneFileReq(String path)
    {
        // Asks the H100 to protect the path with pair_backup and set_protect_file. Code 0 marks
        // the selected item as status 1 and reloads; any other code shows a failure toast. The
        // selection is cleared after every reply, and after a failure when a context exists.
        // Skipped without a gateway.
        if (ToolUtils.isEmpty(h100saveGateway))
        {
            return;
        }
        String pathUrlEncode = null;
        try
        {
            pathUrlEncode = URLEncoder.encode(path, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        Map<String, String> params = new HashMap<>();
        params.put("access_token", h100AccessToken);
        params.put("action", "pair_backup");
        params.put("set_protect_file", pathUrlEncode);
        HSH100OKHttp.getInstance().get(h100saveGateway + "/rest/1.1/config", params, new JsonResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, JSONObject response)
            {
                try
                {
                    int code = response.getInt("code");

                    if (code == 0)
                    {
                        if (fileItemsList.size() > 0)
                        {
                            fileItemsList.get(0).getFileItem().setDouble_backup_status(1);
                            refresh();
                        }
                        fileItemsList.clear();
                        ToastUtil.showShortToast(R.string.protect_file_start_success);
                    }
                    else
                    {
                        ToastUtil.showShortToast(R.string.protect_file_start_fail);
                    }
                    fileItemsList.clear();
                }
                catch (JSONException e)
                {
                    fileItemsList.clear();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString)
            {
                if (mContext != null)
                {
                    fileItemsList.clear();
                    HSH100Util.responseFailureProc(mContext, statusCode);
                }
            }
        });
    }

    // 关闭文件的双备份
    private void sendProtectCloseOneFileReq(String path)
    {
        // Same request with remove_protect_file; code 0 sets the item's status to 0 and reloads.
        if (ToolUtils.isEmpty(h100saveGateway))
        {
            return;
        }
        String pathUrlEncode = null;
        try
        {
            pathUrlEncode = URLEncoder.encode(path, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", h100AccessToken);
        params.put("action", "pair_backup");
        params.put("remove_protect_file", pathUrlEncode);
        HSH100OKHttp.getInstance().get(h100saveGateway + "/rest/1.1/config", params, new JsonResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, JSONObject response)
            {
                try
                {
                    int code = response.getInt("code");

                    if (code == 0)
                    {
                        if (fileItemsList.size() > 0)
                        {
                            fileItemsList.get(0).getFileItem().setDouble_backup_status(0);
                            refresh();
                        }
                    }
                    else
                    {
                        ToastUtil.showShortToast(R.string.protect_file_close_fail);
                    }
                    fileItemsList.clear();
                }
                catch (JSONException e)
                {
                    fileItemsList.clear();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString)
            {
                if (mContext != null)
                {
                    fileItemsList.clear();
                    HSH100Util.responseFailureProc(mContext, statusCode);
                }
            }
        });
    }

    // 文件恢复
    private void sendProtectRestroeOneFileReq(String path)
    {
        // Restore with recover_protect_file, reading the token and gateway again first. Code 0
        // reloads. Code 1 reports a name conflict with the device's path and offers merge or
        // rename. Other codes clear the selection with a failure toast. The dialog is built only
        // while restoreDiaog is null, so repeated replies do not stack dialogs.
        String mAccessToken = ToolUtils.getH100Token();
        h100saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (ToolUtils.isEmpty(h100saveGateway))
        {
            return;
        }

        String pathUrlEncode = null;
        try
        {
            pathUrlEncode = URLEncoder.encode(path, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("action", "pair_backup");
        params.put("recover_protect_file", pathUrlEncode);

        HSH100OKHttp.getInstance().get(h100saveGateway + "/rest/1.1/config", params, new JsonResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, JSONObject response)
            {
                try
                {
                    int code = response.getInt("code");

                    if (code == 0)
                    {
                        if (fileItemsList != null)
                        {
                            refresh();
                            fileItemsList.clear();
                        }
                        ToastUtil.showShortToast(R.string.protect_file_restore_success);
                    }
                    else if (code == 1)
                    {
                        if (response.getString("path") != null)
                        {
                            protect_restore_rename_file_path = response.getString("path");
                        }

                        String fileName = protect_restore_rename_file_path.substring(protect_restore_rename_file_path.lastIndexOf("/") + 1);

                        if (restoreDiaog == null)
                        {
                            restoreDiaog = new CustomDialog.Builder(mContext);
                            restoreDiaog.setMessage(String.format(mContext.getString(R.string.protect_file_restore_tip), "", fileName));
                            restoreDiaog.setCancleAble(true);
                            restoreDiaog.setCancelListener(new DialogInterface.OnCancelListener()
                            {
                                @Override
                                public void onCancel(DialogInterface dialog)
                                {
                                    dialog.dismiss();
                                    restoreDiaog = null;
                                }
                            });

                            restoreDiaog.setNegativeButton(mContext.getString(R.string.protect_file_restore_rename_combin), new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            // Merge uses the selected item's path.
                                            sendProtectMergeFileReq(fileItemsList.get(0).getFileItem().getFilePath());
                                        }
                                    });

                                    dialog.dismiss();
                                    restoreDiaog = null;
                                }
                            });
                            restoreDiaog.setPositiveButton(R.string.rename, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {

                                    // marks the following rename as part of a protected-file restore
                                    protect_rename_tag = 10001;

                                    // The original path is saved before the item is pointed at the
                                    // conflicting path with status 0. rename() then opens the
                                    // dialog, and a successful renameH100File posts
                                    // PROTECT_RENAME_SUCCESS so the handler restores the saved
                                    // path.
                                    protect_restore_file_path = fileItemsList.get(0).getFileItem().getFilePath();

                                    if (fileItemsList.size() > 0)
                                    {
                                        String fileName = protect_restore_rename_file_path.substring(protect_restore_rename_file_path.lastIndexOf("/") + 1);
                                        fileItemsList.get(0).getFileItem().setFileName(fileName);
                                        fileItemsList.get(0).getFileItem().setDouble_backup_status(0);
                                        fileItemsList.get(0).getFileItem().setFilePath(protect_restore_rename_file_path);
                                    }
                                    rename();
                                    dialog.dismiss();
                                    restoreDiaog = null;
                                }
                            });
                            restoreDiaog.create().show();
                        }

                    }
                    else
                    {
                        fileItemsList.clear();
                        ToastUtil.showShortToast(R.string.protect_file_restore_fail);
                    }
                }
                catch (JSONException e)
                {
                    fileItemsList.clear();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString)
            {
                if (mContext != null)
                {
                    HSH100Util.responseFailureProc(mContext, statusCode);
                    fileItemsList.clear();
                }
            }
        });
    }

    //合并文件
    private void sendProtectMergeFileReq(String path)
    {
        // Merges with merge_protect_file. Code 0 reloads when a selection exists, and the
        // selection is cleared after the reply.
        if (ToolUtils.isEmpty(h100saveGateway))
        {
            return;
        }
        String pathUrlEncode = null;
        try {
            pathUrlEncode = URLEncoder.encode(path, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", h100AccessToken);
        params.put("action", "pair_backup");
        params.put("merge_protect_file", pathUrlEncode);
        HSH100OKHttp.getInstance().get(h100saveGateway + "/rest/1.1/config", params, new JsonResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, JSONObject response)
            {
                try
                {
                    int code = response.getInt("code");
                    if (code == 0)
                    {
                        if (fileItemsList.size() > 0)
                        {
                            refresh();
                        }
                        ToastUtil.showShortToast(R.string.protect_file_restore_success);
                    }
                    else
                    {
                        ToastUtil.showShortToast(R.string.protect_file_restore_fail);
                    }
                    fileItemsList.clear();
                }
                catch (JSONException e)
                {
                    fileItemsList.clear();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString)
            {
                if (mContext != null)
                {
                    fileItemsList.clear();
                    HSH100Util.responseFailureProc(mContext, statusCode);
                }
            }
        });
    }

    //获取失败文件的状态
    private void getFileErrorStatusReq(final HSFileItemForOperation hsFileItemForOperation)
    {

        // Asks the H100 why a backup failed (get_fail_file) and shows a dialog by file_status.
        // 101, 103 and 105 show the space message with "1", and 102, 104 and 106 show it with "2".
        // 107 and 108 show a conflict offering a merge into dest or a rename of source; other
        // statuses show nothing.
        if (ToolUtils.isEmpty(h100saveGateway))
        {
            return;
        }
        String filePath = null;
        try {
            filePath = URLEncoder.encode(hsFileItemForOperation.getFileItem().getFilePath(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", h100AccessToken);
        params.put("action", "get_fail_file");
        params.put("path", filePath);
        HSH100OKHttp.getInstance().get(h100saveGateway + "/rest/1.1/file", params, new JsonResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, JSONObject response)
            {
                try
                {
                    int code = response.getInt("file_status");
                    final String source = response.getString("source");
                    final String dest = response.getString("dest");

                    if (restoreDiaog == null)
                    {
                        restoreDiaog = new CustomDialog.Builder(mContext);
                    }

                    restoreDiaog.setCancelListener(new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            dialog.dismiss();
                            restoreDiaog = null;
                        }
                    });
                    restoreDiaog.setCancleAble(true);
                    switch (code)
                    {
                        case 101:
                        case 103:
                        case 105:
                            restoreDiaog.setMessage(String.format(mContext.getString(R.string.protect_file_not_enough_sapce), "1"));
                            restoreDiaog.setPositiveButton(mContext.getString(R.string.known_all_data_on_disk), new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                    restoreDiaog = null;
                                }
                            });
                            restoreDiaog.create().show();
                            break;
                        case 102:
                        case 104:
                        case 106:
                            restoreDiaog.setMessage(String.format(mContext.getString(R.string.protect_file_not_enough_sapce), "2"));
                            restoreDiaog.setPositiveButton(mContext.getString(R.string.known_all_data_on_disk), new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                    restoreDiaog = null;
                                }
                            });
                            restoreDiaog.create().show();
                            break;
                        case 107:
                            restoreDiaog.setMessage(String.format(mContext.getString(R.string.protect_file_restore_tip), "1", source.substring(source.lastIndexOf("/") + 1)));
                            restoreDiaog.setNegativeButton(mContext.getString(R.string.protect_file_restore_rename_combin), new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            sendProtectMergeFileReq(dest);
                                        }
                                    });

                                    dialog.dismiss();
                                    restoreDiaog = null;
                                }
                            });
                            restoreDiaog.setPositiveButton(R.string.rename, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {

                                    // Rename of a failed item: the copy from onFileErrorClick
                                    // becomes the only selection, pointed at source with status 0,
                                    // and dest is saved so the restore continues after the rename.
                                    protect_rename_tag = 10001;

                                    fileItemsList.clear();
                                    fileItemsList.add(hsFileItemForOperation);
                                    protect_restore_file_path = dest;
                                    fileItemsList.get(0).getFileItem().setFilePath(source);
                                    String sFileName = source.substring(source.lastIndexOf("/") + 1);
                                    fileItemsList.get(0).getFileItem().setFileName(sFileName);
                                    fileItemsList.get(0).getFileItem().setDouble_backup_status(0);
                                    rename();
                                    dialog.dismiss();
                                    restoreDiaog = null;
                                }
                            });
                            restoreDiaog.create().show();
                            break;
                        case 108:
                            restoreDiaog.setMessage(String.format(mContext.getString(R.string.protect_file_restore_tip), "2", source.substring(source.lastIndexOf("/") + 1)));
                            restoreDiaog.setNegativeButton(mContext.getString(R.string.protect_file_restore_rename_combin), new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            sendProtectMergeFileReq(dest);
                                        }
                                    });

                                    dialog.dismiss();
                                    restoreDiaog = null;
                                }
                            });
                            restoreDiaog.setPositiveButton(R.string.rename, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {

                                    protect_rename_tag = 10001;

                                    fileItemsList.clear();
                                    fileItemsList.add(hsFileItemForOperation);
                                    protect_restore_file_path = dest;
                                    fileItemsList.get(0).getFileItem().setFilePath(source);
                                    String sFileName = source.substring(source.lastIndexOf("/") + 1);
                                    fileItemsList.get(0).getFileItem().setFileName(sFileName);
                                    fileItemsList.get(0).getFileItem().setDouble_backup_status(0);
                                    rename();
                                    dialog.dismiss();
                                    restoreDiaog = null;
                                }
                            });
                            restoreDiaog.create().show();
                            break;
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString)
            {
                if (mContext != null)
                {
                    HSH100Util.responseFailureProc(mContext, statusCode);

                }
            }
        });
    }

    /**
     * 更多操作弹窗及其菜单项的点击处理
     *
     * @param view
     */
    @OnClick({R.id.img_more})
    @Override
    public void onClick(View view) {
        // Handles the more button and the popup rows, which register this activity as their
        // listener. The popup is built again on every tap, so isShowing() is false there and it
        // drops down below imgMore.
        switch (view.getId()) {
            //添加
            case R.id.img_more:
                // On an all-files W100 or H100 page, the browser's mkDirs runs before the popup
                // appears.
                currentItem = mDeiviceList.get(mViewPager.getCurrentItem());
                if (inx == 0 && currentItem == R.string.w100) {
                    HSWDeviceFileBrowser wDeviceFileBrowser = ((HSWDeviceFileBrowser) mFileBrowsers.get(mViewPager.getCurrentItem()));
                    wDeviceFileBrowser.mkDirs();

                } else if (inx == 0 && (currentItem == R.string.h100)) {
                    if (h100IsNewVersion) {
                        HSH100AllBaseBrowser h100AllBaseBrowser = ((HSH100AllBaseBrowser) mFileBrowsers.get(mViewPager.getCurrentItem()));
                        h100AllBaseBrowser.mkDirs();
                    } else {
                        HSH100FileBrowser h100oldFileBrowser = ((HSH100FileBrowser) mFileBrowsers.get(mViewPager.getCurrentItem()));
                        h100oldFileBrowser.mkDirs();
                    }
                }

                //这个图标，每个浏览模式都可以设置的
                View windowView = getLayoutInflater().inflate(R.layout.pupuwindow_more_operate, null);
                moreOperatePop = new PopupWindow(windowView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                TextView tvMultiple_choice = windowView.findViewById(R.id.tvMultiple_choice);
                TextView tvTask = windowView.findViewById(R.id.tv_list);

                TextView tvUpload = windowView.findViewById(R.id.tvUpload);
                TextView tvNewFolder = windowView.findViewById(R.id.tvNewFolder);
                ImageView imgUpload = windowView.findViewById(R.id.imgUpload);
                LinearLayout llNewFolder = (LinearLayout) windowView.findViewById(R.id.llNewFolder);
                View folderLine = windowView.findViewById(R.id.folderLine);

                tvUpload.setOnClickListener(this);
                tvMultiple_choice.setOnClickListener(this);
                llNewFolder.setOnClickListener(this);
                tvTask.setOnClickListener(this);

                // New folder is offered only on all-files W100 and H100 pages.
                if (inx == 0 && currentItem == R.string.w100) {
                    llNewFolder.setVisibility(View.VISIBLE);
                    folderLine.setVisibility(View.VISIBLE);
                } else if (inx == 0 && (currentItem == R.string.h100)) {
                    llNewFolder.setVisibility(View.VISIBLE);
                    folderLine.setVisibility(View.VISIBLE);
                } else {
                    llNewFolder.setVisibility(View.GONE);
                    folderLine.setVisibility(View.GONE);
                }

                //硬盘只读状态，过滤操作（主要是添加、上传、多选-移动、复制）
                if (HSApplication.mH100PathStack.size() > 0) {
                    // With the H100 path stack non-empty, upload and new folder are greyed when
                    // the disk is read-only or when the top folder on the stack has file_attr 4 or
                    // 6 or backup status 2, 3, 6 or 7.
                    HSFileItem currentpathItem = HSApplication.mH100PathStack.peek();
                    if ((diskListBean != null && diskListBean.getStatus().equals(Constants.DISK_STATUS_ONLY_READ)) || currentpathItem.getFile_attr() == 4 || currentpathItem.getFile_attr() == 6
                            || currentpathItem.getDouble_backup_status() == 2 || currentpathItem.getDouble_backup_status() == 3
                            || currentpathItem.getDouble_backup_status() == 6 || currentpathItem.getDouble_backup_status() == 7) {
                        tvUpload.setClickable(false);
                        tvUpload.setEnabled(false);
                        tvUpload.setTextColor(getResources().getColor(R.color.grey_999999));

                        llNewFolder.setClickable(false);
                        tvNewFolder.setEnabled(false);
                        imgUpload.setEnabled(false);
                        imgUpload.setImageResource(R.mipmap.new_dis);
                        tvNewFolder.setTextColor(getResources().getColor(R.color.grey_999999));
                    }
                }

                moreOperatePop.setOutsideTouchable(true);
                //设置PopupWindow是否出现多次的问题
                moreOperatePop.setFocusable(true);
                // A transparent background lets an outside touch dismiss the popup.
                moreOperatePop.setBackgroundDrawable(new ColorDrawable(0));

                if (moreOperatePop.isShowing()) {
                    moreOperatePop.dismiss();
                } else {
                    moreOperatePop.showAsDropDown(imgMore);
                }
                break;
            //新建文件夹
            case R.id.llNewFolder:
                if (moreOperatePop != null) {
                    moreOperatePop.dismiss();
                }
                // Creates the folder inside the directory last reported through sendFilePath.
                HSOfflineDownloadDirActivity.this.createFolder(fileItem.getFilePath());

                break;

            //上传
            case R.id.tvUpload:
                if (moreOperatePop != null) {
                    moreOperatePop.dismiss();
                }
                // On all-files pages only the current browser path is stored as the default upload
                // target; other categories start the upload manager.
                currentItem = mDeiviceList.get(mViewPager.getCurrentItem());
                if (inx == 0) {
                    if (currentItem == R.string.w100) {
                        HSWDeviceFileBrowser wDeviceFileBrowser = ((HSWDeviceFileBrowser) mFileBrowsers.get(mViewPager.getCurrentItem()));
                        HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH = wDeviceFileBrowser.getCurrentPath();
                    } else if (currentItem == R.string.h100) {
                        if (h100IsNewVersion) {
                            HSH100IAllBrowser h100IAllBrowser = ((HSH100IAllBrowser) mFileBrowsers.get(mViewPager.getCurrentItem()));
                            HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH = h100IAllBrowser.getCurrentPath();
                        } else {
                            HSH100FileBrowser h100FileBrowser = ((HSH100FileBrowser) mFileBrowsers.get(mViewPager.getCurrentItem()));
                            HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH = h100FileBrowser.getCurrentPath();
                        }
                    }
                } else
                    HSUploadFileManager.getInstance().startUploadFile(this, mPopMenu, mDeiviceList, currentItem);

                break;

            // Same entry into selection mode as the edit button.
            case R.id.tvMultiple_choice:
                if (moreOperatePop != null) {
                    moreOperatePop.dismiss();
                }
                setEnabled(false);
                tvSort.setEnabled(false);
                lloperation.setVisibility(View.VISIBLE);
                mTitleHeader.setVisibility(View.GONE);
                mSelectHeader.setVisibility(View.VISIBLE);
                mEditFooter.setVisibility(View.VISIBLE);
                mViewPager.setScroll(false);
                mFileBrowsers.get(mViewPager.getCurrentItem()).setEdit(true);
                mFileBrowsers.get(mViewPager.getCurrentItem()).hideDiskView();
                if (diskStatus != null && diskStatus.equals(Constants.DISK_STATUS_ONLY_READ)) {
                    llMove1.setVisibility(View.GONE);
                    llDelete1.setVisibility(View.GONE);
                    moveLine.setVisibility(View.GONE);
                    copyLine.setVisibility(View.GONE);
                } else {
                    llMove1.setVisibility(View.VISIBLE);
                    moveLine.setVisibility(View.VISIBLE);
                    llDelete1.setVisibility(View.VISIBLE);
                    copyLine.setVisibility(View.VISIBLE);
                }
                edit();
                break;
            case R.id.tv_list:
                if (moreOperatePop != null) {
                    moreOperatePop.dismiss();
                }
                // Opens the task list on the fragment held in HSApplication.CURRENT_TASK_FRAGMENT.
                Intent mIntent = new Intent(this, HSTaskManagerActivity.class);
                mIntent.putExtra("show_task_fragent", HSApplication.CURRENT_TASK_FRAGMENT);
                startActivity(mIntent);

        }

    }


    /**
     * Forwards load-progress events tagged "load_progress" to the current browser; other tags are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLoadProgress(HSLoadProgressBean bean) {
        if (bean.getLoadTag().equals("load_progress")) {
            HSFileBrowser fileBrowser = mFileBrowsers.get(mViewPager.getCurrentItem());
            fileBrowser.setLoadProgress(bean);
        }
    }

    /**
     * Reloads the current browser when an intent carries isChanged true.
     */
    private class DataChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            boolean isChanged = intent.getBooleanExtra("isChanged", false);
            Log.d("jwfdatachange", "onReceive: " + isChanged);
            if (isChanged) {
                refresh();
            }
        }
    }



    public Bundle getReenterState() {
        return mReenterState;
    }

    public void setReenterState(Bundle mReenterState) {
        this.mReenterState = mReenterState;
    }

    /**
     * Returning from a detail screen; the extras become the reenter state read by the
     * shared-element callback. With a grid, the position is shifted past headers and scrolled to,
     * and the enter transition waits for the next pre-draw so the target row exists. With a list,
     * a delete reloads first, then the row is found by path (or the returned position is used) and
     * selected after 100 ms unless strictly inside the visible range.
     */
    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        mReenterState = new Bundle(data.getExtras());
        int startingPosition = mReenterState.getInt("position", 0);
        if (data != null) {
            if (recyclerView != null) {
                List<Integer> headerposition = null;
                if (recyclerView.getAdapter() instanceof HSFileRecyclerAdapter) {
                    HSFileRecyclerAdapter mAdapter = (HSFileRecyclerAdapter) recyclerView.getAdapter();
                    headerposition = mAdapter.getHeaderPositionList();
                } else if (recyclerView.getAdapter() instanceof LocalRecyclerAdapter) {
                    LocalRecyclerAdapter mAdapter = (LocalRecyclerAdapter) recyclerView.getAdapter();
                    headerposition = mAdapter.getHeaderPositionList();
                } else if (recyclerView.getAdapter() instanceof HSH100ImageAdapter) {
                    HSH100ImageAdapter mAdapter = (HSH100ImageAdapter) recyclerView.getAdapter();
                    headerposition = mAdapter.getHeaderPositionList();
                }else if (recyclerView.getAdapter() instanceof HSH100FileRecycleAdapter){
                    HSH100FileRecycleAdapter mAdapter = (HSH100FileRecycleAdapter) recyclerView.getAdapter();
                    headerposition = mAdapter.getHeaderPositionList();
                }
                else {
                    HSFileRecyclerAdapter mAdapter = (HSFileRecyclerAdapter) recyclerView.getAdapter();
                    headerposition = mAdapter.getHeaderPositionList();
                }
                int i = 0;
                // Worked example: headers at [0, 4] and position 2. Header 0 moves it to 3, header
                // 4 lies after 3, so row 3 is scrolled to.
                while (i < headerposition.size() && headerposition.get(i) <= startingPosition) {
                    i++;
                    startingPosition++;
                }
                recyclerView.scrollToPosition(startingPosition);
                ActivityCompat.postponeEnterTransition(mContext);
                recyclerView.getViewTreeObserver()
                        .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                // The listener removes itself so the postponed transition is
                                // started only once.
                                recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                                recyclerView.requestLayout();
                                ActivityCompat.startPostponedEnterTransition(mContext);
                                return true;
                            }
                        });
            } else if (absListView != null) {
                final int finalPosition;
                boolean isDelete = data.getBooleanExtra("isDelete", false);
                if (isDelete) {
                    refresh();
                }
                String path;
                path = data.getStringExtra("pic_path");
                // H100 pages send the path under H100_pic_path instead of pic_path.
                if (mDeiviceList.get(mViewPager.getCurrentItem()).equals(R.string.h100)) {
                    path = data.getStringExtra("H100_pic_path");
                }

                if (!TextUtils.isEmpty(path) && getIndex(path) != -1) {
                    finalPosition = getIndex(path);
                } else {
                    finalPosition = startingPosition;
                }

                absListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (absListView == null) {
                            findVisibleAbsListView();
                        }
                        if (absListView != null) {
                            int firstVisiblePostion = absListView.getFirstVisiblePosition();
                            int lastVisiblePostion = absListView.getLastVisiblePosition();
                            // Example: with visible rows 10 to 20, target 10 is selected again
                            // because matching either end counts, while target 15 is left alone.
                            if (finalPosition <= firstVisiblePostion || finalPosition >= lastVisiblePostion) {
                                absListView.setSelection(finalPosition);
                            }
                            KLog.e("cym onActivityResult: ", "absListView" + finalPosition +" " + firstVisiblePostion+ " " + lastVisiblePostion);
                        }

                    }
                }, 100);

            }
        }
    }

    @Override
    public void moreFileOnClick(final Map<String, Object> fileItems) {




    }

    @Override
    public void quitEdit() {

    }
}
