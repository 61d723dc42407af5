/*
 * Binds a share list screen to its presenter's lifecycle. onCreate gets the presenter from
 * createPresenter and attaches this fragment, onDestroyView interrupts its HTTP work, and
 * onDestroy detaches it. Subclasses supply the presenter and the loadStart, loadFinish and
 * loadNoData view states.
 */
package com.jalvora.histor.usershare;

import android.app.Fragment;
import android.os.Bundle;

import androidx.annotation.Nullable;

public abstract class AbstractShareListFragment extends Fragment implements HSUserShareContract.View{
    protected AbstractShareListPresenter presenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // createPresenter runs inside onCreate before any view exists, so it must return a
        // non-null presenter; the later lifecycle calls dereference it.
        presenter = createPresenter();
        presenter.attachView(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.interruptHttp();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    public HSUserShareContract.Presenter getPresenter() {
        return presenter;
    }

    protected abstract AbstractShareListPresenter createPresenter();

    abstract void loadStart();

    abstract void loadFinish();

    abstract void loadNoData();
}
