/*
 * Shows one file category for the storage devices listed in the "mDeiviceList" extra, with one
 * pager page per device. The category comes from the "index" extra: all files, images, video,
 * music, documents, or one custom filter. initData creates one browser per device in mFileBrowsers
 * and its view in mViews, the pager adapter serves mViews, and nearly every handler then acts on
 * mFileBrowsers.get(mViewPager.getCurrentItem()). Browsers report selection counts, file counts,
 * disk info and item taps back through the callback interfaces implemented here, and these switch
 * the headers and footers between browsing and edit mode. Copy, move, rename, delete, share,
 * protect and restore requests go to other screens, to device REST endpoints, to FileHelper or to
 * HSDeleteManager. Their results come back through mHandler, listeners, EventBus and
 * onActivityResult, and usually end in refresh, refreshView, noRequestRefresh or cancel.
 */
package com.jalvora.histor.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.HSLoadProgressBean;
import com.jalvora.histor.bean.NaviInfo;
import com.jalvora.histor.bean.h100.HSFrameListBean;
import com.jalvora.histor.bean.h100.HSModeType;
import com.jalvora.histor.constants.Constants;
import com.jalvora.histor.filesmodel.FileHelper;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSDeleteManager;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.filesmodel.HSTypeResource;
import com.jalvora.histor.filesmodel.common.FileServiceManager;
import com.jalvora.histor.filesmodel.h100.DiskManager;
import com.jalvora.histor.filesmodel.h100i.HSUnloadDataManager;
import com.jalvora.histor.filesmodel.h100i.local.category.HSCategoryLocal;
import com.jalvora.histor.filesmodel.h100i.local.frame.HSFrameLocal;
import com.jalvora.histor.filesmodel.h100i.remote.HSCategory;
import com.jalvora.histor.h100.babyAlbum.upload.BabyUploadManager;
import com.jalvora.histor.h100.smartlife.data.source.HSPluginsRepository;
import com.jalvora.histor.interfaces.AllIView;
import com.jalvora.histor.interfaces.DiskBean;
import com.jalvora.histor.interfaces.IDiskMoreOnClick;
import com.jalvora.histor.interfaces.IDiskStatusChange;
import com.jalvora.histor.interfaces.IFileMoreOnClick;
import com.jalvora.histor.interfaces.IFileNavi;
import com.jalvora.histor.interfaces.IViewChange;
import com.jalvora.histor.interfaces.OnFileErrorItemClickListener;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.HSLongConnectOKHttp;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.response.DownloadResponseHandler;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.transferlist.internalcopy.HSUploadFileManager;
import com.jalvora.histor.transferlist.onlinedecompress.DecompressBean;
import com.jalvora.histor.transferlist.onlinedecompress.DecompressManager;
import com.jalvora.histor.ui.filebrowser.HSFileBrowser;
import com.jalvora.histor.ui.filebrowser.HSH100ICustomBrowser;
import com.jalvora.histor.ui.filebrowser.HSVideoFileBrowser;
import com.jalvora.histor.ui.filebrowser.common.HSH100AllBaseBrowser;
import com.jalvora.histor.ui.filebrowser.h100.HSH100DocBrowser;
import com.jalvora.histor.ui.filebrowser.h100.HSH100FileBrowser;
import com.jalvora.histor.ui.filebrowser.h100.HSH100ImageBrowser;
import com.jalvora.histor.ui.filebrowser.h100.HSH100MusicBrowser;
import com.jalvora.histor.ui.filebrowser.h100.HSH100VideoBrowser;
import com.jalvora.histor.ui.filebrowser.h100i.HSH100IAllBrowser;
import com.jalvora.histor.ui.filebrowser.h100i.HSH100IDocBrowser;
import com.jalvora.histor.ui.filebrowser.h100i.HSH100IImageBrowser;
import com.jalvora.histor.ui.filebrowser.h100i.HSH100IMusicBrowser;
import com.jalvora.histor.ui.filebrowser.h100i.HSH100IVideoBrowser;
import com.jalvora.histor.ui.filebrowser.udisk.HSUDiskDocFileBrowser;
import com.jalvora.histor.ui.filebrowser.udisk.HSUDiskImageFileBrowser;
import com.jalvora.histor.ui.filebrowser.udisk.HSUDiskMusicFileBrowser;
import com.jalvora.histor.ui.filebrowser.udisk.HSUDiskVideoFileBrowser;
import com.jalvora.histor.ui.filebrowser.udisk.HSUdiskFileBrowser;
import com.jalvora.histor.ui.filebrowser.w100.HSWDeviceDocBrowser;
import com.jalvora.histor.ui.filebrowser.w100.HSWDeviceFileBrowser;
import com.jalvora.histor.ui.filebrowser.w100.HSWDeviceImageBrowser;
import com.jalvora.histor.ui.filebrowser.w100.HSWDeviceMusicBrowser;
import com.jalvora.histor.ui.filebrowser.w100.HSWDeviceVideoBrowser;
import com.jalvora.histor.ui.filebrowser.w100new.HSW100DocBrowser;
import com.jalvora.histor.ui.filebrowser.w100new.HSW100ImageBrowser;
import com.jalvora.histor.ui.filebrowser.w100new.HSW100MusicBrowser;
import com.jalvora.histor.ui.filebrowser.w100new.HSW100VideoBrowser;
import com.jalvora.histor.ui.receivers.HSSDCardChangeReceiver;
import com.jalvora.histor.ui.view.CustomDialog;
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
import com.jalvora.histor.utils.FileOperationUtil;
import com.jalvora.histor.utils.FileUtil;
import com.jalvora.histor.utils.HSFileUtil;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.HSW100Util;
import com.jalvora.histor.utils.HandlerUtils;
import com.jalvora.histor.utils.JalvoraSharedPreference;
import com.jalvora.histor.utils.OfflineSpaceUtil;
import com.jalvora.histor.utils.RegexUtil;
import com.jalvora.histor.utils.ShareImageUtil;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.StringDeviceUitl;
import com.jalvora.histor.utils.StringUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.jalvora.histor.utils.UmAppUtil;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the callbacks that the browsers, the disk views, the delete manager,
 * HSUnloadDataManager and the handler holder call into, so most state changes reach this class as
 * calls rather than from its own code. onCreate fills the fields in a fixed order: extras, tokens
 * and version flags first, then views, then browsers. Later methods assume all of these already
 * exist.
 */
public class HSFileActivity extends Activity implements IViewChange, AllIView, IDiskStatusChange, View.OnClickListener, IDiskMoreOnClick, IFileMoreOnClick, OnFileErrorItemClickListener, HSUnloadDataManager.OnDataUpdate, HSDeleteManager.IDeleteListener, HandlerUtils.OnReceiveMessageListener {
    private static final String TAG = "HSFileActivity";
    /**
     * Message code for a share download count. handlerMessage shares the downloaded files once
     * arg1 plus failCount reaches totalNum. Only the single-argument sendProgress overload sends
     * this code.
     */
    private static final int REFRESH_PROGRESS = 44;
    /**
     * renameH100File sends this code after a successful rename made while protect_rename_tag is
     * 10001. handlerMessage then repeats the restore request for protect_restore_file_path, which
     * completes a restore that clashed with an existing name.
     */
    private static final int PROTECT_RENAME_SUCCESS = 10001;
    private static final int SHOW_SOFTINPUT = 1001;


    /**
     * Static and shared with other screens. onCreate stores the pager index of currentId in
     * mDeiviceList here. createFolder, shouldHideView and the more-menu click store the device's
     * string resource id instead, and many checks compare this field with R.string.h100 or
     * R.string.w100. Its meaning therefore depends on which code wrote it last.
     */
    public static int currentItem;
    private static final int REQUEST_CODE_FILE = 2;
    /**
     * Handler code for share download progress. arg1 carries the percent of totalSize downloaded
     * so far and arg2 the number of files that finished successfully; handlerMessage uses both to
     * decide between updating, sharing and showing the error state.
     */
    private static final int SHAREPIC = 0x56ce;
    /**
     * Screen width in pixels from the display metrics. setTitle subtracts twice the width of the
     * right-hand header area from it to size the title text.
     */
    private int screenWidth;
    private int indicatorWidth;

    /**
     * Shown only in the baby-album footer. SendMessageSelectCount enables it while at least one
     * item is selected, and onViewClicked sends its click to ensureUploadPathAndCount.
     */
    @BindView(R.id.tv_add_baby_photo)
    Button tvAddBabyPhoto;

    /**
     * Hidden by initView. shouldHideView shows it only for devices other than R.string.h100 and
     * R.string.w100, whose pages use the more button instead.
     */
    public ImageView edit;
    private ImageView search;
    /**
     * Read from HSApplication when the activity is constructed. rename, moveFile and deleteFile
     * test its size together with fileItemsList, and cancel empties the application's cloud data
     * through clearCloudData.
     */
    final List<Map<String, Object>> cloudData = HSApplication.getInstance().getCloudData();

    /**
     * The two protect flags are raised by findDeleteFileKind and lowered again by the move and
     * delete confirmation buttons. h100IsNewVersion is computed in onCreate only when the device
     * list holds R.string.h100. Throughout the class it chooses between the HSH100I and the older
     * HSH100 browser classes, including for casts.
     */
    private boolean has_double_protect, has_mrrior_protect, h100IsNewVersion;
    private ImageView iv_nav_indicator;
    /**
     * Set by findDeleteFileKind when a directory with file_attr 14 is dropped from the selection.
     * deleteFile then shows the protected-file dialog, and both of that dialog's buttons clear the
     * flag.
     */
    private boolean has_baidu_file;
    private TextView cancel;
    private View copyLine, moveLine;
    private EditText editText;
    /**
     * One builder is shared by the restore clash dialog and the failed-file dialog. Each button
     * and the cancel listener set it back to null. sendProtectRestroeOneFileReq builds a dialog
     * only while the field is null, so no second clash dialog appears while one is open.
     */
    private CustomDialog.Builder restoreDiaog;
    /**
     * Created on first use by showSortPop. Its dismiss listener resets the look of both sort
     * buttons, tvSort and tvSortInNavi, whichever of them opened it.
     */
    private SupportPopupWindow sortPop;
    private View sortView;
    private View llSortName;
    private View llSortTime;
    private ImageView imgSortName;
    private ImageView imgSortTime;
    private TextView tvSortName;
    private TextView tvSortTime;
    private TextView tvSortInNavi;
    /**
     * More button of the horizontal edit footer; its id is one that onViewClicked sends to
     * moreFileOperateOnClick. moreFileOnClick, setEnabled and SendMessageSelectCount decide
     * whether it is enabled.
     */
    @BindView(2131297065)
    LinearLayout llMore3;

    /**
     * Navigation bar. llDiskRootPath holds the first entry of mTopNaviInfoStack, which stays
     * visible. mLinearTopNavi holds every deeper entry inside the horizontally scrolling
     * mTopNaviScroll.
     */
    private LinearLayout llDiskRootPath;
    private LinearLayout linearLayout;
    private LinearLayout llNavi;

    /**
     * The current selection, read from HSApplication's operation data in onCreate and again by
     * dataUpdated and ensureUploadPathAndCount. filtrateProtectData and findDeleteFileKind remove
     * items from it in place, and the protect requests clear it after they answer.
     */
    private List<HSFileItemForOperation> fileItemsList;
    /**
     * Holds the copy of a failed file made by onFileErrorClick; getFileErrorStatusReq receives
     * this copy, and its rename path edits the copy.
     */
    private HSFileItemForOperation curHSFileItemForOperation;
    /**
     * Static list of device string resource ids (R.string.h100, R.string.w100, R.string.udisk,
     * R.string.local) from the intent. onCreate also stores it in HSApplication.mDeiviceList. Many
     * handlers index it with the pager position to learn which device the current page belongs to.
     */
    public static ArrayList<Integer> mDeiviceList;
    private View rlSortView;
    private boolean isShowMirror;
    private boolean h90Device;
    /**
     * Built again on every click of the more button in onClick. The popup's own items dismiss it
     * before they act.
     */
    private PopupWindow moreOperatePop;
    /**
     * Last item reported through sendFilePath.
     */
    HSFileItem fileItem;

    private TextView tvFileType;
    private TextView tvFormat;

    private HSSharePicDialog sharePicDialog;
    /**
     * Category from the "index" extra. initData titles 0 as all files, 1 as images, 2 as video, 3
     * as music and 4 as documents, and 99 builds the custom browser. Menus, footers, analytics
     * events and sort controls all branch on this value.
     */
    private int inx;
    private int bt;
    private Bundle bundle;
    private Intent intent;
    /**
     * Set to this in onCreate. Network callbacks and dialogs use it as their context and test it
     * for null before reporting failures.
     */
    private Activity mContext;
    /**
     * Filled by doDownload, in completion order, with the absolute paths of downloaded files. The
     * handler swaps these in for mShareFilePaths before sharing, so the share receives local files
     * rather than URLs.
     */
    private ArrayList<String> mDownloadFilePaths;
    private ArrayList<String> mDownloadFileNames;
    /**
     * URLs to download for device shares, or plain file paths for local and U-disk shares.
     * mShareFileNames holds the target name for the same index, so getShareFile grows both lists
     * together and doDownload reads them by the same index.
     */
    private ArrayList<String> mShareFilePaths;
    private ArrayList<String> mShareFileNames;
    /**
     * Original path of a file being restored. It is set before a restore rename so that
     * PROTECT_RENAME_SUCCESS can send the restore request for it again.
     */
    private String protect_restore_file_path;
    /**
     * Path returned by the restore request when it answers with code 1. Its last segment becomes
     * the clashing name shown in the dialog, and the rename option points the selected item at
     * this path.
     */
    private String protect_restore_rename_file_path;
    private LinearLayout llCut;
    private ProgressBar progressBar;
    private FrameLayout returnTarget;
    private RelativeLayout layout_progress;
    /**
     * Number of share files downloaded successfully, copied from arg2 of the last SHAREPIC
     * message.
     */
    private int fileCount;
    /**
     * Name last typed in the rename or new-folder dialog. onActivityResult reuses it to finish a
     * U-disk rename after storage access has been granted.
     */
    private String newName;
    /**
     * Created by doDeleteFile. handlerMessage codes 40, 10 and 20 and both delete listener methods
     * call isShowing on it, so they rely on a delete having been started first.
     */
    private HSDeleteDialog delDialog;
    private boolean fromSearch = false;
    /**
     * Share download counters. cloudCount counts finished files, failCount failed ones,
     * fileCompleteSize the bytes of finished files, currentByte the highest byte count reported
     * for the file in progress, and filetmpSize finished bytes plus that count. downloadFile
     * resets all of them.
     */
    private int cloudCount = 0;
    private int failCount = 0;
    private int mirrorCount = 0;
    private long fileCompleteSize = 0;
    private long currentByte = 0;
    private long filetmpSize = 0;
    /**
     * Created per operation (rename, local delete) around the selection and mHandler. The delete
     * dialog's cancel and the progress cancel button call setClose(true) on it, so it must exist
     * before either is pressed.
     */
    private FileHelper fileHelper;
    private ShareImageUtil shareImageUtil;
    /**
     * Created on the first delete with this activity as its listener, then reused for later
     * deletes.
     */
    private HSDeleteManager mDeleteManager;
    private LoadingDialog mLoadingDialog;
    private Boolean isDelCancel = false;
    /**
     * Device string resource id from the "currentItem" extra. It decides which navigation path
     * logic and which browser casts apply in the all-files view.
     */
    private int currentId;
    private RecyclerView recyclerView;
    private HSDirDetailDialog dirDetailDialog;
    private PopMenu mPopMenu;
    /**
     * Scrollable list of the current page, found lazily by dispatchTouchEvent. shouldHideView
     * resets it to null whenever the page's content changes. recyclerView is set only while the
     * browser is in grid mode.
     */
    private AbsListView absListView;
    /**
     * Last disk info from sendDiskBean or a disk menu. A read-only status here limits the
     * single-item and multi-item menus.
     */
    private DiskBean diskListBean;
    private HSH100IAllBrowser mH100IAllBrowser;
    private int moveTag = 0;
    /**
     * Sort mode passed to HSUnloadDataManager. It starts as time mode. The sort buttons change it
     * only in music or documents on firmware older than V1.26.5, and in that case updateSortView
     * reads it to mark the selected row.
     */
    private int modeType = HSModeType.TimeMode.getModeType();
    /**
     * Holds 10000 normally. The value 10001 marks that the next successful renameH100File is part
     * of a protected restore; after that rename the tag goes back to 10000.
     */
    private int protect_rename_tag = 10000;
    /**
     * Set from the "fromTaskGlance" extra in initData. Together with fromSearch it makes the
     * all-files H100I browser open HSApplication.TEMP_PATH directly, keeps the disk view hidden
     * and hides search and more.
     */
    private boolean fromTaskGlance = false;
    /**
     * Gateway and token read once in onCreate and used for rename, share, protect and failed-file
     * requests. sendProtectRestroeOneFileReq reads the gateway again before its own request.
     */
    private String h100saveGateway;
    private String h100AccessToken;
    private HSH100IImageBrowser mH100IImageBrowser;
    private HSH100IVideoBrowser mH100IVideoBrowser;
    private HSH100IMusicBrowser mH100IMusicBrowser;
    private HSH100IDocBrowser mH100IDocBrowser;
    private HSH100VideoBrowser mH100VideoBrowser;
    private HSH100ImageBrowser mH100ImageBrowser;
    private HSH100MusicBrowser mH100MusicBrowser;
    private HSH100DocBrowser mH100DocBrowser;
    private HSH100FileBrowser mH100FileBrowser;
    private HSH100ICustomBrowser mH100ICustomBrowser;
    private HSSDCardChangeReceiver mHssdCardChangeReceiver;
    /**
     * Disk status from the last sendDiskBean. A read-only status hides delete and move in the
     * first footer and disables move in the horizontal one.
     */
    private String diskStatus = null;
    /**
     * One browser per page, in the order initData creates them. The pager's page index selects the
     * browser everywhere.
     */
    public ArrayList<HSFileBrowser> mFileBrowsers = new ArrayList<>();
    /**
     * Gateway and token for R.string.w100 requests, read from shared preferences in onCreate.
     */
    private String saveGateway;
    private String w100AccessToken;
    /**
     * Computed only when the device list contains R.string.w100. It chooses the HSW100 browsers
     * over the HSWDevice ones for categories 1 to 4.
     */
    private boolean newVersion;

    private HSW100ImageBrowser mW100ImageBrowser;
    private HSW100VideoBrowser mW100VideoBrowser;
    private HSW100MusicBrowser mW100MusicBrowser;
    private HSW100DocBrowser mW100DocBrowser;
    private HSVideoFileBrowser mVideoFileBrowser;
    private HSWDeviceFileBrowser mWDeviceFileBrowser;
    private HSWDeviceImageBrowser mWDeviceImageBrowser;
    private HSWDeviceVideoBrowser mWDeviceVideoBrowser;
    private HSWDeviceMusicBrowser mWDeviceMusicBrowser;
    private HSWDeviceDocBrowser mWDeviceDocBrowser;
    private HSUdiskFileBrowser mUDiskFileBrowser;
    private HSUDiskImageFileBrowser mUDiskImageBrowser;
    private HSUDiskVideoFileBrowser mUDiskVideoBrowser;
    private HSUDiskMusicFileBrowser mUDiskMusicBrowser;
    private HSUDiskDocFileBrowser mUDiskDocBrowser;
    /**
     * Set from the "fromBabyPhotos" extra. The screen then only picks items for a baby album: it
     * stays in edit mode, and cancel or Back finishes it.
     */
    private boolean fromBaby = false;
    private String babyAblumId = "";
    /**
     * Tracks the select-all toggle. SendMessageSelectCount sets it when the count equals the
     * browser's data count, and the reset methods clear it.
     */
    private Boolean isSelectAll = false;
    /**
     * Set by the share dialog's cancel. doDownload then stops chaining and cancels any remaining
     * requests.
     */
    private Boolean isCancelPicShare = false;
    private ImageView mCancel;
    private RelativeLayout mTitleHeader, mSelectHeader;
    private TextView mBack, mCount, tvTitle, selectall, selectcount;
    private TextView tvMove;
    private TextView tvSort;

    private ImageView ivShare;
    private View rlDiskStatus;
    @BindView(2131297256)
    ImageView imgMore;
    private TextView tvShare;

