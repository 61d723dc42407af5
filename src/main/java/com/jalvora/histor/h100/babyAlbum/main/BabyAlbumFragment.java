/*
 * Shows one baby album through a BabyAlbumBrowser and runs the bottom action bar for the selected
 * items: delete or remove on the storage gateway, download, copy, add to an album, and share as
 * images. The selection is read from the application-wide operation data into fileItemsList.
 * Before most actions an HSUnloadDataManager checks that the items' data is fully loaded. If it is
 * not, it loads the data asynchronously and the action resumes in dataUpdated. Gateway deletes and
 * share downloads run one request at a time, and each callback starts the next. Results come back
 * as Message codes on mHandler, which handlerMessage turns into dialog, progress-bar and browser
 * updates. Upload progress arrives through EventBus and is shown in a progress strip that is taken
 * from the browser on every onResume.
 */
package com.jalvora.histor.h100.babyAlbum.main;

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
import com.jalvora.histor.h100.babyAlbum.main.mInterfaces.FragmentOperation;
import com.jalvora.histor.h100.babyAlbum.upload.BabyEventInf;
import com.jalvora.histor.h100.babyAlbum.upload.BabyUploadManager;
import com.jalvora.histor.h100.fileshare.FileShareManager;
import com.jalvora.histor.interfaces.IViewChange;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.response.DownloadResponseHandler;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.transferlist.transfer.TransferInfo;
import com.jalvora.histor.ui.activities.HSImageAddedToAlbumActivity;
import com.jalvora.histor.ui.view.CustomDialog;
import com.jalvora.histor.ui.view.CustomHorProgressbar;
import com.jalvora.histor.ui.view.HSDeleteDialog;
import com.jalvora.histor.ui.view.HSSharePicDialog;
import com.jalvora.histor.ui.view.LoadingDialog;
import com.jalvora.histor.utils.DialogUtil;
import com.jalvora.histor.utils.FileUtil;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.HandlerUtils;
import com.jalvora.histor.utils.OfflineSpaceUtil;
import com.jalvora.histor.utils.SSIVUtil;
import com.jalvora.histor.utils.ShareImageUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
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

//宝宝相册  区别于普通自定义相册   查看，编辑， 新增进入
public class BabyAlbumFragment extends Fragment implements HSUnloadDataManager.OnDataUpdate, FragmentOperation, HandlerUtils.OnReceiveMessageListener {

    /**
     * The download slot is relabelled as delete in initBottomOperationBar, and its click listener
     * there runs showDeleteAlbumDialog(DELETE).
     */
    @BindView(R.id.imgDownload2)
    ImageView imgDownload;

    @BindView(R.id.tvDownload2)
    TextView tvDownload;

    @BindView(R.id.llDownload2)
    LinearLayout llDownload;

    /**
     * Hidden by initBottomOperationBar, although onClick still has a branch for it in case it is
     * shown.
     */
    @BindView(R.id.llMore2)
    LinearLayout llMore;
    // 删除
    @BindView(R.id.llDelete2)
    View llDelete;
    @BindView(R.id.imgDelete2)
    ImageView imgDelete;
    @BindView(R.id.tvDelete)
    TextView tvDelete;
    // 添加
    @BindView(R.id.llAdd2)
    View llAdd;
    /**
     * The add slot is relabelled as download in initBottomOperationBar, which also gives it a
     * listener that opens the download menu.
     */
    @BindView(R.id.imgAdd2)
    ImageView imgAdd;

    @BindView(R.id.tvAdd2)
    TextView tvAdd;
    /**
     * Shows delete progress as a percentage; REFRESH_DELETE_PROGRESS and case 40 in handlerMessage
     * set it.
     */
    @BindView(R.id.progress)
    ProgressBar progressBar;
    /**
     * Hidden at the start of each gateway delete run in deleteH100File.
     */
    @BindView(R.id.progress_cancel)
    ImageView mCancel;
    @BindView(R.id.returnTarget)
    FrameLayout returnTaget;

    // 批量移出
    @BindView(R.id.llRemove2)
    View llRemove;
    @BindView(R.id.imgRemove2)
    ImageView imgRemove;
    // 更多
    @BindView(R.id.imgMore2)
    ImageView imgMore;

    @BindView(R.id.tvMore2)
    TextView tvMore;

    /**
     * Host activity; set in onCreate and again in onViewCreated. It is used as the Context for
     * dialogs and as the cancel tag for HSH100OKHttp and HSOkHttp requests.
     */
    private Activity mContext;
    //底部
    @BindView(R.id.lloperation)
    View lloperation;
    @BindView(R.id.llVerticalOperation)
    View llVerticalOperation;
    @BindView(R.id.llShare2)
    View llShare;
    @BindView(R.id.llCopy2)
    View llCopy;
    @BindView(R.id.imgShare2)
    ImageView imgShare;
    @BindView(R.id.tvShare2)
    TextView tvShare;
    @BindView(R.id.imgCopy2)
    ImageView imgCopy;
    @BindView(R.id.tvCopy)
    TextView tvCopy;
    @BindView(R.id.rlHeader)
    RelativeLayout rlHeader;
    /**
     * Shows the delete count as "(done/total)", for example "(2/3)" after two of three deletes
     * have succeeded.
     */
    @BindView(R.id.mContent)
    TextView mCount;
    /**
     * Receives the browser's root view in initData.
     */
    @BindView(R.id.browser_container)
    LinearLayout browserContainer;
    @BindView(R.id.img_open_share)
    ImageView imgOpenShare;

    @BindView(R.id.tv_open_share)
    TextView tvOpenShare;

    @BindView(R.id.ll_share_file)
    LinearLayout llShareFile;
    /**
     * Flipped by selecAll and reset to false by refresh, refreshView, cancel and noRequestRefresh.
     */
    public Boolean isSelectAll = false;
    //编辑
    public boolean isEdit = false;
    /**
     * Owns the album grid, the title, the disk view and the upload strip; created once in initData
     * from fileTypeFilter, albumId and isAddImage.
     */
    public BabyAlbumBrowser babyImageBrowser;
    //分享大图
    private Boolean isShare = false;
    /**
     * Built per share run in getSharePic; onStop stops it and drops it.
     */
    private ShareImageUtil shareImageUtil;

    /**
     * Number of successful deletes in the current run; delCount + delFailCount is the index of the
     * next request in deleteParamsH100.
     */
    private int delCount = 0;
    /**
     * A new dialog is created for each delete run; the handler cases for deletes read whether it
     * is still showing to decide whether to report.
     */
    private HSDeleteDialog delDialog;
    private Intent intent;
    /**
     * Passed to every HSUnloadDataManager created here.
     */
    private int modeType = HSModeType.TimeMode.getModeType();

    private View view;

    /**
     * Local folder that share downloads are written to; getSharePic also builds unique file names
     * against it.
     */
    public String downloadDir = HSApplication.CACHE;
    /**
     * Current selection. It is re-read from HSApplication's operation data in onViewCreated,
     * showDeleteAlbumDialog and dataUpdated. It can be replaced by the uploader-filtered list, and
     * findDeleteFileKind removes protected entries from it in place.
     */
    private List<HSFileItemForOperation> fileItemsList;
    /**
     * Must be set through setFileTypeFilter before onViewCreated, because initData hands it to the
     * browser.
     */
    private HSFileManager.FileTypeFilter fileTypeFilter;
    /**
     * Set in onAttach by casting the host context.
     */
    protected IViewChange callBackViewChange;
    //上传百分比
    private TextView tvUploadingTip, tvUploadProgress;
    //传输进度条
    private LinearLayout llProgress;
    /**
     * Found in getViewFromBrowser, which also sets llProgress and the upload TextViews; all of
     * them stay null until the first onResume.
     */
    private CustomHorProgressbar babyProgressbar;
    /**
     * Message what codes. Those used as case labels in handlerMessage must differ from each other
     * and from its literal cases, or the switch will not compile.
     */
    private static final int PROTECT_RENAME_SUCCESS = 293;
    private static final int REFRESH_PROGRESS = 292;
        private static final int SHOW_SOFTINPUT = 294;
    /**
     * Extras from the returning activity, saved by onReenter and consumed once by the exit
     * shared-element callback set up in initData.
     */
    private Bundle mReenterState;
    /**
     * Given by setAlbumId, but deleteFile (through updateAlbumID) and removeFile overwrite it with
     * the album at HSApplication's current baby album index.
     */
    private String albumId;
    private static final int REFRESH_BABY_FRAME = 74019;
    /**
     * Decides in the More menu whether delete first goes through the uploader filter dialog (true)
     * or straight to deleteFile (false).
     */
    private boolean isCustomAlbum = true;
    /**
     * When true, initData enters edit mode at once, and both operation bars stay hidden while
     * editing.
     */
    private boolean isAddImage = false;
    private EditText editText;
    /**
     * Operation types for showDeleteAlbumDialog; any value other than DELETE runs the remove path.
     */
    public static final int DELETE = 305;
    /**
     * Both flags are set by findDeleteFileKind and cleared only by the confirm button of the
     * dialog they trigger.
     */
    private boolean has_double_protect;
    private boolean has_mrrior_protect;
    private boolean isLoading = false;
    private static final int REFRESH_BABY_UPLOAD_PROGRESS = 74020;

