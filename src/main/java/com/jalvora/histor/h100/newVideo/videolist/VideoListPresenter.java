/*
 * Turns a device-backed video list screen into view calls by sitting between a
 * VideoListContract.View and a VideoDataRepository. The constructor registers this presenter and
 * three callbacks (list data, frame loading, file deletion) on the repository, and these turn
 * results into loading, empty, failure and progress states on the view. Selection is kept twice:
 * in each item's selected flag and in the application-wide operation list held by HSApplication,
 * and the selection methods keep both in step. start applies the per-device saved sort mode and
 * then asks the repository for initial data. stop clears the view and repository, after which the
 * view-guarded callbacks return early and getData returns null.
 */
package com.jalvora.histor.h100.newVideo.videolist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.h100.HSFrameListBean;
import com.jalvora.histor.bean.h100.HSModeType;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.filesmodel.HSTypeResource;
import com.jalvora.histor.filesmodel.h100i.HSUnloadDataManager;
import com.jalvora.histor.h100.newVideo.data.VideoDataRepository;
import com.jalvora.histor.h100.newVideo.data.dataInterface.DataSource;
import com.jalvora.histor.h100.newVideo.data.dataInterface.IH100VideoDataSource;
import com.jalvora.histor.h100.newVideo.data.dataInterface.OnDataSourceChangedListener;
import com.jalvora.histor.h100.newVideo.fiterwindow.FilterArgs;
import com.jalvora.histor.h100.newVideo.fiterwindow.VideoFilterWindow;
import com.jalvora.histor.h100.newVideo.helper.SelectedFileJumpManager;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.HSLongConnectOKHttp;
import com.jalvora.histor.ui.activities.HSLocalFileActivity;
import com.jalvora.histor.ui.activities.HSTaskManagerActivity;
import com.jalvora.histor.ui.activities.h100.UploadAlbumsActivity;
import com.jalvora.histor.ui.video.HSAPlayerActivity;
import com.jalvora.histor.utils.DialogUtil;
import com.jalvora.histor.utils.ShareAndDownloadFileUtil;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.StringDeviceUitl;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Besides the presenter contract, it is the filter window's select listener, the unload-data
 * update listener, the repository's source-change listener, and the listener that the
 * share/download helper calls to leave edit mode.
 */
public class VideoListPresenter implements VideoFilterWindow.OnSelectListener, VideoListContract.Presenter, HSUnloadDataManager.OnDataUpdate, OnDataSourceChangedListener, ShareAndDownloadFileUtil.onShouldQuitEditModeListener {

    private final String tag = "zyqvideoMVP";
    VideoListContract.View videoView;
    private List<HSFileItemForOperation> deletedList; //被删除了的列表
    private int threeOperation = 3;
    private int twoOperation = 2;
    boolean isMorePopupWindowShowing = false;

    /**
     * Mirrored into the repository with setDeleteCancel, so a running delete can see whether the
     * user cancelled it.
     */
    boolean isDelCancel;

    /**
     * Toggled only by onSelectAllClicked and reset by onTopCancelClicked; the item-by-item
     * selection paths do not change it.
     */
    boolean isAllSelected = false; //是否全选
    /**
     * Kept in step with view.setEdit; goBack reads it to choose between leaving edit mode and
     * leaving the screen.
     */
    boolean isEdit;
    ShareAndDownloadFileUtil shareAndDownloadFileUtil;

    /**
     * Sort mode sent with every frame reload; the constructor overwrites this default with the
     * saved per-device value, and onSelect replaces it when the user confirms a different mode.
     */
    private int sortmode = HSModeType.TimeMode.getModeType();

    VideoDataRepository dataRepository;
    SelectedFileJumpManager selectedFileJumpManager;
    DataSource.OnDataResourceReceivedData dataCallback;
    IH100VideoDataSource.OnDataSourceReceivedFrame frameCallback;
    IH100VideoDataSource.OnFileDeleteCallback fileDeleteCallback;

