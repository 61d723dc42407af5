package com.jalvora.histor.ui.filebrowser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.StorageBean;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.filesmodel.HSTypeResource;
import com.jalvora.histor.h100.Cache.CacheData;
import com.jalvora.histor.h100.Cache.CacheDataManager;
import com.jalvora.histor.interfaces.AllIView;
import com.jalvora.histor.transferlist.onlinedecompress.DecompressManager;
import com.jalvora.histor.ui.activities.HSImageDetailActivity;
import com.jalvora.histor.ui.adapters.HSDownloadedAdapter;
import com.jalvora.histor.ui.audio.HSIJKAudioPlayerActivity;
import com.jalvora.histor.ui.core.common.FileComparator;
import com.jalvora.histor.ui.video.HSAPlayerActivity;
import com.jalvora.histor.ui.view.PathHorizontalLayout;
import com.jalvora.histor.ui.viewholder.ShareImageHolder;
import com.jalvora.histor.utils.HSFileUtil;
import com.jalvora.histor.utils.IQiYiUtil;
import com.jalvora.histor.utils.StoreageHelper;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * mData, mFileAdapter, mPhoneAllFileGridAdapter, mInflater, mView, isEdit, mViewMode, mSortMode,
 * callBackViewChange and fileNavi come from HSFileBrowser. The Context passed in must be an
 * Activity that also implements AllIView, or the constructor's casts throw.
 */
public class HSAllFileBrowser extends HSFileBrowser {

    private static final String TAG = "HSAllFileBrowser";
    /**
     * Folder whose listing is shown. isRoot, queryMatched and loadNoData compare it to other paths
     * as exact strings, so a trailing separator makes two paths to the same folder differ.
     */
    private String currentPath = "";
    /**
     * Top of the current volume: the picked storage root, HSApplication.SD, or the offline or
     * temporary folder. goBack uses it to decide when to show the all title, and isRoot uses it to
     * detect the top.
     */
    private String rootPath = "";
    /**
     * Time of the last image launch from the list. ToolUtils.isFastDoubleClick compares against it
     * to drop quick repeated taps.
     */
    private long clickTime;
    private RecyclerView mGridView;
    /**
     * Static, so it is shared by every instance. When true, the browser shows only the downloads
     * folder (or the temporary folder with fromTaskGlance), hides the path bar and sorts newest
     * first.
     */
    public static boolean OFFLINE_SPACE = false;
    /**
     * Set after the first load in onResume, so later resumes keep the folder the user is in
     * instead of jumping back to the root.
     */
    private boolean onResume= false;
    /**
     * The same Activity as mContext; both come from the constructor argument.
     */
    private Activity activity = null;

    private Activity mContext;

    private ListView mListView;
    private boolean isSelect = false;
    /**
     * Volumes from StoreageHelper, read once in the constructor and indexed by the chooser row
     * position.
     */
    private List<StorageBean> mStorageList;
    private ListView mStorageListView;
    private RelativeLayout mLoadLayout;
    private TextView mLoadTv;
    private ImageView mLoadImg;
    /**
     * Tip layout shared by the empty and failure screens; imgLoadTip, tvLoadTip and tvReload sit
     * inside it.
     */
    private RelativeLayout mLoadDataTipsLayout;
    private ImageView imgLoadTip;
    private TextView tvLoadTip;
    private TextView tvReload;
    /**
     * The host activity seen as AllIView; its noDisplayed is called whenever a folder is empty or
     * fails to load.
     */
    private AllIView allIView;

    /**
     * Touch-down point in a grid cell, recorded only in edit mode, to measure how far a later move
     * goes.
     */
    private float downX = 0;
    private float downY = 0;
    /**
     * False when the last move counted as a sideways selection drag rather than a scroll.
     */
    private boolean bScroll = true;
    /**
     * Assigned near the end of initView. The grid long-click and touch listeners read it only when
     * events arrive, which is after construction.
     */
    private DragSelectTouchListener touchListener;

    /**
     * True from loadStart until loadFinish or loadNoData.
     */
    private Boolean load = false;

    /**
     * Counts back presses at a volume root when an external card exists. isRoot raises it and
     * goBack lowers it, so the storage chooser can show before root is reported. A volume pick and
     * any list tap reset it to 0.
     */
    private int backCount = 0;
    private PathHorizontalLayout mPathLayout;
    // true when opened from the task page
    private boolean fromTaskGlance = false;
    // 当前从哪点击进入的播放页 再返回时重回这个位置
    private int selectItemPosition = -1;
    // scroll the list to selectItemPosition after the next load
    private boolean needScrollToSelPos;

    /**
     * Set once a volume has been picked from the chooser. Before that, isRoot adds two per call at
     * the root; afterwards it adds one.
     */
    private boolean isFirstIn = false;

    /**
     * mStorageList is read before initView because the storage adapter built there reports its
     * size from it. mViewMode and mSortMode are set only after initView returns.
     */
    public HSAllFileBrowser(Context context) {
        super(context);
        mContext = (Activity) context;
        activity = (Activity) context;
        allIView = (AllIView) context;
        mStorageList = StoreageHelper.getStorageData(activity);
        initView();
        mViewMode = HSFileManager.ViewMode.LISTVIEW;
        mSortMode = HSFileManager.SortMode.SORT_TYPE_BY_NAME_UP;
        // In offline mode the time-descending sort replaces the default name order.
        if (OFFLINE_SPACE) {
            mSortMode = HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN_ONLY;  //时间倒排
        }
    }
    /**
     * Only stores the path; it takes effect at the next load, such as resetDataRefresh.
     */
    public void setCurrentPath(String currentPath) {
        this.currentPath = currentPath;
    }

