/*
 * Discovers devices on the local network through the Sadp SDK and, for the device being added or
 * the saved current one, stores its LAN address as the app's gateways. The single instance
 * registers a find callback when it is created. Each result then goes either to a single-device
 * match or to an all-device collector. A match saves the gateways and sends message 1000 with a
 * SadpInfoBean to the caller's handler; the collector fills infoList without duplicate serials.
 * The isSingleDecive flag, set by whichever search method ran last, picks the route, and both
 * routes ignore addresses that do not contain the string from HSH100Util.getWayIpS(). A separate
 * static section handles W100 devices with its own callback and stored keys.
 */
package com.jalvora.histor.h100;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import com.jalvora.histor.bean.h100.NsdInfoBean;
import com.jalvora.histor.bean.h100.SadpInfoBean;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.ui.audio.HeartBeatJob;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.jalvora.histor.utils.UmAppUtil;
import com.hikvision.sadp.DeviceFindCallBack;
import com.hikvision.sadp.SADP_DEVICE_INFO;
import com.hikvision.sadp.Sadp;
import com.socks.library.KLog;
import com.youview.tinydnssd.DiscoverResolver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

public class SadpConnect {


    /**
     * 使用单例模式
     */
    private static final SadpConnect instance = new SadpConnect();
    /**
     * Created lazily by changeNetwork; because it has one thread, restarts queued by repeated
     * network changes run one after another.
     */
    private ExecutorService mSingleThreadExecutor = null;
    private static final String SERVICE_TYPE = "_http._tcp.";
    private WifiManager.MulticastLock lock;
    private DiscoverResolver resolver;
    /**
     * Picks the callback route: true after the handler-based search, which matches one device, and
     * false after the parameterless search, which collects all.
     */
    private boolean isSingleDecive;
    /**
     * Refreshed at the start of each search; results whose ipAddress does not contain it are
     * ignored.
     */
    private String getWayIpS;
    /**
     * Holds the results of the last all-device search and is cleared when a new one starts;
     * writers lock on the list itself, and code iterating it needs the same lock, as
     * synchronizedList requires.
     */
    public final List<SadpInfoBean> infoList = Collections.synchronizedList(new ArrayList<SadpInfoBean>());
    /**
     * Receives message 1000 on a single-device match; while it is null, single-device results are
     * dropped.
     */
    public Handler handler;

    public static SadpConnect getInstance() {
        return instance;
    }

    /**
     * Runs when the eager static instance is created, so the SDK starts with the shared callback
     * on first use of the class; later searches only clear and resend inquiries.
     */
    private SadpConnect() {
        Sadp.getInstance().SADP_Start_V30(new HSDeviceFindCallBack());
    }

    /**
     * Stores the handler, switches the callback route to singleDevice, clears the SDK state and
     * sends one inquiry; matches arrive later on the callback. The context parameter is not read
     * here.
     */
    public void searchDeviceBySadp(Context context, Handler handler) {
        getWayIpS = HSH100Util.getWayIpS();
        this.handler = handler;
        isSingleDecive = true;
        Sadp.getInstance().SADP_Clearup();
        int result = Sadp.getInstance().SADP_SendInquiry();
        HSApplication.isH100SearchFinished = true;

        KLog.e("devlog_a", "启用sadp了: " + result);
    }

