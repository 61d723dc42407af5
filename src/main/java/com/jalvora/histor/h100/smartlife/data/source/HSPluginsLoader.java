/*
 * Runs the repository's getPlugins on a background thread through the androidx Loader framework,
 * starting a fresh load whenever loading starts and cancelling it on stop or reset; nothing is
 * cached between loads.
 */
package com.jalvora.histor.h100.smartlife.data.source;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.google.common.base.Preconditions;
import com.jalvora.histor.h100.smartlife.data.HSPluginBean;

import java.util.List;

public class HSPluginsLoader extends AsyncTaskLoader<List<HSPluginBean>> {

    private HSPluginsRepository mRepository;

    public HSPluginsLoader(Context context, HSPluginsRepository repository) {
        super(context);
        Preconditions.checkNotNull(repository);
        mRepository = repository;
    }

    @Override
    public boolean isStarted() {

        return super.isStarted();
    }

    @Override
    public List<HSPluginBean> loadInBackground() {

        return mRepository.getPlugins();
    }

    @Override
    public void deliverResult(List<HSPluginBean> plugins) {
        // A reset or stopped loader drops the result, so callbacks receive lists only while the
        // loader is started; a null list from the repository is delivered as is.
        if (isReset()) {
            return;
        }
        if (isStarted()) {
            super.deliverResult(plugins);
        }
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
    }
}
