/*
 * Routes file-listing requests to a family of query helpers, then turns their replies into updates
 * of a shared HSFileItemSet and calls on registered listeners. Each query method builds a new
 * helper with the context and mHandler, stores it in a field, configures it and starts it; the
 * helper later posts a Message whose what code handlerMessage switches on. For several codes the
 * handler reads the finished items back from the helper field, so that field must still point at
 * the helper that posted, and a newer query of the same kind replaces it. Listeners are looked up
 * only when a message arrives, so a reply that comes while none is set is dropped. queryByCallBack
 * is the one path that skips the handler and writes mData from a callback.
 */
package com.jalvora.histor.filesmodel;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import androidx.documentfile.provider.DocumentFile;

import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.HSFileItemSet;
import com.jalvora.histor.bean.h100.HSFrameListBean;
import com.jalvora.histor.constants.FileConstants;
import com.jalvora.histor.filesmodel.h100i.H100GetFilteredVideoFrame;
import com.jalvora.histor.filesmodel.h100i.H100QueryFilteredVideoData;
import com.jalvora.histor.filesmodel.h100i.HSH100IGetFrame;
import com.jalvora.histor.filesmodel.h100i.HSH100IQueryData;
import com.jalvora.histor.h100.babyAlbum.data.H100IGetBabyAlbumFrame;
import com.jalvora.histor.h100.babyAlbum.data.H100IQueryBabyAlbumData;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.transferlist.UploadPAVHelper;
import com.jalvora.histor.utils.HandlerUtils;
import com.socks.library.KLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Passes itself to HandlerUtils.HandlerHolder as the message listener; handlerMessage is the
 * listener method that receives the codes the helpers post.
 */
public class HSFileManager implements HandlerUtils.OnReceiveMessageListener {
    private static final String tag = "zyqBaby";
    private Context mContext;
    /**
     * Shared result set: the handler and queryByCallBack refill its file list rather than building
     * a new set, so whoever passed it to the constructor sees each update through the same object.
     */
    private HSFileItemSet mData;
    private OnFileSetUpdated mOnFileSetUpdated;
    /**
     * Built at field initialisation with this instance and handed to every handler-based helper;
     * all of their replies come back through it.
     */
    private Handler mHandler = new HandlerUtils.HandlerHolder(this);
    /**
     * Latest provider helper from the ALBUM_NAME and fallback branches of query; it is the only
     * helper field that handlerMessage sets back to null.
     */
    private HSQueryDataByProvider mRefreshData;
    /**
     * Provider queries started but not yet answered by a code-2 message: incremented in query,
     * decremented in the handler and reset to zero there, so it never stays negative.
     */
    private int mPendingProviderQueries;
    /**
     * Local folder helper; a code-2 message uses its items only when no provider helper is
     * pending.
     */
    private HSQueryData mQueryData;
    private HSQueryDataByUri mRefreshDataUri;
    private HSQueryDataByPage mQueryDataByPage;
    private HSQueryDataByFrame mQueryDataByFrame;
    private HSH100QueryDataByFrame mh100QueryDataByFrame;
    private HSH100IQueryData mH100IQueryData;
    private HSQueryDataByNet mQueryDataByNet;
    private HSH100IGetFrame mh100iGetFrame;
    private H100IQueryBabyAlbumData h100IQueryBabyAlbumData;
    private H100IGetBabyAlbumFrame h100IGetBabyAlbumFrame;
    private HSQueryBdData mQueryBdData;
    private H100QueryFilteredVideoData h100QueryFilteredVideoData;
    private H100GetFilteredVideoFrame h100GetFilteredVideoFrame;

    /**
     * Listener setters only store the reference and nothing is replayed, so a reply that arrives
     * before registration never reaches the new listener.
     */
    public void setmOnFileSetUpdated(OnFileSetUpdated mOnFileSetUpdated) {
        this.mOnFileSetUpdated = mOnFileSetUpdated;
    }

    public void setOnFilteredVideoFrameReceive(OnFrameReceive onFilteredVideoFrameReceive) {
        this.onFilteredVideoFrameReceive = onFilteredVideoFrameReceive;
    }

    public OnBabyFrameReceive getOnBabyFrameReceive() {
        return onBabyFrameReceive;
    }

    public void setOnBabyFrameReceive(OnBabyFrameReceive onBabyFrameReceive) {
        this.onBabyFrameReceive = onBabyFrameReceive;
    }

