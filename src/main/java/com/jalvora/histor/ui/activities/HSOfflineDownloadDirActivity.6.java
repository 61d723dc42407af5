package com.jalvora.histor.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.h100.HSFrameListBean;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.filesmodel.common.FileServiceManager;
import com.jalvora.histor.filesmodel.h100i.HSUnloadDataManager;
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
import com.jalvora.histor.ui.filebrowser.common.HSH100AllBaseBrowser;
import com.jalvora.histor.ui.filebrowser.h100.HSH100FileBrowser;
import com.jalvora.histor.ui.filebrowser.h100i.HSH100IAllBrowser;
import com.jalvora.histor.ui.filebrowser.w100.HSWDeviceFileBrowser;
import com.jalvora.histor.ui.view.HSViewPager;
import com.jalvora.histor.ui.view.RenameDialog;
import com.jalvora.histor.utils.DialogUtil;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.HSW100Util;
import com.jalvora.histor.utils.RegexUtil;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.umeng.analytics.MobclickAgent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Activity that shows one file browser page, either a directory rooted at HSApplication.TEMP_PATH
 * (inx 0) or one media category (inx 1 to 4). It also receives HSUnloadDataManager progress
 * through OnDataUpdate once copyTo starts loading the rest of a selection.
 */
public class HSOfflineDownloadDirActivity extends Activity implements IViewChange, IDiskStatusChange, View.OnClickListener, IDiskMoreOnClick, IFileMoreOnClick, IFileCloudMoreOnClick, OnFileErrorItemClickListener, HSUnloadDataManager.OnDataUpdate {

    private HSImageFileBrowser mImageFileBrowser;
    private HSMusicFileBrowser mMusicFileBrowser;
    private HSVideoFileBrowser mVideoFileBrowser;
    private HSDocFileBrowser mDocFileBrowser;
    private HSH100IAllBrowser mAllFileBrowser;
    private ArrayList<View> mViews = new ArrayList<>();
    /**
     * Kept parallel to mViews and to the pager pages. Code reads
     * mFileBrowsers.get(mViewPager.getCurrentItem()), so a browser's index must equal its page
     * position.
     */
    private ArrayList<HSFileBrowser> mFileBrowsers = new ArrayList<>(); // 所有的浏览器

    /**
     * Static, so it is shared by every instance. createFolder sets it to the R.string id of the
     * device on the current page.
     */
    public static int currentItem;

    private int inx, modeType;

    private boolean h100IsNewVersion;

    private long parentMenuId;

    private TextView tvTitle, tvFileType, tvSort;

    private HSViewPager mViewPager;

    /**
     * Holds R.string ids (w100, h100, local, udisk, ezcloud) indexed by pager position. The
     * switches in createFolder and copyTo compare against those ids.
     */
    public static ArrayList<Integer> mDeiviceList;

    public ImageView edit;
    private View llShare1, llCopy1, llMove1, llDelete1, llShare2, llCopy2, llDelete2, llAdd2, moveLine, shareLine, copyLine;
    private View lloperation, rlSortView;
    private TextView tvShare1, tvCopy1, tvMove, tvDelete1, tvShare2, tvCopy2, tvDelete2, selectall, cancel;
    private ImageView imgShare1, imgCopy1, imgMove1, imgDelete1, imgShare2, imgCopy2, imgDelete2;
    private Boolean isSelectAll;
    private List<HSFileItemForOperation> fileItemsList;
    private String newName;

    final List<Map<String, Object>> cloudData;

