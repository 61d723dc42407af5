/*
 * Owns the library's UPnP stack for as long as the service exists. The stack is created in
 * onCreate and shut down in onDestroy. Bound clients reach the service through LocalBinder and
 * read the registry and control point from it. After destroy, both getters return null.
 */
package com.jalvora.histor.dlna.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.socks.library.KLog;

import org.fourthline.cling.UpnpService;
import org.fourthline.cling.UpnpServiceImpl;
import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.registry.Registry;

/**
 * 绑定式服务，运行 UPnP 协议栈：注册表（已发现的设备）和控制点（搜索、执行动作、订阅事件）。
 * 投屏页面在 onServiceConnected 中把它交给 ClingManager。
 */
public class ClingUpnpService extends Service {

    private final LocalBinder binder = new LocalBinder();
    private UpnpService upnpService;

    @Override
    public void onCreate() {
        super.onCreate();
        // The stack is built as soon as the service is created, before any client binds.
        upnpService = new UpnpServiceImpl();
        KLog.e("DLNA", "ClingUpnpService created");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // The field is cleared after shutdown, so the getters report the service as gone instead
        // of handing out a stopped stack.
        upnpService.shutdown();
        upnpService = null;
        super.onDestroy();
    }

    public Registry getRegistry() {
        return upnpService == null ? null : upnpService.getRegistry();
    }

    public ControlPoint getControlPoint() {
        return upnpService == null ? null : upnpService.getControlPoint();
    }

    /**
     * Returns this service object directly, which works only for clients in the same process.
     */
    public class LocalBinder extends Binder {
        public ClingUpnpService getService() {
            return ClingUpnpService.this;
        }
    }
}