    /**
     * Typed as OnFrameReceive, so the filtered-video codes 2039, 1959, 1975, 1991 and 2295 reach
     * the same five callbacks as the general frame listener, only on a separate object.
     */
    private OnFrameReceive onFilteredVideoFrameReceive;
    private OnBabyFrameReceive onBabyFrameReceive;
    /**
     * General frame listener, called for codes 2032, 1952, 1968, 1984 and 2302.
     */
    private OnFrameReceive mOnFrameReceive;

    public void setmOnFrameReceive(OnFrameReceive mOnFrameReceive) {
        this.mOnFrameReceive = mOnFrameReceive;
    }

    public OnBabyAlbumDeleted getOnBabyAlbumDeleted() {
        return onBabyAlbumDeleted;
    }

    public void setOnBabyAlbumDeleted(OnBabyAlbumDeleted onBabyAlbumDeleted) {
        this.onBabyAlbumDeleted = onBabyAlbumDeleted;
    }

    private OnBabyAlbumDeleted onBabyAlbumDeleted;
    public void setmOnDataReceive(OnDataReceive mOnDataReceive) {
        this.mOnDataReceive = mOnDataReceive;
    }

    public void setOnProtectDataReceive(OnProtectDataReceive onPortectDataReceive) {
        mOnPortectDataReceive = onPortectDataReceive;
    }

    private OnDataReceive mOnDataReceive;
    private OnProtectDataReceive mOnPortectDataReceive;

    /**
     * Stores the caller's set by reference; no query starts here, so nothing is posted until a
     * query method runs.
     */
    public HSFileManager(Context context, HSFileItemSet data) {
        mContext = context;
        mData = data;
    }