    /**
     * Inflates the layout and wires the storage chooser and the ListView with click and long-click
     * listeners. It also sets up a RecyclerView grid with click, long-click, touch and drag-select
     * listeners. The loading and tip layouts start hidden.
     */
    private void initView() {
        mView = mInflater.inflate(R.layout.music_file_browser_with_recycler_view, null);
        mStorageListView = (ListView) mView.findViewById(R.id.external_storage_list);
        mPathLayout = (PathHorizontalLayout) mView.findViewById(R.id.path_layout);
        // The path bar is hidden in offline mode; later code still sets its path.
        if (OFFLINE_SPACE) {
            mPathLayout.setVisibility(View.GONE);
        }
        mListView = (ListView) mView.findViewById(R.id.lv_image_list);
        mGridView = (RecyclerView) mView.findViewById(R.id.sghGridView);
        mStorageListView.setAdapter(new LocalStorageAdapter());
        mStorageListView.setOnItemClickListener(storageOnItemClick);
        mListView.setOnItemClickListener(new FileItemClickListener());
        mListView.setOnItemLongClickListener(new FileItemLongClickListener());
        mListView.setAdapter(mFileAdapter);
        // Four cells per grid row.
        GridLayoutManager manager = new GridLayoutManager(mContext, 4);
        mGridView.setLayoutManager(manager);
        mGridView.setAdapter(mPhoneAllFileGridAdapter);
        mLoadLayout = (RelativeLayout) mView.findViewById(R.id.load_layout);
        mLoadTv = (TextView) mView.findViewById(R.id.load_tv);
        mLoadImg = (ImageView) mView.findViewById(R.id.load_img);
        mLoadLayout.setVisibility(View.GONE);
        mLoadDataTipsLayout = (RelativeLayout) mView.findViewById(R.id.file_recycler_tips_layout);
        imgLoadTip = (ImageView) mView.findViewById(R.id.img_load_tip);
        tvLoadTip = (TextView) mView.findViewById(R.id.tv_load_tip);
        tvReload = (TextView) mView.findViewById(R.id.tv_reload);
        mLoadDataTipsLayout.setVisibility(View.GONE);
        // Grid tap. Outside edit mode it opens the file or enters the folder. In edit mode it
        // toggles the entry's selection and mirrors it in HSApplication's shared operation list.
        mPhoneAllFileGridAdapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter position indexes mData directly, because the grid adapter is
                // refreshed with mData itself.
                int position = mGridView.getChildAdapterPosition(v);
                if (!isEdit) {
                    HSFileItem fileItem = mData.getFileItems().get(position).getFileItem();
                    String upperExtraName = fileItem.getExtraName();
                    if (!fileItem.isDirectory()) {
                        if (HSTypeResource.get().isImageFile(upperExtraName)) {
                            // Collects every image path in folder order so the viewer can page
                            // through the folder, then remaps the tapped index from the full
                            // listing to this image-only list. For example, entries [a.jpg, b.txt,
                            // c.jpg] with c.jpg tapped at 2 give paths [a.jpg, c.jpg] and position
                            // 1.
                            List<String> pathLists = new ArrayList<String>();
                            for (int i = 0; i < mData.getFileItems().size(); i++) {
                                HSFileItem fileItem1 = mData.getFileItems().get(i).getFileItem();
                                if (HSTypeResource.get().isImageFile(fileItem1.getExtraName())) {
                                    pathLists.add(fileItem1.getFilePath());
                                }
                            }
                            HSApplication.getInstance().setPathLists(pathLists);
                            // The scan keeps the last path equal to the tapped one.
                            for (int i = 0; i < pathLists.size(); i++) {
                                if (pathLists.get(i).equals(fileItem.getFilePath())) {
                                    position = i;
                                }
                            }
                            Intent intent = new Intent(mContext, HSImageDetailActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("position", position);
                            // The viewer receives the resource id of the local label, not its
                            // text.
                            bundle.putInt("device", R.string.local);
                            intent.putExtras(bundle);
                            // Started for a result with IMG_DETAIL through the host activity.
                            activity.startActivityForResult(intent, HSImageDetailActivity.IMG_DETAIL);
                        } else if (HSTypeResource.get().isAudioFile(upperExtraName)) {
                            // Same remapping for audio: the player gets the filtered list through
                            // HSApplication, plus its size and the tapped entry's index within it.
                            List<HSFileItem> fileItemList = new ArrayList<HSFileItem>();
                            HSApplication.getInstance().setFileItemList(fileItemList);
                            for (int i = 0; i < mData.getFileItems().size(); i++) {
                                HSFileItem fileItem1 = mData.getFileItems().get(i).getFileItem();
                                if (HSTypeResource.get().isAudioFile(fileItem1.getExtraName())) {
                                    fileItemList.add(fileItem1);
                                }
                            }
                            HSApplication.getInstance().setFileItemList(fileItemList);
                            for (int i = 0; i < fileItemList.size(); i++) {
                                if (fileItemList.get(i).getFilePath().equals(fileItem.getFilePath())) {
                                    position = i;
                                }
                            }
                            Intent intent = new Intent(mContext, HSIJKAudioPlayerActivity.class);
                            intent.putExtra("count", fileItemList.size());
                            intent.putExtra("position", position);
                            mContext.startActivity(intent);
                        } else if (HSTypeResource.get().isVideoFile(upperExtraName)) {
                            // Same remapping for video. The player receives the count, the index
                            // and the local label id.
                            List<HSFileItem> tempFileList = new ArrayList<HSFileItem>();
                            HSApplication.getInstance().setFileItemList(tempFileList);
                            for (int i = 0; i < mData.getFileItems().size(); i++) {
                                HSFileItem fileItem1 = mData.getFileItems().get(i).getFileItem();
                                if (HSTypeResource.get().isVideoFile(fileItem1.getExtraName())) {
                                    tempFileList.add(mData.getFileItems().get(i).getFileItem());
                                }
                            }
                            HSApplication.getInstance().setFileItemList(tempFileList);
                            for (int i = 0; i < tempFileList.size(); i++) {
                                if (tempFileList.get(i).getFilePath().equals(fileItem.getFilePath())) {
                                    position = i;
                                }
                            }
                            Intent intent = new Intent(mContext, HSAPlayerActivity.class);
                            intent.putExtra("count", tempFileList.size());
                            intent.putExtra("position", position);
                            intent.putExtra("device", R.string.local);
                            mContext.startActivity(intent);
                        } else if (HSTypeResource.get().isDocFile(upperExtraName)) {
                            // txt files over 50 MB are not opened
                            if(upperExtraName.equals("txt") && fileItem.getFileSize() > 50 * 1024 * 1024)
                            {
                                Toast.makeText(mContext,mContext.getString(R.string.cloud_file_not_open_tip),Toast.LENGTH_SHORT).show();
                            }
                            else {
                                // openFile builds an intent for the path. startActivity throws
                                // when no app can handle it, and the catch turns that into a
                                // toast.
                                Intent intent = HSFileUtil.openFile(mContext, fileItem.getFilePath(), true);
                                try {
                                    mContext.startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(mContext, mContext.getString(R.string.no_app_to_open_file), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            Toast.makeText(activity, mContext.getString(R.string.nonsupport_file_open), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Entering a folder from the grid updates the title, path bar and
                        // navigation, then reloads. Unlike the list path, it pushes nothing onto
                        // CacheDataManager's stack.
                        callBackViewChange.setTitle(fileItem.getFileName());
                        currentPath = fileItem.getFilePath();
                        mPathLayout.setFilePath(currentPath);
                        if (fileNavi != null) {
                            fileNavi.setNaviPath();
                        }
                        loadData(new File(currentPath), HSFileManager.FileTypeFilter.ALL);

                    }
                } else {
                    HSFileItem fileItem = mData.getFileItems().get(position).getFileItem();

                    // Selection state lives on the HSFileItem itself. The adapter refresh redraws
                    // it, and HSApplication's operation list holds the wrapper for bulk actions.
                    fileItem.setSelected(!fileItem.isSelected());
                    if (mViewMode == HSFileManager.ViewMode.LISTVIEW) {
                        mFileAdapter.refresh(mData.getFileItems());
                    } else {
                        mPhoneAllFileGridAdapter.notifyDataSetChanged();
                    }
                    if (fileItem.isSelected()) {
                        HSApplication.getInstance().addFileItem(mData.getFileItems().get(position));
                    } else {
                        HSApplication.getInstance().removeFileItem(mData.getFileItems().get(position));
                    }
                    // Reports the size of the shared selection list, not a count taken over this
                    // folder.
                    callBackViewChange.SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());
                }

            }
        });
        // A long press enters edit mode, toggles the pressed cell and anchors drag selection at
        // it.
        mPhoneAllFileGridAdapter.setLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = mGridView.getChildAdapterPosition(v);
                setEdit(true);
                HSFileItem fileItem = mData.getFileItems().get(position).getFileItem();
                fileItem.setSelected(!fileItem.isSelected());
                // Anchors the DragSelectTouchListener range at this cell so a following drag
                // extends from it.
                touchListener.setStartSelectPosition(position);
                if (mViewMode == HSFileManager.ViewMode.LISTVIEW) {
                    mFileAdapter.refresh(mData.getFileItems());
                } else {
                    mPhoneAllFileGridAdapter.notifyDataSetChanged();
                }
                if (fileItem.isSelected()) {
                    HSApplication.getInstance().addFileItem(mData.getFileItems().get(position));
                } else {
                    HSApplication.getInstance().removeFileItem(mData.getFileItems().get(position));
                }
                callBackViewChange.SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());
                return true;
            }
        });
        // In edit mode, a move counts as a selection drag when the vertical change is under 0.5 px
        // or the horizontal change is over 10 px. A drag re-anchors the selection one cell back
        // against its direction. For example, a move from x=100 to x=120 on cell 5 is rightward,
        // so the anchor becomes 4. Returning false lets normal click and long-click handling
        // continue.
        mPhoneAllFileGridAdapter.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = MotionEventCompat.getActionMasked(event);
                int position = mGridView.getChildAdapterPosition(v);
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        if (isEdit) {
                            downX = event.getX();
                            downY = event.getY();
                            bScroll = true;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (isEdit) {
                            boolean isRight = event.getX() - downX > 0 ? true : false;
                            float moveX = Math.abs(event.getX() - downX);
                            float moveY = Math.abs(event.getY() - downY);
                            // No movement since the press, so the event is left alone.
                            if (moveY == 0 && moveX == 0) {
                                return false;
                            }
                            if (moveY < 0.5 || moveX > 10) {
                                bScroll = false;
                            } else {
                                bScroll = true;
                            }
                            if (!bScroll) {
                                if (isRight) {
                                    position = position - 1;
                                } else {
                                    position = position + 1;
                                }
                                touchListener.setStartSelectPosition(position);
                            }
                        }
                        break;
                }
                return false;

            }
        });
        // Drag-select for the grid. onSelectChange applies a start..end range to the adapter and
        // reports the adapter's own selected count, not the shared list's size.
        touchListener = new DragSelectTouchListener();

        mGridView.addOnItemTouchListener(touchListener);
        touchListener.setSelectListener(new DragSelectTouchListener.onSelectListener() {
            @Override
            public void onSelectChange(int start, int end, boolean isSelected) {
                mPhoneAllFileGridAdapter.selectRangeChange(start, end, isSelected);
                callBackViewChange.SendMessageSelectCount(mPhoneAllFileGridAdapter.getSelectedSize());
            }
        });
    }

    @Override
    public int getDataCount() {
        return mData.getFileItems().size();
    }

    /**
     * Picking a volume hides the chooser, resets backCount and marks the first pick. That volume
     * then becomes both the current and the root path before it is loaded.
     */
    private ListView.OnItemClickListener storageOnItemClick = new ListView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            hideStorageView();
            backCount = 0;
            // 选择内外置sd卡从根目录查看
            isFirstIn = true;
            // 当前路径切换内置sd卡 外置sd卡根路径
            currentPath = mStorageList.get(position).getPath();
            rootPath = mStorageList.get(position).getPath();
            setRootPath(rootPath);
            if (fileNavi != null) {
                fileNavi.setNaviPath();
            }
            loadData(new File(rootPath), HSFileManager.FileTypeFilter.ALL);
        }
    };

    /**
     * Hides the lists and tips and shows the animated loading image through Glide. loadFinish
     * clears the image and hides the layout again.
     */
    public void loadStart() {
        load = true;
        mLoadDataTipsLayout.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        mGridView.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);
        // Loads the animated loading resource as a GIF, disk-caching its source data.
        Glide.with(mContext).load(R.mipmap.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mLoadImg);
    }

    public void loadFinish() {
        load = false;
        mLoadImg.setImageResource(0);
        mLoadLayout.setVisibility(View.GONE);
    }

    /**
     * Starts the base load, then shows the spinner. The spinner stays until queryMatched,
     * queryFailed or loadNoData hides the loading layout.
     */
    @Override
    protected void loadData(File file, HSFileManager.FileTypeFilter filter) {
        super.loadData(file, filter);
        loadStart();
    }

    /**
     * Clears the shared selection, then chooses what to show. With an external card present, it
     * shows the storage chooser on every resume. Without one, only the first resume loads the
     * internal SD root. In offline mode, only the first resume loads the downloads or temporary
     * folder, creating it if missing; every offline resume also highlights the last opened row.
     */
    @Override
    public void onResume() {
        HSApplication.getInstance().clearFileItem();
        if (!OFFLINE_SPACE) {
            // A non-empty TFCARD means an external card is present.
            String path = HSApplication.TFCARD;
            if (!path.equals("")) {
                showStorageView();
                onResume = true;
            } else {

                if (!onResume) {
                    rootPath = HSApplication.SD;
                    currentPath = rootPath;
                    mPathLayout.setFilePath(currentPath);
                    if (fileNavi != null) {
                        fileNavi.setNaviPath();
                    }
                    loadData(new File(rootPath), HSFileManager.FileTypeFilter.ALL);
                    onResume = true;
                }
                // Runs on every resume without a card, bringing the list back in place of the
                // chooser.
                hideStorageView();
            }
        } else {
            if (!onResume) {
                // 跳转到这个页面路径赋值
                if (fromTaskGlance) {
                    rootPath = HSApplication.TEMP_PATH;
                } else {
                    rootPath = HSApplication.OFFLINE_SPACE;
                }
                File file = new File(rootPath);
                // mkdirs creates the folder and any missing parents; its boolean result is not
                // checked.
                if (!file.exists()) {
                    file.mkdirs();
                }
                currentPath = rootPath;
                mPathLayout.setFilePath(currentPath);
                if (fileNavi != null) {
                    fileNavi.setNaviPath();
                }
                loadData(new File(rootPath), HSFileManager.FileTypeFilter.ALL);
                onResume = true;
            }
            hideStorageView();
            // Highlights the row the user opened before leaving this page, for example after
            // returning from a player.
            selectItemAnim();
        }
    }

    @Override
    public RecyclerView getRecyclerView() {
        return mGridView;
    }

    /**
     * Rows of the storage chooser, one per StorageBean, each showing used over total space and a
     * usage bar.
     */
    class LocalStorageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mStorageList.size();
        }

        @Override
        public Object getItem(int position) {
            return mStorageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            // Reuses convertView and its tagged holder, so findViewById runs only when a row is
            // first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.device_list_item, parent, false);
                holder.dividerView = view.findViewById(R.id.divider);
                holder.mDeviceIcon = (ImageView) view.findViewById(R.id.device_icon);
                holder.mDeviceName = (TextView) view.findViewById(R.id.device_name);
                holder.mDeviceCapacity = (TextView) view.findViewById(R.id.device_capacity);
                holder.mProgress = (ProgressBar) view.findViewById(R.id.progress);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            StorageBean storage = mStorageList.get(position);
            holder.dividerView.setVisibility(View.GONE);

            // Used space is total minus available. For example, a 64 GB total with 16 GB free
            // shows 48 GB over 64 GB, formatted by formatFromSize.
            String text = HSFileUtil.formatFromSize(
                    storage.getTotalSize() - storage.getAvailableSize()) + "/" + HSFileUtil.formatFromSize(storage.getTotalSize());
            holder.mDeviceCapacity.setText(text);
            // A zero total skips the bar, which avoids dividing by zero.
            if (storage.getTotalSize() != 0) {
                // For example, 48 / 64 = 0.75, times 100 = 75, rounded to a progress of 75.
                float occupyPercent = ((float) (storage.getTotalSize() - storage.getAvailableSize()) / (float) storage.getTotalSize()) * 100;
                holder.mProgress.setProgress(Math.round(occupyPercent));
            }

            // Only the type string out_sd is labelled as the SD card; any other type is shown as
            // internal storage.
            if (mStorageList.get(position).getStorageType().equals("out_sd")) {
                holder.mDeviceName.setText(R.string.sd_card);
                holder.mDeviceIcon.setBackgroundResource(R.mipmap.tf_andro_def);
            } else {
                holder.mDeviceName.setText(R.string.internal_storage);
                holder.mDeviceIcon.setBackgroundResource(R.mipmap.sd_def);
            }
            return view;
        }


    }


    /**
     * Cached child views of one storage row.
     */
    private class ViewHolder {
        TextView mDeviceName;
        TextView mDeviceCapacity;
        View dividerView;
        ProgressBar mProgress;
        ImageView mDeviceIcon;
    }

    /**
     * List tap handler. It opens files only in offline mode; in the other mode a file tap does
     * nothing. Folder taps and edit-mode taps behave the same in both modes.
     */
    private class FileItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Taps at or beyond the entry count are ignored.
            if (position >= mData.getFileItems().size()) {
                return;
            }
            backCount = 0;
            if (!isEdit) {
                HSFileItem fileItem = mData.getFileItems().get(position).getFileItem();
                String upperExtraName = fileItem.getExtraName();
                if (!fileItem.isDirectory()) {
                    if (OFFLINE_SPACE) {
                        if (HSTypeResource.get().isImageFile(upperExtraName)) {
                            List<String> pathLists = new ArrayList<String>();
                            for (int i = 0; i < mData.getFileItems().size(); i++) {
                                HSFileItem fileItem1 = mData.getFileItems().get(i).getFileItem();
                                if (HSTypeResource.get().isImageFile(fileItem1.getExtraName())) {
                                    pathLists.add(fileItem1.getFilePath());
                                }
                            }
                            HSApplication.getInstance().setPathLists(pathLists);
                            int targetPosition = position;
                            for (int i = 0; i < pathLists.size(); i++) {
                                if (pathLists.get(i).equals(fileItem.getFilePath())) {
                                    targetPosition = i;
                                }
                            }
                            Intent intent = new Intent(mContext, HSImageDetailActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("position", targetPosition);
                            bundle.putInt("device", R.string.local);
                            intent.putExtras(bundle);
                            // isFastDoubleClick against the previous launch time filters repeated
                            // taps. The tapped thumbnail's drawable is handed to ShareImageHolder
                            // for the viewer. clickTime and selectItemPosition change only when
                            // the launch actually happens.
                            if (!ToolUtils.isFastDoubleClick(clickTime)) {
                                Drawable imgDrawable = ((ImageView) view.findViewById(R.id.file_image)).getDrawable();
                                ShareImageHolder.getSharedImageHolder().setSharedDrawable(imgDrawable);
                                mContext.startActivityForResult(intent, HSImageDetailActivity.IMG_DETAIL);
                                // Records the list row, not the image-only index, because
                                // selectItemAnim and the scroll after returning work on the list.
                                selectItemPosition = position;
                                clickTime = System.currentTimeMillis();
                            }
                        } else if (HSTypeResource.get().isAudioFile(upperExtraName)) {
                            List<HSFileItem> fileItemList = new ArrayList<HSFileItem>();
                            for (int i = 0; i < mData.getFileItems().size(); i++) {
                                HSFileItem fileItem1 = mData.getFileItems().get(i).getFileItem();
                                if (HSTypeResource.get().isAudioFile(fileItem1.getExtraName())) {
                                    fileItemList.add(fileItem1);
                                }
                            }
                            HSApplication.getInstance().setFileItemList(fileItemList);
                            int targetPosition = position;
                            for (int i = 0; i < fileItemList.size(); i++) {
                                if (fileItemList.get(i).getFilePath().equals(fileItem.getFilePath())) {
                                    targetPosition = i;
                                }
                            }
                            Intent intent = new Intent(mContext, HSIJKAudioPlayerActivity.class);
                            intent.putExtra("count", fileItemList.size());
                            intent.putExtra("position", targetPosition);
                            mContext.startActivity(intent);
                            selectItemPosition = position;
                        } else if (HSTypeResource.get().isVideoFile(upperExtraName)) {
                            List<HSFileItem> tempFileList = new ArrayList<HSFileItem>();
                            for (int i = 0; i < mData.getFileItems().size(); i++) {
                                HSFileItem fileItem1 = mData.getFileItems().get(i).getFileItem();
                                if (HSTypeResource.get().isVideoFile(fileItem1.getExtraName())) {
                                    tempFileList.add(mData.getFileItems().get(i).getFileItem());
                                }
                            }
                            HSApplication.getInstance().setFileItemList(tempFileList);
                            int targetPosition = position;
                            for (int i = 0; i < tempFileList.size(); i++) {
                                if (tempFileList.get(i).getFilePath().equals(fileItem.getFilePath())) {
                                    targetPosition = i;
                                }
                            }
                            Intent intent = new Intent(mContext, HSAPlayerActivity.class);
                            intent.putExtra("count", tempFileList.size());
                            intent.putExtra("position", targetPosition);
                            intent.putExtra("device", R.string.local);
                            mContext.startActivity(intent);
                            selectItemPosition = position;
                        } else if (HSTypeResource.get().isDocFile(upperExtraName)) {
                            // txt files over 50 MB are not opened
                            if(upperExtraName.equals("txt") && fileItem.getFileSize() > 50 * 1024 * 1024)
                            {
                                Toast.makeText(mContext,mContext.getString(R.string.cloud_file_not_open_tip),Toast.LENGTH_SHORT).show();
                            }
                            else {
                                Intent intent = HSFileUtil.openFile(mContext, fileItem.getFilePath(), true);
                                try {
                                    mContext.startActivity(intent);
                                    selectItemPosition = position;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(mContext, mContext.getString(R.string.no_app_to_open_file), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else if ("qsv".equals(upperExtraName)) {
                            // qsv files go to a separate dialog helper, together with the path and
                            // the local label id.
                            IQiYiUtil.showInvokeIQiYiDialog(mContext,fileItem.getFilePath(),null, R.string.local);
                        }
                        else if(HSTypeResource.get().isZipFile(upperExtraName)){
                                    // Archives open DecompressManager's operation dialog; the item
                                    // and the constant 3 are passed unchanged.
                                    DecompressManager.getInstance().showOperateDialog(mContext,fileItem,3);
                        }
                        else {
                            Toast.makeText(activity, mContext.getString(R.string.nonsupport_file_open), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // Before loading the child, saves the current listing under the parent path as
                    // a CacheData. It holds the first visible row and the tapped row, and goes
                    // onto CacheDataManager's stack so goBack can redraw the parent without
                    // reading the disk.
                    callBackViewChange.setTitle(fileItem.getFileName());
                    //页面暂存的路径
                    String tempPath = currentPath;
                    currentPath = fileItem.getFilePath();
                    mPathLayout.setFilePath(currentPath);
                    if (fileNavi != null) {
                        fileNavi.setNaviPath();
                    }
                    // Shows the spinner before the snapshot work; the loadData override below
                    // calls loadStart again.
                    HSAllFileBrowser.this.loadStart();

                    CacheData data = new CacheData();
                    data.setPath(tempPath);
                    // Copies the entry references into a new list, so reloading or sorting mData's
                    // list leaves the saved listing unchanged. The entry objects themselves, with
                    // their selection flags, are shared.
                    ArrayList<HSFileItemForOperation> items = new ArrayList<>();
                    items.addAll(mData.getFileItems());
                    data.setFileItems(items);
                    int visibleIndex;
                    // Any exception while reading the first visible row falls back to the tapped
                    // position.
                    try {
                        visibleIndex = mListView.getFirstVisiblePosition();
                    } catch (Exception e) {
                        visibleIndex = position;
                    }
                    data.setPosition(visibleIndex);
                    data.setSelectItemPosition(position);
                    CacheDataManager.getLocalIns().pushData(data);
                    loadData(new File(currentPath), HSFileManager.FileTypeFilter.ALL);
                    KLog.d("currFolder","onItemClick: " + currentPath);
                }
            } else {
                // Edit-mode tap works like the grid toggle. When the shared selection becomes
                // empty, the host is told to leave edit mode through quitEdit.
                HSFileItem fileItem = mData.getFileItems().get(position).getFileItem();
                fileItem.setSelected(!fileItem.isSelected());
                if (mViewMode == HSFileManager.ViewMode.LISTVIEW) {
                    mFileAdapter.refresh(mData.getFileItems());
                } else {
                    mPhoneAllFileGridAdapter.notifyDataSetChanged();
                }
                if (fileItem.isSelected()) {
                    HSApplication.getInstance().addFileItem(mData.getFileItems().get(position));
                } else {
                    HSApplication.getInstance().removeFileItem(mData.getFileItems().get(position));
                }
                callBackViewChange.SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());
                if (HSApplication.getInstance().getmDataForOperation().getFileItems().size() == 0) {
                    callBackViewChange.quitEdit();
                }
            }
        }
    }

    /**
     * Sets the edit flag and redraws only the adapter of the current view mode with it.
     */
    @Override
    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
        if (mViewMode == HSFileManager.ViewMode.GRIDVIEW) {
            mPhoneAllFileGridAdapter.refresh(mData, this.isEdit);
        } else {
            mFileAdapter.refresh(mData.getFileItems(), this.isEdit);
        }
    }

    @Override
    public Boolean getEdit() {
        return isEdit;
    }


    @Override
    public void resetDataRefresh() {
        loadData(new File(currentPath), HSFileManager.FileTypeFilter.ALL);
        mPathLayout.setFilePath(currentPath);
        toggleMode();
    }

    /**
     * A long press in the list enters edit mode and toggles the pressed row, like the grid version
     * but without anchoring drag selection.
     */
    private class FileItemLongClickListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            setEdit(true);
            HSFileItem fileItem = mData.getFileItems().get(position).getFileItem();
            fileItem.setSelected(!fileItem.isSelected());
            if (mViewMode == HSFileManager.ViewMode.LISTVIEW) {
                mFileAdapter.refresh(mData.getFileItems());
            } else {
                mPhoneAllFileGridAdapter.notifyDataSetChanged();
            }
            if (fileItem.isSelected()) {
                HSApplication.getInstance().addFileItem(mData.getFileItems().get(position));
            } else {
                HSApplication.getInstance().removeFileItem(mData.getFileItems().get(position));
            }
            callBackViewChange.SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());
            return true;
        }
    }

    /**
     * Edit mode becomes !edit. Every entry gets the selected value. If the result is edit mode,
     * every entry is also added to the shared list, whatever selected is; otherwise the shared
     * list is cleared. Both adapters are refreshed, whatever the view mode.
     */
    @Override
    public void setAllSelected(boolean edit, boolean selected) {
        this.isEdit = !edit;
        if (mData != null) {
            for (int i = 0; i < mData.getFileItems().size(); i++) {
                mData.getFileItems().get(i).getFileItem().setSelected(selected);
                if (isEdit) {
                    HSApplication.getInstance().addFileItem(mData.getFileItems().get(i));
                } else {
                    HSApplication.getInstance().clearFileItem();
                }

            }
            mFileAdapter.refresh(mData.getFileItems(), this.isEdit);
            mPhoneAllFileGridAdapter.refresh(mData, this.isEdit);


        }
        callBackViewChange.SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());


    }

    @Override
    protected void refreshListAdapter() {
        if (mData.getFileItems().size() == 0) {
            loadNoData();
        } else {
            mFileAdapter.refresh(mData.getFileItems(), getEdit());
            // Jumps to the top on every refresh. queryMatched and goBack set a later row after
            // this call when they restore a position.
            mListView.setSelection(0);
            mLoadDataTipsLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mStorageListView.setVisibility(View.GONE);
            mGridView.setVisibility(View.GONE);
            callBackViewChange.editDisable(true);
            if (HSApplication.getInstance().getmDataForOperation().getFileItems() != null) {
                HSApplication.getInstance().getmDataForOperation().getFileItems().clear();
            }
            callBackViewChange.SendMessageSelectCount(0);
        }
    }

    /**
     * Grid counterpart of refreshListAdapter. It passes false for edit visuals and leaves the
     * shared selection as it is.
     */
    @Override
    protected void refreshGridAdapter() {
        if (mData.getFileItems().size() == 0) {
            loadNoData();
        } else {
            mPhoneAllFileGridAdapter.refresh(mData, false);
            mGridView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            callBackViewChange.editDisable(true);
        }
    }

    @Override
    public void queryFailed(boolean fresh) {
        loadDataFail();
    }

    @Override
    public void queryMatched() {
        loadFinish();
        if (mData.getFileItems().size() == 0) {
            loadNoData();
            return;
        }
        showFileCount();
        Collections.sort(mData.getFileItems(), new FileComparator(mSortMode));
        if (mViewMode == HSFileManager.ViewMode.GRIDVIEW) {
            refreshGridAdapter();
        } else {
            refreshListAdapter();
        }
        //设置title
        if (currentPath.equals(rootPath) && !fromTaskGlance) {
            // At the volume root the title is the generic all label, unless the page was opened
            // from the task page.
            callBackViewChange.setTitle(mContext.getString(R.string.all));
        } else {
            // File drops a trailing separator, so a path ending in one still yields the folder's
            // own name.
            callBackViewChange.setTitle(new File(currentPath).getAbsoluteFile().getName());
        }
        callBackViewChange.setFileCount(mData.getFileItems().size());
        if (needScrollToSelPos) {//直接滑动至选中位置
            // Reassigning the current adapter resets the ListView before jumping to the row last
            // opened. The flag is then cleared, so only one load uses it.
            mListView.setAdapter(mListView.getAdapter());
            mListView.setSelection(selectItemPosition);
            needScrollToSelPos = false;
        }
    }

    /**
     * 在进入播放页后返回播放位置
     */
    public void needScrollToSelPos() {
        // Read by the next queryMatched. While it is set, selectItemAnim also keeps
        // selectItemPosition instead of resetting it.
        needScrollToSelPos = true;
    }

    /**
     * Failure screen: hides the list, grid and spinner, shows the failure tip, disables edit and
     * reports zero files; the reload link stays hidden.
     */
    private void loadDataFail() {
        allIView.noDisplayed();
        mListView.setVisibility(View.GONE);
        mGridView.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.GONE);
        mLoadDataTipsLayout.setVisibility(View.VISIBLE);
        imgLoadTip.setImageResource(R.mipmap.load_fail);
        tvLoadTip.setText(mContext.getString(R.string.load_data_fail));
        callBackViewChange.editDisable(false);
        callBackViewChange.setFileCount(0);
        tvReload.setVisibility(View.GONE);
    }

    /**
     * Empty screen: hides the lists and spinner, disables edit and reports zero files to the host.
     */
    private void loadNoData() {
        load = false;
        mListView.setVisibility(View.GONE);
        mGridView.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.GONE);
        mLoadDataTipsLayout.setVisibility(View.VISIBLE);
        imgLoadTip.setImageResource(R.mipmap.load_no_data);
        callBackViewChange.editDisable(false);
        callBackViewChange.setFileCount(0);
        allIView.noDisplayed();
        // An exact string match, so only the downloads root itself shows the downloads hint; its
        // subfolders get the generic text.
        if (OFFLINE_SPACE && HSApplication.OFFLINE_SPACE.equals(currentPath)) {
            tvLoadTip.setText(mContext.getString(R.string.downloaded_tip));
        } else {
            tvLoadTip.setText(mContext.getString(R.string.load_no_data));
        }
        tvReload.setVisibility(View.GONE);
    }

    /**
     * Counts folders and files in the listing and passes both counts to the footer; for example, 2
     * folders and 5 files.
     */
    private void showFileCount() {
        int newFolderCount = 0;
        int newFileCount = 0;
        for (HSFileItemForOperation item : mData.getFileItems()) {
            if (item.getFileItem().isDirectory()) {
                newFolderCount++;
            } else {
                newFileCount++;
            }
        }
        setFooterViewFileNum(newFolderCount, newFileCount);
    }

    /**
     * A zero count contributes an empty part. If both parts are empty, nothing is updated. Two
     * non-empty parts are joined with the key_dh string resource. Only an HSDownloadedAdapter
     * receives the footer text.
     */
    protected void setFooterViewFileNum(int newFolderCount, int newFileCount) {
        String dirStr = newFolderCount == 0 ? "" : HSApplication.getContext().getString(R.string.dir_num, newFolderCount);
        String fileStr = newFileCount == 0 ? "" : HSApplication.getContext().getString(R.string.file_num, newFileCount);
        // With both counts zero, the footer keeps whatever text it had before.
        if (TextUtils.isEmpty(dirStr) && TextUtils.isEmpty(fileStr)) {
            return;
        }
        if (!TextUtils.isEmpty(dirStr) && !TextUtils.isEmpty(fileStr)) {
            if (mFileAdapter instanceof HSDownloadedAdapter) {
                ((HSDownloadedAdapter) mFileAdapter).setFooterText(dirStr + HSApplication.getContext().getString(R.string.key_dh) + fileStr);
            }
        } else {
            if (mFileAdapter instanceof HSDownloadedAdapter) {
                ((HSDownloadedAdapter) mFileAdapter).setFooterText(dirStr + fileStr);
            }
        }
    }

    /**
     * Read by the first offline onResume to choose the temporary folder, and by queryMatched when
     * choosing the title.
     */
    public void setParam(boolean fromTaskGlance) {
        this.fromTaskGlance = fromTaskGlance;
    }

    /**
     * Waits for the list's next pre-draw, then animates the background of the row at
     * selectItemPosition. The position is cleared after use unless a scroll to it is pending. If
     * that row is not on screen, the position is kept.
     */
    private void selectItemAnim() {
        if (selectItemPosition != -1) {
            mListView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removing the listener first means the animation runs on a single pass;
                    // returning true lets the frame draw.
                    mListView.getViewTreeObserver().removeOnPreDrawListener(this);
                    View childAt = ToolUtils.getListViewByPosition(selectItemPosition, mListView);
                    if (childAt != null) {
                        RelativeLayout relativeLayout = (RelativeLayout) childAt.findViewById(R.id.content_layout);
                        ToolUtils.itemBgAnim(relativeLayout);
                        // 使用一次后重置标记
                        if (!needScrollToSelPos) {
                            selectItemPosition = -1;
                        }
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Moves one level up. isRoot is not a pure check: it raises backCount and may show the
     * chooser, so calling it here is part of the back step. At a volume root with a card, goBack
     * only lowers backCount. Otherwise it sets the title from the parent, then restores the newest
     * cached listing or reloads the parent. It also rewrites currentPath and the path bar, and
     * restores the saved scroll before the highlight.
     */
    @Override
    public void goBack() {
        // 当前文件夹是否根路径
        if (isRoot() && !HSApplication.TFCARD.equals("")) {
            // 返回上级路径有根和SD卡两个根 在SD卡根路径不允许再往上 只需要减应多计数
            backCount--;
        } else {
            // The parent is taken from the path string; File ignores a trailing separator.
            File parent = new File(currentPath).getParentFile();
            // 判断目前返回路径是否根目录
            if (parent.getAbsolutePath().equals(rootPath)) {
                //-- 超过外置sd卡根路径  当前有外置sd卡
                if (!HSApplication.TFCARD.equals("") && backCount == 1) {
                    // With a card present and backCount at 1, the storage chooser is shown over
                    // the list.
                    showStorageView();
                }
                callBackViewChange.setTitle(mContext.getString(R.string.all));
            } else {
                callBackViewChange.setTitle(parent.getName());
            }
            // Pops the newest snapshot. Its path and entries replace the current ones, and
            // queryMatched redraws them without a new load.
            CacheData cacheData = CacheDataManager.getLocalIns().popData();
            if (cacheData != null) {
                mData.setFileItems(cacheData.getFileItems());
                currentPath = cacheData.getPath();
                selectItemPosition = cacheData.getSelectItemPosition();
                queryMatched();
            } else {
                // No snapshot, so the parent is reloaded and the spinner stays until the load
                // completes.
                HSAllFileBrowser.this.loadData(parent, HSFileManager.FileTypeFilter.ALL);
            }
            // the root path is kept as is, other paths end with a separator
            currentPath = (parent.getAbsolutePath().equals(rootPath)) ? rootPath : parent.getAbsolutePath() + "/";
            //更新上级菜单
            mPathLayout.setFilePath(currentPath);
            // Runs after queryMatched, whose refreshListAdapter jumped to row 0. Reassigning the
            // adapter and selecting the saved first visible row puts the list back where it was.
            if (cacheData != null) {
                mListView.setAdapter(mListView.getAdapter());
                mListView.setSelection(cacheData.getPosition());
            }
            // 动画
            selectItemAnim();
        }
    }

    /**
     * At a root with a card, backCount rises by one after a volume has been picked, or by two
     * before any pick. A count of 1 shows the chooser and returns false; 2 returns true; higher
     * counts fall through to false. For example, after a pick, the first call at the root gives 1
     * and shows the chooser, and the next gives 2 and returns true. Before any pick, the first
     * call already gives 2 and returns true.
     */
    @Override
    public boolean isRoot() {
        // 如果当前路径是根路径
        if (currentPath.equals(rootPath)) {
            //切换到外置sd卡
            if (!HSApplication.TFCARD.equals("")) {
                // 从外置SD卡上一级路径返回需要再多加一次返回 因为外置SD卡是虚根目录
                backCount++;
                // 当前可能是程序初次点击进入
                if (!isFirstIn) {
                    // 这一次加一后 下次就是不初次进入了 需要多加一次否则就只需要返回一次到根目录
                    backCount++;
                }
                if (backCount == 1) {
                    showStorageView();
                    return false;
                } else if (backCount == 2) {
                    return true;
                }
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the volume chooser, hides the list and tips, and asks the host to hide its views; the
     * grid's visibility is left unchanged.
     */
    private void showStorageView() {
        mStorageListView.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        mLoadDataTipsLayout.setVisibility(View.GONE);
        callBackViewChange.shouldHideView(true);
    }

    /**
     * Brings back the list, not the grid, whatever the view mode, and asks the host to show its
     * views again.
     */
    private void hideStorageView() {
        mStorageListView.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        callBackViewChange.shouldHideView(false);
    }
    public String getCurrentPath() {
        return currentPath;
    }

    public String getRootPath() {
        return rootPath;
    }

    /**
     * Only stores the value; nothing is reloaded.
     */
    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

}
