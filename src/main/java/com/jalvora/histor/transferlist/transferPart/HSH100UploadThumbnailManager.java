/*
 * Sends two thumbnails of one file, a big and a small one, to the device's HTTP save gateway
 * through a single shared instance. uploadThumbnail loads the access token and gateway into
 * fields, then doUpload builds each upload request from them with HSOkHttp, and the results are
 * only logged.
 */
package com.jalvora.histor.transferlist.transferPart;

import android.content.Context;

import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 *  上传大、小两种质量的缩略图
 */
public class HSH100UploadThumbnailManager {

    private static HSH100UploadThumbnailManager mInstance;
    public static HSH100UploadThumbnailManager getInstance(){
        if(mInstance==null){
            synchronized (HSH100UploadThumbnailManager.class){
                if(mInstance==null){
                    mInstance=new HSH100UploadThumbnailManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Overwritten by every uploadThumbnail call and read by doUpload while it builds each request.
     */
    private Context context;
    private String mH100AccessToken ;
    private String mSaveGateway;
    public void uploadThumbnail(Context context, File bigThumbnail, File smallThumbnail, String path){
        this.context=context;
        mH100AccessToken=ToolUtils.getH100Token();
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        // With no gateway or no token nothing is sent and the caller is not told.
        if(ToolUtils.isEmpty(mSaveGateway)||ToolUtils.isEmpty(mH100AccessToken))return;
        doUpload(bigThumbnail,true,path);
        doUpload(smallThumbnail,false,path);

    }


    private void doUpload(File thumbnail, final boolean isBigQuality, String path) {
        Map<String, String> params=new HashMap<>();
        params.put("action", "upload_thumbnail");
        params.put("access_token", mH100AccessToken);
        // Quality "1" marks the big thumbnail and "3" the small one; both go to the same path.
        if(isBigQuality){
            params.put("quality", "1");
        }else {
            params.put("quality", "3");
        }
        params.put("path", path);
        // The endpoint is the gateway followed by "/rest/1.1/file", with action upload_thumbnail.
        String url = mSaveGateway+"/rest/1.1"+"/file";
        HSOkHttp.getInstance().upload(context, url, params, thumbnail, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.i("jiangwz-success",isBigQuality+"--- "+response.toString());
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                KLog.i("jiangwz-fail",isBigQuality+error_msg);
            }
        });

    }

}
