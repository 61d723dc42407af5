package com.jalvora.histor.ui.activities;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewpager.widget.PagerAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSDeleteManager;
import com.jalvora.histor.filesmodel.h100i.HSUnloadDataManager;
import com.jalvora.histor.interfaces.AllIView;
import com.jalvora.histor.interfaces.IDiskMoreOnClick;
import com.jalvora.histor.interfaces.IDiskStatusChange;
import com.jalvora.histor.interfaces.IFileMoreOnClick;
import com.jalvora.histor.interfaces.IViewChange;
import com.jalvora.histor.interfaces.OnFileErrorItemClickListener;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.transferlist.internalcopy.HSUploadFileManager;
import com.jalvora.histor.ui.filebrowser.HSFileBrowser;
import com.jalvora.histor.ui.filebrowser.h100i.HSH100IAllBrowser;
import com.jalvora.histor.ui.view.HSDeleteDialog;
import com.jalvora.histor.ui.view.HSSharePicDialog;
import com.jalvora.histor.ui.view.HSViewPager;
import com.jalvora.histor.ui.view.LoadingDialog;
import com.jalvora.histor.ui.view.UploadSpringPop.PopMenu;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.HSW100Util;
import com.jalvora.histor.utils.HandlerUtils;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.StringDeviceUitl;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.jalvora.histor.utils.UmAppUtil;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 文件列表界面
 */

public class HSFileActivity extends Activity implements IViewChange, AllIView, IDiskStatusChange, View.OnClickListener, IDiskMoreOnClick, IFileMoreOnClick, OnFileErrorItemClickListener, HSUnloadDataManager.OnDataUpdate, HSDeleteManager.IDeleteListener, HandlerUtils.OnReceiveMessageListener{
    /**
     * This is static and copied into HSApplication.mDeiviceList in onCreate. Every instance of
     * this activity shares it, and the last onCreate overwrites it.
     */
    public static ArrayList<Integer> mDeiviceList;
    public static int currentItem;
    /**
     * Indexed by pager position. Code throughout looks up the active browser with
     * mViewPager.getCurrentItem().
     */
    public ArrayList<HSFileBrowser> mFileBrowsers = new ArrayList<HSFileBrowser>();
    public ImageView edit;
    private FrameLayout returnTarget;
    @BindView(R.id.ll_new_vertical_operation)
    LinearLayout llNewVerticalOperation;
    private ArrayList<String> mShareFilePaths;
    private ArrayList<String> mDownloadFilePaths;
    private int totalNum;
    private String w100AccessToken;
    private String saveGateway;
    private LinearLayout linearLayout;
    private ImageView iv_nav_indicator;
    private RelativeLayout mSelectHeader, mTitleHeader, layout_progress;
    private TextView cancel, selectall, selectcount, mCount, tvTitle;
    private TextView tvMove;
    private TextView tvFormat;
    private ImageView imgMove1;
    private View mEditFooter;
    private View llRight;
    private TextView mBack;
    private ProgressBar progressBar;
    private ImageView mMusic;
    private ImageView mCancel;
    private LinearLayout llRename, llCut, llDelete, llCopy, llShare;
    private View llShare1, llCopy1, llMove1, llDelete1;
    private View llShare2, llCopy2, llDelete2,llDownload2, llAdd2, llMore2;
    private TextView tvShare, tvShare1, tvCopy1, tvDelete1, tvShare2, tvCopy2, tvDelete2,tvDownload2;
    private ImageView ivShare, imgShare1, imgCopy1, imgDelete1, imgShare2, imgCopy2, imgDelete2,imgDownload2;
    private LinearLayout mLinearTopNavi;
    private LinearLayout llNavi, llDiskRootPath;
    private HorizontalScrollView mTopNaviScroll;
    private View llVerticalOperation;
    private View rlDiskStatus;
    private int screenWidth;
    private ImageView search;
    private HSViewPager mViewPager;

