package com.jalvora.histor.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import butterknife.BindView;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.NaviInfo;
import com.jalvora.histor.filesmodel.FileHelper;
import com.jalvora.histor.filesmodel.HSDeleteManager;
import com.jalvora.histor.filesmodel.h100i.HSUnloadDataManager;
import com.jalvora.histor.interfaces.AllIView;
import com.jalvora.histor.interfaces.DiskBean;
import com.jalvora.histor.interfaces.IDiskMoreOnClick;
import com.jalvora.histor.interfaces.IDiskStatusChange;
import com.jalvora.histor.interfaces.IFileMoreOnClick;
import com.jalvora.histor.interfaces.IFileNavi;
import com.jalvora.histor.interfaces.IViewChange;
import com.jalvora.histor.interfaces.OnFileErrorItemClickListener;
import com.jalvora.histor.ui.filebrowser.HSFileBrowser;
import com.jalvora.histor.ui.filebrowser.HSH100ICustomBrowser;
import com.jalvora.histor.ui.filebrowser.HSVideoFileBrowser;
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
import com.jalvora.histor.ui.view.SupportPopupWindow;
import com.jalvora.histor.ui.view.UploadSpringPop.PopMenu;
import com.jalvora.histor.utils.HandlerUtils;
import com.jalvora.histor.utils.ShareImageUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * The activity registers itself as the callback for clicks, disk status, disk and file menus,
 * unload-data updates, deletion progress and handler messages. Any of these can call in while it
 * is running, so state those callbacks touch must be valid from the moment they are registered.
 */
public class HSFileActivity extends Activity implements IViewChange, AllIView, IDiskStatusChange, View.OnClickListener, IDiskMoreOnClick, IFileMoreOnClick, OnFileErrorItemClickListener, HSUnloadDataManager.OnDataUpdate, HSDeleteManager.IDeleteListener, HandlerUtils.OnReceiveMessageListener {
    private static final String TAG = "HSFileActivity";
    /**
     * These three integer codes are compared by value, so they must stay distinct from each other
     * and from any other code delivered to the same receiver.
     */
    private static final int REFRESH_PROGRESS = 44;
    private static final int PROTECT_RENAME_SUCCESS = 10001;
    private static final int SHOW_SOFTINPUT = 1001;


    /**
     * This is static, so a single value is shared by every instance of this activity. It outlives
     * any one instance and keeps its last value when the activity is created again.
     */
    public static int currentItem;
    /**
     * This code has to differ from every other request code this activity passes to
     * startActivityForResult. Otherwise results from different requests cannot be told apart.
     */
    private static final int REQUEST_CODE_FILE = 2;
    /**
     * The hex literal 0x56ce equals 22222 in decimal.
     */
    private static final int SHAREPIC = 0x56ce;
    private int screenWidth;
    private int indicatorWidth;

    @BindView(R.id.tv_add_baby_photo)
    Button tvAddBabyPhoto;

    public ImageView edit;
    private ImageView search;
    /**
     * This field is final with no initializer, so each constructor must assign it exactly once.
     * The reference cannot be replaced later, but the list's contents can still change.
     */
    final List<Map<String, Object>> cloudData;

    /**
     * These three flags start as false until they are explicitly set.
     */
    private boolean has_double_protect, has_mrrior_protect, h100IsNewVersion;
    private ImageView iv_nav_indicator;
    private boolean has_baidu_file;
    private TextView cancel;
    private View copyLine, moveLine;
    private EditText editText;
    private CustomDialog.Builder restoreDiaog;
    private SupportPopupWindow sortPop;
    private View sortView;
    private View llSortName;
    private View llSortTime;
    private ImageView imgSortName;
    private ImageView imgSortTime;
    private TextView tvSortName;
    private TextView tvSortTime;
    private TextView tvSortInNavi;
    @BindView(2131297065)
    LinearLayout llMore3;

    private LinearLayout llDiskRootPath;
    private LinearLayout linearLayout;
    private LinearLayout llNavi;

    private List<HSFileItemForOperation> fileItemsList;
    private HSFileItemForOperation curHSFileItemForOperation;
    /**
     * This is static and shared across instances like currentItem. It stays null until something
     * assigns it, so check it before iterating.
     */
    public static ArrayList<Integer> mDeiviceList;
    private View rlSortView;
    private boolean isShowMirror;
    private boolean h90Device;
    private PopupWindow moreOperatePop;
    HSFileItem fileItem;

