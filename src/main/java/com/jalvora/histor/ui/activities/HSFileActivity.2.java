package com.jalvora.histor.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewpager.widget.PagerAdapter;

import butterknife.BindView;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.NaviInfo;
import com.jalvora.histor.bean.h100.HSModeType;
import com.jalvora.histor.constants.Constants;
import com.jalvora.histor.filesmodel.FileHelper;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSDeleteManager;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.filesmodel.h100.DiskManager;
import com.jalvora.histor.filesmodel.h100i.HSUnloadDataManager;
import com.jalvora.histor.interfaces.AllIView;
import com.jalvora.histor.interfaces.DiskBean;
import com.jalvora.histor.interfaces.IDiskMoreOnClick;
import com.jalvora.histor.interfaces.IDiskStatusChange;
import com.jalvora.histor.interfaces.IFileMoreOnClick;
import com.jalvora.histor.interfaces.IFileNavi;
import com.jalvora.histor.interfaces.IViewChange;
import com.jalvora.histor.interfaces.OnFileErrorItemClickListener;
import com.jalvora.histor.ui.filebrowser.HSFileBrowser;
import com.jalvora.histor.ui.filebrowser.common.HSH100AllBaseBrowser;
import com.jalvora.histor.ui.filebrowser.w100.HSWDeviceFileBrowser;
import com.jalvora.histor.ui.view.HSViewPager;
import com.jalvora.histor.ui.view.SupportPopupWindow;
import com.jalvora.histor.utils.AudioUtils;
import com.jalvora.histor.utils.DialogUtil;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.HandlerUtils;
import com.jalvora.histor.utils.ToolUtils;
import com.jalvora.histor.utils.UmAppUtil;
import com.umeng.analytics.MobclickAgent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class HSFileActivity extends Activity
        implements IViewChange,
        AllIView,
        IDiskStatusChange,
        View.OnClickListener,
        IDiskMoreOnClick,
        IFileMoreOnClick,
        OnFileErrorItemClickListener,
        HSUnloadDataManager.OnDataUpdate,
        HSDeleteManager.IDeleteListener,
        HandlerUtils.OnReceiveMessageListener {

    /**
     * This is static, so it is shared by every instance of this activity and outlives it.
     */
    public static ArrayList<Integer> mDeiviceList;
    /**
     * This is static. It is compared with R.string.h100, so it holds a string resource id rather
     * than a page index.
     */
    public static int currentItem;
    private TextView cancel;
    private View copyLine;
    private View moveLine;
    private int currentId;
    private DiskBean diskListBean;
    @BindView(R.id.new_vertical_operation)
    LinearLayout llNewVerticalOperation;
    private RelativeLayout mTitleHeader;
    private RelativeLayout mSelectHeader;
    private View mEditFooter;
    private HSViewPager mViewPager;
    private View llCopy1;
    private View llCopy2;
    private View llMove1;
    private View llDelete1;
    private View llDelete2;
    private View llDownload2;
    private View llShare1;
    private View llShare2;
    private LinearLayout llRename;
    private LinearLayout llCut;
    private TextView tvSortInNavi;
    private SupportPopupWindow sortPop;
    private View llSortName;
    private View llSortTime;
    private ImageView imgSortName;
    private ImageView imgSortTime;
    public ImageView edit;
    private ArrayList<View> mViews = new ArrayList<>();
    public ArrayList<HSFileBrowser> mFileBrowsers = new ArrayList<>();
    /**
     * Page index used for analytics events and for the sort and search rules below.
     */
    private int inx;
    private int protect_rename_tag = 10000;
    private Intent intent;
    private Activity mContext;
    private String currentPath;
    private boolean fromBaby = false;
    private String babyAblumId = "";
    private boolean fromSearch = false;

    private Boolean isSelectAll = false;
    private Boolean isShare = false;
    private int failCount = 0;
    private int cloudCount = 0;
    private String downloadDir = HSApplication.CACHE;
    private int delCount = 0;
    private LinearLayout mLinearTopNavi = null;
    private HorizontalScrollView mTopNaviScroll = null;
    private Stack<NaviInfo> mTopNaviInfoStack = new Stack<>();
    private TextView tvSort;
    private String diskStatus = null;
    private ImageView mCancel;
    /**
     * This is fetched once when the activity object is built. Later changes through HSApplication
     * are seen only if the same list instance is updated.
     */
    final List<Map<String, Object>> cloudData = HSApplication.getInstance().getCloudData();
    private boolean isEdit = false;
    private Boolean isDelCancel = false;
    private Boolean isCancelPicShare = false;
    private boolean fromTaskGlance = false;
    private long fileCompleteSize = 0;
    private long filetmpSize = 0;
    private long currentByte = 0;
    private int mirrorCount = 0;
    /**
     * Sorting starts in time mode until the user picks name.
     */
    private int modeType = HSModeType.TimeMode.getModeType();
    private int moveTag = 0;
    private boolean isAddedBabyPlu = false;
    /**
     * Messages from this handler are delivered back to this activity through the
     * OnReceiveMessageListener callback.
     */
    private Handler mHandler = new HandlerUtils.HandlerHolder(this);
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    // At the root of the current page, the page index is returned to the caller as
                    // "currentItem" and the activity closes. Below the root, this only moves up
                    // one folder level.
                    if (mFileBrowsers.get(mViewPager.getCurrentItem()).isRoot()) {
                        intent = new Intent();
                        intent.putExtra("currentItem", mViewPager.getCurrentItem());
                        setResult(Activity.RESULT_OK, intent);
                        doFinish();
                    } else {
                        goBack();
                    }
                    break;
                case R.id.tv_cancel:
                    // When opened from the baby flow, cancelling closes the activity without
                    // running cancel().
                    if (!fromBaby) {
                        cancel();
                    } else {
                        finish();
                    }

                    break;
                case R.id.edit:
                    // Entering edit mode locks the pager so a selection cannot span pages, and
                    // turns off sorting until edit ends.
                    setEnabled(false);
                    setSortNotEnable();
                    tvSort.setEnabled(false);
                    llNewVerticalOperation.setVisibility(View.VISIBLE);
                    mTitleHeader.setVisibility(View.GONE);
                    mSelectHeader.setVisibility(View.VISIBLE);
                    mEditFooter.setVisibility(View.VISIBLE);
                    // Paging must stay off while the current browser is in edit mode. Other click
                    // handlers check getEdit() on the current page only.
                    mViewPager.setScroll(false);
                    mFileBrowsers.get(mViewPager.getCurrentItem()).setEdit(true);
                    mFileBrowsers.get(mViewPager.getCurrentItem()).hideDiskView();
                    // A null status counts as writable. Only the read-only status hides delete,
                    // move and their separators.
                    if (diskStatus != null && diskStatus.equals(Constants.DISK_STATUS_ONLY_READ)) {
                        llDelete1.setVisibility(View.GONE);
                        copyLine.setVisibility(View.GONE);
                        llMove1.setVisibility(View.GONE);
                        moveLine.setVisibility(View.GONE);
                    } else {
                        llDelete1.setVisibility(View.VISIBLE);
                        copyLine.setVisibility(View.VISIBLE);
                        llMove1.setVisibility(View.VISIBLE);
                        moveLine.setVisibility(View.VISIBLE);
                    }
                    // setEdit(true) is called on the browser before edit() runs.
                    edit();
                    break;
                case R.id.select_all:
                    selecAll();
                    break;
                case R.id.llCopy1:
                case R.id.llCopy2:
                    UmAppUtil.onEventCopy(inx);
                    copyTo(R.string.copy_to);
                    break;
                case R.id.llCut:
                    UmAppUtil.onEventMove(inx);
                    cutTo();
                    break;
                case R.id.llRename:
                    UmAppUtil.onEventRename(inx);
                    rename();
                    break;
                case R.id.llDelete1:
                case R.id.llDelete2:
                    UmAppUtil.onEventDelete(inx);
                    deleteFile();
                    break;
                case R.id.llDownload2:
                    MobclickAgent.onEvent(HSApplication.mContext, "download");
                    copyTo(R.string.download);
                    break;
                case R.id.llShare1:
                case R.id.llShare2:
                case R.id.llMove1:
                    UmAppUtil.onEventShare(inx);
                    shareFile();
                    break;
                case R.id.device:
                    // The format dialog is offered only when the current page is not in edit mode.
                    if (!mFileBrowsers.get(mViewPager.getCurrentItem()).getEdit()) {
                        DialogUtil.DiskFormatDialog(HSFileActivity.this, R.string.disk_format,
                                getString(R.string.confirm_format_disk_message), R.string.export, R.string.format,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The dialog is closed before acting. The choice is told
                                        // apart by comparing button text with the localized
                                        // strings, so the export and format labels must differ.
                                        DialogUtil.dialog.dismiss();
                                        String text = ((TextView) v).getText().toString();
                                        if (getString(R.string.export).equals(text)) {
                                            exportData();
                                        } else if (getString(R.string.format).equals(text)) {
                                            DiskManager.getInstance().formatDevice(HSFileActivity.this, diskListBean);
                                        }
                                    }
                                });
                    }
                    break;
                case 2131297605:
                    UmAppUtil.onEventSearch(UmAppUtil.getValByInx(inx));
                    ToolUtils.startSearchActivity(HSFileActivity.this, mDeiviceList, getCurrentPath(),
                            inx == 0 ? 4 : inx - 1);
                    break;
                case R.id.media_play:
                    AudioUtils.goToPlayActivityIfAlreadyHaveService(HSFileActivity.this);
                    break;
                case R.id.progress_cancel:
                    // This only raises the close flag on the running transfer. The cancel control
                    // is hidden right away instead of waiting for the transfer to stop.
                    fileHelper.setClose(true);
                    mCancel.setVisibility(View.GONE);
                    break;
                case R.id.sort_name:
                    // Sorting is ignored while offline or while the current page is in edit mode.
                    if (!HSH100Util.isOffline(mContext) && !mFileBrowsers.get(mViewPager.getCurrentItem()).getEdit()) {
                        mFileBrowsers.get(mViewPager.getCurrentItem()).sortByName();
                        // For inx 3 or 4 on devices that pass the V1.26.5 check, only the sort
                        // view is refreshed and the mode is left to the browser. Otherwise the
                        // mode is forced to name ascending.
                        if (inx == 3 || inx == 4) {
                            if (HSH100Util.isSupportVersion(mContext, "V1.26.5")) {
                                updateSortView();
                            } else {
                                modeType = HSModeType.NameMode.getModeType();
                                mFileBrowsers.get(mViewPager.getCurrentItem()).setSortMode(HSFileManager.SortMode.SORT_TYPE_BY_NAME_UP);
                                updateSortView();
                            }
                        } else {
                            modeType = HSModeType.NameMode.getModeType();
                            mFileBrowsers.get(mViewPager.getCurrentItem()).setSortMode(HSFileManager.SortMode.SORT_TYPE_BY_NAME_UP);
                            sortPop.dismiss();
                        }
                    }
                    break;
                case R.id.sort_time:
                    if (!HSH100Util.isOffline(mContext) && !mFileBrowsers.get(mViewPager.getCurrentItem()).getEdit()) {
                        mFileBrowsers.get(mViewPager.getCurrentItem()).sortTime();
                        // This mirrors the name branch: the same inx and version rules apply, with
                        // time descending as the forced mode.
                        if (inx == 3 || inx == 4) {
                            if (HSH100Util.isSupportVersion(mContext, "V1.26.5")) {
                                updateSortView();
                            } else {
                                modeType = HSModeType.TimeMode.getModeType();
                                mFileBrowsers.get(mViewPager.getCurrentItem()).setSortMode(HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN);
                                updateSortView();
                            }

                        } else {
                            modeType = HSModeType.TimeMode.getModeType();
                            mFileBrowsers.get(mViewPager.getCurrentItem()).setSortMode(HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN);
                            sortPop.dismiss();
                        }
                    }
                    break;
                case R.id.tv_sort_in_navi:
                    // The popup is built lazily on first use. The next line assumes showSortPop
                    // leaves sortPop non-null.
                    if (sortPop == null) {
                        showSortPop();
                    }
                    if (sortPop.isShowing()) {
                        sortPop.dismiss();
                    } else {
                        // The popup highlight follows the browser's current sort mode. Arrow icons
                        // change only for inx 0 on an h100 device that passes the V1.10.0 check.
                        // An unknown mode clears both selections.
                        HSFileManager.SortMode nCurrentMode = mFileBrowsers.get(mViewPager.getCurrentItem()).getSortMode();
                        if (nCurrentMode == HSFileManager.SortMode.SORT_TYPE_BY_NAME_UP) {
                            llSortName.setSelected(true);
                            llSortTime.setSelected(false);
                            if (inx == 0 && currentItem == R.string.h100 && HSH100Util.isSupportVersion(mContext, "V1.10.0")) {
                                imgSortName.setImageResource(R.mipmap.name_up_high);
                                imgSortTime.setImageResource(R.mipmap.time_down_normal);
                            }
                        } else if (nCurrentMode == HSFileManager.SortMode.SORT_TYPE_BY_NAME_DOWN) {
                            llSortName.setSelected(true);
                            llSortTime.setSelected(false);
                            if (inx == 0 && currentItem == R.string.h100 && HSH100Util.isSupportVersion(mContext, "V1.10.0")) {
                                imgSortName.setImageResource(R.mipmap.name_down_high);
                                imgSortTime.setImageResource(R.mipmap.time_down_normal);
                            }
                        } else if (nCurrentMode == HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN) {
                            llSortName.setSelected(false);
                            llSortTime.setSelected(true);
                            if (inx == 0 && currentItem == R.string.h100 && HSH100Util.isSupportVersion(mContext, "V1.10.0")) {
                                imgSortTime.setImageResource(R.mipmap.time_down_high);
                                imgSortName.setImageResource(R.mipmap.name_up_normal);
                            }
                        } else if (nCurrentMode == HSFileManager.SortMode.SORT_TYPE_BY_TIME_UP) {
                            llSortName.setSelected(false);
                            llSortTime.setSelected(true);
                            if (inx == 0 && currentItem == R.string.h100 && HSH100Util.isSupportVersion(mContext, "V1.10.0")) {
                                imgSortTime.setImageResource(R.mipmap.time_up_high);
                                imgSortName.setImageResource(R.mipmap.name_up_normal);
                            }
                        } else {
                            llSortName.setSelected(false);
                            llSortTime.setSelected(false);
                        }
                        sortPop.showAsDropDown(tvSort);
                        tvSort.setTextColor(Color.parseColor("#51A3FF"));
                        tvSort.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.sort_b_nor), null, null, null);
                    }
                    break;
                case R.id.tv_sort:
                    // This uses the same lazy creation and toggle as the navigation sort button
                    // above.
                    if (sortPop == null) {
                        showSortPop();
                    }
                    if (sortPop.isShowing()) {
                        sortPop.dismiss();
                    } else {
                        HSFileManager.SortMode nCurrentMode = mFileBrowsers.get(mViewPager.getCurrentItem()).getSortMode();
                        if (nCurrentMode == HSFileManager.SortMode.SORT_TYPE_BY_NAME_UP) {
                            llSortName.setSelected(true);
                            llSortTime.setSelected(false);
                            if (inx == 0 && currentItem == R.string.h100 && HSH100Util.isSupportVersion(mContext, "V1.10.0")) {
                                imgSortName.setImageResource(R.mipmap.name_up_high);
                                imgSortTime.setImageResource(R.mipmap.time_down_normal);
                            }
                        } else if (nCurrentMode == HSFileManager.SortMode.SORT_TYPE_BY_NAME_DOWN) {
                            llSortName.setSelected(true);
                            llSortTime.setSelected(false);
                            if (inx == 0 && currentItem == R.string.h100 && HSH100Util.isSupportVersion(mContext, "V1.10.0")) {
                                imgSortName.setImageResource(R.mipmap.name_down_high);
                                imgSortTime.setImageResource(R.mipmap.time_down_normal);
                            }
                        } else if (nCurrentMode == HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN) {
                            llSortName.setSelected(false);
                            llSortTime.setSelected(true);
                            if (inx == 0 && currentItem == R.string.h100 && HSH100Util.isSupportVersion(mContext, "V1.10.0")) {
                                imgSortTime.setImageResource(R.mipmap.time_down_high);
                                imgSortName.setImageResource(R.mipmap.name_up_normal);
                            }
                        } else if (nCurrentMode == HSFileManager.SortMode.SORT_TYPE_BY_TIME_UP) {
                            llSortName.setSelected(false);
                            llSortTime.setSelected(true);
                            if (inx == 0 && currentItem == R.string.h100 && HSH100Util.isSupportVersion(mContext, "V1.10.0")) {
                                imgSortTime.setImageResource(R.mipmap.time_up_high);
                                imgSortName.setImageResource(R.mipmap.name_up_normal);
                            }
                        } else {
                            llSortName.setSelected(false);
                            llSortTime.setSelected(false);
                        }
                        sortPop.showAsDropDown(tvSortInNavi);
                        tvSortInNavi.setTextColor(Color.parseColor("#51A3FF"));
                        tvSortInNavi.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.sort_b_nor), null, null, null);
                    }
                    break;
            }
        }
    };
    private FileHelper fileHelper;

    PagerAdapter mPagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return mViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are identified by identity, because instantiateItem returns the view itself as
            // the page key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The modulo keeps any position inside the view list. With 3 views, position 4 maps to
            // view 1. Since getCount() returns mViews.size(), positions normally already fall in
            // range. The view is inserted at index 0 of the container.
            container.addView(mViews.get(position % mViews.size()), 0);

            return mViews.get(position % mViews.size());
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // This must remove the same view that instantiateItem added for this position, using
            // the same modulo mapping.
            container.removeView(mViews.get(position % mViews.size()));
        }
    };
    IFileNavi fileNavi = new IFileNavi() {
        @Override
        public void setNaviPath() {
            // The path is read only for h100 and w100. The cast assumes the current browser is the
            // matching subclass. For any other currentId, the previous currentPath is pushed
            // again.
            if (currentId == R.string.h100) {
                currentPath = ((HSH100AllBaseBrowser) mFileBrowsers.get(mViewPager.getCurrentItem())).getCurrentPath();
            } else if (currentId == R.string.w100) {
                currentPath = ((HSWDeviceFileBrowser) mFileBrowsers.get(mViewPager.getCurrentItem())).getCurrentPath();
            }
            addToNaviList(currentPath);
        }
    };
}
