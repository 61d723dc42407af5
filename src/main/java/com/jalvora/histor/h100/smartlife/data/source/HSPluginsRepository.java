/*
 * Keeps the list of plugins that can run on the current H100 device, and drives install, update
 * and remove requests for them. getPlugins fills an id-keyed in-memory cache from the local store,
 * or from the remote source when the local store is empty. refreshPlugin later re-fetches remotely
 * and merges the result. setPluginState sends an operation to the device gateway and marks the
 * plugin WAITING. Progress then comes back through mHandler into refreshPluginStatus, which
 * updates the cache and the local store, sets the static installed flags and tells the registered
 * observers.
 */
package com.jalvora.histor.h100.smartlife.data.source;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.CookieManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.common.base.Preconditions;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSDeviceUpdateBean;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.h100.smartlife.HSPluginUtil;
import com.jalvora.histor.h100.smartlife.data.HSPluginBean;
import com.jalvora.histor.h100.smartlife.data.HSPluginStatusBean;
import com.jalvora.histor.h100.smartlife.data.source.local.HSPluginsLocalDataSource;
import com.jalvora.histor.h100.smartlife.data.source.remote.HSPluginsRemoteDataSource;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.HSPluginsOKHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.presenter.HSH100Presenter;
import com.jalvora.histor.presenter.HSPluginsPresenter;
import com.jalvora.histor.ui.view.H100ManualUpdateDialog;
import com.jalvora.histor.utils.BdPanUtil;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.IQiYiUtil;
import com.jalvora.histor.utils.StringDeviceUitl;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One process-wide instance owns mCachedPlugins and mObservers. Every notify method walks
 * mObservers on the calling thread, so observers are called from whichever thread changed the
 * status.
 */
public class HSPluginsRepository implements HSPluginsDataSource {

    /**
     * Device-reported status codes, compared directly against HSPluginStatusBean.getStatus() and
     * HSPluginBean.getStatus(). The numeric values do not follow lifecycle order, so compare them
     * by equality and never by range.
     */
    public static final int AVAILABLE = 0;
    public static final int DOWNLOADING = 1;
    public static final int INSTALLED = 4;
    public static final int INSTALLING = 3;
    public static final int UPDATING = 5;
    public static final int WAITING = 6;
    public static final int REMOVING = 7;
    public static final int ADD_FAILED = 8;
    public static final int UPDATING_FAILED = 9;
    public static final int INSTALL_FAILED = 10;
    public static final int UNINSTALL_FAILED = 11;

    public static final int UPDATING_DOWNLOADING = 12;
    public static final int UPDATING_INSTALLING = 13;
    /**
     * FAILED is set locally after any error. refreshPluginStatus(int, int) never writes it to the
     * local store, and getPlugins turns it back into AVAILABLE or INSTALLED when it serves the
     * cache.
     */
    public static final int FAILED = 14;
    public static final int INSTALL_SUCCESS = 15;

    private HSPluginsRemoteDataSource mPluginsRemoteDataSource;
    private HSPluginsLocalDataSource mPluginsLocalDataSource;

    /**
     * Both values are re-read at the start of every setPluginState call, so they always hold the
     * values from the most recent operation.
     */
    private String h100AccessToken;
    private String saveGateway;

    /**
     * Order matters: the failure paths look only at element 0 to decide between showing a toast
     * and calling notifyFailedMsgObserver.
     */
    private List<PluginsRepositoryObserver> mObservers = new ArrayList<>();

    /**
     * Keyed by plugin id. A LinkedHashMap keeps the order given to processLoadedPlugins, and that
     * order is the order of getCachedPlugins. The map is null until the first load and becomes
     * null again if processLoadedPlugins gets null.
     */
    Map<Integer, HSPluginBean> mCachedPlugins;

    /**
     * Set true only when getPlugins has just loaded from the remote source. refreshPlugin does
     * nothing while it is true, which avoids a second remote fetch right after the first.
     */
    boolean mCacheIsNew;

    /**
     * Only ever set to false in this class. While it is true, getPlugins skips both the cache and
     * the local store and goes straight to the remote source.
     */
    boolean mCacheIsDirty;

    private static HSPluginsRepository INSTANCE = null;

    /**
     * Mirrors of getBelongDoneList() == 1 for particular plugin ids, set in updateMarkValue: id 1
     * sets ismIqiyiInstalled, 3 sets ismBtInstalled, 4 sets ismBabyAlbumInstalled, 5 sets
     * ismCloudMoveInstalled and 7 sets ismBaiduInstalled. A flag keeps its last value when its id
     * is missing from the cache.
     */
    public static  boolean ismIqiyiInstalled;
    public static  boolean ismBtInstalled;
    public static  boolean ismBabyAlbumInstalled;
    public static  boolean ismCloudMoveInstalled;
    public static  boolean ismBaiduInstalled;

