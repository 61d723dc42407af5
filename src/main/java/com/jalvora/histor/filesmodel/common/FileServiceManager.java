/*
 * Creates a folder on one of four storage back ends and reports the outcome through a shared
 * CreateFolderCallBack. The H100, BdPan and W100 variants join the parent path and the name,
 * URL-encode the result and send a GET to a gateway endpoint. The cloud variant instead posts a
 * parent menu id and a menu name. The three gateway variants return without calling the callback
 * when no gateway is known, so a caller cannot count on a reply always arriving. One instance,
 * created on first use and holding the application context, serves all callers.
 */
package com.jalvora.histor.filesmodel.common;

import android.content.Context;
import android.util.Log;

import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.utils.BdPanUtil;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.videogo.openapi.EZOpenSDK;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FileServiceManager {
    private final String TAG = getClass().getSimpleName();
    /**
     * Holds the application context rather than the caller's context, so the singleton never keeps
     * an Activity alive; the BdPan variant uses it for getOpId and for the request call.
     */
    private Context context;

    //单例
    private static FileServiceManager instance;

    /**
     * The context argument matters only on the first call; later calls return the existing
     * instance and ignore it. Unlike DiskManager.getInstance, this method does no locking.
     */
    public static FileServiceManager getInstance(Context context) {
        if (instance == null) {
            instance = new FileServiceManager(context);
        }
        return instance;
    }

    private FileServiceManager(Context context) {
        this.context = context.getApplicationContext();
    }


    /**
     * 新建文件夹，H100
     * @param path 路径
     * @param name 名字
     */

    public void mkdirByH100(String path, final String name, final CreateFolderCallBack createFolderCallBack) {
        final String accessToken = ToolUtils.getH100Token();
        String saveGateWay = HSDeviceManager.getInstance()
                .getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        // With no HTTP save gateway the method returns without calling either callback method.
        if (saveGateWay == null || saveGateWay.length() <= 0) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("action", "mkdir");
        String encodePath = null;
        try {
            Log.e(TAG, "mkdirByH100: " + path);
            // When islastIndexEquals(path) is true the name is appended as is; otherwise a "/" is
            // inserted. For example, "/docs" and "a" give "/docs/a", which URLEncoder turns into
            // "%2Fdocs%2Fa".
            if (ToolUtils.islastIndexEquals(path)) {
                path = path + name;
            } else {
                path = path + "/" + name;
            }
            encodePath = URLEncoder.encode(path, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("path", encodePath);
        String urlString = "/rest/1.0/file";
        // The parameters go through HSH100OKHttp's map-based get, so the URL built here carries
        // only the gateway and the endpoint path.
        HSH100OKHttp.getInstance().get(saveGateWay + urlString, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // A reply counts as a success only when its "code" is 0. optInt also yields 0 when
                // "code" is missing, so a body without a code takes the success branch too. Other
                // codes report the HTTP status, not the server code.
                int code = response.optInt("code");
                if (code == 0) {
                    createFolderCallBack.createFolderSuccess(response);
                } else {
                    createFolderCallBack.createFolderFail(statusCode);
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                createFolderCallBack.createFolderFail(statusCode);
            }
        });
    }

    /**
     * 新建文件夹，百度云
     * @param path 路径
     * @param name 名字
     */

    public void mkdirByBdPan(String path, final String name, final CreateFolderCallBack createFolderCallBack) {
        // Uses the same H100 token and the same HTTP save gateway as mkdirByH100.
        String access_token = ToolUtils.getH100Token();
        String saveGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (saveGateWay == null || saveGateWay.length() <= 0) {
            return;
        } else {
            String encodePath = null;
            try {
                if (ToolUtils.islastIndexEquals(path)) {
                    path = path + name;
                } else {
                    path = path + "/" + name;
                }
                encodePath = URLEncoder.encode(path, "UTF-8");

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            final String action = "create_folder";
            // op_id comes from BdPanUtil.getOpId(context) and goes into the query together with
            // the encoded target path.
            Long op_id = BdPanUtil.getOpId(context);
            // The query string is built by hand with the path already encoded, so the request is
            // sent with an empty parameter map through the get overload that takes a context.
            String api_url = saveGateWay + "/rest/1.0/bdpan" + "?access_token=" + access_token + "&action=" + action + "&target_path=" + encodePath
                            + "&op_id=" + op_id;
            HSH100OKHttp.getInstance().get(context,api_url,new HashMap(),new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    int code = response.optInt("code");
                    if (code == 0) {
                        createFolderCallBack.createFolderSuccess(response);
                    } else {
                        createFolderCallBack.createFolderFail(statusCode);
                    }
                }

                @Override
                public void onFailure(int statusCode, String responseString) {
                    createFolderCallBack.createFolderFail(statusCode);
                }
            });
        }
    }

    /**
     * 新建文件夹，W100
     * @param path 路径
     * @param name 名字
     */

    public void mkdirByW100(String path, final String name, final CreateFolderCallBack createFolderCallBack) {
        // W100 reads its token and gateway from SharedPreferences instead of HSDeviceManager. Both
        // default to "", so a gateway that was never stored takes the early return.
        final String access_token = (String) SharedPreferencesUtil.getParam(context, "w100AccessToken", "");
        final String saveGateWay1 = (String) SharedPreferencesUtil.getParam(context, "saveGateway", "");
        if (saveGateWay1 == null || saveGateWay1.length() <= 0) {
            return;
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("access_token", access_token);
            params.put("action", "mkdir");
            String encodePath = null;
            try {
                if (ToolUtils.islastIndexEquals(path)) {
                    path = path + name;
                } else {
                    path = path + "/" + name;
                }
                encodePath = URLEncoder.encode(path, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            params.put("path", encodePath);
            String urlString = "/rest/1.0/file";

            // Sent through HSOkHttp rather than through the H100 client.
            HSOkHttp.getInstance().get(saveGateWay1 + urlString, params, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    int code = response.optInt("code");
                    if (code == 0) {
                        // An exception thrown by the callback's success method is caught and
                        // printed here, so it never reaches the HTTP client. The failure paths
                        // have no such guard.
                        try {
                            createFolderCallBack.createFolderSuccess(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        createFolderCallBack.createFolderFail(statusCode);
                    }
                }

                @Override
                public void onFailure(int statusCode, String responseString) {
                    createFolderCallBack.createFolderFail(statusCode);
                }
            });
        }
    }

    /**
     * 新建文件夹，云
     *
     * @param parentMenuId 父级菜单Id
     * @param menuName     菜单名
     */

    public void mkdirByCloud(long parentMenuId, String menuName, final CreateFolderCallBack createFolderCallBack) {
        // The request is posted to the HSApplication.Cloud base URL plus "menu/add?". The form
        // parameters are the EZOpenSDK access token, the parent id as a string, and the menu name.
        final String url = HSApplication.Cloud + "menu/add?";
        Map<String, String> params = new HashMap<>();
        params.put("accessToken", EZOpenSDK.getInstance().getEZAccessToken().getAccessToken());
        params.put("parentMenuId", parentMenuId + "");
        params.put("menuName", menuName);
        HSOkHttp.getInstance().post(url, params, new JsonResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    JSONObject jsonObject;
                    int code = response.getInt("code");
                    // The cloud API signals success with code 200, not 0, and only the "data"
                    // object is passed on. A non-200 reply passes the server code rather than the
                    // HTTP status. A missing "code" or "data" throws JSONException, which is
                    // printed, and then no callback runs.
                    if (code == 200) {
                        jsonObject = response.getJSONObject("data");
                        createFolderCallBack.createFolderSuccess(jsonObject);
                    } else {
                        createFolderCallBack.createFolderFail(code);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                createFolderCallBack.createFolderFail(statusCode);
            }
        });
    }

    /**
     * Receives the result of every mkdir variant. data is the whole response for the gateway
     * variants and only the "data" object for the cloud variant. errorCode is the HTTP status,
     * except when the cloud variant gets a non-200 reply, which passes the server's code.
     */
    public interface CreateFolderCallBack {

        /**
         * 新建文件夹
         */
        void createFolderSuccess(Object data);

        void createFolderFail(int errorCode);
    }
}
