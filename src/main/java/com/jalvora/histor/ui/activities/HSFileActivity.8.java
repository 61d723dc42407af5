package com.jalvora.histor.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.NaviInfo;
import com.jalvora.histor.bean.h100.HSFrameListBean;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSDeleteManager;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.filesmodel.h100i.HSUnloadDataManager;
import com.jalvora.histor.h100.babyAlbum.data.beans.BabyAlbumBean;
import com.jalvora.histor.h100.babyAlbum.upload.BabyUploadManager;
import com.jalvora.histor.interfaces.AllIView;
import com.jalvora.histor.interfaces.IDiskMoreOnClick;
import com.jalvora.histor.interfaces.IDiskStatusChange;
import com.jalvora.histor.interfaces.IFileMoreOnClick;
import com.jalvora.histor.interfaces.IViewChange;
import com.jalvora.histor.interfaces.OnFileErrorItemClickListener;
import com.jalvora.histor.ui.filebrowser.HSFileBrowser;
import com.jalvora.histor.ui.filebrowser.common.HSH100AllBaseBrowser;
import com.jalvora.histor.ui.filebrowser.h100.HSH100FileBrowser;
import com.jalvora.histor.ui.filebrowser.h100i.HSH100IAllBrowser;
import com.jalvora.histor.ui.filebrowser.udisk.HSUDiskDocFileBrowser;
import com.jalvora.histor.ui.filebrowser.udisk.HSUDiskImageFileBrowser;
import com.jalvora.histor.ui.filebrowser.udisk.HSUDiskMusicFileBrowser;
import com.jalvora.histor.ui.filebrowser.udisk.HSUDiskVideoFileBrowser;
import com.jalvora.histor.ui.filebrowser.udisk.HSUdiskFileBrowser;
import com.jalvora.histor.ui.filebrowser.w100.HSWDeviceFileBrowser;
import com.jalvora.histor.ui.view.HSViewPager;
import com.jalvora.histor.ui.view.SupportPopupWindow;
import com.jalvora.histor.utils.DialogUtil;
import com.jalvora.histor.utils.FileUtil;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.HandlerUtils;
import com.jalvora.histor.utils.JalvoraSharedPreference;
import com.jalvora.histor.utils.OfflineSpaceUtil;
import com.jalvora.histor.utils.StringUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.jalvora.histor.utils.UmAppUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class HSFileActivity extends Activity implements IViewChange ,AllIView ,IDiskStatusChange ,View.OnClickListener,IDiskMoreOnClick
        ,IFileMoreOnClick, OnFileErrorItemClickListener, HSUnloadDataManager.OnDataUpdate, HSDeleteManager.IDeleteListener
        ,HandlerUtils.OnReceiveMessageListener{

    private Activity mContext;
    public ImageView edit;
    private TextView cancel;
    private View llVerticalOperation;
    @BindView(2131297069)
    LinearLayout llNewVerticalOperation;
    @BindView(2131297809)
    TextView tvCopy3;
    private LinearLayout llDiskRootPath;
    private TextView selectall;
    private TextView tvSort;
    private View llSortName;
    private View llSortTime;
    private ImageView imgSortName;
    private ImageView imgSortTime;

    private HSUDiskMusicFileBrowser mUDiskMusicBrowser;
    private HSUDiskVideoFileBrowser mUDiskVideoBrowser;
    private HSUDiskImageFileBrowser mUDiskImageBrowser;
    private HSUdiskFileBrowser mUDiskFileBrowser;
    private HSUDiskDocFileBrowser mUDiskDocBrowser;
    private Runnable reDownload;
    private boolean fromBaby;

    private int inx;
    //当前页面
    public static int currentItem;

    private int currentId;


    public ArrayList<HSFileBrowser> mFileBrowsers = new ArrayList<>();
    private String babyAblumId;
    private boolean h100IsNewVersion;
    private String currentPath;
    private List<HSFileItemForOperation> fileItemsList;
    private Boolean isSelectAll;

    private LinearLayout mLinearTopNavi;
    private HorizontalScrollView mTopNaviScroll;


    private Stack<NaviInfo> mTopNaviInfoStack;
    private HSViewPager mViewPager;
    private SupportPopupWindow sortPop;
    private int modeType;
    private Handler mHandler;

    private void addToNaviList(final String showName){
        if (TextUtils.isEmpty(showName)){
            return ;
        }
        LayoutInflater inflater=LayoutInflater.from(this);
        View childView = inflater.inflate(R.layout.file_navi_item, null);
        TextView textView = childView.findViewById(R.id.controlSubItemName);
        String name = null;
        if (currentId == R.string.w100){
            // "/drives" is removed before the path is converted for display, but getDiskName still
            // gets the raw showName.
            String naviInfo = showName.replace("/drives", "");
            naviInfo = StringUtil.convertFilePath(this, naviInfo);
            name = FileUtil.getFileName(naviInfo);
            name = StringUtil.getDiskName(showName, name);
        }else if (currentId == R.string.h100){

            // a path at the second level starts the navigation bar over from this entry
            if (ToolUtils.findProtectKeyCount(showName, "/") == 2 && mTopNaviInfoStack.size() > 0){
                // The stack and both rows are cleared together so that the views shown always
                // match the stack.
                mTopNaviInfoStack.clear();
                llDiskRootPath.removeAllViews();
                mLinearTopNavi.removeAllViews();
            }
            name = StringUtil.covertSystemFileName(this, showName, null);

        }
        if (mTopNaviInfoStack.size() == 0){//第一次点击的视图，一直显示
            textView.setText(name);
            childView.setTag(showName);
            // The first entry goes into the fixed llDiskRootPath row and later entries go into the
            // scrolling row. reloadNaviViews and goBack rely on index 0 of the stack being that
            // root entry.
            llDiskRootPath.addView(childView);
            NaviInfo naviInfo = new NaviInfo(childView,0);
            mTopNaviInfoStack.push(naviInfo);
        }else {
            //判断 该次点击是否跟上一次点击进入的是同级文件夹，是则去掉上一次点击添加的导航栏的显示
            String lastView = (String) mTopNaviInfoStack.peek().getView().getTag();

            // Two paths are siblings when everything before the last "/" matches. For example,
            // "/a/b" and "/a/c" both give "/a", so the sibling's entry is replaced rather than
            // stacked. Both paths must contain "/", because lastIndexOf returns -1 otherwise and
            // substring(0, -1) throws.
            if(showName.substring(0, showName.lastIndexOf("/")).equals(lastView.substring(0, lastView.lastIndexOf("/")))){
                mLinearTopNavi.removeView(mTopNaviInfoStack.peek().getView());
                mTopNaviInfoStack.pop();
            }
            textView.setText(name);
            childView.setTag(showName);
            NaviInfo naviInfo = new NaviInfo(childView,0);
            mTopNaviInfoStack.push(naviInfo);
            mLinearTopNavi.addView(childView);
        }

        childView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Pops every entry above the clicked one so that it becomes the top. The loop ends
                // only when getCurrentPath() equals the clicked tag, and getCurrentPath() returns
                // "/" once the stack is empty.
                while (!view.getTag().equals(getCurrentPath())){
                    if(!mTopNaviInfoStack.empty()){
                        mTopNaviInfoStack.pop();
                    }
                }

               // Rebuilds both rows from what is left on the stack and points the browser at the
               // clicked path.
               reloadNaviViews((String)view.getTag());

            }
        });
        autoMoveToRight();
    }

    private void autoMoveToRight() {
        // Posting waits until the newly added child has been laid out, so fullScroll reaches the
        // real right edge.
        mTopNaviScroll.post(new Runnable() {
            @Override
            public void run() {
                mTopNaviScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }
        });
    }

    public String getCurrentPath() {
        // The top of the stack is the current folder; an empty stack means the root "/".
        if (mTopNaviInfoStack.size() > 0){
            return (String) mTopNaviInfoStack.peek().getView().getTag();
        }else{
            return "/";
        }

    }
    public String getBroCurrentPath(){
        // Only the first page, with currentItem set to h100, asks the browser. Every other case
        // returns whatever was last stored in currentPath.
        if(inx == 0 && currentItem == R.string.h100){
            // The cast depends on h100IsNewVersion, so it must match the browser class that was
            // put into mFileBrowsers.
            if(h100IsNewVersion){
                HSH100IAllBrowser browser = (HSH100IAllBrowser)mFileBrowsers.get(mViewPager.getCurrentItem());
                currentPath = browser.getCurrentPath();
            }else{
                HSH100FileBrowser browser = (HSH100FileBrowser)mFileBrowsers.get(mViewPager.getCurrentItem());
                currentPath = browser.getCurrentPath();
            }
        }
        return currentPath;
    }

    public void reloadNaviViews(String showName){

        // Entry 0 goes back into the fixed root row and the rest go into the scrolling row, the
        // same layout addToNaviList builds.
        llDiskRootPath.removeAllViews();
        mLinearTopNavi.removeAllViews();
        if (mTopNaviInfoStack.size() > 0) {
            for (int i = 0; i < mTopNaviInfoStack.size() ; i++) {
                if (i == 0) {
                    llDiskRootPath.addView(mTopNaviInfoStack.get(i).getView());
                }else{
                    mLinearTopNavi.addView(mTopNaviInfoStack.get(i).getView());
                }
            }
        }
        if(currentId == R.string.h100){
            HSH100AllBaseBrowser mHSFileBrowser = (HSH100AllBaseBrowser)mFileBrowsers.get(mViewPager.getCurrentItem());
            mHSFileBrowser.setCurrentPath(showName);
        }else if(currentId == R.string.w100){
            HSWDeviceFileBrowser mHSFileBrowser = (HSWDeviceFileBrowser)mFileBrowsers.get(mViewPager.getCurrentItem());
            mHSFileBrowser.setCurrentPath(showName);
        }
        // Edit state is dropped, and the page reloads only after the browser has been given the
        // new path.
        cancel();
        mFileBrowsers.get(mViewPager.getCurrentItem()).resetDataRefresh();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reloads only when "isRefresh" is present and true; a missing extra counts as false.
        if(intent.getBooleanExtra("isRefresh",false)){
            refresh();
        }
    }

    private void goBack() {
        // Only h100 and w100 on the first page keep a navigation stack; all other cases just
        // delegate to the browser.
        if(inx == 0 && (currentId == R.string.h100 || currentId == R.string.w100)){
            mLinearTopNavi.removeAllViews();
            if(currentId == R.string.h100){
                // The browser is set to the current top path before its goBack(), so the stack
                // must be popped only after that call.
                HSH100AllBaseBrowser mHSFileBrowser = (HSH100AllBaseBrowser)mFileBrowsers.get(mViewPager.getCurrentItem());
                mHSFileBrowser.setCurrentPath(getCurrentPath());
            }else if(currentId == R.string.w100){
                HSWDeviceFileBrowser mHSFileBrowser = (HSWDeviceFileBrowser)mFileBrowsers.get(mViewPager.getCurrentItem());
                mHSFileBrowser.setCurrentPath(getCurrentPath());
            }
            mFileBrowsers.get(mViewPager.getCurrentItem()).goBack();
            if (mTopNaviInfoStack.size() > 0) {
                mTopNaviInfoStack.pop();
            }

            // Only entries from index 1 are re-added. Entry 0 stays in llDiskRootPath, which is
            // not cleared here.
            if (mTopNaviInfoStack.size() > 1) {
                for (int i = 1; i < mTopNaviInfoStack.size(); i++) {
                    mLinearTopNavi.addView(mTopNaviInfoStack.get(i).getView());
                }
            }
        }else{
            mFileBrowsers.get(mViewPager.getCurrentItem()).goBack();
        }

    }

    @OnClick({2131297049, 2131297067, 2131297057, 2131297065, 2131297069, 2131297930})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case 2131297049:
                copyTo(R.string.copy_to);
                break;
            case 2131297057://下载
               // On h100 the user chooses a destination, while w100 reuses the copy-to flow with
               // the download label. Other devices do nothing.
               if(currentId == R.string.h100){
                   showDownloadDialog();
               }else if(currentId == R.string.w100){
                   copyTo(R.string.download);
               }
                break;
            case 2131297065:
                moreFileOperateOnClick(fileItemsList);
                break;
            case 2131297067:
                moveFile();
                break;
            case R.id.tv_add_baby_photo:
                UmAppUtil.onEventAddtoBabyAblum(inx);
                ensureUploadPathAndCount();
                break;
            default:
                break;
        }
    }

    private void ensureUploadPathAndCount() {
        fileItemsList =HSApplication.getInstance().getmDataForOperation().getFileItems();
        // An empty selection only shows a toast. With a selection but fromBaby false, nothing
        // happens.
        int size = fileItemsList.size();
        if(size > 0){
            if(fromBaby){
                int currentBabyAlbumIndex = HSApplication.getInstance().getCurrentBabyAlbumIndex();
                // Reads the album at the stored current index, so the album list must have an
                // entry there.
                babyAblumId = ((BabyAlbumBean) HSApplication.getInstance().getBabyAlbumBeanList().get(currentBabyAlbumIndex)).getAlbumId();

                ArrayList<HSFrameListBean> frameList = HSApplication.getInstance().getmFrameList();
                final HSUnloadDataManager unloadDataManager = new HSUnloadDataManager(mContext, HSFileManager.FileTypeFilter.H_VIDEO,modeType);
                // If the selected items' data is already complete, they are uploaded at once and
                // the activity closes. Otherwise the data is loaded first behind a cancellable
                // dialog, and this activity receives the update callback.
                if(unloadDataManager.checkDataIsDone(fileItemsList)){
                    BabyUploadManager.getInstance().addBabyPicAndVideoFromOperate(mContext, fileItemsList, babyAblumId);
                    finish();
                }else{
                    DialogUtil.showCancelDialog(mContext, getString(R.string.data_loading), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            unloadDataManager.cancelUpdateData();
                            cancel();
                            DialogUtil.dialog.dismiss();
                        }
                    });
                    unloadDataManager.setOnDataUpdate(this);
                    List<HSFileItemForOperation> itemForOperations = HSApplication.getInstance().getAllItemForOperations();
                    unloadDataManager.updateUnloadData(HSFileManager.FileOperationType.BABY_ADDTO_ABLUM, itemForOperations, frameList);
                }
            }
        }else{
            ToastUtil.showShortToast(R.string.select_no_file_tip);
        }
    }

    private void showDownloadDialog() {
        if(judgeFileType(fileItemsList)){

            DialogUtil.showOperateDialog(this, new String[]{getString(R.string.download_to_loacal_album),
                    getString(R.string.add_to_downloaded), getString(R.string.cancel)}, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtil.dialog.dismiss();

                    String tag = ((TextView) v).getText().toString();

                    // Sum of all selected file sizes, used only for the free-space check of the
                    // local-album option. For example, three files of 2 MB give 6 MB.
                    long totalSize = 0;
                    for (HSFileItemForOperation itemForOperation : fileItemsList) {
                        totalSize += itemForOperation.getFileItem().getFileSize();
                    }

                    if (getString(R.string.download_to_loacal_album).equals(tag)) {
                        UmAppUtil.onEventDownload(inx, "album");
                        if (OfflineSpaceUtil.isHasSpace(HSFileActivity.this, totalSize)) {
                            // The album folder is created if it is missing. If mkdir fails,
                            // nothing is downloaded and a failure toast is shown.
                            File file = new File(HSApplication.HIKBOX_PHOTO);
                            if(file.exists()){
                                OfflineSpaceUtil.h100DownloadToMobile(HSFileActivity.this, fileItemsList, null, HSApplication.HIKBOX_PHOTO, mHandler);
                                // reDownload keeps the same call so the download can be repeated
                                // with the same items and destination.
                                reDownload = new Runnable() {
                                    @Override
                                    public void run() {
                                        OfflineSpaceUtil.h100DownloadToMobile(HSFileActivity.this, fileItemsList, null, HSApplication.HIKBOX_PHOTO, mHandler);
                                    }
                                };
                            }else{
                                if (file.mkdir()){
                                    OfflineSpaceUtil.h100DownloadToMobile(HSFileActivity.this, fileItemsList, null, HSApplication.HIKBOX_PHOTO, mHandler);
                                    reDownload = new Runnable() {
                                        @Override
                                        public void run() {
                                            OfflineSpaceUtil.h100DownloadToMobile(HSFileActivity.this, fileItemsList, null, HSApplication.HIKBOX_PHOTO, mHandler);
                                        }
                                    };
                                }else{
                                    ToastUtil.showShortToast(R.string.operation_fail);
                                }
                            }
                        }
                    } else if (getString(R.string.add_to_downloaded).equals(tag)) {
                        UmAppUtil.onEventDownload(inx, "offline_space");
                        OfflineSpaceUtil.h100DownloadToOfflineSpace(HSFileActivity.this, fileItemsList, mHandler);
                        reDownload = new Runnable() {
                            @Override
                            public void run() {
                                OfflineSpaceUtil.h100DownloadToOfflineSpace(HSFileActivity.this, fileItemsList, mHandler);
                            }
                        };
                    }
                }
            });
        }else{
            // When judgeFileType is false, no choice is offered and the files go straight to the
            // offline space.
            UmAppUtil.onEventDownload(inx, "offline_space");
            OfflineSpaceUtil.h100DownloadToOfflineSpace(this, fileItemsList, mHandler);
            reDownload = new Runnable() {
                @Override
                public void run() {
                    OfflineSpaceUtil.h100DownloadToOfflineSpace(HSFileActivity.this, fileItemsList, mHandler);
                }
            };
        }
    }

    private void sortNameAndTime() {
        // showSortPop() must leave sortPop non-null, because it is used immediately afterwards.
        if (sortPop == null){
            showSortPop();
        }
        // Tapping again while the popup is open just closes it.
        if (sortPop.isShowing()){
            sortPop.dismiss();
        }else {
            HSFileManager.SortMode sortMode = mFileBrowsers.get(mViewPager.getCurrentItem()).getSortMode();
            if (sortMode == HSFileManager.SortMode.SORT_TYPE_BY_NAME_UP){
                llSortName.setSelected(true);
                llSortTime.setSelected(false);
                // The highlighted name icons are set only when isSupportVersion passes for
                // "V1.10.0". The time icons below also require the first page with currentItem set
                // to h100.
                if(HSH100Util.isSupportVersion(mContext, "V1.10.0")){
                    imgSortName.setImageResource(R.mipmap.name_up_high);
                }
            }else if (sortMode == HSFileManager.SortMode.SORT_TYPE_BY_NAME_DOWN){
                llSortName.setSelected(true);
                llSortTime.setSelected(false);
                if(HSH100Util.isSupportVersion(mContext, "V1.10.0")) {
                    imgSortName.setImageResource(R.mipmap.name_down_high);
                }
            }else if (sortMode == HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN){
                llSortName.setSelected(false);
                llSortTime.setSelected(true);
                if(inx == 0 && currentItem == R.string.h100) {
                    if (HSH100Util.isSupportVersion(mContext, "V1.10.0")) {
                        imgSortTime.setImageResource(R.mipmap.time_down_high);
                    }
                }
            }else if  (sortMode == HSFileManager.SortMode.SORT_TYPE_BY_TIME_UP){
                llSortName.setSelected(false);
                llSortTime.setSelected(true);
                if(inx == 0 && currentItem == R.string.h100) {
                    if (HSH100Util.isSupportVersion(mContext, "V1.10.0")) {
                        imgSortTime.setImageResource(R.mipmap.time_up_high);
                    }
                }
            }else{
                // Any other sort mode leaves both options unselected.
                llSortName.setSelected(false);
                llSortTime.setSelected(false);
            }
            sortPop.showAsDropDown(tvSort);
            // The sort button stays tinted while the popup is shown.
            tvSort.setTextColor(Color.parseColor("#51A3FF"));
            tvSort.setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(R.mipmap.sort_b_nor), null, null, null);
        }
    }

    private void edit() {
        llNewVerticalOperation.setVisibility(View.VISIBLE);
        // HSApplication.isExport switches the same button between the export and copy-to labels.
        if(HSApplication.isExport){
            tvCopy3.setText(getString(R.string.export));
        }else{
            tvCopy3.setText(getString(R.string.copy_to));
        }


        if (inx == 0) {
            // Each U-disk browser enters edit mode only when a U-disk is inserted and its path is
            // stored.
            if (HSApplication.isInsertUDisk && JalvoraSharedPreference.getInstance().getUpath() != null) {
                mUDiskFileBrowser.setEdit(true);
            }
        } else if (inx == 1) {//"照片"
            llVerticalOperation.setVisibility(View.VISIBLE);//底导航栏
            llNewVerticalOperation.setVisibility(View.GONE);//H100新底导航栏

            if (HSApplication.isInsertUDisk && JalvoraSharedPreference.getInstance().getUpath() != null) {
                mUDiskImageBrowser.setEdit(true);
            }
        } else if (inx == 2) {//视频
            if (HSApplication.isInsertUDisk && JalvoraSharedPreference.getInstance().getUpath() != null) {
                mUDiskVideoBrowser.setEdit(true);
            }
        } else if (inx == 3) {//音频
            if (HSApplication.isInsertUDisk && JalvoraSharedPreference.getInstance().getUpath() != null) {
                mUDiskMusicBrowser.setEdit(true);
            }
        } else if (inx == 4) {//文档
            if (HSApplication.isInsertUDisk && JalvoraSharedPreference.getInstance().getUpath() != null) {
                mUDiskDocBrowser.setEdit(true);
            }
        }

    }

    /**
     * Toggles select-all on the current page, and a second call goes through cancel(). isSelectAll
     * is a Boolean and must be non-null here, because unboxing null throws.
     */
    private void selecAll() {
        // 选择/取消 全选
        if (!isSelectAll) {
            HSFileBrowser mHSFileBrowser = mFileBrowsers.get(mViewPager.getCurrentItem());
            mHSFileBrowser.setEdit(true);
            mHSFileBrowser.setAllSelected(false, true);
            selectall.setText(getString(R.string.clear_all));
            isSelectAll = true;
        } else {
            cancel();

        }

    }


}