    // Dispatches the message codes posted by the query helpers to the registered listeners.
    @Override
    public void handlerMessage(Message msg) {
        ArrayList<HSFileItemForOperation> data;
        switch (msg.what) {
            // Provider or local-folder result. Example: two ALBUM_NAME queries leave the counter
            // at 2 with mRefreshData on the second helper; the first code-2 message copies that
            // helper's items and drops the counter to 1, and the second copies them again and
            // drops it to 0, which nulls the field.
            case 2:
                data = new ArrayList<>();
                if (mRefreshData != null) {
                    data.addAll(mRefreshData.getItems());
                    // The provider helper is kept until every pending provider query has reported:
                    // nulling it then makes the next code-2 message fall back to mQueryData. If
                    // neither helper is set, the file set is replaced by an empty list.
                    if (--mPendingProviderQueries <= 0) {
                        mPendingProviderQueries = 0;
                        mRefreshData = null;
                    }
                } else {
                    if (mQueryData != null) {
                        data.addAll(mQueryData.getItems());
                    }
                }
                // Clears the list object the set currently holds before handing it the new copy,
                // so any holder of the old list sees it empty rather than stale.
                mData.getFileItems().clear();
                mData.setFileItems(data);

                if (mOnFileSetUpdated != null) {
                    mOnFileSetUpdated.queryMatched();
                }
                break;
            // Codes 1 and 3 report a match without touching mData, leaving the listener to read
            // whatever list the set already holds.
            case 1:
                if (mOnFileSetUpdated != null) {
                    mOnFileSetUpdated.queryMatched();
                }
                break;
            // Replaces the list with the URI helper's items; this branch does not clear the old
            // list first.
            case 4:
                data = new ArrayList<>();
                data.addAll(mRefreshDataUri.getItems());
                mData.setFileItems(data);
                KLog.d("cym", "handleMessage: " + mData.getFileItems().size());
                if (mOnFileSetUpdated != null) {
                    mOnFileSetUpdated.queryMatched();
                }
                break;
            case 3:
                if (mOnFileSetUpdated != null) {
                    mOnFileSetUpdated.queryMatched();
                }
                break;
            // Frame query result: copies mQueryDataByFrame's items into mData, and logs an error
            // instead of calling back when no listener is set.
            case 3333333:
                data = new ArrayList<>();
                data.addAll(mQueryDataByFrame.getItems());
                mData.getFileItems().clear();
                mData.setFileItems(data);
                KLog.d("jwf2222", "handleMessage:net " + mData.getFileItems().size());
                if (mOnFileSetUpdated != null) {
                    mOnFileSetUpdated.queryMatched();
                }else {
                    KLog.e("jwf", "mOnFileSetUpdated为空");
                }
                break;
            // Same steps as the frame branch above, but reading from the H100 frame helper.
            case 2000:
                data = new ArrayList<>();
                data.addAll(mh100QueryDataByFrame.getItems());
                mData.getFileItems().clear();
                mData.setFileItems(data);
                KLog.d("jwf2222", "handleMessage:net " + mData.getFileItems().size());
                if (mOnFileSetUpdated != null) {
                    mOnFileSetUpdated.queryMatched();
                }else {
                    KLog.e("jwf", "mOnFileSetUpdated为空");
                }
                break;
            // Failure codes that call queryFailed(false) and leave mData unchanged; 2286 and
            // 55555555 below pass true instead.
            case 444:
            case 2016:
            case 2222222:
                if (mOnFileSetUpdated != null) {
                    mOnFileSetUpdated.queryFailed(false);
                }
                break;
            case 2286:
            case 55555555:
                if (mOnFileSetUpdated != null) {
                    mOnFileSetUpdated.queryFailed(true);
                }
                break;
            // Refresh signal: the flag travels in the message Bundle under frameChanged and reads
            // as false when the key is absent.
            case 2302:

                if (mOnFrameReceive != null) {
                    boolean frameChanged = msg.getData().getBoolean("frameChanged");
                    mOnFrameReceive.frameRefresh(frameChanged);
                }

                break;
            case 2295:

                if (onFilteredVideoFrameReceive!=null){
                    boolean frameChanged = msg.getData().getBoolean("frameChanged");
                    onFilteredVideoFrameReceive.frameRefresh(frameChanged);
                }

                break;
            // Frame failure carries no data; only the general frame listener is told.
            case 1952:
                if (mOnFrameReceive != null) {
                    mOnFrameReceive.frameFailed();
                }
                break;
            // Network folder result, read back from whichever net helper query created last.
            case 333:
                data = new ArrayList<>();
                data.addAll(mQueryDataByNet.getItems());
                mData.getFileItems().clear();
                mData.setFileItems(data);
                KLog.d("jwf2222", "handleMessage:net " + mData.getFileItems().size());
                if (mOnFileSetUpdated != null) {
                    mOnFileSetUpdated.queryMatched();
                }
                break;
            // Frame results are not carried in the message; both lists are read from
            // mh100iGetFrame, so that field must still hold the helper that posted.
            case 2032:
                if (mOnFrameReceive != null) {
                    mOnFrameReceive.frameReceived(mh100iGetFrame.getItems(), mh100iGetFrame.getFrameList());
                }
                break;
            // Same as code 2032, but both lists come from the filtered-video frame helper and go
            // to the filtered-video listener.
            case 2039:
                if (onFilteredVideoFrameReceive != null) {
                    onFilteredVideoFrameReceive.frameReceived(h100GetFilteredVideoFrame.getItems(), h100GetFilteredVideoFrame.getFrameList());
                }
                break;
            // Baby album codes 7001, 7002, 7003 and 7005 carry the album id as msg.obj, while 7004
            // below carries its list in msg.obj and the id in the Bundle under albumId.
            case 7001:
                if (onBabyFrameReceive != null) {
                    onBabyFrameReceive.frameReceived((String) msg.obj, h100IGetBabyAlbumFrame.getItems(), h100IGetBabyAlbumFrame.getFrameList());
                }
                break;
            case 7002:
                if (onBabyFrameReceive != null) {
                    onBabyFrameReceive.frameFailed((String) msg.obj);
                }
                break;
            case 7003:

                if (onBabyFrameReceive != null) {
                    boolean frameChanged = msg.getData().getBoolean("frameChanged");
                    onBabyFrameReceive.frameRefresh((String) msg.obj, frameChanged);
                }

                break;
            case 1959:

                if (onFilteredVideoFrameReceive != null) {
                    onFilteredVideoFrameReceive.frameFailed();
                }
                break;
            // Page data arrives in the message itself: msg.obj is the item list, arg1 and arg2
            // become the from and pageSize arguments, and the Bundle key dataLoaded gives
            // isDataLoaded, false if absent.
            case 1968:
                KLog.e("jwftesttime1","manager收到100条");
                if (mOnFrameReceive != null) {
                    mOnFrameReceive.dataReceived((ArrayList<HSFileItem>) msg.obj, msg.arg1, msg.arg2, msg.getData().getBoolean("dataLoaded"));
                } else {
                    KLog.e("jwf", "mOnFileSetUpdated为空");
                }
                break;
            // Same layout as 1968 plus the album id taken from the Bundle, since msg.obj is
            // already the list.
            case 7004:
                KLog.e("jwftesttime1","manager收到100条");
                if (onBabyFrameReceive != null) {
                    onBabyFrameReceive.dataReceived(msg.getData().getString("albumId"),(ArrayList<HSFileItem>) msg.obj, msg.arg1, msg.arg2, msg.getData().getBoolean("dataLoaded"));
                } else {
                    KLog.e("jwf", "mOnFileSetUpdated为空");
                }
                break;
            case 1975:
                KLog.e("jwftesttime1","manager收到100条");
                if (onFilteredVideoFrameReceive != null) {
                    onFilteredVideoFrameReceive.dataReceived((ArrayList<HSFileItem>) msg.obj, msg.arg1, msg.arg2, msg.getData().getBoolean("dataLoaded"));
                } else {
                    KLog.e("jwf", "mOnFileSetUpdated为空");
                }
                break;
            // arg1 and arg2 go to dataReceiveFailed's pageSum and currentPage parameters in that
            // order.
            case 1984:
                KLog.e("jwftesttime1","manager收到100条");
                if (mOnFrameReceive != null) {
                    mOnFrameReceive.dataReceiveFailed(msg.arg1, msg.arg2);
                } else {
                    KLog.e("jwf", "mOnFileSetUpdated为空");
                }
                break;
            case 7005:
                KLog.e("jwftesttime1","manager收到100条");
                if (onBabyFrameReceive != null) {
                    onBabyFrameReceive.dataReceiveFailed((String) msg.obj, msg.arg1, msg.arg2);
                } else {
                    KLog.e("jwf", "mOnFileSetUpdated为空");
                }
                break;
            case 1991:
                KLog.e("jwftesttime1","manager收到100条");
                if (onFilteredVideoFrameReceive != null) {
                    onFilteredVideoFrameReceive.dataReceiveFailed(msg.arg1, msg.arg2);
                } else {
                    KLog.e("jwf", "mOnFileSetUpdated为空");
                }
                break;
            // Album deletion notice; nothing is read from the message.
            case 7007:
                if (onBabyAlbumDeleted != null) {
                    onBabyAlbumDeleted.onAlbumDeleted();
                }
                break;
            // Paged query result, read back from mQueryDataByPage and copied into mData.
            case 1111111:
                data = new ArrayList<>();
                data.addAll(mQueryDataByPage.getItems());
                mData.getFileItems().clear();
                mData.setFileItems(data);
                KLog.d("jwf2222", "handleMessage:net " + mData.getFileItems().size());
                if (mOnFileSetUpdated != null) {
                    mOnFileSetUpdated.queryMatched();
                }
                break;
            // Another failure code that passes false, like 444, 2016 and 2222222 above.
            case 4444444:
                if (mOnFileSetUpdated != null) {
                    mOnFileSetUpdated.queryFailed(false);
                }
                break;
            // The same count goes to both data listeners; they are independent, so either may be
            // absent.
            case 3004:
                int count = msg.arg1;
                if (mOnDataReceive != null) {
                    mOnDataReceive.dateReceiveCount(count);
                }
                if (mOnPortectDataReceive != null) {
                    mOnPortectDataReceive.protectDataReceiveCount(count);
                }
                break;
            // Only OnDataReceive is called here, with 1192977 as the count argument.
            case 1192977:
                if (mOnDataReceive != null) {
                    mOnDataReceive.dateReceiveCount(1192977);
                }
                break;
            // The list in msg.obj is cast unchecked and its size logged before any listener check,
            // so this code requires msg.obj to be a non-null list; both listeners receive the same
            // list object.
            case 3003:
                ArrayList<HSFileItemForOperation> fileItems = (ArrayList<HSFileItemForOperation>) msg.obj;
                KLog.e("HSH100IAllBrowser", "handleMessage: " + fileItems.size());
                if (mOnDataReceive != null) {
                    mOnDataReceive.dataReceived(fileItems);
                }
                if (mOnPortectDataReceive != null) {
                    mOnPortectDataReceive.protectDataReceived(fileItems);
                }
                break;
            // Protect-data failure, delivered only to OnProtectDataReceive.
            case 2017:
                if (mOnPortectDataReceive != null) {
                    mOnPortectDataReceive.protectDataRecevieFail();
                }

                break;
            // Unknown codes are ignored.
            default:
                break;
        }
    }

