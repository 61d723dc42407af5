package com.jalvora.histor.ui.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSLoadProgressBean;
import com.jalvora.histor.constants.Constants;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSDeleteManager;
import com.jalvora.histor.filesmodel.h100i.HSUnloadDataManager;
import com.jalvora.histor.interfaces.AllIView;
import com.jalvora.histor.interfaces.DiskBean;
import com.jalvora.histor.interfaces.IDiskMoreOnClick;
import com.jalvora.histor.interfaces.IDiskStatusChange;
import com.jalvora.histor.interfaces.IFileMoreOnClick;
import com.jalvora.histor.interfaces.IViewChange;
import com.jalvora.histor.interfaces.OnFileErrorItemClickListener;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.transferlist.internalcopy.HSUploadFileManager;
import com.jalvora.histor.transferlist.onlinedecompress.DecompressBean;
import com.jalvora.histor.transferlist.onlinedecompress.DecompressManager;
import com.jalvora.histor.ui.filebrowser.HSFileBrowser;
import com.jalvora.histor.ui.filebrowser.common.HSH100AllBaseBrowser;
import com.jalvora.histor.ui.filebrowser.h100.HSH100FileBrowser;
import com.jalvora.histor.ui.filebrowser.h100i.HSH100IAllBrowser;
import com.jalvora.histor.ui.filebrowser.w100.HSWDeviceFileBrowser;
import com.jalvora.histor.ui.view.HSViewPager;
import com.jalvora.histor.ui.view.UploadSpringPop.PopMenu;
import com.jalvora.histor.utils.DialogUtil;
import com.jalvora.histor.utils.HandlerUtils;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.UmAppUtil;
import java.util.ArrayList;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 文件浏览界面
 */
