package com.jalvora.histor.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.NaviInfo;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSDeleteManager;
import com.jalvora.histor.filesmodel.h100i.HSUnloadDataManager;
import com.jalvora.histor.interfaces.AllIView;
import com.jalvora.histor.interfaces.IDiskMoreOnClick;
import com.jalvora.histor.interfaces.IDiskStatusChange;
import com.jalvora.histor.interfaces.IFileMoreOnClick;
import com.jalvora.histor.interfaces.IViewChange;
import com.jalvora.histor.interfaces.OnFileErrorItemClickListener;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.response.DownloadResponseHandler;
import com.jalvora.histor.ui.view.CustomDialog;
import com.jalvora.histor.ui.view.HSSharePicDialog;
import com.jalvora.histor.ui.view.HSViewPager;
import com.jalvora.histor.utils.DialogUtil;
import com.jalvora.histor.utils.FileUtil;
import com.jalvora.histor.utils.HandlerUtils;
import com.jalvora.histor.utils.ShareImageUtil;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.socks.library.KLog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class HSFileActivity extends Activity implements IViewChange, AllIView, IDiskStatusChange, View.OnClickListener, IDiskMoreOnClick, IFileMoreOnClick, OnFileErrorItemClickListener, HSUnloadDataManager.OnDataUpdate, HSDeleteManager.IDeleteListener, HandlerUtils.OnReceiveMessageListener {




    /**
     * Indexed by pager position; each entry is a device string resource id.
     */
    public static ArrayList<Integer> mDeiviceList;  //设备列表
    private LinearLayout mLinearTopNavi;
    private boolean isEdit;
    HSFileItem fileItem;
    private List<HSFileItemForOperation> fileItemsList;
    private int selectCount;
    private boolean isAddedBabyPlu;
    @BindView(R.id.ll_new_vertical_operation)
    LinearLayout llNewVerticalOperation;
    @BindView(R.id.tv_copy_3)
    TextView tvCopy3;
    @BindView(R.id.tv_move_3)
    TextView tvMove3;
    @BindView(R.id.tv_more_3)
    TextView tvMore3;
    private Activity mContext;
    private TextView cancel;
    private View copyLine;
    private View llDelete1;
    private LinearLayout llDiskRootPath;
    private View llMove1;
    private LinearLayout llNavi;
    private View llRight;
    private RelativeLayout mSelectHeader;
    private RelativeLayout mTitleHeader;
    private HSViewPager mViewPager;
    private View moveLine;
    private int screenWidth;
    private TextView tvSort;
    private TextView tvSortInNavi;
    private TextView tvTitle;
    private Handler mHandler;

    @Override
    public void setTitle(String title) {
        // Returning to the "all" title hides the navigation bar and clears both breadcrumb rows
        // and the navigation stack, so they stay in step.
        if (title.equals(getString(R.string.all))) {
            llNavi.setVisibility(View.GONE);
            tvSortInNavi.setVisibility(View.GONE);
            llDiskRootPath.removeAllViews();
            mLinearTopNavi.removeAllViews();
            mTopNaviInfoStack.clear();
        } else {
            llNavi.setVisibility(View.VISIBLE);
            tvSortInNavi.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(title)) {
            // Leaves room as wide as llRight on both sides of the title. With a 1080 screen and a
            // 200 llRight, the title is 680 wide. Before layout getWidth is 0, so the title gets
            // the full screen width.
            int boundary = screenWidth - llRight.getWidth() * 2;
            tvTitle.setWidth(boundary);
            tvTitle.setText(title);
        }
    }

    @Override
    public void sendFilePath(HSFileItem fileItem) {
        this.fileItem = fileItem;
    }


    /**
     * 设置长按后操作状态
     *
     * @param isDataRecive 数据是否已全部加载
     */
    @Override
    public void sendAllDataIsReceive(boolean isDataRecive) {
        //可进入操作状态
        if (isDataRecive) {
            // Closes the "data loading" dialog left over from an earlier call made before all data
            // arrived.
            if (DialogUtil.dialog != null && DialogUtil.dialog.isShowing()) {
                DialogUtil.dialog.dismiss();
            }
            isEdit = true;
            HSApplication.isExport = true;
            tvSort.setEnabled(false);
            setSortNotEnable();
            llNewVerticalOperation.setVisibility(View.VISIBLE);
            //底部移动删除特别处理，复原操作状态
            mTitleHeader.setVisibility(View.GONE);
            mSelectHeader.setVisibility(View.VISIBLE);
            tvCopy3.setText(getString(R.string.export));
            // In this mode the copy button becomes export, move is disabled, and the delete and
            // move rows with their dividers are hidden.
            tvMove3.setEnabled(false);
            tvMore3.setEnabled(true);
            llDelete1.setVisibility(View.GONE);
            copyLine.setVisibility(View.GONE);
            llMove1.setVisibility(View.GONE);
            moveLine.setVisibility(View.GONE);
        } else {
            //数据加载中无法操作
            DialogUtil.showCancelDialog(HSFileActivity.this, getString(R.string.data_loading), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtil.dialog.dismiss();
                }
            });
            return;
        }
    }

    /**
     * 添加到相册
     */
    private void addToAlbulm() {
        Intent intent;
        int type = judgeMoreFileType(fileItemsList);
        // Only the baby plug-in screen receives the operation type.
        if (isAddedBabyPlu) {
            intent = new Intent(this, HSBabyImageAddedToAlbumActivity.class);
            intent.putExtra("OperateType", type);
        } else {
            intent = new Intent(this, HSImageAddedToAlbumActivity.class);
        }
        startActivity(intent);
    }

    /**
     * 分享文件
     */
    private void shareFile() {
        // At most 9 selected files can be shared at once.
        if (selectCount > 9) {
            ToastUtil.showShortToast(getString(R.string.share_limit));
            return;
        }
        boolean isH100WifiUpAndDownLoad = SharedPreferencesUtil.getInstance().isH100WifiUploadAndDownload();
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With the Wi-Fi-only transfer setting on, mobile data asks for confirmation, Wi-Fi
        // proceeds, and any other network type or no active network starts nothing.
        if (isH100WifiUpAndDownLoad) {
            if (networkInfo != null) {
                int type = networkInfo.getType();
                switch (type) {
                    case ConnectivityManager.TYPE_MOBILE:
                        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                        builder.setTitle(mContext.getString(R.string.tip));
                        builder.setMessage(mContext.getString(R.string.transfer_net_tip));
                        builder.setPositiveButton(mContext.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getShareFile();
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                        break;
                    case ConnectivityManager.TYPE_WIFI:
                        getShareFile();
                        break;
                    default:
                        break;
                }
            }
        } else {
            getShareFile();
        }
    }

    //分享文件
    private void getShareFile() {
        //避免重复下载
        if (!isShare) {
            isShare = true;
            isCancelPicShare = false;
            totalNum = 0;
            totalSize = 0;
            // The current pager page picks the device. The list holds string resource ids that are
            // matched against the cases below.
            switch (mDeiviceList.get(mViewPager.getCurrentItem())) {
                case R.string.w100:
                    if (fileItemsList.size() > 0) {
                        mShareFileNames = new ArrayList<>();
                        mShareFilePaths = new ArrayList<>();
                        for (int i = 0; i < fileItemsList.size(); i++) {
                            try {
                                String encodedFileName = null;  //编码后的文件路径
                                //要下载的文件的路径
                                String needDownloadFileName = fileItemsList.get(i).getFileItem().getFilePath();
                                //下载成功后的文件名
                                String fileName = FileUtil.createNewFileName(downloadDir, fileItemsList.get(i).getFileItem().getFileName());
                                // The do-while calls the single-argument createNewFileName at
                                // least once and repeats while the name is already taken in this
                                // batch. Two selected files with the same name therefore never
                                // share one local file name.
                                do {
                                    fileName = FileUtil.createNewFileName(fileName);
                                } while (mShareFileNames.contains(fileName));
                                mShareFileNames.add(fileName);
                                try {
                                    // The path goes into a query parameter, so it is URL-encoded;
                                    // "/a b.jpg" becomes "%2Fa+b.jpg".
                                    encodedFileName = URLEncoder.encode(needDownloadFileName, "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                String url = null;
                                //生成要下载的URL
                                if (saveGateway != null && saveGateway.length() > 0) {
                                    url = saveGateway + "/rest/1.0/file?access_token=" + w100AccessToken + "&action=download&path=" + encodedFileName;
                                } else {
                                    return;
                                }
                                mShareFilePaths.add(url);
                                totalSize += fileItemsList.get(i).getFileItem().getFileSize();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (mShareFilePaths.size() > 0) {
                            // The limit is 100 * 1024 * 1024 = 104,857,600 bytes, summed over all
                            // selected files' listed sizes.
                            if (totalSize > 100 * 1024 * 1024) {
                                isShare = false;
                                ToastUtil.showShortToast(R.string.too_large_file_tip);
                            } else {
                                // The progress dialog is sized to the number of URLs actually
                                // built.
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
                case R.string.h100:
                    if (fileItemsList.size() > 0) {
                        mShareFileNames = new ArrayList<>();
                        mShareFilePaths = new ArrayList<>();
                        List<HSFileItem> shareBeene = new ArrayList<>();
                        for (int i = 0; i < fileItemsList.size(); i++) {
                            try {
                                String encodedFileName = null;  //编码后的文件路径
                                //要下载的文件的路径
                                String needDownloadFileName = fileItemsList.get(i).getFileItem().getFilePath();
                                //下载成功后的文件名
                                String fileName = FileUtil.createNewFileName(downloadDir, fileItemsList.get(i).getFileItem().getFileName());
                                do {
                                    fileName = FileUtil.createNewFileName(fileName);
                                } while (mShareFileNames.contains(fileName));
                                mShareFileNames.add(fileName);
                                try {
                                    encodedFileName = URLEncoder.encode(needDownloadFileName, "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                String url = null;
                                //生成要下载的URL
                                if (h100saveGateway != null && h100saveGateway.length() > 0) {
                                    url = h100saveGateway + "/rest/1.0/file?access_token=" + h100AccessToken + "&action=download&path=" + encodedFileName;
                                } else {
                                    return;
                                }
                                mShareFilePaths.add(url);
                                // The H100 path hands file items, not the URL list, to
                                // ShareImageUtil, so each item carries its URL. The listener keeps
                                // isShare in step with that utility.
                                fileItemsList.get(i).getFileItem().setFileUrl(url);
                                shareBeene.add(fileItemsList.get(i).getFileItem());
                                totalSize += fileItemsList.get(i).getFileItem().getFileSize();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (mShareFilePaths.size() > 0) {
                            if (totalSize > 100 * 1024 * 1024) {
                                isShare = false;
                                ToastUtil.showShortToast(R.string.too_large_file_tip);
                            } else {
                                shareImageUtil = new ShareImageUtil(this);
                                shareImageUtil.setListener(new ShareImageUtil.onShareListener() {
                                    @Override
                                    public void onShare() {
                                        isShare = true;
                                    }

                                    @Override
                                    public void onFinish() {
                                        isShare = false;
                                    }
                                });
                                shareImageUtil.checkAll(shareBeene);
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
                case R.string.udisk:
                // U-disk and local files are already on the device, so their paths are shared
                // directly without downloading.
                case R.string.local:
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


    //以下为分享的下载处理
    private Stack<NaviInfo> mTopNaviInfoStack;
    private long totalSize;//分享文件的总大小
    private ArrayList<String> mShareFilePaths;//分享文件的路径集合
    private ArrayList<String> mShareFileNames;//分享文件的名字集合
    private ArrayList<String> mDownloadFilePaths;//分享文件的本地路径集合
    private ArrayList<String> mDownloadFileNames;//分享文件的本地名字集合
    private int totalNum;//分享文件总个数
    private String w100AccessToken;
    private String h100AccessToken;
    private String saveGateway;
    private String h100saveGateway;
    private String downloadDir;//文件保存地址
    private long filetmpSize;
    private ShareImageUtil shareImageUtil;
    private long currentByte;
    //以下几个为作分享功能的标志位，成员变量
    private int cloudCount;//记录下载成功的文件个数
    private int failCount;//记录下载失败的文件个数
    private long fileCompleteSize;    //循环递增的值，每传输完成一个文件就累加
    private Boolean isShare;//是否正在分享
    private Boolean isCancelPicShare;//从中间取消的状态

    /**
     * 分享文件到其他平台
     *
     * @param list 要分享的文件路径
     */
    private void ShareFileToOther(ArrayList<String> list) {
        // Acts only while a share is marked running, and clears the mark once the chooser is
        // started.
        if (isShare) {
            Intent intent = ShareImageUtil.makeShareIntent(list);
            Intent shareFile = Intent.createChooser(intent, getString(R.string.share));
            this.startActivity(shareFile);
            isShare = false;
        }
    }

    private HSSharePicDialog sharePicDialog;

    /**
     * 显示下载进度条
     */
    private void showDownloadDialog(int size) {
        sharePicDialog = new HSSharePicDialog(this, size);
        sharePicDialog.setCancelBtnListener(new View.OnClickListener() {//取消
            @Override
            public void onClick(View v) {
                // Setting isCancelPicShare makes any later progress, finish or failure callback
                // cancel instead of starting the next file.
                isShare = false;
                isCancelPicShare = true;
                HSOkHttp.getInstance().cancel(HSFileActivity.this);
                sharePicDialog.dismiss();
                cancel();
            }
        });
        sharePicDialog.setRetryBtnListener(new View.OnClickListener() {//重试
            @Override
            public void onClick(View v) {
                // Retry starts again from the first file, because downloadFile resets counters,
                // byte totals and result lists.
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

        cloudCount = 0;
        failCount = 0;
        fileCompleteSize = 0;
        currentByte = 0;
        // totalNum is taken from the URL list, which can be shorter than the selection if building
        // a URL threw.
        totalNum = mShareFilePaths.size();
        mDownloadFileNames = new ArrayList<>();
        mDownloadFilePaths = new ArrayList<>();
        // Sends 0% before the first request so the dialog starts from an empty bar.
        sendProgress(cloudCount, fileCompleteSize);
        doDownload(mShareFilePaths.get(0), mShareFileNames.get(0));
    }


    private void doDownload(String url, String filename) {
        KLog.e("cym doDownload: ", url + " " + filename);
        HSOkHttp.getInstance().download(
                mContext,
                url,
                downloadDir,
                filename,
                new DownloadResponseHandler() {
                    @Override
                    public void onFinish(File downloadFile) {
                        if (downloadFile != null) {
                            KLog.e("cymdownload", "onFinish: " + downloadFile.getPath() + "size：" + downloadFile.length());
                            cloudCount++;
                            currentByte = 0;
                            // Adds the real length of the finished file, not its listed size.
                            fileCompleteSize += downloadFile.length();
                            mDownloadFileNames.add(downloadFile.getName());
                            mDownloadFilePaths.add(downloadFile.getAbsolutePath());
                            FileUtil.updateGallery(downloadFile.getAbsolutePath());

                            // After a cancel, a finished file is still counted and kept, but no
                            // further download is chained.
                            if (!isCancelPicShare) {
                                sendProgress(cloudCount, fileCompleteSize);
                                // Downloads run one at a time, and the next index is successes
                                // plus failures, so every file is tried exactly once. With 3
                                // files, where the first succeeds and the second fails, the next
                                // index is 2; at 3 the chain stops.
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
                            // Only forward movement on the current file is kept. currentByte is
                            // reset to 0 after each file so the next file starts counting from
                            // zero. The shown total is completed bytes plus the current file's
                            // bytes.
                            if (currentByte < currentBytes) {
                                currentByte = currentBytes;
                                filetmpSize = fileCompleteSize;
                                filetmpSize += currentBytes;
                            }
                            sendProgress(cloudCount, filetmpSize);
                        } else {
                            HSOkHttp.getInstance().cancel(mContext);
                        }
                    }

                    @Override
                    public void onProgressWithSpeed(long currentBytes, long contentLength, long speed) {

                    }

                    @Override
                    public void onFailure(String error_msg) {
                        KLog.e("cymdownload", "onFailure: " + error_msg);
                        failCount++;
                        currentByte = 0;
                        if (!isCancelPicShare) {
                            sendProgress(cloudCount, fileCompleteSize);
                            int index = cloudCount + failCount;
                            // Same rule as on success: a failed file still moves the index on, so
                            // one bad file does not block the rest.
                            if (index < totalNum) {
                                doDownload(mShareFilePaths.get(index), mShareFileNames.get(index));
                            }
                        } else {
                            HSOkHttp.getInstance().cancel(mContext);
                        }
                    }
                });
    }

    private void sendProgress(int progress) {
        Message msg = Message.obtain();
        msg.what = 44;
        msg.arg1 = progress;
        mHandler.sendMessage(msg);
    }

    /*发送进度*/
    private void sendProgress(int count, long currentBytes) {

        // With a total size of 0 this would divide by zero, so no progress message is sent at all.
        if (totalSize == 0) return;
        // Float division keeps fractions from truncating to 0. For example, 26,214,400 of
        // 104,857,600 bytes gives 25.
        int progress = Math.round(currentBytes / (float) totalSize * 100);

        // Completed bytes come from real file lengths, while totalSize comes from listed sizes, so
        // the ratio can pass 100 and is capped here.
        progress = progress > 100 ? 100 : progress;
        Message msg = new Message();
        // This code, with percent in arg1 and success count in arg2, must stay distinct from the
        // 44 sent by the single-argument overload, so the handler can tell them apart.
        msg.what = 22222;
        msg.arg1 = progress;
        msg.arg2 = count;

        mHandler.sendMessage(msg);
    }

    //以上为分享的下载处理

    /**
     * 执行保护操作
     */
    private void operateProtectFile() {
        // Protection works on exactly one selected file; zero or several return here, so the next
        // check always passes.
        if (fileItemsList.size() > 1 || fileItemsList.size() == 0) {
            //双备份不支持多选
            return;
        }
        if (fileItemsList.size() > 0) {
            final HSFileItem fileItem = fileItemsList.get(0).getFileItem();
            int bStatus = fileItem.getDouble_backup_status();
            // Status 0 turns protection on, 1 and 5 ask before turning it off, 3 and 7 restore,
            // and any other value does nothing.
            switch (bStatus) {
                case 0:
                    sendProtectOneFileReq(fileItem.getFilePath());
                    break;
                case 1:
                case 5:
                    //确认后关闭该文件的保护
                    CustomDialog.Builder builder = new CustomDialog.Builder(this);
                    // Without mContext no confirmation dialog is shown and nothing is sent.
                    if (mContext != null) {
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
                    } else {
                        return;
                    }
                    break;
                case 3:
                case 7:
                    sendProtectRestroeOneFileReq(fileItem.getFilePath());
                    break;
                default:
                    //其他状态不做处理
                    break;
            }
        }
    }
}
