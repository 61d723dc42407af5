/*
 * Pages filtered video results from the device gateway into the inherited headerIdList.
 * setFilterParameter stores the filter and resets paging; h100iloadFrame clears the list and asks
 * for page one; handleData maps a list position to a page and subscribes the shared observer only
 * for a page neither received nor last sent. The observer wraps each item, counts the page, fires
 * the frame callback on the first page, and reports the footer state before notifying the data
 * callback.
 */
package com.jalvora.histor.h100.newVideo.data.source;

import android.content.Context;

import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.h100.newVideo.data.FilteredVideoDataManager;
import com.jalvora.histor.h100.newVideo.data.bean.VideoFilterResultBean;
import com.jalvora.histor.h100.newVideo.data.dataInterface.DataSource;
import com.jalvora.histor.h100.newVideo.data.dataInterface.FilteredVideoFooterStateChangedListener;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.socks.library.KLog;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * Class Note: 分页请求过滤视频数据的数据源（已废弃）
* */
@Deprecated
public class FilteredVideoDataSource extends H100VideoDataSource{
    private long maxVL;
    private long minVL;
    private String startDate;
    private String endDate;
    private static String tag = "zyqfvds";
    /**
     * Number of pages received so far; incremented in onNext and reset by setFilterParameter and
     * h100iloadFrame.
     */
    private int pageNum = 0;
    private int pageSize = 50;
    /**
     * Last page sent; handleData skips a page equal to it, and onError lowers it by one so that
     * page can be sent again.
     */
    private int lastRequestedPage = 0;
    /**
     * One observer serves every request, so all pages append to the same list and each new
     * subscription overwrites disposable.
     */
    Observer<VideoFilterResultBean> observer ;
    Observable<VideoFilterResultBean> observable;
    DataSource.OnDataResourceReceivedData dataReceivedCallback;
    int mode;
    FilteredVideoFooterStateChangedListener footerStateChangedListener;
    Disposable disposable;
    FilteredVideoDataManager manager;
    public void setFooterStateChangedListener(FilteredVideoFooterStateChangedListener footerStateChangedListener) {
        this.footerStateChangedListener = footerStateChangedListener;
    }

    /**
     * Resets the page counters but not headerIdList; h100iloadFrame is what clears the list.
     */
    public void setFilterParameter(int mode, long maxVL, long minVL, String startDate, String endDate) {
        this.mode = mode;
        this.maxVL = maxVL;
        this.minVL = minVL;
        this.startDate = startDate;
        this.endDate = endDate;
        pageNum = 0;
        lastRequestedPage = 0;
    }

    public FilteredVideoDataSource(Context context) {
        this(context, 0, HSFileManager.FileTypeFilter.H_VIDEO);
    }

    /**
     *
     * @param context
     * @param videoDataSourceType 数据源的类型
     * @param videoDataType 数据的类型（视频 图片）
     */
    public FilteredVideoDataSource(Context context, int videoDataSourceType, HSFileManager.FileTypeFilter videoDataType) {
        super(context, videoDataSourceType, videoDataType);
        // The gateway is read once here, so the manager keeps the address that was current at
        // construction.
        String saveGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        manager = new FilteredVideoDataManager(saveGateWay);
        observer = new Observer<VideoFilterResultBean>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }

