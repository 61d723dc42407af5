/*
 * MVP pairing for the plugin list screen. The View shows plugins, their state, update prompts and
 * add errors, and the Presenter changes plugin state, refreshes and detaches.
 */
package com.jalvora.histor.presenter;

import android.content.Context;

import com.jalvora.histor.h100.smartlife.data.HSPluginBean;

import java.util.List;

/**
 * mvp 接口抽取类
 *
 */

public interface HSH100Contract {
    interface View extends IBaseView<Presenter> {
        void showDeviceUpdateView();

        void showPlugins(List<HSPluginBean> pluginBeanList);

        void showPluginsState(HSPluginBean pluginBean);

        void showAddPluginError(HSPluginBean pluginBean, int errorCode);
    }

    /**
     * start() is inherited from IBasePresenter.
     */
    interface Presenter extends IBasePresenter<IBaseView> {
        void setPluginState(Context context, HSPluginBean pluginBean, String state, boolean reinstall);
        void refreshPlugins();
        void detachView();
    }
}
