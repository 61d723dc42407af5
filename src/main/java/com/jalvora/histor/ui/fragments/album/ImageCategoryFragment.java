/*
 * Lets the user browse images on the device in a single-page pager and act on a selection: share,
 * delete, remove from an album, copy, add to an album or a baby album, and download. Most actions
 * first check the selected items with an HSUnloadDataManager; when that check fails, a cancelable
 * loading dialog is shown and the action resumes later in dataUpdated, keyed by the operation type
 * passed to updateUnloadData. Response callbacks post Messages to mHandler, and handlerMessage
 * updates the progress dialogs and resets the selection UI. Deletes and share downloads each send
 * one request at a time, and every callback starts the next one using counters stored in fields.
 * The selection comes from the application-wide operation data, which fileItemsList re-reads at
 * several points.
 */
package com.jalvora.histor.ui.fragments.album;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.SharedElementCallback;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.h100.AlbumOperateBean;
import com.jalvora.histor.bean.h100.HSFrameListBean;
import com.jalvora.histor.bean.h100.HSModeType;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.filesmodel.HSTypeResource;
import com.jalvora.histor.filesmodel.h100i.HSUnloadDataManager;
import com.jalvora.histor.h100.babyAlbum.data.beans.BabyAlbumBean;
import com.jalvora.histor.h100.babyAlbum.upload.BabyUploadManager;
import com.jalvora.histor.h100.fileshare.FileShareManager;
import com.jalvora.histor.h100.smartlife.data.source.HSPluginsRepository;
import com.jalvora.histor.interfaces.IViewChange;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.response.DownloadResponseHandler;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.activities.HSBabyImageAddedToAlbumActivity;
import com.jalvora.histor.ui.activities.HSImageAddedToAlbumActivity;
import com.jalvora.histor.ui.activities.HSImageAlbumActivity;
import com.jalvora.histor.ui.activities.HSImageCategoryActivity;
import com.jalvora.histor.ui.adapters.h100.HSH100ImageAdapter;
import com.jalvora.histor.ui.filebrowser.h100i.HSH100IImageBrowser;
import com.jalvora.histor.ui.view.CustomDialog;
import com.jalvora.histor.ui.view.HSDeleteDialog;
import com.jalvora.histor.ui.view.HSSharePicDialog;
import com.jalvora.histor.ui.view.HSViewPager;
import com.jalvora.histor.ui.view.LoadingDialog;
import com.jalvora.histor.utils.DialogUtil;
import com.jalvora.histor.utils.FileOperationUtil;
import com.jalvora.histor.utils.FileUtil;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.HandlerUtils;
import com.jalvora.histor.utils.OfflineSpaceUtil;
import com.jalvora.histor.utils.SSIVUtil;
import com.jalvora.histor.utils.ShareImageUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.jalvora.histor.utils.UmAppUtil;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnDataUpdate so a deferred operation can resume in dataUpdated once the manager
 * reports back, and OnReceiveMessageListener so the HandlerHolder built on this instance hands
 * each message to handlerMessage.
 */
public class ImageCategoryFragment extends Fragment implements HSUnloadDataManager.OnDataUpdate, HandlerUtils.OnReceiveMessageListener {

    /**
     * Last count passed to SendMessageSelectCount; the share button refuses counts above 9.
     */
    private int selectCount;
    @BindView(R.id.progress)
    ProgressBar progressBar;
    @BindView(R.id.mContent)
    TextView mCount;
    @BindView(R.id.progress_cancel)
    ImageView mCancel;
    @BindView(R.id.rlHeader)
    RelativeLayout rlHeader;
    /**
     * Built in initData according to the mode flags; the pager, the selection, edit mode and the
     * refresh calls all go through this object.
     */
    public HSH100IImageBrowser mH100IImageBrowser;
    private Bundle bundle;
    /**
     * Set in onAttach by casting the host context, so a host that does not implement IViewChange
     * makes attach throw a ClassCastException.
     */
    protected IViewChange callBackViewChange;
    /**
     * Captured in onCreate and used as the context for dialogs, managers and HTTP calls.
     */
    private Activity mContext;
    @BindView(R.id.returnTarget)
    FrameLayout returnTaget;
    private LoadingDialog mLoadingDialog;
    /**
     * Set only by the one-argument constructor; when true, initData builds the browser with the
     * three-argument constructor and ignores the album and baby modes.
     */
    private boolean isSelectAlbumIcon;
    /**
     * Set by the cancel button of the delete progress dialog; while it is true the delete
     * callbacks drop their results and send no further requests.
     */
    private Boolean isDelCancel = false;
    public Boolean isSelectAll = false;
    public boolean isEdit = false;
    private Boolean isShare = false;
    /**
     * Static, so every instance shares this list; deleteH100File clears and refills it with one
     * parameter map per file, and doH100Delete reads entry delCount + delFailCount to choose the
     * next request.
     */
    static List<Map<String, String>> deleteParamsH100 = new ArrayList<>();
    /**
     * Successful deletes in the current run; together with delFailCount it is the index of the
     * next request and the progress numerator.
     */
    private int delCount = 0;
    private int delFailCount;
    private HSFileManager.FileTypeFilter fileTypeFilter;
    private String h100AccessToken;
    /**
     * Passed to every HSUnloadDataManager this fragment creates.
     */
    private int modeType = HSModeType.TimeMode.getModeType();
    private String h100saveGateway;
    /**
     * Set by the cancel button of the share dialog; the download callbacks then cancel HSOkHttp
     * instead of starting the next file.
     */
    private Boolean isCancelPicShare = false;
    private HSSharePicDialog sharePicDialog;
    private int currentItem = -1;
    /**
     * The current selection from the application's operation data; findDeleteFileKind removes
     * protected items from it in place, and several paths re-read it before acting.
     */
    private List<HSFileItemForOperation> fileItemsList;
    private int delCountH100;
    private HSDeleteDialog delDialog;
    /**
     * Items whose delete request returned code 0, in the order they succeeded; the handler passes
     * them to noRequestRefresh so the view drops them without reloading.
     */
    private List<HSFileItemForOperation> deletedList;
    /**
     * Number of delete requests built for this run, used as the denominator of delete progress and
     * as the stopping point of the request chain.
     */
    private int totalDeleteH100;
    /**
     * Failed share downloads; with cloudCount (successful ones) the sum is the index of the next
     * file to fetch.
     */
    private int failCount = 0;
    private int cloudCount = 0;
    private int fileCount;
    /**
     * Number of share URLs, set by downloadFile; the handler compares the success and failure
     * counts against it.
     */
    private int totalNum;
    /**
     * Sum of the sizes of the image files picked in getSharePic; sendProgress divides by it and
     * sends nothing while it is zero.
     */
    private long totalSize;
    /**
     * Bytes of fully downloaded share files; filetmpSize adds the in-progress bytes of the current
     * file on top of it.
     */
    private long fileCompleteSize = 0;
    private long filetmpSize = 0;
    /**
     * Highest byte count reported for the file now downloading; reset to zero on finish or failure
     * so the next file starts counting from scratch.
     */
    private long currentByte = 0;
    private ArrayList<String> mDownloadFileNames;
    private ArrayList<String> mDownloadFilePaths;
    private ArrayList<String> mShareFileNames;
    private ArrayList<String> mShareFilePaths;
    /**
     * Folder where share downloads are saved and against which new file names are made unique.
     */
    public String downloadDir = HSApplication.CACHE;
    private boolean isCustomAlbum = false;
    private boolean isAddImage = false;
    private ShareImageUtil shareUtil;
    private boolean isLoading = false;
    private boolean fromBaby = false;
    private Unbinder unbinder;
    private View view;

    @BindView(R.id.tvShare)
    TextView tvShare;
    @BindView(R.id.tvDelete)
    TextView tvDelete;
    @BindView(R.id.tvCopy)
    TextView tvCopy;
    @BindView(R.id.viewpager_content)
    HSViewPager mViewPager;
    private RecyclerView recyclerView;

