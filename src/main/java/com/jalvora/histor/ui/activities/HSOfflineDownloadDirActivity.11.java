package com.jalvora.histor.ui.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.filesmodel.HSTypeResource;
import com.jalvora.histor.filesmodel.h100i.HSUnloadDataManager;
import com.jalvora.histor.interfaces.IDiskMoreOnClick;
import com.jalvora.histor.interfaces.IDiskStatusChange;
import com.jalvora.histor.interfaces.IFileCloudMoreOnClick;
import com.jalvora.histor.interfaces.IFileMoreOnClick;
import com.jalvora.histor.interfaces.IViewChange;
import com.jalvora.histor.interfaces.OnFileErrorItemClickListener;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.response.DownloadResponseHandler;
import com.jalvora.histor.ui.view.CustomDialog;
import com.jalvora.histor.ui.view.HSSharePicDialog;
import com.jalvora.histor.ui.view.HSViewPager;
import com.jalvora.histor.utils.FileUtil;
import com.jalvora.histor.utils.ShareImageUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.socks.library.KLog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HSOfflineDownloadDirActivity extends Activity implements IViewChange, IDiskStatusChange, View.OnClickListener,
        IDiskMoreOnClick,IFileMoreOnClick,IFileCloudMoreOnClick,OnFileErrorItemClickListener, HSUnloadDataManager.OnDataUpdate{

    private ArrayList<String> mShareFilePaths;
    private ArrayList<String> mShareFileNames;
    private ArrayList<String> mDownloadFilePaths;
    private ArrayList<String> mDownloadFileNames;
    private Boolean isShare;
    private Boolean isCancelPicShare;
    private int totalNum;
    /**
     * Counts downloads that finished with a file, not files of any kind.
     */
    private int cloudCount;
    private int failCount;
    private long totalSize;
    /**
     * Highest byte count reported so far for the file being downloaded, reset to 0 after each
     * file.
     */
    private long currentByte;
    private long fileCompleteSize;
    private long filetmpSize;
    private String downloadDir;
    /**
     * Indexed by pager position. Each entry is a string resource id, which getShareVideo uses as
     * its switch key.
     */
    public static ArrayList<Integer> mDeiviceList;
    private List<HSFileItemForOperation> fileItemsList;
    HSFileItem fileItem;
    private String w100AccessToken;
    private String h100AccessToken;
    private String saveGateway;
    private String h100saveGateway;
    final List<Map<String, Object>> cloudData;
    private HSSharePicDialog sharePicDialog;
    private Activity mContext;
    private TextView cancel;
    private Intent intent;
    private HSViewPager mViewPager;
    private Handler mHandler;

    private void showDownloadDialog(int size) {
        sharePicDialog = new HSSharePicDialog(HSOfflineDownloadDirActivity.this, size);
        sharePicDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isShare = false;
                isCancelPicShare = true;
                // Setting isCancelPicShare first lets any callback still in flight cancel its own
                // request rather than chain on.
                HSOkHttp.getInstance().cancel(HSOfflineDownloadDirActivity.this);
                sharePicDialog.dismiss();
                cancel();
            }
        });
        sharePicDialog.setRetryBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry reuses the same lists and totalSize; downloadFile resets only the
                // counters.
                sharePicDialog.showReDownload();
                downloadFile();
            }
        });
        sharePicDialog.show();
    }

    //下载
    private void downloadFile() {
        cloudCount = 0;
        failCount = 0;
        fileCompleteSize = 0;
        currentByte = 0;
        // Successes plus failures index the next file to fetch, so both counters must start at
        // zero before the chain restarts. A retry lands here too and downloads every file again
        // from the first one.
        totalNum = mShareFilePaths.size();
        mDownloadFileNames = new ArrayList<>();

        mDownloadFilePaths = new ArrayList<>();
        sendProgress(cloudCount, fileCompleteSize);
        // This is the only file started here; each later file is started from the previous file's
        // onFinish or onFailure. It needs at least one entry, and both share lists must be
        // parallel and of equal length.
        doDownload(mShareFilePaths.get(0), mShareFileNames.get(0));       
    }

    public void getShareVideo() {
        // isShare stays true from here until a share or a download finishes or is cancelled. While
        // it is set, a second call only shows a tip. Every branch that rejects the selection
        // clears it again.
        if (!isShare) {
            isShare = true;
            isCancelPicShare = false;
            totalNum = 0;
            totalSize = 0;
            switch (mDeiviceList.get(mViewPager.getCurrentItem())) {
                case R.string.local:
                case R.string.udisk:
                    if (fileItemsList.size() > 0) {
                        mShareFilePaths = new ArrayList<>();
                        for (int i = 0; i < fileItemsList.size(); i++) {
                            if (HSTypeResource.get().isVideoFile(fileItemsList.get(i).getFileItem().getExtraName())) {
                                mShareFilePaths.add(fileItemsList.get(i).getFileItem().getFilePath());
                            }
                        }
                        // Exactly one video must be selected. With zero videos, or with several,
                        // the tip is shown instead.
                        if (mShareFilePaths.size() == 1) {
                            // Local and USB files are shared in place, with no download.
                            ShareVideoToOther(mShareFilePaths.get(0));
                        } else {
                            isShare = false;
                            ToastUtil.showShortToast(R.string.select_video_file_tip);
                        }
                    } else {
                        isShare = false;
                        ToastUtil.showShortToast(R.string.select_no_file_tip);
                    }
                    break;
                case R.string.ezcloud:

                    if (cloudData.size() > 0) {
                        mShareFilePaths = new ArrayList<>();
                        mShareFileNames = new ArrayList<>();
                        for (int i = 0; i < cloudData.size(); i++) {
                            int menuFileType = Integer.valueOf(cloudData.get(i).get("menuFileType").toString());
                            String fileName = cloudData.get(i).get("name").toString();
                            String fileExtraName = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
                            String fileUrl = cloudData.get(i).get("fileUrl").toString();
                            Long fileSize = Long.valueOf(cloudData.get(i).get("size").toString());
                            if (menuFileType == 2) {
                                if (HSTypeResource.get().isVideoFile(fileExtraName)) {
                                    mShareFilePaths.add(fileUrl);
                                    mShareFileNames.add(FileUtil.createNewFileName(downloadDir, fileName));
                                    totalSize += fileSize;
                                }
                            }
                        }
                        if (mShareFilePaths.size() == 1) {
                            // Cloud sizes are scaled by 1024 here, since progress compares them
                            // with file lengths in bytes. Example: a size of 2048 becomes 2097152.
                            // Only this branch scales; the device branches add getFileSize()
                            // unchanged.
                            totalSize = totalSize * 1024;
                            showDownloadDialog(mShareFilePaths.size());
                            downloadFile();
                        } else {
                            isShare = false;
                            ToastUtil.showShortToast(R.string.select_video_file_tip);
                        }
                    } else {
                        isShare = false;
                        ToastUtil.showShortToast(R.string.select_no_file_tip);
                    }
                    break;
                case R.string.w100:
                    if (fileItemsList.size() > 0) {
                        mShareFileNames = new ArrayList<>();
                        mShareFilePaths = new ArrayList<>();

                        for (int i = 0; i < fileItemsList.size(); i++) {
                            String itemPath = fileItemsList.get(i).getFileItem().getFilePath();

                            if (HSTypeResource.get().isVideoFile(fileItemsList.get(i).getFileItem().getExtraName())) {
                                mShareFileNames.add(FileUtil.createNewFileName(downloadDir, fileItemsList.get(i).getFileItem().getFileName()));
                                String encodeItemPath = null;
                                try {
                                    encodeItemPath = URLEncoder.encode(itemPath, "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                // Returns before the dialog and the download when no gateway is
                                // known. The name for this item has already been added.
                                if (saveGateway == null || saveGateway.length() <= 0) {
                                    return;
                                } else {
                                    // The path is URL-encoded because it is placed in the query
                                    // string. If encoding fails, the text "null" is appended
                                    // instead.
                                    mShareFilePaths.add(saveGateway + "/rest/1.0" + "/file?access_token=" + w100AccessToken + "&action=download&path=" + encodeItemPath);
                                    totalSize += fileItemsList.get(i).getFileItem().getFileSize();
                                }

                            }
                        }
                        if (mShareFilePaths.size() == 1) {
                            showDownloadDialog(mShareFilePaths.size());
                            downloadFile();
                        } else {
                            isShare = false;
                            ToastUtil.showShortToast(R.string.select_video_file_tip);
                        }
                    } else {
                        isShare = false;
                        ToastUtil.showShortToast(R.string.select_no_file_tip);
                    }
                    break;
                case R.string.h100:
                    if (fileItemsList.size() > 0) {
                        mShareFileNames = new ArrayList<>();
                        mShareFilePaths = new ArrayList<>();
                        for (int i = 0; i < fileItemsList.size(); i++) {
                            String itemPath = fileItemsList.get(i).getFileItem().getFilePath();
                            String encodeItemPath = null;
                            if (HSTypeResource.get().isVideoFile(fileItemsList.get(i).getFileItem().getExtraName())) {
                                mShareFileNames.add(FileUtil.createNewFileName(downloadDir, fileItemsList.get(i).getFileItem().getFileName()));
                                try {
                                    encodeItemPath = URLEncoder.encode(itemPath, "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                if (h100saveGateway == null || h100saveGateway.length() <= 0) {
                                    return;
                                } else {
                                    mShareFilePaths.add(h100saveGateway + "/rest/1.0" + "/file?access_token=" + h100AccessToken
                                            + "&action=download&path=" + encodeItemPath);
                                    totalSize += fileItemsList.get(i).getFileItem().getFileSize();
                                }
                            }
                        }
                        if (mShareFilePaths.size() == 1) {
                            showDownloadDialog(mShareFilePaths.size());
                            downloadFile();
                        } else {
                            isShare = false;
                            ToastUtil.showShortToast(R.string.select_video_file_tip);
                        }
                    } else {
                        isShare = false;
                        ToastUtil.showShortToast(R.string.select_no_file_tip);
                    }
                    break;
            }
        } else {
            ToastUtil.showShortToast(R.string.share_cloud_img_tip);
        }
    }

    public void SharePicToOther(final ArrayList<String> downloadFilePaths) {
        // Only shares while a share is in progress, and clears the flag afterwards so the next
        // request is accepted.
        if (isShare) {
            Intent intent = ShareImageUtil.makeShareIntent(downloadFilePaths);
            startActivity(Intent.createChooser(intent, getString(R.string.share)));

            isShare = false;
        }
    }

    public void ShareVideoToOther(String path) {
        if (isShare) {
            Intent shareIntent = new Intent();
            File fileV = new File(path);
            if (Build.VERSION.SDK_INT >= 24) {
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fileV));
            shareIntent.setType("video/*");
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
            isShare = false;
        }
    }
    public void doDownload(String url, String fileName) {
        KLog.e("dev doDownload: ", url + " " + fileName);
        HSOkHttp.getInstance().download(mContext, url, downloadDir, fileName, new DownloadResponseHandler() {
            @Override
            public void onFinish(File download_file) {
                // If a null file arrives, no counter moves and no next download starts, so the
                // chain stops here.
                if (download_file != null) {
                    KLog.e("devdownload", "onFinish: " + download_file.getPath() + "size：" + download_file.length());
                    cloudCount += 1;
                    currentByte = 0;
                    fileCompleteSize += download_file.length();
                    mDownloadFileNames.add(download_file.getName());
                    mDownloadFilePaths.add(download_file.getAbsolutePath());
                    FileUtil.updateGallery(download_file.getAbsolutePath());
                    // After the dialog's cancel, callbacks that still arrive cancel the request
                    // again instead of starting the next file.
                    if (!isCancelPicShare) {
                        sendProgress(cloudCount, fileCompleteSize);
                        // Each finished or failed file moves the index forward by one, so the
                        // chain stops once successes plus failures reach totalNum. Example:
                        // totalNum 3, one success and one failure give index 2, so the last file
                        // starts.
                        int index = cloudCount + failCount;
                        if (index < totalNum) {
                            doDownload(mShareFilePaths.get(index), mShareFileNames.get(index));
                        }
                    } else {
                        HSOkHttp.getInstance().cancel(mContext);
                    }
                }
            }

            @Override
            public void onProgress(long currentBytes, long totalBytes) {
                if (!isCancelPicShare) {
                    // currentByte is reset to 0 per file, so only rising byte counts update the
                    // total. The total is the completed files' bytes plus this file's bytes so
                    // far, e.g. 300000 + 150000 = 450000.
                    if (currentByte < currentBytes) {
                        currentByte = currentBytes;
                        filetmpSize = fileCompleteSize;
                        filetmpSize = filetmpSize + currentBytes;
                    }
                    sendProgress(cloudCount, filetmpSize);
                } else {
                    HSOkHttp.getInstance().cancel(mContext);
                }
            }

            @Override
            public void onFailure(String error_msg) {
                KLog.e("devdownload", "onFailure: " + error_msg);
                failCount += 1;
                currentByte = 0;
                if (!isCancelPicShare) {
                    sendProgress(cloudCount, fileCompleteSize);
                    int index = cloudCount + failCount;
                    if (index < totalNum) {
                        doDownload(mShareFilePaths.get(index), mShareFileNames.get(index));
                    }
                } else {
                    HSOkHttp.getInstance().cancel(mContext);
                }
            }

            @Override
            public void onProgressWithSpeed(long currentBytes, long totalBytes, long netSpeed) {
            }
        });
    }

    public void sendProgress(int position) {
        Message msg = Message.obtain();
        // Message.obtain takes a message from the shared pool, unlike the other overload, which
        // allocates a new one.
        msg.what = 44;
        msg.arg1 = position;
        mHandler.sendMessage(msg);
    }

    public void sendProgress(int num, long size) {
        if (totalSize != 0) {
            // Percent of totalSize, rounded. Example: size 512000 against totalSize 1024000 gives
            // 50. A totalSize of zero sends nothing, which avoids dividing by zero.
            int progress = Math.round(((float) size) / ((float) totalSize) * 100);
            // Downloaded file lengths can add up to more than totalSize, so the value is capped at
            // 100.
            if (progress > 100) {
                progress = 100;
            }
            Message msg = new Message();
            msg.what = 22222;
            msg.arg1 = progress;
            msg.arg2 = num;
            mHandler.sendMessage(msg);
        }
    }

    private void operateProtectFile() {
        if (fileItemsList.size() > 1 && fileItemsList.size() == 0) {
            return;
        }
        // Only the first selected item is acted on.
        if (fileItemsList.size() > 0) {
            final HSFileItem fileItem = fileItemsList.get(0).getFileItem();
            switch (fileItem.getDouble_backup_status()) {
                case 0:
                    sendProtectOneFileReq(fileItem.getFilePath());
                    break;
                case 1:
                case 5:
                    CustomDialog.Builder builder = new CustomDialog.Builder(HSOfflineDownloadDirActivity.this);
                    // The dialog text needs mContext for getString, so nothing is shown without
                    // it.
                    if (mContext == null) {
                        return;
                    }
                    builder.setTitle("");
                    builder.setMessage(String.format(mContext.getString(R.string.close_one_protect_tip), fileItem.getFileName()));
                    builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sendProtectCloseOneFileReq(fileItem.getFilePath());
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
                    break;
                // Status 2, like any value not listed, does nothing.
                case 2:
                    break;
                case 3:
                case 7:
                    sendProtectRestroeOneFileReq(fileItem.getFilePath());
                    break;
            }
        }
    }
}