    private void deviceFind(Context context, NsdInfoBean nsdInfoBean, Handler handler) {
        final String ipAddress = nsdInfoBean.getIpAddress();

        // The expected serial comes from the device being added when it has a model, a serial and
        // a valid adding model; otherwise it is the persisted currentSN, defaulting to an empty
        // string.
        final String currentSN = (HSDeviceInfo.ADDING_DEVICE != null && HSDeviceInfo.ADDING_DEVICE.getModel() != null && HSDeviceInfo.ADDING_DEVICE.getSn() != null && HSDeviceBean.addingModelValid() ? HSDeviceInfo.ADDING_DEVICE.getSn() : (String) SharedPreferencesUtil.getPersistentData(context, "currentSN", ""));
        //设备序列号核对
        String deviceSN = nsdInfoBean.getDeviceSN();
        if (!currentSN.equals(deviceSN) || !ipAddress.contains(getWayIpS)) {
            return;
        }
        stopSadp();
        HSApplication.isH100SearchFinished = true;
        if (!ToolUtils.isEmpty(ipAddress)) {
            HSApplication.CONNECT_MODE = "sadp";
            SharedPreferencesUtil.setH100Param(context, "h100IpAddress", ipAddress);
            HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.HTTP, "http://" + ipAddress + ":80");
            HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.HTTPS, "https://" + ipAddress + ":20443");
            HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.IQIYI, "http://" + ipAddress + ":46736");
            HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.BT, "http://" + ipAddress + ":6800");
            SadpInfoBean info = new SadpInfoBean();
            // Activation arrives as text here, and Byte.parseByte throws NumberFormatException if
            // it is not a number in byte range.
            info.setIsActivated(Byte.parseByte(nsdInfoBean.getActivated()));
            info.setModel(nsdInfoBean.getDeviceDescription());
            info.setIpAddress(nsdInfoBean.getIpAddress());
            info.setSerialNo(nsdInfoBean.getDeviceSN());
            info.setBuildVersion(nsdInfoBean.getSoftwareVersion());
            Message message = Message.obtain();
            message.what = 1000;
            message.obj = info;
            handler.sendMessage(message);
            UmAppUtil.onEventHConnType("LAN");
        }

    }

    /**
     * 搜索局域网内的所有设备
     */
    public void searchDeviceBySadp() {
        // Clears infoList and switches the route to allDevice before the inquiry, so results from
        // this round land in the emptied list.
        getWayIpS = HSH100Util.getWayIpS();
        //开启发送
        infoList.clear();
        isSingleDecive = false;
        Sadp.getInstance().SADP_Clearup();
        HSApplication.isH100SearchFinished = true;
        int result = Sadp.getInstance().SADP_SendInquiry();


        KLog.e("devlog_a", "启用sadp了: " + result);
        // Any result other than 1 counts as failure: the SDK is stopped and restarted with a new
        // callback, and no further inquiry is sent in this call.
        if (result != 1) {
            Sadp.getInstance().SADP_Stop();
            Sadp.getInstance().SADP_Start_V30(new HSDeviceFindCallBack());
        }


    }

    /**
     * Decodes the IP and serial from the NUL-terminated byte fields. Only when the serial equals
     * the expected one and the IP contains getWayIpS does it save the IP, set the four gateways,
     * send message 1000, resume or schedule the heartbeat job and post h100_online.
     */
    private void singleDevice(SADP_DEVICE_INFO sadp_device_info) {
        // changeNetwork clears the handler while the SDK restarts, so results that arrive during
        // the restart are dropped here.
        if (handler == null) {

            return;
        }
        String ipAddress = bytesToString(sadp_device_info.szIPv4Address);
        String serialNO = bytesToString(sadp_device_info.szSerialNO);
        KLog.w("sadp", serialNO);
        //设备序列号核对
        final String currentSN = (HSDeviceInfo.ADDING_DEVICE != null && HSDeviceInfo.ADDING_DEVICE.getModel() != null && HSDeviceInfo.ADDING_DEVICE.getSn() != null && HSDeviceBean.addingModelValid() ? HSDeviceInfo.ADDING_DEVICE.getSn() : (String) SharedPreferencesUtil.getPersistentData(HSApplication.mContext, "currentSN", ""));
        // The address check is a plain substring test, not a subnet comparison.
        if (!currentSN.equals(serialNO) || !ipAddress.contains(getWayIpS)) {
            return;
        }
        // Only sets the finished flag, so callbacks keep arriving and each is checked against the
        // serial again.
        stopSadp();
        HSApplication.isH100SearchFinished = true;
        if (!ToolUtils.isEmpty(ipAddress)) {
            HSApplication.CONNECT_MODE = "sadp";
            SharedPreferencesUtil.setH100Param(HSApplication.mContext, "h100IpAddress", ipAddress);
            // All four gateways share the device address and differ only in port: 80, 20443, 46736
            // and 6800. These are the same device ports that TutkConnect maps through its tunnel.
            HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.HTTP, "http://" + ipAddress + ":80");
            HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.HTTPS, "https://" + ipAddress + ":20443");
            HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.IQIYI, "http://" + ipAddress + ":46736");
            HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.BT, "http://" + ipAddress + ":6800");
            SadpInfoBean info = new SadpInfoBean();
            info.setIsActivated(sadp_device_info.byActivated);
            info.setModel(bytesToString(sadp_device_info.szDevDesc));
            info.setIpAddress(bytesToString(sadp_device_info.szIPv4Address));
            info.setSerialNo(bytesToString(sadp_device_info.szSerialNO));
            info.setBuildVersion(bytesToString(sadp_device_info.szDeviceSoftwareVersion));
            KLog.e("SADP", "find: " + info);
            // Message.obtain reuses a pooled Message; what 1000 tells the receiver that obj holds
            // the SadpInfoBean.
            Message message = Message.obtain();
            message.what = 1000;
            message.obj = info;
            handler.sendMessage(message);
            // Resumes the existing scheduler if there is one; otherwise it schedules the heartbeat
            // job afresh.
            if (HSApplication.getJobSchesuler() != null) {
                HSApplication.getJobSchesuler().resume();
            } else {
                HeartBeatJob.scheduleJob();
            }
            EventBus.getDefault().post("h100_online");
        }
    }

    /**
     * Locks infoList so the duplicate check and the add happen as one step, and two callbacks for
     * the same serial cannot both pass the check.
     */
    private void allDevice(SADP_DEVICE_INFO sadp_device_info) {
        synchronized (infoList) {

            if (ifBeanWillBeStored(sadp_device_info)) {

                SadpInfoBean info = new SadpInfoBean();
                info.setIsActivated(sadp_device_info.byActivated);
                info.setModel(bytesToString(sadp_device_info.szDevDesc));
                info.setIpAddress(bytesToString(sadp_device_info.szIPv4Address));
                info.setSerialNo(bytesToString(sadp_device_info.szSerialNO));
                info.setBuildVersion(bytesToString(sadp_device_info.szDeviceSoftwareVersion));
                KLog.e("SADP", "find: " + info);
                //保存这次sadp搜索到的设备,如果已经存在，则不需要添加
                infoList.add(info);
            }
        }

    }

    /**
     * 是否需要保存这个设备
     */
    private boolean ifBeanWillBeStored(SADP_DEVICE_INFO info) {
        // Rejects an IP that does not contain getWayIpS (this check is skipped when getWayIpS is
        // null) and any serial already in infoList. An entry that is null or has a null serial
        // also returns false, so such an entry blocks every later add.
        String serialNO = bytesToString(info.szSerialNO);
        String ipAddress = bytesToString(info.szIPv4Address);
        //先判断设备Ip是否与手机在同一网段下
        if (getWayIpS != null && !ipAddress.contains(getWayIpS)) {
            return false;
        }

        for (int i = 0; i < infoList.size(); i++) {
            SadpInfoBean bean = infoList.get(i);
            if (bean == null || bean.getSerialNo() == null || bean.getSerialNo().equals(serialNO)) {
                return false;
            }
        }
        return true;

    }

    /**
     * 停止sadp
     */
    public void stopSadp() {
        // Marks the search finished without stopping the SDK; the callback stays registered.
        HSApplication.isH100SearchFinished = true;
    }

    /**
     * 当wifi网络改变时，需要对sadp重新start
     */
    public void changeNetwork(Context context, Handler handler) {
        // Runs the restart off the caller's thread, where the SDK stop, start and new search
        // happen in order.
        if (mSingleThreadExecutor == null) {
            mSingleThreadExecutor = Executors.newSingleThreadExecutor();
        }
        mSingleThreadExecutor.execute(() -> {
            try {
                Sadp.getInstance().SADP_Stop();
                // Cleared before the restart so singleDevice ignores callbacks during it. The
                // search call below installs the handler passed to this method, because the lambda
                // captures the parameter, not the field.
                this.handler = null;
                Sadp.getInstance().SADP_Start_V30(new HSDeviceFindCallBack());
                searchDeviceBySadp(context, handler);
            } catch (Exception e) {
                e.printStackTrace();
            }

        });

    }

    private class HSDeviceFindCallBack implements DeviceFindCallBack {
        @Override
        public void fDeviceFindCallBack(SADP_DEVICE_INFO sadp_device_info) {
            // The flag is read when each result arrives, so starting another search also changes
            // where results already in flight go.
            if (isSingleDecive) {
                singleDevice(sadp_device_info);
            } else {
                allDevice(sadp_device_info);
            }
        }
    }


    /**
     * 字节数组转字符串
     * 必须要根据\0来进行截取
     */
    public static String bytesToString(byte[] bytes) {
        // Decodes a C-style buffer whose text ends at the first zero byte, e.g. {'1','0',0,0}
        // gives "10". With no zero byte, searchByte returns -1, the String constructor throws, and
        // the caught exception leaves the result null.
        String tmp = null;
        try {
            int index = searchByte(bytes, (byte) 0);
            tmp = new String(bytes, 0, index, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            KLog.e("devlog_a", "ip转化异常");
        }
        return tmp;
    }

    /**
     * Linear scan that returns the first index holding value, or -1 when it is absent; a null
     * array throws NullPointerException.
     */
    public static int searchByte(byte[] data, byte value) {
        int len = data.length;
        for (int i = 0; i < len; i++) {
            if (data[i] == value) {
                return i;
            }
        }
        return -1;
    }

    //********************************* 针对W100处理的代码 Start *************************************//
    public static void searchW100DeviceBySadp(Context context, Handler handler) {
        // Sets automatic requests with interval 2, then starts the SDK with a W100 callback bound
        // to this context and handler; unlike the H100 path, no inquiry is sent here.
        Sadp.getInstance().SADP_SetAutoRequestInterval(2);
        Sadp.getInstance().SADP_Start_V30(new HSW100DeviceFindCallBack(context, handler));
        KLog.e("devlog_c", "启用sadp了");
    }


    static class HSW100DeviceFindCallBack implements DeviceFindCallBack {
        private String serialNum;//存储设备序列号
        private Context context;
        private Handler handler;

        public HSW100DeviceFindCallBack(Context context, Handler handler) {
            this.context = context;
            this.handler = handler;
        }

        @Override
        public void fDeviceFindCallBack(SADP_DEVICE_INFO sadp_device_info) {
            String ipAddress = bytesToString(sadp_device_info.szIPv4Address);
            String serialNum = bytesToString(sadp_device_info.szSerialNO);
            // The expected serial is the persisted "serialNum" parameter, which defaults to empty
            // when nothing is stored.
            String currentSN = (String) SharedPreferencesUtil.getParam(HSApplication.getInstance(), "serialNum", "");
            KLog.d("W100sadpSearch", "serialNO: " + serialNum + " ip:" + ipAddress);
            //核对序列号，认为是同一个设备
            if (!currentSN.equals(serialNum)) {
                return;
            }
            // Stops the SDK on a separate thread, and the saves below go ahead without waiting for
            // that stop.
            stopW100Sadp();
            if (!ToolUtils.isEmpty(ipAddress)) {
                // saveGateway and saveGatewayHttp both get port 80 and saveGatewayHttps gets
                // 20443; message 1256 then tells the handler they are stored.
                SharedPreferencesUtil.setParam(context, "saveGateway", "http://" + ipAddress + ":80");
                SharedPreferencesUtil.setParam(context, "saveGatewayHttp", "http://" + ipAddress + ":80");
                SharedPreferencesUtil.setParam(context, "saveGatewayHttps", "https://" + ipAddress + ":20443");
                handler.sendEmptyMessage(1256);
            }
        }
    }


    /**
     * Uses a new thread so SADP_Stop does not run on the caller, which can be the SDK's own
     * callback thread.
     */
    public static void stopW100Sadp() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                Sadp.getInstance().SADP_Stop();
                KLog.e("devlog_b", "sadp已停止了");
            }
        }.start();
    }
//********************************* 针对W100处理的代码 End *************************************//
}