    /**
     * Both sources are required. Preconditions.checkNotNull throws NullPointerException here
     * rather than on the first later use.
     */
    private HSPluginsRepository(@NonNull HSPluginsRemoteDataSource pluginsRemoteDataSource,
                                @NonNull HSPluginsLocalDataSource pluginsLocalDataSource) {
        mPluginsRemoteDataSource = Preconditions.checkNotNull(pluginsRemoteDataSource);
        mPluginsLocalDataSource = Preconditions.checkNotNull(pluginsLocalDataSource);
    }

    /**
     * Creates the instance lazily on the first call. Later calls ignore their arguments and return
     * the same instance.
     */
    public static HSPluginsRepository getInstance(HSPluginsRemoteDataSource pluginsRemoteDataSource,
                                                  HSPluginsLocalDataSource pluginsLocalDataSource) {
        if (INSTANCE == null) {
            INSTANCE = new HSPluginsRepository(pluginsRemoteDataSource, pluginsLocalDataSource);
        }

        return INSTANCE;
    }

    /**
     * The static HSApplication flag stops a second dialog from stacking while one is showing.
     * Clearing it again is left to code outside this method.
     */
    private void showUpdateDialog(HSDeviceUpdateBean deviceUpdateBean) {
        if (HSApplication.isUpdateDialogShow)
            return;
        HSApplication.isUpdateDialogShow = true;
        H100ManualUpdateDialog dialog = new H100ManualUpdateDialog(HSApplication.getInstance(), deviceUpdateBean);
        dialog.show();
    }


