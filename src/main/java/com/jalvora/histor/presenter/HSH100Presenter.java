/*
 * Presenter that feeds the plugin list view from a shared HSPluginsRepository. start registers it
 * as the repository's observer and loads the list on a background thread. Later repository
 * callbacks push list, state, operation and error changes to the view, and detachView unregisters
 * the observer, so each start should be paired with detachView. Lists reach the view only after
 * entries whose getBelongDoneList() is 0 are removed.
 */
package com.jalvora.histor.presenter;

import android.content.Context;
import android.os.AsyncTask;

import com.jalvora.histor.h100.smartlife.data.HSPluginBean;
import com.jalvora.histor.h100.smartlife.data.source.HSPluginsRepository;
import com.jalvora.histor.h100.smartlife.data.source.local.HSPluginsLocalDataSource;
import com.jalvora.histor.h100.smartlife.data.source.remote.HSPluginsRemoteDataSource;
import com.socks.library.KLog;

import java.util.List;

/**
 * 插件列表presenter 处理业务逻辑
 */

public class HSH100Presenter implements HSH100Contract.Presenter, HSPluginsRepository.PluginsRepositoryObserver {
    private final HSPluginsRepository mRepository;

    private final HSH100Contract.View mH100View;

    public HSH100Presenter(Context context, HSH100Contract.View h100View) {
        mH100View = h100View;
        mRepository = HSPluginsRepository.getInstance(HSPluginsRemoteDataSource.getInstance(context),
                HSPluginsLocalDataSource.getInstance());
        // The view receives this presenter during construction, before start runs.
        mH100View.setPresenter(this);
    }

    @Override
    public void start() {
        mRepository.addContentObserver(this);
        getPluginsList();
    }

    private void getPluginsList() {
        // The repository read runs on the shared thread pool executor, so it does not queue behind
        // other AsyncTasks on the serial executor; onPostExecute then runs on the main thread.
        new AsyncTask<String, String, List<HSPluginBean>>() {
            @Override
            protected List<HSPluginBean> doInBackground(String... strings) {
                return mRepository.getPlugins();
            }

            @Override
            protected void onPostExecute(List<HSPluginBean> hsPluginBeanList) {
                super.onPostExecute(hsPluginBeanList);
                if (hsPluginBeanList != null && hsPluginBeanList.size() > 0) {
                    for (int i = 0; i < hsPluginBeanList.size(); i++) {
                        // remove(i--) keeps the index on the element that slid into the removed
                        // slot. For flags [0, 0, 1], index 0 is removed twice and the third entry
                        // is kept.
                        if (hsPluginBeanList.get(i).getBelongDoneList() == 0)
                            hsPluginBeanList.remove(i--);
                    }
                }
                // A null result is not shown at all, but an empty list is passed on as is.
                if (hsPluginBeanList != null)
                    mH100View.showPlugins(hsPluginBeanList);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onPluginsChanged(List<HSPluginBean> hsPluginBeanList) {
        KLog.e("jwfonPluginsChanged", "HSH100Presenter");
        if (hsPluginBeanList != null && hsPluginBeanList.size() > 0) {
            for (int i = 0; i < hsPluginBeanList.size(); i++) {
                if (hsPluginBeanList.get(i).getBelongDoneList() == 0)
                    hsPluginBeanList.remove(i--);
            }
        }
        // This callback passes the list to the view even when it is null, unlike the background
        // load.
        mH100View.showPlugins(hsPluginBeanList);
    }

    /**
     * 插件状态变化
     * @param pluginBean
     */
    @Override
    public void onPluginsStateChanged(HSPluginBean pluginBean) {
        mH100View.showPluginsState(pluginBean);
    }

    @Override
    public void onPluginsOperateChanged(HSPluginBean pluginBean, String action) {
        // Only the update and install actions show the update view; action must be non-null.
        if (action.equals("update") || action.equals("install")) {
            mH100View.showDeviceUpdateView();
        }
    }

    @Override
    public void onPluginsFailedMsg(HSPluginBean pluginBean, int result) {
        mH100View.showAddPluginError(pluginBean, result);
    }

    @Override
    public void setPluginState(Context context, HSPluginBean plugin, String url, boolean isUpdate) {
        mRepository.setPluginState(context, plugin, url, isUpdate);
    }

    @Override
    public void refreshPlugins() {
        mRepository.refreshPlugin();
    }

    @Override
    public void detachView() {
        mRepository.removeContentObserver(this);
    }
}
