package com.jalvora.histor.ui.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSLoadProgressBean;
import com.jalvora.histor.constants.Constants;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.h100i.HSUnloadDataManager;
import com.jalvora.histor.interfaces.DiskBean;
import com.jalvora.histor.interfaces.IDiskMoreOnClick;
import com.jalvora.histor.interfaces.IDiskStatusChange;
import com.jalvora.histor.interfaces.IFileCloudMoreOnClick;
import com.jalvora.histor.interfaces.IFileMoreOnClick;
import com.jalvora.histor.interfaces.IViewChange;
import com.jalvora.histor.interfaces.OnFileErrorItemClickListener;
import com.jalvora.histor.transferlist.internalcopy.HSUploadFileManager;
import com.jalvora.histor.ui.adapters.HSFileRecyclerAdapter;
import com.jalvora.histor.ui.adapters.LocalRecyclerAdapter;
import com.jalvora.histor.ui.adapters.h100.HSH100FileRecycleAdapter;
import com.jalvora.histor.ui.adapters.h100.HSH100ImageAdapter;
import com.jalvora.histor.ui.filebrowser.HSFileBrowser;
import com.jalvora.histor.ui.filebrowser.common.HSH100AllBaseBrowser;
import com.jalvora.histor.ui.filebrowser.h100.HSH100FileBrowser;
import com.jalvora.histor.ui.filebrowser.h100i.HSH100IAllBrowser;
import com.jalvora.histor.ui.filebrowser.w100.HSWDeviceFileBrowser;
import com.jalvora.histor.ui.view.HSViewPager;
import com.jalvora.histor.ui.view.UploadSpringPop.PopMenu;
import com.socks.library.KLog;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Browses device folders for offline download, page by page, with one file browser per device
 * label. Handles the more-operations popup, multi-select mode and returning from the picture
 * viewer.
 */
public class HSOfflineDownloadDirActivity extends Activity implements IViewChange, IDiskStatusChange, View.OnClickListener, IDiskMoreOnClick, IFileMoreOnClick, IFileCloudMoreOnClick, OnFileErrorItemClickListener, HSUnloadDataManager.OnDataUpdate {

    private PopupWindow moreOperatePop;
    private HSViewPager mViewPager;

    /**
     * Static, so the device list and the selected label are shared by every instance. currentItem
     * holds a string resource id, not a page index.
     */
    public static ArrayList<Integer> mDeiviceList;
    public static int currentItem;
    private Activity mContext;

    public ImageView edit;

    private ArrayList<HSFileBrowser> mFileBrowsers = new ArrayList<>();
    HSFileItem fileItem;
    private String diskStatus;
    private Intent intent;

    private boolean h100IsNewVersion;


    private DiskBean diskListBean;




    //浏览模式
    private int inx;

    private Bundle mReenterState;


    private TextView tvSort;

    @BindView(R.id.imgMore)
    ImageView imgMore;




    //编辑模式header
    private RelativeLayout mTitleHeader, mSelectHeader;
    private View llMove1, llDelete1, moveLine, copyLine;

    private View lloperation;

    private View mEditFooter;
    private PopMenu mPopMenu;
    private AbsListView absListView;
    private RecyclerView recyclerView;

    /**
     * 更多操作弹窗及其菜单项的点击处理
     *
     * @param view
     */
    @OnClick({R.id.imgMore})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //添加
            case R.id.imgMore:
                // The page index picks both the device label and the browser, so mDeiviceList and
                // mFileBrowsers must stay in the same order.
                currentItem = mDeiviceList.get(mViewPager.getCurrentItem());
                // The cast must match the device on the page. For h100, h100IsNewVersion decides
                // which browser class is there.
                if (inx == 0 && currentItem == R.string.w100) {
                    HSWDeviceFileBrowser wDeviceFileBrowser = ((HSWDeviceFileBrowser) mFileBrowsers.get(mViewPager.getCurrentItem()));
                    wDeviceFileBrowser.mkDirs();

                } else if (inx == 0 && (currentItem == R.string.h100)) {
                    if (h100IsNewVersion) {
                        HSH100AllBaseBrowser h100AllBaseBrowser = ((HSH100AllBaseBrowser) mFileBrowsers.get(mViewPager.getCurrentItem()));
                        h100AllBaseBrowser.mkDirs();
                    } else {
                        HSH100FileBrowser h100oldFileBrowser = ((HSH100FileBrowser) mFileBrowsers.get(mViewPager.getCurrentItem()));
                        h100oldFileBrowser.mkDirs();
                    }
                }

