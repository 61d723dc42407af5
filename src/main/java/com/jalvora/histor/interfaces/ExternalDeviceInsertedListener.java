/*
 * Receives the recent-news entry describing an external device that was inserted.
 */
package com.jalvora.histor.interfaces;

import com.jalvora.histor.bean.h100.RecentNewsListBean;

public interface ExternalDeviceInsertedListener {
    void sendExternalDevice(RecentNewsListBean.RecentNewsBean recentNewsBean);
}