    /**
     * Chooses a helper by filter group; any value not named in a branch falls to the provider
     * query at the end, for example MUSIC, VIDEO, DOCUMENT, the EZ_ values, SUBTITLE, BABY_ALBUM
     * and FILTERED_VIDEO.
     */
    public void query(String path, FileTypeFilter type) {
        KLog.e("HSFileManager---", path);
        if (type == FileTypeFilter.PICTURE_AND_VIDEO) {
            // PICTURE_AND_VIDEO ignores path entirely and only logs it above.
            queryByCallBack();
        } else if (type == FileTypeFilter.ALL || type == FileTypeFilter.PICTURE
                || type == FileTypeFilter.BACKUP_FILE
                || type == FileTypeFilter.UD_PICTURE
                || type == FileTypeFilter.UD_MUSIC
                || type == FileTypeFilter.UD_VIDEO
                || type == FileTypeFilter.UD_DOCUMENT
                || type == FileTypeFilter.UD_ALL
                || type==FileTypeFilter.PHONE_ALBUM) {
            // Local folder group: path is wrapped in a File, and the result is read back from
            // mQueryData by a code-2 message when no provider helper is pending.
            mQueryData = new HSQueryData(mContext, mHandler);
            File file = new File(path);
            mQueryData.setFolder(file);
            mQueryData.queryData(type);
        } else if (type == FileTypeFilter.W_ALL
                || type == FileTypeFilter.W_PICTURE
                || type == FileTypeFilter.W_MUSIC
                || type == FileTypeFilter.W_VIDEO
                || type == FileTypeFilter.W_DOCUMENT) {
            // A bare root path returns before any helper is created, so no message and no listener
            // call follow; the same guard appears in the next two branches.
            if (path.equals("/")) {
                return;
            }
            // The W group sets device W100 and the H group below sets H100; both start with
            // queryData, and the handler's 333 branch reads items back from mQueryDataByNet.
            mQueryDataByNet = new HSQueryDataByNet(mContext, mHandler);
            mQueryDataByNet.setFolder(path);
            mQueryDataByNet.setDevice(FileConstants.DeviceName.W100);
            mQueryDataByNet.queryData(type);
        } else if (type == FileTypeFilter.H_ALL
                || type == FileTypeFilter.H_PICTURE
                || type == FileTypeFilter.H_MUSIC
                || type == FileTypeFilter.H_VIDEO
                || type == FileTypeFilter.H_DOCUMENT) {
            if (path.equals("/")) {
                return;
            }
            mQueryDataByNet = new HSQueryDataByNet(mContext, mHandler);
            mQueryDataByNet.setFolder(path);
            mQueryDataByNet.setDevice(FileConstants.DeviceName.H100);
            mQueryDataByNet.queryData(type);
        } else if (type == FileTypeFilter.NEW_H_ALL
                || type == FileTypeFilter.H_PROTECT_SETTING
                || type==FileTypeFilter.DLNA_ALL
                || type==FileTypeFilter.H_ALL_BAIDU) {
            if (path.equals("/")) {
                return;
            }
            mQueryDataByNet = new HSQueryDataByNet(mContext, mHandler);
            mQueryDataByNet.setFolder(path);
            mQueryDataByNet.setDevice(FileConstants.DeviceName.H100);
            // Same H100 setup as the branch above, but started with queryAllPageData instead of
            // queryData.
            mQueryDataByNet.queryAllPageData(type);
        } else if (type == FileTypeFilter.ALBUM_NAME) {
            // Only this branch passes path to the provider helper, both to its constructor and to
            // queryData.
            mRefreshData = new HSQueryDataByProvider(mContext, path, mHandler);
            // mRefreshData now points at the new helper while the counter keeps one slot per
            // start, so earlier starts still delay the reset.
            mPendingProviderQueries++;
            mRefreshData.queryData(type, path);
        } else if (type==FileTypeFilter.H_BAIDU){
            // Started with queryAllPageData, and unlike the net branches there is no root-path
            // guard.
            mQueryBdData = new HSQueryBdData(mContext, mHandler);
            mQueryBdData.setFolder(path);
            KLog.e("HSFileManager--- queryAllPageData H_BAIDU",path);
            mQueryBdData.queryAllPageData(type);
        }else {
            // Fallback provider query without a path; it shares mRefreshData and the pending
            // counter with the ALBUM_NAME branch.
            mRefreshData = new HSQueryDataByProvider(mContext, mHandler);
            mPendingProviderQueries++;
            mRefreshData.queryData(type);
        }
    }

