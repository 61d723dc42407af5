package com.jalvora.histor.ui.activities;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.filesmodel.FileHelper;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.filesmodel.h100.DiskManager;
import com.jalvora.histor.filesmodel.h100i.HSUnloadDataManager;
import com.jalvora.histor.interfaces.DiskBean;
import com.jalvora.histor.interfaces.IDiskMoreOnClick;
import com.jalvora.histor.interfaces.IDiskStatusChange;
import com.jalvora.histor.interfaces.IFileCloudMoreOnClick;
import com.jalvora.histor.interfaces.IFileMoreOnClick;
import com.jalvora.histor.interfaces.IViewChange;
import com.jalvora.histor.interfaces.OnFileErrorItemClickListener;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.filebrowser.HSFileBrowser;
import com.jalvora.histor.ui.filebrowser.common.HSH100AllBaseBrowser;
import com.jalvora.histor.ui.filebrowser.h100.HSH100FileBrowser;
import com.jalvora.histor.ui.view.HSViewPager;
import com.jalvora.histor.ui.view.RenameDialog;
import com.jalvora.histor.ui.view.SupportPopupWindow;
import com.jalvora.histor.utils.DialogUtil;
import com.jalvora.histor.utils.FileUtil;
import com.jalvora.histor.utils.HSW100Util;
import com.jalvora.histor.utils.JalvoraSharedPreference;
import com.jalvora.histor.utils.RegexUtil;
import com.jalvora.histor.utils.ToastUtil;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class HSOfflineDownloadDirActivity extends Activity implements IViewChange, IDiskStatusChange,
        View.OnClickListener, IDiskMoreOnClick, IFileMoreOnClick, IFileCloudMoreOnClick, OnFileErrorItemClickListener,
        HSUnloadDataManager.OnDataUpdate {
    private HSViewPager mViewPager;
    private ArrayList<HSFileBrowser> mFileBrowsers = new ArrayList<>();

    public static ArrayList<Integer> mDeiviceList;

    private RelativeLayout mTitleHeader;
    private RelativeLayout mSelectHeader;
    private Handler mHandler;
    private DiskBean diskListBean;
    private List<HSFileItemForOperation> fileItemsList;
    private String saveGateway;
    private String w100AccessToken;
    private String newName;
    private FileHelper fileHelper;
    private String h100saveGateway;
    private boolean h100IsNewVersion;
    private TextView tvSort;//排序
    private View lloperation;//复制,移动,删除布局
    private TextView tvCopy1;//复制
    private View llMove1;//移动
    private View llDelete1;//删除
    private SupportPopupWindow sortPop;//排序弹窗
    private View sortView;//排序布局
    private View llSortName1;//名称
    private View llSortTime1;//时间
    private View copyLine;
    private View moveLine;
    private Map<Integer, Integer> gridFirstScreenCount;
    private Map<Integer, Integer> gridScrolledCount;

    private AbsListView absListView;
    private RecyclerView recyclerView;
    private boolean isEdit;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String message) {
        // Every branch casts the current page's browser to the H100 browser type that matches
        // h100IsNewVersion, so that browser must be of the matching type.
        if (message.equals(HSApplication.EJECT_SUCCESS_REFRESH)) {
            if (h100IsNewVersion) {
                ((HSH100AllBaseBrowser) mFileBrowsers.get(mViewPager.getCurrentItem())).loadDiskData();
            } else {
                ((HSH100FileBrowser) mFileBrowsers.get(mViewPager.getCurrentItem())).loadDiskData();
            }
        } else if (message.equals(HSApplication.REFRESH_DATA)) {
            refresh();
        } else if (message.equals(HSApplication.REFRESH_DISK_LIST_DATA)) {
            if (h100IsNewVersion) {
                ((HSH100AllBaseBrowser) mFileBrowsers.get(mViewPager.getCurrentItem())).loadDiskData();
            } else {
                ((HSH100FileBrowser) mFileBrowsers.get(mViewPager.getCurrentItem())).loadDiskData();
            }
        } else if (message.equals(HSApplication.REFRESH_DISK_LIST_WITHOUT_DATA)) {
            if (h100IsNewVersion) {
                ((HSH100AllBaseBrowser) mFileBrowsers.get(mViewPager.getCurrentItem())).showDiskView();
            } else {
                ((HSH100FileBrowser) mFileBrowsers.get(mViewPager.getCurrentItem())).showDiskView();
            }
        }
    }

    final List<Map<String, Object>> cloudData;

    private void rename() {
        boolean isFolder = false;
        // One selected item in either list is enough to open the rename dialog. The size checks
        // run in this order, so a count of 1 in one list is acted on before a larger count in the
        // other.
        if (cloudData.size() == 1 || fileItemsList.size() == 1) {
            String fileName = null;
            // mDeiviceList maps the current page index to a device string resource id, which picks
            // the branch.
            if (mDeiviceList.get(mViewPager.getCurrentItem()) == R.string.ezcloud) {
                fileName = cloudData.get(0).get("name").toString();
                // For a cloud entry, menuFileType 1 marks a folder. The W100 and H100 branches
                // leave isFolder false.
                if (Integer.valueOf(cloudData.get(0).get("menuFileType").toString()) == 1) {
                    isFolder = true;
                }
            } else if (mDeiviceList.get(mViewPager.getCurrentItem()) == R.string.w100) {
                fileHelper = new FileHelper(HSOfflineDownloadDirActivity.this, fileItemsList.get(0),
                        mHandler);
                fileName = fileItemsList.get(0).getFileItem().getFileName();
            } else if (mDeiviceList.get(mViewPager.getCurrentItem()) == R.string.h100) {
                // A non-writable H100 file with one of these double backup states cannot be
                // renamed. A toast is shown and no dialog opens.
                if (!fileItemsList.get(0).getFileItem().isCanWrite() && (fileItemsList.get(0).getFileItem().getDouble_backup_status() == 2
                        || fileItemsList.get(0).getFileItem().getDouble_backup_status() == 3
                        || fileItemsList.get(0).getFileItem().getDouble_backup_status() == 6
                        || fileItemsList.get(0).getFileItem().getDouble_backup_status() == 7)) {
                    ToastUtil.showShortToast(R.string.protect_file_cannot_write_tip);
                    return;
                }
                fileHelper = new FileHelper(HSOfflineDownloadDirActivity.this, fileItemsList.get(0), mHandler);
                fileName = fileItemsList.get(0).getFileItem().getFileName();
            } else if (mDeiviceList.get(mViewPager.getCurrentItem()) == R.string.local
                    || mDeiviceList.get(mViewPager.getCurrentItem()) == R.string.udisk) {
                // Local and USB disk entries need a FileHelper, because the dialog's confirm
                // handler renames through it.
                this.fileHelper = new FileHelper(HSOfflineDownloadDirActivity.this, fileItemsList.get(0), mHandler);
                isFolder = fileItemsList.get(0).getFileItem().isDirectory();
                fileName = fileItemsList.get(0).getFileItem().getFileName();
            }
            renameFileDialog(isFolder, fileName);
        } else if (cloudData.size() > 1 || fileItemsList.size() > 1) {
            ToastUtil.showShortToast(R.string.rename_one_file_tip);
        } else if (cloudData.size() == 0 || fileItemsList.size() == 0) {
            ToastUtil.showShortToast(R.string.select_no_file_tip);
        }
    }

    private void showSortPop() {
        // A new content view and popup are built on every call. This only prepares the popup and
        // does not show it.
        sortView = getLayoutInflater().inflate(R.layout.popuwindow_sort, null);
        llSortName1 = (View) sortView.findViewById(R.id.llSortName);// 名称
        llSortTime1 = (View) sortView.findViewById(R.id.llSortTime);// 时间
        llSortName1.setOnClickListener(onClickListener);
        llSortTime1.setOnClickListener(onClickListener);
        // 建立 PopupWindow 对象
        sortPop = new SupportPopupWindow(sortView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sortPop.setOutsideTouchable(true);
        sortPop.setFocusable(true);
        // Touching the popup content dismisses it. Returning false lets the touch still reach the
        // child click listeners.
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

    View.OnClickListener onClickListener;

    private void formatOnlyReadDisk(final View view) {
        DialogUtil
                .DiskFormatDialog(
                        HSOfflineDownloadDirActivity.this, R.string.disk_format, getString(R.string.confirm_format_disk_message), R.string.export, R.string.format,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogUtil.dialog.dismiss();
                                // The pressed button is identified by comparing its label with the
                                // export and format strings, so the button texts must match those
                                // resources exactly.
                                String text = ((TextView) v).getText().toString();
                                if (getString(R.string.export).equals(text)) {
                                    exportData();
                                } else if (getString(R.string.format).equals(text)) {
                                    ((TextView) view.findViewById(R.id.tv_label)).setText(R.string.formatting);
                                    DiskManager.getInstance().formatDiskOnList(HSOfflineDownloadDirActivity.this, diskListBean);
                                }
                            }
                        });
    }

    /**
     * Switches the selection header into export mode. Copy is relabelled as export, move and
     * delete and their dividers are hidden, and sorting is disabled. The global export flag is set
     * as well.
     */
    private void exportData() {
        isEdit = true;
        HSApplication.isExport = true;
        tvSort.setEnabled(false);
        lloperation.setVisibility(View.VISIBLE);
        mTitleHeader.setVisibility(View.GONE);
        mSelectHeader.setVisibility(View.VISIBLE);
        tvCopy1.setText(getString(R.string.export));
        llMove1.setVisibility(View.GONE);
        llDelete1.setVisibility(View.GONE);
        copyLine.setVisibility(View.GONE);
        moveLine.setVisibility(View.GONE);
    }

    /**
     * Uses reflection to reach AbsListView's private fling runnable and end a fling in progress.
     * Nothing is done when no fling is running. If the field or inner class cannot be found or
     * invoked on a given platform version, the exception is swallowed and the call has no effect.
     */
    private void stopAbsListViewScroll(AbsListView view) {
        try {
            Field f = AbsListView.class.getDeclaredField("mFlingRunnable");
            f.setAccessible(true);
            Object flingRunnable = f.get(view);
            if (flingRunnable != null) {
                Method m = Class.forName("android.widget.AbsListView$FlingRunnable").getDeclaredMethod("endFling");
                m.setAccessible(true);
                m.invoke(flingRunnable);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The list lookup is lazy: it runs on a touch only while neither a list nor a RecyclerView is
     * tracked. The event is always passed on to super, never consumed here.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (absListView == null && recyclerView == null) {
            findVisibleAbsListView();
        }
        return super.dispatchTouchEvent(ev);
    }

    private void findVisibleAbsListView() {
        findVisibleAbsListView((ViewGroup) mFileBrowsers.get(mViewPager.getCurrentItem()).getView());
    }

    /**
     * Depth-first search for the first visible AbsListView that has at least one item. The
     * RecyclerView is only kept in grid mode and is cleared otherwise.
     */
    private void findVisibleAbsListView(ViewGroup parent) {
        int currItem = mViewPager.getCurrentItem();
        if (mFileBrowsers.get(currItem).getViewMode() == HSFileManager.ViewMode.GRIDVIEW) {
            recyclerView = mFileBrowsers.get(currItem).getRecyclerView();
        } else {
            recyclerView = null;
        }

        // Detach the scroll listener from the previously tracked list before searching, so a list
        // from another page no longer reports scrolls here.
        if (absListView != null) {
            absListView.setOnScrollListener(null);
            absListView = null;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            // Stop as soon as a list has been found, whether at this level or by a recursive call
            // on an earlier child.
            if (absListView != null) {
                return;
            }
            View v = parent.getChildAt(i);
            if (v instanceof AbsListView) {
                int visibility = v.getVisibility();
                // Only the list's own visibility and its direct parent's visibility are checked.
                int parentVisibility = parent.getVisibility();
                if (visibility != View.VISIBLE || parentVisibility != View.VISIBLE) {
                    continue;
                }
                AbsListView lv = (AbsListView) v;

                // only a list that actually has items is tracked
                if (lv.getAdapter() == null || lv.getAdapter().getCount() == 0) {
                    continue;
                }

                absListView = (AbsListView) v;
            } else if (v instanceof ViewGroup) {
                findVisibleAbsListView((ViewGroup) v);
            }
        }
    }

    private void resetGridMap(int firstVisiblePosition) {
        // Drops the cached grid counts stored under this first visible position.
        gridFirstScreenCount.remove(firstVisiblePosition);
        gridScrolledCount.remove(firstVisiblePosition);
    }

    private void renameFileDialog(boolean isDirectory, final String fileName) {

        final RenameDialog builder = new RenameDialog(this, isDirectory, fileName, 10002);
        builder.show();
        builder.setConfirmBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newName = builder.getFilename();
                if (TextUtils.isEmpty(newName)) {
                    ToastUtil.showShortToast(R.string.name_not_null);
                    return;
                } else if (newName.length() > 64) {
                    ToastUtil.showShortToast(R.string.tip_rename);
                    return;
                } else if (RegexUtil.isReName(newName)) {
                    ToastUtil.showShortToast(getString(R.string.name_tip) + RegexUtil.rename);
                    return;
                } else if (newName.substring(0, 1).equals(".")) {
                    ToastUtil.showShortToast(R.string.rename_no_point);
                    return;
                }
                switch (mDeiviceList.get(mViewPager.getCurrentItem())) {
                    case R.string.ezcloud:
                        renameCloudFile(newName);
                        break;
                    case R.string.w100:
                        // The base name without extension is compared with the typed name. When
                        // they match, or when no gateway is set, the handler returns before
                        // dismiss(), so the dialog stays open.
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
                    case R.string.local:
                        fileHelper.rename(newName, false);
                        break;
                    case R.string.udisk:
                        // From LOLLIPOP on, a USB disk rename needs the stored disk URI and passes
                        // true. Without the URI, permission is requested and nothing is renamed.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (JalvoraSharedPreference.getInstance().getDiskUri() != null) {
                                fileHelper.rename(newName, true);
                            } else {
                                HSApplication.showRequestPermission(HSOfflineDownloadDirActivity.this, 5004);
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
                // Cancelling discards the current file selection.
                fileItemsList.clear();
                builder.closeSoftInput();
                builder.dismiss();
            }
        });
    }

    private void renameW100File(String name) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("access_token", w100AccessToken);
        paramsMap.put("action", "rename");
        HSFileItem fileItem = fileItemsList.get(0).getFileItem();
        String oldPath = fileItem.getFilePath();
        String extraName = fileItem.getExtraName();
        String newPath;
        if (fileItem.isDirectory()) {
            // The parent path up to and including the last '/' is kept. For a file the old
            // extension is appended again. Example: "/a/b.txt" renamed to "c" gives "/a/c.txt",
            // and a folder "/a/b" gives "/a/c". A path without '/' gives just the new name, since
            // lastIndexOf returns -1 and the prefix is empty.
            newPath = oldPath.substring(0, oldPath.lastIndexOf("/") + 1) + name;
        } else {
            newPath = oldPath.substring(0, oldPath.lastIndexOf("/") + 1) + name + "." + extraName;
        }
        String encodePath = null;
        // Both paths are form-encoded as UTF-8, so '/' becomes %2F and a space becomes '+'.
        // Example: "/a/c.txt" is sent as "%2Fa%2Fc.txt". UTF-8 is always supported, so the catch
        // is not reached in practice.
        try {
            encodePath = URLEncoder.encode(newPath, "UTF-8");
            oldPath = URLEncoder.encode(oldPath, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        paramsMap.put("old_name", oldPath);
        paramsMap.put("new_name", encodePath);
        Log.d("xyztest", "onClick:filePath " + oldPath + "====encodePath" + encodePath);
        HSOkHttp.getInstance().get(this, saveGateway + "/rest/1.0/file", paramsMap, new JsonResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // A "code" field marks an error reply. Only -2009 gets the rename-failed toast and
                // a view refresh; other codes are handled by HSW100Util. A reply without "code"
                // counts as success.
                if (response.has("code")) {
                    try {
                        int errorCode = (int) response.get("code");
                        if (errorCode == -2009) {
                            ToastUtil.showShortToast(R.string.rename_file_fail);
                            refreshView();
                        } else {
                            HSW100Util.responseFailureProc(HSApplication.getInstance(), errorCode);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.showShortToast(R.string.rename_file_success);
                    refresh();
                }
                Log.d("xyzrename", "onSuccess: " + response.toString());
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                Log.d("xyzrename", "onFailure: statusCode" + statusCode + "error_msg" + error_msg.toString());
                ToastUtil.showShortToast(R.string.rename_file_fail);
                refreshView();
            }
        });
    }
}
