package com.jalvora.histor.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import butterknife.BindView;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.filesmodel.FileHelper;
import com.jalvora.histor.filesmodel.HSCloudFileOperationHelper;
import com.jalvora.histor.filesmodel.h100i.HSUnloadDataManager;
import com.jalvora.histor.interfaces.DiskBean;
import com.jalvora.histor.interfaces.IDiskMoreOnClick;
import com.jalvora.histor.interfaces.IDiskStatusChange;
import com.jalvora.histor.interfaces.IFileCloudMoreOnClick;
import com.jalvora.histor.interfaces.IFileMoreOnClick;
import com.jalvora.histor.interfaces.IViewChange;
import com.jalvora.histor.interfaces.OnFileErrorItemClickListener;
import com.jalvora.histor.ui.filebrowser.HSDocFileBrowser;
import com.jalvora.histor.ui.filebrowser.HSFileBrowser;
import com.jalvora.histor.ui.filebrowser.HSImageFileBrowser;
import com.jalvora.histor.ui.filebrowser.HSMusicFileBrowser;
import com.jalvora.histor.ui.filebrowser.HSVideoFileBrowser;
import com.jalvora.histor.ui.filebrowser.h100i.HSH100IAllBrowser;
import com.jalvora.histor.ui.view.CustomDialog;
import com.jalvora.histor.ui.view.HSDeleteDialog;
import com.jalvora.histor.ui.view.HSDirDetailDialog;
import com.jalvora.histor.ui.view.HSSharePicDialog;
import com.jalvora.histor.ui.view.HSViewPager;
import com.jalvora.histor.ui.view.LoadingDialog;
import com.jalvora.histor.ui.view.SupportPopupWindow;
import com.jalvora.histor.ui.view.UploadSpringPop.PopMenu;
import com.jalvora.histor.utils.ShareImageUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HSOfflineDownloadDirActivity extends Activity implements IViewChange, IDiskStatusChange, View.OnClickListener
        , IDiskMoreOnClick, IFileMoreOnClick,IFileCloudMoreOnClick, OnFileErrorItemClickListener, HSUnloadDataManager.OnDataUpdate {
    /**
     * The int codes declared here (2, 1001, 44, 222222, 333333, 22222, 10001) are all distinct. A
     * new code should avoid these values so a switch over them can still tell every case apart.
     */
    private static final int REQUEST_CODE_FILE = 2;
    private final static String TAG = "HSOfflineDownloadDirActivity";
    private static final int SHOW_SOFTINPUT = 1001;//show soft input
    private static final int REFRESH_PROGRESS = 44;
    private static final int REFRESH_DELETE_PROGRESS = 222222;
    private static final int REFRESH_DELETE_FAILED = 333333;
    private static final int SHAREPIC = 22222;
    /**
     * Static, so this value is shared by every instance of the activity and outlives a finished
     * one. Opening a second instance overwrites it for both.
     */
    public  static int currentItem;
    public static ArrayList<Integer> mDeiviceList;
    /**
     * ButterKnife cannot inject private fields, so this one stays package-private. It is null
     * until binding has run for this activity.
     */
    @BindView(2131297256)
    ImageView imgMore;
    private View rlSortView;
    private View sortView;
    private TextView tvSort;
    private RecyclerView recyclerView;
    private RelativeLayout layout_progress;
    /**
     * Created with the instance, so it is never null but starts empty. mFileBrowsers is set up the
     * same way.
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
    private int currentId;
    private String newName;
    private boolean newVersion = false;
    private String currentPath;
    private int selectCount, fileCount;
    private List<HSFileItemForOperation> fileItemsList,deletedList;
    private HSFileItemForOperation curHSFileItemForOperation;
    private long totalSize;
    private FileHelper fileHelper;
    HSFileItem fileItem;
    private ProgressBar progressBar;
    private View llRight;
    private ImageView imgShare1,imgCopy1, imgDelete1,imgDelete2,imgMove1,imgShare2,imgCopy2;
    private boolean h100IsNewVersion;
    private SupportPopupWindow sortPop;       //排序弹窗视图
    private boolean has_double_protect, has_mrrior_protect;
    private String protect_restore_file_path, protect_restore_rename_file_path;
    private int protect_rename_tag;
    private static final int PROTECT_RENAME_SUCCESS=10001;
    private String saveGateway, downloadDir, h100saveGateway, h100AccessToken, w100AccessToken;
    /**
     * Static lists are shared by every instance of this activity and keep their entries after it
     * is destroyed. Anything added stays and carries into the next use unless it is cleared.
     */
    static List<Map<String, String>> deleteParamsW100 = new ArrayList<>();
    static List<Map<String, String>> deleteParamsH100 = new ArrayList<>();
    private String diskStatus;
    private DiskBean diskListBean;
    final List<Map<String,Object>> cloudData;
    /**
     * Boxed Booleans start as null, so testing one in an if before it is assigned throws a
     * NullPointerException. The same holds for isDelCancel and isCancelPicShare.
     */
    private Boolean isSelectAll,isShare;
    private LoadingDialog mLoadingDialog;
    private FrameLayout returnTarget;
    private int failCount, cloudCount;
    private long filetmpSize;
    /**
     * Kept as long because an int count overflows past 2,147,483,647, about 2 GiB.
     */
    private long currentByte;
    private Map<Integer, Integer> gridFirstScreenCount;
    private Map<Integer,Integer> gridScrolledCount;
    private boolean isEdit;
    private HSDeleteDialog delDialog;
    private Boolean isDelCancel;
    private Dialog mDialog;
    private ShareImageUtil shareUtil;
    private int modeType;   //mode
    private AbsListView absListView;
    private Bundle mReenterState;
    private int  bt;
    private int inx;
    private long parentMenuId;
    private AlertDialog mOperationDialog ;
    private int delCount;
    private CustomDialog.Builder restoreDiaog;
    private int moveTag;
    private int totalNum;  //totalNum
    private HSCloudFileOperationHelper cloudFileOperationHelper;
    private ArrayList<String> mShareFileNames;
    private ArrayList<String> mShareFilePaths;
    private ArrayList<String> mDownloadFileNames;
    private ArrayList<String> mDownloadFilePaths;
    private PopupWindow moreOperatePop;
    private int totalDeleteW100, delCountW100, delFailCount;

    private Handler mHandler;
    View.OnClickListener onClickListener;
    private PopMenu mPopMenu;
    PagerAdapter mPagerAdapter; //pageradapter
    private Boolean isCancelPicShare;
    private long fileCompleteSize;
}
