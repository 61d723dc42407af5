/*
 * Fetches a folder listing from a networked storage device and reports each outcome to the
 * caller's Handler as an empty message. The caller calls setFolder first, and setDevice before
 * queryData. queryData starts a get_list request over HSLongConnectOKHttp, feeds each received
 * chunk to a parser, and passes the parsed beans to sortData. sortData filters them by the chosen
 * file type and appends items to the list that queryData has already returned. queryAllPageData
 * requests a sorted bdpan listing, hands chunks to a separate parser, and gives up after 15
 * seconds without data. Error codes in replies become EventBus posts, token-refresh restarts or
 * failure messages.
 */
package com.jalvora.histor.filesmodel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.w100.HSListBean;
import com.jalvora.histor.constants.FileConstants;
import com.jalvora.histor.filesmodel.h100i.HSH100AllParseJson;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.HSLongConnectOKHttp;
import com.jalvora.histor.network.response.ResponseHandler;
import com.jalvora.histor.utils.BdPanUtil;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.HSW100Util;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.jalvora.histor.w100.db.FileListDao;
import com.socks.library.KLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okio.Buffer;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds per-query state: each queryData call replaces mItems and each queryAllPageData call
 * replaces timer, while isTokenExpired carries over between calls on the same instance.
 */
public class HSQueryBdData {

    /**
     * Created by queryData and filled later from load callbacks, so it stays null until queryData
     * has run.
     */
    private ArrayList<HSFileItemForOperation> mItems;
    private HSTypeResource mTypeResource;
    private Context mContext;
    /**
     * Receives QUERY_MATCH_BY_NET after each batch of added items, QUERY_FAIL_BY_NET or
     * QUERY_FAIL_BY_NET_RERESTART on failure, and 2016 from queryAllPageData; both parsers are
     * also given it.
     */
    private Handler responseHandler;
    private HSFileManager.FileTypeFilter mFileTypeFilter;
    /**
     * Must be non-null before either query, because URLEncoder.encode rejects null; every item
     * path is built as path + "/" + name.
     */
    private String path;
    /**
     * Chooses the token source and the error handling in queryDataBynet; a null value fails at
     * device.equals.
     */
    private FileConstants.DeviceName device;
    private final FileListDao fileListDBDao;
    private boolean isPraseEnd;
    private static final String TAG = "HSQueryDataByProvider";
    static final int QUERY_MATCH_BY_NET = 333;
    static final int QUERY_FAIL_BY_NET = 444;
    private boolean flag = true;
    /**
     * Set by an H100 reply with code -1004 so that onFailure stays silent; only a later H100 reply
     * carrying a different code clears it.
     */
    private boolean isTokenExpired = false;
    /**
     * Tells the caller to request the listing again, after a token refresh or a stream that ended
     * early.
     */
    static final int QUERY_FAIL_BY_NET_RERESTART = 5555;
    /**
     * Watchdog for queryAllPageData; each call replaces it.
     */
    private Timer timer;

    public HSQueryBdData(Context context, Handler handler){
        mContext = context;
        responseHandler = handler;
        mTypeResource = HSApplication.getInstance().getTypeResource();
        fileListDBDao = new FileListDao();
        isPraseEnd = false;
    }

    public void setFolder(String folder){
        this.path = folder;
    }

    public void setDevice(FileConstants.DeviceName device){
        this.device = device;
    }

    /**
     * Returns the list at once, before any data arrives; sortData then appends to this same list
     * as chunks are parsed. If no gateway is saved, nothing is requested and the list stays empty.
     */
    public ArrayList<HSFileItemForOperation> queryData(HSFileManager.FileTypeFilter filter){
        mFileTypeFilter = filter;
        mItems = new ArrayList<HSFileItemForOperation>();
        queryDataBynet();
        return mItems;
    }

