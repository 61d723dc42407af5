/*
 * Coordinates connection attempts to the current device over several channels and turns their
 * results into shared online state. startConnect reads the saved serial number and resets the
 * flags. Depending on whether the phone is on a mobile network, it then launches SADP search,
 * MQTT, the BaseOne IP query and either Zenvivio or TUTK, all reporting back through one Handler.
 * handlerMessage receives those result codes, updates the flags and the isOnline preference, and
 * posts EventBus notices. After a SADP or TUTK/Zenvivio success it restarts the backup and upload
 * tasks through startTask.
 */
package com.jalvora.histor.h100;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.jalvora.histor.backup.WechatBackupDataManager;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.network.mqtt.HSMqttManager;
import com.jalvora.histor.service.AlbumBackupIntentService;
import com.jalvora.histor.transferlist.backup.h100andH90.BackupInfo;
import com.jalvora.histor.transferlist.backup.impl.HSHBackupDao;
import com.jalvora.histor.transferlist.transferPart.HSH100DBTransferUploadManager;
import com.jalvora.histor.ui.activities.MainActivity;
import com.jalvora.histor.ui.core.common.ServerUploadManager;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.HandlerUtils;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

public class ConnectDevice implements HandlerUtils.OnReceiveMessageListener {

    /**
     * Created on the first startConnect with this object as its listener, then reused. Every
     * connector and the delayed 1001 message are routed through it to handlerMessage.
     */
    private Handler handler;

    /**
     * volatile makes the double-checked locking in getInstance hold: without it, another thread
     * could see a reference to an object that is not yet fully constructed.
     */
    private static volatile ConnectDevice instance;

    /**
     * Volatile, so values written on the Handler's thread are visible to readers on other threads.
     * isSadpSuccess guards the delayed SADP failure message. isConnected is set by any successful
     * channel and cleared only by startConnect.
     */
    public volatile boolean isSadpSuccess;
    public volatile boolean isConnected;
    public volatile boolean isNeedWriteLog;

    public static final String SADP_SUCCESS = "sadp_success";
    public static final String BASEONE_SUCCESS = "baseone_success";
    public static final String ORB_TUT_SUCCESS = "zenvivio_tutk_success";
    public static final String ORB_TUT_FAIL = "zenvivio_tutk_fail";

    public ConcurrentHashMap<String,Long> concurrentHashMap = new ConcurrentHashMap<>();

    private ConnectDevice(){
        isSadpSuccess = false;
        isConnected = false;
        isNeedWriteLog = false;
    }

    public static ConnectDevice getInstance(){
        if(instance == null) {
            synchronized (ConnectDevice.class) {
                if (instance == null) {
                    instance = new ConnectDevice();
                }
            }
        }
        return instance;
    }

    /**
     * startConnect() clears isNeedWriteLog, so the flag must be set after that call; swapping the
     * two lines would always leave it false. The flag is set even when no serial number is saved.
     * Both methods lock the same object, so the nested call re-enters the lock.
     */
    public synchronized void startConnect(boolean isNeedWriteLog){
        startConnect();
        this.isNeedWriteLog = isNeedWriteLog;
    }

    public synchronized void startConnect(){
        if(handler == null) handler = new HandlerUtils.HandlerHolder(this);

        isNeedWriteLog = false;
        isSadpSuccess = false;
        isConnected = false;
        // The serial number saved under currentSN becomes the global current serial. When it is
        // empty, the method returns before any channel starts and all flags stay false.
        HSDeviceInfo.CURRENT_SN = (String) SharedPreferencesUtil.getPersistentData(HSApplication.mContext,"currentSN","");
        if(ToolUtils.isEmpty(HSDeviceInfo.CURRENT_SN)){
            return;
        }
        ToolUtils.stopEasyConnRunning();

        // On a mobile network no SADP search or 1001 timeout is started; MQTT, BaseOne and one of
        // Zenvivio or TUTK are launched with the same handler.
        if(ToolUtils.isMoblieNetwork(HSApplication.mContext)){
            String macStr = "V1.10.0_Build_181212";
            if(HSH100Util.isH100NewVersion(null, macStr)) {
                HSMqttManager.getInstance().connect(handler);
            }
            new ServerUploadManager().queryIpFromServer(handler);
            if(HSH100Util.isZenviVioSupport()){
                ZenvivioConnect.getInstance().startConnect(HSApplication.mContext,handler);
            }else{
                TutkConnect.getInstance().searchDeviceByTutk(handler);
            }
        }else {
            // SADP search runs only off mobile networks. The 1001 message posted three seconds
            // later arrives even when the search succeeded, which is why case 1001 checks
            // isSadpSuccess first.
            SadpConnect.getInstance().searchDeviceBySadp(HSApplication.mContext,handler);
            // 3秒后发出sadp搜索失败消息
            handler.sendEmptyMessageDelayed(1001, 3 * 1000L);
            String macStr = "V1.10.0_Build_181212";
            // The version check receives null and a fixed version string; when it passes, MQTT
            // connects only if it is not already connected.
            if (HSH100Util.isH100NewVersion(null, macStr)) {
                if (!HSMqttManager.getInstance().isMqttConnect()) {
                    HSMqttManager.getInstance().connect(handler);
                }
            }
            KLog.d("lvjinhui","请求BaseOne");
            new ServerUploadManager().queryIpFromServer(handler);//请求baseOne
            if (!HSH100Util.isZenviVioSupport()) {
                TutkConnect.getInstance().searchDeviceByTutk(handler);
            } else {
                ZenvivioConnect.getInstance().startConnect(HSApplication.mContext, handler);
            }
        }
    }

