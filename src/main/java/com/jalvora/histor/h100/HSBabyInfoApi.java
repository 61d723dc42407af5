/*
 * Wraps the gateway's shared-album REST actions: create an album, set and read its info, list its
 * members, add or remove a member, and upload an icon. Each method reads the H100 token and the
 * HTTP gateway address, builds an argument map holding access_token and an action name, and sends
 * it to the gateway plus "/rest/1.1/album" through HSH100OKHttp, or through HSH100OKHttps for the
 * upload. Results come back on the caller's Callback or uploadCallback from inside the response
 * handler. Several handlers call onSuccess only when the numeric "code" is 0, and their network
 * failures are reported through UmAppUtil.onEventH100Api. The singleton keeps no state between
 * requests.
 */
package com.jalvora.histor.h100;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvora.histor.bean.h100.babyalbum.BabyInfo;
import com.jalvora.histor.bean.h100.babyalbum.ShareMember;
import com.jalvora.histor.bean.h100.babyalbum.UserInfo;
import com.jalvora.histor.bean.h100.babyalbum.UserList;
import com.jalvora.histor.interfaces.Callback;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.HSH100OKHttps;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.utils.ToolUtils;
import com.jalvora.histor.utils.UmAppUtil;
import com.socks.library.KLog;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HSBabyInfoApi {
    /**
     * Created lazily by getInstance; it is public and can be reassigned from outside.
     */
    public static HSBabyInfoApi mInstance = null;

    /**
     * Resolves to the simple class name, "HSBabyInfoApi".
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * onUploading is called on each progress report, followed by onSuccess with the server's path
     * or by onFail.
     */
    public interface uploadCallback {
        void onSuccess(String path);

        void onFail();

        void onUploading();
    }

    /**
     * The method is synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized HSBabyInfoApi getInstance() {
        if (mInstance == null) {
            mInstance = new HSBabyInfoApi();
        }
        return mInstance;
    }

    /**
     * 创建分享相册
     */
    public void createShareAlbum(Context context, BabyInfo babyInfo, final Callback callback) {
        String token = ToolUtils.getH100Token();
        String text = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        // With no gateway it returns before any request is made, and neither callback is called.
        if (text == null || text.length() <= 0) {
            return;
        }
        Map<String, String> args = new HashMap<String, String>();
        args.put("access_token", token);
        args.put("action", "create_share_album");
        String json = new Gson().toJson(babyInfo);
        HSH100OKHttp.getInstance().post(context, text + "/rest/1.1/album", args, json, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.i(TAG, response.toString());
                if (response.has("code")) {
                    try {
                        int code = (int) response.get("code");
                        if (code == 0) {
                            if (response.has("album_id")) {
                                callback.onSuccess(response.getString("album_id"));
                            } else {
                                callback.onFail();
                            }

                        } else {
                            callback.onFail();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, String msg) {
                UmAppUtil.onEventH100Api("create_share_album", errorNo, msg);
                callback.onFail();
            }
        });
    }

    /**
     * 设置相册信息
     */
    public void setShareAlbumInfo(Context context, final String albumId, int version, String json, final Callback callback) {
        String token = ToolUtils.getH100Token();
        String text = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (text == null || text.length() <= 0) {
            return;
        }
        Map<String, String> args = new HashMap<String, String>();
        args.put("access_token", token);
        args.put("action", "set_share_album_info");
        args.put("album_id", albumId);
        args.put("type", version + "");
        args.put("info", json);
        HSH100OKHttp.getInstance().get(text + "/rest/1.1/album", args, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                if (response.has("code")) {
                    try {
                        int code = (int) response.get("code");
                        if (code == 0) {
                            callback.onSuccess(response);
                        } else {
                            callback.onFail();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, String msg) {
                UmAppUtil.onEventH100Api("set_share_album_info", errorNo, msg);
                callback.onFail();
            }
        });
    }

    /**
     * Asks for get_only_sharer_member_list and maps the whole response into ShareMember with no
     * check on "code". A failure goes to onFail without being reported to UmAppUtil.
     */
    public void getShareMemberList(Context context, final String albumId, final Callback callback) {
        String token = ToolUtils.getH100Token();
        String text = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (text == null || text.length() <= 0) {
            return;
        }
        Map<String, String> args = new HashMap<String, String>();
        args.put("access_token", token);
        args.put("action", "get_only_sharer_member_list");
        args.put("album_id", albumId);
        HSH100OKHttp.getInstance().get(text + "/rest/1.1/album", args, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // For a non-generic class this TypeToken yields the same type as
                // ShareMember.class.
                Type listType = new TypeToken<ShareMember>() {
                }.getType();
                ShareMember shareMember = new Gson().fromJson(response.toString(), listType);
                callback.onSuccess(shareMember);
            }

            @Override
            public void onFailure(int errorNo, String msg) {
                callback.onFail();
            }
        });
    }

    /**
     * Same flow as getShareMemberList, but with action get_share_member_list; the whole response
     * is mapped into UserInfo with no check on "code".
     */
    public void getAllUserlist(Context context, final String albumId, final Callback callback) {
        String token = ToolUtils.getH100Token();
        String text = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (text == null || text.length() <= 0) {
            return;
        }
        Map<String, String> args = new HashMap<String, String>();
        args.put("access_token", token);
        args.put("action", "get_share_member_list");
        args.put("album_id", albumId);
        HSH100OKHttp.getInstance().get(text + "/rest/1.1/album", args, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Type listType = new TypeToken<UserInfo>() {
                }.getType();
                UserInfo userInfo = new Gson().fromJson(response.toString(), listType);
                callback.onSuccess(userInfo);
            }

            @Override
            public void onFailure(int errorNo, String msg) {
                callback.onFail();
            }
        });
    }

    /**
     * Asks for get_share_album_info and maps the whole response into BabyInfo; as in the two
     * methods above, "code" is not checked.
     */
    public void getBabyInfo(Context context, final String albumId, final Callback callback) {
        String token = ToolUtils.getH100Token();
        String text = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (text == null || text.length() <= 0) {
            return;
        }
        Map<String, String> args = new HashMap<String, String>();
        args.put("access_token", token);
        args.put("action", "get_share_album_info");
        args.put("album_id", albumId);
        HSH100OKHttp.getInstance().get(text + "/rest/1.1/album", args, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Type listType = new TypeToken<BabyInfo>() {
                }.getType();
                BabyInfo babyInfo = new Gson().fromJson(response.toString(), listType);
                callback.onSuccess(babyInfo);
            }

            @Override
            public void onFailure(int errorNo, String msg) {
                callback.onFail();
            }
        });
    }

    /**
     * 删除分享成员
     */
    public void deleteBabyAlbum(Context context, String userId, final String albumId, final Callback callback) {
        String token = ToolUtils.getH100Token();
        String text = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (text == null || text.length() <= 0) {
            return;
        }
        Map<String, String> args = new HashMap<String, String>();
        args.put("access_token", token);
        args.put("action", "del_share_member");
        args.put("userid", userId);
        args.put("album_id", albumId);
        HSH100OKHttp.getInstance().get(context, text + "/rest/1.1/album", args, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.i(TAG, response.toString());
                if (response.has("code")) {
                    try {
                        int code = (int) response.get("code");
                        if (code == 0) {
                            callback.onSuccess(response);
                        } else {
                            callback.onFail();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, String msg) {
                UmAppUtil.onEventH100Api("del_share_member", errorNo, msg);
                callback.onFail();
            }
        });
    }

    /**
     * 添加分享成员
     */
    public void addBabyAlbum(Context context, final String albumId, UserList shareMember, final Callback callback) {
        String token = ToolUtils.getH100Token();
        String text = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (text == null || text.length() <= 0) {
            return;
        }
        Map<String, String> args = new HashMap<String, String>();
        args.put("access_token", token);
        args.put("action", "add_share_member");
        args.put("album_id", albumId);
        String json = new Gson().toJson(shareMember);
        HSH100OKHttp.getInstance().post(context, text + "/rest/1.1/album", args, json, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.i(TAG, response.toString());
                if (response.has("code")) {
                    try {
                        int code = (int) response.get("code");
                        if (code == 0) {
                            callback.onSuccess(response);
                        } else {
                            callback.onFail();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, String msg) {
                UmAppUtil.onEventH100Api("add_share_member", errorNo, msg);
                callback.onFail();
            }
        });
    }

    /**
     * Unlike the other methods, a missing gateway here calls onFail, so the caller always hears
     * back when there is no gateway. The file is sent through HSH100OKHttps.upload, and album_id
     * identifies the album whose icon is set.
     */
    public void uploadAlbumIcon(Context context, File file, String albumId, final uploadCallback callback) {
        String token = ToolUtils.getH100Token();
        String text = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (text == null || text.length() <= 0) {
            callback.onFail();
            return;
        }
        Map<String, String> args = new HashMap<String, String>();
        args.put("access_token", token);
        args.put("action", "set_share_album_icon");
        args.put("album_id", albumId);
        HSH100OKHttps.getInstance().upload(context, text + "/rest/1.1/album", args, file, new JsonResponseHandler() {
            @Override
            public void onProgressWithSpeed(long currentBytes, long totalBytes, long speed) {
                // The byte counts and speed are dropped, so the callback only learns that an
                // upload is in progress.
                callback.onUploading();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // A response without "path" throws JSONException, which is reported as onFail.
                try {
                    // getString already returns a String, so the toString call hands back that
                    // same value.
                    String path = response.getString("path").toString();
                    callback.onSuccess(path);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFail();
                }
            }

            @Override
            public void onFailure(int errorNo, String msg) {
                callback.onFail();
            }

        });
    }

    public void getShareMemberList(Context context) {
        String token = ToolUtils.getH100Token();
        String text = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (text == null || text.length() <= 0) {
            return;
        }
        Map<String, String> args = new HashMap<String, String>();
        args.put("access_token", token);
        args.put("action", "upload");
        HSH100OKHttp.getInstance().get(context, text + "/rest/1.1/album", args, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
            }

            @Override
            public void onFailure(int errorNo, String msg) {

            }
        });
    }

    public void deleteShareMember(Context context) {
        String token = ToolUtils.getH100Token();
        String text = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (text == null || text.length() <= 0) {
            return;
        }
        Map<String, String> args = new HashMap<String, String>();
        args.put("access_token", token);
        args.put("action", "upload");
        HSH100OKHttp.getInstance().get(context, text + "/rest/1.1/album", args, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
            }

            @Override
            public void onFailure(int errorNo, String msg) {

            }
        });
    }
}
