package com.jalvora.histor.ui.activities;
import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.constants.Constants;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSDeleteManager;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.filesmodel.h100i.HSUnloadDataManager;
import com.jalvora.histor.h100.babyAlbum.upload.BabyUploadManager;
import com.jalvora.histor.interfaces.AllIView;
import com.jalvora.histor.interfaces.IDiskMoreOnClick;
import com.jalvora.histor.interfaces.IDiskStatusChange;
import com.jalvora.histor.interfaces.IFileMoreOnClick;
import com.jalvora.histor.interfaces.IViewChange;
import com.jalvora.histor.interfaces.OnFileErrorItemClickListener;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.view.HSDeleteDialog;
import com.jalvora.histor.ui.view.HSDirDetailDialog;
import com.jalvora.histor.ui.view.HSViewPager;
import com.jalvora.histor.utils.DialogUtil;
import com.jalvora.histor.utils.FileOperationUtil;
import com.jalvora.histor.utils.HSFileUtil;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.HSW100Util;
import com.jalvora.histor.utils.HandlerUtils;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.jalvora.histor.utils.UmAppUtil;
import com.socks.library.KLog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class HSFileActivity extends Activity implements
        IViewChange, AllIView ,IDiskStatusChange,View.OnClickListener,
        IDiskMoreOnClick, IFileMoreOnClick ,OnFileErrorItemClickListener,
        HSUnloadDataManager.OnDataUpdate ,HSDeleteManager.IDeleteListener, HandlerUtils.OnReceiveMessageListener{

    HSFileItem fileItem ;


    private HSFileItemForOperation curHSFileItemForOperation;
    /**
     * Starts a single-item operation. Any earlier selection is replaced, so the shared operation
     * list holds only this item.
     */
    @Override
    public void moreFileOnClick(int position, final HSFileItemForOperation hsFileItemForOperation) {
        hsFileItemForOperation.getFileItem().setSelected(true);
        hsFileItemForOperation.setSelected(true);
        enterEditMode();


        // Clearing first keeps the shared list at exactly one entry. The count sent below is
        // therefore always 1.
        if (HSApplication.getInstance().getmDataForOperation().getFileItems().size() > 0) {
            HSApplication.getInstance().clearFileItem();
        }
        HSApplication.getInstance().addFileItem(hsFileItemForOperation);
        SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());
        String fileAttr[] = getOneFileLimit(HSApplication.getInstance().getmDataForOperation().getFileItems());
        // Fewer than two entries leaves nothing for the operation menu, which also needs more than
        // one entry. The more button is disabled in that case.
        if(fileAttr == null || fileAttr.length < 2){
            llMore3.setEnabled(false);
            tvMore3.setEnabled(false);
            imgMore3.setEnabled(false);
            manageSpeacilFile(false);
        }else {
            // On a read-only disk the more menu stays enabled, but special-file management is
            // turned off.
            if (diskStatus != null && diskStatus.equals(Constants.DISK_STATUS_ONLY_READ)) {
                llMore3.setEnabled(true);
                tvMore3.setEnabled(true);
                imgMore3.setEnabled(true);
                manageSpeacilFile(false);
            } else {
                llMore3.setEnabled(true);
                tvMore3.setEnabled(true);
                imgMore3.setEnabled(true);
                manageSpeacilFile(true);
                // a directory with file attribute 14 may not be moved
                if (hsFileItemForOperation.getFileItem().getFile_attr() == 14
                        && hsFileItemForOperation.getFileItem().isDirectory()) {
                    imgMove3.setEnabled(false);
                    tvMove3.setEnabled(false);
                    llMove3.setEnabled(false);
                }
            }
        }

    }

    /**
     * Shows details for the first entry of fileItemsList. The branch is chosen by the device tab
     * on the current pager page. Nothing happens when the list is null or empty.
     */
    private void DirDetails (){
        if(fileItemsList == null || fileItemsList.size() == 0)
            return;
        switch (mDeiviceList.get(mViewPager.getCurrentItem())){
            case R.string.local:
            case R.string.udisk:

                HSFileItem fileItem = fileItemsList.get(0).getFileItem();
                // isFile holds isDirectory(). For local and USB storage the dialog opens only for
                // directories.
                boolean isFile = fileItem.isDirectory();
                String name = fileItem.getFileName();
                String dateTime = ToolUtils.dateToString(fileItem.getModifyDate(), "yyyy-MM-dd HH:mm");
                String path = fileItem.getFilePath();
                String dirSize = "";
                int fileCount = 0;
                int dirCount = 0;
                if (isFile) {
                    File curFile = new File(fileItem.getFilePath());
                    File[] contents = curFile.listFiles();
                    for (int i = 0; i < contents.length; i++) {
                        if (contents[i].isDirectory()) {
                            dirCount++;
                        } else {
                            fileCount++;
                        }
                    }

                    // If the size calculation throws, dirSize stays empty and the dialog still
                    // opens with the counts.
                    try {
                        dirSize = HSFileUtil.formatFromSizeByByte(HSFileUtil.getDirSize(curFile));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dirDetailDialog = new HSDirDetailDialog(this, dateTime, path, name, dirSize, fileCount, dirCount);
                    setDialogView();
                    dirDetailDialog.show();
                }
                break;

            case R.string.w100:

                HSFileItem w100Dir = fileItemsList.get(0).getFileItem();
                long modifyDate = w100Dir.getModifyDate();
                // "/drives" is removed only for display. The request below sends the unchanged
                // path. For example "/drives/a/b" is shown as "/a/b", with the name "b".
                String w100DirPath = w100Dir.getFilePath().replace("/drives","");

                // With no slash, lastIndexOf gives -1, so the substring starts at 0 and the whole
                // path becomes the name.
                String nameW100 = w100DirPath.substring(w100DirPath.lastIndexOf("/") + 1, w100DirPath.length());
                String modifyDateStr = "";
                if (!ToolUtils.isEmpty(String.valueOf(modifyDate))) {
                    modifyDateStr = ToolUtils.dateToString(modifyDate, "yyyy-MM-dd HH:mm");
                }
                KLog.d("HSFileActivity", "goActivity copy: nameW100 " + nameW100 + "   pathW100  " + w100DirPath);

                // Until the server answers, the dialog shows a placeholder text and -1 for both
                // counts.
                dirDetailDialog = new HSDirDetailDialog(this, modifyDateStr, w100DirPath, nameW100, getString(R.string.do_get_dir_info), -1, -1);
                setDialogView();
                dirDetailDialog.show();

                String accessToken = (String) SharedPreferencesUtil.getParam(this, "w100AccessToken", "");
                String savegateway = (String) SharedPreferencesUtil.getParam(this, "saveGateway", "");
                Map params = new HashMap<>();
                // Without a saved gateway no request is sent, and the dialog keeps its
                // placeholder.
                if(savegateway != null && savegateway.length() > 0) {
                    params.put("access_token", accessToken);
                    params.put("action", "count_dir");
                    String path2 = null;
                    try {
                        // UTF-8 is always supported, so the path is always encoded here.
                        path2 = URLEncoder.encode(w100Dir.getFilePath(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    params.put("path", path2);
                    // The answer may arrive after the dialog was closed. Closing sets
                    // dirDetailDialog to null, so every update first checks it is non-null and
                    // showing.
                    HSOkHttp.getInstance().get(savegateway + "/rest/1.0/file"
                            , params, new JsonResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, JSONObject response) {
                                    // Counts are read through toString, so the server may send
                                    // them as numbers or strings. A missing field skips the size
                                    // update, but the code check below still runs.
                                    try {
                                        int dir_count = Integer.valueOf(response.get("dir_count").toString());
                                        int file_count = Integer.valueOf(response.get("file_count").toString());
                                        long total_size = Long.valueOf(response.get("total_size").toString());
                                        if (dirDetailDialog != null && dirDetailDialog.isShowing()) {
                                            dirDetailDialog.setSizeAndCount(HSFileUtil.formatFromSizeByByte(total_size), file_count, dir_count);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Only code -1 marks the dialog as failed. Every code present
                                    // is still passed to the failure handler.
                                    if (response.has("code")) {
                                        try {
                                            int code = (Integer) response.get("code");
                                            if (code == -2029) {
                                                KLog.e("onSuccess: " + code);
                                            } else if (code == -1) {
                                                KLog.e("onSuccess: " + code);
                                                if (dirDetailDialog != null && dirDetailDialog.isShowing()) {
                                                    dirDetailDialog.getError();
                                                }
                                            }
                                            HSW100Util.responseFailureProc(HSApplication.getInstance(), code);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, String responseString) {
                                    KLog.e("getW100Dir onFailure: " + statusCode + " " + responseString);
                                    if (dirDetailDialog != null && dirDetailDialog.isShowing()) {
                                        dirDetailDialog.getError();
                                    }
                                }
                            });
                }
                break;

            case R.string.h100:

                // Same flow as the W100 branch, but the path is sent and shown unchanged. The
                // token and gateway come from the device manager.
                HSFileItem h100Dir = fileItemsList.get(0).getFileItem();
                long h100modifyDate = h100Dir.getModifyDate();
                String h100modifyDateStr = "";
                if (!ToolUtils.isEmpty(String.valueOf(h100modifyDate))) {
                    h100modifyDateStr = ToolUtils.dateToString(h100modifyDate, "yyyy-MM-dd HH:mm");
                }
                String h100DirPath = h100Dir.getFilePath();
                String nameH100 = h100DirPath.substring(h100DirPath.lastIndexOf("/") + 1, h100DirPath.length());

                Log.d("HSFileActivity", "goActivity copy: nameH100 " + nameH100 + "   pathW100  " + h100DirPath);

                dirDetailDialog = new HSDirDetailDialog(this, h100Dir,h100modifyDateStr, h100DirPath, nameH100, getString(R.string.do_get_dir_info), -1, -1);
                setDialogView();
                dirDetailDialog.show();

                String h100accessToken = ToolUtils.getH100Token();
                String h100Savegateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
                Map h100params = new HashMap<>();
                if(h100Savegateway != null && h100Savegateway.length() > 0) {
                    h100params.put("access_token", h100accessToken);
                    h100params.put("action", "count_dir");
                    String h100Path = null;
                    try {
                        h100Path = URLEncoder.encode(h100Dir.getFilePath(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    h100params.put("path", h100Path);

                    // As in the W100 branch, updates go only to a dialog that is still showing.
                    HSOkHttp.getInstance().get(h100Savegateway + "/rest/1.0/file"
                            , h100params, new JsonResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, JSONObject response) {
                                    try {
                                        int dir_count = Integer.valueOf(response.get("dir_count").toString());
                                        int file_count = Integer.valueOf(response.get("file_count").toString());
                                        long total_size = Long.valueOf(response.get("total_size").toString());
                                        if (dirDetailDialog != null && dirDetailDialog.isShowing()) {
                                            dirDetailDialog.setSizeAndCount(HSFileUtil.formatFromSizeByByte(total_size), file_count, dir_count);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    if (response.has("code")) {
                                        try {
                                            int code = (Integer) response.get("code");
                                            if (code == -2029) {
                                                KLog.e("onSuccess: " + code);
                                            } else if (code == -1) {
                                                KLog.e("onSuccess: " + code);
                                                if (dirDetailDialog != null && dirDetailDialog.isShowing()) {
                                                    dirDetailDialog.getError();
                                                }
                                            }
                                            HSW100Util.responseFailureProc(HSApplication.getInstance(), code);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, String responseString) {
                                    HSH100Util.responseFailureProc(HSFileActivity.this, statusCode);
                                    if (dirDetailDialog != null && dirDetailDialog.isShowing()) {
                                        dirDetailDialog.getError();
                                    }
                                }
                            });
                }
                break;
        }
    }

    /**
     * Must be called after dirDetailDialog is assigned. Width and height -1 are MATCH_PARENT, and
     * alpha 0.7 makes the window partly see-through.
     */
    private void setDialogView() {
        WindowManager.LayoutParams p = dirDetailDialog.getWindow().getAttributes();
        p.width = -1;
        p.height = -1;
        p.alpha = 0.7f;
        dirDetailDialog.onWindowAttributesChanged(p);
        dirDetailDialog.setCanceledOnTouchOutside(false);
        // Dropping the reference on cancel stops late network answers from updating a closed
        // dialog.
        dirDetailDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dirDetailDialog.dismiss();
                dirDetailDialog = null;
            }
        });
        dirDetailDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dirDetailDialog.dismiss();
                    dirDetailDialog = null;
                }
                // Returning false lets the dialog's own back handling run after the reference is
                // cleared.
                return false;
            }
        });
    }

    /**
     * The menu opens only with at least two entries.
     */
    private void moreFileOperateDialog(String[] operate) {
        if (operate != null && operate.length > 1)
            DialogUtil.showOperateDialog(this, operate, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtil.dialog.dismiss();
                    // Actions are matched on the tapped label text. Labels must equal these
                    // localized strings exactly.
                    String value = ((TextView) (v)).getText().toString();

                    if (getString(R.string.add_to_album).equals(value)) {
                        UmAppUtil.onEventAddtoAblum(inx);
                        addToAlbulm();
                    } if (getString(R.string.add_to_baby_album).equals(value)) {
                        UmAppUtil.onEventAddtoBabyAblum(inx);
                        addToAlbulm();
                    } else if (getString(R.string.shared).equals(value)) {
                        UmAppUtil.onEventShare(inx);
                        shareFile();
                    } else if (getString(R.string.copy_to).equals(value)) {
                        UmAppUtil.onEventCopy(inx);
                        copyTo(R.string.copy_to);
                    } else if (getString(R.string.download).equals(value)) {
                        copyTo(R.string.download);
                    } else if (getString(R.string.move_to).equals(value)) {
                        UmAppUtil.onEventMove(inx);
                        moveFile();
                    } else if (getString(R.string.rename).equals(value)) {
                        UmAppUtil.onEventRename(inx);
                        rename();
                    } else if (getString(R.string.delete).equals(value)) {
                        UmAppUtil.onEventDelete(inx);
                        deleteFile();
                    } else if (getString(R.string.cancel).equals(value)) {

                    } else if (getString(R.string.protect_file_open).equals(value) || getString(R.string.protect_file_restore).equals(value)
                                || getString(R.string.protect_file_close).equals(value)) {
                        UmAppUtil.onEventDoubleBackup(value);
                        operateProtectFile();
                    }else if (getString(R.string.view_details).equals(value)) {
                        UmAppUtil.onEventDetailInfo(inx);
                        // A single H100 file gets file details. Every other case goes to the
                        // directory details.
                        if (currentItem == R.string.h100 && fileItemsList.size() == 1 && !fileItemsList.get(0).getFileItem().isDirectory()) {
                            FileOperationUtil.fileDetails(mContext, fileItemsList.get(0).getFileItem());
                        } else {
                            DirDetails();
                        }
                    }
                }
            });
    }

    /**
     * Builds a copy of the tapped item with only the listed fields; every other field keeps its
     * default. The copy is stored in curHSFileItemForOperation before the status request.
     */
    @Override
    public void onFileErrorClick(HSFileItemForOperation hsFileItemForOperation) {
        HSFileItem tmp = new HSFileItem();
        tmp.setDouble_backup_status(hsFileItemForOperation.getFileItem().getDouble_backup_status());
        tmp.setArtist(hsFileItemForOperation.getFileItem().getArtist());
        tmp.setCanRead(hsFileItemForOperation.getFileItem().isCanRead());
        tmp.setCreateDate(hsFileItemForOperation.getFileItem().getDate());
        tmp.setDirectory(hsFileItemForOperation.getFileItem().isDirectory());
        tmp.setFileName(hsFileItemForOperation.getFileItem().getFileName());
        tmp.setFilePath(hsFileItemForOperation.getFileItem().getFilePath());
        tmp.setFileSize(hsFileItemForOperation.getFileItem().getFileSize());

        curHSFileItemForOperation = new HSFileItemForOperation();
        curHSFileItemForOperation.setFileItem(tmp);

        getFileErrorStatusReq(curHSFileItemForOperation);
    }

    /**
     * The progress dialog is dismissed in both outcomes.
     */
    @Override
    public void dataUpdated(HSFileManager.FileOperationType type, boolean isSuccess) {
        if (isSuccess) {
            DialogUtil.dialog.dismiss();
            if (type == HSFileManager.FileOperationType.DEL) {
                // Reloads the list from the shared selection so the delete confirmation acts on
                // the current items.
                fileItemsList=HSApplication.getInstance().getmDataForOperation().getFileItems();
                confirmDeleteDialog();
            } else if (type == HSFileManager.FileOperationType.BABY_ADDTO_ABLUM) {
                // Adding to the baby album ends this screen once the upload is handed over.
                BabyUploadManager.getInstance().addBabyPicAndVideoFromOperate(mContext,fileItemsList,babyAblumId);
                finish();
            } else {
                // All other operations continue by picking a target location.
                ToolUtils.gotoFileSelectLocation(this,mDeiviceList, currentItem,currentItem, false,type,1);
            }
        } else {
            DialogUtil.dialog.dismiss();
            ToastUtil.showLongToast(R.string.load_data_fail);
        }
    }



    private ProgressBar progressBar;
    private TextView cancel;
    private TextView mCount;
    private HSDeleteDialog delDialog;
    /**
     * The items the current operation acts on. DirDetails reads only the first one.
     */
    private List<HSFileItemForOperation> fileItemsList;




    /**
     * Shows progress as "(total/itemCount)". The percentage is truncated, so 3 of 8 gives 37. With
     * both counts 0, 0/0 is NaN and casts to 0.
     */
    @Override
    public void onDeleteListener(int total, int itemCount) {
        mCount.setText("(" + total + "/" + itemCount + ")");

        int prog = (int) (((double) total / (double) itemCount) * 100);
        progressBar.setProgress(prog);
        if (delDialog.isShowing()) {
            delDialog.updateDelProgress(prog);
            delDialog.updateDelCount(total, itemCount);
        }

    }

    /**
     * Handles three end states. If all deletes succeeded, it refreshes and shows a success toast.
     * If all failed, it only closes the dialog. If the results were mixed, it shows a failure
     * toast and refreshes. Any other combination changes nothing. Each branch acts only while the
     * delete dialog is showing. With totalDelCount 0 and succCount 0, the first branch applies.
     */
    @Override
    public void onDeleteFinish(List<HSFileItemForOperation> delList, int succCount, int delErrCount, int totalDelCount) {
        if (succCount == totalDelCount) {
            if (delDialog.isShowing()) {
                delDialog.dismiss();
                // On H100 the list is updated from the deleted items without a new server request.
                // Other devices reload.
                if (mDeiviceList.get(mViewPager.getCurrentItem()) == R.string.h100) {
                    noRequestRefresh(delList,null,HSFileManager.FileOperationType.DEL);
                } else {
                    refresh();
                }
                ToastUtil.showShortToast(R.string.delete_success);
            }
        } else if (delErrCount == totalDelCount && delErrCount > 0) {
            if (delDialog.isShowing()) {
                delDialog.dismiss();
            }
        } else if ((succCount + delErrCount) == totalDelCount && delErrCount > 0) {
            if (delDialog.isShowing()) {
                delDialog.dismiss();
                ToastUtil.showShortToast(R.string.delete_fail);
                refresh();
            }
        }

    }


    /**
     * Static, so the value is shared by every instance of this activity.
     */
    public static int currentItem ;

    /**
     * Maps each pager page index to the string resource id of its device, such as local, udisk,
     * w100 or h100.
     */
    public static ArrayList<Integer> mDeiviceList;
    private HSDirDetailDialog dirDetailDialog;

    @BindView(R.id.tv_move3) TextView tvMove3;
    @BindView(R.id.tv_more3) TextView tvMore3;
    @BindView(R.id.imgMove3) ImageView imgMove3;
    @BindView(R.id.imgMore3) ImageView imgMore3;
    @BindView(R.id.ll_more3) LinearLayout llMore3;
    @BindView(R.id.ll_move3) LinearLayout llMove3;

    private HSViewPager mViewPager;
    private Activity mContext;

    /**
     * Passed to every analytics event sent from the operation menu.
     */
    private int inx;

    private String babyAblumId;
    private String diskStatus;
}
