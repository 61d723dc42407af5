/*
 * Sends keyword searches and document downloads to the device's HTTP gateway and hands results
 * back to listeners through one Handler. loadData streams the search response into an
 * HSH100AllParseJson, which is given mHandler so it can post list and count messages. The download
 * methods post progress, failure and finish messages to the same Handler. The gateway address and
 * token are read once in the constructor, so a gateway that is empty at that moment makes every
 * later search fail. The shared isCancel flag silences all download callbacks while it is set.
 */
package com.jalvora.histor.ui.search.newSearch.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.filesmodel.h100i.HSH100AllParseJson;
import com.jalvora.histor.h100.FileCache.HSFileCacheManager;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSLongConnectOKHttp;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.response.DownloadResponseHandler;
import com.jalvora.histor.network.response.ResponseHandler;
import com.jalvora.histor.ui.search.newSearch.interfaces.IDownloadDocListener;
import com.jalvora.histor.ui.search.newSearch.interfaces.ISearchListener;
import com.jalvora.histor.utils.HSFileUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okio.Buffer;

public class HSSearchManager {
    // Handler 消息类型
    private static final int MSG_LOAD_FILE_FAIL = 444;
    /**
     * arg1 carries a percentage from 0 to 100, or -1 to signal a failed download.
     */
    private static final int MSG_DOWNLOAD_PROGRESS = 22222;
    /**
     * obj carries the downloaded File from DownloadWebDoc; downloadDoc leaves obj null.
     */
    private static final int MSG_DOWNLOAD_FINISH = 134217728;
    /**
     * obj must be an ArrayList of HSFileItemForOperation. No method of this class posts this
     * message or MSG_GET_LIST_FILE_COUNT, so they reach mHandler from outside.
     */
    private static final int MSG_GET_LIST_FILES = 3003;
    private static final int MSG_GET_LIST_FILE_COUNT = 3004;

    private Context mContext;
    /**
     * Cached at construction and used by loadData and downloadDoc; getHSFileItem reads a fresh
     * token instead.
     */
    private String h100AccessToken;
    /**
     * An empty value makes loadData report loadFail(0) and makes downloadDoc return without a
     * callback.
     */
    private String hSaveGateway;
    private ISearchListener mISearchListener;
    private IDownloadDocListener mIDownloadDocListener;//文档文件下载回调
    private HSFileManager.OnDataReceive mOnDataReceive;
    /**
     * Not reset automatically: once true, every later download stays silent until setCancel(false)
     * is called.
     */
    boolean isCancel = false;

    /**
     * mHandler is a field initializer, so it is created here with the no-argument Handler
     * constructor. That binds it to the constructing thread's Looper, so construction needs a
     * thread that has one.
     */
    public HSSearchManager(Context context) {
        this.mContext = context;
        h100AccessToken = ToolUtils.getH100Token();
        hSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
    }

    public void setOnDataReceive(HSFileManager.OnDataReceive onDataReceive) {
        mOnDataReceive = onDataReceive;
    }

    public void setISearchListener(ISearchListener ISearchListener) {
        mISearchListener = ISearchListener;
    }

    public void setIDownloadDocListener(IDownloadDocListener IDownloadDocListener) {
        mIDownloadDocListener = IDownloadDocListener;
    }

