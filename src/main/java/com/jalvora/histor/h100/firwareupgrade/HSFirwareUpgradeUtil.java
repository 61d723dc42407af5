/*
 * Posts the current device serial number and firmware version as JSON to the repair endpoint on an
 * IO thread, and handles the reply on the main thread. Either consumer answers the handler with
 * exactly one MSG_REPAIR_QUERY message, so the caller can wait for that single message and read
 * its arg1 and obj.
 */
package com.jalvora.histor.h100.firwareupgrade;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.JsonObject;
import com.jalvora.histor.bean.HSRepairFirmwareBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.network.server.HSRetrofitClient;
import com.jalvora.histor.network.server.HSRetrofitUrlManager;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Firmware repair packages: asks the vendor server whether a repair package exists for the
 * current device's firmware and tells the handler (message 101: arg1 1 with the package's
 * DataBean, arg1 0 when there is none or the query failed).
 */
public class HSFirwareUpgradeUtil {

    /** File name of the repair package, on the phone and on the device's disk. */
    public static final String UpgradePackageName = "firmware_repair.pkg";

    /**
     * The what value of every message sent back to the handler.
     */
    public static final int MSG_REPAIR_QUERY = 101;

    /**
     * Gson fills these fields by name from the JSON reply. They are read only in the success
     * consumer.
     */
    static class RepairReply {
        int code;
        String msg;
        HSRepairFirmwareBean.DataBean data;
    }

    interface RepairService {
        @Headers(HSRetrofitUrlManager.DOMAIN_NAME_HEADER + HSRetrofitClient.DOMAIN)
        @POST("api/v1/firmware/repair")
        Observable<RepairReply> query(@Body RequestBody body);
    }

    public static void queryFirmwareVersionRepair(Context context, final Handler handler) {
        JsonObject body = new JsonObject();
        body.addProperty("deviceSn", HSDeviceInfo.CURRENT_SN);
        body.addProperty("deviceVersionCode", ToolUtils.getFirmareVersion());
        // The two properties are serialized as one JSON object and sent as a UTF-8 request body.
        RequestBody request = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString());
        HSRetrofitClient.getInstance().create(RepairService.class).query(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RepairReply>() {
                    @Override
                    public void accept(RepairReply reply) {
                        // A package counts as found only with code 200, non-null data and a repair
                        // URL. A reply lacking any of these is reported the same way as a failed
                        // request: arg1 0 and a null obj.
                        boolean found = reply != null && reply.code == 200 && reply.data != null
                                && reply.data.getRepairFirmwareUrl() != null;
                        Message msg = handler.obtainMessage(MSG_REPAIR_QUERY, found ? 1 : 0, 0,
                                found ? reply.data : null);
                        handler.sendMessage(msg);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable t) {
                        KLog.e("HSFirwareUpgradeUtil", "queryFirmwareVersionRepair: " + t.getMessage());
                        // Network and parsing errors are logged and still answered, so the handler
                        // receives a message on every path.
                        handler.sendMessage(handler.obtainMessage(MSG_REPAIR_QUERY, 0, 0, null));
                    }
                });
    }
}
