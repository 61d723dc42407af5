/*
 * Combines a device video source, a local video source and a filtered source behind one repository
 * that keeps at most one of them current. The constructor creates the sources and registers the
 * same three internal callbacks on each of them. Those callbacks switch the current source
 * according to which source reported what, and pass on to the outside listeners only the events
 * that concern the current source. Most public methods just delegate to whichever source is
 * current. Callers set their listeners and then call initData to start loading; stop unbinds the
 * current source and detaches the callbacks from all sources.
 */
package com.jalvora.histor.h100.newVideo.data;

import android.content.Context;

import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.h100.HSFrameListBean;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.filesmodel.h100i.HSUnloadDataManager;
import com.jalvora.histor.h100.newVideo.data.dataInterface.DataSource;
import com.jalvora.histor.h100.newVideo.data.dataInterface.IH100VideoDataSource;
import com.jalvora.histor.h100.newVideo.data.dataInterface.IVideoDataRespository;
import com.jalvora.histor.h100.newVideo.data.dataInterface.OnDataSourceChangedListener;
import com.jalvora.histor.h100.newVideo.data.source.H100VideoDataSource;
import com.jalvora.histor.h100.newVideo.data.source.LocalVideoDataSource;
import com.jalvora.histor.h100.newVideo.data.source.NewFilteredVideoDataSource;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.socks.library.KLog;

import java.util.List;
import java.util.Map;

/**
 * 功能：对外同一返回数据的对象，用于处理混合视频的一些逻辑操作
 */
public class VideoDataRepository implements IVideoDataRespository {

    /**
     * Created in the constructor. getCurrentDataSource hands each one out as an
     * H100VideoDataSource, and only the one selected by currentSourceType is kept bound.
     */
    H100VideoDataSource h100NormalVideoDataSource;
    LocalVideoDataSource localNormaoVideoDataSource;
    NewFilteredVideoDataSource filteredDataSource;
    /**
     * Receives the old and the new type each time setCurrentDataSource actually changes the type,
     * including the change to -1 made in stop.
     */
    OnDataSourceChangedListener onDataSourceChangedListener;

    /**
     * -1 means no source is bound. Until a source is set, every delegating method reaches the
     * local source through the fallback in getCurrentDataSource.
     */
    private int currentSourceType = -1;
    /**
     * These values serve both as the stored current type and as the sourceType argument that the
     * routing callbacks compare against.
     */
    public static final int H100_NORMAL = 0;
    public static final int LOCAL_NORMAL = 1;
    /**
     * The two IQIYI types have no source of their own: getCurrentDataSource maps them to the local
     * source, and several routing switches treat them like the unbound state through their default
     * branches.
     */
    public static final int H100_IQIYI = 2;
    public static final int LOCAL_IQIYI = 3;
    /**
     * h100FrameHasFailed is set on a device frame failure in every state except while the filter
     * is current; localFrameHasFailed is set only while the device or local source is current.
     * Nothing in this class clears either flag.
     */
    protected boolean h100FrameHasFailed = false;
    protected boolean localFrameHasFailed = false;
    public static final int VIDEO_FILTER = 4;

    /**
     * Outside listeners given through the setters; the internal callbacks forward to them only
     * after routing. The constructor declares locals with the same names, so the callbacks reach
     * these fields as VideoDataRepository.this.onDataReceived and
     * VideoDataRepository.this.onFrameReceived.
     */
    DataSource.OnDataResourceReceivedData onDataReceived;
    IH100VideoDataSource.OnDataSourceReceivedFrame onFrameReceived;
    IH100VideoDataSource.OnFileDeleteCallback onFileDeleteCallback;
    HSFileManager.FileTypeFilter fileTypeFilter;