    private View shareLine,copyLine;

    private HSDeleteDialog delDialog;

    private boolean h100IsNewVersion;
    private PopMenu mPopMenu;
    private int currentId;
    private HSH100IAllBrowser mH100IAllBrowser;
    private Activity mContext;
    private View llSortName, llSortTime;
    private TextView tvSortName, tvSortTime;
    private ImageView imgSortName, imgSortTime;
    private boolean h90Device;
    private EditText editText;
    private boolean fromBaby;
    private String babyAblumId;
    private int bt;
    private boolean fromSearch;
    private TextView tvFileType, tvSort, tvSortInNavi;
    private View rlSortView;
    private int fileCount;
    private boolean fromTaskGlance;
    private int inx;
    private int failCount;
    private View moveLine;
    private LoadingDialog mLoadingDialog;
    private boolean newVersion;
    private List<HSFileItemForOperation> fileItemsList;
    View.OnClickListener onClickListener;
    PagerAdapter mPagerAdapter;
    //分享信息窗口
    private HSSharePicDialog sharePicDialog;
    private String protect_restore_file_path;
    private String h100AccessToken;
    private String h100saveGateway;

    private void initView() {
        returnTarget = (FrameLayout) findViewById(R.id.returnTarget);
        // This reassigns the view ButterKnife already bound in onCreate. Both look up the same id.
        llNewVerticalOperation = (LinearLayout) findViewById(R.id.ll_new_vertical_operation);
        llVerticalOperation = (View) findViewById(R.id.llVerticalOperation);
        rlDiskStatus = (View) findViewById(R.id.rl_disk_status);
        tvFormat = (TextView) findViewById(R.id.tv_format);

        mViewPager = findViewById(R.id.viewpager_content);
        linearLayout = (LinearLayout) findViewById(R.id.lllayout);
        iv_nav_indicator = (ImageView) findViewById(R.id.iv_nav_indicator);

        mSelectHeader = (RelativeLayout) findViewById(R.id.rlEdit);
        mTitleHeader = (RelativeLayout) findViewById(R.id.title_header);
        mEditFooter = findViewById(R.id.llEdit);
        tvTitle = (TextView) findViewById(R.id.title);
        llRight = findViewById(R.id.llRight);
        edit = (ImageView) findViewById(R.id.edit);
        edit.setVisibility(View.GONE);
        mBack = (TextView) findViewById(R.id.back);
        search = (ImageView) findViewById(R.id.search);

        mMusic = (ImageView) findViewById(R.id.background_play);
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

        llSortName = findViewById(R.id.llSortName);
        llSortTime = findViewById(R.id.llSortTime);
        imgSortName = (ImageView) findViewById(R.id.imgSortName);
        imgSortTime = (ImageView) findViewById(R.id.imgSortTime);
        tvSortName = (TextView) findViewById(R.id.tvSortName);
        tvSortTime = (TextView) findViewById(R.id.tvSortTime);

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

        llSortName.setOnClickListener(onClickListener);
        llSortTime.setOnClickListener(onClickListener);
    }

