package com.jalvora.histor.dlna.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.socks.library.KLog;

import org.fourthline.cling.registry.Registry;
import org.fourthline.cling.registry.RegistryImpl;

/**
 * 绑定式服务，持有 UPnP 注册表（已发现的设备）。投屏页面在 onServiceConnected 中把它交给 ClingManager。
 */
public class ClingUpnpService extends Service {

    private final LocalBinder binder = new LocalBinder();
    private Registry registry;

    @Override
    public void onCreate() {
        super.onCreate();
        registry = new RegistryImpl();
        KLog.e("DLNA", "ClingUpnpService created");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        registry = null;
        super.onDestroy();
    }

    public Registry getRegistry() {
        return registry;
    }

    public class LocalBinder extends Binder {
        public ClingUpnpService getService() {
            return ClingUpnpService.this;
        }
    }
}
