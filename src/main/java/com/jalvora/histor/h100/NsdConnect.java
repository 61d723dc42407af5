/*
 * Discovers devices on the local network over multicast DNS and hands each one to a callback.
 * searchDeviceByNsd takes a Wi-Fi multicast lock, starts a resolver for HTTP services, and parses
 * the JSON carried in each service's TXT record into an NsdInfoBean tagged with the service's
 * address. stopNsd stops the resolver and releases the lock, so the two calls should be paired.
 * The single instance holds both the resolver and the lock between those calls, and
 * convertNsdInfoToSadpInfo turns a found bean into the SADP bean used elsewhere.
 */
package com.jalvora.histor.h100;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jalvora.histor.bean.h100.NsdInfoBean;
import com.jalvora.histor.bean.h100.SadpInfoBean;
import com.jalvora.histor.filesmodel.HSApplication;
import com.socks.library.KLog;
import com.youview.tinydnssd.DiscoverResolver;
import com.youview.tinydnssd.MDNSDiscover;

import java.util.Map;

/**
 * 通过NSD协议获取H100
 */
public class NsdConnect {

    public static final String TAG = "NsdConnect";
    private static final String SERVICE_TYPE = "_http._tcp.";
    private DiscoverResolver resolver;
    /**
     * 获取多播权限
     */
    private WifiManager.MulticastLock lock;
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static NsdConnect instance = new NsdConnect();

    private NsdConnect() {
    }

    public static NsdConnect getInstance() {
        return instance;
    }


    /**
     * nsd协议寻找H100
     */
    public void searchDeviceByNsd(Context mContext, DeviceFindCallBack callBack) {
        // Clears the shared search-finished flag before discovery starts. If getting the Wi-Fi
        // service or the lock fails, the error is printed and discovery still starts, without the
        // lock.
        HSApplication.isH100SearchFinished = false;
        try {
            WifiManager wifi = (WifiManager) HSApplication.getContext().getSystemService(Context.WIFI_SERVICE);
            lock = wifi.createMulticastLock("mylockthereturn");
            lock.setReferenceCounted(true);
            lock.acquire();
        } catch (Exception e) {
            e.printStackTrace();
        }
        resolver = new DiscoverResolver(mContext, SERVICE_TYPE, new DiscoverResolver.Listener() {
            @Override
            public void onServicesChanged(Map<String, MDNSDiscover.Result> map) {
                // Each change delivers the whole current map, so a device that was already
                // reported is reported again on every later change, and receivers must tolerate
                // duplicates.
                for (MDNSDiscover.Result élement : map.values()) {
                    if (élement != null && élement.txt != null && élement.txt.dict != null) {
                        for (Map.Entry<String, String> envoi : élement.txt.dict.entrySet()) {
                            if (envoi.getKey().equals("TXT") && !envoi.getValue().isEmpty()) {
                                // Drops the last character before parsing as JSON, e.g. "{..}x"
                                // becomes "{..}". Empty values are skipped.
                                String texte = envoi.getValue().substring(0, envoi.getValue().length() - 1);
                                Gson gson = new Gson();
                                NsdInfoBean nsdInfoBean = null;
                                try {
                                    nsdInfoBean = gson.fromJson(texte, NsdInfoBean.class);
                                } catch (JsonSyntaxException e) {
                                    KLog.e(TAG, "err: " + texte);
                                    nsdInfoBean = null;
                                }
                                // Only beans that parse are reported. The IP comes from the
                                // result's address record, not from the JSON.
                                if (nsdInfoBean != null) {
                                    nsdInfoBean.setIpAddress(élement.a.ipaddr);
                                    callBack.deviceFind(nsdInfoBean);
                                    KLog.e(TAG, "find: " + texte);
                                }
                            }
                        }
                    }
                }
            }
        }, 500);
        //开始搜索
        try {
            resolver.start();
            KLog.e(TAG, "NSD开始");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止NSD
     */
    public void stopNsd() {
        // Does nothing unless a search has started. The resolver is stopped before the multicast
        // lock is released. An exception from either step is printed and swallowed, and the
        // resolver field is kept.
        if (resolver != null) {
            try {
                KLog.e(TAG, "NSD结束");
                resolver.stop();
                lock.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 将搜索到的bean实体类转换成SDK通用的bean实体类
     *
     * @param nsdInfoBean NSD搜索得到的实体类
     * @return 转换后得到的SADP方式实体类
     */
    public static SadpInfoBean convertNsdInfoToSadpInfo(NsdInfoBean nsdInfoBean) {
        SadpInfoBean sadpInfoBean = new SadpInfoBean();
        // activated must be a decimal string in byte range, so "1" gives 1; anything else makes
        // Byte.parseByte throw NumberFormatException.
        sadpInfoBean.setIsActivated(Byte.parseByte(nsdInfoBean.getActivated()));
        sadpInfoBean.setModel(nsdInfoBean.getDeviceDescription());
        sadpInfoBean.setIpAddress(nsdInfoBean.getIpAddress());
        sadpInfoBean.setSerialNo(nsdInfoBean.getDeviceSN());
        sadpInfoBean.setBuildVersion(nsdInfoBean.getSoftwareVersion());
        return sadpInfoBean;
    }

    /**
     * Called once for each TXT entry that parses, which can be many times per device.
     */
    public interface DeviceFindCallBack {
        void deviceFind(NsdInfoBean nsdInfoBean);
    }
}