    public VideoListPresenter(VideoDataRepository dataRepository, VideoListContract.View videoView) {
        this.dataRepository = dataRepository;
        // Registered before the view is attached, so source-change notifications reach this
        // presenter from the start.
        this.dataRepository.setOnDataSourceChangedListener(this);
        this.videoView = videoView;

        videoView.setPresenter(this);

        // The preference key adds the current device serial, so each device keeps its own sort
        // mode; 0 is the default when nothing is stored.
        sortmode = (int) SharedPreferencesUtil.getH100Param(HSApplication.getContext(), "video_sort_mode" + HSDeviceInfo.CURRENT_SN, 0);

        // The jump manager receives the presenter, view and repository so it can run copy,
        // download, delete and album operations on the current selection.
        selectedFileJumpManager = new SelectedFileJumpManager(this, videoView, dataRepository, videoView.getContext());
        shareAndDownloadFileUtil = new ShareAndDownloadFileUtil(videoView.getContext(), R.string.h100);
        // Lets the share/download helper tell this presenter when to leave edit mode.
        shareAndDownloadFileUtil.setListener(this);

        dataCallback = new DataSource.OnDataResourceReceivedData() {
            @Override
            public void onDataReceiveSuccess(int sourceType) {
                // stop sets videoView to null, so results that arrive after teardown are dropped
                // here.
                if (VideoListPresenter.this.videoView == null) {
                    return;
                }
                // Inside the anonymous class, dataRepository is the constructor parameter it
                // captured, not the field, so this check still works after stop clears the field.
                if (dataRepository.getData().size() != 0) {
                    VideoListPresenter.this.videoView.stopRefreshing();
                    VideoListPresenter.this.videoView.hideLoadingData();
                    VideoListPresenter.this.videoView.showCurrentVideoAmount(getData().size());
                    VideoListPresenter.this.videoView.onDataReceived();
                } else {
                    // The empty case still updates the count (to 0) before the view chooses its
                    // empty state from sourceType.
                    VideoListPresenter.this.videoView.showCurrentVideoAmount(getData().size());
                    VideoListPresenter.this.videoView.showNoData(sourceType);
                }
            }

            @Override
            public void onDataReceiveFailed(int failCode) {
                // A full-screen failure appears only when there is nothing to show; with items
                // already loaded a toast appears and the existing list stays visible. After stop
                // getData returns null, and that also takes the first branch.
                if (getData() == null || getData().size() == 0) {
                        if (VideoListPresenter.this.videoView != null){
                            VideoListPresenter.this.videoView.loadDataFail();
                        }
                } else {
                    if (VideoListPresenter.this.videoView != null){
                        VideoListPresenter.this.videoView.showDataLoadFailedToast();
                    }
                }
            }

            // No view change is needed when the list data is unchanged.
            @Override
            public void onDataNotChanged(int sourceType) {

            }


        };

        frameCallback = new IH100VideoDataSource.OnDataSourceReceivedFrame() {
            @Override
            public void onFrameReceiveSuccess(int sourceType) {
                if (VideoListPresenter.this.videoView == null) {
                    return;
                }
                // The refresh indicator stops for both non-empty and empty frame results.
                VideoListPresenter.this.videoView.stopRefreshing();
                if (getData().size() > 0) {
                    VideoListPresenter.this.videoView.showCurrentVideoAmount(getData().size());
                    VideoListPresenter.this.videoView.onFrameReceived();
                } else {
                    VideoListPresenter.this.videoView.showNoData(sourceType);
                    VideoListPresenter.this.videoView.showCurrentVideoAmount(0);
                }
            }

            @Override
            public void onFrameReceiveFailed(int code) {
                // The pending long-connection request is cancelled even when the view is already
                // detached, because this line comes before the null check.
                HSLongConnectOKHttp.getInstance().cancel();
                if (VideoListPresenter.this.videoView != null){
                    VideoListPresenter.this.videoView.stopRefreshing();
                    VideoListPresenter.this.videoView.showCurrentVideoAmount(0);
                    VideoListPresenter.this.videoView.loadDataFail();
                }

            }

            @Override
            public void onFrameNotChanged(int sourceType) {
                // An unchanged frame list only needs the pull-to-refresh spinner stopped; the list
                // stays as it is.
                if (VideoListPresenter.this.videoView == null) {
                    return;
                }
                VideoListPresenter.this.videoView.stopRefreshing();
            }
        };

        fileDeleteCallback = new IH100VideoDataSource.OnFileDeleteCallback() {
            @Override
            public void onFileDeleteSuccess(int requestCode, int successCount, int failCount, int totalCount) {
                // Three outcomes. With total 5 and success 5, the selection is cleared, edit mode
                // ends and the success message shows. With success 3 and fail 2 the run has
                // finished with failures, so the dialog closes and edit mode ends with no success
                // message. With success 2 and fail 0 the run is still going, so only the progress
                // updates. Unlike the data callbacks, these branches do not check videoView for
                // null.
                if (successCount == totalCount) {
                    // Selection flags and the global operation list are cleared before edit mode
                    // ends, so nothing stays selected for the next operation.
                    setDataSetAllNotSelected();
                    VideoListPresenter.this.videoView.setEdit(false);
                    isEdit = false;
                    VideoListPresenter.this.videoView.showCurrentVideoAmount(getData().size());
                    VideoListPresenter.this.videoView.hideDeletingDialog();
                    VideoListPresenter.this.videoView.showAllDeleteSuccess();
                } else if (successCount + failCount == totalCount && failCount > 0) {
                    VideoListPresenter.this.videoView.hideDeletingDialog();
                    VideoListPresenter.this.videoView.setEdit(false);
                    isEdit = false;
                } else {
                    VideoListPresenter.this.videoView.updateDeleteProgress(successCount, failCount, totalCount);
                }
            }

            @Override
            public void onFileDeleteFail(int requestCode, int successCount, int failCount, int totalCount) {
                // If every file failed, the error shows and the dialog closes, but edit mode stays
                // on so the user can try again with the same selection. A finished mixed result
                // leaves edit mode, and anything else is treated as progress.
                if (failCount == totalCount) {
                    VideoListPresenter.this.videoView.showDeleteError();
                    VideoListPresenter.this.videoView.hideDeletingDialog();
                } else if (successCount + failCount == totalCount && failCount > 0) {
                    VideoListPresenter.this.videoView.hideDeletingDialog();
                    VideoListPresenter.this.videoView.setEdit(false);
                    isEdit = false;
                } else {
                    VideoListPresenter.this.videoView.updateDeleteProgress(successCount, failCount, totalCount);
                }

            }
        };

        // The callbacks are handed over only after all three are built; from here on the
        // repository reports through them.
        dataRepository.setOnDataSourceReceivedDataCallback(dataCallback);

        dataRepository.setOnDataSourceReceivedFrameCallback(frameCallback);
        dataRepository.setOnFileDeleteCallback(fileDeleteCallback);
    }

