package com.jalvora.histor.ui.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;
import androidx.core.app.SharedElementCallback;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import butterknife.ButterKnife;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.constants.Constants;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSCloudFileOperationHelper;
import com.jalvora.histor.filesmodel.h100.DiskManager;
import com.jalvora.histor.filesmodel.h100i.HSUnloadDataManager;
import com.jalvora.histor.interfaces.DiskBean;
import com.jalvora.histor.interfaces.IDiskMoreOnClick;
import com.jalvora.histor.interfaces.IDiskStatusChange;
import com.jalvora.histor.interfaces.IFileCloudMoreOnClick;
import com.jalvora.histor.interfaces.IFileMoreOnClick;
import com.jalvora.histor.interfaces.IViewChange;
import com.jalvora.histor.interfaces.OnFileErrorItemClickListener;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.ui.adapters.HSFileRecyclerAdapter;
import com.jalvora.histor.ui.adapters.LocalRecyclerAdapter;
import com.jalvora.histor.ui.adapters.h100.HSH100FileRecycleAdapter;
import com.jalvora.histor.ui.adapters.h100.HSH100ImageAdapter;
import com.jalvora.histor.ui.filebrowser.HSFileBrowser;
import com.jalvora.histor.ui.filebrowser.common.HSH100AllBaseBrowser;
import com.jalvora.histor.ui.filebrowser.h100.HSH100FileBrowser;
import com.jalvora.histor.ui.view.HSViewPager;
import com.jalvora.histor.utils.AudioUtils;
import com.jalvora.histor.utils.DialogUtil;
import com.jalvora.histor.utils.HSFileUtil;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.HSW100Util;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToolUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class HSOfflineDownloadDirActivity extends Activity implements IViewChange,IDiskStatusChange,View.OnClickListener,IDiskMoreOnClick,IFileMoreOnClick,IFileCloudMoreOnClick, OnFileErrorItemClickListener, HSUnloadDataManager.OnDataUpdate {

    private FrameLayout returnTarget;

    private HSViewPager mViewPager;
    private TextView tvSort;
    private ArrayList<HSFileBrowser> mFileBrowsers = new ArrayList<>();
    private int inx;


    private RecyclerView recyclerView;

    private int currentId;
    public static int currentItem;

    public static ArrayList<Integer> mDeiviceList;


    private List<HSFileItemForOperation> fileItemsList;
    private Activity mContext;
    private ImageView mMusic;
    private View rlDiskStatus;
    private View rlSortView;
    private View shareLine;
    private String diskStatus;
    private TextView tvFileType;
    PagerAdapter mPagerAdapter;
    private TextView cancel;
    private View llShare1;
    private int bt;
    private String saveGateway;
    private String w100AccessToken;
    private boolean newVersion;
    private Handler mHandler;
    private HSCloudFileOperationHelper cloudFileOperationHelper;
    private String h100saveGateway;
    private String h100AccessToken;
    private boolean h100IsNewVersion;
    private DiskBean diskListBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Content transitions must be requested before setContentView; once content is set,
        // requestFeature throws.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        setContentView(R.layout.activity_file);
        EventBus.getDefault().register(this);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        inx = intent.getIntExtra("index", 0);
        currentId = intent.getIntExtra("currentItem", 0);
        mDeiviceList = intent.getIntegerArrayListExtra("mDeiviceList");
        bt = intent.getIntExtra("bt", 0);
        // The application shares the same list instance, not a copy.
        HSApplication.mDeiviceList = mDeiviceList;
        w100AccessToken = (String) SharedPreferencesUtil.getParam(this, "w100AccessToken", "");
        saveGateway = (String) SharedPreferencesUtil.getParam(this, "saveGateway", "");
        h100AccessToken = ToolUtils.getH100Token();
        h100saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        // Finds the page index of currentId in the device list; the last match wins. If there is
        // no match, the static currentItem keeps the value from an earlier instance. Example: list
        // [w100, h100] with currentId h100 gives 1.
        for (int i = 0; i < mDeiviceList.size(); i++) {
            if (mDeiviceList.get(i) == currentId) {
                currentItem = i;
            }
        }
        if (mDeiviceList.contains(R.string.w100))
            newVersion = HSW100Util.isNewVersion(this);
        if (mDeiviceList.contains(R.string.h100))
            h100IsNewVersion = HSH100Util.isH100NewVersion(this, "V1.1.0_Build_170913");//设定低版本号，大于这个版本号，新版本

        initView();
        initView1();
        cloudFileOperationHelper = new HSCloudFileOperationHelper(this, mHandler);
        fileItemsList = HSApplication.getInstance().getmDataForOperation().getFileItems();
        initData();


        // The adapter must be set before setCurrentItem, or the index has no pages to select.
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setCurrentItem(currentItem);
        ActivityCompat.setExitSharedElementCallback(mContext, new SharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> shareElements) {

                // 读取返回时保存的状态
                Bundle mReenterState = getReenterState();
                if (mReenterState != null) {
                    int i = mReenterState.getInt("position", 0);
                    boolean anim = mReenterState.getBoolean("is_anim", true);
                    // The default mapping is dropped. With is_anim false the map stays empty, so
                    // no shared element is animated on return.
                    shareElements.clear();
                    if (recyclerView != null) {
                        List<Integer> headerPositionList = null;
                        if (recyclerView.getAdapter() instanceof HSFileRecyclerAdapter) {
                            headerPositionList = ((HSFileRecyclerAdapter) recyclerView.getAdapter()).getHeaderPositionList();
                        } else if (recyclerView.getAdapter() instanceof LocalRecyclerAdapter) {
                            headerPositionList = ((LocalRecyclerAdapter) recyclerView.getAdapter()).getHeaderPositionList();
                        } else if (recyclerView.getAdapter() instanceof HSH100ImageAdapter) {
                            headerPositionList = ((HSH100ImageAdapter) recyclerView.getAdapter()).getHeaderPositionList();
                        } else if (recyclerView.getAdapter() instanceof HSH100FileRecycleAdapter) {
                            headerPositionList = ((HSH100FileRecycleAdapter) recyclerView.getAdapter()).getHeaderPositionList();
                        } else {
                            headerPositionList = ((HSFileRecyclerAdapter) recyclerView.getAdapter()).getHeaderPositionList();
                        }
                        // 跳过位于该位置之前的分组头，得到适配器中的实际位置
                        int header = 0;
                        while (header < headerPositionList.size() && headerPositionList.get(header) <= i) {
                            header++;
                            i++;
                        }
                        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                        // A holder exists only for a row that is currently laid out; an off-screen
                        // row gives null and no shared element.
                        if (viewHolder != null) {
                            ImageView imageView = (ImageView) viewHolder.itemView.findViewById(R.id.iv_image);
                            if (anim) {
                                shareElements.put("shared_image", imageView);
                            }
                        }
                        // The state is cleared after one use so that later mappings do not reuse
                        // an old return position.
                        setReenterState(null);
                    } else {
                        if (anim) {
                            shareElements.put("shared_image", returnTarget);
                        }
                        setReenterState(null);
                    }
                }

            }
        });

        mViewPager.setScroll(false);
        isPlayingMusic();
        setGrayView();
        HSApplication.imageContext = null;
    }

    private void setGrayView() {

        // Index 1 shows the share row and hides the sort row; every other index hides sharing and
        // shows the sort label.
        if (inx == 1) {
            llShare1.setVisibility(View.VISIBLE);
            shareLine.setVisibility(View.VISIBLE);
            rlSortView.setVisibility(View.GONE);
        } else {
            llShare1.setVisibility(View.GONE);
            shareLine.setVisibility(View.GONE);
            tvSort.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 如果有后台音乐在播放，显示音乐图标
     */
    private void isPlayingMusic() {
        AudioUtils.showBackgroundMusicIcon(this, mMusic);
    }

    @Override
    public void sendDiskBean(DiskBean DiskBean) {
        diskListBean = DiskBean;
        rlSortView.setVisibility(View.VISIBLE);
        // Shows free space over total, where free = total − used. Example: total 1000 and used 400
        // show the formatted 600 over 1000.
        tvFileType.setText(HSFileUtil.formatFromSize(
                DiskBean.getTotal_space() - DiskBean.getUsed())
                + "/" + HSFileUtil.formatFromSize(DiskBean.getTotal_space()));
        diskStatus = DiskBean.getStatus();

        // Status must be non-null, because equals is called on it. Any status other than read-only
        // hides the banner.
        if (diskStatus.equals(Constants.DISK_STATUS_ONLY_READ)) { //如果只读的状态下
            rlDiskStatus.setVisibility(View.VISIBLE);
        } else {
            rlDiskStatus.setVisibility(View.GONE);

        }
    }

    @Override
    public void diskMoreOnClick(final DiskBean DiskBean, final View view) {
        diskListBean = DiskBean;
        String status = DiskBean.getStatus();
        // A read-only disk goes straight to formatting. An unmounted one first asks for
        // confirmation; any other status does nothing.
        if (status.equals(Constants.DISK_STATUS_ONLY_READ)) { //如果只读的状态下
            formatOnlyReadDisk(view);

        } else if (status.equals(Constants.DISK_STATUS_UMUOUNT)) {
            DialogUtil.DiskFormatDialog(this, R.string.disk_format, getString(R.string.confirm_format_disk_message), R.string.cancel, R.string.format, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtil.dialog.dismiss();
                    // The pressed button is told apart by its label text, so the dialog labels
                    // must match these string resources.
                    String op = ((TextView) v).getText().toString();
                    if (getString(R.string.format).equals(op)) {
                        ((TextView) view.findViewById(R.id.tv_status)).setText(R.string.formatting);
                        DiskManager.getInstance().formatDiskOnList(HSOfflineDownloadDirActivity.this, DiskBean);
                    }
                }
            });
        }
    }

    /**
     * 确认后弹出与选中磁盘类型相同的所有磁盘
     *
     * @param diskBeans 磁盘列表
     * @param diskBean  选中的磁盘
     */

    @Override
    public void sendDiskList(final List<? extends DiskBean> diskBeans, final DiskBean diskBean) {
        DialogUtil.showOperateDialog(this,
                new String[]{getString(R.string.safe_withdrawing), getString(R.string.cancel)},
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.dialog.dismiss();
                        String op = ((TextView) v).getText().toString();
                        if (getString(R.string.safe_withdrawing).equals(op)) {
                            DialogUtil.confirmMessage(HSOfflineDownloadDirActivity.this, 0, R.string.confirm_the_eject,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // Every disk in the list with the same type as the
                                            // chosen one is ejected, including the chosen disk
                                            // itself. The type must be non-null.
                                            String diskType = diskBean.getDisk_type();
                                            List<DiskBean> sameTypeDisks = new ArrayList<>();
                                            for (DiskBean bean : diskBeans) {
                                                if (diskType.equals(bean.getDisk_type())) {
                                                    sameTypeDisks.add(bean);
                                                }
                                            }
                                            for (DiskBean bean : sameTypeDisks) {
                                                DiskManager.getInstance().ejectDevice(HSOfflineDownloadDirActivity.this, bean);
                                                // The current page is reloaded after each eject. Its
                                                // browser must be the new-version or old-version
                                                // H100 class that matches h100IsNewVersion, or the
                                                // cast fails.
                                                if (h100IsNewVersion)
                                                    ((HSH100AllBaseBrowser) mFileBrowsers.get(mViewPager.getCurrentItem())).loadDiskData();
                                                else
                                                    ((HSH100FileBrowser) mFileBrowsers.get(mViewPager.getCurrentItem())).loadDiskData();
                                            }
                                        }
                                    });
                        }
                    }
                });
    }

}
