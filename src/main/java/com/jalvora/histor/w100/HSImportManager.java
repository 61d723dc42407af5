/*
 * Starts a backup from an external disk onto an internal disk of a gateway reached over HTTP.
 * loadDiskData reads the access token and gateway address from shared preferences into static
 * fields. It then asks the gateway for its disk list, sorts the mounted disks into external and
 * internal static lists, and calls importToDevice for each external disk that matches the
 * requested type. importToDevice builds the backup request URL, and getDirSize asks the gateway
 * for the source folder's total size. That size is posted to a static Handler, which stores it in
 * the backup bean and passes the request to the event manager; each loadDiskData call overwrites
 * the shared static state.
 */
package com.jalvora.histor.w100;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jalvora.histor.bean.HSBackUpBean;
import com.jalvora.histor.bean.HSDiskList;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.response.GsonResponseHandler;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.utils.HSW100Util;
import com.jalvora.histor.utils.SharedPreferencesUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class HSImportManager {

    private static final String TAG = "HSImportManager";
    /**
     * Reloaded from preferences on each loadDiskData call and reused by importToDevice and
     * getDirSize; it is empty when nothing is stored.
     */
    private static String w100AccessToken;
    private static String saveGateway;
    /**
     * All three lists are rebuilt only in a successful disk-list response, and importToDevice
     * reads the internal list, so they are meaningful only after loadDiskData's onSuccess has run.
     */
    private static ArrayList<HSDiskList.DiskListBean> mMountediskList;//所有的
    private static ArrayList<HSDiskList.DiskListBean> mExternalMountediskList;//搜索到外置的
    private static ArrayList<HSDiskList.DiskListBean> mInternalMountediskList;//搜索到内置的
    /**
     * Message code the count_dir callback uses to hand its result to mHandler.
     */
    public static final int GET_DIRSIZE = 22;

    /**
     * Receives the directory size posted from getDirSize's callback, unpacks the bundle, builds
     * the backup request from the saved URL, and hands it with the sized bean to the event
     * manager; it ignores messages with any other code.
     */
    private static Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == GET_DIRSIZE){
                Bundle bundle = (Bundle) msg.obj;
                long dirSize = bundle.getLong("dirSize", 0);
                String url = bundle.getString("url", "");
                HSBackUpBean backUpBean = (HSBackUpBean) bundle.getSerializable("backUpBean");
                // The URL already carries every query parameter, so the request needs only the
                // URL.
                Request request = new Request.Builder().url(url).build();
                backUpBean.setTotalSize(dirSize);
                HSEventManager.getInstance().importConnection(request,backUpBean);
                Log.d(TAG, "handleMessage: totalSize: " + dirSize +
                        " BackUpOperate(): " + backUpBean.getBackUpOperate());
            }
        }
    };

    /**
     * diskType selects which external disks are backed up. "sd" matches /drives/sd_a, "udisk"
     * matches both /drives/udisk_a and /drives/udisk_b, and "udiska" and "udiskb" each match one;
     * any other value starts no import. Nothing is requested when no gateway address is stored.
     */
    public static void loadDiskData(Context context,final String diskType) {
        w100AccessToken = (String) SharedPreferencesUtil.getParam(context,
                "w100AccessToken", "");
        saveGateway = (String) SharedPreferencesUtil.getParam(context,
                "saveGateway", "");
        if(saveGateway != null && saveGateway.length() > 0){
            Map params = new HashMap<String, String>();
            params.put("access_token", w100AccessToken);
            params.put("action", "get_space");
            GsonResponseHandler<HSDiskList> responsehandler = new GsonResponseHandler<HSDiskList>() {
                @Override
                public void onSuccess(int statusCode, HSDiskList response) {
                    Log.d("jwfgetspace", "onSuccess:statusCode " + statusCode + "  response" + response.toString());
                    List<HSDiskList.DiskListBean> disk_list = response.getDisk_list();
                    // A null disk list leaves the previous lists untouched, while a non-null one
                    // replaces all three even when it is empty.
                    if (disk_list != null) {
                        mMountediskList = new ArrayList<>();
                        mExternalMountediskList = new ArrayList<>();
                        mInternalMountediskList = new ArrayList<>();
                        if (disk_list.size() > 0) {
                            for (int i = 0; i < disk_list.size(); i++) {
                                if (disk_list.get(i).getStatus().equals("mounted")) {
                                    mMountediskList.add(disk_list.get(i));
                                }
                            }
                        }

                        if (mMountediskList.size() > 0) {
                            for (int i = 0; i < mMountediskList.size(); i++) {
                                String status = mMountediskList.get(i).getStatus();
                                // A disk whose external_disk flag is neither 1 nor 0 lands in
                                // neither list but still counts in mMountediskList.
                                if (status.equals("mounted") && mMountediskList.get(i).getExternal_disk() == 1) {
                                    mExternalMountediskList.add(mMountediskList.get(i));
                                }else if (status.equals("mounted") && mMountediskList.get(i).getExternal_disk() == 0) {
                                    mInternalMountediskList.add(mMountediskList.get(i));
                                }
                            }
                            //需同时存在内置和外置存储设备时才导入
                            if (mMountediskList.size() > mExternalMountediskList.size() &&
                                    mExternalMountediskList.size() > 0) {
                                // The size test needs at least one mounted disk that is not
                                // external: 3 mounted with 1 external passes, while 2 mounted with
                                // 2 external does not. importToDevice still checks the internal
                                // list, because a disk with another flag value also satisfies this
                                // test.
                                for (int j = 0; j < mExternalMountediskList.size(); j++) {
                                    HSDiskList.DiskListBean diskListBean = mExternalMountediskList.get(j);
                                    String exportPath = diskListBean.getDisk_path();
                                    if ("sd".equals(diskType)){
                                        // contains rather than equals, so any disk path holding
                                        // this segment matches.
                                        if (exportPath.contains("/drives/sd_a")){
                                            //导入至指定设备
                                            importToDevice(diskListBean, HSBackUpBean.BackUpOperate.SD_TO_W100);
                                        }
                                    } else if ("udisk".equals(diskType)){
                                        if (exportPath.contains("/drives/udisk_a")){
                                            importToDevice(diskListBean, HSBackUpBean.BackUpOperate.UDISK_A_TO_W100);
                                        }else if (exportPath.contains("/drives/udisk_b")){
                                            importToDevice(diskListBean, HSBackUpBean.BackUpOperate.UDISK_B_TO_W100);
                                        }
                                    } else if ("udiska".equals(diskType)){
                                        if (exportPath.contains("/drives/udisk_a")){
                                            importToDevice(diskListBean, HSBackUpBean.BackUpOperate.UDISK_A_TO_W100);
                                        }
                                    } else if ("udiskb".equals(diskType)){
                                        if (exportPath.contains("/drives/udisk_b")){
                                            importToDevice(diskListBean, HSBackUpBean.BackUpOperate.UDISK_B_TO_W100);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, String response) {
                    // The shared failure handler gets the status, and the disk lists keep their
                    // previous contents.
                    Log.d("jwfgetspace", "onFailure:statusCode " + statusCode + "response" + response.toString());
                    HSW100Util.responseFailureProc(HSApplication.getInstance(), statusCode, response);
                }
            };
            // The request runs asynchronously, so all sorting and imports happen later in the
            // response handler.
            HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/quota", params, responsehandler);
        }
    }

    /**
     * 导入至指定设备
     */
    private static void importToDevice(HSDiskList.DiskListBean externalDisk, HSBackUpBean.BackUpOperate backUpOperate) {
        // Relies on the lists sorted by loadDiskData; the target is always the first internal
        // disk.
        if (saveGateway != null && saveGateway.length() > 0 && mInternalMountediskList.size() > 0) {
            String to_path;
            String disk_path = mInternalMountediskList.get(0).getDisk_path();//获取内置设备的disk_path为目标路径
            //外部存储设备名称，若无则取disk_path最后一段并转为大写
            String disk_name = externalDisk.getDisk_name();
            // Example: a nameless disk at /drives/udisk_b gives UDISK_B, so to_path becomes the
            // internal disk path plus /Backup/[Backup]UDISK_B.
            if (disk_name == null || disk_name.length() == 0) {
                String diskPath = externalDisk.getDisk_path();
                int i = diskPath.lastIndexOf("/");
                disk_name = diskPath.substring(i + 1, diskPath.length()).toUpperCase();
            }

            String from_path = externalDisk.getDisk_path();
            to_path = disk_path + "/Backup/[Backup]" + disk_name;

            // The URL is only stored here and is sent later through the Handler, once the size
            // lookup has answered.
            String url = saveGateway + "/rest/1.0/config?" +
                    "access_token=" + w100AccessToken +
                    "&action=backup_mobile_to_local" + "&from=" + from_path +
                    "&to=" + to_path + "&disk_uuid=" + externalDisk.getDisk_uuid();
            HSBackUpBean backUpBean = new HSBackUpBean();
            backUpBean.setBackUpOperate(backUpOperate);
            // Nothing is submitted until the size request answers with total_size.
            getDirSize(externalDisk.getDisk_path(),url,backUpBean);
        }
    }


    /**
     * Asks the gateway's file endpoint to count the directory at path. On a total_size reply it
     * posts the size, url and bean to mHandler, so the event manager call runs on the Handler's
     * thread, not in the HTTP callback.
     */
    private static void getDirSize(String path,final String url,final HSBackUpBean backUpBean) {
        if (saveGateway != null && saveGateway.length() > 0) {
            Map params = new HashMap<String, String>();
            params.put("access_token", w100AccessToken);
            params.put("action", "count_dir");
            String exportPathEncode = null;
            try {
                // UTF-8 is always available on the platform, so the catch branch is not expected
                // to run.
                exportPathEncode = URLEncoder.encode(path, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            params.put("path", exportPathEncode);
            JsonResponseHandler jsonResponseHandler = new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    // A reply may carry total_size, code, or both, and each is handled on its own.
                    if (response.has("total_size")){
                        try {
                            // Parsing through toString accepts total_size as either a JSON number
                            // or a numeric string.
                            long totalSize = Long.valueOf(response.get("total_size").toString());
                            Message message = new Message();
                            message.what = GET_DIRSIZE;
                            Bundle bundle = new Bundle();
                            bundle.putLong("dirSize",totalSize);
                            bundle.putString("url",url);
                            bundle.putSerializable("backUpBean",backUpBean);
                            message.obj = bundle;
                            mHandler.sendMessage(message);
                            Log.e(TAG, "dirSize111: " + totalSize);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (response.has("code")){
                        try {
                            // Every code, including the two that are logged, goes to the shared
                            // failure handler.
                            int code = (int) response.get("code");
                            if (code == -2029){
                                Log.e(TAG, "onSuccess: " + code);
                            }else if (code == -1){
                                Log.e(TAG, "onSuccess: " + code);
                            }
                            HSW100Util.responseFailureProc(HSApplication.getInstance(), code);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, String response) {
                }
            };
            HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/file", params,jsonResponseHandler);
        }
    }
}
