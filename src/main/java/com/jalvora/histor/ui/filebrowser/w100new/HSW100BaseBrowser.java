/*
 * Shows the files of a network drive in one of two layouts, a ListView or a four-column
 * RecyclerView grid that can group pictures by day. It handles taps and long presses on files and
 * keeps the shared selection in HSApplication up to date, and it manages the loading, empty,
 * failed and pull-to-refresh states. A load starts in loadDataByFrame and its result comes back
 * through queryMatched or queryFailed. queryMatched sorts mData, then either refreshes the list
 * adapter directly or runs sortData in the background to rebuild headerIdList before refreshing
 * the grid adapter. The constructor must run before initView, and initView before any load,
 * because every later method uses the views and the registered broadcast receiver that initView
 * sets up.
 */
package com.jalvora.histor.ui.filebrowser.w100new;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager.FileTypeFilter;
import com.jalvora.histor.filesmodel.HSFileManager.SortMode;
import com.jalvora.histor.filesmodel.HSFileManager.ViewMode;
import com.jalvora.histor.filesmodel.HSTypeResource;
import com.jalvora.histor.network.HSLongConnectOKHttp;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.response.DownloadResponseHandler;
import com.jalvora.histor.ui.activities.HSFileActivity;
import com.jalvora.histor.ui.activities.HSImageDetailActivity;
import com.jalvora.histor.ui.adapters.HSFileRecyclerAdapter;
import com.jalvora.histor.ui.audio.HSIJKAudioPlayerActivity;
import com.jalvora.histor.ui.core.common.FileComparator;
import com.jalvora.histor.ui.filebrowser.DragSelectTouchListener;
import com.jalvora.histor.ui.filebrowser.HSFileBrowser;
import com.jalvora.histor.ui.video.HSAPlayerActivity;
import com.jalvora.histor.ui.view.HSDocDownloadDialog;
import com.jalvora.histor.ui.view.SuperSwipeRefreshLayout;
import com.jalvora.histor.ui.viewholder.ShareImageHolder;
import com.jalvora.histor.utils.HSFileUtil;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;

