/*
 * Declares the two sides of the video list screen. The View offers display calls for loading,
 * empty and failure states, selection counts, popups, dialogs and delete progress. The Presenter
 * takes the screen's user events: taps, long presses, scrolls, refresh, sorting, select-all,
 * download, copy, move, upload, rename and delete. It also holds the file and frame data that the
 * view reads back through getData and getFrameData. Unlike the classification contract, this View
 * is typed on its own Presenter.
 */
package com.jalvora.histor.h100.newVideo.videolist;

import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.h100.HSFrameListBean;
import com.jalvora.histor.h100.newVideo.base.BasePresenter;
import com.jalvora.histor.h100.newVideo.base.BaseView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <p>视频列表模块 与 业务本身 契约类</p>
 */
public interface VideoListContract {
    /**
     * <p>本模块本身</p>
     */
    interface View extends BaseView<Presenter> {
        void setEdit(boolean edit);

        void setMode(int editMode);

        void goBack();

        void showDataLoadingDialog();

        void onDataReceived();

        void onFrameReceived();

        void loadDataFail();

        void showDataLoadFailed();

        void showDataLoadFailedToast();

        /**
         * 显示 加载中
         */
        void showLoadingData();

        /**
         * 隐藏 加载中
         */
        void hideLoadingData();

        void enterSelectAll();

        void quitSelectAll();

        void showPleaseSelectFileToast();

        void showDeleteConfirmDialog();

        void showRenameFileDialog(String fileName);

        void adapterNotifyDataSetChanged();

        void stopRefreshing();

        /**
         * Takes the batch size first, then the deleted and failed counts. All three are int, so
         * the compiler cannot catch arguments passed in the wrong order.
         */
        void updateDeleteProgress(int fileLen, int deleted, int failed);

        void hideMorePopupWindow();

        void showMorePopupWindow();

        boolean isVideoFilterPopupWindowShowing();

        void hideVideoFilterPopupWindow();

        void showVideoFilterPopupWindow();

        /**
         * @param amount 当前的视频数量
         */
        void showCurrentVideoAmount(int amount);

        /**
         * @param current 当前选中的视频数量
         */
        void showCurrentSelectedVideoAmount(int current);

        void setBottomButtonEnabledState(boolean scrollUp);

        /**
         * The Presenter below declares a method with the same name and int parameter, so a footer
         * state can be set from either side.
         */
        void setFilteredVideoFooterState(int footerState);

        /**
         * The labels come in as a String array, so the caller decides which operations the dialog
         * lists.
         */
        void showMoreOperationDialog(String[] items);

        void showDeleteingDialog(int fileLen);

        void hideDeletingDialog();

        void showUploadFilePopupMenu();

        void showNoData(int emptyType);

        void showAllDeleteSuccess();

        void showDeleteFail();

        void showDeleteError();
    }

    /**
     * <p>业务本身</p>
     */
    interface Presenter extends BasePresenter {
        /**
         * 加载帧 数据 的入口方法
         * @param isNetLoad 是否需要网络加载
         * @param position 列表位置
         */
        void loadFrame(boolean isNetLoad, int position);

        /**
         * Mirrors the Activity result callback's parameters, so the view can pass on the results
         * of activities it started.
         */
        void onViewActivityForResult(int requestCode, int resultCode, Intent data);

        List<HSFileItemForOperation> getData();

        Map<String, Integer> getNameHeaderList();

        boolean ifAlreadySelectAll();

        /**
         * 跳转任务界面
         */
        void toTaskList();

        /**
         * The parameter is written as android.view.View because the nested contract interface
         * named View hides that simple name here.
         */
        void onRecyclerViewItemClicked(android.view.View view, int position, boolean isVideo, Context context);

        /**
         * Overloaded with the no-argument version below; only this variant passes an offset.
         */
        void onRecyclerViewScrolledToBottom(int offset);

        void onRecyclerViewScrolledToBottom();

        void onListItemMoreClicked(HSFileItemForOperation file);

        void onTopBackClicked();

        void onTopMoreClicked();

        void onTopCancelClicked();

        void onSelectAllClicked();

        void onBottomDownloadClicked();

        void onBottomMoreClicked();

        /**
         * 下载一个文件列表中的所有文件
         * @param movieList 文件列表
         */
        void downloadVideoList(List<Object> movieList);

        /**
         * 拷贝文件至其它目录
         * @param copyList 拷贝列表
         */
        void copyVideoList(List<Object> copyList);

        /**
         * 跳转到选择目录界面 选中移动目录
         * @param moveList 移动列表
         */
        void moveVideoList(List<Object> moveList);

        void onBottomCopyClicked();

        void onMoreShareClicked();

        void onMoreAddToBabyAlbumClicked();

        void selectFile();

        void uploadFile();

        /**
         * Selected positions arrive as a mutable ArrayList of Integer, the same type that search
         * receives.
         */
        void onUploadFileMenuItemClicked(int count, final ArrayList<Integer> selectedPositions);

        void renameSelectedFile(String newName);

        /**
         * Sorting by name and by time each come as two separate calls, rather than one call with a
         * direction flag.
         */
        void sortByName();

        void sortByNameReverseOrder();

        void sortByTime();

        void sortByTimeOrder();

        void setDataSetAllSelected();

        void setDataSetAllNotSelected();

        void cancelSelectedFileDeleting();

        void cancelSelectedUnloadedDataLoading();

        void setFilteredVideoFooterState(int footerState);

        void goBack();

        void onRecyclerViewItemLongClicked(int position);

        void onRefresh();

        /**
         * The presenter receives the RecyclerView itself here, and a LayoutManager in
         * onRecyclerViewStataChangedToIdle, so list widgets are passed across the contract.
         */
        void onIndexBarTouchingLetterChanged(String letter, RecyclerView recyclerView);

        void onFastScollerOnPosition(int position);

        void onDeleteButtonClicked();

        void onRecyclerViewStataChangedToIdle(RecyclerView.LayoutManager layoutManager);

        void search(ArrayList<Integer> selectedPositions);

        void onDeleteConfirmDialogPositiveButtonClicked();
        /**
         * getData returns file items, while this returns frame beans, a second list from the same
         * presenter.
         */
        List<HSFrameListBean> getFrameData();

    }
}