    @BindView(R.id.ll_share_file)
    LinearLayout llShareFile;
    @BindView(R.id.tv_open_share)
    TextView tvOpenShare;
    @BindView(R.id.img_open_share)
    ImageView imgOpenShare;
    @BindView(R.id.imgShare2)
    ImageView imgShare;
    @BindView(R.id.llShare2)
    View llShare;
    @BindView(R.id.imgDelete2)
    ImageView imgDelete;
    @BindView(R.id.llDelete2)
    View llDelete;
    @BindView(R.id.imgCopy2)
    ImageView imgCopy;
    @BindView(R.id.llCopy2)
    View llCopy;
    @BindView(R.id.llAdd2)
    View llAdd;
    @BindView(R.id.tv_add_baby_photo)
    Button tvAddBabyPhoto;
    @BindView(R.id.llbabyuploadoperate)
    LinearLayout llBabyAddOperate;

    @BindView(R.id.tvAdd2)
    TextView tvAdd;
    @BindView(R.id.imgAdd2)
    ImageView imgAdd;
    /**
     * Values of msg.what. doH100Delete posts the two delete codes, doH100Remove posts
     * REFRESH_REMOVE_SUCCESS, and sendProgress posts SHAREPIC.
     */
    private static final int REFRESH_DELETE_PROGRESS = 289;
    private static final int REFRESH_DELETE_FAILED = 290;
    private static final int REFRESH_REMOVE_SUCCESS = 295;
    private static final int SHOW_SOFTINPUT = 294;
    private static final int REFRESH_PROGRESS = 292;
    private static final int SHAREPIC = 291;
    private static final int PROTECT_RENAME_SUCCESS = 293;

    @BindView(R.id.llVerticalOperation)
    View llVerticalOperation;
    private EditText editText;
    @BindView(R.id.lloperation)
    View lloperation;
    @BindView(R.id.tvDownload2)
    TextView tvDownload;
    @BindView(R.id.imgDownload2)
    ImageView imgDownload;
    @BindView(R.id.llDownload2)
    LinearLayout llDownload;
    @BindView(R.id.tvMore2)
    TextView tvMore;
    @BindView(R.id.imgMore2)
    ImageView imgMore;
    @BindView(R.id.llMore2)
    LinearLayout llMore;
    private String albumId;
    public boolean isOperate = false;

    /**
     * Routes every message to handlerMessage; onDestroyView removes pending messages so none runs
     * after the views are unbound.
     */
    private final Handler mHandler = new HandlerUtils.HandlerHolder(this);
    private ArrayList<Integer> mDeiviceList;
    /**
     * Label of the download option the user tapped; onActivityResult compares it with the option
     * strings to repeat that download, then clears it.
     */
    public String downloadType;
    private Intent intent;

    /**
     * Required so the framework can recreate the fragment; a recreated instance has
     * isSelectAlbumIcon false.
     */
    public ImageCategoryFragment() {
    }

    /**
     * The lint suppression is needed because fragments with non-default constructors are flagged;
     * a flag passed here is lost when the system recreates the fragment through the no-argument
     * constructor.
     */
    @SuppressLint("ValidFragment")
    public ImageCategoryFragment(boolean isSelectAlbumIcon) {
        this.isSelectAlbumIcon = isSelectAlbumIcon;
    }

    /**
     * Runs each posted message on the handler's thread, so the views and dialogs can be updated
     * here even when the message came from a network callback.
     */
    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            // arg1 is the percentage, arg2 the success count and obj the total; with 3 of 4 done
            // the header shows "(3/4)" and the bar 75.
            case REFRESH_DELETE_PROGRESS:
                int progress = msg.arg1;
                delCountH100 = msg.arg2;
                if (msg.obj != null) {
                    totalDeleteH100 = (int) msg.obj;
                }
                mCount.setText("(" + delCountH100 + "/" + totalDeleteH100 + ")");
                progressBar.setProgress(progress);
                // delDialog is created by doDeleteFile or deleteFile before any delete request is
                // sent, so it exists whenever this message arrives.
                if (delDialog.isShowing()) {
                    delDialog.updateDelProgress(progress);
                    delDialog.updateDelCount(delCountH100, totalDeleteH100);
                }
                // Every request succeeded: the deleted items are dropped locally and
                // DELETE_SUCCESS is posted on EventBus. This happens only while the dialog is
                // showing, so a run that was cancelled does nothing here.
                if (delCountH100 == totalDeleteH100) {
                    if (delDialog.isShowing()) {
                        delDialog.dismiss();
                        noRequestRefresh(deletedList, null,HSFileManager.FileOperationType.DEL);
                        ToastUtil.showShortToast(R.string.delete_success);
                        EventBus.getDefault().post("DELETE_SUCCESS");
                    }
                } else if (delCountH100 + delFailCount == totalDeleteH100) {
                    if (delFailCount > 0) {
                        if (delDialog.isShowing()) {
                            delDialog.dismiss();
                            ToastUtil.showShortToast(R.string.delete_fail);
                            refresh();
                        }
                    }
                }
                break;
            // arg1 carries the failure count and arg2 the success count; the dialog switches to
            // its error state on each failure.
            case REFRESH_DELETE_FAILED:
                delFailCount = msg.arg1;
                delCountH100 = msg.arg2;
                totalDeleteH100 = (int) msg.obj;
                if (delDialog.isShowing()) {
                    delDialog.delError();
                }

