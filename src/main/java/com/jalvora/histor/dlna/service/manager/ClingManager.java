/*
 * Holds global cast state in a single instance: the bound UPnP service, the current device manager
 * and the cast type. ClingPlayControl and DeviceManager read the control point from here, so
 * nothing can be sent until setUpnpService has been called. Selection calls go to the device
 * manager. Calls that need a manager do nothing while none exists, except setSelectedDevice, which
 * creates one.
 */
package com.jalvora.histor.dlna.service.manager;

import android.content.Context;

import com.jalvora.histor.dlna.entity.ClingDevice;
import com.jalvora.histor.dlna.entity.IDevice;
import com.jalvora.histor.dlna.service.ClingUpnpService;
import com.socks.library.KLog;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.registry.Registry;

/**
 * 全局投屏管理：UPnP 服务、当前投屏目标和投屏类型（0 DLNA，1 HDMI），所有投屏页面共用
 */
public class ClingManager implements IClingManager {

    private static ClingManager INSTANCE = null;

    private ClingUpnpService mUpnpService;
    private IDeviceManager mDeviceManager;
    /**
     * Starts at 0 and changes only through setCastType.
     */
    private int castType;

    private ClingManager() {
    }

    public static synchronized ClingManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ClingManager();
        }
        return INSTANCE;
    }

    @Override
    public void setUpnpService(ClingUpnpService upnpService) {
        mUpnpService = upnpService;
    }

    /**
     * A screen hands in a new manager each time it binds; the current target carries over so the
     * screen that was opened for it can still control it.
     */
    @Override
    public void setDeviceManager(IDeviceManager deviceManager) {
        // Example: manager A has device D selected, and a screen hands in a new manager B with
        // nothing selected. B then gets D before it replaces A. If B already has a selection, or B
        // is A itself, nothing is copied.
        if (mDeviceManager != null && deviceManager != null && deviceManager != mDeviceManager
                && deviceManager.getSelectedDevice() == null) {
            deviceManager.setSelectedDevice(mDeviceManager.getSelectedDevice());
        }
        mDeviceManager = deviceManager;
    }

    @Override
    public Registry getRegistry() {
        return mUpnpService == null ? null : mUpnpService.getRegistry();
    }

    public ControlPoint getControlPoint() {
        return mUpnpService == null ? null : mUpnpService.getControlPoint();
    }

    @Override
    public void searchDevices() {
        ControlPoint controlPoint = getControlPoint();
        if (controlPoint == null) {
            return;
        }
        // getRegistry is non-null here, because it comes from the same service that supplied the
        // control point.
        KLog.e("DLNA", "search, known devices: " + getRegistry().getDevices().size());
        controlPoint.search();
    }

    /**
     * Created on demand, so a device can be selected before any screen has handed in a manager.
     */
    private IDeviceManager deviceManager() {
        if (mDeviceManager == null) {
            mDeviceManager = new DeviceManager();
        }
        return mDeviceManager;
    }

    public void setSelectedDevice(ClingDevice device) {
        deviceManager().setSelectedDevice(device);
    }

    /**
     * Does not create a manager, so it returns null before any selection.
     */
    public IDevice getSelectedDevice() {
        return mDeviceManager == null ? null : mDeviceManager.getSelectedDevice();
    }

    public void cleanSelectedDevice() {
        if (mDeviceManager != null) {
            mDeviceManager.cleanSelectedDevice();
        }
    }

    /**
     * Without a manager nothing subscribes; the subscription also needs a selected device and a
     * running service.
     */
    public void registerAVTransport(Context context) {
        if (mDeviceManager != null) {
            mDeviceManager.registerAVTransport(context);
        }
    }

    public void registerRenderingControl(Context context) {
        if (mDeviceManager != null) {
            mDeviceManager.registerRenderingControl(context);
        }
    }

    public int getCastType() {
        return castType;
    }

    public void setCastType(int castType) {
        this.castType = castType;
    }

    @Override
    public void destroy() {
        // Drops the service and ends the subscriptions but keeps the manager and its selection, so
        // a later screen continues with the same target.
        mUpnpService = null;
        if (mDeviceManager != null) {
            mDeviceManager.destroy();
        }
    }
}