    @Override
    public void setFilteredVideoFooterState(int state) {
        videoView.setFilteredVideoFooterState(state);
    }

    @Override
    public void start() {
        // Read from preferences again rather than from the sortmode field; any unrecognised value
        // falls back to time sort. This method does not update the field.
        int currentsortmode = (int) SharedPreferencesUtil.getH100Param(HSApplication.getContext(), "video_sort_mode" + HSDeviceInfo.CURRENT_SN, 0);
        if (currentsortmode == HSModeType.TimeMode.getModeType()) {
            sortByTime();
        } else if (currentsortmode == HSModeType.TimeModeOrder.getModeType()) {
            sortByTimeOrder();
        } else if (currentsortmode == HSModeType.NameMode.getModeType()) {
            sortByName();
        } else if (currentsortmode == HSModeType.NameModeReverseOrder.getModeType()) {
            sortByNameReverseOrder();
        } else {
            sortByTime();
        }

        // The loading indicator is shown before initData, so the data callback can hide it once
        // results arrive.
        videoView.showLoadingData();
        dataRepository.initData();
    }

    @Override
    public void stop() {
        // The view goes first so that callbacks fired while the helper and repository shut down
        // hit the null guards. Then both are stopped and dropped.
        videoView = null;
        if (shareAndDownloadFileUtil != null) {
            shareAndDownloadFileUtil.stop();
            shareAndDownloadFileUtil = null;
        }
        if (dataRepository != null) {
            dataRepository.stop();
            dataRepository = null;
        }
    }

    @Override
    public void renameSelectedFile(String newName) {
        shareAndDownloadFileUtil.rename(R.string.h100);
    }

    /**
     * Every bottom-bar and menu operation on the selection goes through the jump manager, together
     * with the device type the view targets.
     */
    private void handleSelectedFileItems(HSFileManager.FileOperationType fileOperation) {
        selectedFileJumpManager.handleSelectedFileItems(fileOperation, videoView.getAimDeviceType());
    }

    @Override
    public void onDeleteButtonClicked() {
        handleSelectedFileItems(HSFileManager.FileOperationType.DEL);
    }

    @Override
    public void onBottomCopyClicked() {
        handleSelectedFileItems(HSFileManager.FileOperationType.COPY);
    }

    @Override
    public void onBottomDownloadClicked() {
        handleSelectedFileItems(HSFileManager.FileOperationType.DOWNLOAD);
    }

    @Override
    public void onMoreShareClicked() {
        shareAndDownloadFileUtil.shareFile(R.string.h100);
    }

    @Override
    public void onMoreAddToBabyAlbumClicked() {
        handleSelectedFileItems(HSFileManager.FileOperationType.BABY_ADDTO_ABLUM);
    }


    @Override
    public void onDeleteConfirmDialogPositiveButtonClicked() {
        KLog.i(tag, "确认删除按钮被点击了");
        // The repository's cancel flag is reset before a new delete starts, so an earlier cancel
        // cannot stop this run.
        isDelCancel = false;
        dataRepository.setDeleteCancel(isDelCancel);
        // The dialog total and the delete request both use the same global operation list, so
        // progress counts match what is being deleted.
        videoView.showDeleteingDialog(HSApplication.getInstance().getmDataForOperation().getFileItems().size());
        dataRepository.deleteFile(HSApplication.getInstance().getmDataForOperation().getFileItems());
    }

