package com.jalvora.histor.ui.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.h100.HSFrameListBean;
import com.jalvora.histor.filesmodel.FileHelper;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSCloudFileOperationHelper;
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
import com.jalvora.histor.ui.view.CustomDialog;
import com.jalvora.histor.ui.view.HSDeleteDialog;
import com.jalvora.histor.ui.view.HSViewPager;
import com.jalvora.histor.utils.DialogUtil;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.JalvoraSharedPreference;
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

public class HSOfflineDownloadDirActivity extends Activity implements IViewChange, IDiskStatusChange, View.OnClickListener, IDiskMoreOnClick, IFileMoreOnClick, IFileCloudMoreOnClick, OnFileErrorItemClickListener, HSUnloadDataManager.OnDataUpdate {
    /**
     * One R.string device id per pager page, so mDeiviceList.get(mViewPager.getCurrentItem())
     * picks the device for the visible page.
     */
    public static ArrayList<Integer> mDeiviceList;
    private TextView cancel;
    private HSCloudFileOperationHelper cloudFileOperationHelper;
    private HSDeleteDialog delDialog;
    private FileHelper fileHelper;
    HSFileItem fileItem;
    private List<HSFileItemForOperation> fileItemsList;
    private String h100AccessToken;
    private boolean h100IsNewVersion;
    private String h100saveGateway;
    private boolean has_double_protect;
    private boolean has_mrrior_protect;
    private int inx;
    private RelativeLayout layout_progress;
    private View lloperation;
    private View mEditFooter;
    private RelativeLayout mSelectHeader;
    private RelativeLayout mTitleHeader;
    private HSViewPager mViewPager;
    /**
     * Indexed like mDeiviceList, one browser per pager page.
     */
    private ArrayList<HSFileBrowser> mFileBrowsers = new ArrayList<>();
    private Boolean isSelectAll;
    private Boolean isShare;
    private int protect_rename_tag;
    /**
     * Selected cloud entries as maps read by key: "id", "menuFileType" and "name".
     */
    final List<Map<String, Object>> cloudData;
    private Boolean isDelCancel;
    private int modeType;
    private Handler mHandler;