    /**
     * Reads the saved sort mode, creates the three sources with it and registers the routing
     * callbacks. No source is bound yet, so currentSourceType stays -1 until one is chosen.
     */
    public VideoDataRepository(Context context) {

        // The sort mode is stored per device under the prefix plus HSDeviceInfo.CURRENT_SN and
        // defaults to 0. It is read through the application context, not the context passed in.
        int sortMode = (int) SharedPreferencesUtil.getH100Param(HSApplication.getContext(), "video_sort_mode" + HSDeviceInfo.CURRENT_SN, 0);
        h100NormalVideoDataSource = new H100VideoDataSource(context, sortMode, HSFileManager.FileTypeFilter.H_VIDEO);
        localNormaoVideoDataSource = new LocalVideoDataSource(context, sortMode, HSFileManager.FileTypeFilter.H_VIDEO);
        filteredDataSource = new NewFilteredVideoDataSource(context);

        // Routes data results from all three sources, since this one instance is registered on
        // each of them; sourceType tells which source reported.
        DataSource.OnDataResourceReceivedData onDataReceived = new DataSource.OnDataResourceReceivedData() {
            @Override
            public void onDataReceiveSuccess(int sourceType) {
                KLog.i("zyqv", "DR 收到了 " + sourceType + "的数据");
                // The device source outranks the local one: a device success takes over from
                // local, while local results are ignored once the device is current.
                switch (getCurrentSourceType()) {
                    case H100_NORMAL:
                        if (sourceType == H100_NORMAL) {
                            if (VideoDataRepository.this.onDataReceived != null) {
                                VideoDataRepository.this.onDataReceived.onDataReceiveSuccess(sourceType);
                            }
                        }
                        break;
                    case LOCAL_NORMAL:
                        if (sourceType == H100_NORMAL) {
                            setCurrentDataSource(H100_NORMAL);
                            if (VideoDataRepository.this.onDataReceived != null) {
                                VideoDataRepository.this.onDataReceived.onDataReceiveSuccess(sourceType);
                            }
                        } else if (sourceType == LOCAL_NORMAL) {
                            if (VideoDataRepository.this.onDataReceived != null) {
                                VideoDataRepository.this.onDataReceived.onDataReceiveSuccess(sourceType);
                            }
                        }
                        break;
                    case VIDEO_FILTER:
                        if (sourceType == VIDEO_FILTER) {
                            if (VideoDataRepository.this.onDataReceived != null) {
                                VideoDataRepository.this.onDataReceived.onDataReceiveSuccess(sourceType);
                            }
                        }
                        break;
                    // With nothing bound (or an IQIYI type), the first local or device success
                    // only binds that source and is not forwarded. Example: from -1, local
                    // succeeds, so the type becomes 1 and nothing is sent; a later device success
                    // then switches to 0 and is forwarded.
                    default:
                        if (sourceType == LOCAL_NORMAL) {
                            setCurrentDataSource(LOCAL_NORMAL);
                        } else if (sourceType == H100_NORMAL) {
                            setCurrentDataSource(H100_NORMAL);
                        }
                        break;
                }
            }

            @Override
            public void onDataReceiveFailed(int sourceType) {
                // Data failures are forwarded only when the filter source is current and is also
                // the one failing; every other failure is dropped here.
                switch (getCurrentSourceType()) {
                    case H100_NORMAL:
                        break;
                    case LOCAL_NORMAL:
                        break;
                    case H100_IQIYI:
                        break;
                    case LOCAL_IQIYI:
                        break;
                    case VIDEO_FILTER:
                        if (sourceType == VIDEO_FILTER) {
                            //Todo  如果失败之后怎么处理
                            if (VideoDataRepository.this.onDataReceived != null) {
                                VideoDataRepository.this.onDataReceived.onDataReceiveFailed(sourceType);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onDataNotChanged(int sourceType) {
                // Only a notice from the source that is currently bound reaches the outside
                // listener.
                if (getCurrentSourceType() != sourceType) {
                    return;
                }
                if (VideoDataRepository.this.onDataReceived != null) {
                    VideoDataRepository.this.onDataReceived.onDataNotChanged(sourceType);
                }
            }
        };

        // Routes frame results. Like the data callback it is shared by all three sources, so its
        // counter is shared too.
        IH100VideoDataSource.OnDataSourceReceivedFrame onFrameReceived = new IH100VideoDataSource.OnDataSourceReceivedFrame() {

            // Counts device and local frame failures seen while no source (or an IQIYI type) is
            // current. It belongs to this callback instance and is never reset.
            private int originFrameFailedCount = 0;

            @Override
            public void onFrameReceiveSuccess(int sourceType) {
                int currentSourceType = getCurrentSourceType();
                KLog.e("zyqdata", "FrameReceived,sourceType = " + sourceType + " , getCurrentSourceType  = " + getCurrentSourceType());
                // Frame success switches more eagerly than data success. The filter takes over
                // from the device or local source, the device takes over from local, and the
                // current source's own success is forwarded.
                switch (currentSourceType) {
                    case H100_NORMAL:
                        if (sourceType == H100_NORMAL) {
                            if (VideoDataRepository.this.onFrameReceived != null) {
                                VideoDataRepository.this.onFrameReceived.onFrameReceiveSuccess(sourceType);
                            }
                        } else if (sourceType == VIDEO_FILTER) {
                            setCurrentDataSource(VIDEO_FILTER);
                            if (VideoDataRepository.this.onFrameReceived != null) {
                                VideoDataRepository.this.onFrameReceived.onFrameReceiveSuccess(sourceType);
                            }
                        }
                        break;
                    case LOCAL_NORMAL:
                        if (sourceType == H100_NORMAL) {
                            setCurrentDataSource(H100_NORMAL);
                            if (VideoDataRepository.this.onFrameReceived != null) {
                                VideoDataRepository.this.onFrameReceived.onFrameReceiveSuccess(sourceType);
                            }
                        } else if (sourceType == LOCAL_NORMAL) {
                            if (VideoDataRepository.this.onFrameReceived != null) {
                                VideoDataRepository.this.onFrameReceived.onFrameReceiveSuccess(sourceType);
                            }
                        } else if (sourceType == VIDEO_FILTER) {
                            setCurrentDataSource(VIDEO_FILTER);
                            if (VideoDataRepository.this.onFrameReceived != null) {
                                VideoDataRepository.this.onFrameReceived.onFrameReceiveSuccess(sourceType);
                            }
                        }
                        break;
                    case VIDEO_FILTER:
                        if (sourceType == VIDEO_FILTER) {
                            if (VideoDataRepository.this.onFrameReceived != null) {
                                VideoDataRepository.this.onFrameReceived.onFrameReceiveSuccess(sourceType);
                            }
                        }
                        break;
                    // Unlike the data callback, the unbound state here both binds the reporting
                    // source and forwards its success, and this includes the filter.
                    default:
                        if (sourceType == LOCAL_NORMAL) {
                            setCurrentDataSource(LOCAL_NORMAL);
                            if (VideoDataRepository.this.onFrameReceived != null) {
                                VideoDataRepository.this.onFrameReceived.onFrameReceiveSuccess(sourceType);
                            }
                        } else if (sourceType == H100_NORMAL) {
                            setCurrentDataSource(H100_NORMAL);
                            if (VideoDataRepository.this.onFrameReceived != null) {
                                VideoDataRepository.this.onFrameReceived.onFrameReceiveSuccess(sourceType);
                            }
                        } else if (sourceType == VIDEO_FILTER) {
                            setCurrentDataSource(VIDEO_FILTER);
                            if (VideoDataRepository.this.onFrameReceived != null) {
                                VideoDataRepository.this.onFrameReceived.onFrameReceiveSuccess(sourceType);
                            }
                        }
                        break;
                }
            }

            @Override
            public void onFrameReceiveFailed(int sourceType) {
                int currentSourceType = getCurrentSourceType();
                // In the two normal states, device failures set a flag and go to the data listener
                // rather than the frame listener, while filter failures go to the frame listener.
                switch (currentSourceType) {
                    case H100_NORMAL:
                        if(sourceType == H100_NORMAL){
                            h100FrameHasFailed = true;
                            // A failing device source that already holds items stays current. One
                            // with no items hands over to local first, so a listener that reads
                            // data after the failure gets the local source's items.
                            if(h100NormalVideoDataSource.getData().size() > 0){
                                if (VideoDataRepository.this.onDataReceived != null) {
                                    VideoDataRepository.this.onDataReceived.onDataReceiveFailed(sourceType);
                                }
                            }else {
                                setCurrentDataSource(LOCAL_NORMAL);
                                if (VideoDataRepository.this.onDataReceived != null) {
                                    VideoDataRepository.this.onDataReceived.onDataReceiveFailed(sourceType);
                                }
                            }
                        } else if (sourceType == LOCAL_NORMAL) {
                            localFrameHasFailed = true;
                        } else if (sourceType == VIDEO_FILTER) {
                            if (VideoDataRepository.this.onFrameReceived != null) {
                                VideoDataRepository.this.onFrameReceived.onFrameReceiveFailed(sourceType);
                            }
                        }
                        break;
                    case LOCAL_NORMAL:
                        // While local is current, a device failure is reported but does not cause
                        // a switch.
                        if (sourceType == H100_NORMAL) {
                            h100FrameHasFailed = true;
                            if (VideoDataRepository.this.onDataReceived != null) {
                                VideoDataRepository.this.onDataReceived.onDataReceiveFailed(sourceType);
                            }
                        } else if(sourceType == LOCAL_NORMAL) {
                            localFrameHasFailed = true;
                        } else if (sourceType == VIDEO_FILTER) {
                            if (VideoDataRepository.this.onFrameReceived != null) {
                                VideoDataRepository.this.onFrameReceived.onFrameReceiveFailed(sourceType);
                            }
                        }
                        break;
                    case VIDEO_FILTER:
                        if (sourceType == VIDEO_FILTER) {
                            if (VideoDataRepository.this.onFrameReceived != null) {
                                VideoDataRepository.this.onFrameReceived.onFrameReceiveFailed(sourceType);
                            }
                        }
                        break;
                    // In the unbound state a failure is forwarded only when it is the second one
                    // from the device or local source. Trace: the first failure sees count 0,
                    // nothing is sent and the count becomes 1; the second sees 1 and is forwarded
                    // with its own type, making the count 2; later failures see 2 or more and are
                    // dropped.
                    default:
                        if (sourceType == H100_NORMAL) {
                            h100FrameHasFailed = true;
                            if (originFrameFailedCount != 0) {
                                if (originFrameFailedCount == 1) {
                                    if (VideoDataRepository.this.onFrameReceived != null) {
                                        VideoDataRepository.this.onFrameReceived.onFrameReceiveFailed(sourceType);
                                    }
                                }
                            }
                            originFrameFailedCount++;
                        } else if(sourceType == LOCAL_NORMAL) {
                            if (originFrameFailedCount != 0) {
                                if (originFrameFailedCount == 1) {
                                    if (VideoDataRepository.this.onFrameReceived != null) {
                                        VideoDataRepository.this.onFrameReceived.onFrameReceiveFailed(sourceType);
                                    }
                                }
                            }
                            originFrameFailedCount++;
                        }
                        break;
                }
            }

            @Override
            public void onFrameNotChanged(int sourceType) {
                int currentSourceType = getCurrentSourceType();
                // Frame not-changed notices are forwarded only in the two normal states; every
                // other state drops them.
                switch (currentSourceType) {
                    case H100_NORMAL:
                        if (sourceType == H100_NORMAL) {
                            // A device source with no data falls back to local, but the notice
                            // still goes out with the device type.
                            if(getData() == null || getData().size() == 0){
                                setCurrentDataSource(LOCAL_NORMAL);
                            }
                            if (VideoDataRepository.this.onFrameReceived != null) {
                                VideoDataRepository.this.onFrameReceived.onFrameNotChanged(sourceType);
                            }
                        }
                        break;
                    case LOCAL_NORMAL:
                        // While local is current, only the device's notice is forwarded and
                        // local's own notice is dropped.
                        if (sourceType == H100_NORMAL) {
                            if (VideoDataRepository.this.onFrameReceived != null) {
                                VideoDataRepository.this.onFrameReceived.onFrameNotChanged(sourceType);
                            }
                        }
                        break;
                    case H100_IQIYI:
                        break;
                    case LOCAL_IQIYI:
                        break;
                    case VIDEO_FILTER:

                        break;
                    default:
                        break;
                }
            }

        };
        // Delete results go out only when they come from the current source. Results from a source
        // that has since been switched away from are dropped.
        IH100VideoDataSource.OnFileDeleteCallback onDeleteCallback = new IH100VideoDataSource.OnFileDeleteCallback() {
            @Override
            public void onFileDeleteSuccess(int sourceType, int operationId, int operationType, int count) {
                int currentSourceType = getCurrentSourceType();
                if (currentSourceType != sourceType) {
                    return;
                }
                if (onFileDeleteCallback != null) {
                    onFileDeleteCallback.onFileDeleteSuccess(sourceType, operationId, operationType, count);
                }
            }

            @Override
            public void onFileDeleteFail(int sourceType, int operationId, int operationType, int count) {
                int currentSourceType = getCurrentSourceType();
                if (currentSourceType != sourceType) {
                    return;
                }
                if (onFileDeleteCallback != null) {
                    onFileDeleteCallback.onFileDeleteFail(sourceType, operationId, operationType, count);
                }
            }
        };
        // The same three callback objects serve every source, so routing depends entirely on the
        // sourceType that each source passes.
        h100NormalVideoDataSource.setOnDataSourceReceivedDataCallback(onDataReceived);
        h100NormalVideoDataSource.setOnDataSourceReceivedFrameCallback(onFrameReceived);
        h100NormalVideoDataSource.setOnFileDeleteCallback(onDeleteCallback);
        localNormaoVideoDataSource.setOnDataSourceReceivedDataCallback(onDataReceived);
        localNormaoVideoDataSource.setOnDataSourceReceivedFrameCallback(onFrameReceived);
        localNormaoVideoDataSource.setOnFileDeleteCallback(onDeleteCallback);
        filteredDataSource.setOnDataSourceReceivedDataCallback(onDataReceived);
        filteredDataSource.setOnDataSourceReceivedFrameCallback(onFrameReceived);
        filteredDataSource.setOnFileDeleteCallback(onDeleteCallback);
    }

    @Override
    public int getCurrentSourceType() {
        return currentSourceType;
    }

    /**
     * Switching unbinds the old source, binds the new one and then tells the listener. Setting the
     * same type does nothing, so there is no repeated bind or notice. Example: going from 1 to 0
     * unbinds the local source, binds the device source and calls the listener with (1, 0). The
     * routing callbacks also call this, so the listener can fire while a source is delivering
     * results.
     */
    @Override
    public void setCurrentDataSource(int sourceType) {
        if (getCurrentSourceType() == sourceType) {
            return;
        }
        if (getCurrentSourceType() != -1) {
            getCurrentDataSource(getCurrentSourceType()).onUnBind();
        }

        int oldType = currentSourceType;
        this.currentSourceType = sourceType;
        // Switching to -1 binds nothing but still notifies the listener, which is how stop reports
        // the change.
        if (sourceType != -1) {
            getCurrentDataSource(getCurrentSourceType()).onBind(0);
        }
        if (onDataSourceChangedListener != null) {
            onDataSourceChangedListener.onDataSourceChanged(oldType, this.currentSourceType);
        }
    }

    @Override
    public void updateDataWithoutRequest(List<HSFileItemForOperation> videoFileItems, String type, HSFileManager.FileOperationType operationType) {
        // Like the other delegating methods, this acts on the current source; with -1 or an IQIYI
        // type that is the local source.
        getCurrentDataSource(getCurrentSourceType()).updateDataWithoutRequest(videoFileItems, type, operationType);
    }

    /**
     * 获取当前的数据源
     *
     * @param type
     * @return 当前的数据源，不会为空
     */
    private H100VideoDataSource getCurrentDataSource(int type) {
        // -1, the IQIYI types and any unknown value all fall back to the local source, so the
        // result is never null.
        switch (type) {
            case H100_NORMAL:
                return h100NormalVideoDataSource;
            case LOCAL_NORMAL:
                return localNormaoVideoDataSource;
            case VIDEO_FILTER:
                return filteredDataSource;
            default:
                break;
        }
        return localNormaoVideoDataSource;
    }

    public void setOnDataSourceChangedListener(OnDataSourceChangedListener onDataSourceChangedListener) {
        this.onDataSourceChangedListener = onDataSourceChangedListener;
    }

    @Override
    public void setOnDataSourceReceivedDataCallback(DataSource.OnDataResourceReceivedData onDataReceived) {
        this.onDataReceived = onDataReceived;
    }

    /**
     * Starts loading on the device and local sources together. Whichever source reports success
     * first through the callbacks is bound, and the device takes over later if it succeeds, so
     * outside listeners should be set before this call.
     */
    @Override
    public void initData() {
        //Todo 根据视频类型，选取适合的视频类型
        int sortMode = (int) SharedPreferencesUtil.getH100Param(HSApplication.getContext(), "video_sort_mode" + HSDeviceInfo.CURRENT_SN, 0);

        // The first argument is true for the device source and false for the local one; both calls
        // use the freshly read sort mode and the video filter.
        h100NormalVideoDataSource.h100iloadFrame(true, sortMode, "0000", HSFileManager.FileTypeFilter.H_VIDEO);
        localNormaoVideoDataSource.h100iloadFrame(false, sortMode, "0000", HSFileManager.FileTypeFilter.H_VIDEO);
    }

    @Override
    public void setOnDataSourceReceivedFrameCallback(IH100VideoDataSource.OnDataSourceReceivedFrame onFrameReceived) {
        this.onFrameReceived = onFrameReceived;
    }

    @Override
    public void setOnFileDeleteCallback(IH100VideoDataSource.OnFileDeleteCallback onFileDeleteCallback) {
        this.onFileDeleteCallback = onFileDeleteCallback;
    }


    /**
     * Loads through the current source only, unlike initData, which starts both sources.
     */
    @Override
    public void h100iloadFrame(boolean shouldLoad, int sortMode, String AimDeviceNumber, HSFileManager.FileTypeFilter fileTypeFilter) {

        getCurrentDataSource(getCurrentSourceType()).h100iloadFrame(shouldLoad, sortMode, AimDeviceNumber, fileTypeFilter);
    }

    @Override
    public void handleData(int scene) {
        getCurrentDataSource(getCurrentSourceType()).handleData(scene);
    }

    @Override
    public void handleData(int scene, int sortMode) {
        getCurrentDataSource(getCurrentSourceType()).handleData(scene, sortMode);
    }

    @Override
    public void setFilterParameter(int handleScene, String aimDeviceNumber, String fileType, String source, String HListHeader) {
        // Always goes to the filter source, whatever is current. The filter becomes current only
        // when it later reports a frame success.
        filteredDataSource.setFilterParameter(handleScene, aimDeviceNumber, fileType, source, HListHeader);
    }

    @Override
    public List<HSFileItemForOperation> getData() {
        // Logs the current type and list size before returning the current source's list.
        KLog.e("zyqdata", "currentSourceType = " + getCurrentSourceType());
        KLog.e("zyqdata", "currentDataSize = " + getCurrentDataSource(getCurrentSourceType()).getData().size());

        return getCurrentDataSource(getCurrentSourceType()).getData();
    }

    @Override
    public List<HSFrameListBean> getFrameData() {
        return getCurrentDataSource(getCurrentSourceType()).getFrameData();
    }

    /**
     * Returns false in every case.
     */
    @Override
    public boolean hasIQiYiFolder() {
        //Todo Share文件夹还没写
        return false;
    }

    @Override
    public boolean checkDataIsDone(List<HSFileItemForOperation> data) {

        return getCurrentDataSource(getCurrentSourceType()).checkDataIsDone(data);
    }

    @Override
    public void updateUnloadedData(HSFileManager.FileOperationType sortMode, HSUnloadDataManager.OnDataUpdate onDataUpdate) {
        getCurrentDataSource(getCurrentSourceType()).updateUnloadedData(sortMode, onDataUpdate);
    }

    @Override
    public void setDeleteCancel(boolean isCancel) {
        getCurrentDataSource(getCurrentSourceType()).setDeleteCancel(isCancel);
    }

    @Override
    public void cancelUpdateData(boolean cancel) {
        getCurrentDataSource(getCurrentSourceType()).cancelUpdateData(cancel);
    }

    @Override
    public void deleteFile(List<HSFileItemForOperation> HSFileItems) {
        getCurrentDataSource(getCurrentSourceType()).deleteFile(HSFileItems);
    }

    @Override
    public List<HSFileItem> getHloadedVideo() {
        return getCurrentDataSource(getCurrentSourceType()).getHloadedVideo();
    }

    @Override
    public Map<String, Integer> getNameHeaderList() {
        return getCurrentDataSource(getCurrentSourceType()).getNameHeaderList();
    }

    /**
     * Unbinds the current source and notifies the change listener with -1, then detaches the
     * routing callbacks from all three sources. Only the constructor registers those callbacks, so
     * after stop the sources no longer report to this repository; the outside listeners stay set.
     */
    @Override
    public void stop() {
        setCurrentDataSource(-1);
        h100NormalVideoDataSource.setOnDataSourceReceivedDataCallback(null);
        h100NormalVideoDataSource.setOnDataSourceReceivedFrameCallback(null);
        h100NormalVideoDataSource.setOnFileDeleteCallback(null);
        localNormaoVideoDataSource.setOnDataSourceReceivedDataCallback(null);
        localNormaoVideoDataSource.setOnDataSourceReceivedFrameCallback(null);
        localNormaoVideoDataSource.setOnFileDeleteCallback(null);
        filteredDataSource.setOnDataSourceReceivedDataCallback(null);
        filteredDataSource.setOnDataSourceReceivedFrameCallback(null);
        filteredDataSource.setOnFileDeleteCallback(null);

    }


}
