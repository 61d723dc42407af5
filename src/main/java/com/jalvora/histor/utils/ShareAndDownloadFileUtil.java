/*
 * Drives the share and rename actions for the files currently selected in HSApplication's
 * operation data. Local and USB-disk files go straight to a system share chooser. h100 files are
 * first downloaded one at a time into the cache directory through HSOkHttp. Download progress is
 * posted to mHandler, which updates an HSSharePicDialog and opens the chooser once every file has
 * arrived. Rename checks a name typed into a RenameDialog, then either hands it to a FileHelper or
 * sends a rename request to the h100 gateway. The isShare flag is shared by both flows, results
 * reach the host through onShouldQuitEditModeListener, and stop detaches the host.
 */
package com.jalvora.histor.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.filesmodel.FileHelper;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.response.DownloadResponseHandler;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.view.CustomDialog;
import com.jalvora.histor.ui.view.HSSharePicDialog;
import com.jalvora.histor.ui.view.RenameDialog;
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

public class ShareAndDownloadFileUtil {
    private static final String tag = "zyqUtil";
    /**
     * Size of the selection at the last shareFile call; it is used only for the nine-item limit.
     */
    private int selectCount = 0;
    /**
     * True while a share is running. getShareFile refuses to start another while it is set, and
     * ShareFileToOther opens the chooser only if it is still set, so a cancel that clears it also
     * suppresses the chooser.
     */
    private Boolean isShare = false;
    /**
     * Set by the progress dialog's cancel button; the download callbacks check it so they stop
     * starting further downloads and cancel HSOkHttp instead.
     */
    private Boolean isCancelPicShare = false;
    private FileHelper fileHelper;
    private HSSharePicDialog sharePicDialog;
    /**
     * Failed and finished download counts for the current batch; their sum is the index of the
     * next file to fetch.
     */
    private int failCount = 0;
    private int cloudCount = 0;
    /**
     * Bytes of fully downloaded files in the batch; filetmpSize adds the partial bytes of the file
     * in flight, and currentByte is the largest progress value seen for that file.
     */
    private long fileCompleteSize = 0;
    private long filetmpSize = 0;
    private long currentByte = 0; // 当前大小
    /**
     * Sum of the reported sizes of the selected h100 files, used as the denominator of every
     * progress percentage.
     */
    private long totalSize;
    /**
     * Number of files in the current download batch, compared with the counts carried by progress
     * messages to detect the end.
     */
    private int totalNum;
    /**
     * Success count copied from the last progress message handled by mHandler.
     */
    private int fileCount;
    private List<HSFileItemForOperation> fileItemsList;
    private int mirrorCount = 0;
    private int sourceDevice;
    private Context context;
    private String downloadDir = HSApplication.CACHE;
    /**
     * Local names and absolute paths of files that downloaded successfully, in download order; the
     * paths become the share list once the batch completes.
     */
    private ArrayList<String> mDownloadFileNames;
    private ArrayList<String> mDownloadFilePaths;
    /**
     * Unique local file names, index-aligned with mShareFilePaths, so doDownload can pair the URL
     * and the name stored at the same position.
     */
    private ArrayList<String> mShareFileNames;
    /**
     * Holds gateway download URLs for h100 files, plain file paths for local or USB-disk files,
     * and the downloaded absolute paths once an h100 batch completes.
     */
    private ArrayList<String> mShareFilePaths;
    /**
     * Read only by rename, to choose which tip to show when the selection is not exactly one file.
     */
    final List<Map<String, Object>> cloudData = HSApplication.getInstance().getCloudData();
    String saveGateway;
    /**
     * Gateway address and access token, captured once in the constructor; later changes are not
     * seen by this instance.
     */
    String h100saveGateway;
    String h100AccessToken;

    /**
     * Resolves a string resource through the context passed to the constructor.
     */
    private String getString(int resId) {
        return context.getString(resId);
    }

    /**
     * Callbacks the host implements to refresh or leave its edit mode after a rename, a share or a
     * cancel.
     */
    public interface onShouldQuitEditModeListener {
        public void onFileActivityRefresh();

