/*
 * Shows local files returned by a file query in either a ListView or a four-column sectioned
 * RecyclerView grid, and keeps each item's selected flag in step with the application-wide
 * operation set held by HSApplication. The constructors bind the host activity and call initView
 * to build views and listeners. The first onResume starts a picture query through loadData, which
 * shows a loading animation; the query callbacks queryMatched, refreshListAdapter,
 * refreshGridAdapter and queryFailed then replace it with the list, the grid, an empty state or a
 * failure tip. Taps, long presses and drag ranges toggle items and report the new count through
 * callBackViewChange. When fromState is 1, grid selection is capped at 4 minus the size of
 * FeedbackPictureManager's feed list.
 */
package com.jalvora.histor.ui.filebrowser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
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
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.HSFileItemSet;
import com.jalvora.histor.feedback.FeedbackPictureManager;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileComparatorByTime;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.filesmodel.HSTypeResource;
import com.jalvora.histor.ui.activities.HSFileActivity;
import com.jalvora.histor.ui.activities.HSImageDetailActivity;
import com.jalvora.histor.ui.activities.HSLocalFileActivity;
import com.jalvora.histor.ui.audio.HSIJKAudioPlayerActivity;
import com.jalvora.histor.ui.video.HSAPlayerActivity;
import com.jalvora.histor.ui.view.PathHorizontalLayout;
import com.jalvora.histor.ui.view.recyclerviewfastscroller.sectionindicator.title.SectionTitleIndicator;
import com.jalvora.histor.ui.view.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;
import com.jalvora.histor.ui.viewholder.ShareImageHolder;
import com.jalvora.histor.utils.HSFileUtil;
import com.jalvora.histor.utils.IQiYiUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * mData, adapter, mFileAdapter, hasHeaderIdList, isEdit, mViewMode, fromState and
 * callBackViewChange are not declared here; they come from HSFileBrowser, and this class both
 * reads and rewrites them.
 */
public class HSLocalBaseFileBrowser extends HSFileBrowser {
    protected ListView mListView;
    protected RecyclerView mGridView;
    protected PathHorizontalLayout mPathLayout;
    private RelativeLayout mLoadLayout;
    private TextView mLoadTv;
    private ImageView mLoadImg;
    /**
     * mContext and activity always refer to the same host, and both are set only when the
     * constructor's context is an HSFileActivity or an HSLocalFileActivity; for any other context
     * they stay null.
     */
    protected Activity mContext;
    /**
     * Guards onResume so the initial picture query runs only on the first resume; later resumes
     * reuse the data already loaded.
     */
    protected boolean onResume = false;
    protected Activity activity = null;
    public HSFileManager.FileTypeFilter mfileTypeFilter;
    private RelativeLayout mLoadDataTipsLayout;
    private ImageView imgLoadTip;
    private TextView tvLoadTip;
    private TextView tvReload;
    /**
     * Set to true by loadStart and back to false by loadFinish and loadNoData.
     */
    private Boolean load = false;
    protected DragSelectTouchListener touchListener; //滑动范围选择

    /**
     * Touch origin, recorded on ACTION_DOWN only in edit mode; ACTION_MOVE measures against it to
     * tell a vertical scroll apart from a horizontal drag-select.
     */
    protected float downX = 0.f;
    protected float downY = 0.f;
    /**
     * True while the current gesture counts as a vertical scroll; recomputed on every ACTION_MOVE.
     */
    protected boolean bScroll = true;

    /**
     * Time of the last image-preview launch, passed to ToolUtils.isFastDoubleClick so a second
     * quick tap does not open the preview twice.
     */
    private long clickTime = 0;
    /**
     * Reset on each ACTION_DOWN, so the feedback-limit toast appears at most once per drag gesture
     * even though onSelectChange fires many times.
     */
    private boolean hasToast = false;

    private boolean isIqiyiDirectoryShowing = false;
    /**
     * When true, list operations work on mData directly instead of totalData, isRoot returns
     * false, and goBack can return to the previous list.
     */
    private boolean isIqiyiVideoShowing = false;
    /**
     * Set by loadData from the locale's country code, true only for "CN".
     */
    boolean isChinese = false;
    /**
     * List-mode copy of mData, rebuilt by generateTotalData; list taps index into it through
     * getActualDataSet, so its order must match what mFileAdapter shows.
     */
    HSFileItemSet totalData = new HSFileItemSet();
    /**
     * For the VIDEO filter, refreshListAdapter consumes this flag and skips exactly one refresh.
     */
    public boolean isInDeleting = false;

    /**
     * Counts how many times queryMatched has been called.
     */
    int queryMatchedCount = 0;
    /**
     * goBack restores mData from this set when leaving the iqiyi video list.
     */
    private HSFileItemSet temp = new HSFileItemSet();

