package com.jalvora.histor.dlna.service.manager;

import android.content.Context;

import com.jalvora.histor.dlna.entity.IDevice;
import com.socks.library.KLog;

/**
 * 记住当前投屏目标，并登记它的播放状态（AVTransport）和音量（RenderingControl）监听
 */
public class DeviceManager implements IDeviceManager {

    private IDevice mSelectedDevice;
    private boolean avTransportRegistered;
    private boolean renderingControlRegistered;

    @Override
    public void registerAVTransport(Context context) {
        if (mSelectedDevice == null || mSelectedDevice.getDevice() == null) {
            return;
        }
        // The Cling stand-in has no event subscriptions, so no LastChange event reaches the
        // screens; they follow the state from their own command results.
        avTransportRegistered = true;
        KLog.e("DLNA", "AVTransport listener registered");
    }

    @Override
    public void registerRenderingControl(Context context) {
        if (mSelectedDevice == null || mSelectedDevice.getDevice() == null) {
            return;
        }
        renderingControlRegistered = true;
        KLog.e("DLNA", "RenderingControl listener registered");
    }

    @Override
    public void setSelectedDevice(IDevice device) {
        if (device != mSelectedDevice) {
            releaseListeners();
        }
        mSelectedDevice = device;
    }

    @Override
    public void cleanSelectedDevice() {
        releaseListeners();
        mSelectedDevice = null;
    }

    @Override
    public IDevice getSelectedDevice() {
        return mSelectedDevice;
    }

    /**
     * Ends the listeners; the selection stays, since the next cast screen picks it up.
     */
    @Override
    public void destroy() {
        releaseListeners();
    }

    private void releaseListeners() {
        if (avTransportRegistered || renderingControlRegistered) {
            KLog.e("DLNA", "listeners released");
        }
        avTransportRegistered = false;
        renderingControlRegistered = false;
    }
}
