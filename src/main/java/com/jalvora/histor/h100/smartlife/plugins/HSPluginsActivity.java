/*
 * Hosts the Smart life plugin screen: it sets the layout and title, reuses or adds the plugin list
 * fragment in the content frame, and wires that fragment to a presenter. The repository joins the
 * remote and local data sources, and a loader built on it goes to the presenter with the support
 * LoaderManager, so the presenter drives loading and view updates. The top bar's left button
 * closes the screen, and its other callbacks do nothing.
 */
package com.jalvora.histor.h100.smartlife.plugins;

import android.os.Bundle;

import butterknife.ButterKnife;

import com.jalvora.histor.R;
import com.jalvora.histor.h100.smartlife.data.source.HSPluginsLoader;
import com.jalvora.histor.h100.smartlife.data.source.HSPluginsRepository;
import com.jalvora.histor.h100.smartlife.data.source.local.HSPluginsLocalDataSource;
import com.jalvora.histor.h100.smartlife.data.source.remote.HSPluginsRemoteDataSource;
import com.jalvora.histor.presenter.HSPluginsPresenter;
import com.jalvora.histor.ui.core.base.BaseActivity;
import com.jalvora.histor.utils.ActivityUtils;
import com.jalvora.histor.utils.HSH100Util;

/**
 * 应用插件页(Smart life)
 */

public class HSPluginsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_plugins);
        ButterKnife.bind(this);

        initView();

        HSH100Util.offlineToast(this);
    }

    // 初始化UI
    private void initView() {
        initBaseActivity();
        setCenterTitle(getString(R.string.smart_life));

        // Looking the fragment up first reuses the one the FragmentManager restored after
        // recreation instead of adding a second copy.
        HSPluginsFragment pluginsFragment =
                (HSPluginsFragment) getSupportFragmentManager().findFragmentById(
                        R.id.contentFrame);
        if (pluginsFragment == null) {
            // Create the fragment
            pluginsFragment = HSPluginsFragment.newInstance();
            ActivityUtils.addFragmentToActivity(
                    getSupportFragmentManager(), pluginsFragment, R.id.contentFrame);
        }

        // Create the presenter
        // 数据仓库，访问数据的统一入口
        HSPluginsRepository pluginsRepository =
                HSPluginsRepository.getInstance(
                        HSPluginsRemoteDataSource.getInstance(getApplicationContext()),
                        HSPluginsLocalDataSource.getInstance());

        HSPluginsLoader mPluginsLoader = new HSPluginsLoader(getApplicationContext(), pluginsRepository);

        // 创建并将示图和数据层交给P层处理
        // 将View、DataSource和Loader（异步更新UI）交给Presenter去管理
        // Presenter去控制View如何Update UI and 响应用户操作
        new HSPluginsPresenter(this, mPluginsLoader, pluginsRepository, getSupportLoaderManager(), pluginsFragment);
    }


    @Override
    public void onTopBarClickLeft() {
        finish();
    }

    @Override
    public void onTopBarClickCenter() {

    }

    @Override
    public void onTopBarClickRight() {

    }

    @Override
    public void onTopBarClickRightSecond() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