    private void initView1() {
        llShare1 = findViewById(R.id.llShare1);
        llCopy1 = findViewById(R.id.llCopy1);
        llMove1 = findViewById(R.id.llMove1);
        tvMove = (TextView) findViewById(R.id.tvMove);
        imgMove1 = (ImageView) findViewById(R.id.imgMove1);
        moveLine = findViewById(R.id.moveLine);

        llDelete1 = findViewById(R.id.llDelete1);
        tvShare1 = (TextView) findViewById(R.id.tvShare);
        tvCopy1 = (TextView) findViewById(R.id.tvCopy);
        tvDelete1 = (TextView) findViewById(R.id.tvDelete);
        imgShare1 = (ImageView) findViewById(R.id.imgShare1);
        imgCopy1 = (ImageView) findViewById(R.id.imgCopy1);
        imgDelete1 = (ImageView) findViewById(R.id.imgDelete1);

        llShare2 = findViewById(R.id.llShare2);
        llCopy2 = findViewById(R.id.llCopy2);
        llDelete2 = findViewById(R.id.llDelete2);
        llAdd2 = findViewById(R.id.llAdd2);
        llMore2 = findViewById(R.id.llMore2);
        tvShare2 = (TextView) findViewById(R.id.tvShare2);
        tvCopy2 = (TextView) findViewById(R.id.tvCopy2);
        tvDelete2 = (TextView) findViewById(R.id.tvDelete2);
        imgShare2 = (ImageView) findViewById (R.id.imgShare2);
        imgCopy2 = (ImageView) findViewById (R.id.imgCopy2);
        imgDelete2 = (ImageView) findViewById (R.id.imgDelete2);
        llDownload2 = findViewById(R.id.llDownload2);
        imgDownload2 = (ImageView)findViewById (R.id.imgDownload2);
        tvDownload2 = (TextView) findViewById (R.id.tvDownload2);

        llNavi = (LinearLayout) findViewById(R.id.ll_navi);
        llDiskRootPath = (LinearLayout) findViewById(R.id.ll_disk_root_path);
        mLinearTopNavi = (LinearLayout) findViewById(R.id.linear_top_navi);
        mTopNaviScroll = (HorizontalScrollView) findViewById(R.id.scroll_top_navi);
        shareLine = findViewById(R.id.shareLine);
        copyLine = findViewById(R.id.copyLine);
        rlSortView = findViewById(R.id.rlSortView);

        tvFileType = (TextView) findViewById(R.id.tvFileType);
        tvSort = (TextView) findViewById(R.id.tvSort);
        tvSortInNavi = (TextView) findViewById(R.id.tv_sort);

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
        llDownload2.setOnClickListener(onClickListener);
        tvSortInNavi.setOnClickListener(onClickListener);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;

        // requestFeature must run before setContentView. Android throws if the window feature is
        // requested after the content is set.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        setContentView(R.layout.activity_file);
        EventBus.getDefault().register(this);
        ButterKnife.bind(this);
        Intent on = getIntent();
        inx = on.getIntExtra("index", 0);
        currentId = on.getIntExtra("currentItem", 0);
        mDeiviceList = on.getIntegerArrayListExtra("mDeiviceList");
        bt = on.getIntExtra("bt", 0);
        fromBaby = on.getBooleanExtra("fromBabyPhotos", false);
        babyAblumId = on.getStringExtra("babyAblumId");
        fromSearch = on.getBooleanExtra("fromSearch", false);
        HSApplication.mDeiviceList = mDeiviceList;

        // An absent key yields "", not null.
        w100AccessToken = (String) SharedPreferencesUtil.getParam(this, "w100AccessToken", "");
        saveGateway = (String) SharedPreferencesUtil.getParam(this, "saveGateway", "");
        h100AccessToken = ToolUtils.getH100Token();
        h100saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);

