/*
 * Turns an operation on the video list's current selection into UI actions. The selection is read
 * from the application-wide operation data on every call and never cached. handleSelectedFileItems
 * is the entry point: when some items are not loaded yet, it shows a cancelable loading dialog and
 * starts the repository update, with the presenter as the receiver of that update.
 * obtainOperationStringList builds the labels of the "more" dialog for a given list.
 */
package com.jalvora.histor.h100.newVideo.helper;

import android.content.Context;
import android.view.View;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.h100.newVideo.data.VideoDataRepository;
import com.jalvora.histor.h100.newVideo.videolist.VideoListContract;
import com.jalvora.histor.h100.newVideo.videolist.VideoListPresenter;
import com.jalvora.histor.h100.smartlife.data.source.HSPluginsRepository;
import com.jalvora.histor.utils.DialogUtil;
import com.jalvora.histor.utils.FileOperationUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频列表中选中文件后的操作：选中项里有未加载的（只知道位置的）先向设备加载，加载完
 * （VideoListPresenter.dataUpdated）再进入删除确认、复制、下载或加入宝宝相册。
 */
public class SelectedFileJumpManager {
    /** Position of the video category in the file-type pickers */
    private static final int VIDEO_INDEX = 1;

    /**
     * Passed to the repository as the receiver of the load, and asked to cancel that load when the
     * loading dialog's cancel is pressed.
     */
    private final VideoListPresenter presenter;
    private final VideoListContract.View videoView;
    private final VideoDataRepository dataRepository;
    private final Context context;

    public SelectedFileJumpManager(VideoListPresenter presenter, VideoListContract.View videoView,
                                   VideoDataRepository dataRepository, Context context) {
        this.presenter = presenter;
        this.videoView = videoView;
        this.dataRepository = dataRepository;
        this.context = context;
    }

    /**
     * Read afresh each time so that both entry points, including the one reached after a load, see
     * the selection as it is at that moment.
     */
    private static List<HSFileItemForOperation> selectedItems() {
        return HSApplication.getInstance().getmDataForOperation().getFileItems();
    }

    /**
     * Loads the unloaded part of the selection first (with a cancelable dialog); a loaded
     * selection goes straight on.
     */
    public void handleSelectedFileItems(HSFileManager.FileOperationType operation, int aimDevice) {
        List<HSFileItemForOperation> selected = selectedItems();
        if (selected == null || selected.isEmpty()) {
            videoView.showPleaseSelectFileToast();
            return;
        }
        // An unfinished load returns here without running the operation. Only the operation is
        // handed on, not aimDevice, so the later call to handleUpdatedFileItems must supply the
        // device again.
        if (!dataRepository.checkDataIsDone(selected)) {
            DialogUtil.showCancelDialog(context, context.getString(R.string.data_loading), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the dialog held by DialogUtil, then asks the presenter to stop the
                    // load.
                    DialogUtil.dialog.dismiss();
                    presenter.cancelSelectedUnloadedDataLoading();
                }
            });
            dataRepository.updateUnloadedData(operation, presenter);
            return;
        }
        handleUpdatedFileItems(operation, aimDevice);
    }

    /**
     * Runs the operation on the (now loaded) selection.
     */
    public void handleUpdatedFileItems(HSFileManager.FileOperationType operation, int aimDevice) {
        List<HSFileItemForOperation> selected = selectedItems();
        // Checked again because this method is also reached after a load, when the selection may
        // be empty.
        if (selected == null || selected.isEmpty()) {
            videoView.showPleaseSelectFileToast();
            return;
        }
        switch (operation) {
            case DEL:
                // Delete only opens the view's confirmation dialog; nothing is removed here.
                videoView.showDeleteConfirmDialog();
                break;
            case COPY:
                // Copy and download use the same call and differ only in the title resource; the
                // count argument is the selection size.
                FileOperationUtil.copyTo(context, R.string.copy_to, aimDevice, VIDEO_INDEX, selected,
                        HSApplication.mDeiviceList, selected.size());
                break;
            case DOWNLOAD:
                FileOperationUtil.copyTo(context, R.string.download, aimDevice, VIDEO_INDEX, selected,
                        HSApplication.mDeiviceList, selected.size());
                break;
            case BABY_ADDTO_ABLUM:
                FileOperationUtil.addToAlbulm(context, selected, true);
                break;
            // Any other operation type does nothing here.
            default:
                break;
        }
    }

    /**
     * Entries of the "more" dialog for the selection: details and rename only for a single file,
     * baby album only when that plug-in is installed.
     */
    public String[] obtainOperationStringList(List fileItems, int aimDevice) {
        // Labels come in a fixed order. For example, one file on the h100 device with the plug-in
        // installed gives details, shared, baby album, rename, delete, cancel. Two files on
        // another device give shared, delete, cancel, and an empty or null list gives only cancel.
        int count = fileItems == null ? 0 : fileItems.size();
        List<String> items = new ArrayList<>();
        if (count == 1) {
            items.add(context.getString(R.string.view_details));
        }
        if (count > 0) {
            items.add(context.getString(R.string.shared));
            if (aimDevice == R.string.h100 && HSPluginsRepository.ismBabyAlbumInstalled) {
                items.add(context.getString(R.string.add_to_baby_album));
            }
        }
        if (count == 1) {
            items.add(context.getString(R.string.rename));
        }
        if (count > 0) {
            items.add(context.getString(R.string.delete));
        }
        // Cancel is always the last entry, whatever the count.
        items.add(context.getString(R.string.cancel));
        return items.toArray(new String[0]);
    }
}