    /**
     * Receives the IQIYI query results from loadIqiyiData; addIQiYiDir adds its synthetic folder
     * only while this set is non-empty.
     */
    HSFileItemSet iqiyiSet = new HSFileItemSet();


    /**
     * initView runs before mViewMode is set to LISTVIEW, so the setEdit call inside initView
     * refreshes whichever adapter matches the mode HSFileBrowser left in place.
     */
    protected HSLocalBaseFileBrowser(Context context) {
        super(context);
        if (context instanceof HSFileActivity) {

            mContext = activity = (HSFileActivity) context;
        } else if (context instanceof HSLocalFileActivity) {
            mContext = activity = (HSLocalFileActivity) context;
        }
        initView();
        mViewMode = HSFileManager.ViewMode.LISTVIEW;
        mSortMode = HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN;
    }


    /**
     * fromState is stored before initView so the listeners and the head-checkbox setting see it;
     * adapter is used here before initView, so it must already exist once super returns.
     */
    protected HSLocalBaseFileBrowser(Context context, int fromState) {

        super(context);
        if (context instanceof HSFileActivity) {

            mContext = activity = (HSFileActivity) context;
        } else if (context instanceof HSLocalFileActivity) {
            mContext = activity = (HSLocalFileActivity) context;
        }
        this.fromState = fromState;
        if (HSLocalBaseFileBrowser.this.fromState == 1) { //来自一键反馈的时候设置HeadCheckBox不显示
            adapter.setHeadEditState(false);
        }
        initView();
        mViewMode = HSFileManager.ViewMode.LISTVIEW;
        mSortMode = HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN;
    }


    /**
     * Clears HSApplication's selection on every resume, so selections never survive leaving the
     * screen, but queries only the first time; then tells the host to show its views again.
     */
    @Override
    public void onResume() {
        KLog.e("zyq", "HSLocalBaceFileBrowser  onResume");

        HSApplication.getInstance().clearFileItem();
        if (!onResume) {
            loadData(new File(HSApplication.PHOTO), HSFileManager.FileTypeFilter.PICTURE);
            onResume = true;
        }

        callBackViewChange.shouldHideView(false);
    }


    /**
     * getGlobalVisibleRect gives the on-screen visible part; the view counts as fully shown only
     * if that part is at least its measured size. Example: measured height 200, visible rect
     * height 120, so heightVisible is false and the method returns true.
     */
    public boolean isViewCovered(View view) {
        Rect currentViewRect = new Rect();
        boolean visible = view.getGlobalVisibleRect(currentViewRect);
        boolean heightVisible = (currentViewRect.bottom - currentViewRect.top) >= view.getMeasuredHeight();
        boolean widthVisible = (currentViewRect.right - currentViewRect.left) >= view.getMeasuredWidth();
        boolean totalViewVisible = visible && heightVisible && widthVisible;
        return !totalViewVisible; // 有一部分被覆盖，全部被覆盖;
    }


