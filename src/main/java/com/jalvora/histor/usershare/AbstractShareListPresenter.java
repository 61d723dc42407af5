/*
 * Keeps a reference to the attached share list fragment for presenters. getView returns null
 * before attachView and after detachView, and each subclass defines how interruptHttp stops its
 * requests.
 */
package com.jalvora.histor.usershare;

abstract class AbstractShareListPresenter implements HSUserShareContract.Presenter<AbstractShareListFragment> {
    private AbstractShareListFragment mView;

    @Override
    public void attachView(AbstractShareListFragment abstractShareListFragment) {
        this.mView = abstractShareListFragment;
    }

    @Override
    public void detachView() {
        this.mView = null;
    }

    @Override
    public AbstractShareListFragment getView() {
        return mView;
    }

    abstract void interruptHttp();
}