        public void onFileActivityRefreshView();

        public void onFileActivityNoRequestRefresh(List<HSFileItemForOperation> fileItemsList, String newName, HSFileManager.FileOperationType mType);

        public void onFileActivityCancel();
    }

    private onShouldQuitEditModeListener listener;


    public void setListener(onShouldQuitEditModeListener listener) {
        this.listener = listener;
    }

    /**
     * sourceDevice selects the rename path in renameFileDialog; context is cast to Activity in
     * rename handling and for the USB permission request.
     */
    public ShareAndDownloadFileUtil(Context context, int sourceDevice) {
        this.sourceDevice = sourceDevice;
        this.context = context;

        h100saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        h100AccessToken = ToolUtils.getH100Token();
        KLog.e("zyqUtil", "h100AccessToken : " + h100AccessToken);
        KLog.e("zyqUtil", "h100saveGateway : " + h100saveGateway);
    }

    /**
     * 分享
     */
    public void shareFile(final int deviceId) {
        // The selection is re-read on each call, so the list seen here is the one getShareFile and
        // the download chain work on.
        fileItemsList = HSApplication.getInstance().getmDataForOperation().getFileItems();
        selectCount = fileItemsList.size();
        // At most nine files can be shared at once; ten or more only show a tip.
        if (selectCount > 9) {
            ToastUtil.showShortToast(getString(R.string.share_limit));
            return;

        }
        // When the Wi-Fi-only transfer preference is on, a mobile connection needs user
        // confirmation, Wi-Fi proceeds directly, and any other network type does nothing.
        boolean isTransferNet = SharedPreferencesUtil.getInstance().isH100WifiUploadAndDownload();
        NetworkInfo activeNetInfo = ((ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

        if (isTransferNet) {
            if (activeNetInfo != null) {
                switch (activeNetInfo.getType()) {
                    case ConnectivityManager.TYPE_MOBILE:
                        CustomDialog.Builder mCustomDialog = new CustomDialog.Builder(context);
                        mCustomDialog.setTitle(context.getString(R.string.tip));
                        mCustomDialog.setMessage(context.getString(R.string.transfer_net_tip));
                        mCustomDialog.setPositiveButton(context.getString(R.string.confirm),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Sharing starts only from the confirm button; the other
                                        // button just closes the dialog.
                                        getShareFile(deviceId);
                                        dialog.dismiss();
                                    }
                                });
                        mCustomDialog.setNegativeButton(context.getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        mCustomDialog.create().show();
                        break;
                    case ConnectivityManager.TYPE_WIFI:
                        getShareFile(deviceId);
                        break;
                }
            }
        } else {
            // Without the preference, any active network is enough; with no active network the
            // call does nothing.
            if (activeNetInfo != null) {
                getShareFile(deviceId);
            }
        }

    }

    /**
     * 分享文件
     */
    private void getShareFile(int deviceId) {
        // A second request while isShare is set only shows a tip, so overlapping batches cannot
        // mix their counters and lists.
        if (!isShare) {
            isShare = true;
            isCancelPicShare = false;
            totalNum = 0;
            totalSize = 0;
            switch (deviceId) {
                case R.string.h100://分享h100的文件
                    if (fileItemsList.size() > 0) {
                        mShareFileNames = new ArrayList<>();
                        mShareFilePaths = new ArrayList<>();
                        for (int i = 0; i < fileItemsList.size(); i++) {
                            try {
                                String filePath = fileItemsList.get(i).getFileItem().getFilePath();
                                // The do-while repeats the one-argument call until the result is
                                // not already in mShareFileNames, so no two files of one batch get
                                // the same local name.
                                String proFileName = FileUtil.createNewFileName(downloadDir, fileItemsList.get(i).getFileItem().getFileName());
                                do {
                                    proFileName = FileUtil.createNewFileName(proFileName);
                                } while (mShareFileNames.contains(proFileName));
                                mShareFileNames.add(proFileName);
                                String encodePath = null;
                                try {
                                    // The remote path is URL-encoded because it is placed into the
                                    // query string of the download URL below.
                                    encodePath = URLEncoder.encode(filePath, "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }

                                // Without a gateway address no URL can be built, so the method
                                // returns at once.
                                if (h100saveGateway != null && h100saveGateway.length() > 0) {
                                    String url = h100saveGateway + "/rest/1.0/file?access_token=" + h100AccessToken + "&action=download&path=" + encodePath;
                                    mShareFilePaths.add(url);
                                    // Sizes come from the listing metadata, not from the
                                    // downloaded files, so progress is measured against what the
                                    // listing reported.
                                    totalSize += fileItemsList.get(i).getFileItem().getFileSize();
                                } else {
                                    return;
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (mShareFilePaths.size() > 0) {
                            // The limit is 100 × 1024 × 1024 = 104,857,600 bytes; for example, two
                            // 60 MiB files total 125,829,120 bytes and are refused with a tip.
                            if (totalSize > 100 * 1024 * 1024) {
                                isShare = false;
                                ToastUtil.showShortToast(R.string.too_large_file_tip);
                            } else {
                                // The dialog is created before the first download so that the
                                // progress messages handled by mHandler have a dialog to update.
                                showDownloadDialog(mShareFilePaths.size());
                                downloadFile();
                            }
                        } else {
                            isShare = false;
                            ToastUtil.showShortToast(R.string.select_one_file_tip);
                        }

                    } else {
                        isShare = false;
                        ToastUtil.showShortToast(R.string.select_no_file_tip);
                    }
                    break;
                // Local and USB-disk files are already on the device, so their paths go straight
                // to the chooser without any download.
                case R.string.local://分享本地文件
                case R.string.udisk:
                    if (fileItemsList.size() > 0) {
                        mShareFilePaths = new ArrayList<>();
                        for (int i = 0; i < fileItemsList.size(); i++) {
                            mShareFilePaths.add(fileItemsList.get(i).getFileItem().getFilePath());
                        }

                        if (mShareFilePaths.size() > 0) {
                            ShareFileToOther(mShareFilePaths);
                        } else {
                            isShare = false;
                            ToastUtil.showShortToast(R.string.select_one_file_tip);
                        }
                    } else {
                        isShare = false;
                        ToastUtil.showShortToast(R.string.select_no_file_tip);
                    }
                    break;
            }
        } else {
            ToastUtil.showShortToast(R.string.share_cloud_file_tip);
        }
    }

    /**
     * The chooser opens only if isShare is still set, and the flag is cleared afterwards so a new
     * share can begin.
     */
    private void ShareFileToOther(ArrayList<String> mShareFilePaths) {
        if (isShare) {
            Intent shareIntent = ShareImageUtil.makeShareIntent(mShareFilePaths);
            context.startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
            isShare = false;
        }
    }

    /**
     * The dialog's cancel and retry buttons control the running download chain through
     * isCancelPicShare and downloadFile.
     */
    private void showDownloadDialog(int num) {
        sharePicDialog = new HSSharePicDialog(context, num);
        sharePicDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing isShare and setting isCancelPicShare makes any callback still in flight
                // cancel instead of starting the next file.
                isShare = false;
                isCancelPicShare = true;
                HSOkHttp.getInstance().cancel(context);
                sharePicDialog.dismiss();
                cancel();
            }
        });
        sharePicDialog.setRetryBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry restarts the whole batch from the first file, since downloadFile resets
                // every counter and both result lists.
                sharePicDialog.showReDownload();
                downloadFile();
            }
        });
        sharePicDialog.show();
    }