    /**
     * Read once in initData; used for the delete requests and for the share download URLs.
     */
    private String h100saveGateway;
    private String h100AccessToken;
    /**
     * Released in onDestroyView, after which the bound view fields are null.
     */
    private Unbinder unbinder;
    public static final int REMOVE = 306;
    private static final int REFRESH_DELETE_PROGRESS = 289;
    private static final int REFRESH_DELETE_FAILED = 290;
    private static final int SHAREPIC = 291;
    /**
     * Dismissed in handlerMessage once every queued item has finished or failed
     * (REFRESH_PROGRESS).
     */
    private LoadingDialog mLoadingDialog;
    /**
     * Number of share download URLs in the current run; handlerMessage compares it with the
     * finished and failed counts to detect the end.
     */
    private int totalNum;
    /**
     * Copy of the finished-download count taken from SHAREPIC messages.
     */
    private int fileCount;
    private HSSharePicDialog sharePicDialog;
    /**
     * Static, so it is shared by every instance of this fragment. It holds one request map per
     * item in the current delete run and is cleared and refilled by deleteH100File.
     */
    static List<Map<String, String>> deleteParamsH100 = new ArrayList<>();
    /**
     * Mirrors of the success count and batch size, updated from handler messages on the main
     * thread.
     */
    private int delCountH100;
    private int totalDeleteH100;
    /**
     * Set by the delete dialog's cancel button; the delete callbacks return at once while it is
     * set, which stops the request chain.
     */
    private Boolean isDelCancel = false;

    /**
     * Failed share downloads; together with cloudCount it gives the index of the next download.
     */
    private int failCount = 0;
    /**
     * Failed deletes in the current run; it counts toward the next request index, so a failed item
     * is skipped rather than retried.
     */
    private int delFailCount;
    /**
     * Share downloads that finished with a file.
     */
    private int cloudCount = 0;
    /**
     * Items whose delete returned code 0. It is passed to noRequestRefresh so the browser drops
     * only those items without reloading.
     */
    private List<HSFileItemForOperation> deletedList;
    /**
     * Local names and gateway URLs built by getSharePic; downloadFile and doDownload read both
     * lists at the same index, cloudCount + failCount.
     */
    private ArrayList<String> mShareFileNames;
    private ArrayList<String> mShareFilePaths;
    /**
     * Sum of the selected files' sizes. It is rejected above 100 MiB in getSharePic and is the
     * denominator in sendProgress.
     */
    private long totalSize;
    /**
     * Set when the share download dialog is cancelled; download callbacks then cancel outstanding
     * HSOkHttp requests instead of chaining.
     */
    private Boolean isCancelPicShare = false;

    /**
     * Files that finished downloading in this run; when the run completes, mShareFilePaths is
     * pointed at mDownloadFilePaths.
     */
    private ArrayList<String> mDownloadFileNames;
    private ArrayList<String> mDownloadFilePaths;
    private static final int REFRESH_REMOVE_SUCCESS = 295;
    private Bundle bundle;
    private ArrayList<Integer> mDeiviceList;//选择剪贴地点设备编号列表
    private int currentItem = -1;
    /**
     * The browser's grid, taken in initData; onReenter returns early while it is still null.
     */
    private RecyclerView recyclerView;
    /**
     * Last selection count from SendMessageSelectCount; the share button refuses more than 9.
     */
    private int selectCount;
    /**
     * Bytes of fully downloaded share files; the next three fields turn per-file progress into
     * whole-batch progress in doDownload.
     */
    private long fileCompleteSize = 0;
    /**
     * Completed bytes plus the furthest byte count seen for the current file.
     */
    private long filetmpSize = 0;
    /**
     * Furthest byte count reported for the current file; it is reset to 0 whenever a file finishes
     * or fails.
     */
    private long currentByte = 0;
    /**
     * Messages posted here are handled in handlerMessage; onDestroyView removes all pending ones.
     */
    private Handler mHandler = new HandlerUtils.HandlerHolder(this);

