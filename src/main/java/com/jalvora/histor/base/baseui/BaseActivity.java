/*
 * Base screen that builds an MVP setup for each subclass in onCreate and releases it in onDestroy.
 * onCreate sets the layout from getLayoutId, binds views, fills mPresenter and mModel through
 * TUtil.getT with indexes 0 and 1, and gives the presenter this activity as its context. It then
 * calls initBaseActivity, initPresenter, initView and initData in that order, so subclass hooks
 * run only after views are bound and getT has been called. onDestroy tears down in turn:
 * presenter, then RxManager, then the view binding.
 */
package com.jalvora.histor.base.baseui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jalvora.histor.base.baserx.RxManager;
import com.jalvora.histor.utils.TUtil;

public abstract class BaseActivity<T extends BasePresenter, E extends BaseModel> extends com.jalvora.histor.ui.core.base.BaseActivity {

    public T mPresenter;
    public Context mContext;
    public E mModel;
    public RxManager mRxManager;
    /**
     * 是否转屏了
     */
    private boolean isConfigChange = false;
    private Unbinder unbinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isConfigChange = false;
        mRxManager = new RxManager();
        //绑定布局
        doBeforeSetcontentView();
        setContentView(getLayoutId());
        //butterKnife 绑定
        unbinder = ButterKnife.bind(this);
        this.mContext = this;
        //泛型注入
        mPresenter = TUtil.getT(this, 0);
        mModel = TUtil.getT(this, 1);
        // The null check covers getT giving no presenter; onDestroy guards the presenter and
        // RxManager the same way.
        if (mPresenter != null) {
            mPresenter.mContext = this;
        }
        this.initBaseActivity();
        this.initPresenter();
        this.initView();
        this.initData();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.isConfigChange = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null)
            mPresenter.onDestroy();
        if (mRxManager != null)
            mRxManager.clear();

        unbinder.unbind();
    }

    /**
     * 在setContentView之前需要做的一些操作
     */
    private void doBeforeSetcontentView() {
    }


    /**
     * 返回布局文件 id
     */
    public abstract int getLayoutId();

    /**
     * 初始化view
     */
    public abstract void initView();

    /**
     * 初始化 Presenter
     */
    public abstract void initPresenter();

    /**
     * 初始化数据
     */
    public abstract void initData();
}