    View.OnClickListener onClickListener;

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
     * Needs initView1 to have run and tvTitle and mViewPager to be assigned first, since every
     * branch touches llShare1 and case 0 reads the pager. Any inx outside 0 to 4 adds no browser,
     * which leaves the list empty.
     */
    private void initData() {
        mFileBrowsers.clear();
        switch (inx) {
            case 0:
                String temp_path = HSApplication.TEMP_PATH;
                // Takes the last path segment: "/mnt/a/public" gives "public". String.split drops
                // trailing empty strings, so "/mnt/a/" gives "a".
                String name = temp_path.split("/")[temp_path.split("/").length - 1];
                // The "public" folder is titled with the localized share_space string rather than
                // its raw name.
                if ("public".equals(name))
                    mAllFileBrowser = new HSH100IAllBrowser(HSOfflineDownloadDirActivity.this, false, true, false, HSOfflineDownloadDirActivity.this.getString(R.string.share_space));
                else
                    mAllFileBrowser = new HSH100IAllBrowser(HSOfflineDownloadDirActivity.this, false, true, false, name);

                // Share stays hidden here; only the image category (inx 1) shows it.
                llShare1.setVisibility(View.GONE);

                mFileBrowsers.add(mAllFileBrowser);

                mViews.add(mAllFileBrowser.getView());
                mAllFileBrowser.setRootPath(temp_path);//这个地方设置path
                mAllFileBrowser.setBTStatue(true);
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

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Refreshes only when the sender sets isRefresh to true; a missing extra reads as false.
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

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        HSOfflineDownloadActivity.jumpToBtByClipboard(this);
        isPlayingMusic();
        // Every return to the foreground clears the selection and resets the operation bar, so a
        // selection never survives leaving the screen.
        cancel();
        setGrayView();
    }

    private void edit() {
        lloperation.setVisibility(View.VISIBLE);
        // HSApplication.isExport is global state, so the copy button label follows whatever set it
        // last.
        if (HSApplication.isExport) {
            tvCopy1.setText(getString(R.string.export));
        } else {
            tvCopy1.setText(getString(R.string.copy_to));
        }
    }

    private void selecAll() {
        // Unboxes isSelectAll, so it must be non-null before the first call. The first press
        // selects all in the current browser; the second clears it through cancel().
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

        RenameDialog reNameDialog = new RenameDialog(HSOfflineDownloadDirActivity.this, 10003);
        reNameDialog.show();
        reNameDialog.setConfirmBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newName = reNameDialog.getFilename();
                // The checks run in order: empty, longer than 64 chars, forbidden characters,
                // leading dot. Each failure returns before dismiss, so the dialog stays open for
                // correction.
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

                // substring(0, 1) is only reached because the empty check above has already run.
                if (newName.substring(0, 1).equals(".")) {
                    ToastUtil.showShortToast(R.string.rename_no_point);
                    return;
                }

                // The device is taken from the page on show when confirm is pressed, not when the
                // dialog opened.
                currentItem = mDeiviceList.get(mViewPager.getCurrentItem());

                switch (currentItem) {
                    case R.string.w100:
                        FileServiceManager.getInstance(HSOfflineDownloadDirActivity.this).mkdirByW100(currentPath, newName, new FileServiceManager.CreateFolderCallBack() {
                            @Override
                            public void createFolderSuccess(Object object) {
                                ToastUtil.showShortToast(getString(R.string.create_folder_success));
                                // Assumes the current page holds an HSWDeviceFileBrowser whenever
                                // the device is w100; any other type throws ClassCastException.
                                HSWDeviceFileBrowser f = (HSWDeviceFileBrowser) mFileBrowsers.get(mViewPager.getCurrentItem());
                                f.resetDataRefresh(object);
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
                                // h100IsNewVersion decides which browser type the current page is
                                // cast to before refreshing it with the new folder.
                                if (h100IsNewVersion) {
                                    HSH100AllBaseBrowser f = (HSH100AllBaseBrowser) mFileBrowsers.get(mViewPager.getCurrentItem());
                                    f.resetDataRefresh(object);
                                } else {
                                    HSH100FileBrowser f = (HSH100FileBrowser) mFileBrowsers.get(mViewPager.getCurrentItem());
                                    f.resetDataRefresh(object);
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
                        // The cloud call is keyed by parentMenuId, not by currentPath.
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

                // Runs right after the request is dispatched, not after its result. For local and
                // udisk it just closes the dialog with no request made.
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
        // operationType is an R.string id: copy_to, move_to or download. Any other value leaves
        // fileOperationType null when it is passed on below.
        int currentDeviceId = mDeiviceList.get(mViewPager.getCurrentItem());
        //判断要操作的文件是否为空
        switch (currentDeviceId) {
            case R.string.w100:
                // Every device refuses an empty selection. ezcloud checks cloudData, the others
                // check fileItemsList.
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
                    // A new-version h100 selection may not be fully loaded yet. If checkDataIsDone
                    // says it is incomplete, a loading dialog is shown, the rest is fetched and
                    // the method returns; the result arrives later through OnDataUpdate.
                    if (h100IsNewVersion) {

                        ArrayList<HSFrameListBean> stringArrayList = HSApplication.getInstance().getmFrameList();
                        HSFileManager.FileTypeFilter typeFilter = null;
                        // typeFilter stays null for inx 0 or any value outside 1 to 4.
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
                            unloadDataManager.setOnDataUpdate(this);
                            final List<HSFileItemForOperation> allOperationItems = HSApplication.getInstance().getAllItemForOperations();
                            // Only copy and move start a load here.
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

        ToolUtils.gotoFileSelectLocation(HSOfflineDownloadDirActivity.this, mDeiviceList, currentDeviceId, null, false, fileOperationType, 1);
    }

    /**
     * 剪切到
     */
    private void cutTo() {
        int currentDeviceId = mDeiviceList.get(mViewPager.getCurrentItem());
        // Cloud items are checked against cloudData; every other device checks fileItemsList.
        if (currentDeviceId == R.string.ezcloud) {
            if (cloudData.size() > 0) {
                ToolUtils.gotoFileSelectLocation(HSOfflineDownloadDirActivity.this, mDeiviceList, mViewPager.getCurrentItem(), null, false, HSFileManager.FileOperationType.CUT, 1);
            } else {
                ToastUtil.showShortToast(R.string.select_no_file_tip);
            }
        } else {
            if (fileItemsList.size() > 0) {
                //H100防护文件不可剪切
                boolean isOnlyDoubleDisk = false;
                // Stops at the first protected item. That item is one that is not writable, has a
                // double_backup_status of 2, 3 or 6, and is found while the
                // H100ProtectIsDoubleDisk preference is set (default true). A single such item
                // shows the tip and cancels the whole cut.
                for (int i = 0; i < fileItemsList.size(); i++) {
                    if (!fileItemsList.get(i).getFileItem().isCanWrite() && (fileItemsList.get(i).getFileItem().getDouble_backup_status() == 3
                            || fileItemsList.get(i).getFileItem().getDouble_backup_status() == 2 || fileItemsList.get(i).getFileItem().getDouble_backup_status() == 6
                            || fileItemsList.get(i).getFileItem().getDouble_backup_status() == 6)) {
                        // The preference is read only once a matching item is found. When it is
                        // false, protected items are cut like any other.
                        boolean isDoubleBackupMode = (boolean) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), "H100ProtectIsDoubleDisk", true);
                        if (isDoubleBackupMode) {
                            isOnlyDoubleDisk = true;
                            ToastUtil.showShortToast(R.string.protect_file_cannot_cut_tip);
                            break;
                        }
                    }
                }
                if (!isOnlyDoubleDisk) {
                    ToolUtils.gotoFileSelectLocation(HSOfflineDownloadDirActivity.this, mDeiviceList, mViewPager.getCurrentItem(), null, false, HSFileManager.FileOperationType.CUT, 1);
                }
            } else {
                ToastUtil.showShortToast(R.string.select_no_file_tip);
            }
        }
    }
}
