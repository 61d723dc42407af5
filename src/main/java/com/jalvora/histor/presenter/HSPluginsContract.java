/*
 * MVP pairing for a plugin management screen. Besides list and state updates, the View can show an
 * empty list, a load error and an uninstall prompt, and the Presenter adds an explicit
 * queryPluginsList call.
 */
package com.jalvora.histor.presenter;

import android.content.Context;

import com.jalvora.histor.h100.smartlife.data.HSPluginBean;

import java.util.List;

/**
 * mvp 接口抽取类
 *
 */

public interface HSPluginsContract {
    interface View extends IBaseView<Presenter> {
        void showDeviceUpdateView();

        void showPluginUninstallView(HSPluginBean pluginBean, String action);

        void showPlugins(List<HSPluginBean> pluginBeanList);

        void showNoPlugins();

        void showPluginsState(HSPluginBean pluginBean);

        void showLoadingPluginsError();
    }

    interface Presenter extends IBasePresenter<IBaseView> {
        void setPluginState(Context context,HSPluginBean pluginBean, String state, boolean reinstall);
        void queryPluginsList();
        void refreshPlugins();
        void detachView();
    }
}