    /**
     * Loads pictures and videos through the instance returned by UploadPAVHelper.getHelper()
     * instead of mHandler: it is initialised with an empty list and 0, given the callback, then
     * started with execute(false).
     */
    private void queryByCallBack() {
        UploadPAVHelper uploadPAVHelper = UploadPAVHelper.getHelper();
        uploadPAVHelper.init(mContext, new ArrayList<>(), 0);
        uploadPAVHelper.getImageAndVideoDataForOperate(new UploadPAVHelper.IGetImageAndVideoDataForOperateList() {
            @Override
            public void getBabyImageAndVideo(List<HSFileItemForOperation> entities) {
                // A null or empty result counts as a failure and leaves mData's previous contents
                // in place; otherwise the list is emptied and refilled with addAllFile.
                if (entities != null && entities.size() > 0) {
                    mData.getFileItems().clear();
                    mData.addAllFile(entities);
                    if (mOnFileSetUpdated != null) {
                        mOnFileSetUpdated.queryMatched();
                    }
                } else {
                    if (mOnFileSetUpdated != null) {
                        mOnFileSetUpdated.queryFailed(false);
                    }
                }
            }
        });
        // Started only after the callback is registered, so the result has somewhere to go.
        uploadPAVHelper.execute(false);
    }

    /**
     * The result reaches mData through code 4, which reads mRefreshDataUri's items.
     */
    public void queryByUri(DocumentFile file, FileTypeFilter type) {
        KLog.e("FM DocumentFile---", file + "");
        mRefreshDataUri = new HSQueryDataByUri(mContext, mHandler);
        mRefreshDataUri.setDocumentFile(file);
        mRefreshDataUri.queryData(type);
    }

