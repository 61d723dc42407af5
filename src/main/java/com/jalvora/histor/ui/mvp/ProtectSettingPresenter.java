/*
 * Drives the protect-setting screen. It fetches the disk list and, only when more than one disk
 * remains after filtering, requests their root directory rows. It also forwards open and close
 * requests and reports loading state to the view. Every subscription is added to mRxManage, and
 * the model is cast to the contract's Model type before each call.
 */
package com.jalvora.histor.ui.mvp;

import com.jalvora.histor.base.baserx.RxSubscriber;
import com.jalvora.histor.bean.ProtectSettingBean;
import com.jalvora.histor.bean.h100.HSH100DiskList;

import java.util.ArrayList;
import java.util.List;

public class ProtectSettingPresenter extends ProtectSettingContract.Presenter {
    @Override
    public void loadDiskInfo() {
        mRxManage.add(((ProtectSettingContract.Model)mModel)
                .requestDiskInfor()
                .subscribeWith(new RxSubscriber<HSH100DiskList>(mContext,false) {
                    @Override
                    protected void doNext(HSH100DiskList diskList) {
                        //至少有两块磁盘时才加载
                        if(diskList.getDisk_list().size()>1){
                            loadRootData(diskList);
                        }
                    }
                    // An error from the disk request stops here with no view callback, so
                    // loadRootData is not reached.
                    @Override
                    protected void doError(Throwable e) {
                    }

                    @Override
                    protected void doStart() {
                    }

                    @Override
                    protected void doComplete() {
                    }
                })

        );
    }

    @Override
    public void loadRootData(HSH100DiskList subscriber) {
        // This list lives across both emissions of the merged stream. The view first gets one
        // disk's rows, from whichever disk arrives first, and then both disks together.
        // showProtectData receives the same growing list each time.
        final List<ProtectSettingBean> listAll = new ArrayList<>();
        mRxManage.add(((ProtectSettingContract.Model)mModel).getRootPathProtectData(mContext,subscriber).subscribeWith(new RxSubscriber<List<ProtectSettingBean>>(mContext,false) {
            @Override
            protected void doNext(List<ProtectSettingBean> dataList) {
                listAll.addAll(dataList);
                ((ProtectSettingContract.View)mView).showProtectData(listAll);
                if(listAll.size()==0){
                    mView.loadNoData();
                }
                // loadFinish runs after every emission rather than in doComplete, since the merged
                // source does not complete.
                mView.loadFinish();
            }

            @Override
            protected void doError(Throwable e) {
                // A failure in either disk's source reaches this method and ends the merged
                // stream.
                mView.loadError();
            }

            @Override
            protected void doStart() {
                mView.loadStart();
            }

            @Override
            protected void doComplete() {
            }
        }));

    }

    @Override
    public void openProtectData(String disk_path) {
        // Unlike loadRootData, loading ends in doComplete, after the response has been passed to
        // showOpreateOpen.
        mRxManage.add(((ProtectSettingContract.Model)mModel).openProtectReq(disk_path).subscribeWith(new RxSubscriber<ResponseBean>(mContext,false) {
            @Override
            protected void doNext(ResponseBean diskList) {

                ((ProtectSettingContract.View)mView).showOpreateOpen(diskList);
            }

            @Override
            protected void doError(Throwable e) {
                mView.loadError();
            }

            @Override
            protected void doStart() {
                mView.loadStart();
            }

            @Override
            protected void doComplete() {
                mView.loadFinish();
            }
        }));
    }

    @Override
    public void closeProtectData(String disk_path) {
        // Mirrors openProtectData but hands the response to showOpreateClose.
        mRxManage.add(((ProtectSettingContract.Model)mModel).closeProtectReq(disk_path).subscribeWith(new RxSubscriber<ResponseBean>(mContext,false) {
            @Override
            protected void doNext(ResponseBean diskList) {

                ((ProtectSettingContract.View)mView).showOpreateClose(diskList);
            }

            @Override
            protected void doError(Throwable e) {
                mView.loadError();
            }

            @Override
            protected void doStart() {
                mView.loadStart();
            }

            @Override
            protected void doComplete() {
                mView.loadFinish();
            }
        }));
    }
}
