/*
 * Asks the storage gateway for the last backup time of a photo bucket, a folder or the WeChat
 * backup categories, and reports it through callbacks. Each public entry point reads the access
 * token and the HTTP save gateway afresh into fields. queryDevice reads those fields, so it relies
 * on getTimeNode having set them just before. Each request is a GET to the gateway's
 * /rest/1.1/file with an action parameter. A reply counts as success only when its code is 0. One
 * shared instance comes from getInstance.
 */
package com.jalvora.histor.backup.api;

import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jalvora.histor.backup.bean.FolderItem;
import com.jalvora.histor.backup.bean.PhotoUpImageBucket;
import com.jalvora.histor.backup.bean.PhotoUpImageItem;
import com.jalvora.histor.backup.bean.WechatBackupBean;
import com.jalvora.histor.backup.bean.WechatBackupNode;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100BackupOKHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.utils.SDCardUtils;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BackupApi {
    private String h100AccessToken;
    private String h100SaveGateway;
    private String TAG=getClass().getSimpleName();
    public static BackupApi mInstance;
    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static   synchronized BackupApi getInstance(){
        if (mInstance==null){
            mInstance=new BackupApi();
        }
        return mInstance;
    }
       public String subDir;

    public void getTimeNode(Object object,TimeNodeCallback callback)  {
        // Overwritten on every call on the shared instance; queryDevice below reads these same
        // fields instead of taking them as arguments.
        h100AccessToken = ToolUtils.getH100Token();
        h100SaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);

        if (TextUtils.isEmpty(h100AccessToken) || TextUtils.isEmpty(h100SaveGateway)) {

            return;
        }
        // The argument's runtime type picks the request: a photo bucket or a folder item. Any
        // other type sends no request.
        if (object instanceof PhotoUpImageBucket) {
            PhotoUpImageBucket photoUpImageBucket = (PhotoUpImageBucket) object;
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            String am =null;
            // Only the first image's path decides which volume id is sent. For example, if
            // external storage is /storage/emulated/0, an image at /storage/emulated/0/DCIM/a.jpg
            // uses the device id from getMyUUID, while an image on another volume uses the SD card
            // id.
            if (photoUpImageBucket.getImageList().get(0).getImagePath().contains(path)){
                am= ToolUtils.getMyUUID(HSApplication.getInstance());
            }else {
                am = SDCardUtils.getSdUuid(HSApplication.getInstance());
            }
            // The bucket name is sent as sub_dir and the bucket id as sub_dir_uuid.
            queryDevice(object, callback, photoUpImageBucket.getBucketName(), photoUpImageBucket.getBucketId(), am);
        } else if (object instanceof FolderItem) {
            String disk_am = ToolUtils.getMyUUID(HSApplication.getInstance());
            FolderItem folderItem = (FolderItem) object;
            // Folders always use the device id, with the folder name as sub_dir and its path as
            // sub_dir_uuid.
            queryDevice(object, callback, folderItem.getName(), folderItem.getPath(), disk_am);
        }
    }
    public void queryWechatDevice(wechatTimeNodeCallback timeNodeCallback){
        h100AccessToken = ToolUtils.getH100Token();
        h100SaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);

        if (TextUtils.isEmpty(h100AccessToken)||TextUtils.isEmpty(h100SaveGateway)){
            // Unlike getTimeNode, this path reports missing credentials to the caller, with code
            // -1.
            timeNodeCallback.onFail(-1,"h100AccessToken == null");
            return;
        }
        String disk_am = ToolUtils.getMyUUID(HSApplication.getInstance());
        Map<String,String> map=new HashMap<>();
        map.put("access_token",h100AccessToken);
        map.put("action","get_wechat_backup_upload_node");
        map.put("uuid",disk_am);
        String url=h100SaveGateway+"/rest/1.1/file";
        HSH100BackupOKHttp.getInstance().get(HSApplication.mContext, url,map,new JsonResponseHandler(""){
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.e(BackupApi.this.TAG,"getTimeNode "+response.toString());
                Gson gson = new Gson();
                // The whole reply is also parsed with Gson for its list, while the code is read
                // from the raw JSONObject.
                WechatBackupNode backupNode = gson.fromJson(response.toString(), WechatBackupNode.class);
                HashMap<WechatBackupBean.BackupType, Long> backupTypeLongHashMap = new HashMap<>();
               if (response.has("code")){

                   if (response.optInt("code")==0){
                       // The null check sits in the loop condition, so a reply without a list
                       // skips the loop and delivers an empty map.
                       for (int i = 0; backupNode.getList()!=null&&i < backupNode.getList().size(); i++) {
                           WechatBackupNode.ListBean listBean = backupNode.getList().get(i);
                           // A null type is turned into "" because a switch on a null String
                           // throws NullPointerException. Known types fill one map slot each, and
                           // a repeated type overwrites the earlier value. Long.parseLong throws
                           // NumberFormatException if mtime is not numeric.
                           switch (listBean.getType()!=null? listBean.getType():""){
                               case "Photos":
                                   backupTypeLongHashMap.put(WechatBackupBean.BackupType.IMG,Long.parseLong(listBean.getMtime()));
                                   break;
                               case "Videos":
                                   backupTypeLongHashMap.put(WechatBackupBean.BackupType.VIDEO,Long.parseLong(listBean.getMtime()));
                                   break;
                               case "Musics":
                                   backupTypeLongHashMap.put(WechatBackupBean.BackupType.MUS,Long.parseLong(listBean.getMtime()));
                                   break;
                               case "Documents":
                                   backupTypeLongHashMap.put(WechatBackupBean.BackupType.DOC,Long.parseLong(listBean.getMtime()));

                                   break;
                               case "Others":
                                   backupTypeLongHashMap.put(WechatBackupBean.BackupType.OTHER,Long.parseLong(listBean.getMtime()));

                                   break;
                               case "":
                                   return;
                           }
                       }
                       // The map can be partial; categories absent from the reply have no key.
                       timeNodeCallback.onSuccess(getObject(),backupTypeLongHashMap);
                   }else {
                       timeNodeCallback.onFail(statusCode,response.toString());
                   }
               }else {
                   timeNodeCallback.onFail(statusCode,response.toString());
               }
            }
            @Override
            public void onFailure(int statusCode, String responseBody) {
                timeNodeCallback.onFail(statusCode,responseBody);
            }
        });
    }

    /**
     * Builds the request from fields set by getTimeNode, so it must be called only after they are
     * assigned.
     */
    private void queryDevice(Object object, TimeNodeCallback timeNodeCallback, String bucketName, String bucketId,String disk_am){
        Map<String,String> map=new HashMap<>();
        map.put("access_token",h100AccessToken);
        map.put("action","get_backup_upload_node");
        map.put("uuid",disk_am);
        map.put("sub_dir", bucketName);
        map.put("sub_dir_uuid", bucketId);
        KLog.e(TAG,"sub_dir = " + bucketName + "  sub_dir_uuid=  " + bucketId);
        String url=h100SaveGateway+"/rest/1.1/file";
        // The bucket or folder is passed into the handler so that onSuccess can hand it back
        // through getObject along with its time.
        HSH100BackupOKHttp.getInstance().get(HSApplication.mContext, url,map,new JsonResponseHandler(object){
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.e(BackupApi.this.TAG,"getTimeNode "+response.toString());
               if (response.has("code")){
                   if (response.optInt("code")==0){
                       try {
                           // A reply with code 0 but no numeric mtime throws JSONException, which
                           // is printed, and no callback is made.
                           long mtime = response.getLong("mtime");
                           timeNodeCallback.onSuccess(getObject(),mtime);
                       } catch (JSONException e) {
                           e.printStackTrace();
                       }
                   }else {
                       timeNodeCallback.onFail(statusCode,response.toString());
                   }
               }
            }
            @Override
            public void onFailure(int statusCode, String responseBody) {

                timeNodeCallback.onFail(statusCode,responseBody);
            }
        });
    }
    /**
     * Receives the object given to getTimeNode together with the server's mtime for it, or a
     * status code and an error body.
     */
    public interface TimeNodeCallback {
        void onSuccess(Object object,long mtime);

        void onFail(int code, String error);
    }
    /**
     * Receives the last backup time for each WeChat category returned by the server, keyed by
     * BackupType, or a status code and an error text.
     */
    public interface wechatTimeNodeCallback {
        void onSuccess(Object object,HashMap<WechatBackupBean.BackupType,Long> backupTimeNode);
        void onFail(int code, String error);
    }

}
