/*
 * Reloads the frames of a file list whose entries still lack a file item, one frame at a time.
 * checkDataIsDone records the visible list and says whether any entry lacks its item.
 * updateUnloadData, which must follow it, queues the frame-list indexes of those entries.
 * sendUpdate resolves the queue's head frame to start and end items in the full list, clears their
 * loaded flags and starts an HSUnloadData task; that task's finish or failure callback dequeues
 * the head and continues. An empty queue brings dataUpdated with finished true, and
 * cancelUpdateData stops further dequeuing and removes the HSCategory task.
 */
package com.jalvora.histor.filesmodel.h100i;

import android.content.Context;

import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.h100.HSFrameListBean;
import com.jalvora.histor.filesmodel.HSFileManager.FileOperationType;
import com.jalvora.histor.filesmodel.HSFileManager.FileTypeFilter;
import com.jalvora.histor.filesmodel.h100i.remote.HSCategory;
import com.jalvora.histor.filesmodel.h100i.remote.HSCategoryDataListener;
import com.jalvora.histor.filesmodel.h100i.remote.HSReqLocBean;
import com.jalvora.histor.filesmodel.h100i.unload.HSUnloadData;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;

public class HSUnloadDataManager {

    /**
     * Queue of frame-list indexes waiting to be reloaded, with no duplicates; the head is the
     * frame currently being loaded. It is never cleared here, so indexes from an earlier
     * updateUnloadData call remain.
     */
    private ArrayList<Integer> listInt = new ArrayList<>();
    /**
     * Set by cancelUpdateData; nothing in this class resets it.
     */
    private boolean stop = false;

    public interface OnDataUpdate{
        void dataUpdated(FileOperationType type, boolean finished);
    }


    /**
     * Must be set before the queue drains: doUpdate calls it without a null check.
     */
    public OnDataUpdate onDataUpdate;

    private List<HSFileItemForOperation> mFileItemsList;
    private List<HSFileItemForOperation >mAllFileItemsList;
    private List<HSFrameListBean> mFrameList;

    private int modeType;
    private FileOperationType type;
    private FileTypeFilter fileTypeFilter;
    private String albumId;
    private final Context mContext;

    public HSUnloadDataManager(Context context, FileTypeFilter fileTypeFilter, int modeType){
        mContext = context;
        this.fileTypeFilter = fileTypeFilter;
        this.modeType = modeType;
    }

    public void setOnDataUpdate(OnDataUpdate onDataUpdate){
        this.onDataUpdate = onDataUpdate;
    }

    /**
     * Also stores the list that updateUnloadData scans, so this call must come first. An empty
     * list returns true.
     */
    public boolean checkDataIsDone(List<HSFileItemForOperation> fileItems){
        mFileItemsList = fileItems;
        for (int i = 0; i < fileItems.size(); i++) {
            if(fileItems.get(i).getFileItem() == null){
                KLog.e("jwftestcheck","========1");
                return false;
            }
        }
        KLog.e("jwftestcheck","========2");
        return true;
    }
    public void updateUnloadData(FileOperationType handleType, List<HSFileItemForOperation> allFileItems, List<HSFrameListBean> frameList){
        type = handleType;
        mAllFileItemsList = allFileItems;
        mFrameList = frameList;
        KLog.e("jwftestcheck","========3");
        // For example, item-less entries in frames 2, 2 and 4 queue [2, 4].
        for (int i = 0; i < mFileItemsList.size(); i++) {
            HSFileItemForOperation fileItemForOperation = mFileItemsList.get(i);
            if(null == fileItemForOperation.getFileItem()){
                int index = fileItemForOperation.getFrameListIndex();
                if(!listInt.contains(index)){
                    listInt.add(index);
                }
            }
        }
        KLog.e("jwftestcheck","========4");
        // With nothing queued, no task starts and no dataUpdated is sent.
        if(listInt.size() > 0)
            doUpdate();
    }

    public void setAlbumId(String albumId){
        this.albumId = albumId;
    }


    /**
     * When stopped, neither the next frame nor the final dataUpdated is sent.
     */
    private void doUpdate(){
        if(!stop) {
            if(!listInt.isEmpty()) {
                sendUpdate(listInt.get(0));
            }else {
                onDataUpdate.dataUpdated(type, true);
            }
        }
    }


    private void sendUpdate(Integer integer){
        // A frame index past mFrameList, or a span past the full list, returns without starting a
        // task or removing the index from the queue.
        if(integer < mFrameList.size()){
            HSFrameListBean frame = mFrameList.get(integer);
            int start_index = frame.getStartIndex();
            if (start_index >= mAllFileItemsList.size()) {
                KLog.e("sendUpdate  位置错误", start_index);
                return;
            }
            HSFileItemForOperation startItem = mAllFileItemsList.get(frame.getStartIndex());
            // The end is inclusive: a frame starting at 10 with count 5 covers entries 10 to 14.
            int end_index = frame.getStartIndex() + frame.getCount() - 1;
            if (end_index >= mAllFileItemsList.size()) {
                KLog.e("sendUpdate  位置错误", end_index);
                return;
            }
            final HSFileItemForOperation endItem = mAllFileItemsList.get(end_index);

            // Marks every entry of the span as not loaded before its reload starts.
            for (int i = start_index; i < end_index + 1; i++) {
                if (i < mAllFileItemsList.size()) {
                    if (mAllFileItemsList.get(i).isLoaded()) {
                        mAllFileItemsList.get(i).setLoaded(false);
                    }
                }else{
                    break;
                }
            }

            KLog.e("jwftestcheck++++", "startItem: " + startItem.getDate() + "  endItem   " + endItem.getDate());
            HSReqLocBean bean = new HSReqLocBean();
            bean.setStartItem(startItem);
            bean.setEndItem(endItem);
            new HSUnloadData(mContext.getApplicationContext(), mAllFileItemsList, mFileItemsList, mFrameList)
                    .setParams(fileTypeFilter,modeType,albumId, bean).register(new HSCategoryDataListener("") {
                @Override
                public void onFinish() {
                    // Finish and failure both dequeue the head and move on, so a failed frame does
                    // not block later ones.
                    if(!listInt.isEmpty()) {
                        listInt.remove(0);
                        doUpdate();
                    }
                }

                @Override
                public void onProgress(int progress, int total) {

                }

                @Override
                public void onFailed() {
                    if(!listInt.isEmpty()) {
                        listInt.remove(0);
                        doUpdate();
                    }
                }

            }).start();

        }
        KLog.e("jwftestcheck++","integer: "+integer+"     "+mFrameList.size());
    }


    /**
     * A task already running may still call onFinish or onFailed. That callback dequeues its
     * frame, but doUpdate then does nothing because stop is set.
     */
    public void cancelUpdateData(){
        stop = true;
        HSCategory.getInstance().removeTask();
    }
}