    @Override
    public void cancelSelectedUnloadedDataLoading() {
        // The repository's update is cancelled first, then in-flight HTTP requests for this
        // context, and only after that are selection and edit mode reset.
        dataRepository.cancelUpdateData(true);
        HSH100OKHttp.getInstance().cancel(videoView.getContext());


        setDataSetAllNotSelected();
        videoView.setEdit(false);
        isEdit = false;
    }

    @Override
    public void cancelSelectedFileDeleting() {
        // Setting the flag lets the repository stop the running delete; the dialog closes and the
        // HTTP requests are cancelled before the selection is cleared.
        isDelCancel = true;
        dataRepository.setDeleteCancel(isDelCancel);
        videoView.hideDeletingDialog();
        HSH100OKHttp.getInstance().cancel(videoView.getContext());

        setDataSetAllNotSelected();
        videoView.quitSelectAll();
        videoView.setEdit(false);
        isEdit = false;
    }

    @Override
    public void uploadFile() {
        videoView.hideMorePopupWindow();
        videoView.showUploadFilePopupMenu();
    }

    @Override
    public void toTaskList() {
        videoView.hideMorePopupWindow();

        // The task screen is opened on the fragment that HSApplication records as current.
        Intent intent = new Intent(videoView.getContext(), HSTaskManagerActivity.class);
        intent.putExtra("show_task_fragent", HSApplication.CURRENT_TASK_FRAGMENT);
        videoView.getContext().startActivity(intent);
    }

    @Override
    public void selectFile() {
        videoView.hideMorePopupWindow();
        isEdit = true;
        videoView.setEdit(true);
        // Edit mode starts with the bottom buttons disabled because nothing is selected yet; the
        // click handlers enable them once the selection is non-empty.
        videoView.setBottomButtonEnabledState(false);

    }

    @Override
    public void onUploadFileMenuItemClicked(int menuIndex,ArrayList<Integer> deiviceList) {
        Intent intent = new Intent(videoView.getContext(), HSLocalFileActivity.class);
        intent.putExtra("currentItem", R.string.local);
        intent.putIntegerArrayListExtra("mDeiviceList",deiviceList);
        // Menu indexes 1, 2, 3 and 4 keep the local-file screen and set index 2, 3, 4 and 0. Index
        // 0 replaces the intent with a new one for the album upload screen, so none of the extras
        // set above reach that screen.
        switch (menuIndex) {
            case 0:
                intent.putExtra("index", 1);
                intent = new Intent(videoView.getContext(),UploadAlbumsActivity.class);
                break;
            case 1:
                intent.putExtra("index", 2);
                break;
            case 2:
                intent.putExtra("index", 3);
                break;
            case 3:
                intent.putExtra("index", 4);
                break;
            case 4:
                intent.putExtra("index", 0);
                break;
            default:
                break;
        }
        ((Activity)videoView.getContext()).startActivityForResult(intent,2);
    }

    @Override
    public void goBack() {
        // Back is handled in priority order: first the filter popup closes, then edit mode ends,
        // and only then does the screen itself go back.
        if (videoView.isVideoFilterPopupWindowShowing()) {
            videoView.hideVideoFilterPopupWindow();
        } else {
            if (isEdit) {
                onTopCancelClicked();
            } else {
                onTopBackClicked();
            }
        }
    }

    @Override
    public boolean ifAlreadySelectAll() {
        return isAllSelected;
    }

    @Override
    public void loadFrame(boolean ignoreCheck, int sortmode) {
        // The sortmode parameter hides the field here; this path always loads the unfiltered video
        // type with a null third argument.
        dataRepository.h100iloadFrame(ignoreCheck, sortmode, null, HSFileManager.FileTypeFilter.H_VIDEO);
    }

    @Override
    public void sortByName() {
        // Each sort method cancels the long-connection request and sets the mode on the view; none
        // of them loads data itself.
        HSLongConnectOKHttp.getInstance().cancel();
        videoView.setMode(HSModeType.NameMode.getModeType());
    }

    @Override
    public void sortByNameReverseOrder() {
        HSLongConnectOKHttp.getInstance().cancel();
        videoView.setMode(HSModeType.NameModeReverseOrder.getModeType());
    }