//网盘文件浏览基类：依赖长连接查询网盘内的数据并展示
public class HSW100BaseBrowser extends HSFileBrowser implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    /**
     * When true, taps and drags toggle selection instead of opening files. setEdit also turns
     * pull-to-refresh off while this is true.
     */
    protected boolean isEdit = false;
    /**
     * Cast from the constructor argument, so constructing this with any Context that is not an
     * HSFileActivity throws ClassCastException.
     */
    private HSFileActivity mContext;
    private ListView listView;
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    /**
     * Read once in the constructor from shared preferences, with "" as the default. It is put into
     * every download URL as the access_token query value.
     */
    private String w100AccessToken;
    /**
     * Gateway prefix for download URLs, read once in the constructor with "" as the default. Each
     * URL is this value followed by "/rest/1.0/file?access_token=...&action=download&path=" and
     * the URL-encoded file path.
     */
    private String saveGateway;
    /**
     * Reset to false before each document download and set to true by goBack().
     */
    private Boolean goBack = false;
    /**
     * 下拉刷新
     */
    private boolean isRefreshing = false;
    /**
     * Replaced by initSwipeRefreshLayout whenever the visible container switches between the list
     * and grid refresh layouts. Later calls therefore always act on the layout that was set up
     * most recently.
     */
    SuperSwipeRefreshLayout swipeRefreshLayout;
    private TextView textView;
    private ImageView imageView;
    /**
     * Assigned only inside onRefresh. The stop calls in queryMatched, loadDataFail,
     * refreshGridAdapter and sortData run only on the isRefreshing path that this same callback
     * sets up.
     */
    private AnimationDrawable animaition;

    /**
     * A single flag shared by every picture group header. Each group toggle in handleItemClick
     * flips it, so it records the direction of the last group toggle, not a state per header.
     */
    private boolean isSelect = false;
    //加载状态
    private Boolean load = false;
    private ImageView mLoadImg;
    private RelativeLayout mLoadLayout, mLoadDataTipsLayout;
    private View lvContent, rvContent;
    private ImageView imgLoadTip;
    private TextView tvLoadTip, tvReload;
    //网盘音频列表
    private List<HSFileItem> mWAudioList;
    //网盘视频列表
    private List<HSFileItem> mWVideoList;
    //是否网盘已经连接
    private Boolean isLongConnectionBuild;
    //长连接状态广播接收器
    private HSEventNoticeReceiver mEventNoticeReceiver;
    //分页参数
    private int start, end;
    /**
     * Last sort order passed to a load. Pull-to-refresh and the reload button reuse it.
     */
    private String sortord;
    /**
     * Stored by initView. It decides whether sortData groups items by day (W_PICTURE) or puts them
     * all in group 0.
     */
    private FileTypeFilter fileTypeFilter;
    /**
     * Starts in list mode with newest-first sorting. It loads the gateway, token and connection
     * flag from preferences, with "" and false as defaults when they are absent.
     */
    protected HSW100BaseBrowser(Context context) {
        super(context);
        mContext = (HSFileActivity)context;
        mViewMode = ViewMode.LISTVIEW;
        mSortMode = SortMode.SORT_TYPE_BY_TIME_DOWN;
        // Created here because the adapter built in initView holds this same list object. sortData
        // refills it in place, so the adapter and this class keep sharing one list.
        headerIdList = new ArrayList<HSFileItemForOperation>();
        w100AccessToken = (String)SharedPreferencesUtil.getParam(mContext, "w100AccessToken", "");
        saveGateway = (String)SharedPreferencesUtil.getParam(mContext, "saveGateway", "");
        isLongConnectionBuild = (Boolean) SharedPreferencesUtil.getParam(mContext,"isLongConnectionBuild",false);
    }
    /**
     * Inflates the browser layout and wires both adapters, the click, long-press, scroll and touch
     * handlers, drag selection and the long-connection receiver. The list container starts visible
     * and the grid container hidden.
     */
    protected void initView(FileTypeFilter fileTypeFilter) {
        this.fileTypeFilter = fileTypeFilter;
        // Inflated without a parent, so the layout params of the root view are not applied until
        // the host attaches mView.
        mView = mInflater.inflate(R.layout.w100_file_browser, null);
        lvContent= mView.findViewById(R.id.lv_content);
        rvContent= mView.findViewById(R.id.rv_content);
        rvContent.setVisibility(View.GONE);
        listView = (ListView) mView.findViewById(R.id.list_view);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        // The ListView uses the superclass's mWDeviceFileListAdapter. The grid uses
        // mFileRecyclerAdapter, which is built just below.
        listView.setAdapter(mWDeviceFileListAdapter);
        recyclerView = (RecyclerView) mView.findViewById(R.id.recycler_view);
        mFileRecyclerAdapter = new HSFileRecyclerAdapter(mContext, fileTypeFilter,headerIdList);
        // Four columns per row. The span lookup below lets some rows take the full width.
        gridLayoutManager=new GridLayoutManager(mContext, 4);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items of view type 1 span all four cells, so each one sits alone on a row. Every
                // other type takes one cell, which puts four files on a row.
                int type = mFileRecyclerAdapter.getItemViewType(position);
                return type == 1 ? 4 : 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(mFileRecyclerAdapter);
        // A change duration of 0 makes single-item updates such as notifySingleItemChanged redraw
        // at once instead of cross-fading.
        recyclerView.getItemAnimator().setChangeDuration(0);
        //动态注册监听长连接状态广播
        mEventNoticeReceiver = new HSEventNoticeReceiver();
        // The receiver keeps isLongConnectionBuild current. isRoot unregisters it, and each call
        // to initView registers a new instance.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.histor.eventNoticeConnection.longConnectionBuild");
        //注册广播
        mContext.registerReceiver(mEventNoticeReceiver, filter);

        //设置刷新功能
        if(mViewMode == ViewMode.LISTVIEW){
            // mViewMode is still LISTVIEW from the constructor unless it was changed before
            // initView, so the list refresh layout is normally the one wired first.
            this.initSwipeRefreshLayout(R.id.swipe_refresh_list);
        }
        else{
            this.initSwipeRefreshLayout(R.id.swipe_refresh);
        }
        mFileRecyclerAdapter.setClickListener(new View.OnClickListener() {
            // Click handler for grid items. The position is the adapter position of the clicked
            // child, so in grid mode it counts header rows as well as files.
            @Override
            public void onClick(View v) {
                        int position = recyclerView.getChildAdapterPosition(v);
                        List<HSFileItemForOperation> datalist ;
                        datalist= mFileRecyclerAdapter.getItemList();
                        if(!isEdit){
                            String fileName = "";
                            HSFileItem fitem = null;
                            // In list mode the position is used as an index into mData. In grid
                            // mode it indexes the adapter's own item list, and header positions
                            // are ignored.
                            if(mViewMode == ViewMode.LISTVIEW){
                                fitem = mData.getFileItems().get(position).getFileItem();
                            }else {
                                if (mFileRecyclerAdapter.getHeaderPositionList().contains(position)) {
                                    return;
                                }
                                fitem = mFileRecyclerAdapter.getItemList().get(position).getFileItem();
                            }
                            // The extension returned here drives every type check below. Files
                            // that match no type fall through to the "not supported" toast.
                            fileName = fitem.getExtraName();//返回文件的类型
                            if(HSTypeResource.get().isImageFile(fileName)) {
                                // The image list is rebuilt on every tap. The loop that follows
                                // turns the adapter position into the index within the image-only
                                // list by matching file paths. For example, a tap on adapter
                                // position 9 whose path is the third image becomes position 2. If
                                // no path matches, the adapter position is kept.
                                getImageLists();
                                HSApplication.getInstance().setPathLists(imageLists);
                                for(int i=0; i<imageLists.size(); i++) {
                                    if (imageLists.get(i).equals(fitem.getFilePath())) {
                                        position = i;
                                        break;
                                    }
                                }
                                //进入大图
                                Intent intent = new Intent(mContext, HSImageDetailActivity.class);
                                // The detail screen reads "position" against the path list just
                                // stored in HSApplication. "cloud" and "device" tell it the images
                                // come from the network drive.
                                Bundle bundle = new Bundle();
                                bundle.putInt("position", position);
                                bundle.putBoolean("flag", true);
                                bundle.putBoolean("cloud",true);
                                bundle.putInt("device",R.string.w100);//表明这个是网盘，而不是手机
                                intent.putExtras(bundle);
                                // Guards against a quick second tap launching the screen twice.
                                // clickTime is refreshed only when a launch actually happens.
                                if (!ToolUtils.isFastDoubleClick(clickTime)) {
                                    ImageView iv_image = (ImageView) v.findViewById(R.id.iv_image);

                                    // The thumbnail drawable is handed over through
                                    // ShareImageHolder so the detail screen can show it during the
                                    // shared-element transition.
                                    Drawable drawable = iv_image.getDrawable();
                                    ShareImageHolder.getSharedImageHolder().setSharedDrawable(drawable);
                                    // Letv devices and API 21 get a plain start with request code
                                    // IMG_DETAIL. All others use a scene transition on the
                                    // thumbnail named "shared_image" with request code 1212.
                                    if (Build.BRAND.equals("Letv") || Build.VERSION.SDK_INT == 21) {
                                        mContext.startActivityForResult(intent, HSImageDetailActivity.IMG_DETAIL);//从image点进去
                                    } else {
                                        ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(mContext, iv_image, "shared_image");
                                        ActivityCompat.startActivityForResult(mContext, intent, 1212, activityOptionsCompat.toBundle());
                                    }
                                    clickTime = System.currentTimeMillis();
                                }
                            }else if(HSTypeResource.get().isAudioFile(fileName)){
                                //get w100 audiolist
                                mWAudioList = getWAudio();
                                //set mFileItemList
                                HSApplication.getInstance().setFileItemList(mWAudioList);
                                //get clickposition
                                String clickPosition = null;
                                // The player reads the list from HSApplication and only receives a
                                // count and a position. The position is found by comparing each
                                // list entry's path with the full download URL built here.
                                // URLEncoder turns a path such as "/a b.mp3" into "%2Fa+b.mp3".
                                try {
                                    clickPosition=saveGateway+"/rest/1.0/file?access_token="+w100AccessToken+"&action=download&path="+ java.net.URLEncoder.encode(fitem.getFilePath(),"UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                // The loop has no break, so the last matching entry wins. A match
                                // is found only when getWAudio's items carry the same download URL
                                // as their file path.
                                for(int i=0; i<mWAudioList.size(); i++) {
                                    if (mWAudioList.get(i).getFilePath().equals(clickPosition)) {
                                        position = i;
                                    }
                                }
                                //播放音频
                                Intent intent = new Intent(mContext, HSIJKAudioPlayerActivity.class);
                                //将音乐列表的大小传过去
                                intent.putExtra("count", mWAudioList.size());
                                //将position传递过去 （现在播放音频的位置）
                                intent.putExtra("position", position);
                                mContext.startActivity(intent);
                            }else if(HSTypeResource.get().isVideoFile(fileName)){
                                // Same flow as audio, but with the video list and the video
                                // player. The player additionally receives the "device" extra.
                                mWVideoList = getWVideo();
                                //set mFileItemList
                                HSApplication.getInstance().setFileItemList(mWVideoList);
                                //get clickposition
                                String clickPosition = null;
                                try {
                                    clickPosition=saveGateway+"/rest/1.0/file?access_token="+w100AccessToken+"&action=download&path="+ java.net.URLEncoder.encode(fitem.getFilePath(),"UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                for(int i=0; i<mWVideoList.size(); i++) {
                                    if (mWVideoList.get(i).getFilePath().equals(clickPosition)) {
                                        position = i;
                                    }
                                }
                                //播放视频
                                Intent intent = new Intent(mContext, HSAPlayerActivity.class);
                                //将视频列表的大小传过去
                                intent.putExtra("count", mWVideoList.size());
                                //将position传递过去 （现在播放视频的位置）
                                intent.putExtra("position", position);
                                intent.putExtra("device", R.string.w100);//表明这个是网盘，而不是手机
                                mContext.startActivity(intent);
                            }else if(HSTypeResource.get().isDocFile(fileName)){
                                //get clickpostion
                                String clickPosition = null;
                                try {
                                    // The download URL is built the same way as for media. The
                                    // document is fetched to the cache and opened locally instead
                                    // of being streamed.
                                    clickPosition=saveGateway+"/rest/1.0/file?access_token="+w100AccessToken+"&action=download&path="+ java.net.URLEncoder.encode(fitem.getFilePath(),"UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                goBack = false;
                                // Cleared before each download so the new download's progress and
                                // finish callbacks are acted on.
                                isCancel = false;//取消设置
                                // A "txt" extension (an exact, case-sensitive match) above
                                // 50*1024*1024 = 52,428,800 bytes is refused with a toast. A
                                // 60,000,000-byte txt is rejected, while a doc of any size is
                                // downloaded.
                                if (fileName.equals("txt")&&fitem.getFileSize() > 50*1024*1024){//txt文件过大
                                    Toast.makeText(mContext, mContext.getString(R.string.cloud_file_not_open_tip), Toast.LENGTH_SHORT).show();
                                }else {
                                    DownloadWebDoc(clickPosition, fitem.getFileName());
                                }
                            }else{
                                // Shown for any extension that is not an image, audio, video or
                                // document type.
                                Toast.makeText(mContext, mContext.getString(R.string.nonsupport_file_open), Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            // In edit mode a tap toggles the item. The HSApplication selection is
                            // then kept in step, and the new selection size is reported through
                            // callBackViewChange.
                            if(mViewMode == ViewMode.LISTVIEW){
                                HSFileItem item = mData.getFileItems().get(position).getFileItem();
                                item.setSelected(!item.isSelected());
                                mFileAdapter.notifyDataSetChanged();
                                if (item.isSelected()) {
                                    //将当前的选择信息存入控制类。
                                    HSApplication.getInstance().addFileItem(mData.getFileItems().get(position));
                                } else {
                                    HSApplication.getInstance().removeFileItem(mData.getFileItems().get(position));
                                }
                            }else if(mViewMode == ViewMode.GRIDVIEW){
                                // Taps on header rows do not toggle anything.
                                if (mFileRecyclerAdapter.getHeaderPositionList().contains(position)) {//头部
                                    return;
                                }
                                HSFileItem item = mFileRecyclerAdapter.getItemList().get(position).getFileItem();
                                item.setSelected(!item.isSelected());
                                //通知adapter继续刷新
                                mFileRecyclerAdapter.notifySingleItemChanged(position);
                                if (item.isSelected()) {
                                    //将当前的选择信息存入控制类。
                                    HSApplication.getInstance().addFileItem(mFileRecyclerAdapter.getItemList().get(position));
                                } else {
                                    //将当前的取消选择信息存入控制类。
                                    HSApplication.getInstance().removeFileItem(mFileRecyclerAdapter.getItemList().get(position));
                                }
                            }
                            //将当前选择数量的回调结果发送出去。
                            callBackViewChange.SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());
                        }

            }
        });
        // A long press enters edit mode, sets the drag-selection anchor to the pressed position
        // and toggles that item. It returns true so no click follows.
        mFileRecyclerAdapter.setLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = recyclerView.getChildAdapterPosition(v);
                List<HSFileItemForOperation> datalist ;
                        datalist= mFileRecyclerAdapter.getItemList();

                        // setEdit runs first, so the adapters switch to showing selection state
                        // before the first item is toggled.
                        setEdit(true);
                        // Drag selection started after this long press counts from the pressed
                        // position.
                        touchListener.setStartSelectPosition(position);//设置起始滑动位置
                        if(mViewMode == ViewMode.LISTVIEW){
                            HSFileItem item = mData.getFileItems().get(position).getFileItem();
                            item.setSelected(!item.isSelected());
                            mFileAdapter.notifyDataSetChanged();
                            if (item.isSelected()) {
                                //将当前的选择信息存入控制类。
                                HSApplication.getInstance().addFileItem(mData.getFileItems().get(position));
                            } else {
                                HSApplication.getInstance().removeFileItem(mData.getFileItems().get(position));
                            }

                        }else if(mViewMode == ViewMode.GRIDVIEW){
                            HSFileItem item = mFileRecyclerAdapter.getItemList().get(position).getFileItem();
                            item.setSelected(!item.isSelected());
                            mFileRecyclerAdapter.notifySingleItemChanged(position);
                            if (item.isSelected()) {
                                //将当前的选择信息存入控制类。
                                HSApplication.getInstance().addFileItem(mFileRecyclerAdapter.getItemList().get(position));
                            } else {
                                //将当前的取消选择信息存入控制类。
                                HSApplication.getInstance().removeFileItem(mFileRecyclerAdapter.getItemList().get(position));
                            }
                        }

                //将当前选择数量的回调结果发送出去。
                callBackViewChange.SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());
                return true;
            }
        });
        // The numbers are RecyclerView's scroll states. At 0 (idle) and 1 (dragging), Glide image
        // loading resumes. At 2 (settling after a fling), it is paused so thumbnails that fly past
        // are not fetched.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView,newState);
                switch (newState){
                    case 0:
                        Glide.with(HSApplication.mContext).resumeRequests();
                        break;
                    case 1:
                        Glide.with(HSApplication.mContext).resumeRequests();
                        break;
                    case 2:
                        Glide.with(HSApplication.mContext).pauseRequests();
                        break;
                }

            }

        });
        // In edit mode this decides whether a move is a vertical scroll or a horizontal
        // drag-select. Returning false lets the same events also reach the RecyclerView and the
        // drag-select listener.
        mFileRecyclerAdapter.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = MotionEventCompat.getActionMasked(event);
                int position = recyclerView.getChildAdapterPosition(v);

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        if(isEdit){
                            // The down point is recorded only in edit mode. Outside edit mode,
                            // later moves are ignored.
                            downX = event.getX();
                            downY = event.getY();
                            bScroll = true;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if(isEdit){
                            float dx = Math.abs(event.getX() - downX);
                            float dy = Math.abs(event.getY() - downY);

                            float xd = event.getX() - downX;

                            // Direction 0 means the finger moved left or not at all horizontally,
                            // and 1 means it moved right.
                            int direction = 0;//表示向左
                            if(xd>0){
                                direction = 1;//表示向右
                            }
                            // Events with no movement since the down point leave bScroll and the
                            // anchor unchanged.
                            if(dx==0&&dy==0){
                                break;
                            }else {
                                // Movement counts as scrolling when dy is at least 0.5 and dx is
                                // at most 10 pixels. For example, dx 4 and dy 20 is a scroll,
                                // while dx 15 and dy 20 is a drag-select.
                                if(dy >= 0.5 && dx <= 10){
                                    bScroll = true;
                                }else {
                                    bScroll = false;
                                }
                                // For a drag-select, the anchor shifts one item against the
                                // movement. A leftward drag starting on item 5 anchors at 6, and a
                                // rightward one anchors at 4.
                                if(!bScroll) {
                                    if (direction == 0) {
                                        touchListener.setStartSelectPosition(position + 1);
                                    } else {
                                        touchListener.setStartSelectPosition(position - 1);
                                    }
                                }
                            }
                            break;
                        }
                }
                return false;
            }
        });
        // Must run after the RecyclerView has its adapter, since the listener's range callback
        // calls selectRangeChange on that adapter.
        this.initDragSelect();

        // The loading and tip panels start hidden. LoadStart, loadNoData and loadDataFail then
        // switch exactly one of the panels or a content container into view.
        mLoadLayout = (RelativeLayout) mView.findViewById(R.id.load_layout);
        mLoadImg = (ImageView) mView.findViewById(R.id.loaded_img);
        mLoadLayout.setVisibility(View.GONE);
        mLoadDataTipsLayout = (RelativeLayout) mView.findViewById(R.id.load_data_tips_layout);
        imgLoadTip = (ImageView) mView.findViewById(R.id.load_data_tips_img);
        tvLoadTip = (TextView) mView.findViewById(R.id.load_data_tips_text);
        tvReload = (TextView) mView.findViewById(R.id.reload_text);
        mLoadDataTipsLayout.setVisibility(View.GONE);
    }
    /**
     * Created in initDragSelect. The long-press, touch and edit-mode tap handlers move its start
     * position.
     */
    private DragSelectTouchListener touchListener;
    //滑动框选
    private void initDragSelect(){
        // The listener reports a start, end and selected state for each dragged range. The adapter
        // applies the range, and the selection count is then re-sent.
        touchListener = new DragSelectTouchListener();
        recyclerView.addOnItemTouchListener(touchListener);

        touchListener.setSelectListener(new DragSelectTouchListener.onSelectListener() {
            @Override
            public void onSelectChange(int start, int end, boolean isSelected) {
                mFileRecyclerAdapter.selectRangeChange(start, end, isSelected);
                //在回调时，获取当前已选择的数量。
                callBackViewChange.SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());
            }
        });
    }
    /**
     * Lets the superclass handle the page request, then stores the paging arguments and the sort
     * order for later use.
     */
    @Override
    protected  void loadDataByPage(int start, int end, String sortord, FileTypeFilter fileTypeFilter) {
        super.loadDataByPage(start, end, sortord, fileTypeFilter);
        this.start = start;
        this.end = end;
        this.sortord = sortord;
    }
    /**
     * When the long connection is up, the full-screen loading view is shown unless this is a pull
     * refresh, which has its own header animation. When it is down, any running refresh spinner is
     * stopped, because no result would arrive to stop it otherwise.
     */
    @Override
    protected void loadDataByFrame(String sortord, FileTypeFilter fileTypeFilter) {
        super.loadDataByFrame(sortord,fileTypeFilter);
        if (isLongConnectionBuild) {
            if(!isRefreshing){
                LoadStart();
            }
        } else {
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
        this.sortord = sortord;
    }
    /**
     * List mode redraws through refresh with mData. Grid mode passes the flag to the adapter and
     * redraws everything. Pull-to-refresh is disabled while editing so vertical pulls do not
     * compete with selection gestures.
     */
    @Override
    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
        if(mViewMode == ViewMode.LISTVIEW){
            mWDeviceFileListAdapter.refresh(mData, this.isEdit, false);

        }else{
            mFileRecyclerAdapter.setEdit(isEdit);
            mFileRecyclerAdapter.notifyDataSetChanged();
        }
        if(isEdit){
            swipeRefreshLayout.setEnabled(false);
        }else {
            swipeRefreshLayout.setEnabled(true);
        }
    }

    @Override
    public Boolean getEdit() {
        return isEdit;
    }

    /**
     * isEdit becomes the opposite of isSelectAll, and every item's selected flag is set to isAll.
     * The shared selection is refilled with all items while isEdit is true and emptied otherwise.
     * For example, with 12 items, (false, true) leaves edit on, marks all 12 and reports 12, while
     * (true, false) clears everything and reports 0.
     */
    @Override
    public void setAllSelected(boolean isSelectAll, boolean isAll) {
        isEdit = !isSelectAll;
        if(mData!=null) {
            for (int i = 0; i < mData.getFileItems().size(); i++) {
                mData.getFileItems().get(i).getFileItem().setSelected(isAll);
            }
            if(isEdit) {
                HSApplication.getInstance().clearFileItem();
                HSApplication.getInstance().addFileItems(mData.getFileItems());
            }else {
                HSApplication.getInstance().clearFileItem();
            }
        }
        if(mViewMode == ViewMode.LISTVIEW){
            mWDeviceFileListAdapter.notifyDataSetChanged();
        }else{
            mFileRecyclerAdapter.notifyDataSetChanged();
        }
        //如果是全选状态那么获取总数将这个传递过去。如果是全不选状态，那么将这个数量设置为0
        callBackViewChange.SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());
    }

    /**
     * Assumes mData has been set. There is no null check here, unlike in setAllSelected.
     */
    @Override
    public int getDataCount() {
        return  mData.getFileItems().size();
    }

    /**
     * Handles ListView item clicks. For grid positions it subtracts the item's headerId to turn an
     * adapter index into a headerIdList index. This works because groups are numbered 1, 2, 3 in
     * display order, so an item in group n has n header rows before it. For example, adapter
     * position 7 with headerId 2 maps to index 5.
     */
    private void handleItemClick(View v, int i) {
        String fileName = "";
        HSFileItem fitem = null;
        int headerId;
        if(mViewMode == ViewMode.LISTVIEW){
            fitem = mData.getFileItems().get(i).getFileItem();
            headerId = -1;
        }else {
            Log.d("jwfposition", "handleItemClick: "+i);
            //减去头部数量得到在原有列表中的位置
            headerId = mFileRecyclerAdapter.getItemlist().get(i).getFileItem().getHeaderId();
            i -= headerId;
            fitem = headerIdList.get(i).getFileItem();
        }
        // Starts as the list index. The media branches below may replace it with an index into
        // their own media list.
        int position = i;

        if(!isEdit){
            fileName = fitem.getExtraName();

            //如果是图片
            if(HSTypeResource.get().isImageFile(fileName)) {
                // In grid mode an image whose adapter entry has headerId 0 is not opened.
                if(mViewMode == ViewMode.GRIDVIEW) {
                    if (headerId == 0) {
                        return;
                    }
                }
                getImageLists();
                HSApplication.getInstance().setPathLists(imageLists);
                //进入大图
                Intent intent = new Intent(mContext, HSImageDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("position", position);
                bundle.putBoolean("flag", true);
                bundle.putBoolean("cloud",true);
                bundle.putInt("device",R.string.w100);//表明这个是网盘，而不是手机
                intent.putExtras(bundle);
                // Unlike the grid tap handler, this opens the detail screen without a
                // shared-element transition and without the double-tap guard. It also uses the
                // list index as the position.
                mContext.startActivityForResult(intent, HSImageDetailActivity.IMG_DETAIL);//从image点进去
            }else if(HSTypeResource.get().isAudioFile(fileName)){
                //get w100 audiolist
                mWAudioList = getWAudio();
                //set mFileItemList
                HSApplication.getInstance().setFileItemList(mWAudioList);
                //get clickposition
                String clickPosition = null;
                // Builds the same download URL as the grid handler. The loop below finds the
                // clicked file's index in the audio list, keeping the last match and falling back
                // to the list index.
                try {
                    clickPosition=saveGateway+"/rest/1.0/file?access_token="+w100AccessToken+"&action=download&path="+ java.net.URLEncoder.encode(fitem.getFilePath(),"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                for(int j=0 ; j<mWAudioList.size(); j++) {
                    if (mWAudioList.get(j).getFilePath().equals(clickPosition)) {
                        position = j;
                    }
                }
                //播放音频
                Intent intent = new Intent(mContext, HSIJKAudioPlayerActivity.class);
                //将音乐列表的大小传过去
                intent.putExtra("count",mWAudioList.size());
                //将position传递过去 （现在播放音频的位置）
                intent.putExtra("position",position);
                mContext.startActivity(intent);
            }else if(HSTypeResource.get().isVideoFile(fileName)){
                // Same matching as audio, using the video list and the video player.
                mWVideoList = getWVideo();
                //set mFileItemList
                HSApplication.getInstance().setFileItemList(mWVideoList);
                //get clickposition
                String clickPosition = null;
                try {
                    clickPosition=saveGateway+"/rest/1.0/file?access_token="+w100AccessToken+"&action=download&path="+ java.net.URLEncoder.encode(fitem.getFilePath(),"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                for(int j=0; j<mWVideoList.size(); j++) {
                    if (mWVideoList.get(j).getFilePath().equals(clickPosition)) {
                        position = j;
                    }
                }
                //播放视频
                Intent intent = new Intent(mContext, HSAPlayerActivity.class);
                //将视频列表的大小传过去
                intent.putExtra("count",mWVideoList.size());
                //将position传递过去 （现在播放视频的位置）
                intent.putExtra("position",position);
                intent.putExtra("device",R.string.w100);//表明这个是网盘，而不是手机
                mContext.startActivity(intent);
            }else if(HSTypeResource.get().isDocFile(fileName)){
                //get clickpostion
                String clickPosition = null;
                try {
                    clickPosition=saveGateway+"/rest/1.0/file?access_token="+w100AccessToken+"&action=download&path="+ java.net.URLEncoder.encode(fitem.getFilePath(),"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                goBack = false;
                isCancel = false;//取消设置
                // The same 52,428,800-byte limit applies, and only to the exact extension "txt".
                if (fileName.equals("txt")&&fitem.getFileSize() > 50*1024*1024){//txt文件过大
                    Toast.makeText(mContext, mContext.getString(R.string.cloud_file_not_open_tip), Toast.LENGTH_SHORT).show();
                }else {
                    DownloadWebDoc(clickPosition, fitem.getFileName());
                }
            }else{
                Toast.makeText(mContext, mContext.getString(R.string.nonsupport_file_open), Toast.LENGTH_SHORT).show();
            }
        }else {//勾选状态
            HSFileItem item = fitem;
            if(mViewMode == ViewMode.LISTVIEW){
                item.setSelected(!item.isSelected());
                mWDeviceFileListAdapter.notifyDataSetChanged();
            }else {
                // In grid edit mode, a tap moves the drag-select anchor to the tapped index.
                touchListener.setStartSelectPosition(i);
                // Picture grids support group toggling. When the adapter entry has headerId 0, the
                // header label at index item.getHeaderId()-1 flips between the select-all and
                // cancel text, since group 1 sits at index 0. Every headerIdList entry in that
                // group is then set to !isSelect, and isSelect flips. That path returns before the
                // shared selection and count below are updated.
                if(fileTypeFilter == FileTypeFilter.W_PICTURE){
                    if(headerId==0){
                        if(((TextView) mFileRecyclerAdapter.getHeaderSelectArray().get(item.getHeaderId()-1)).getText().equals(mContext.getResources().getString(R.string.picture_select_all))){
                            ((TextView) mFileRecyclerAdapter.getHeaderSelectArray().get(item.getHeaderId()-1)).setText(mContext.getResources().getString(R.string.picture_cancle_select));
                        }else {
                            ((TextView) mFileRecyclerAdapter.getHeaderSelectArray().get(item.getHeaderId()-1)).setText(mContext.getResources().getString(R.string.picture_select_all));
                        }
                        for(int index=0;index<headerIdList.size();++index){
                            if(item.getHeaderId()==headerIdList.get(index).getFileItem().getHeaderId()){
                                item=headerIdList.get(index).getFileItem();
                                item.setSelected(!isSelect);
                            }
                        }
                        isSelect=!isSelect;
                        mFileRecyclerAdapter.refresh(headerIdList);
                        return;
                    }
                    item.setSelected(!item.isSelected());
                    mFileRecyclerAdapter.refresh(headerIdList);
                }else {
                    item.setSelected(!item.isSelected());
                    mFileRecyclerAdapter.notifyDataSetChanged();
                }
            }
            // mData is indexed with i even in grid mode. sortData fills headerIdList by walking
            // mData in order, so index i refers to the same item in both lists.
            if (item.isSelected()) {
                //将当前的选择信息存入控制类。
                HSApplication.getInstance().addFileItem(mData.getFileItems().get(i));
            } else {
                HSApplication.getInstance().removeFileItem(mData.getFileItems().get(i));
            }
            //将当前选择数量的回调结果发送出去。
            callBackViewChange.SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());
        }
    }
    private List<String> imageLists;
    /**
     * Collects, in mData order, the paths of the items whose extension is an image type. The
     * detail screen's "position" is an index into this list.
     */
    private void getImageLists() {
        imageLists = new ArrayList<>();
        for (int i = 0; i< mData.getFileItems().size(); i++) {
            HSFileItemForOperation hsFileItem = mData.getFileItems().get(i);
            HSFileItem fileItem = hsFileItem.getFileItem();
            boolean ismedia = HSTypeResource.get().isImageFile(fileItem.getExtraName());
            if (ismedia) {
                try {
                    imageLists.add(hsFileItem.getFileItem().getFilePath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    private HSDocDownloadDialog docDownloadDialog;
    /**
     * Message code for download progress. arg1 carries 0 to 100 for progress, 101 for finished and
     * -1 for failure, so all states share one handler path.
     */
    private final static int DOWNLOADDOC = 22222;
    //下载文档并打开
    private void DownloadWebDoc(String filePath, String fileName) {
        // Shows a progress dialog, downloads the URL into HSApplication.CACHE under fileName, and
        // opens the result. All dialog updates go through handler, so they run on the looper of
        // the thread that created this browser.
        docDownloadDialog = new HSDocDownloadDialog(mContext, fileName);
        docDownloadDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCancel is set before the request is cancelled, so a callback that arrives
                // after cancelling does nothing. The request is cancelled by the context it was
                // started with.
                isCancel = true;
                HSOkHttp.getInstance().cancel(mContext);
                docDownloadDialog.dismiss();
            }
        });
        docDownloadDialog.show();

        final String targetFolder = HSApplication.CACHE;
        HSOkHttp.getInstance().download(mContext, filePath, targetFolder, fileName, new DownloadResponseHandler() {
            @Override
            public void onProgress(long currentBytes, long totalBytes) {
                if(!isCancel){
                    // For example, 3,000,000 of 12,000,000 bytes gives 25. If totalBytes is 0, the
                    // quotient is infinite and rounds to Integer.MAX_VALUE, which is clamped to
                    // 100. If totalBytes is negative, the result is clamped to 0.
                    int progress = Math.round((float)currentBytes / (float)totalBytes * 100);
                    if (progress < 0) {
                        progress = 0;
                    } else if (progress > 100) {
                        progress = 100;
                    }
                    Message message = new Message();
                    message.what = DOWNLOADDOC;
                    message.arg1 = progress;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onProgressWithSpeed(long bytesReceivedWithinInterval, long currentBytes, long totalBytes) {

            }

            @Override
            public void onFinish(File downloadFile) {
                if(!isCancel){
                    Message message = new Message();
                    message.what = DOWNLOADDOC;
                    // 101 lies outside the 0 to 100 progress range, so the handler can tell
                    // completion apart from progress.
                    message.arg1 = 101;
                    handler.sendMessage(message);
                    try {
                        // The file is opened through an intent built from its local path. Any
                        // exception, including when no activity can handle it, is caught and shown
                        // as a toast.
                        Intent intent = HSFileUtil.openFile(mContext, downloadFile.getPath(), true);
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, mContext.getString(R.string.no_app_to_open_file), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                if(!isCancel){
                    Message message = new Message();
                    message.what = DOWNLOADDOC;
                    // Failure is posted so the dialog shows its error state, and a toast is shown
                    // directly from this callback.
                    message.arg1 = -1;    //-1表示错误
                    handler.sendMessage(message);
                    Log.e("download","onFailure: "+error.toString());
                    Toast.makeText(mContext, mContext.getString(R.string.open_file_fail), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    private Handler handler = new Handler() {
        // Routes DOWNLOADDOC messages by arg1. Each branch first checks that the dialog is still
        // showing, so messages that arrive after the user cancelled and dismissed it change
        // nothing.
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == DOWNLOADDOC){
                int progress = msg.arg1;
                // -1 switches the dialog to its error state, 101 dismisses it, and any other
                // value, always between 0 and 100, updates the progress bar.
                if (progress == -1) {
                    //下载失败
                    if(docDownloadDialog.isShowing()) {
                        docDownloadDialog.downloadError();
                    }
                } else if (progress == 101) {//下载完成
                    if(docDownloadDialog.isShowing()){
                        docDownloadDialog.dismiss();
                    }
                }else {
                    if(docDownloadDialog.isShowing()){
                        docDownloadDialog.updateDownloadProgress(progress);
                    }
                }
            }
        }
    };

    private HSFileRecyclerAdapter mFileRecyclerAdapter;
    /**
     * Uses the same headerId subtraction as handleItemClick to map grid positions into
     * headerIdList. A picture entry with headerId 0 ends the call without entering edit mode.
     * Otherwise it enters edit mode, toggles the item and updates the shared selection.
     */
    private void handleItemLongClick(int position) {
        String fileName = "";
        HSFileItem fitem = null;
        if(mViewMode == ViewMode.LISTVIEW){
            fitem = mData.getFileItems().get(position).getFileItem();
        }else {
            Log.d("jwfposition", "handleItemClick: "+position);
            int headerId=mFileRecyclerAdapter.getItemlist().get(position).getFileItem().getHeaderId();
            position=position-headerId;
            fitem = headerIdList.get(position).getFileItem();
            // fileName is read only in grid mode. In list mode the image check is skipped, and
            // every long press enters edit mode.
            fileName = fitem.getExtraName();
            //如果是图片
            if (HSTypeResource.get().isImageFile(fileName) && headerId == 0) {
                return;
            }
        }
        setEdit(true);
        fitem.setSelected(!fitem.isSelected());
        if(mViewMode == ViewMode.LISTVIEW){
            mWDeviceFileListAdapter.notifyDataSetChanged();
        }else {
            mFileRecyclerAdapter.notifyDataSetChanged();
        }
        // mData is indexed with the mapped position for the same reason as in handleItemClick:
        // headerIdList keeps mData's order.
        if (fitem.isSelected()) {
            //将当前的选择信息存入控制类。
            HSApplication.getInstance().addFileItem(mData.getFileItems().get(position));
        } else {
            HSApplication.getInstance().removeFileItem(mData.getFileItems().get(position));
        }
        //将当前选择数量的回调结果发送出去。
        callBackViewChange.SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());
    }

    /**
     * Time of the last detail-screen launch from a grid tap, read by isFastDoubleClick.
     */
    private long clickTime = 0;
    //可选可滑动点击位置
    private float downX = 0.0f;
    private float downY = 0.0f;
    /**
     * True while the current gesture counts as a vertical scroll. Only a non-scroll move shifts
     * the drag anchor.
     */
    private boolean bScroll = true;
    /**
     * Set true by the dialog's cancel button and false before each document download. Progress,
     * finish and failure callbacks do nothing while it is true.
     */
    private Boolean isCancel = false;
    /**
     * Points swipeRefreshLayout at the given container and gives it a fresh header view. textView
     * and imageView are replaced in the process, so the refresh callbacks always update the header
     * that is on screen.
     */
    private void initSwipeRefreshLayout(int viewId) {
        if(swipeRefreshLayout != null){
            swipeRefreshLayout = null;
        }
        // The grid path passes R.id.swipe_refresh and the list path R.id.swipe_refresh_list, which
        // makes the active layout follow the visible container.
        swipeRefreshLayout = (SuperSwipeRefreshLayout) mView.findViewById(viewId);
        //设置头部视图
        swipeRefreshLayout.setHeaderView(createHeaderView());
        //保障影响的view跟随layout的滑动而移动。
        swipeRefreshLayout.setTargetScrollWithLayout(true);

        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            // isRefreshing is set before the load so loadDataByFrame skips the full-screen loading
            // view. The header then switches to the looping refreshing animation. Stopping it
            // first makes start() replay from the first frame if it was still running.
            @Override
            public void onRefresh() {
                isRefreshing = true;
                loadDataByFrame(sortord, fileTypeFilter);//刷新也用w100的接口
                textView.setText(mContext.getString(R.string.refreshing));
                imageView.setImageBitmap(null);
                imageView.setBackgroundResource(R.drawable.animation_refreshing_list);
                animaition = (AnimationDrawable) imageView.getBackground();
                animaition.setOneShot(false);
                if(animaition.isRunning()){
                    animaition.stop();
                }
                animaition.start();
       }

            @Override
            public void onPullDistance(int distance) {

            }

            // enable is true once the pull passes the release threshold. The header then shows the
            // release text and the up arrow, and the down arrow and pull text otherwise.
            @Override
            public void onPullEnable(boolean enable) {
                textView.setText(enable ? mContext.getString(R.string.release_to_refresh) : mContext.getString(R.string.pull_to_refresh));
                imageView.setImageBitmap(null);
                imageView.setBackgroundResource(R.drawable.translucent);
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(enable ? R.mipmap.refresh_up : R.mipmap.refresh_down);
            }
        });
    }

    /**
     * Inflates the pull header and stores its text and image views in fields. The refresh
     * callbacks update those fields, so a new header is built each time the layout is
     * re-initialised.
     */
    private View createHeaderView() {
        View headerView = LayoutInflater.from(swipeRefreshLayout.getContext()).inflate(R.layout.layout_swipe_refresh_header, null);
        textView = (TextView) headerView.findViewById(R.id.text_view);
        textView.setText(mContext.getString(R.string.pull_to_refresh));
        imageView = (ImageView) headerView.findViewById(R.id.image_view);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.mipmap.refresh_down);
        return headerView;
    }



    /**
     * Timeouts and other failures take the same path and show the same failure screen.
     */
    @Override
    public void queryFailed(boolean isTimeOut) {
        loadDataFail();

    }
    @Override
    public void resetDataRefresh() {

   }

    /**
     * Publishes the file count and hides the tip panel. An empty result stops any refresh and
     * shows the empty panel. Otherwise mData is sorted by the current mode. List mode refreshes
     * the list directly, or during a pull refresh only stops the spinner. Grid mode always goes
     * through sortData, which finishes the refresh in onPostExecute.
     */
    @Override
    public void queryMatched() {
        callBackViewChange.setFileCount(mData.getFileItems().size());
        mLoadDataTipsLayout.setVisibility(View.GONE);
        if(mData.getFileItems().size() == 0){//空文件夹
            if(isRefreshing){
                swipeRefreshLayout.setRefreshing(false);
                if(animaition.isRunning()){
                    animaition.stop();
                }
                isRefreshing = false;
            }
            loadNoData();
        }else {//加载完成，进行数据展示
            keepCurrentMode();
            if(isRefreshing){
                if(mViewMode == ViewMode.LISTVIEW){
                    swipeRefreshLayout.setRefreshing(false);
                    if(animaition.isRunning()){
                        animaition.stop();
                    }
                    isRefreshing = false;
                }else  {
                    sortData();
                }
            }else {
                if(mViewMode == ViewMode.GRIDVIEW)
                {
                    //后台分组排序
                    sortData();
                }else {
                    lvContent.setVisibility(View.VISIBLE);
                    rvContent.setVisibility(View.GONE);
                    mWDeviceFileListAdapter.refresh(mData, false,true);
                    LoadFinish();
                }
            }
        }
    }
    /**
     * A failed pull refresh also cancels the long-connection request, turns edit mode back on
     * through callBackViewChange and stops the spinner. Both cases then hide the content and show
     * the failure panel with a reload link.
     */
    private void loadDataFail() {//首次加载失败.和下拉刷新失败要区别对待
        if(isRefreshing){//下拉刷新失败
            //停止搜索
            HSLongConnectOKHttp.getInstance().cancel();
            //恢复编辑模式可用状态
            callBackViewChange.editDisable(false);
            swipeRefreshLayout.setRefreshing(false);
            if(animaition.isRunning()){
                animaition.stop();
            }
        }
        isRefreshing = false;
        //首次加载失败
        lvContent.setVisibility(View.GONE);
        rvContent.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.GONE);
        mLoadDataTipsLayout.setVisibility(View.VISIBLE);
        imgLoadTip.setImageResource(R.mipmap.load_fail);
        tvLoadTip.setText(mContext.getString(R.string.load_data_fail));
        callBackViewChange.setFileCount(0);
        tvReload.setVisibility(View.VISIBLE);
        // A reload happens with isRefreshing false, so a connected drive shows the full-screen
        // loading view again.
        tvReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoadDataTipsLayout.setVisibility(View.GONE);
                loadDataByFrame(sortord, fileTypeFilter);
            }
        });
    }
    /**
     * Shows the empty panel with the reload link hidden and reports a count of 0.
     */
    private void loadNoData() {//空文件夹
        load = false;
        lvContent.setVisibility(View.GONE);
        rvContent.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.GONE);
        mLoadDataTipsLayout.setVisibility(View.VISIBLE);
        imgLoadTip.setImageResource(R.mipmap.load_no_data);
        callBackViewChange.setFileCount(0);
        tvLoadTip.setText(mContext.getString(R.string.load_no_data));
        tvReload.setVisibility(View.GONE);//没数据之后就没必要再查了

    }
    /**
     * Sorts mData in place with FileComparator for the four name and time modes. Any other sort
     * mode leaves the order unchanged, because the switch has no default.
     */
    private void keepCurrentMode(){
        SortMode sortMode = getSortMode();
        switch (sortMode){
            case SORT_TYPE_BY_NAME_UP:
                Collections.sort(mData.getFileItems(), new FileComparator(SortMode.SORT_TYPE_BY_NAME_UP));
                break;
            case SORT_TYPE_BY_NAME_DOWN:
                Collections.sort(mData.getFileItems(), new FileComparator(SortMode.SORT_TYPE_BY_NAME_DOWN));
                break;
            case SORT_TYPE_BY_TIME_DOWN:
                Collections.sort(mData.getFileItems(), new FileComparator(SortMode.SORT_TYPE_BY_TIME_DOWN));
                break;
            case SORT_TYPE_BY_TIME_UP:
                Collections.sort(mData.getFileItems(), new FileComparator(SortMode.SORT_TYPE_BY_TIME_UP));
         break;
        }
    }
    /**
     * Outside a pull refresh, this moves the refresh gesture to the list container, shows the list
     * and clears the loading view. The adapter is refreshed with mData in both cases.
     */
    @Override
    protected void refreshListAdapter() {
        if(!isRefreshing){
            initSwipeRefreshLayout(R.id.swipe_refresh_list);
            lvContent.setVisibility(View.VISIBLE);
            rvContent.setVisibility(View.GONE);
            LoadFinish();
        }
        mWDeviceFileListAdapter.refresh(mData,false,true);
    }
    /**
     * Set by setMode and cleared after refreshGridAdapter has reused the existing groups.
     */
    private boolean changeMode;

    /**
     * The groups are rebuilt through sortData when none exist yet or when no mode change is
     * pending. Right after a mode change with groups already built, headerIdList is reused and
     * only the refresh state or the visible container is updated.
     */
    @Override
    protected void refreshGridAdapter() {
        if(headerIdList.size()==0||!changeMode) {
            sortData();
        }else {
            if (isRefreshing){
                    mFileRecyclerAdapter.refresh(headerIdList);
                    swipeRefreshLayout.setRefreshing(false);
                    if (animaition.isRunning()) {
                        animaition.stop();
                    }
                    isRefreshing = false;
            }else {
                    initSwipeRefreshLayout(R.id.swipe_refresh);
                    lvContent.setVisibility(View.GONE);
                    rvContent.setVisibility(View.VISIBLE);
                    mFileRecyclerAdapter.refresh(headerIdList);
                    LoadFinish();
            }
            changeMode = false;
        }
    }
    /**
     * Only records the flag. No navigation happens here.
     */
    @Override
    public void goBack() {
        goBack = true;
    }

    /**
     * Always returns true. It is also the place where the broadcast receiver is unregistered.
     */
    @Override
    public boolean isRoot() {
        //注销长连接状态广播接收器
        if (mEventNoticeReceiver != null) {
            // The field is nulled after unregistering, so a second call skips unregisterReceiver,
            // which would throw for a receiver that is no longer registered.
            mContext.unregisterReceiver(mEventNoticeReceiver);
            mEventNoticeReceiver = null;
            Log.e("jwf","isRoot: ");
        }

    return true;
}

    /**
     * ListView clicks go through handleItemClick. Grid clicks use the adapter's own listener set
     * in initView.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        handleItemClick(view, position);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        handleItemLongClick(position);
        return true;
    }
    /**
     * 排序以headerId区分群组
     */
    private List<HSFileItemForOperation> headerIdList;
    /**
     * Rebuilds headerIdList from mData in a background task and refreshes the grid on the main
     * thread. For the W_PICTURE filter, items are grouped by the yyyy/MM/dd day of their modify
     * date, and groups are numbered from 1 in first-seen order. For example, days A, A, B, A get
     * ids 1, 1, 2, 1. Every other filter puts all items in group 0.
     */
    protected void sortData(){
        //开启任务排序，使用headerIdList作为List 数据
        new AsyncTask<Object, Object,  List<HSFileItemForOperation>>() {
            // The list shared with the adapter is cleared and refilled off the main thread. The
            // adapter only receives it again in onPostExecute.
            @Override
            protected  List<HSFileItemForOperation> doInBackground(Object... params) {
                //清空原来的数据
                if (headerIdList.size() != 0) {
                    headerIdList.clear();
                }
                List<HSFileItemForOperation> list = mData.getFileItems();
                // Maps each day string to its group number. LinkedHashMap keeps the days in the
                // order they were first seen.
                mHeaderIdMap = new LinkedHashMap<>();
                int headerId=1;
                //使用迭代器添加头部id
                for (ListIterator<HSFileItemForOperation> listIterator = list.listIterator(); listIterator
                        .hasNext();) {
                    // Items are taken from mData in order. headerIdList therefore stays
                    // index-aligned with mData, which the click handlers rely on.
                    if(fileTypeFilter==FileTypeFilter.W_PICTURE) {
                        HSFileItemForOperation hsFileItem = listIterator.next();
                        //按修改日期取出头部字段
                        String key = ToolUtils.parseTimeToYMD(hsFileItem.getFileItem().getModifyDate(), "yyyy/MM/dd");
                        if (!mHeaderIdMap.containsKey(key)) {
                            hsFileItem.getFileItem().setHeaderId(headerId);
                            mHeaderIdMap.put(key, headerId);
                            headerId++;
                        } else {
                            hsFileItem.getFileItem().setHeaderId(mHeaderIdMap.get(key));
                        }
                        // Each item keeps its group number on its own HSFileItem, which the click
                        // handlers later read to map positions.
                        headerIdList.add(hsFileItem);
                    }else {
                        HSFileItemForOperation hsFileItem = listIterator.next();
                        // With group 0, the handlers' position mapping subtracts nothing, so
                        // adapter positions equal list indexes.
                        hsFileItem.getFileItem().setHeaderId(0);
                        headerIdList.add(hsFileItem);
                    }
                }
                return  headerIdList;
            }
            // A pull refresh only hands the new list to the adapter and stops the spinner. A
            // normal load also moves the refresh gesture to the grid container, shows the grid and
            // clears the loading view.
            @Override
            protected void onPostExecute( List<HSFileItemForOperation> headerIdList) {
                super.onPostExecute(headerIdList);
                if(isRefreshing){
                    mFileRecyclerAdapter.refresh(headerIdList);
                    swipeRefreshLayout.setRefreshing(false);
                    if(animaition.isRunning()){
                        animaition.stop();
                    }
                    isRefreshing = false;
                }else {
                    initSwipeRefreshLayout(R.id.swipe_refresh);
                    lvContent.setVisibility(View.GONE);
                    rvContent.setVisibility(View.VISIBLE);
                    mFileRecyclerAdapter.refresh(HSW100BaseBrowser.this.headerIdList);
                    LoadFinish();
                }

            }
        }.execute();
    }
    /**
     * 网盘长连接状态广播接收器
     */
    class HSEventNoticeReceiver extends BroadcastReceiver {

        /**
         * Each connection broadcast updates isLongConnectionBuild and persists it to preferences.
         * A missing extra reads as false. If the connection dropped while a refresh was spinning,
         * the spinner stops and an offline toast is shown.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            Bundle bundle = intent.getExtras();
            switch (action){
                case "com.histor.eventNoticeConnection.longConnectionBuild":
                    isLongConnectionBuild = bundle.getBoolean("isLongConnectionBuild");
                    Log.d("jwfw100Connected","w100Connected:mainactivity "+isLongConnectionBuild);
                    SharedPreferencesUtil.setParam(mContext,"isLongConnectionBuild",isLongConnectionBuild);
                    if(!isLongConnectionBuild){
                        if(swipeRefreshLayout.isRefreshing()){
                            swipeRefreshLayout.setRefreshing(false);
                            ToastUtil.showLongToast(R.string.w100_offline);
                        }
                    }
                    break;
            }
        }
    }
    /**
     * Hides the tips and both containers and shows the loading panel. A GIF plays through Glide,
     * with the source kept in the disk cache.
     */
    public void  LoadStart(){
        load = true;
        mLoadDataTipsLayout.setVisibility(View.GONE);
        lvContent.setVisibility(View.GONE);
        rvContent.setVisibility(View.GONE);
        // Only the loading panel is visible until LoadFinish, loadNoData or loadDataFail replaces
        // it.
        mLoadLayout.setVisibility(View.VISIBLE);
        //控制显示加载时候的动画
        Glide.with(mContext).load(R.mipmap.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mLoadImg); //加载动图
    }
    /**
     * Setting resource 0 clears the GIF so it stops playing once the panel is hidden.
     */
    public void LoadFinish(){
        try{
            load = false;
            mLoadImg.setImageResource(0);//加载完成之后要去除gif图
            mLoadLayout.setVisibility(View.GONE);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * changeMode is set before delegating, so a grid refresh that follows the mode change can
     * reuse the groups already in headerIdList instead of rebuilding them.
     */
    @Override
    public void setMode(ViewMode viewMode) {
        changeMode = true;
        super.setMode(viewMode);
    }


}