    /**
     * 下载文件
     */
    private void downloadFile() {
        // Resets all per-batch state; it requires mShareFilePaths to be non-empty and aligned with
        // mShareFileNames.
        cloudCount = 0;
        failCount = 0;
        fileCompleteSize = 0;
        currentByte = 0;
        totalNum = mShareFilePaths.size();
        mDownloadFileNames = new ArrayList<>();
        mDownloadFilePaths = new ArrayList<>();

        // Posts 0% before anything arrives, so a retried dialog starts from zero.
        sendProgress(cloudCount, fileCompleteSize);
        // Only the first file is started here; each finish or failure callback starts the next
        // one, so downloads run one after another.
        doDownload(mShareFilePaths.get(0), mShareFileNames.get(0));
    }

    /**
     * 执行下载操作
     */
    private void doDownload(final String cloudPath, final String cloudName) {
        KLog.e("cym doDownload: ", cloudPath + " " + cloudName);
        HSOkHttp.getInstance().download(context, cloudPath, downloadDir, cloudName, new DownloadResponseHandler() {
            @Override
            public void onFinish(File file) {
                if (file != null) {
                    KLog.e("cymdownload", "onFinish: " + file.getPath() + "size：" + file.length());
                    // A null file is ignored entirely: no count changes and no next download
                    // starts.
                    cloudCount += 1;
                    // currentByte is reset so that the next file's progress values, which begin
                    // again from zero, are accepted by onProgress.
                    currentByte = 0;
                    fileCompleteSize += file.length();

                    mDownloadFileNames.add(file.getName());
                    mDownloadFilePaths.add(file.getAbsolutePath());

                    FileUtil.updateGallery(file.getAbsolutePath());

                    if (!isCancelPicShare) {//没有点击取消
                        sendProgress(cloudCount, fileCompleteSize);

                        // The next index is the number of finished files plus failed files. With
                        // three files, one success and no failures give index 1; after that, a
                        // failure gives index 2.
                        int finishCount = cloudCount + failCount;
                        if (finishCount < totalNum) {
                            String cloudPath = mShareFilePaths.get(finishCount);
                            String cloudName = mShareFileNames.get(finishCount);
                            doDownload(cloudPath, cloudName);
                        }
                    } else {//点击了取消
                        HSOkHttp.getInstance().cancel(context);
                    }
                }
            }

            @Override
            public void onProgress(long currentSize, long totalSize) {
                if (!isCancelPicShare) {//没有点击取消
                    // Only a larger value updates the partial total, so a smaller or repeated
                    // progress value never moves the bar backwards within one file.
                    if (currentByte < currentSize) {
                        currentByte = currentSize;
                        filetmpSize = fileCompleteSize;
                        filetmpSize += currentSize;
                    }
                    // This uses the field totalSize, not the callback's parameter of the same
                    // name.
                    sendProgress(cloudCount, filetmpSize);

                } else {//点击了取消
                    HSOkHttp.getInstance().cancel(context);
                }
            }

            @Override
            public void onProgressWithSpeed(long currentSize, long totalSize, long speed) {

            }

            @Override
            public void onFailure(String error_msg) {
                KLog.e("cymdownload", "onFailure: " + error_msg);
                // A failure still advances the chain, so one bad file does not stop the rest; the
                // end check in mHandler then reports the error.
                failCount += 1;
                currentByte = 0;
                if (!isCancelPicShare) {//没有点击取消
                    sendProgress(cloudCount, fileCompleteSize);

                    int finishCount = cloudCount + failCount;
                    if (finishCount < totalNum) {
                        String cloudPath = mShareFilePaths.get(finishCount);
                        String cloudName = mShareFileNames.get(finishCount);
                        doDownload(cloudPath, cloudName);
                    }
                } else { //点击了取消
                    HSOkHttp.getInstance().cancel(context);
                }
            }
        });
    }