    /**
     * Returns nothing; results arrive later on mHandler and go to mOnDataReceive, and failures go
     * to mISearchListener.
     */
    public void loadData(String keyword, int searchType, final String path) {
        // No request is sent when there is no gateway, and the caller hears about it at once
        // through loadFail(0).
        if (ToolUtils.isEmpty(hSaveGateway)) {
            if (mISearchListener != null) {
                mISearchListener.loadFail(0);
            }
            return;
        }
        Map<String, String> MapParams = new HashMap<>();
        MapParams.put("access_token", h100AccessToken);
        MapParams.put("action", "search");
        /**
         * 查询文档类型(4)不传type参数
         */
        if (searchType!= 4){
            // Sent as a decimal string, so searchType 2 becomes "2".
            MapParams.put("type", searchType + "");
        }

        try {
            // If encoding throws, the request is sent with no keywd parameter at all.
            MapParams.put("keywd", URLEncoder.encode(keyword, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // A new parser for each search, so chunks from this response are not fed into the parser
        // of another search.
        HSH100AllParseJson hsh100AllParseJson = new HSH100AllParseJson(true);
        HSLongConnectOKHttp.getInstance().load(mContext, hSaveGateway + "/rest/1.1/file", MapParams, new ResponseHandler() {
            @Override
            public void onFailure(String e) {
                //连接关闭、超时或中断时不回调失败
                if (mISearchListener != null&&!e.equals("java.net.SocketException: Socket closed")
                        &&!e.equals("java.net.SocketException: recvfrom failed: ETIMEDOUT (Connection timed out)")
                        &&!e.equals("java.net.SocketException: Software caused connection abort")
                        ) {
                    mISearchListener.loadFail(0);
                }
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onProgress(Buffer buffer) {
                if (buffer != null && buffer.size() > 0) {
                    // ISO-8859-1 maps each byte to exactly one char. A multi-byte character split
                    // across two chunks is therefore not corrupted at this step.
                    String jsonData = buffer.readString(Charset.forName("iso-8859-1"));

                    hsh100AllParseJson.appendString(mHandler, jsonData);
                }
            }
        });
    }

    /**
     * 下载文档
     */
    public void downloadDoc(final HSFileItem hsFileItem) {
        // The cache folder is keyed by device SN and user name. An unknown device leaves userName
        // empty, so the path gets "//".
        String sn = HSDeviceInfo.CURRENT_SN;
        HSDeviceBean deviceBySn = HSDeviceManager.getInstance().getDeviceBySn(sn);
        String userName = "";
        if (deviceBySn != null) {
            userName = deviceBySn.getUserName();
        }

        String filePath = hsFileItem.getFilePath();

        // Keeps the directory part of the device path, e.g. "/docs/a/report.pdf" gives "/docs/a",
        // so savePath becomes FILE_CACHE + "/SN/user//docs/a". A path with no "/" makes
        // lastIndexOf return -1, and substring then throws StringIndexOutOfBoundsException.
        String substring = filePath.substring(0, hsFileItem.getFilePath().lastIndexOf("/"));
        String savePath = HSApplication.FILE_CACHE + "/" + sn + "/" + userName + "/" + substring;

        String fileName = hsFileItem.getFileName();
        File file = new File(savePath + "/" + fileName);

        /**如果文件存在，清除再下载*/
        if (file.exists()) {
            // The delete comes before the gateway check, so the cached copy is removed even when
            // no download starts.
            file.delete();
        }
        if (TextUtils.isEmpty(hSaveGateway)) {
            return;
        }
        String path = null;
        try {
            // Downloads use the 1.0 REST path, while search uses 1.1. If encoding throws, path
            // stays null.
            path = hSaveGateway + "/rest/1.0/file?access_token=" + h100AccessToken
                    + "&action=download" + "&path=" + URLEncoder.encode(hsFileItem.getFilePath(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HSOkHttp.getInstance().download(mContext, path, savePath, hsFileItem.getFileName(), new DownloadResponseHandler() {
            @Override
            public void onFinish(File downloadFile) {

                // When cancelled, the cache registration, the finish message and opening the file
                // are all skipped.
                if (!isCancel) {
                    HSFileCacheManager.getInstance().onDownloadFinish(hsFileItem, downloadFile);
                    Message message = new Message();
                    // obj is not set here, so downloadFinished receives null from this method.
                    message.what = MSG_DOWNLOAD_FINISH;
                    mHandler.sendMessage(message);
                    try {
                        // Hands the file to another app. If that fails, for example because no app
                        // handles the type, a toast is shown instead.
                        Intent intent = HSFileUtil.openFile(mContext, downloadFile.getPath(), true);
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, mContext.getString(R.string.no_app_to_open_file),
                                Toast.LENGTH_SHORT).show();
                    }
                }

            }

            @Override
            public void onProgress(long currentBytes, long totalBytes) {
                if (isCancel) {
                    return;
                }
                // For 512 of 2048 bytes: 0.25 × 100 = 25. With 0/0 the result is NaN and
                // Math.round gives 0. A positive count over a zero total gives Infinity, which
                // rounds to Integer.MAX_VALUE and is clamped to 100. Clamping also keeps -1
                // reserved for failure.
                int progress = Math.round(currentBytes / (float) totalBytes * 100);
                if (progress < 0) {
                    progress = 0;
                }else if (progress > 100) {
                    progress = 100;
                }
                Message message = null;
                message = new Message();
                message.what = MSG_DOWNLOAD_PROGRESS;
                message.arg1 = progress;
                mHandler.sendMessage(message);
            }

            @Override
            public void onFailure(String exception) {
                if (isCancel) {
                    return;
                }
                Message message = null;
                message = new Message();
                message.what = MSG_DOWNLOAD_PROGRESS;
                // Failure reuses the progress message type with the sentinel -1, which mHandler
                // turns into downloadFailed().
                message.arg1 = -1;
                mHandler.sendMessage(message);
                Log.e("download", "onFailure: "+exception.toString());
                Toast.makeText(mContext, mContext.getString(R.string.open_file_fail),
                        Toast.LENGTH_SHORT).show();
            }

            // Speed updates are ignored; only onProgress drives the listener.
            @Override
            public void onProgressWithSpeed(long currentBytes, long totalBytes, long speed) {

            }
        });
    }

    public boolean isCancel() {
        return isCancel;
    }

    /**
     * Affects downloads already in flight, because their callbacks read the flag when they fire.
     */
    public void setCancel(boolean cancel) {
        isCancel = cancel;
    }

    /**
     * 获取网络保存地址
     */
    public HSFileItem getHSFileItem(final HSFileItem hsFileItem) {
        String path = null;
        try {
            path = hSaveGateway + "/rest/1.0/file?access_token=" + ToolUtils.getH100Token()
                    + "&action=download" + "&path=" + URLEncoder.encode(hsFileItem.getFilePath(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HSFileItem hsItem = new HSFileItem();
        hsItem.setFilePath(path);
        hsItem.setFileName(hsFileItem.getFileName());
        hsItem.setFileSize(hsFileItem.getFileSize());
        hsItem.setModifyDate(hsFileItem.getModifyDate());
        return hsItem;
    }

    /**
     * 下载网络文档到缓存目录
     */
    public void DownloadWebDoc(String docUrl, final HSFileItem hsFileItem) {
        String sn = HSDeviceInfo.CURRENT_SN;
        HSDeviceBean deviceBySn = HSDeviceManager.getInstance().getDeviceBySn(sn);
        String userName = "";
        if (deviceBySn != null) {
            userName = deviceBySn.getUserName();
        }

        String filePath = hsFileItem.getFilePath();

        String substring = filePath.substring(0, hsFileItem.getFilePath().lastIndexOf("/"));
        String savePath = HSApplication.FILE_CACHE + "/" + sn + "/" + userName + "/" + substring;

        String fileName = hsFileItem.getFileName();
        File file = new File(savePath + "/" + fileName);

        /**如果文件存在，清除再下载*/
        if (file.exists()) {
            file.delete();
        }

        String path = docUrl;

        HSOkHttp.getInstance().download(mContext, path, savePath, hsFileItem.getFileName(), new DownloadResponseHandler() {
            @Override
            public void onFinish(File downloadFile) {

                if (!isCancel) {
                    HSFileCacheManager.getInstance().onDownloadFinish(hsFileItem, downloadFile);
                    Message message = new Message();
                    message.what = MSG_DOWNLOAD_FINISH;
                    // Unlike downloadDoc, the File is attached, so downloadFinished receives it.
                    message.obj = downloadFile;
                    mHandler.sendMessage(message);

                }

            }

            @Override
            public void onProgress(long currentBytes, long totalBytes) {
                if (isCancel) {
                    return;
                }
                int progress = Math.round(currentBytes / (float) totalBytes * 100);
                if (progress < 0) {
                    progress = 0;
                }else if (progress > 100) {
                    progress = 100;
                }
                Message message = null;
                message = new Message();
                message.what = MSG_DOWNLOAD_PROGRESS;
                message.arg1 = progress;
                mHandler.sendMessage(message);
            }

            @Override
            public void onFailure(String exception) {
                if (isCancel) {
                    return;
                }
                Message message = null;
                message = new Message();
                message.what = MSG_DOWNLOAD_PROGRESS;
                message.arg1 = -1;
                mHandler.sendMessage(message);
            }

            @Override
            public void onProgressWithSpeed(long currentBytes, long totalBytes, long speed) {

            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message message) {
            super.handleMessage(message);

            switch (message.what) {
                case MSG_GET_LIST_FILES:
                    // obj must be an ArrayList of HSFileItemForOperation; anything else fails this cast.
                    ArrayList<HSFileItemForOperation> list = (ArrayList<HSFileItemForOperation>) message.obj;
                    KLog.e("HSH100IAllBrowser", "handleMessage: " + list.size());
                    if (mOnDataReceive != null) {
                        mOnDataReceive.dataReceived(list);
                    }
                    break;
                case MSG_GET_LIST_FILE_COUNT:
                    // The total result count arrives in arg1.
                    int dataCount = message.arg1;
                    if (mOnDataReceive != null) {
                        mOnDataReceive.dateReceiveCount(dataCount);
                    }
                    break;
                case MSG_LOAD_FILE_FAIL:
                    if (mISearchListener != null) {
                        mISearchListener.loadFail(0);
                    }
                    break;
                case MSG_DOWNLOAD_FINISH:
                    if (mIDownloadDocListener != null) {
                        mIDownloadDocListener.downloadFinished((File) message.obj);
                    }
                    break;
                case MSG_DOWNLOAD_PROGRESS:
                    int progress = message.arg1;
                    // -1 is the failure sentinel; every other value has already been clamped to
                    // 0–100 before posting.
                    if (progress == -1) {
                        if (mIDownloadDocListener != null) {
                            mIDownloadDocListener.downloadFailed();
                        }
                    } else {
                        if (mIDownloadDocListener != null) {
                            mIDownloadDocListener.downloading(progress);
                        }
                    }
                    break;
                default:
                    break;
            }

        }
    };


}