    private void renameH100File(final String name) {
        Map<String, String> map = new HashMap<>();
        map.put("access_token", h100AccessToken);
        map.put("action", "rename");
        String newName = "";
        String oldName = "";
        // Only the first selected item is renamed. An empty selection fails without sending a
        // request.
        if (fileItemsList.size() > 0) {
            HSFileItem fileItem = fileItemsList.get(0).getFileItem();
            oldName = fileItem.getFilePath();
            String extName = fileItem.getExtraName();
            if (fileItem.isDirectory()){
                // Keeps everything up to and including the last "/" and swaps only the name.
                // "/data/a/photo.jpg" with name "trip" and extension "jpg" becomes
                // "/data/a/trip.jpg". Folders get no extension.
                newName = oldName.substring(0, oldName.lastIndexOf("/") + 1) + name;
            }else {
                newName = oldName.substring(0, oldName.lastIndexOf("/") + 1) + name + "." + extName;
            }
        }else{
            ToastUtil.showShortToast(R.string.rename_file_fail);
            return;
        }

        // Both paths are sent URL-encoded in UTF-8. Java always supports UTF-8, so the catch is
        // not expected to run.
        try {
            newName = URLEncoder.encode(newName, "UTF-8");
            oldName = URLEncoder.encode(oldName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        map.put("old_name", oldName);
        map.put("new_name", newName);
        Log.d("jwftest", "onClick:filePath " + oldName + "====encodePath" + newName);
        HSH100OKHttp.getInstance().get(this, h100saveGateway + "/rest/1.0/file", map, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // A response that carries "code" is handled as an error. Only the branch without
                // it reads "path".
                if (response.has("code")) {
                    try {
                        int errCode = (int) response.get("code");
                        if (errCode == -2009) {
                            // The callback can arrive after the activity has closed, so the toast
                            // and refresh run only while it is alive.
                            if(!isFinishing() && !isDestroyed()) {
                                ToastUtil.showShortToast(R.string.rename_file_fail);
                                refreshView();
                            }

                        } else if(errCode == -2041) {
                            ToastUtil.showShortToast(R.string.rename_file_fail);
                            refreshView();
                        }else {
                            HSH100Util.responseFailureProc(HSOfflineDownloadDirActivity.this, errCode);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // 10001 marks a rename that must notify mHandler. Resetting to 10000 sends the
                    // message once per rename.
                    if(protect_rename_tag == 10001) {
                        Message message = Message.obtain();
                        message.what = 10001;
                        mHandler.sendMessage(message);
                        protect_rename_tag = 10000;
                    }

                    // Same liveness check as above before touching the UI.
                    if(!isFinishing() && !isDestroyed()) {
                        ToastUtil.showShortToast(R.string.rename_file_success);
                        String tempPath = "";
                        try {
                            tempPath = response.getString("path");

                            // The server's "path" is cut to its last segment and its final
                            // extension is dropped: "/a/b/report.v2.pdf" gives "report.v2",
                            // "notes" stays "notes", and ".profile" gives an empty string.
                            String[] tempPathList = tempPath.split("/");
                            tempPath = tempPathList[tempPathList.length - 1];
                            if (tempPath.contains(".")) {
                                tempPathList = tempPath.split("\\.");
                                tempPath = tempPathList[0];

                                // This loop stops before the last piece, so only the final
                                // extension is dropped and any inner dots are put back.
                                for (int i = 1; i < tempPathList.length - 1; i++) {
                                    tempPath += ("." + tempPathList[i]);
                                }
                            }
                            KLog.i("zyq", tempPath);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // An empty result falls back to the name the user typed. It comes from a
                        // missing "path", a JSON error or a name that starts with a dot.
                        if (tempPath.equals("")) {
                            tempPath = name;
                        }
                        noRequestRefresh(fileItemsList, tempPath, HSFileManager.FileOperationType.RENAME);
                    }

                }

                Log.d("jwfrename", "onSuccess: " + response.toString());
            }

            //错误回调
            @Override
            public void onFailure(int statusCode, String errmsg) {
                Log.d("jwfrename", "onFailure: " + "statusCode" + statusCode + "error_msg" + errmsg.toString());
                // -1004 goes to the shared failure handler. Any other failure shows a toast and
                // reloads the list.
                if(statusCode == -1004){
                    HSH100Util.responseFailureProc(HSOfflineDownloadDirActivity.this, statusCode);

                }else {
                    ToastUtil.showShortToast(R.string.rename_file_fail);
                    refreshView();
                }
            }
        });
    }


    private void renameCloudFile(String name) {
        Map<String, Object> map = new HashMap<>();
        map = cloudData.get(0);
        // menuFileType 1 is a folder and 2 a file, and any other value renames nothing. Only the
        // first entry of cloudData is used.
        int type = Integer.valueOf(map.get("menuFileType").toString());

        if (type == 1) {//文件夹
            long id = Long.valueOf(map.get("id").toString());
            cloudFileOperationHelper.ChangeMenuNmae(id, name);

        } else if (type == 2) {//文件
            long id = Long.valueOf(map.get("id").toString());
            String filename = cloudData.get(0).get("name").toString();
            // The old extension is kept and lowercased: renaming "Report.PDF" to "final" sends
            // "final.pdf".
            String filetype = filename.substring(filename.lastIndexOf(".") + 1).toLowerCase();
            cloudFileOperationHelper.ChangeFileName(id, name + "." + filetype);
        }
    }

    private void moveFile() {
        if (cloudData.size() <= 0 && fileItemsList.size() <= 0) {
            ToolUtils.showToast(this, getString(R.string.move_no_file_tip), 500L);
        } else {
            String identity = (String) SharedPreferencesUtil.getParam(this, "identity", "");
            // On W100 the move is blocked unless the stored identity is "0".
            if (mDeiviceList.get(mViewPager.getCurrentItem()) == R.string.w100 && !identity.equals("0")) {
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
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
            // This must run before the emptiness check below, since it can remove every selected
            // local item.
            findDeleteFileKind();
            // Reaching here means every selected local item was mirror-protected and removed.
            if (cloudData.size() <= 0 && fileItemsList.size() == 0) {
                ToastUtil.showShortToast(R.string.protect_file_cannot_cut_tip);
                refreshView();
                return;
            }
            if (has_double_protect) {
                // count the double-protected top-level items that cannot be moved
                int protectedCount = 0;
                for (int i = 0; i < fileItemsList.size(); i++) {
                    HSFileItem item = fileItemsList.get(i).getFileItem();
                    // A count of three "/" matches a path like "/a/b/c". The keep-move handler
                    // below repeats this test, so change both together.
                    if (item != null && !item.isCanWrite() && item.getDouble_backup_status() == 1
                            && ToolUtils.findKeyCount(item.getFilePath(), "/") == 3) {
                        protectedCount++;
                    }
                }
                // If every selected local item is protected, nothing could move, so stop before
                // asking.
                if (protectedCount == fileItemsList.size()) {
                    ToastUtil.showShortToast(R.string.protect_file_cannot_move_one_tip);
                    refreshView();
                    return;
                }
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setMessage(R.string.protect_file_move_message);
                builder.setPositiveButton(R.string.keep_move, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        has_double_protect = false;
                        if (fileItemsList.size() > 0) {
                            for (int i = 0; i < fileItemsList.size(); i++) {
                                HSFileItem item = fileItemsList.get(i).getFileItem();
                                if (item != null && !item.isCanWrite() && item.getDouble_backup_status() == 1
                                        && ToolUtils.findKeyCount(item.getFilePath(), "/") == 3) {
                                    // Same removal as the count above. Stepping i back keeps the
                                    // next item from being skipped after the shift.
                                    fileItemsList.remove(i);
                                    i--;
                                }
                            }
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
                    }
                });
                builder.create().show();
            } else {
                copyTo(R.string.move_to);
            }
        }
    }

    private void deleteFile() {
        if (cloudData.size() <= 0 && fileItemsList.size() <= 0) {
            ToolUtils.showToast(this, getString(R.string.delete_no_file_tip), 500L);
        } else {
            String identity = (String) SharedPreferencesUtil.getParam(this, "identity", "");
            // On W100 the delete is blocked unless the stored identity is "0".
            if (mDeiviceList.get(mViewPager.getCurrentItem()) == R.string.w100 && !identity.equals("0")) {
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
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
            if (cloudData.size() <= 0 && fileItemsList.size() == 0) {
                ToastUtil.showShortToast(R.string.protect_file_cannot_delete_one_tip);
                refreshView();
                return;
            }
            // Mirror-protected items were already removed. The dialog tells the user and deletes
            // what remains. This check wins when both flags are set.
            if (has_mrrior_protect) {
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setTitle(getString(R.string.delete_file_tip));
                builder.setMessage(getString(R.string.protect_file_delete_message));
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        has_mrrior_protect = false;
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        has_mrrior_protect = false;
                        if (fileItemsList.size() > 0) {
                            doDeleteFile(dialog);
                        } else {
                            refreshView();
                        }
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            } else if (has_double_protect) {
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setTitle(getString(R.string.delete_file_tip));
                builder.setMessage(R.string.protect_file_delete_message);
                builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        has_double_protect = false;
                        if (fileItemsList.size() > 0) {
                            doDeleteFile(dialog);
                        } else {
                            refreshView();
                        }
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        has_double_protect = false;
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            } else if (fileItemsList.size() > 0 || cloudData.size() > 0) {
                // On a new-version H100 the selection may include items that are not yet loaded,
                // and they are fetched before deleting.
                if (mDeiviceList.get(mViewPager.getCurrentItem()) == R.string.h100 && h100IsNewVersion) {
                    ArrayList<HSFrameListBean> frameList = HSApplication.getInstance().getmFrameList();
                    HSFileManager.FileTypeFilter filter = null;
                    int inx = this.inx;
                    // inx 1 to 4 picks a type filter, and any other value passes a null filter.
                    if (inx == 1) {
                        filter = HSFileManager.FileTypeFilter.H_PICTURE;
                    } else if (inx == 2) {
                        filter = HSFileManager.FileTypeFilter.H_VIDEO;
                    } else if (inx == 3) {
                        filter = HSFileManager.FileTypeFilter.H_MUSIC;
                    } else if (inx == 4) {
                        filter = HSFileManager.FileTypeFilter.H_DOCUMENT;
                    }
                    final HSUnloadDataManager unloadDataManager = new HSUnloadDataManager(this, filter, modeType);
                    // the selection still has unloaded items: load them before deleting
                    if (!unloadDataManager.checkDataIsDone(fileItemsList)) {
                        DialogUtil.showCancelDialog(this, getString(R.string.data_loading), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Stops loading and leaves the flow without deleting anything.
                                unloadDataManager.cancelUpdateData();
                                DialogUtil.dialog.dismiss();
                                cancel();
                            }
                        });
                        // Deletion continues in this activity's OnDataUpdate callback, so return
                        // here without the confirm dialog.
                        unloadDataManager.setOnDataUpdate(this);
                        List<HSFileItemForOperation> allItemForOperations = HSApplication.getInstance().getAllItemForOperations();
                        unloadDataManager.updateUnloadData(HSFileManager.FileOperationType.DEL, allItemForOperations, frameList);
                        return;
                    }
                }
                confirmDeleteDialog();
            }
        }
    }

    /**
     * Changes fileItemsList in place and only ever sets the two flags to true. The dialog handlers
     * in moveFile, deleteFile and confirmDeleteDialog clear them. cloudData is left untouched.
     */
    private void findDeleteFileKind() {
        // drops mirror-protected items from the selection and flags double-protected ones
        for (int i = 0; i < fileItemsList.size(); i++) {
            HSFileItem item = fileItemsList.get(i).getFileItem();

            if (null == item) {
                continue;
            }

            if (!item.isCanWrite() && (item.getDouble_backup_status() == 2 || item.getDouble_backup_status() == 3 ||
                    item.getDouble_backup_status() == 6 || item.getDouble_backup_status() == 7 ||
                    item.getFile_attr() == 1 || item.getFile_attr() == 3 || item.getFile_attr() == 12 || item.getFile_attr() == 5) ||
                    item.getFile_attr() == 6) {
                // Removing an entry shifts the rest left, so i steps back to visit the item that
                // moved into slot i.
                fileItemsList.remove(i);
                i--;
                has_mrrior_protect = true;
            } else if (!item.isCanWrite() && item.getDouble_backup_status() == 1) {
                has_double_protect = true;
            }
        }
    }

    private void confirmDeleteDialog() {
        new CustomDialog.Builder(this).setMessage(getString(R.string.delete_file_tip))
                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        doDeleteFile(dialog);
                    }
                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling clears both protect flags so the next operation starts
                        // without them.
                        has_mrrior_protect = false;
                        has_double_protect = false;
                        dialog.dismiss();
                    }
                }).create().show();
    }

    private void doDeleteFile(DialogInterface dialog) {
        // Clears a cancel left over from an earlier run before new requests start.
        Boolean no = false;
        isDelCancel = no;
        delDialog = new HSDeleteDialog(this);
        delDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isDelCancel = true;
                Integer device = mDeiviceList.get(mViewPager.getCurrentItem());
                if (!device.equals(R.string.local) && !device.equals(R.string.udisk)) {
                    if (mDeiviceList.get(mViewPager.getCurrentItem()).equals(R.string.w100)) {
                        HSOkHttp.getInstance().cancel(HSOfflineDownloadDirActivity.this);
                    } else if (mDeiviceList.get(mViewPager.getCurrentItem()).equals(R.string.h100)) {
                        HSH100OKHttp.getInstance().cancel(HSOfflineDownloadDirActivity.this);
                    }
                } else {
                    fileHelper.setClose(true);
                }
                refresh();
                delDialog.dismiss();
            }
        });
        delDialog.show();
        // The case labels are R.string ids, the same values that mDeiviceList holds.
        switch (mDeiviceList.get(mViewPager.getCurrentItem())) {
            case R.string.ezcloud:
                deleteCloudFile();
                break;
            case R.string.h100:
                deleteH100File();
                break;
            case R.string.local:
                deleteLocalFile();
                break;
            case R.string.udisk:
                layout_progress.setVisibility(View.GONE);
                // Read-only U disk items on API 21 and up need the disk URI stored in
                // JalvoraSharedPreference. Without it, permission is requested with code 5003 and
                // the confirm dialog stays open.
                if (!fileItemsList.get(0).getFileItem().isCanWrite() && Build.VERSION.SDK_INT >= 21) {
                    String diskUri = JalvoraSharedPreference.getInstance().getDiskUri();
                    if (diskUri == null) {
                        HSApplication.showRequestPermission(this, 5003);
                        return;
                    }
                    // A URI containing "primary" is refused. The page leaves edit mode and nothing
                    // is deleted.
                    if (diskUri.contains("primary")) {
                        ToastUtil.showShortToast(R.string.no_path);
                        dialog.dismiss();
                        mTitleHeader.setVisibility(View.VISIBLE);
                        mSelectHeader.setVisibility(View.GONE);
                        mEditFooter.setVisibility(View.GONE);
                        lloperation.setVisibility(View.GONE);
                        mViewPager.setScroll(false);
                        isSelectAll = no;
                        isShare = no;
                        mFileBrowsers.get(mViewPager.getCurrentItem()).setAllSelected(true, false);
                        mFileBrowsers.get(mViewPager.getCurrentItem()).setEdit(false);
                        return;
                    }
                }
                deleteLocalFile();
                break;
            case R.string.w100:
                deleteW100File();
                break;
            default:
                break;
        }
        // Closes the confirm dialog passed in, while HSDeleteDialog stays up to show progress.
        dialog.dismiss();
    }

    private void deleteCloudFile() {
        // Does nothing once cancel was pressed on the progress dialog.
        if (!isDelCancel) {
            // file ids are sent together as a comma separated list, folders one by one
            String fileIds = "";
            for (int i = 0; i < cloudData.size(); i++) {
                Map<String, Object> map = cloudData.get(i);
                long id = Long.valueOf(map.get("id").toString());
                int type = Integer.valueOf(map.get("menuFileType").toString());
                if (type == 1) {//文件夹
                    cloudFileOperationHelper.DeleteMenu(id);
                } else if (type == 2) {//文件
                    // Ids collect as "7,9,", and the last comma is cut to send "7,9". The string
                    // stays empty when only folders are selected, so no file request is made.
                    fileIds = fileIds + map.get("id").toString() + ",";
                }
            }
            if (!TextUtils.isEmpty(fileIds)) {
                cloudFileOperationHelper.DeleteFile(fileIds.substring(0, fileIds.length() - 1));
            }
            if (delDialog.isShowing()) {
                // Starts the progress at 0 out of the cloudData count.
                delDialog.updateDelCount(0, cloudData.size());
            }
        }
    }

}
