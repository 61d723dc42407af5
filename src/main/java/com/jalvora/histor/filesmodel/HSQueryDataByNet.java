/*
 * Builds a remote folder listing for a storage device over a streaming HTTP connection and reports
 * progress to the caller's Handler through message codes. queryData records the type filter,
 * starts a fresh item list and sends a get_list request. Each response chunk is checked for a
 * -1004 code and fed to HSParseJsonManager, and any beans it returns are filtered by file type
 * into mItems before QUERY_MATCH_BY_NET is posted. queryAllPageData instead hands each chunk to
 * HSH100AllParseJson, which receives the same Handler to post its own results. setFolder must be
 * called before either query and setDevice before queryData, since the requests read path and
 * device; items are added to the list returned by queryData from the connection's progress
 * callbacks, not by queryData itself.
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
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.HSW100Util;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.StringUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.jalvora.histor.w100.db.FileListDao;
import com.socks.library.KLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

public class HSQueryDataByNet {
    private static final String TAG = "HSQueryDataByProvider";
    /**
     * Holds the items built by sortData; queryData replaces it with a new list on each call, and
     * getItems returns that same instance.
     */
    private ArrayList<HSFileItemForOperation> mItems;
    /**
     * Filter from the latest query call; the switch in sortData on this value decides which
     * entries become items.
     */
    private HSFileManager.FileTypeFilter mFileTypeFilter;
    /**
     * Folder being listed: it is URL-encoded into the request, and each entry name is joined to it
     * with a slash to form item paths.
     */
    private String path;
    private Context mContext;
    private boolean flag = true;
    /**
     * Receives the status codes posted here and is also passed to both parsers so they can post
     * messages of their own.
     */
    private Handler responseHandler;
    private HSTypeResource mTypeResource;


    // 通过OkHttp查询到篩选后的MyFileItem
    static final int QUERY_MATCH_BY_NET = 333;
    // 通过OkHttp查询到篩选后为空
    static final int QUERY_FAIL_BY_NET = 444;
    // 长连接出错，强制重连。
    static final int QUERY_FAIL_BY_NET_RERESTART = 5555;
    /**
     * Set when an H100 chunk carries -1004 and cleared by any other code; while set, onFailure
     * posts nothing, so a connection failure after token expiry adds no second message.
     */
    private boolean isTokenExpired = false;
    /**
     * Chooses where the token and gateway are read from and which -1004 handling applies in
     * queryDataBynet.
     */
    private FileConstants.DeviceName device;

    private final FileListDao fileListDBDao;
    private boolean isPraseEnd;


    /**
     * @param responseHandler the handler who get the result
     */
    public HSQueryDataByNet(Context context, Handler responseHandler) {
        this.mContext = context;
        this.responseHandler = responseHandler;
        // Fetched once and reused by every filtering pass in sortData to classify extensions.
        mTypeResource = HSApplication.getInstance().getTypeResource();
        fileListDBDao = new FileListDao();
        isPraseEnd = false;
    }

    public void setFolder(String path) {
        this.path = path;
    }

    public void setDevice(FileConstants.DeviceName deviceName) {
        this.device = deviceName;
    }

    /**
     * mItems is replaced before the request so items from a previous query are not mixed in; the
     * returned reference is the list that sortData later fills.
     */
    public ArrayList<HSFileItemForOperation> queryData(HSFileManager.FileTypeFilter fileTypeFilter) {
        this.mFileTypeFilter = fileTypeFilter;
        mItems = new ArrayList<>();
        queryDataBynet();
        return mItems;
    }

    // 通过长连接获取列表，交给HSH100AllParseJson解析
    public void queryAllPageData(HSFileManager.FileTypeFilter fileTypeFilter) {
        this.mFileTypeFilter = fileTypeFilter;
        final HSH100AllParseJson hsh100AllParseJson = new HSH100AllParseJson(path, mFileTypeFilter);
        String token = null;
        String mSaveGateWay = null;
        // Only these four filters get a token and gateway; for any other filter mSaveGateWay stays
        // null and no request is sent.
        switch (mFileTypeFilter) {
            case NEW_H_ALL:
            case DLNA_ALL:
            case H_ALL_BAIDU:
            case H_PROTECT_SETTING:
                token = ToolUtils.getH100Token();
                mSaveGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
                break;
            default:
                break;
        }
        // With no known gateway nothing is requested and no message is posted, so the handler
        // hears nothing from this call.
        if (mSaveGateWay != null && mSaveGateWay.length() != 0) {
            // 将中文做UTF-8的URL编码
            String encode = null;
            try {
                // URL encoding turns spaces, slashes and non-ASCII characters into escapes, e.g.
                // /a b becomes %2Fa+b, so the whole path travels as one query value.
                encode = URLEncoder.encode(path, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String baseUrl = mSaveGateWay + "/rest/1.0/file";
            Map<String, Object> params = new HashMap<>();
            params.put("access_token", token);
            params.put("action", "get_list");
            params.put("path", encode);
            // mode is added only when HSH100Util.isSupportVersion accepts V1.10.0; otherwise the
            // request carries just token, action and path.
            if (HSH100Util.isSupportVersion(mContext, "V1.10.0")) {
                if (mFileTypeFilter == HSFileManager.FileTypeFilter.H_ALL_BAIDU) {
                    params.put("mode", 3);
                } else if(mFileTypeFilter == HSFileManager.FileTypeFilter.H_PROTECT_SETTING) {
                    params.put("mode", 3);
                } else if(mFileTypeFilter == HSFileManager.FileTypeFilter.DLNA_ALL) {
                    // DLNA listings send dlna=1 in addition to the same mode value used for the
                    // Baidu and protect-setting filters.
                    params.put("mode", 3);
                    params.put("dlna", 1);
                } else {
                    // Within this method only NEW_H_ALL reaches this branch, because the other
                    // filters never get a gateway; its mode comes from StringUtil.getFileSortMode.
                    params.put("mode", StringUtil.getFileSortMode());
                }
            }

            // ToolUtils.mapToString serializes the parameters and its result is appended straight
            // after the base path.
            String url = baseUrl + ToolUtils.mapToString(params);
            HSLongConnectOKHttp.getInstance().load(null, url, new ResponseHandler() {

                @Override
                public void onFinish() {
                    KLog.e("jwftesttime", "2");
                }

                @Override
                public void onProgress(Buffer source) {
                    // Null or empty chunks are skipped. ISO-8859-1 maps every byte to exactly one
                    // char, so a chunk that ends in the middle of a multi-byte UTF-8 character
                    // still reaches the parser with no bytes lost.
                    if (source != null && source.size() > 0) {
                        // 将收到的bufferedsource转换为String
                        String s = source.readString(Charset.forName("iso-8859-1"));

                        // 发送一块json片段给parser中进行实时解析
                        hsh100AllParseJson.appendString(responseHandler, s);
                    }
                }

                @Override
                public void onFailure(String error) {
                    KLog.e("HSQueryDataByProvider", "onFailure" + error);
                    // A socket-closed failure skips 2016, but 2017 is posted on every failure,
                    // after 2016 whenever that is sent.
                    if (!error.equals("java.net.SocketException: Socket closed")) {
                        responseHandler.sendEmptyMessage(2016);
                    }
                    responseHandler.sendEmptyMessage(2017);
                }
            });
        }
    }

    /**
     * Unlike queryAllPageData, the credential source depends on device: W100 reads
     * SharedPreferences, and any other device uses the H100 token and the HTTP save gateway.
     */
    private void queryDataBynet() {
        String token = null;
        String mSaveGateWay = null;
        // Created once per request and shared by every chunk callback of that request, with the
        // match and fail codes handed to it.
        final HSParseJsonManager parseJsonManager = new HSParseJsonManager(QUERY_MATCH_BY_NET, QUERY_FAIL_BY_NET);
        // W100的token和网关从SharedPreferences中读取
        if (device.equals(FileConstants.DeviceName.W100)) {
            // Both preferences default to an empty string, so a missing gateway leads to no
            // request and no message.
            token = (String) SharedPreferencesUtil.getParam(mContext, "w100AccessToken", "");
            mSaveGateWay = (String) SharedPreferencesUtil.getParam(mContext, "saveGateway", "");
        } else {
            token = ToolUtils.getH100Token();
            mSaveGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        }
        if (mSaveGateWay != null && mSaveGateWay.length() != 0) {
            // 将中文做UTF-8的URL编码
            String encode = null;
            try {
                encode = URLEncoder.encode(path, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String baseUrl = mSaveGateWay + "/rest/1.0/file";
            Map<String, Object> params = new HashMap<>();
            params.put("access_token", token);
            params.put("action", "get_list");
            params.put("path", encode);
            // Only H100 sends mode, and only after the V1.10.0 check passes; W100 requests never
            // carry it.
            if (device.equals(FileConstants.DeviceName.H100)) {
                if (HSH100Util.isSupportVersion(mContext, "V1.10.0")) {
                    params.put("mode", 3);
                }
            }

            String url = baseUrl + ToolUtils.mapToString(params);
            KLog.e("jwftesttime", "1");
            HSLongConnectOKHttp.getInstance().load(null, url, new ResponseHandler() {

                @Override
                public void onFinish() {
                    KLog.e("jwftesttime", "2");
                }

                @Override
                public void onProgress(Buffer source) {
                    if (source != null && source.size() > 0) {
                        // 将收到的bufferedsource转换为String
                        String s = source.readString(Charset.forName("iso-8859-1"));

                        // -1004 表示token过期
                        try {
                            // Each chunk is first tried as a complete JSON object to find an error
                            // code; a chunk that is not complete JSON throws, is logged, and still
                            // goes on to the parser below.
                            JSONObject codeObject = new JSONObject(s);
                            if (device.equals(FileConstants.DeviceName.H100) && codeObject.has("code")) {
                                // For H100 a new token is requested: if one arrives,
                                // QUERY_FAIL_BY_NET_RERESTART asks the handler to list again; if
                                // not, the code is reported through HSH100Util.
                                if ("-1004".equals(codeObject.getString("code"))) {
                                    // 强制刷新token
                                    String token = HSH100OKHttp.getInstance().getNewToken();
                                    isTokenExpired = true;
                                    if (token == null) {
                                        // responseFailureProc runs on the callback thread, so a
                                        // Looper is prepared when missing; quitSafely before loop
                                        // lets loop deliver the messages already due and then
                                        // return instead of blocking this thread.
                                        if (Looper.myLooper() == null) Looper.prepare();
                                        HSH100Util.responseFailureProc(mContext, codeObject.getInt("code"));
                                        Looper.myLooper().quitSafely();
                                        Looper.loop();
                                    } else {
                                        // token过期，并刷新成功，通知重新获取列表
                                        responseHandler.sendEmptyMessage(QUERY_FAIL_BY_NET_RERESTART);
                                    }
                                    // Returning here keeps the error body out of the parser and
                                    // away from sortData.
                                    return;
                                } else {
                                    // Any other code clears the flag, so a later connection
                                    // failure is reported again.
                                    isTokenExpired = false;
                                }
                            } else if (device.equals(FileConstants.DeviceName.W100) && codeObject.has("code")) {
                                // W100 reports -1004 through HSW100Util with the same Looper steps
                                // but without a token refresh or return, so the chunk still
                                // reaches the parser.
                                if ("-1004".equals(codeObject.getString("code"))) {
                                    if (Looper.myLooper() == null) Looper.prepare();
                                    HSW100Util.responseFailureProc(mContext, codeObject.getInt("code"));
                                    Looper.myLooper().quitSafely();
                                    Looper.loop();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // 发送一块json片段给parser中进行实时解析
                        List<HSListBean> list = parseJsonManager.appendString(responseHandler, s);
                        // sortData runs only when a chunk yields at least one bean, so
                        // QUERY_MATCH_BY_NET is posted once per such chunk and items accumulate
                        // across chunks.
                        if (list != null && list.size() > 0) {
                            sortData(list);
                            KLog.d("jwfgetlistlongframe", "readUtf8: " + list.size());
                        }
                    }
                }

                @Override
                public void onFailure(String error) {
                    KLog.e("jwfonFailure", error);
                    if (isTokenExpired) {
                        return;
                    }
                    // A stream cut short posts the restart code so the caller can reconnect; any
                    // other error posts QUERY_FAIL_BY_NET.
                    if (error.contains("unexpected end of stream")) {
                        responseHandler.sendEmptyMessage(QUERY_FAIL_BY_NET_RERESTART);
                    } else {
                        responseHandler.sendEmptyMessage(QUERY_FAIL_BY_NET);
                    }
                }
            });
        }
    }

    /**
     * 按文件类型筛选返回的列表
     */
    private void sortData(List<HSListBean> list) {
        // W_ and H_ variants of a category share one branch. Any other filter, such as NEW_H_ALL
        // or DLNA_ALL, adds no items but still posts QUERY_MATCH_BY_NET.
        switch (mFileTypeFilter) {
            case W_ALL:
            case H_ALL:
                for (int i = 0; i < list.size(); i++) {
                    String fileName = list.get(i).getName();
                    // Item path example: path /docs and name a.txt give /docs/a.txt.
                    String filePath = path + "/" + fileName;
                    list.get(i).getCtime();
                    long mtime = list.get(i).getMtime();
                    long fileSize = list.get(i).getSize();
                    int backup_status = list.get(i).getDouble_backup_status();
                    int file_attr = list.get(i).getFile_attr();
                    // file_attr 为15的条目不显示
                    if (file_attr != 15) {
                        // 当前文件是否可写
                        boolean fd = list.get(i).isWriteable();
                        boolean isDirectory = (list.get(i).getIsdir() == 1);
                        String extraName = null;
                        // The extension is the text after the last dot: report.final.pdf gives
                        // pdf, and a name with no dot gives the whole name, since lastIndexOf
                        // returns -1 and substring starts at 0.
                        if (!isDirectory) extraName = fileName.substring(fileName.lastIndexOf(".") + 1);
                        // 添加到显示列表中
                        setAllFileItem(filePath, fileName, isDirectory, extraName, mtime, fileSize, backup_status, file_attr, fd);
                    }
                }
                break;
            case W_PICTURE:
            case H_PICTURE:
                for (int i = 0; i < list.size(); i++) {
                    String fileName = list.get(i).getName();
                    String filePath = path + "/" + fileName;
                    list.get(i).getCtime();
                    long mtime = list.get(i).getMtime();
                    boolean isDirectory = (list.get(i).getIsdir() == 1);
                    long fileSize = list.get(i).getSize();
                    String extraName = null;
                    if (!isDirectory) extraName = fileName.substring(fileName.lastIndexOf(".") + 1);
                    // Directories are kept in every category branch; files are kept only when the
                    // extension is classed as an image.
                    if (isDirectory || mTypeResource.isImageFile(extraName)) {
                        // 添加到显示列表中
                        setFileItem(filePath, fileName, isDirectory, extraName, mtime, fileSize, 0);
                    }
                }
                break;

            case W_MUSIC:
            case H_MUSIC:
                for (int i = 0; i < list.size(); i++) {
                    String fileName = list.get(i).getName();
                    String filePath = path + "/" + fileName;
                    list.get(i).getCtime();
                    long mtime = list.get(i).getMtime();
                    long fileSize = list.get(i).getSize();
                    boolean isDirectory = (list.get(i).getIsdir() == 1);
                    String extraName = null;
                    if (!isDirectory) extraName = fileName.substring(fileName.lastIndexOf(".") + 1);
                    if (isDirectory || mTypeResource.isAudioFile(extraName)) {
                        // 添加到显示列表中
                        setFileItem(filePath, fileName, isDirectory, extraName, mtime, fileSize, 0);
                    }
                }
                break;

            case W_VIDEO:
            case H_VIDEO:
                for (int i = 0; i < list.size(); i++) {
                    String fileName = list.get(i).getName();
                    String filePath = path + "/" + fileName;
                    list.get(i).getCtime();
                    long mtime = list.get(i).getMtime();
                    long fileSize = list.get(i).getSize();
                    boolean isDirectory = (list.get(i).getIsdir() == 1);
                    // Only the video branch passes the entry's file_attr through; the picture,
                    // music and document branches pass 0.
                    int file_attr = list.get(i).getFile_attr();
                    String extraName = null;
                    if (!isDirectory) extraName = fileName.substring(fileName.lastIndexOf(".") + 1);
                    if (isDirectory || mTypeResource.isVideoFile(extraName)) {
                        // 添加到显示列表中
                        setFileItem(filePath, fileName, isDirectory, extraName, mtime, fileSize, file_attr);
                    }
                }
                break;

            case W_DOCUMENT:
            case H_DOCUMENT:
                for (int i = 0; i < list.size(); i++) {
                    String fileName = list.get(i).getName();
                    String filePath = path + "/" + fileName;
                    list.get(i).getCtime();
                    long mtime = list.get(i).getMtime();
                    long fileSize = list.get(i).getSize();
                    boolean isDirectory = (list.get(i).getIsdir() == 1);
                    String extraName = null;
                    if (!isDirectory) extraName = fileName.substring(fileName.lastIndexOf(".") + 1);
                    if (isDirectory || mTypeResource.isDocFile(extraName)) {
                        // 添加到显示列表中
                        setFileItem(filePath, fileName, isDirectory, extraName, mtime, fileSize, 0);
                    }
                }
                break;

            default:
                break;
        }
        Log.e("jwfgetlistlong", "sortData: listBeans.size(): " + list.size());
        // Posted after every call, whether or not any item was added.
        responseHandler.sendEmptyMessage(QUERY_MATCH_BY_NET);
    }

    /**
     * 将文件信息封装成MyFileItem
     *
     * @param filePath  the complete path and name of the file, like /sdcard/mnt/selfie.jpg
     * @param fileName  the name of the file, like selfie.jpg
     * @param backup_status the backup status of the file
     * @param file_attr the file attribute
     */
    private void setAllFileItem(String filePath, String fileName, boolean isDirectory, String extraName,
                                long mtime, long fileSize, int backup_status, int file_attr, boolean fd) {
        // Wraps one entry in an HSFileItem inside an HSFileItemForOperation and appends it. mtime
        // is multiplied by 1000, e.g. 1500 becomes 1500000, turning seconds into milliseconds.
        HSFileItemForOperation fileItem = new HSFileItemForOperation();
        HSFileItem item = new HSFileItem();
        item.setFilePath(filePath);
        item.setModifyDate(mtime * 1000);
        item.setFileName(fileName);
        item.setDouble_backup_status(backup_status);
        item.setFile_attr(file_attr);
        item.setWriteable(fd);
        // Files store their extension; directories get menu file type 1 and no extension.
        if (!isDirectory) {
            item.setExtraName(extraName);
        } else {
            item.setMenuFileType(1);
        }
        item.setSelected(false);
        item.setDirectory(isDirectory);
        item.setFileSize(fileSize);
        fileItem.setFileItem(item);
        addFileItem(fileItem);
    }

    /**
     * 将文件信息封装成MyFileItem
     *
     * @param filePath  the complete path and name of the file, like /sdcard/mnt/selfie.jpg
     * @param fileName  the name of the file, like selfie.jpg
     * @param isDirectory  whether the item is a directory
     * @param extraName  the extension name of the file
     * @param mtime  the last modified time of the file
     * @param fileSize  the file size
     */
    private void setFileItem(String filePath, String fileName, boolean isDirectory, String extraName, long mtime, long fileSize, int file_attr) {
        // Builds the item the same way as setAllFileItem, but backup status and writability are
        // not set.
        HSFileItemForOperation fileItem = new HSFileItemForOperation();
        HSFileItem item = new HSFileItem();
        item.setFilePath(filePath);
        item.setModifyDate(mtime * 1000);
        item.setFileName(fileName);
        item.setFile_attr(file_attr);
        item.setFile_attr(file_attr);
        if (!isDirectory) {
            item.setExtraName(extraName);
        } else {
            item.setMenuFileType(1);
        }
        item.setSelected(false);
        item.setDirectory(isDirectory);
        item.setFileSize(fileSize);
        fileItem.setFileItem(item);
        addFileItem(fileItem);
    }

    /**
     * mItems is created only in queryData, so this must not run before the first query.
     */
    public void addFileItem(HSFileItemForOperation item) {
        mItems.add(item);
    }

    /**
     * Returns the live list, which keeps growing while chunks are still arriving.
     */
    public List<HSFileItemForOperation> getItems() {
        return mItems;
    }

}