    /**
     * Builds no items here: each chunk goes to an HSH100AllParseJson, and failures are reported as
     * message 2016. It always uses the H100 token and the saved HTTP gateway, whatever device is
     * set.
     */
    public void queryAllPageData(HSFileManager.FileTypeFilter filter) {
        mFileTypeFilter = filter;
        final HSH100AllParseJson manager = new HSH100AllParseJson(
                path, mFileTypeFilter);
        String token = ToolUtils.getH100Token();
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        // Without a saved gateway this returns before any timer or request exists, so the caller
        // receives no message at all.
        if (null == gateway || gateway.length() == 0) return;
        String path_coding = null;
        try {
            path_coding = URLEncoder.encode(path, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String sortStr = "name";
        String sortFlag = "up"; //asc
        // Sort modes: 0/1 name, 2/3 time, 4/5 size; odd modes are descending
        switch (BdPanUtil.getSortMode(mContext)) {
            // Each odd case falls through into the even case below it, so it sets the descending
            // flag and shares that sort key; for example, mode 3 gives order=time&desc=down and
            // mode 2 gives order=time&desc=up.
            case 1:
                sortFlag = "down"; //desc
            case 0:
                sortStr = "name";
                break;
            case 3:
                sortFlag = "down"; //desc
            case 2:
                sortStr = "time";
                break;
            case 5:
                sortFlag = "down"; //desc
            case 4:
                sortStr = "size";
                break;
            // Any other mode falls back to sorting by name, ascending.
            default:
                sortStr = "name";
                break;
        }

        // Only the path is URL-encoded; the token, sort values and op_id are appended as they are.
        String url = gateway + "/rest/1.0/bdpan?access_token="+token+"&action=list&path=" + path_coding
                + "&order="+sortStr+"&desc="+sortFlag + "&op_id=" + BdPanUtil.getOpId(mContext);
        KLog.e("HSFileManager---HSQueryBdData load:" , url);

        // Give up if no data arrives within 15 seconds. Set before the load, whose first data
        // (on the connection's thread) cancels it; a cancelled timer takes no new task.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                HSLongConnectOKHttp.getInstance().cancel();
                responseHandler.sendEmptyMessage(2016);
                timer.cancel();
            }
        }, 15 * 1000);
        HSLongConnectOKHttp.getInstance().load(null, url, new ResponseHandler() {
            @Override
            public void onFinish() {
                KLog.e("jwftesttime", "2");
                if (timer != null)
                    timer.cancel();
            }

            // Every progress call cancels the watchdog, even one with an empty buffer, so the 15
            // seconds only limit the wait for the first callback.
            @Override
            public void onProgress(Buffer buffer) {
                if(timer !=null)
                    timer.cancel();
                if (buffer != null && buffer.size() > 0) {
                    // readString consumes the whole buffer; ISO-8859-1 maps each byte to exactly
                    // one char.
                    String result = buffer.readString(Charset.forName("iso-8859-1"));

                    // A chunk that parses as a JSON object with a code field is treated as an
                    // error reply and stops here. A chunk that fails to parse, as a partial
                    // listing would, falls through to the parser below.
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.has("code")) {
                            int errCode = jsonObject.getInt("code");
                            // Codes -4115, -4111 and -4126 are posted as EventBus strings (-4126
                            // posts two); any other code becomes message 2016.
                            if (errCode == -4115) {
                                EventBus.getDefault().post("LOGIN_INVALID");
                            } else if (errCode == -4111) {
                                EventBus.getDefault().post("CONFIG_ERROR");
                            } else if (errCode == -4126) {
                                EventBus.getDefault().post("FILE_NOT_EXIST");
                                EventBus.getDefault().post("FILE_NOT_EXIST1" );
                            } else {
                                responseHandler.sendEmptyMessage(2016);
                            }
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    KLog.e("HSFileManager---HSQueryBdData result:" , result);
                    manager.appendString(responseHandler , result);
                }
            }

            // A failure whose text is exactly "java.net.SocketException: Socket closed" sends
            // nothing. When the watchdog cancels the load, it has already sent 2016 itself.
            @Override
            public void onFailure(String err) {
                KLog.e("HSQueryDataByProvider", "HSFileManager onFailure" + err);
                if (!err.equals("java.net.SocketException: Socket closed")) {
                    responseHandler.sendEmptyMessage(2016);
                }
            }
        });

    }


    /**
     * The HSParseJsonManager is created new for each call, so each request starts parsing afresh.
     * It is built with the match and fail codes it may send to responseHandler.
     */
    private void queryDataBynet() {
        final HSParseJsonManager manager = new HSParseJsonManager(
                QUERY_MATCH_BY_NET, QUERY_FAIL_BY_NET);
        String token = "";
        String gateway  = "";
        // W100 reads its token and gateway from SharedPreferences, defaulting to empty strings;
        // every other device uses the H100 token and the saved HTTP gateway.
        if (device.equals(FileConstants.DeviceName.W100)) {
            token = (String) SharedPreferencesUtil.getParam(mContext, "w100AccessToken", "");
            gateway = (String) SharedPreferencesUtil.getParam(mContext, "saveGateway", "");
        } else {
            token = ToolUtils.getH100Token();
            gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        }
        // As in queryAllPageData, a missing gateway means no request and no message.
        if (null == gateway || gateway.length() == 0 ) return;
        String path_coding = null;
        try {
            path_coding = URLEncoder.encode(path, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = gateway + "/rest/1.0/file?access_token="+token+"&action=get_list&path=" + path_coding;

        KLog.e("jwftesttime","1");
        HSLongConnectOKHttp.getInstance().load(null, url, new ResponseHandler() {
            @Override
            public void onFinish() {
                KLog.e("jwftesttime","2");
            }

            @Override
            public void onProgress(Buffer buffer) {
                   if (buffer != null && buffer.size() > 0) {
                       String result = buffer.readString(Charset.forName("iso-8859-1"));

                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Only code -1004 from an H100 changes the flow. A refreshed token
                            // asks the caller to restart, and no token runs the failure handling;
                            // in both cases this chunk is not parsed.
                            if (device.equals(FileConstants.DeviceName.H100) && jsonObject.has("code")) {
                                String code = jsonObject.getString("code");
                                if ("-1004".equals(code)) {
                                    // Called synchronously on the callback thread; the returned
                                    // token only decides between a restart and the failure
                                    // handling.
                                    String newToken = HSH100OKHttp.getInstance().getNewToken();
                                    isTokenExpired = true;
                                    // Without a new token, the failure handling runs inside a
                                    // Looper on this callback thread (a pooled thread keeps the
                                    // one an earlier call prepared). The looper is quit first, so
                                    // Looper.loop() only runs what the handling queued and returns.
                                    if (null == newToken) {
                                        if (Looper.myLooper() == null) Looper.prepare();
                                        int errCode = jsonObject.getInt("code");
                                        HSH100Util.responseFailureProc(mContext, errCode);
                                        Looper.myLooper().quitSafely();
                                        Looper.loop();
                                        return;
                                    }
                                    responseHandler.sendEmptyMessage(QUERY_FAIL_BY_NET_RERESTART);
                                    return;
                                } else {
                                    isTokenExpired = false;
                                }
                            } else if (device.equals(FileConstants.DeviceName.W100) && jsonObject.has("code")) {
                                // Uses the same looper handling as the H100 branch, but without a
                                // return, so the chunk then continues to appendString.
                                String code = jsonObject.getString("code");
                                if ("-1004".equals(code)) {
                                    if (Looper.myLooper() == null) Looper.prepare();
                                    int errCode = jsonObject.getInt("code");
                                    HSW100Util.responseFailureProc(mContext, errCode);
                                    Looper.myLooper().quitSafely();
                                    Looper.loop();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                       // Only a non-empty result reaches sortData, so a chunk that yields no beans
                       // adds no items and sends no QUERY_MATCH_BY_NET from here.
                       List<HSListBean> listBeansTemp = manager.appendString(responseHandler, result);

                       if (listBeansTemp != null && listBeansTemp.size() > 0) {
                           sortData(listBeansTemp);
                           KLog.d("jwfgetlistlongframe" , "readUtf8: " + listBeansTemp.size());
                       }
                   }
            }

            // After a -1004 reply the outcome has already been handled, so the failure is dropped.
            // A stream that ended early asks for a restart; any other error is a plain failure.
            @Override
            public void onFailure(String err) {
                KLog.e("jwfonFailure" ,err );
                if (isTokenExpired) {
                    return;
                }
                if (err.contains("unexpected end of stream")){
                    responseHandler.sendEmptyMessage(QUERY_FAIL_BY_NET_RERESTART);
                } else {
                    responseHandler.sendEmptyMessage(QUERY_FAIL_BY_NET);
                }
            }
        });
    }

    /**
     * Runs once per parsed chunk and appends to mItems, so items build up across chunks. It sends
     * QUERY_MATCH_BY_NET afterwards even when the filter kept nothing or matched no case. Type
     * filters keep folders plus files whose extension the type resource accepts; the ALL filters
     * keep every entry and also copy backup status, file attributes and the writeable flag.
     */
    private void sortData(List<HSListBean> listBeans) {

        switch (mFileTypeFilter) {
            case W_VIDEO:
            case H_VIDEO: {
                for (int i = 0; i < listBeans.size(); i++) {
                    String name = listBeans.get(i).getName();
                    String filePath = path + "/" + name;
                    long ctime = listBeans.get(i).getCtime();
                    long mtime = listBeans.get(i).getMtime();
                    long fileSize = listBeans.get(i).getSize();
                    int file_attr = listBeans.get(i).getFile_attr();

                    boolean isFolder = (listBeans.get(i).getIsdir() == 1 ? true : false);
                    String extraName = null;
                    if (!isFolder) {
                        // The extension is the text after the last dot, so "clip.mp4" gives "mp4".
                        // A name with no dot gives the whole name, because lastIndexOf returns -1
                        // and the substring starts at 0.
                        extraName = name.substring(name.lastIndexOf(".") + 1);
                    }
                    if (isFolder || mTypeResource.isVideoFile(extraName)) {
                        // The video case passes the entry's file_attr as the last argument; the
                        // picture, music and document cases pass 0.
                        setFileItem(filePath, name, isFolder, extraName, mtime, fileSize, file_attr);
                    }
                }
                break;
            }
            case W_PICTURE:
            case H_PICTURE: {
                for (int i = 0; i < listBeans.size(); i++) {
                    String name = listBeans.get(i).getName();
                    String filePath = path + "/" + name;
                    long ctime = listBeans.get(i).getCtime();
                    long mtime = listBeans.get(i).getMtime();
                    long fileSize = listBeans.get(i).getSize();

                    boolean isFolder = (listBeans.get(i).getIsdir() == 1 ? true : false);
                    int backup_status = 0;
                    String extraName = null;
                    if (!isFolder) {
                        extraName = name.substring(name.lastIndexOf(".") + 1);
                    }
                    if (isFolder || mTypeResource.isImageFile(extraName)) {
                        setFileItem(filePath, name, isFolder, extraName, mtime, fileSize, backup_status);
                    }
                }
                break;
            }
            case W_MUSIC:
            case H_MUSIC: {
                for (int i = 0; i < listBeans.size(); i++) {
                    String name = listBeans.get(i).getName();
                    String filePath = path + "/" + name;
                    long ctime = listBeans.get(i).getCtime();
                    long mtime = listBeans.get(i).getMtime();
                    long fileSize = listBeans.get(i).getSize();
                    boolean isFolder = (listBeans.get(i).getIsdir() == 1 ? true : false);
                    int backup_status = 0;
                    String extraName = null;
                    if (!isFolder) {
                        extraName = name.substring(name.lastIndexOf(".") + 1);
                    }
                    if (isFolder || mTypeResource.isAudioFile(extraName)) {
                        setFileItem(filePath, name, isFolder, extraName, mtime, fileSize, backup_status);
                    }
                }
                break;
            }
            case W_DOCUMENT:
            case H_DOCUMENT: {
                for (int i = 0; i < listBeans.size(); i++) {
                    String name = listBeans.get(i).getName();
                    String filePath = path + "/" + name;
                    long ctime = listBeans.get(i).getCtime();
                    long mtime = listBeans.get(i).getMtime();
                    long fileSize = listBeans.get(i).getSize();
                    boolean isFolder = (listBeans.get(i).getIsdir() == 1 ? true : false);
                    int backup_status = 0;
                    String extraName = null;
                    if (!isFolder) {
                        extraName = name.substring(name.lastIndexOf(".") + 1);
                    }
                    if (isFolder || mTypeResource.isDocFile(extraName)) {
                        setFileItem(filePath, name, isFolder, extraName, mtime, fileSize, backup_status);
                    }
                }
                break;
            }
            case W_ALL:
            case H_ALL: {
                for (int i = 0; i < listBeans.size(); i++) {
                    String name = listBeans.get(i).getName();
                    String filePath = path + "/" + name;
                    long ctime = listBeans.get(i).getCtime();
                    long mtime = listBeans.get(i).getMtime();
                    long fileSize = listBeans.get(i).getSize();
                    boolean isFolder = (listBeans.get(i).getIsdir() == 1 ? true : false);
                    int backup_status = listBeans.get(i).getDouble_backup_status();
                    int file_attr = listBeans.get(i).getFile_attr();
                    boolean writeable = listBeans.get(i).isWriteable();
                    String extraName = null;
                    if (!isFolder) {
                        extraName = name.substring(name.lastIndexOf(".") + 1);
                    }
                    setAllFileItem(filePath, name, isFolder, extraName, mtime, fileSize, backup_status, file_attr, writeable);
                }
                break;
            }
            default:
                break;
        }
        Log.e("jwfgetlistlong" ,"sortData: listBeans.size(): " + listBeans.size() );
        responseHandler.sendEmptyMessage(QUERY_MATCH_BY_NET);
    }

    /**
     * Wraps one entry in a new HSFileItem inside an HSFileItemForOperation. mtime is scaled by
     * 1000, so 1700 is stored as 1700000.
     */
    private void setAllFileItem(String filePath, String name, boolean isFolder, String extraName, long mtime, long fileSize, int backup_status, int file_attr, boolean writeable) {
        HSFileItemForOperation fileItemForOperation = new HSFileItemForOperation();
        HSFileItem fileItem = new HSFileItem();
        fileItem.setFilePath(filePath);
        fileItem.setModifyDate(mtime * 1000);
        fileItem.setFileName(name);
        fileItem.setDouble_backup_status(backup_status);
        fileItem.setFile_attr(file_attr);
        fileItem.setWriteable(writeable);
        if (!isFolder) {
            fileItem.setExtraName(extraName);
        } else {
            // Folders get menu file type 1 and no extension.
            fileItem.setMenuFileType(1);
        }

        fileItem.setSelected(false);
        fileItem.setDirectory(isFolder);
        fileItem.setFileSize(fileSize);
        fileItemForOperation.setFileItem(fileItem);
        addFileItem(fileItemForOperation);
    }

    /**
     * Like setAllFileItem but sets no backup status or writeable flag; its last argument, whatever
     * its name, is stored as the item's file attribute.
     */
    private void setFileItem(String filePath, String name, boolean isFolder, String extraName, long mtime, long fileSize, int backup_status) {
        HSFileItemForOperation fileItemForOperation = new HSFileItemForOperation();
        HSFileItem fileItem = new HSFileItem();
        fileItem.setFilePath(filePath);
        fileItem.setModifyDate(mtime * 1000);
        fileItem.setFileName(name);
        fileItem.setFile_attr(backup_status);
        fileItem.setFile_attr(backup_status);
        if (!isFolder) {
            fileItem.setExtraName(extraName);
        } else {
            fileItem.setMenuFileType(1);
        }

        fileItem.setSelected(false);
        fileItem.setDirectory(isFolder);
        fileItem.setFileSize(fileSize);
        fileItemForOperation.setFileItem(fileItem);
        addFileItem(fileItemForOperation);
    }

    /**
     * Requires queryData to have run, since mItems is created there.
     */
    public void addFileItem(HSFileItemForOperation fileItem) {
        mItems.add(fileItem);
    }

    /**
     * Returns the live list, not a copy, which may still be filling during a load; it is null
     * before the first queryData.
     */
    public List<HSFileItemForOperation> getItems() {
        return mItems;
    }
}
