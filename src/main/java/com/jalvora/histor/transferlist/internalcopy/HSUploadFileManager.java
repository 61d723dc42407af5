/*
 * Looks up the upload disks and default upload path on the current H100 or W100 device through its
 * HTTP gateway, and builds the upload-type pop menu. Each request method reads a token and gateway
 * address, then sends one GET. Its callback refreshes the shared `paths` list or the static path
 * fields in HSApplication, then posts a String event on the default EventBus. A disk query should
 * finish before getDefaultUploadPath, setDefaultUploadPath or startUploadFile run, because they
 * all read the mounted paths it leaves in `paths`. The upload path chosen for each device is
 * cached in `pathMap`, so the next lookup starts from it.
 */
package com.jalvora.histor.transferlist.internalcopy;

import static com.jalvora.histor.filesmodel.HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH;
import static com.jalvora.histor.filesmodel.HSApplication.DEFALUT_UPLOAD_PATH;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSDiskList;
import com.jalvora.histor.bean.h100.HSH100DiskList;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.response.GsonResponseHandler;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.activities.HSLocalFileActivity;
import com.jalvora.histor.ui.activities.h100.UploadAlbumsActivity;
import com.jalvora.histor.ui.view.UploadSpringPop.PopMenu;
import com.jalvora.histor.ui.view.UploadSpringPop.PopMenuItem;
import com.jalvora.histor.ui.view.UploadSpringPop.PopMenuItemListener;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.StoreageHelper;
import com.jalvora.histor.utils.StringUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class HSUploadFileManager {
    /**
     * String events posted on the default EventBus; subscribers receive the String itself, so
     * these text values are what they must match.
     */
    public static final String VALUE_DISK_NOT_EXIST = "VALUE_DISK_NOT_EXIST";
    public static final String VALUE_DISK_EXIST = "VALUE_DISK_EXIST";
    public static final String VALUE_W100_DISK_EXIST = "VALUE_W100_DISK_EXIST";
    public static final String GET_DEFALUT_PATH_SUCCESS = "GET_DEFALUT_PATH_SUCCESS";
    public static final String GET_W100_DEFALUT_PATH_SUCCESS = "GET_W100_DEFALUT_PATH_SUCCESS";
    public static final String CHANGE_DEFALUT_PATH_SUCCESS = "CHANGE_DEFALUT_PATH_SUCCESS";
    /**
     * Created lazily by getInstance; every method here reaches shared state through this one
     * instance.
     */
    private static HSUploadFileManager mInstance;
    /**
     * Mounted disk paths from the most recent successful quota response. Each quota success
     * handler clears it first, so it never mixes two responses. The default-disk selection reads
     * it, and startUploadFile refuses to open the menu while it is empty.
     */
    private List<String> paths = new ArrayList<>();
    public static boolean isH100Upload = true;
    public static boolean isFromUpload = false;
    /**
     * Cleared when getH100AvalueDisk starts and when the silent H100 quota call succeeds; set only
     * when the silent H100 call fails. While true, startUploadFile shows a network toast instead
     * of the menu.
     */
    public static boolean netWorkError = false;
    /**
     * Cached upload path for each device, keyed by HSDeviceInfo.CURRENT_SN for H100 and by the
     * literal "W100" for W100. It is read back into CHOOSE_DEFALUT_UPLOAD_PATH before the next
     * lookup.
     */
    public static HashMap<String, String> pathMap = new HashMap<>();
    /**
     * Bd upload path for each key, written by changeBdUploadPath and read by getBdUploadPath.
     */
    public static HashMap<String, String> pathBdMap = new HashMap<>();
    public static final String SHOW_LOADING = "SHOW_LOADING";
    //W100的access_token
    private String w100AccessToken;
    /**
     * Token and gateway are re-read at the start of every request method and overwritten there, so
     * they hold the values of the latest call, not of any callback still pending.
     */
    private String mH100AccessToken;
    private String mSaveGateway;
    /**
     * Returned by getBdUploadPath when no path has been stored for the key.
     */
    public static final String BD_DEFAULT_UPLOAD_PATH = "/来自：示例应用";
    public static final int RESULT_CHOOSE_PATH = 33;
    public static final int RESULT_ENSURE_UPLOAD = 34;
    //上传百度网盘的临时存储的路径
    public static String BD_TEMP_UPLOAD_PATH = "";

    /**
     * Synchronized so two threads calling at once cannot each create an instance.
     */
    public static synchronized HSUploadFileManager getInstance() {
        if (mInstance == null) {
            mInstance = new HSUploadFileManager();
        }
        return mInstance;
    }

    /**
     * 判断H100是否有可用磁盘
     */
    public void getH100AvalueDisk(Context context) {
        // Reset before the request so an earlier failure of the silent query does not keep
        // blocking startUploadFile; this method's own failure handler leaves the flag false.
        netWorkError = false;
        mH100AccessToken = ToolUtils.getH100Token();
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        // With no gateway address no request is sent, so no event is posted and `paths` keeps its
        // old contents.
        if (null != mSaveGateway && mSaveGateway.length() > 0) {
            Map<String, String> params = new HashMap<>();
            params.put("access_token", mH100AccessToken);
            params.put("action", "get_space");
            // GET {gateway}/rest/1.0/quota with action get_space; the Gson handler parses the body
            // into HSH100DiskList before onSuccess runs.
            HSH100OKHttp.getInstance().get(mSaveGateway + "/rest/1.0/quota", params, new GsonResponseHandler<HSH100DiskList>() {
                @Override
                public void onSuccess(int statusCode, HSH100DiskList result) {
                    // Cleared before the list is read, so a response with no mounted disk leaves
                    // `paths` empty and startUploadFile will refuse.
                    paths.clear();
                    List<HSH100DiskList.DiskListBean> disk_list = result.getDisk_list();
                    StringUtil.initRootPath(disk_list);
                    if (null == disk_list || disk_list.size() < 1) {//服务器异常或磁盘不可用
                        EventBus.getDefault().post(VALUE_DISK_NOT_EXIST);
                        ToastUtil.showShortToast(R.string.no_available_upload_disk);
                    } else if (disk_list.size() > 0) {
                        // j counts mounted disks, and VALUE_DISK_EXIST is posted only for the
                        // first one. Example: statuses [mounted, unmounted, mounted] give two
                        // paths, j = 2 and one event.
                        int j = 0;
                        for (int i = 0; i < disk_list.size(); i++) {
                            if ((disk_list.get(i).getStatus()).equals("mounted")) {
                                paths.add(disk_list.get(i).getDisk_path());
                                if (j < 1) {
                                    EventBus.getDefault().post(VALUE_DISK_EXIST);
                                }
                                j++;
                            }
                        }
                        // The list was not empty but no disk reported "mounted", which is treated
                        // the same as an empty list.
                        if (j == 0) {//服务器异常或磁盘不可用
                            EventBus.getDefault().post(VALUE_DISK_NOT_EXIST);
                            ToastUtil.showShortToast(R.string.no_available_upload_disk);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    // The old `paths` list is kept on failure; only the not-exist event and a
                    // network toast are produced.
                    EventBus.getDefault().post(VALUE_DISK_NOT_EXIST);
                    ToastUtil.showShortToast(R.string.network_anomaly);
                }
            });
        }
    }

    /**
     * 判断H100是否有可用磁盘，跟上面方法不同的是判断成功后不会弹框提示可用磁盘
     */
    public void getH100AvalueDiskNoTip(Context context) {
        mH100AccessToken = ToolUtils.getH100Token();
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (null != mSaveGateway && mSaveGateway.length() > 0) {
            Map<String, String> params = new HashMap<>();
            params.put("access_token", mH100AccessToken);
            params.put("action", "get_space");
            HSH100OKHttp.getInstance().get(mSaveGateway + "/rest/1.0/quota", params, new GsonResponseHandler<HSH100DiskList>() {
                @Override
                public void onSuccess(int statusCode, HSH100DiskList result) {
                    // Only a successful response clears the flag here, so a later success undoes
                    // an earlier failure.
                    netWorkError = false;
                    paths.clear();
                    List<HSH100DiskList.DiskListBean> disk_list = result.getDisk_list();
                    StringUtil.initRootPath(disk_list);
                    if (disk_list != null && disk_list.size() > 0) {
                        if (disk_list.size() > 0) {
                            for (int i = 0; i < disk_list.size(); i++) {
                                if ((disk_list.get(i).getStatus()).equals("mounted")) {
                                    paths.add(disk_list.get(i).getDisk_path());
                                }
                            }
                        }
                    }
                    // Adds one for each mounted disk whose type is disk_a or disk_a1, and one for
                    // each mounted disk_b or disk_b1. Example: disk_a mounted and disk_b1
                    // unmounted give count 1, so the stored flag is false.
                    int count = 0;
                    if (disk_list != null && disk_list.size() > 0) {
                        for (int i = 0; i < disk_list.size(); i++) {
                            String disk_type = disk_list.get(i).getDisk_type();
                            String status = disk_list.get(i).getStatus();
                            if ((disk_type.equals("disk_a") || disk_type.equals("disk_a1")) && status.equals("mounted")) {
                                count++;
                            }
                            if ((disk_type.equals("disk_b") || disk_type.equals("disk_b1")) && status.equals("mounted")) {
                                count++;
                            }
                        }
                    }
                    // Saved under "H100ProtectIsDoubleDisk" as a boolean: true when count reaches
                    // 2, false otherwise.
                    if (count < 2) {
                        SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "H100ProtectIsDoubleDisk", false);
                    } else {
                        SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "H100ProtectIsDoubleDisk", true);
                    }

                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    // Makes the next startUploadFile show the network toast and return null.
                    netWorkError = true;
                }
            });
        }
    }

    /**
     * 获取H100默认上传路径
     * @param context
     */
    public void getDefaultUploadPath(final Context context) {
        // Starts from this device's cached choice, so the emptiness check below sees it and
        // verifies it instead of replacing it.
        if (pathMap.containsKey(HSDeviceInfo.CURRENT_SN)){
            CHOOSE_DEFALUT_UPLOAD_PATH = pathMap.get(HSDeviceInfo.CURRENT_SN);
        }
        mH100AccessToken = ToolUtils.getH100Token();
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (null != mSaveGateway && mSaveGateway.length() > 0) {
            Map<String, String> params = new HashMap<>();
            params.put("access_token", mH100AccessToken);
            params.put("action", "get_default_disk");
            // GET {gateway}/rest/1.1/config with action get_default_disk; the answer is an integer
            // default_disk.
            HSH100OKHttp.getInstance().get(mSaveGateway + "/rest/1.1/config", params, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    try {
                        // 1 prefers a path containing disk_a and 2 prefers disk_b, falling back to
                        // the other disk. Example with value 1 and paths [".../disk_b1",
                        // ".../disk_a"]: i = 0 sets the disk_b1 path without breaking, then i = 1
                        // finds disk_a, sets it and breaks. Any other value leaves
                        // DEFALUT_UPLOAD_PATH unchanged.
                        int default_disk = response.getInt("default_disk");
                        if (default_disk == 1) {
                            for (int i = 0; i < paths.size(); i++) {
                                if (paths.get(i).contains("disk_a")) {
                                    DEFALUT_UPLOAD_PATH = paths.get(i);
                                    break;
                                } else if (paths.get(i).contains("disk_b")) {
                                    DEFALUT_UPLOAD_PATH = paths.get(i);
                                }
                            }
                        } else if (default_disk == 2) {
                            for (int i = 0; i < paths.size(); i++) {
                                if (paths.get(i).contains("disk_b")) {
                                    DEFALUT_UPLOAD_PATH = paths.get(i);
                                    break;
                                } else if (paths.get(i).contains("disk_a")) {
                                    DEFALUT_UPLOAD_PATH = paths.get(i);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // With no chosen path yet, it takes the default disk path, or the "select
                    // upload path" text when there is none, then posts and caches it. A path
                    // already chosen is handed to judgeH100UploadPathExist, which posts and caches
                    // after checking it on the device.
                    if (CHOOSE_DEFALUT_UPLOAD_PATH.equals("")) {
                        if (DEFALUT_UPLOAD_PATH.equals("")) {
                            CHOOSE_DEFALUT_UPLOAD_PATH = context.getString(R.string.select_upload_path);
                        } else {
                            CHOOSE_DEFALUT_UPLOAD_PATH = DEFALUT_UPLOAD_PATH;
                        }
                        EventBus.getDefault().post(GET_DEFALUT_PATH_SUCCESS);
                        //保存路径
                        pathMap.put(HSDeviceInfo.CURRENT_SN,CHOOSE_DEFALUT_UPLOAD_PATH);
                    } else {
                        HSUploadFileManager.getInstance().judgeH100UploadPathExist(context, CHOOSE_DEFALUT_UPLOAD_PATH);
                    }
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    // On failure the choice falls back to the placeholder text, whatever was
                    // cached before.
                    CHOOSE_DEFALUT_UPLOAD_PATH = context.getString(R.string.select_upload_path);
                    EventBus.getDefault().post(GET_DEFALUT_PATH_SUCCESS);
                    //保存路径
                    pathMap.put(HSDeviceInfo.CURRENT_SN,CHOOSE_DEFALUT_UPLOAD_PATH);
                }
            });
        }
    }

    /**
     * 判断H100上传路径是否存在
     *
     * @param path 路径
     */
    public void judgeH100UploadPathExist(final Context context, String path) {
        mH100AccessToken = ToolUtils.getH100Token();
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (null != mSaveGateway && mSaveGateway.length() > 0) {
            String pathString = "";
            try {
                // The path is URL-encoded before it goes into the query map; UTF-8 is a charset
                // every Java platform must support, so the catch keeps pathString as "" only in
                // theory.
                pathString = URLEncoder.encode(path, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            Map<String, String> params = new HashMap<>();
            params.put("access_token", mH100AccessToken);
            params.put("action", "get_info");
            params.put("path", pathString);
            // GET {gateway}/rest/1.0/file with action get_info; the response's "path" field shows
            // whether the device found the file.
            HSH100OKHttp.getInstance().get(mSaveGateway + "/rest/1.0/file", params, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    try {
                        // A null or empty "path" means the chosen path no longer exists, so it is
                        // replaced by the default disk path or the placeholder. An existing path
                        // keeps the current choice, and the event is posted either way.
                        if (response.isNull("path") || response.getString("path").equals("")) {
                            if (DEFALUT_UPLOAD_PATH.equals("")) {
                                CHOOSE_DEFALUT_UPLOAD_PATH = context.getString(R.string.select_upload_path);
                            } else {
                                CHOOSE_DEFALUT_UPLOAD_PATH = DEFALUT_UPLOAD_PATH;
                            }
                        }
                        EventBus.getDefault().post(GET_DEFALUT_PATH_SUCCESS);
                        //保存路径
                        pathMap.put(HSDeviceInfo.CURRENT_SN,CHOOSE_DEFALUT_UPLOAD_PATH);
                    } catch (JSONException e) {
                        // A JSONException skips the event and the cache update, so listeners get
                        // no answer for this call.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    // The choice is replaced by the placeholder text on failure, then cached and
                    // announced like a success.
                    CHOOSE_DEFALUT_UPLOAD_PATH = context.getString(R.string.select_upload_path);
                    //保存路径
                    pathMap.put(HSDeviceInfo.CURRENT_SN,CHOOSE_DEFALUT_UPLOAD_PATH);
                    EventBus.getDefault().post(GET_DEFALUT_PATH_SUCCESS);
                }
            });
        }
    }

    /**
     * 设置H100默认上传路径
     *
     * @param context
     * @param diskSer 1：A盘优先；2：B盘优先
     */
    public void setDefaultUploadPath(final Context context, final int diskSer) {
        mH100AccessToken = ToolUtils.getH100Token();
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (null != mSaveGateway && mSaveGateway.length() > 0) {
            Map<String, String> params = new HashMap<>();
            params.put("access_token", mH100AccessToken);
            params.put("action", "set_default_disk");
            // diskSer is sent as its decimal string, for example "2".
            params.put("default_disk", diskSer + "");
            HSH100OKHttp.getInstance().get(mSaveGateway + "/rest/1.1/config", params, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    // After the device accepts the change, DEFALUT_UPLOAD_PATH is recomputed from
                    // `paths` with the same preference rule getDefaultUploadPath uses.
                    // CHOOSE_DEFALUT_UPLOAD_PATH is not touched here.
                    if (diskSer == 1) {
                        for (int i = 0; i < paths.size(); i++) {
                            if (paths.get(i).contains("disk_a")) {
                                DEFALUT_UPLOAD_PATH = paths.get(i);
                                break;
                            } else if (paths.get(i).contains("disk_b")) {
                                DEFALUT_UPLOAD_PATH = paths.get(i);
                            }
                        }
                    } else if (diskSer == 2) {
                        for (int i = 0; i < paths.size(); i++) {
                            if (paths.get(i).contains("disk_b")) {
                                DEFALUT_UPLOAD_PATH = paths.get(i);
                                break;
                            } else if (paths.get(i).contains("disk_a")) {
                                DEFALUT_UPLOAD_PATH = paths.get(i);
                            }
                        }
                    }
                    EventBus.getDefault().post(CHANGE_DEFALUT_PATH_SUCCESS);
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    // On failure only a toast is shown: no event is posted and DEFALUT_UPLOAD_PATH
                    // keeps its previous value.
                    ToastUtil.showShortToast(R.string.change_default_upload_fail);
                }
            });
        }
    }

    /**
     * 判断W100上传路径是否存在
     *
     * @param context
     */
    public void judgeW100UploadPathExist(final Context context) {
        // Checks the current choice; the W100 token and gateway come from SharedPreferences, and
        // the request goes through HSOkHttp, not HSH100OKHttp.
        String path = CHOOSE_DEFALUT_UPLOAD_PATH;
        w100AccessToken = (String) SharedPreferencesUtil.getParam(context, "w100AccessToken", "");
        mSaveGateway = (String) SharedPreferencesUtil.getParam(context, "saveGateway", "");
        if (null != mSaveGateway && mSaveGateway.length() > 0) {
            String pathString = "";
            try {
                pathString = URLEncoder.encode(path, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            Map<String, String> params = new HashMap<>();
            params.put("access_token", w100AccessToken);
            params.put("action", "get_info");
            params.put("path", pathString);
            HSOkHttp.getInstance().get(mSaveGateway + "/rest/1.0/file", params, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    try {
                        // Unlike the H100 check there is no fallback to DEFALUT_UPLOAD_PATH: a
                        // missing path goes straight to the placeholder text.
                        if (response.isNull("path") || response.getString("path").equals("")) {
                            CHOOSE_DEFALUT_UPLOAD_PATH = context.getString(R.string.select_upload_path);
                        }
                        EventBus.getDefault().post(GET_W100_DEFALUT_PATH_SUCCESS);
                        // W100 choices are cached under the fixed key "W100", not under a serial
                        // number.
                        pathMap.put("W100",CHOOSE_DEFALUT_UPLOAD_PATH);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    CHOOSE_DEFALUT_UPLOAD_PATH = context.getString(R.string.select_upload_path);
                    EventBus.getDefault().post(GET_W100_DEFALUT_PATH_SUCCESS);
                    pathMap.put("W100",CHOOSE_DEFALUT_UPLOAD_PATH);
                }
            });
        }
    }

    /**
     * 获取w100可用磁盘
     */
    public void getW100AvalueDisk(Context context) {
        // Restores the cached W100 choice before the request, so the cache write after success
        // stores it back unchanged.
        if (pathMap.containsKey("W100")){
            CHOOSE_DEFALUT_UPLOAD_PATH=pathMap.get("W100");
        }
        w100AccessToken = (String) SharedPreferencesUtil.getParam(context, "w100AccessToken", "");
        mSaveGateway = (String) SharedPreferencesUtil.getParam(context, "saveGateway", "");
        if (null != mSaveGateway && mSaveGateway.length() > 0) {
            Map<String, String> params = new HashMap<>();
            params.put("access_token", w100AccessToken);
            params.put("action", "get_space");
            HSOkHttp.getInstance().get(mSaveGateway + "/rest/1.0/quota", params, new GsonResponseHandler<HSDiskList>() {
                @Override
                public void onSuccess(int statusCode, HSDiskList result) {
                    paths.clear();
                    List<HSDiskList.DiskListBean> disk_list = result.getDisk_list();
                    if (null == disk_list || disk_list.size() < 1) {
                        EventBus.getDefault().post(VALUE_DISK_NOT_EXIST);
                        ToastUtil.showShortToast(R.string.no_available_upload_disk);
                    } else if (disk_list.size() > 0) {
                        int j = 0;
                        for (int i = 0; i < disk_list.size(); i++) {
                            if ((disk_list.get(i).getStatus()).equals("mounted")) {
                                paths.add(disk_list.get(i).getDisk_path());
                                if (j < 1) {
                                    // Posts VALUE_W100_DISK_EXIST for the first mounted disk. The
                                    // not-exist event is the same String the H100 path uses.
                                    EventBus.getDefault().post(VALUE_W100_DISK_EXIST);
                                }
                                j++;
                            }
                        }
                        if (j == 0) {
                            EventBus.getDefault().post(VALUE_DISK_NOT_EXIST);
                            ToastUtil.showShortToast(R.string.no_available_upload_disk);
                        }

                    }
                    // Runs after every successful response, even one with no mounted disk, and
                    // re-caches the current choice.
                    pathMap.put("W100",CHOOSE_DEFALUT_UPLOAD_PATH);
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    EventBus.getDefault().post(VALUE_DISK_NOT_EXIST);
                    ToastUtil.showShortToast(R.string.network_anomaly);//网络异常
                }
            });
        }
    }

    /**
     * 判断W100是否有可用磁盘，跟上面方法不同的是判断成功后不会弹框提示可用磁盘
     */
    public void getW100AvalueDiskNoTip(Context context) {
        w100AccessToken = (String) SharedPreferencesUtil.getParam(context, "w100AccessToken", "");
        mSaveGateway = (String) SharedPreferencesUtil.getParam(context, "saveGateway", "");
        if (null != mSaveGateway && mSaveGateway.length() > 0) {
            Map<String, String> params = new HashMap<>();
            params.put("access_token", w100AccessToken);
            params.put("action", "get_space");
            HSOkHttp.getInstance().get(mSaveGateway + "/rest/1.0/quota", params, new GsonResponseHandler<HSDiskList>() {
                @Override
                public void onSuccess(int statusCode, HSDiskList result) {
                    // No event, toast or flag change: this only refills `paths`. Its failure
                    // handler is empty, so a failed call leaves `paths` and netWorkError as they
                    // were.
                    paths.clear();
                    List<HSDiskList.DiskListBean> disk_list = result.getDisk_list();
                    if (disk_list != null && disk_list.size() > 0) {
                        for (int i = 0; i < disk_list.size(); i++) {
                            if ((disk_list.get(i).getStatus()).equals("mounted")) {
                                paths.add(disk_list.get(i).getDisk_path());
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {

                }
            });
        }
    }

    /**
     * Returns null without showing anything on a network error, with no mounted paths, while the
     * passed-in menu is still showing, or when the activity is gone. Otherwise it returns the
     * shown menu, which the caller can pass back as mUploadPopMenu next time to avoid a second
     * menu.
     */
    public PopMenu startUploadFile(final Activity activity, final PopMenu mUploadPopMenu, final ArrayList<Integer> mDeiviceList, int CURRENT_MAIN_DEVICE) {
        if (netWorkError) {
            ToastUtil.showShortToast(R.string.network_anomaly);
            return null;
        } else if (paths.size() <= 0) {
            ToastUtil.showShortToast(R.string.no_available_upload_disk);
            return null;
        } else {
            if (mUploadPopMenu!=null&&mUploadPopMenu.isShowing()){
                return null;
            }
            if (null!=activity&&!activity.isDestroyed()&&!activity.isFinishing()){
                PopMenu.Builder builder = new PopMenu.Builder().attachToActivity(activity);
                // Four fixed items at positions 0–3: image, video, music, document. A fifth "all"
                // item may be added below at position 4.
                builder.tension(30).friction(6.5)     //张力和摩擦力
                        .addMenuItem(new PopMenuItem(activity.getString(R.string.img), activity.getResources().getDrawable(R.drawable.bg_upload_pic_seletor)))
                        .addMenuItem(new PopMenuItem(activity.getString(R.string.video), activity.getResources().getDrawable(R.drawable.bg_upload_vid_seletor)))
                        .addMenuItem(new PopMenuItem(activity.getString(R.string.music), activity.getResources().getDrawable(R.drawable.bg_upload_mus_seletor)))
                        .addMenuItem(new PopMenuItem(activity.getString(R.string.doc), activity.getResources().getDrawable(R.drawable.bg_upload_doc_seletor)))
                        .setOnItemClickListener(new PopMenuItemListener() {
                            @Override
                            public void onItemClick(PopMenu menu, int position) {
                                // Position 0 starts UploadAlbumsActivity with a fresh intent.
                                // Positions 1, 2, 3 and 4 start HSLocalFileActivity with index 2,
                                // 3, 4 and 0, along with the device list.
                                Intent intent = new Intent(activity, HSLocalFileActivity.class);
                                // Checked again at tap time because the activity may have closed
                                // after the menu was shown.
                                if (!activity.isDestroyed()&&!activity.isFinishing()) {
                                    intent.putExtra("currentItem", R.string.local);
                                    intent.putIntegerArrayListExtra("mDeiviceList", mDeiviceList);

                                    switch (position) {
                                        case 0:
                                            intent.putExtra("index", 1);
                                            intent = new Intent(activity, UploadAlbumsActivity.class);
                                            break;
                                        case 1:
                                            intent.putExtra("index", 2);
                                            break;
                                        case 2:
                                            intent.putExtra("index", 3);
                                            break;
                                        case 3:
                                            intent.putExtra("index", 4);
                                            break;
                                        case 4:
                                            intent.putExtra("index", 0);
                                            break;
                                    }
                                    // Request code 2; the calling activity's onActivityResult must
                                    // match it.
                                    activity.startActivityForResult(intent,2);
                                }
                            }
                        });
                // The "all" item is added only when the main device is h100 or w100, which is the
                // only way position 4 can be clicked.
                if (CURRENT_MAIN_DEVICE == R.string.h100) {
                    builder.addMenuItem(new PopMenuItem(activity.getString(R.string.all), activity.getResources().getDrawable(R.drawable.bg_upload_all_seletor)));
                } else if (CURRENT_MAIN_DEVICE == R.string.w100) {
                    builder.addMenuItem(new PopMenuItem(activity.getString(R.string.all), activity.getResources().getDrawable(R.drawable.bg_upload_all_seletor)));
                }
                PopMenu popMenu = builder.build();
                popMenu.show();
                return popMenu;
            }
        }
        return null;
    }
    /**
     * Refreshes storage data, then runs the silent disk query for the current main device so
     * `paths` and netWorkError are ready before startUploadFile. Any other device gets only the
     * storage refresh.
     */
    public void initUploadDiskInfo(final Context context){
        StoreageHelper.getStorageData(context);
        if (HSApplication.CURRENT_MAIN_DEVICE == R.string.h100) {
            HSUploadFileManager.getInstance().getH100AvalueDiskNoTip(context);
        } else if (HSApplication.CURRENT_MAIN_DEVICE == R.string.w100) {
            HSUploadFileManager.getInstance().getW100AvalueDiskNoTip(context);
        }
    }

    /**
     * Callback that receives one HSDiskList disk entry.
     */
    public interface DUPathOnclick {
        void setDUPathOnclick(HSDiskList.DiskListBean result);
    }

    /**
     * Either branch ends with pPath stored under key, replacing any earlier value.
     */
    public static void changeBdUploadPath(String key, String pPath) {
        if (pathBdMap.containsKey(key)) {
            pathBdMap.remove(key);
            pathBdMap.put(key, pPath);
        } else {
            pathBdMap.put(key, pPath);
        }
    }

    /**
     * Returns the stored path, or BD_DEFAULT_UPLOAD_PATH when the key was never set; a key stored
     * with a null value returns null, because containsKey is true for it.
     */
    public static String getBdUploadPath(String key) {
        if (pathBdMap.containsKey(key)) {
            String bdUploadPath = pathBdMap.get(key);
            return bdUploadPath;
        }
        return BD_DEFAULT_UPLOAD_PATH;

    }
}
