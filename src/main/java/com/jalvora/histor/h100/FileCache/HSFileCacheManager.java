/*
 * Keeps a local cache of device files downloaded for a user, with each record keyed by device SN,
 * user name and device path and holding the local path, download time, device modify time and last
 * visit time. isNeedDownload uses that record to decide whether a file must be fetched again, and
 * when it returns false it stores the local path that openLocalFile then opens, so the two calls
 * must run in that order on the singleton. onDownloadFinish writes the record after a download and
 * updateVisitTime refreshes it when the file is opened. initDocCheck starts a scan of the current
 * device's records: each locally edited document is checked against the device over HTTP, one
 * after another through callback recursion. After the last record, one dialog offers to
 * overwrite-upload the collected files, either queuing uploads through coverFile or deleting the
 * records and local copies. The static list, flag and dialog are shared across calls and reset at
 * the start of each scan.
 */
package com.jalvora.histor.h100.FileCache;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.bumptech.glide.util.Util;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSTypeResource;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.transferlist.transferPart.HSH100DBTransferUploadManager;
import com.jalvora.histor.ui.view.CustomDialog;
import com.jalvora.histor.utils.HSFileUtil;
import com.jalvora.histor.utils.HSH100Util;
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

/**
 * 类描述：类似于缓存策略(文档管理逻辑)
 */

public class HSFileCacheManager {
    private static HSFileCacheManager mInstance;
    /**
     * Static but assigned only in the private constructor, so the static scan methods that use it
     * need getInstance to have run first.
     */
    private static HSFileCacheDao mFileCacheDao;
    /**
     * Set to the cached local path when isNeedDownload returns false and cleared on its two
     * invalidation paths; because the singleton shares it, a check for another file replaces it.
     */
    private String filePath;
    /**
     * Records picked by the current scan for overwrite upload; read by the dialog buttons and by
     * coverFile.
     */
    public static List<HSFileCacheInfo> mUploadFileList = new ArrayList<>();
    /**
     * Set when any scanned record qualifies; at the end of the scan it decides whether the dialog
     * is shown.
     */
    private static boolean isNeedUpload = false;
    /**
     * Kept static so a new scan can dismiss a dialog left open; each dialog button sets it back to
     * null.
     */
    public static CustomDialog coverDialog;

    public static HSFileCacheManager getInstance(){
        if(mInstance == null){
            synchronized(HSFileCacheManager.class){
                // The second null check under the class lock stops two threads that both passed
                // the first check from each building an instance.
                if(mInstance == null){
                    mInstance = new HSFileCacheManager();
                }
            }
        }

        return mInstance;
    }

    private HSFileCacheManager(){
        mFileCacheDao = new HSFileCacheDao();
    }

    /**
     * 是否需要下载该文件
     */
    public boolean isNeedDownload(HSFileItem fileItem){
        HSDeviceBean device = HSDeviceManager.getInstance().getDeviceBySn(HSDeviceInfo.CURRENT_SN);
        // Without a device entry there is no user name to key the record, so the file is treated
        // as uncached.
        if(device == null){
            return true;
        }
        String userName = device.getUserName();

        // Because the key includes SN and user name, the same path cached under another device or
        // user does not count.
        HSFileCacheInfo info = mFileCacheDao.queryByDevicePath(HSDeviceInfo.CURRENT_SN
                ,userName,fileItem.getFilePath());

        if(info == null){
            //数据库没有下载记录,肯定是需要下载的
            return true;
        }else{
            //数据库存在下载记录,需要判断文件有没有被删除或修改
            String localPath = info.getLocalPath();
            File file = new File(localPath);
            if(!file.exists()){
                //缓存文件被删除了,数据库中要删除记录,并且返回需要下载
                mFileCacheDao.delete(HSDeviceInfo.CURRENT_SN, userName, fileItem.getFilePath());
                if (file.exists()) {
                    file.delete();
                }
                this.filePath = null;
                return true;

            }

            // The cache is invalid if the device file changed. The record is then removed and the
            // file must be downloaded again. A local edit after download is kept and opened, so the
            // upload check (isNeedUpload) can still offer it for overwrite upload.
            if(fileItem.getModifyDate()!=info.getDeviceModifyTime()){
                //设备端文件被修改了,数据库中要删除记录,并且返回需要下载
                mFileCacheDao.delete(HSDeviceInfo.CURRENT_SN, userName, fileItem.getFilePath());
                if (file.exists()) {
                    file.delete();
                }
                this.filePath = null;
                return true;
            }

            // Reuse needs both an existing copy and an unchanged device time; the stored time came
            // from the same device item field in onDownloadFinish, so equal values mean the device
            // has not changed the file since.
            this.filePath = localPath;
            return false;

        }


    }


