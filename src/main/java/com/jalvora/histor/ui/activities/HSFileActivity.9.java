package com.jalvora.histor.ui.activities;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.annotation.RequiresApi;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.h100.HSFrameListBean;
import com.jalvora.histor.bean.h100.HSModeType;
import com.jalvora.histor.filesmodel.FileHelper;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSDeleteManager;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.filesmodel.common.FileServiceManager;
import com.jalvora.histor.filesmodel.h100i.HSUnloadDataManager;
import com.jalvora.histor.interfaces.AllIView;
import com.jalvora.histor.interfaces.IDiskMoreOnClick;
import com.jalvora.histor.interfaces.IDiskStatusChange;
import com.jalvora.histor.interfaces.IFileMoreOnClick;
import com.jalvora.histor.interfaces.IViewChange;
import com.jalvora.histor.interfaces.OnFileErrorItemClickListener;
import com.jalvora.histor.ui.filebrowser.HSFileBrowser;
import com.jalvora.histor.ui.filebrowser.common.HSH100AllBaseBrowser;
import com.jalvora.histor.ui.filebrowser.h100.HSH100FileBrowser;
import com.jalvora.histor.ui.filebrowser.w100.HSWDeviceFileBrowser;
import com.jalvora.histor.ui.view.HSViewPager;
import com.jalvora.histor.ui.view.RenameDialog;
import com.jalvora.histor.ui.view.SupportPopupWindow;
import com.jalvora.histor.utils.DialogUtil;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.HSW100Util;
import com.jalvora.histor.utils.HandlerUtils;
import com.jalvora.histor.utils.RegexUtil;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * File screen that pages between device browsers (local, U disk, W100, H100) and runs
 * create-folder, copy, move, cut, rename and sort actions on the current page's selection.
 */
