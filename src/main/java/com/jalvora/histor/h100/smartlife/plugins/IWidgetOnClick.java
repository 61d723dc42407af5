/*
 * Callback for taps on a plugin row's left or right control, with the requested action.
 */
package com.jalvora.histor.h100.smartlife.plugins;

import com.jalvora.histor.h100.smartlife.data.HSPluginBean;

/**
 * 每个插件单元中左或右侧的点击动作回调
 */

public interface IWidgetOnClick {
    void onLeftWidgetClick(HSPluginBean pluginBean);
    void onRightWidgetClick(HSPluginBean pluginBean, String toAction);
}
