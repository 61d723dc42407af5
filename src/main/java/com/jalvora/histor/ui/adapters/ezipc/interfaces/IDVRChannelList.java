/*
 * Lets a channel list accept the listener that receives its channel row taps and add and delete
 * actions.
 */
package com.jalvora.histor.ui.adapters.ezipc.interfaces;

public interface IDVRChannelList {
    void setOnItemManipulateListener(OnDVRChannelItemManipulateListener itemManipulateListener);
}