    /**
     * 更新下载进度
     */
    private void sendProgress(int count, long size) {
        // Nothing is posted while totalSize is 0, which also avoids dividing by zero.
        if (totalSize != 0) {
            // Example: 10,000,000 of 40,000,000 bytes gives 25. The cap at 100 covers downloaded
            // files that are larger than their listed size.
            int progress = Math.round(size / (float) totalSize * 100);
            if (progress > 100) progress = 100;
            Message msg = new Message();
            msg.what = SHAREPIC;
            msg.arg1 = progress;
            msg.arg2 = count;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * The message code used for download progress updates.
     */
    private static final int SHAREPIC = 22222;

    /**
     * Created with the no-argument Handler constructor, so it runs on the Looper of the thread
     * that builds this object. The cases 100, 200, 300 and 9900 are never posted by this class;
     * this handler is also passed to every FileHelper built in rename.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 100:
                    ToastUtil.showShortToast(R.string.rename_file_success);
                    refresh();
                    break;
                case 200:
                    ToastUtil.showShortToast(R.string.rename_file_fail);
                    break;
                case 300:
                    ToastUtil.showShortToast(R.string.rename_file_fail_tip);
                    break;
                case 9900:
                    cancel();
                    break;
                case SHAREPIC:
                    int progress = msg.arg1;
                    // arg2 carries the success count, so fileCount equals totalNum only when every
                    // file downloaded.
                    fileCount = msg.arg2;

                    if (sharePicDialog.isShowing()) {
                        sharePicDialog.updateDownloadProgress(progress);
                    }

                    // The chooser opens only when every file succeeded and the bytes reached 100%.
                    // If all files finish below 100%, or any file failed, the branch below shows
                    // the error state. For example, two successes and one failure out of three
                    // show the error.
                    if (totalNum == fileCount && progress == 100) {
                        if (sharePicDialog.isShowing()) {
                            sharePicDialog.dismiss();
                        }
                        // The URL list is cleared and replaced with the downloaded local paths,
                        // which are what the chooser receives.
                        mShareFilePaths.clear();
                        mShareFilePaths = mDownloadFilePaths;
                        KLog.e("cym mShareFilePaths: ", mShareFilePaths.toString());
                        ShareFileToOther(mShareFilePaths);
                    } else if (totalNum == (failCount + fileCount)) {
                        if ((failCount > 0) || (progress != 100)) {
                            if (sharePicDialog.isShowing()) {
                                sharePicDialog.downloadError();
                            }
                        }
                    }

                    break;
            }
        }
    };

    private int protect_rename_tag = 10000;

    /**
     * Exactly one selected item is required. w100 and h100 items use the FileHelper path, and only
     * local and USB-disk items are checked for being a directory.
     */
    public void rename(int deviceId) {
        fileItemsList = HSApplication.getInstance().getmDataForOperation().getFileItems();
        if (fileItemsList.size() == 1) {
            boolean isDir = false;
            String filename = null;
            if (deviceId == R.string.w100) {

                fileHelper = new FileHelper(context, fileItemsList.get(0), mHandler);
                filename = fileItemsList.get(0).getFileItem().getFileName();
            } else if (deviceId == R.string.h100) {
                // Write-protected h100 items whose backup status is 2, 3, 6 or 7 cannot be
                // renamed; only a tip is shown.
                if (!fileItemsList.get(0).getFileItem().isCanWrite() && (fileItemsList.get(0).getFileItem().getDouble_backup_status() == 2
                        || fileItemsList.get(0).getFileItem().getDouble_backup_status() == 3
                        || fileItemsList.get(0).getFileItem().getDouble_backup_status() == 6
                        || fileItemsList.get(0).getFileItem().getDouble_backup_status() == 7)) {
                    ToastUtil.showShortToast(R.string.protect_file_cannot_write_tip);
                    return;
                }
                fileHelper = new FileHelper(context, fileItemsList.get(0), mHandler);
                filename = fileItemsList.get(0).getFileItem().getFileName();
            } else if (deviceId == R.string.local || deviceId == R.string.udisk) {
                fileHelper = new FileHelper(context, fileItemsList.get(0), mHandler);
                isDir = fileItemsList.get(0).getFileItem().isDirectory();
                filename = fileItemsList.get(0).getFileItem().getFileName();
            }
            renameFileDialog(isDir, filename);
        } else if (cloudData.size() <= 1 && fileItemsList.size() <= 1) {
            if (cloudData.size() == 0 || fileItemsList.size() == 0) {
                ToastUtil.showShortToast(R.string.select_no_file_tip);
            }
        } else {
            ToastUtil.showShortToast(R.string.rename_one_file_tip);
        }
    }

    /**
     * 重命名文件弹窗
     */
    private void renameFileDialog(boolean isDir, final String filename) {
        // The dialog stays open after a failed check, because each check returns before the
        // dismiss at the end of the click handler.
        final RenameDialog dialog;
        dialog = new RenameDialog(context, isDir, filename, 10002);
        dialog.show();
        dialog.setConfirmBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String newName = dialog.getFilename();
                // Checks run in order: non-empty, at most 64 characters, no pattern matched by
                // RegexUtil.isReName, then no leading dot.
                if (TextUtils.isEmpty(newName)) {
                    ToastUtil.showShortToast(R.string.name_not_null);
                    return;
                }
                if (newName.length() > 64) {
                    ToastUtil.showShortToast(R.string.tip_rename);
                    return;
                }
                if (RegexUtil.isReName(newName)) {
                    ToastUtil.showShortToast(getString(R.string.name_tip) + RegexUtil.rename);
                    return;
                }
                if (newName.substring(0, 1).equals(".")) {
                    ToastUtil.showShortToast(R.string.rename_no_point);
                    return;
                }
                // The branch follows the sourceDevice given to the constructor, not the deviceId
                // passed to rename.
                switch (sourceDevice) {
                    case R.string.h100:
                        // For h100, a new name equal to the current name without its extension
                        // counts as no change and is rejected.
                        if (FileUtil.getFileNameNoEx(filename).equals(newName)) {
                            ToastUtil.showShortToast(R.string.rename_file_fail_tip);
                            return;
                        }

                        if (h100saveGateway == null || h100saveGateway.length() <= 0) {
                            return;
                        }
                        renameH100File(newName);
                        break;
                    case R.string.local:
                        fileHelper.rename(newName, false);
                        break;
                    case R.string.udisk:
                        // On Lollipop and later, a USB-disk rename needs a stored disk Uri.
                        // Without one, permission is requested with code 5004, which needs context
                        // to be an Activity, and the dialog still closes.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (JalvoraSharedPreference.getInstance().getDiskUri() != null) {
                                fileHelper.rename(newName, true);
                            } else {
                                HSApplication.showRequestPermission((Activity) context, 5004);
                            }
                        } else {
                            fileHelper.rename(newName, false);
                        }
                        break;
                }
                dialog.closeSoftInput();
                dialog.dismiss();
            }
        });

        dialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.closeSoftInput();
                dialog.dismiss();
            }
        });

    }

    /**
     * 重命名h100的文件
     */
    private void renameH100File(final String newName) {
        // The operation list is re-read and captured as final so that the success callback can
        // pass the same items to noRequestRefresh.
        final List<HSFileItemForOperation> fileItemsList = HSApplication.getInstance().getmDataForOperation().getFileItems();
        Map<String, String> params = new HashMap<>();

        params.put("access_token", h100AccessToken);
        params.put("action", "rename");

        if (fileItemsList.size() > 0) {
            HSFileItem cloudFileItem = fileItemsList.get(0).getFileItem();
            String encodePath = cloudFileItem.getFilePath();
            String extraName = cloudFileItem.getExtraName();
            String newfile_path = null;
            String encodeNewPath = null;
            // The new path keeps everything up to and including the last '/' and adds the
            // extension back for files. Example: "/docs/report.pdf" with "summary" and extension
            // "pdf" becomes "/docs/summary.pdf".
            if (cloudFileItem.isDirectory()) {
                newfile_path = encodePath.substring(0, encodePath.lastIndexOf("/") + 1) + newName;
            } else if (!"".equals(extraName)) {
                newfile_path = encodePath.substring(0, encodePath.lastIndexOf("/") + 1) + newName + "." + extraName;
            } else {
                newfile_path = encodePath.substring(0, encodePath.lastIndexOf("/") + 1) + newName;
            }
            // Both the old and the new paths are URL-encoded before they are placed in the request
            // parameters.
            try {
                encodeNewPath = URLEncoder.encode(newfile_path, "UTF-8");
                encodePath = URLEncoder.encode(encodePath, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            params.put("old_name", encodePath);
            params.put("new_name", encodeNewPath);
        } else {
            ToastUtil.showShortToast(R.string.rename_file_fail);
            return;
        }

        KLog.d(tag, "renameH100File" + params.get("old_name") + "====encodePath" + params.get("new_name"));

        HSH100OKHttp.getInstance().get(context, h100saveGateway + "/rest/1.0/file", params, new JsonResponseHandler() {

            @SuppressLint("NewApi")
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // A response with a "code" field is treated as an error. Codes -2009 and -2041
                // show the failure tip and refresh the view, and any other code goes to
                // HSH100Util.responseFailureProc.
                if (response.has("code")) {
                    try {
                        int error_code = (int) response.get("code");
                        switch (error_code) {
                            case -2009:

                                // The toast and refresh are skipped if the Activity is finishing
                                // or destroyed.
                                Activity activity = (Activity) context;
                                if (!activity.isFinishing() && !activity.isDestroyed()) {
                                    ToastUtil.showShortToast(R.string.rename_file_fail);
                                    refreshView();
                                }
                                break;
                            case -2041:
                                ToastUtil.showShortToast(R.string.rename_file_fail);
                                refreshView();
                                break;
                            default:
                                HSH100Util.responseFailureProc(context, error_code);
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A response without "code" is a success, but the tip and refresh are skipped
                    // if the Activity is finishing or destroyed.
                    Activity activity = (Activity) context;
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        ToastUtil.showShortToast(R.string.rename_file_success);
                        String filename = "";
                        try {
                            // The last path segment is kept, then its final extension is removed:
                            // "/docs/a.b.txt" splits into a, b and txt, which rejoin as "a.b".
                            String filepath = response.getString("path");
                            String a[] = filepath.split("/");
                            filename = a[a.length - 1];
                            if (filename.contains(".")) {
                                String b[] = filename.split("\\.");
                                filename = b[0];
                                for (int i = 1; i < b.length - 1; i++) {
                                    filename = filename + "." + b[i];
                                }
                            }
                            KLog.i("zyq", filename);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // If "path" is missing, the JSONException leaves the name empty and the
                        // typed name is used instead.
                        if (filename.equals("")) {
                            filename = newName;
                        }
                        noRequestRefresh(fileItemsList, filename, HSFileManager.FileOperationType.RENAME);
                    }
                }
                KLog.d(tag, "onSuccess: " + response.toString());
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                KLog.d(tag, "onFailure: statusCode" + statusCode + "error_msg" + error_msg.toString());

                // Status -1004 goes only to HSH100Util.responseFailureProc, without the generic
                // failure tip or a refresh.
                if (statusCode == -1004) {
                    HSH100Util.responseFailureProc(context, statusCode);
                    return;
                }
                ToastUtil.showShortToast(R.string.rename_file_fail);

                refreshView();
            }
        });

    }

    /**
     * 刷新
     */
    private void noRequestRefresh(List<HSFileItemForOperation> fileItemsList, String newName, HSFileManager.FileOperationType mType) {
        // Each of these callbacks clears isShare before notifying the host, so a new share can
        // start even if no listener is set.
        isShare = false;
        KLog.e(tag, "");
        if (listener != null) {
            listener.onFileActivityNoRequestRefresh(fileItemsList, newName, mType);
        }
    }

    /**
     * 刷新
     */
    private void refreshView() {
        isShare = false;
        KLog.e(tag, "");
        if (listener != null) {
            listener.onFileActivityRefreshView();
        }
    }

    private void refresh() {
        isShare = false;
        KLog.e(tag, "");
        if (listener != null) {
            listener.onFileActivityRefresh();
        }
    }

    /**
     * 取消
     */
    private void cancel() {
        isShare = false;
        KLog.e(tag, "");
        if (listener != null) {
            listener.onFileActivityCancel();
        }
    }

    /**
     * Detaches the host and removes messages already queued on mHandler; it does not cancel
     * downloads or requests still in flight.
     */
    public void stop() {
        listener = null;
        mHandler.removeCallbacksAndMessages(null);

    }
}
