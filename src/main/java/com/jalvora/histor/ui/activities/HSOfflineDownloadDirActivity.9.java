package com.jalvora.histor.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.filesmodel.FileHelper;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.filesmodel.h100i.HSUnloadDataManager;
import com.jalvora.histor.interfaces.IDiskMoreOnClick;
import com.jalvora.histor.interfaces.IDiskStatusChange;
import com.jalvora.histor.interfaces.IFileCloudMoreOnClick;
import com.jalvora.histor.interfaces.IFileMoreOnClick;
import com.jalvora.histor.interfaces.IViewChange;
import com.jalvora.histor.interfaces.OnFileErrorItemClickListener;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.filebrowser.HSFileBrowser;
import com.jalvora.histor.ui.filebrowser.HSVideoFileBrowser;
import com.jalvora.histor.ui.view.HSDeleteDialog;
import com.jalvora.histor.ui.view.HSViewPager;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.JalvoraSharedPreference;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Offline download directory activity: covers the delete flows for W100 and H100 files, local
 * deletion, view refresh, and handling of activity results.
 */
public class HSOfflineDownloadDirActivity extends Activity implements IViewChange, IDiskStatusChange, View.OnClickListener, IDiskMoreOnClick, IFileMoreOnClick, IFileCloudMoreOnClick, OnFileErrorItemClickListener, HSUnloadDataManager.OnDataUpdate {
    private int delCount;
    private List<HSFileItemForOperation> fileItemsList;
    private List<HSFileItemForOperation> deletedList;
    private FileHelper fileHelper;
    private String saveGateway;
    private String w100AccessToken;
    private String newName;
    private int delCountW100;
    private int totalDeleteW100;
    private String h100saveGateway;
    private String h100AccessToken;
    private int delFailCount;
    private Boolean isDelCancel;
    HSFileItem fileItem;
    private HSVideoFileBrowser mVideoFileBrowser;

    static List<Map<String, String>> deleteParamsW100 = new ArrayList<Map<String, String>>();
    static List<Map<String, String>> deleteParamsH100 = new ArrayList<Map<String, String>>();

    private HSDeleteDialog delDialog;
    private boolean isEdit;
    private Handler mHandler;
    private TextView cancel;
    private View llVerticalOperation;
    private View lloperation;
    private ImageView mCancel;
    private View mEditFooter;
    private RelativeLayout mSelectHeader;
    private RelativeLayout mTitleHeader;
    private HSViewPager mViewPager;
    private TextView selectall;
    private TextView tvSort;
    private ArrayList<HSFileBrowser> mFileBrowsers = new ArrayList<>();
    private Boolean isSelectAll;
    private Boolean isShare;