    /**
     * Retaining the instance keeps these fields, including the running state of deletes and
     * downloads, across configuration changes while the view is recreated.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        setRetainInstance(true);
    }

    /**
     * Binding here must come before any use of the bound fields; the returned Unbinder is released
     * in onDestroyView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        view = inflater.inflate(R.layout.baby_album_fragment_layout, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }


    /**
     * Order matters: initData builds the browser before the selection is read and before
     * initBottomOperationBar replaces the click listeners that ButterKnife set during binding.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        KLog.e("zyqopt", "Fragment onViewCreated()  STart()");
        mContext = this.getActivity();
        initData();
        fileItemsList = HSApplication.getInstance().getmDataForOperation().getFileItems();
        initBottomOperationBar();
        // Paired with unregister in onDestroyView; EventBus throws if a subscriber registers
        // twice, and the retained fragment goes through this method again whenever its view is
        // recreated.
        EventBus.getDefault().register(this);//注册EventBus
        KLog.e("zyqopt", "Fragment onViewCreated()  end()");
    }

    /**
     * The host must implement IViewChange, otherwise this cast throws ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        callBackViewChange = (IViewChange) context;
    }

    /**
     * Scrolls back to the item the returning activity reports and holds the enter transition until
     * it is laid out. The item index ignores section headers, so each header at or before it
     * shifts the adapter position by one. Example: headers at adapter positions 0 and 4 and item 3
     * give 3 → 4 → 5, which is the adapter slot of item 3. The loop relies on the header list
     * being sorted, since it stops at the first larger header.
     */
    public void onReenter(Intent data) {
        if (recyclerView == null)
            return;

        mReenterState = new Bundle(data.getExtras());
        int position = mReenterState.getInt("position", 0);
        List<Integer> headerPositionList = ((BabyAlbumAdapter) recyclerView.getAdapter()).getHeaderPositionList();
        for (int i = 0; i < headerPositionList.size(); i++) {
            if (headerPositionList.get(i) <= position) {
                position++;
            } else {
                break;
            }
        }
        recyclerView.scrollToPosition(position);
        // The transition waits until the scrolled row exists; the pre-draw listener removes itself
        // so it runs once, then restarts the transition and returns true so the frame is drawn.
        ActivityCompat.postponeEnterTransition(mContext);
        recyclerView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                        recyclerView.requestLayout();
                        ActivityCompat.startPostponedEnterTransition(mContext);
                        return true;
                    }
                });
    }


    /**
     * Reads the gateway and token, builds the browser from the setter-provided filter, album id
     * and add flag, and installs the exit shared-element callback. Setters called after this point
     * do not reach the browser.
     */
    private void initData() {
        KLog.e("zyqopt", "Fragment initData STart()");
        h100AccessToken = ToolUtils.getH100Token();
        h100saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        progressBar.setProgress(0);
        mLoadingDialog = new LoadingDialog(mContext);
        rlHeader.setVisibility(View.GONE);
        KLog.e("zyqopt", "new Browser start");
        babyImageBrowser = new BabyAlbumBrowser(mContext, fileTypeFilter, albumId, isAddImage);
        KLog.e("zyqopt", "new Browser end");
        babyImageBrowser.setFragmentOperation(this);
        browserContainer.addView(babyImageBrowser.getView());
        babyImageBrowser.setIsCustomAlbum(isCustomAlbum);

        //初始化创建相册界面数据
        if (isAddImage) {
            // setEdit uses babyImageBrowser, so it cannot run before the browser is created above.
            setEdit();
        }

        recyclerView = babyImageBrowser.getRecyclerView();
        //动画回调
        ActivityCompat.setExitSharedElementCallback(mContext, new SharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                if (mReenterState != null) {
                    int position = mReenterState.getInt("position", 0);
                    boolean isAnim = mReenterState.getBoolean("is_anim", true);
                    sharedElements.clear();
                    if (recyclerView != null) {
                        List<Integer> headerPositionList = ((BabyAlbumAdapter) recyclerView.getAdapter()).getHeaderPositionList();
                        for (int i = 0; i < headerPositionList.size(); i++) {
                            if (headerPositionList.get(i) <= position) {
                                position++;
                            } else {
                                break;
                            }
                        }
                        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
                        if (holder != null) {
                            ImageView imageView = (ImageView) holder.itemView.findViewById(R.id.iv_image);
                            if (isAnim) {
                                sharedElements.put("shared_image", imageView);
                                SSIVUtil.valid = true;
                                SSIVUtil.drawableHeight = imageView.getDrawable().getIntrinsicHeight();
                                SSIVUtil.drawableWidth = imageView.getDrawable().getIntrinsicWidth();
                                SSIVUtil.viewHeight = imageView.getHeight();
                                SSIVUtil.viewWidth = imageView.getWidth();
                            }
                        }
                        mReenterState = null;
                    }
                }
            }
        });
        KLog.e("zyqopt", "Fragment initData end");
    }

    BabyAlbumBrowser getBabyAlbumBrowser() {
        return babyImageBrowser;
    }

    /**
     * The progress strip views are fetched from the browser again on every resume, after the
     * browser's own onResume.
     */
    @Override
    public void onResume() {
        super.onResume();
        KLog.e("zyqopt", "Fragment onResume STart()");
        babyImageBrowser.onResume();
        KLog.e("jwftest11", "onResume");
        getViewFromBrowser();
        KLog.e("zyqopt", "Fragment onResume end()");
    }

    /**
     * setBackState runs on every stop, and the share helper is stopped so it does not outlive the
     * visible screen.
     */
    @Override
    public void onStop() {
        super.onStop();
        babyImageBrowser.setBackState();
        if (shareImageUtil != null) {
            shareImageUtil.stop();
            shareImageUtil = null;
        }
        KLog.e("jwftest11", "onStop");
    }

    public void refreshFrame() {
        babyImageBrowser.refreshFrame();
    }

    /**
     * Runs on the handler's thread and is the only place where network and download results touch
     * views here. arg1, arg2 and obj carry different values per code, as set by the sender of each
     * code.
     */
    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            case 100://重命名成功
                ToastUtil.showShortToast(R.string.rename_file_success);
                refresh();
                break;
            case 200://重命名失败
                ToastUtil.showShortToast(R.string.rename_file_fail);
                break;
            case 300://重命名 无效 名字不符合
                ToastUtil.showShortToast(R.string.rename_file_fail_tip);
                break;

            // Reports a missing path, leaves edit mode and clears the selection.
            case 50:
                ToastUtil.showShortToast(R.string.no_path);
                babyImageBrowser.setEdit(false);
                babyImageBrowser.setAllSelected(true, false);
                break;

            case REFRESH_BABY_FRAME://上传结束全部刷新相框
                refreshFrame();
                break;

            case 9900://取消加载数据
                Activity activity = getActivity();
                // Only a BabyAlbumMainActivity host can cancel loading; any other host ignores the
                // message.
                if (activity != null && activity instanceof BabyAlbumMainActivity) {
                    ((BabyAlbumMainActivity) activity).cancel();
                }
                break;

            // Cases 10 and 20 act only while the delete dialog is still showing, so a dialog
            // already dismissed by its cancel button gets no second toast.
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
            // arg1 is the percentage, arg2 the finished count, and obj the total, boxed as an
            // Integer.
            case 40:
                int deleteProgress = msg.arg1;
                int deletedCount = msg.arg2;
                int deleteTotal = (int) msg.obj;
                mCount.setText("(" + deletedCount + "/" + deleteTotal + ")");
                progressBar.setProgress(deleteProgress);
                if (delDialog.isShowing()) {
                    delDialog.updateDelProgress(deleteProgress);
                    delDialog.updateDelCount(deletedCount, deleteTotal);
                }
                break;
            // Updates the browser locally with the REMOVE result instead of reloading, then tells
            // other subscribers through EventBus.
            case REFRESH_REMOVE_SUCCESS:
                noRequestRefresh(fileItemsList, null, HSFileManager.FileOperationType.REMOVE);
                EventBus.getDefault().post("DELETE_SUCCESS");
                break;
            // Cases 101 and 102 always reload; the success or failure toast appears only if the
            // delete dialog was still showing.
            case 101:
                if (delDialog != null) {
                    if (delDialog.isShowing()) {
                        delDialog.dismiss();
                        ToastUtil.showShortToast(R.string.delete_success);
                        refresh();
                    } else {
                        refresh();
                    }
                } else {
                    refresh();
                }
                break;
            case 102:
                if (delDialog != null) {
                    if (delDialog.isShowing()) {
                        delDialog.dismiss();
                        ToastUtil.showShortToast(R.string.delete_fail);
                        refresh();
                    } else {
                        refresh();
                    }
                } else {
                    refresh();
                }
                break;

            // Sent after each successful delete. Example with 3 items all succeeding: messages
            // carry 33, 66, 100 and counts 1, 2, 3; at 3 == 3 the dialog closes, deletedList is
            // removed locally and DELETE_SUCCESS is posted. With one early failure, the last
            // success arrives with delCount 2, so 2 + 1 == 3 ends the run with a failure toast and
            // a full refresh. The local variable shadows the field, hence the qualified field
            // access.
            case REFRESH_DELETE_PROGRESS:
                int progressBar = msg.arg1;
                delCountH100 = msg.arg2;
                totalDeleteH100 = (int) msg.obj;
                mCount.setText("(" + delCountH100 + "/" + totalDeleteH100 + ")");
                BabyAlbumFragment.this.progressBar.setProgress(progressBar);
                if (delDialog.isShowing()) {
                    delDialog.updateDelProgress(progressBar);
                    delDialog.updateDelCount(delCountH100, totalDeleteH100);
                }
                if (delCountH100 == totalDeleteH100) {
                    if (delDialog.isShowing()) {
                        delDialog.dismiss();
                        noRequestRefresh(deletedList, null, HSFileManager.FileOperationType.DEL);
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

            // Sent after each failed delete; arg1 is the failure count. When every request has
            // answered, the dialog closes with a failure toast and only the items that did succeed
            // (deletedList) are removed from the browser.
            case REFRESH_DELETE_FAILED:
                delFailCount = msg.arg1;
                delCountH100 = msg.arg2;
                totalDeleteH100 = (int) msg.obj;
                if (delDialog.isShowing()) {
                    delDialog.delError();
                }

                if (delCountH100 + delFailCount == totalDeleteH100) {
                    if (delFailCount > 0) {
                        if (delDialog.isShowing()) {
                            delDialog.dismiss();
                            ToastUtil.showShortToast(R.string.delete_fail);
                            noRequestRefresh(deletedList, null, HSFileManager.FileOperationType.DEL);
                        }
                    }
                } else {
                    if (delFailCount == totalDeleteH100) {
                        if (delDialog.isShowing()) {
                            delDialog.dismiss();
                            ToastUtil.showShortToast(R.string.delete_fail);
                            noRequestRefresh(deletedList, null, HSFileManager.FileOperationType.DEL);
                        }
                    }
                }
                break;

            // arg1 is the byte percentage from sendProgress, arg2 the number of finished files.
            // Example with 3 files: 3 finished at 100% shares the local copies, while 2 finished
            // plus 1 failed gives 3 == 2 + 1 and shows the dialog's error state, from which retry
            // restarts the whole batch.
            case SHAREPIC:
                int progressSharePic = msg.arg1;
                fileCount = msg.arg2;
                if (sharePicDialog.isShowing()) {
                    sharePicDialog.updateDownloadProgress(progressSharePic);
                }

                if (totalNum == fileCount && progressSharePic == 100) {
                    if (sharePicDialog.isShowing()) {
                        sharePicDialog.dismiss();
                    }
                    // Clearing empties the URL list; mShareFilePaths then refers to the same list
                    // as mDownloadFilePaths, so a later retry reads local paths instead of URLs.
                    mShareFilePaths.clear();
                    mShareFilePaths = mDownloadFilePaths;

                    KLog.e("cym mShareFilePaths: ", mShareFilePaths.toString());
                    SharePicToOther(mDownloadFilePaths);
                } else if (totalNum == fileCount + failCount) {
                    if (failCount > 0 || progressSharePic != 100) {
                        if (sharePicDialog.isShowing()) {
                            sharePicDialog.downloadError();
                        }
                    }
                }

                break;

            // arg1 is the finished count; once finished plus failed equals the total, the loading
            // dialog closes and the downloaded files are shared.
            case REFRESH_PROGRESS:
                int finishCount = msg.arg1;
                if (totalNum == finishCount + failCount) {
                    mLoadingDialog.dismiss();
                    mShareFilePaths.clear();
                    mShareFilePaths = mDownloadFilePaths;
                    Log.e("cym mShareFilePaths: ", mShareFilePaths.toString());
                    SharePicToOther(mShareFilePaths);
                }
                break;

            case SHOW_SOFTINPUT:
                InputMethodManager inputManager = (InputMethodManager) editText.getContext().getApplicationContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                break;
            default:
                break;
        }
    }

    /**
     * Returns true when the selection's data is already loaded. Otherwise it shows a cancellable
     * loading dialog, starts an asynchronous load tagged with the given type and returns false.
     * The caller must then stop, because the load result arrives later in dataUpdated.
     */
    private boolean isCanDownLoad(final HSFileManager.FileOperationType type) {
        ArrayList<HSFrameListBean> frameList = HSApplication.getInstance().getmFrameList();
        final HSUnloadDataManager mUnloadDataManager = new HSUnloadDataManager(mContext, fileTypeFilter, modeType);
        mUnloadDataManager.setAlbumId(albumId);
        if (!mUnloadDataManager.checkDataIsDone(fileItemsList)) {
            // Cancelling stops the load and posts 9900, which asks the host activity to cancel.
            DialogUtil.showCancelDialog(mContext, getString(R.string.data_loading), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mUnloadDataManager.cancelUpdateData();
                    DialogUtil.dialog.dismiss();
                    mHandler.sendEmptyMessage(9900);
                }
            });
            mUnloadDataManager.setOnDataUpdate(this);
            mUnloadDataManager.updateUnloadData(type, HSApplication.getInstance().getAllItemForOperations(), frameList);
            return false;
        }
        return true;
    }

    /**
     * Checks that the phone has room for the summed file sizes, makes sure the photo folder
     * exists, and hands the selection to OfflineSpaceUtil with mHandler for its progress messages.
     * File.mkdir creates only the last folder level, so it fails if the parent is missing, which
     * ends in the failure toast.
     */
    private void downloadToAlbum() {
        long totalSize = 0;
        for (HSFileItemForOperation curItem : fileItemsList) {
            totalSize += curItem.getFileItem().getFileSize();
        }
        if (OfflineSpaceUtil.isHasSpace(getActivity(), totalSize)) {
            File file = new File(HSApplication.HIKBOX_PHOTO);
            if (file.exists()) {
                OfflineSpaceUtil.h100DownloadToMobile(getActivity(), fileItemsList, null, HSApplication.HIKBOX_PHOTO, mHandler);
            } else {
                if (file.mkdir()) {
                    OfflineSpaceUtil.h100DownloadToMobile(getActivity(), fileItemsList, null, HSApplication.HIKBOX_PHOTO, mHandler);
                } else {
                    ToastUtil.showShortToast(R.string.operation_fail);
                }
            }
        }
    }

    private void initBottomOperationBar() {
        imgShare.setImageResource(R.drawable.baby_album_share);
        tvShare.setText(getText(R.string.baby_album_share_baby));
        llMore.setVisibility(View.GONE);
        llRemove.setVisibility(View.VISIBLE);

        tvAdd.setText(getText(R.string.download));
        imgAdd.setImageResource(R.drawable.baby_album_download);
        llAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen action is matched by comparing the clicked TextView's text with these
                // strings, so the three labels must differ.
                String[] str = { getString(R.string.download_to_loacal_album), getString(R.string.add_to_downloaded), getString(R.string.cancel)};
                DialogUtil.showOperateDialog(getActivity(), str, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.dialog.dismiss();
                        String textStr = ((TextView) v).getText().toString();
                        if (getString(R.string.download_to_loacal_album).equals(textStr)) {
                            if (!isCanDownLoad(HSFileManager.FileOperationType.DOWNLOAD_ALBUM)) {
                                return;
                            }
                            downloadToAlbum();
                        } else if (getString(R.string.add_to_downloaded).equals(textStr)) {
                            if (!isCanDownLoad(HSFileManager.FileOperationType.DOWNLOAD_OFFLINE)) {
                                return;
                            }
                            OfflineSpaceUtil.h100DownloadToOfflineSpace(getActivity(), fileItemsList, mHandler);
                        } else if (getString(R.string.cancel).equals(textStr)) {
                            return;
                        }
                    }
                });
            }
        });
        //删除
        tvDownload.setText(R.string.delete);
        imgDownload.setImageResource(R.drawable.baby_album_delete);
        llDownload.setOnClickListener((view) -> showDeleteAlbumDialog(DELETE));
        llRemove.setOnClickListener(view -> {
            showDeleteAlbumDialog(REMOVE);
        });
    }

        /**
         * Takes the album at HSApplication's current baby album index; an index outside
         * getBabyAlbumBeanList throws IndexOutOfBoundsException.
         */
        private void updateAlbumID() {
            int position = HSApplication.getInstance().getCurrentBabyAlbumIndex();
            albumId = HSApplication.getInstance().getBabyAlbumBeanList().get(position).getAlbumId();
        }

        /**
         * Call before the fragment's view is created, because initData passes albumId to the
         * browser; later delete and remove runs overwrite it.
         */
        public void setAlbumId(String albumId) {
            this.albumId = albumId;
        }


        /**
         * Must be set before onViewCreated, because initData copies it into the browser; later
         * changes affect only the More menu's delete branch.
         */
        public void setIsCustomAlbum(boolean isCustomAlbum) {
            this.isCustomAlbum = isCustomAlbum;
        }

        /**
         * Must be set before onViewCreated; initData reads it to build the browser and to start in
         * edit mode.
         */
        public void setIsAddImage(boolean isAddImage) {
            this.isAddImage = isAddImage;
        }

        public void setFileTypeFilter(HSFileManager.FileTypeFilter fileTypeFilter) {
            this.fileTypeFilter = fileTypeFilter;
        }

        /**
         * Handles the bar clicks bound by ButterKnife except those replaced in
         * initBottomOperationBar. More than 9 selected items blocks sharing with a toast. In the
         * More menu, copy records the host activity's class name in HSApplication.imageContext
         * before calling copyTo.
         */
        @OnClick({R.id.llAdd2, R.id.llDownload2, R.id.llMore2, R.id.llShare2, R.id.llCopy2, R.id.ll_share_file, R.id.llDelete2})
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.llDelete2:
                    showDeleteAlbumDialog(DELETE);
                    break;
                case R.id.llAdd2:
                    goToAddToAlbumActivity();
                    break;
                case R.id.llShare2://分享
                    if (selectCount > 9) {
                        ToastUtil.showShortToast(getString(R.string.share_limit));
                    } else {
                        getSharePic();
                    }
                    break;
                case R.id.llMore2:
                    String[] str = {getString(R.string.copy_to), getString(R.string.delete),  getString(R.string.cancel)};
                    DialogUtil.showOperateDialog(getActivity(), str, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtil.dialog.dismiss();
                            String textStr = ((TextView) v).getText().toString();
                            //复制到
                            if (getString(R.string.copy_to).equals(textStr)) {
                                HSApplication.imageContext = mContext.getClass().getName();
                                copyTo();
                            } else if (getString(R.string.delete).equals(textStr)) {
                                if (isCustomAlbum) {
                                    showDeleteAlbumDialog(DELETE);
                                } else {
                                    deleteFile(false);
                                }
                            } else if (getString(R.string.cancel).equals(textStr)) {
                                return;
                            }
                        }
                    });
                    break;
                case R.id.llCopy2://复制到
                    copyTo();
                    break;
                case R.id.ll_share_file:
                    FileShareManager.getInstance().sendShareFileList(getActivity(), fileItemsList);
                    break;
            }
        }



        /**
         * With no selection only a toast appears. Otherwise the data is loaded first, tagged COPY,
         * or, if it is already loaded, HSImageAddedToAlbumActivity opens with the album id.
         */
        private void goToAddToAlbumActivity() {
            if (fileItemsList.size() == 0) {
                ToolUtils.showToast(getActivity(), getString(R.string.select_no_file_tip), 500);
            } else {
                ArrayList<HSFrameListBean> frameList = HSApplication.getInstance().getmFrameList();
                final HSUnloadDataManager mUnloadDataManager = new HSUnloadDataManager(mContext, fileTypeFilter, modeType);
                mUnloadDataManager.setAlbumId(albumId);
                if (!mUnloadDataManager.checkDataIsDone(fileItemsList)) {
                    DialogUtil.showCancelDialog(mContext, getString(R.string.data_loading), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mUnloadDataManager.cancelUpdateData();
                            DialogUtil.dialog.dismiss();
                            cancel();
                        }
                    });
                    mUnloadDataManager.setOnDataUpdate(this);
                    mUnloadDataManager.updateUnloadData(HSFileManager.FileOperationType.COPY, HSApplication.getInstance().getAllItemForOperations(), frameList);
                } else {
                    Intent intent = new Intent(getActivity(), HSImageAddedToAlbumActivity.class);
                    intent.putExtra("album_id", albumId);
                    startActivity(intent);
                }
            }
        }

        /**
         * Enters selection mode with the action buttons disabled; SendMessageSelectCount enables
         * them once something is selected. The vertical bar is shown only when not adding images,
         * and the horizontal bar is always hidden.
         */
        public void setEdit() {
            setEnabled(false);
            babyImageBrowser.setEdit(true);
            babyImageBrowser.hideDiskView();
            if (llProgress != null) {
                llProgress.setVisibility(View.GONE);
            }
            if (isAddImage) {
                llVerticalOperation.setVisibility(View.GONE);
                lloperation.setVisibility(View.GONE);
            } else {
                llVerticalOperation.setVisibility(View.VISIBLE);
                lloperation.setVisibility(View.GONE);
            }
        }

        /**
         * Only items uploaded by the current device user may be deleted or removed; an empty user
         * name is treated as "admin". Walking backwards fills filterList in reverse selection
         * order. Example: 3 selected, 2 uploaded by the user, gives a 2-item filterList, and
         * confirming acts on those 2 only. With no matching item a no-permission toast ends the
         * call, but an empty selection still reaches the dialog.
         */
        private void showDeleteAlbumDialog(int type) {
            String username = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN).getUserName();
            if (username.equals("")) {
                username = "admin";
            }
            fileItemsList = HSApplication.getInstance().getmDataForOperation().getFileItems();
            List<HSFileItemForOperation> filterList = new ArrayList<>();
            if (fileItemsList != null && fileItemsList.size() > 0) {
                for (int i = fileItemsList.size() - 1; i >= 0; i--) {
                    if (fileItemsList != null && fileItemsList.get(i) != null && fileItemsList.get(i).getFileItem() != null) {
                        if (username.equals(fileItemsList.get(i).getFileItem().getPicUploader())) {
                            filterList.add(fileItemsList.get(i));
                        }
                    }
                }
                if (filterList.size() == 0) {
                    ToastUtil.showShortToast(getString(R.string.baby_album_no_permission));
                    return;
                }
            }
            CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
            builder.setTitle("");
            builder.setMessage(getString(type==DELETE ? R.string.delete_file_tip : R.string.remove_file_tip));
            builder.setNegativeButton(
                    getActivity().getString(R.string.cancel),
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.setPositiveButton(getActivity().getString(R.string.confirm),
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            //非宝宝相册自己上传的图片 筛选逻辑封装
                            if (filterList.size() > 0) {
                                fileItemsList = filterList;
                            }
                            if (type == DELETE) {
                                deleteFile(false);
                            } else {
                                removeFile();
                            }
                            dialog.dismiss();
                        }
                    });
            builder.setCancleAble(true);
            builder.create().show();
        }

    /**
     * Drops mirror-protected items first, then asks for confirmation depending on which protection
     * flags were set. With no flags, it loads data tagged BABY_DEL if needed, or starts the delete
     * dialog and the gateway requests. The mirror check comes first, so when both flags are set
     * the double-protect dialog is not shown. Both values of isFooter end up showing a delete
     * dialog and calling deleteH100File.
     */
    private void deleteFile(boolean isFooter) {
        if (fileItemsList.size() > 0) {

            //筛选文件属性
            findDeleteFileKind();

            //不可删除提示
            if (has_mrrior_protect) {
                CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                builder.setTitle(getString(R.string.delete_file_tip));
                builder.setMessage(getString(R.string.protect_file_delete_message));
                builder.setNegativeButton(getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The protected items are already gone from fileItemsList; if nothing is
                        // left, only the view resets.
                        has_mrrior_protect = false;
                        if (fileItemsList.size() > 0){
                            doDeleteFile();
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
                builder.setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Double-protected items stay in the list, so confirming deletes them
                        // along with the rest.
                        has_double_protect = false;
                        if (fileItemsList.size() > 0) {
                            doDeleteFile();
                        } else {
                            refreshView();
                        }
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            } else {
                if (fileItemsList.size() > 0) {
                    ArrayList<HSFrameListBean> frameList = HSApplication.getInstance().getmFrameList();
                    final HSUnloadDataManager mUnloadDataManager = new HSUnloadDataManager(mContext, fileTypeFilter ,modeType);

                    // The album id is refreshed from the current album index before the load
                    // check.
                    updateAlbumID();
                    mUnloadDataManager.setAlbumId(albumId);
                    if (!mUnloadDataManager.checkDataIsDone(fileItemsList)) {
                        DialogUtil.showCancelDialog(mContext, getString(R.string.data_loading), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mUnloadDataManager.cancelUpdateData();
                                DialogUtil.dialog.dismiss();
                                cancel();
                            }
                        });
                        mUnloadDataManager.setOnDataUpdate(this);
                        mUnloadDataManager.updateUnloadData(HSFileManager.FileOperationType.BABY_DEL, HSApplication.getInstance().getAllItemForOperations(), frameList);
                    } else {
                        if (isFooter) {
                            isDelCancel = false;
                            delDialog = new HSDeleteDialog(mContext);
                            delDialog.setCancelBtnListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    isDelCancel = true;
                                    HSH100OKHttp.getInstance().cancel(mContext);
                                    refresh();
                                    delDialog.dismiss();
                                }
                            });
                            delDialog.show();
                            deleteH100File();
                        } else {
                            doDeleteFile();
                        }
                    }
                }
            }
        } else {
            ToolUtils.showToast(getActivity(), getString(R.string.delete_no_file_tip), 500);
        }
    }

    /**
     * Resets the cancel flag and opens a fresh progress dialog, whose cancel button stops pending
     * gateway requests and reloads. It then starts the sequential delete run.
     */
    private void doDeleteFile() {
        isDelCancel = false;
        //显示删除对话框
        delDialog = new HSDeleteDialog(mContext);
        delDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDelCancel = true;
                HSH100OKHttp.getInstance().cancel(mContext);
                refresh();
                delDialog.dismiss();
            }
        });
        delDialog.show();
        deleteH100File();
    }
    /**
     * Scans the non-writable items only. One whose double_backup_status is 2, 3, 6 or 7, or whose
     * file_attr is 1 or 3, is removed and sets has_mrrior_protect. Status 1 keeps the item and
     * sets has_double_protect. After a removal, i-- re-checks the same index. Example: [A(2),
     * B(1)] removes A, re-reads index 0 as B and sets the double flag.
     */
    private void findDeleteFileKind() {
        for (int i=0;i<fileItemsList.size();i++) {
            HSFileItem item = fileItemsList.get(i).getFileItem();
            if (item != null) {
                if (!item.isCanWrite()) {
                    if (item.getDouble_backup_status() == 2 || item.getDouble_backup_status() == 3 || item.getDouble_backup_status() == 6 || item.getDouble_backup_status() == 7 || item.getFile_attr() == 1 || item.getFile_attr() == 3) {
                        fileItemsList.remove(i);
                        i--;
                        has_mrrior_protect = true;
                    } else if (item.getDouble_backup_status() == 1){
                        has_double_protect = true;
                    }
                }
            }
        }
    }

    /**
     * Uses the album at the current baby album index, loads data tagged BABY_REMOVE if needed, and
     * otherwise posts the remove request at once.
     */
    private void removeFile() {
        if (fileItemsList.size() > 0) {
            ArrayList<HSFrameListBean> frameList = HSApplication.getInstance().getmFrameList();
            final HSUnloadDataManager mUnloadDataManager = new HSUnloadDataManager(mContext, fileTypeFilter ,modeType);
            int position = HSApplication.getInstance().getCurrentBabyAlbumIndex();
            albumId = HSApplication.getInstance().getBabyAlbumBeanList().get(position).getAlbumId();
            mUnloadDataManager.setAlbumId(albumId);
            if (!mUnloadDataManager.checkDataIsDone(fileItemsList)) {
                DialogUtil.showCancelDialog(mContext, getString(R.string.data_loading), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mUnloadDataManager.cancelUpdateData();
                        DialogUtil.dialog.dismiss();
                        cancel();
                    }
                });
                mUnloadDataManager.setOnDataUpdate(this);
                mUnloadDataManager.updateUnloadData(HSFileManager.FileOperationType.BABY_REMOVE, HSApplication.getInstance().getAllItemForOperations(), frameList);
            } else {
                doH100Remove();
            }
        } else {
            ToolUtils.showToast(getActivity(), getString(R.string.delete_no_file_tip), 500);
        }
    }

    /**
     * Sends every selected path, URL-encoded, as JSON to the album endpoint with action
     * remove_from_share_album and the current album id. An empty gateway returns without any
     * message. Success posts REFRESH_REMOVE_SUCCESS. Failure is only logged, so the selection and
     * edit mode stay as they were.
     */
    private void doH100Remove() {
        AlbumOperateBean operateBean = convertToBean();
        Type type = new TypeToken<AlbumOperateBean>() {
        }.getType();
        String bodyJSON = new Gson().toJson(operateBean, type);


        String saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String accessToken = ToolUtils.getH100Token();
        if (TextUtils.isEmpty(saveGateway)) {
            return;
        }
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("access_token", accessToken);
        requestMap.put("action", "remove_from_share_album");
        requestMap.put("album_id", albumId);
            HSH100OKHttp.getInstance().post(mContext, saveGateway + "/rest/1.1/album", requestMap, bodyJSON, new JsonResponseHandler() {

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
     * Each path is URL-encoded as UTF-8; Java guarantees UTF-8 support, so the skip on
     * UnsupportedEncodingException does not drop items in practice.
     */
    private AlbumOperateBean convertToBean() {
        AlbumOperateBean operateBean = new AlbumOperateBean();

        for (HSFileItemForOperation operateItem : fileItemsList) {
            AlbumOperateBean.PathListBean pathListBean = new AlbumOperateBean.PathListBean();
            String filePath = null;
            try {
                filePath = URLEncoder.encode(operateItem.getFileItem().getFilePath(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                continue;
            }
            pathListBean.setPath(filePath);
            operateBean.getPath_list().add(pathListBean);
        }
        return operateBean;
    }

    /**
     * Final confirmation shown by dataUpdated after a BABY_DEL load; confirming starts the delete
     * dialog and the request chain.
     */
    private void confirmDeleteDialog(){

        final CustomDialog.Builder builder;
        builder = new CustomDialog.Builder(
                mContext);
        builder.setMessage(getString(R.string.delete_file_tip));
        builder.setPositiveButton(getString(R.string.confirm),
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        doDeleteFile();
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton(getString(R.string.cancel),
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        CustomDialog customDialog = builder.create();
        customDialog.show();
    }

    /**
     * Prepares the run only when the gateway is known. It resets the counters, builds one delete
     * request per item that has a file item, and sends the first one; doH100Delete chains the
     * rest. Items without a file item are skipped, so the batch can be shorter than fileItemsList,
     * which is why the callbacks bound-check their index into it.
     */
    private void deleteH100File() {
        if (h100saveGateway != null && h100saveGateway.length() > 0) {
            deletedList = new ArrayList<>();
            mCancel.setVisibility(View.GONE);

            String filepath;
            //置空删除进度
            delCount = 0;
            delFailCount = 0;
            delCountH100 = 0;
            if (deleteParamsH100.size() > 0) {
                deleteParamsH100.clear();
            }
            for (int i = 0; i < fileItemsList.size(); i++) {
                HSFileItem fileItem = fileItemsList.get(i).getFileItem();
                if (fileItem != null) {
                    filepath = fileItem.getFilePath();
                    Log.e("H100 filepath: ", filepath);
                    Map<String, String> requestMap = new HashMap<>();
                    requestMap.put("access_token", h100AccessToken);
                    requestMap.put("action", "delete");
                    try {
                        filepath = URLEncoder.encode(filepath, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        // If encoding failed, the raw path is sent unchanged.
                        e.printStackTrace();
                    }
                    requestMap.put("path", filepath);
                    deleteParamsH100.add(requestMap);
                }
            }
            if (delDialog.isShowing()) {
                delDialog.updateDelCount(0, deleteParamsH100.size());
            }
            // An empty batch sends nothing and leaves totalDeleteH100 unchanged.
            if (deleteParamsH100.size() > 0) {
                totalDeleteH100 = deleteParamsH100.size();
                doH100Delete(deleteParamsH100.get(0));
            }
        }
    }

    /**
     * Deletes one path through the file endpoint, then starts the next request before posting
     * progress. Example with 3 requests: success → delCount 1, request index 1, progress 33 (1 ×
     * 1.0 / 3 × 100, truncated); failure → delFailCount 1, next index 2; success → delCount 2, 2 +
     * 1 is not below 3 so the chain stops, progress 66. deletedList takes the item at the same
     * index as the request, which assumes the two lists line up.
     */
    private void doH100Delete(Map<String, String> requestMap) {
        HSH100OKHttp.getInstance().get(mContext, h100saveGateway + "/rest/1.0/file", requestMap, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                if (isDelCancel) {
                    return;
                }
                Log.d("jwfdelete", "H100 onSuccess: " + response.toString());
                if (response.has("code")) {
                    try {
                        // Only code 0 counts as a successful delete; any other code counts as a
                        // failure and moves on to the next item.
                        int code = (int) response.get("code");
                        if (code == 0) {
                            if (delCount + delFailCount < fileItemsList.size()) {
                                deletedList.add(fileItemsList.get(delCount + delFailCount));
                            }
                            delCount++;
                            if (delCount + delFailCount < totalDeleteH100) {
                                doH100Delete(deleteParamsH100.get(delCount + delFailCount));
                            }
                            Message msg = Message.obtain();
                            double percent = delCount * 1.0 / totalDeleteH100 * 100;
                            int progress = (int) percent;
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

            @Override
            public void onFailure(int statusCode, String error_msg) {
                if (isDelCancel) {
                    return;
                }
                // A transport failure counts like a rejected delete, and the status code is then
                // handed to HSH100Util for its shared failure handling.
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
        });

    }

    /**
     * Resumes an action after HSUnloadDataManager finishes loading and dismisses the loading
     * dialog that the action opened. For BABY_DEL and BABY_REMOVE the selection is re-read from
     * the operation data. An empty BABY_DEL selection only shows an error toast. Any type not
     * listed opens the add-to-album screen. A failed load just reports it.
     */
    @Override
    public void dataUpdated(HSFileManager.FileOperationType operationType, boolean isUpdate) {
        if (isUpdate) {
            DialogUtil.dialog.dismiss();
            if (operationType == HSFileManager.FileOperationType.BABY_DEL) {
                //删除数据
                fileItemsList = HSApplication.getInstance().getmDataForOperation().getFileItems();
                if (fileItemsList.size() <= 0) {
                    ToastUtil.showLongToast(R.string.delete_error_msg);
                } else {
                    confirmDeleteDialog();
                }
            } else if (operationType == HSFileManager.FileOperationType.COPY) {
                ToolUtils.gotoFileSelectLocation(getActivity(), mDeiviceList, R.string.h100, null, false, HSFileManager.FileOperationType.COPY, 1);
            } else if (operationType == HSFileManager.FileOperationType.BABY_REMOVE) {
                fileItemsList = HSApplication.getInstance().getmDataForOperation().getFileItems();
                doH100Remove();
            } else {
                Intent intent = new Intent(getActivity(), HSImageAddedToAlbumActivity.class);
                intent.putExtra("album_id", albumId);
                startActivity(intent);
            }
        } else {
            DialogUtil.dialog.dismiss();
            ToastUtil.showLongToast(R.string.load_data_fail);
        }
    }

    /**
     * The isShare guard blocks a second run while one is active. Each selected file gets a local
     * name that is unique in downloadDir and within this batch, and a gateway download URL
     * carrying the token, album id and encoded path. The URL is also stored on the item for
     * ShareImageUtil.checkAll. A failing item is skipped by the catch. Sizes are summed, and over
     * 100 × 1024 × 1024 = 104,857,600 bytes the run is refused. Example: files of 60 MB and 50 MB
     * total 110 MB and are refused.
     */
    public void getSharePic() {
        if (!isShare) {
            isShare = true;
            isCancelPicShare = false;

            totalNum = 0;
            totalSize = 0;
            if (fileItemsList.size() > 0) {
                mShareFileNames = new ArrayList<>();
                mShareFilePaths = new ArrayList<String>();
                List<HSFileItem> fileItems = new ArrayList<HSFileItem>();
                for (int i = 0; i < fileItemsList.size(); i++) {
                    try {
                        String filePath = fileItemsList.get(i).getFileItem().getFilePath();
                        String oldFileName = fileItemsList.get(i).getFileItem().getFileName();
                        String newFileName = FileUtil.createNewFileName(downloadDir, oldFileName);
                        // The do-while asks for a new name at least once more and repeats while
                        // the name is already taken in this batch.
                        do {
                            newFileName = FileUtil.createNewFileName(newFileName);
                        } while (mShareFileNames.contains(newFileName));

                        mShareFileNames.add(newFileName);

                        String destFileName = null;
                        try {
                            destFileName = URLEncoder.encode(filePath, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        if (h100saveGateway != null  && h100saveGateway.length() > 0) {
                            mShareFilePaths.add(h100saveGateway + "/rest/1.0/file?access_token=" + h100AccessToken + "&action=download&album_id=" + fileItemsList.get(i).getFileItem().getAlbumId() + "&path=" + destFileName);
                        } else {
                            return;
                        }
                        totalSize += fileItemsList.get(i).getFileItem().getFileSize();
                        String fileUrl = h100saveGateway + "/rest/1.0/file?access_token=" + h100AccessToken + "&action=download&album_id=" + fileItemsList.get(i).getFileItem().getAlbumId() + "&path=" + destFileName;
                        mShareFilePaths.add(fileUrl);
                        fileItemsList.get(i).getFileItem().setFileUrl(fileUrl);
                        fileItems.add(fileItemsList.get(i).getFileItem());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                if (mShareFilePaths.size() > 0) {
                    if (totalSize > 100 * 1024 * 1024) {
                        isShare = false;
                        ToastUtil.showShortToast(R.string.too_large_file_tip);
                    } else {
                        shareImageUtil = new ShareImageUtil(mContext);
                        // The helper reports its state back through these callbacks: onShare marks
                        // a share as running and onFinish frees the guard for the next run.
                        shareImageUtil.setListener(new ShareImageUtil.onShareListener() {
                            @Override
                            public void onFinish() {
                                isShare = false;
                            }

                            @Override
                            public void onShare() {
                                isShare = true;
                            }
                        });
                        shareImageUtil.checkAll(fileItems);
                    }
                } else {
                    isShare = false;
                    ToastUtil.showShortToast(R.string.select_no_file_tip);
                }
            } else {
                isShare = false;
                ToastUtil.showShortToast(R.string.select_no_file_tip);
            }
        }
    }

    /**
     * Opens the system chooser at most once per run: the flag is cleared right after, so a second
     * completion message does nothing.
     */
    public void SharePicToOther(ArrayList<String> mShareFilePaths) {
        if (isShare) {
            startActivity(Intent.createChooser(ShareImageUtil.makeShareIntent(mShareFilePaths), getString(R.string.share)));
            isShare = false;
        }
    }

    /**
     * Cancel stops every HSOkHttp request tagged with this context and leaves selection mode.
     * Retry restarts the batch from the first URL through downloadFile, which resets all counters.
     */
    private void showDownloadDialog(int type) {
        sharePicDialog = new HSSharePicDialog(mContext, type);
        sharePicDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShare = false;
                isCancelPicShare = true;
                HSOkHttp.getInstance().cancel(mContext);
                sharePicDialog.dismiss();
                cancel();
            }
        });
        sharePicDialog.setRetryBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePicDialog.showReDownload();
                downloadFile();
            }
        });
        sharePicDialog.show();
    }

    /**
     * Resets counters and result lists, sends an initial 0% update, and starts the first download;
     * doDownload chains the rest. The share lists must not be empty, or get(0) throws.
     */
    private void downloadFile() {

        cloudCount = 0;
        failCount = 0;
        fileCompleteSize = 0;
        currentByte = 0;
        totalNum = mShareFilePaths.size();
        mDownloadFileNames = new ArrayList<>();
        mDownloadFilePaths = new ArrayList<String>();
        sendProgress(cloudCount, fileCompleteSize);
        doDownload(mShareFilePaths.get(0), mShareFileNames.get(0));
    }

    /**
     * Turns bytes done into a whole-number percentage of totalSize, rounded and capped at 100.
     * Example: 30 MB of 40 MB gives 75. Nothing is sent while totalSize is 0, which also avoids
     * dividing by zero.
     */
    public void sendProgress(int cloudCount, long fileCompleteSize) {
        int progress = 0;
        if (totalSize != 0) {
            float percent = fileCompleteSize / (float)totalSize * 100;
            progress = Math.round(percent);
            if (progress > 100) {
                progress = 100;
            }
            Message msg = new Message();
            msg.what = SHAREPIC;
            msg.arg1 = progress;
            msg.arg2 = cloudCount;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Downloads one file, then starts the next one at index cloudCount + failCount from both
     * finish and failure, so one failure does not stop the batch. After cancel, callbacks cancel
     * outstanding requests instead of chaining. A finished file is added to the gallery and to the
     * local path list that is shared at the end.
     */
    public void doDownload(String path, String name) {
        // the path carries the access token, so only the name is logged
        KLog.e("cym doDownload: ", name);
        HSOkHttp.getInstance().download(mContext, path, downloadDir, name,
                new DownloadResponseHandler() {
                    @Override
                    public void onFinish(File file) {
                        if (file != null) {
                            KLog.e("cymdownload", "onFinish: " + file.getPath() + "size：" + file.length());
                            cloudCount++;
                            currentByte = 0;
                            fileCompleteSize += file.length();
                            mDownloadFileNames.add(file.getName());
                            mDownloadFilePaths.add(file.getAbsolutePath());
                            FileUtil.updateGallery(file.getAbsolutePath());
                            if (!isCancelPicShare) {
                                sendProgress(cloudCount, fileCompleteSize);
                                if (cloudCount + failCount < totalNum) {
                                    doDownload(mShareFilePaths.get(cloudCount + failCount), mShareFileNames.get(cloudCount + failCount));
                                }
                            } else {
                                HSOkHttp.getInstance().cancel(mContext);
                            }
                        }
                    }

                    @Override
                    public void onProgress(long currentBytes, long totalBytes) {
                        if (!isCancelPicShare) {
                            // Only a larger byte count moves the total forward. Example: 5 MB
                            // already done and this file reporting 1 MB then 0.8 MB keeps sending
                            // 6 MB. The stored value is re-sent either way.
                            if (currentByte < currentBytes) {
                                currentByte = currentBytes;
                                filetmpSize = fileCompleteSize + currentBytes;
                            }
                            sendProgress(cloudCount, filetmpSize);
                        } else {
                            HSOkHttp.getInstance().cancel(mContext);
                        }
                    }

                    @Override
                    public void onProgressWithSpeed(long currentUncompressedTransferedSize, long currentTotalTransferedSize, long speed) {
                    }

                    @Override
                    public void onFailure(String error_msg) {
                        // A failed file adds no bytes; progress is re-sent with completed bytes
                        // only, and the next file is started.
                        KLog.e("cymdownload", "onFailure: " + error_msg);
                        failCount++;
                        currentByte = 0;
                        if (!isCancelPicShare) {
                            sendProgress(cloudCount, fileCompleteSize);
                            if (cloudCount + failCount < totalNum) {
                                doDownload(mShareFilePaths.get(cloudCount + failCount), mShareFileNames.get(cloudCount + failCount));
                            }
                        } else {
                            HSOkHttp.getInstance().cancel(mContext);
                        }

                    }
                });
    }

    /**
     * With no selection only a toast appears. Otherwise the data is loaded first, tagged COPY, or,
     * if it is already loaded, the destination picker opens with the device list from
     * setDeviceList.
     */
    private void copyTo() {
        if (fileItemsList.size() == 0) {
            ToolUtils.showToast(getActivity(), getString(R.string.select_no_file_tip), 500);
        } else {
            ArrayList<HSFrameListBean> frameList = HSApplication.getInstance().getmFrameList();
            final HSUnloadDataManager mUnloadDataManager = new HSUnloadDataManager(mContext, fileTypeFilter ,modeType);
            mUnloadDataManager.setAlbumId(albumId);
            if (!mUnloadDataManager.checkDataIsDone(fileItemsList)) {
                DialogUtil.showCancelDialog(mContext, getString(R.string.data_loading), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mUnloadDataManager.cancelUpdateData();
                        DialogUtil.dialog.dismiss();
                        cancel();
                    }
                });
                mUnloadDataManager.setOnDataUpdate(this);
                mUnloadDataManager.updateUnloadData(HSFileManager.FileOperationType.COPY, HSApplication.getInstance().getAllItemForOperations(), frameList);
            } else {
                ToolUtils.gotoFileSelectLocation(getActivity(), mDeiviceList, R.string.h100, null, false, HSFileManager.FileOperationType.COPY, 1);
            }
        }
    }

    /**
     * Leaves selection mode and tells the browser which items the operation affected, instead of
     * reloading from the server. The null check matters because ButterKnife's unbind sets the
     * bound views to null.
     */
    private void noRequestRefresh(List<HSFileItemForOperation> item, String path, HSFileManager.FileOperationType type) {
        if (lloperation != null && llVerticalOperation != null) {
            lloperation.setVisibility(View.GONE);
            llVerticalOperation.setVisibility(View.GONE);
            isSelectAll = false;
            isShare = false;
            isEdit = false;
            babyImageBrowser.sendOperateData(item, path, type);
            babyImageBrowser.setAllSelected(true, false);
            babyImageBrowser.setEdit(false);
        }
    }

    public void setDeviceList(ArrayList<Integer> deiviceList) {
        this.mDeiviceList = deiviceList;
    }

    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
    }

    /**
     * Leaves selection mode, makes the browser reload its data, shows the disk view only at the
     * root level, and posts "REFRESH" so other EventBus subscribers reload as well.
     */
    private void refresh() {
        lloperation.setVisibility(View.GONE);
        llVerticalOperation.setVisibility(View.GONE);
        isShare = isSelectAll = false;
        isEdit = false;
        babyImageBrowser.resetDataRefresh();
        babyImageBrowser.setAllSelected(true, false);
        babyImageBrowser.setEdit(false);
        if (babyImageBrowser.isRoot()) {
            babyImageBrowser.showDiskView();
        } else {
            babyImageBrowser.hideDiskView();
        }
        EventBus.getDefault().post("REFRESH");
    }

    /**
     * Lighter than refresh: nothing is reloaded, no event is posted, and the vertical bar and
     * isEdit are left as they are.
     */
    private void refreshView(){
        lloperation.setVisibility(View.GONE);
        isShare = isSelectAll = false;
        babyImageBrowser.setAllSelected(true, false);
        babyImageBrowser.setEdit(false);
        if (babyImageBrowser.isRoot()) {
            babyImageBrowser.showDiskView();
        } else {
            babyImageBrowser.hideDiskView();
        }
    }

    /**
     * Leaves selection mode. The upload strip comes back only if the current album id is non-empty
     * and still has uploads remaining.
     */
    public void cancel() {
        isEdit = false;
        lloperation.setVisibility(View.GONE);
        llVerticalOperation.setVisibility(View.GONE);
        babyImageBrowser.cancel();

        if (llProgress != null){
            String ablumId = HSApplication.getInstance().getCurrentBabyAblumId();
            if (!"".equals(ablumId) && BabyUploadManager.getSizeRemainUploading(ablumId) > 0){
                llProgress.setVisibility(View.VISIBLE);
            }
        }
        isSelectAll = false;
        isShare = false;
    }

    /**
     * Each call alternates between the two setAllSelected calls; the second press also re-enters
     * edit mode.
     */
    public void selecAll() {
        if (!isSelectAll) {
            babyImageBrowser.setAllSelected(false, true);
            isSelectAll = true;
        } else {
            babyImageBrowser.setAllSelected(true, false);
            babyImageBrowser.setEdit(true);
            isSelectAll = false;
        }
    }

    /**
     * Runs on the main thread, so it can update the strip directly, and does nothing without a
     * current album. Tag 321 refreshes the frame, and 324 hides the strip. For a task
     * BabyUploadManager knows in the current album: 322 with nothing left clears the finished
     * tasks, refreshes the frame after 3000 ms and resets the strip. 323 sets progress to
     * (totalCount − surplusCount + transfer length) / totalCount × 100. Example: 4 total, 2
     * remaining, transfer length 0 gives 50%, and 100% resets the strip. A task from another album
     * shows the strip at 0% only while this album still has uploads remaining.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getBabyTaskProgress(BabyEventInf event){
        String currentBabyAblumId = HSApplication.getInstance().getCurrentBabyAblumId();
        if ("".equals(currentBabyAblumId)){
            return;
        }
        if (event.getInfoTag() == 321){
            mHandler.sendEmptyMessage(REFRESH_BABY_FRAME);
        }

        if (event.getInfoTag() == 324){
            llProgress.setVisibility(View.GONE);
        }

        if (BabyUploadManager.containsTransforTask(event.getTransferInfo())){
            if(currentBabyAblumId.equals(event.getAblumId())) {
                long totalCount = BabyUploadManager.getSizeAllRemainUploading(currentBabyAblumId);
                long surplusCount = BabyUploadManager.getSizeRemainUploading(currentBabyAblumId);
                TransferInfo info = event.getTransferInfo();
                switch (event.getInfoTag()) {
                    case 322:
                        if (event.getAblumId().equals(currentBabyAblumId) && surplusCount == 0) {
                            BabyUploadManager.updateDeleteRemainTask(currentBabyAblumId);
                            //刷新相框界面所有记录延迟加载  可能还并没有上传结束
                            mHandler.sendEmptyMessageDelayed(REFRESH_BABY_FRAME, 3000);
                            tvUploadProgress.setText("0%");
                            babyProgressbar.setProgress(0);
                            llProgress.setVisibility(View.GONE);
                            return;
                        }
                        break;
                    case 323:
                        long shiftUploadCount = totalCount - surplusCount;
                        int progress = (int)((shiftUploadCount + info.getTransferLength()) / (float)totalCount * 100);
                        babyProgressbar.setProgress(progress);
                        tvUploadProgress.setText(progress + "%");
                        if (progress == 100){
                            tvUploadProgress.setText("0%");
                            babyProgressbar.setProgress(0);
                            llProgress.setVisibility(View.GONE);
                        }
                        break;
                }
            }else {
                if (BabyUploadManager.getSizeRemainUploading(currentBabyAblumId) == 0){
                    llProgress.setVisibility(View.GONE);
                }else {
                    babyProgressbar.setProgress(0);
                    tvUploadProgress.setText("0%");
                    llProgress.setVisibility(View.VISIBLE);
                }

            }
        }
    }

    /**
     * The browser returns an outer container; the progress bar is looked up in it before
     * llProgress is reassigned to the inner ll_progress. The two TextViews are then looked up
     * inside that inner layout, so this lookup order must stay as it is.
     */
    private void getViewFromBrowser(){
        llProgress = getBabyAlbumBrowser().getLlProgress();
        babyProgressbar = (CustomHorProgressbar)llProgress.findViewById(R.id.custom_baby_upload_progress);
        llProgress = (LinearLayout)llProgress.findViewById(R.id.ll_progress);
        tvUploadingTip = (TextView)llProgress.findViewById(R.id.tv_uploading);
        tvUploadProgress = (TextView)llProgress.findViewById(R.id.tv_upload_progress);
    }

    /**
     * A non-zero count enables every action and hides the upload strip; zero disables them. In
     * edit mode the title shows "selected(count)". With more than one item, share is enabled only
     * if all selected files are images. Example: 3 selected with one video disables share, while a
     * single item keeps the plain enabled state.
     */
    public void SendMessageSelectCount(int count) {
        if (count > 0) {
            if (llProgress != null){
                llProgress.setVisibility(View.GONE);
            }
            setEnabled(true);
        } else {
            setEnabled(false);
        }
        if (babyImageBrowser.getEdit()) {

            if (isAddImage){
                lloperation.setVisibility(View.GONE);
                llVerticalOperation.setVisibility(View.GONE);
            }else {
                lloperation.setVisibility(View.GONE);
                llVerticalOperation.setVisibility(View.VISIBLE);
            }
            babyImageBrowser.hideDiskView();
            babyImageBrowser.title.setText(getString(R.string.selected) + "(" + count + ")");
        }

        selectCount = count;
        if (count > 1) {
            if (judgeFileType(fileItemsList)) {
                tvShare.setEnabled(true);
                imgShare.setEnabled(true);
                llShare.setEnabled(true);
            } else {
                tvShare.setEnabled(false);
                imgShare.setEnabled(false);
                llShare.setEnabled(false);
            }
        }
    }

    /**
     * Stops at the first non-image and returns false. Entries without a file item count as images,
     * and an empty list returns false.
     */
    private boolean judgeFileType(List<HSFileItemForOperation> fileItemsList) {
        boolean isImage = false;
        for (int i = 0; i < fileItemsList.size(); i++) {
            HSFileItem fileItem = fileItemsList.get(i).getFileItem();
            if (fileItem != null) {
                String extra = fileItem.getExtraName();
                if (HSTypeResource.get().isImageFile(extra)) {
                    isImage = true;
                } else {
                    isImage = false;
                    break;
                }
            } else {
                isImage = true;
            }
        }
        return isImage;
    }

    /**
     * Keeps every text, icon and container of both bars in the same enabled state.
     */
    private void setEnabled(boolean enabled){
        tvShare.setEnabled(enabled);
        tvCopy.setEnabled(enabled);
        tvDelete.setEnabled(enabled);
        tvAdd.setEnabled(enabled);
        imgShare.setEnabled(enabled);
        imgCopy.setEnabled(enabled);
        imgDelete.setEnabled(enabled);
        imgRemove.setEnabled(enabled);
        imgAdd.setEnabled(enabled);
        llShare.setEnabled(enabled);
        llCopy.setEnabled(enabled);
        llDelete.setEnabled(enabled);
        llRemove.setEnabled(enabled);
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
    }

    /**
     * Unbinds after the browser cleanup, then drops pending handler messages so none reach the
     * now-null views. It also unregisters from EventBus so a recreated view can register again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        babyImageBrowser.onDestroy();
        babyImageBrowser.setBackState();
        KLog.e("zyqFrag", "onDestroyView");
        unbinder.unbind();
        mHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Entry point through FragmentOperation for a full reload and selection reset.
     */
    @Override
    public void fRefresh() {
        refresh();
    }
}