    @Override
    public void onRefresh() {
        // Source type 4 is the one onSelect switches to for filtered queries, so a refresh reloads
        // filtered frames. Source type 1 is switched back to 0 before the unfiltered reload. Any
        // other source reloads unfiltered. Every branch passes true for ignoreCheck.
        int sourceType = dataRepository.getCurrentSourceType();
        if (sourceType == 4) {
            dataRepository.h100iloadFrame(true, sortmode, null, HSFileManager.FileTypeFilter.FILTERED_VIDEO);
        } else if (sourceType == 1) {
            dataRepository.setCurrentDataSource(0);
            dataRepository.h100iloadFrame(true, sortmode, "0000", HSFileManager.FileTypeFilter.H_VIDEO);
        }else{
            dataRepository.h100iloadFrame(true, sortmode, "0000", HSFileManager.FileTypeFilter.H_VIDEO);
        }
    }

    @Override
    public void sortByTime() {
        HSLongConnectOKHttp.getInstance().cancel();
        videoView.setMode(HSModeType.TimeMode.getModeType());
    }

    @Override
    public void sortByTimeOrder() {
        HSLongConnectOKHttp.getInstance().cancel();
        videoView.setMode(HSModeType.TimeModeOrder.getModeType());
    }

    @Override
    public void search(ArrayList<Integer> deiviceList) {
        // Opens search with the given device list, a null third argument and 1 as the last
        // argument.
        ToolUtils.startSearchActivity(videoView.getContext(), deiviceList, null, 1);
    }

    @Override
    public void onTopMoreClicked() {
        // The popup is shown or hidden according to isMorePopupWindowShowing.
        if (isMorePopupWindowShowing) {
            videoView.hideMorePopupWindow();
        } else {
            videoView.showMorePopupWindow();
        }
    }

    @Override
    public void onSelectAllClicked() {
        KLog.i(tag, "全选,取消全选按钮被点击了");
        // Works as a toggle. The first press selects every non-deleted item and enables the bottom
        // buttons; the second clears them all and disables the buttons again.
        if (ifAlreadySelectAll()) {
            isAllSelected = false;
            setDataSetAllNotSelected();
            videoView.setBottomButtonEnabledState(false);
            videoView.quitSelectAll();

        } else {
            isAllSelected = true;
            setDataSetAllSelected();
            videoView.setBottomButtonEnabledState(true);
            videoView.enterSelectAll();
        }
    }

    @Override
    public void onTopCancelClicked() {
        // Resets both the selection and the select-all flag, and sets the shown selected count to
        // 0 before edit mode ends.
        setDataSetAllNotSelected();
        isEdit = false;
        isAllSelected = false;
        videoView.showCurrentSelectedVideoAmount(0);
        videoView.setEdit(false);
    }

    @Override
    public void onTopBackClicked() {
        // The selection is cleared before leaving, so the application-wide operation list is not
        // carried to another screen.
        setDataSetAllNotSelected();
        videoView.goBack();
    }

    @Override
    public void setDataSetAllSelected() {
        // Deleted items are skipped, and so is the first item if it is a directory; only index 0
        // gets the directory check. For example, [directory, a, deleted b, c] selects a and c, and
        // the global list becomes exactly [a, c]. An empty or null list leaves the global list as
        // it is.
        List<HSFileItemForOperation> dataList = getData();
        if (dataList != null && dataList.size() > 0) {
            List<HSFileItemForOperation> updateList = new ArrayList<>();
            for (int i = 0; i < dataList.size(); i++) {
                if (!dataList.get(i).isDeleted()) {
                    if (i == 0) {
                        if (dataList.get(0).getFileItem() == null || !dataList.get(0).getFileItem().isDirectory()) {
                            dataList.get(i).setSelected(true);
                        } else {
                            continue;
                        }
                    } else {
                        dataList.get(i).setSelected(true);
                    }
                    updateList.add(dataList.get(i));
                }
            }
            HSApplication.getInstance().clearFileItem();
            HSApplication.getInstance().addFileItems(updateList);
        }
    }

    @Override
    public void setDataSetAllNotSelected() {
        // The same walk as setDataSetAllSelected, but it clears the flags instead.
        List<HSFileItemForOperation> dataList = getData();
        if (dataList != null && dataList.size() > 0) {
            List<HSFileItemForOperation> updateList = new ArrayList<>();
            for (int i = 0; i < dataList.size(); i++) {
                if (!dataList.get(i).isDeleted()) {
                    if (i == 0) {
                        if (dataList.get(0).getFileItem() == null || !dataList.get(0).getFileItem().isDirectory()) {
                            dataList.get(i).setSelected(false);
                        } else {
                            continue;
                        }
                    } else {
                        dataList.get(i).setSelected(false);
                    }
                    updateList.add(dataList.get(i));
                }
            }
        }
        // The global operation list is cleared whenever it has entries, even when the local list
        // is empty or null.
        if (HSApplication.getInstance().getmDataForOperation() != null && HSApplication.getInstance().getmDataForOperation().getFileItems().size() > 0) {
            HSApplication.getInstance().clearFileItem();
        }
    }