    /**
     * Duplicate registrations are ignored, so each observer gets at most one callback per
     * notification.
     */
    public void addContentObserver(PluginsRepositoryObserver observer) {
        if (!mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public void removeContentObserver(PluginsRepositoryObserver observer) {
        if (mObservers.contains(observer)) {
            mObservers.remove(observer);
        }
    }

    /**
     * Every observer gets its own fresh snapshot from getCachedPlugins, which may be null. The
     * static installed flags are then brought up to date from the same cache.
     */
    public void notifyContentObserver() {
        for (PluginsRepositoryObserver observer : mObservers) {
            observer.onPluginsChanged(getCachedPlugins());
        }
        updateMarkValue();
    }

    /**
     * Scans the cache snapshot and sets one static flag per known plugin id. Example: a cached
     * plugin with id 7 and belongDoneList 1 sets ismBaiduInstalled to true. Other ids are skipped.
     * An empty or null cache leaves every flag unchanged.
     */
    private void updateMarkValue() {
        List<HSPluginBean> plugins = getCachedPlugins();
        if (plugins==null||plugins.size()==0){
            return;
        }
        for (int j = 0; j < plugins.size(); j++) {
            if (plugins.get(j).getId() == 3) {
                if (plugins.get(j).getBelongDoneList() == 1) {
                    ismBtInstalled=true;
                } else {
                    ismBtInstalled = false;
                }
            } else if (plugins.get(j).getId() == 1) {
                if (plugins.get(j).getBelongDoneList() == 1) {
                    ismIqiyiInstalled = true;
                } else {
                    ismIqiyiInstalled = false;
                }
            } else if (plugins.get(j).getId() == 4) {
                if (plugins.get(j).getBelongDoneList() == 1) {
                    ismBabyAlbumInstalled = true;
                    // Preload the joda-time classes used by the baby album plugin
                    Runnable babyAlbumRunnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Class.forName("org.joda.time.LocalDate");
                                Class.forName("org.joda.time.DateTime");
                                Class.forName("org.joda.time.Period");
                                Class.forName("org.joda.time.PeriodType");
                                Class.forName("org.joda.time.format.DateTimeForma");
                                Class.forName("org.joda.time.format.DateTimeFormatter");
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }

                        }
                    };
                    Thread babyAlbumThread = new Thread(babyAlbumRunnable);
                    babyAlbumThread.start();
                } else {
                    ismBabyAlbumInstalled = false;
                }
            } else if (plugins.get(j).getId() == 5) {
                if (plugins.get(j).getBelongDoneList() == 1) {
                    ismCloudMoveInstalled = true;
                } else {
                    ismCloudMoveInstalled = false;
                }
            } else if (plugins.get(j).getId() == 7) {
                if (plugins.get(j).getBelongDoneList() == 1) {
                    ismBaiduInstalled = true;
                } else {
                    ismBaiduInstalled = false;
                }
            }

        }
    }

    /**
     * Tells observers that an operation ended without a progress poll. setPluginState uses it for
     * the codes it treats as a reset to status 0, and on the legacy firmware path.
     */
    private void notifyOperateObserver(HSPluginBean pluginBean, String action) {
        for (PluginsRepositoryObserver observer : mObservers) {
            observer.onPluginsOperateChanged(pluginBean, action);
        }
    }

    /**
     * Delivers a failure code to the first observer that is an HSH100Presenter, and to no other.
     * If none is registered, the failure is dropped silently.
     */
    private void notifyFailedMsgObserver(HSPluginBean pluginBean, int code) {
        for (PluginsRepositoryObserver observer : mObservers) {
            if (observer instanceof HSH100Presenter) {
                observer.onPluginsFailedMsg(pluginBean, code);
                break;
            }
        }
    }

    /**
     * Used for in-progress status changes. It passes only the changed bean, so observers can
     * update one row without reloading the whole list.
     */
    private void notifyStateObserver(HSPluginBean changeBean) {
        for (PluginsRepositoryObserver observer : mObservers) {
            observer.onPluginsStateChanged(changeBean);
        }
    }

    /**
     * Returns the cache when it is clean and not empty. Otherwise it falls back to the local store
     * for CURRENT_SN, and then to a blocking remote fetch that is also saved locally. It calls the
     * remote data source directly, so it must not run on the main thread when the cache and the
     * local store are both empty.
     */
    @Override
    @Nullable
    public List<HSPluginBean> getPlugins() {
        mCacheIsNew = false;
        List<HSPluginBean> tasks = null;
        if (!mCacheIsDirty) {
            if (mCachedPlugins != null && mCachedPlugins.size() > 0) {
                List<HSPluginBean> allPlugins = getCachedPlugins();
                if (allPlugins != null && allPlugins.size() > 0)
                    for (int i = 0; i < allPlugins.size(); i++) {
                        // A FAILED mark only exists for the current session. When the cache is
                        // served it goes back to the resting state given by belongDoneList: 0
                        // becomes AVAILABLE and 1 becomes INSTALLED.
                        if (allPlugins.get(i).getStatus() == FAILED) {
                            if (allPlugins.get(i).getBelongDoneList() == 0) {
                                allPlugins.get(i).setStatus(AVAILABLE);
                            } else {
                                allPlugins.get(i).setStatus(INSTALLED);
                            }
                        }
                    }
                return allPlugins;
            }
            // Reached only when the cache is null or empty. If the local list comes back
            // non-empty, the remote fetch below is skipped.
            tasks = getLocalPlugins(HSDeviceInfo.CURRENT_SN);
        }
        if (tasks == null || tasks.isEmpty()) {
            // The remote list is saved before it is cached, and savePluginsInLocalDataSource
            // rewrites any WAITING status in the same bean objects. The cache therefore never
            // starts out with WAITING.
            tasks = getRemotePlugins();
            savePluginsInLocalDataSource(tasks);
            mCacheIsNew = true;
        }
        // Called even when tasks is null, which leaves the cache null. getPlugins then returns
        // null.
        processLoadedPlugins(tasks);

        updateMarkValue();
        return getCachedPlugins();

    }

    /**
     * Copies the values into a new CopyOnWriteArrayList, so callers can iterate or change the list
     * without touching the map. The beans inside are still the cached objects, so a change to a
     * bean is seen by the cache. A ConcurrentModificationException raised while copying is logged
     * and turned into null, so callers must handle null.
     */
    public List<HSPluginBean> getCachedPlugins() {
        try {
            synchronized (this) {
                return mCachedPlugins == null ? null : new CopyOnWriteArrayList<HSPluginBean>(mCachedPlugins.values());
            }
        } catch (ConcurrentModificationException e) {
            KLog.e("getCachedPlugins异常: " + e);
            return null;
        }
    }

    /**
     * Replaces the whole cache with tasks and keeps their order. A null list clears the cache to
     * null.
     */
    public void processLoadedPlugins(List<HSPluginBean> tasks) {
        if (tasks == null) {
            mCachedPlugins = null;
            mCacheIsDirty = false;
            return;
        }
        if (mCachedPlugins==null){
            mCachedPlugins = new LinkedHashMap<>();
        }

        // The new beans replace the old ones, so the old showSuccessTip flag is copied across
        // first. Without this, a pending success tip would be lost on every reload.
        for (HSPluginBean task : tasks) {
            HSPluginBean cacheTask = mCachedPlugins.get(task.getId());
            if (cacheTask != null) {
                task.setShowSuccessTip(cacheTask.isShowSuccessTip());
            }
        }

        if (mCachedPlugins != null)
            mCachedPlugins.clear();
        if (mCachedPlugins != null) {
            for (HSPluginBean task : tasks) {
                mCachedPlugins.put(task.getId(), task);
            }
        }

        mCacheIsDirty = false;
    }

    /**
     * Re-fetches the list on a pool thread and merges it on the main thread in onPostExecute. It
     * does nothing right after getPlugins has fetched remotely.
     */
    public void refreshPlugin() {
        if (!mCacheIsNew) {
            new AsyncTask<String, String, List<HSPluginBean>>() {
                @Override
                protected List<HSPluginBean> doInBackground(String... params) {
                    return getRemotePlugins();
                }

                @Override
                protected void onPostExecute(List<HSPluginBean> plugins) {
                    super.onPostExecute(plugins);
                    if (plugins == null || plugins.size() == 0)
                        return;
                    List<HSPluginBean> newCacherPlugins = null;
                    List<HSPluginBean> allPlugins = getCachedPlugins();
                    // With no cache, the remote list is merged through
                    // HSPluginUtil.sortOriginalPlugins, then cached, saved and broadcast.
                    if (allPlugins == null || allPlugins.size() == 0) {
                        newCacherPlugins = HSPluginUtil.sortOriginalPlugins(allPlugins, plugins);
                        processLoadedPlugins(newCacherPlugins);
                        savePluginsInLocalDataSource(newCacherPlugins);
                        notifyContentObserver();
                    } else {
                        // The cache is rebuilt only when HSPluginUtil.compare returns false. Given
                        // a true result, the cache and the local store stay as they are.
                        boolean isNeedUpdate = HSPluginUtil.compare(plugins, new ArrayList<HSPluginBean>(allPlugins));
                        if (!isNeedUpdate) {
                            newCacherPlugins = HSPluginUtil.sortOriginalPlugins(allPlugins, plugins);
                            processLoadedPlugins(newCacherPlugins);
                            savePluginsInLocalDataSource(newCacherPlugins);
                            notifyContentObserver();
                        }
                    }

                    // While the remote source reports status loading, no extra progress polls are
                    // started.
                    if (HSPluginsRemoteDataSource.mPluginStatusLoading)
                        return;
                    for (int i = 0; i < plugins.size(); i++) {
                        HSPluginBean pluginBean = plugins.get(i);

                        int status = pluginBean.getStatus();
                        // Plugins in a resting or failed state need no polling. Any other status
                        // means an operation is still running on the device.
                        if (status == AVAILABLE || status == INSTALLED || status == FAILED)
                            continue;

                        // The action to poll for comes from the bean. Example: belongDoneList 0
                        // polls "install"; belongDoneList 1 with upgradable 1 polls "update";
                        // belongDoneList 1 with any other upgradable value polls "remove". The
                        // results return to mHandler.
                        String action = "";
                        if (pluginBean.getBelongDoneList() == 0)
                            action = "install";
                        else if (pluginBean.getUpgradable() == 1) {
                            action = "update";
                        } else {
                            action = "remove";
                        }
                        mPluginsRemoteDataSource.getPluginProgressAndStatus(mHandler, action, pluginBean.getId());
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Applies one progress or status report from the device. Code 0 means a normal report, and any
     * other code means failure. Reports for ids that are not in the cache are ignored.
     */
    public void refreshPluginStatus(final HSPluginStatusBean pluginStatus) {
        if (mCachedPlugins == null) return;
        if (pluginStatus.getCode() == 0) {
            HSPluginBean pluginBean = mCachedPlugins.get(pluginStatus.getId());
            if (pluginBean == null) return;
            pluginBean.setStatus(pluginStatus.getStatus());
            pluginBean.setNowdl(pluginStatus.getNowdl());
            pluginBean.setTotaldl(pluginStatus.getTotaldl());
            // AVAILABLE means the plugin is no longer installed. belongDoneList is reset and
            // upgradable is set to -1. Plugins 5 and 1 are also removed from the cache and from
            // the local store for CURRENT_SN, which matches getLocalPlugins leaving them out.
            if (pluginStatus.getStatus() == AVAILABLE) {
                pluginBean.setBelongDoneList(0);
                pluginBean.setUpgradable(-1);
                if (pluginBean.getId() == 5) {
                    if (mCachedPlugins != null) {
                        mCachedPlugins.remove(pluginBean.getId());
                    }
                    HSPluginsLocalDataSource.getInstance().deletePlugin(HSDeviceInfo.CURRENT_SN, pluginBean.getId());
                }
                if (pluginBean.getId() == 1) {
                    if (mCachedPlugins != null) {
                        mCachedPlugins.remove(pluginBean.getId());
                    }
                    HSPluginsLocalDataSource.getInstance().deletePlugin(HSDeviceInfo.CURRENT_SN, pluginBean.getId());
                }
                notifyContentObserver();
            } else if (pluginStatus.getStatus() == INSTALLED) {
                pluginBean.setBelongDoneList(1);
                pluginBean.setUpgradable(0);
                pluginBean.setStatus(pluginStatus.getStatus());
                mCachedPlugins.remove(pluginBean.getId());
                mCachedPlugins.put(pluginBean.getId(), pluginBean);
                if (mObservers != null && mObservers.size() > 0) {
                    for (int i = 0; i < mObservers.size(); i++) {
                        pluginBean.setShowSuccessTip(true);
                    }
                }
                notifyContentObserver();
            } else {
                // Intermediate statuses such as downloading only update the bean and notify state
                // observers. The local store and the full list are not touched.
                notifyStateObserver(pluginBean);
            }
        } else {
            HSPluginBean fail = mCachedPlugins.get(pluginStatus.getId());
            // A failed update sets upgradable back to 1, so the plugin is still offered for update
            // and a later poll asks for "update" again.
            if (fail != null && "update".equals(pluginStatus.getOpt())) {
                fail.setUpgradable(1);
            }
            if (mObservers != null && mObservers.size() > 0) {
                if (mObservers.size() > 0) {
                    // Failure codes are shown as toasts only when the first observer is an
                    // HSPluginsPresenter. Otherwise the code goes to notifyFailedMsgObserver, and
                    // codes that are not listed show no toast.
                    if (mObservers.get(0) instanceof HSPluginsPresenter) {
                        switch (pluginStatus.getCode()) {
                            case -2100:
                            case -2101:
                                Toast.makeText(HSApplication.getInstance(), StringDeviceUitl.getStringByDevice(R.string.h100_net_abnormal, -1), Toast.LENGTH_LONG).show();
                                break;
                            case -2104:
                                Toast.makeText(HSApplication.getInstance(), HSApplication.getInstance().getString(R.string.disk_space_exception), Toast.LENGTH_LONG).show();
                                break;
                            case -2155:
                                Toast.makeText(HSApplication.getInstance(), HSApplication.getInstance().getString(R.string.install_plugin_failed), Toast.LENGTH_LONG).show();
                                break;
                            case -2156:
                                Toast.makeText(HSApplication.getInstance(), HSApplication.getInstance().getString(R.string.update_plugin_failed), Toast.LENGTH_LONG).show();
                                break;
                            case -2157:
                                Toast.makeText(HSApplication.getInstance(), StringDeviceUitl.getStringByDevice(R.string.h100_no_available_disk, -1), Toast.LENGTH_LONG).show();
                                break;
                        }
                    } else {
                        notifyFailedMsgObserver(fail, pluginStatus.getCode());
                    }
                }
            }
            // Every failure ends with the bean marked FAILED and a full list notification.
            refreshPluginStatus(FAILED, pluginStatus.getId());
        }
    }

    /**
     * Sets a status from the client side. AVAILABLE clears belongDoneList. INSTALLED sets it and
     * asks for a success tip when any observer is registered. Unknown ids are skipped in the
     * cache, but they are still written locally and still broadcast.
     */
    public void refreshPluginStatus(int status, int id) {
        if (mCachedPlugins != null) {
            HSPluginBean cacheTask = mCachedPlugins.get(id);
            if (cacheTask != null) {
                cacheTask.setStatus(status);
                if (status == AVAILABLE) {
                    cacheTask.setBelongDoneList(0);
                } else if (status == INSTALLED) {
                    cacheTask.setBelongDoneList(1);
                    cacheTask.setStatus(status);
                    if (mObservers != null && mObservers.size() > 0) {
                        for (int i = 0; i < mObservers.size(); i++) {
                            cacheTask.setShowSuccessTip(true);
                        }
                    }
                }
            }
        }
        // FAILED and WAITING are kept only in memory. The local store always holds the last real
        // state, so a restart shows AVAILABLE or INSTALLED instead of a stale pending mark.
        if (status != FAILED && status != WAITING) {
            mPluginsLocalDataSource.updateTask(id, status, HSDeviceInfo.CURRENT_SN);
        }
        notifyContentObserver();
    }

    /**
     * Reads the stored list for sn and drops the first entry whose id is 5 or 1, then returns at
     * once. Those plugins are therefore always taken from the remote list. The list is changed in
     * place, and null or empty results pass through as they are.
     */
    public List<HSPluginBean> getLocalPlugins(String sn) {
        List<HSPluginBean> localTasks = mPluginsLocalDataSource.getPlugins(sn);
        if (localTasks != null && localTasks.size() > 0){
            for (int i = 0;i < localTasks.size();i++){
                if (5==localTasks.get(i).getId()||1 == localTasks.get(i).getId()){
                    localTasks.remove(i);
                    return localTasks;
                }
            }
        }
        return localTasks;
    }

    /**
     * Uses the cache when it exists, even if it is empty, and reads the local store only when the
     * cache is null. It never goes to the network.
     */
    public List<HSPluginBean> getExistPlugins() {
        if (mCachedPlugins != null) {
            return getCachedPlugins();
        }
        return getLocalPlugins(HSDeviceInfo.CURRENT_SN);
    }

    public List<HSPluginBean> getRemotePlugins() {
        return mPluginsRemoteDataSource.getPlugins();
    }

    /**
     * The interface method does nothing. Plugins are saved only in bulk through
     * savePluginsInLocalDataSource.
     */
    @Override
    public void savePlugin(HSPluginBean task) {
    }

    /**
     * Replaces the stored list. It deletes every stored plugin for the sn of the first bean and
     * then saves each bean. WAITING is turned into AVAILABLE or INSTALLED, using belongDoneList,
     * before saving. This changes the passed beans as well. An empty list deletes nothing and
     * saves nothing.
     */
    public void savePluginsInLocalDataSource(List<HSPluginBean> tasks) {

        if (tasks != null) {
            Iterator<HSPluginBean> itrTasks = tasks.iterator();
            if (itrTasks.hasNext()) {
                HSPluginBean task = itrTasks.next();
                HSPluginsLocalDataSource.getInstance().deleteAllPlugins(task.getSn());
            }

            for (HSPluginBean home : tasks) {
                if (home.getStatus() == WAITING) {
                    if (home.getBelongDoneList() == 0) {
                        home.setStatus(AVAILABLE);
                    } else {
                        home.setStatus(INSTALLED);
                    }
                }
                mPluginsLocalDataSource.savePlugin(home);
            }
        }
    }


    /**
     * Starts an install, update or remove of pluginBean. The firmware version decides which path
     * is used: the modular update endpoint with progress polling, or the older config endpoint,
     * which only supports plugin 1. isClearCache controls whether plugin data is deleted on
     * removal.
     */
    public void setPluginState(final Context context, final HSPluginBean pluginBean, final String action, final boolean isClearCache) {
        boolean isNewVersion = HSH100Util.isH100NewVersion(context, "V1.3.0_Build_171220");
        h100AccessToken = ToolUtils.getH100Token();
        saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        HSDeviceBean currentDevice = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
        String version = null;
        if (currentDevice != null) {
            version = currentDevice.getFirmwareVersion();
        }

        // With no saved gateway there is nowhere to send the request, so the plugin is marked
        // FAILED at once.
        if(saveGateway==null||saveGateway.length()==0){
            refreshPluginStatus(FAILED, pluginBean.getId());
        }else {
            refreshPluginStatus(WAITING, pluginBean.getId());
            // A null firmware version is treated like new firmware, so the modular endpoint is
            // used by default.
            if (isNewVersion || version == null) {
                Map<String, String> params = new HashMap<>();
                params.put("access_token", h100AccessToken);
                params.put("action", "modulize_set_oper");
                params.put("opt", action);
                params.put("id", pluginBean.getId() + "");
                // data_clr is sent as "1" or "0" from isClearCache.
                params.put("data_clr", (isClearCache ? 1 : 0) + "");
                HSH100OKHttp.getInstance().get(null, saveGateway + "/rest/1.1/update", params, new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int i, JSONObject jsonObject) {
                        if (jsonObject.has("code"))
                            try {
                                int code = Integer.valueOf(jsonObject.get("code").toString());
                                // Code 0 means the device accepted the operation. Progress is then
                                // polled through mHandler. For a remove, app-side data is cleared
                                // straight away, without waiting for the poll result.
                                if (code == 0) {
                                    mPluginsRemoteDataSource.getPluginProgressAndStatus(mHandler, action, pluginBean.getId());
                                    if ("remove".equals(action)) {
                                        clearLocalData(pluginBean, context);
                                    }
                                } else if (code == -2152) {
                                    // These two codes reset the plugin to status 0 (AVAILABLE) and
                                    // notify operate observers. No polling follows.
                                    refreshPluginStatus(0, pluginBean.getId());
                                    notifyOperateObserver(pluginBean, action);
                                } else if (code == -2004) {
                                    refreshPluginStatus(0, pluginBean.getId());
                                    notifyOperateObserver(pluginBean, action);
                                } else if (code == -2151
                                        || code == -2153
                                        || code == -2154
                                        ) {
                                    // mCacheIsNew is cleared first so the guard in refreshPlugin
                                    // lets the re-fetch run.
                                    mCacheIsNew = false;
                                    refreshPlugin();
                                }else{
                                    // The same toast-or-delegate handling as for failed status
                                    // reports. The plugin is then marked FAILED.
                                    if (mObservers != null && mObservers.size() > 0) {
                                        if (mObservers.size() > 0) {
                                            if (mObservers.get(0) instanceof HSPluginsPresenter) {
                                                switch (code) {
                                                    case -2100:
                                                    case -2101:
                                                        Toast.makeText(HSApplication.getInstance(), StringDeviceUitl.getStringByDevice(R.string.h100_net_abnormal, -1), Toast.LENGTH_LONG).show();
                                                        break;
                                                    case -2104:
                                                        Toast.makeText(HSApplication.getInstance(), HSApplication.getInstance().getString(R.string.disk_space_exception), Toast.LENGTH_LONG).show();
                                                        break;
                                                    case -2155:
                                                        Toast.makeText(HSApplication.getInstance(), HSApplication.getInstance().getString(R.string.install_plugin_failed), Toast.LENGTH_LONG).show();
                                                        break;
                                                    case -2156:
                                                        Toast.makeText(HSApplication.getInstance(), HSApplication.getInstance().getString(R.string.update_plugin_failed), Toast.LENGTH_LONG).show();
                                                        break;
                                                    case -2157:
                                                        Toast.makeText(HSApplication.getInstance(), StringDeviceUitl.getStringByDevice(R.string.h100_no_available_disk, -1), Toast.LENGTH_LONG).show();
                                                        break;
                                                }
                                            } else {
                                                notifyFailedMsgObserver(pluginBean, code);
                                            }
                                        }
                                    }
                                    refreshPluginStatus(FAILED, pluginBean.getId());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                    }

                    @Override
                    public void onFailure(int i, String msg) {
                        KLog.e("jwfonfailure", msg);
                        // For installs, a network failure goes to the presenter, with -1111100 as
                        // the code, when the first observer is not an HSPluginsPresenter. Every
                        // other action always shows the network toast.
                        if ("install".equals(action)) {
                            if (mObservers != null && mObservers.size() > 0) {
                                if (mObservers.size() > 0) {
                                    if (mObservers.get(0) instanceof HSPluginsPresenter) {
                                        Toast.makeText(context, StringDeviceUitl.getStringByDevice(R.string.h100_net_abnormal, -1), Toast.LENGTH_LONG).show();
                                    } else {
                                        notifyFailedMsgObserver(pluginBean, -1111100);
                                    }
                                }
                            }
                        } else {
                            Toast.makeText(context, StringDeviceUitl.getStringByDevice(R.string.h100_net_abnormal, -1), Toast.LENGTH_LONG).show();
                        }
                        refreshPluginStatus(FAILED, pluginBean.getId());
                    }
                });
            } else {
                // The timeout is 10 s, or 15 s when IQiYiUtil.isConnectByTutk reports a TUTK
                // connection. It is applied to connect, read and write on a client built for these
                // requests only.
                int connectTimeout = 10000;
                if (IQiYiUtil.isConnectByTutk(context)) {
                    connectTimeout = 15000;
                }
                OkHttpClient okHttpClient = new OkHttpClient.Builder()
                        .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                        .readTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                        .writeTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                        .addNetworkInterceptor(new StethoInterceptor())
                        .build();
                final String urlSet = saveGateway + "/rest/1.1/config";

                // On older firmware, installing plugin 1 is a mode switch. A result code of 0
                // marks it INSTALLED directly, because this path has no progress polling.
                if (action.equals("install") && pluginBean.getId() == 1) {
                    final Map<String, String> params = new HashMap<>();
                    params.put("access_token", h100AccessToken);
                    params.put("action", "set_iqiyi_mode");
                    params.put("iqiyi_mode", "1");
                    IQiYiUtil.iQiYiGet(okHttpClient,null, urlSet, params, new JsonResponseHandler() {
                        @Override
                        public void onSuccess(int i, JSONObject jsonObject) {
                            if (jsonObject.has("code")) {
                                try {
                                    int code = Integer.valueOf(jsonObject.get("code").toString());
                                    if (code == 0) {
                                        refreshPluginStatus(INSTALLED, pluginBean.getId());
                                    } else {
                                        refreshPluginStatus(FAILED, pluginBean.getId());
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        @Override
                        public void onFailure(int i, String msg) {
                            refreshPluginStatus(FAILED, pluginBean.getId());
                            Toast.makeText(context, StringDeviceUitl.getStringByDevice(R.string.h100_net_abnormal, -1), Toast.LENGTH_LONG).show();
                        }
                    });
                } else if (action.equals("remove") && pluginBean.getId() == 1) {
                    // The clear-cache choice is sent as "yes" or "no" in data_delete.
                    String is_del_data = "no";
                    if (isClearCache) {
                        is_del_data = "yes";
                    } else {
                        is_del_data = "no";
                    }
                    final Map<String, String> params = new HashMap<>();
                    params.put("access_token", h100AccessToken);
                    params.put("action", "iqiyi_uninstall");
                    params.put("data_delete", is_del_data);
                    IQiYiUtil.iQiYiGet(okHttpClient,null, urlSet, params, new JsonResponseHandler() {
                        @Override
                        public void onSuccess(int i, JSONObject jsonObject) {
                            if (jsonObject.has("code")) {
                                try {
                                    int code = Integer.valueOf(jsonObject.get("code").toString());
                                    if (code == 0) {
                                        // Code 0 marks the plugin AVAILABLE, and that writes the
                                        // change to the local store as well.
                                        refreshPluginStatus(AVAILABLE, pluginBean.getId());
                                    } else {
                                        refreshPluginStatus(FAILED, pluginBean.getId());
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        @Override
                        public void onFailure(int i, String msg) {
                            refreshPluginStatus(FAILED, pluginBean.getId());
                            Toast.makeText(context, StringDeviceUitl.getStringByDevice(R.string.h100_net_abnormal, -1), Toast.LENGTH_LONG).show();
                        }
                    });


                } else {
                    // Any other operation on older firmware sends no request. The plugin is set
                    // back to AVAILABLE and operate observers are told.
                    refreshPluginStatus(AVAILABLE, pluginBean.getId());
                    notifyOperateObserver(pluginBean, action);
                }
            }
        }
    }

    /**
     * Only plugins 5 and 7 keep data inside the app. Plugin 5 has its web cookies blanked, and
     * plugin 7 has its saved login cleared and its guide view reset so that it shows again.
     */
    private void clearLocalData(HSPluginBean pluginBean, final Context context) {
        if (pluginBean.getId() == 5) {
            clearCloudMoveData();
        }

        if (pluginBean.getId() == 7) {
            BdPanUtil.clearLoginInfo(context);
            BdPanUtil.saveIsGuideViewShowed(context, false);
        }
    }


    /**
     * Each cookie is set with an empty value so the web session of plugin 5 no longer carries its
     * earlier values.
     */
    private void clearCloudMoveData() {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie("app.imwallet.com", "pic_code_id=");
        cookieManager.setCookie("app.imwallet.com", "AUTH_VALUE=");
        cookieManager.setCookie("app.imwallet.com", "plug_cloudCode=");
        cookieManager.setCookie("app.imwallet.com", "plug_sn=");
    }

    /**
     * Cancels pending plugin HTTP requests and empties the cache, but keeps the map object.
     * getPlugins then reloads from the local store or the remote source.
     */
    public void recoverDefault() {
        HSPluginsOKHttp.getInstance().cancel();


        clearCloudMoveData();
        if (mCachedPlugins != null)
            mCachedPlugins.clear();
    }

    /**
     * Callbacks are invoked synchronously on the thread that changes the repository. They receive
     * snapshots or the cached bean objects themselves.
     */
    public static interface PluginsRepositoryObserver {

        public void onPluginsChanged(List<HSPluginBean> tasks);

        public void onPluginsOperateChanged(HSPluginBean plugin, String action);

        public void onPluginsStateChanged(HSPluginBean plugin);

        public void onPluginsFailedMsg(HSPluginBean plugin, int code);

    }



    /**
     * Created with the no-argument constructor, so it runs on the Looper of the thread that first
     * built the singleton. Poll results are applied on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // plugin progress and status result
                case 61:
                    Bundle data = msg.getData();
                    // The status bean is read from the "pluginStatusBean" extra and handed to
                    // refreshPluginStatus(HSPluginStatusBean).
                    HSPluginStatusBean pluginStatus = (HSPluginStatusBean) data.getSerializable("pluginStatusBean");
                    KLog.e("jwfpluginStatus", pluginStatus.toString());
                    refreshPluginStatus(pluginStatus);
                    break;

                // request failed: arg1 is the plugin id, obj the action
                case 31:
                    int id = msg.arg1;
                    String action = (String) msg.obj;
                    // Reads mCachedPlugins without a null check, so it relies on the cache having
                    // been loaded before any poll fails.
                    HSPluginBean pluginBean = mCachedPlugins.get(id);
                    if (pluginBean != null) {
                        pluginBean.setStatus(FAILED);
                        if ("update".equals(action)) {
                            pluginBean.setUpgradable(1);
                        }
                    }
                    notifyContentObserver();
                    break;

                // Messages with what set to 47 are received and ignored.
                case 47:
                    break;
                default:
                    break;
            }
        }

    };


}
