/*
 * Wraps three vendor server calls. queryServer and submit build the {head, body} JSON through
 * buildBody, while speedTestUpload fills a SpeedCollectionSpeed with the same kind of head. Every
 * request gets a newly made head, so each call carries its own message id and token.
 */
package com.jalvora.histor.network.server;

import com.google.gson.Gson;
import com.jalvora.histor.bean.HSWebHeadBean;
import com.jalvora.histor.bean.SpeedCollectionSpeed;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.retrofit2.QueryServerBean;
import com.jalvora.histor.network.retrofit2.beans.LocationBean;
import com.jalvora.histor.network.retrofit2.beans.ResultBean;
import com.jalvora.histor.utils.ToolUtils;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Vendor server calls of the connection set-up: BaseOne proxy allocation, the phone's location
 * and the BaseOne speed records. Each request is {"head": HSWebHeadBean, "body": …}; the call
 * runs on io and answers on the main thread.
 */
public class HSWebServerManager {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Each manager creates its own service proxy from the shared Retrofit, so the domain switch
     * still applies to it.
     */
    private final HSServerService service = HSRetrofitClient.getInstance().create(HSServerService.class);

    public Observable<QueryServerBean> queryServer() {
        Map<String, Object> body = new HashMap<>();
        // Identifies the current device by its serial and by the model HSDeviceManager has
        // recorded for that serial.
        body.put("deviceSn", HSDeviceInfo.CURRENT_SN);
        body.put("deviceModel", HSDeviceManager.getInstance().getDeviceType(HSDeviceInfo.CURRENT_SN));
        return service.queryServer(buildBody(body))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<LocationBean> submit() {
        // Sends an empty body object, so the request is {"head": …, "body": {}} and only the head
        // identifies the phone.
        return service.queryLocation(buildBody(new HashMap<String, Object>()))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ResultBean> speedTestUpload(SpeedCollectionSpeed.SpeedBody.SpeedRecords[] records) {
        // Builds the envelope directly instead of through buildBody, so Gson serialises the typed
        // records array; the head is made the same way.
        SpeedCollectionSpeed speed = new SpeedCollectionSpeed();
        speed.head = createHead();
        speed.body = new SpeedCollectionSpeed.SpeedBody();
        speed.body.records = records;
        return service.speedTestUpload(RequestBody.create(JSON, new Gson().toJson(speed)))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private RequestBody buildBody(Object body) {
        Map<String, Object> request = new HashMap<>();
        request.put("head", createHead());
        request.put("body", body);
        // Gson turns the map into a {"head": …, "body": …} object; the HashMap's order does not
        // matter to a JSON object.
        return RequestBody.create(JSON, new Gson().toJson(request));
    }

    /**
     * accessToken = md5(sourceType + sourceId + msgType + msgId + secret), as for the feedback.
     */
    private HSWebHeadBean createHead() {
        // sourceType and msgType are not set here, so the token uses whatever values the bean
        // starts with; msgId is fetched for each head, and the token is computed after it so it
        // covers this id.
        HSWebHeadBean head = new HSWebHeadBean();
        head.setSourceModel(ToolUtils.getPhoneModel());
        head.setSourceVersion(ToolUtils.getAppVersion());
        head.setSourceId(ToolUtils.getUUID(HSApplication.mContext));
        head.setMsgId(ToolUtils.getMsgId());
        head.setAccessToken(ToolUtils.md5Encrypt(head.getSourceType() + head.getSourceId()
                + head.getMsgType() + head.getMsgId() + "YOUR_ACCESS_TOKEN_SECRET"));
        return head;
    }
}