    /**
     * Page index, page total and route go to the helper before it starts; the 1111111 branch reads
     * its items.
     */
    public void queryByPage(int currentpage, int pageSum, String route, FileTypeFilter type) {
        mQueryDataByPage = new HSQueryDataByPage(mContext, mHandler);
        mQueryDataByPage.setParam(currentpage, pageSum, route);
        mQueryDataByPage.queryData(type);
    }

    /**
     * The route is set before the query starts; the 3333333 branch reads this helper's items into
     * mData.
     */
    public void queryByFrame(String route, FileTypeFilter type) {
        mQueryDataByFrame = new HSQueryDataByFrame(mContext, mHandler);
        mQueryDataByFrame.setParam(route);
        mQueryDataByFrame.queryData(type);
    }

    /**
     * isLoadAll goes to the helper's constructor; the 2000 branch reads its items into mData.
     */
    public void h100QueryByFrame(boolean isLoadAll, String route, FileTypeFilter type) {
        mh100QueryDataByFrame = new HSH100QueryDataByFrame(mContext, mHandler, isLoadAll);
        mh100QueryDataByFrame.setParam(route);
        mh100QueryDataByFrame.queryData(type);
    }


    /**
     * The serial comes from the static HSDeviceInfo.CURRENT_SN at call time, not from a parameter;
     * frames are read back from this helper on code 2032.
     */
    public void getH100iFrame(boolean isLoadAll, int currentpage, String route, long date, FileTypeFilter type) {
        mh100iGetFrame = new HSH100IGetFrame(mContext, mHandler, isLoadAll);
        mh100iGetFrame.setParam(HSDeviceInfo.CURRENT_SN, currentpage, route, date);
        mh100iGetFrame.queryFrame(type);
    }
    /**
     * Brand, model, start and end times go to setParam ahead of page, route and date; frames come
     * back through code 2039 and onFilteredVideoFrameReceive.
     */
    public void getH100iFilteredVideoFrame(boolean isLoadAll, int currentpage, String route, long date, FileTypeFilter type,String brand, String model, String startTime, String endTime) {
        h100GetFilteredVideoFrame = new H100GetFilteredVideoFrame(mContext, mHandler, isLoadAll);
        h100GetFilteredVideoFrame.setParam(brand, model,startTime,endTime,currentpage, route, date);
        h100GetFilteredVideoFrame.queryFrame(type);
    }