    /**
     * Deletes the selected items on the W100 gateway. The first request is always built from index
     * 0, so this expects a non-empty fileItemsList. Nothing happens when no gateway is saved.
     */
    private void deleteW100File() {
        if (saveGateway != null && saveGateway.length() > 0) {
            mCancel.setVisibility(View.GONE);

            delCount = 0;
            delFailCount = 0;
            delCountW100 = 0;
            // The total is the selection size, and the loop below builds exactly one request per
            // item, so the counters line up with deleteParamsW100.
            totalDeleteW100 = fileItemsList.size();
            // These parameter lists are static, so they are shared by all instances. They are
            // cleared before each run so that no request from an earlier delete is sent again.
            if (deleteParamsW100.size() > 0) {
                deleteParamsW100.clear();
            }
            for (int i = 0; i < fileItemsList.size(); i++) {
                String path = fileItemsList.get(i).getFileItem().getFilePath();
                Log.e("w100 filepath: ", path);
                Map<String, String> inputMap = new HashMap<>();
                inputMap.put("access_token", w100AccessToken);
                inputMap.put("action", "delete");
                try {
                    // UTF-8 is always supported, so the catch is not expected to run. If it did,
                    // the path would be sent unencoded.
                    path = URLEncoder.encode(path, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                inputMap.put("path", path);
                deleteParamsW100.add(inputMap);
            }
            if (delDialog.isShowing()) {
                // The dialog starts at 0 of n before the first request, and the handler messages
                // then advance it.
                delDialog.updateDelCount(0, deleteParamsW100.size());
            }
            doDelete(deleteParamsW100.get(0));
        }
    }

    private void doDelete(Map<String, String> inputParams) {
        HSOkHttp.getInstance().get(HSOfflineDownloadDirActivity.this, this.saveGateway + "/rest/1.0/file", inputParams, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // Once isDelCancel is set, late replies are ignored and send no further request,
                // so cancelling stops the chain after the request already in flight.
                if (!isDelCancel) {
                    Message msg;
                    int percent;
                    Log.d("jwfdelete", "onSuccess: " + response.toString());
                    // A reply without "code" counts as neither success nor failure and does not
                    // start the next request, so the chain ends there.
                    if (response.has("code")) {
                        try {
                            if ((int) response.get("code") == 0) {
                                delCount++;
                                if (delCount + delFailCount < totalDeleteW100) {
                                    // Requests run one at a time: each reply starts the next one,
                                    // and the next index is always delCount + delFailCount, so
                                    // every entry in deleteParamsW100 is sent once whether earlier
                                    // entries succeeded or failed. The chain stops when that sum
                                    // reaches totalDeleteW100.
                                    doDelete(deleteParamsW100.get(delCount + delFailCount));
                                }
                                msg = Message.obtain();
                                // The percentage counts only successes. For example, 3 deleted out
                                // of 8 gives 3 * 1.0 / 8 * 100 = 37.5, which is truncated to 37.
                                // Failures are reported separately with what = 333333.
                                percent = (int) (delCount * 1.0 / totalDeleteW100 * 100);
                                msg.what = 222222;
                                msg.arg1 = percent;
                                msg.arg2 = delCount;
                                msg.obj = totalDeleteW100;
                                mHandler.sendMessage(msg);
                            } else {
                                //prompt failure
                                delFailCount++;
                                if (delCount + delFailCount < totalDeleteW100) {
                                    doDelete(deleteParamsW100.get(delCount + delFailCount));
                                }
                                msg = Message.obtain();
                                msg.what = 333333;
                                msg.arg1 = delFailCount;
                                msg.arg2 = delCount;
                                msg.obj = totalDeleteW100;
                                mHandler.sendMessage(msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                // A transport failure is counted like a server-side failure so that the remaining
                // paths are still attempted.
                if (!isDelCancel) {
                    Message msg;
                    Log.d("jwfdelete", "onFailure: statusCode" + statusCode + "error_msg" + responseString.toString());
                    delFailCount++;
                    if (delCount + delFailCount < totalDeleteW100) {
                        doDelete(deleteParamsW100.get(delCount + delFailCount));
                    }
                    msg = Message.obtain();
                    msg.what = 333333;
                    msg.arg1 = delFailCount;
                    msg.arg2 = delCount;
                    msg.obj = totalDeleteW100;
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * H100 version of the delete chain. Items whose file item is null are skipped, so the total
     * here is the number of built requests, not the selection size. If every item is null, no
     * request is sent.
     */
    private void deleteH100File() {
        if (h100saveGateway != null && h100saveGateway.length() > 0) {
            deletedList = new ArrayList<>();
            mCancel.setVisibility(View.GONE);

            delCount = 0;
            delFailCount = 0;
            delCountW100 = 0;
            if (deleteParamsH100.size() > 0) {
                deleteParamsH100.clear();
            }
            for (int i = 0; i < fileItemsList.size(); i++) {
                HSFileItem hsfileItem = fileItemsList.get(i).getFileItem();
                if (null != hsfileItem) {
                    String path = hsfileItem.getFilePath();
                    Log.e("H100 filepath: ", path);
                    Map<String, String> inputMap = new HashMap<>();
                    inputMap.put("access_token", h100AccessToken);
                    inputMap.put("action", "delete");
                    try {
                        path = URLEncoder.encode(path, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    inputMap.put("path", path);
                    deleteParamsH100.add(inputMap);
                }
            }
            if (delDialog.isShowing()) {
                delDialog.updateDelCount(0, deleteParamsH100.size());
            }
            if (deleteParamsH100.size() > 0) {
                // totalDeleteW100 is reused as the H100 total. It must be set before the first
                // request because the callbacks compare against it.
                totalDeleteW100 = deleteParamsH100.size();
                doH100Delete(deleteParamsH100.get(0));
            }
        }
    }

    private void doH100Delete(Map<String, String> inputParams) {
        HSH100OKHttp.getInstance().get(HSOfflineDownloadDirActivity.this, this.h100saveGateway + "/rest/1.0/file", inputParams, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                if (!isDelCancel) {
                    Message msg;
                    int percent;
                    Log.d("jwfdelete", "H100 onSuccess: " + response.toString());
                    if (response.has("code")) {
                        try {
                            if ((int) response.get("code") == 0) {
                                // Records the item confirmed as deleted at the same position as
                                // the current request. The bound check keeps the lookup inside
                                // fileItemsList.
                                if (delCount + delFailCount < fileItemsList.size()) {
                                    deletedList.add(fileItemsList.get(delCount + delFailCount));
                                }

                                delCount++;
                                if (delCount + delFailCount < totalDeleteW100) {
                                    doH100Delete(deleteParamsH100.get(delCount + delFailCount));
                                }
                                msg = Message.obtain();
                                percent = (int) (delCount * 1.0 / totalDeleteW100 * 100);
                                msg.what = 222222;
                                msg.arg1 = percent;
                                msg.arg2 = delCount;
                                msg.obj = totalDeleteW100;
                                mHandler.sendMessage(msg);
                            } else {
                                //prompt failure
                                delFailCount++;
                                if (delCount + delFailCount < totalDeleteW100) {
                                    doH100Delete(deleteParamsH100.get(delCount + delFailCount));
                                }
                                msg = Message.obtain();
                                msg.what = 333333;
                                msg.arg1 = delFailCount;
                                msg.arg2 = delCount;
                                msg.obj = totalDeleteW100;
                                mHandler.sendMessage(msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                if (!isDelCancel) {
                    Message msg;
                    Log.d("jwfdelete", "H100 onFailure: statusCode" + statusCode + "error_msg" + responseString.toString());
                    delFailCount++;
                    if (delCount + delFailCount < totalDeleteW100) {
                        doH100Delete(deleteParamsH100.get(delCount + delFailCount));
                    }
                    msg = Message.obtain();
                    msg.what = 333333;
                    msg.arg1 = delFailCount;
                    msg.arg2 = delCount;
                    msg.obj = totalDeleteW100;
                    mHandler.sendMessage(msg);
                    // The failure is counted and the chain advanced first, then the status code is
                    // handed to the shared H100 failure handling.
                    HSH100Util.responseFailureProc(HSOfflineDownloadDirActivity.this, statusCode);
                }
            }
        });
    }

    /**
     * Local deletion runs through FileHelper, which reports progress through mHandler. A new
     * helper is created per delete, and it is kept so that a later rename can reuse it.
     */
    private void deleteLocalFile() {
        fileHelper = new FileHelper(HSOfflineDownloadDirActivity.this, fileItemsList, mHandler);
        // When the video browser is the one showing the files, it is flagged as deleting and put
        // into its loading state before deletion begins.
        if (mVideoFileBrowser != null && mVideoFileBrowser.mfileTypeFilter == HSFileManager.FileTypeFilter.VIDEO){
            mVideoFileBrowser.isInDeleting = true;
            mVideoFileBrowser.loadStart();
        }
        fileHelper.beginDelete();
        if (delDialog.isShowing()) {
            delDialog.updateDelCount(0, fileItemsList.size());
        }
    }

    /**
     * Leaves edit mode like refresh(), but passes the operation result to the current browser
     * instead of resetting and reloading its data.
     */
    private void noRequestRefresh(List<HSFileItemForOperation> checkedFileItems, String cmdCopyPath, HSFileManager.FileOperationType fileOperationType) {
        mTitleHeader.setVisibility(View.VISIBLE);
        mSelectHeader.setVisibility(View.GONE);
        mEditFooter.setVisibility(View.GONE);
        lloperation.setVisibility(View.GONE);
        llVerticalOperation.setVisibility(View.GONE);
        mViewPager.setScroll(false);
        isSelectAll = false;
        isShare = false;
        isEdit = false;
        tvSort.setEnabled(true);
        selectall.setText(getString(R.string.select_all));
        mFileBrowsers.get(mViewPager.getCurrentItem()).sendOperateData(checkedFileItems, cmdCopyPath, fileOperationType);
        mFileBrowsers.get(mViewPager.getCurrentItem()).setAllSelected(true, false);
        mFileBrowsers.get(mViewPager.getCurrentItem()).setEdit(false);
    }

    /**
     * Leaves edit mode, reloads the current browser, and shows the disk view only at the root.
     */
    private void refresh() {
        mTitleHeader.setVisibility(View.VISIBLE);
        mSelectHeader.setVisibility(View.GONE);
        mEditFooter.setVisibility(View.GONE);
        lloperation.setVisibility(View.GONE);
        llVerticalOperation.setVisibility(View.GONE);
        mViewPager.setScroll(false);
        isSelectAll = false;
        isShare = false;
        isEdit = false;
        tvSort.setEnabled(true);
        selectall.setText(getString(R.string.select_all));
        mFileBrowsers.get(mViewPager.getCurrentItem()).resetDataRefresh();
        mFileBrowsers.get(mViewPager.getCurrentItem()).setAllSelected(true, false);
        mFileBrowsers.get(mViewPager.getCurrentItem()).setEdit(false);
        if (mFileBrowsers.get(mViewPager.getCurrentItem()).isRoot()) {
            mFileBrowsers.get(mViewPager.getCurrentItem()).showDiskView();
        } else {
            mFileBrowsers.get(mViewPager.getCurrentItem()).hideDiskView();
        }
    }

    /**
     * Lighter reset than refresh(): it leaves isEdit, tvSort and llVerticalOperation as they are
     * and does not reload data.
     */
    private void refreshView() {
        mTitleHeader.setVisibility(View.VISIBLE);
        mSelectHeader.setVisibility(View.GONE);
        mEditFooter.setVisibility(View.GONE);
        lloperation.setVisibility(View.GONE);
        mViewPager.setScroll(false);
        isSelectAll = false;
        isShare = false;
        selectall.setText(getString(R.string.select_all));
        mFileBrowsers.get(mViewPager.getCurrentItem()).setAllSelected(true, false);
        mFileBrowsers.get(mViewPager.getCurrentItem()).setEdit(false);
        if (mFileBrowsers.get(mViewPager.getCurrentItem()).isRoot()) {
            mFileBrowsers.get(mViewPager.getCurrentItem()).showDiskView();
        } else {
            mFileBrowsers.get(mViewPager.getCurrentItem()).hideDiskView();
        }
    }

    /**
     * Clears any pending file or cloud operation held in the application-wide state and ends
     * export mode, then leaves edit mode without reloading.
     */
    private void cancel() {
        if (HSApplication.getInstance().getmDataForOperation() != null && HSApplication.getInstance().getmDataForOperation().getFileItems().size() > 0) {
            HSApplication.getInstance().clearFileItem();
        }
        if (HSApplication.getInstance().getCloudData() != null &&
                HSApplication.getInstance().getCloudData().size() > 0) {
            HSApplication.getInstance().clearCloudData();
        }
        HSApplication.isExport = false;
        isEdit = false;
        tvSort.setEnabled(true);
        lloperation.setVisibility(View.GONE);
        llVerticalOperation.setVisibility(View.GONE);
        mTitleHeader.setVisibility(View.VISIBLE);
        mSelectHeader.setVisibility(View.GONE);
        mEditFooter.setVisibility(View.GONE);
        mViewPager.setScroll(false);
        mFileBrowsers.get(mViewPager.getCurrentItem()).setAllSelected(true, false);
        mFileBrowsers.get(mViewPager.getCurrentItem()).setEdit(false);
        isSelectAll = false;
        selectall.setText(getString(R.string.select_all));
        isShare = false;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // For both of these request codes, the list is reloaded only when the launched screen
            // reports success.
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    refresh();
                }
                break;
            case 1212:
                if (resultCode == Activity.RESULT_OK) {
                    refresh();
                }
                break;
            case 5003:
                if (resultCode == Activity.RESULT_OK) {
                    Uri treeUri = data.getData();

                    // Only the read and write grant bits may be passed to
                    // takePersistableUriPermission, so the returned flags are masked down to them.
                    // This keeps access to the chosen tree across restarts.
                    int takeFlags = data.getFlags();
                    takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    getContentResolver().takePersistableUriPermission(treeUri, takeFlags);

                    // The granted tree URI is saved so later operations on the disk can use it
                    // without asking again.
                    JalvoraSharedPreference.getInstance().setDiskUri(treeUri.toString());

                    // Retries the local delete now that write access to the disk tree has been
                    // granted.
                    deleteLocalFile();
                }
                break;
            case 5004:
                if (resultCode == Activity.RESULT_OK) {
                    Uri treeUri = data.getData();

                    int takeFlags = data.getFlags();
                    takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    getContentResolver().takePersistableUriPermission(treeUri, takeFlags);

                    JalvoraSharedPreference.getInstance().setDiskUri(treeUri.toString());
                    // Retries the rename with the name kept from the request. This relies on
                    // fileHelper and newName having been set before the permission prompt was
                    // shown.
                    fileHelper.rename(newName, true);
                }
                break;
            default:
                break;
        }
    }
}
