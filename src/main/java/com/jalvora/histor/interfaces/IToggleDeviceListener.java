/*
 * Receives the HSDeviceBean switched to; HSToggleDeviceListenerManager delivers it to every
 * registered listener.
 */
package com.jalvora.histor.interfaces;

import com.jalvora.histor.login.deviceinfo.HSDeviceBean;

public interface IToggleDeviceListener {
     void toggleDevice(HSDeviceBean hsDeviceBean);
}
