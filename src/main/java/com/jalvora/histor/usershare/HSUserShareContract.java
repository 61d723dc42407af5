/*
 * Declares the presenter and view contracts for the share-list screens: a presenter bound to a
 * View type, and a view that receives a ShareListBean as a new list or as more data.
 */
package com.jalvora.histor.usershare;

import com.jalvora.histor.bean.ShareListBean;

public class HSUserShareContract {
    interface  Presenter<V extends View> extends BasePresenter {

        void loadData();

        void loadDate(boolean needMore);

        public void attachView(V view);

        public void detachView();

        V getView();
    }
    interface  View extends BaseView<AbstractShareListPresenter> {

        void showData(ShareListBean shareListBean);

        void showMoreData(ShareListBean shareListBean);
    }
}