                // All requests are answered and at least one failed; for 3 requests where 2
                // succeed and the last fails, 2 + 1 == 3, so the dialog closes and only the items
                // in deletedList are dropped from the view.
                if (delCountH100 + delFailCount == totalDeleteH100 && delFailCount > 0) {
                    if (delDialog.isShowing()) {
                        delDialog.dismiss();
                        ToastUtil.showShortToast(R.string.delete_fail);
                        noRequestRefresh(deletedList, null,HSFileManager.FileOperationType.DEL);
                    }
                } else if (delFailCount == totalDeleteH100) {
                    if (delDialog.isShowing()) {
                        delDialog.dismiss();
                        ToastUtil.showShortToast(R.string.delete_fail);
                        noRequestRefresh(deletedList, null,HSFileManager.FileOperationType.DEL);
                    }
                }
                break;
            // The remove request succeeded; the selected items are dropped from the album view
            // without a reload and DELETE_SUCCESS is posted.
            case REFRESH_REMOVE_SUCCESS:
                noRequestRefresh(fileItemsList, null, HSFileManager.FileOperationType.REMOVE);
                EventBus.getDefault().post("DELETE_SUCCESS");
                break;
            // arg1 counts finished files; once that plus failCount reaches totalNum, the share
            // list is swapped to the downloaded local paths and sharing starts.
            case REFRESH_PROGRESS:
                int sharepicprogress = msg.arg1;
                if (totalNum == failCount + sharepicprogress) {
                    mLoadingDialog.dismiss();
                    mShareFilePaths.clear();
                    // From here mShareFilePaths and mDownloadFilePaths refer to the same list, so
                    // the share intent receives local file paths instead of URLs.
                    mShareFilePaths = mDownloadFilePaths;
                    Log.e("cym mShareFilePaths: ", mShareFilePaths.toString());
                    SharePicToOther(mShareFilePaths);
                }
                break;
            // arg1 is the byte percentage from sendProgress and arg2 the number of files finished.
            case SHAREPIC:
                int sharepicValue = msg.arg1;
                fileCount = msg.arg2;
                if (sharePicDialog.isShowing()) {
                    sharePicDialog.updateDownloadProgress(sharepicValue);
                }
                // All files arrived and the percentage reached 100, for example totalNum 3,
                // fileCount 3, value 100; the dialog closes and the local files are shared.
                if (totalNum == fileCount && sharepicValue == 100) {
                    if (sharePicDialog.isShowing()) {
                        sharePicDialog.dismiss();
                    }
                    mShareFilePaths.clear();
                    mShareFilePaths = mDownloadFilePaths;
                    KLog.e("cym mShareFilePaths: ", mShareFilePaths.toString());
                    SharePicToOther(mDownloadFilePaths);
                } else if (totalNum == fileCount + failCount && (failCount > 0 || sharepicValue != 100)) {
                    if (sharePicDialog.isShowing()) {
                        sharePicDialog.downloadError();
                    }
                }
                break;
            // Dismisses the delete dialog with a success toast if it is showing; the list is
            // reloaded in either case.
            case 101:
                if (delDialog != null && delDialog.isShowing()) {
                    delDialog.dismiss();
                    ToastUtil.showShortToast(R.string.delete_success);
                    refresh();
                } else {
                    refresh();
                }
                break;
            // Same as the case above but with the failure toast.
            case 102:
                if (delDialog != null && delDialog.isShowing()) {
                    delDialog.dismiss();
                    ToastUtil.showShortToast(R.string.delete_fail);
                    refresh();
                } else {
                    refresh();
                }
                break;
            // Shows the rename success toast and reloads the list; the two cases below only show a
            // toast and leave the list as it is.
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
            // Asks the input method service to show the keyboard for editText.
            case SHOW_SOFTINPUT:
                InputMethodManager imm = (InputMethodManager) editText.getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);  //开启输入法
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                break;
            // Closes the delete dialog with a success toast and a reload, but only while it is
            // showing; the next case shows the failure toast without reloading.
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
            // Same layout as the delete progress message: arg1 percentage, arg2 count done, obj
            // total; obj must be an Integer or the cast throws.
            case 40:
                int sdKProgress = msg.arg1;
                int sdKcount = msg.arg2;
                int sdKtotal = (int) msg.obj;
                mCount.setText("(" + sdKcount + "/" + sdKtotal + ")");
                progressBar.setProgress(sdKProgress);
                if (delDialog.isShowing()) {
                    delDialog.updateDelProgress(sdKProgress);
                    delDialog.updateDelCount(sdKcount, sdKtotal);
                }
                break;
            // Leaves edit mode and clears the selection with the same setAllSelected(true, false)
            // call that refresh and cancel use.
            case 50://通知设置位置
                ToastUtil.showShortToast(R.string.no_path);
                mH100IImageBrowser.setEdit(false);
                mH100IImageBrowser.setAllSelected(true, false);
                break;
            // Sent by the cancel button of the loading dialogs in copyTo and isCanDownLoad; only
            // the two known host activity types are told to cancel, any other host is left alone.
            case 9900:
                Activity activity = getActivity();
                if (activity != null) {
                    if (activity instanceof HSImageAlbumActivity) {
                        ((HSImageAlbumActivity) activity).cancel();
                    } else if (activity instanceof HSImageCategoryActivity) {
                        ((HSImageCategoryActivity) activity).cancel();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The activity stored here is the context for every dialog and manager created later.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // ButterKnife binds the annotated fields to this layout; the returned unbinder is released
        // in onDestroyView.
        view = inflater.inflate(R.layout.activity_file, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initData runs after the views are bound because it hides bound views and installs the
        // pager adapter; the selection list is read after it.
        initData();
        fileItemsList = HSApplication.getInstance().getmDataForOperation().getFileItems();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        callBackViewChange = (IViewChange) context;
    }

    private Bundle mReenterState;

    /**
     * Called when the user returns from the image viewer; the extras carry the image index, which
     * must be mapped to an adapter position that also counts section headers.
     */
    public void onReenter(Intent data) {
        if (recyclerView != null) {
            // 同步位置信息
            mReenterState = new Bundle(data.getExtras());
            int position = mReenterState.getInt("position", 0);
            List<Integer> positionList = ((HSH100ImageAdapter) recyclerView.getAdapter()).getHeaderPositionList();
            // Each header at or before the running position shifts it by one. With headers at 0
            // and 5 and image index 3: 0 is not above 3, so position becomes 4; 5 is above 4, so
            // the loop stops and the image sits at adapter position 4.
            for (int i = 0; i < positionList.size(); i++) {
                if (positionList.get(i) > position) {
                    break;
                }
                position++;
            }
            recyclerView.scrollToPosition(position);
            // The return transition is held until the list has scrolled and laid out, so the
            // shared image can be found in its new place.
            ActivityCompat.postponeEnterTransition(mContext);
            // 当下一次绘图时，立即接收过渡动画并且删除监听器，否则界面会有短暂的停留现象
            recyclerView.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // The listener removes itself on the first pre-draw, so the postponed
                            // transition starts exactly once.
                            recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                            recyclerView.requestLayout();
                            ActivityCompat.startPostponedEnterTransition(mContext);
                            return true;
                        }
                    });
        }

    }

    /**
     * Reads the intent extras and gateway settings, builds the browser for the current mode,
     * installs the pager and registers the shared-element exit callback. albumId, fileTypeFilter,
     * isAddImage and isCustomAlbum are read here, so their setters must be called before the view
     * is created.
     */
    private void initData() {
        Intent intent = getActivity().getIntent();
        fromBaby = intent.getBooleanExtra("fromBabyPhotos", false);
        // Default baby album id from the intent; ensureUploadPathAndCount replaces it with the id
        // of the current baby album.
        babyAblumId = intent.getStringExtra("babyAblumId");
        h100AccessToken = ToolUtils.getH100Token();
        h100saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        progressBar.setProgress(0);
        mLoadingDialog = new LoadingDialog(mContext);
        rlHeader.setVisibility(View.GONE);
        lloperation.setVisibility(View.GONE);
        // Three browser variants: album icon picking, baby album (album id plus two flags) and the
        // normal one that also takes isAddImage.
        if (isSelectAlbumIcon) {
            mH100IImageBrowser = new HSH100IImageBrowser(mContext,fileTypeFilter,true);
        } else {
            if (fromBaby) {
                mH100IImageBrowser = new HSH100IImageBrowser(mContext, fileTypeFilter, albumId, false, true);
            } else {
                mH100IImageBrowser = new HSH100IImageBrowser(mContext,fileTypeFilter,albumId, isAddImage);
            }
        }
        // The adapter's only page is the browser's view, so the browser must exist before the
        // adapter is set.
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setCurrentItem(0);
        mViewPager.setScroll(false);

        mH100IImageBrowser.onResume();
        mH100IImageBrowser.setIsCustomAlbum(isCustomAlbum);

        // Add-image mode and baby mode both open straight into selection mode.
        if (isAddImage) {
            setEdit();
        }
        if (fromBaby) {
            setEdit();
        }
        recyclerView = mH100IImageBrowser.getRecyclerView();
        // On exit and re-entry the framework asks for the shared views; when re-entry state
        // exists, only the thumbnail at the returned position is mapped, and its sizes are
        // recorded in SSIVUtil for the viewer.
        ActivityCompat.setExitSharedElementCallback(
                mContext, new SharedElementCallback() {
                    @Override
                    public void onMapSharedElements(
                            List<String> names, Map<String, View> sharedElements) {
                        if (mReenterState != null) {
                            int position = mReenterState.getInt("position", 0);
                            boolean isAnim = mReenterState.getBoolean("is_anim", true);
                            // Cleared first so that when the holder is not on screen, or the
                            // extras say no animation, no stale element is mapped.
                            sharedElements.clear();

                            if (recyclerView != null) {
                                List<Integer> positionList = ((HSH100ImageAdapter) recyclerView.getAdapter()).getHeaderPositionList();
                                for (int i = 0; i < positionList.size(); i++) {
                                    if (positionList.get(i) > position) {
                                        break;
                                    }
                                    position++;
                                }
                                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
                                if (holder != null) {
                                    ImageView shareElement = holder.itemView.findViewById(R.id.iv_image);

                                    // A thumbnail with no drawable yet has no intrinsic size to
                                    // record, so it is not used as the shared element.
                                    if (isAnim && shareElement.getDrawable() != null) {
                                        sharedElements.put("shared_image", shareElement);
                                        SSIVUtil.valid = true;
                                        SSIVUtil.drawableHeight = shareElement.getDrawable().getIntrinsicHeight();
                                        SSIVUtil.drawableWidth = shareElement.getDrawable().getIntrinsicWidth();
                                        SSIVUtil.viewHeight = shareElement.getHeight();
                                        SSIVUtil.viewWidth = shareElement.getWidth();
                                    }
                                }
                                // Consumed once; later exits without a fresh onReenter map
                                // nothing.
                                mReenterState = null; // 解空
                            }
                        }
                    }
                });

    }


    /**
     * A single-page adapter whose page is the browser's view; the same view object is added and
     * removed, and isViewFromObject matches by identity because instantiateItem returns that view
     * as the key.
     */
    PagerAdapter mPagerAdapter = new PagerAdapter() {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            container.addView(mH100IImageBrowser.getView(), 0);

            return mH100IImageBrowser.getView();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            container.removeView(mH100IImageBrowser.getView());
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    };


    /**
     * Reloads only after the browser has loaded once, so the first display is not loaded twice;
     * isOperate is reset after the reload.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ImageCategoryFragment");
        if (mH100IImageBrowser.loadedData) {
            mH100IImageBrowser.refresh();
            isOperate = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ImageCategoryFragment");
    }

    /**
     * Stops any share helper still working and drops it, so the next share creates a new
     * ShareImageUtil.
     */
    @Override
    public void onStop() {
        super.onStop();
        mH100IImageBrowser.setBackState();
        if (shareUtil != null) {
            shareUtil.stop();
            shareUtil = null;
        }
    }

    public void refreshFrame() {
        mH100IImageBrowser.refreshFrame();
    }

    /**
     * Read by initData, by each HSUnloadDataManager and by the remove request.
     */
    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }
    public void setIsCustomAlbum(boolean isCustomAlbum) {
        this.isCustomAlbum = isCustomAlbum;
    }
    public void setIsAddImage(boolean isAddImage) {
        this.isAddImage = isAddImage;
    }

    /**
     * Passed to the browser in initData and to every HSUnloadDataManager.
     */
    public void setFileTypeFilter(HSFileManager.FileTypeFilter fileTypeFilter) {
        this.fileTypeFilter = fileTypeFilter;
    }

    /**
     * Handles the taps on the operation bars; several actions defer to dataUpdated when the
     * selected items are not ready.
     */
    @OnClick({R.id.llShare2, R.id.llDelete2, R.id.llCopy2, R.id.llAdd2,R.id.tv_add_baby_photo,R.id.ll_share_file, R.id.llDownload2, R.id.llMore2})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_add_baby_photo:
                UmAppUtil.onEventAddtoBabyAblum(1);
                ensureUploadPathAndCount();
                break;
            case R.id.ll_share_file:
                // Hands the whole selection to FileShareManager together with the activity.
                FileShareManager.getInstance().sendShareFileList(getActivity(), fileItemsList);
                break;
            case R.id.llMore2:
                // "View details" is offered only when exactly one item is selected; the tapped row
                // is identified later by comparing its text with these strings.
                String[] operateData = fileItemsList.size() == 1 ? new String[]{getString(R.string.view_details), getString(R.string.copy_to), getString(R.string.delete), getString(R.string.cancel)} :
                        new String[]{getString(R.string.copy_to), getString(R.string.delete), getString(R.string.cancel)};
                DialogUtil.showOperateDialog(getActivity(), operateData, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.dialog.dismiss();
                        String text = ((TextView) v).getText().toString();
                        if (getString(R.string.copy_to).equals(text)) {
                            UmAppUtil.onEventCopy(1);
                            HSApplication.imageContext = mContext.getClass().getName();
                            copyTo();
                        } else if (getString(R.string.delete).equals(text)) {
                            UmAppUtil.onEventDelete(1);
                            if (isCustomAlbum) {
                                showDeleteAlbumDialog();
                            } else {
                                deleteFile(false);
                            }
                        } else if (!getString(R.string.cancel).equals(text) && getString(R.string.view_details).equals(text)) {
                            FileOperationUtil.fileDetails(mContext, fileItemsList.get(0).getFileItem());
                        }
                    }
                });
                break;
            case R.id.llAdd2:
                goToAddToAlbumActivity();
                break;
            case R.id.llDelete2:
                UmAppUtil.onEventDelete(1);
                if (isCustomAlbum) {
                    showDeleteAlbumDialog();
                } else {
                    deleteFile(false);
                }
                break;
            case R.id.llCopy2:

                UmAppUtil.onEventCopy(1);
                copyTo();
                break;
            case R.id.llShare2:
                // selectCount comes from SendMessageSelectCount, so sharing ten or more selected
                // items stops with a toast.
                if (selectCount > 9) {
                    ToastUtil.showShortToast(getString(R.string.share_limit));
                    break;
                }
                getSharePic();

                UmAppUtil.onEventShare(1);
                break;

            case R.id.llDownload2:
                String[] operateDatas = new String[]{getString(R.string.download_to_loacal_album), getString(R.string.add_to_downloaded), getString(R.string.cancel)};
                DialogUtil.showOperateDialog(getActivity(), operateDatas, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.dialog.dismiss();
                        String text = ((TextView) v).getText().toString();
                        // Stored before the checks so onActivityResult can repeat the chosen
                        // download.
                        downloadType = text;
                        if (getString(R.string.download_to_loacal_album).equals(text)) {
                            // When the items are not ready, isCanDownLoad starts loading and
                            // returns false; dataUpdated then runs the same download for this
                            // type.
                            if (!isCanDownLoad(HSFileManager.FileOperationType.DOWNLOAD_ALBUM)) {
                                return;
                            }
                            UmAppUtil.onEventDownload(1, "album");
                            downloadToAlbum();
                        } else if (getString(R.string.add_to_downloaded).equals(text)) {
                            if (!isCanDownLoad(HSFileManager.FileOperationType.DOWNLOAD_OFFLINE)) {
                                return;
                            }
                            UmAppUtil.onEventDownload(1, "offline_space");
                            OfflineSpaceUtil.h100DownloadToOfflineSpace(getActivity(), fileItemsList, mHandler);
                        }
                    }
                });
                break;
            default:
                break;
        }
    }
    /**
     * Album id used for baby uploads; set in initData and overwritten in ensureUploadPathAndCount.
     */
    private String babyAblumId = "";
    /**
     * Re-reads the selection and, in baby mode, uploads it to the current baby album and closes
     * the activity. Outside baby mode only the empty check runs.
     */
    private void ensureUploadPathAndCount() {
        fileItemsList = HSApplication.getInstance().getmDataForOperation().getFileItems();
        if(fileItemsList.size()<=0){
            ToastUtil.showShortToast(R.string.select_no_file_tip);
            return;
        }

        if (fromBaby) {
            int index = HSApplication.getInstance().getCurrentBabyAlbumIndex();
            List<BabyAlbumBean> beanList = HSApplication.getInstance().getBabyAlbumBeanList();
            // The current baby album index must be a valid index into the application's baby album
            // list, or get throws.
            babyAblumId = beanList.get(index).getAlbumId();

            ArrayList<HSFrameListBean> mFrameList = HSApplication.getInstance().getmFrameList();
            HSUnloadDataManager manager = new HSUnloadDataManager(mContext, fileTypeFilter, modeType);

            // When the check fails, the upload is deferred: dataUpdated with BABY_ADDTO_ABLUM
            // uploads and closes the activity once loading succeeds.
            if (!manager.checkDataIsDone(fileItemsList)) {//有未缓存的数据
                DialogUtil.showCancelDialog(mContext, getString(R.string.data_loading), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        manager.cancelUpdateData();
                        DialogUtil.dialog.dismiss();
                        cancel();
                    }
                });
                // The listener is set before loading starts so the completion reaches dataUpdated.
                manager.setOnDataUpdate(this);
                // The manager is given every item held for the operation, not only the current
                // selection.
                List<HSFileItemForOperation> fileItems = HSApplication.getInstance().getAllItemForOperations();
                manager.updateUnloadData(HSFileManager.FileOperationType.BABY_ADDTO_ABLUM, fileItems, mFrameList);
                return;
            }
            BabyUploadManager.getInstance().addBabyPicAndVideoFromOperate(mContext, fileItemsList, babyAblumId);
            getActivity().finish();
        }
    }

    /**
     * Opens the add-to-album screen for the selection, choosing the baby album screen when that
     * plugin flag is set; only the normal screen receives album_id. If the items are not ready,
     * dataUpdated with BABY_ADDTO_ABLUM_BY_CHOOSE does the same later.
     */
    private void goToAddToAlbumActivity() {
        if (fileItemsList.size() == 0) {
            ToolUtils.showToast(getActivity(), getString(R.string.select_no_file_tip), 500);

            return;
        }
        ArrayList<HSFrameListBean> mFrameList = HSApplication.getInstance().getmFrameList();
        HSUnloadDataManager manager = new HSUnloadDataManager(mContext, fileTypeFilter, modeType);
        manager.setAlbumId(albumId);

        if (!manager.checkDataIsDone(fileItemsList)) {
            DialogUtil.showCancelDialog(mContext, getString(R.string.data_loading), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    manager.cancelUpdateData();
                    DialogUtil.dialog.dismiss();
                    cancel();
                }
            });
            manager.setOnDataUpdate(this);
            List<HSFileItemForOperation> fileItems = HSApplication.getInstance().getAllItemForOperations();
            manager.updateUnloadData(HSFileManager.FileOperationType.BABY_ADDTO_ABLUM_BY_CHOOSE, fileItems, mFrameList);
            return;
        }
        Intent intent = null;
        if(HSPluginsRepository.ismBabyAlbumInstalled){
            UmAppUtil.onEventAddtoBabyAblum(1);
            intent = new Intent(getActivity(), HSBabyImageAddedToAlbumActivity.class);
        }else{
            UmAppUtil.onEventAddtoAblum(1);
            intent = new Intent(getActivity(), HSImageAddedToAlbumActivity.class);
            intent.putExtra("album_id", albumId);
        }

        startActivity(intent);
    }

    /**
     * Enters selection mode with every action disabled until SendMessageSelectCount reports a
     * count above zero. Add-image mode shows no bar, baby mode shows only the baby upload bar, and
     * other modes show the vertical bar.
     */
    public void setEdit() {
        setEnabled(false);
        mH100IImageBrowser.setEdit(true);
        mH100IImageBrowser.hideDiskView();
        if (isAddImage) {
            llVerticalOperation.setVisibility(View.GONE);
            lloperation.setVisibility(View.GONE);
        }else if(fromBaby){
            llVerticalOperation.setVisibility(View.GONE);
            lloperation.setVisibility(View.GONE);
            llBabyAddOperate.setVisibility(View.VISIBLE);

        }
        else {
            llVerticalOperation.setVisibility(View.VISIBLE);
            lloperation.setVisibility(View.GONE);
        }
    }


    /**
     * 删除数据
     */
    private void showDeleteAlbumDialog() {
        // Used for custom albums. "Delete" removes the files from the device with the progress
        // dialog shown at once; "remove" only takes them out of this album.
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        builder.setTitle("");
        builder.setMessage(getActivity().getString(R.string.del_toast));
        builder.setNegativeButton(getActivity().getString(R.string.delete), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteFile(true);
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(getActivity().getString(R.string.remove), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                removeFile();
                dialog.dismiss();
            }
        });

        builder.setCancleAble(true);
        builder.create().show();
    }

    /**
     * Set by findDeleteFileKind; each is reset only when the user confirms its dialog.
     */
    private boolean has_double_protect, has_mrrior_protect;

    /**
     * Empty selection gives a toast. Otherwise protected items are found first: one kind is
     * dropped from the selection and the other kept, each with its own confirmation. Unprotected
     * selections are checked for readiness and then deleted with the progress dialog, or after a
     * confirmation when showProgress is false.
     */
    private void deleteFile(boolean showProgress) {
        if (fileItemsList.size() > 0) {
            findDeleteFileKind();
            if (has_mrrior_protect) {
                CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                builder.setTitle(getString(R.string.delete_file_tip));
                builder.setMessage(getString(R.string.protect_file_delete_message));
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        has_mrrior_protect = false;
                        // Dropping protected items can empty the selection, in which case only the
                        // view is reset.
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
                CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                builder.setTitle(getString(R.string.delete_file_tip));
                builder.setMessage(R.string.protect_file_delete_message);
                builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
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
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();


            } else {
                if (fileItemsList.size() > 0) {
                    ArrayList<HSFrameListBean> mFrameList = HSApplication.getInstance().getmFrameList();
                    HSUnloadDataManager manager = new HSUnloadDataManager(mContext, fileTypeFilter, modeType);
                    manager.setAlbumId(albumId);

                    // Deferred: dataUpdated with DEL re-reads the selection and asks for
                    // confirmation.
                    if (!manager.checkDataIsDone(fileItemsList)) {
                        DialogUtil.showCancelDialog(mContext, getString(R.string.data_loading), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                manager.cancelUpdateData();
                                DialogUtil.dialog.dismiss();
                                cancel();
                            }
                        });
                        manager.setOnDataUpdate(this);
                        List<HSFileItemForOperation> fileItems = HSApplication.getInstance().getAllItemForOperations();
                        manager.updateUnloadData(HSFileManager.FileOperationType.DEL, fileItems, mFrameList);
                        return;
                    }
                    // With showProgress true the album dialog has already asked, so deletion
                    // starts at once.
                    if(showProgress){
                        isDelCancel = false;
                        delDialog = new HSDeleteDialog(mContext);
                        // The flag is set before the requests are cancelled so any callback that
                        // still arrives is ignored.
                        delDialog.setCancelBtnListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                isDelCancel = true;
                                HSH100OKHttp.getInstance().cancel(mContext);
                                refresh();
                                delDialog.dismiss();
                            }
                        });
                        delDialog.show();
                        deleteH100File();
                    }else{
                        confirmDeleteDialog();
                    }

                }
            }
        } else {
            ToolUtils.showToast(getActivity(), getString(R.string.delete_no_file_tip), 500);
        }
    }

    /**
     * 判断是否是 保护文件
     */
    private void findDeleteFileKind() {
        // Scans the selection. A non-writable item with backup status 2, 3, 6 or 7, or file
        // attribute 1 or 3, is removed, and the index steps back so the next item is not skipped:
        // with [A, B] and A removed, i goes to -1, then 0, which is B. A non-writable item with
        // status 1 stays and sets the other flag.
        for (int i = 0; i < fileItemsList.size(); i++) {
            HSFileItem mFileItem = fileItemsList.get(i).getFileItem();
            if (mFileItem != null) {
                if (!mFileItem.isCanWrite() && (mFileItem.getDouble_backup_status() == 2
                        || mFileItem.getDouble_backup_status() == 3
                        || mFileItem.getDouble_backup_status() == 6
                        || mFileItem.getDouble_backup_status() == 7
                        || mFileItem.getFile_attr() == 1
                        || mFileItem.getFile_attr() == 3)) {
                    fileItemsList.remove(i);
                    i--;
                    has_mrrior_protect = true;
                } else if (!mFileItem.isCanWrite() && mFileItem.getDouble_backup_status() == 1) {
                    has_double_protect = true;
                }
            }
        }
    }

    /**
     * Takes the selection out of the album without deleting files; when not ready, dataUpdated
     * with REMOVE re-reads the selection and calls doH100Remove.
     */
    private void removeFile() {
        if (fileItemsList.size() > 0) {
            ArrayList<HSFrameListBean> mFrameList = HSApplication.getInstance().getmFrameList();
            HSUnloadDataManager manager = new HSUnloadDataManager(mContext, fileTypeFilter, modeType);
            manager.setAlbumId(albumId);

            if (!manager.checkDataIsDone(fileItemsList)) {
                DialogUtil.showCancelDialog(mContext, getString(R.string.data_loading), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        manager.cancelUpdateData();
                        DialogUtil.dialog.dismiss();
                        cancel();
                    }
                });
                manager.setOnDataUpdate(this);
                List<HSFileItemForOperation> fileItems = HSApplication.getInstance().getAllItemForOperations();
                manager.updateUnloadData(HSFileManager.FileOperationType.REMOVE, fileItems, mFrameList);
                return;
            }
            doH100Remove();
        } else {
            ToolUtils.showToast(getActivity(), getString(R.string.delete_no_file_tip), 500);
        }
    }

    /**
     * Posts the URL-encoded paths as a JSON body with action remove_from_album and this album's
     * id. Success posts REFRESH_REMOVE_SUCCESS; a failure is only logged, and an empty gateway
     * returns without sending.
     */
    private void doH100Remove() {
        AlbumOperateBean mAlbumOperateBean = convertToBean();
        Type type = new TypeToken<AlbumOperateBean>() {
        }.getType();
        String json = new Gson().toJson(mAlbumOperateBean, type);
        String h100saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String mH100AccesToken = ToolUtils.getH100Token();
        if (TextUtils.isEmpty(h100saveGateway)) {
            return;
        }
        String url = h100saveGateway + "/rest/1.1/album";
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mH100AccesToken);
        params.put("action", "remove_from_album");
        params.put("album_id", albumId);
        HSH100OKHttp.getInstance().post(mContext, url, params, json, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Message msg = Message.obtain();
                msg.what = REFRESH_REMOVE_SUCCESS;
                mHandler.sendMessage(msg);
                KLog.e("lvjinhui", response.toString());
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                KLog.e("lvjinhui", error_msg);
            }
        });

    }

    /**
     * Builds one path entry per selected item, URL-encoded as UTF-8; an item whose encoding throws
     * is skipped, so the list can be shorter than the selection.
     */
    private AlbumOperateBean convertToBean() {
        AlbumOperateBean mAlbumOperateBean = new AlbumOperateBean();
        for (HSFileItemForOperation fileItemForOperation : fileItemsList) {
            AlbumOperateBean.PathListBean mPathListBean = new AlbumOperateBean.PathListBean();
            try {
                mPathListBean.setPath(URLEncoder.encode(fileItemForOperation.getFileItem().getFilePath(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                continue;
            }
            mAlbumOperateBean.getPath_list().add(mPathListBean);
        }
        return mAlbumOperateBean;
    }

    /**
     * Asks once for confirmation; confirming calls doDeleteFile, which also closes this dialog.
     */
    private void confirmDeleteDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        builder.setMessage(getString(R.string.delete_file_tip));
        builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                doDeleteFile(dialog);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Clears the cancel flag and builds a new progress dialog for each run, so the cancel listener
     * always refers to the dialog now shown.
     */
    private void doDeleteFile(DialogInterface dialog) {
        isDelCancel = false;
        delDialog = new HSDeleteDialog(mContext);
        delDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isDelCancel = true;
                HSH100OKHttp.getInstance().cancel(mContext);
                refresh();
                delDialog.dismiss();
            }
        });
        delDialog.show();
        deleteH100File();
        dialog.dismiss();
    }

    /**
     * Builds one request per selected file and sends the first; each response sends the next. An
     * empty gateway returns without sending anything.
     */
    private void deleteH100File() {
        if (h100saveGateway == null || h100saveGateway.length() <= 0) {
            return;
        }
        deletedList = new ArrayList<>();
        mCancel.setVisibility(View.GONE);

        delCount = 0;
        delFailCount = 0;
        delCountH100 = 0;
        // The list is static and shared, so entries from a previous run must be cleared before it
        // is refilled.
        if (deleteParamsH100.size() > 0) {
            deleteParamsH100.clear();
        }
        for (int i = 0; i < fileItemsList.size(); i++) {
            HSFileItem mFileItem = fileItemsList.get(i).getFileItem();
            // Items without a file entry get no request, so the total counts requests rather than
            // selected items.
            if (mFileItem != null) {
                String deletePath = mFileItem.getFilePath();
                Log.e("H100 filepath: ", deletePath);
                Map<String, String> params = new HashMap<>();
                params.put("access_token", h100AccessToken);
                params.put("action", "delete");

                try {
                    // If encoding throws, the raw path is used as the path parameter.
                    deletePath = URLEncoder.encode(deletePath, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                params.put("path", deletePath);
                deleteParamsH100.add(params);
            }
        }

        // Shows "0 of N" before the first answer arrives.
        if (delDialog.isShowing()) {
            delDialog.updateDelCount(0, deleteParamsH100.size());
        }
        if (deleteParamsH100.size() > 0) {
            totalDeleteH100 = deleteParamsH100.size();
            doH100Delete(deleteParamsH100.get(0));
        }
    }

    /**
     * Sends one delete request and chains the next from its callback, at index delCount +
     * delFailCount. With 3 requests: success makes delCount 1 and sends index 1; failure makes
     * delFailCount 1 and sends index 2; success makes delCount 2, the sum reaches 3 and the chain
     * stops.
     */
    private void doH100Delete(final Map<String, String> params) {
        HSH100OKHttp.getInstance().get(mContext, h100saveGateway + "/rest/1.0/file", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                if (!isDelCancel) {
                    Log.d("jwfdelete", "H100 onSuccess: " + response.toString());
                    // Only a JSON code of 0 counts as success; any other code counts as a failure.
                    // A response without a code is ignored.
                    if (response.has("code")) {
                        try {
                            if ((Integer) response.get("code") == 0) {
                                // The guard keeps the index inside the selection, since the
                                // request list can be shorter than it.
                                if (delCount + delFailCount < fileItemsList.size()) {
                                    deletedList.add(fileItemsList.get(delCount + delFailCount));
                                }
                                delCount++;
                                if (delCount + delFailCount < totalDeleteH100) {
                                    // The next request is sent before the progress message is
                                    // posted, so the transfers overlap with the UI update.
                                    doH100Delete(deleteParamsH100.get(delCount + delFailCount));
                                }
                                Message msg = Message.obtain();
                                // Percentage of successes only: 2 of 3 gives (2 / 3) * 100 =
                                // 66.67, truncated to 66.
                                int progress = (int) ((delCount * 1.0) / totalDeleteH100 * 100);
                                msg.what = REFRESH_DELETE_PROGRESS;
                                msg.arg1 = progress;
                                msg.arg2 = delCount;
                                msg.obj = totalDeleteH100;
                                mHandler.sendMessage(msg);
                            } else {
                                delFailCount++;
                                if (delCount + delFailCount < totalDeleteH100) {
                                    doH100Delete(deleteParamsH100.get(delCount + delFailCount));
                                }
                                Message msg = Message.obtain();
                                msg.what = REFRESH_DELETE_FAILED;
                                msg.arg1 = delFailCount;
                                msg.arg2 = delCount;
                                msg.obj = totalDeleteH100;
                                mHandler.sendMessage(msg);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }


            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                if (!isDelCancel) {
                    Log.d("jwfdelete", "H100 onFailure: statusCode" + statusCode + "error_msg" + error_msg.toString());
                    delFailCount++;
                    if (delCount + delFailCount < totalDeleteH100) {
                        doH100Delete(deleteParamsH100.get(delCount + delFailCount));
                    }
                    Message msg = Message.obtain();
                    msg.what = REFRESH_DELETE_FAILED;
                    msg.arg1 = delFailCount;
                    msg.arg2 = delCount;
                    msg.obj = totalDeleteH100;
                    mHandler.sendMessage(msg);
                    HSH100Util.responseFailureProc(mContext, statusCode);
                }
            }
        });
    }

    /**
     * Resumes the operation that was waiting for loading, chosen by type. Success first closes the
     * loading dialog; failure clears the selection and shows a toast.
     */
    @Override
    public void dataUpdated(HSFileManager.FileOperationType type, boolean success) {
        if (success) {
            DialogUtil.dialog.dismiss();
            if (type == HSFileManager.FileOperationType.DEL) {
                // Re-read because the selection may have changed while loading.
                fileItemsList = HSApplication.getInstance().getmDataForOperation().getFileItems();
                if (fileItemsList.size() > 0) {
                    confirmDeleteDialog();
                } else {
                    ToastUtil.showLongToast(R.string.delete_error_msg);
                }
            } else if (type == HSFileManager.FileOperationType.COPY) {
                ToolUtils.gotoFileSelectLocation(getActivity(), mDeiviceList, R.string.h100, null, false, HSFileManager.FileOperationType.COPY, 1);
            } else if (type == HSFileManager.FileOperationType.REMOVE) {
                fileItemsList = HSApplication.getInstance().getmDataForOperation().getFileItems();
                doH100Remove();
            }
            else if(type== HSFileManager.FileOperationType.DOWNLOAD_ALBUM){
                downloadToAlbum();
            }
            else if(type== HSFileManager.FileOperationType.DOWNLOAD_OFFLINE){
                OfflineSpaceUtil.h100DownloadToOfflineSpace(getActivity(), fileItemsList, mHandler);
            }
            else if(type== HSFileManager.FileOperationType.BABY_ADDTO_ABLUM){
                BabyUploadManager.getInstance().addBabyPicAndVideoFromOperate(mContext, fileItemsList, babyAblumId);
                if(getActivity()!=null&&!getActivity().isFinishing()){
                    getActivity().finish();
                }
            }
            else if (type == HSFileManager.FileOperationType.BABY_ADDTO_ABLUM_BY_CHOOSE) {
                Intent intent = null;
                if(HSPluginsRepository.ismBabyAlbumInstalled){
                    UmAppUtil.onEventAddtoBabyAblum(1);
                    intent = new Intent(getActivity(), HSBabyImageAddedToAlbumActivity.class);
                }else{

                    UmAppUtil.onEventAddtoAblum(1);
                    intent = new Intent(getActivity(), HSImageAddedToAlbumActivity.class);
                    intent.putExtra("album_id", albumId);
                }

                startActivity(intent);
            }
            else {
                Intent intent = new Intent(getActivity(), HSImageAddedToAlbumActivity.class);
                intent.putExtra("album_id", albumId);

                startActivity(intent);
            }
        } else {
            cancel();
            DialogUtil.dialog.dismiss();
            ToastUtil.showLongToast(R.string.load_data_fail);
        }
    }

    /**
     * Prepares a share of the selected images. isShare blocks a second run while one is active; it
     * is reset by the ShareImageUtil listener, SharePicToOther or the UI resets.
     */
    public void getSharePic() {
        if (!isShare) {
            isShare = true;
            isCancelPicShare = false;
            totalNum = 0;
            totalSize = 0;
            if (fileItemsList.size() <= 0) {
                isShare = false;
                ToastUtil.showShortToast(R.string.select_no_file_tip);
                return;
            }
            mShareFileNames = new ArrayList<>();
            mShareFilePaths = new ArrayList<>();
            List<HSFileItem> downFileList = new ArrayList<>();
            for (int i = 0; i < fileItemsList.size(); i++) {
                try {
                    String fileDownPath = fileItemsList.get(i).getFileItem().getFilePath();
                    // Items that are not images are skipped, so a selection with no images ends
                    // with the no-picture toast.
                    if (HSTypeResource.get().isImageFile(fileItemsList.get(i).getFileItem().getExtraName())) {
                        // The name is made unique in the download folder and then regenerated
                        // until it is not already used in this batch.
                        String name = FileUtil.createNewFileName(downloadDir, fileItemsList.get(i).getFileItem().getFileName());
                        do {
                            name = FileUtil.createNewFileName(name);
                        } while (mShareFileNames.contains(name));
                        mShareFileNames.add(name);

                        String encodedPath = null;
                        try {
                            encodedPath = URLEncoder.encode(fileDownPath, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        if (h100saveGateway == null || h100saveGateway.length() <= 0) {
                            return;
                        }
                        mShareFilePaths.add(h100saveGateway + "/rest/1.0/file?access_token=" + h100AccessToken + "&action=download&path=" + encodedPath);
                        // The image's size is added to the byte total used for share progress.
                        totalSize += fileItemsList.get(i).getFileItem().getFileSize();
                        String filedownUrl = h100saveGateway + "/rest/1.0/file?access_token=" + h100AccessToken + "&action=download&path=" + encodedPath;
                        mShareFilePaths.add(filedownUrl);
                        // The download URL is stored on the item so ShareImageUtil can fetch it.
                        fileItemsList.get(i).getFileItem().setFileUrl(filedownUrl);
                        downFileList.add(fileItemsList.get(i).getFileItem());

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (mShareFilePaths.size() > 0) {
                shareUtil = new ShareImageUtil(mContext);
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
                // checkAll receives only the image items; its listener sets isShare to true while
                // sharing and back to false when it finishes.
                shareUtil.checkAll(downFileList);
            } else {
                isShare = false;
                ToastUtil.showShortToast(R.string.select_no_pic_file_tip);
            }
        }
    }

    /**
     * Does nothing unless a share is active, so a late message cannot open a second chooser.
     */
    public void SharePicToOther(ArrayList<String> shareFilePaths) {
        if (isShare) {
            startActivity(Intent.createChooser(ShareImageUtil.makeShareIntent(shareFilePaths), getString(R.string.share)));
            isShare = false;
        }
    }

    //显示分享进度dialog
    private void showDownloadDialog(int totalSize) {
        // Progress dialog for share downloads. Cancel sets the flags that make the download
        // callbacks stop and clears the selection; retry restarts every download from the first
        // file.
        sharePicDialog = new HSSharePicDialog(mContext, totalSize);
        sharePicDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isShare = false;
                isCancelPicShare = true;
                HSOkHttp.getInstance().cancel(mContext);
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

    /**
     * Resets the counters and starts the sequential download with the first entry of the URL and
     * name lists, which must not be empty.
     */
    private void downloadFile() {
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
     * Converts bytes to a rounded percentage, capped at 100, and posts it with the finished-file
     * count. With totalSize 2000 and totalcount 1500 the result is 75; zero totalSize returns
     * early to avoid dividing by zero.
     */
    public void sendProgress(int count, long totalcount) {
        int progress;
        if (totalSize == 0) {
            return;
        }
        progress = Math.round((float) totalcount / totalSize * 100);
        if (progress > 100) {
            progress = 100;
        }
        Message msg = new Message();
        msg.what = SHAREPIC;
        msg.arg1 = progress;
        msg.arg2 = count;
        mHandler.sendMessage(msg);
    }

    /**
     * Downloads one file into downloadDir; finish and failure each start the next file at index
     * cloudCount + failCount until totalNum is reached.
     */
    public void doDownload(final String url, final String filename) {

        KLog.e("cym doDownload: ", filename);
        HSOkHttp.getInstance().download(mContext, url, downloadDir, filename, new DownloadResponseHandler() {
            @Override
            public void onFinish(File download_file) {
                if (download_file != null) {
                    KLog.e("cymdownload", "onFinish: " + download_file.getPath() + "size：" + download_file.length());
                    cloudCount++;
                    currentByte = 0;
                    fileCompleteSize += download_file.length();
                    mDownloadFileNames.add(download_file.getName());
                    mDownloadFilePaths.add(download_file.getAbsolutePath());
                    // The saved file is registered with the gallery.
                    FileUtil.updateGallery(download_file.getAbsolutePath());
                    if (!isCancelPicShare) {
                        sendProgress(cloudCount, fileCompleteSize);
                        int downloadedItem = cloudCount + failCount;
                        if (downloadedItem < totalNum) {
                            doDownload(mShareFilePaths.get(downloadedItem), mShareFileNames.get(downloadedItem));
                        }
                    } else {
                        HSOkHttp.getInstance().cancel(mContext);
                    }
                }
            }

            @Override
            public void onProgress(long currentBytes, long contentLength) {
                if (!isCancelPicShare) {
                    // Progress counts only increases within one file: with 1000 bytes already done
                    // and 300 of the current file, the reported total is 1300.
                    if (currentByte < currentBytes) {
                        currentByte = currentBytes;
                        filetmpSize = fileCompleteSize;
                        filetmpSize += currentBytes;
                    }
                    sendProgress(cloudCount, filetmpSize);
                } else {
                    HSOkHttp.getInstance().cancel(mContext);
                }
            }

            @Override
            public void onProgressWithSpeed(long currentBytes, long contentLength, long speed) {

            }

            @Override
            public void onFailure(String error_msg) {
                KLog.e("cymdownload", "onFailure: " + error_msg);
                // A failed file is counted and skipped, so the share can still go ahead with the
                // others.
                failCount++;
                currentByte = 0;
                if (!isCancelPicShare) {
                    sendProgress(cloudCount, fileCompleteSize);
                    int downloadedItem = cloudCount + failCount;
                    if (downloadedItem < totalNum) {
                        doDownload(mShareFilePaths.get(downloadedItem), mShareFileNames.get(downloadedItem));
                    }
                } else {
                    HSOkHttp.getInstance().cancel(mContext);
                }
            }
        });
    }

    /**
     * Opens the location picker for copying the selection; when the items are not ready, the
     * picker opens from dataUpdated with COPY. The loading cancel here sends message 9900 to
     * cancel through the host activity.
     */
    private void copyTo() {
        if (fileItemsList.size() == 0) {
            ToolUtils.showToast(getActivity(), getString(R.string.select_no_file_tip), 500);

            return;
        }
        ArrayList<HSFrameListBean> mFrameList = HSApplication.getInstance().getmFrameList();
        HSUnloadDataManager manager = new HSUnloadDataManager(mContext, fileTypeFilter, modeType);
        manager.setAlbumId(albumId);

        if (!manager.checkDataIsDone(fileItemsList)) {
            DialogUtil.showCancelDialog(mContext, getString(R.string.data_loading), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    manager.cancelUpdateData();
                    DialogUtil.dialog.dismiss();
                    mHandler.sendEmptyMessage(9900);
                }
            });
            manager.setOnDataUpdate(this);
            List<HSFileItemForOperation> fileItems = HSApplication.getInstance().getAllItemForOperations();
            manager.updateUnloadData(HSFileManager.FileOperationType.COPY, fileItems, mFrameList);
            return;
        }
        ToolUtils.gotoFileSelectLocation(getActivity(), mDeiviceList, R.string.h100, null, false, HSFileManager.FileOperationType.COPY, 1);
    }

    /**
     * Returns true when the selection is ready. Otherwise it starts loading for the given type and
     * returns false, and dataUpdated runs the download later.
     */
    private boolean isCanDownLoad(HSFileManager.FileOperationType type) {
        ArrayList<HSFrameListBean> mFrameList = HSApplication.getInstance().getmFrameList();
        HSUnloadDataManager manager = new HSUnloadDataManager(mContext, fileTypeFilter, modeType);
        manager.setAlbumId(albumId);

        if (!manager.checkDataIsDone(fileItemsList)) {
            DialogUtil.showCancelDialog(mContext, getString(R.string.data_loading), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    manager.cancelUpdateData();
                    DialogUtil.dialog.dismiss();
                    mHandler.sendEmptyMessage(9900);

                }
            });
            manager.setOnDataUpdate(this);
            List<HSFileItemForOperation> fileItems = HSApplication.getInstance().getAllItemForOperations();
            manager.updateUnloadData(type, fileItems, mFrameList);
            return false;
        }
        return true;
    }

    /**
     * 足够的存储空间，应用内保存到相册
     */
    public void downloadToAlbum() {
        // Adds up the selected sizes and stops if OfflineSpaceUtil reports too little space, then
        // makes sure the HIKBOX_PHOTO folder exists before downloading into it.
        long totalSize = 0;
        for (HSFileItemForOperation item : fileItemsList) {
            totalSize += item.getFileItem().getFileSize();
        }
        boolean isEnoughFlag = OfflineSpaceUtil.isHasSpace(getActivity(), totalSize);
        if (!isEnoughFlag) {
            return;
        }
        File file = new File(HSApplication.HIKBOX_PHOTO);
        if (file.exists()) {
            OfflineSpaceUtil.h100DownloadToMobile(getActivity(), fileItemsList, null, HSApplication.HIKBOX_PHOTO, mHandler);
        } else {
            // mkdir creates only the last folder, so the call fails when the parent is missing and
            // the user sees the operation-failed toast.
            boolean is_success = file.mkdir();
            if (is_success) {
                OfflineSpaceUtil.h100DownloadToMobile(getActivity(), fileItemsList, null, HSApplication.HIKBOX_PHOTO, mHandler);
            } else {
                ToastUtil.showShortToast(R.string.operation_fail);
            }
        }
    }

    /**
     * Leaves edit mode and passes the processed items to the browser instead of reloading
     * everything; any exception is caught and printed so the reset cannot crash the handler.
     */
    private void noRequestRefresh( List<HSFileItemForOperation> mFileList, String albumId, HSFileManager.FileOperationType type) {
        try {
            lloperation.setVisibility(View.GONE);
            llVerticalOperation.setVisibility(View.GONE);
            mViewPager.setScroll(false);
            isSelectAll = false;
            isShare = false;
            isEdit = false;
            mH100IImageBrowser.sendOperateData(mFileList, albumId, type);
            mH100IImageBrowser.setAllSelected(true, false);
            mH100IImageBrowser.setEdit(false);
        } catch (Exception mE) {
            mE.printStackTrace();
        }
    }

    /**
     * Passed to the location picker for copy operations.
     */
    public void setDeviceList(ArrayList<Integer> category) {
        mDeiviceList = category;
    }

    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
    }

    /**
     * Full reset: leaves edit mode, asks the browser to reload, shows the disk view only at the
     * root and posts REFRESH on EventBus.
     */
    private void refresh() {
        lloperation.setVisibility(View.GONE);
        llVerticalOperation.setVisibility(View.GONE);
        mViewPager.setScroll(false);
        isSelectAll = false;
        isShare = false;
        isEdit = false;
        mH100IImageBrowser.resetDataRefresh();
        mH100IImageBrowser.setAllSelected(true, false);
        mH100IImageBrowser.setEdit(false);
        if (mH100IImageBrowser.isRoot()) {
            mH100IImageBrowser.showDiskView();
        } else {
            mH100IImageBrowser.hideDiskView();
        }
        EventBus.getDefault().post("REFRESH");
    }

    /**
     * Lighter reset used when protected items emptied the selection: no reload, no event, and
     * isEdit is left as it is.
     */
    private void refreshView() {
        lloperation.setVisibility(View.GONE);
        mViewPager.setScroll(false);
        isSelectAll = false;
        isShare = false;
        mH100IImageBrowser.setAllSelected(true, false);
        mH100IImageBrowser.setEdit(false);
        if (mH100IImageBrowser.isRoot()) {
            mH100IImageBrowser.showDiskView();
        } else {
            mH100IImageBrowser.hideDiskView();
        }
    }

    /**
     * Clears the application-wide selection and cloud data, then leaves edit mode; the clears are
     * skipped when the lists are already empty.
     */
    public void cancel() {

        if (HSApplication.getInstance().getmDataForOperation() != null && HSApplication.getInstance().getmDataForOperation().getFileItems().size() > 0) {
            HSApplication.getInstance().clearFileItem();
        }
        if (HSApplication.getInstance().getCloudData() != null && HSApplication.getInstance().getCloudData().size() > 0) {
            HSApplication.getInstance().clearCloudData();
        }
        isEdit = false;
        lloperation.setVisibility(View.GONE);
        llVerticalOperation.setVisibility(View.GONE);
        mH100IImageBrowser.setAllSelected(true, false);
        mH100IImageBrowser.setEdit(false);
        isSelectAll = false;
        isShare = false;
    }

    /**
     * Toggles between selecting every item and clearing the selection; the flag records which
     * state the next tap should leave.
     */
    public void selecAll() {
        if (!isSelectAll) {
            mH100IImageBrowser.setAllSelected(false, true);
            mH100IImageBrowser.setBackState();
            isSelectAll = true;//改变选择状态
        } else {
            mH100IImageBrowser.setAllSelected(true, false);
            mH100IImageBrowser.setEdit(true);
            isSelectAll = false;//改变选择状态
        }
    }

    /**
     * Called with the new selection count. It enables the actions only for a positive count, shows
     * the bar for the current mode while editing, and stores the count for the share limit.
     */
    public void SendMessageSelectCount(int count) {
        if (count > 0) {
            setEnabled(true);
        } else {
            setEnabled(false);
        }
        if (mH100IImageBrowser.getEdit()) {
            if (isAddImage){
                lloperation.setVisibility(View.GONE);
                llVerticalOperation.setVisibility(View.GONE);
            }else if(fromBaby){
                lloperation.setVisibility(View.GONE);
                llVerticalOperation.setVisibility(View.GONE);
            }
            else {
                lloperation.setVisibility(View.GONE);
                llVerticalOperation.setVisibility(View.VISIBLE);
            }

            mH100IImageBrowser.hideDiskView();

        }
        selectCount = count;
    }

    /**
     * Every action view, including the baby upload button, is switched together so no single
     * action stays usable without a selection.
     */
    private void setEnabled(boolean enabled) {
        tvShare.setEnabled(enabled);
        tvCopy.setEnabled(enabled);
        tvDelete.setEnabled(enabled);
        tvAdd.setEnabled(enabled);
        imgShare.setEnabled(enabled);
        imgCopy.setEnabled(enabled);
        imgDelete.setEnabled(enabled);
        imgAdd.setEnabled(enabled);
        llShare.setEnabled(enabled);
        llCopy.setEnabled(enabled);
        llDelete.setEnabled(enabled);
        llAdd.setEnabled(enabled);
        llShareFile.setEnabled(enabled);
        imgOpenShare.setEnabled(enabled);
        tvOpenShare.setEnabled(enabled);
        tvDownload.setEnabled(enabled);
        imgDownload.setEnabled(enabled);
        llDownload.setEnabled(enabled);
        tvMore.setEnabled(enabled);
        imgMore.setEnabled(enabled);
        llMore.setEnabled(enabled);

        tvAddBabyPhoto.setEnabled(enabled);


    }

    /**
     * A RESULT_OK result repeats the download recorded in downloadType, which is then cleared so a
     * later result does not run it again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (getString(R.string.download_to_loacal_album).equals(downloadType)) {
                downloadToAlbum();
            } else if (getString(R.string.add_to_downloaded).equals(downloadType)) {
                OfflineSpaceUtil.h100DownloadToOfflineSpace(getActivity(), fileItemsList, mHandler);
            }
            downloadType = null;
        }
    }

    /**
     * Tears down the browser, unbinds the views, and drops queued messages so none touches unbound
     * views afterwards.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mH100IImageBrowser.setBackState();

        System.gc();
        mH100IImageBrowser.onDestroy();

        unbinder.unbind();
        mHandler.removeCallbacksAndMessages(null);
    }
}
