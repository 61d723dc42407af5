/*
 * Contract for a plugin source: getPlugins may return null instead of a list, and savePlugin
 * stores one plugin.
 */
package com.jalvora.histor.h100.smartlife.data.source;

import androidx.annotation.Nullable;

import com.jalvora.histor.h100.smartlife.data.HSPluginBean;

import java.util.List;

public interface HSPluginsDataSource {

    @Nullable
    List<HSPluginBean> getPlugins();

    void savePlugin(HSPluginBean plugin);

}