    /**
     * Inflates the layout and wires both ListView and grid, the fast scroller, the loading and tip
     * layouts, and the grid adapter's click, long-click, touch and drag-select listeners.
     * setEdit(true) at the start only refreshes adapters, so it can run before mView exists.
     */
    protected void initView() {
        setEdit(true);

        mView = this.mInflater.inflate(R.layout.music_file_browser_with_recycler_view, null);
        mPathLayout = (PathHorizontalLayout) mView.findViewById(R.id.path_layout);

        mListView = (ListView) mView.findViewById(R.id.lv_image_list);

        mGridView = (RecyclerView) mView.findViewById(R.id.sghGridView);

        mListView.setOnItemClickListener(new FileItemClickListener());
        mPathLayout.setVisibility(View.GONE);
        mListView.setAdapter(mFileAdapter);


        // Four columns; the span lookup gives view type 1 all four spans, so each header takes a
        // row by itself and the thumbnails after it start at column one.
        GridLayoutManager manager = new GridLayoutManager(mContext, 4);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 日期标题占满整行
                return adapter.getItemViewType(position) == 1 ? 4 : 1;
            }
        });
        mGridView.setLayoutManager(manager);
        // 解决recyclerview item 加载时的抖动
        ((SimpleItemAnimator) mGridView.getItemAnimator()).setSupportsChangeAnimations(false);
        mGridView.setAdapter(adapter);
        // With change animations off and a zero duration, notifySingleItemChanged redraws a
        // toggled thumbnail at once, without a cross-fade.
        mGridView.getItemAnimator().setChangeDuration(0);
        VerticalRecyclerViewFastScroller fastScroller = (VerticalRecyclerViewFastScroller) mView.findViewById(R.id.fast_scroller);
        fastScroller.setRecyclerView(mGridView);
        // The fast scroller needs this scroll listener to follow the grid's position;
        // setOnScrollListener replaces any listener set earlier.
        mGridView.setOnScrollListener(fastScroller.getOnScrollListener());
        fastScroller.setSectionIndicator((SectionTitleIndicator) mView.findViewById(R.id.fast_scroller_section_title_indicator));

        mLoadLayout = (RelativeLayout) mView.findViewById(R.id.loadDataLayout);
        mLoadTv = (TextView) mView.findViewById(R.id.load_tv);
        mLoadImg = (ImageView) mView.findViewById(R.id.loadImg);
        mLoadLayout.setVisibility(View.GONE);

        mLoadDataTipsLayout = (RelativeLayout) mView.findViewById(R.id.load_data_tips_layout);
        imgLoadTip = (ImageView) mView.findViewById(R.id.img_tip);
        tvLoadTip = (TextView) mView.findViewById(R.id.tv_tip);
        tvReload = (TextView) mView.findViewById(R.id.tv_reload);
        mLoadDataTipsLayout.setVisibility(View.GONE);

        // Grid tap handler: in edit mode it toggles the tapped item and mirrors the change into
        // HSApplication's operation set; otherwise it opens the file according to its extension.
        adapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = mGridView.getChildAdapterPosition(view);
                // getChildAdapterPosition returns -1 (NO_POSITION) for a view that is no longer
                // bound, such as one being removed, so there is no item to act on.
                if (position == -1) {
                    return;
                }
                // The adapter list includes header rows, so adapter positions index it directly;
                // headers are filtered out through getHeaderPositionList before any item is read.
                List<HSFileItemForOperation> itemList = adapter.getItemList();

                setEdit(true);
                if (!isEdit) { // 进入预览界面
                    HSFileItem file = null;
                    if (mViewMode == HSFileManager.ViewMode.LISTVIEW) {
                        file = mData.getFileItems().get(position).getFileItem();
                    } else {
                        if (adapter.getHeaderPositionList().contains(position)) {
                            return;
                        }
                        file = adapter.getItemList().get(position).getFileItem();
                    }
                    String fileExtension = file.getExtraName();
                    // Images open in HSImageDetailActivity: the full image path list goes to
                    // HSApplication, and position is turned from an adapter index into an index
                    // within that list. Example: if the tapped path is the third image, position
                    // becomes 2.
                    if (HSTypeResource.get().isImageFile(fileExtension)) {
                        List<String> pathList = getImages();
                        HSApplication.getInstance().setPathLists(pathList);
                        for (int i = 0; i < pathList.size(); i++) {
                            if (pathList.get(i).equals(file.getFilePath())) {
                                position = i;
                                break;
                            }
                        }
                        Intent intent = new Intent(mContext, HSImageDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("position", position);
                        bundle.putInt("device", R.string.local);
                        intent.putExtras(bundle);
                        // clickTime is updated only when a launch actually happens, so a rejected
                        // double tap does not push the window forward.
                        if (!ToolUtils.isFastDoubleClick(clickTime)) {
                            ImageView sharedImage = (ImageView) view.findViewById(R.id.iv_image);
                            //获取当前列表显示的drawable
                            Drawable sharedDrawable = sharedImage.getDrawable();
                            // The thumbnail currently on screen is handed to ShareImageHolder
                            // before the detail screen starts.
                            ShareImageHolder.getSharedImageHolder().setSharedDrawable(sharedDrawable);
                            // Letv devices and API 21 get a plain startActivityForResult; every
                            // other device gets a shared-element transition on the "shared_image"
                            // view, with request code 1212.
                            if (Build.BRAND.equals("Letv") || Build.VERSION.SDK_INT == 21) {
                                mContext.startActivityForResult(intent, HSImageDetailActivity.IMG_DETAIL);
                            } else {
                                ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(mContext, sharedImage, "shared_image");
                                ActivityCompat.startActivityForResult(mContext, intent, 1212, activityOptionsCompat.toBundle());
                            }
                            clickTime = System.currentTimeMillis();
                        }
                        return;
                    } else if (HSTypeResource.get().isAudioFile(fileExtension)) {
                        // There is no break, so the last matching path sets position; if nothing
                        // matches, position keeps the adapter index. The video branch below works
                        // the same way.
                        List<HSFileItem> pathList = getAudio();
                        HSApplication.getInstance().setFileItemList(pathList);
                        for (int i = 0; i < pathList.size(); i++) {
                            if (pathList.get(i).getFilePath().equals(file.getFilePath())) {
                                position = i;
                            }
                        }
                        Intent intent = new Intent(mContext, HSIJKAudioPlayerActivity.class);
                        intent.putExtra("count", pathList.size());
                        intent.putExtra("position", position);
                        activity.startActivity(intent);
                    } else if (HSTypeResource.get().isVideoFile(fileExtension)) {
                        List<HSFileItem> pathList = getVideo();
                        HSApplication.getInstance().setFileItemList(pathList);
                        for (int i = 0; i < pathList.size(); i++) {
                            if (pathList.get(i).getFilePath().equals(file.getFilePath())) {
                                position = i;
                            }
                        }

                        Intent intent = new Intent(mContext, HSAPlayerActivity.class);
                        intent.putExtra("count", pathList.size());
                        intent.putExtra("position", position);
                        intent.putExtra("device", R.string.local);
                        activity.startActivity(intent);

                    } else if (HSTypeResource.get().isDocFile(fileExtension)) {

                        String path = file.getFilePath();
                        // A document the process cannot read gets an error toast, and no intent is
                        // built for it.
                        if (!new File(path).canRead()) {
                            Toast.makeText(mContext, mContext.getString(R.string.open_file_fail), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Intent fileIntent;

                        // Text files over 52428800 bytes (50 × 1024 × 1024) are refused with a
                        // tip; other documents go to whatever app handles the intent from
                        // HSFileUtil.openFile.
                        if (fileExtension.equals("txt") && file.getFileSize() > 52428800L) {
                            Toast.makeText(mContext, mContext.getString(R.string.cloud_file_not_open_tip), Toast.LENGTH_SHORT).show();
                        } else {
                            fileIntent = HSFileUtil.openFile(mContext, path, true);
                            // startActivity throws when no installed app can handle the intent;
                            // the catch turns that into a toast instead of a crash.
                            try {
                                mContext.startActivity(fileIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(mContext, mContext.getString(R.string.no_app_to_open_file), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else if ("qsv".equals(fileExtension)) {
                        // 使用dialog选择进行播放
                        IQiYiUtil.showInvokeIQiYiDialog(mContext, file.getFilePath(), null, R.string.local);
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.nonsupport_file_open), Toast.LENGTH_SHORT).show();
                    }
                } else {


                    if (mViewMode == HSFileManager.ViewMode.LISTVIEW) { //如果是List模式的话
                        HSFileItem hsFile = mData.getFileItems().get(position).getFileItem();
                        hsFile.setSelected(!hsFile.isSelected());
                        mFileAdapter.notifyDataSetChanged();
                        if (hsFile.isSelected()) {
                            // The operation set stores the HSFileItemForOperation wrapper, while
                            // the selected flag lives on the inner HSFileItem; both are updated
                            // together so they stay in agreement.
                            HSApplication.getInstance().addFileItem(mData.getFileItems().get(position));
                        } else {
                            HSApplication.getInstance().removeFileItem(mData.getFileItems().get(position));
                        }

                    } else if (mViewMode == HSFileManager.ViewMode.GRIDVIEW) {
                        if (adapter.getHeaderPositionList().contains(position)) {
                            return;
                        }
                        HSFileItem hsFile = adapter.getItemList().get(position).getFileItem();

                        // Feedback cap: the limit is 4 minus the pictures already in the feed
                        // list. Example: with 1 in the feed list the limit is 3, so once 3 are
                        // selected, tapping a selected item deselects it and tapping an unselected
                        // one only shows the toast.
                        if ((HSLocalBaseFileBrowser.this.fromState == 1 && HSApplication.getInstance().getmDataForOperation().getFileItems().size() >= (4 - FeedbackPictureManager.getFeedList().size()))) {
                            adapter.setItemEnable(false);
                            if (hsFile.isSelected()) {
                                hsFile.setSelected(false);
                                adapter.notifySingleItemChanged(position);
                                HSApplication.getInstance().removeFileItem(itemList.get(position));
                            } else {
                                showFeedBackToast();
                            }
                        } else {
                            hsFile.setSelected(!hsFile.isSelected());
                            adapter.notifySingleItemChanged(position);
                            if (hsFile.isSelected()) {
                                HSApplication.getInstance().addFileItem(itemList.get(position));
                            } else {
                                HSApplication.getInstance().removeFileItem(itemList.get(position));
                            }
                        }

                    }
                    // Reported after every toggle so the host's count shows the size of the
                    // operation set, not the number of toggles.
                    callBackViewChange.SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());
                }
            }
        });

        // A long press marks where a drag-select starts and then toggles the pressed item just as
        // a tap in edit mode does. touchListener is created further down in initView, and this
        // callback only runs on a later user event.
        adapter.setLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                int position = mGridView.getChildAdapterPosition(view);
                List<HSFileItemForOperation> itemList = adapter.getItemList();
                setEdit(true);
                touchListener.setStartSelectPosition(position);
                if (mViewMode == HSFileManager.ViewMode.LISTVIEW) {
                    HSFileItem hsFile = mData.getFileItems().get(position).getFileItem();
                    hsFile.setSelected(!hsFile.isSelected());
                    mFileAdapter.notifyDataSetChanged();
                    if (hsFile.isSelected()) {
                        HSApplication.getInstance().addFileItem(mData.getFileItems().get(position));
                    } else {
                        HSApplication.getInstance().removeFileItem(mData.getFileItems().get(position));
                    }
                } else if (mViewMode == HSFileManager.ViewMode.GRIDVIEW) {
                    if (adapter.getHeaderPositionList().contains(position)) {
                        return true;
                    }
                    HSFileItem hsFile = itemList.get(position).getFileItem();
                    if ((HSLocalBaseFileBrowser.this.fromState == 1 && HSApplication.getInstance().getmDataForOperation().getFileItems().size() >= (4 - FeedbackPictureManager.getFeedList().size()))) {
                        adapter.setItemEnable(false);
                        if (hsFile.isSelected()) {
                            hsFile.setSelected(false);
                            adapter.notifySingleItemChanged(position);
                            HSApplication.getInstance().removeFileItem(itemList.get(position));
                        } else {
                            showFeedBackToast();
                        }
                    } else {
                        hsFile.setSelected(!hsFile.isSelected());
                        adapter.notifySingleItemChanged(position);
                        if (hsFile.isSelected()) {
                            HSApplication.getInstance().addFileItem(itemList.get(position));
                        } else {
                            HSApplication.getInstance().removeFileItem(itemList.get(position));
                        }
                    }
                }
                callBackViewChange.SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());
                // Returning true consumes the long press, so the click listener does not fire as
                // well and toggle the item a second time.
                return true;
            }
        });

        // Returns false every time, so the events still reach the click and long-click listeners
        // and the RecyclerView's own scrolling; it only records gesture state.
        adapter.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // getActionMasked removes the pointer-index bits, so multi-touch events still
                // match the plain action constants.
                final int action = MotionEventCompat.getActionMasked(event);
                int position = mGridView.getChildAdapterPosition(v);
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        if (isEdit) {
                            downX = event.getX();
                            downY = event.getY();
                            bScroll = true;
                        }
                        hasToast = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        // 抬手，不拖动
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (!isEdit) {
                            // 编辑模式才能拖动
                            break;
                        }
                        boolean right = (event.getX() - downX) > 0;

                        float moveX = Math.abs(event.getX() - downX);
                        float moveY = Math.abs(event.getY() - downY);
                        if (moveY == 0 && moveX == 0) {
                            break;
                        }
                        // A move counts as a scroll when the vertical distance is at least 0.5 px
                        // and the horizontal distance at most 10 px. Example: dx 3, dy 8 is a
                        // scroll; dx 15, dy 2 is a drag-select.
                        bScroll = moveY >= 0.5 && moveX <= 10;

                        if (!bScroll) {
                            // For a horizontal drag the start moves one item against the drag
                            // direction. Example: dragging right from position 5 sets the start to
                            // 4.
                            touchListener.setStartSelectPosition(right ? position - 1 : position + 1);
                        }
                        break;
                }
                return false;
            }
        });

        // DragSelectTouchListener reports inclusive ranges [start, end] of adapter positions swept
        // by a drag through onSelectChange.
        touchListener = new DragSelectTouchListener();
        mGridView.addOnItemTouchListener(touchListener);
        touchListener.setSelectListener(new DragSelectTouchListener.onSelectListener() {
            @Override
            public void onSelectChange(int start, int end, boolean isSelected) {
                KLog.e("onSelectChange", "start" + start, "end" + end);
                // tempSelectCount is how many items in the range are not yet selected, that is how
                // many the range would add. Example: range 3..6 with item 4 already selected gives
                // 3.
                int tempSelectCount = 0;
                for (int i = start; i <= end; i++) {
                    if (!adapter.getItem(i).getFileItem().isSelected()) {
                        tempSelectCount++;
                    }
                }
                // The branch applies only in feedback mode, and only when applying the whole range
                // would go past the cap of 4 minus the feed list size.
                if (HSLocalBaseFileBrowser.this.fromState == 1 && HSApplication.getInstance().getmDataForOperation().getFileItems().size() + tempSelectCount > (4 - FeedbackPictureManager.getFeedList().size())) {
                    if (!hasToast) {
                        hasToast = true;
                        showFeedBackToast();
                    }

                    KLog.e("Change", "tempSelectCount" + tempSelectCount, "start" + start, "end" + end);
                    int changedCount = 0;
                    // Items are applied one at a time, and the remaining capacity is read again
                    // from HSApplication's operation set on each pass, so the loop stops as soon
                    // as that set reaches the limit and then disables further items.
                    for (int i = start; i <= end; i++) {
                        if ((4 - FeedbackPictureManager.getFeedList().size()) - HSApplication.getInstance().getmDataForOperation().getFileItems().size() <= 0) {
                            adapter.setItemEnable(false);
                            break;
                        }
                        changedCount++;
                        adapter.selectRangeChange(i, i, isSelected);
                    }
                    // The rest of the range, from start + changedCount to end, is then passed in
                    // one call with the same isSelected value.
                    adapter.selectRangeChange(start + changedCount, end, isSelected);
                    callBackViewChange.SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());
                } else {
                    // Under the cap, items are enabled again and the whole range is applied at
                    // once.
                    adapter.setItemEnable(true);
                    adapter.selectRangeChange(start, end, isSelected);
                    callBackViewChange.SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());
                }
            }
        });

    }

    /**
     * isEdit becomes the inverse of all. When the result is true, every item is added to
     * HSApplication's set; otherwise that set is cleared, whatever isSelected is. The grid works
     * on hasHeaderIdList and the list on mData.
     */
    @Override
    public void setAllSelected(boolean all, boolean isSelected) {
        isEdit = !all;
        if (mViewMode == HSFileManager.ViewMode.GRIDVIEW) {
            if (hasHeaderIdList != null && hasHeaderIdList.size() > 0) {
                for (int i = 0; i < hasHeaderIdList.size(); i++) {
                    hasHeaderIdList.get(i).getFileItem().setSelected(isSelected);
                }
                if (isEdit) {
                    HSApplication.getInstance().addAllFileItem(hasHeaderIdList);
                } else {
                    HSApplication.getInstance().clearFileItem();
                }
                adapter.notifyDataSetChanged();
            }
        } else {
            if (mData != null && mData.getFileItems().size() > 0) {
                for (int i = 0; i < mData.getFileItems().size(); i++) {
                    mData.getFileItems().get(i).getFileItem().setSelected(isSelected);
                }
                if (isEdit) {
                    HSApplication.getInstance().addAllFileItem(mData.getFileItems());
                } else {
                    HSApplication.getInstance().clearFileItem();
                }
                mFileAdapter.notifyDataSetChanged();
            }

        }
        callBackViewChange.SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());
    }

    @Override
    public RecyclerView getRecyclerView() {
        return mGridView;
    }


    /**
     * The filter and locale flag are recorded before super.loadData, then the loading view
     * replaces the list and grid until a query callback swaps it out.
     */
    @Override
    protected void loadData(File gotoDir, HSFileManager.FileTypeFilter fileTypeFilter) {
        mfileTypeFilter = fileTypeFilter;
        isChinese = mContext.getResources().getConfiguration().locale.getCountry().equals("CN");

        super.loadData(gotoDir, fileTypeFilter);
        loadStart();
    }


    /**
     * Hides the list, grid and tips and plays the loading GIF through Glide's asGif, with the
     * source image kept in the disk cache.
     */
    public void loadStart() {

        load = true;
        mLoadDataTipsLayout.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        mGridView.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);

        Glide.with(mContext)
                .load(R.mipmap.loading)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(mLoadImg);
    }


    /**
     * setImageResource(0) drops the GIF from mLoadImg; this only hides the loading and tip views,
     * so the caller must make the list or grid visible itself.
     */
    public void loadFinish() {

        load = false;
        mLoadImg.setImageResource(0);
        imgLoadTip.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.GONE);
        tvLoadTip.setVisibility(View.GONE);
    }


    /**
     * Failure state: the tip shows the fail image and text, and the reload link stays hidden.
     */
    private void loadDataFail() {
        mListView.setVisibility(View.GONE);
        mGridView.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.GONE);
        mLoadDataTipsLayout.setVisibility(View.VISIBLE);
        imgLoadTip.setVisibility(View.VISIBLE);
        imgLoadTip.setImageResource(R.mipmap.load_fail);
        tvLoadTip.setVisibility(View.VISIBLE);
        tvLoadTip.setText(mContext.getString(R.string.load_data_fail));
        tvReload.setVisibility(View.GONE);
    }

    private void loadNoData() {
        load = false;
        try {
            // Every host gets the empty-state view. Only an HSLocalFileActivity host also gets its
            // edit button disabled.
            Activity baseActivity = mContext;
            // A missing or finishing host means there is no screen to update, so the method
            // returns without changing any view; any exception below is caught and printed.
            if (baseActivity == null || baseActivity.isFinishing())
                return;


            mListView.setVisibility(View.GONE);
            mGridView.setVisibility(View.GONE);
            mLoadLayout.setVisibility(View.GONE);
            mLoadDataTipsLayout.setVisibility(View.VISIBLE);
            imgLoadTip.setVisibility(View.VISIBLE);
            imgLoadTip.setImageResource(R.mipmap.load_no_data);
            tvLoadTip.setVisibility(View.VISIBLE);
            tvLoadTip.setText(mContext.getString(R.string.load_no_data));
            tvReload.setVisibility(View.GONE);

            if (baseActivity instanceof HSLocalFileActivity) {
                ((HSLocalFileActivity) baseActivity).edit.setEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Pushes the new edit state into the adapter for the current mode. In list mode it picks the
     * same set that getActualDataSet returns, so adapter rows and click positions index the same
     * data.
     */
    @Override
    public void setEdit(boolean isEdit){

        this.isEdit = isEdit;
        if(mViewMode == HSFileManager.ViewMode.GRIDVIEW){
            adapter.refresh(hasHeaderIdList,this.isEdit);
        }else{
            if(isIqiyiVideoShowing){
                mFileAdapter.refresh(mData.getFileItems(),this.isEdit);
            }else{
                mFileAdapter.refresh(totalData.getFileItems(),this.isEdit);
            }
        }


    }

    @Override
    public Boolean getEdit(){
        return isEdit;
    }

    /**
     * ListView tap handler: toggles selection in place. In list mode it ignores directories and
     * indexes getActualDataSet; in grid mode it indexes hasHeaderIdList.
     */
    protected class FileItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

            // This first item is read from the adapter, but both branches below replace it from
            // the backing set before using it.
            HSFileItemForOperation hsFileItemForOperation = (HSFileItemForOperation) mFileAdapter.getItem(position);
            HSFileItem hsFile = hsFileItemForOperation.getFileItem();
            if (mViewMode == HSFileManager.ViewMode.LISTVIEW) { //如果是List模式的话
                setEdit(true);
                hsFile = getActualDataSet().getFileItems().get(position).getFileItem();
                if(hsFile.isDirectory()){
                    return;
                }
                hsFile.setSelected(!hsFile.isSelected());
                mFileAdapter.notifyDataSetChanged();
                if (hsFile.isSelected()) {
                    HSApplication.getInstance().addFileItem(getActualDataSet().getFileItems().get(position));
                } else {
                    HSApplication.getInstance().removeFileItem(getActualDataSet().getFileItems().get(position));
                }

            } else if (mViewMode == HSFileManager.ViewMode.GRIDVIEW) {
                hsFile = hasHeaderIdList.get(position).getFileItem();
                hsFile.setSelected(!hsFile.isSelected());
                adapter.notifySingleItemChanged(position);
                if (hsFile.isSelected()) {
                    HSApplication.getInstance().addFileItem(hasHeaderIdList.get(position));
                } else {
                    HSApplication.getInstance().removeFileItem(hasHeaderIdList.get(position));
                }

            }
            callBackViewChange.SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());
        }


    }

    /**
     * ListView长按事件.
     */

    protected class FileItemLongClickListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position,
                                       long l) {
            // In list mode, while the iqiyi list is not open, a row whose name equals the
            // iqiyi_video string, which is the synthetic folder from addIQiYiDir, consumes the
            // long press without being selected.
            if(mViewMode == HSFileManager.ViewMode.LISTVIEW){
                HSFileItem hsFile = totalData.getFileItems().get(position).getFileItem();
                if (!isIqiyiVideoShowing && mContext.getString(R.string.iqiyi_video).equals(hsFile.getFileName())) {
                    return true;
                }
            }

            setEdit(true);
            HSFileItem hsFile = null;
            if (mViewMode == HSFileManager.ViewMode.LISTVIEW) { //如果是List模式的话
                hsFile = getActualDataSet().getFileItems().get(position).getFileItem();
                hsFile.setSelected(!hsFile.isSelected());
                mFileAdapter.notifyDataSetChanged();
                if (hsFile.isSelected()) {
                    HSApplication.getInstance().addFileItem(getActualDataSet().getFileItems().get(position));
                } else {
                    HSApplication.getInstance().removeFileItem(getActualDataSet().getFileItems().get(position));
                }

            } else if (mViewMode == HSFileManager.ViewMode.GRIDVIEW) {
                hsFile = hasHeaderIdList.get(position).getFileItem();
                hsFile.setSelected(!hsFile.isSelected());
                adapter.notifySingleItemChanged(position);
                if (hsFile.isSelected()) {
                    HSApplication.getInstance().addFileItem(hasHeaderIdList.get(position));
                } else {
                    HSApplication.getInstance().removeFileItem(hasHeaderIdList.get(position));
                }

            }
            callBackViewChange.SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());
            return true;
        }
    }

    @Override
    public void goBack() { //从爱奇艺视频列表返回
        if (isIqiyiVideoShowing) {
            mData = temp;
            isIqiyiVideoShowing = false;
            refreshListAdapter();
        }
    }

    @Override
    public boolean isRoot() {
        // Only the iqiyi video list counts as a level below root.
        return !isIqiyiVideoShowing;
    }

    /**
     * Inside the iqiyi list, mData itself is used. Otherwise totalData is emptied and refilled
     * from mData, so it holds the same items in the same order, including after queryMatched sorts
     * mData.
     */
    private HSFileItemSet generateTotalData() {
        if (isIqiyiVideoShowing) {
            return mData;
        }
        totalData.clearData(totalData.getFileItems());

        totalData.addAllFile(mData.getFileItems());

        return totalData;
    }

    @Override
    protected void refreshListAdapter() {
        KLog.e("zyq", "HsLocalBaseFileBrowser refreshListAdapter");

        // Consumes isInDeleting and skips this one refresh, for the VIDEO filter only.
        if (mfileTypeFilter == HSFileManager.FileTypeFilter.VIDEO && isInDeleting) {
            isInDeleting = false;
            return;
        }
        HSFileItemSet data = generateTotalData();
        if (data.getFileItems().size() == 0) {
            loadNoData();
        } else {
            // The file count comes from mData, while the rows come from the set generateTotalData
            // returns.
            callBackViewChange.setFileCount((mData.getFileItems().size()));
            mFileAdapter.refresh(data.getFileItems(), false);
            mListView.setVisibility(View.VISIBLE);
            mGridView.setVisibility(View.GONE);
            loadFinish();
        }
    }

    @Override
    protected void refreshGridAdapter() {
        // Emptiness is judged by mData, although the grid is filled from hasHeaderIdList.
        if (mData.getFileItems().size() == 0) {
            loadNoData();
        } else {
            adapter.refresh(hasHeaderIdList, false);
            mGridView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            loadFinish();
        }

    }

    @Override
    public void queryFailed(boolean failed) {
        loadDataFail();
    }

    @Override
    public int getDataCount() {
        return mData.getFileItems().size();
    }

    @Override
    public void resetDataRefresh() {

    }

    @Override
    public void queryMatched() {
        queryMatchedCount++;
        // The video flag on the list adapter is set before the null check, so it is set even when
        // no data has arrived yet.
        if (mfileTypeFilter == HSFileManager.FileTypeFilter.VIDEO) {
            mFileAdapter.setIsInVideoList(true);
        }
        if (mData == null) {
            return;
        }

        callBackViewChange.setFileCount((mData.getFileItems().size()));
        if (mViewMode == HSFileManager.ViewMode.GRIDVIEW) {
            // refreshData from HSFileBrowser is called before the adapter refresh that reads
            // hasHeaderIdList.
            refreshData();
            mGridView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            adapter.refresh(hasHeaderIdList, false);
            loadFinish();
        } else {
            mGridView.setVisibility(View.GONE);
            // mData is sorted in place with HSFileComparatorByTime; generateTotalData then copies
            // that order into totalData, which list clicks index.
            Collections.sort(mData.getFileItems(), new HSFileComparatorByTime());
            KLog.e("zyq", "queryMatched");

            mListView.setVisibility(View.VISIBLE);
            loadFinish();
            mFileAdapter.refresh(generateTotalData().getFileItems(), false);

        }
    }

    /**
     * Set that list-mode positions index: mData inside the iqiyi list, totalData otherwise.
     */
    private HSFileItemSet getActualDataSet() {
        if (isIqiyiVideoShowing) {
            return mData;
        }
        return totalData;
    }

    /**
     * Starts an IQIYI-filtered query into iqiyiSet with this browser as the update listener, so
     * its results come back through the same callbacks as the main query.
     */
    private void loadIqiyiData(File file) {
        HSFileManager hsFileManager = new HSFileManager(mContext, iqiyiSet);
        hsFileManager.setmOnFileSetUpdated(this);
        hsFileManager.query(file.getAbsolutePath(), HSFileManager.FileTypeFilter.IQIYI);
    }

    private boolean ifNeedShowIQiYiFolder() {
        if (mfileTypeFilter != HSFileManager.FileTypeFilter.VIDEO) {
            return false;
        }

        return false;
    }

    /**
     * Prepends a synthetic directory row named by R.string.iqiyi_video, with path "fake" and
     * extension "iqiyifolder". It is added only when iqiyiSet is non-empty, the filter is VIDEO
     * and the list is not null.
     */
    private void addIQiYiDir(List<HSFileItemForOperation> list) {
        if (iqiyiSet.getFileItems().size() == 0) {
            return;
        }
        if (mfileTypeFilter != HSFileManager.FileTypeFilter.VIDEO) {
            return;
        }

        if ((list != null) && (mfileTypeFilter == HSFileManager.FileTypeFilter.VIDEO)) {
            HSFileItemForOperation tempItem = new HSFileItemForOperation();
            HSFileItem file = new HSFileItem();
            file.setFileName(mContext.getString(R.string.iqiyi_video));
            file.setDirectory(true);
            file.setFile_attr(1);
            file.setFilePath("fake");
            file.setExtraName("iqiyifolder");
            tempItem.setFileItem(file);
            list.add(0, tempItem);
        }
    }


    /**
     * The tip string is formatted with the fixed number 4, the same total cap used by the
     * selection checks.
     */
    private void showFeedBackToast() {
        ToastUtil.showShortToast(String.format(mContext.getString(R.string.feedback_picture_check_fail_tip2), 4));
    }
}
