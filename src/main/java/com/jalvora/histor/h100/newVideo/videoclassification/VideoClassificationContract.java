/*
 * Declares the contract for the video category screen. The view has three display states: loading,
 * a list of categories, and no categories. The presenter has one call to load the categories. The
 * View here is typed on BasePresenter rather than on this contract's own Presenter.
 */
package com.jalvora.histor.h100.newVideo.videoclassification;

import com.jalvora.histor.h100.newVideo.base.BasePresenter;
import com.jalvora.histor.h100.newVideo.base.BaseView;
import com.jalvora.histor.h100.newVideo.data.VideoClasssificationBean;

import java.util.List;

/**
 * <p>视频分类模块 与 业务本身 契约类</p>
 */
public interface VideoClassificationContract {
    /**
     * <p>本模块本身</p>
     */
    interface View extends BaseView<BasePresenter> {
        void showLoadingData();

        void showAllVideoClassifications(List<VideoClasssificationBean> videoClasssifications);

        void showNoVideoClassification();
    }

    /**
     * <p>业务本身</p>
     */
    interface Presenter extends BasePresenter {
        // 加载视频分类数据
        void loadVideoClassifications();
    }
}
