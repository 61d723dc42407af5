package com.jalvora.histor.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.filesmodel.FileHelper;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSDeleteManager;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.filesmodel.h100i.HSUnloadDataManager;
import com.jalvora.histor.interfaces.AllIView;
import com.jalvora.histor.interfaces.DiskBean;
import com.jalvora.histor.interfaces.IDiskMoreOnClick;
import com.jalvora.histor.interfaces.IDiskStatusChange;
import com.jalvora.histor.interfaces.IFileMoreOnClick;
import com.jalvora.histor.interfaces.IViewChange;
import com.jalvora.histor.interfaces.OnFileErrorItemClickListener;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.filebrowser.HSFileBrowser;
import com.jalvora.histor.ui.filebrowser.h100i.HSH100IAllBrowser;
import com.jalvora.histor.ui.view.CustomDialog;
import com.jalvora.histor.ui.view.HSViewPager;
import com.jalvora.histor.ui.view.RenameDialog;
import com.jalvora.histor.utils.FileUtil;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.HSW100Util;
import com.jalvora.histor.utils.HandlerUtils;
import com.jalvora.histor.utils.JalvoraSharedPreference;
import com.jalvora.histor.utils.RegexUtil;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts one file browser per pager page. mDeiviceList holds each page's device type, by pager
 * position, and chooses which backend an operation uses.
 */