public class HSFileActivity extends Activity implements IViewChange, AllIView, IDiskStatusChange,
        View.OnClickListener, IDiskMoreOnClick, IFileMoreOnClick, OnFileErrorItemClickListener,
        HSUnloadDataManager.OnDataUpdate, HSDeleteManager.IDeleteListener, HandlerUtils.OnReceiveMessageListener {
    private Activity mContext;
    @BindView(R.id.llbabyuploadoperate)
    LinearLayout llBabyAddOperate;
    public ImageView edit;
    @BindView(R.id.llNewVerticalOperation)
    LinearLayout llNewVerticalOperation;
    @BindView(R.id.imgMore)
    ImageView imgMore;
    @BindView(2131296807)
    ImageView imgMove3;
    @BindView(2131297067)
    LinearLayout llMove3;
    @BindView(2131297862)
    TextView tvMove3;
    private Intent intent;

    public static int currentItem;

    /**
     * mFileBrowsers and mDeiviceList are both indexed by pager position, so they must stay aligned
     * with the pages. The casts below throw ClassCastException if the browser at a position is not
     * the class its device entry implies.
     */
    public ArrayList<HSFileBrowser> mFileBrowsers = new ArrayList<>();
    private PopMenu mPopMenu;
    private int inx;
    public static ArrayList<Integer> mDeiviceList;
    private View mEditFooter;
    private RelativeLayout mSelectHeader;
    private RelativeLayout mTitleHeader;
    private HSViewPager mViewPager;
    private PopupWindow moreOperatePop;
    private DiskBean diskListBean;
    private String diskStatus;//默认磁盘状态
    private TextView tvSort;
    private boolean fromBaby;
    private String currentPath;
    private boolean h100IsNewVersion;
    private HSH100IAllBrowser mH100IAllBrowser;


    /**
     * ButterKnife binds only imgMore here. The popup entries reach this method through the
     * setOnClickListener(this) calls below.
     */
    @OnClick(R.id.imgMore)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvMultiple_choice:  //多选
                enterEditMode();
                edit();
                break;
            case R.id.imgMore:           //更多弹出窗口
                // currentItem is static, so every instance shares it. It holds the string resource
                // id stored in mDeiviceList at the pager's current position, and it is compared
                // against R.string.w100 and R.string.h100 below.
                currentItem = mDeiviceList.get(mViewPager.getCurrentItem());
                // mkDirs runs on the current browser before the popup is built, and only when inx
                // is 0. For h100 the class to cast to depends on h100IsNewVersion.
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
                // currentPath is refreshed here only for h100 when inx is 0. Other pages keep
                // whatever value it already had, and that value is stored again at the upload
                // step.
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
                // An empty path stack leaves currentFileBean null, so only the disk status decides
                // whether the entries are disabled.
                if (HSApplication.mH100PathStack.size() > 0) {
                    currentFileBean = HSApplication.mH100PathStack.peek();
                }

                // A read-only disk, or certain attribute or backup-status values on the top
                // folder, disable both upload and new folder. diskListBean.getStatus() must be
                // non-null whenever the bean is set.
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
                // Outside-touchable plus focusable, together with a non-null background (here a
                // transparent ColorDrawable), let a touch outside the popup dismiss it.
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
                // moreOperatePop is null until imgMore has been tapped once.
                if (moreOperatePop != null) {
                    moreOperatePop.dismiss();
                }
                UmAppUtil.onEventUpload("all_file");
                // currentItem is re-read because the pager may have moved since the popup opened.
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
                    // The path is stored under the current device serial before startUploadFile
                    // runs.
                    HSUploadFileManager.pathMap.put(HSDeviceInfo.CURRENT_SN, currentPath);
                    // mPopMenu is passed in and replaced by the return value, so the manager
                    // decides whether to reuse the previous menu.
                    mPopMenu = HSUploadFileManager.getInstance().startUploadFile(this, mPopMenu, mDeiviceList, currentItem);
                } else {
                    mPopMenu = HSUploadFileManager.getInstance().startUploadFile(this, mPopMenu, mDeiviceList, currentItem);
                }
                break;
            case R.id.ll_createnew_folder:
                if (moreOperatePop != null) {
                    moreOperatePop.dismiss();
                }
                createFolder(getCurrentPath());
                break;
            case R.id.tv_task_manage:
                if (moreOperatePop != null) {
                    moreOperatePop.dismiss();
                }
                UmAppUtil.onEventTaskManager("all_file");
                Intent intent = new Intent(HSFileActivity.this, HSTaskManagerActivity.class);
                // Intent extras are matched by exact string, so the key must stay spelled as it
                // is.
                intent.putExtra("show_task_fragent", HSApplication.CURRENT_TASK_FRAGMENT);
                startActivity(intent);
                break;
        }
    }

    /**
     *  进入编辑模式
     */
    private void enterEditMode() {
        // The multi-choice entry lives in the popup, so the popup is closed before the layout
        // switches to edit mode.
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
        // Paging is locked so the selection stays within the one browser that setEdit(true) was
        // called on.
        mViewPager.setScroll(false);

        mFileBrowsers.get(mViewPager.getCurrentItem()).setEdit(true);
        mFileBrowsers.get(mViewPager.getCurrentItem()).hideDiskView();

        // Read-only here is taken from diskStatus, whereas the popup reads diskListBean. The move
        // controls are only disabled in this method and are not re-enabled.
        if (diskStatus != null && diskStatus.equals(Constants.DISK_STATUS_ONLY_READ)) {
            imgMove3.setEnabled(false);
            tvMove3.setEnabled(false);
            llMove3.setEnabled(false);
        }
    }

    /**
     * Main thread mode is required because the handler touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLoadProgress(HSLoadProgressBean progress) {
        // Only the "load_progress" tag is forwarded. Progress with any other tag is ignored.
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
        // EventBus delivers every posted String to this method, and the file item is read before
        // the key is checked.
        String path = DecompressManager.getInstance().getFileItem().getFilePath();
        // For example, "/a/b/data.zip" gives "data". A path with no "." throws
        // StringIndexOutOfBoundsException, because lastIndexOf returns -1.
        String filename = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
        // Keys not listed below are ignored.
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
        String path = tip.getPath();
        // This uses the same name extraction: "/x/y/pic.rar" gives "pic".
        String filename = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
        // Only 0 (success) and -1 (error) produce a dialog. Any other status shows nothing.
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
