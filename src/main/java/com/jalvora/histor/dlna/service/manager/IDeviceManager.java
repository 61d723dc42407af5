/*
 * Contract for registering AVTransport and RenderingControl with a context, tracking one selected
 * device, and releasing everything on destroy.
 */
package com.jalvora.histor.dlna.service.manager;

import android.content.Context;

import com.jalvora.histor.dlna.entity.IDevice;

public interface IDeviceManager {

    void registerAVTransport(Context context);

    void registerRenderingControl(Context context);

    void setSelectedDevice(IDevice device);

    void cleanSelectedDevice();

    IDevice getSelectedDevice();

    void destroy();
}