        // With a null or empty list, or no matching id, currentItem keeps the value it had before.
        // Because it is static, that can be the position left by an earlier instance of this
        // activity.
        if (mDeiviceList != null && mDeiviceList.size() != 0) {
            for (int i = 0; i < mDeiviceList.size(); i++) {
                // The extra "currentItem" holds a device id, compared here against R.string ids,
                // while the static currentItem field holds that id's position in mDeiviceList. The
                // Integer from the list is unboxed, so this compares values, not references. If
                // several entries match, the last one wins.
                if (mDeiviceList.get(i)== currentId) {
                    currentItem = i;
                }
            }
        }
        // Device ids are R.string resource ints. contains() autoboxes the int, so matching is by
        // value.
        if (mDeiviceList != null && mDeiviceList.contains(R.string.w100)) {
            newVersion = HSW100Util.isNewVersion(this);
        }
        if (mDeiviceList != null && mDeiviceList.contains(R.string.h100)) {
            h100IsNewVersion = HSH100Util.isH100NewVersion(this,"V1.1.0_Build_170913");
            h90Device = StringDeviceUitl.isH90Device();
        }
        // initView and initView1 register the onClickListener field as it is at this moment. A
        // listener assigned to that field later does not reach these views.
        initView();
        initView1();
        fileItemsList = HSApplication.getInstance().getmDataForOperation().getFileItems();
        initData();
        // The navigation bar and its sort entry show only for inx 0 on a w100 or h100 device.
        // Every other case hides both.
        if (inx == 0) {
            if (currentId == R.string.w100 || currentId == R.string.h100) {
                llNavi.setVisibility(View.VISIBLE);  //导航栏de元素包括排序
                tvSortInNavi.setVisibility(View.VISIBLE);
            } else {
                llNavi.setVisibility(View.GONE);
                tvSortInNavi.setVisibility(View.GONE);
            }
        } else {
            llNavi.setVisibility(View.GONE);
            tvSortInNavi.setVisibility(View.GONE);
        }
        if (inx == 3|| inx ==4) {
            showSortView(); //排序
            // This runs before setAdapter and setCurrentItem below. It relies on initData having
            // filled mFileBrowsers, and an empty list throws IndexOutOfBoundsException. mPopMenu
            // is passed in and reassigned, so later clicks reuse the same popup.
            mFileBrowsers.get(mViewPager.getCurrentItem()).setUploadClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopMenu = HSUploadFileManager.getInstance().startUploadFile(HSFileActivity.this, mPopMenu, mDeiviceList, currentItem);
                }
            });
        }
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setCurrentItem(currentItem);
        // Swiping between device pages is switched off here. handlerMessage case 50 switches it
        // back on when it leaves edit mode.
        mViewPager.setScroll(false);
        isPlayingMusic();
        setGrayView();
        HSApplication.imageContext = null;
        HSUploadFileManager.getInstance().initUploadDiskInfo(mContext);

        HSH100Util.offlineToast(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPageStart and onPageEnd must use the same page name. Both derive it from inx, which is
        // set only in onCreate.
        MobclickAgent.onPageStart(UmAppUtil.getValByInx(inx));
        MobclickAgent.onResume(this);  //统计时长

        HSOfflineDownloadActivity.jumpToBtByClipboard(this);

        isPlayingMusic();
        // Edit mode is reset on every resume before fromBaby re-enters it. Swapping the two calls
        // would leave baby-photo picking out of edit mode.
        cancel();
        if (fromBaby) {
            enterEditMode();
        }
        setGrayView();
        // For task-glance or search entry, the H100I browser reopens its target path instead of
        // resuming the current page.
        if (fromTaskGlance || fromSearch){
            mH100IAllBrowser.openFileByPath();
        }else {
            mFileBrowsers.get(mViewPager.getCurrentItem()).onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmAppUtil.getValByInx(inx));
        MobclickAgent.onPause(this);
    }

    @Override
    public void handlerMessage(Message msg) {
        // These are reset for every message, so nothing carries over between calls.
        int mProgress=0;
        int mPosition=0;
        int mFinished=0;
        int mCountNumInt=0;
        switch (msg.what) {
            case 40:
                mProgress = msg.arg1;
                mFinished=msg.arg2;
                // obj must be an Integer total count. A null obj throws on unboxing. arg1 is the
                // progress value and arg2 the finished count, shown as "(finished/total)".
                mCountNumInt=(Integer) msg.obj;
                mCount.setText("(" + mFinished+ "/" + mCountNumInt + ")");
                progressBar.setProgress(mProgress);
                // Cases 40, 10 and 20 dereference delDialog, so it must be created before any
                // delete messages arrive. The success toast and refresh happen only while the
                // dialog is still showing.
                if (delDialog.isShowing()){
                    delDialog.updateDelProgress(mProgress);
                    delDialog.updateDelCount(mFinished,mCountNumInt);
                }
                break;
            case 50:
                ToastUtil.showShortToast(R.string.no_path);
                layout_progress.setVisibility(View.GONE);
                mTitleHeader.setVisibility(View.VISIBLE);
                mSelectHeader.setVisibility(View.GONE);
                mEditFooter.setVisibility(View.GONE);
                mViewPager.setScroll(true);
                // This leaves edit mode after a missing-path report. The title header returns, and
                // selection and editing on the current page are turned off.
                mPosition = mViewPager.getCurrentItem();
                mFileBrowsers.get(mViewPager.getCurrentItem()).setEdit(false);
                mFileBrowsers.get(mPosition).setAllSelected(true, false);
                break;
            case 10:
                if (delDialog.isShowing()) {
                    delDialog.dismiss();
                    ToastUtil.showShortToast(R.string.delete_success);
                    refresh();

                }
                break;
            case 20:
                if (delDialog.isShowing()) {
                    delDialog.dismiss();
                    ToastUtil.showShortToast(R.string.delete_fail);
                }
                break;

            case 100:
                ToastUtil.showShortToast(R.string.rename_file_success);
                refresh();
                break;
            case 200:
                ToastUtil.showShortToast(R.string.rename_file_fail);
                break;
            case 300:
                ToastUtil.showShortToast(R.string.rename_file_fail_tip);
                break;
            case 1001:
                // editText must be set before message 1001 is sent. The soft keyboard is shown for
                // it through the application context.
                InputMethodManager inputManager = (InputMethodManager) editText.getContext().getApplicationContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                break;
            case 9900:
                cancel();
                break;
            case 44:
                // arg1 counts the files downloaded for sharing. Sharing starts once downloads plus
                // failures equal totalNum. For example, totalNum 5, failCount 1 and arg1 4
                // dismisses the loader and shares. Any other sum leaves the loader showing.
                int downloadNum = msg.arg1;
                int totalNum1 = totalNum;
                if (totalNum1 == downloadNum+ failCount) {
                    mLoadingDialog.dismiss();
                    // clear() empties the old share list before the field is pointed at
                    // mDownloadFilePaths. The two fields must therefore refer to different lists,
                    // or the paths to share are wiped first.
                    mShareFilePaths.clear();
                    mShareFilePaths = mDownloadFilePaths;
                    Log.e("dev mShareFilePaths: ", mShareFilePaths.toString());
                    ShareFileToOther(mShareFilePaths);
                }
                break;
            case 22222:
                // For the share-dialog download, arg1 is the progress percentage and arg2 is the
                // count of finished files. Sharing starts only when every file is finished and
                // progress is exactly 100. The error path fires once finished plus failed files
                // reach totalNum with at least one failure or incomplete progress. For example,
                // totalNum 3, fileCount 2 and failCount 1 shows the error.
                downloadNum = msg.arg1;
                fileCount = msg.arg2;
                if (sharePicDialog.isShowing()) {
                    sharePicDialog.updateDownloadProgress(downloadNum);
                }
                if (totalNum == fileCount&& downloadNum==100) {
                    if (sharePicDialog.isShowing()) {
                        sharePicDialog.dismiss();
                    }
                    mShareFilePaths.clear();
                    mShareFilePaths = mDownloadFilePaths;
                    KLog.e("dev mShareFilePaths: ", mShareFilePaths.toString());
                    ShareFileToOther(mShareFilePaths);
                } else if (totalNum == fileCount+failCount && (failCount > 0 || downloadNum != 100)) {
                    if(sharePicDialog.isShowing()){
                        sharePicDialog.downloadError();
                    }
                }
                break;
            case 10001:
                // This uses whatever protect_restore_file_path holds when the message is handled,
                // not when it was sent.
                sendProtectRestroeOneFileReq(protect_restore_file_path);
                break;
            default:
                break;
        }
    }

}