            @Override
            public void onNext(VideoFilterResultBean result) {
                if(result != null){
                    KLog.e(tag, result);
                    List<HSFileItem> videoList = result.getVideoList();
                    if(videoList != null) {
                        List<HSFileItemForOperation> list = new ArrayList<>();
                        for(HSFileItem item: videoList) {
                            HSFileItemForOperation itemForOperation = new HSFileItemForOperation();
                            itemForOperation.setFileItem(item);
                            list.add(itemForOperation);
                        }
                        // Counted before the size check, so the first successful page gives
                        // pageNum 1 and fires the frame callback once per reset.
                        pageNum++;
                        headerIdList.addAll(list);
                        if(pageNum == 1) {
                            // 数据回调 数据发生改变
                            frameReceiveCallback.onFrameReceiveSuccess(getSourceType());
                        }
                        int amount = result.getAmount();

                        // 如果headerIdList 已请求的数据少于amount说明还要再请求
                        if(headerIdList.size() < amount){
                            if(footerStateChangedListener != null) {
                                footerStateChangedListener.onFooterStateChanged(2);
                            }
                        } else {
                            // 这里可以为headerIdList.size() == amount; 可以说明已经全部请求完毕
                            if(footerStateChangedListener != null) {
                                footerStateChangedListener.onFooterStateChanged(4);
                            }
                        }
                        dataReceivedCallback.onDataReceiveSuccess(getSourceType());
                    } else {
                        // 当videoList == null 说明已经请求完了，
                        // 通知footer停止加载数据
                        footerStateChangedListener.onFooterStateChanged(3);
                    }
                } else {
                    footerStateChangedListener.onFooterStateChanged(3);
                }
            }

            @Override
            public void onError(Throwable e) {
                KLog.i(tag, "筛选数据请求失败了");
                // Example: page 2 fails, lastRequestedPage drops to 1, so a later handleData(60)
                // computes page 2 again and resends it.
                lastRequestedPage --;
                e.printStackTrace();
                dataReceivedCallback.onDataReceiveFailed(getSourceType());
                footerStateChangedListener.onFooterStateChanged(3);
            }

            @Override
            public void onComplete() {
                KLog.i(tag, "筛选数据请求完成了");

            }
        };

    }

    @Override
    protected int getSourceType() {
        // Type number passed in every callback from this source.
        return  4;
    }

    @Override
    public void onBind(int position) {
    }

    @Override
    public void h100iloadFrame(boolean refresh, int mode, String categoryId, HSFileManager.FileTypeFilter type) {
        this.mode = mode;
        // Clears the list before handleData(0) so that page 1 is requested: 0 / 50 + 1 = 1, which
        // is greater than pageNum 0. lastRequestedPage is reset to 0 here so page 1 is always sent
        // again.
        headerIdList.clear();
        pageNum = 0;
        lastRequestedPage = 0;
        // 清空已有数据后从第一页重新请求
        handleData(0);
    }

    @Override
    public void handleData(int position) {
        // Positions 0 to 49 map to page 1, 50 to 99 to page 2, and so on.
        int current = position / pageSize + 1;
            // The non-short-circuit & still gives a plain boolean AND: a page is sent only when it
            // is beyond the received pages and differs from the last one sent.
            if(current > pageNum
                    // 请求的数据页数大于本地的页数，说明本地没有，
                    // 网络上还有更多的页可以够从而现实在recyclerView中，所以要从网络重新请求
                    & current != lastRequestedPage
                    // 是否上一个页面已经发送过了，要是发送过了不再发送了
                    ){
                lastRequestedPage = current;
                KLog.i(tag, "发出了第" + current + "页的请求");
                // The page argument is pageNum, the count of pages already received, not current:
                // after one page, position 50 sends 1.
                observable = manager.getFilteredVideoList(minVL, maxVL, startDate, endDate, mode, pageNum, pageSize);
                // Each subscribe calls onSubscribe again, replacing the stored disposable.
                observable.subscribe(observer);
            } else {
                KLog.e(tag, "要请求的页已经请求过了");
            }

    }

    /**
     * 在每个数据源里面都要实现该方法
     * @param receivedDataCallback 接收数据之后的数据回调
     */
    @Override
    public void setOnDataSourceReceivedDataCallback(DataSource.OnDataResourceReceivedData receivedDataCallback) {
        // onNext and onError call this callback without a null check, so it must be set before the
        // first request.
        this.dataReceivedCallback = receivedDataCallback;
    }

    @Override
    public void onUnBind() {
        // Disposing the latest subscription stops its pending result from reaching the observer;
        // clearing the field makes a second unbind do nothing.
        if(disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }
}