public class HSFileActivity extends Activity implements
        IViewChange, AllIView, IDiskStatusChange, View.OnClickListener,
        IDiskMoreOnClick, IFileMoreOnClick, OnFileErrorItemClickListener,
        HSUnloadDataManager.OnDataUpdate, HSDeleteManager.IDeleteListener, HandlerUtils.OnReceiveMessageListener {
    //每一页对应的设备类型
    public static ArrayList<Integer> mDeiviceList;
    @BindView(R.id.llDwonLoad3)
    LinearLayout llDwonLoad3;
    @BindView(R.id.tvCopy3)
    TextView tvCopy3;
    @BindView(R.id.llMore3)
    LinearLayout llMore3;
    @BindView(R.id.llMove3)
    LinearLayout llMove3;
    @BindView(R.id.llNewVerticalOperation)
    LinearLayout llNewVerticalOperation;
    private String saveGateway;//W100网关地址
    private String h100saveGateway;
    private String w100AccessToken;//W100授权token
    private String h100AccessToken;
    private FileHelper fileHelper;
    private String newName;
    private int protect_rename_tag;
    private Handler mHandler;
    private RecyclerView recyclerView;
    //h100数据
    private DiskBean diskListBean;

    //文件列表的数据
    private List<HSFileItemForOperation> fileItemsList;

    public ArrayList<HSFileBrowser> mFileBrowsers = new ArrayList<>();
    //当前可见的滚动列表
    private AbsListView absListView;

    //是否处于编辑状态
    private boolean isEdit;

    //标题栏和选择栏
    private RelativeLayout mTitleHeader, mSelectHeader;
    private Boolean isSelectAll;
    private TextView cancel;

    //排序
    private TextView tvSort;

    //标识是否有双重保护的文件
    private boolean has_double_protect;

    //标识是否有受保护的文件
    private boolean has_mrrior_protect;

    private HSH100IAllBrowser mH100IAllBrowser;
    private HSViewPager mViewPager;

    private void exportData() {
        isSelectAll = false;
        selecAll();
        mH100IAllBrowser.showDiskData(diskListBean);
        isEdit = true;
        HSApplication.isExport = true;
        //导出界面不准许排序
        tvSort.setEnabled(false);
        // Sorting stays off while HSApplication.isExport is set.
        setSortNotEnable();


        // The export screen reuses the edit toolbar. Only the copy button stays, relabelled as
        // export. Move, download and more are hidden.
        llNewVerticalOperation.setVisibility(View.VISIBLE);
        mTitleHeader.setVisibility(View.GONE);
        mSelectHeader.setVisibility(View.VISIBLE);
        tvCopy3.setText(getString(R.string.export));
        llMove3.setVisibility(View.GONE);
        llDwonLoad3.setVisibility(View.GONE);
        llMore3.setVisibility(View.GONE);
    }


    final List<Map<String, Object>> cloudData;

    /**
     * 触摸时若还没有可见的滚动列表，先查找一次
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The scrolling list is looked up lazily on touch, only while neither a list nor a grid is
        // known.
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

    private void findVisibleAbsListView(ViewGroup parent) {
        //当前页索引
        int currentPageIndex = mViewPager.getCurrentItem();
        //找到当前可见的一个滑动列表
        if (mFileBrowsers.get(currentPageIndex).getViewMode() == HSFileManager.ViewMode.GRIDVIEW) {
            // Grid mode scrolls with a RecyclerView, so the page's own one is taken. In list mode
            // it is cleared and an AbsListView is searched for instead.
            recyclerView = mFileBrowsers.get(currentPageIndex).getRecyclerView();
        } else {
            recyclerView = null;
        }
        // Detach the old list's scroll listener before searching, so a list that is no longer
        // current stops reporting scrolls.
        if (absListView != null) {
            absListView.setOnScrollListener(null);
            absListView = null;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            // absListView is shared across the recursion, so once a nested call finds a list every
            // outer loop stops here as well.
            if (absListView != null) {
                return;
            }
            View child = parent.getChildAt(i);
            if (child instanceof AbsListView) {
                // Both the child and its parent must be visible. An empty or adapterless list is
                // skipped, so the first list showing items wins.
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

    private void renameFileDialog(boolean isFileDir, String fileName) {//重命名弹窗
        RenameDialog builder = new RenameDialog(this, isFileDir, fileName, 10002);
        builder.show();
        builder.setConfirmBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newName = builder.getFilename();
                if (TextUtils.isEmpty(newName)) {
                    ToastUtil.showShortToast(R.string.name_not_null);
                    return;
                }
                // Names longer than 64 characters are refused. So are names the rename regex flags
                // and names starting with a dot. substring(0, 1) cannot fail here because empty
                // names were already rejected.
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
                // The page's device type picks the backend. Each pager position needs an entry in
                // mDeiviceList.
                switch (mDeiviceList.get(mViewPager.getCurrentItem())) {
                    case R.string.h100:
                        // Only the base name is edited, so it is compared without the extension.
                        // An unchanged name is refused here.
                        if (FileUtil.getFileNameNoEx(fileName).equals(newName)) {
                            ToastUtil.showShortToast(R.string.rename_file_fail_tip);
                            return;
                        }
                        // Without a gateway, nothing is sent and the dialog stays open.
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
                        // On API 21 and above, a removable disk needs a stored disk URI. Without
                        // one, permission is requested with code 5004 and the rename is not
                        // attempted.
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
                // Hide the keyboard before dismissing, so it does not stay on screen after the
                // dialog is gone.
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
        // Rename acts only on the first selected item.
        HSFileItem w100FileItem = fileItemsList.get(0).getFileItem();
        oldFilePath = w100FileItem.getFilePath();
        String extraName = w100FileItem.getExtraName();
        //重命名文件夹无需添加扩展名
        if (w100FileItem.isDirectory()) {
            // Keep the parent folder and replace the last segment. For "/d/a.txt" with "b" this
            // gives "/d/b.txt". Without any "/", lastIndexOf gives -1, the prefix is empty and the
            // result is just the new name.
            newFilePath = oldFilePath.substring(0, oldFilePath.lastIndexOf("/") + 1) + newName;
        } else if (!"".equals(extraName)) {//重命名文件有扩展名时需要拼接扩展名
            newFilePath = oldFilePath.substring(0, oldFilePath.lastIndexOf("/") + 1) + newName + "." + extraName;
        } else {
            newFilePath = oldFilePath.substring(0, oldFilePath.lastIndexOf("/") + 1) + newName;
        }
        String encodePath = null;
        try {
            // Both old and new paths are sent percent-encoded. UTF-8 is a standard Java charset,
            // so the catch is not expected to run.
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
                if (response.has("code")) {//失败
                    try {
                        int code = (int) response.get("code");
                        // -2009 is shown as a plain rename failure and the view is refreshed.
                        // Every other code goes to the shared W100 failure handler.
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
        // An empty selection fails early instead of reaching get(0).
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
                // A "code" field in the response marks failure. Success responses carry none.
                if (response.has("code")) {//失败
                    try {
                        int code = (int) response.get("code");
                        if (code == -2009) {
                            // The callback can arrive after the activity has closed, so UI work is
                            // skipped once it is finishing or destroyed.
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
                    // Tag 10001 posts one message and is then reset to 10000, so the message is
                    // sent once per tagged rename.
                    if (protect_rename_tag == 10001) {
                        Message message = Message.obtain();
                        message.what = 10001;
                        mHandler.sendMessage(message);
                        protect_rename_tag = 10000;
                    }
                    if (!isFinishing() && !isDestroyed()) {
                        //重命名成功之后刷新界面
                        ToastUtil.showShortToast(R.string.rename_file_success);
                        String newNamePath = "";
                        try {

                            newNamePath = response.getString("path");
                            //取路径最后一段并去掉扩展名
                            String[] split = newNamePath.split("/");
                            // Take the last path segment and drop only the final extension.
                            // "/a/report.v2.pdf" gives "report.v2". A name with no dot is kept
                            // whole.
                            newNamePath = split[split.length - 1];
                            if (newNamePath.contains(".")) {
                                String[] split1 = newNamePath.split("\\.");
                                newNamePath = split1[0];
                                for (int i = 1; i < split1.length - 1; i++) {
                                    newNamePath += "." + split1[i];
                                }
                            }
                            KLog.i("zyq", newNamePath);


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // If the response has no usable path, or the segment is empty (".cfg"
                        // splits to ""), the name the user typed is used.
                        if (newNamePath.equals("")) {
                            newNamePath = name;
                        }
                        // The list is updated locally with the new name instead of reloading from
                        // the device.
                        noRequestRefresh(fileItemsList, newNamePath, HSFileManager.FileOperationType.RENAME);


                    }
                }
                KLog.d("HSFileActivity", "onSuccess: " + response.toString());

            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                KLog.d("HSFileActivity", "onFailure: statusCode" + statusCode + "error_msg" + error_msg.toString());
                // -1004 goes to the shared H100 handler. Any other failure shows the generic
                // rename error and refreshes.
                if (statusCode == -1004) {
                    HSH100Util.responseFailureProc(HSFileActivity.this, statusCode);
                } else {
                    ToastUtil.showShortToast(R.string.rename_file_fail);
                    refreshView();
                }
            }
        });
    }

    private void moveFile() {
        // With nothing selected in either list, only a short tip is shown.
        if (cloudData.size() <= 0 && fileItemsList.size() <= 0) {
            ToolUtils.showToast(HSFileActivity.this, getString(R.string.move_no_file_tip), 500L);
        } else {
            String identity = (String) SharedPreferencesUtil.getParam(this, "identity", "");
            // On a W100 page only identity "0" may move files. Any other value, including a
            // missing one (""), gets the no-permission dialog.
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
            // Both lists are checked again after findDeleteFileKind(). If both are empty, the
            // protected-files tip is shown.
            if (cloudData.size() <= 0 && fileItemsList.size() == 0) {
                ToastUtil.showShortToast(R.string.protect_file_cannot_cut_tip);
                refreshView();
            } else {
                // Protected items need confirmation before the move goes on.
                if (has_double_protect || has_mrrior_protect) {
                    CustomDialog.Builder builder = new CustomDialog.Builder(HSFileActivity.this);
                    builder.setMessage(R.string.protect_file_move_message);
                    builder.setPositiveButton(R.string.keep_move, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The protection flags are cleared on both buttons, so the next move
                            // starts without them.
                            has_double_protect = false;
                            has_mrrior_protect = false;
                            // The move goes on only if file items remain. Otherwise the view is
                            // just refreshed.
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
}