    /**
     * 判断当前设备文件是否需要覆盖上传
     */
    public static void isNeedUpload(Context context, String userName) {
        //先判断是否存在dialog已弹出的情况
        if (mUploadFileList.size() > 0) {
            // Clearing stops a repeated check from offering files picked by an earlier scan again.
            mUploadFileList.clear();
        }
        isNeedUpload = false;
        if (coverDialog != null) {
            try {
                if (Util.isOnMainThread()) {
                    // The dialog's context is the theme wrapper around the Activity it was built
                    // with, so the Activity is its base context.
                    Activity owner = (Activity) ((ContextWrapper) coverDialog.getContext()).getBaseContext();
                    // Dismiss only while the owning Activity is alive; the catch keeps any failure
                    // here from stopping the new scan.
                    if (!(owner.isFinishing() || owner.isDestroyed())){
                        if (coverDialog.isShowing()) {
                            coverDialog.dismiss();
                        }
                    }
                }
                // Cleared even when it was not dismissed, so this scan builds a fresh dialog
                // holding the new file list.
                coverDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //获取当前设备的所有记录
        List<HSFileCacheInfo> mDeviceFileList = mFileCacheDao.queryAllDataByDeviceSNAndUserName(HSDeviceInfo.CURRENT_SN, userName);
        // Nothing is cached for this device and user, so no dialog appears and the flag stays
        // false.
        if (mDeviceFileList.size() == 0) {
            return;
        }
        getAndJudgeDeviceFile(context, mDeviceFileList, 0);
    }

    /**
     * 逐个检查当前设备的缓存文件是否需要覆盖上传，全部检查完后决定是否弹窗
     */
    public static void getAndJudgeDeviceFile(Context context, final List<HSFileCacheInfo> mDeviceFileList, final int index) {
        // Every branch for an index calls this again with index + 1, directly or from an HTTP
        // callback, so records are checked strictly one at a time; index == size is the final
        // step. The early returns end the scan without a dialog.
        if (index < mDeviceFileList.size()) {
            // After a device switch, records of the old SN stop the scan so the dialog never lists
            // another device's files.
            if (!mDeviceFileList.get(index).getDeviceSn().equals(HSDeviceInfo.CURRENT_SN)) {
                //当前sn被切换
                return;
            }
            final int auto = index + 1;
            final String localPath = mDeviceFileList.get(index).getLocalPath();
            File localFile = new File(localPath);
            String extraName = "";
            String localFileName = localFile.getName();
            // Takes the text after the last dot, lowercased; "Report.DOCX" gives "docx", and a
            // name without a dot yields the whole name because -1 + 1 is 0.
            extraName = localFileName.substring(localFileName.lastIndexOf(".") + 1).toLowerCase();
            //本地文档在下载后被修改过
            if (localFile.exists()&&localFile.lastModified() != mDeviceFileList.get(index).getDownloadTime()
                    && HSTypeResource.get().isDocFile(extraName)) {
                // Only existing document files are queried, and only if their time differs from
                // the download time; that was stored from the file's own lastModified, so any
                // later local write changes it.
                String devicePath = mDeviceFileList.get(index).getDevicePath();
                String token = ToolUtils.getH100Token();
                String saveGetWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
                Map<String, String> params = new HashMap<>();
                // With no HTTP gateway the scan stops here, and no dialog is shown.
                if (saveGetWay == null || saveGetWay.length() <= 0) {
                    return;
                }

                String path = null;
                try {
                    // UTF-8 is always supported by Java, so the catch does not leave path null.
                    path = URLEncoder.encode(devicePath, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                params.put("access_token", token);
                params.put("action", "get_info");
                params.put("path", path);
                // Both onSuccess and onFailure continue with the next index, so one failed query
                // does not end the scan.
                HSH100OKHttp.getInstance().get(saveGetWay + "/rest/1.0/file", params, new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int code, JSONObject json) {
                        try {
                            int status = json.getInt("writeable");
                            // Read-only device files are never offered for overwrite.
                            if (status == 1) {
                                //设备端的文件可写
                                long ModifyTime = json.getLong("mtime");
                                // Only the in-memory record gets the fresh mtime; the stored row
                                // is not updated here.
                                mDeviceFileList.get(index).setDeviceModifyTime(ModifyTime);
                                File mLocalFile = new File(localPath);
                                if (mLocalFile.exists()) {
                                    long mTime = mLocalFile.lastModified();

                                    //本地文件比设备端文件新
                                    if (mTime > (mDeviceFileList.get(index).getDeviceModifyTime() * 1000L)) {
                                        mUploadFileList.add(mDeviceFileList.get(index));
                                        isNeedUpload = true;
                                        KLog.e("cym7", "存在当前设备本地文件需要覆盖上传");
                                    }
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The scan also continues after a malformed response, since the JSON catch
                        // falls through to here.
                        getAndJudgeDeviceFile(context, mDeviceFileList, auto);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        KLog.e("cym7", "get deviceFile fail");
                        getAndJudgeDeviceFile(context, mDeviceFileList, auto);
                    }
                });
            } else {
                getAndJudgeDeviceFile(context, mDeviceFileList, auto);
                return;
            }

        } else {
            //最后一个文件，判断是否弹窗
            KLog.e("cym7", "最后一个文件，判断当前设备本地文件是否需要覆盖上传:" + isNeedUpload);
            // The dialog appears only if at least one file qualified during the whole scan.
            if (isNeedUpload) {
                //弹窗
                if (coverDialog == null) {
                    //需要覆盖上传
                    String fileNames = "";
                    // Names are joined with " , " and no trailing separator, e.g. a.docx and
                    // b.xlsx give "a.docx , b.xlsx".
                    for (int i = 0; i < mUploadFileList.size(); i++) {
                        String localPath = mUploadFileList.get(i).getLocalPath();
                        File localFile = new File(localPath);

                        if (i == mUploadFileList.size() - 1) {
                            fileNames += localFile.getName();
                        } else {
                            fileNames += localFile.getName() + " , ";
                        }
                    }
                    // Cancel and back-press both discard the local edits by deleting the records
                    // and local copies, so the next open downloads the device version again.
                    coverDialog = new CustomDialog.Builder(context)
                            .setMessage(context.getString(R.string.doc_cover_upload_tip, fileNames))
                            .setNegativeButton(context.getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int but) {
                                            //取消
                                            for (int i = 0; i < mUploadFileList.size(); i++) {
                                                //删除当前设备缓存记录
                                                mFileCacheDao.delete(mUploadFileList.get(i).getDeviceSn(), mUploadFileList.get(i).getUserName(), mUploadFileList.get(i).getDevicePath());
                                                //删除本地文件
                                                String localPath = mUploadFileList.get(i).getLocalPath();
                                                File localFile = new File(localPath);
                                                if (localFile.exists()) {
                                                    localFile.delete();
                                                }
                                            }
                                            dialog.dismiss();
                                            //dialog回收
                                            coverDialog = null;
                                        }
                                    }).setPositiveButton(context.getString(R.string.confirm),
                                    new DialogInterface.OnClickListener() {
                                        // Confirm passes the current list to coverFile; the cache
                                        // records stay in place.
                                        public void onClick(DialogInterface dialog, int but) {
                                            //确定
                                            getInstance().coverFile();
                                            dialog.dismiss();
                                            //dialog回收
                                            coverDialog = null;
                                        }
                                    }).setCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            for (int i = 0; i < mUploadFileList.size(); i++) {
                                //删除当前设备缓存记录
                                mFileCacheDao.delete(mUploadFileList.get(i).getDeviceSn(), mUploadFileList.get(i).getUserName(), mUploadFileList.get(i).getDevicePath());
                                //删除本地文件
                                String localPath = mUploadFileList.get(i).getLocalPath();
                                File localFile = new File(localPath);
                                if (localFile.exists()) {
                                    localFile.delete();
                                }
                            }
                            dialog.dismiss();
                            //dialog回收
                            coverDialog = null;
                        }
                    })
                            .create();
                }

                try {
                    if (Util.isOnMainThread()) {
                        // The context must be an Activity; any other context makes the cast throw,
                        // the catch absorbs it, and no dialog is shown.
                        if (!(((Activity) context).isFinishing() || ((Activity) context).isDestroyed())){
                            if (!coverDialog.isShowing()) {
                                coverDialog.show();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * 覆盖上传文件
     */
    public void coverFile() {
        HSH100DBTransferUploadManager managerUpload = HSH100DBTransferUploadManager.getInstance();
        if (mUploadFileList.size() > 0) {
            for (int i = 0; i < mUploadFileList.size(); i++) {
                //根据全路径找到文件名即当前位置
                String localPath = mUploadFileList.get(i).getLocalPath();
                File localFile = new File(localPath);
                // Local parent directory without a trailing slash: "/sdcard/cache/a.docx" gives
                // "/sdcard/cache".
                String curPath = localPath.substring(0,localPath.lastIndexOf(localFile.getName())-1);
                String devicePath = mUploadFileList.get(i).getDevicePath();
                // Device parent directory: "/docs/a.docx" gives "/docs", the upload target.
                String saveCurPath = devicePath.substring(0, devicePath.lastIndexOf("/"));
                List<HSFileItemForOperation> list = getFileList(localFile);
                // A null list means the local file disappeared after the scan, so that entry is
                // skipped.
                if (list == null) {
                    continue;
                }
                if (list.size() > 0) {
                    // Each qualifying file becomes its own one-item upload batch, with its device
                    // target directory and its local source directory.
                    managerUpload.saveData(HSApplication.mContext,list, saveCurPath, curPath);
                }
            }

            // The toast appears once after the loop, even if every entry was skipped.
            ToastUtil.showShortToast(R.string.add_task_tip);

        }

    }

    /**
     * 文档管理初始化检测
     */
    public void initDocCheck(final Context context) {
        //是否显示文档管理按钮版本检查，是否存在当前sn准备绑定过程还没绑定完成
        if (!TextUtils.isEmpty(HSDeviceInfo.CURRENT_SN) && HSH100Util.isSupportVersion(context, "V1.8.0")) {
            // The scan is keyed by the device's user name, so without a device entry nothing is
            // checked.
            HSDeviceBean device = HSDeviceManager.getInstance().getDeviceBySn(HSDeviceInfo.CURRENT_SN);
            if (device == null){
                return;
            }
            String userName = device.getUserName();
            KLog.e("cym7", "开始检测当前设备本地文件是否需要覆盖上传");
            isNeedUpload(context, userName);
        }
    }

    /**
     * 获取文件列表
     */
    private List<HSFileItemForOperation> getFileList(File file) {
        // A directory yields an empty list, which coverFile skips by its size check.
        List<HSFileItemForOperation> fileList = new ArrayList<>();
        HSFileItemForOperation fileSource = new HSFileItemForOperation();
        HSFileItem fileItem;
        if (!file.exists()) {
            return null;
        }
        if (!file.isDirectory()) {
            fileItem = new HSFileItem();
            String fileName = file.getName();
            String extra_name = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
            fileItem.setFileName(fileName);
            fileItem.setExtraName(extra_name);
            fileItem.setFilePath(file.getPath());
            fileItem.setFileSize(file.length());
            // The local file's millisecond time is used, not a device time.
            fileItem.setModifyDate(file.lastModified());
            fileItem.setDocCache(1);
            fileSource.setFileItem(fileItem);
            fileList.add(fileSource);
        }
        return fileList;
    }

    /**
     * 打开本地文件
     */
    public void openLocalFile(Context context, HSFileItem fileItem){
        // The stored path is valid only right after isNeedDownload returned false for this same
        // file.
        if(this.filePath == null){
            throw new RuntimeException("必须首先调用{@link HSFileCacheManager#isNeedDownload(HSFileItem)}方法且返回false");
        }else{
            try {
                // The visit time is recorded before opening, so it is kept even when no app can
                // open the file.
                updateVisitTime(fileItem);
                //打开
                Intent intent = HSFileUtil.openFile(context, this.filePath, true);
                context.startActivity(intent);
            }catch(Exception e){
                e.printStackTrace();
                // Any failure, including having no matching app, ends in this toast rather than an
                // exception.
                ToastUtil.showLongToast(context.getString(R.string.no_app_to_open_file));
            }
        }
    }

    /**
     * 打开本地文件夹传输任务的文件
     */
    public void openLocalTaskFile(Context context, HSFileItem fileItem){
        // Opens the item's own path directly, without the cache record, the stored path or a
        // visit-time update.
        try {
            //打开
            Intent intent = HSFileUtil.openFile(context, fileItem.getFilePath(), true);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showLongToast(context.getString(R.string.no_app_to_open_file));
        }
    }

    /**
     * Both times come from the downloaded file's lastModified, which the scan later compares to
     * spot local edits; the device modify time is what isNeedDownload matches against. Without a
     * device entry no record is written, so the next isNeedDownload asks for a new download.
     */
    public void onDownloadFinish(HSFileItem deviceFileItem, File downloadedFile){
        HSFileCacheInfo info = new HSFileCacheInfo();
        info.setDevicePath(deviceFileItem.getFilePath());
        info.setLastVisitTime(downloadedFile.lastModified());
        info.setDownloadTime(downloadedFile.lastModified());
        info.setDeviceModifyTime(deviceFileItem.getModifyDate());
        info.setSize(downloadedFile.length());
        info.setLocalPath(downloadedFile.getAbsolutePath());
        info.setDeviceSn(HSDeviceInfo.CURRENT_SN);
        HSDeviceBean device = HSDeviceManager.getInstance().getDeviceBySn(HSDeviceInfo.CURRENT_SN);
        if(device == null){
            return;
        }
        info.setUserName(device.getUserName());
        mFileCacheDao.insertSingle(info);
    }


    /**
     * Stores the current wall-clock time in milliseconds; without a device entry nothing is
     * updated.
     */
    public void updateVisitTime(HSFileItem fileItem){
        HSDeviceBean device = HSDeviceManager.getInstance().getDeviceBySn(HSDeviceInfo.CURRENT_SN);
        if(device == null){
            return;
        }
        String userName = device.getUserName();
        mFileCacheDao.updateData(HSDeviceInfo.CURRENT_SN, userName, fileItem.getFilePath(),
                System.currentTimeMillis());
    }

}