    /**
     * Both operation items go to the helper's constructor and the filter values to setParam before
     * queryData starts it with the route.
     */
    public void queryH100iFilteredVideoData(int pagenum, FileTypeFilter type, String route, HSFileItemForOperation fileItemOperation, HSFileItemForOperation dirItemOperation,String brand, String model, String startTime, String endTime) {
        h100QueryFilteredVideoData = new H100QueryFilteredVideoData(mContext, mHandler, fileItemOperation, dirItemOperation);
        h100QueryFilteredVideoData.setParam(pagenum,brand,model,startTime,endTime);
        h100QueryFilteredVideoData.queryData(type, route);
    }


    /**
     * Both operation items go to the constructor and the page number to setParam before queryData
     * starts it with the route.
     */
    public void queryH100iData(int pagenum, FileTypeFilter type, String route, HSFileItemForOperation fileItemOperation, HSFileItemForOperation dirItemOperation) {
        mH100IQueryData = new HSH100IQueryData(mContext, mHandler, fileItemOperation, dirItemOperation);
        mH100IQueryData.setParam(pagenum);
        mH100IQueryData.queryData(type, route);
    }

    /**
     * Same construction as queryH100iData, but with the baby album helper and a path argument.
     */
    public void queryH100iBabyAlbumData(int pagenum, FileTypeFilter type, String path, HSFileItemForOperation fileItemOperation, HSFileItemForOperation dirItemOperation) {
        h100IQueryBabyAlbumData = new H100IQueryBabyAlbumData(mContext, mHandler, fileItemOperation, dirItemOperation);
        h100IQueryBabyAlbumData.setParam(pagenum);
        h100IQueryBabyAlbumData.queryData(type, path);
    }
    /**
     * Baby album frames are read from this helper on code 7001, with the album id taken from
     * msg.obj.
     */
    public void getH100iBabyAlbumFrame(boolean isLoadAll, int currentpage, String route, long date, FileTypeFilter type) {
        h100IGetBabyAlbumFrame = new H100IGetBabyAlbumFrame(mContext, mHandler, isLoadAll);
        h100IGetBabyAlbumFrame.setParam(currentpage, route, date);
        h100IGetBabyAlbumFrame.queryFrame(type);
    }


    //文件操作类型
    public enum FileOperationType {
        COPY,
        CUT,
        DOWNLOAD,
        DEL,
        RENAME,
        REMOVE,
        NOP,
        DATAPROTECT,
        DOWNLOAD_ALBUM,
        DOWNLOAD_OFFLINE,
        BABY_REMOVE,
        BABY_DEL,
        BABY_ADDTO_ABLUM,
        BABY_ADDTO_ABLUM_BY_CHOOSE,
    }

    //文件显示模式
    public enum ViewMode {
        LISTVIEW,
        GRIDVIEW
    }

    //文件排序模式
    public enum SortMode {
        SORT_TYPE_BY_NAME_UP,                   //按文件名递增排序
        SORT_TYPE_BY_NAME_DOWN,                 //按文件名递减排序
        SORT_TYPE_BY_TIME_DOWN,                 //按时间递减排序( 分组 )
        SORT_TYPE_BY_TIME_UP,                   //按时间递增排序( 分组 )
        SORT_TYPE_BY_TIME_UP_HAS_HEADER,        //按时间递增排序，并在列表头部借入元素Headers
        SORT_TYPE_BY_NUMBER_UP,                 //按视音频后缀递增排序
        SORT_TYPE_BY_SIZE_UP,                   //按大小递增排序
        SORT_TYPE_BY_SIZE_DOWN,                 //按大小递减排序
        SORT_TYPE_BY_TIME_DOWN_ONLY,            //按时间递减排序
    }

