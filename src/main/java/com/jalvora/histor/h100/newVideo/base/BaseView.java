/*
 * View contract typed by its presenter: it receives the presenter and exposes context and device
 * data.
 */
package com.jalvora.histor.h100.newVideo.base;

import android.content.Context;

import java.util.ArrayList;

public interface BaseView<T> {

    void setPresenter(T presenter);
    Context getContext();
    ArrayList<Integer> getDeDeiviceList();
    int getAimDeviceType();
}
