package com.jalvora.histor.ui.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.h100.HSFrameListBean;
import com.jalvora.histor.filesmodel.FileHelper;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSDeleteManager;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.filesmodel.h100i.HSUnloadDataManager;
import com.jalvora.histor.interfaces.AllIView;
import com.jalvora.histor.interfaces.IDiskMoreOnClick;
import com.jalvora.histor.interfaces.IDiskStatusChange;
import com.jalvora.histor.interfaces.IFileMoreOnClick;
import com.jalvora.histor.interfaces.IViewChange;
import com.jalvora.histor.interfaces.OnFileErrorItemClickListener;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.ui.filebrowser.HSFileBrowser;
import com.jalvora.histor.ui.filebrowser.HSVideoFileBrowser;
import com.jalvora.histor.ui.view.CustomDialog;
import com.jalvora.histor.ui.view.HSDeleteDialog;
import com.jalvora.histor.ui.view.HSViewPager;
import com.jalvora.histor.utils.DialogUtil;
import com.jalvora.histor.utils.HandlerUtils;
import com.jalvora.histor.utils.JalvoraSharedPreference;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HSFileActivity extends Activity implements IViewChange, AllIView, IDiskStatusChange,
        View.OnClickListener, IDiskMoreOnClick, IFileMoreOnClick, OnFileErrorItemClickListener, HSUnloadDataManager.OnDataUpdate, HSDeleteManager.IDeleteListener, HandlerUtils.OnReceiveMessageListener {
    /**
     * Static and indexed by pager position; entries are string resource ids such as R.string.h100,
     * aligned with mFileBrowsers.
     */
    public static ArrayList<Integer> mDeiviceList;
    public ArrayList<HSFileBrowser> mFileBrowsers = new ArrayList<>();
    private FileHelper fileHelper;
    private RelativeLayout layout_progress;
    HSFileItem fileItem;

    private Handler mHandler;
    private HSViewPager mViewPager;
    private TextView tvSort;
    private RelativeLayout mTitleHeader;
    private RelativeLayout mSelectHeader;
    private TextView selectall;
    private Boolean isSelectAll, isShare;
    private View llVerticalOperation;
    private View mEditFooter;
    private ImageView mCancel;
    private TextView cancel;
    @BindView(R.id.llNewVerticalOperation)
    LinearLayout llNewVerticalOperation;
    private HSVideoFileBrowser mVideoFileBrowser;
    private List<HSFileItemForOperation> fileItemsList;
    final List<Map<String, Object>> cloudData;
    private boolean isEdit;
    private int modeType;
    private boolean h100IsNewVersion;
    /**
     * Selects the file-type filter for the h100 delete path; see deleteFile.
     */
    private int inx;

    private HSDeleteManager mDeleteManager;
    private HSDeleteDialog delDialog;
    private Boolean isDelCancel;
    private Activity mContext;
    private boolean has_double_protect;
    private boolean has_mrrior_protect;
    private boolean has_baidu_file;
    private boolean fromTaskGlance;
    private boolean fromSearch;

    private void deleteFile() {
        if (cloudData.size() <= 0 && fileItemsList.size() <= 0) {
            ToolUtils.showToast(this, getString(R.string.delete_no_file_tip), 500);
            return;
        }
        //判断是否管理员账号
        final String identity = (String) SharedPreferencesUtil.getParam(this, "identity", "");
        int mDeiviceNmae = mDeiviceList.get(mViewPager.getCurrentItem());
        // Only identity "0" may delete on w100; any other identity gets a dialog whose single
        // button leaves edit mode.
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
                        // The has_* flags are fields and are not cleared by findDeleteFileKind, so
                        // each dialog button resets them; otherwise the next delete would show the
                        // protected-file prompt even for an unprotected selection.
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
                        // Protected items are already gone, so an empty list here means only cloud
                        // data was selected; the view is reset instead of deleting.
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
                        // On a new-version h100, items in the selection may not be fully loaded;
                        // checkDataIsDone decides whether they must be fetched first.
                        if (mDeiviceList.get(mViewPager.getCurrentItem()) == R.string.h100 && h100IsNewVersion) {
                            ArrayList<HSFrameListBean> frameListBeans = HSApplication.getInstance().getmFrameList();
                            HSFileManager.FileTypeFilter fileTypeFilter = null;
                            // inx 1 to 4 picks picture, video, music or document; any other value
                            // leaves the filter null.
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
                            // The delete continues later through the OnDataUpdate callback
                            // registered on this activity; the loading dialog's cancel stops the
                            // update and clears the selection.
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

    private void findDeleteFileKind() {
        int status = mFileBrowsers.get(mViewPager.getCurrentItem()).getShowFileStatus();
        // With show status 0, non-writable items in backup states 2, 3, 6 or 7 are dropped first
        // without setting any flag, so they never trigger the protected-file dialog.
        if (status == 0) {
            for (int j = 0; j < fileItemsList.size(); j++) {
                HSFileItem fileItem = fileItemsList.get(j).getFileItem();
                // Entries without a file item are kept in the selection.
                if (fileItem != null) {
                    if (!fileItem.isCanWrite() && (fileItem.getDouble_backup_status() == 2 || fileItem.getDouble_backup_status() == 3 || fileItem.getDouble_backup_status() == 6
                            || fileItem.getDouble_backup_status() == 7)) {
                        fileItemsList.remove(j);
                        j--;
                    }
                }
            }
        }
        // Second pass over the selection: items it removes set has_mrrior_protect, and the index
        // is stepped back after each removal so the element shifted into slot i is still checked.
        for (int i = 0; i < fileItemsList.size(); i++) {

            HSFileItem fileItem = fileItemsList.get(i).getFileItem();
            if (fileItem != null) {
                // Grouping matters here: the isCanWrite test applies only to the backup-status and
                // attribute list, so an item with file_attr 6 is removed even when it is writable.
                if (!fileItem.isCanWrite() && (fileItem.getDouble_backup_status() == 2 || fileItem.getDouble_backup_status() == 3 || fileItem.getDouble_backup_status() == 6
                        || fileItem.getDouble_backup_status() == 7
                        || fileItem.getFile_attr() == 1 || fileItem.getFile_attr() == 3 || fileItem.getFile_attr() == 11 || fileItem.getFile_attr() == 5 || fileItem.getFile_attr() == 12) || fileItem.getFile_attr() == 6) {
                    fileItemsList.remove(i);
                    i--;
                    has_mrrior_protect = true;
                } else if (!fileItem.isCanWrite() && fileItem.getDouble_backup_status() == 1) {
                    has_double_protect = true;
                }
                // Directories with file_attr 14 are also dropped, and has_baidu_file is set.
                if (fileItem.isDirectory() && fileItem.getFile_attr() == 14) {
                    has_baidu_file = true;
                    fileItemsList.remove(i);
                    i--;
                }
            }
        }

    }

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

    private void doDeleteFile(DialogInterface dialogInterface) {
        // The manager is created once and reused; the listener is registered only when it is
        // created.
        if (mDeleteManager == null) {
            mDeleteManager = new HSDeleteManager(mContext);
            mDeleteManager.setDeleteListener(this);
        }
        // The cancel flag is reset on every run so a cancel from an earlier delete does not stop
        // this one.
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
                // The cancel button stops work per device: the local and udisk paths close the
                // FileHelper in use, while w100 and h100 cancel the HTTP requests tagged with this
                // activity.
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
        // mDeiviceList holds string resource ids, one per pager page, so the current page's id
        // selects the delete path.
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
                // Only the first selected item's write state is checked, so the list must not be
                // empty here.
                boolean canWriteState = fileItemsList.get(0).getFileItem().isCanWrite();
                // From Lollipop on, a non-writable udisk needs a stored disk URI before deleting.
                if (!canWriteState && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    //先验证有没有sd卡的权限，没有就先提示一下
                    String diskUri = JalvoraSharedPreference.getInstance().getDiskUri();
                    // Without a stored URI, permission is requested with code 5003 and the method
                    // returns without dismissing the dialog.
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

    private void deleteLocalFile() {
        // A new FileHelper is built for every delete; the cancel handler reads the field at click
        // time, so it closes this helper.
        fileHelper = new FileHelper(HSFileActivity.this, fileItemsList, mHandler);
        // The video browser is marked as deleting and shows loading before the delete starts.
        if (mVideoFileBrowser != null && mVideoFileBrowser.mfileTypeFilter == HSFileManager.FileTypeFilter.VIDEO) {
            mVideoFileBrowser.isInDeleting = true;
            mVideoFileBrowser.loadStart();
        }
        fileHelper.beginDelete();
        if (delDialog.isShowing()) {
            // The progress dialog starts at 0 of the number of items left after protected ones
            // were removed.
            delDialog.updateDelCount(0, fileItemsList.size());
        }
    }

    /**
     * Leaves edit mode and hands the finished operation's files and target path to the current
     * browser instead of reloading it.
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
     * Leaves edit mode and reloads the current browser, then shows the disk view only at the root.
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
     * Leaves selection mode only; unlike refresh, it keeps isEdit, the sort state and
     * llVerticalOperation as they are.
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
     * Besides leaving edit mode, this clears the app-wide selected items, cloud data and export
     * flag.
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
        // The disk view comes back only at the root and only when the screen was not opened from
        // task glance or search.
        if (mFileBrowsers.get(mViewPager.getCurrentItem()).isRoot() && !fromTaskGlance && !fromSearch) {
            mFileBrowsers.get(mViewPager.getCurrentItem()).showDiskView();
        } else {
            mFileBrowsers.get(mViewPager.getCurrentItem()).hideDiskView();
        }
    }

}