    /**
     * Page views in the same order as mFileBrowsers; the adapter serves them.
     */
    private ArrayList<View> mViews = new ArrayList<>();
    private HSViewPager mViewPager;
    /**
     * The page count is mViews.size(), so positions run from 0 to size minus 1 and the modulo maps
     * each position to itself. instantiateItem returns the view as its own key object, which is
     * why isViewFromObject compares identity.
     */
    PagerAdapter mPagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return mViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mViews.get(position % mViews.size()), 0);

            return mViews.get(position % mViews.size());
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mViews.get(position % mViews.size()));
        }
    };

    /**
     * Copied from HSPluginsRepository.ismBabyAlbumInstalled by judgeMoreFileType. addToAlbulm
     * reads it right after calling that method.
     */
    private boolean isAddedBabyPlu = false;
    private ImageView mMusic;
    /**
     * Path of the folder shown by the current browser. fileNavi, getBroCurrentPath and the more
     * menu refresh it from the browser, and the upload item stores it in
     * HSUploadFileManager.pathMap.
     */
    private String currentPath;

    private LinearLayout llShare, llRename, llDelete, llCopy;

    /**
     * Selection count from the last SendMessageSelectCount. shareFile refuses more than 9 items,
     * and setEnabled uses the count on read-only disks.
     */
    private int selectCount;
    private HorizontalScrollView mTopNaviScroll = null;
    private LinearLayout mLinearTopNavi = null;
    /**
     * Navigation entries from the root down. Each NaviInfo view carries its full path as the tag,
     * and the top entry's tag is what getCurrentPath returns.
     */
    private Stack<NaviInfo> mTopNaviInfoStack = new Stack<>();
    private View llAdd2, llShare2, llDelete2, llMore2;
    private TextView tvShare2, tvDelete2;

    private View llRight;
    private View mEditFooter;
    private View shareLine;
    @BindView(2131296804)
    ImageView imgMore3;
    @BindView(R.id.imgCopy3)
    ImageView imgCopy3;
    @BindView(2131296807)
    ImageView imgMove3;
    @BindView(R.id.imgDownLoad3)
    ImageView imgDwonLoad3;
    @BindView(2131297809)
    TextView tvCopy3;
    @BindView(2131297859)
    TextView tvMore3;
    @BindView(2131297862)
    TextView tvMove3;
    @BindView(R.id.tvDownLoad3)
    TextView tvDwonLoad3;
    @BindView(R.id.llbabyuploadoperate)
    LinearLayout llBabyAddOperate;
    /**
     * Share downloads go into this cache directory. doFinish deletes the whole directory when the
     * screen closes through Back or the back button.
     */
    private String downloadDir = HSApplication.CACHE;

    /**
     * totalNum is the number of files in the current share download and totalSize the sum of their
     * sizes in bytes. getShareFile and downloadFile set them, and the handler compares finished
     * counts against totalNum.
     */
    private int totalNum;
    private long totalSize;
    /**
     * Built with this activity as its message listener. Helpers given mHandler post the numeric
     * codes that handlerMessage handles.
     */
    private Handler mHandler = new HandlerUtils.HandlerHolder(this);
    /**
     * Retry of the last H100 download request. onActivityResult runs it once for request code 3333
     * with RESULT_OK and then clears it, so it cannot run twice.
     */
    private Runnable reDownload;
    /**
     * Shared click handler for the header, footer and sort views wired in initView, initView1 and
     * showSortPop. Most cases act on the browser of the current pager page.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    // At the root of the current browser, the back button returns the pager index
                    // under "currentItem" and closes the screen, which also deletes the share
                    // cache. Anywhere else it moves up one folder.
                    if (mFileBrowsers.get(mViewPager.getCurrentItem()).isRoot()) {
                        intent = new Intent();
                        intent.putExtra("currentItem", mViewPager.getCurrentItem());
                        setResult(Activity.RESULT_OK, intent);
                        doFinish();
                    } else {
                        goBack();
                    }
                    break;
                case R.id.cancel:
                    // In the baby-album picker, cancel closes the screen instead of just leaving
                    // edit mode.
                    if (!fromBaby) {
                        cancel();
                    } else {
                        finish();
                    }

                    break;
                case R.id.edit:
                    // Enters edit mode: sorting is locked, the select header and edit footer
                    // replace the title, paging stops, and the browser hides its disk list before
                    // edit() adjusts the footer for the category.
                    setEnabled(false);
                    setSortNotEnable();
                    tvSort.setEnabled(false);
                    llNewVerticalOperation.setVisibility(View.VISIBLE);
                    mTitleHeader.setVisibility(View.GONE);
                    mSelectHeader.setVisibility(View.VISIBLE);
                    mEditFooter.setVisibility(View.VISIBLE);
                    mViewPager.setScroll(false);
                    mFileBrowsers.get(mViewPager.getCurrentItem()).setEdit(true);
                    mFileBrowsers.get(mViewPager.getCurrentItem()).hideDiskView();
                    // On a read-only disk, delete and move and their divider lines are hidden.
                    // Otherwise they are shown again, because an earlier read-only visit may have
                    // hidden them.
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
                case R.id.selectall:
                    selecAll();
                    break;
                case R.id.llCopy1:
                case R.id.llCopy2:
                    // The copy buttons of both footers record the analytics event for the category
                    // and open the copy target picker through copyTo.
                    UmAppUtil.onEventCopy(inx);
                    copyTo(R.string.copy_to);
                    break;
                case R.id.llCut:
                    UmAppUtil.onEventMove(inx);
                    cutTo();
                    break;
                case R.id.llRename:
                    UmAppUtil.onEventRename(inx);
                    rename();
                    break;
                case R.id.llDelete1:
                case R.id.llDelete2:
                    UmAppUtil.onEventDelete(inx);
                    deleteFile();
                    break;
                case R.id.llDownload2:
                    MobclickAgent.onEvent(HSApplication.mContext, "download");
                    copyTo(R.string.download);
                    break;
                case R.id.llShare1:
                case R.id.llShare2:
                    UmAppUtil.onEventShare(inx);
                    shareFile();
                    break;
                case R.id.llMove1:
                    UmAppUtil.onEventMove(inx);
                    moveFile();
                    break;
                // Format is offered only outside edit mode. The dialog's buttons are told apart by
                // their text: the export label starts exportData, and the format label formats the
                // whole device for diskListBean.
                case R.id.tv_format:
                    if (!mFileBrowsers.get(mViewPager.getCurrentItem()).getEdit()) {
                        DialogUtil.DiskFormatDialog(HSFileActivity.this, R.string.disk_format,
                                getString(R.string.confirm_format_disk_message), R.string.export, R.string.format,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        DialogUtil.dialog.dismiss();
                                        String text = ((TextView) v).getText().toString();
                                        if (getString(R.string.export).equals(text)) {
                                            exportData();
                                        } else if (getString(R.string.format).equals(text)) {
                                            DiskManager.getInstance().formatDevice(HSFileActivity.this, diskListBean);
                                        }
                                    }
                                });
                    }
                    break;
                // Starts the search screen with the device list and the navigation path. The
                // category argument maps inx 0 to 4 and any other value to inx minus 1, so images
                // (1) become 0 and documents (4) become 3.
                case 2131297605:
                    UmAppUtil.onEventSearch(UmAppUtil.getValByInx(inx));
                    ToolUtils.startSearchActivity(HSFileActivity.this, mDeiviceList, getCurrentPath(),
                            inx == 0 ? 4 : inx - 1);
                    break;
                case R.id.background_play:
                    AudioUtils.goToPlayActivityIfAlreadyHaveService(HSFileActivity.this);
                    break;
                // Asks the current FileHelper to stop and hides the cancel icon. fileHelper must
                // already exist from a rename or a local delete.
                case R.id.progress_cancel:
                    fileHelper.setClose(true);
                    mCancel.setVisibility(View.GONE);
                    break;
                case R.id.llSortName:
                    // Sorting is ignored when offline or in edit mode. In music and documents on
                    // firmware from V1.26.5, the browser's sortByName picks the mode and
                    // updateSortView reads it back. On older firmware the mode is pinned to name
                    // ascending and modeType follows. Other categories pin name ascending and
                    // close the popup.
                    if (!HSH100Util.isOffline(mContext) && !mFileBrowsers.get(mViewPager.getCurrentItem()).getEdit()) {
                        mFileBrowsers.get(mViewPager.getCurrentItem()).sortByName();
                        if (inx == 3 || inx == 4) {
                            if (HSH100Util.isSupportVersion(mContext, "V1.26.5")) {
                                updateSortView();
                            } else {
                                modeType = HSModeType.NameMode.getModeType();
                                mFileBrowsers.get(mViewPager.getCurrentItem()).setSortMode(HSFileManager.SortMode.SORT_TYPE_BY_NAME_UP);
                                updateSortView();
                            }
                        } else {
                            modeType = HSModeType.NameMode.getModeType();
                            mFileBrowsers.get(mViewPager.getCurrentItem()).setSortMode(HSFileManager.SortMode.SORT_TYPE_BY_NAME_UP);
                            sortPop.dismiss();
                        }
                    }
                    break;
                case R.id.llSortTime:
                    // Follows the same rules as the name button, with time descending as the
                    // pinned mode on older firmware and in the other categories.
                    if (!HSH100Util.isOffline(mContext) && !mFileBrowsers.get(mViewPager.getCurrentItem()).getEdit()) {
                        mFileBrowsers.get(mViewPager.getCurrentItem()).sortTime();
                        if (inx == 3 || inx == 4) {
                            if (HSH100Util.isSupportVersion(mContext, "V1.26.5")) {
                                updateSortView();
                            } else {
                                modeType = HSModeType.TimeMode.getModeType();
                                mFileBrowsers.get(mViewPager.getCurrentItem()).setSortMode(HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN);
                                updateSortView();
                            }

                        } else {
                            modeType = HSModeType.TimeMode.getModeType();
                            mFileBrowsers.get(mViewPager.getCurrentItem()).setSortMode(HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN);
                            sortPop.dismiss();
                        }
                    }
                    break;
                case R.id.tvSort:
                    // The popup is built on first use. Before it opens, the row of the browser's
                    // current mode is marked selected. The direction icons change only in the
                    // all-files view of R.string.h100 on firmware from V1.10.0. An unknown mode
                    // leaves both rows unselected.
                    if (sortPop == null) {
                        showSortPop();
                    }
                    if (sortPop.isShowing()) {
                        sortPop.dismiss();
                    } else {
                        HSFileManager.SortMode nCurrentMode = mFileBrowsers.get(mViewPager.getCurrentItem()).getSortMode();
                        if (nCurrentMode == HSFileManager.SortMode.SORT_TYPE_BY_NAME_UP) {
                            llSortName.setSelected(true);
                            llSortTime.setSelected(false);
                            if (inx == 0 && currentItem == R.string.h100 && HSH100Util.isSupportVersion(mContext, "V1.10.0")) {
                                imgSortName.setImageResource(R.mipmap.name_up_high);
                                imgSortTime.setImageResource(R.mipmap.time_down_normal);
                            }
                        } else if (nCurrentMode == HSFileManager.SortMode.SORT_TYPE_BY_NAME_DOWN) {
                            llSortName.setSelected(true);
                            llSortTime.setSelected(false);
                            if (inx == 0 && currentItem == R.string.h100 && HSH100Util.isSupportVersion(mContext, "V1.10.0")) {
                                imgSortName.setImageResource(R.mipmap.name_down_high);
                                imgSortTime.setImageResource(R.mipmap.time_down_normal);
                            }
                        } else if (nCurrentMode == HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN) {
                            llSortName.setSelected(false);
                            llSortTime.setSelected(true);
                            if (inx == 0 && currentItem == R.string.h100 && HSH100Util.isSupportVersion(mContext, "V1.10.0")) {
                                imgSortTime.setImageResource(R.mipmap.time_down_high);
                                imgSortName.setImageResource(R.mipmap.name_up_normal);
                            }
                        } else if (nCurrentMode == HSFileManager.SortMode.SORT_TYPE_BY_TIME_UP) {
                            llSortName.setSelected(false);
                            llSortTime.setSelected(true);
                            if (inx == 0 && currentItem == R.string.h100 && HSH100Util.isSupportVersion(mContext, "V1.10.0")) {
                                imgSortTime.setImageResource(R.mipmap.time_up_high);
                                imgSortName.setImageResource(R.mipmap.name_up_normal);
                            }
                        } else {
                            llSortName.setSelected(false);
                            llSortTime.setSelected(false);
                        }
                        // While the popup is open, the button is drawn in the highlight colour
                        // with the blue icon. The popup's dismiss listener puts back the grey
                        // look.
                        sortPop.showAsDropDown(tvSort);
                        tvSort.setTextColor(Color.parseColor("#51A3FF"));
                        tvSort.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.sort_b_nor), null, null, null);
                    }
                    break;
                case R.id.tv_sort:
                    // The navigation bar's sort button uses the same lazy creation and toggle as
                    // the count row's sort button above.
                    if (sortPop == null) {
                        showSortPop();
                    }
                    if (sortPop.isShowing()) {
                        sortPop.dismiss();
                    } else {
                        HSFileManager.SortMode nCurrentMode = mFileBrowsers.get(mViewPager.getCurrentItem()).getSortMode();
                        if (nCurrentMode == HSFileManager.SortMode.SORT_TYPE_BY_NAME_UP) {
                            llSortName.setSelected(true);
                            llSortTime.setSelected(false);
                            if (inx == 0 && currentItem == R.string.h100 && HSH100Util.isSupportVersion(mContext, "V1.10.0")) {
                                imgSortName.setImageResource(R.mipmap.name_up_high);
                                imgSortTime.setImageResource(R.mipmap.time_down_normal);
                            }
                        } else if (nCurrentMode == HSFileManager.SortMode.SORT_TYPE_BY_NAME_DOWN) {
                            llSortName.setSelected(true);
                            llSortTime.setSelected(false);
                            if (inx == 0 && currentItem == R.string.h100 && HSH100Util.isSupportVersion(mContext, "V1.10.0")) {
                                imgSortName.setImageResource(R.mipmap.name_down_high);
                                imgSortTime.setImageResource(R.mipmap.time_down_normal);
                            }
                        } else if (nCurrentMode == HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN) {
                            llSortName.setSelected(false);
                            llSortTime.setSelected(true);
                            if (inx == 0 && currentItem == R.string.h100 && HSH100Util.isSupportVersion(mContext, "V1.10.0")) {
                                imgSortTime.setImageResource(R.mipmap.time_down_high);
                                imgSortName.setImageResource(R.mipmap.name_up_normal);
                            }
                        } else if (nCurrentMode == HSFileManager.SortMode.SORT_TYPE_BY_TIME_UP) {
                            llSortName.setSelected(false);
                            llSortTime.setSelected(true);
                            if (inx == 0 && currentItem == R.string.h100 && HSH100Util.isSupportVersion(mContext, "V1.10.0")) {
                                imgSortTime.setImageResource(R.mipmap.time_up_high);
                                imgSortName.setImageResource(R.mipmap.name_up_normal);
                            }
                        } else {
                            llSortName.setSelected(false);
                            llSortTime.setSelected(false);
                        }
                        sortPop.showAsDropDown(tvSortInNavi);
                        tvSortInNavi.setTextColor(Color.parseColor("#51A3FF"));
                        tvSortInNavi.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.sort_b_nor), null, null, null);
                    }
                    break;
            }
        }
    };
    /**
     * Browsers call setNaviPath after entering a folder. The path is read from the current
     * browser, cast according to currentId, and added to the navigation bar. For other devices
     * currentPath keeps its previous value, and that value is added.
     */
    IFileNavi fileNavi = new IFileNavi() {
        @Override
        public void setNaviPath() {
            if (currentId == R.string.h100) {
                currentPath = ((HSH100AllBaseBrowser) mFileBrowsers.get(mViewPager.getCurrentItem())).getCurrentPath();
            } else if (currentId == R.string.w100) {
                currentPath = ((HSWDeviceFileBrowser) mFileBrowsers.get(mViewPager.getCurrentItem())).getCurrentPath();
            }
            addToNaviList(currentPath);
        }
    };
    @BindView(2131297049)
    LinearLayout llCopy3;
    @BindView(R.id.llDownLoad3)
    LinearLayout llDwonLoad3;
    @BindView(2131297067)
    LinearLayout llMove3;
    private View llMove1;
    private View llDownload2;
    private ImageView imgMove1;
    private ImageView imgShare1;
    private TextView tvShare1;
    private View llShare1;
    private ImageView imgShare2;
    private View llDelete1;
    private ImageView imgDelete1;
    private ImageView imgDelete2;
    private TextView tvDelete1;
    private int delCount = 0;
    /**
     * Set by export and by sendAllDataIsReceive, and cleared by cancel, refresh and
     * noRequestRefresh. onKeyDown treats it as edit mode even when the browser is not editing.
     */
    private boolean isEdit = false;
    /**
     * Guards against starting a second share while one runs. It is set on start and cleared on
     * failure, on finish, by ShareFileToOther and by cancel.
     */
    private Boolean isShare = false;
    private View llCopy1;
    private ImageView imgCopy1;
    private TextView tvCopy1;
    private View llCopy2;
    private ImageView imgCopy2;
    private TextView tvCopy2;
    private ImageView imgDownload2;
    private TextView tvDownload2;

    /**
     * Footer used in the image category; the other categories use llNewVerticalOperation.
     */
    private View llVerticalOperation;
    @BindView(2131297069)
    LinearLayout llNewVerticalOperation;

    /**
     * Looks up the header, footer and sort views and wires them to onClickListener. onCreate runs
     * it before initView1 and initData because initData writes to views found here. showSortPop
     * later points the sort fields at the popup's own views instead.
     */
    private void initView() {
        returnTarget = (FrameLayout) findViewById(R.id.returnTarget);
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
        // Kept hidden until shouldHideView decides which header button the device uses.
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

        // Shown during share downloads; the REFRESH_PROGRESS case of handlerMessage dismisses it.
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

    /**
     * Looks up the second set of footer buttons, the navigation bar and the sort labels. Views
     * whose names end in 1 and 2 sit in two footer layouts, and setEnabled switches every one of
     * them together.
     */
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

        // The add button of the second footer is never shown here; its copy button always is.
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
        // Order in onCreate matters. The window feature must be requested before setContentView,
        // and ButterKnife can bind only after the layout exists. The intent extras are read before
        // any view or browser setup, because both depend on them.
        super.onCreate(savedInstanceState);
        mContext = this;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;

        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        setContentView(R.layout.activity_file);
        EventBus.getDefault().register(this);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        // Reads the launch extras: category, device string id, device list, baby-album flag and
        // album id, and search flag. The device list is also published on HSApplication.
        inx = intent.getIntExtra("index", 0);
        currentId = intent.getIntExtra("currentItem", 0);
        mDeiviceList = intent.getIntegerArrayListExtra("mDeiviceList");
        bt = intent.getIntExtra("bt", 0);
        fromBaby = intent.getBooleanExtra("fromBabyPhotos", false);
        babyAblumId = intent.getStringExtra("babyAblumId");
        fromSearch = intent.getBooleanExtra("fromSearch", false);
        HSApplication.mDeiviceList = mDeiviceList;

        // Tokens and gateways for both device types are read once here and reused by later
        // requests.
        w100AccessToken = (String) SharedPreferencesUtil.getParam(this, "w100AccessToken", "");
        saveGateway = (String) SharedPreferencesUtil.getParam(this, "saveGateway", "");
        h100AccessToken = ToolUtils.getH100Token();
        h100saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);

        // Finds the pager index of currentId. For a list [w100, h100] and currentId h100,
        // currentItem becomes 1. If currentId is missing, currentItem keeps its earlier static
        // value.
        if (mDeiviceList != null && mDeiviceList.size() != 0) {
            for (int i = 0; i < mDeiviceList.size(); i++) {
                if (mDeiviceList.get(i)== currentId) {
                    currentItem = i;
                }
            }
        }
        if (mDeiviceList != null && mDeiviceList.contains(R.string.w100)) {
            newVersion = HSW100Util.isNewVersion(this);
        }
        // The version flags are read only when that device is present, so they stay false
        // otherwise.
        if (mDeiviceList != null && mDeiviceList.contains(R.string.h100)) {
            h100IsNewVersion = HSH100Util.isH100NewVersion(this,"V1.1.0_Build_170913");
            h90Device = StringDeviceUitl.isH90Device();
        }
        // Views come first, then the selection list, then the browsers, because initData writes
        // into views and adds pages.
        initView();
        initView1();
        fileItemsList = HSApplication.getInstance().getmDataForOperation().getFileItems();
        initData();
        // The navigation bar and its sort button appear only in the all-files view of
        // R.string.w100 or R.string.h100, the two devices whose browsers report folder paths
        // through fileNavi.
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
        // Music and documents show the sort items directly in the page instead of the sort button.
        // The browser's upload button opens the upload menu for the current device.
        if (inx == 3|| inx ==4) {
            showSortView(); //排序
            mFileBrowsers.get(mViewPager.getCurrentItem()).setUploadClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopMenu = HSUploadFileManager.getInstance().startUploadFile(HSFileActivity.this, mPopMenu, mDeiviceList, currentItem);
                }
            });
        }
        // The adapter is attached after initData has filled mViews. Swipe paging is disabled, so
        // the page changes only through setCurrentItem.
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setCurrentItem(currentItem);
        mViewPager.setScroll(false);
        isPlayingMusic();
        setGrayView();
        // Clears the application's image context and prepares upload disk information, then warns
        // if the device is offline.
        HSApplication.imageContext = null;
        HSUploadFileManager.getInstance().initUploadDiskInfo(mContext);

        HSH100Util.offlineToast(this);

    }

    @Override
    protected void onResume() {
        // Each return to this screen leaves edit mode and clears the selection through cancel. The
        // baby-album picker re-enters edit mode at once, because it exists only for picking.
        super.onResume();
        MobclickAgent.onPageStart(UmAppUtil.getValByInx(inx));
        MobclickAgent.onResume(this);  //统计时长

        HSOfflineDownloadActivity.jumpToBtByClipboard(this);

        isPlayingMusic();
        cancel();
        if (fromBaby) {
            enterEditMode();
        }
        setGrayView();
        // When the screen was opened from the task view or from search, the H100I all-files
        // browser, which initData creates in that case, reopens its stored path. Otherwise the
        // current browser refreshes itself.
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
        int mProgress=0;
        int mPosition=0;
        int mFinished=0;
        int mCountNumInt=0;
        switch (msg.what) {
            // Delete progress: arg1 is the percent, arg2 the finished count and obj the total.
            // With arg2 3 and obj 10 the counter reads "(3/10)", and an open delete dialog shows
            // the same numbers.
            case 40:
                mProgress = msg.arg1;
                mFinished=msg.arg2;
                mCountNumInt=(Integer) msg.obj;
                mCount.setText("(" + mFinished+ "/" + mCountNumInt + ")");
                progressBar.setProgress(mProgress);
                if (delDialog.isShowing()){
                    delDialog.updateDelProgress(mProgress);
                    delDialog.updateDelCount(mFinished,mCountNumInt);
                }
                break;
            // No usable path: a toast is shown and the screen returns to browsing with every item
            // deselected and paging enabled.
            case 50:
                ToastUtil.showShortToast(R.string.no_path);
                layout_progress.setVisibility(View.GONE);
                mTitleHeader.setVisibility(View.VISIBLE);
                mSelectHeader.setVisibility(View.GONE);
                mEditFooter.setVisibility(View.GONE);
                mViewPager.setScroll(true);
                mPosition = mViewPager.getCurrentItem();
                mFileBrowsers.get(mViewPager.getCurrentItem()).setEdit(false);
                mFileBrowsers.get(mPosition).setAllSelected(true, false);
                break;
            // Delete finished. Code 10 closes the dialog and reloads; code 20 closes it and
            // reports failure. Both act only while the dialog is still open, so a delete cancelled
            // by the user shows no result.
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

            // Rename results. Code 100 reloads the list after success; codes 200 and 300 only show
            // their messages.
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
            case SHOW_SOFTINPUT:
                // editText must be set before SHOW_SOFTINPUT is sent. The soft keyboard is shown for
                // it through the application context.
                InputMethodManager inputManager = (InputMethodManager) editText.getContext().getApplicationContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                break;
            // Code 9900 leaves edit mode.
            case 9900:
                cancel();
                break;
            case REFRESH_PROGRESS:
                // Shares once every file has either downloaded or failed: with totalNum 3, arg1 2
                // and failCount 1, sharing starts. The list of URLs is emptied and replaced by the
                // downloaded local paths, which are what gets shared.
                int downloadNum = msg.arg1;
                if (totalNum == downloadNum+ failCount) {
                    mLoadingDialog.dismiss();
                    mShareFilePaths.clear();
                    mShareFilePaths = mDownloadFilePaths;
                    Log.e("dev mShareFilePaths: ", mShareFilePaths.toString());
                    ShareFileToOther(mShareFilePaths);
                }
                break;
            case SHAREPIC:
                // When all files have downloaded and the percent is 100, the share starts with the
                // local paths. When every attempt has ended but some failed, the dialog shows its
                // error state. For example, with totalNum 3, fileCount 2 and failCount 1, the
                // second branch runs.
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
            // Second half of a restore that clashed with an existing name: after the rename
            // succeeds, the restore is sent again for the stored original path.
            case PROTECT_RENAME_SUCCESS:
                sendProtectRestroeOneFileReq(protect_restore_file_path);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the pages for the current category. For each device in mDeiviceList it creates the
     * matching browser, adds it to mFileBrowsers and its view to mViews. R.string.w100 uses
     * newVersion to choose the class, and R.string.h100 uses h100IsNewVersion (and, for video,
     * music and documents, h90Device as well). A U-disk page exists only while a U-disk path is
     * stored.
     */
    private void initData() {
        mFileBrowsers.clear();
        Intent intent = getIntent();
        // Read here rather than in onCreate because the all-files branch below needs it.
        fromTaskGlance = intent.getBooleanExtra("fromTaskGlance", false);
        switch (inx) {
            case 0:
                tvTitle.setText(getString(R.string.all));
                llShare1.setVisibility(View.GONE);
                for (int i = 0; i < mDeiviceList.size(); i++) {
                    if (mDeiviceList.get(i) == R.string.w100) {//w100只要是全部就使用相同的文件浏览
                        mWDeviceFileBrowser = new HSWDeviceFileBrowser(this);
                        mWDeviceFileBrowser.setFileNavi(fileNavi);
                        mFileBrowsers.add(mWDeviceFileBrowser);
                        mViews.add(mWDeviceFileBrowser.getView());
                    } else if (mDeiviceList.get(i) == R.string.h100) {
                        if (h100IsNewVersion) {
                            // From the task view or from search, the H100I browser starts at
                            // HSApplication.TEMP_PATH, with its last segment as the root name:
                            // "/a/b/c" gives "c". The constructor flags differ between the search
                            // case and the task-view case.
                            if (fromTaskGlance || fromSearch) {
                                String path = HSApplication.TEMP_PATH;
                                String rootPathName = path.split("/")[path.split("/").length - 1];
                                if (fromSearch) {
                                    mH100IAllBrowser = new HSH100IAllBrowser(this, true, false, false, rootPathName);
                                } else {
                                    if (fromTaskGlance)
                                        mH100IAllBrowser = new HSH100IAllBrowser(this, false, false, true, rootPathName);
                                    else
                                        mH100IAllBrowser = new HSH100IAllBrowser(this, false, true, false, rootPathName);
                                }
                                // The browser's root and its current path are both TEMP_PATH, and
                                // that path becomes the first navigation entry.
                                mH100IAllBrowser.setRootPath(path);
                                mH100IAllBrowser.setBTStatue(true);
                                mH100IAllBrowser.setCurrentPath(HSApplication.TEMP_PATH);
                                addToNaviList(HSApplication.TEMP_PATH);
                            } else {
                                mH100IAllBrowser = new HSH100IAllBrowser(this);
                            }
                            // Both H100 all-files browsers report entered folders through
                            // fileNavi, which keeps the navigation bar in step.
                            mH100IAllBrowser.setFileNavi(fileNavi);
                            mFileBrowsers.add(mH100IAllBrowser);
                            mViews.add(mH100IAllBrowser.getView());
                        } else {
                            mH100FileBrowser = new HSH100FileBrowser(this);
                            mH100FileBrowser.setFileNavi(fileNavi);
                            mFileBrowsers.add(mH100FileBrowser);
                            mViews.add(mH100FileBrowser.getView());
                        }

                    }
                    // Checked on its own rather than as an else branch. A U-disk page is added
                    // only when JalvoraSharedPreference holds a U-disk path.
                    if (mDeiviceList.get(i) == R.string.udisk) {
                        if (JalvoraSharedPreference.getInstance().getUpath() != null) {
                            mUDiskFileBrowser = new HSUdiskFileBrowser(this);
                            mFileBrowsers.add(mUDiskFileBrowser);
                            mViews.add(mUDiskFileBrowser.getView());
                        }
                    }
                }
                break;
            case 1:
                tvTitle.setText(getString(R.string.img));
                // Only the image category shows the share button of the first footer.
                llShare1.setVisibility(View.VISIBLE);
                for (int i = 0; i < mDeiviceList.size(); i++) {
                    if (mDeiviceList.get(i) == R.string.w100) {
                        // Categories 1 to 4 on R.string.w100 use the HSW100 browser when
                        // newVersion is set and the HSWDevice one otherwise.
                        if (newVersion) {
                            mW100ImageBrowser = new HSW100ImageBrowser(this);
                            mFileBrowsers.add(mW100ImageBrowser);
                            mViews.add(mW100ImageBrowser.getView());
                        } else {
                            mWDeviceImageBrowser = new HSWDeviceImageBrowser(this);
                            mFileBrowsers.add(mWDeviceImageBrowser);
                            mViews.add(mWDeviceImageBrowser.getView());
                        }
                    } else if (mDeiviceList.get(i) == R.string.h100) {
                        if (h100IsNewVersion) {
                            mH100IImageBrowser = new HSH100IImageBrowser(this, HSFileManager.FileTypeFilter.H_PICTURE, "0000", false);
                            mFileBrowsers.add(mH100IImageBrowser);
                            mViews.add(mH100IImageBrowser.getView());
                        } else {
                            mH100ImageBrowser = new HSH100ImageBrowser(this);
                            mFileBrowsers.add(mH100ImageBrowser);
                            mViews.add(mH100ImageBrowser.getView());
                        }
                    }
                    if (mDeiviceList.get(i) == R.string.udisk) {
                        if (JalvoraSharedPreference.getInstance().getUpath() != null) {
                            mUDiskImageBrowser = new HSUDiskImageFileBrowser(this);
                            mFileBrowsers.add(mUDiskImageBrowser);
                            mViews.add(mUDiskImageBrowser.getView());
                        }
                    }
                }
                break;
            case 2:
                tvTitle.setText(getString(R.string.video));
                llShare1.setVisibility(View.GONE);
                for (int i = 0; i < mDeiviceList.size(); i++) {
                    if (mDeiviceList.get(i) == R.string.w100) {
                        if (newVersion) {
                            mW100VideoBrowser = new HSW100VideoBrowser(this);
                            mFileBrowsers.add(mW100VideoBrowser);
                            mViews.add(mW100VideoBrowser.getView());
                        } else {
                            mWDeviceVideoBrowser = new HSWDeviceVideoBrowser(this);
                            mFileBrowsers.add(mWDeviceVideoBrowser);
                            mViews.add(mWDeviceVideoBrowser.getView());
                        }
                    } else if (mDeiviceList.get(i) == R.string.h100) {
                        // h90Device and h100IsNewVersion both lead to the HSH100I video browser;
                        // only when both are false is the older HSH100VideoBrowser used. Music and
                        // documents follow the same rule.
                        if (h90Device) {
                            mH100IVideoBrowser = new HSH100IVideoBrowser(this);
                            mFileBrowsers.add(mH100IVideoBrowser);
                            mViews.add(mH100IVideoBrowser.getView());
                        } else if (h100IsNewVersion) {
                            mH100IVideoBrowser = new HSH100IVideoBrowser(this);
                            mFileBrowsers.add(mH100IVideoBrowser);
                            mViews.add(mH100IVideoBrowser.getView());
                        } else {
                            mH100VideoBrowser = new HSH100VideoBrowser(this);
                            mFileBrowsers.add(mH100VideoBrowser);
                            mViews.add(mH100VideoBrowser.getView());
                        }
                    }
                    if (mDeiviceList.get(i) == R.string.udisk) {
                        if (JalvoraSharedPreference.getInstance().getUpath() != null) {
                            mUDiskVideoBrowser = new HSUDiskVideoFileBrowser(this);
                            mFileBrowsers.add(mUDiskVideoBrowser);
                            mViews.add(mUDiskVideoBrowser.getView());
                        }
                    }
                }
                break;
            case 3:
                tvTitle.setText(getString(R.string.music));
                llShare1.setVisibility(View.GONE);
                for (int i = 0; i < mDeiviceList.size(); i++) {
                    if (mDeiviceList.get(i) == R.string.w100) {
                        if (newVersion) {
                            mW100MusicBrowser = new HSW100MusicBrowser(this);
                            mFileBrowsers.add(mW100MusicBrowser);
                            mViews.add(mW100MusicBrowser.getView());
                        } else {
                            mWDeviceMusicBrowser = new HSWDeviceMusicBrowser(this);
                            mFileBrowsers.add(mWDeviceMusicBrowser);
                            mViews.add(mWDeviceMusicBrowser.getView());
                        }
                    } else if (mDeiviceList.get(i) == R.string.h100) {
                        if (h90Device) {
                            mH100IMusicBrowser = new HSH100IMusicBrowser(this);
                            mFileBrowsers.add(mH100IMusicBrowser);
                            mViews.add(mH100IMusicBrowser.getView());
                        } else if (h100IsNewVersion) {
                            mH100IMusicBrowser = new HSH100IMusicBrowser(this);
                            mFileBrowsers.add(mH100IMusicBrowser);
                            mViews.add(mH100IMusicBrowser.getView());
                        } else {
                            mH100MusicBrowser = new HSH100MusicBrowser(this);
                            mFileBrowsers.add(mH100MusicBrowser);
                            mViews.add(mH100MusicBrowser.getView());
                        }
                    }
                    if (mDeiviceList.get(i) == R.string.udisk) {
                        if (JalvoraSharedPreference.getInstance().getUpath() != null) {
                            mUDiskMusicBrowser = new HSUDiskMusicFileBrowser(this);
                            mFileBrowsers.add(mUDiskMusicBrowser);
                            mViews.add(mUDiskMusicBrowser.getView());
                        }
                    }
                }
                break;
            case 4:
                tvTitle.setText(getString(R.string.doc));
                llShare1.setVisibility(View.GONE);
                for (int i = 0; i < mDeiviceList.size(); i++) {
                    if (mDeiviceList.get(i) == R.string.w100) {
                        if (newVersion) {
                            mW100DocBrowser = new HSW100DocBrowser(this);
                            mFileBrowsers.add(mW100DocBrowser);
                            mViews.add(mW100DocBrowser.getView());
                        } else {
                            mWDeviceDocBrowser = new HSWDeviceDocBrowser(this);
                            mFileBrowsers.add(mWDeviceDocBrowser);
                            mViews.add(mWDeviceDocBrowser.getView());
                        }
                    } else if (mDeiviceList.get(i) == R.string.h100) {
                        if (h90Device) {
                            mH100IDocBrowser = new HSH100IDocBrowser(this);
                            mFileBrowsers.add(mH100IDocBrowser);
                            mViews.add(mH100IDocBrowser.getView());
                        } else if (h100IsNewVersion) {
                            mH100IDocBrowser = new HSH100IDocBrowser(this);
                            mFileBrowsers.add(mH100IDocBrowser);
                            mViews.add(mH100IDocBrowser.getView());
                        } else {
                            mH100DocBrowser = new HSH100DocBrowser(this);
                            mFileBrowsers.add(mH100DocBrowser);
                            mViews.add(mH100DocBrowser.getView());
                        }
                    }
                    if (mDeiviceList.get(i) == R.string.udisk) {
                        if (JalvoraSharedPreference.getInstance().getUpath() != null) {
                            mUDiskDocBrowser = new HSUDiskDocFileBrowser(this);
                            mFileBrowsers.add(mUDiskDocBrowser);
                            mViews.add(mUDiskDocBrowser.getView());
                        }
                    }
                }
                break;
            case 99:
                // Custom category: one H100I browser with a fixed type filter, whose title is
                // taken from the browser.
                mH100ICustomBrowser = new HSH100ICustomBrowser(this, HSFileManager.FileTypeFilter.H_IQIYI, getString(R.string.iqiyi));
                tvTitle.setText(mH100ICustomBrowser.getTitle());
                mFileBrowsers.add(mH100ICustomBrowser);
                mViews.add(mH100ICustomBrowser.getView());
                break;
            default:
                break;
        }
    }

    /**
     * Sets the controls that depend on the category. Images and video show share and delete, and
     * hide the sort row and the second footer's more button. Other categories hide share, and show
     * the sort button except in music and documents, which sort inside the page.
     */
    private void setGrayView() {
        if (inx == 1 || inx == 2) {//如果选择图片或者视频模块
            llShare1.setVisibility(View.VISIBLE);
            shareLine.setVisibility(View.VISIBLE);
            rlSortView.setVisibility(View.GONE);
            llMore2.setVisibility(View.GONE);
            llDelete2.setVisibility(View.VISIBLE);
        } else {
            llShare1.setVisibility(View.GONE);
            shareLine.setVisibility(View.GONE);
            if (inx != 3 && inx != 4)//如果不是音乐或文档
                tvSort.setVisibility(View.VISIBLE);
            else
                tvSort.setVisibility(View.GONE);
        }
    }

    /**
     * 播放音乐的图标
     */
    private void isPlayingMusic() {
        // Shows or hides the background playback icon through AudioUtils; onCreate and onResume
        // both call it.
        AudioUtils.showBackgroundMusicIcon(this, mMusic);
    }

    /**
     * 本地设备磁盘信息回调方法
     */
    @Override
    public void sendDiskBean(DiskBean diskListBean) {
        // Called by the browser with the disk being shown. The sort row is hidden for disks of
        // type "share", in the all-files view when currentItem equals R.string.h100, and in video.
        // The bar shows used and total space, each formatted by HSFileUtil.
        this.diskListBean = diskListBean;
        if ("share".equals(this.diskListBean.getDisk_type()) || inx == 0 && currentItem == R.string.h100 || inx == 2) {
            rlSortView.setVisibility(View.GONE);
        } else {
            rlSortView.setVisibility(View.VISIBLE);
        }
        tvFileType.setText(HSFileUtil.formatFromSize(diskListBean.getUsed()) + "/" + HSFileUtil.formatFromSize(diskListBean.getTotal_space()));
        diskStatus = diskListBean.getStatus();
        // A read-only disk shows the status banner unless an export is already running. Its format
        // button is shown only to the user "admin", or when the device reports an empty user name.
        if (Constants.DISK_STATUS_ONLY_READ.equals(diskStatus)) {
            rlDiskStatus.setVisibility(HSApplication.isExport ? View.GONE : View.VISIBLE);

            String userName = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN).getUserName();
            if ("admin".equals(userName) || "".equals(userName)) {
                tvFormat.setVisibility(View.VISIBLE);
            } else {
                tvFormat.setVisibility(View.GONE);
            }
        } else {
            rlDiskStatus.setVisibility(View.GONE);
        }
    }


    @Override
    public void diskMoreOnClick(final DiskBean disk, final View view) {
        diskListBean = disk;
        String status = disk.getStatus();
        final int external_disk = disk.getExternal_disk();
        String format_text;
        final boolean isWholeDisk;
        if (external_disk == 0) {
            format_text = getString(R.string.format_message_for_format_string, StringUtil.getHDiskName(this, disk));
            isWholeDisk = true;
        } else {
            format_text = getString(R.string.format_message_for_format_string, StringUtil.getHDiskName(this, disk));
            isWholeDisk = false;
        }
        int status_text = R.string.cancel;
        if (Constants.DISK_STATUS_ONLY_READ.equals(status)) {
            status_text = R.string.export;
        }
        DialogUtil.DiskFormatDialog(this, R.string.disk_format, format_text, status_text, R.string.format, new View.OnClickListener() {
            @Override
            public void onClick(View buttonView) {
                DialogUtil.dialog.dismiss();
                String opt = ((TextView) buttonView).getText().toString();
                if (getString(R.string.export).equals(opt)) {
                    exportData();
                } else if (getString(R.string.format).equals(opt)) {//确定格式化
                    // 设置正在格式化txt
                    TextView txt = view.findViewById(R.id.tv_menu_text);
                    // While formatting, the menu item reads "formatting" and is disabled. On
                    // success, disk data is reloaded through the browser class for the firmware
                    // version. Error -5018 only shows its message and leaves the item in that
                    // state. Other errors restore the label and re-enable the item.
                    txt.setText(R.string.formatting);
                    view.setEnabled(false);
                    DiskManager.getInstance().formatDisk(HSFileActivity.this, isWholeDisk, disk, new DiskManager.FormatCallback() {
                        @Override
                        public void onFormatSuccess() {
                            ToastUtil.showShortToast(R.string.formatting_success);
                            if (h100IsNewVersion) {
                                ((HSH100AllBaseBrowser) mFileBrowsers.get(mViewPager.getCurrentItem())).loadDiskData();
                            } else {
                                ((HSH100FileBrowser) mFileBrowsers.get(mViewPager.getCurrentItem())).loadDiskData();
                            }
                        }

                        @Override
                        public void onFormatFail(int errorCode) {
                            if (errorCode == -5018) {
                                ToastUtil.showShortToast(R.string.format_type_c);
                            } else {
                                view.setEnabled(true);
                                TextView txt = view.findViewById(R.id.tv_menu_text);
                                txt.setText(R.string.format);
                                ToastUtil.showShortToast(StringDeviceUitl.getStringByDevice(R.string.formatting_fail_h100, -1));
                            }

                        }
                    });
                }
            }
        });
    }

    @Override
    public void sendDiskList(final List<? extends DiskBean> diskList, final DiskBean diskListBean) {
        DialogUtil.showOperateDialog(HSFileActivity.this, new String[]{getString(R.string.safe_withdrawing), getString(R.string.cancel)}, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.dialog.dismiss();
                String opt = ((TextView) v).getText().toString();
                if (getString(R.string.safe_withdrawing).equals(opt)) {//安全弹出
                    DialogUtil.confirmMessage(HSFileActivity.this, R.string.safe_withdrawing, R.string.confirm_the_eject, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            //  u盘匹配时根据类型去排除
                            String disk_type = diskListBean.getDisk_type();
                            List<DiskBean> disks = new ArrayList<>();
                            for (int j = 0; j < diskList.size(); j++) {
                                if (disk_type.equals(diskList.get(j).getDisk_type())) {
                                    disks.add(diskList.get(j));
                                }
                            }
                            if (disks.size() > 0) {
                                for (int i = 0; i < disks.size(); i++) {
                                    DiskManager.getInstance().ejectDevice(HSFileActivity.this, disks.get(i));
                                    if (h100IsNewVersion) {
                                        ((HSH100AllBaseBrowser) mFileBrowsers.get(mViewPager.getCurrentItem())).loadDiskData();
                                    } else {
                                        ((HSH100FileBrowser) mFileBrowsers.get(mViewPager.getCurrentItem())).loadDiskData();
                                    }
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Sets the enabled state of the horizontal footer's move button from the first selected item
     * and HSApplication.CURRENT_MAIN_DEVICE. With nothing selected it follows isEnable. Local
     * devices match no case and keep their current state.
     */
    private void manageSpeacilFile(boolean isEnable) {
        if (fileItemsList.size() > 0) {
            switch (HSApplication.CURRENT_MAIN_DEVICE) {
                case R.string.h100:
                    HSFileItem fileItem = fileItemsList.get(0).getFileItem();
                    // On R.string.h100, move is possible only in the all-files view. It is also
                    // blocked for items under a path containing "Users" with file_attr 9, 10 or 7,
                    // and for items with double_backup_status 2, 3, 6 or 7.
                    if (inx == 0) {
                        if (fileItem.getFilePath().contains("Users")) {
                            if (fileItem.getFile_attr() == 9 || fileItem.getFile_attr() == 10 || fileItem.getFile_attr() == 7) {
                                imgMove3.setEnabled(false);
                                tvMove3.setEnabled(false);
                                llMove3.setEnabled(false);
                            } else {
                                imgMove3.setEnabled(isEnable);
                                tvMove3.setEnabled(isEnable);
                                llMove3.setEnabled(isEnable);
                            }
                        } else if (fileItem.getDouble_backup_status() == 3 || fileItem.getDouble_backup_status() == 2 || fileItem.getDouble_backup_status() == 7 || fileItem.getDouble_backup_status() == 6) {// 正在双机还原或者已经双机还原
                            imgMove3.setEnabled(false);
                            tvMove3.setEnabled(false);
                            llMove3.setEnabled(false);
                        } else {
                            imgMove3.setEnabled(isEnable);
                            tvMove3.setEnabled(isEnable);
                            llMove3.setEnabled(isEnable);
                        }
                    } else {
                        imgMove3.setEnabled(false);
                        tvMove3.setEnabled(false);
                        llMove3.setEnabled(false);
                    }
                    break;
                case R.string.udisk:
                    imgMove3.setEnabled(false);
                    tvMove3.setEnabled(false);
                    llMove3.setEnabled(false);
                    break;
                // On R.string.w100, move follows isEnable only in the all-files view. U-disk items
                // can never be moved from here.
                case R.string.w100:
                    if (inx != 0) {
                        imgMove3.setEnabled(false);
                        tvMove3.setEnabled(false);
                        llMove3.setEnabled(false);
                    } else {
                        imgMove3.setEnabled(isEnable);
                        tvMove3.setEnabled(isEnable);
                        llMove3.setEnabled(isEnable);
                    }
                    break;
            }
        } else {
            imgMove3.setEnabled(isEnable);
            tvMove3.setEnabled(isEnable);
            llMove3.setEnabled(isEnable);
        }
    }

    /**
     * Narrows a menu for R.string.h100 in the all-files view when the first selected item is a
     * directory under a path containing "Users" with file_attr 9, 10 or 7. Several selected items
     * leave only cancel; a single one leaves view details and cancel. Any other case returns
     * resultText unchanged. Callers pass a non-empty list, since the first item is read.
     */
    private String[] manageMoreFileSpeacial(List<HSFileItemForOperation> items, String[] resultText) {
        if (HSApplication.CURRENT_MAIN_DEVICE == R.string.h100) {
            HSFileItem firstItem = items.get(0).getFileItem();
            if (inx == 0) {
                if (items.size() > 1) {
                    if (firstItem.isDirectory() && firstItem.getFilePath().contains("Users")) {
                        if (firstItem.getFile_attr() == 9) {
                            return new String[]{getString(R.string.cancel)};
                        } else if (firstItem.getFile_attr() == 10) {
                            return new String[]{getString(R.string.cancel)};
                        }
                    }
                    if (firstItem.isDirectory() && firstItem.getFilePath().contains("Users")) {
                        if (firstItem.getFile_attr() == 7) {
                            return new String[]{getString(R.string.cancel)};
                        }
                    }
                } else {
                    if (firstItem.isDirectory() && firstItem.getFilePath().contains("Users")) {
                        if (firstItem.getFile_attr() == 9) {
                            return new String[]{getString(R.string.view_details), getString(R.string.cancel)};
                        } else if (firstItem.getFile_attr() == 10) {
                            return new String[]{getString(R.string.view_details), getString(R.string.cancel)};
                        }
                    }
                    if (firstItem.isDirectory() && firstItem.getFilePath().contains("Users")) {
                        if (firstItem.getFile_attr() == 7) {
                            return new String[]{getString(R.string.view_details), getString(R.string.cancel)};
                        }
                    }
                }
            }
        }
        return resultText;
    }

    /**
     * Menu for several selected items. The device comes from currentItem and the entries from
     * judgeMoreFileType: 1 for all images, 2 or 3 for videos or images with the baby-album plugin,
     * and 6 for an item with file_attr 6. A read-only disk leaves only cancel. Cases with no
     * matching branch keep a null menu, and moreFileOperateDialog then shows nothing.
     */
    public void moreFileMultiOperateOnclik(List<HSFileItemForOperation> fileItems) {
        String[] menuItems = null;
        int type = judgeMoreFileType(fileItems);
        if (HSFileActivity.currentItem == R.string.h100) {
            if (inx == 0) {
                if (diskListBean != null && Constants.DISK_STATUS_ONLY_READ.equals(diskListBean.getStatus())) {
                    menuItems = new String[]{getString(R.string.cancel)};
                } else if (type == 1) {
                    menuItems = new String[]{getString(R.string.shared), getString(R.string.add_to_album),
                            getString(R.string.delete), getString(R.string.cancel)};
                } else if (type == 2 || type == 3) {
                    menuItems = new String[]{getString(R.string.add_to_baby_album),
                            getString(R.string.delete), getString(R.string.cancel)};
                } else if (type == 6) {
                    menuItems = new String[]{getString(R.string.delete), getString(R.string.cancel)};
                } else {
                    menuItems = new String[]{getString(R.string.delete), getString(R.string.cancel)};
                }
            } else {
                if (inx == 2) {
                    menuItems = new String[]{getString(R.string.add_to_baby_album),
                            getString(R.string.delete), getString(R.string.cancel)};
                } else if (inx == 3 || inx == 4) {
                    menuItems = new String[]{getString(R.string.delete),
                            getString(R.string.cancel)};
                }
            }
        } else if (HSFileActivity.currentItem == R.string.w100) {
            if (inx == 0) {
                // On these devices sharing is offered only when every selected item is an image.
                if (judgeFileType(fileItems)) {
                    menuItems = new String[]{getString(R.string.shared), getString(R.string.delete),
                            getString(R.string.cancel)};
                } else {
                    menuItems = new String[]{getString(R.string.delete),
                            getString(R.string.cancel)};
                }
            } else if (inx == 2 || inx == 3 || inx == 4) {
                menuItems = new String[]{getString(R.string.delete),
                        getString(R.string.cancel)};
            }
        } else {
            if (inx == 0) {
                if (judgeFileType(fileItems)) {
                    menuItems = new String[]{getString(R.string.shared), getString(R.string.delete),
                            getString(R.string.cancel)};
                } else {
                    menuItems = new String[]{getString(R.string.delete),
                            getString(R.string.cancel)};
                }
            } else if (inx == 2 || inx == 3 || inx == 4) {
                menuItems = new String[]{getString(R.string.delete),
                        getString(R.string.cancel)};
            }
        }
        menuItems = manageMoreFileSpeacial(fileItems, menuItems);
        moreFileOperateDialog(menuItems);
    }

    /**
     * True only when every item has an image extension. It returns false at the first other item,
     * and an empty list also gives false.
     */
    private boolean judgeFileType(List<HSFileItemForOperation> fileItems) {
        boolean isImageType = false;
        for (int i = 0; i < fileItems.size(); i++) {
            if (HSTypeResource.get().isImageFile(fileItems.get(i).getFileItem().getExtraName())) {
                isImageType = true;
            } else {
                isImageType = false;
                return isImageType;
            }
        }
        return isImageType;
    }

    /**
     * 判断选择的文件类型
     */
    private int judgeMoreFileType(List<HSFileItemForOperation> fileItems) {
        // The plugin flag is refreshed on every call, so addToAlbulm sees the current value.
        isAddedBabyPlu = HSPluginsRepository.ismBabyAlbumInstalled;
        int type = 0;
        int imageCount = 0;
        int videoCount = 0;
        for (int i = 0; i < fileItems.size(); i++) {
            HSFileItemForOperation fileItemForOperation = fileItems.get(i);
            if (fileItemForOperation != null) {
                HSFileItem fileItem = fileItemForOperation.getFileItem();
                if (fileItem != null) {
                    if (HSTypeResource.get().isImageFile(fileItem.getExtraName())) {
                        imageCount++;
                    }
                    if (HSTypeResource.get().isVideoFile(fileItem.getExtraName())) {
                        videoCount++;
                    }
                    if (fileItem.getFile_attr() == 6) {
                        return 6;
                    }
                }
            }
        }
        if (imageCount == fileItems.size()) {
            type = 1;
        } else {
            if (videoCount == fileItems.size() && isAddedBabyPlu) {
                type = 2;
            } else {
                // 视频和图片都包含并且选择的个数与选择的文件类型个数一致则判定为特殊类型
                if ((videoCount + imageCount) == fileItems.size() && isAddedBabyPlu) {
                    type = 3;
                }
            }
        }
        return type;
    }

    /**
     * Several items use the multi-item menu, an empty list shows nothing, and a single item gets
     * its menu from getOneFileLimit.
     */
    public void moreFileOperateOnClick(List<HSFileItemForOperation> fileItems) {
        if (fileItems.size() > 1) {
            moreFileMultiOperateOnclik(fileItems);
            return;
        }
        if (fileItems.size() <= 0) {
            return;
        }
        moreFileOperateDialog(getOneFileLimit(fileItems));
    }

    /**
     * 选中一个文件或目录时，操作处理
     *
     * @param fileItemForOperationList 文件或目录
     */
    @Nullable
    private String[] getOneFileLimit(List<HSFileItemForOperation> fileItemForOperationList) {
        if (fileItemForOperationList == null || fileItemForOperationList.size() == 0) {
            return null;
        }
        HSFileItemForOperation hsFileItemForOperation = fileItemForOperationList.get(0);
        HSFileItem fileItem = hsFileItemForOperation.getFileItem();
        String[] items;
        if (diskListBean != null
                && Constants.DISK_STATUS_ONLY_READ.equals(diskListBean.getStatus())) {
            items = new String[]
                    {
                            getString(R.string.view_details), getString(R.string.cancel)
                    };
        } else {
            KLog.e("HSFileActivity", "moreFileOnClick: " + fileItem.toString());

            String filePath = fileItem.getFilePath();
            int file_attr = fileItem.getFile_attr();
            if (!fileItem.isWriteable()) {
                items = new String[]{getString(R.string.cancel)};
            } else {
                // The double-disk flag is an H100 preference and reads false when it was never
                // stored.
                boolean protectisDoubleDisk = (boolean) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(),
                        "H100ProtectIsDoubleDisk", false);
                // A folder directly at the top of disk_a or disk_b, with the depth counted by
                // ToolUtils.findProtectKeyCount on "/". "udisk_a" and "udisk_b" contain "disk_a"
                // and "disk_b" as substrings, so those paths are excluded explicitly. The menu
                // then offers opening, closing or restoring protection according to
                // double_backup_status.
                if (protectisDoubleDisk && fileItem.isDirectory() && ((filePath.contains("disk_a") && !filePath.contains("udisk_a") && !filePath.contains("udisk_b") || filePath.contains("disk_b") && !filePath.contains("udisk_a") && !filePath.contains("udisk_b")) && ToolUtils.findProtectKeyCount(filePath, "/") == 3)) {
                    switch (fileItem.getDouble_backup_status()) {
                        // Status 0 offers opening protection. file_attr 6 gives only view details,
                        // and file_attr values not listed here also allow rename and delete.
                        case 0:
                            if (file_attr == 3 || file_attr == 11) {
                                items = new String[]
                                        {
                                                getString(R.string.protect_file_open), getString(R.string.view_details), getString(R.string.cancel)
                                        };
                            } else if (file_attr == 5) {
                                items = new String[]
                                        {
                                                getString(R.string.protect_file_open), getString(R.string.view_details), getString(R.string.cancel)
                                        };
                            } else if (file_attr == 12) {
                                items = new String[]
                                        {
                                                getString(R.string.protect_file_open), getString(R.string.view_details), getString(R.string.cancel)
                                        };
                            } else if (file_attr == 6) {
                                items = new String[]
                                        {
                                                getString(R.string.view_details), getString(R.string.cancel)
                                        };
                            } else {
                                items = new String[]
                                        {
                                                getString(R.string.protect_file_open), getString(R.string.view_details), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)
                                        };
                            }
                            break;
                        // Statuses 2 and 6 allow only view details; statuses 3 and 7 offer
                        // restoring.
                        case 2:
                        case 6:
                            items = new String[]
                                    {
                                            getString(R.string.view_details), getString(R.string.cancel)
                                    };

                            break;
                        case 3:
                        case 7:
                            items = new String[]
                                    {
                                            getString(R.string.protect_file_restore), getString(R.string.view_details), getString(R.string.cancel)
                                    };

                            break;
                        // Statuses 1 and 5 offer closing protection, with rename and delete only
                        // for file_attr values not listed here.
                        case 1:
                        case 5:
                            if (file_attr == 3
                                    || file_attr == 11) {
                                items = new String[]
                                        {
                                                getString(R.string.protect_file_close), getString(R.string.view_details), getString(R.string.cancel)
                                        };

                            } else if (file_attr == 5) {
                                items = new String[]
                                        {
                                                getString(R.string.protect_file_close), getString(R.string.view_details), getString(R.string.cancel)
                                        };
                            } else if (file_attr == 12) {
                                items = new String[]
                                        {
                                                getString(R.string.protect_file_close), getString(R.string.view_details), getString(R.string.cancel)
                                        };
                            } else if (file_attr == 1) {
                                items = new String[]
                                        {
                                                getString(R.string.protect_file_close), getString(R.string.view_details), getString(R.string.cancel)
                                        };
                            } else if (file_attr == 6) {
                                items = new String[]{
                                        getString(R.string.view_details), getString(R.string.cancel)
                                };
                            } else {
                                items = new String[]
                                        {
                                                getString(R.string.protect_file_close), getString(R.string.view_details), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)
                                        };

                            }
                            moveTag = 1;
                            break;
                        default:
                            items = null;
                    }

                } else if (protectisDoubleDisk && (filePath.contains("disk_a") || filePath.contains("disk_b")) && ToolUtils.findProtectKeyCount(filePath, "/") > 3) {
                    // 当前是双盘模式的安全空间的最内层
                    switch (fileItem.getDouble_backup_status()) {
                        // Status 0: directories with file_attr 1 or 6 get view details only, "qsv"
                        // files delete only, and file_attr 6 files cancel only. Other folders get
                        // view, rename and delete; other files get share, rename and delete.
                        case 0:
                            if (fileItem.isDirectory() && file_attr == 1) {
                                items = new String[]
                                        {
                                                getString(R.string.view_details), getString(R.string.cancel)
                                        };
                            } else if (!fileItem.isDirectory() && !TextUtils.isEmpty(fileItem.getExtraName()) && fileItem.getExtraName().toLowerCase().equals("qsv")) {
                                items = new String[]{
                                        getString(R.string.delete), getString(R.string.cancel)
                                };
                            } else if (file_attr == 6) {
                                if (fileItem.isDirectory()) {
                                    items = new String[]{
                                            getString(R.string.view_details), getString(R.string.cancel)
                                    };
                                } else {
                                    items = new String[]{getString(R.string.cancel)};
                                }
                            } else if (fileItem.isDirectory()) {
                                items = new String[]
                                        {
                                                getString(R.string.view_details), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)
                                        };
                            } else {
                                items = new String[]
                                        {
                                                getString(R.string.shared), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)
                                        };
                            }
                            break;
                        // Statuses 2, 3, 6 and 7 allow only view details on folders and nothing
                        // but cancel on files.
                        case 2:
                        case 3:
                        case 6:
                        case 7:
                            if (fileItem.isDirectory()) {
                                items = new String[]
                                        {
                                                getString(R.string.view_details), getString(R.string.cancel)
                                        };
                            } else {
                                items = new String[]{getString(R.string.cancel)};
                            }
                            break;
                        // Statuses 1 and 5 follow the same pattern as status 0, with folders of
                        // file_attr 5, 12 or 1 limited to view details.
                        case 1:
                        case 5:
                            if (fileItem.isDirectory() && file_attr == 5) {
                                items = new String[]
                                        {
                                                getString(R.string.view_details), getString(R.string.cancel)
                                        };
                            } else if (fileItem.isDirectory() && file_attr == 12) {
                                items = new String[]
                                        {
                                                getString(R.string.view_details), getString(R.string.cancel)
                                        };
                            } else if (fileItem.isDirectory() && file_attr == 1) {
                                items = new String[]{
                                        getString(R.string.view_details), getString(R.string.cancel)
                                };
                            } else if (fileItem.isDirectory() && file_attr == 12) {
                                items = new String[]{
                                        getString(R.string.view_details), getString(R.string.cancel)
                                };
                            } else if (!fileItem.isDirectory() && !TextUtils.isEmpty(fileItem.getExtraName()) && fileItem.getExtraName().toLowerCase().equals("qsv")) {
                                items = new String[]{
                                        getString(R.string.delete), getString(R.string.cancel)
                                }
                                ;
                            } else if (file_attr == 6) {
                                if (fileItem.isDirectory()) {
                                    items = new String[]{
                                            getString(R.string.view_details), getString(R.string.cancel)
                                    }
                                    ;
                                } else {
                                    items = new String[]
                                            {
                                                    getString(R.string.cancel)
                                            };
                                }
                            } else {
                                if (fileItem.isDirectory()) {
                                    items = new String[]
                                            {
                                                    getString(R.string.view_details), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)
                                            };
                                } else {
                                    items = new String[]
                                            {
                                                    getString(R.string.shared), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)
                                            };
                                }
                            }
                            moveTag = 2;
                            break;
                        default:
                            items = null;
                    }
                } else if ((filePath.contains("disk_a") || filePath.contains("disk_b")) && ToolUtils.findProtectKeyCount(filePath, "/") >= 3) {
                    // 当前在安全空间中
                    switch (fileItem.getDouble_backup_status()) {
                        // Status 0: folders with file_attr 3, 11, 5, 12 or 1 get view details
                        // only, "qsv" files delete only, and file_attr 6 items view details or
                        // cancel. The rest can be renamed and deleted, and files can also be
                        // shared.
                        case 0:
                            if (fileItem.isDirectory() && (file_attr == 3
                                    || file_attr == 11)) {
                                items = new String[]
                                        {
                                                getString(R.string.view_details), getString(R.string.cancel)
                                        };
                            } else if (fileItem.isDirectory() && file_attr == 5) {
                                items = new String[]
                                        {
                                                getString(R.string.view_details), getString(R.string.cancel)
                                        };
                            } else if (fileItem.isDirectory() && file_attr == 12) {
                                items = new String[]
                                        {
                                                getString(R.string.view_details), getString(R.string.cancel)
                                        };
                            } else if (fileItem.isDirectory() && file_attr == 1) {
                                items = new String[]
                                        {
                                                getString(R.string.view_details), getString(R.string.cancel)
                                        };
                            } else if (!fileItem.isDirectory() && !TextUtils.isEmpty(fileItem.getExtraName()) && fileItem.getExtraName().toLowerCase().equals("qsv")) {
                                items = new String[]
                                        {
                                                getString(R.string.delete), getString(R.string.cancel)
                                        };
                            } else if (file_attr == 6) {
                                if (fileItem.isDirectory()) {
                                    items = new String[]
                                            {
                                                    getString(R.string.view_details), getString(R.string.cancel)
                                            };
                                } else {
                                    items = new String[]
                                            {
                                                    getString(R.string.cancel)
                                            };
                                }
                            } else if (fileItem.isDirectory()) {
                                items = new String[]
                                        {
                                                getString(R.string.view_details), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)
                                        };
                            } else {
                                items = new String[]
                                        {
                                                getString(R.string.shared), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)
                                        };
                            }
                            break;
                        // Statuses 1 and 5 use the same folder and extension limits as status 0,
                        // without the separate file_attr 6 case.
                        case 1:
                        case 5:
                            if (fileItem.isDirectory() && (file_attr == 3
                                    || file_attr == 11)) {
                                items = new String[]
                                        {
                                                getString(R.string.view_details), getString(R.string.cancel)
                                        };
                            } else if (fileItem.isDirectory() && file_attr == 5) {
                                items = new String[]
                                        {
                                                getString(R.string.view_details), getString(R.string.cancel)
                                        };
                            } else if (fileItem.isDirectory() && file_attr == 12) {
                                items = new String[]
                                        {
                                                getString(R.string.view_details), getString(R.string.cancel)
                                        };
                            } else if (fileItem.isDirectory() && file_attr == 1) {
                                items = new String[]
                                        {
                                                getString(R.string.view_details), getString(R.string.cancel)
                                        };
                            } else if (!fileItem.isDirectory() && !TextUtils.isEmpty(fileItem.getExtraName()) && fileItem.getExtraName().toLowerCase().equals("qsv")) {
                                items = new String[]
                                        {
                                                getString(R.string.delete), getString(R.string.cancel)
                                        };
                            } else {
                                if (fileItem.isDirectory()) {
                                    items = new String[]
                                            {
                                                    getString(R.string.view_details), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)
                                            };
                                } else {
                                    items = new String[]
                                            {
                                                    getString(R.string.shared), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)
                                            };
                                }
                            }
                            break;
                        // Statuses 2, 3, 6 and 7 allow view details on folders and cancel only on
                        // files.
                        case 2:
                        case 3:
                        case 6:
                        case 7:
                            if (fileItem.isDirectory()) {
                                items = new String[]
                                        {
                                                getString(R.string.view_details), getString(R.string.cancel)
                                        };
                            } else {
                                items = new String[]{getString(R.string.cancel)};
                            }
                            break;
                        default:
                            items = null;
                    }

                } else {
                    // Anywhere else, folders get view details, rename and delete, and files get
                    // share, rename and delete. In the all-files view of R.string.h100 or
                    // R.string.w100, file_attr 6 reduces folders to view details and files to
                    // cancel.
                    if (fileItem.isDirectory()) {
                        if (inx == 0 && (currentId == R.string.h100 || currentId == R.string.w100) && file_attr == 6) {
                            items = new String[]
                                    {
                                            getString(R.string.view_details), getString(R.string.cancel)
                                    };
                        } else {
                            items = new String[]
                                    {
                                            getString(R.string.view_details), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)
                                    };
                        }
                    } else if (!TextUtils.isEmpty(fileItem.getExtraName()) && fileItem.getExtraName().toLowerCase().equals("qsv")) {
                        items = new String[]
                                {
                                        getString(R.string.delete), getString(R.string.cancel)
                                }

                        ;
                    } else if (inx == 0 && (currentId == R.string.h100 || currentId == R.string.w100) && file_attr == 6) {
                        items = new String[]
                                {
                                        getString(R.string.cancel)
                                };
                    } else {
                        items = new String[]
                                {
                                        getString(R.string.shared), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)
                                };
                    }
                }

            }

            // A directory with file_attr 14 gets only view details and cancel, whatever was chosen
            // above.
            if (fileItem.getFile_attr() == 14 && fileItem.isDirectory()) {
                items = new String[]
                        {
                                getString(R.string.view_details), getString(R.string.cancel)
                        };
            }


            // Writable images and videos get a menu by device that replaces the earlier choice.
            // Images on R.string.h100 add "add to album". Videos on R.string.h100 add "add to baby
            // album" when the plugin is installed. Videos with file_attr 6 get cancel only.
            if (fileItem.isWriteable()) {
                // 可写文件

                if (HSTypeResource.get().isImageFile(fileItem.getExtraName())) {
                    // 图片文件
                    if (currentItem == R.string.h100) {
                        items = new String[]
                                {
                                        getString(R.string.shared), getString(R.string.add_to_album), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)
                                };
                    } else if (currentItem == R.string.w100) {
                        items = new String[]
                                {
                                        getString(R.string.shared), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)
                                };
                    }
                } else if (HSTypeResource.get().isVideoFile(fileItem.getExtraName())) {
                    // 视频文件
                    if (currentItem == R.string.h100) {
                        if (fileItem.getFile_attr() == 6) {
                            items = new String[]
                                    {
                                            getString(R.string.cancel)
                                    };
                        } else if (HSPluginsRepository.ismBabyAlbumInstalled) {
                            items = new String[]
                                    {
                                            getString(R.string.shared), getString(R.string.add_to_baby_album), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)
                                    };
                        } else {
                            items = new String[]
                                    {
                                            getString(R.string.shared), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)
                                    };
                        }
                    } else if (currentItem == R.string.w100) {
                        items = new String[]
                                {
                                        getString(R.string.shared), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)
                                };
                    }
                }

            } else {
                items = new String[]{getString(R.string.cancel)};
            }

            items = manageMoreFileSpeacial(fileItemForOperationList, items);

            // On R.string.h100, view details is put first when it is missing: [shared, rename,
            // delete, cancel] becomes [view details, shared, rename, delete, cancel].
            if (currentItem == R.string.h100) {
                List<String> fileItemAttrList = Arrays.asList(items);
                if (!fileItemAttrList.contains(getString(R.string.view_details))) {
                    List<String> arrayList = new ArrayList();
                    arrayList.add(0, getString(R.string.view_details));
                    arrayList.addAll(fileItemAttrList);
                    items = (String[]) arrayList.toArray(new String[arrayList.size()]);
                }
            }
        }
        return items;
    }
    @Override
    public void moreFileOnClick(int position, final HSFileItemForOperation hsFileItemForOperation) {
        hsFileItemForOperation.getFileItem().setSelected(true);
        hsFileItemForOperation.setSelected(true);
        enterEditMode();


        // The application's selection is cleared and refilled so that it holds exactly this item
        // before the menu is worked out from it.
        if (HSApplication.getInstance().getmDataForOperation().getFileItems().size() > 0) {
            HSApplication.getInstance().clearFileItem();
        }
        HSApplication.getInstance().addFileItem(hsFileItemForOperation);
        SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());
        String fileAttr[] = getOneFileLimit(HSApplication.getInstance().getmDataForOperation().getFileItems());
        // A null menu, or one with cancel only, disables the footer's more button and lets
        // manageSpeacilFile turn move off.
        if(fileAttr == null || fileAttr.length < 2){
            llMore3.setEnabled(false);
            tvMore3.setEnabled(false);
            imgMore3.setEnabled(false);
            manageSpeacilFile(false);
        }else {
            // On a read-only disk, more stays available for view details while move is disabled.
            // Otherwise move follows the item rules in manageSpeacilFile.
            if (diskStatus != null && diskStatus.equals(Constants.DISK_STATUS_ONLY_READ)) {
                llMore3.setEnabled(true);
                tvMore3.setEnabled(true);
                imgMore3.setEnabled(true);
                manageSpeacilFile(false);
            } else {
                llMore3.setEnabled(true);
                tvMore3.setEnabled(true);
                imgMore3.setEnabled(true);
                manageSpeacilFile(true);
                // a directory with file attribute 14 may not be moved
                if (hsFileItemForOperation.getFileItem().getFile_attr() == 14
                        && hsFileItemForOperation.getFileItem().isDirectory()) {
                    imgMove3.setEnabled(false);
                    tvMove3.setEnabled(false);
                    llMove3.setEnabled(false);
                }
            }
        }

    }

    /**
     * Shows the details dialog for the first selected item, chosen by the device at the current
     * pager index. Local and U-disk directories are counted on the phone. R.string.w100 and
     * R.string.h100 open the dialog with a placeholder and fill in counts and size from a
     * count_dir request. An empty selection does nothing.
     */
    private void DirDetails (){
        if(fileItemsList == null || fileItemsList.size() == 0)
            return;
        switch (mDeiviceList.get(mViewPager.getCurrentItem())){
            case R.string.local:
            case R.string.udisk:

                HSFileItem fileItem = fileItemsList.get(0).getFileItem();
                // Despite the local name, isFile holds isDirectory(), so only directories get a
                // dialog here.
                boolean isFile = fileItem.isDirectory();
                String name = fileItem.getFileName();
                String dateTime = ToolUtils.dateToString(fileItem.getModifyDate(), "yyyy-MM-dd HH:mm");
                String path = fileItem.getFilePath();
                String dirSize = "";
                int fileCount = 0;
                int dirCount = 0;
                if (isFile) {
                    // Counts only direct children, split into folders and files; the size covers
                    // the whole tree through HSFileUtil.getDirSize.
                    File curFile = new File(fileItem.getFilePath());
                    File[] contents = curFile.listFiles();
                    for (int i = 0; i < contents.length; i++) {
                        if (contents[i].isDirectory()) {
                            dirCount++;
                        } else {
                            fileCount++;
                        }
                    }

                    try {
                        dirSize = HSFileUtil.formatFromSizeByByte(HSFileUtil.getDirSize(curFile));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dirDetailDialog = new HSDirDetailDialog(this, dateTime, path, name, dirSize, fileCount, dirCount);
                    setDialogView();
                    dirDetailDialog.show();
                }
                break;

            case R.string.w100:

                HSFileItem w100Dir = fileItemsList.get(0).getFileItem();
                long modifyDate = w100Dir.getModifyDate();
                // "/drives" is removed only for display; the request below sends the full path,
                // URL-encoded.
                String w100DirPath = w100Dir.getFilePath().replace("/drives","");

                String nameW100 = w100DirPath.substring(w100DirPath.lastIndexOf("/") + 1, w100DirPath.length());
                String modifyDateStr = "";
                if (!ToolUtils.isEmpty(String.valueOf(modifyDate))) {
                    modifyDateStr = ToolUtils.dateToString(modifyDate, "yyyy-MM-dd HH:mm");
                }
                KLog.d("HSFileActivity", "goActivity copy: nameW100 " + nameW100 + "   pathW100  " + w100DirPath);

                dirDetailDialog = new HSDirDetailDialog(this, modifyDateStr, w100DirPath, nameW100, getString(R.string.do_get_dir_info), -1, -1);
                setDialogView();
                dirDetailDialog.show();

                String accessToken = (String) SharedPreferencesUtil.getParam(this, "w100AccessToken", "");
                String savegateway = (String) SharedPreferencesUtil.getParam(this, "saveGateway", "");
                Map params = new HashMap<>();
                // Without a stored gateway, no request is made and the placeholder stays.
                if(savegateway != null && savegateway.length() > 0) {
                    params.put("access_token", accessToken);
                    params.put("action", "count_dir");
                    String encodedPath = null;
                    try {
                        encodedPath = URLEncoder.encode(w100Dir.getFilePath(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    params.put("path", encodedPath);
                    // count_dir on the file endpoint. The reply carries dir_count, file_count and
                    // total_size, and total_size is formatted by HSFileUtil.formatFromSizeByByte.
                    HSOkHttp.getInstance().get(savegateway + "/rest/1.0/file"
                            , params, new JsonResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, JSONObject response) {
                                    try {
                                        // A reply with counts fills the dialog if it is still
                                        // open. A reply with "code" is an error: -1 turns the
                                        // dialog to its error state, and every code goes through
                                        // HSW100Util.responseFailureProc.
                                        int dir_count = Integer.valueOf(response.get("dir_count").toString());
                                        int file_count = Integer.valueOf(response.get("file_count").toString());
                                        long total_size = Long.valueOf(response.get("total_size").toString());
                                        if (dirDetailDialog != null && dirDetailDialog.isShowing()) {
                                            dirDetailDialog.setSizeAndCount(HSFileUtil.formatFromSizeByByte(total_size), file_count, dir_count);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    if (response.has("code")) {
                                        try {
                                            int code = (Integer) response.get("code");
                                            if (code == -2029) {
                                                KLog.e("onSuccess: " + code);
                                            } else if (code == -1) {
                                                KLog.e("onSuccess: " + code);
                                                if (dirDetailDialog != null && dirDetailDialog.isShowing()) {
                                                    dirDetailDialog.getError();
                                                }
                                            }
                                            HSW100Util.responseFailureProc(HSApplication.getInstance(), code);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, String responseString) {
                                    KLog.e("getW100Dir onFailure: " + statusCode + " " + responseString);
                                    if (dirDetailDialog != null && dirDetailDialog.isShowing()) {
                                        dirDetailDialog.getError();
                                    }
                                }
                            });
                }
                break;

            case R.string.h100:

                HSFileItem h100Dir = fileItemsList.get(0).getFileItem();
                long h100modifyDate = h100Dir.getModifyDate();
                String h100modifyDateStr = "";
                if (!ToolUtils.isEmpty(String.valueOf(h100modifyDate))) {
                    h100modifyDateStr = ToolUtils.dateToString(h100modifyDate, "yyyy-MM-dd HH:mm");
                }
                String h100DirPath = h100Dir.getFilePath();
                String nameH100 = h100DirPath.substring(h100DirPath.lastIndexOf("/") + 1, h100DirPath.length());

                Log.d("HSFileActivity", "goActivity copy: nameH100 " + nameH100 + "   pathW100  " + h100DirPath);

                // This dialog constructor also receives the item itself, unlike the local and w100
                // cases.
                dirDetailDialog = new HSDirDetailDialog(this, h100Dir,h100modifyDateStr, h100DirPath, nameH100, getString(R.string.do_get_dir_info), -1, -1);
                setDialogView();
                dirDetailDialog.show();

                String h100accessToken = ToolUtils.getH100Token();
                String h100Savegateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
                Map h100params = new HashMap<>();
                if(h100Savegateway != null && h100Savegateway.length() > 0) {
                    h100params.put("access_token", h100accessToken);
                    h100params.put("action", "count_dir");
                    String h100Path = null;
                    try {
                        h100Path = URLEncoder.encode(h100Dir.getFilePath(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    h100params.put("path", h100Path);

                    HSOkHttp.getInstance().get(h100Savegateway + "/rest/1.0/file"
                            , h100params, new JsonResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, JSONObject response) {
                                    try {
                                        int dir_count = Integer.valueOf(response.get("dir_count").toString());
                                        int file_count = Integer.valueOf(response.get("file_count").toString());
                                        long total_size = Long.valueOf(response.get("total_size").toString());
                                        if (dirDetailDialog != null && dirDetailDialog.isShowing()) {
                                            dirDetailDialog.setSizeAndCount(HSFileUtil.formatFromSizeByByte(total_size), file_count, dir_count);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    if (response.has("code")) {
                                        try {
                                            int code = (Integer) response.get("code");
                                            if (code == -2029) {
                                                KLog.e("onSuccess: " + code);
                                            } else if (code == -1) {
                                                KLog.e("onSuccess: " + code);
                                                if (dirDetailDialog != null && dirDetailDialog.isShowing()) {
                                                    dirDetailDialog.getError();
                                                }
                                            }
                                            HSW100Util.responseFailureProc(HSApplication.getInstance(), code);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, String responseString) {
                                    // Transport failures go through the H100 failure handler and
                                    // put an open dialog into its error state.
                                    HSH100Util.responseFailureProc(HSFileActivity.this, statusCode);
                                    if (dirDetailDialog != null && dirDetailDialog.isShowing()) {
                                        dirDetailDialog.getError();
                                    }
                                }
                            });
                }
                break;
        }
    }

    /**
     * Makes the details dialog fill the window (-1 is MATCH_PARENT) at 70% opacity. Its cancel
     * button and Back both dismiss it and set dirDetailDialog to null. The request callbacks check
     * for null and isShowing, so answers that arrive after that are dropped.
     */
    private void setDialogView() {
        WindowManager.LayoutParams p = dirDetailDialog.getWindow().getAttributes();
        p.width = -1;
        p.height = -1;
        p.alpha = 0.7f;
        dirDetailDialog.onWindowAttributesChanged(p);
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
                // Returning false lets the dialog continue with its own Back handling after the
                // field is cleared.
                return false;
            }
        });
    }

    /**
     * Shows a menu only when it has at least two entries. Choices are matched by their localized
     * text, so each entry must be one of the string resources tested below. Cancel does nothing
     * beyond closing.
     */
    private void moreFileOperateDialog(String[] operate) {
        if (operate != null && operate.length > 1)
            DialogUtil.showOperateDialog(this, operate, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtil.dialog.dismiss();
                    String value = ((TextView) (v)).getText().toString();

                    if (getString(R.string.add_to_album).equals(value)) {
                        UmAppUtil.onEventAddtoAblum(inx);
                        addToAlbulm();
                    } if (getString(R.string.add_to_baby_album).equals(value)) {
                        UmAppUtil.onEventAddtoBabyAblum(inx);
                        addToAlbulm();
                    } else if (getString(R.string.shared).equals(value)) {
                        UmAppUtil.onEventShare(inx);
                        shareFile();
                    } else if (getString(R.string.copy_to).equals(value)) {
                        UmAppUtil.onEventCopy(inx);
                        copyTo(R.string.copy_to);
                    } else if (getString(R.string.download).equals(value)) {
                        copyTo(R.string.download);
                    } else if (getString(R.string.move_to).equals(value)) {
                        UmAppUtil.onEventMove(inx);
                        moveFile();
                    } else if (getString(R.string.rename).equals(value)) {
                        UmAppUtil.onEventRename(inx);
                        rename();
                    } else if (getString(R.string.delete).equals(value)) {
                        UmAppUtil.onEventDelete(inx);
                        deleteFile();
                    } else if (getString(R.string.cancel).equals(value)) {

                    } else if (getString(R.string.protect_file_open).equals(value) || getString(R.string.protect_file_restore).equals(value)
                                || getString(R.string.protect_file_close).equals(value)) {
                        UmAppUtil.onEventDoubleBackup(value);
                        operateProtectFile();
                    }else if (getString(R.string.view_details).equals(value)) {
                        UmAppUtil.onEventDetailInfo(inx);
                        // On R.string.h100 a single selected file gets file details; folders and
                        // other devices go to DirDetails.
                        if (currentItem == R.string.h100 && fileItemsList.size() == 1 && !fileItemsList.get(0).getFileItem().isDirectory()) {
                            FileOperationUtil.fileDetails(mContext, fileItemsList.get(0).getFileItem());
                        } else {
                            DirDetails();
                        }
                    }
                }
            });
    }

    @Override
    public void onFileErrorClick(HSFileItemForOperation hsFileItemForOperation) {
        HSFileItem fileItemCopy = new HSFileItem();
        fileItemCopy.setDouble_backup_status(hsFileItemForOperation.getFileItem().getDouble_backup_status());
        fileItemCopy.setArtist(hsFileItemForOperation.getFileItem().getArtist());
        fileItemCopy.setCanRead(hsFileItemForOperation.getFileItem().isCanRead());
        fileItemCopy.setCreateDate(hsFileItemForOperation.getFileItem().getDate());
        fileItemCopy.setDirectory(hsFileItemForOperation.getFileItem().isDirectory());
        fileItemCopy.setFileName(hsFileItemForOperation.getFileItem().getFileName());
        fileItemCopy.setFilePath(hsFileItemForOperation.getFileItem().getFilePath());
        fileItemCopy.setFileSize(hsFileItemForOperation.getFileItem().getFileSize());

        curHSFileItemForOperation = new HSFileItemForOperation();
        curHSFileItemForOperation.setFileItem(fileItemCopy);

        getFileErrorStatusReq(curHSFileItemForOperation);
    }

    @Override
    public void dataUpdated(HSFileManager.FileOperationType type, boolean isSuccess) {
        if (isSuccess) {
            DialogUtil.dialog.dismiss();
            if (type == HSFileManager.FileOperationType.DEL) {
                fileItemsList=HSApplication.getInstance().getmDataForOperation().getFileItems();
                confirmDeleteDialog();
            } else if (type == HSFileManager.FileOperationType.BABY_ADDTO_ABLUM) {
                BabyUploadManager.getInstance().addBabyPicAndVideoFromOperate(mContext,fileItemsList,babyAblumId);
                finish();
            } else {
                ToolUtils.gotoFileSelectLocation(this,mDeiviceList, currentItem,currentItem, false,type,1);
            }
        } else {
            DialogUtil.dialog.dismiss();
            ToastUtil.showLongToast(R.string.load_data_fail);
        }
    }




    @Override
    public void onDeleteListener(int total, int itemCount) {
        mCount.setText("(" + total + "/" + itemCount + ")");

        int prog = (int) (((double) total / (double) itemCount) * 100);
        progressBar.setProgress(prog);
        if (delDialog.isShowing()) {
            delDialog.updateDelProgress(prog);
            delDialog.updateDelCount(total, itemCount);
        }

    }

    @Override
    public void onDeleteFinish(List<HSFileItemForOperation> delList, int succCount, int delErrCount, int totalDelCount) {
        if (succCount == totalDelCount) {
            if (delDialog.isShowing()) {
                delDialog.dismiss();
                if (mDeiviceList.get(mViewPager.getCurrentItem()) == R.string.h100) {
                    noRequestRefresh(delList,null,HSFileManager.FileOperationType.DEL);
                } else {
                    refresh();
                }
                ToastUtil.showShortToast(R.string.delete_success);
            }
        } else if (delErrCount == totalDelCount && delErrCount > 0) {
            if (delDialog.isShowing()) {
                delDialog.dismiss();
            }
        } else if ((succCount + delErrCount) == totalDelCount && delErrCount > 0) {
            if (delDialog.isShowing()) {
                delDialog.dismiss();
                ToastUtil.showShortToast(R.string.delete_fail);
                refresh();
            }
        }

    }

    /**
     * Adds a navigation entry for showName, the full path, which is stored as the view's tag; an
     * empty path is ignored. On R.string.w100 the label comes from the path with "/drives" removed
     * and converted to a display name. On R.string.h100 it comes from the system-name conversion.
     */
    private void addToNaviList(final String showName){
        if (TextUtils.isEmpty(showName)){
            return ;
        }
        LayoutInflater inflater=LayoutInflater.from(this);
        View childView = inflater.inflate(R.layout.file_navi_item, null);
        TextView textView = childView.findViewById(R.id.controlSubItemName);
        String name = null;
        if (currentId == R.string.w100){
            String naviInfo = showName.replace("/drives", "");
            naviInfo = StringUtil.convertFilePath(this, naviInfo);
            name = FileUtil.getFileName(naviInfo);
            name = StringUtil.getDiskName(showName, name);
        }else if (currentId == R.string.h100){

            // a path at the second level starts the navigation bar over from this entry
            if (ToolUtils.findProtectKeyCount(showName, "/") == 2 && mTopNaviInfoStack.size() > 0){
                mTopNaviInfoStack.clear();
                llDiskRootPath.removeAllViews();
                mLinearTopNavi.removeAllViews();
            }
            name = StringUtil.covertSystemFileName(this, showName, null);

        }
        // The first entry goes into the root container and stays there while deeper folders are
        // added. Later entries go on top. If the new path has the same parent as the top entry,
        // the top entry is replaced first: with top "/a/b/c" and new "/a/b/d", both parents are
        // "/a/b", so c is removed and d is pushed. Both paths must contain "/".
        if (mTopNaviInfoStack.size() == 0){//第一次点击的视图，一直显示
            textView.setText(name);
            childView.setTag(showName);
            llDiskRootPath.addView(childView);
            NaviInfo naviInfo = new NaviInfo(childView,0);
            mTopNaviInfoStack.push(naviInfo);
        }else {
            //判断 该次点击是否跟上一次点击进入的是同级文件夹，是则去掉上一次点击添加的导航栏的显示
            String lastPath = (String) mTopNaviInfoStack.peek().getView().getTag();

            if(showName.substring(0, showName.lastIndexOf("/")).equals(lastPath.substring(0, lastPath.lastIndexOf("/")))){
                mLinearTopNavi.removeView(mTopNaviInfoStack.peek().getView());
                mTopNaviInfoStack.pop();
            }
            textView.setText(name);
            childView.setTag(showName);
            NaviInfo naviInfo = new NaviInfo(childView,0);
            mTopNaviInfoStack.push(naviInfo);
            mLinearTopNavi.addView(childView);
        }

        // Tapping an entry pops entries until the tapped entry's path is on top, then
        // reloadNaviViews redraws the bar and opens that path.
        childView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                while (!view.getTag().equals(getCurrentPath())){
                    if(!mTopNaviInfoStack.empty()){
                        mTopNaviInfoStack.pop();
                    }
                }

               reloadNaviViews((String)view.getTag());

            }
        });
        // Keeps the newest entry in view.
        autoMoveToRight();
    }

    /**
     * Posted so that the scroll runs after the new entry has been laid out and the content width
     * includes it.
     */
    private void autoMoveToRight() {
        mTopNaviScroll.post(new Runnable() {
            @Override
            public void run() {
                mTopNaviScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }
        });
    }

    /**
     * Path of the top navigation entry, or "/" when the bar is empty.
     */
    public String getCurrentPath() {
        if (mTopNaviInfoStack.size() > 0){
            return (String) mTopNaviInfoStack.peek().getView().getTag();
        }else{
            return "/";
        }

    }
    /**
     * In the all-files view of R.string.h100 it reads the path from the browser; otherwise it
     * returns the last stored currentPath.
     */
    public String getBroCurrentPath(){
        if(inx == 0 && currentItem == R.string.h100){
            if(h100IsNewVersion){
                HSH100IAllBrowser browser = (HSH100IAllBrowser)mFileBrowsers.get(mViewPager.getCurrentItem());
                currentPath = browser.getCurrentPath();
            }else{
                HSH100FileBrowser browser = (HSH100FileBrowser)mFileBrowsers.get(mViewPager.getCurrentItem());
                currentPath = browser.getCurrentPath();
            }
        }
        return currentPath;
    }

    /**
     * Redraws the bar from mTopNaviInfoStack, with the bottom entry in the root container and the
     * rest after it. It then points the current browser at showName, leaves edit mode and reloads.
     * Only R.string.h100 and R.string.w100 browsers receive the new path.
     */
    public void reloadNaviViews(String showName){

        llDiskRootPath.removeAllViews();
        mLinearTopNavi.removeAllViews();
        if (mTopNaviInfoStack.size() > 0) {
            for (int i = 0; i < mTopNaviInfoStack.size() ; i++) {
                if (i == 0) {
                    llDiskRootPath.addView(mTopNaviInfoStack.get(i).getView());
                }else{
                    mLinearTopNavi.addView(mTopNaviInfoStack.get(i).getView());
                }
            }
        }
        if(currentId == R.string.h100){
            HSH100AllBaseBrowser mHSFileBrowser = (HSH100AllBaseBrowser)mFileBrowsers.get(mViewPager.getCurrentItem());
            mHSFileBrowser.setCurrentPath(showName);
        }else if(currentId == R.string.w100){
            HSWDeviceFileBrowser mHSFileBrowser = (HSWDeviceFileBrowser)mFileBrowsers.get(mViewPager.getCurrentItem());
            mHSFileBrowser.setCurrentPath(showName);
        }
        cancel();
        mFileBrowsers.get(mViewPager.getCurrentItem()).resetDataRefresh();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Another screen can relaunch this one with "isRefresh" to reload the list.
        if(intent.getBooleanExtra("isRefresh",false)){
            refresh();
        }
    }

    /**
     * Goes up one level. In the all-files view of R.string.h100 or R.string.w100, the browser
     * first receives the top navigation path, which is the folder being left, then goes back, and
     * the top entry is popped. The bar is rebuilt from the remaining entries above the root. Other
     * views just let the browser go back.
     */
    private void goBack() {
        if(inx == 0 && (currentId == R.string.h100 || currentId == R.string.w100)){
            mLinearTopNavi.removeAllViews();
            if(currentId == R.string.h100){
                HSH100AllBaseBrowser mHSFileBrowser = (HSH100AllBaseBrowser)mFileBrowsers.get(mViewPager.getCurrentItem());
                mHSFileBrowser.setCurrentPath(getCurrentPath());
            }else if(currentId == R.string.w100){
                HSWDeviceFileBrowser mHSFileBrowser = (HSWDeviceFileBrowser)mFileBrowsers.get(mViewPager.getCurrentItem());
                mHSFileBrowser.setCurrentPath(getCurrentPath());
            }
            mFileBrowsers.get(mViewPager.getCurrentItem()).goBack();
            if (mTopNaviInfoStack.size() > 0) {
                mTopNaviInfoStack.pop();
            }

            if (mTopNaviInfoStack.size() > 1) {
                for (int i = 1; i < mTopNaviInfoStack.size(); i++) {
                    mLinearTopNavi.addView(mTopNaviInfoStack.get(i).getView());
                }
            }
        }else{
            mFileBrowsers.get(mViewPager.getCurrentItem()).goBack();
        }

    }

    /**
     * Horizontal footer clicks bound by ButterKnife: copy, download, more, move and the baby-album
     * add button. Download on R.string.h100 opens the download choices, and on R.string.w100 the
     * location picker.
     */
    @OnClick({2131297049, 2131297067, 2131297057, 2131297065, 2131297069, 2131297930})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case 2131297049:
                copyTo(R.string.copy_to);
                break;
            case 2131297057://下载
               if(currentId == R.string.h100){
                   showDownloadDialog();
               }else if(currentId == R.string.w100){
                   copyTo(R.string.download);
               }
                break;
            case 2131297065:
                moreFileOperateOnClick(fileItemsList);
                break;
            case 2131297067:
                moveFile();
                break;
            case R.id.tv_add_baby_photo:
                UmAppUtil.onEventAddtoBabyAblum(inx);
                ensureUploadPathAndCount();
                break;
            default:
                break;
        }
    }

    /**
     * Adds the selection to the current baby album, whose id comes from the album list at the
     * current index. When all item data is loaded, the items are added and the screen closes.
     * Otherwise a loading dialog waits for dataUpdated. An empty selection shows a hint, and
     * outside the baby picker nothing happens.
     */
    private void ensureUploadPathAndCount() {
        fileItemsList =HSApplication.getInstance().getmDataForOperation().getFileItems();
        int size = fileItemsList.size();
        if(size > 0){
            if(fromBaby){
                int currentBabyAlbumIndex = HSApplication.getInstance().getCurrentBabyAlbumIndex();
                babyAblumId = HSApplication.getInstance().getBabyAlbumBeanList().get(currentBabyAlbumIndex).getAlbumId();

                ArrayList<HSFrameListBean> frameList = HSApplication.getInstance().getmFrameList();
                final HSUnloadDataManager unloadDataManager = new HSUnloadDataManager(mContext, HSFileManager.FileTypeFilter.H_VIDEO,modeType);
                if(unloadDataManager.checkDataIsDone(fileItemsList)){
                    BabyUploadManager.getInstance().addBabyPicAndVideoFromOperate(mContext, fileItemsList, babyAblumId);
                    finish();
                }else{
                    DialogUtil.showCancelDialog(mContext, getString(R.string.data_loading), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            unloadDataManager.cancelUpdateData();
                            cancel();
                            DialogUtil.dialog.dismiss();
                        }
                    });
                    unloadDataManager.setOnDataUpdate(this);
                    List<HSFileItemForOperation> itemForOperations = HSApplication.getInstance().getAllItemForOperations();
                    unloadDataManager.updateUnloadData(HSFileManager.FileOperationType.BABY_ADDTO_ABLUM, itemForOperations, frameList);
                }
            }
        }else{
            ToastUtil.showShortToast(R.string.select_no_file_tip);
        }
    }

    /**
     * H100 download. A selection of only images offers the phone album or the offline space;
     * anything else goes to the offline space directly. Each path keeps the same request in
     * reDownload for one retry from onActivityResult.
     */
    private void showDownloadDialog() {
        if(judgeFileType(fileItemsList)){

            DialogUtil.showOperateDialog(this, new String[]{getString(R.string.download_to_loacal_album),
                    getString(R.string.add_to_downloaded), getString(R.string.cancel)}, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtil.dialog.dismiss();

                    String tag = ((TextView) v).getText().toString();

                    long totalSize = 0;
                    for (HSFileItemForOperation itemForOperation : fileItemsList) {
                        totalSize += itemForOperation.getFileItem().getFileSize();
                    }

                    if (getString(R.string.download_to_loacal_album).equals(tag)) {
                        UmAppUtil.onEventDownload(inx, "album");
                        // Free space is checked only for the album choice, against the summed file
                        // sizes. The album folder is created when missing, and a failed mkdir
                        // shows an error without downloading.
                        if (OfflineSpaceUtil.isHasSpace(HSFileActivity.this, totalSize)) {
                            File file = new File(HSApplication.HIKBOX_PHOTO);
                            if(file.exists()){
                                OfflineSpaceUtil.h100DownloadToMobile(HSFileActivity.this, fileItemsList, null, HSApplication.HIKBOX_PHOTO, mHandler);
                                reDownload = new Runnable() {
                                    @Override
                                    public void run() {
                                        OfflineSpaceUtil.h100DownloadToMobile(HSFileActivity.this, fileItemsList, null, HSApplication.HIKBOX_PHOTO, mHandler);
                                    }
                                };
                            }else{
                                if (file.mkdir()){
                                    OfflineSpaceUtil.h100DownloadToMobile(HSFileActivity.this, fileItemsList, null, HSApplication.HIKBOX_PHOTO, mHandler);
                                    reDownload = new Runnable() {
                                        @Override
                                        public void run() {
                                            OfflineSpaceUtil.h100DownloadToMobile(HSFileActivity.this, fileItemsList, null, HSApplication.HIKBOX_PHOTO, mHandler);
                                        }
                                    };
                                }else{
                                    ToastUtil.showShortToast(R.string.operation_fail);
                                }
                            }
                        }
                    } else if (getString(R.string.add_to_downloaded).equals(tag)) {
                        UmAppUtil.onEventDownload(inx, "offline_space");
                        OfflineSpaceUtil.h100DownloadToOfflineSpace(HSFileActivity.this, fileItemsList, mHandler);
                        reDownload = new Runnable() {
                            @Override
                            public void run() {
                                OfflineSpaceUtil.h100DownloadToOfflineSpace(HSFileActivity.this, fileItemsList, mHandler);
                            }
                        };
                    }
                }
            });
        }else{
            UmAppUtil.onEventDownload(inx, "offline_space");
            OfflineSpaceUtil.h100DownloadToOfflineSpace(this, fileItemsList, mHandler);
            reDownload = new Runnable() {
                @Override
                public void run() {
                    OfflineSpaceUtil.h100DownloadToOfflineSpace(HSFileActivity.this, fileItemsList, mHandler);
                }
            };
        }
    }

    private void sortNameAndTime() {
        if (sortPop == null){
            showSortPop();
        }
        if (sortPop.isShowing()){
            sortPop.dismiss();
        }else {
            HSFileManager.SortMode sortMode = mFileBrowsers.get(mViewPager.getCurrentItem()).getSortMode();
            if (sortMode == HSFileManager.SortMode.SORT_TYPE_BY_NAME_UP){
                llSortName.setSelected(true);
                llSortTime.setSelected(false);
                if(HSH100Util.isSupportVersion(mContext, "V1.10.0")){
                    imgSortName.setImageResource(R.mipmap.name_up_high);
                }
            }else if (sortMode == HSFileManager.SortMode.SORT_TYPE_BY_NAME_DOWN){
                llSortName.setSelected(true);
                llSortTime.setSelected(false);
                if(HSH100Util.isSupportVersion(mContext, "V1.10.0")) {
                    imgSortName.setImageResource(R.mipmap.name_down_high);
                }
            }else if (sortMode == HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN){
                llSortName.setSelected(false);
                llSortTime.setSelected(true);
                if(inx == 0 && currentItem == R.string.h100) {
                    if (HSH100Util.isSupportVersion(mContext, "V1.10.0")) {
                        imgSortTime.setImageResource(R.mipmap.time_down_high);
                    }
                }
            }else if  (sortMode == HSFileManager.SortMode.SORT_TYPE_BY_TIME_UP){
                llSortName.setSelected(false);
                llSortTime.setSelected(true);
                if(inx == 0 && currentItem == R.string.h100) {
                    if (HSH100Util.isSupportVersion(mContext, "V1.10.0")) {
                        imgSortTime.setImageResource(R.mipmap.time_up_high);
                    }
                }
            }else{
                llSortName.setSelected(false);
                llSortTime.setSelected(false);
            }
            sortPop.showAsDropDown(tvSort);
            tvSort.setTextColor(Color.parseColor("#51A3FF"));
            tvSort.setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(R.mipmap.sort_b_nor), null, null, null);
        }
    }

    /**
     * Prepares the horizontal footer for editing; its copy button reads export while an export
     * runs. Images use the vertical footer instead. In each category the U-disk browser also
     * enters edit mode when a U-disk is inserted and its path is stored.
     */
    private void edit() {
        llNewVerticalOperation.setVisibility(View.VISIBLE);
        if(HSApplication.isExport){
            tvCopy3.setText(getString(R.string.export));
        }else{
            tvCopy3.setText(getString(R.string.copy_to));
        }


        if (inx == 0) {
            if (HSApplication.isInsertUDisk && JalvoraSharedPreference.getInstance().getUpath() != null) {
                mUDiskFileBrowser.setEdit(true);
            }
        } else if (inx == 1) {//"照片"
            llVerticalOperation.setVisibility(View.VISIBLE);//底导航栏
            llNewVerticalOperation.setVisibility(View.GONE);//H100新底导航栏

            if (HSApplication.isInsertUDisk && JalvoraSharedPreference.getInstance().getUpath() != null) {
                mUDiskImageBrowser.setEdit(true);
            }
        } else if (inx == 2) {//视频
            if (HSApplication.isInsertUDisk && JalvoraSharedPreference.getInstance().getUpath() != null) {
                mUDiskVideoBrowser.setEdit(true);
            }
        } else if (inx == 3) {//音频
            if (HSApplication.isInsertUDisk && JalvoraSharedPreference.getInstance().getUpath() != null) {
                mUDiskMusicBrowser.setEdit(true);
            }
        } else if (inx == 4) {//文档
            if (HSApplication.isInsertUDisk && JalvoraSharedPreference.getInstance().getUpath() != null) {
                mUDiskDocBrowser.setEdit(true);
            }
        }

    }

    /**
     * Toggles selection of everything on the current page. Clearing goes through cancel, which
     * also leaves edit mode and clears the application's selection.
     */
    private void selecAll() {
        // 选择/取消 全选
        if (!isSelectAll) {
            HSFileBrowser mHSFileBrowser = mFileBrowsers.get(mViewPager.getCurrentItem());
            mHSFileBrowser.setEdit(true);
            mHSFileBrowser.setAllSelected(false, true);
            selectall.setText(getString(R.string.clear_all));
            isSelectAll = true;
        } else {
            cancel();

        }

    }


    /**
     * In the all-files view, removes items with double_backup_status 2, 3, 6 or 7 from the list in
     * place and counts them in mirrorCount. Stepping i back after each removal checks the item
     * that moved into that index. For [A(status 2), B(status 0)], A is removed, i becomes 0 again
     * and B is checked.
     */
    private void filtrateProtectData(List<HSFileItemForOperation> fileItems) {
        mirrorCount = 0;
        if (inx != 0) {
            return;
        }
        for (int i = 0; i < fileItems.size(); i++) {
            HSFileItem fileItem = fileItems.get(i).getFileItem();
            if (fileItem.getDouble_backup_status() == 2 ||
                    fileItem.getDouble_backup_status() == 3 ||
                    fileItem.getDouble_backup_status() == 7 ||
                    fileItem.getDouble_backup_status() == 6
            ) {
                fileItems.remove(i);
                i--;
                mirrorCount++;
            }
        }
    }

    /**
     * 创建文件夹
     */
    private void createFolder(final String filepath) {
        // Dialog for a new folder under filepath. The name must be non-empty, at most 64
        // characters long, free of the characters RegexUtil rejects, and must not start with ".";
        // a failing check keeps the dialog open. The dialog closes as soon as a request is sent,
        // and results arrive as toasts.
        final RenameDialog reNameDialog = new RenameDialog(HSFileActivity.this, RenameDialog.TYPE_NEW_FOLDER);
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
                    ToastUtil.showShortToast(R.string.tip_create_folder);
                    return;
                }
                if (RegexUtil.isReName(newName)) {
                    ToastUtil.showShortToast(getString(R.string.name_tip)
                            + RegexUtil.rename);
                    return;
                }
                if (newName.substring(0, 1).equals(".")) {//不能以"."开头命名
                    ToastUtil.showShortToast(R.string.rename_no_point);
                    return;
                }

                // Stores the current device's string id in the static currentItem before choosing
                // the request.
                currentItem = mDeiviceList.get(mViewPager.getCurrentItem());
                switch (currentItem) {
                    case R.string.h100:
                        FileServiceManager.getInstance(HSFileActivity.this).mkdirByH100(filepath, newName, new FileServiceManager.CreateFolderCallBack() {
                            @Override
                            public void createFolderSuccess(Object baseResult) {
                                ToastUtil.showShortToast(getString(R.string.create_folder_success));
                                // A new folder is merged into the list through resetDataRefresh
                                // with the server's result, using the browser class for the
                                // firmware version.
                                if (h100IsNewVersion) {//根据相应的版本，刷新不同板本的文件列表
                                    ((HSH100AllBaseBrowser) mFileBrowsers.get(mViewPager.getCurrentItem())).resetDataRefresh(baseResult);
                                } else {
                                    ((HSH100FileBrowser) mFileBrowsers.get(mViewPager.getCurrentItem())).resetDataRefresh(baseResult);
                                }
                            }

                            @Override
                            public void createFolderFail(int errCode) {
                                ToastUtil.showShortToast(getString(R.string.create_folder_fail));
                                HSH100Util.responseFailureProc(HSFileActivity.this, errCode);
                            }
                        });
                        break;
                    case R.string.w100:
                        FileServiceManager.getInstance(HSFileActivity.this).mkdirByW100(filepath, newName, new FileServiceManager.CreateFolderCallBack() {
                            @Override
                            public void createFolderSuccess(Object baseResult) {
                                ToastUtil.showShortToast(getString(R.string.create_folder_success));
                                ((HSWDeviceFileBrowser) mFileBrowsers.get(mViewPager.getCurrentItem())).resetDataRefresh(baseResult);
                            }

                            @Override
                            public void createFolderFail(int errCode) {
                                ToastUtil.showShortToast(getString(R.string.create_folder_fail));
                                HSW100Util.responseFailureProc(HSFileActivity.this, errCode);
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
     * Opens the location picker for copy, move or download; any other operation leaves the type
     * null. An empty selection shows a hint. On H100 with h100IsNewVersion, a loading dialog
     * appears while some item data is still missing, and dataUpdated continues later. b records
     * that case and stops the picker from opening now.
     */
    private void copyTo(final int operation) {
        // 先判断是哪个设备

        int currentDevice = mDeiviceList.get(mViewPager.getCurrentItem());

        HSFileManager.FileOperationType fileOperationType = null;

        switch (operation) {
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

        boolean b = false;
        switch (currentDevice) {
            case R.string.local:///本地
            case R.string.w100:///W100
            case R.string.udisk:///U盘
                // Local, w100 and U-disk pages need only a non-empty selection.
                if (fileItemsList.size() == 0) {
                    ToolUtils.showToast(HSFileActivity.this, getString(R.string.select_no_file_tip), 500L);
                    return;
                }
                break;
            case R.string.h100:///H100
                if (fileItemsList.size() == 0) {
                    ToolUtils.showToast(HSFileActivity.this, getString(R.string.select_no_file_tip), 500L);
                    return;
                }
                if (h100IsNewVersion) {
                    ArrayList<HSFrameListBean> beanList = HSApplication.getInstance().getmFrameList();
                    HSFileManager.FileTypeFilter filterMode = null;
                    // The type filter follows the category; the all-files view leaves it null.
                    switch (inx) {
                        case 1:///图片
                            filterMode = HSFileManager.FileTypeFilter.H_PICTURE;
                            break;
                        case 2:///视频
                            filterMode = HSFileManager.FileTypeFilter.H_VIDEO;
                            break;
                        case 3:///音乐
                            filterMode = HSFileManager.FileTypeFilter.H_MUSIC;
                            break;
                        case 4:///文档
                            filterMode = HSFileManager.FileTypeFilter.H_DOCUMENT;
                            break;
                    }
                    final HSUnloadDataManager unloadDataManager = new HSUnloadDataManager(this, filterMode, modeType);
                    if (!unloadDataManager.checkDataIsDone(fileItemsList)) {///判断数据是否加载完
                        DialogUtil.showCancelDialog(HSFileActivity.this, getString(R.string.data_loading), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                unloadDataManager.cancelUpdateData();
                                DialogUtil.dialog.dismiss();
                                cancel();
                            }
                        });
                        unloadDataManager.setOnDataUpdate(this);
                        List<HSFileItemForOperation> allOperationCurrentList = HSApplication.getInstance().getAllItemForOperations();
                        switch (operation) {
                            case R.string.copy_to:
                                unloadDataManager.updateUnloadData(HSFileManager.FileOperationType.COPY, allOperationCurrentList, beanList);
                                break;
                            case R.string.move_to:
                                unloadDataManager.updateUnloadData(HSFileManager.FileOperationType.CUT, allOperationCurrentList, beanList);
                                break;
                        }
                        b = true;
                    }
                }

                break;
        }
        if (b) {
            return;
        }

        // Opens the location picker with the current device as both the source and the target
        // device.
        ToolUtils.gotoFileSelectLocation(HSFileActivity.this, mDeiviceList, currentDevice, currentDevice, false, fileOperationType, 1);
    }


    /**
     * Moves the selection. The move is refused with a message when a non-writable item has
     * double_backup_status 2, 3, 6 or 7 and the double-disk preference is on; that preference
     * counts as true when it was never stored.
     */
    private void cutTo() {
        int currentDevice = mDeiviceList.get(mViewPager.getCurrentItem()).intValue();
        if (fileItemsList.size() > 0) {

            for (int i = 0; i < fileItemsList.size(); i++) {
                if (!fileItemsList.get(i).getFileItem().isCanWrite()) {
                    if ((fileItemsList.get(i).getFileItem().getDouble_backup_status() == 3
                            || fileItemsList.get(i).getFileItem().getDouble_backup_status() == 2
                            || fileItemsList.get(i).getFileItem().getDouble_backup_status() == 6
                            || fileItemsList.get(i).getFileItem().getDouble_backup_status() == 7)
                            && (Boolean) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), "H100ProtectIsDoubleDisk", true)) {
                        ToastUtil.showShortToast(R.string.protect_file_cannot_cut_tip);
                        return;
                    }
                }
            }
            ToolUtils.gotoFileSelectLocation(HSFileActivity.this, mDeiviceList, currentDevice, currentDevice, false, HSFileManager.FileOperationType.CUT, 1);
        } else {
            ToastUtil.showShortToast(R.string.select_no_file_tip);
        }
    }

    /**
     * Renames exactly one item. A FileHelper for the item is prepared for local, U-disk and w100
     * renames, and for finishing a U-disk rename after a permission grant. On R.string.h100,
     * protected non-writable items with double_backup_status 2, 3, 6 or 7 are refused.
     */
    private void rename() {
        if (cloudData.size() == 1 || fileItemsList.size() == 1) {
            HSFileItemForOperation itemForOperation = fileItemsList.get(0);
            if (itemForOperation == null) {
                return;
            }
            HSFileItem fileItem = itemForOperation.getFileItem();
            if (fileItem == null) {
                return;
            }
            boolean isFolder = fileItem.isDirectory();
            String filename = null;
            if (mDeiviceList.get(mViewPager.getCurrentItem()) == R.string.w100) {
                fileHelper = new FileHelper(HSFileActivity.this, itemForOperation, mHandler);
                filename = fileItem.getFileName();

            } else if (mDeiviceList.get(mViewPager.getCurrentItem()) == R.string.h100) {
                if (!fileItem.isCanWrite()) {
                    if (fileItem.getDouble_backup_status() == 2 ||
                            fileItem.getDouble_backup_status() == 3 ||
                            fileItem.getDouble_backup_status() == 6 ||
                            fileItem.getDouble_backup_status() == 7) {
                        ToastUtil.showShortToast(R.string.protect_file_cannot_write_tip);
                        return;
                    }
                }
                fileHelper = new FileHelper(HSFileActivity.this, fileItemsList.get(0), mHandler);
                filename = fileItem.getFileName();
            } else if (mDeiviceList.get(mViewPager.getCurrentItem()) == R.string.local || mDeiviceList.get(mViewPager.getCurrentItem()) == R.string.udisk) {
                fileHelper = new FileHelper(HSFileActivity.this, itemForOperation, mHandler);
                filename = fileItem.getFileName();
            }
            renameFileDialog(isFolder, filename);
        } else if (cloudData.size() > 1 || fileItemsList.size() > 1) {
            ToastUtil.showShortToast(R.string.rename_one_file_tip);
            return;
        } else if (cloudData.size() == 0 || fileItemsList.size() == 0) {
            ToastUtil.showShortToast(R.string.select_no_file_tip);
            return;
        }
    }

    /**
     * Inflates the sort popup and points the sort fields at its views, so every later sort update
     * changes the popup. The popup fills the width below its anchor, and outside touches and Back
     * close it.
     */
    private void showSortPop() {
        sortView = getLayoutInflater().inflate(R.layout.popwindow_sort_wrapper, null);
        llSortName = sortView.findViewById(R.id.llSortName);
        llSortTime = sortView.findViewById(R.id.llSortTime);
        imgSortName = (ImageView) sortView.findViewById(R.id.imgSortName);
        imgSortTime = (ImageView) sortView.findViewById(R.id.imgSortTime);
        tvSortName = (TextView) sortView.findViewById(R.id.tvSortName);
        tvSortTime = (TextView) sortView.findViewById(R.id.tvSortTime);

        llSortName.setOnClickListener(onClickListener);
        llSortTime.setOnClickListener(onClickListener);
        sortPop = new SupportPopupWindow(sortView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        sortPop.setOutsideTouchable(true);
        sortPop.setFocusable(true);
        //设置消失监听
        sortPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                tvSort.setTextColor(Color.parseColor("#919bb0"));
                Drawable drawable = getResources().getDrawable(R.mipmap.sort_g_nor);
                tvSort.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                tvSort.invalidate();

                tvSortInNavi.setTextColor(Color.parseColor("#919bb0"));
                tvSortInNavi.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.sort_g_nor), null, null, null);
                tvSortInNavi.invalidate();
            }
        });
        // A touch that no row consumes reaches the popup's root and closes it. Returning false
        // leaves the touch unconsumed.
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
     * 不显示排序灰色不可用，显示排序item
     */
    private void showSortView() {
        llSortName.setVisibility(View.VISIBLE);
        llSortTime.setVisibility(View.VISIBLE);
        tvSort.setVisibility(View.GONE);
        updateSortView();
    }

    /**
     * Firmware from V1.26.5 shows the browser's exact mode with direction icons; for example, name
     * descending selects the name row with its down icon. Older firmware marks the row from
     * modeType and always shows the default icons.
     */
    private void updateSortView() {
        //判断是否支持Model升级属性
        if (HSH100Util.isSupportVersion(mContext, "V1.26.5")) {
            HSFileManager.SortMode sortType = mFileBrowsers.get(mViewPager.getCurrentItem()).getSortMode();
            if (sortType == HSFileManager.SortMode.SORT_TYPE_BY_NAME_UP) {
                //按名字正序
                llSortName.setSelected(true);
                llSortTime.setSelected(false);
                imgSortName.setImageResource(R.drawable.sort_name_up);
                imgSortTime.setImageResource(R.drawable.sort_time_down);
            } else if (sortType == HSFileManager.SortMode.SORT_TYPE_BY_NAME_DOWN) {
                //按名字倒序
                llSortName.setSelected(true);
                llSortTime.setSelected(false);
                imgSortName.setImageResource(R.drawable.sort_name_down);
                imgSortTime.setImageResource(R.drawable.sort_time_down);
            } else if (sortType == HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN) {
                llSortName.setSelected(false);
                llSortTime.setSelected(true);
                imgSortTime.setImageResource(R.drawable.sort_time_down);
                imgSortName.setImageResource(R.drawable.sort_name_up);
            } else if (sortType == HSFileManager.SortMode.SORT_TYPE_BY_TIME_UP) {
                llSortName.setSelected(false);
                llSortTime.setSelected(true);
                imgSortTime.setImageResource(R.drawable.sort_time_up);
                imgSortName.setImageResource(R.drawable.sort_name_up);
            } else {
                llSortName.setSelected(false);
                llSortTime.setSelected(false);
            }
        } else {
            if (modeType == HSModeType.TimeMode.getModeType()) {
                llSortName.setSelected(false);
                llSortTime.setSelected(true);
            } else if (modeType == HSModeType.NameMode.getModeType()) {
                llSortName.setSelected(true);
                llSortTime.setSelected(false);
            }
            imgSortName.setImageResource(R.drawable.sort_name_up);
            imgSortTime.setImageResource(R.drawable.sort_time_down);
        }
    }

    /**
     * Re-enables the sort labels and icons and marks the current mode again. setSortNotEnable also
     * clears both row selections, so the mode mark must be restored here.
     */
    private void setSortEnable() {
        imgSortName.setEnabled(true);
        imgSortTime.setEnabled(true);
        tvSortName.setEnabled(true);
        tvSortTime.setEnabled(true);
        updateSortView();
    }

    private void setSortNotEnable() {
        llSortName.setSelected(false);
        llSortTime.setSelected(false);
        imgSortName.setEnabled(false);
        imgSortTime.setEnabled(false);
        tvSortName.setEnabled(false);
        tvSortTime.setEnabled(false);
    }


    /**
     * String events from EventBus. The eject and disk-list events reload or show the disk list
     * through the all-files browser class for the firmware version, so they expect an
     * R.string.h100 all-files page. REFRESH_DATA reloads the page. decomperessTip(String) receives
     * the same events.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String event) {
        if (event.equals(HSApplication.EJECT_SUCCESS_REFRESH)) {///刷新弹出硬盘之后的所有硬盘设备
            if (h100IsNewVersion) {
                ((HSH100AllBaseBrowser) mFileBrowsers.get(mViewPager.getCurrentItem())).loadDiskData();
            } else {
                ((HSH100FileBrowser) mFileBrowsers.get(mViewPager.getCurrentItem())).loadDiskData();
            }
        } else if (event.equals(HSApplication.REFRESH_DATA)) {///刷新文件或硬盘列表
            refresh();
        } else if (event.equals(HSApplication.REFRESH_DISK_LIST_DATA)) {///刷新硬盘列表
            if (h100IsNewVersion) {
                ((HSH100AllBaseBrowser) mFileBrowsers.get(mViewPager.getCurrentItem())).loadDiskData();
            } else {
                ((HSH100FileBrowser) mFileBrowsers.get(mViewPager.getCurrentItem())).loadDiskData();
            }
        } else if (event.equals(HSApplication.REFRESH_DISK_LIST_WITHOUT_DATA)) {///显示硬盘目录
            if (h100IsNewVersion) {
                ((HSH100AllBaseBrowser) mFileBrowsers.get(mViewPager.getCurrentItem())).showDiskView();
            } else {
                ((HSH100FileBrowser) mFileBrowsers.get(mViewPager.getCurrentItem())).showDiskView();
            }
        }
    }

    /**
     * Starts an export from a read-only disk. Every item is selected, the browser shows that
     * disk's data, sorting is locked, and the footer keeps only the export button. isSelectAll is
     * reset first so that selecAll selects rather than clears.
     */
    private void exportData() {
        isSelectAll = false;
        selecAll();
        mH100IAllBrowser.showDiskData(diskListBean);
        isEdit = true;
        HSApplication.isExport = true;
        //导出界面不准许排序
        tvSort.setEnabled(false);
        setSortNotEnable();


        llNewVerticalOperation.setVisibility(View.VISIBLE);
        mTitleHeader.setVisibility(View.GONE);
        mSelectHeader.setVisibility(View.VISIBLE);
        tvCopy3.setText(getString(R.string.export));
        llMove3.setVisibility(View.GONE);
        llDwonLoad3.setVisibility(View.GONE);
        llMore3.setVisibility(View.GONE);
    }

    /**
     * 触摸时若还没有可见的滚动列表，先查找一次
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (absListView == null && recyclerView == null) {
            findVisibleAbsListView();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 找到当前可见的AbsListView
     */
    private void findVisibleAbsListView() {
        //当前页索引
        HSFileBrowser browser = mFileBrowsers.get(mViewPager.getCurrentItem());
        findVisibleAbsListView((ViewGroup) browser.getView());
    }

    /**
     * Depth-first search of the page for the first visible AbsListView that has a visible parent
     * and a non-empty adapter; the search stops once one is found. In grid mode the browser's
     * RecyclerView is also taken. Any earlier list loses its scroll listener first.
     */
    private void findVisibleAbsListView(ViewGroup parent) {
        //当前页索引
        int currentPageIndex = mViewPager.getCurrentItem();
        //找到当前可见的一个滑动列表
        if (mFileBrowsers.get(currentPageIndex).getViewMode() == HSFileManager.ViewMode.GRIDVIEW) {
            recyclerView = mFileBrowsers.get(currentPageIndex).getRecyclerView();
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
            View child = parent.getChildAt(i);
            if (child instanceof AbsListView) {
                if (child.getVisibility() == View.VISIBLE && parent.getVisibility() == View.VISIBLE) {
                    ListAdapter adapter = ((AbsListView) child).getAdapter();
                    if (adapter == null || adapter.getCount() == 0) {
                        continue;
                    }
                    absListView = (AbsListView) child;
                }
            } else if (child instanceof ViewGroup) {
                findVisibleAbsListView((ViewGroup) child);
            }
        }
    }

    /**
     * Rename dialog. Names are checked the same way as new folders. On R.string.h100 and
     * R.string.w100, a name equal to FileUtil.getFileNameNoEx of the current name is refused, for
     * example "photo.jpg" renamed to "photo". Without a gateway the dialog stays open and nothing
     * is sent.
     */
    private void renameFileDialog(boolean isFileDir, String fileName) {//重命名弹窗
        RenameDialog builder = new RenameDialog(this, isFileDir, fileName, RenameDialog.TYPE_RENAME);
        builder.show();
        builder.setConfirmBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newName = builder.getFilename();
                if (TextUtils.isEmpty(newName)) {
                    ToastUtil.showShortToast(R.string.name_not_null);
                    return;
                }
                if (newName.length() > 64) {
                    ToastUtil.showShortToast(R.string.tip_rename);
                    return;
                } else if (RegexUtil.isReName(newName)) {
                    ToastUtil.showShortToast(getString(R.string.name_tip) + RegexUtil.rename);
                    return;
                }
                if (newName.substring(0, 1).equals(".")) {
                    ToastUtil.showShortToast(R.string.rename_no_point);
                    return;
                }
                switch (mDeiviceList.get(mViewPager.getCurrentItem())) {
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
                    case R.string.w100:
                        if (FileUtil.getFileNameNoEx(fileName).equals(newName)) {
                            ToastUtil.showShortToast(R.string.rename_file_fail_tip);
                            return;
                        }
                        if (saveGateway != null && saveGateway.length() > 0) {
                            renameW100File(newName);
                        } else {
                            return;
                        }
                        break;
                    case R.string.local:

                        fileHelper.rename(newName, false);
                        break;
                    case R.string.udisk:
                        // On API 21 and later, a U-disk rename needs the stored storage tree URI.
                        // Without it, access is requested with code 5004, and onActivityResult
                        // finishes the rename with newName.
                        if (Build.VERSION.SDK_INT >= 21) {
                            if (JalvoraSharedPreference.getInstance().getDiskUri() != null) {
                                fileHelper.rename(newName, true);
                            } else {
                                HSApplication.showRequestPermission(HSFileActivity.this, 5004);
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
                builder.closeSoftInput();
                builder.dismiss();
            }
        });
    }

    /**
     * w100文件重命名
     */
    private void renameW100File(String newName) {

        String oldFilePath;
        String newFilePath;
        final Map<String, String> map = new HashMap<>();
        map.put("access_token", w100AccessToken);
        map.put("action", "rename");
        HSFileItem w100FileItem = fileItemsList.get(0).getFileItem();
        oldFilePath = w100FileItem.getFilePath();
        String extraName = w100FileItem.getExtraName();
        //重命名文件夹无需添加扩展名
        if (w100FileItem.isDirectory()) {
            newFilePath = oldFilePath.substring(0, oldFilePath.lastIndexOf("/") + 1) + newName;
        } else if (!"".equals(extraName)) {//重命名文件有扩展名时需要拼接扩展名
            newFilePath = oldFilePath.substring(0, oldFilePath.lastIndexOf("/") + 1) + newName + "." + extraName;
        } else {
            newFilePath = oldFilePath.substring(0, oldFilePath.lastIndexOf("/") + 1) + newName;
        }
        String encodePath = null;
        try {
            encodePath = URLEncoder.encode(newFilePath, "UTF-8");
            oldFilePath = URLEncoder.encode(oldFilePath, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        map.put("old_name", oldFilePath);
        map.put("new_name", encodePath);
        KLog.d("HSFileActivity", "renameW100File " + oldFilePath + "====encodePath" + encodePath);
        HSOkHttp.getInstance().get(this, saveGateway
                + "/rest/1.0/file", map, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // A reply with "code" is a failure. Code -2009 shows the rename failure and leaves
                // edit mode; any other code goes to HSW100Util.responseFailureProc. A reply
                // without "code" reloads the list.
                if (response.has("code")) {//失败
                    try {
                        int code = (int) response.get("code");
                        if (code == -2009) {
                            ToastUtil.showShortToast(R.string.rename_file_fail);
                            refreshView();
                        } else {
                            HSW100Util.responseFailureProc(HSApplication.getInstance(), code);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    //重命名成功之后刷新界面
                    ToastUtil.showShortToast(R.string.rename_file_success);
                    refresh();
                }
                KLog.d("HSFileActivity", "onSuccess: " + response.toString());
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                KLog.d("HSFileActivity", "onFailure: statusCode" + statusCode + "error_msg" + error_msg.toString());
                ToastUtil.showShortToast(R.string.rename_file_fail);
                refreshView();
            }
        });
    }

    /**
     * h100重命名
     */
    private void renameH100File(String name) {
        String oldFilePath, encodePath = null;
        final Map<String, String> map = new HashMap<>();
        map.put("access_token", h100AccessToken);
        map.put("action", "rename");
        if (fileItemsList.size() <= 0) {
            ToastUtil.showShortToast(R.string.rename_file_fail);
            return;
        }
        HSFileItem currentfileItem = fileItemsList.get(0).getFileItem();
        oldFilePath = currentfileItem.getFilePath();
        String extraName = currentfileItem.getExtraName();
        String newFilePath;
        //重命名文件夹无需添加扩展名
        if (currentfileItem.isDirectory()) {
            newFilePath = oldFilePath.substring(0, oldFilePath.lastIndexOf("/") + 1) + name;

        } else {//重命名文件有扩展名时需要拼接扩展名
            if (!"".equals(extraName)) {
                newFilePath = oldFilePath.substring(0, oldFilePath.lastIndexOf("/") + 1) + name + "." + extraName;
            } else {
                newFilePath = oldFilePath.substring(0, oldFilePath.lastIndexOf("/") + 1) + name;

            }


        }
        try {
            encodePath = URLEncoder.encode(newFilePath, "UTF-8");
            oldFilePath = URLEncoder.encode(oldFilePath, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        map.put("old_name", oldFilePath);
        map.put("new_name", encodePath);
        KLog.d("HSFileActivity", "renameH100File" + oldFilePath + "====encodePath" + encodePath);
        HSH100OKHttp.getInstance().get(this, h100saveGateway + "/rest/1.0/file", map, new JsonResponseHandler() {
            @SuppressLint("NewApi")
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // Codes -2009 and -2041 show the rename failure and leave edit mode; -2009 does so
                // only while the screen is alive. Other codes go to
                // HSH100Util.responseFailureProc.
                if (response.has("code")) {//失败
                    try {
                        int code = (int) response.get("code");
                        if (code == -2009) {
                            if (!isFinishing() && !isDestroyed()) {
                                ToastUtil.showShortToast(R.string.rename_file_fail);
                                refreshView();
                            }
                        } else if (code == -2041) {
                            ToastUtil.showShortToast(R.string.rename_file_fail);
                            refreshView();
                        } else {
                            HSH100Util.responseFailureProc(HSFileActivity.this, code);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Posting PROTECT_RENAME_SUCCESS lets handlerMessage repeat the restore for
                    // protect_restore_file_path. The tag goes back to 10000 so that later renames
                    // do not trigger it.
                    if (protect_rename_tag == 10001) {
                        Message message = Message.obtain();
                        message.what = PROTECT_RENAME_SUCCESS;
                        mHandler.sendMessage(message);
                        protect_rename_tag = 10000;
                    }
                    if (!isFinishing() && !isDestroyed()) {
                        //重命名成功之后刷新界面
                        ToastUtil.showShortToast(R.string.rename_file_success);
                        String newNamePath = "";
                        try {

                            // The display name is the last path segment without its final
                            // extension: "/x/a.b.mp4" gives "a.b", and a name without "." stays
                            // whole. If no path comes back, the typed name is used.
                            newNamePath = response.getString("path");
                            //取路径最后一段并去掉扩展名
                            String[] pathSegments = newNamePath.split("/");
                            newNamePath = pathSegments[pathSegments.length - 1];
                            if (newNamePath.contains(".")) {
                                String[] nameParts = newNamePath.split("\\.");
                                newNamePath = nameParts[0];
                                for (int i = 1; i < nameParts.length - 1; i++) {
                                    newNamePath += "." + nameParts[i];
                                }
                            }
                            KLog.i("zyq", newNamePath);


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (newNamePath.equals("")) {
                            newNamePath = name;
                        }
                        noRequestRefresh(fileItemsList, newNamePath, HSFileManager.FileOperationType.RENAME);


                    }
                }
                KLog.d("HSFileActivity", "onSuccess: " + response.toString());

            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                KLog.d("HSFileActivity", "onFailure: statusCode" + statusCode + "error_msg" + error_msg.toString());
                // Error -1004 goes to the shared failure handler; other transport failures show
                // the rename failure and leave edit mode.
                if (statusCode == -1004) {
                    HSH100Util.responseFailureProc(HSFileActivity.this, statusCode);
                } else {
                    ToastUtil.showShortToast(R.string.rename_file_fail);
                    refreshView();
                }
            }
        });
    }

    /**
     * Move. With nothing selected, a hint is shown. On R.string.w100 only identity "0" may move.
     * findDeleteFileKind then drops protected items. If none remain a hint is shown; if protected
     * items were found the user confirms first. The move itself goes through copyTo with move_to.
     */
    private void moveFile() {
        if (cloudData.size() <= 0 && fileItemsList.size() <= 0) {
            ToolUtils.showToast(HSFileActivity.this, getString(R.string.move_no_file_tip), 500L);
        } else {
            String identity = (String) SharedPreferencesUtil.getParam(this, "identity", "");
            if (mDeiviceList.get(mViewPager.getCurrentItem()) == R.string.w100 && !identity.equals("0")) {
                CustomDialog.Builder builder = new CustomDialog.Builder(HSFileActivity.this);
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
            // findDeleteFileKind may have emptied the selection; with no cloud data either,
            // nothing is left to move.
            if (cloudData.size() <= 0 && fileItemsList.size() == 0) {
                ToastUtil.showShortToast(R.string.protect_file_cannot_cut_tip);
                refreshView();
            } else {
                if (has_double_protect || has_mrrior_protect) {
                    CustomDialog.Builder builder = new CustomDialog.Builder(HSFileActivity.this);
                    builder.setMessage(R.string.protect_file_move_message);
                    builder.setPositiveButton(R.string.keep_move, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            has_double_protect = false;
                            has_mrrior_protect = false;
                            if ((fileItemsList.size() > 0)) {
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
                            has_double_protect = false;
                            has_mrrior_protect = false;
                        }
                    });
                    builder.create().show();
                } else {
                    copyTo(R.string.move_to);
                }
            }
        }
    }

    /**
     * Delete. The checks and filtering mirror moveFile, with a confirmation when protected items
     * were dropped. On R.string.h100 with h100IsNewVersion, items whose data is still loading are
     * fetched first, and dataUpdated continues to confirmDeleteDialog. Otherwise the method goes
     * there directly.
     */
    private void deleteFile() {
        if (cloudData.size() <= 0 && fileItemsList.size() <= 0) {
            ToolUtils.showToast(this, getString(R.string.delete_no_file_tip), 500);
            return;
        }
        //判断是否管理员账号
        final String identity = (String) SharedPreferencesUtil.getParam(this, "identity", "");
        int mDeiviceNmae = mDeiviceList.get(mViewPager.getCurrentItem());
        if (mDeiviceNmae == R.string.w100 && !identity.equals("0")) {
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setTitle(getString(R.string.no_permission));
            builder.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    refreshView();
                    dialogInterface.dismiss();
                }
            });
            builder.create().show();
            return;
        }
        //判断哪些文件是保护文件不能删除，并且提示
        findDeleteFileKind();

        if (cloudData.size() > 0 || fileItemsList.size() != 0) {
            if (has_mrrior_protect || has_baidu_file || has_double_protect) {
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setTitle(getString(R.string.delete_file_tip));
                builder.setMessage(getString(R.string.protect_file_delete_message));
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        has_double_protect = false;
                        has_mrrior_protect = false;
                        has_baidu_file = false;
                        dialogInterface.dismiss();
                    }
                });
                builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        has_double_protect = false;
                        has_mrrior_protect = false;
                        has_baidu_file = false;
                        if (fileItemsList.size() > 0) {
                            doDeleteFile(dialogInterface);
                        } else {
                            refreshView();
                        }
                        dialogInterface.dismiss();
                    }
                });
                builder.create().show();
                return;
            } else {
                if (has_double_protect) {
                    CustomDialog.Builder builder = new CustomDialog.Builder(this);
                    builder.setMessage(R.string.protect_file_delete_message);
                    builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            has_double_protect = false;
                            if (fileItemsList.size() > 0) {
                                doDeleteFile(dialogInterface);
                            } else {
                                refreshView();
                            }
                            dialogInterface.dismiss();
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            has_double_protect = false;
                            dialogInterface.dismiss();
                        }
                    });
                    builder.create().show();
                    return;
                } else {
                    if (fileItemsList.size() > 0 || cloudData.size() > 0) {
                        if (mDeiviceList.get(mViewPager.getCurrentItem()) == R.string.h100 && h100IsNewVersion) {
                            ArrayList<HSFrameListBean> frameListBeans = HSApplication.getInstance().getmFrameList();
                            HSFileManager.FileTypeFilter fileTypeFilter = null;
                            if (inx == 1) {
                                fileTypeFilter = HSFileManager.FileTypeFilter.H_PICTURE;
                            } else if (inx == 2) {
                                fileTypeFilter = HSFileManager.FileTypeFilter.H_VIDEO;
                            } else if (inx == 3) {
                                fileTypeFilter = HSFileManager.FileTypeFilter.H_MUSIC;
                            } else if (inx == 4) {
                                fileTypeFilter = HSFileManager.FileTypeFilter.H_DOCUMENT;
                            }
                            final HSUnloadDataManager unloadDataManager = new HSUnloadDataManager(HSFileActivity.this, fileTypeFilter, modeType);
                            boolean isDone = unloadDataManager.checkDataIsDone(fileItemsList);
                            if (!isDone) {//处理数据未加载成功的时候加载文件并删除
                                DialogUtil.showCancelDialog(this, getString(R.string.data_loading), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        unloadDataManager.cancelUpdateData();
                                        DialogUtil.dialog.dismiss();
                                        cancel();
                                    }
                                });
                                unloadDataManager.setOnDataUpdate(this);
                                List<HSFileItemForOperation> allItems = HSApplication.getInstance().getAllItemForOperations();
                                unloadDataManager.updateUnloadData(HSFileManager.FileOperationType.DEL, allItems, frameListBeans);
                                return;
                            }
                        }
                        confirmDeleteDialog();
                    }
                }
            }
        } else {
            ToastUtil.showShortToast(R.string.protect_file_cannot_delete_one_tip);
            refreshView();
        }
    }

    /**
     * Drops items that may not be deleted or moved and raises flags for the confirmation dialogs.
     * When the browser's show status is 0, non-writable items with double_backup_status 2, 3, 6 or
     * 7 go first. In the second pass, matched items are removed and has_mrrior_protect is set.
     * Non-writable items with status 1 stay but set has_double_protect. Directories with file_attr
     * 14 are removed and set has_baidu_file.
     */
    private void findDeleteFileKind() {
        int status = mFileBrowsers.get(mViewPager.getCurrentItem()).getShowFileStatus();
        if (status == 0) {
            for (int j = 0; j < fileItemsList.size(); j++) {
                HSFileItem fileItem = fileItemsList.get(j).getFileItem();
                if (fileItem != null) {
                    if (!fileItem.isCanWrite() && (fileItem.getDouble_backup_status() == 2 || fileItem.getDouble_backup_status() == 3 || fileItem.getDouble_backup_status() == 6
                            || fileItem.getDouble_backup_status() == 7)) {
                        fileItemsList.remove(j);
                        j--;
                    }
                }
            }
        }
        for (int i = 0; i < fileItemsList.size(); i++) {

            HSFileItem fileItem = fileItemsList.get(i).getFileItem();
            if (fileItem != null) {
                // By operator precedence, the first condition matches a non-writable item with
                // status 2, 3, 6 or 7 or with file_attr 1, 3, 11, 5 or 12. It also matches any
                // item with file_attr 6, writable or not.
                if (!fileItem.isCanWrite() && (fileItem.getDouble_backup_status() == 2 || fileItem.getDouble_backup_status() == 3 || fileItem.getDouble_backup_status() == 6
                        || fileItem.getDouble_backup_status() == 7
                        || fileItem.getFile_attr() == 1 || fileItem.getFile_attr() == 3 || fileItem.getFile_attr() == 11 || fileItem.getFile_attr() == 5 || fileItem.getFile_attr() == 12) || fileItem.getFile_attr() == 6) {
                    fileItemsList.remove(i);
                    i--;
                    has_mrrior_protect = true;
                } else if (!fileItem.isCanWrite() && fileItem.getDouble_backup_status() == 1) {
                    has_double_protect = true;
                }
                if (fileItem.isDirectory() && fileItem.getFile_attr() == 14) {
                    has_baidu_file = true;
                    fileItemsList.remove(i);
                    i--;
                }
            }
        }

    }

    /**
     * Final confirmation; cancel also clears both protect flags.
     */
    private void confirmDeleteDialog() {
        new CustomDialog.Builder(this).setMessage(getString(R.string.delete_file_tip))
                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        doDeleteFile(dialogInterface);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        has_mrrior_protect = false;
                        has_double_protect = false;
                        dialogInterface.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * Runs the delete behind a progress dialog. The manager is created once and its cancel flag is
     * cleared. The dialog's cancel sets the flag and stops the work for the device: FileHelper for
     * local and U-disk, HTTP requests for w100 and h100. It then reloads and closes.
     */
    private void doDeleteFile(DialogInterface dialogInterface) {
        if (mDeleteManager == null) {
            mDeleteManager = new HSDeleteManager(mContext);
            mDeleteManager.setDeleteListener(this);
        }
        isDelCancel = false;
        if (mDeleteManager != null) {
            mDeleteManager.setDelCancel(isDelCancel);
        }

        delDialog = new HSDeleteDialog(HSFileActivity.this);
        delDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isDelCancel = true;
                if (mDeleteManager != null) {
                    mDeleteManager.setDelCancel(isDelCancel);
                }
                if (mDeiviceList.get(mViewPager.getCurrentItem()).equals(R.string.local) || mDeiviceList.get(mViewPager.getCurrentItem()).equals(R.string.udisk)) {
                    fileHelper.setClose(true);
                } else if (mDeiviceList.get(mViewPager.getCurrentItem()).equals(R.string.w100)) {
                    HSOkHttp.getInstance().cancel(HSFileActivity.this);
                } else if (mDeiviceList.get(mViewPager.getCurrentItem()).equals(R.string.h100)) {
                    HSH100OKHttp.getInstance().cancel(HSFileActivity.this);

                }
                refresh();

                delDialog.dismiss();
            }
        });
        delDialog.show();
        // The device of the current page decides how the delete runs. h100 and w100 go through
        // HSDeleteManager with the progress cancel icon hidden; local goes through
        // deleteLocalFile.
        switch (mDeiviceList.get(mViewPager.getCurrentItem())) {
            case R.string.h100:
                mCancel.setVisibility(View.GONE);
                mDeleteManager.deleteFile(R.string.h100, fileItemsList);
                break;
            case R.string.local:
                deleteLocalFile();
                break;
            case R.string.udisk:
                layout_progress.setVisibility(View.GONE);
                boolean canWriteState = fileItemsList.get(0).getFileItem().isCanWrite();
                // On API 21 and later, a non-writable U-disk item needs the stored tree URI.
                // Without one, access is requested with code 5003 and the delete continues in
                // onActivityResult. A URI containing "primary" ends the delete with a message and
                // leaves edit mode.
                if (!canWriteState && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    //先验证有没有sd卡的权限，没有就先提示一下
                    String diskUri = JalvoraSharedPreference.getInstance().getDiskUri();
                    if (diskUri == null) {
                        HSApplication.showRequestPermission(this, 5003);
                        return;
                    } else if (diskUri.contains("primary")) {
                        ToastUtil.showShortToast(R.string.no_path);
                        dialogInterface.dismiss();
                        mTitleHeader.setVisibility(View.VISIBLE);
                        mSelectHeader.setVisibility(View.GONE);
                        mEditFooter.setVisibility(View.GONE);
                        llNewVerticalOperation.setVisibility(View.GONE);
                        mViewPager.setScroll(false);
                        isSelectAll = false;
                        isShare = false;//路径不能操作
                        mFileBrowsers.get(mViewPager.getCurrentItem()).setEdit(false);
                        mFileBrowsers.get(mViewPager.getCurrentItem()).setAllSelected(true, false);
                        return;
                    }
                }
                deleteLocalFile();
                break;
            case R.string.w100:
                mCancel.setVisibility(View.GONE);
                mDeleteManager.deleteFile(R.string.w100, fileItemsList);
                break;
        }
        dialogInterface.dismiss();
    }

    /**
     * Deletes the selection on the phone or U-disk with a new FileHelper, which reports through
     * mHandler codes 40, 10 and 20. A local video browser is told first that a delete is running.
     */
    private void deleteLocalFile() {
        fileHelper = new FileHelper(HSFileActivity.this, fileItemsList, mHandler);
        if (mVideoFileBrowser != null && mVideoFileBrowser.mfileTypeFilter == HSFileManager.FileTypeFilter.VIDEO) {
            mVideoFileBrowser.isInDeleting = true;
            mVideoFileBrowser.loadStart();
        }
        fileHelper.beginDelete();
        if (delDialog.isShowing()) {
            delDialog.updateDelCount(0, fileItemsList.size());
        }
    }

    /**
     * Leaves edit mode and hands the finished operation's items, target and type to the browser,
     * so it can update its list without a new request. Unlike refresh, this re-enables sorting.
     */
    private void noRequestRefresh(List<HSFileItemForOperation> files, String targetPath, HSFileManager.FileOperationType operateType) {
        mTitleHeader.setVisibility(View.VISIBLE);
        mSelectHeader.setVisibility(View.GONE);
        mEditFooter.setVisibility(View.GONE);
        llNewVerticalOperation.setVisibility(View.GONE);
        llVerticalOperation.setVisibility(View.GONE);
        mViewPager.setScroll(false);
        isSelectAll = false;
        isShare = false;
        isEdit = false;
        tvSort.setEnabled(true);
        setSortEnable();
        selectall.setText(getString(R.string.select_all));
        mFileBrowsers.get(mViewPager.getCurrentItem()).sendOperateData(files, targetPath, operateType);
        mFileBrowsers.get(mViewPager.getCurrentItem()).setEdit(false);
        mFileBrowsers.get(mViewPager.getCurrentItem()).setAllSelected(true, false);
    }

    /**
     * Leaves edit mode and reloads the current page, then shows the disk list at the root and
     * hides it elsewhere. Sorting stays disabled here; cancel re-enables it.
     */
    private void refresh() {
        mTitleHeader.setVisibility(View.VISIBLE);
        mSelectHeader.setVisibility(View.GONE);
        mEditFooter.setVisibility(View.GONE);
        llNewVerticalOperation.setVisibility(View.GONE);
        llVerticalOperation.setVisibility(View.GONE);
        mViewPager.setScroll(false);
        isSelectAll = false;
        isShare = false;
        isEdit = false;
        tvSort.setEnabled(true);
        setSortNotEnable();
        selectall.setText(getString(R.string.select_all));
        mFileBrowsers.get(mViewPager.getCurrentItem()).resetDataRefresh();
        mFileBrowsers.get(mViewPager.getCurrentItem()).setEdit(false);
        mFileBrowsers.get(mViewPager.getCurrentItem()).setAllSelected(true, false);
        if (mFileBrowsers.get(mViewPager.getCurrentItem()).isRoot()) {
            mFileBrowsers.get(mViewPager.getCurrentItem()).showDiskView();
        } else {
            mFileBrowsers.get(mViewPager.getCurrentItem()).hideDiskView();
        }


    }

    /**
     * Returns the headers and selection to browsing without reloading. The vertical footer and the
     * sort state are left as they are.
     */
    private void refreshView() {
        mTitleHeader.setVisibility(View.VISIBLE);
        mSelectHeader.setVisibility(View.GONE);
        mEditFooter.setVisibility(View.GONE);
        llNewVerticalOperation.setVisibility(View.GONE);
        mViewPager.setScroll(false);
        isSelectAll = false;
        isShare = false;
        selectall.setText(getString(R.string.select_all));
        mFileBrowsers.get(mViewPager.getCurrentItem()).setEdit(false);
        mFileBrowsers.get(mViewPager.getCurrentItem()).setAllSelected(true, false);
        if (mFileBrowsers.get(mViewPager.getCurrentItem()).isRoot()) {
            mFileBrowsers.get(mViewPager.getCurrentItem()).showDiskView();
        } else {
            mFileBrowsers.get(mViewPager.getCurrentItem()).hideDiskView();
        }
    }

    /**
     * Leaves edit mode. It clears the application's selection and cloud data, ends any export,
     * re-enables sorting and deselects everything. The disk list shows at the root, except when
     * the screen was opened from the task view or from search.
     */
    private void cancel() {
        if (HSApplication.getInstance().getmDataForOperation() != null && HSApplication.getInstance().getmDataForOperation().getFileItems().size() > 0) {
            HSApplication.getInstance().clearFileItem();
        }
        if (HSApplication.getInstance().getCloudData() != null && HSApplication.getInstance().getCloudData().size() > 0) {
            HSApplication.getInstance().clearCloudData();
        }
        HSApplication.isExport = false;

        isEdit = false;
        tvSort.setEnabled(true);
        setSortEnable();

        llNewVerticalOperation.setVisibility(View.GONE);
        llVerticalOperation.setVisibility(View.GONE);
        mTitleHeader.setVisibility(View.VISIBLE);
        mSelectHeader.setVisibility(View.GONE);
        mEditFooter.setVisibility(View.GONE);
        mViewPager.setScroll(false);
        mFileBrowsers.get(mViewPager.getCurrentItem()).setEdit(false);
        mFileBrowsers.get(mViewPager.getCurrentItem()).setAllSelected(true, false);
        isSelectAll = false;
        selectall.setText(getString(R.string.select_all));
        isShare = false;
        if (mFileBrowsers.get(mViewPager.getCurrentItem()).isRoot() && !fromTaskGlance && !fromSearch) {
            mFileBrowsers.get(mViewPager.getCurrentItem()).showDiskView();
        } else {
            mFileBrowsers.get(mViewPager.getCurrentItem()).hideDiskView();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if(resultCode == RESULT_OK) refresh();
                break;
            case 5003://存储访问权限申请
                if (resultCode == RESULT_OK) {
                    Uri treeUri = data.getData();
                    int takeFlags = data.getFlags();
                    takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                    JalvoraSharedPreference.getInstance().setDiskUri(treeUri.toString());
                    deleteLocalFile();
                }
                break;
            case 5004:      //重命名请求sd卡获取权限
                if (resultCode == RESULT_OK) {
                    Uri treeUri = data.getData();
                    int takeFlags = data.getFlags();
                    takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                    JalvoraSharedPreference.getInstance().setDiskUri(treeUri.toString());
                    fileHelper.rename(newName, true);
                }
                break;
            case HSImageDetailActivity.IMG_DETAIL:
                if(resultCode == RESULT_OK) refresh();
                break;
            case 3333:
                if(resultCode == RESULT_OK){
                    if(reDownload != null){
                        reDownload.run();
                        reDownload = null;
                    }
                }
                break;
        }
    }

    @Override
    public void quitEdit() {
        if (!fromBaby) {
            cancel();
        }
    }

    @Override
    public void shouldHideView(boolean shouldHide) {
        if (shouldHide) {
            rlSortView.setVisibility(View.GONE);
            rlDiskStatus.setVisibility(View.GONE);
            imgMore.setVisibility(View.GONE);
            search.setVisibility(fromSearch ? View.GONE : View.VISIBLE);
            search.setVisibility(fromTaskGlance ? View.GONE : View.VISIBLE);
        } else {
            currentItem = mDeiviceList.get(mViewPager.getCurrentItem());
            if (currentItem == R.string.w100 || currentItem == R.string.h100) {
                imgMore.setVisibility(fromSearch ? View.GONE : View.VISIBLE);
                imgMore.setVisibility(fromTaskGlance ? View.GONE : View.VISIBLE);
                edit.setVisibility(View.GONE);
            } else {
                imgMore.setVisibility(View.GONE);
                edit.setVisibility(View.VISIBLE);
            }
            search.setVisibility(fromSearch ? View.GONE : View.VISIBLE);
            search.setVisibility(fromTaskGlance ? View.GONE : View.VISIBLE);
            setGrayView();
        }
        absListView = null;
        recyclerView = null;
    }

    @Override
    public void setFileCount(int count) {
        if (count > 0 && inx != 1 && inx != 2 && inx != 0) {
            rlSortView.setVisibility(View.VISIBLE);
        } else {
            rlSortView.setVisibility(View.GONE);
        }
        tvSortInNavi.setVisibility(inx == 0 && count > 0 ? View.VISIBLE : View.GONE);
        String total = null;
        //统计总的文件夹/视频/图片/音乐/的个数
        switch (inx) {
            case 0:
                int device = mDeiviceList.get(mViewPager.getCurrentItem());
                switch (device) {
                    case R.string.local:
                        total = ToolUtils.getLocalCapacity();
                        break;
                    case R.string.udisk:
                        total = ToolUtils.getUDiskCapacity();//U盘的容量大小
                        break;
                    default:
                        total = getString(R.string.file_total, count);
                        break;
                }
                break;
            case 1:
                total = getString(R.string.image_total, count);
                break;
            case 2:
                total = getString(R.string.video_total, count);
                if (isCurrentPage(mH100IVideoBrowser)) {
                    mH100IVideoBrowser.setFooterText(total);
                    total = "";
                }
                break;
            case 3:
                total = getString(R.string.music_total, count);
                if (isCurrentPage(mH100IMusicBrowser)) {
                    mH100IMusicBrowser.setFooterText(total);
                    total = "";
                }
                break;
            case 4:
                total = getString(R.string.doc_total, count);
                if (isCurrentPage(mH100IDocBrowser)) {
                    mH100IDocBrowser.setFooterText(total);
                    total = "";
                }
                break;
        }
        //设置View
        tvFileType.setText(total);
    }

    /**
     * Whether the page shown (the one whose count arrives) is the given browser: an H100i page shows
     * its count as its list's footer, the W100, older H100 and U-disk pages in the count bar.
     */
    private boolean isCurrentPage(HSFileBrowser browser) {
        // True when the browser of the current pager page is the given one; a browser field that
        // was never created is null and never matches.
        return mFileBrowsers.get(mViewPager.getCurrentItem()) == browser;
    }

    @Override
    public void editDisable(boolean shouldDisable) {
        imgMore.setClickable(!shouldDisable);
    }

    /**
     * 返回当前列表中与给定路径对应的条目位置，未找到时返回 -1
     */
    private int getIndex(String path) {
        if (absListView == null) {
            return -1;
        }
        for (int i = 0; i < absListView.getAdapter().getCount(); i++) {
            int deviceString = mDeiviceList.get(mViewPager.getCurrentItem());
            switch (deviceString) {
                case R.string.h100:
                    String h100Token = ToolUtils.getH100Token();
                    String gatewayHttp = (String) SharedPreferencesUtil.getParam(this, "saveGatewayHttp", "");
                    //下载地址
                    String thumbUrl = gatewayHttp + "/rest/1.0/file?access_token=" + h100Token + "&action=download&path=";
                    if (HSW100Util.isNewVersion(this)) {
                        thumbUrl = gatewayHttp + "/rest/1.1/file?access_token=" + h100Token + "&action=get_thumbnail&quality=1&path=";
                    }
                    if (path.equals(((HSFileItemForOperation) absListView.getAdapter().getItem(i)).getFileItem().getFilePath())) {
                        return i;
                    }
                    break;
                case R.string.w100:
                    String token = (String) SharedPreferencesUtil.getParam(this, "w100AccessToken", "");
                    String gatewayhttp = (String) SharedPreferencesUtil.getParam(this, "saveGatewayHttp", "");
                    String url = gatewayhttp + "/rest/1.0/file?access_token=" + token + "&action=download&path=";
                    if (HSW100Util.isNewVersion(this)) {
                        url = gatewayhttp + "/rest/1.1/file?access_token=" + token + "&action=get_thumbnail&quality=1&path=";
                    }
                    if (path.equals(url + ((HSFileItemForOperation) absListView.getAdapter().getItem(i)).getFileItem().getFilePath())) {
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
     * 处理返回键：<br/>
     * 1.弹出菜单显示时，先将其隐藏<br/>
     * 2.处于编辑模式时，退出编辑模式（来自宝宝相册时直接关闭页面）<br/>
     * 3.不在根目录时返回上一级目录<br/>
     * 4.在根目录时带回当前页并关闭页面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mPopMenu != null && mPopMenu.isShowing()) {
                mPopMenu.hide();
                return true;
            }
            // isEdit, set by export and by sendAllDataIsReceive, also counts as edit mode here.
            if (mFileBrowsers.get(mViewPager.getCurrentItem()).getEdit() || isEdit) {
                if (fromBaby) {
                    finish();
                } else {
                    cancel();
                }
            } else {
                cancel();
                // At the root, Back returns the page index, lets the browser record its back
                // state, cancels long-lived requests and finishes. Elsewhere it goes up one
                // folder.
                if (mFileBrowsers.get(mViewPager.getCurrentItem()).isRoot()) {
                    Intent intentBack = new Intent();
                    intentBack.putExtra("currentItem", mViewPager.getCurrentItem());
                    setResult(RESULT_OK, intentBack);
                    mFileBrowsers.get(mViewPager.getCurrentItem()).setBackState();
                    HSLongConnectOKHttp.getInstance().cancel();
                    doFinish();
                } else {
                    goBack();
                }
            }
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Closes the screen and deletes the share download cache.
     */
    private void doFinish() {
        finish();
        FileUtil.deleteDirectory(downloadDir);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (shareImageUtil != null) {
            shareImageUtil.stop();
            shareImageUtil = null;
        }
        HSFrameLocal.getInstance().removeTask();
        HSCategoryLocal.getInstance().removeTask();
        HSCategory.getInstance().removeTask();
        EventBus.getDefault().unregister(this);
        HSFrameLocal.getInstance().removeTask();
        HSCategoryLocal.getInstance().removeTask();
        HSCategory.getInstance().removeTask();
        HSH100Util.stopLongConnect();
        HSApplication.fromBaby = false;
        if (mFileBrowsers.get(mViewPager.getCurrentItem()) instanceof HSH100IAllBrowser) {
            DecompressManager.getInstance().removeDecompressInfo(
                    (HSH100IAllBrowser) mFileBrowsers.get(mViewPager.getCurrentItem()));
        }
    }

    /**
     * Enables or disables every edit-footer button together. Move in the first footer is hidden
     * outside the all-files view of R.string.h100 and R.string.w100. On a read-only disk, move is
     * off and more is available only for a single item. Otherwise manageSpeacilFile sets move
     * according to the item.
     */
    private void setEnabled(boolean enable) {

        tvShare1.setEnabled(enable);
        tvCopy1.setEnabled(enable);
        tvDelete1.setEnabled(enable);
        imgShare1.setEnabled(enable);
        imgCopy1.setEnabled(enable);
        imgDelete1.setEnabled(enable);
        llShare1.setEnabled(enable);
        llCopy1.setEnabled(enable);
        llMove1.setEnabled(enable);
        imgMove1.setEnabled(enable);
        tvMove.setEnabled(enable);
        if (inx != 0 || (currentId != R.string.h100 && currentId != R.string.w100)) {
            llMove1.setVisibility(View.GONE);
            moveLine.setVisibility(View.GONE);
        }
        llDelete1.setEnabled(enable);

        tvShare2.setEnabled(enable);
        tvCopy2.setEnabled(enable);
        tvDelete2.setEnabled(enable);
        imgShare2.setEnabled(enable);
        imgCopy2.setEnabled(enable);
        imgDelete2.setEnabled(enable);
        llShare2.setEnabled(enable);
        llCopy2.setEnabled(enable);
        llDelete2.setEnabled(enable);
        llDownload2.setEnabled(enable);
        tvDownload2.setEnabled(enable);
        imgDownload2.setEnabled(enable);
        //新横向底部导航按钮
        tvMore3.setEnabled(enable);
        tvDwonLoad3.setEnabled(enable);
        tvCopy3.setEnabled(enable);
        imgDwonLoad3.setEnabled(enable);
        imgCopy3.setEnabled(enable);
        imgMore3.setEnabled(enable);
        tvMore3.setEnabled(enable);
        llMore3.setEnabled(enable);
        llDwonLoad3.setEnabled(enable);
        llCopy3.setEnabled(enable);
        llMove3.setVisibility(View.VISIBLE);
        llDwonLoad3.setVisibility(View.VISIBLE);
        llMore3.setVisibility(View.VISIBLE);
        if (diskStatus != null && diskStatus.equals(Constants.DISK_STATUS_ONLY_READ)) {
            imgMove3.setEnabled(false);
            tvMove3.setEnabled(false);
            llMove3.setEnabled(false);
            if (selectCount > 1) {
                llMore3.setEnabled(false);
                tvMore3.setEnabled(false);
                imgMore3.setEnabled(false);
            } else {
                llMore3.setEnabled(true);
                tvMore3.setEnabled(true);
                imgMore3.setEnabled(true);
            }
        } else {
            manageSpeacilFile(enable);
        }
    }

    @Override
    public void SendMessageSelectCount(int count) {
        selectCount = count;
        if (fromBaby) {
            setEnabled(false);
            if (count > 0) {
                tvAddBabyPhoto.setEnabled(true);
            } else {
                tvAddBabyPhoto.setEnabled(false);
            }
            selectcount.setText(getString(R.string.selected)+"("+count+")");
        } else {
            if (count > 0) {
                setEnabled(true);
            } else {
                setEnabled(false);
            }
            HSFileBrowser fileBrower = mFileBrowsers.get(mViewPager.getCurrentItem());
            if (count == fileBrower.getDataCount()) {
                selectall.setText(getString(R.string.clear_all));
                isSelectAll = true;
            } else {
                selectall.setText(getString(R.string.select_all));
                isSelectAll = false;
            }

            if (fileBrower.getEdit()) {
                mTitleHeader.setVisibility(View.GONE);
                mSelectHeader.setVisibility(View.VISIBLE);
                mEditFooter.setVisibility(View.VISIBLE);
                rlDiskStatus.setVisibility(View.GONE);

                tvSort.setEnabled(false);
                setSortNotEnable();

                if (inx == 1) {
                    llNewVerticalOperation.setVisibility(View.GONE);
                    llVerticalOperation.setVisibility(View.VISIBLE);
                } else {
                    llVerticalOperation.setVisibility(View.GONE);
                    llNewVerticalOperation.setVisibility(View.VISIBLE);
                    if (HSApplication.isExport) {
                        tvCopy3.setText(getString(R.string.export));
                    } else {
                        tvCopy3.setText(getString(R.string.copy_to));
                    }
                }

                mViewPager.setScroll(false);
                fileBrower.hideDiskView();
            } else {
                if (diskStatus != null && diskStatus.equals(Constants.DISK_STATUS_ONLY_READ))
                    rlDiskStatus.setVisibility(View.VISIBLE);
            }

            // In the all-files view protected items are removed from the list, and the counter
            // leaves them out unless everything is selected: 5 selected with 2 protected reads
            // "(3)".
            if (fileBrower.getShowFileStatus() == 0) {
                filtrateProtectData(fileItemsList);
            }

            if (fileBrower.getShowFileStatus() != 0 || isSelectAll) {
                selectcount.setText(getString(R.string.selected)+"("+count+")");
            } else {
                selectcount.setText(getString(R.string.selected)+"("+(count - mirrorCount)+")");
            }
            // Images can be shared nine at a time. A tenth selection greys out the share button,
            // the same limit that shareFile enforces.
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
        // With several items selected, more and move are enabled; outside the all-files view move
        // is always off.
        if (selectCount > 1) {
            llMore3.setEnabled(true);
            tvMore3.setEnabled(true);
            imgMore3.setEnabled(true);
            imgMove3.setEnabled(true);
            tvMove3.setEnabled(true);
            llMove3.setEnabled(true);
        }
        if (inx != 0) {
            llMove3.setEnabled(false);
            imgMove3.setEnabled(false);
            tvMove3.setEnabled(false);
        }

    }

    @Override
    public void setTitle(String title) {
        if (title.equals(getString(R.string.all))) {
            llNavi.setVisibility(View.GONE);
            tvSortInNavi.setVisibility(View.GONE);
            llDiskRootPath.removeAllViews();
            mLinearTopNavi.removeAllViews();
            mTopNaviInfoStack.clear();
        } else {
            llNavi.setVisibility(View.VISIBLE);
            tvSortInNavi.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(title)) {
            int boundary = screenWidth - llRight.getWidth() * 2;
            tvTitle.setWidth(boundary);
            tvTitle.setText(title);
        }
    }

    @Override
    public void sendFilePath(HSFileItem fileItem) {
        this.fileItem = fileItem;
    }


    /**
     * 设置长按后操作状态
     *
     * @param isDataRecive 数据是否已全部加载
     */
    @Override
    public void sendAllDataIsReceive(boolean isDataRecive) {
        //可进入操作状态
        if (isDataRecive) {
            if (DialogUtil.dialog != null && DialogUtil.dialog.isShowing()) {
                DialogUtil.dialog.dismiss();
            }
            isEdit = true;
            HSApplication.isExport = true;
            tvSort.setEnabled(false);
            setSortNotEnable();
            llNewVerticalOperation.setVisibility(View.VISIBLE);
            //底部移动删除特别处理，复原操作状态
            mTitleHeader.setVisibility(View.GONE);
            mSelectHeader.setVisibility(View.VISIBLE);
            tvCopy3.setText(getString(R.string.export));
            tvMove3.setEnabled(false);
            tvMore3.setEnabled(true);
            llDelete1.setVisibility(View.GONE);
            copyLine.setVisibility(View.GONE);
            llMove1.setVisibility(View.GONE);
            moveLine.setVisibility(View.GONE);
        } else {
            //数据加载中无法操作
            DialogUtil.showCancelDialog(HSFileActivity.this, getString(R.string.data_loading), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtil.dialog.dismiss();
                }
            });
            return;
        }
    }

    /**
     * 添加到相册
     */
    private void addToAlbulm() {
        Intent intent;
        int type = judgeMoreFileType(fileItemsList);
        if (isAddedBabyPlu) {
            intent = new Intent(this, HSBabyImageAddedToAlbumActivity.class);
            intent.putExtra("OperateType", type);
        } else {
            intent = new Intent(this, HSImageAddedToAlbumActivity.class);
        }
        startActivity(intent);
    }

    /**
     * 分享文件
     */
    private void shareFile() {
        if (selectCount > 9) {
            ToastUtil.showShortToast(getString(R.string.share_limit));
            return;
        }
        boolean isH100WifiUpAndDownLoad = SharedPreferencesUtil.getInstance().isH100WifiUploadAndDownload();
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (isH100WifiUpAndDownLoad) {
            if (networkInfo != null) {
                int type = networkInfo.getType();
                switch (type) {
                    case ConnectivityManager.TYPE_MOBILE:
                        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                        builder.setTitle(mContext.getString(R.string.tip));
                        builder.setMessage(mContext.getString(R.string.transfer_net_tip));
                        builder.setPositiveButton(mContext.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getShareFile();
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                        break;
                    case ConnectivityManager.TYPE_WIFI:
                        getShareFile();
                        break;
                    default:
                        break;
                }
            }
        } else {
            getShareFile();
        }
    }

    //分享文件
    private void getShareFile() {
        //避免重复下载
        if (!isShare) {
            isShare = true;
            isCancelPicShare = false;
            totalNum = 0;
            totalSize = 0;
            switch (mDeiviceList.get(mViewPager.getCurrentItem())) {
                case R.string.w100:
                    if (fileItemsList.size() > 0) {
                        mShareFileNames = new ArrayList<>();
                        mShareFilePaths = new ArrayList<>();
                        for (int i = 0; i < fileItemsList.size(); i++) {
                            try {
                                String encodedFileName = null;  //编码后的文件路径
                                //要下载的文件的路径
                                String needDownloadFileName = fileItemsList.get(i).getFileItem().getFilePath();
                                //下载成功后的文件名
                                String fileName = FileUtil.createNewFileName(downloadDir, fileItemsList.get(i).getFileItem().getFileName());
                                // Target names are made unique within this share:
                                // FileUtil.createNewFileName is applied at least once, and again
                                // while the name is already taken.
                                do {
                                    fileName = FileUtil.createNewFileName(fileName);
                                } while (mShareFileNames.contains(fileName));
                                mShareFileNames.add(fileName);
                                try {
                                    encodedFileName = URLEncoder.encode(needDownloadFileName, "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                String url = null;
                                //生成要下载的URL
                                if (saveGateway != null && saveGateway.length() > 0) {
                                    url = saveGateway + "/rest/1.0/file?access_token=" + w100AccessToken + "&action=download&path=" + encodedFileName;
                                } else {
                                    return;
                                }
                                mShareFilePaths.add(url);
                                totalSize += fileItemsList.get(i).getFileItem().getFileSize();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (mShareFilePaths.size() > 0) {
                            // Over 100 MB the share is refused, and isShare is cleared so that
                            // another share can start.
                            if (totalSize > 100 * 1024 * 1024) {
                                isShare = false;
                                ToastUtil.showShortToast(R.string.too_large_file_tip);
                            } else {
                                showDownloadDialog(mShareFilePaths.size());
                                downloadFile();
                            }
                        } else {
                            isShare = false;
                            ToastUtil.showShortToast(R.string.select_one_file_tip);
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
                        List<HSFileItem> shareItems = new ArrayList<>();
                        for (int i = 0; i < fileItemsList.size(); i++) {
                            try {
                                String encodedFileName = null;  //编码后的文件路径
                                //要下载的文件的路径
                                String needDownloadFileName = fileItemsList.get(i).getFileItem().getFilePath();
                                //下载成功后的文件名
                                String fileName = FileUtil.createNewFileName(downloadDir, fileItemsList.get(i).getFileItem().getFileName());
                                do {
                                    fileName = FileUtil.createNewFileName(fileName);
                                } while (mShareFileNames.contains(fileName));
                                mShareFileNames.add(fileName);
                                try {
                                    encodedFileName = URLEncoder.encode(needDownloadFileName, "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                String url = null;
                                //生成要下载的URL
                                if (h100saveGateway != null && h100saveGateway.length() > 0) {
                                    url = h100saveGateway + "/rest/1.0/file?access_token=" + h100AccessToken + "&action=download&path=" + encodedFileName;
                                } else {
                                    return;
                                }
                                mShareFilePaths.add(url);
                                fileItemsList.get(i).getFileItem().setFileUrl(url);
                                shareItems.add(fileItemsList.get(i).getFileItem());
                                totalSize += fileItemsList.get(i).getFileItem().getFileSize();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (mShareFilePaths.size() > 0) {
                            if (totalSize > 100 * 1024 * 1024) {
                                isShare = false;
                                ToastUtil.showShortToast(R.string.too_large_file_tip);
                            } else {
                                // H100 shares go through ShareImageUtil with the items, each given
                                // its download URL, and its listener keeps isShare in step.
                                shareImageUtil = new ShareImageUtil(this);
                                shareImageUtil.setListener(new ShareImageUtil.onShareListener() {
                                    @Override
                                    public void onShare() {
                                        isShare = true;
                                    }

                                    @Override
                                    public void onFinish() {
                                        isShare = false;
                                    }
                                });
                                shareImageUtil.checkAll(shareItems);
                            }
                        } else {
                            isShare = false;
                            ToastUtil.showShortToast(R.string.select_one_file_tip);
                        }
                    } else {
                        isShare = false;
                        ToastUtil.showShortToast(R.string.select_no_file_tip);
                    }
                    break;
                case R.string.udisk:
                case R.string.local:
                    if (fileItemsList.size() > 0) {
                        mShareFilePaths = new ArrayList<>();
                        for (int i = 0; i < fileItemsList.size(); i++) {
                            mShareFilePaths.add(fileItemsList.get(i).getFileItem().getFilePath());
                        }
                        if (mShareFilePaths.size() > 0) {
                            ShareFileToOther(mShareFilePaths);
                        } else {
                            isShare = false;
                            ToastUtil.showShortToast(R.string.select_one_file_tip);
                        }
                    } else {
                        isShare = false;
                        ToastUtil.showShortToast(R.string.select_no_file_tip);
                    }
                    break;
            }
        } else {
            ToastUtil.showShortToast(R.string.share_cloud_file_tip);
        }
    }//从中间取消的状态

    /**
     * 分享文件到其他平台
     *
     * @param list 要分享的文件路径
     */
    private void ShareFileToOther(ArrayList<String> list) {
        if (isShare) {
            Intent intent = ShareImageUtil.makeShareIntent(list);
            Intent shareFile = Intent.createChooser(intent, getString(R.string.share));
            this.startActivity(shareFile);
            isShare = false;
        }
    }

    /**
     * 显示下载进度条
     */
    private void showDownloadDialog(int size) {
        sharePicDialog = new HSSharePicDialog(this, size);
        sharePicDialog.setCancelBtnListener(new View.OnClickListener() {//取消
            @Override
            public void onClick(View v) {
                isShare = false;
                isCancelPicShare = true;
                HSOkHttp.getInstance().cancel(HSFileActivity.this);
                sharePicDialog.dismiss();
                cancel();
            }
        });
        sharePicDialog.setRetryBtnListener(new View.OnClickListener() {//重试
            @Override
            public void onClick(View v) {
                sharePicDialog.showReDownload();
                downloadFile();
            }
        });
        sharePicDialog.show();
    }


    /**
     * 下载文件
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
     * Downloads one file to downloadDir, then starts the next one from index cloudCount +
     * failCount, so a failure does not stop the chain. With 3 files, one done and one failed,
     * index 2 is next. After a cancel it stops and cancels the requests.
     */
    private void doDownload(String url, String filename) {
        KLog.e("cym doDownload: ", url + " " + filename);
        HSOkHttp.getInstance().download(
                mContext,
                url,
                downloadDir,
                filename,
                new DownloadResponseHandler() {
                    @Override
                    public void onFinish(File downloadFile) {
                        if (downloadFile != null) {
                            KLog.e("cymdownload", "onFinish: " + downloadFile.getPath() + "size：" + downloadFile.length());
                            cloudCount++;
                            currentByte = 0;
                            fileCompleteSize += downloadFile.length();
                            mDownloadFileNames.add(downloadFile.getName());
                            mDownloadFilePaths.add(downloadFile.getAbsolutePath());
                            FileUtil.updateGallery(downloadFile.getAbsolutePath());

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
                        failCount++;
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
                });
    }

    private void sendProgress(int progress) {
        Message msg = Message.obtain();
        msg.what = REFRESH_PROGRESS;
        msg.arg1 = progress;
        mHandler.sendMessage(msg);
    }

    /*发送进度*/
    private void sendProgress(int count, long currentBytes) {

        if (totalSize == 0) return;
        int progress = Math.round(currentBytes / (float) totalSize * 100);

        progress = progress > 100 ? 100 : progress;
        Message msg = new Message();
        // This code, with percent in arg1 and success count in arg2, must stay distinct from the
        // REFRESH_PROGRESS of the single-argument overload, so the handler can tell them apart.
        msg.what = SHAREPIC;
        msg.arg1 = progress;
        msg.arg2 = count;

        mHandler.sendMessage(msg);
    }

    //以上为分享的下载处理

    /**
     * 执行保护操作
     */
    private void operateProtectFile() {
        if (fileItemsList.size() > 1 || fileItemsList.size() == 0) {
            //双备份不支持多选
            return;
        }
        if (fileItemsList.size() > 0) {
            final HSFileItem fileItem = fileItemsList.get(0).getFileItem();
            int bStatus = fileItem.getDouble_backup_status();
            switch (bStatus) {
                case 0:
                    sendProtectOneFileReq(fileItem.getFilePath());
                    break;
                case 1:
                case 5:
                    //确认后关闭该文件的保护
                    CustomDialog.Builder builder = new CustomDialog.Builder(this);
                    if (mContext != null) {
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
                    } else {
                        return;
                    }
                    break;
                case 3:
                case 7:
                    sendProtectRestroeOneFileReq(fileItem.getFilePath());
                    break;
                default:
                    //其他状态不做处理
                    break;
            }
        }
    }




    /**
     * 合并操作
     *
     * @param target_path 目标目录（客户端需要合并的目录）
     */
    private void sendProtectMergeFileReq(String target_path) {
        if (ToolUtils.isEmpty(h100saveGateway)) {
            return;
        }
        String options = null;
        try {
            options = URLEncoder.encode(target_path, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", h100AccessToken);
        params.put("action", "pair_backup");
        params.put("merge_protect_file", options);
        HSH100OKHttp.getInstance().get(h100saveGateway + "/rest/1.1/config",
                params, new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            int code = response.getInt("code");
                            if (code == 0) {
                                if (fileItemsList.size() > 0) {
                                    refresh();
                                }
                                ToastUtil.showShortToast(R.string.protect_file_restore_success);
                            } else {
                                ToastUtil.showShortToast(R.string.protect_file_restore_fail);
                            }
                            fileItemsList.clear();
                        } catch (JSONException e) {
                            fileItemsList.clear();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        if (mContext != null) {
                            fileItemsList.clear();
                            HSH100Util.responseFailureProc(mContext, errorCode);
                        }
                    }
                });
    }

    //关闭保护
    private void sendProtectCloseOneFileReq(String options) {
        if (ToolUtils.isEmpty(h100saveGateway)) {
            return;
        }
        String dest = null;
        try {
            dest = URLEncoder.encode(options, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", h100AccessToken);
        params.put("action", "pair_backup");
        params.put("remove_protect_file", dest);
        HSH100OKHttp.getInstance().get(h100saveGateway + "/rest/1.1/config",
                params, new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            int code = response.getInt("code");
                            if (code == 0) {
                                if (fileItemsList.size() > 0) {
                                    fileItemsList.get(0).getFileItem().setDouble_backup_status(0);
                                    noRequestRefresh(fileItemsList, "CloseProtectSuccess", HSFileManager.FileOperationType.DATAPROTECT);
                                }
                            } else {
                                refreshView();
                                ToastUtil.showShortToast(R.string.protect_file_close_fail);
                            }
                        } catch (JSONException e) {
                            fileItemsList.clear();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        if (mContext != null) {
                            refreshView();
                            HSH100Util.responseFailureProc(mContext, errorCode);
                        }
                    }
                });
    }


    /**
     * 打开保护请求
     */
    private void sendProtectOneFileReq(final String options) {
        if (ToolUtils.isEmpty(h100saveGateway)) {
            return;
        }
        String dest = null;
        try {
            dest = URLEncoder.encode(options, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", h100AccessToken);
        params.put("action", "pair_backup");
        params.put("set_protect_file", dest);
        HSH100OKHttp.getInstance().get(h100saveGateway + "/rest/1.1/config",
                params, new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            int code = response.getInt("code");
                            if (code == 0) {
                                noRequestRefresh(fileItemsList, "OpenProtectSuccess", HSFileManager.FileOperationType.DATAPROTECT);
                                if (fileItemsList.size() > 0) {
                                    fileItemsList.get(0).getFileItem().setDouble_backup_status(1);
                                }
                                ToastUtil.showShortToast(R.string.protect_file_start_success);
                            } else {
                                refreshView();
                                ToastUtil.showShortToast(R.string.protect_file_start_fail);
                            }
                        } catch (JSONException e) {
                            fileItemsList.clear();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        if (mContext != null) {
                            refreshView();
                            HSH100Util.responseFailureProc(mContext, errorCode);
                        }
                    }
                });
    }


    /**
     * 还原操作
     *
     * @param options 需要还原的文件
     */

    private void sendProtectRestroeOneFileReq(final String options) {
        String accessToken = ToolUtils.getH100Token();
        h100saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (ToolUtils.isEmpty(h100saveGateway)) {
            return;
        }
        String source = null;
        try {
            source = URLEncoder.encode(options, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", accessToken);
        params.put("action", "pair_backup");
        params.put("recover_protect_file", source);
        HSH100OKHttp.getInstance().get(h100saveGateway + "/rest/1.1/config",
                params, new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            int code = response.getInt("code");
                            if (code == 0) {

                                if (fileItemsList != null) {
                                    refresh();
                                    fileItemsList.clear();
                                }
                                ToastUtil.showShortToast(R.string.protect_file_restore_success);
                            } else if(code == 1){
                                // The clashing name is the last segment of the returned path.
                                if (response.getString("path") != null) {
                                    protect_restore_rename_file_path = response.getString(
                                            "path");
                                }
                                // 同名文件通过提示对话框的选择 去实现重命名 还是 合并
                                final String clashFileName = protect_restore_rename_file_path.substring(protect_restore_rename_file_path.lastIndexOf("/") + 1);
                                if (restoreDiaog == null) {
                                    restoreDiaog = new CustomDialog.Builder(mContext);
                                    restoreDiaog.setMessage(String.format(mContext.getString(R.string.protect_file_restore_tip), "", clashFileName));
                                    restoreDiaog.setCancleAble(true);
                                    restoreDiaog.setCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            dialog.dismiss();
                                            restoreDiaog = null;
                                        }
                                    });
                                    restoreDiaog.setNegativeButton(mContext.getString(
                                            R.string.protect_file_restore_rename_combin),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    // 需要合并的目录
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            sendProtectMergeFileReq(fileItemsList.get(0).getFileItem().getFilePath());
                                                        }
                                                    });
                                                    dialog.dismiss();
                                                    restoreDiaog = null;
                                                }
                                            });
                                    restoreDiaog.setPositiveButton(R.string.rename, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // 需要重命名的目录
                                            protect_rename_tag = 10001;
                                            // The original path is kept before the item is pointed
                                            // at the clashing path, because the later restore
                                            // request must name the original.
                                            protect_restore_file_path = fileItemsList.get(0).getFileItem().getFilePath();
                                            if (fileItemsList.size() > 0) {
                                                String restoredFileName = protect_restore_rename_file_path.substring(protect_restore_rename_file_path.lastIndexOf("/") + 1);
                                                fileItemsList.get(0).getFileItem().setFileName(restoredFileName);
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
                            } else {
                                fileItemsList.clear();
                                ToastUtil.showShortToast(R.string.protect_file_restore_fail);
                            }
                        } catch (JSONException e) {
                            fileItemsList.clear();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        if (mContext != null) {
                            HSH100Util.responseFailureProc(mContext, errorCode);
                            fileItemsList.clear();
                        }
                    }
                });
    }

    /**
     * 错误文件提示对话框
     *
     * @param options 出错的文件
     */
    private void getFileErrorStatusReq(final HSFileItemForOperation options) {
        if (ToolUtils.isEmpty(h100saveGateway)) {
            return;
        }
        String source = null;
        try {
            source = URLEncoder.encode(options.getFileItem().getFilePath(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", h100AccessToken);
        params.put("action", "get_fail_file");
        params.put("path", source);
        HSH100OKHttp.getInstance().get(h100saveGateway + "/rest/1.1/file",
                params, new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            int code = response.getInt("file_status");
                            final String source = response.getString("source");
                            final String dest = response.getString("dest");
                            if (restoreDiaog == null) {
                                restoreDiaog = new CustomDialog.Builder(mContext);
                            }
                            restoreDiaog.setCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    dialog.dismiss();
                                    restoreDiaog = null;
                                }
                            });
                            restoreDiaog.setCancleAble(true);
                            switch (code) {
                                // 空间不足提示，参数 "1"
                                case 101:
                                case 103:
                                case 105:
                                    restoreDiaog.setMessage(String.format(mContext.getString(R.string.protect_file_not_enough_sapce), "1"));
                                    restoreDiaog.setPositiveButton(mContext.getString(R.string.known_all_data_on_disk), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            restoreDiaog = null;
                                        }
                                    });
                                    restoreDiaog.create().show();
                                    break;
                                // 空间不足提示，参数 "2"
                                case 102:
                                case 104:
                                case 106:

                                    restoreDiaog.setMessage(String.format(mContext.getString(R.string.protect_file_not_enough_sapce), "2"));
                                    restoreDiaog.setPositiveButton(mContext.getString(R.string.known_all_data_on_disk), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            restoreDiaog = null;
                                        }
                                    });
                                    restoreDiaog.create().show();
                                    break;
                                // 同名文件，可合并或重命名，参数 "1"
                                case 107:
                                    restoreDiaog.setMessage(String.format(mContext.getString(R.string.protect_file_restore_tip), "1", source.substring(source.lastIndexOf("/") + 1)));
                                    restoreDiaog.setNegativeButton(mContext.getString(R.string.protect_file_restore_rename_combin), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    sendProtectMergeFileReq(dest);
                                                }
                                            });
                                            dialog.dismiss();
                                            restoreDiaog = null;
                                        }
                                    });
                                    restoreDiaog.setPositiveButton(R.string.rename, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The item from onFileErrorClick becomes the only
                                            // selection, pointed at source with status 0, so
                                            // rename renames the clashing file. dest is kept for
                                            // the restore that follows the rename.
                                            protect_rename_tag = 10001;
                                            fileItemsList.clear();
                                            fileItemsList.add(options);
                                            protect_restore_file_path = dest;
                                            fileItemsList.get(0).getFileItem().setFilePath(source);
                                            String restoredFileName = source.substring(source.lastIndexOf("/") + 1);
                                            fileItemsList.get(0).getFileItem().setFileName(restoredFileName);
                                            fileItemsList.get(0).getFileItem().setDouble_backup_status(0);
                                            rename();
                                            dialog.dismiss();
                                            restoreDiaog = null;
                                        }
                                    });
                                    restoreDiaog.create().show();
                                    break;
                                // 同名文件，可合并或重命名，参数 "2"
                                case 108:
                                    restoreDiaog.setMessage(String.format(mContext.getString(R.string.protect_file_restore_tip), "2", source.substring(source.lastIndexOf("/") + 1)));
                                    restoreDiaog.setNegativeButton(mContext.getString(R.string.protect_file_restore_rename_combin), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    sendProtectMergeFileReq(dest);
                                                }
                                            });
                                            dialog.dismiss();
                                            restoreDiaog = null;
                                        }
                                    });
                                    restoreDiaog.setPositiveButton(R.string.rename, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            protect_rename_tag = 10001;
                                            fileItemsList.clear();
                                            fileItemsList.add(options);
                                            protect_restore_file_path = dest;
                                            fileItemsList.get(0).getFileItem().setFilePath(source);
                                            String restoredFileName = source.substring(source.lastIndexOf("/") + 1);
                                            fileItemsList.get(0).getFileItem().setFileName(restoredFileName);
                                            fileItemsList.get(0).getFileItem().setDouble_backup_status(0);
                                            rename();
                                            dialog.dismiss();
                                            restoreDiaog = null;
                                        }
                                    });
                                    restoreDiaog.create().show();
                                    break;
                                default:
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        if (mContext != null) {
                            HSH100Util.responseFailureProc(mContext, errorCode);
                        }
                    }
                });

    }


    /**
     * Handles the more button and the items of the popup it opens. The popup is rebuilt on each
     * click, and new folder is offered only in the all-files view of R.string.w100 and
     * R.string.h100.
     */
    @OnClick(R.id.img_more)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvMultiple_choice:  //多选
                enterEditMode();
                edit();
                break;
            case R.id.img_more:           //更多弹出窗口
                currentItem = mDeiviceList.get(mViewPager.getCurrentItem());
                if (inx == 0 && currentItem == R.string.w100) {
                    ((HSWDeviceFileBrowser) mFileBrowsers.get(mViewPager.getCurrentItem())).mkDirs();
                } else if (inx == 0 && currentItem == R.string.h100) {
                    if (h100IsNewVersion) {
                        ((HSH100AllBaseBrowser) mFileBrowsers.get(mViewPager.getCurrentItem())).mkDirs();
                    } else {
                        ((HSH100FileBrowser) mFileBrowsers.get(mViewPager.getCurrentItem())).mkDirs();
                    }
                }
                View popupwindowView = getLayoutInflater().inflate(R.layout.pupuwindow_more_operate, null);
                moreOperatePop = new PopupWindow(popupwindowView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                TextView tvSendFiles = (TextView) popupwindowView.findViewById(R.id.tv_send_files);
                TextView tvTaskManage = (TextView) popupwindowView.findViewById(R.id.tv_task_manage);
                TextView tvMultipleChoice = (TextView) popupwindowView.findViewById(R.id.tvMultiple_choice);
                ImageView ivUploadFileIcon = (ImageView) popupwindowView.findViewById(R.id.img_upload_file_icon);
                TextView newFolder = (TextView) popupwindowView.findViewById(R.id.tv_createnew_folder);
                LinearLayout newFolderLayout = (LinearLayout) popupwindowView.findViewById(R.id.ll_createnew_folder);
                View folderLine = popupwindowView.findViewById(R.id.folderLine);
                tvSendFiles.setOnClickListener(this);
                tvMultipleChoice.setOnClickListener(this);
                newFolderLayout.setOnClickListener(this);
                tvTaskManage.setOnClickListener(this);
                if (inx == 0 && currentItem == R.string.h100) {
                    if (h100IsNewVersion) {
                        currentPath = ((HSH100IAllBrowser) mFileBrowsers.get(mViewPager.getCurrentItem())).getCurrentPath();
                    } else {
                        currentPath = ((HSH100FileBrowser) mFileBrowsers.get(mViewPager.getCurrentItem())).getCurrentPath();
                    }
                }
                if (inx == 0 && currentItem == R.string.w100) {
                    newFolderLayout.setVisibility(View.VISIBLE);
                    folderLine.setVisibility(View.VISIBLE);
                } else if (inx == 0 && currentItem == R.string.h100) {
                    newFolderLayout.setVisibility(View.VISIBLE);
                    folderLine.setVisibility(View.VISIBLE);
                } else {
                    newFolderLayout.setVisibility(View.GONE);
                    folderLine.setVisibility(View.GONE);
                }

                HSFileItem currentFileBean = null;
                if (HSApplication.mH100PathStack.size() > 0) {
                    currentFileBean = HSApplication.mH100PathStack.peek();
                }

                // Upload and new folder are disabled on a read-only disk, or when the top of
                // HSApplication.mH100PathStack has file_attr 4, 6 or 7 or double_backup_status 2,
                // 3, 6 or 7.
                if ((diskListBean != null && diskListBean.getStatus().equals(Constants.DISK_STATUS_ONLY_READ))
                        || (currentFileBean!=null && (currentFileBean.getFile_attr() == 4 ||
                          currentFileBean.getFile_attr() == 6 ||
                          currentFileBean.getFile_attr() == 7 ||
                          currentFileBean.getDouble_backup_status() == 2 || currentFileBean.getDouble_backup_status() == 3 || currentFileBean.getDouble_backup_status() == 6 || currentFileBean.getDouble_backup_status() == 7))) {
                    tvSendFiles.setClickable(false);
                    tvSendFiles.setEnabled(false);
                    tvSendFiles.setTextColor(getResources().getColor(R.color.grey_999999));
                    newFolderLayout.setClickable(false);
                    newFolder.setEnabled(false);
                    ivUploadFileIcon.setEnabled(false);
                    ivUploadFileIcon.setImageResource(R.mipmap.new_dis);
                    newFolder.setTextColor(getResources().getColor(R.color.grey_999999));
                } else {
                    tvSendFiles.setClickable(true);
                    tvSendFiles.setEnabled(true);
                    newFolderLayout.setClickable(true);
                    newFolder.setEnabled(true);
                    ivUploadFileIcon.setEnabled(true);
                }
                moreOperatePop.setOutsideTouchable(true);
                moreOperatePop.setFocusable(true);
                moreOperatePop.setBackgroundDrawable(new ColorDrawable(0));
                if (moreOperatePop.isShowing()) {
                    moreOperatePop.dismiss();
                } else {
                    moreOperatePop.showAsDropDown(imgMore);
                }
                break;
            case R.id.tv_send_files:
                if (moreOperatePop != null) {
                    moreOperatePop.dismiss();
                }
                UmAppUtil.onEventUpload("all_file");
                // The upload screen starts in the folder the browser shows, which is stored as the
                // default upload path. currentPath is saved per device serial number in
                // HSUploadFileManager.pathMap.
                currentItem = mDeiviceList.get(mViewPager.getCurrentItem());
                if (inx == 0) {
                    if (currentItem == R.string.w100) {
                        HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH = ((HSWDeviceFileBrowser) mFileBrowsers.get(mViewPager.getCurrentItem())).getCurrentPath();
                    } else if (currentItem == R.string.h100) {
                        if (h100IsNewVersion) {
                            HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH = ((HSH100IAllBrowser) mFileBrowsers.get(mViewPager.getCurrentItem())).getCurrentPath();
                        } else {
                            HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH = ((HSH100FileBrowser) mFileBrowsers.get(mViewPager.getCurrentItem())).getCurrentPath();
                        }
                    }
                    HSUploadFileManager.pathMap.put(HSDeviceInfo.CURRENT_SN, currentPath);
                    mPopMenu = HSUploadFileManager.getInstance().startUploadFile(this, mPopMenu, mDeiviceList, currentItem);
                } else {
                    mPopMenu = HSUploadFileManager.getInstance().startUploadFile(this, mPopMenu, mDeiviceList, currentItem);
                }
                break;
            case R.id.ll_createnew_folder:
                if (moreOperatePop != null) {
                    moreOperatePop.dismiss();
                }
                // The new folder is created under the path of the top navigation entry.
                createFolder(getCurrentPath());
                break;
            case R.id.tv_task_manage:
                if (moreOperatePop != null) {
                    moreOperatePop.dismiss();
                }
                UmAppUtil.onEventTaskManager("all_file");
                Intent intent = new Intent(HSFileActivity.this, HSTaskManagerActivity.class);
                intent.putExtra("show_task_fragent", HSApplication.CURRENT_TASK_FRAGMENT);
                startActivity(intent);
                break;
        }
    }

    /**
     *  进入编辑模式
     */
    private void enterEditMode() {
        if (moreOperatePop != null) {
            moreOperatePop.dismiss();
        }
        setEnabled(false);
        tvSort.setEnabled(false);
        setSortNotEnable();
        if (fromBaby) {
            llNewVerticalOperation.setVisibility(View.GONE);
            llBabyAddOperate.setVisibility(View.VISIBLE);
        } else {
            llNewVerticalOperation.setVisibility(View.VISIBLE);
        }

        mTitleHeader.setVisibility(View.GONE);
        mSelectHeader.setVisibility(View.VISIBLE);

        mEditFooter.setVisibility(View.VISIBLE);
        mViewPager.setScroll(false);

        mFileBrowsers.get(mViewPager.getCurrentItem()).setEdit(true);
        mFileBrowsers.get(mViewPager.getCurrentItem()).hideDiskView();

        if (diskStatus != null && diskStatus.equals(Constants.DISK_STATUS_ONLY_READ)) {
            imgMove3.setEnabled(false);
            tvMove3.setEnabled(false);
            llMove3.setEnabled(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLoadProgress(HSLoadProgressBean progress) {
        if (progress.getLoadTag().equals("load_progress")) {
            mFileBrowsers.get(mViewPager.getCurrentItem()).setLoadProgress(progress);
        }
    }

    /**
     * 触发解压任务提示
     *
     * @param key
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void decomperessTip(String key) {
        // EventBus delivers every posted String to this method, so keys that are not decompress
        // statuses return before the file item is read.
        if (key == null || !key.startsWith("decomperess_status_")) {
            return;
        }
        // The toast or dialog depends on the status key. A wrong password opens the password entry
        // again for the same archive.
        String path = DecompressManager.getInstance().getFileItem().getFilePath();
        String filename = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
        switch (key) {
            case "decomperess_status_start":
                // 开始解压
                ToastUtil.showShortToast(mContext.getString(R.string.decompress_start));
                break;
            case "decomperess_status_not_support":
                // 格式不支持
                DialogUtil.showZipButtonDialog(mContext, mContext.getString(R.string.decompress_size_file_error), "", 0);
                break;
            case "decomperess_status_error_not_space":
                // 容量不足
                DialogUtil.showZipButtonDialog(mContext, mContext.getString(R.string.decompress_error_201), "", 0);
                break;
            case "decomperess_status_overweight":
                // 压缩包过大
                DialogUtil.showZipButtonDialog(mContext, mContext.getString(R.string.decompress_task_overweight), "", 0);
                break;
            case "decomperess_status_error_password":
                // 手动密码错误
                ToastUtil.showShortToast(mContext.getString(R.string.incorrect_password));
                DialogUtil.zipEnterPassword(mContext, DecompressManager.getInstance().getFileItem());
                break;
            case "decomperess_status_error_password_auto":
                // 自动密码错误
                DialogUtil.zipEnterPassword(mContext, DecompressManager.getInstance().getFileItem());
                break;
        }
    }

    /**
     * 触发解压任务提示
     *
     * @param tip
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void decomperessTip(DecompressBean.ZipBean tip) {
        // Result of a decompress task. st 0 offers opening the result through the H100I all-files
        // browser, or closing with a reload. st -1 shows the message for error codes 200 to 204;
        // other codes show nothing. filename is the archive name between the last "/" and the last
        // ".", so "/x/arc.zip" gives "arc".
        String path = tip.getPath();
        String filename = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
        if (tip.getSt() == 0) {
            // 解压成功
            DialogUtil.ZipDialog(mContext,
                    String.format(mContext.getString(R.string.decompress_success), filename),
                    0,
                    R.string.decompress_open_now,
                    R.string.confirm,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 打开
                            mH100IAllBrowser.openZipFile(tip.getTp());
                            dialog.dismiss();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 关闭
                            refresh();
                            dialog.dismiss();
                        }
                    });
        } else if (-1 == tip.getSt()) {
            // 解压错误
            switch (tip.getEc()) {
                case 200:
                    DialogUtil.showZipButtonDialog(mContext,
                            String.format(mContext.getString(R.string.decompress_fail), filename),
                            mContext.getString(R.string.decompress_error_200), 1);
                    break;
                case 201:
                    DialogUtil.showZipButtonDialog(mContext,
                            String.format(mContext.getString(R.string.decompress_fail), filename),
                            mContext.getString(R.string.decompress_error_201), 1);
                    break;
                case 202:
                    DialogUtil.showZipButtonDialog(mContext,
                            String.format(mContext.getString(R.string.decompress_fail), filename),
                            mContext.getString(R.string.decompress_error_202), 1);
                    break;
                case 203:
                    DialogUtil.showZipButtonDialog(mContext,
                            String.format(mContext.getString(R.string.decompress_fail), filename),
                            mContext.getString(R.string.decompress_error_203), 1);
                    break;
                case 204:
                    DialogUtil.showZipButtonDialog(mContext,
                            String.format(mContext.getString(R.string.decompress_fail), filename),
                            String.format(mContext.getString(R.string.decompress_error_204),tip.getEc()), 1);
                    break;
            }
        }
    }

    @Override
    public void sendCloudPath(long path) {

    }

    @Override
    public void noDisplayed() {

    }
}