    @Override
    public List<HSFileItemForOperation> getData() {
        // Returns null after stop, so callers that may run after teardown must check for null.
        if (dataRepository != null) {
            return dataRepository.getData();
        } else {
            return null;
        }
    }

    @Override
    public Map<String, Integer> getNameHeaderList() {
        return dataRepository.getNameHeaderList();
    }

    @Override
    public List<HSFrameListBean> getFrameData() {
        return dataRepository.getFrameData();
    }

    @Override
    public void onBottomMoreClicked() {
        // The options offered depend on both the selected items and the device type the view
        // targets.
        String[] stringList = selectedFileJumpManager.obtainOperationStringList(HSApplication.getInstance().getmDataForOperation().getFileItems(), videoView.getAimDeviceType());
        videoView.showMoreOperationDialog(stringList);
    }

    @Override
    public void onListItemMoreClicked(HSFileItemForOperation item) {
        // The flag is set on both the wrapper and its file item, and the global selection is
        // replaced by this single item, so the count shown next is 1.
        item.getFileItem().setSelected(true);
        item.setSelected(true);
        if (HSApplication.getInstance().getmDataForOperation().getFileItems().size() > 0) {
            HSApplication.getInstance().clearFileItem();
        }
        HSApplication.getInstance().addFileItem(item);

        int shouldLoadUnLoadData = HSApplication.getInstance().getmDataForOperation().getFileItems().size();
        isEdit = true;
        videoView.setEdit(true);
        videoView.showCurrentSelectedVideoAmount(shouldLoadUnLoadData);

    }

    @Override
    public void onIndexBarTouchingLetterChanged(String letter, RecyclerView recyclerView) {
        List<HSFileItemForOperation> data = getData();
        List<HSFrameListBean> frameList = getFrameData();
        Map<String, Integer> nameHeaderList = getNameHeaderList();
        // The map gives the list position of the first item under each letter; letters with no
        // entry do nothing.
        Integer headerPosition = nameHeaderList.get(letter);
        if (headerPosition == null) {
            return;
        }
        int position = headerPosition.intValue();
        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        // If the frame that owns the target item has not been requested yet, loading starts from
        // that position so the jumped-to rows get their data. The item's frame index has to be a
        // valid index into frameList.
        if (frameList != null && frameList.size() > 0 && data != null && data.size() > 0 && position < data.size()
                && position >= 0 && !frameList.get(data.get(position).getFrameListIndex()).isRequested()) {
            dataRepository.handleData(position);
        }
    }

    @Override
    public void onRecyclerViewItemClicked(View view, int position, boolean isEditing,Context context) {
        // Guards against a click position beyond the current data, which can happen when the list
        // changes under the adapter.
        if (dataRepository.getData().size() <= position) {
            KLog.e("zyqData", "由于获取的数据源数据小于点击位置,数组越界了");
            return;
        }
        HSFileItemForOperation itemForOperation = dataRepository.getData().get(position);
        HSFileItem item = itemForOperation.getFileItem();
        if (!isEditing) {
            //非编辑状态
            if (item != null) { //进行播放，浏览操作
                // Playback and browsing need the device online flag stored in preferences; when it
                // is false a toast shows and nothing opens.
                boolean isH100Online = (boolean) SharedPreferencesUtil.getH100Param(context, "isOnline", false);
                if (!isH100Online) {
                    ToastUtil.showShortToast(StringDeviceUitl.getStringByDevice(R.string.h100_offlined, -1));
                    return;
                }
                String fileName = item.getExtraName();
                if (HSTypeResource.get().isVideoFile(fileName)) {
                    //当前点击的文件是视频文件
                    HSApplication.getInstance().setAllItemForOperations(getData());
                    HSApplication.getInstance().setmFrameList((ArrayList<HSFrameListBean>) getFrameData());
                    try {
                        String filePath = URLEncoder.encode(item.getFilePath(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent();
                    // The player is given the clicked position in the published list, plus device
                    // and index extras.
                    intent.putExtra("position", position);
                    intent.putExtra("device", R.string.h100);
                    intent.putExtra("index", 2);
                    KLog.e("wh", "跳转入口");
                    intent.setClass(context, HSAPlayerActivity.class);
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, context.getString(R.string.nonsupport_file_open), Toast.LENGTH_SHORT).show();
                }
            }

        } else {
            //编辑状态
            if (item != null && item.isDirectory()) {
                return;
            }
            // The flag is toggled and the adapter refreshed first, then the global list is brought
            // in line with the new flag.
            itemForOperation.setSelected(!itemForOperation.isSelected());

            videoView.adapterNotifyDataSetChanged();
            //添加进入的条目
            if (itemForOperation.isSelected()) {
                HSApplication.getInstance().addFileItemForOperation(itemForOperation);
            } else {
                HSApplication.getInstance().removeFileItemForOperation(itemForOperation);
            }
            videoView.showCurrentSelectedVideoAmount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());
            // The bottom buttons are enabled exactly when the global selection is non-empty.
            if (HSApplication.getInstance().getmDataForOperation().getFileItems().size() == 0) {
                videoView.setBottomButtonEnabledState(false);
            } else {
                videoView.setBottomButtonEnabledState(true);
            }

        }
    }

    /**
     * 根据视频的原路径获取其相对路径
     */
    private String getRelativePath(String filePaht) {

        // Returns the text after the download-path marker, for example
        // "x&action=download&path=/a/b.mp4" becomes "/a/b.mp4". The input must contain the marker,
        // otherwise index 1 does not exist and the call throws.
        String[] temp = filePaht.split("&action=download&path=");

        return temp[1];
    }

    @Override
    public void onFastScollerOnPosition(int n) {
        // Asks the repository to load data around the fast-scroller position.
        dataRepository.handleData(n);
    }

    @Override
    public void onRecyclerViewItemLongClicked(int position) {
        // NO_POSITION comes from a row that is no longer bound to the adapter.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        if (getData() == null || getData().size() <= position) {
            return;
        }

        HSFileItemForOperation currentItem = getData().get(position);

        // Deleted items keep their flag, yet a long press on one still enters edit mode and
        // removes it from the global list.
        if (!currentItem.isDeleted()) {
            currentItem.setSelected(!currentItem.isSelected());
        }

        isEdit = true;

        videoView.setEdit(true);
        if (currentItem.isSelected()) {
            HSApplication.getInstance().addFileItemForOperation(currentItem);
        } else {
            HSApplication.getInstance().removeFileItemForOperation(currentItem);
        }
        int shouldLoadUnLoadData;

        // The count comes from the global operation list, and the bottom buttons are enabled only
        // when it is above 0.
        shouldLoadUnLoadData = HSApplication.getInstance().getmDataForOperation().getFileItems().size();

        videoView.showCurrentSelectedVideoAmount(shouldLoadUnLoadData);
        if (shouldLoadUnLoadData == 0) {
            videoView.setBottomButtonEnabledState(false);
        } else {
            videoView.setBottomButtonEnabledState(true);
        }
    }

