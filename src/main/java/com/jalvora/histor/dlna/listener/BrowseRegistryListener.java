/*
 * Turns UPnP registry events into changes of the shared ClingDeviceList and forwards them to one
 * listener. Adding goes through addDevice, and removing goes through removeDevice. The listener
 * receives the same wrapper object in both cases.
 */
package com.jalvora.histor.dlna.listener;

import com.jalvora.histor.dlna.entity.ClingDevice;
import com.jalvora.histor.dlna.entity.ClingDeviceList;
import com.socks.library.KLog;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.registry.Registry;
import org.fourthline.cling.registry.RegistryListener;

/**
 * 监听 UPnP 注册表：设备加入或离开时更新 {@link ClingDeviceList} 并通知界面
 */
public class BrowseRegistryListener implements RegistryListener {

    /**
     * Holds at most one listener; each set replaces the previous one, and null stops
     * notifications.
     */
    private DeviceListChangedListener mOnDeviceListChangedListener;

    @Override
    public void deviceAdded(Registry registry, Device device) {
        KLog.e("DLNA", "deviceAdded " + device.getDetails().getFriendlyName());
        // A device reported twice gets its existing wrapper back, and the listener is told again
        // with that same object.
        ClingDevice clingDevice = ClingDeviceList.getInstance().addDevice(device);
        if (mOnDeviceListChangedListener != null) {
            mOnDeviceListChangedListener.onDeviceAdded(clingDevice);
        }
    }

    @Override
    public void deviceRemoved(Registry registry, Device device) {
        KLog.e("DLNA", "deviceRemoved " + device.getDetails().getFriendlyName());
        // Removing a device the list never had returns null, and no removal is reported.
        ClingDevice clingDevice = ClingDeviceList.getInstance().removeDevice(device);
        if (clingDevice != null && mOnDeviceListChangedListener != null) {
            mOnDeviceListChangedListener.onDeviceRemoved(clingDevice);
        }
    }

    public void setOnDeviceListChangedListener(DeviceListChangedListener listener) {
        mOnDeviceListChangedListener = listener;
    }
}