                //这个图标，每个浏览模式都可以设置的
                View windowView = getLayoutInflater().inflate(R.layout.pupuwindow_more_operate, null);
                // A new popup and its listeners are built on every click of the more icon.
                moreOperatePop = new PopupWindow(windowView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                TextView tvMultiple_choice = windowView.findViewById(R.id.tvMultiple_choice);
                TextView tvTask = windowView.findViewById(R.id.tv_list);

                TextView tvUpload = windowView.findViewById(R.id.tvUpload);
                TextView tvNewFolder = windowView.findViewById(R.id.tvNewFolder);
                ImageView imgUpload = windowView.findViewById(R.id.imgUpload);
                LinearLayout llNewFolder = (LinearLayout) windowView.findViewById(R.id.llNewFolder);
                View folderLine = windowView.findViewById(R.id.folderLine);

                tvUpload.setOnClickListener(this);
                tvMultiple_choice.setOnClickListener(this);
                llNewFolder.setOnClickListener(this);
                tvTask.setOnClickListener(this);

                if (inx == 0 && currentItem == R.string.w100) {
                    llNewFolder.setVisibility(View.VISIBLE);
                    folderLine.setVisibility(View.VISIBLE);
                } else if (inx == 0 && (currentItem == R.string.h100)) {
                    llNewFolder.setVisibility(View.VISIBLE);
                    folderLine.setVisibility(View.VISIBLE);
                } else {
                    llNewFolder.setVisibility(View.GONE);
                    folderLine.setVisibility(View.GONE);
                }

                //硬盘只读状态，过滤操作（主要是添加、上传、多选-移动、复制）
                if (HSApplication.mH100PathStack.size() > 0) {
                    HSFileItem currentpathItem = HSApplication.mH100PathStack.peek();
                    if ((diskListBean != null && diskListBean.getStatus().equals(Constants.DISK_STATUS_ONLY_READ)) || currentpathItem.getFile_attr() == 4 || currentpathItem.getFile_attr() == 6
                            || currentpathItem.getDouble_backup_status() == 2 || currentpathItem.getDouble_backup_status() == 3
                            || currentpathItem.getDouble_backup_status() == 6 || currentpathItem.getDouble_backup_status() == 7) {
                        tvUpload.setClickable(false);
                        tvUpload.setEnabled(false);
                        tvUpload.setTextColor(getResources().getColor(R.color.grey_999999));

                        llNewFolder.setClickable(false);
                        tvNewFolder.setEnabled(false);
                        imgUpload.setEnabled(false);
                        imgUpload.setImageResource(R.mipmap.new_dis);
                        tvNewFolder.setTextColor(getResources().getColor(R.color.grey_999999));
                    }
                }

                moreOperatePop.setOutsideTouchable(true);
                //设置PopupWindow是否出现多次的问题
                moreOperatePop.setFocusable(true);
                // A transparent background is set so that outside touches can dismiss the popup.
                moreOperatePop.setBackgroundDrawable(new ColorDrawable(0));

                if (moreOperatePop.isShowing()) {
                    moreOperatePop.dismiss();
                } else {
                    moreOperatePop.showAsDropDown(imgMore);
                }
                break;
            //新建文件夹
            case R.id.llNewFolder:
                if (moreOperatePop != null) {
                    moreOperatePop.dismiss();
                }
                // fileItem must be set before the new-folder item is tapped, because its path is
                // the parent of the new folder.
                HSOfflineDownloadDirActivity.this.createFolder(fileItem.getFilePath());

                break;

            //上传
            case R.id.tvUpload:
                if (moreOperatePop != null) {
                    moreOperatePop.dismiss();
                }
                // In browse mode this only records the current w100 or h100 folder as the default
                // upload path. The upload manager is called only outside browse mode.
                currentItem = mDeiviceList.get(mViewPager.getCurrentItem());
                if (inx == 0) {
                    if (currentItem == R.string.w100) {
                        HSWDeviceFileBrowser wDeviceFileBrowser = ((HSWDeviceFileBrowser) mFileBrowsers.get(mViewPager.getCurrentItem()));
                        HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH = wDeviceFileBrowser.getCurrentPath();
                    } else if (currentItem == R.string.h100) {
                        if (h100IsNewVersion) {
                            HSH100IAllBrowser h100IAllBrowser = ((HSH100IAllBrowser) mFileBrowsers.get(mViewPager.getCurrentItem()));
                            HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH = h100IAllBrowser.getCurrentPath();
                        } else {
                            HSH100FileBrowser h100FileBrowser = ((HSH100FileBrowser) mFileBrowsers.get(mViewPager.getCurrentItem()));
                            HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH = h100FileBrowser.getCurrentPath();
                        }
                    }
                } else
                    HSUploadFileManager.getInstance().startUploadFile(this, mPopMenu, mDeiviceList, currentItem);

                break;

            case R.id.tvMultiple_choice:
                if (moreOperatePop != null) {
                    moreOperatePop.dismiss();
                }
                // Entering multi-select turns off sorting and page swiping, so the selection stays
                // inside the current browser.
                setEnabled(false);
                tvSort.setEnabled(false);
                lloperation.setVisibility(View.VISIBLE);
                mTitleHeader.setVisibility(View.GONE);
                mSelectHeader.setVisibility(View.VISIBLE);
                mEditFooter.setVisibility(View.VISIBLE);
                mViewPager.setScroll(false);
                mFileBrowsers.get(mViewPager.getCurrentItem()).setEdit(true);
                mFileBrowsers.get(mViewPager.getCurrentItem()).hideDiskView();
                // A read-only disk hides move and delete in the edit footer. A null status shows
                // them.
                if (diskStatus != null && diskStatus.equals(Constants.DISK_STATUS_ONLY_READ)) {
                    llMove1.setVisibility(View.GONE);
                    llDelete1.setVisibility(View.GONE);
                    moveLine.setVisibility(View.GONE);
                    copyLine.setVisibility(View.GONE);
                } else {
                    llMove1.setVisibility(View.VISIBLE);
                    moveLine.setVisibility(View.VISIBLE);
                    llDelete1.setVisibility(View.VISIBLE);
                    copyLine.setVisibility(View.VISIBLE);
                }
                edit();
                break;
            case R.id.tv_list:
                if (moreOperatePop != null) {
                    moreOperatePop.dismiss();
                }
                Intent mIntent = new Intent(this, HSTaskManagerActivity.class);
                // Tells the task manager which task tab to open.
                mIntent.putExtra("show_task_fragent", HSApplication.CURRENT_TASK_FRAGMENT);
                startActivity(mIntent);

        }

    }


    /**
     * EventBus delivers on the main thread, so the browser may update views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLoadProgress(HSLoadProgressBean bean) {
        // Only events tagged "load_progress" are handled, and only the browser on the current page
        // gets them.
        if (bean.getLoadTag().equals("load_progress")) {
            HSFileBrowser fileBrowser = mFileBrowsers.get(mViewPager.getCurrentItem());
            fileBrowser.setLoadProgress(bean);
        }
    }

    /**
     * Refreshes the view when a broadcast reports that data changed.
     */
    private class DataChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing extra counts as no change, so no refresh happens.
            boolean isChanged = intent.getBooleanExtra("isChanged", false);
            Log.d("jwfdatachange", "onReceive: " + isChanged);
            if (isChanged) {
                refresh();
            }
        }
    }



    public Bundle getReenterState() {
        return mReenterState;
    }

    public void setReenterState(Bundle mReenterState) {
        this.mReenterState = mReenterState;
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        // The saved bundle is kept so getReenterState can hand it to the transition callback.
        mReenterState = new Bundle(data.getExtras());
        int startingPosition = mReenterState.getInt("position", 0);
        if (data != null) {
            if (recyclerView != null) {
                List<Integer> headerposition = null;
                if (recyclerView.getAdapter() instanceof HSFileRecyclerAdapter) {
                    HSFileRecyclerAdapter mAdapter = (HSFileRecyclerAdapter) recyclerView.getAdapter();
                    headerposition = mAdapter.getHeaderPositionList();
                } else if (recyclerView.getAdapter() instanceof LocalRecyclerAdapter) {
                    LocalRecyclerAdapter mAdapter = (LocalRecyclerAdapter) recyclerView.getAdapter();
                    headerposition = mAdapter.getHeaderPositionList();
                } else if (recyclerView.getAdapter() instanceof HSH100ImageAdapter) {
                    HSH100ImageAdapter mAdapter = (HSH100ImageAdapter) recyclerView.getAdapter();
                    headerposition = mAdapter.getHeaderPositionList();
                }else if (recyclerView.getAdapter() instanceof HSH100FileRecycleAdapter){
                    HSH100FileRecycleAdapter mAdapter = (HSH100FileRecycleAdapter) recyclerView.getAdapter();
                    headerposition = mAdapter.getHeaderPositionList();
                }
                else {
                    // Any other adapter type is treated as an HSFileRecyclerAdapter.
                    HSFileRecyclerAdapter mAdapter = (HSFileRecyclerAdapter) recyclerView.getAdapter();
                    headerposition = mAdapter.getHeaderPositionList();
                }
                int i = 0;
                // Each header row shifts the list by one, so every header at or before the target
                // moves the target down by one. With headers at [0, 5] and position 3: header 0
                // makes it 4, and header 5 is past 4, so the list scrolls to 4.
                while (i < headerposition.size() && headerposition.get(i) <= startingPosition) {
                    i++;
                    startingPosition++;
                }
                recyclerView.scrollToPosition(startingPosition);
                // Hold the return transition until the list has been laid out at the new position,
                // so the item the transition lands on has a view.
                ActivityCompat.postponeEnterTransition(mContext);
                recyclerView.getViewTreeObserver()
                        .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                // The listener removes itself, so this runs only on the first
                                // frame after the scroll. Returning true lets that frame draw.
                                recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                                recyclerView.requestLayout();
                                ActivityCompat.startPostponedEnterTransition(mContext);
                                return true;
                            }
                        });
            } else if (absListView != null) {
                final int finalPosition;
                boolean isDelete = data.getBooleanExtra("isDelete", false);
                if (isDelete) {
                    refresh();
                }
                String path;
                path = data.getStringExtra("pic_path");
                // h100 pages report the picture under their own extra key, which replaces the
                // generic path.
                if (mDeiviceList.get(mViewPager.getCurrentItem()).equals(R.string.h100)) {
                    path = data.getStringExtra("H100_pic_path");
                }

                // A match by picture path wins over the position in the result. Without a path or
                // a match, the position from the result is used.
                if (!TextUtils.isEmpty(path) && getIndex(path) != -1) {
                    finalPosition = getIndex(path);
                } else {
                    finalPosition = startingPosition;
                }

                // The 100 ms delay lets the list lay out first. If the list was cleared meanwhile,
                // a visible one is searched for again.
                absListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (absListView == null) {
                            findVisibleAbsListView();
                        }
                        if (absListView != null) {
                            int firstVisiblePostion = absListView.getFirstVisiblePosition();
                            int lastVisiblePostion = absListView.getLastVisiblePosition();
                            // Selecting only when the target is at or beyond the visible edges
                            // keeps a fully visible item from jumping to the top.
                            if (finalPosition <= firstVisiblePostion || finalPosition >= lastVisiblePostion) {
                                absListView.setSelection(finalPosition);
                            }
                            KLog.e("cym onActivityResult: ", "absListView" + finalPosition +" " + firstVisiblePostion+ " " + lastVisiblePostion);
                        }

                    }
                }, 100);

            }
        }
    }

    @Override
    public void moreFileOnClick(final Map<String, Object> fileItems) {




    }

    @Override
    public void quitEdit() {

    }


}