    @Override
    public void onViewActivityForResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 with RESULT_OK triggers a full refresh; request code 3333 with RESULT_OK
        // continues the pending download through the jump manager. Other codes are ignored.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    onFileActivityRefresh();
                }
                break;
            case 3333:
                if (resultCode == Activity.RESULT_OK){
                    selectedFileJumpManager.handleUpdatedFileItems(HSFileManager.FileOperationType.DOWNLOAD, videoView.getAimDeviceType());
                }
                break;
        }
    }

    @Override
    public void onRecyclerViewScrolledToBottom(int lastPostion) {
        // Reaching the bottom asks the repository to load data from the last position.
        dataRepository.handleData(lastPostion);
    }

    @Override
    public void onRecyclerViewStataChangedToIdle(RecyclerView.LayoutManager layoutManager) {
        // Once scrolling stops, only the visible range is checked, so loading follows what the
        // user actually sees.
        if (layoutManager instanceof LinearLayoutManager) {
            int firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            int lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            List<HSFileItemForOperation> data = getData();
            List<HSFrameListBean> frameList = getFrameData();
            if(frameList == null || frameList.size() < 1){
                return;
            }
            if(data == null || data.size() < 1){
                return;
            }
            // Any visible position outside the data, including the -1 that comes back when nothing
            // is visible, ends the check.
            if (lastVisibleItemPosition >= data.size() || lastVisibleItemPosition < 0 ||
                    firstVisibleItemPosition >=  data.size() || firstVisibleItemPosition < 0  ){
                return;
            }
            // Visible rows are mapped to the frames that hold them. For example, rows 10 to 25
            // might map to frames 1 to 2; if frame 1 has been requested and frame 2 has not,
            // loading starts at frame 2's start index.
            int firstFrameListIndex = data.get(firstVisibleItemPosition).getFrameListIndex();
            int lastFrameListIndex = data.get(lastVisibleItemPosition).getFrameListIndex();

            if(frameList.size() > 0 && lastFrameListIndex < frameList.size()) {
                for (int i = firstFrameListIndex; i <= lastFrameListIndex; i++) {
                    if (!frameList.get(i).isRequested()) {
                        dataRepository.handleData(frameList.get(i).getStartIndex());
                        // At most one frame is requested per idle event; the rest are picked up by
                        // later scroll events.
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onSelect(FilterArgs args, boolean confirm) {
        // Dismissing the filter window without confirming changes nothing.
        if (confirm) {
            // args.mode is a string parsed with Integer.valueOf, so a non-numeric value throws.
            // The sort is applied only when the mode actually changes.
            if (sortmode != Integer.valueOf(args.mode)) {

                sortmode = Integer.valueOf(args.mode);
                if (sortmode == HSModeType.TimeMode.getModeType()) {
                    sortByTime();
                } else if (sortmode == HSModeType.TimeModeOrder.getModeType()) {
                    sortByTimeOrder();
                } else if (sortmode == HSModeType.NameMode.getModeType()) { //名称升序
                    sortByName();
                } else if (sortmode == HSModeType.NameModeReverseOrder.getModeType()) {  //名称降序
                    sortByNameReverseOrder();
                } else {
                    sortByTime();
                }
            }

            // Any real filter value switches the repository to source 4 and sends the filter
            // parameters. Sort-only choices use source 0. In both cases frames are reloaded with
            // ignoreCheck false.
            if (!isOnlySortSelected(args)) { //如果不是单独排序（筛选排序）
                if (dataRepository.getCurrentSourceType() != 4) { //筛选排序
                    dataRepository.setCurrentDataSource(4);
                }
                dataRepository.setFilterParameter(Integer.valueOf(args.mode), args.st, args.et, args.sd, args.ed);
                dataRepository.h100iloadFrame(false, sortmode, null, HSFileManager.FileTypeFilter.FILTERED_VIDEO);
                videoView.showLoadingData();
            } else {
                if (dataRepository.getCurrentSourceType() != 0) {
                    dataRepository.setCurrentDataSource(0);
                }
                dataRepository.h100iloadFrame(
                        false, sortmode, null, HSFileManager.FileTypeFilter.H_VIDEO);
                videoView.showLoadingData();
            }
        }
    }

    /**
     * Sort-only means all four range fields still have their default strings, for example st "0",
     * et "-1", sd "-1", ed "-1"; any other value counts as a filter.
     */
    private boolean isOnlySortSelected(FilterArgs args) {
        return "0".equals(args.st) && "-1".equals(args.et) && "-1".equals(args.sd) && "-1".equals(args.ed);
    }

    @Override
    public void onFileActivityCancel() {
        // Same reset as onFileActivityRefreshView: selection cleared, select-all shown as off, and
        // edit mode ended, with no reload.
        setDataSetAllNotSelected();
        videoView.quitSelectAll();
        videoView.setEdit(false);
        isEdit = false;
    }

    @Override
    public void onFileActivityRefreshView() {
        setDataSetAllNotSelected();
        videoView.quitSelectAll();
        videoView.setEdit(false);
        isEdit = false;
    }

    @Override
    public void onFileActivityRefresh() {
        // The same reset, followed by a reload of the unfiltered video list with the current sort
        // mode.
        setDataSetAllNotSelected();
        videoView.quitSelectAll();
        videoView.setEdit(false);
        isEdit = false;
        dataRepository.h100iloadFrame(false, sortmode, null, HSFileManager.FileTypeFilter.H_VIDEO);

    }

    @Override
    public void onFileActivityNoRequestRefresh(List<HSFileItemForOperation> deletedList, String parentPath, HSFileManager.FileOperationType operait) {
        videoView.quitSelectAll();
        videoView.setEdit(false);
        isEdit = false;
        // The repository updates its local list without a request before the selection is cleared,
        // so the clearing walk runs over the updated list.
        dataRepository.updateDataWithoutRequest(deletedList, parentPath, operait);
        setDataSetAllNotSelected();

    }

    @Override
    public void copyVideoList(List<Object> list) {

    }

    @Override
    public void moveVideoList(List<Object> list) {

    }

    @Override
    public void downloadVideoList(List<Object> list) {

    }


    @Override
    public void dataUpdated(HSFileManager.FileOperationType operait, boolean isSuccess) {
        // On success the shared dialog is dismissed and the waiting operation continues on the
        // refreshed items; on failure the deleting dialog closes and a load failure shows.
        if (isSuccess){
            // 文件刷新成功，然后执行相关的操作
            KLog.i(tag,"未加载的数据加载成功");
            DialogUtil.dialog.dismiss();
            selectedFileJumpManager.handleUpdatedFileItems(operait, videoView.getAimDeviceType());
        }else{
            videoView.hideDeletingDialog();
            videoView.showDataLoadFailed();
        }
    }

    /**
     * Nothing is needed here, because onRefresh and onSelect read the current source type from the
     * repository when they need it.
     */
    @Override
    public void onDataSourceChanged(int previous, int current) {

    }

    /**
     * The overload without arguments does nothing; loading on reaching the bottom goes through the
     * overload that takes the last position.
     */
    @Override
    public void onRecyclerViewScrolledToBottom() {

    }
}