    @Override
    public void handlerMessage(Message msg) {
        // The top Activity is looked up once per message. The channel-specific EventBus strings go
        // out only when MainActivity is on top, while "h100_online" is posted on any screen.
        final Activity activity = HSApplication.getInstance().lifeCycle.getTopActivity();
        switch (msg.what) {

            // A SADP hit marks the connection as Wi-Fi and sets isOnline. It then requests the
            // module version for the current serial, stops EasyConn and starts the background
            // tasks.
            case 1000://sadp搜索成功
                isSadpSuccess = true;
                isConnected = true;
                KLog.e("lvjinhui", "sadp搜索成功");
                HSApplication.bH100ConnectedIsWifi = true;
                SharedPreferencesUtil.setH100Param(HSApplication.mContext, "isOnline", true);
                HSH100Util.getH100ModuleVersion(HSDeviceInfo.CURRENT_SN);

                if (activity instanceof MainActivity) {
                    EventBus.getDefault().post(SADP_SUCCESS);
                }
                EventBus.getDefault().post("h100_online");

                ToolUtils.stopEasyConnRunning();
                startTask();

                break;
            case 1001://sadp搜索失败
                //如果sadp搜索成功，不再处理sadp搜索失败逻辑
                if(isSadpSuccess){
                    break;
                }

                // Reached only when no SADP success has been seen since the last startConnect; it
                // stops the SADP search and leaves isConnected and isOnline unchanged.
                isSadpSuccess = false;
                KLog.e("lvjinhui", "sadp搜索失败");
                SadpConnect.getInstance().stopSadp();
                break;
            // Codes 1496 and 2000 share this handling. Here the Wi-Fi flag follows the phone's
            // actual Wi-Fi state rather than being forced true as for SADP.
            case 1496:
            case 2000://tutk/orbweb连接成功
                if (activity instanceof MainActivity) {
                    EventBus.getDefault().post(ORB_TUT_SUCCESS);
                }
                isConnected = true;
                SharedPreferencesUtil.setH100Param(HSApplication.mContext, "isOnline", true);
                HSApplication.bH100ConnectedIsWifi = HSH100Util.isWifiConnnected(HSApplication.getInstance());
                EventBus.getDefault().post("h100_online");
                startTask();
                break;
            // A TUTK/Zenvivio failure clears isOnline only when neither MQTT nor BaseOne can be
            // used, so a device reachable through those stays online; isConnected is not cleared.
            case 1497:
            case 2001://tutk/orbweb连接失败
                if (activity instanceof MainActivity) {
                    EventBus.getDefault().post(ORB_TUT_FAIL);
                }

                if (!ToolUtils.isCanUseMqtt() && !ToolUtils.isCanUseBaseOne()) {
                    SharedPreferencesUtil.setH100Param(HSApplication.mContext, "isOnline", false);
                }
                break;
            // A BaseOne or MQTT success marks the device online but, unlike SADP and TUTK success,
            // does not call startTask.
            case 1752:
            case 2008://baseOne/mqtt连接成功
                if (activity instanceof MainActivity) {
                    EventBus.getDefault().post(BASEONE_SUCCESS);
                }
                isConnected = true;
                SharedPreferencesUtil.setH100Param(HSApplication.mContext, "isOnline", true);
                EventBus.getDefault().post("h100_online");
                break;
            default:
                break;
        }
    }

    /**
     * Without a current device bean nothing starts. The backup record is looked up by current
     * serial, the device's user name and 0. Album backup restarts only when that record exists
     * with its switch on, while upload auto-start and WeChat backup are triggered regardless of
     * it.
     */
    private void startTask(){
        HSDeviceBean deviceBean = HSDeviceInfo.getCurrentDevice();
        if(deviceBean == null){
            return;
        }

        BackupInfo backupInfo = HSHBackupDao.getInstance().query(HSDeviceInfo.CURRENT_SN,deviceBean.getUserName(),0);
        if (backupInfo != null) {
            if(backupInfo.isBackupSwitchState()){//设置：相册自动备份打开后重启相册自动备份
                AlbumBackupIntentService.startService();
            }
        }

        HSH100DBTransferUploadManager.changeDeviceAutoStart();
        WechatBackupDataManager.getInstance().startWechatBackup();

    }
}
