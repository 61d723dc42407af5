/*
 * Fetches the device's disk list over Retrofit and keeps only mounted data disks. It then lists
 * the root directories of the first two disks through HSFileManager and marks which of them have
 * double backup switched on. It also sends the open and close backup requests for a path.
 * getRootPathProtectData depends on a list already filtered by requestDiskInfor and holding at
 * least two disks. The countA and countB fields carry each disk's opened-directory tally from its
 * data callback to its count callback.
 */
package com.jalvora.histor.ui.mvp;

import android.content.Context;

import com.jalvora.histor.base.RetrofitManager;
import com.jalvora.histor.base.baserx.RxSchedulers;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.ProtectSettingBean;
import com.jalvora.histor.bean.h100.HSH100DiskList;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class ProtectSettingModel implements ProtectSettingContract.Model {
    /**
     * Both counters are instance state. Each is zeroed when its own source is subscribed, so
     * overlapping getRootPathProtectData subscriptions on one model write to the same counter.
     */
    private int countA = 0;//第一块磁盘已经打开的个数
    private int countB = 0;//第二块磁盘已经打开的个数

    @Override
    public Observable<HSH100DiskList> requestDiskInfor() {
        // The stored H100 token is read fresh on every call and sent with the action name
        // get_space.
        String relogin_token = ToolUtils.getH100Token();
        return RetrofitManager
                .getInstance()
                .getDiskInfor(relogin_token,"get_space")
                .map(new Function<HSH100DiskList, HSH100DiskList>() {
                    @Override
                    public HSH100DiskList apply(HSH100DiskList diskList) throws Exception {
                        // Matches go into a new list, and the response's own list is then cleared
                        // and refilled. This means the same HSH100DiskList object reaches the
                        // subscriber, holding only the kept disks.
                        List<HSH100DiskList.DiskListBean> list = new ArrayList<>();
                        for (HSH100DiskList.DiskListBean bean : diskList.getDisk_list()) {
                            //将从服务器加上来的数据进行分类
                            //只保留类型含disk、处于挂载状态并且挂载在/drives/disk_下的磁盘
                            if (bean.getDisk_type().contains("disk") && "mounted".equals(bean.getStatus()) && bean.getDisk_path().contains("/drives/disk_")) {
                                list.add(bean);
                            }
                        }
                        diskList.getDisk_list().clear();
                        diskList.getDisk_list().addAll(list);
                        return diskList;
                    }
                }).compose(RxSchedulers.<HSH100DiskList>obToMain());
    }

    /**
     * Merges two independent sources, one per disk. Each emits a list made of a header row (tag 0)
     * at index 0 followed by one row (tag 1) per root directory. Entries 0 and 1 of the disk list
     * must exist. Emission order between the disks depends on which callback fires first. Neither
     * emitter calls onComplete, so the merged stream does not complete on its own.
     */
    @Override
    public Observable<List<ProtectSettingBean>> getRootPathProtectData(final Context mContext, final HSH100DiskList diskList) {
        //分别获取前两块磁盘根目录下的目录及其保护状态，合并发送
        return Observable.merge(Observable.create(new ObservableOnSubscribe<List<ProtectSettingBean>>() {
            @Override
            public void subscribe(final ObservableEmitter<List<ProtectSettingBean>> e) throws Exception {
                // Zeroed at subscription time so each new subscription starts this disk's tally
                // from nothing.
                countA = 0;
                final List<ProtectSettingBean> protectList_1 = new ArrayList<>();
                final HSFileManager manager = new HSFileManager(mContext,null);
                // Lists the root of the first disk using the NEW_H_ALL filter; rows are built in
                // the listener registered next.
                manager.query(diskList.getDisk_list().get(0).getDisk_path(), HSFileManager.FileTypeFilter.NEW_H_ALL);
                manager.setmOnDataReceive(new HSFileManager.OnDataReceive() {
                    @Override
                    public void dataReceived(ArrayList<HSFileItemForOperation> data) {
                        // An empty batch adds no rows, but dateReceiveCount still adds the header.
                        // A disk with no directories therefore yields a one-row list with allCount
                        // 0.
                        if (data.size() <= 0) return;
                        for (HSFileItemForOperation item : data) {
                            // Only directories become rows and plain files are skipped. A
                            // directory whose double_backup_status is neither 0 nor 1 is also
                            // skipped, so it does not count toward allCount.
                            if (item.getFileItem().isDirectory()) {
                                // Status 0 gives a row with protection shown as off and leaves
                                // countA unchanged.
                                if (item.getFileItem().getDouble_backup_status() == 0) {
                                    ProtectSettingBean seetingBean = new ProtectSettingBean();
                                    seetingBean.setItmePortectStatus(false);
                                    seetingBean.setItemName(item.getFileItem().getFileName());
                                    seetingBean.setItemTag(1);
                                    seetingBean.setBelongDisk(1);
                                    seetingBean.setFilePath(item.getFileItem().getFilePath());
                                    seetingBean.setItemTime(item.getFileItem().getModifyDate());
                                    protectList_1.add(seetingBean);
                                } else if (1 == item.getFileItem().getDouble_backup_status()) {
                                    //用来判断是否打开的依据
                                    ProtectSettingBean seetingBean = new ProtectSettingBean();
                                    seetingBean.setItmePortectStatus(true);
                                    seetingBean.setBelongDisk(1);
                                    seetingBean.setItemName(item.getFileItem().getFileName());
                                    seetingBean.setFilePath(item.getFileItem().getFilePath());
                                    seetingBean.setItemTag(1);
                                    seetingBean.setItemTime(item.getFileItem().getModifyDate());
                                    // Tallied so the header can report how many directories on
                                    // this disk have protection on.
                                    countA++;
                                    protectList_1.add(seetingBean);
                                }
                            }
                        }
                    }
                    @Override
                    public void dateReceiveCount(int count) {
                        // The header is built after the directory rows. allCount is read before
                        // the header is inserted, so it counts directory rows only. Example: three
                        // directories with statuses 1, 0, 1 give allCount 3, openedCount 2 and a
                        // four-item list. The count argument is not read.
                        ProtectSettingBean seetingBean = new ProtectSettingBean();
                        seetingBean.setItemTag(0);
                        seetingBean.setBelongDisk(1);
                        seetingBean.setSpand(true);
                        seetingBean.setAllCount(protectList_1.size());
                        seetingBean.setOpenedCount(countA);
                        // Inserted at index 0 so the header sits ahead of its directory rows.
                        protectList_1.add(0,seetingBean);
                        KLog.e("data_protect",countA);
                        // The merged stream hands this list to the presenter, which appends it to
                        // its running list.
                        e.onNext(protectList_1);
                    }
                });
            }
        }).subscribeOn(AndroidSchedulers.mainThread()),
            Observable.create(new ObservableOnSubscribe<List<ProtectSettingBean>>() {
                @Override
                public void subscribe(final ObservableEmitter<List<ProtectSettingBean>> e) throws Exception {
                    // Same steps for the second disk at index 1, with rows tagged belongDisk 2 and
                    // tallied into countB.
                    countB = 0;
                    final List<ProtectSettingBean> protectList_2 = new ArrayList<ProtectSettingBean>();
                    final HSFileManager manager = new HSFileManager(mContext,null);
                    // Reading index 1 throws if the list holds fewer than two disks, and
                    // Observable.create routes that exception to the subscriber as an error.
                    manager.query(diskList.getDisk_list().get(1).getDisk_path(), HSFileManager.FileTypeFilter.NEW_H_ALL);
                    manager.setmOnDataReceive(new HSFileManager.OnDataReceive() {
                        @Override
                        public void dataReceived(ArrayList<HSFileItemForOperation> data) {
                            if (data.size() <= 0) return;
                            for (HSFileItemForOperation item : data) {
                                if (item.getFileItem().isDirectory()) {
                                    if (item.getFileItem().getDouble_backup_status() == 0) {
                                        ProtectSettingBean seetingBean = new ProtectSettingBean();
                                        seetingBean.setItmePortectStatus(false);
                                        seetingBean.setItemName(item.getFileItem().getFileName());
                                        seetingBean.setItemTag(1);
                                        seetingBean.setFilePath(item.getFileItem().getFilePath());
                                        seetingBean.setItemTime(item.getFileItem().getModifyDate());
                                        seetingBean.setBelongDisk(2);
                                        protectList_2.add(seetingBean);
                                    } else if (1 == item.getFileItem().getDouble_backup_status()) {
                                        //用来判断是否打开的依据
                                        ProtectSettingBean seetingBean = new ProtectSettingBean();
                                        seetingBean.setItmePortectStatus(true);
                                        seetingBean.setItemName(item.getFileItem().getFileName());
                                        seetingBean.setFilePath(item.getFileItem().getFilePath());
                                        seetingBean.setBelongDisk(2);
                                        seetingBean.setItemTag(1);
                                        seetingBean.setItemTime(item.getFileItem().getModifyDate());
                                        protectList_2.add(seetingBean);
                                        // Incremented after the row is added, unlike disk 1, but
                                        // the header result is the same.
                                        countB++;
                                    }
                                }
                            }
                        }
                        @Override
                        public void dateReceiveCount(int count) {
                            // Header for disk 2, built as for disk 1 but with countB as
                            // openedCount.
                            ProtectSettingBean seetingBean = new ProtectSettingBean();
                            seetingBean.setItemTag(0);
                            seetingBean.setBelongDisk(2);
                            seetingBean.setSpand(true);
                            seetingBean.setAllCount(protectList_2.size());
                            seetingBean.setOpenedCount(countB);
                            protectList_2.add(0,seetingBean);
                            KLog.e("data_protect",countB);
                            e.onNext(protectList_2);
                        }
                    });
                }
            }).subscribeOn(AndroidSchedulers.mainThread())).compose(RxSchedulers.<List<ProtectSettingBean>>obToMain());
    }

    /**
     * Calls the Retrofit openProtectReq endpoint with the current token, the action pair_backup
     * and the path.
     */
    @Override
    public Observable<ResponseBean> openProtectReq(String disk_path) {
        String relogin_token = ToolUtils.getH100Token();
        return RetrofitManager
                .getInstance().openProtectReq(relogin_token,"pair_backup",disk_path).
                compose(RxSchedulers.<ResponseBean>obToMain());
    }

    /**
     * Uses the same token and pair_backup action as openProtectReq; only the Retrofit method
     * differs.
     */
    @Override
    public Observable<ResponseBean> closeProtectReq(String disk_path) {
        String relogin_token = ToolUtils.getH100Token();
        return RetrofitManager
                .getInstance().closeProtectReq(relogin_token,"pair_backup",disk_path).
                compose(RxSchedulers.<ResponseBean>obToMain());
    }

}
