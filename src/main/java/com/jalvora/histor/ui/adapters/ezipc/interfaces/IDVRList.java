/*
 * Lets a DVR list expose the DVR beans it is currently showing and accept the listener that
 * receives taps on its DVR and channel items.
 */
package com.jalvora.histor.ui.adapters.ezipc.interfaces;

import com.jalvora.histor.bean.ezipc.DVRBean;

import java.util.List;

public interface IDVRList {
    List<DVRBean> getShowingList();

    void setOnItemManipulateListener(OnDVRItemManipulateListener itemManipulateListener);
}
