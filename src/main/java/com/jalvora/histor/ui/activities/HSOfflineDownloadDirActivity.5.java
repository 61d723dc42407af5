package com.jalvora.histor.ui.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.filesmodel.h100i.HSUnloadDataManager;
import com.jalvora.histor.interfaces.IDiskMoreOnClick;
import com.jalvora.histor.interfaces.IDiskStatusChange;
import com.jalvora.histor.interfaces.IFileCloudMoreOnClick;
import com.jalvora.histor.interfaces.IFileMoreOnClick;
import com.jalvora.histor.interfaces.IViewChange;
import com.jalvora.histor.interfaces.OnFileErrorItemClickListener;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.view.DialogCanDetectTouchOutside;
import com.jalvora.histor.ui.view.HSDirDetailDialog;
import com.jalvora.histor.ui.view.HSViewPager;
import com.jalvora.histor.ui.view.LoadingDialog;
import com.jalvora.histor.utils.DialogUtil;
import com.jalvora.histor.utils.HSFileUtil;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.HSW100Util;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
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

public class HSOfflineDownloadDirActivity extends Activity implements IViewChange,IDiskStatusChange,
        View.OnClickListener,IDiskMoreOnClick,
        IFileMoreOnClick, IFileCloudMoreOnClick, OnFileErrorItemClickListener,
        HSUnloadDataManager.OnDataUpdate {
    /**
     * Static, so it is shared by every instance of this screen. It is passed on as "currentItem"
     * when starting the next screen.
     */
    public static int currentItem;
    /**
     * Static list of string resource ids, indexed by ViewPager page. It is shared across
     * instances.
     */
    public static ArrayList<Integer> mDeiviceList;
    HSFileItem fileItem;
    private Intent intent;
    private Bundle bundle;
    private View lloperation;
    private View llVerticalOperation;
    private TextView cancel;
    private LinearLayout llCopy;
    private LinearLayout llCut;
    private LinearLayout llRename;
    private LinearLayout llDelete;
    private LinearLayout llShare;
    private ImageView ivShare;
    private TextView tvFormat;
    private TextView tvShare;
    private TextView selectall;
    private RelativeLayout layout_progress;
    private ProgressBar progressBar;
    private TextView mCount;
    private ImageView mCancel;
    private RelativeLayout mTitleHeader;
    private RelativeLayout mSelectHeader;
    private TextView selectcount;
    private View mEditFooter;
    private TextView tvTitle;
    private View llRight;
    public ImageView edit;
    private TextView mBack;
    private ImageView search;
    private ImageView mMusic;
    private HSViewPager mViewPager;
    private FrameLayout returnTarget;
    private View rlDiskStatus;


    private LoadingDialog mLoadingDialog;
    private HSFileItemForOperation curHSFileItemForOperation;
    private HSDirDetailDialog dirDetailDialog;
    private List<HSFileItemForOperation> fileItemsList;

    /**
     * Each entry is read by the key "name", "size" and "time". Only the first entry is used for
     * details.
     */
    final List<Map<String,Object>> cloudData;
    View.OnClickListener onClickListener;

    /**
     * Shows a detail dialog for the first selected item only. How it is built depends on the
     * device type of the current page. Local and U-disk items are measured on the device. w100 and
     * h100 items are counted by the gateway. Cloud items come from cloudData.
     */
    private void DirDetails() {
        // mDeiviceList holds string resource ids, one per ViewPager page. The id of the current
        // page picks the branch below. An id not listed here shows nothing.
        int currentheardtype = mDeiviceList.get(mViewPager.getCurrentItem());
        switch (currentheardtype) {
            case R.string.local:
            {
                HSFileItem fileItem = fileItemsList.get(0).getFileItem();
                boolean directory = fileItem.isDirectory();
                String dirFileName = fileItem.getFileName();
                String dirFilePath = fileItem.getFilePath();
                String dirModifyData = ToolUtils.dateToString(fileItem.getModifyDate(),"yyyy-MM-dd HH:mm");
                // Only directories get a detail dialog. A selected plain file shows nothing.
                if (directory) {
                    File file = new File(fileItem.getFilePath());
                    File[] files = file.listFiles();
                    // listFiles() gives null for unreadable directories
                    if (files == null) {
                        files = new File[0];
                    }
                    // Only direct children are counted, not nested ones. The size below covers the
                    // whole tree.
                    int dirCount = 0;
                    int fileCount = 0;
                    for (int i=0; i<files.length;i++) {
                        if (files[i].isDirectory()) {
                            dirCount++;
                        } else {
                            fileCount++;
                        }
                    }
                    // If measuring the tree throws, the dialog is still shown with an empty size.
                    String dirSize = "";
                    try {
                        dirSize = HSFileUtil.formatFromSizeByByte(HSFileUtil.getDirSize(file));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dirDetailDialog  = new HSDirDetailDialog(this,dirModifyData,dirFilePath,dirFileName,dirSize,fileCount,dirCount);
                    setDialogView();
                    dirDetailDialog.show();
                }

            }
            break;
            case R.string.udisk:
            {
                HSFileItem fileItem = fileItemsList.get(0).getFileItem();
                boolean directory = fileItem.isDirectory();
                String dirFileName = fileItem.getFileName();
                String dirFilePath = fileItem.getFilePath();
                String dirModifyData = ToolUtils.dateToString(fileItem.getModifyDate(), "yyyy-MM-dd HH:mm");
                if (directory) {
                    File file = new File(fileItem.getFilePath());
                    File[] files = file.listFiles();
                    // listFiles() gives null for unreadable directories
                    if (files == null) {
                        files = new File[0];
                    }
                    int dirCount = 0;
                    int fileCount = 0;
                    for (int i = 0; i < files.length; i++) {
                        if (files[i].isDirectory()) {
                            dirCount++;
                        } else {
                            fileCount++;
                        }
                    }
                    String dirSize = "";
                    try {
                        dirSize = HSFileUtil.formatFromSizeByByte(HSFileUtil.getDirSize(file));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dirDetailDialog  = new HSDirDetailDialog(this,dirModifyData,dirFilePath,dirFileName,dirSize,fileCount,dirCount);
                    setDialogView();
                    dirDetailDialog.show();
                }
            }
            break;
            case R.string.w100:
            {
                HSFileItem fileItemW100= fileItemsList.get(0).getFileItem();

                long dirModifyDateW100 = fileItemW100.getModifyDate();
                // "/drives" is stripped only for display. The request below still sends the full
                // path. Example: "/drives/sda1/Movies" is shown as "/sda1/Movies" with the name
                // "Movies".
                String pathW100 = fileItemW100.getFilePath().replace("/drives","");
                String nameW100= pathW100.substring(pathW100.lastIndexOf("/")+1,pathW100.length());
                String mdate=dirModifyDateW100+"";
                String dirModifyDateW100Str = ToolUtils.isEmpty(mdate)?"":ToolUtils.dateToString(dirModifyDateW100,"yyyy-MM-dd HH:mm");

                Log.d("jwfrenametest", "goActivity copy: nameW100 "+nameW100+"   pathW100  "+pathW100);
                // The dialog opens at once with a placeholder size text and -1 for both counts.
                // The request below fills them in later. If no gateway is saved, no request is
                // sent and the placeholder stays.
                dirDetailDialog  = new HSDirDetailDialog(this,dirModifyDateW100Str,pathW100,nameW100,getString(R.string.do_get_dir_info),-1,-1);
                setDialogView();
                dirDetailDialog.show();
                String accessToken = (String) SharedPreferencesUtil.getParam(this, "w100AccessToken", "");
                String server = (String) SharedPreferencesUtil.getParam(this, "saveGateway", "");

                Map<String,String> params = new HashMap<>();
                if(server!=null && server.length()>0){
                    params.put("access_token",accessToken);
                    params.put("action","count_dir");
                    try {
                        // The original path, including "/drives", is URL-encoded as UTF-8 for the
                        // "path" query value.
                        params.put("path", URLEncoder.encode(fileItemW100.getFilePath(), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        params.put("path", null);
                    }

                    HSOkHttp.getInstance().get(server+"/rest/1.0/file",params,new JsonResponseHandler(){
                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            // handle response result
                            try {
                                int dir_count = Integer.valueOf(response.get("dir_count").toString());
                                int file_count = Integer.valueOf(response.get("file_count").toString());
                                long total_size = Long.valueOf(response.get("total_size").toString());

                                // The user may have closed the dialog before the reply arrived,
                                // which sets the field to null. Only a dialog that is still
                                // showing is updated.
                                if(dirDetailDialog != null && dirDetailDialog.isShowing()){
                                    dirDetailDialog.setSizeAndCount(HSFileUtil.formatFromSizeByByte(total_size),file_count,dir_count);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // A reply can carry an error code instead of, or as well as, counts.
                            // Only -1 marks the dialog as failed. Every code is still passed to
                            // the shared failure handler.
                            if(response.has("code")){
                                try {
                                    int resultCode = (Integer)response.get("code");
                                    if(resultCode == -2029) {
                                        KLog.e("onSuccess: "+resultCode);
                                    }else if(resultCode == -1){
                                        KLog.e("onSuccess: "+resultCode);
                                        if(dirDetailDialog != null && dirDetailDialog.isShowing()) {
                                            dirDetailDialog.getError();
                                        }
                                    }
                                    HSW100Util.responseFailureProc(HSApplication.getInstance(),resultCode);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        @Override
                        public void onFailure(int statusCode, String errorMsg) {
                            KLog.e("getW100Dir onFailure: "+statusCode+" "+errorMsg);
                            if(dirDetailDialog != null && dirDetailDialog.isShowing()) {
                                dirDetailDialog.getError();
                            }
                        }
                    });
                }
            }
            break;
            case R.string.h100:
            {
                HSFileItem fileItemW100= fileItemsList.get(0).getFileItem();

                long dirModifyDateW100 = fileItemW100.getModifyDate();
                String pathW100 = fileItemW100.getFilePath().replace("/drives","");
                String nameW100= pathW100.substring(pathW100.lastIndexOf("/")+1,pathW100.length());
                String mdate=dirModifyDateW100+"";
                String dirModifyDateW100Str = ToolUtils.isEmpty(mdate)?"":ToolUtils.dateToString(dirModifyDateW100,"yyyy-MM-dd HH:mm");

                Log.d("jwfrenametest", "goActivity copy: nameH100 "+nameW100+"   pathW100  "+pathW100);
                dirDetailDialog  = new HSDirDetailDialog(this,dirModifyDateW100Str,pathW100,nameW100,getString(R.string.do_get_dir_info),-1,-1);
                setDialogView();
                dirDetailDialog.show();
                // The h100 branch takes its token and gateway from the device manager rather than
                // from saved preferences. The request and reply format are otherwise the same as
                // for w100.
                String mAccessToken = ToolUtils.getH100Token();
                String mCurrentSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);

                /* get information about some directory
                return format:
                {
                  "dir_count": 100,
                  "file_count": 550,
                  "total_size": 22334455
                } */

                Map<String,String> params = new HashMap<>();
                if(mCurrentSaveGateway!=null && mCurrentSaveGateway.length()>0){
                    params.put("access_token",mAccessToken);
                    params.put("action","count_dir");
                    try {
                        params.put("path", URLEncoder.encode(fileItemW100.getFilePath(), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        params.put("path", null);
                    }

                    HSOkHttp.getInstance().get(mCurrentSaveGateway+"/rest/1.0/file",params,new JsonResponseHandler(){
                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            // handle response result
                            try {
                                int dir_count = Integer.valueOf(response.get("dir_count").toString());
                                int file_count = Integer.valueOf(response.get("file_count").toString());
                                long total_size = Long.valueOf(response.get("total_size").toString());

                                if(dirDetailDialog != null && dirDetailDialog.isShowing()){
                                    dirDetailDialog.setSizeAndCount(HSFileUtil.formatFromSizeByByte(total_size),file_count,dir_count);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if(response.has("code")){
                                try {
                                    int resultCode = (Integer)response.get("code");
                                    if(resultCode == -2029) {
                                        KLog.e("onSuccess: "+resultCode);
                                    }else if(resultCode == -1){
                                        KLog.e("onSuccess: "+resultCode);
                                        if(dirDetailDialog != null && dirDetailDialog.isShowing()) {
                                            dirDetailDialog.getError();
                                        }
                                    }
                                    HSW100Util.responseFailureProc(HSApplication.getInstance(),resultCode);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        @Override
                        public void onFailure(int statusCode, String errorMsg) {
                            // Unlike the w100 branch, an HTTP failure here also goes through the
                            // H100 failure handler with the status code.
                            HSH100Util.responseFailureProc(HSOfflineDownloadDirActivity.this,statusCode);
                            if(dirDetailDialog != null && dirDetailDialog.isShowing()) {
                                dirDetailDialog.getError();
                            }
                        }
                    });
                }
            }
            break;
            case R.string.ezcloud:
            {
                String dirName = cloudData.get(0).get("name").toString();
                // The cloud "size" value is treated as kilobytes and scaled to bytes before
                // formatting, e.g. 2048 becomes 2097152 bytes. The cloud entry has no path, so
                // null is passed for it.
                String dirSize = HSFileUtil.formatFromSizeByByte(Integer.valueOf(cloudData.get(0).get("size").toString()) * 1024);
                String dirModifyData= ToolUtils.dateToString(Long.valueOf(cloudData.get(0).get("time").toString()),"yyyy-MM-dd HH:mm");
                dirDetailDialog  = new HSDirDetailDialog(this,dirModifyData,null,dirName,dirSize,-1,-1);
                setDialogView();
                dirDetailDialog.show();
            }
            break;
        }


    }

    private void setDialogView() {
        WindowManager.LayoutParams lp = dirDetailDialog.getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // The dialog fills the whole window and is drawn at 70% opacity.
        lp.alpha = 0.7f;
        dirDetailDialog.onWindowAttributesChanged(lp);
        // Touching outside does not close the detail dialog. Only the cancel button or the back
        // key do.
        dirDetailDialog.setCanceledOnTouchOutside(false);
        dirDetailDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dirDetailDialog.dismiss();
                // The field is cleared so the pending count callbacks see null and leave the
                // closed dialog alone.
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
                // Returning false lets the dialog's default key handling run after this dismissal.
                return false;
            }
        });
    }

    private void moreFileOperateDialog(String[] items) {
        DialogUtil.showOperateDialog(this, items, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is identified by comparing the tapped TextView's text to localized
                // strings. Menu labels must match these resource strings exactly.
                DialogUtil.dialog.dismiss();
                if (getString(R.string.copy_to).equals(((TextView) v).getText().toString())) {
                    copyTo(R.string.copy_to);
                } else if (getString(R.string.download).equals(((TextView) v).getText().toString())) {
                    copyTo(R.string.download);
                } else if (getString(R.string.move_to).equals(((TextView) v).getText().toString())) {
                    moveFile();
                } else if (getString(R.string.rename).equals(((TextView) v).getText().toString())) {
                    rename();
                } else if (getString(R.string.delete).equals(((TextView) v).getText().toString())) {
                    deleteFile();
                } else if (getString(R.string.cancel).equals(((TextView) v).getText().toString())) {
                    int currentheardtype = mDeiviceList.get(mViewPager.getCurrentItem());
                    if (currentheardtype == R.string.ezcloud) {
                        HSApplication.getInstance().clearCloudData();
                    } else {
                        HSApplication.getInstance().clearFileItem();
                    }
                }else if (getString(R.string.protect_file_open).equals(((TextView) v).getText().toString())
                        || getString(R.string.protect_file_restore).equals(((TextView) v).getText().toString())
                        || getString(R.string.protect_file_close).equals(((TextView) v).getText().toString())) {
                    operateProtectFile();
                }else if (getString(R.string.view_details).equals(((TextView) v).getText().toString())) {
                    DirDetails();
                }
            }
        });
        if (DialogUtil.dialog != null) {
            // Touching outside and the back key both drop the pending selection, the same as
            // Cancel.
            DialogUtil.dialog.setOnTouchOutsideListener(new DialogCanDetectTouchOutside.OnTouchOutsideListener() {
                @Override
                public void onTouchOutside() {
                    int currentheardtype = mDeiviceList.get(mViewPager.getCurrentItem());
                    if (currentheardtype == R.string.ezcloud) {
                        HSApplication.getInstance().clearCloudData();
                    } else {
                        HSApplication.getInstance().clearFileItem();
                    }
                }
            });
            DialogUtil.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        int currentheardtype = mDeiviceList.get(mViewPager.getCurrentItem());
                        if (currentheardtype == R.string.ezcloud) {
                            HSApplication.getInstance().clearCloudData();
                        } else {
                            HSApplication.getInstance().clearFileItem();
                        }
                    }
                    return false;
                }
            });
        }
    }


    @Override
    public void onFileErrorClick(final HSFileItemForOperation hsFileItemForOperation) {
        // A fresh item is built with only the fields copied below. Any other field of the selected
        // item is not carried into the request. The creation date is taken from getDate().
        HSFileItem fileItem = new HSFileItem();
        fileItem.setDouble_backup_status(hsFileItemForOperation.getFileItem().getDouble_backup_status());
        fileItem.setArtist(hsFileItemForOperation.getFileItem().getArtist());
        fileItem.setCanRead(hsFileItemForOperation.getFileItem().isCanRead());
        fileItem.setCreateDate(hsFileItemForOperation.getFileItem().getDate());
        fileItem.setDirectory(hsFileItemForOperation.getFileItem().isDirectory());
        fileItem.setFileName(hsFileItemForOperation.getFileItem().getFileName());
        fileItem.setFilePath(hsFileItemForOperation.getFileItem().getFilePath());
        fileItem.setFileSize(hsFileItemForOperation.getFileItem().getFileSize());
        curHSFileItemForOperation = new HSFileItemForOperation();
        curHSFileItemForOperation.setFileItem(fileItem);
        getFileErrorStatusReq(curHSFileItemForOperation);
    }

    @Override
    public void dataUpdated(HSFileManager.FileOperationType type, boolean success) {
        if (success) {
            DialogUtil.dialog.dismiss();
            if (type == HSFileManager.FileOperationType.DEL) {
                // A delete first refreshes the working list from the shared operation data, then
                // asks for confirmation.
                fileItemsList = HSApplication.getInstance().getmDataForOperation().getFileItems();
                confirmDeleteDialog();
            } else {
                // Other operations hand the operation type, the device list and the static
                // currentItem to the next screen through intent and bundle. Both must already be
                // set. The result comes back with request code 1.
                bundle.putSerializable("type", type);
                bundle.putIntegerArrayList("mDeiviceList", mDeiviceList);
                bundle.putInt("currentItem", currentItem);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
            }
        } else {
            DialogUtil.dialog.dismiss();
            ToastUtil.showLongToast(R.string.load_data_fail);
        }
    }

    private void initView() {
        returnTarget = (FrameLayout) findViewById(R.id.returnTarget);

        lloperation = findViewById(R.id.lloperation);
        llVerticalOperation = findViewById(R.id.llVerticalOperation);
        rlDiskStatus = findViewById(R.id.rl_disk_status);
        tvFormat = (TextView) findViewById(R.id.tv_format);
        mViewPager = (HSViewPager) findViewById(R.id.viewpager_content);
        mSelectHeader = (RelativeLayout) findViewById(R.id.rl_header_select);
        mTitleHeader = (RelativeLayout) findViewById(R.id.rl_header_title);

        mEditFooter = findViewById(R.id.llEdit);
        tvTitle = (TextView) findViewById(R.id.title);
        llRight = findViewById(R.id.llRight);
        edit = (ImageView) findViewById(R.id.edit);
        // The edit button starts hidden.
        edit.setVisibility(View.GONE);
        mBack = (TextView) findViewById(R.id.back);
        search = (ImageView) findViewById(R.id.search);
        mMusic = (ImageView) findViewById(R.id.music);
        cancel = (TextView) findViewById(R.id.cancel);
        selectall = (TextView) findViewById(R.id.selectall);
        selectcount = (TextView) findViewById(R.id.selectcount);
        layout_progress = (RelativeLayout) findViewById(R.id.layout_progress);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        // The progress bar starts empty until an operation reports progress.
        progressBar.setProgress(0);
        mCount = (TextView) findViewById(R.id.mContent);
        mCancel = (ImageView) findViewById(R.id.progress_cancel);
        llCopy = (LinearLayout) findViewById(R.id.llCopy);
        llRename = (LinearLayout) findViewById(R.id.llRename);
        llCut = (LinearLayout) findViewById(R.id.llCut);
        llDelete = (LinearLayout) findViewById(R.id.llDelete);
        llShare = (LinearLayout) findViewById(R.id.llShareLayout);
        ivShare = (ImageView) findViewById(R.id.iv_share);
        tvShare = (TextView) findViewById(R.id.tv_share);

        mLoadingDialog = new LoadingDialog(this);
        // The same listener instance is attached to every control. onClickListener must be
        // assigned before initView runs, because a null here leaves these views without a click
        // handler.
        edit.setOnClickListener(onClickListener);
        mBack.setOnClickListener(onClickListener);
        mMusic.setOnClickListener(onClickListener);
        cancel.setOnClickListener(onClickListener);
        selectall.setOnClickListener(onClickListener);
        llDelete.setOnClickListener(onClickListener);
        llShare.setOnClickListener(onClickListener);
        llRename.setOnClickListener(onClickListener);
        llCopy.setOnClickListener(onClickListener);
        llCut.setOnClickListener(onClickListener);
        search.setOnClickListener(onClickListener);
        mCancel.setOnClickListener(onClickListener);
        tvFormat.setOnClickListener(onClickListener);
    }

}
