/*
 * Singleton registry that fans a device switch out to listeners: each registered
 * IToggleDeviceListener gets toggleDevice with the same HSDeviceBean.
 */
package com.jalvora.histor.interfaces;

import com.jalvora.histor.login.deviceinfo.HSDeviceBean;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HSToggleDeviceListenerManager {
    /**
     * A copy-on-write list lets listeners register or unregister during notification without a
     * ConcurrentModificationException, and the loop walks the snapshot taken at its start.
     */
    private List<IToggleDeviceListener> toggleDeviceListeners;
    private HSToggleDeviceListenerManager(){
        toggleDeviceListeners = new CopyOnWriteArrayList<>();
    }
    public static HSToggleDeviceListenerManager getInstance(){
        return HSToggleDeviceListenerManagerHolder.INSTANCE;
    }

    private static class HSToggleDeviceListenerManagerHolder {
        private static HSToggleDeviceListenerManager INSTANCE = new HSToggleDeviceListenerManager();
    }

    /**
     * The contains check keeps one entry per listener by equals, so a duplicate registration still
     * gets a single call.
     */
    public void registerListener(IToggleDeviceListener toggleDeviceListener){
        if(!toggleDeviceListeners.contains(toggleDeviceListener)){
            toggleDeviceListeners.add(toggleDeviceListener);
        }
    }
    public void unRegisterListener(IToggleDeviceListener toggleDeviceListener){
        if(toggleDeviceListeners.contains(toggleDeviceListener)){
            toggleDeviceListeners.remove(toggleDeviceListener);
        }
    }

    /**
     * Calls listeners in registration order on the caller's thread.
     */
    public void notigyAllObserver(HSDeviceBean hsDeviceBean){
        for(IToggleDeviceListener toggleDeviceListener : toggleDeviceListeners){
                toggleDeviceListener.toggleDevice(hsDeviceBean);
        }
    }

}
