/*
 * Wraps cloud file-storage HTTP calls. Each request method except UploadFile builds a query string
 * that starts with the SDK access token, runs HSApiUtil.Post on a new worker thread, and posts the
 * raw response body to the private handler, tagged with an operation code. The handler parses the
 * JSON on its own looper thread and checks the code field against "200". It then shows toasts and
 * forwards a result message to the caller's responseHandler. Uploading is two steps: the
 * GET_UPLOAD_URL case reads the signed fields for each entry and calls UploadFile with the file
 * stored by setFile. Every handled message overwrites the shared parse fields jsonObject,
 * error_code, error_msg and data.
 */
package com.jalvora.histor.filesmodel;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.jalvora.histor.R;
import com.jalvora.histor.utils.HSApiUtil;
import com.videogo.openapi.EZOpenSDK;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HSCloudFileOperationHelper {
    private static final String TAG = "CloudFileOperationHelper";
    /**
     * Used only inside the handler, both for Toast display and for resolving string resources such
     * as R.string.ezcloud_api_error.
     */
    private Context context;
    /**
     * Receives every forwarded result, either as what = OPERATE_SUCCEED/OPERATE_FAILED or as what
     * = operation code with the outcome in arg1. Only the two-argument constructor sets it, so
     * callers that want results must use that constructor.
     */
    private Handler responseHandler;
    private String url = "";
    private String param = "";
    /**
     * Holds the last "data" array parsed by the GET_UPLOAD_URL, GET_DOWNLOAD_URL or SEARCH_FILE
     * case, and is overwritten on each of those messages.
     */
    private JSONArray data = null;
    /**
     * Holds the last parsed response body. Inside the GET_UPLOAD_URL loop a local variable of the
     * same name shadows it for the "fields" object.
     */
    private JSONObject jsonObject = null;
    /**
     * Read once, when the helper is constructed, from EZOpenSDK's current token. Every request
     * from this instance sends that same string, so a token refreshed later is not picked up by an
     * existing helper.
     */
    private String accessToken = EZOpenSDK.getInstance().getEZAccessToken().getAccessToken();
    /**
     * Set from each parsed response. On failure some cases concatenate the two with no separator,
     * so code "403" and msg "denied" reach the caller as "403denied".
     */
    private String error_code, error_msg;
    /**
     * Read by the GET_UPLOAD_URL case through getFile(), which calls getName() on it without a
     * null check. setFile must therefore run before that response is handled.
     */
    private File file;
    /**
     * Passed unchanged as the crypt argument of every UploadFile call made from the GET_UPLOAD_URL
     * case.
     */
    int crypt = 1;

    /**
     * These two values appear either in arg1 of a three-argument responseMsg or as the what of a
     * one- or two-argument responseMsg. They stay distinct from every operation code below, so a
     * receiver can tell the two forms apart.
     */
    public static final int OPERATE_SUCCEED = 101;//代表操作成功
    public static final int OPERATE_FAILED = 102;//代表操作失败

    /**
     * Operation codes shared by the worker threads and the handler: each request thread stamps one
     * into message.what, and handleMessage switches on it. Each must stay unique and must not
     * equal 101 or 102.
     */
    public static final int SEARCH_CLOUD_MENU = 0;//显示云文件目录
    public static final int ROOT_MENU_INFO = 1;//显示根目录文件信息
    public static final int ADD_MENU = 2;//新建文件夹
    public static final int CHANGE_MENU_NMAE = 3;//修改文件夹名称
    public static final int MOVE_MENU_FILE = 4;//移动文件（可用于剪切）
    public static final int COPY_MENU_FILE = 5;//复制文件
    public static final int DELETE_MENU = 6;//删除文件夹
    public static final int GET_UPLOAD_URL = 7;//获取一个或者多个上传链接
    public static final int UPLOAD_FILE = 8;//上传文件
    public static final int GET_DOWNLOAD_URL = 9;//获取多个下载链接
    /**
     * Used only as a switch label and message tag, so any value works as long as it differs from
     * the other codes and from 101 and 102.
     */
    public static final int CHANGE_FILE_NAME = 1510;//修改文件名称
    public static final int DELETE_FILE = 11;//删除多个文件
    public static final int SEARCH_FILE = 12;//搜索文件

    /**
     * Leaves responseHandler null, so this helper can send requests and show toasts, but any case
     * that forwards a result would have no target.
     */
    public HSCloudFileOperationHelper(Context context) {
        this.context = context;
    }

    /**
     * The handler field initializer runs during construction, so the internal Handler binds to the
     * constructing thread's Looper. Construct the helper on a thread that has one, such as the
     * main thread, where Toast calls also belong.
     */
    public HSCloudFileOperationHelper(Context context, Handler responseHandler) {
        this.context = context;
        this.responseHandler = responseHandler;
    }

    /**
     * Returns the file that the GET_UPLOAD_URL case uploads for every entry of its response.
     */
    public File getFile() {
        return file;
    }

    /**
     * Must be called before GetUploadURL's response arrives; the handler reads this file when it
     * starts the uploads.
     */
    public void setFile(File file) {
        this.file = file;
    }

    /**
     * Lists the children of one folder. The request runs on a fresh thread so the network call
     * stays off the handler's looper. The reply returns through handler as a SEARCH_CLOUD_MENU
     * message whose obj is the raw body, or null when Post threw before returning.
     */
    public void SearchCloudMenu(final long menuId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Created before the try so the catch block can still tag and send it; the handler
                // then treats a null obj as an API error.
                Message message = new Message();
                try {
                    /**
                     * 根据父目录ID 获取云文件的子目录列表信息
                     *
                     * @param accessToken   授权Token
                     * @param menuId        目录ID
                     */
                    String url = HSApplication.Cloud + "menu/search?";
                    // For menuId 5 the body is "accessToken=<token>&menuId=5", posted to
                    // HSApplication.Cloud + "menu/search?".
                    String param = "accessToken=" + accessToken + "&menuId=" + menuId;
                    // Post's return value becomes obj; the handler later calls toString() on it
                    // and parses the result as a JSON object.
                    message.obj = HSApiUtil.Post(url, param);
                    message.what = SEARCH_CLOUD_MENU;
                    // Sending from the worker thread queues the message on the handler's looper,
                    // so the parsing and toasts happen on that thread, not here.
                    handler.sendMessage(message);
                } catch (Exception e) {
                    // If Post threw, obj was never assigned and stays null, which routes the
                    // handler to its ezcloud_api_error branch.
                    message.what = SEARCH_CLOUD_MENU;
                    handler.sendMessage(message);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Fetches the root folder. The handler forwards its "data" object as a string only when it is
     * non-empty and has both an id and a name.
     */
    public void RootMenuInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                try {
                    /**
                     * 获取根目录信息
                     *
                     * @param accessToken
                     */
                    String url = HSApplication.Cloud + "rootmenu/info?";
                    // The only parameter is the token captured at construction.
                    String param = "accessToken=" + accessToken;
                    message.obj = HSApiUtil.Post(url, param);
                    message.what = ROOT_MENU_INFO;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    message.what = ROOT_MENU_INFO;
                    handler.sendMessage(message);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Creates a folder under parentMenuId. A null menuName makes URLEncoder throw inside the try,
     * so the message goes out with obj null and the caller gets OPERATE_FAILED.
     */
    public void AddMenu(final String menuName, final long parentMenuId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                try {
                    /**
                     * @param accessToken   授权Token
                     * @param menuName      文件夹名称
                     * @param parentMenuId  父文件夹ID
                     */
                    String url = HSApplication.Cloud + "menu/add?";
                    // menuName is URL encoded, so a name containing & or = stays one value.
                    String param = "accessToken=" + accessToken + "&menuName=" + URLEncoder.encode(menuName, "UTF-8") + "&parentMenuId=" + parentMenuId;
                    message.obj = HSApiUtil.Post(url, param);
                    message.what = ADD_MENU;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    message.what = ADD_MENU;
                    handler.sendMessage(message);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Renames a folder. The handler forwards OPERATE_SUCCEED only when the response's "data"
     * object is non-empty.
     */
    public void ChangeMenuNmae(final long menuId, final String newName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                try {
                    /**
                     * 修改文件夹名称
                     * @param accessToken
                     * @param menuId        文件夹ID
                     * @param newName       新的文件夹名称
                     */
                    String url = HSApplication.Cloud + "menu/name/change?";
                    // newName is URL encoded, like menuName in AddMenu.
                    String param = "accessToken=" + accessToken + "&menuId=" + menuId + "&newName=" + URLEncoder.encode(newName, "UTF-8");
                    message.obj = HSApiUtil.Post(url, param);
                    message.what = CHANGE_MENU_NMAE;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    message.what = CHANGE_MENU_NMAE;
                    handler.sendMessage(message);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Moves a folder or file into targetParentMenuId. menuFileType is sent as given, and the
     * server decides whether the id names a folder or a file.
     */
    public void MoveMenuFile(final long menuFileId, final int menuFileType, final long targetParentMenuId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                try {
                    /**
                     * 移动文件夹或者文件（可用于剪切）
                     * @param accessToken
                     * @param menuFileId         文件夹ID或文件ID
                     * @param menuFileType       文件夹或文件的类型
                     * @param targetParentMenuId 目标文件夹ID
                     */
                    String url = HSApplication.Cloud + "menufile/move?";
                    String param = "accessToken=" + accessToken + "&menuFileId=" + menuFileId + "&menuFileType=" + menuFileType + "&targetParentMenuId=" + targetParentMenuId;
                    message.obj = HSApiUtil.Post(url, param);
                    message.what = MOVE_MENU_FILE;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    message.what = MOVE_MENU_FILE;
                    handler.sendMessage(message);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Copies a folder or file. Unlike the move call, it also sends the source parent folder id.
     */
    public void CopyMenuFile(final long menuFileId, final int menuFileType, final long srcParentMenuId, final long targetParentMenuId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                try {
                    /**
                     * 复制文件夹或者文件
                     * @param accessToken
                     * @param menuFileId         文件夹ID或文件ID
                     * @param menuFileType       文件夹或文件的类型
                     * @param srcParentMenuId    源文件夹ID
                     * @param targetParentMenuId 目标文件夹ID
                     */
                    String url = HSApplication.Cloud + "menufile/copy?";
                    String param = "accessToken=" + accessToken + "&menuFileId=" + menuFileId + "&menuFileType=" + menuFileType + "&srcParentMenuId=" + srcParentMenuId + "&targetParentMenuId=" + targetParentMenuId;
                    message.obj = HSApiUtil.Post(url, param);
                    message.what = COPY_MENU_FILE;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    message.what = COPY_MENU_FILE;
                    handler.sendMessage(message);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Deletes one folder by id. On server failure the handler forwards the code and message in a
     * DELETE_MENU bundle.
     */
    public void DeleteMenu(final long menuId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                try {
                    /**
                     * 删除文件夹
                     *
                     * @param accessToken
                     * @param menuId      文件夹ID
                     */
                    String url = HSApplication.Cloud + "menu/delete?";
                    String param = "accessToken=" + accessToken + "&menuId=" + menuId;
                    message.obj = HSApiUtil.Post(url, param);
                    message.what = DELETE_MENU;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    message.what = DELETE_MENU;
                    handler.sendMessage(message);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Asks for urlCount signed upload slots in folder menuId. The handler starts one UploadFile
     * per returned entry, each with the file from setFile, so asking for 3 slots starts up to
     * three uploads of that same file.
     */
    public void GetUploadURL(final long menuId, final int urlCount) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                try {
                    /**
                     * 获取一个或者多个上传链接
                     * @param accessToken
                     * @param menuId
                     * @param urlCount
                     */
                    String url = HSApplication.Cloud + "uploadurl/get?";
                    String param = "accessToken=" + accessToken + "&menuId=" + menuId + "&urlCount=" + urlCount;
                    message.obj = HSApiUtil.Post(url, param);
                    message.what = GET_UPLOAD_URL;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    message.what = GET_UPLOAD_URL;
                    handler.sendMessage(message);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Receives one entry's signed fields from the GET_UPLOAD_URL case, together with the file type
     * codes derived there, and runs its work on its own thread.
     */
    public void UploadFile(final File file, final String postUrl, final String fileName, final int fileType, final int fileChildType, final int crypt, final String extendParams, final String fileId, final String OSSAccessKeyId, final String callback, final String success_action_status, final String policy, final String Signature, final String key) {
        final Runnable uploadTask = new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                try {
                    /**
                     * 上传文件
                     * @param file                      要上传的文件
                     * @param fileName                  文件名称
                     * @param fileType                  文件类型NONE(0),VIDEO(1),IMAGE(2);
                     * @param fileChildType             文件子类型
                                                       NONE(0),MP4(1002),AVI(1003),MOV(1004),_3GP(1005),MKV(1006),WMV(1007);
                                                       JPEG(2002),JPG(2003),GIF(2004),PNG(2005),BMP(2006);
                     * @param crypt                     是否加密
                     * @param extendParams              文件扩展信息
                     * @param fileId                    获取上传链接返回的文件ID
                     * @param OSSAccessKeyId            获取上传链接返回的KEY
                     * @param callback                  获取上传链接返回的CALLBACK
                     * @param success_action_status     获取上传链接返回的STATUS
                     * @param policy                    获取上传链接返回的POLICY
                     * @param Signature                 获取上传链接返回的SIGNATURE
                     * @param key                       获取上传链接返回的KEY
                     */
                    String url = postUrl + "?";
                    String param = "fileName=" + fileName + "&fileType=" + fileType + "&fileChildType=" + fileChildType
                            + "&crypt=" + crypt + "&extendParams=" + extendParams + "&fileId=" + fileId + "&OSSAccessKeyId=" + OSSAccessKeyId
                            + "&callback=" + callback + "&success_action_status=" + success_action_status + "&policy=" + policy
                            + "&Signature=" + Signature + "&key=" + key;
                    Map<String, Object> params = new HashMap<>();
                    params.put("fileName", fileName);
                    params.put("fileType", fileType);
                    params.put("fileChildType", fileChildType);
                    params.put("crypt", crypt);
                    params.put("extendParams", extendParams);
                    params.put("fileId", fileId);
                    params.put("OSSAccessKeyId", OSSAccessKeyId);
                    params.put("callback", callback);
                    params.put("success_action_status", success_action_status);
                    params.put("policy", policy);
                    params.put("Signature", Signature);
                    params.put("key", key);
                    message.what = UPLOAD_FILE;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    handler.sendMessage(message);
                    e.printStackTrace();
                }
            }
        };
        Thread thread = new Thread(uploadTask);
        thread.start();
    }

    /**
     * fileIds goes into the query as given, and xwidth is passed straight through as the requested
     * width. The handler forwards one GET_DOWNLOAD_URL message per returned fileUrl.
     */
    public void GetDownloadURL(final String fileIds, final int xwidth) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                try {
                    /**
                     * 获取多个下载链接
                     * @param accessToken
                     * @param fileIds          文件ID
                     * @param xwidth           需要的文件宽度
                     */
                    String url = HSApplication.Cloud + "downloadurl/get?";
                    String param = "accessToken=" + accessToken + "&fileIds=" + fileIds + "&xwidth=" + xwidth;
                    message.obj = HSApiUtil.Post(url, param);
                    message.what = GET_DOWNLOAD_URL;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    message.what = GET_DOWNLOAD_URL;
                    handler.sendMessage(message);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Renames a single file. newName is URL encoded, so a name containing & or = stays one value.
     */
    public void ChangeFileName(final long fileId, final String newName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                try {
                    /**
                     * 修改文件名称
                     * @param accessToken
                     * @param fileId           文件ID
                     * @param newName          新的文件名称
                     */
                    String url = HSApplication.Cloud + "file/name/change?";
                    String param = "accessToken=" + accessToken + "&fileId=" + fileId + "&newName=" + URLEncoder.encode(newName, "UTF-8");
                    message.obj = HSApiUtil.Post(url, param);
                    message.what = CHANGE_FILE_NAME;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    message.what = CHANGE_FILE_NAME;
                    handler.sendMessage(message);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * fileIds is one string sent as a single parameter, so several ids must already be joined in
     * whatever form the server expects.
     */
    public void DeleteFile(final String fileIds) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                try {
                    /**
                     * 删除多个文件
                     * @param accessToken
                     * @param fileIds          文件ID串
                     */
                    String url = HSApplication.Cloud + "file/delete?";
                    String param = "accessToken=" + accessToken + "&fileIds=" + fileIds;
                    message.obj = HSApiUtil.Post(url, param);
                    message.what = DELETE_FILE;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    message.what = DELETE_FILE;
                    handler.sendMessage(message);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * menuId is a boxed Long. When it is null, String.valueOf writes the text "null" into the
     * query. page and pageSize are passed straight through as the paging values.
     */
    public void SearchFile(final String fileName, final Long menuId, final int page, final int pageSize) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                try {
                    /**
                     * 搜索文件
                     * @param accessToken
                     * @param fileName     文件名称
                     * @param menuId       文件夹ID
                     * @param page         页数
                     * @param pageSize     每页个数
                     */
                    String url = HSApplication.Cloud + "file/search?";
                    // For fileName "a", menuId 7, page 1 and pageSize 20, the body is
                    // "accessToken=<token>&fileName=a&menuId=7&page=1&pageSize=20".
                    String param = "accessToken=" + accessToken + "&fileName=" + fileName + "&menuId=" + String.valueOf(menuId) + "&page=" + page + "&pageSize=" + pageSize;
                    message.obj = HSApiUtil.Post(url, param);
                    message.what = SEARCH_FILE;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    message.what = SEARCH_FILE;
                    handler.sendMessage(message);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 创建消息
     *
     * @param what 消息类型标识
     * @param obj  消息对象
     */
    private Message responseMsg(int what, Object obj) {
        // Takes a pooled Message and carries a raw object, such as the JSONObject that ADD_MENU
        // forwards, rather than a string.
        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        return message;
    }

    /**
     * Bare form: the outcome itself (OPERATE_SUCCEED or OPERATE_FAILED) is the what, with no
     * payload, so the receiver cannot tell which operation it came from.
     */
    private Message responseMsg(int what) {
        Message message = new Message();
        message.what = what;
        return message;
    }

    /**
     * Tagged form: what keeps the operation code, arg1 holds OPERATE_SUCCEED or OPERATE_FAILED,
     * and info is stored in the data Bundle under the key "EZCloud" for the receiver to read back.
     */
    private Message responseMsg(int what, int result, String info) {
        Message message = new Message();
        message.what = what;
        message.arg1 = result;
        Bundle bundle = new Bundle();
        bundle.putString("EZCloud", info);
        message.setData(bundle);
        return message;
    }

    /**
     * Runs on the looper of the thread that built the helper and receives every worker result. It
     * processes one message at a time, so the shared parse fields are never written by two cases
     * at once.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {


            // Each case follows the same pattern: a null obj means the request failed, JSON parse
            // or missing-key errors land in the JSONException catch, and the string code "200"
            // means success. Codes with no case label are ignored.
            switch (msg.what) {
                case SEARCH_CLOUD_MENU:
                    // Null here means HSApiUtil.Post threw or returned null on the worker thread.
                    if (msg.obj != null) {
                        try {
                            jsonObject = new JSONObject(msg.obj.toString());
                            // getString throws JSONException when a key is missing, which sends
                            // control to the catch. Android's org.json also returns a number as
                            // its string form, so a numeric 200 passes the equals check too.
                            error_code = jsonObject.getString("code");
                            error_msg = jsonObject.getString("msg");
                            if (error_code.equals("200")) {
                                // get("data").toString() serializes whatever "data" holds, whether
                                // object or array, and forwards it as the Bundle string.
                                responseHandler.sendMessage(responseMsg(SEARCH_CLOUD_MENU, OPERATE_SUCCEED, jsonObject.get("data").toString()));
                            } else {
                                responseHandler.sendMessage(responseMsg(SEARCH_CLOUD_MENU, OPERATE_FAILED, error_code + error_msg));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
                            // The exception text becomes the Bundle string, so the caller sees the
                            // parse error itself.
                            responseHandler.sendMessage(responseMsg(SEARCH_CLOUD_MENU, OPERATE_FAILED, e.toString()));
                        }
                    } else {
                        Toast.makeText(context, context.getString(R.string.ezcloud_api_error), Toast.LENGTH_SHORT).show();
                        // The same resource string is both toasted and forwarded, so the caller
                        // receives the localized text.
                        responseHandler.sendMessage(responseMsg(SEARCH_CLOUD_MENU, OPERATE_FAILED, context.getString(R.string.ezcloud_api_error)));
                    }
                    break;
                case ROOT_MENU_INFO:
                    // This case has no else branch, so a null body produces neither a toast nor a
                    // forwarded message.
                    if (msg.obj != null) {
                        try {
                            jsonObject = new JSONObject(msg.obj.toString());
                            error_code = jsonObject.getString("code");
                            error_msg = jsonObject.getString("msg");
                            if (error_code.equals("200")) {
                                // Throws, and so reaches the catch, when "data" is missing or is
                                // not a JSON object.
                                JSONObject _jsonObject = jsonObject.getJSONObject("data");
                                if (_jsonObject.length() > 0) {
                                    // the reads only validate that the root menu carries an id and a name
                                    _jsonObject.getLong("id");
                                    _jsonObject.getString("name");
                                    // Forwards the whole data object as a string, so the receiver
                                    // parses id and name again itself.
                                    responseHandler.sendMessage(responseMsg(ROOT_MENU_INFO, OPERATE_SUCCEED, _jsonObject.toString()));
                                } else {
                                    // An empty data object only shows a toast; the caller receives
                                    // no message.
                                    Toast.makeText(context, context.getString(R.string.ezcloud_api_get_no_data), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                responseHandler.sendMessage(responseMsg(ROOT_MENU_INFO, OPERATE_FAILED, error_code + error_msg));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            responseHandler.sendMessage(responseMsg(ROOT_MENU_INFO, OPERATE_FAILED, e.toString()));
                            Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                // On success the caller gets what = OPERATE_SUCCEED with the new folder's
                // JSONObject in obj. Failures arrive as a bare OPERATE_FAILED.
                case ADD_MENU:
                    if (msg.obj != null) {
                        try {
                            jsonObject = new JSONObject(msg.obj.toString());
                            error_code = jsonObject.getString("code");
                            error_msg = jsonObject.getString("msg");
                            if (error_code.equals("200")) {
                                // The success toast comes before the data check, so an empty
                                // "data" shows both the success toast and the no-data toast and
                                // forwards nothing.
                                Toast.makeText(context, context.getString(R.string.create_folder_success), Toast.LENGTH_SHORT).show();
                                JSONObject _jsonObject = jsonObject.getJSONObject("data");
                                if (_jsonObject.length() > 0) {
                                    responseHandler.sendMessage(responseMsg(OPERATE_SUCCEED, _jsonObject));
                                } else {
                                    Toast.makeText(context, context.getString(R.string.ezcloud_api_get_no_data), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(context, context.getString(R.string.create_folder_fail), Toast.LENGTH_SHORT).show();
                                responseHandler.sendMessage(responseMsg(OPERATE_FAILED));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
                            responseHandler.sendMessage(responseMsg(OPERATE_FAILED));
                        }
                    } else {
                        Toast.makeText(context, context.getString(R.string.ezcloud_api_error), Toast.LENGTH_SHORT).show();
                        responseHandler.sendMessage(responseMsg(OPERATE_FAILED));
                    }
                    break;
                case CHANGE_MENU_NMAE:
                    if (msg.obj != null) {
                        try {
                            jsonObject = new JSONObject(msg.obj.toString());
                            error_code = jsonObject.getString("code");
                            error_msg = jsonObject.getString("msg");
                            if (error_code.equals("200")) {
                                Toast.makeText(context, context.getString(R.string.rename_success), Toast.LENGTH_SHORT).show();
                                // getJSONObject throws if "data" is not an object, so an array or
                                // absent value ends up in the catch and reports OPERATE_FAILED.
                                if (jsonObject.getJSONObject("data").length() > 0) {
                                    responseHandler.sendMessage(responseMsg(OPERATE_SUCCEED));
                                } else {
                                    Toast.makeText(context, context.getString(R.string.ezcloud_api_get_no_data), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(context, context.getString(R.string.rename_fail), Toast.LENGTH_SHORT).show();
                                responseHandler.sendMessage(responseMsg(OPERATE_FAILED));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
                            responseHandler.sendMessage(responseMsg(OPERATE_FAILED));
                        }
                    } else {
                        Toast.makeText(context, context.getString(R.string.ezcloud_api_error), Toast.LENGTH_SHORT).show();
                        responseHandler.sendMessage(responseMsg(OPERATE_FAILED));
                    }
                    break;
                // Success forwards a bare OPERATE_SUCCEED. A server-side failure uses the tagged
                // form with MOVE_MENU_FILE and code+msg, while a parse error uses the bare
                // OPERATE_FAILED.
                case MOVE_MENU_FILE:
                    if (msg.obj != null) {
                        try {
                            jsonObject = new JSONObject(msg.obj.toString());
                            error_code = jsonObject.getString("code");
                            error_msg = jsonObject.getString("msg");
                            if (error_code.equals("200")) {
                                Toast.makeText(context, context.getString(R.string.move_success), Toast.LENGTH_SHORT).show();
                                responseHandler.sendMessage(responseMsg(OPERATE_SUCCEED));
                            } else {
                                Toast.makeText(context, context.getString(R.string.move_fail), Toast.LENGTH_SHORT).show();
                                responseHandler.sendMessage(responseMsg(MOVE_MENU_FILE, OPERATE_FAILED, error_code + error_msg));
                            }
                        } catch (JSONException e) {
                            Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
                            responseHandler.sendMessage(responseMsg(OPERATE_FAILED));
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(context, context.getString(R.string.ezcloud_api_error), Toast.LENGTH_SHORT).show();
                        responseHandler.sendMessage(responseMsg(OPERATE_FAILED));
                    }
                    break;
                // Apart from a null body, this case shows no toasts: both server failure and parse
                // failure forward only a bare OPERATE_FAILED.
                case COPY_MENU_FILE:
                    if (msg.obj != null) {
                        try {
                            jsonObject = new JSONObject(msg.obj.toString());
                            error_code = jsonObject.getString("code");
                            error_msg = jsonObject.getString("msg");
                            if (error_code.equals("200")) {
                                responseHandler.sendMessage(responseMsg(OPERATE_SUCCEED));
                            } else {
                                responseHandler.sendMessage(responseMsg(OPERATE_FAILED));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            responseHandler.sendMessage(responseMsg(OPERATE_FAILED));
                        }
                    } else {
                        Toast.makeText(context, context.getString(R.string.ezcloud_api_error), Toast.LENGTH_SHORT).show();
                        responseHandler.sendMessage(responseMsg(OPERATE_FAILED));
                    }
                    break;
                // Success and parse failure use the bare form; a server failure uses the tagged
                // form with DELETE_MENU and code+msg in the Bundle.
                case DELETE_MENU:
                    if (msg.obj != null) {
                        try {
                            jsonObject = new JSONObject(msg.obj.toString());
                            error_code = jsonObject.getString("code");
                            error_msg = jsonObject.getString("msg");
                            if (error_code.equals("200")) {
                                Toast.makeText(context, context.getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                                responseHandler.sendMessage(responseMsg(OPERATE_SUCCEED));
                            } else {
                                Toast.makeText(context, context.getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
                                responseHandler.sendMessage(responseMsg(DELETE_MENU, OPERATE_FAILED, error_code + error_msg));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
                            responseHandler.sendMessage(responseMsg(OPERATE_FAILED));
                        }
                    } else {
                        Toast.makeText(context, context.getString(R.string.ezcloud_api_error), Toast.LENGTH_SHORT).show();
                        responseHandler.sendMessage(responseMsg(OPERATE_FAILED));
                    }
                    break;
                case GET_UPLOAD_URL:
                    // A null body only shows a toast and leaves this case, so the caller receives
                    // no message.
                    if (msg.obj == null) {
                        Toast.makeText(context, context.getString(R.string.ezcloud_api_error), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    try {
                        jsonObject = new JSONObject(msg.obj.toString());
                        error_code = jsonObject.getString("code");
                        error_msg = jsonObject.getString("msg");
                        if (error_code.equals("200")) {
                            // Each array element is one upload slot holding "extJson", "postUrl",
                            // "fields" and "headers".
                            data = jsonObject.getJSONArray("data");
                            Map<String, Object> params = new HashMap<String, Object>();
                            Map<String, Object> headers = new HashMap<String, Object>();
                            if (data.length() > 0) {
                                for (int i = 0; i < data.length(); i++) {
                                    // The inner catch covers only this element, so an entry
                                    // missing any key is skipped and the loop moves on to the next
                                    // slot.
                                    try {
                                        String extJson = data.getJSONObject(i).getString("extJson");
                                        String postUrl = data.getJSONObject(i).getString("postUrl");
                                        JSONObject jsonObject = data.getJSONObject(i).getJSONObject("fields");
                                        // The server returns the file id under the key "x:fileid".
                                        // It is read as a string and later sent as the fileId
                                        // argument.
                                        String fileId = jsonObject.getString("x:fileid");
                                        String callback = jsonObject.getString("callback");
                                        String OSSAccessKeyId = jsonObject.getString("OSSAccessKeyId");
                                        String success_action_status = jsonObject.getString("success_action_status");
                                        String policy = jsonObject.getString("policy");
                                        String Signature = jsonObject.getString("Signature");
                                        String key = jsonObject.getString("key");
                                        params.put("fileId", fileId);
                                        params.put("callback", callback);
                                        params.put("OSSAccessKeyId", OSSAccessKeyId);
                                        params.put("success_action_status", success_action_status);
                                        params.put("policy", policy);
                                        params.put("Signature", Signature);
                                        params.put("key", key);
                                        // The headers value is read only to require its presence;
                                        // a missing "headers" key throws and skips this entry.
                                        data.getJSONObject(i).getString("headers");
                                        // OPERATE_SUCCEED is sent once per valid entry, and before
                                        // the upload thread starts, so it marks receipt of the
                                        // slot rather than completion of the upload.
                                        responseHandler.sendMessage(responseMsg(OPERATE_SUCCEED));
                                        // Uses the file stored by setFile for every slot. A null
                                        // file would throw a NullPointerException here, which the
                                        // JSONException catches do not handle.
                                        File file = getFile();
                                        String fileName = file.getName();
                                        // Takes the text after the last dot and lowercases it:
                                        // "clip.MP4" gives index 4, substring(5) = "MP4", then
                                        // "mp4". A name with no dot gives lastIndexOf -1, so the
                                        // whole name is used.
                                        String fileStyle = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
                                        // file type: 0 none, 1 video, 2 image; child type codes as listed in UploadFile
                                        int fileType = 0;
                                        int fileChildType = 0;
                                        // The video/image decision comes from the type resource.
                                        // The switch only refines the child code, so a video
                                        // extension missing from the switch keeps child type 0 but
                                        // still gets fileType 1.
                                        if (HSApplication.getInstance().getTypeResource().isVideoFile(fileStyle)) {
                                            switch (fileStyle) {
                                                case "mp4":
                                                    fileChildType = 1002;
                                                    break;
                                                case "avi":
                                                    fileChildType = 1003;
                                                    break;
                                                case "mov":
                                                    fileChildType = 1004;
                                                    break;
                                                case "3gp":
                                                    fileChildType = 1005;
                                                    break;
                                                case "mkv":
                                                    fileChildType = 1006;
                                                    break;
                                                case "wmv":
                                                    fileChildType = 1007;
                                                    break;
                                            }
                                            fileType = 1;
                                        } else if (HSApplication.getInstance().getTypeResource().isImageFile(fileStyle)) {
                                            // An extension accepted by neither check stays at type
                                            // 0 and child 0.
                                            fileType = 2;
                                            switch (fileStyle) {
                                                case "jpeg":
                                                    fileChildType = 2002;
                                                    break;
                                                case "jpg":
                                                    fileChildType = 2003;
                                                    break;
                                                case "gif":
                                                    fileChildType = 2004;
                                                    break;
                                                case "png":
                                                    fileChildType = 2005;
                                                    break;
                                                case "bmp":
                                                    fileChildType = 2006;
                                                    break;
                                            }
                                        }
                                        String _fileName = fileName;
                                        int _fileType = fileType;
                                        int _fileChildType = fileChildType;
                                        String _extJson = extJson;
                                        String _fileId = fileId;
                                        String _OSSAccessKeyId = OSSAccessKeyId;
                                        String _callback = callback;
                                        String _success_action_status = success_action_status;
                                        String _policy = policy;
                                        String _Signature = Signature;
                                        String _key = key;
                                        String _postUrl = postUrl;
                                        // Each call starts its own thread, so several slots lead
                                        // to parallel UploadFile runs for the same file, each with
                                        // its own signed fields.
                                        UploadFile(file, _postUrl, _fileName, _fileType, _fileChildType, crypt, _extJson, _fileId, _OSSAccessKeyId, _callback, _success_action_status, _policy, _Signature, _key);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                Toast.makeText(context, context.getString(R.string.ezcloud_api_get_no_data), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // The caller gets a GET_UPLOAD_URL message with arg1 = OPERATE_FAILED
                            // and code+msg in the Bundle.
                            responseHandler.sendMessage(responseMsg(GET_UPLOAD_URL, OPERATE_FAILED, error_code + error_msg));
                        }
                    } catch (JSONException e) {
                        // A parse failure of the outer body is only logged; no toast and no
                        // message reach the caller.
                        e.printStackTrace();
                    }
                    break;
                // Parses an UPLOAD_FILE message like the other cases: success forwards a bare
                // OPERATE_SUCCEED and a server error forwards the tagged UPLOAD_FILE form.
                case UPLOAD_FILE:
                    if (msg.obj != null) {
                        try {
                            jsonObject = new JSONObject(msg.obj.toString());
                            error_code = jsonObject.getString("code");
                            error_msg = jsonObject.getString("msg");
                            if (error_code.equals("200")) {
                                responseHandler.sendMessage(responseMsg(OPERATE_SUCCEED));
                            } else {
                                responseHandler.sendMessage(responseMsg(UPLOAD_FILE, OPERATE_FAILED, error_code + error_msg));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, context.getString(R.string.ezcloud_api_error), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case GET_DOWNLOAD_URL:
                    if (msg.obj != null) {
                        try {
                            jsonObject = new JSONObject(msg.obj.toString());
                            error_code = jsonObject.getString("code");
                            error_msg = jsonObject.getString("msg");
                            if (error_code.equals("200")) {
                                // Each element must be an object with a "fileUrl" string.
                                data = jsonObject.getJSONArray("data");
                                if (data.length() > 0) {
                                    // Sends one message per entry, so two returned entries give
                                    // the caller two GET_DOWNLOAD_URL messages, each with arg1 101
                                    // and one URL in the Bundle. An empty array sends nothing.
                                    for (int i = 0; i < data.length(); i++) {
                                        // A bad element throws out of the loop into the catch, so
                                        // URLs already forwarded stay sent and the remaining ones
                                        // are dropped.
                                        String fileUrl = data.getJSONObject(i).getString("fileUrl");
                                        responseHandler.sendMessage(responseMsg(GET_DOWNLOAD_URL, OPERATE_SUCCEED, fileUrl));
                                    }
                                }
                            } else {
                                responseHandler.sendMessage(responseMsg(GET_DOWNLOAD_URL, OPERATE_FAILED, error_code + error_msg));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, context.getString(R.string.ezcloud_api_error), Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Same shape as the move case: a bare form on success or parse error, and the
                // tagged CHANGE_FILE_NAME form with code+msg on server failure.
                case CHANGE_FILE_NAME:
                    if (msg.obj != null) {
                        try {
                            jsonObject = new JSONObject(msg.obj.toString());
                            error_code = jsonObject.getString("code");
                            error_msg = jsonObject.getString("msg");
                            if (error_code.equals("200")) {
                                Toast.makeText(context, context.getString(R.string.rename_success), Toast.LENGTH_SHORT).show();
                                responseHandler.sendMessage(responseMsg(OPERATE_SUCCEED));
                            } else {
                                Toast.makeText(context, context.getString(R.string.rename_fail), Toast.LENGTH_SHORT).show();
                                responseHandler.sendMessage(responseMsg(CHANGE_FILE_NAME, OPERATE_FAILED, error_code + error_msg));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
                            responseHandler.sendMessage(responseMsg(OPERATE_FAILED));
                        }
                    } else {
                        Toast.makeText(context, context.getString(R.string.ezcloud_api_error), Toast.LENGTH_SHORT).show();
                        responseHandler.sendMessage(responseMsg(OPERATE_FAILED));
                    }
                    break;
                // Every outcome is forwarded in the bare form, so the caller only learns success
                // or failure, not the server's code.
                case DELETE_FILE:
                    if (msg.obj != null) {
                        try {
                            jsonObject = new JSONObject(msg.obj.toString());
                            error_code = jsonObject.getString("code");
                            error_msg = jsonObject.getString("msg");
                            if (error_code.equals("200")) {
                                Toast.makeText(context, context.getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                                responseHandler.sendMessage(responseMsg(OPERATE_SUCCEED));
                            } else {
                                Toast.makeText(context, context.getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
                                responseHandler.sendMessage(responseMsg(OPERATE_FAILED));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
                            responseHandler.sendMessage(responseMsg(OPERATE_FAILED));
                        }
                    } else {
                        Toast.makeText(context, context.getString(R.string.ezcloud_api_error), Toast.LENGTH_SHORT).show();
                        responseHandler.sendMessage(responseMsg(OPERATE_FAILED));
                    }
                    break;
                case SEARCH_FILE:
                    if (msg.obj != null) {
                        try {
                            jsonObject = new JSONObject(msg.obj.toString());
                            error_code = jsonObject.getString("code");
                            error_msg = jsonObject.getString("msg");
                            if (error_code.equals("200")) {
                                // Unlike SEARCH_CLOUD_MENU, this case requires "data" to be an
                                // array; an object there throws into the catch.
                                data = jsonObject.getJSONArray("data");
                                if (data.length() > 0) {
                                    // The whole result array is forwarded as one JSON string for
                                    // the caller to parse.
                                    responseHandler.sendMessage(responseMsg(SEARCH_FILE, OPERATE_SUCCEED, data.toString()));
                                } else {
                                    // No matches only shows a toast; the caller receives no
                                    // message, so it must not wait on one for an empty search.
                                    Toast.makeText(context, context.getString(R.string.ezcloud_api_get_no_data), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                responseHandler.sendMessage(responseMsg(SEARCH_FILE, OPERATE_FAILED, error_code + error_msg));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, context.getString(R.string.ezcloud_api_error), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };
}