    private TextView tvFileType;
    private TextView tvFormat;

    private HSSharePicDialog sharePicDialog;
    private int inx;
    private int bt;
    private Bundle bundle;
    private Intent intent;
    private Activity mContext;
    private ArrayList<String> mDownloadFilePaths;
    private ArrayList<String> mDownloadFileNames;
    private ArrayList<String> mShareFilePaths;
    private ArrayList<String> mShareFileNames;
    private String protect_restore_file_path;
    private String protect_restore_rename_file_path;
    private LinearLayout llCut;
    private ProgressBar progressBar;
    private FrameLayout returnTarget;
    private RelativeLayout layout_progress;
    private int fileCount;
    private String newName;
    private HSDeleteDialog delDialog;
    private boolean fromSearch;
    private int cloudCount;
    private int failCount;
    private int mirrorCount;
    /**
     * Both progress byte counters start at zero and are of type long. Totals above 2,147,483,647
     * bytes (about 2 GB) do not overflow.
     */
    private long fileCompleteSize = 0;
    private long currentByte;
    private long filetmpSize = 0;
    private FileHelper fileHelper;
    private ShareImageUtil shareImageUtil;
    private HSDeleteManager mDeleteManager;
    private LoadingDialog mLoadingDialog;
    /**
     * This is a Boolean wrapper, so it starts as null rather than false. Testing it directly, as
     * in "if (isDelCancel)", unboxes it and throws NullPointerException until it has been
     * assigned.
     */
    private Boolean isDelCancel;
    private int currentId;
    private RecyclerView recyclerView;
    private HSDirDetailDialog dirDetailDialog;
    private PopMenu mPopMenu;
    private AbsListView absListView;
    private DiskBean diskListBean;
    private HSH100IAllBrowser mH100IAllBrowser;
    private int moveTag, modeType;
    private int protect_rename_tag;
    private boolean fromTaskGlance;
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
    private String diskStatus;
    /**
     * This list is created with the object, so it is never null. Because it is public, code
     * outside this class can add or remove browsers.
     */
    public ArrayList<HSFileBrowser> mFileBrowsers = new ArrayList<>();
    private String saveGateway;
    private String w100AccessToken;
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
    private boolean fromBaby;
    private String babyAblumId;
    /**
     * This is a wrapper Boolean, like isDelCancel, so it is null until set and unboxing it earlier
     * throws.
     */
    private Boolean isSelectAll;
    /**
     * This is a wrapper Boolean and is null until set. Compare it or assign it before reading it
     * as a primitive.
     */
    private Boolean isCancelPicShare;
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
     * This list is created eagerly, so it is empty rather than null before any page view is added.
     */
    private ArrayList<View> mViews = new ArrayList<>();
    private HSViewPager mViewPager;
    PagerAdapter mPagerAdapter;

    private boolean isAddedBabyPlu = false;
    private ImageView mMusic;
    private String currentPath;

    private LinearLayout llShare, llRename, llDelete, llCopy;

    private int selectCount;
    private HorizontalScrollView mTopNaviScroll;
    private LinearLayout mLinearTopNavi;
    /**
     * This field is null until created. Once created, peek or pop on an empty Stack throws
     * EmptyStackException, so callers must check isEmpty first.
     */
    private Stack<NaviInfo> mTopNaviInfoStack;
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
    private String downloadDir;

    private int totalNum;
    private long totalSize;

    private Handler mHandler;
    private Runnable reDownload;
    View.OnClickListener onClickListener;
    IFileNavi fileNavi;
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
    private int delCount;
    private boolean isEdit;
    /**
     * This is a wrapper Boolean with the same null-until-assigned rule as isDelCancel and
     * isSelectAll.
     */
    private Boolean isShare;
    private View llCopy1;
    private ImageView imgCopy1;
    private TextView tvCopy1;
    private View llCopy2;
    private ImageView imgCopy2;
    private TextView tvCopy2;
    private ImageView imgDownload2;
    private TextView tvDownload2;

    private View llVerticalOperation;
    @BindView(2131297069)
    LinearLayout llNewVerticalOperation;
}
