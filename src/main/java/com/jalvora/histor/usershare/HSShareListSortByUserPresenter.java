/*
 * Presenter that makes no request: loadData shows and ends loading at once, then shows the bean if
 * one is held, or else the no-data layout.
 */
package com.jalvora.histor.usershare;

import com.jalvora.histor.bean.ShareListBean;

public class HSShareListSortByUserPresenter extends AbstractShareListPresenter{

    ShareListBean bean;

    String mH100AccessToken;
    private String mSaveGateway;
    @Override
    public void start() {
        loadData();
    }

    @Override
    public void loadData() {

        getView().loadStart();
        getView().loadFinish();
        if (bean != null){
            getView().showData(bean);
        }else {
            getView().loadNoData();
        }

    }

    @Override
    void interruptHttp() {

    }

    @Override
    public void loadDate(boolean needMore) {

    }
}