public class HSFileActivity extends Activity implements IViewChange, AllIView,
        IDiskStatusChange, View.OnClickListener, IDiskMoreOnClick, IFileMoreOnClick, OnFileErrorItemClickListener, HSUnloadDataManager.OnDataUpdate, HSDeleteManager.IDeleteListener, HandlerUtils.OnReceiveMessageListener {

    private View sortView;
    private FileHelper fileHelper;
    HSFileItem fileItem;
    private boolean h100IsNewVersion;///h100最新版本
    private SupportPopupWindow sortPop;
    private TextView cancel;
    private TextView tvSort;
    private TextView tvSortInNavi;
    private ImageView imgSortName;
    private ImageView imgSortTime;
    private TextView tvSortName;
    private TextView tvSortTime;
    private View llSortName;
    private View llSortTime;
    private HSViewPager mViewPager;
    public ArrayList<HSFileBrowser> mFileBrowsers = new ArrayList<>();
    final List<Map<String, Object>> cloudData;

    /**
     * In copyTo, 1 to 4 pick the picture, video, music and document filters; filtrateProtectData
     * only removes items when this is 0.
     */
    private int inx;

    private int modeType;
    private List<HSFileItemForOperation> fileItemsList;

    /**
     * Maps pager position to a device string resource id; mFileBrowsers is indexed by the same
     * positions.
     */
    public static ArrayList<Integer> mDeiviceList;
    /**
     * Holds a device string resource id, not a pager position.
     */
    public static int currentItem;
    private String newName;
    private Activity mContext;
    /**
     * Number of items dropped by the last filtrateProtectData call.
     */
    private int mirrorCount;
    private Handler mHandler;
    View.OnClickListener onClickListener;


    /**
     * Removes protected items from the given list in place and counts them in mirrorCount. Only
     * inx 0 is filtered; mirrorCount is reset on every call, so other values leave it at 0.
     */
    private void filtrateProtectData(List<HSFileItemForOperation> fileItems) {
        mirrorCount = 0;
        if (inx != 0) {
            return;
        }
        for (int i = 0; i < fileItems.size(); i++) {
            HSFileItem fileItem = fileItems.get(i).getFileItem();
            // Status values 2, 3, 6 and 7 mark protected items. The same set blocks cut and rename
            // below.
            if (fileItem.getDouble_backup_status() == 2 ||
                    fileItem.getDouble_backup_status() == 3 ||
                    fileItem.getDouble_backup_status() == 7 ||
                    fileItem.getDouble_backup_status() == 6
            ) {
                fileItems.remove(i);
                // Removing an item shifts the later ones down one slot, so the index steps back to
                // re-check the item now at i. Without this, the second of two adjacent protected
                // items would stay in the list.
                i--;
                mirrorCount++;
            }
        }
    }

    /**
     * 创建文件夹
     */
    private void createFolder(final String filepath) {
        final RenameDialog reNameDialog = new RenameDialog(HSFileActivity.this, 10003);
        reNameDialog.show();
        reNameDialog.setConfirmBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newName = reNameDialog.getFilename();
                // Checks run in this order: empty, over 64 characters, matched by
                // RegexUtil.isReName, leading dot. The first failure shows its toast and keeps the
                // dialog open.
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
                // The empty check above guarantees at least one character for substring(0, 1).
                if (newName.substring(0, 1).equals(".")) {//不能以"."开头命名
                    ToastUtil.showShortToast(R.string.rename_no_point);
                    return;
                }

                // Also stores the device id in the static currentItem.
                currentItem = mDeiviceList.get(mViewPager.getCurrentItem());
                switch (currentItem) {
                    case R.string.h100:
                        FileServiceManager.getInstance(HSFileActivity.this).mkdirByH100(filepath, newName, new FileServiceManager.CreateFolderCallBack() {
                            @Override
                            public void createFolderSuccess(Object baseResult) {
                                ToastUtil.showShortToast(getString(R.string.create_folder_success));
                                // The browser on the current page must be the H100 class matching
                                // h100IsNewVersion, or the cast throws.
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
                // The dialog closes as soon as the request is sent, before its result arrives. For
                // devices other than H100 and W100 it closes without creating anything.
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
     * Starts copy, move or download of the current selection. An empty selection only shows a
     * toast; otherwise the location picker opens unless H100 data must load first.
     */
    private void copyTo(final int operation) {
        // 先判断是哪个设备

        int currentDevice = mDeiviceList.get(mViewPager.getCurrentItem());

        HSFileManager.FileOperationType fileOperationType = null;

        // Any other operation id leaves fileOperationType null, and that null is passed on to the
        // picker.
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
        // Device ids are string resource ids taken from mDeiviceList. A device not listed here
        // skips the empty-selection check.
        switch (currentDevice) {
            case R.string.local:///本地
            case R.string.w100:///W100
            case R.string.udisk:///U盘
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
                    // Values 1 to 4 map to the picture, video, music and document filters. Any
                    // other inx, including 0, leaves filterMode null.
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
                    // If the new-version H100 selection still has items whose data is not loaded,
                    // loading starts and the method returns early through b instead of opening the
                    // location picker.
                    if (!unloadDataManager.checkDataIsDone(fileItemsList)) {///判断数据是否加载完
                        // Cancelling stops the pending load, closes the dialog and calls cancel().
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

        ToolUtils.gotoFileSelectLocation(HSFileActivity.this, mDeiviceList, currentDevice, currentDevice, false, fileOperationType, 1);
    }


    /**
     * Starts a cut of the selection after checking that it holds no protected item. An empty
     * selection only shows a toast.
     */
    private void cutTo() {
        mDeiviceList.get(mViewPager.getCurrentItem()).intValue();
        if (fileItemsList.size() > 0) {

            for (int i = 0; i < fileItemsList.size(); i++) {
                if (!fileItemsList.get(i).getFileItem().isCanWrite()) {
                    // A non-writable item with a protected status aborts the whole cut, but only
                    // while the H100 preference "H100ProtectIsDoubleDisk" is true (true when
                    // unset).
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
            ToolUtils.gotoFileSelectLocation(HSFileActivity.this, mDeiviceList, mViewPager.getCurrentItem(), mViewPager.getCurrentItem(), false, HSFileManager.FileOperationType.CUT, 1);
        } else {
            ToastUtil.showShortToast(R.string.select_no_file_tip);
        }
    }

    /**
     * Opens the rename dialog for the first selected item when one item is selected. Larger or
     * empty selections only show a toast.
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
                // Only non-writable items with a protected status are refused; writable ones with
                // the same status may still be renamed.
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
            // For a device id not matched above, filename is still null when the dialog opens.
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
     * Builds the sort popup without showing it. The row views it assigns are used by the other
     * sort methods, so this must run first.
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
        // Outside-touchable plus focusable lets a tap outside or Back close the popup, which fires
        // the dismiss listener.
        sortPop.setOutsideTouchable(true);
        sortPop.setFocusable(true);
        //设置消失监听
        sortPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // However the popup closes, both sort buttons return to the grey normal look.
                tvSort.setTextColor(Color.parseColor("#919bb0"));
                Drawable drawable = getResources().getDrawable(R.mipmap.sort_g_nor);
                tvSort.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                tvSort.invalidate();

                tvSortInNavi.setTextColor(Color.parseColor("#919bb0"));
                tvSortInNavi.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.sort_g_nor), null, null, null);
                tvSortInNavi.invalidate();
            }
        });
        // Touches that no row consumes reach this listener, so tapping the wrapper's empty area
        // dismisses the popup. Returning false leaves the event unconsumed.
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
        // Shows the two sort rows in place of tvSort, then syncs their highlight with the current
        // sort.
        tvSort.setVisibility(View.GONE);
        updateSortView();
    }

    private void updateSortView() {
        //判断是否支持Model升级属性
        if (HSH100Util.isSupportVersion(mContext, "V1.26.5")) {
            HSFileManager.SortMode sortType = mFileBrowsers.get(mViewPager.getCurrentItem()).getSortMode();
            // The inactive row's arrow is reset to its default (name up, time down), so only the
            // active row shows a chosen direction.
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
            // If modeType matches neither mode, the previous selection is kept.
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
     * Re-enables icons and labels and restores the selection from the current sort state. The row
     * containers' enabled state is not touched.
     */
    private void setSortEnable() {
        imgSortName.setEnabled(true);
        imgSortTime.setEnabled(true);
        tvSortName.setEnabled(true);
        tvSortTime.setEnabled(true);
        updateSortView();
    }

    /**
     * Clears the selection as well as disabling, so a disabled panel never shows an active sort.
     */
    private void setSortNotEnable() {
        llSortName.setSelected(false);
        llSortTime.setSelected(false);
        imgSortName.setEnabled(false);
        imgSortTime.setEnabled(false);
        tvSortName.setEnabled(false);
        tvSortTime.setEnabled(false);
    }


    /**
     * EventBus delivers these on the main thread, so the browser calls and view updates below run
     * on the UI thread. Strings other than the four handled are ignored.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String event) {
        // Both disk-list events reload disks; the current page must hold the H100 browser type
        // matching h100IsNewVersion, or the cast throws.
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

}
