/*
 * Builds device plug API calls against the gateway stored as the HTTP one. Each call carries the
 * token and an action as query parameters, runs on the io scheduler and is observed on the main
 * thread. getBindedDeviceType folds the bind list into a bit mask, and the two manual-add calls
 * send the user's address and credentials. The two static helpers turn a manual-add reply, or a
 * recorder channel, into the list entry type the channel screens use.
 */
package com.jalvora.histor.network.retrofit2;

import com.jalvora.histor.bean.MannualAddInfoBean;
import com.jalvora.histor.bean.ezipc.DVRBean;
import com.jalvora.histor.bean.ezipc.DVRChanelBean;
import com.jalvora.histor.bean.ezipc.DVRInfoListBean;
import com.jalvora.histor.bean.ezipc.IPCInfoListBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.retrofit2.beans.ResultBean;
import com.jalvora.histor.utils.ToolUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * Cameras (IPC) and recorders (DVR) bound to the device, over /rest/1.1/plug on the current
 * HTTP gateway. Calls run on io and answer on the main thread.
 */
public class DataManager {

    /** dev_type of a recorder channel (DVRChanelBean.deviceType); 0 is a camera */
    private static final int DEV_TYPE_DVR = DVRChanelBean.deviceType;
    /** mode of a manual add: the user gave address and credentials */
    private static final String MODE_MANUAL = "1";
    /**
     * Created lazily by getInstance; the OkHttp client below is reused by every Retrofit that
     * service() builds.
     */
    private static DataManager instance;
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    /**
     * All three methods hit the same path; only the action parameter and the reply type differ.
     */
    interface PlugService {
        @GET("rest/1.1/plug")
        Observable<IPCInfoListBean> getIPCList(@QueryMap Map<String, String> params);

        @GET("rest/1.1/plug")
        Observable<ResultBean> relateIPC(@QueryMap Map<String, String> params);

        @GET("rest/1.1/plug")
        Observable<DVRInfoListBean> getDVRInfo(@QueryMap Map<String, String> params);
    }

    public static synchronized DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    private PlugService service() {
        // The gateway is read on every call and a new Retrofit is built, so a gateway change
        // applies to the next request; baseUrl needs the trailing slash added here and throws if
        // the result is not a valid URL.
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        return new Retrofit.Builder()
                .baseUrl(gateway + "/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(PlugService.class);
    }

    private Map<String, String> params(String action) {
        // A fresh map each time, so callers may add their own entries without affecting other
        // requests.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", ToolUtils.getH100Token());
        params.put("action", action);
        return params;
    }

    /**
     * 0 nothing bound, 1 cameras only, 2 recorders only, 3 both.
     */
    public Observable<Integer> getBindedDeviceType() {
        Map<String, String> params = params("get_ipc_binlist");
        params.put("mode", "0");
        // service() and the parameter map are built when this method is called, while the request
        // itself goes out only when the Observable is subscribed.
        return service().getIPCList(params)
                .map(new Function<IPCInfoListBean, Integer>() {
                    @Override
                    public Integer apply(IPCInfoListBean bean) {
                        // Each bound entry sets a bit: a recorder sets 2 and any other dev_type
                        // sets 1, while unbound entries and a null list leave 0. For example, a
                        // bound camera plus a bound recorder gives 1|2 = 3, and two bound cameras
                        // still give 1.
                        int type = 0;
                        if (bean.getList() != null) {
                            for (IPCInfoListBean.IPCListBean item : bean.getList()) {
                                if (item.getBind() == 1) {
                                    type |= item.getDev_type() == DEV_TYPE_DVR ? 2 : 1;
                                }
                            }
                        }
                        return type;
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ResultBean> mannulAddIPCDevice(MannualAddInfoBean info) {
        return service().relateIPC(manualParams("relate_ipc", info))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Uses get_dvr_info instead of relate_ipc; the reply holds the recorder's details, which
     * generateIPCListBeanFromMannualAddInfoBean turns into a list entry.
     */
    public Observable<DVRInfoListBean> mannulAddDVRDevice(MannualAddInfoBean info) {
        return service().getDVRInfo(manualParams("get_dvr_info", info))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private Map<String, String> manualParams(String action, MannualAddInfoBean info) {
        Map<String, String> params = params(action);
        params.put("mode", MODE_MANUAL);
        params.put("ip", info.getIpAddress());
        params.put("username", info.getAccount());
        params.put("passwd", info.getPassword());
        // ip, username and passwd are always put, while protocol, port and path are left out of
        // the query entirely when null rather than sent empty.
        if (info.getProtocol() != null) {
            params.put("protocol", info.getProtocol());
        }
        if (info.getPort() != null) {
            params.put("port", info.getPort());
        }
        if (info.getResourcePath() != null) {
            params.put("path", info.getResourcePath());
        }
        return params;
    }

    /**
     * The recorder just added manually, as a list entry for the channel screens.
     */
    public static IPCInfoListBean.IPCListBean generateIPCListBeanFromMannualAddInfoBean(MannualAddInfoBean info, DVRInfoListBean dvrInfo) {
        IPCInfoListBean.IPCListBean bean = new IPCInfoListBean.IPCListBean();
        // Prefers the address the recorder reported and falls back to the one the user typed;
        // dev_type is always the recorder value.
        bean.setIp(dvrInfo.getIp() != null ? dvrInfo.getIp() : info.getIpAddress());
        bean.setSn(dvrInfo.getSerial_number());
        bean.setDev_desc(dvrInfo.getDesc());
        bean.setDev_type(DEV_TYPE_DVR);
        return bean;
    }

    /**
     * One channel of a recorder, as a list entry (e.g. to set its password).
     */
    public static IPCInfoListBean.IPCListBean generateIPCListBeanFromDVRBeanandDVRChannelBean(DVRBean dvrBean, DVRChanelBean channel) {
        IPCInfoListBean.IPCListBean bean = new IPCInfoListBean.IPCListBean();
        // sn and protocol come from the recorder and the rest from the channel; the channel's H100
        // number and its own device number go to separate fields.
        bean.setSn(dvrBean.getSn());
        bean.setProtocol(dvrBean.getProtocol());
        bean.setDev_type(DEV_TYPE_DVR);
        bean.setChannel(channel.getH100ChanelNum());
        bean.setDev_channel(channel.getDeviceChanelNum());
        bean.setChannel_name(channel.getChanelName());
        bean.setDetect_opts(channel.getDetectOption());
        bean.setMac(channel.getMac());
        bean.setStatus(channel.getStatus());
        // Maps the boolean to 1/0, the form getBindedDeviceType tests with getBind() == 1.
        bean.setBind(channel.isBind() ? 1 : 0);
        return bean;
    }
}