    //文件类型过滤模式
    public enum FileTypeFilter {
        /**
         * The query method dispatches on these values by group: local, W, H, paged H, ALBUM_NAME,
         * H_BAIDU and PICTURE_AND_VIDEO, with every other value sent to the provider query.
         */
        PICTURE,
        MUSIC,
        VIDEO,
        DOCUMENT,
        ALL,
        BACKUP_FILE,//备份文件
        IQIYI,//爱奇艺
        W_PICTURE,//准系统图片
        W_MUSIC,//准系统音乐
        W_VIDEO,//准系统视频
        W_DOCUMENT,//准系统文档
        W_ALL,//准系统全部
        H_PICTURE,//系统图片
        H_MUSIC,//系统音乐
        H_VIDEO,//系统视频
        H_DOCUMENT,//系统文档
        H_ALL,//系统全部
        NEW_H_ALL,
        H_ALBUM,
        UD_PICTURE,//移动图片
        UD_MUSIC,//移动音乐
        UD_VIDEO,//移动视频
        UD_DOCUMENT,//移动文档
        UD_ALL,//移动全部
        EZ_PICTURE,//外接图片
        EZ_MUSIC,//外接音乐
        EZ_VIDEO,//外接视频
        EZ_DOCUMENT,//外接文档
        EZ_ALL,//外接全部
        SUBTITLE,//字幕
        H_IQIYI,//全视图爱奇艺
        PICTURE_AND_VIDEO,
        BABY_ALBUM,
        PHONE_ALBUM,//手机相册
        ALBUM_NAME,//手机相册下的相薄名称
        FILTERED_VIDEO,
        H_BAIDU,
        H_ALL_BAIDU,
        H_PROTECT_SETTING,
        DLNA_ALL,
    }

    /**
     * Declares the same five callbacks as OnFrameReceive, without the public modifiers.
     */
    public interface OnFilteredVideoFrameReceive {
        void frameFailed();

        void frameReceived(ArrayList<HSFileItemForOperation> datas, ArrayList<HSFrameListBean> framelist);

        void dataReceived(ArrayList<HSFileItem> dataList, int from, int pageSize, boolean isDataLoaded);

        void dataReceiveFailed(int pageSum, int currentPage);

        void frameRefresh(boolean frameChanged);
    }

    /**
     * Called for code 7007, with no data from the message.
     */
    public interface OnBabyAlbumDeleted {
        public void onAlbumDeleted();

    }

    /**
     * Frame and page callbacks driven by codes 2032, 1952, 1968, 1984 and 2302, and by their
     * filtered-video counterparts on a second instance.
     */
    public interface OnFrameReceive {
        public void frameFailed();

        public void frameReceived(ArrayList<HSFileItemForOperation> datas, ArrayList<HSFrameListBean> framelist);

        public void dataReceived(ArrayList<HSFileItem> dataList, int from, int pageSize, boolean isDataLoaded);

        public void dataReceiveFailed(int pageSum, int currentPage);

        public void frameRefresh(boolean frameChanged);
    }

    /**
     * Baby album variant of OnFrameReceive: each callback gets the album id first, from msg.obj
     * or, for dataReceived, from the Bundle.
     */
    public interface OnBabyFrameReceive {
        public void frameFailed(String albumId);

        public void frameReceived(String albumId, ArrayList<HSFileItemForOperation> datas, ArrayList<HSFrameListBean> framelist);

        public void dataReceived(String albumId, ArrayList<HSFileItem> dataList, int from, int pageSize, boolean isDataLoaded);

        public void dataReceiveFailed(String albumId, int pageSum, int currentPage);

        public void frameRefresh(String albumId, boolean frameChanged);
    }


    //文件变更回调
    public interface OnFileSetUpdated {
        /**
         * Called after mData is refilled for codes 2, 4, 333, 2000, 1111111 and 3333333 and after
         * a non-empty callback result, and for codes 1 and 3 with mData untouched.
         */
        void queryMatched();//此方法中获取文件列表arraylist即可，不需要遍历
        /**
         * isError is true only for codes 2286 and 55555555; other failures, including an empty
         * callback result, pass false.
         */
        void queryFailed(boolean isError);
    }

    /**
     * Receives the list from code 3003 and the counts from codes 3004 and 1192977.
     */
    public interface OnDataReceive {
        void dataReceived(ArrayList<HSFileItemForOperation> fileItems);
        void dateReceiveCount(int count);
    }

    /**
     * Receives the same 3003 list and 3004 count as OnDataReceive, plus code 2017 failures, which
     * no other listener gets.
     */
    public interface OnProtectDataReceive {
        void protectDataReceived(ArrayList<HSFileItemForOperation> fileItems);
        void protectDataReceiveCount(int count);
        void protectDataRecevieFail();
    }
}
