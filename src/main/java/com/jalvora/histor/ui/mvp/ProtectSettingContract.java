/*
 * Declares the three roles of the protect-setting screen. The Model returns Observables for the
 * disk list, for each disk's root folder protection rows, and for open and close requests. The
 * Presenter subscribes to them and forwards the results to the View. A disk list fetched by
 * requestDiskInfor is meant to be passed to loadRootData, which feeds getRootPathProtectData.
 */
package com.jalvora.histor.ui.mvp;

import android.content.Context;

import com.jalvora.histor.base.baseui.BaseModel;
import com.jalvora.histor.base.baseui.BasePresenter;
import com.jalvora.histor.base.baseui.BaseView;
import com.jalvora.histor.bean.ProtectSettingBean;
import com.jalvora.histor.bean.h100.HSH100DiskList;

import io.reactivex.Observable;

import java.util.List;

public interface ProtectSettingContract {
    interface View extends BaseView{
        void showProtectData(List<ProtectSettingBean> dataList);
        /**
         * Both callbacks receive the raw response for an open or close request on one disk path.
         */
        void showOpreateClose(ResponseBean respBean);
        void showOpreateOpen(ResponseBean respBean);
    }
    //父类只负责处理业务请求，任何的view的事件触发都由view自身处理
    abstract class Presenter extends BasePresenter<View,Model>{
        public abstract void loadDiskInfo();

        public abstract void openProtectData(String disk_path);

        public abstract void closeProtectData(String disk_path);

        /**
         * Takes the filtered disk list from requestDiskInfor; the model reads its first two
         * entries.
         */
        public abstract void loadRootData(HSH100DiskList subscriber);
    }
    interface Model extends BaseModel{//在这里封装数据,这种数据经过处理之后封装在Model中
        Observable<HSH100DiskList> requestDiskInfor();

        Observable<List<ProtectSettingBean>> getRootPathProtectData(Context mContext,HSH100DiskList subscriber);

        Observable<ResponseBean> openProtectReq(String disk_path);

        Observable<ResponseBean> closeProtectReq(String disk_path);
    }
}
