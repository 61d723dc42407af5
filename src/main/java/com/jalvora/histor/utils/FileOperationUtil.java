/*
 * Builds the action menus for files selected in a browser and carries out the chosen action: copy,
 * move or download through a location picker, delete with a progress dialog, rename, share, add to
 * album, detail dialogs, and protect requests sent as HTTP GETs to the device gateway. Results
 * reach the UI through toasts, EventBus string events and direct calls on the context cast to
 * HSNewSearchActivity. Static fields hold the shared state: most entry points overwrite mContext,
 * which later network callbacks read; delDialog is read by mHandler and by the delete listener;
 * the flags set by findDeleteFileKind are read right after it by moveFile and deleteFile.
 * Instances serve only as HSDeleteManager listeners.
 */
package com.jalvora.histor.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.h100.HSFrameListBean;
import com.jalvora.histor.constants.Constants;
import com.jalvora.histor.filesmodel.FileHelper;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSDeleteManager;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.filesmodel.HSTypeResource;
import com.jalvora.histor.filesmodel.h100i.HSUnloadDataManager;
import com.jalvora.histor.h100.smartlife.data.source.HSPluginsRepository;
import com.jalvora.histor.interfaces.DiskBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.activities.HSBabyImageAddedToAlbumActivity;
import com.jalvora.histor.ui.activities.HSImageAddedToAlbumActivity;
import com.jalvora.histor.ui.search.newSearch.activites.HSNewSearchActivity;
import com.jalvora.histor.ui.view.CustomDialog;
import com.jalvora.histor.ui.view.HSDeleteDialog;
import com.jalvora.histor.ui.view.HSDirDetailDialog;
import com.jalvora.histor.ui.view.HSFileDetailDialog;
import com.jalvora.histor.ui.view.RenameDialog;
import com.socks.library.KLog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class FileOperationUtil implements HSDeleteManager.IDeleteListener {
    private final static String TAG = FileOperationUtil.class.getSimpleName();
    /**
     * EventBus event posted right after the activity has been handed the changed items through
     * noRequestRefresh, for example after a rename, a protect change or a fully successful delete.
     */
    public static final String NO_REQUEST_REFRESH = "noRequestRefresh";
    /**
     * EventBus event posted after delete success or failure, restore and merge success, rename
     * success reported through mHandler, and when the user cancels a running delete.
     */
    public static final String REFRESH = "refresh";
    /**
     * EventBus event posted when the filtered list is empty, or when a rename or protect request
     * fails, so subscribers can redraw the current view.
     */
    public static final String REFRESH_VIEW = "refreshView";
    /**
     * EventBus event posted when loading of unloaded items is cancelled, and by mHandler for codes
     * 9900 and 50.
     */
    public static final String CANCEL = "cancel";
    /**
     * Set to false each time a delete is confirmed and to true by the progress dialog's cancel
     * button; each change is handed to that delete's HSDeleteManager through setDelCancel.
     */
    private static Boolean isDelCancel = false;
    /**
     * Snapshot of the list last passed to operateProtectFile; operateProtectFile clears it before
     * refilling it, and mHandler reads it for the chained restore request after a conflict rename.
     */
    final static List<HSFileItemForOperation> mFileItemsList = new ArrayList<>();
    /**
     * Written by getOneFileLimit when the protect status is 1 or 5: 1 in the top-level directory
     * branch and 2 in the deeper-path branch.
     */
    private static int  moveTag = 0;
    /**
     * Message code that mHandler handles by sending the restore request again for
     * protect_restore_file_path.
     */
    private static final int PROTECT_RENAME_SUCCESS = 10001;
    /**
     * Normally 10000; the rename buttons of the restore-conflict dialogs set it to
     * PROTECT_RENAME_SUCCESS, and renameH100File's success path sends that message once and resets
     * it, so only the next successful rename chains a restore.
     */
    private static int protect_rename_tag = 10000;
    /**
     * File path that the chained restore request is sent for once the conflict rename succeeds.
     */
    private static String protect_restore_file_path;
    /**
     * Path returned in "path" when a restore answers code 1; its last segment is shown in the
     * conflict dialog and becomes the item's name if the user chooses rename.
     */
    private static String protect_restore_rename_file_path;
    /**
     * Non-null while a restore-conflict dialog is on screen; sendProtectRestroeOneFileReq returns
     * early while it is set so a second conflict reply opens no second dialog, and every button
     * and cancel path resets it to null.
     */
    private static CustomDialog.Builder restoreDiaog;
    /**
     * Context stored by the most recent entry point; async callbacks read it at response time, so
     * a later call from another screen changes what they cast and show dialogs on.
     */
    public static Context mContext;

    /**
     * Created with the no-argument Handler constructor, so messages run on the Looper of the
     * thread that first initializes this class; it is the handler passed to FileHelper and the
     * offline-download helpers, so their message codes arrive here.
     */
    private static Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Every case only shows a toast, posts an event or touches delDialog; unknown codes
            // are ignored.
            switch (msg.what) {
                // Second half of the restore-conflict chain: runs after renameH100File succeeded
                // with protect_rename_tag set, retrying the restore with the snapshot list and the
                // saved original path.
                case PROTECT_RENAME_SUCCESS:
                    sendProtectRestroeOneFileReq(mContext, mFileItemsList, protect_restore_file_path, mHandler);
                    break;

                // Codes 100, 200 and 300 report rename success (with a REFRESH event), rename
                // failure and the rename failure tip.
                case 100:
                    ToastUtil.showShortToast(R.string.rename_file_success);
                    EventBus.getDefault().post(REFRESH);
                    break;

                case 200:
                    ToastUtil.showShortToast(R.string.rename_file_fail);
                    break;

                case 300:
                    ToastUtil.showShortToast(R.string.rename_file_fail_tip);
                    break;

                // Codes 10 and 20 end a delete; both act only while delDialog is showing, so a
                // delete the user already cancelled produces no toast or event here.
                case 10:
                    if(delDialog.isShowing()){
                        delDialog.dismiss();
                        ToastUtil.showShortToast(R.string.delete_success);
                        EventBus.getDefault().post(REFRESH);

                    }
                    break;
                case 20:
                    if(delDialog.isShowing()){
                        delDialog.dismiss();
                        ToastUtil.showShortToast(R.string.delete_fail);
                    }
                    break;

                // Progress update: arg1 carries the percentage, arg2 the number done and obj the
                // boxed total, which the cast unboxes to int.
                case 40:
                    int progress = msg.arg1;
                    int count = msg.arg2;
                    int totalCount = (int) msg.obj;
                    if(delDialog.isShowing()){
                        delDialog.updateDelProgress(progress);
                        delDialog.updateDelCount(count, totalCount);
                    }
                    break;

                // Code 9900 only posts CANCEL; code 50 first shows the no-path toast and then
                // posts CANCEL.
                case 9900:
                    EventBus.getDefault().post(CANCEL);
                    break;

                case 50:
                    ToastUtil.showShortToast(R.string.no_path);
                    EventBus.getDefault().post(CANCEL);
                    break;
            }
        }

    };
    /**
     * Set by findDeleteFileKind when a read-only item with protect status 1 is kept.
     */
    private static boolean has_double_protect = false;
    /**
     * Set by findDeleteFileKind when it removes an item because of its file attribute or status in
     * its second pass.
     */
    private static boolean has_mrrior_protect = false;
    /**
     * Set by findDeleteFileKind when it removes a directory with file attribute 14; only
     * deleteFile reads it.
     */
    private static boolean has_baidu_file = false;
    /**
     * Replaced on each delete confirmation; mHandler and the HSDeleteManager callbacks always work
     * on the most recent one.
     */
    private static HSDeleteDialog delDialog;
    /**
     * Holds the ShareImageUtil created by the last share that passed the size check.
     */
    public static ShareImageUtil shareImageUtil;


    /**
     * Starts a copy, move or download by opening the location picker with the matching operation
     * type. For h100 on a device that passes the version check, items whose data is not fully
     * loaded are first completed by HSUnloadDataManager behind a cancellable loading dialog and
     * the method returns without opening the picker. An operateType other than the three handled
     * leaves the operation type null when the picker opens.
     */
    public static void copyTo(Context context, int operateType, int type, int index, List<HSFileItemForOperation> fileItemsList, ArrayList<Integer> mDeiviceList, int selectCount) {
        mContext = context;
        HSFileManager.FileOperationType fileOperationType = null;
        // Only the h100 path rejects an empty selection here; other types go straight to the
        // picker.
        if(type == R.string.h100) {
            if(fileItemsList.size() == 0) {
                ToolUtils.showToast((Activity) context, context.getString(R.string.select_no_file_tip), 500);
                return;
            }
            // Older h100 firmware skips the unloaded-data check and goes directly to the picker.
            if (HSH100Util.isH100NewVersion(context, "V1.1.0_Build_170913")) {
                ArrayList<HSFrameListBean> frameList = HSApplication.getInstance().getmFrameList();
                HSFileManager.FileTypeFilter typeFilter = null;
                // Tab index 0 to 3 selects picture, video, music or document; any other index,
                // such as 4, leaves the filter null.
                if (index == 0) {
                    typeFilter = HSFileManager.FileTypeFilter.H_PICTURE;
                } else if (index == 1) {
                    typeFilter = HSFileManager.FileTypeFilter.H_VIDEO;
                } else if (index == 2) {
                    typeFilter = HSFileManager.FileTypeFilter.H_MUSIC;
                } else if (index == 3) {
                    typeFilter = HSFileManager.FileTypeFilter.H_DOCUMENT;
                }
                final HSUnloadDataManager unloadDataManager = new HSUnloadDataManager(context, typeFilter, selectCount);
                // When every selected item already holds its full data, control falls through to
                // the picker below.
                boolean isDone = unloadDataManager.checkDataIsDone(fileItemsList);
                if (!isDone) {
                    DialogUtil.showCancelDialog(context, context.getString(R.string.data_loading), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            unloadDataManager.cancelUpdateData();
                            DialogUtil.dialog.dismiss();
                            EventBus.getDefault().post(CANCEL);
                        }
                    });
                    // The update works on the application's full operation list, not on
                    // fileItemsList; only copy and move start it, mapped to COPY and CUT, so other
                    // operations show the loading dialog without starting an update.
                    List<HSFileItemForOperation> unloadList = HSApplication.getInstance().getAllItemForOperations();
                    switch (operateType) {
                        case R.string.copy_to:
                            unloadDataManager.updateUnloadData(HSFileManager.FileOperationType.COPY, unloadList, frameList);
                            break;
                        case R.string.move_to:
                            unloadDataManager.updateUnloadData(HSFileManager.FileOperationType.CUT, unloadList, frameList);
                            break;
                    }
                    return;
                }
            }
        }
        // Maps the menu label id to the picker's operation type; unmatched ids keep null.
        switch (operateType) {
            case R.string.move_to:
                fileOperationType = HSFileManager.FileOperationType.CUT;
                break;
            case R.string.copy_to:
                fileOperationType = HSFileManager.FileOperationType.COPY;
                break;
            case R.string.download:
                fileOperationType = HSFileManager.FileOperationType.DOWNLOAD;
                break;
        }
        // The picker receives the device list and the type twice; the chosen destination and the
        // operation itself are handled after the picker returns.
        ToolUtils.gotoFileSelectLocation(context, mDeiviceList, type, type, false, fileOperationType, 1);
    }


    /**
     * Opens the picker for a cut unless some item is read-only with protect status 2, 3 or 6 while
     * the stored "H100ProtectIsDoubleDisk" flag is on; that flag is read with default true here,
     * whereas getOneFileLimit reads it with default false.
     */
    public static void cutTo(Context context, int type, List<HSFileItemForOperation> fileItemsList, ArrayList<Integer> mDeiviceList) {
        mContext = context;
        if(fileItemsList.size() > 0){
            boolean has_protect = false;
            for(int i = 0; i < fileItemsList.size(); i++){
                // Example: a read-only item with status 3 and the flag unset blocks the cut with a
                // toast; the same item with status 1 passes.
                if(!fileItemsList.get(i).getFileItem().isCanWrite()  && (fileItemsList.get(i).getFileItem().getDouble_backup_status() == 3
                        || fileItemsList.get(i).getFileItem().getDouble_backup_status() == 2 || fileItemsList.get(i).getFileItem().getDouble_backup_status() == 6
                        || fileItemsList.get(i).getFileItem().getDouble_backup_status() == 6)){
                    // The loop stops at the first blocked item so only one toast appears.
                    if ((boolean) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), "H100ProtectIsDoubleDisk", true)) {
                        ToastUtil.showShortToast(R.string.protect_file_cannot_cut_tip);
                        has_protect = true;
                        break;
                    }
                }
            }

            // Nothing opens when an item was blocked; the toast above is the only feedback.
            if(!has_protect){
                ToolUtils.gotoFileSelectLocation(context, mDeiviceList, type, type, false, HSFileManager.FileOperationType.CUT, 1);
            }
        }else{
            ToastUtil.showShortToast(R.string.select_no_file_tip);
        }
    }

    /**
     * Moves the selection after dropping items that may not be moved; when a protect flag was
     * raised the user must confirm first, then copyTo runs with R.string.move_to. An empty
     * selection shows the no-file toast, which needs context to be an Activity.
     */
    public static void moveFile(Context context, int type, int index, List<HSFileItemForOperation> fileItemsList,
                                ArrayList<Integer> mDeiviceList, int selectCount) {
        mContext = context;
        if (fileItemsList.size() > 0) {
            // Removes entries from the caller's own list and sets the static flags read just
            // below, so the caller sees the shortened list afterwards.
            findDeleteFileKind(fileItemsList);
            // Every item was dropped, so there is nothing left to move.
            if (fileItemsList.size() == 0) {
                ToastUtil.showShortToast(R.string.protect_file_cannot_cut_tip);
                EventBus.getDefault().post(REFRESH_VIEW);
                return;
            }
            // Directories dropped for attribute 14 raise only the flag this check ignores, so a
            // move drops them without a prompt.
            if (has_double_protect || has_mrrior_protect) {
                CustomDialog.Builder mDialog = new CustomDialog.Builder(context);
                mDialog.setMessage(R.string.protect_file_move_message);
                mDialog.setPositiveButton(R.string.keep_move, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears the flags before moving; a Cancel leaves them set until the next
                        // findDeleteFileKind call resets them.
                        has_double_protect = false;
                        has_mrrior_protect = false;
                        if (fileItemsList.size() > 0) {
                            copyTo(context, R.string.move_to, type, index, fileItemsList, mDeiviceList, selectCount);
                        } else {
                            EventBus.getDefault().post(REFRESH_VIEW);
                        }
                        dialog.dismiss();
                    }
                });
                mDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                mDialog.create().show();
            } else {
                copyTo(context, R.string.move_to, type, index, fileItemsList, mDeiviceList, selectCount);
            }
        } else {
            ToolUtils.showToast((Activity) context, context.getString(R.string.move_no_file_tip), 500);
        }
    }
    /**
     * Deletes the selection after dropping items that may not be deleted. If any flag was raised,
     * a warning dialog leads straight to the delete; otherwise deleteImgAndVideo first completes
     * unloaded h100 data and then asks for a plain confirmation.
     */
    public static void deleteFile(final Context context, final List<HSFileItemForOperation> fileItemsList, final int type, final int index, int selectCount) {
        mContext = context;
        if (fileItemsList.size() > 0) {
            // Same in-place filtering as in moveFile; here all three flags lead to the warning
            // dialog.
            findDeleteFileKind(fileItemsList);
            if (fileItemsList.size() == 0) {
                ToastUtil.showShortToast(R.string.protect_file_cannot_delete_one_tip);
                EventBus.getDefault().post(REFRESH_VIEW);
                return;
            }
            // Unlike the plain path, the warning path deletes without the unloaded-data check of
            // deleteImgAndVideo.
            if(has_mrrior_protect  || has_baidu_file || has_double_protect) {
                CustomDialog.Builder mDialog = new CustomDialog.Builder(context);
                mDialog.setTitle(context.getString(R.string.delete_file_tip));
                mDialog.setMessage(context.getString(R.string.protect_file_delete_message));
                mDialog.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling clears all three flags so a later operation starts from a
                        // clean state.
                        has_double_protect = false;
                        has_mrrior_protect = false;
                        has_baidu_file = false;
                        dialog.dismiss();
                    }
                });
                mDialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        has_double_protect = false;
                        has_mrrior_protect = false;
                        has_baidu_file = false;
                        if(fileItemsList.size() > 0) {
                            isDelCancel = false;
                            // A new HSDeleteManager per confirmation keeps the cancel state of one
                            // delete apart from another's.
                            final HSDeleteManager deleteManager = new HSDeleteManager(context);
                            // A fresh instance works as listener because the callbacks use only
                            // static state: delDialog and mContext.
                            deleteManager.setDeleteListener(new FileOperationUtil());
                            deleteManager.setDelCancel(isDelCancel);
                            delDialog = new HSDeleteDialog(context);
                            // Cancel marks the delete as cancelled on this manager, cancels the
                            // HTTP requests made with this context, posts REFRESH and closes the
                            // dialog, after which handler and listener updates are ignored.
                            delDialog.setCancelBtnListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    isDelCancel = true;
                                    if (deleteManager != null) {
                                        deleteManager.setDelCancel(isDelCancel);
                                    }
                                    HSH100OKHttp.getInstance().cancel(context);
                                    EventBus.getDefault().post(REFRESH);
                                    delDialog.dismiss();
                                }
                            });
                            delDialog.show();
                            // h100 and w100 start an actual delete. For other types only the
                            // progress dialog appears.
                            if(type == R.string.h100 || type == R.string.w100){
                                deleteManager.deleteFile(type,fileItemsList);
                            }
                            dialog.dismiss();
                        } else {
                            EventBus.getDefault().post(REFRESH_VIEW);
                        }
                        dialog.dismiss();
                    }
                });
                mDialog.create().show();
            } else {
                // No flag raised: the remaining items take the normal delete path with its data
                // check and confirmation.
                deleteImgAndVideo(context, fileItemsList, type, index, selectCount);
            }
        }else {
            ToolUtils.showToast((Activity) context, context.getString(R.string.delete_no_file_tip), 500);
        }
    }

    /**
     * For h100 on a device that passes the version check, incomplete item data is loaded first
     * with a DEL update and the method returns; otherwise, or once data is complete, the
     * confirmation dialog opens. An empty list does nothing.
     */
    private static void deleteImgAndVideo(final Context context, final List<HSFileItemForOperation> fileItemsList, final int type, final int index, int selectCount){
        if (fileItemsList.size() > 0) {
            if (type == R.string.h100) {
                if (HSH100Util.isH100NewVersion(context, "V1.1.0_Build_170913")) {
                    ArrayList<HSFrameListBean> frameList = HSApplication.getInstance().getmFrameList();
                    HSFileManager.FileTypeFilter typeFilter = null;
                    if (index == 0) {
                        typeFilter = HSFileManager.FileTypeFilter.H_PICTURE;
                    } else if (index == 1) {
                        typeFilter = HSFileManager.FileTypeFilter.H_VIDEO;
                    } else if (index == 2) {
                        typeFilter = HSFileManager.FileTypeFilter.H_MUSIC;
                    } else if (index == 3) {
                        typeFilter = HSFileManager.FileTypeFilter.H_DOCUMENT;
                    }
                    // Same tab-index filter mapping as in copyTo; an index outside 0 to 3 passes a
                    // null filter.
                    final HSUnloadDataManager unloadDataManager = new HSUnloadDataManager(context, typeFilter, selectCount);
                    boolean isDone = unloadDataManager.checkDataIsDone(fileItemsList);
                    if (!isDone) {
                        DialogUtil.showCancelDialog(context, context.getString(R.string.data_loading), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                unloadDataManager.cancelUpdateData();
                                DialogUtil.dialog.dismiss();
                                EventBus.getDefault().post(CANCEL);
                            }
                        });
                        List<HSFileItemForOperation> unloadList = HSApplication.getInstance().getAllItemForOperations();
                        // Starts the DEL update for the application's full operation list and
                        // returns without showing the confirmation.
                        unloadDataManager.updateUnloadData(HSFileManager.FileOperationType.DEL, unloadList, frameList);
                        return;
                    }
                }
            }
            // Reached for every type other than h100, for older h100 firmware, and when all data
            // is already loaded.
            confirmDeleteDialog(context, type, fileItemsList);
        }
    }

    /**
     * Asks for confirmation and, on Confirm, runs the same delete sequence as the warning path of
     * deleteFile: reset the cancel flag, create a manager and progress dialog, and start the
     * delete for h100 or w100.
     */
    public static void confirmDeleteDialog(final Context context, final int type, final List<HSFileItemForOperation> fileItemsList ) {
        mContext = context;
        CustomDialog.Builder mBuilder = new CustomDialog.Builder(context);
        mBuilder.setMessage(context.getString(R.string.delete_file_tip))
                .setPositiveButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cleared for each new delete so a cancel from an earlier one does not
                        // stop this one.
                        isDelCancel = false;
                        final HSDeleteManager deleteManager = new HSDeleteManager(context);
                        deleteManager.setDeleteListener(new FileOperationUtil());
                        deleteManager.setDelCancel(isDelCancel);
                        delDialog = new HSDeleteDialog(context);
                        delDialog.setCancelBtnListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                isDelCancel = true;
                                if(deleteManager != null) {
                                    deleteManager.setDelCancel(isDelCancel);
                                }
                                HSH100OKHttp.getInstance().cancel(context);
                                EventBus.getDefault().post(REFRESH);
                                delDialog.dismiss();
                            }
                        });
                        delDialog.show();
                        if(type == R.string.h100 || type == R.string.w100){
                            deleteManager.deleteFile(type,fileItemsList);
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel clears has_mrrior_protect and has_double_protect but leaves
                        // has_baidu_file as it is.
                        has_mrrior_protect = false;
                        has_double_protect = false;
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }


    // Drops items that may not be deleted or moved and records which kinds were found.
    public static void findDeleteFileKind(List<HSFileItemForOperation> fileItemsList){
        // Reset first so flags from an earlier call never leak into this one.
        has_double_protect = false;
        has_mrrior_protect = false;
        has_baidu_file = false;
        // First pass silently removes read-only items with protect status 2, 3, 6 or 7 without
        // raising any flag.
        for (int i = 0; i < fileItemsList.size(); i++) {
            HSFileItem fileItem = fileItemsList.get(i).getFileItem();
            if (fileItem != null) {
                if (!fileItem.isCanWrite()) {
                    if (fileItem.getDouble_backup_status() == 2 ||
                            fileItem.getDouble_backup_status() == 3 ||
                            fileItem.getDouble_backup_status() == 6 ||
                            fileItem.getDouble_backup_status() == 7
                            ) {
                        // Stepping i back after removal keeps the next element from being skipped:
                        // with [A, B] and A removed at i 0, i becomes -1, the loop raises it to 0
                        // and B is checked.
                        fileItemsList.remove(i);
                        i--;
                    }
                }
            }
        }
        // Second pass: read-only items with file attribute 1, 3, 5, 11 or 12, and any item with
        // attribute 6 whether writable or not, are removed and raise has_mrrior_protect.
        for (int i = 0; i < fileItemsList.size(); i++) {
            HSFileItem fileItem = fileItemsList.get(i).getFileItem();
            if (fileItem != null) {
                // The status part of this test can no longer match, because the first pass already
                // removed read-only items with status 2, 3, 6 or 7.
                if ((!fileItem.isCanWrite() && (fileItem.getDouble_backup_status() == 2 ||
                        fileItem.getDouble_backup_status() == 3 ||
                        fileItem.getDouble_backup_status() == 6 ||
                        fileItem.getDouble_backup_status() == 7 ||
                        fileItem.getFile_attr() == 1 || fileItem.getFile_attr() ==3 || fileItem.getFile_attr() == 11  ||
                        fileItem.getFile_attr() == 5 || fileItem.getFile_attr() == 12)) || fileItem.getFile_attr() == 6) {
                    fileItemsList.remove(i);
                    i--;
                    has_mrrior_protect = true;
                } else if (!fileItem.isCanWrite() && fileItem.getDouble_backup_status() == 1) {
                    // A read-only item with status 1 stays in the list and only raises
                    // has_double_protect.
                    has_double_protect = true;
                }

                // A directory with attribute 14 can never also have been removed by the first
                // branch, since attribute 14 matches none of that branch's tests, so i is stepped
                // back at most once per element.
                if(fileItem.isDirectory() && fileItem.getFile_attr() == 14) {
                    has_baidu_file = true;
                    fileItemsList.remove(i);
                    i--;
                }
            }
        }
    }

    /**
     * Renames exactly one selected item through renameFileDialog; several items or none only show
     * a toast. The handler argument is not used; mHandler is passed on instead.
     */
    private static void rename(Context context, int type, List<HSFileItemForOperation> list, Handler handler) {
        mContext = context;
        // Null item or null file data ends the call silently.
        if (list.size() == 1) {
            HSFileItemForOperation hsFileItem = list.get(0);
            if (hsFileItem == null) {
                return;
            }
            HSFileItem fileItem = hsFileItem.getFileItem();
            if (fileItem == null) {
                return;
            }
            boolean isDir = fileItem.isDirectory();
            // Read-only items with protect status 2, 3, 6 or 7 cannot be renamed, matching the
            // removal rule in findDeleteFileKind's first pass.
            if (!fileItem.isCanWrite() && (fileItem.getDouble_backup_status() == 2 ||
                    fileItem.getDouble_backup_status() == 3 || fileItem.getDouble_backup_status() == 6
                    || fileItem.getDouble_backup_status() == 7)) {
                ToastUtil.showShortToast(R.string.protect_file_cannot_write_tip);
                return;
            }
            // FileHelper gets mHandler, so its results arrive at the handler's rename codes.
            FileHelper fileHelper = new FileHelper(context, list.get(0), mHandler);
            renameFileDialog(context, type, isDir, fileItem, fileHelper, mHandler);
        } else if (list.size() > 1) {
            ToastUtil.showShortToast(R.string.rename_one_file_tip);
        }else if(list.size() == 0){
            ToastUtil.showShortToast(R.string.select_no_file_tip);
        }
    }

    /**
     * Shows the rename dialog and validates the name on Confirm; only for h100 is a request sent,
     * through renameH100File. The dialog stays open after each rejected name and closes after a
     * request is sent or, for other types, on any accepted name.
     */
    public static void renameFileDialog(final Context context, final int type, final boolean isDir, final HSFileItem item,
                                        final FileHelper fileHelper, final Handler handler) {
        mContext = context;
        // Starts with the current file name; the dialog handles the directory flag and the numeric
        // argument itself.
        final RenameDialog renameDialog = new RenameDialog(context, isDir, item.getFileName(), 10002);
        renameDialog.show();
        renameDialog.setConfirmBtnListener(new View.OnClickListener() {
            String newName;
            @Override
            public void onClick(View v) {
                newName = renameDialog.getFilename();
                if (TextUtils.isEmpty(newName)) {
                    ToastUtil.showShortToast(R.string.name_not_null);
                    return;
                }
                // Names longer than 64 characters are rejected; the empty check above runs first,
                // so length 0 never gets here.
                if(newName.length() > 64) {
                    ToastUtil.showShortToast(R.string.tip_rename);
                    return;
                }

                // A name that RegexUtil.isReName flags is rejected, and the toast appends
                // RegexUtil.rename to the tip text.
                if (RegexUtil.isReName(newName)) {
                    ToastUtil.showShortToast(context.getString(R.string.name_tip) + RegexUtil.rename);
                    return;
                }

                // Safe to take the first character because empty names were rejected above; names
                // starting with a dot are refused.
                if(newName.substring(0, 1).equals(".")) {
                    ToastUtil.showShortToast(R.string.rename_no_point);
                    return;
                }

                // Comparison is against the old name without its extension, since the dialog edits
                // only that part: renaming "cat.jpg" to "cat" is refused.
                if(type == R.string.h100){
                    if (FileUtil.getFileNameNoEx(item.getFileName()).equals(newName)) {
                        ToastUtil.showShortToast(R.string.rename_file_fail_tip);
                        return;
                    }

                    String saveGw = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
                    // Without an HTTP gateway the click returns and leaves the dialog open.
                    if(saveGw == null || saveGw.length() <= 0) {
                        return;
                    }
                    renameH100File(context, item, newName, mHandler);
                }
                // Hides the keyboard before dismissing so it does not stay on screen after the
                // dialog closes.
                renameDialog.closeSoftInput();
                renameDialog.dismiss();
            }
        });
        renameDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                renameDialog.closeSoftInput();
                renameDialog.dismiss();
            }
        });
    }


    /**
     * Sends a rename request to the gateway's file endpoint with the old path and a new full path
     * built from the old parent directory. A reply without "code" counts as success and updates
     * the search activity in place; a reply with "code" or a failure shows a toast or goes to the
     * shared error handling.
     */
    public static void renameH100File(final Context context, final HSFileItem item, final String newName, final Handler handler) {
        mContext = context;
        String acessToken = ToolUtils.getH100Token();
        Map<String, String> para_map = new HashMap<>();
        para_map.put("access_token", acessToken);
        para_map.put("action", "rename");
        String  fileName = "";
        String filePath = item.getFilePath();
        String extraName = item.getExtraName();
        boolean isDir = item.isDirectory();
        // Directories take the new name as the last segment; files keep their extension. Example:
        // "/disk_a/photos/cat.jpg" with extension "jpg" and new name "dog" gives
        // "/disk_a/photos/dog.jpg", and the directory "/disk_a/photos" renamed "pics" gives
        // "/disk_a/pics".
        if(isDir){
             fileName = filePath.substring(0, filePath.lastIndexOf("/") + 1) + newName;
        } else {
            if (!"".equals(extraName)) {
                fileName = filePath.substring(0, filePath.lastIndexOf("/") + 1) + newName + "." + extraName;
            } else {
                fileName = filePath.substring(0, filePath.lastIndexOf("/") + 1) + newName;
            }
        }

        // Both paths are URL-encoded, so "/" becomes %2F and a space becomes +; UTF-8 is always
        // supported by the platform, so the catch does not run in practice.
        String url = null;
        try {
            url = URLEncoder.encode(fileName, "UTF-8");
            filePath = URLEncoder.encode(filePath, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Carries the encoded old path; the new path goes under new_name.
        para_map.put("old_name", filePath);
        para_map.put("new_name", url);
        KLog.d(TAG, "renameH100File" + filePath + "====encodePath"+ url);
        // The request uses the overload that takes the context, the same one whose requests
        // HSH100OKHttp.cancel(context) targets in the delete dialogs.
        HSH100OKHttp.getInstance().get( context, HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP)
                + "/rest/1.0/file", para_map, new JsonResponseHandler() {
            @Override
            @SuppressLint("NewApi")
            public void onSuccess(int statusCode, JSONObject response) {
                // A reply that carries "code" is handled as an error: -2009 and -2041 get their
                // own toast plus REFRESH_VIEW, other codes go to HSH100Util.responseFailureProc.
                if (response.has("code")) {
                    try {
                        int code = (int) response.get("code");
                        // This case toasts only while the activity is neither finishing nor
                        // destroyed.
                        if (code == -2009) {
                            Activity mActivity = (Activity) context;
                            if(!mActivity.isFinishing() && !mActivity.isDestroyed()) {
                                ToastUtil.showShortToast(R.string.rename_file_fail_not_exist);
                                EventBus.getDefault().post(REFRESH_VIEW);
                            }
                        } else if(code == -2041) {
                            ToastUtil.showShortToast(R.string.rename_file_fail);
                            EventBus.getDefault().post(REFRESH_VIEW);
                        } else {
                            HSH100Util.responseFailureProc(context, code);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Chains the restore retry before the UI update below, and even when the
                    // activity is finishing, so the restore still runs.
                    if(protect_rename_tag == PROTECT_RENAME_SUCCESS) {
                        Message msg = Message.obtain();
                        msg.what = PROTECT_RENAME_SUCCESS;
                        mHandler.sendMessage(msg);
                        protect_rename_tag = 10000;
                    }

                    // Context must be an Activity, and further down an HSNewSearchActivity, for
                    // the casts to succeed.
                    Activity mActivity = (Activity) context;
                    if(!mActivity.isFinishing() && !mActivity.isDestroyed()) {
                        String newFileName = "";
                        ToastUtil.showShortToast(R.string.rename_file_success);
                        try {
                            // Derives the displayed name from the returned path: last segment,
                            // then the final extension dropped. Example: "/d/x/my.cat.jpg" gives
                            // "my.cat.jpg", split as [my, cat, jpg], rebuilt as "my.cat".
                            newFileName = response.getString("path");
                            String[] fileNames = newFileName.split("/");
                            newFileName = fileNames[fileNames.length - 1];
                            if (newFileName.contains(".")) {
                                String[] splitName = newFileName.split("\\.");
                                newFileName = splitName[0];
                                for (int i = 1; i < splitName.length - 1; i++) {
                                    newFileName += "." + splitName[i];
                                }
                            }
                            KLog.i("zyq", newFileName);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // A missing "path" throws before newFileName is set, so it stays empty and
                        // the typed name is used instead.
                        if(newFileName.equals("")) {
                            newFileName = newName;
                        }
                        // Wraps the original item in a one-element list so the activity can update
                        // its row without a new request.
                        List<HSFileItemForOperation> list = new ArrayList<>();
                        HSFileItemForOperation fileItemForOperation = new HSFileItemForOperation();
                        fileItemForOperation.setFileItem(item);
                        list.add(fileItemForOperation);
                        ((HSNewSearchActivity)context).noRequestRefresh(list, newFileName, HSFileManager.FileOperationType.RENAME);
                        EventBus.getDefault().post(NO_REQUEST_REFRESH);
                    }

                }
                KLog.d(TAG, "onSuccess: " + response.toString());
            }
            @Override
            public void onFailure(int state, String error_msg) {
                KLog.d(TAG, "onFailure: statusCode" + state + "error_msg" + error_msg.toString());
                // Code -1004 goes only to the shared failure handling; all other failures show the
                // rename failure toast and post REFRESH_VIEW.
                if(state == -1004) {
                    HSH100Util.responseFailureProc(context, state);
                    return;
                }
                ToastUtil.showShortToast(R.string.rename_file_fail);
                EventBus.getDefault().post(REFRESH_VIEW);
            }
        });
    }


    /**
     * When every selected file is an image the user picks between the local album folder and the
     * offline space; otherwise, including an empty list, items go straight to the offline space.
     * The handler argument is not used; mHandler is passed on.
     */
    public static void showDownloadDialog(final Context context, final List<HSFileItemForOperation> fileItemsList, Handler handler) {
        mContext = context;
        // judgeFileType returns false for an empty list, which therefore takes the offline-space
        // path.
        boolean isOk = judgeFileType(fileItemsList);
        if(isOk) {
            String[] buttons = new String[]{context.getString(R.string.download_to_loacal_album),
                    context.getString(R.string.add_to_downloaded), context.getString(R.string.cancel)};
            DialogUtil.showOperateDialog((Activity) context, buttons, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtil.dialog.dismiss();
                    String way = ((TextView) v).getText().toString();
                    // Total bytes of all items, used only for the album choice's space check.
                    long needSpace = 0;
                    for(HSFileItemForOperation itemForOperation : fileItemsList){
                        needSpace += itemForOperation.getFileItem().getFileSize();
                    }
                    if (context.getString(R.string.download_to_loacal_album).equals(way)) {
                        boolean isHasSpace = OfflineSpaceUtil.isHasSpace(context, needSpace);
                        if(isHasSpace) {
                            // mkdir creates only the last folder level; if it fails, the toast is
                            // shown and nothing is downloaded.
                            File file = new File(HSApplication.HIKBOX_PHOTO);
                            if(!file.exists()) {
                                boolean result = file.mkdir();
                                if (result) {
                                    OfflineSpaceUtil.h100DownloadToMobile((Activity) context, fileItemsList, null, HSApplication.HIKBOX_PHOTO, mHandler);
                                } else {
                                    ToastUtil.showShortToast(R.string.operation_fail);
                                }
                            } else {
                                OfflineSpaceUtil.h100DownloadToMobile((Activity) context, fileItemsList, null, HSApplication.HIKBOX_PHOTO, mHandler);
                            }
                        }
                    } else if (context.getString(R.string.add_to_downloaded).equals(way)) {
                        OfflineSpaceUtil.h100DownloadToOfflineSpace((Activity) context,fileItemsList, mHandler);
                    }
                }
            });
        }else {
            // Offline-space download needs no space check here.
            OfflineSpaceUtil.h100DownloadToOfflineSpace((Activity) context,fileItemsList, mHandler);
        }
    }


    /**
     * Opens the baby-album or plain album screen; only the baby-album intent carries the type from
     * judgeMoreFileType as "OperateType".
     */
    public static void addToAlbulm(Context context, List<HSFileItemForOperation> fileItemsList, boolean isBabyAlbum) {
        mContext = context;
        // Computed for both album kinds, though only the baby-album intent uses it.
        int operateType = judgeMoreFileType(fileItemsList);
        Intent intent;
        if(isBabyAlbum) {
            intent = new Intent(mContext, HSBabyImageAddedToAlbumActivity.class);
            intent.putExtra("OperateType", operateType);
        } else {
            intent = new Intent(mContext, HSImageAddedToAlbumActivity.class);
        }
        mContext.startActivity(intent);
    }

    /**
     * True only when the list is non-empty and every extension is an image type; the loop stops at
     * the first non-image.
     */
    public static boolean judgeFileType(List<HSFileItemForOperation> fileItemsList){
        boolean isImage = false;
        // Example: [jpg, png] gives true, [jpg, mp4] gives false, [] gives false since the loop
        // never runs.
        for(int i = 0; i < fileItemsList.size(); i++) {
            if(HSTypeResource.get().isImageFile(fileItemsList.get(i).getFileItem().getExtraName())) {
                isImage = true;
            } else {
                isImage = false;
                break;
            }
        }

        return isImage;
    }

    /**
     * Returns 6 as soon as any item has file attribute 6; otherwise 1 when all items are images, 2
     * when all are videos and the baby album plugin is installed, 3 when images and videos
     * together make up the list and the plugin is installed, and 0 in every other case.
     */
    public static int judgeMoreFileType(List<HSFileItemForOperation> fileItemsList) {
        int operateType = 0;

        boolean isInital = HSPluginsRepository.ismBabyAlbumInstalled;

        int imageType = 0;
        int videoType = 0;

        for(int i = 0; i < fileItemsList.size(); i++) {
            HSFileItemForOperation item = fileItemsList.get(i);
            // Null entries are skipped but still count in the list size, so a list holding one
            // cannot reach 1, 2 or 3.
            if(item == null) {
                continue;
            }
            HSFileItem fileItem = item.getFileItem();
            if(fileItem == null) {
                continue;
            }

            if(HSTypeResource.get().isImageFile(fileItem.getExtraName())) {
                imageType ++;
            }
            if(HSTypeResource.get().isVideoFile(fileItem.getExtraName())) {
                videoType ++;
            }

            // The early return means attribute 6 wins over any image or video count.
            if(fileItem.getFile_attr() == 6) {
                operateType = 6;
                return operateType;
            }
        }

        // Example: two images and one video with the plugin installed give imageType 2, videoType
        // 1 and size 3, so 3; without the plugin, 0. An empty list gives 1, since 0 equals the
        // size.
        if (imageType == fileItemsList.size()) {
            operateType = 1;
        } else if(videoType == fileItemsList.size() && isInital){
            operateType = 2;
        } else if((imageType + videoType) == fileItemsList.size() && isInital) {
            operateType = 3;
        }

        return operateType;
    }


    /**
     * Shares the selected files after the count limit and the network rule; the limit uses
     * selectCount, not the list size.
     */
    public static void shareFile(Context context, int selectCount, List<HSFileItemForOperation> fileItemsList) {
        mContext = context;
        int count = selectCount;
        // At most 9 files may be shared at once; 10 or more only show a toast.
        if (count > 9) {
            ToastUtil.showShortToast(context.getString(R.string.share_limit));
            return;
        }

        // When the stored preference limits transfers to Wi-Fi, Wi-Fi shares at once, mobile data
        // asks for confirmation first, and any other network type or no active network does
        // nothing.
        boolean isH100Wifi = SharedPreferencesUtil.getInstance().isH100WifiUploadAndDownload();
        ConnectivityManager cm = (ConnectivityManager) mContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();


        if(isH100Wifi) {
            if (activeNetInfo != null) {
                int type = activeNetInfo.getType();
                switch (type) {
                    case ConnectivityManager.TYPE_WIFI:
                        getShareFile(context, fileItemsList);
                        break;
                    // On mobile data the share runs only after Confirm; the second button simply
                    // closes the dialog.
                    case ConnectivityManager.TYPE_MOBILE:
                        CustomDialog.Builder mBuild = new CustomDialog.Builder(mContext);
                        mBuild.setTitle(mContext.getString(R.string.tip));
                        mBuild.setMessage(mContext.getString(R.string.transfer_net_tip));
                        mBuild.setPositiveButton(mContext.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getShareFile(context, fileItemsList);
                                dialog.dismiss();
                            }
                        });
                        mBuild.setNegativeButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        mBuild.create().show();
                        break;
                }
            }


        }else{
            // Without the Wi-Fi-only preference the share runs on any connection, including none.
            getShareFile(context, fileItemsList);
        }

    }

    /**
     * Builds a download URL for each item from the gateway, token and encoded path, stores it on
     * the item, then passes the list to ShareImageUtil unless the total size is too large.
     */
    public static void getShareFile(Context context, List<HSFileItemForOperation> fileItemsList) {
        mContext = context;
        String saveGw;
        String path;
        String url;
        long sumSize = 0;
        int count = fileItemsList.size();
        List<HSFileItem> list = new ArrayList<>();
        if (count > 0) {
            for (int j = 0; j < count; j++) {
                // An exception for one item is logged and that item is skipped; the others are
                // still shared.
                try {
                    path = fileItemsList.get(j).getFileItem().getFilePath();
                    String encodePath = null;
                    try {
                        encodePath = URLEncoder.encode(path, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    saveGw = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
                    // The gateway is read again for each item; if it is missing at any point the
                    // method returns with no toast and shares nothing.
                    if (saveGw != null && saveGw.length() > 0) {
                        url = saveGw + "/rest/1.0/file?access_token=" + ToolUtils.getH100Token() + "&action=download&path=" + encodePath;
                        fileItemsList.get(j).getFileItem().setFileUrl(url);
                        list.add(fileItemsList.get(j).getFileItem());
                        sumSize += fileItemsList.get(j).getFileItem().getFileSize();
                    } else {
                        // Items handled before this point keep the URL already set on them.
                        return;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Empty only when every item failed, which shows the select-one-file toast.
            if(list.size() > 0){
                // Limit is 1024 * 100 * 1024 = 104,857,600 bytes; for example 60 MB plus 50 MB
                // exceeds it and only a toast appears.
                if(sumSize > 1024 * 100 * 1024) {
                    ToastUtil.showShortToast(R.string.too_large_file_tip);
                }else {
                    shareImageUtil = new ShareImageUtil(mContext);
                    shareImageUtil.setListener(new ShareImageUtil.onShareListener() {
                        @Override
                        public void onShare() {

                        }

                        @Override
                        public void onFinish() {

                        }
                    });
                    shareImageUtil.checkAll(list);
                }
            }else{
                ToastUtil.showShortToast(R.string.select_one_file_tip);
            }



        } else {
            ToastUtil.showShortToast(R.string.select_no_file_tip);
        }
    }



    /**
     * Entry point for the "more" button: several items get the multi-item menu, a single item the
     * menu from getOneFileLimit, and an empty list nothing. mHandler is passed on instead of the
     * handler argument.
     */
    public static void moreFileOperateOnClick(Context context, int index, int type, DiskBean diskBean,
                                              final List<HSFileItemForOperation> fileItemsList, ArrayList<Integer> mDeiviceList,
                                              int modeType, int selectCount, boolean isAddedBabyPlu, Handler handler) {
        mContext = context;
        // Size above one goes to the multi-item menu; this check also keeps getOneFileLimit from
        // running on an empty list.
        if (fileItemsList.size() > 1) {
            moreFileMultiOperateOnclik(context, index, type, diskBean, fileItemsList, mDeiviceList, modeType, selectCount, isAddedBabyPlu, mHandler);
            return;
        } else if (fileItemsList.size() <= 0) {
            return;
        }

        // May be null, in which case moreFileOperateDialog shows nothing.
        String[] items = getOneFileLimit(context, index, type, diskBean, fileItemsList);

        moreFileOperateDialog(context, items, fileItemsList, mDeiviceList, type, index, modeType, selectCount, isAddedBabyPlu, mHandler);
    }

    /**
     * Builds the menu labels for one selected item, or null for an unknown protect status. A
     * read-only disk allows only details; otherwise four branches, chosen by the stored protect
     * flag, the path and ToolUtils.findProtectKeyCount(filePath, "/"), pick a base menu, which
     * later overrides for attribute 14 directories, images and videos can replace;
     * manageMoreFileSpeacial may replace it again at the end.
     */
    @Nullable
    public static String[] getOneFileLimit(Context context, int index, int type, DiskBean diskBean, List<HSFileItemForOperation> fileItemsList) {
        mContext = context;
        String[] items = null;
        HSFileItem item = fileItemsList.get(0).getFileItem();
        // A disk whose status equals DISK_STATUS_ONLY_READ skips all other rules, including
        // manageMoreFileSpeacial.
        if (diskBean != null && Constants.DISK_STATUS_ONLY_READ.equals(diskBean.getStatus())) {
            items = new String[]{context.getString(R.string.view_details),
                    context.getString(R.string.cancel)};
        } else {
            KLog.e(TAG, "moreFileOnClick: " + item.toString());
            String filePath = item.getFilePath();
            int file_attr = item.getFile_attr();
            // Items that are not writeable get only details, set in the final else of this chain.
            if (item.isWriteable()) {
                // Branch one: protect flag on (default false here), a directory whose path
                // contains disk_a or disk_b, and a count of exactly 3. contains("disk_a") also
                // matches "udisk_a", hence the extra exclusions of both udisk names.
                if ((boolean)SharedPreferencesUtil.getH100Param(HSApplication.getInstance(),
                        "H100ProtectIsDoubleDisk", false) && item.isDirectory() && (
                        (filePath.contains("disk_a") && !filePath.contains("udisk_a") && !filePath.contains("udisk_b"))
                                || (filePath.contains("disk_b") && !filePath.contains("udisk_a") && !filePath.contains("udisk_b"))) && ToolUtils.findProtectKeyCount(filePath, "/") == 3) {
                    // Status 0 restricts attributes 3, 11, 5, 12 and 6 to details; status 1 or 5
                    // adds attribute 1 to that set; 2, 3, 6 and 7 always give details only; any
                    // other status gives null.
                    int protect_status = item.getDouble_backup_status();
                    switch (protect_status) {
                        case 0:
                            if(file_attr == 3 || file_attr == 11) {
                                items = new String[]{context.getString(R.string.view_details),
                                        context.getString(R.string.cancel)};
                            } else if(file_attr == 5) {
                                items = new String[]{context.getString(R.string.view_details),
                                        context.getString(R.string.cancel)};
                            } else if(file_attr == 12) {
                                items = new String[]{context.getString(R.string.view_details),
                                        context.getString(R.string.cancel)};
                            } else if(file_attr == 6) {
                                items = new String[]{context.getString(R.string.view_details),
                                        context.getString(R.string.cancel)};
                            } else {
                                items = new String[]{ context.getString(R.string.view_details),
                                        context.getString(R.string.rename), context.getString(R.string.delete),
                                        context.getString(R.string.cancel)};
                            }
                            break;

                        case 1:
                        case 5:
                            if(file_attr == 3 || file_attr == 11) {
                                items = new String[]{context.getString(R.string.view_details), context.getString(R.string.cancel)};
                            } else if(file_attr == 5) {
                                items = new String[]{context.getString(R.string.view_details), context.getString(R.string.cancel)};
                            } else if(file_attr == 12) {
                                items = new String[]{context.getString(R.string.view_details), context.getString(R.string.cancel)};
                            } else if(file_attr == 1) {
                                items = new String[]{context.getString(R.string.view_details), context.getString(R.string.cancel)};
                            } else if(file_attr == 6) {
                                items = new String[]{context.getString(R.string.view_details),
                                        context.getString(R.string.cancel)};
                            } else {
                                items = new String[]{ context.getString(R.string.view_details),
                                        context.getString(R.string.rename), context.getString(R.string.delete),
                                        context.getString(R.string.cancel)};
                            }
                            // moveTag records which branch saw status 1 or 5; this class only
                            // writes it.
                            moveTag = 1;
                            break;

                        // These statuses give details only, whatever the attribute.
                        case 2:
                        case 3:
                        case 6:
                        case 7:
                            items = new String[]{context.getString(R.string.view_details), context.getString(R.string.cancel)};
                            break;

                        // Unknown statuses give null here, but the image and video overrides below
                        // can still set a menu.
                        default:
                            items = null;
                            break;
                    }
                } else if ((boolean)SharedPreferencesUtil.getH100Param(HSApplication.getInstance(),
                        "H100ProtectIsDoubleDisk", false) && (filePath.contains("disk_a") || filePath.contains("disk_b"))
                        && ToolUtils.findProtectKeyCount(filePath, "/") > 3) {

                    int protect_status = item.getDouble_backup_status();
                    switch (protect_status) {
                        case 0:
                            // With status 0 only directories with attribute 1 and items with
                            // attribute 6 are restricted; with status 1 or 5 directories with
                            // attribute 5 or 12 are restricted as well.
                            if(item.isDirectory() && file_attr == 1) {
                                items = new String[]{context.getString(R.string.view_details),
                                        context.getString(R.string.cancel)};
                            } else if(!item.isDirectory() && !TextUtils.isEmpty(item.getExtraName()) && item.getExtraName().toLowerCase().equals("qsv")) {
                                items = new String[]{ context.getString(R.string.view_details),
                                        context.getString(R.string.delete), context.getString(R.string.cancel)};
                            } else if(file_attr == 6) {
                                items = new String[]{context.getString(R.string.view_details),
                                        context.getString(R.string.cancel)};
                            } else if(item.isDirectory()) {
                                items = new String[]{ context.getString(R.string.view_details),
                                        context.getString(R.string.rename), context.getString(R.string.delete),
                                        context.getString(R.string.cancel)};
                            } else {
                                items = new String[]{ context.getString(R.string.view_details),
                                        context.getString(R.string.shared), context.getString(R.string.rename),
                                        context.getString(R.string.delete), context.getString(R.string.cancel)
                                };
                            }
                            break;

                        case 1:
                        case 5:
                            if(item.isDirectory() && file_attr == 5) {
                                items = new String[]{context.getString(R.string.view_details), context.getString(R.string.cancel)};
                            } else if(item.isDirectory() && file_attr == 12) {
                                items = new String[]{context.getString(R.string.view_details), context.getString(R.string.cancel)};
                            } else if(item.isDirectory() && file_attr == 1) {
                                items = new String[]{context.getString(R.string.view_details), context.getString(R.string.cancel)};
                            } else if(!item.isDirectory() && !TextUtils.isEmpty(item.getExtraName()) && item.getExtraName().toLowerCase().equals("qsv")) {
                                items = new String[]{ context.getString(R.string.view_details),
                                        context.getString(R.string.delete), context.getString(R.string.cancel)};
                            } else if(file_attr == 6) {
                                items = new String[]{context.getString(R.string.view_details),
                                        context.getString(R.string.cancel)};
                            } else if(item.isDirectory()) {
                                items = new String[]{ context.getString(R.string.view_details),
                                        context.getString(R.string.rename), context.getString(R.string.delete),
                                        context.getString(R.string.cancel)};
                            } else {
                                items = new String[]{ context.getString(R.string.view_details),
                                        context.getString(R.string.shared), context.getString(R.string.rename),
                                        context.getString(R.string.delete), context.getString(R.string.cancel)
                                };
                            }
                            // Marks the deeper-path branch after the status 1 or 5 menu was
                            // chosen.
                            moveTag = 2;
                            break;

                        case 2:
                        case 3:
                        case 6:
                        case 7:
                            items = new String[]{context.getString(R.string.view_details), context.getString(R.string.cancel)};
                            break;

                        default:
                            items = null;
                            break;
                    }
                } else if ((!filePath.contains("disk_a") && !filePath.contains("disk_b")) || ToolUtils.findProtectKeyCount(filePath, "/")  < 3) {
                    if((item).isDirectory()) {
                        if (index == 4 && (type == R.string.h100 || type == R.string.w100) && file_attr == 6) {
                            items = new String[]{context.getString(R.string.view_details), context.getString(R.string.cancel)};
                        } else {
                            items = new String[]{
                                    context.getString(R.string.view_details),
                                    context.getString(R.string.rename),
                                    context.getString(R.string.delete),
                                    context.getString(R.string.cancel)
                            };
                        }
                    } else if(!TextUtils.isEmpty(item.getExtraName()) && item.getExtraName().toLowerCase().equals("qsv")) {
                        items = new String[]{ context.getString(R.string.view_details),
                                context.getString(R.string.delete), context.getString(R.string.cancel)
                        };
                    } else if (index == 4 && (type == R.string.h100 || type == R.string.w100) && file_attr == 6) {
                        items = new String[]{context.getString(R.string.view_details), context.getString(R.string.cancel)};
                    } else {
                        items = new String[]{context.getString(R.string.view_details),
                                context.getString(R.string.shared), context.getString(R.string.rename),
                                context.getString(R.string.delete), context.getString(R.string.cancel)
                        };
                    }
                } else {
                    // Branch four takes the remaining writable items, for example a disk path at
                    // count 3 or more while the protect flag is off. It repeats branch two's rules
                    // with attributes 3 and 11 also restricted; status 1 or 5 has no attribute 6
                    // check and sets no moveTag.
                    int protect_status = item.getDouble_backup_status();
                    switch (protect_status) {
                        case 0:
                            if (item.isDirectory() && (file_attr == 3 || file_attr == 11)) {
                                items = new String[]{context.getString(R.string.view_details), context.getString(R.string.cancel)};
                            } else if (item.isDirectory() && file_attr == 5) {
                                items = new String[]{context.getString(R.string.view_details), context.getString(R.string.cancel)};
                            } else if (item.isDirectory() && file_attr == 12) {
                                items = new String[]{context.getString(R.string.view_details), context.getString(R.string.cancel)};
                            } else if (item.isDirectory() && file_attr == 1) {
                                items = new String[]{context.getString(R.string.view_details), context.getString(R.string.cancel)};
                            } else if(!item.isDirectory() && !TextUtils.isEmpty(item.getExtraName()) && item.getExtraName().toLowerCase().equals("qsv")) {
                                items = new String[]{ context.getString(R.string.view_details),
                                        context.getString(R.string.delete), context.getString(R.string.cancel)};
                            } else if(file_attr == 6) {
                                items = new String[]{context.getString(R.string.view_details),
                                        context.getString(R.string.cancel)};
                            } else if(item.isDirectory()) {
                                items = new String[]{ context.getString(R.string.view_details),
                                        context.getString(R.string.rename), context.getString(R.string.delete),
                                        context.getString(R.string.cancel)};
                            } else {
                                items = new String[]{ context.getString(R.string.view_details),
                                        context.getString(R.string.shared), context.getString(R.string.rename),
                                        context.getString(R.string.delete), context.getString(R.string.cancel)
                                };
                            }
                            break;

                        // Unlike status 0, an attribute 6 item here falls through to the directory
                        // or file menu.
                        case 1:
                        case 5:
                            if (item.isDirectory() && (file_attr == 3 || file_attr == 11)) {
                                items = new String[]{context.getString(R.string.view_details), context.getString(R.string.cancel)};
                            } else if (item.isDirectory() && file_attr == 5) {
                                items = new String[]{context.getString(R.string.view_details), context.getString(R.string.cancel)};
                            } else if (item.isDirectory() && file_attr == 12) {
                                items = new String[]{context.getString(R.string.view_details), context.getString(R.string.cancel)};
                            } else if (item.isDirectory() && file_attr == 1) {
                                items = new String[]{context.getString(R.string.view_details), context.getString(R.string.cancel)};
                            } else if(!item.isDirectory() && !TextUtils.isEmpty(item.getExtraName()) && item.getExtraName().toLowerCase().equals("qsv")) {
                                items = new String[]{ context.getString(R.string.view_details),
                                        context.getString(R.string.delete), context.getString(R.string.cancel)};
                            } else if(item.isDirectory()) {
                                items = new String[]{ context.getString(R.string.view_details),
                                        context.getString(R.string.rename), context.getString(R.string.delete),
                                        context.getString(R.string.cancel)};
                            } else {
                                items = new String[]{ context.getString(R.string.view_details),
                                        context.getString(R.string.shared), context.getString(R.string.rename),
                                        context.getString(R.string.delete), context.getString(R.string.cancel)
                                };
                            }
                            break;

                        case 2:
                        case 3:
                        case 6:
                        case 7:
                            items = new String[]{context.getString(R.string.view_details), context.getString(R.string.cancel)};
                            break;

                        default:
                            items = null;
                            break;
                    }
                }
            } else {
                // Not-writeable items get only details and cancel.
                items = new String[]{context.getString(R.string.view_details), context.getString(R.string.cancel)};
            }




            // Directories with attribute 14 get only details, unless a later override below
            // replaces this.
            if(item.getFile_attr() == 14 && item.isDirectory()) {
                items = new String[]{context.getString(R.string.view_details), context.getString(R.string.cancel)};
            }
            // These overrides run after the branches and replace their result, even a details-only
            // or null menu. Example: a writable image file at a disk path with status 2 first gets
            // details only, then the h100 image menu with rename and delete.
            if (item.isWriteable()) {
                if(HSTypeResource.get().isImageFile(item.getExtraName())) {
                    if(type == R.string.h100){

                        items = new String[]{context.getString(R.string.view_details),
                                context.getString(R.string.shared),
                                context.getString(R.string.add_to_album),
                                context.getString(R.string.rename),
                                context.getString(R.string.delete),
                                context.getString(R.string.cancel)
                        };
                    }

                    // Tab index 0 wins over the h100 image menu because it is applied last.
                    if(index == 0) {
                        items = new String[]{context.getString(R.string.view_details), context.getString(R.string.copy),
                                context.getString(R.string.delete), context.getString(R.string.cancel)};
                    }
                } else if(HSTypeResource.get().isVideoFile(item.getExtraName())) {
                    // Videos are overridden only for h100; attribute 6 videos get details only,
                    // and Add to baby album appears only while the plugin is installed.
                    if(type == R.string.h100){
                        if(item.getFile_attr() == 6) {
                            items = new String[]{context.getString(R.string.view_details),
                                    context.getString(R.string.cancel)};
                        } else if(HSPluginsRepository.ismBabyAlbumInstalled) {
                            items = new String[]{context.getString(R.string.view_details),
                                    context.getString(R.string.shared),
                                    context.getString(R.string.add_to_baby_album),
                                    context.getString(R.string.rename),
                                    context.getString(R.string.delete),
                                    context.getString(R.string.cancel)
                            };
                        } else {
                            items = new String[]{context.getString(R.string.view_details),
                                    context.getString(R.string.shared),
                                    context.getString(R.string.rename),
                                    context.getString(R.string.delete),
                                    context.getString(R.string.cancel)
                            };
                        }
                    }
                }
            } else {
                // Not-writeable items again fall back to details and cancel.
                items = new String[]{context.getString(R.string.view_details), context.getString(R.string.cancel)};
            }
            // May still swap in the restricted menus for special h100 directories on tab index 4.
            items = manageMoreFileSpeacial(context, index, fileItemsList, items);
        }
        return items;
    }


    /**
     * Builds the menu for several selected items from the device type, the tab index and the kind
     * found by judgeMoreFileType, then shows it. Index values without a branch leave the menu
     * null, so no dialog appears.
     */
    public static void moreFileMultiOperateOnclik(Context context, int index, int type, DiskBean diskBean,
                                                  final List<HSFileItemForOperation> fileItemsList, ArrayList<Integer> mDeiviceList,
                                                  int modeType, int selectCount, boolean isAddedBabyPlu, Handler handler) {
        mContext = context;
        // Only the h100 tab index 4 branch reads this value.
        int operateType = judgeMoreFileType(fileItemsList);
        String items[] = null;
        if(type == R.string.h100) {
            // Tab index 4 on h100: images only get Share and Add to album, mixed media kinds 2 and
            // 3 get Add to baby album, and kinds 6 and 0 get only Delete.
            if (index == 4) {
                // On a read-only disk only Cancel remains, and a single label is too few for
                // moreFileOperateDialog to show anything.
                if (diskBean != null && Constants.DISK_STATUS_ONLY_READ.equals(diskBean.getStatus())) {
                    items = new String[]{context.getString(R.string.cancel)};
                } else {
                    if(operateType == 1) {
                        items = new String[]{context.getString(R.string.shared),
                                context.getString(R.string.add_to_album),
                                context.getString(R.string.delete),
                                context.getString(R.string.cancel)
                        };
                    } else if(operateType == 2 || operateType == 3){
                        items = new String[]{
                                context.getString(R.string.add_to_baby_album),
                                context.getString(R.string.delete),
                                context.getString(R.string.cancel),
                        };
                    } else if (operateType == 6) {
                        items = new String[]{
                                context.getString(R.string.delete),
                                context.getString(R.string.cancel)
                        };
                    } else {
                        items = new String[]{context.getString(R.string.delete),
                                context.getString(R.string.cancel)
                        };
                    }
                }
            } else if (index == 1) {
                // Tab index 1 on h100 offers Add to baby album without checking the plugin or the
                // file kinds.
                items = new String[]{
                        context.getString(R.string.add_to_baby_album),
                        context.getString(R.string.delete),
                        context.getString(R.string.cancel),
                };
            } else if(index == 2 || index == 3) {
                items = new String[]{
                        context.getString(R.string.delete),
                        context.getString(R.string.cancel)
                };
            } else if(index == 0) {
                items = new String[]{
                        context.getString(R.string.copy),
                        context.getString(R.string.delete),
                        context.getString(R.string.cancel)
                };
            }
        }else if(type == R.string.w100){
            // w100 and every other type share the same rules: on tab index 4 Share appears only
            // when all items are images, and tabs 1 to 3 allow only Delete.
            if (index == 4) {
                if(judgeFileType(fileItemsList)){
                    items = new String[]{context.getString(R.string.shared),
                            context.getString(R.string.delete),
                            context.getString(R.string.cancel)
                    };
                }else {
                    items = new String[]{
                            context.getString(R.string.delete),
                            context.getString(R.string.cancel)
                    };
                }

            }else if(index == 1 || index == 2 || index == 3){
                items = new String[]{
                        context.getString(R.string.delete),
                        context.getString(R.string.cancel)
                };
            }
        }else {
            if (index == 4) {
                if(judgeFileType(fileItemsList)){
                    items = new String[]{context.getString(R.string.shared),
                            context.getString(R.string.delete),
                            context.getString(R.string.cancel)
                    };
                }else {
                    items = new String[]{
                            context.getString(R.string.delete),
                            context.getString(R.string.cancel)
                    };
                }

            }else if(index == 1 || index == 2 || index == 3){
                items = new String[]{
                        context.getString(R.string.delete),
                        context.getString(R.string.cancel)
                };
            }
        }
        // The restriction check applies here as well, and a one-label result again shows nothing.
        items = manageMoreFileSpeacial(context, index, fileItemsList, items);
        moreFileOperateDialog(context, items, fileItemsList, mDeiviceList, type, index, modeType, selectCount, isAddedBabyPlu, mHandler);
    }


    /**
     * Replaces the menu for special directories on the h100 tab index 4: when the first selected
     * item is a directory whose path contains "Users" and whose attribute is 7, 9 or 10, several
     * items get only Cancel and one item gets details and Cancel. In every other case the given
     * items come back unchanged.
     */
    public static String[] manageMoreFileSpeacial(Context context, int index, List<HSFileItemForOperation> fileItemsList, String[] items) {
        mContext = context;
        String[] restrictedItems = null;
        // Uses the application's current main device, not the type the caller used to build the
        // menu.
        int type = HSApplication.CURRENT_MAIN_DEVICE;
        if(type == R.string.h100) {
            HSFileItem item = fileItemsList.get(0).getFileItem();
            // Only the first item is inspected, even when several are selected.
            if (index == 4) {
                // Only Cancel is left for several items, and moreFileOperateDialog needs more than
                // one label, so no menu appears.
                if (fileItemsList.size() > 1) {
                    if (item.isDirectory()) {
                        boolean isUsers = item.getFilePath().contains("Users");
                        if(isUsers) {
                            if(item.getFile_attr() == 9){
                                restrictedItems = new String[]{context.getString(R.string.cancel)};
                            }else if(item.getFile_attr() == 10){
                                restrictedItems = new String[]{context.getString(R.string.cancel)};
                            }
                        }
                    }
                    if (item.isDirectory()) {
                        boolean isUsersPublic = item.getFilePath().contains("Users");
                        if(isUsersPublic) {
                            if(item.getFile_attr() == 7){
                                restrictedItems = new String[]{context.getString(R.string.cancel)};
                            }
                        }
                    }
                }else {
                    if (item.isDirectory()) {
                        boolean isUsers = item.getFilePath().contains("Users");
                        if(isUsers) {
                            if(item.getFile_attr() == 9){
                                restrictedItems = new String[]{context.getString(R.string.view_details), context.getString(R.string.cancel)};
                            }else if(item.getFile_attr() == 10){
                                restrictedItems = new String[]{context.getString(R.string.view_details), context.getString(R.string.cancel)};
                            }
                        }
                    }
                    if (item.isDirectory()) {
                        boolean isUsersPublic = item.getFilePath().contains("Users");
                        if(isUsersPublic) {
                            if(item.getFile_attr() == 7){
                                restrictedItems = new String[]{context.getString(R.string.view_details), context.getString(R.string.cancel)};
                            }
                        }
                    }
                }
            }
        }
        // A restriction, when found, replaces the menu completely.
        if(restrictedItems != null) {
            return restrictedItems;
        }


        return items;
    }


    /**
     * Shows the menu and dispatches the tapped label by comparing its text with the same string
     * resources used to build the menus, so a label must come from the same resource in both
     * places to be handled.
     */
    public static void moreFileOperateDialog(final Context context, String[] items, final List<HSFileItemForOperation> fileItemsList,
                                             final ArrayList<Integer> mDeiviceList, final int type, final int index, final int modeType, final int selectCount, final boolean isAddedBabyPlu, final Handler handler) {
        mContext = context;
        // A null menu or a single label shows nothing.
        if (items != null && items.length > 1) {
            DialogUtil.showOperateDialog((Activity) context, items, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtil.dialog.dismiss();
                    // The tapped view's text is the label itself, so the dispatch depends on the
                    // displayed string.
                    String way = ((TextView) v).getText().toString();

                    // The album and share checks are separate ifs ahead of the else-if chain; the
                    // chain handles the other actions.
                    if (context.getString(R.string.add_to_album).equals(way)) {
                        addToAlbulm(context, fileItemsList, isAddedBabyPlu);

                    }

                    if(context.getString(R.string.add_to_baby_album).equals(way)) {
                         addToAlbulm(context, fileItemsList, isAddedBabyPlu);
                    }

                    if (context.getString(R.string.shared).equals(way)) {
                        shareFile(context, selectCount, fileItemsList);
                    }

                    if (context.getString(R.string.copy_to).equals(way) || context.getString(R.string.copy).equals(way)) {
                        // copyTo, moveFile and deleteFile receive modeType as their selectCount
                        // argument, while shareFile receives selectCount.
                        copyTo(context, R.string.copy_to, type, index, fileItemsList, mDeiviceList, modeType);
                    } else if (context.getString(R.string.download).equals(way)) {
                        copyTo(context, R.string.download, type, index, fileItemsList, mDeiviceList, modeType);
                    } else if (context.getString(R.string.move_to).equals(way)) {
                        moveFile(context, type, index, fileItemsList, mDeiviceList, modeType);
                    } else if (context.getString(R.string.rename).equals(way)) {
                        rename(context, type, fileItemsList, mHandler);
                    } else if (context.getString(R.string.delete).equals(way)) {
                        deleteFile(context, fileItemsList, type, index, modeType);
                    } else if (context.getString(R.string.cancel).equals(way)) {
                    } else if (context.getString(R.string.protect_file_open).equals(way) ||
                            context.getString(R.string.protect_file_restore).equals(way) || context.getString(R.string.protect_file_close).equals(way)) {
                        operateProtectFile(context, fileItemsList, mHandler);
                    } else if (context.getString(R.string.view_details).equals(way)) {
                        showDetails(context, fileItemsList.get(0).getFileItem());
                    }
                }
            });
        }
    }

    /**
     * Picks the directory or file detail dialog by the item's directory flag.
     */
    public static void showDetails(Context context, HSFileItem fileItem) {
        if(fileItem.isDirectory()) {
            dirDetails(context, fileItem);
        }else {
            fileDetails(context, fileItem);
        }
    }

    /**
     * Shows the directory detail dialog at once with placeholder text and -1 counts, then requests
     * the gateway's count_dir result to fill in size and counts. Without an HTTP gateway no
     * request is sent and the placeholders stay.
     */
    public static void dirDetails(Context context, HSFileItem fileItem) {
        String time = "";
        long modifyDate = fileItem.getModifyDate();
        // The date is formatted as "yyyy-MM-dd HH:mm" from the stored modify time.
        if(ToolUtils.isEmpty(String.valueOf(modifyDate))) {
            time = "";
        }else {
            time = ToolUtils.dateToString(modifyDate, "yyyy-MM-dd HH:mm");
        }

        String name = "";
        String path = fileItem.getFilePath();
        // The name is the text after the last "/": "/disk_a/photos" gives "photos", and a path
        // ending in "/" gives an empty name.
        int lastIndex = path.lastIndexOf("/");
        name = path.substring(lastIndex + 1, path.length());

        KLog.d(TAG, "goActivity copy: nameH100 "+name + "   pathW100  " + path );
        // -1 for both counts until the reply arrives.
        HSDirDetailDialog directoryDetailDialog = new HSDirDetailDialog(context, fileItem, time, path, name,
                context.getString(R.string.do_get_dir_info), -1, -1);
        setDialogView(directoryDetailDialog);
        directoryDetailDialog.show();

        String token = ToolUtils.getH100Token();
        String saveGw = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        Map<String, String> para_map = new HashMap<String, String>();
        // Token and encoded path go into the query; action count_dir asks for directory, file and
        // byte totals.
        if(saveGw != null && saveGw.length() > 0) {
            para_map.put("access_token", token);
            para_map.put("action", "count_dir");
            String url = null;
            try {
                url = URLEncoder.encode(fileItem.getFilePath(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            para_map.put("path", url);

            // This request uses the overload without a context.
            HSH100OKHttp.getInstance().get(saveGw + "/rest/1.0/file", para_map, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {

                    try {
                        // A reply without these fields throws; the exception is logged and the
                        // code check below still runs.
                        int dirCount = Integer.valueOf(response.get("dir_count").toString());
                        int fileCount = Integer.valueOf(response.get("file_count").toString());
                        long sizeByte = Long.valueOf(response.get("total_size").toString());
                        String size = HSFileUtil.formatFromSizeByByte(sizeByte);

                        if(directoryDetailDialog.isShowing()) {
                            directoryDetailDialog.setSizeAndCount(size, fileCount, dirCount);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Code -1 shows the dialog's error state; every code in the reply, -2029
                    // included, is then passed to HSW100Util.responseFailureProc.
                    if (response.has("code")) {
                        try {
                            int code = (int) response.get("code");
                            if(code == -2029){
                                KLog.e("onSuccess: " + code);
                            }else if(code == -1) {
                                KLog.e("onSuccess: " + code);
                                if(directoryDetailDialog.isShowing()) {
                                    directoryDetailDialog.getError();
                                }
                            }
                            HSW100Util.responseFailureProc(HSApplication.getInstance(), code);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Network failure goes to HSH100Util's handling and shows the error state if the
                // dialog is still open.
                @Override
                public void onFailure(int state, String error_msg) {
                    HSH100Util.responseFailureProc(context, state);
                    if(directoryDetailDialog.isShowing()) {
                        directoryDetailDialog.getError();
                    }
                }
            });
        }
    }

    /**
     * Makes the dialog fill the window at 70 percent opacity, ignore touches outside it, and close
     * on its cancel button or the back key.
     */
    public static void setDialogView(HSDirDetailDialog directoryDetailDialog) {
        WindowManager.LayoutParams params = directoryDetailDialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.alpha = 0.7f;
        directoryDetailDialog.onWindowAttributesChanged(params);
        directoryDetailDialog.setCanceledOnTouchOutside(false);
        directoryDetailDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                directoryDetailDialog.dismiss();
            }
        });
        directoryDetailDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if(i == KeyEvent.KEYCODE_BACK) {
                    directoryDetailDialog.dismiss();
                }
                // Returning false leaves the back key to the dialog's default handling after the
                // dismiss.
                return false;
            }
        });
    }

    /**
     * Shows the file detail dialog at once and then requests get_info from the gateway for its
     * size and modify time; without a gateway no request is sent.
     */
    public static void fileDetails(Context context, HSFileItem fileItem) {
        HSFileDetailDialog detailDialog = new HSFileDetailDialog(context, fileItem);
        setFileDialogView(detailDialog);
        detailDialog.show();

        String token = ToolUtils.getH100Token();
        String saveGw = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        Map<String, String> para_map = new HashMap<String, String>();
        // Same query shape as dirDetails, with action get_info.
        if(saveGw != null && saveGw.length() > 0) {
            para_map.put("access_token", token);
            para_map.put("action", "get_info");
            String url = null;
            try {
                url = URLEncoder.encode(fileItem.getFilePath(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            para_map.put("path", url);
            HSH100OKHttp.getInstance().get(saveGw + "/rest/1.0/file", para_map, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    try {
                        // mtime is narrowed to int before ToolUtils.paserStimeToYMD formats it.
                        long modifyTime = Long.valueOf(response.get("mtime").toString());
                        long sizeByte = Long.valueOf(response.get("size").toString());
                        String size = HSFileUtil.formatFromSizeByByte(sizeByte);

                        if(detailDialog != null && detailDialog.isShowing()) {
                            detailDialog.setSizeAndDate(size, ToolUtils.isEmpty(String.valueOf(modifyTime))? "" : ToolUtils.paserStimeToYMD((int)modifyTime));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // -2009 shows the not-exist state and -1 the error state; unlike dirDetails,
                    // codes are not passed to a shared failure handler.
                    if (response.has("code")) {
                        try {
                            int code = (int) response.get("code");
                            if (code == -2009) {
                                KLog.e("onSuccess: " + code);
                                if(detailDialog != null && detailDialog.isShowing()) {
                                    detailDialog.fileNoExist();
                                }
                            } else if(code == -1) {
                                KLog.e("onSuccess: " + code);
                                if(detailDialog != null && detailDialog.isShowing()) {
                                    detailDialog.getError();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Failures only switch an open dialog to its error state.
                @Override
                public void onFailure(int state, String error_msg) {
                    if(detailDialog != null && detailDialog.isShowing()) {
                        detailDialog.getError();
                    }
                }
            });
        }
    }

    /**
     * Same window setup as setDialogView, for the file detail dialog.
     */
    public static void setFileDialogView(HSFileDetailDialog detailDialog) {
        WindowManager.LayoutParams params = detailDialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.alpha = 0.7f;
        detailDialog.onWindowAttributesChanged(params);
        detailDialog.setCanceledOnTouchOutside(false);
        detailDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailDialog.dismiss();
            }
        });
        detailDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if(i == KeyEvent.KEYCODE_BACK) {
                    detailDialog.dismiss();
                }
                return false;
            }
        });
    }

    /**
     * Acts on the protect status of the first item: 0 turns protection on, 1 or 5 asks before
     * turning it off, and 3 or 7 restores; every other status does nothing. The selection is first
     * copied into mFileItemsList for the restore-conflict chain.
     */
    public static void operateProtectFile(Context context, List<HSFileItemForOperation> fileItemsList, Handler handler) {
        mContext = context;
        // The snapshot is cleared before refilling, so it holds only this call's items.
        if(mFileItemsList.size() > 0) {
            mFileItemsList.clear();
        }
        mFileItemsList.addAll(fileItemsList);

        if (fileItemsList.size() > 0) {
            final HSFileItem fileItem = fileItemsList.get(0).getFileItem();
            final String filePath = fileItem.getFilePath();
            int protect_status = fileItem.getDouble_backup_status();
            // Only the first item's status and path are used, even if several items are passed.
            switch (protect_status) {
                case 0:
                    sendProtectOneFileReq(context, fileItemsList, filePath);
                    break;
                case 1:
                case 5:
                    CustomDialog.Builder mCustomDialog = new CustomDialog.Builder(context);
                    if (context == null) {
                        return;
                    }
                    mCustomDialog.setTitle("");
                    mCustomDialog.setMessage(String.format(context.getString(R.string.close_one_protect_tip), fileItem.getFileName()));
                    mCustomDialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sendProtectCloseOneFileReq(context, fileItemsList, fileItem.getFilePath());
                            dialog.dismiss();
                        }
                    });
                    mCustomDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    mCustomDialog.create().show();
                    break;
                // Statuses 3 and 7 go straight to the restore request, which may open the conflict
                // dialog.
                case 3:
                case 7:
                    sendProtectRestroeOneFileReq(context, fileItemsList, filePath, mHandler);
                    break;
            }
        }
    }


    /**
     * Turns on protection for one path through the gateway's pair_backup config action. On code 0
     * the activity gets the items with the marker "OpenProtectSuccess" and the first item's status
     * becomes 1; any other code posts REFRESH_VIEW with a failure toast.
     */
    public static void sendProtectOneFileReq(final Context context, final List<HSFileItemForOperation> fileItemsList, String filePath) {
        mContext = context;
        // No gateway means no request and no feedback.
        String saveGw = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (ToolUtils.isEmpty(saveGw)) {
            return;
        }
        String url = null;
        try {
            url = URLEncoder.encode(filePath, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map<String, String> para_map = new HashMap<>();
        para_map.put("access_token", ToolUtils.getH100Token());
        para_map.put("action", "pair_backup");
        // The encoded path goes under set_protect_file; the close, restore and merge requests use
        // the same action with another key.
        para_map.put("set_protect_file", url);
        HSH100OKHttp.getInstance().get(saveGw + "/rest/1.1/config", para_map, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject object) {
                try {
                    int code = object.getInt("code");
                    // Casts the static mContext at reply time, so it must still be an
                    // HSNewSearchActivity.
                    if (code == 0) {
                        ((HSNewSearchActivity) mContext).noRequestRefresh(fileItemsList, "OpenProtectSuccess", HSFileManager.FileOperationType.DATAPROTECT);
                        EventBus.getDefault().post(NO_REQUEST_REFRESH);
                        if(fileItemsList.size() > 0){
                            // The status is set after noRequestRefresh has run, so the activity
                            // receives the item still showing its old status.
                            fileItemsList.get(0).getFileItem().setDouble_backup_status(1);
                        }
                        ToastUtil.showShortToast(R.string.protect_file_start_success);
                    } else {
                        EventBus.getDefault().post(REFRESH_VIEW);
                        ToastUtil.showShortToast(R.string.protect_file_start_fail);
                    }
                } catch (JSONException e) {
                    // A reply without "code" clears the caller's list.
                    fileItemsList.clear();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                if (mContext != null) {
                    HSH100Util.responseFailureProc(mContext, statusCode);
                }
            }
        });
    }


    /**
     * Turns off protection for one path with remove_protect_file. On code 0 the first item's
     * status becomes 0 before the activity is told "CloseProtectSuccess"; other codes and failures
     * post REFRESH_VIEW and report the error.
     */
    public static void sendProtectCloseOneFileReq(final Context context, final List<HSFileItemForOperation> fileItemsList, String filePath) {
        mContext = context;
        String saveGw = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (ToolUtils.isEmpty(saveGw)) {
            return;
        }
        String url = null;
        try {
            url = URLEncoder.encode(filePath, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map<String, String> para_map = new HashMap<>();
        para_map.put("access_token", ToolUtils.getH100Token());
        para_map.put("action", "pair_backup");
        para_map.put("remove_protect_file", url);
        HSH100OKHttp.getInstance().get(saveGw + "/rest/1.1/config", para_map, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject object) {
                try {
                    int code = object.getInt("code");
                    // An empty list on success sends no refresh and shows no toast.
                    if (code == 0) {
                        if(fileItemsList.size() > 0){
                            fileItemsList.get(0).getFileItem().setDouble_backup_status(0);
                            ((HSNewSearchActivity) mContext).noRequestRefresh(fileItemsList, "CloseProtectSuccess", HSFileManager.FileOperationType.DATAPROTECT);
                            EventBus.getDefault().post(NO_REQUEST_REFRESH);
                        }
                    } else {
                        EventBus.getDefault().post(REFRESH_VIEW);
                        ToastUtil.showShortToast(R.string.protect_file_close_fail);
                    }
                } catch (JSONException e) {
                    fileItemsList.clear();
                    e.printStackTrace();
                }
            }

            // Unlike the open request, a failure here also posts REFRESH_VIEW.
            @Override
            public void onFailure(int statusCode, String error_msg) {
                if (mContext != null) {
                    EventBus.getDefault().post(REFRESH_VIEW);
                    HSH100Util.responseFailureProc(mContext, statusCode);
                }
            }
        });
    }


    /**
     * Restores one protected path with recover_protect_file. Code 0 posts REFRESH, clears the list
     * and shows success. Code 1 reports a name conflict: the dialog offers merge, which sends
     * sendProtectMergeFileReq, or rename, which renames the item to the returned path and, on
     * success, has mHandler retry this restore for the original path. Any other code clears the
     * list and shows failure.
     */
    public static void sendProtectRestroeOneFileReq(final Context context, final List<HSFileItemForOperation> fileItemsList, String filePath, Handler handler) {
        mContext = context;
        String token = ToolUtils.getH100Token();
        String saveGw = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (ToolUtils.isEmpty(saveGw)) {
            return;
        }
        String url = null;
        try {
            url = URLEncoder.encode(filePath, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map<String, String> para_map = new HashMap<>();
        para_map.put("access_token", token);
        para_map.put("action", "pair_backup");
        para_map.put("recover_protect_file", url);
        HSH100OKHttp.getInstance().get(saveGw + "/rest/1.1/config", para_map, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    int code = response.getInt("code");
                    // Code 0 posts REFRESH only for a non-null list; the success toast shows
                    // either way.
                    if (code == 0) {
                        if(fileItemsList != null) {
                            EventBus.getDefault().post(REFRESH);
                            fileItemsList.clear();
                        }
                        ToastUtil.showShortToast(R.string.protect_file_restore_success);
                    } else if(code == 1) {
                        // A reply without "path" throws JSONException, which the catch below
                        // handles by clearing the list.
                        if(response.getString("path") != null) {
                            protect_restore_rename_file_path = response.getString("path");
                        }
                        // Last segment of the returned path, shown in the dialog; for
                        // "/d/docs/report_1.txt" this is "report_1.txt".
                        String mName = protect_restore_rename_file_path.substring(protect_restore_rename_file_path.lastIndexOf("/") + 1);

                        // A conflict dialog already open makes this reply a no-op.
                        if(restoreDiaog != null) {
                            return;
                        }

                        restoreDiaog = new CustomDialog.Builder(mContext);
                        restoreDiaog.setMessage(String.format(mContext.getString(R.string.protect_file_restore_tip), "", mName));
                        restoreDiaog.setCancleAble(true);
                        restoreDiaog.setCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                                restoreDiaog = null;
                            }
                        });
                        // Merge runs on the UI thread with the first item's current path, then
                        // clears the dialog reference.
                        restoreDiaog.setNegativeButton(mContext.getString(R.string.protect_file_restore_rename_combin), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ToolUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        sendProtectMergeFileReq(mContext, fileItemsList, fileItemsList.get(0).getFileItem().getFilePath());
                                    }
                                });
                                dialog.dismiss();
                                restoreDiaog = null;
                            }
                        });
                        // Rename first records the original path as the retry target, then points
                        // the item at the returned path with status 0 and opens the rename dialog
                        // for it.
                        restoreDiaog.setPositiveButton(R.string.rename, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Arms the chain: renameH100File's next success sends
                                // PROTECT_RENAME_SUCCESS and resets this tag.
                                protect_rename_tag = PROTECT_RENAME_SUCCESS;
                                protect_restore_file_path = fileItemsList.get(0).getFileItem().getFilePath();

                                if(fileItemsList.size() > 0) {
                                    String newFileName = protect_restore_rename_file_path.substring(protect_restore_rename_file_path.lastIndexOf("/") + 1);
                                    fileItemsList.get(0).getFileItem().setFileName(newFileName);
                                    fileItemsList.get(0).getFileItem().setDouble_backup_status(0);
                                    fileItemsList.get(0).getFileItem().setFilePath(protect_restore_rename_file_path);
                                }
                                // rename checks the item's status, which was just set to 0, so the
                                // protect check there lets it through.
                                rename(mContext, R.string.h100, fileItemsList, mHandler);
                                dialog.dismiss();
                                restoreDiaog = null;
                            }
                        });
                        restoreDiaog.create().show();
                    } else {
                        fileItemsList.clear();
                        ToastUtil.showShortToast(R.string.protect_file_restore_fail);
                    }
                } catch (JSONException e) {
                    fileItemsList.clear();
                    e.printStackTrace();
                }
            }

            // On failure the list is cleared only when mContext is set.
            @Override
            public void onFailure(int statusCode, String error_msg) {
                if (mContext != null) {
                    HSH100Util.responseFailureProc(mContext, statusCode);
                    fileItemsList.clear();
                }
            }
        });
    }

    /**
     * Reads a file's failure status with get_fail_file and shows a dialog for it: 107 and 108
     * offer merge into dest or rename to source, while 101, 103 and 105 or 102, 104 and 106 show a
     * not-enough-space notice with "1" or "2" as the format argument. Other statuses leave the
     * builder unused.
     */
    private void getFileErrorStatusReq(Context context, List<HSFileItemForOperation> fileItemsList, HSFileItemForOperation hsFileItemForOperation) {
        mContext = context;
        String saveGw = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (ToolUtils.isEmpty(saveGw)) {
            return;
        }
        String url = null;
        try {
            url = URLEncoder.encode(hsFileItemForOperation.getFileItem().getFilePath(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map<String, String> para_map = new HashMap<>();
        para_map.put("access_token", ToolUtils.getH100Token());
        para_map.put("action", "get_fail_file");
        para_map.put("path", url);

        // This request goes to the /rest/1.1/file endpoint, while the protect actions use
        // /rest/1.1/config.
        HSH100OKHttp.getInstance().get(saveGw + "/rest/1.1/file", para_map, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    int status = response.getInt("file_status");
                    final String source = response.getString("source");
                    final String dest = response.getString("dest");

                    // Unlike the restore request, an existing builder is reused here instead of
                    // returning early.
                    if(restoreDiaog == null){
                        restoreDiaog = new CustomDialog.Builder(mContext);
                    }


                    restoreDiaog.setCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                            restoreDiaog = null;
                        }
                    });

                    restoreDiaog.setCancleAble(true);

                    // The two conflict statuses differ only in the "1" or "2" passed to the
                    // message format.
                    switch (status) {
                        case 107:
                            restoreDiaog.setMessage(String.format(mContext.getString(R.string.protect_file_restore_tip), "1", source.substring(source.lastIndexOf("/") + 1)));
                            restoreDiaog.setNegativeButton(mContext.getString(R.string.protect_file_restore_rename_combin), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ToolUtils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            sendProtectMergeFileReq(context, fileItemsList, dest);
                                        }
                                    });
                                    dialog.dismiss();
                                    restoreDiaog = null;
                                }
                            });
                            // Rename replaces the list's contents with the given item, saves dest
                            // as the retry target and points the item at source with status 0, so
                            // a successful rename chains the restore as in
                            // sendProtectRestroeOneFileReq.
                            restoreDiaog.setPositiveButton(R.string.rename, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    protect_rename_tag = PROTECT_RENAME_SUCCESS;
                                    fileItemsList.clear();
                                    fileItemsList.add(hsFileItemForOperation);
                                    protect_restore_file_path = dest;
                                    fileItemsList.get(0).getFileItem().setFilePath(source);
                                    String newName = source.substring(source.lastIndexOf("/") + 1);
                                    fileItemsList.get(0).getFileItem().setFileName(newName);
                                    fileItemsList.get(0).getFileItem().setDouble_backup_status(0);
                                    rename(context, R.string.h100, fileItemsList, mHandler);
                                    dialog.dismiss();
                                    restoreDiaog = null;
                                }
                            });
                            restoreDiaog.create().show();
                            break;

                        case 108:
                            restoreDiaog.setMessage(String.format(mContext.getString(R.string.protect_file_restore_tip), "2", source.substring(source.lastIndexOf("/") + 1)));
                            restoreDiaog.setNegativeButton(mContext.getString(R.string.protect_file_restore_rename_combin), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ToolUtils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            sendProtectMergeFileReq(context, fileItemsList, dest);
                                        }
                                    });
                                    dialog.dismiss();
                                    restoreDiaog = null;
                                }
                            });
                            restoreDiaog.setPositiveButton(R.string.rename, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    protect_rename_tag = PROTECT_RENAME_SUCCESS;
                                    fileItemsList.clear();
                                    fileItemsList.add(hsFileItemForOperation);
                                    protect_restore_file_path = dest;
                                    fileItemsList.get(0).getFileItem().setFilePath(source);
                                    String newName = source.substring(source.lastIndexOf("/") + 1);
                                    fileItemsList.get(0).getFileItem().setFileName(newName);
                                    fileItemsList.get(0).getFileItem().setDouble_backup_status(0);
                                    rename(context, R.string.h100, fileItemsList, mHandler);
                                    dialog.dismiss();
                                    restoreDiaog = null;
                                }
                            });
                            restoreDiaog.create().show();
                            break;

                        // These statuses only show a notice; its button closes the dialog and
                        // clears the reference.
                        case 101:
                        case 103:
                        case 105:
                            restoreDiaog.setMessage(String.format(mContext.getString(R.string.protect_file_not_enough_sapce), "1"));
                            restoreDiaog.setPositiveButton(mContext.getString(R.string.known_all_data_on_disk), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    restoreDiaog = null;
                                }
                            });
                            restoreDiaog.create().show();
                            break;

                        // Same notice, with "2" passed to the message format.
                        case 102:
                        case 104:
                        case 106:
                            restoreDiaog.setMessage(String.format(mContext.getString(R.string.protect_file_not_enough_sapce), "2"));
                            restoreDiaog.setPositiveButton(mContext.getString(R.string.known_all_data_on_disk), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    restoreDiaog = null;
                                }
                            });
                            restoreDiaog.create().show();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                if (mContext != null) {
                    HSH100Util.responseFailureProc(mContext, statusCode);
                }
            }
        });
    }


    /**
     * Merges a conflicting protected file with merge_protect_file. Code 0 posts REFRESH when the
     * list is non-empty and shows success; other codes show failure.
     */
    public static void sendProtectMergeFileReq(final Context context, final List<HSFileItemForOperation> fileItemsList, String filePath) {
        mContext = context;
        String saveGw = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (ToolUtils.isEmpty(saveGw)) {
            return;
        }
        String url = null;
        try {
            url = URLEncoder.encode(filePath, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map<String, String> para_map = new HashMap<>();
        para_map.put("access_token", ToolUtils.getH100Token());
        para_map.put("action", "pair_backup");
        para_map.put("merge_protect_file", url);
        HSH100OKHttp.getInstance().get(saveGw + "/rest/1.1/config", para_map, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    int code = response.getInt("code");
                    // The list is cleared after every parsed reply, success or not.
                    if (code == 0) {
                        if(fileItemsList.size() > 0) {
                            EventBus.getDefault().post(REFRESH);
                        }
                        ToastUtil.showShortToast(R.string.protect_file_restore_success);
                    } else {
                        ToastUtil.showShortToast(R.string.protect_file_restore_fail);
                    }
                    // Clearing ends the use of the list for this restore chain.
                    fileItemsList.clear();
                } catch (JSONException e) {
                    fileItemsList.clear();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                if (mContext != null) {
                    fileItemsList.clear();
                    HSH100Util.responseFailureProc(mContext, statusCode);
                }
            }
        });
    }


    /**
     * Progress callback from HSDeleteManager: converts done and total counts into a whole
     * percentage for the progress dialog.
     */
    @Override
    public void onDeleteListener(int count, int fileCount) {
        // Double division truncated by the cast: 3 of 8 gives 37.5 and then 37; a total of 0 gives
        // NaN or Infinity, which cast to 0 or Integer.MAX_VALUE.
        double deleteProgess = (count*1.0/fileCount)*100;
        int progress = (int) deleteProgess;
        // Once the dialog is closed, for example by cancel, updates are ignored.
        if(delDialog.isShowing()){
            delDialog.updateDelProgress(progress);
            delDialog.updateDelCount(count, fileCount);
        }
    }

    /**
     * Final callback: a complete success updates the activity in place and posts
     * NO_REQUEST_REFRESH, while a finished run with failures shows the failure toast and posts
     * REFRESH. Both act only while the dialog is still showing.
     */
    @Override
    public void onDeleteFinish(List<HSFileItemForOperation> lostFileList, int success, int fail, int totalCount) {
        // Example: total 5 with 5 successes takes this path; a total of 0 with 0 successes takes
        // it as well.
        if(success == totalCount) {
            if(delDialog.isShowing()) {
                delDialog.dismiss();
                ((HSNewSearchActivity) mContext).noRequestRefresh(lostFileList, null, HSFileManager.FileOperationType.DEL);
                EventBus.getDefault().post(NO_REQUEST_REFRESH);
                ToastUtil.showShortToast(R.string.delete_success);
            }
        }else {
            // With 3 successes and 2 failures out of 5 the failure path runs; if success plus fail
            // is below the total, nothing happens.
            if(success + fail == totalCount) {
                if (fail > 0) {
                    if (delDialog.isShowing()) {
                        delDialog.dismiss();
                        ToastUtil.showShortToast(R.string.delete_fail);
                        EventBus.getDefault().post(REFRESH);
                    }
                }
            }
        }
    }
}
