/*
 * Exposes the plugin table as an HSPluginsDataSource by forwarding every call to the shared
 * HSPluginsLocalDataDao. Plugins are stored per device sn, so the interface's no-argument
 * getPlugins returns null and lists come from getPlugins(sn).
 */
package com.jalvora.histor.h100.smartlife.data.source.local;

import androidx.annotation.Nullable;

import com.jalvora.histor.h100.smartlife.data.HSPluginBean;
import com.jalvora.histor.h100.smartlife.data.source.HSPluginsDataSource;

import java.util.List;

public class HSPluginsLocalDataSource implements HSPluginsDataSource {

    private static HSPluginsLocalDataSource INSTANCE;


    private HSPluginsLocalDataSource() {
    }

    public static HSPluginsLocalDataSource getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new HSPluginsLocalDataSource();
        }

        return INSTANCE;
    }

    /**
     * 得到某一台主机的所有本地存储插件
     *
     * @param sn
     * @return
     */
    @Nullable
    public List<HSPluginBean> getPlugins(String sn) {
        return HSPluginsLocalDataDao.getInstance().query(sn);
    }

    @Nullable
    @Override
    public List<HSPluginBean> getPlugins() {
        return null;
    }

    @Override
    public void savePlugin(HSPluginBean plugin) {
        HSPluginsLocalDataDao.getInstance().save(plugin);
    }


    /**
     * 删除某一sn的所有插件
     *
     * @param sn
     */
    public void deleteAllPlugins(String sn) {
        HSPluginsLocalDataDao.getInstance().deleteAllPlugins(sn);
    }

    /**
     * 删除某一台主机上的某一个插件
     *
     * @param sn
     * @param id
     */
    public void deletePlugin(String sn, int id) {
        // Parameters are (sn, id) here but are passed on as (id, sn), matching the DAO's order.
        HSPluginsLocalDataDao.getInstance().deletePlugin(id, sn);
    }

    /**
     * 更新插件状态
     */
    public void updateTask(int id, int status, String sn) {
        // Changes the status column of one plugin row, found by id and sn, through the DAO's
        // updatePlugin.
        HSPluginsLocalDataDao.getInstance().updatePlugin(id, status, sn);
    }

}
