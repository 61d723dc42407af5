/*
 * Runs the duplicate-file screen. It starts or stops a duplicate search through
 * HSFileFinderManager, shows its progress, lists the duplicate groups, and deletes chosen files
 * one request at a time. Most state lives in static fields of HSFileFinderManager
 * (mFileFinderState, isToggled, isChecked, selectedSize, saveSize, totalCount, mFilterType) and in
 * the group, selection and deletion lists fetched from its instance in initView, so this activity
 * and the manager read and write the same values. Progress arrives as EventBus messages handled on
 * the main thread, and most handlers end in updateView, which lays out the screen from
 * mFileFinderState. Tapping a path opens a bottom popup that lists the parent folder through
 * HSFileManager, which answers through queryMatched or queryFailed. Deletion runs
 * confirmDeleteDialog, then deleteSelectedFile, then a doDelete/sendDeleteRequest loop that
 * consumes mDeleteList from the front and finishes in refreshView.
 */
package com.jalvora.histor.h100.filefinder.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.HSFileItemSet;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.filesmodel.HSTypeResource;
import com.jalvora.histor.h100.filefinder.bean.DuplicateMsg;
import com.jalvora.histor.h100.filefinder.bean.HSDuplicateFileBean;
import com.jalvora.histor.h100.filefinder.bean.HSDuplicateFileGroupBean;
import com.jalvora.histor.h100.filefinder.manager.HSFileFinderManager;
import com.jalvora.histor.h100.filefinder.ui.adapter.GroupItemDecoration;
import com.jalvora.histor.h100.filefinder.ui.adapter.GroupedRecyclerViewAdapter;
import com.jalvora.histor.h100.filefinder.ui.adapter.HSDirectoryContentAdapter;
import com.jalvora.histor.h100.filefinder.ui.adapter.HSDuplicateFileFinderAdapter;
import com.jalvora.histor.h100.filefinder.ui.holder.BaseViewHolder;
import com.jalvora.histor.h100.filefinder.ui.interfaces.IChildWidgetOnClick;
import com.jalvora.histor.h100.filefinder.ui.view.CheckView;
import com.jalvora.histor.h100.filefinder.ui.view.CustomPopupWindow;
import com.jalvora.histor.h100.filefinder.ui.view.loader.CustomLoader;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSFileFinderOKHttp;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.activities.HSImageDetailActivity;
import com.jalvora.histor.ui.activities.HSOfflineDownloadActivity;
import com.jalvora.histor.ui.core.base.BaseActivity;
import com.jalvora.histor.ui.view.CustomDialog;
import com.jalvora.histor.ui.view.HSDeleteDialog;
import com.jalvora.histor.ui.view.RecyclerViewDivider;
import com.jalvora.histor.ui.view.RecyclerViewNoBugLinearLayoutManager;
import com.jalvora.histor.ui.view.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;
import com.jalvora.histor.utils.HSFileUtil;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.RegionUtil;
import com.jalvora.histor.utils.StringUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重复文件查找
 */
public class HSDuplicateFileFinderActivity extends BaseActivity implements AppBarLayout.OnOffsetChangedListener, View.OnClickListener, IChildWidgetOnClick, CheckView.OnViewDrawFinished, HSFileManager.OnFileSetUpdated {

    /**
     * Views bound by ButterKnife.bind in onCreate; they stay null until that call, so no method
     * may touch them earlier.
     */
    @BindView(R.id.tv_tips)
    TextView tvTips;

    /**
     * Status icon; a looping rotation runs on it during a search and is cleared when the layout
     * changes to a paused, failed, empty or result look.
     */
    @BindView(R.id.img_state)
    ImageView imgState;
    @BindView(R.id.image_state_view)
    View imageStateView;

    @BindView(R.id.result_view)
    View resultView;

    @BindView(R.id.tv_count)
    TextView tvCount;

    @BindView(R.id.btn_operate)
    Button btnOperate;

    @BindView(R.id.tv_result)
    TextView tvResult;

    /**
     * Check-mark view shown once data has been received; initView registers this activity as its
     * draw-finished listener, so viewDrawFinished is the callback it reports to.
     */
    @BindView(R.id.check)
    CheckView check;

    /**
     * Strip whose click expands the app bar again; onOffsetChanged and updateView switch its text
     * between scan progress, group and file counts, and the last search time.
     */
    @BindView(R.id.suspend_view)
    View suspendView;

    /**
     * Bottom delete bar; its click deletes the whole selection across all groups, and the list's
     * scroll listener hides it while the user drags.
     */
    @BindView(R.id.delete_view)
    View deleteView;
    @BindView(R.id.tv_suspend)
    TextView tvSuspend;
    @BindView(R.id.tv_progress)
    TextView tvProgress;
    @BindView(R.id.tv_percent_sign)
    TextView tvPercentSign;
    /**
     * Fast scroller attached to rvDuplicateFile in initView and told the total file count on each
     * batch update.
     */
    @BindView(R.id.fast_scroller)
    VerticalRecyclerViewFastScroller fastScroller;

    @BindView(R.id.rv_duplicate_file)
    RecyclerView rvDuplicateFile;

    //重复文件组列表
    private ArrayList<HSDuplicateFileGroupBean> groups;
    /**
     * Grouped adapter over groups; its footer click deletes the checked members of that one group
     * only.
     */
    private HSDuplicateFileFinderAdapter mFileFinderAdapter;
    //删除按钮
    @BindView(R.id.img_delete)
    ImageView imgDelete;
    @BindView(R.id.tv_delete)
    TextView tvDelete;
    //选择删除文件的集合
    private ArrayList<HSDuplicateFileBean> mSelectedList;
    //需要删除文件的集合
    private ArrayList<HSDuplicateFileBean> mDeleteList;

    /**
     * Set by the progress dialog's cancel button and cleared when a new deletion is confirmed;
     * while it is true, doDelete sends nothing more and success responses are ignored.
     */
    private Boolean isDelCancel = false;

    /**
     * Gateway base URL and access token, read once in initView and used to build download and
     * delete URLs; when saveGateway is null or empty, sendDeleteRequest sends nothing.
     */
    private String saveGateway, h100AccessToken;

    /**
     * Adapter of the popup list, bound to mData and created inside the popup's initView.
     */
    private HSDirectoryContentAdapter mDirectoryContentAdapter;
    private RecyclerView rvDirectoryContent;
    private TextView tvDirectoryPath;
    // 记录当前重复文件组的组号
    private int targetGroupPosition = -1;

    /**
     * Counters for one deletion run: the total is the size of mDeleteList at the start, and
     * success plus failure reach it once every file has had an answer; refreshDeleteView compares
     * them to decide when to close the dialog.
     */
    private int delTotalCount;
    private int delSuccessCount;
    private int delFailCount;

    /**
     * Members of the tapped group whose parent path equals the tapped file's, rebuilt on each path
     * tap and read by queryMatched to mark those entries in the folder listing.
     */
    private ArrayList<HSDuplicateFileBean> repeatedList;



    /**
     * File set filled by mFileManager and shown by the popup adapter; it is emptied before each
     * folder query.
     */
    private HSFileItemSet mData;

    /**
     * Lists one folder into mData and reports back through this activity's OnFileSetUpdated
     * callbacks, queryMatched and queryFailed.
     */
    private HSFileManager mFileManager;

    // 查询进度初始窗口
    private View windowDefault;
    // 查询过程动画窗口
    private View windowLoad;
    // 查询过程动画图标
    private ImageView windowLoadImg;
    // 查询结果窗口
    private View windowContent;

    /**
     * Progress dialog of the current deletion run, created when the user confirms;
     * refreshDeleteView updates it only while it is showing.
     */
    private HSDeleteDialog delDialog;


    // 自定义弹出窗体
    private CustomPopupWindow customPopupWindow;

    /**
     * Page-level views switched by loadStart, loadFinish and loadDataFail: the real content, the
     * loading layout and the tips layout with its retry link.
     */
    @BindView(R.id.content_view)
    View contentView;

    @BindView(R.id.load_layout)
    RelativeLayout mLoadLayout;
    @BindView(R.id.load_iv)
    ImageView mLoadImg;
    @BindView(R.id.load_tv)
    TextView mLoadTv;

    @BindView(R.id.load_data_tips_layout)
    RelativeLayout mLoadDataTipsLayout;
    @BindView(R.id.img_load_tip)
    ImageView imgLoadTip;
    @BindView(R.id.tv_load_tip)
    TextView tvLoadTip;
    @BindView(R.id.tv_reload)
    TextView tvReload;

    @BindView(R.id.tv_sync_tip)
    TextView tvSyncTip;

    @BindView(R.id.tv_last_time)
    TextView tvLastTime;

    @BindView(R.id.top_content_view)
    View topContentView;

    /**
     * Shown together with deleteAllView only in state 6, which refreshView enters when no group is
     * left.
     */
    @BindView(R.id.handle_done_result)
    RelativeLayout handleDoneResultView;

    @BindView(R.id.delete_all_view)
    RelativeLayout deleteAllView;

    @BindView(R.id.tv_title_tips)
    TextView tvTitleTips;
    @BindView(R.id.tv_failed_tips)
    TextView tvFailedTip;

    @BindView(R.id.file_finder)
    View fileFinderActivity;

    /**
     * Collapsing header; updateView and toggleView swap its layout params and the toolbar's scroll
     * flags between a full-screen fixed layout and a wrap-content layout that scrolls away with
     * the list.
     */
    @BindView(R.id.app_bar_layout)
    AppBarLayout appBarLayout;
    @BindView(R.id.operate_View)
    RelativeLayout operateView;

    @BindView(R.id.collapsing_toolbar)
    CollapsingToolbarLayout collapsingToolbar;

    /**
     * Spinner shown while a start or stop request is pending; most EventBus handlers hide it and
     * make btnOperate clickable again.
     */
    @BindView(R.id.loading)
    CustomLoader loading;


    /**
     * Registers on EventBus before initView, which sends the state query, so the handlers are
     * already active when that query goes out. ButterKnife.bind must follow setContentView because
     * it looks up views in that layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duplicate_file_finder);
        EventBus.getDefault().register(this);
        ButterKnife.bind(this);
        // These static flags outlive any single activity instance, so they are reset here;
        // otherwise a later visit would start from a previous visit's toggled or checked layout.
        HSFileFinderManager.isToggled = false;
        HSFileFinderManager.isChecked = false;
        initView();
        HSH100Util.offlineToast(this);

    }


    /**
     * The offset listener is added on resume and removed in onPause, so onOffsetChanged runs only
     * while the activity is in the foreground.
     */
    @Override
    protected void onResume() {

        super.onResume();
        MobclickAgent.onResume(this);
        HSOfflineDownloadActivity.jumpToBtByClipboard(this);
        appBarLayout.addOnOffsetChangedListener(this);

    }

    @Override
    protected void onPause() {

        super.onPause();
        MobclickAgent.onPause(this);
        appBarLayout.removeOnOffsetChangedListener(this);

    }


    @Override
    public void onTopBarClickLeft() {

        finish();

    }

    @Override
    public void onTopBarClickCenter() {


    }

    /**
     * The right top-bar button switches the selection mode through setFilterState; updateView sets
     * its label and whether it is enabled.
     */
    @Override
    public void onTopBarClickRight() {

        setFilterState();

    }


    @Override
    public void onTopBarClickRightSecond() {


    }

    /**
     * Wires the list, adapter, decorations and listeners, reads the shared lists and gateway
     * settings, and builds the folder popup. It then starts the page loader and asks
     * HSFileFinderManager for the current search state. The lists must be fetched before
     * refreshDeleteBarView and the adapter use them.
     */
    private void initView() {

        initBaseActivity();
        setCenterTitle(getString(R.string.duplicate_file_finder));
        check.setOnViewDrawFinished(this);
        //绑定点击事件
        suspendView.setOnClickListener(this);
        btnOperate.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        //设置布局管理器
        rvDuplicateFile.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(this));
        //设置动画
        rvDuplicateFile.setItemAnimator(new DefaultItemAnimator());
        //获取重复文件集合
        groups = HSFileFinderManager.getInstance().getDuplicateFileGroupList();
        //获取选择删除的文件集合
        mSelectedList = HSFileFinderManager.getInstance().getmSelectedList();
        //获取需要删除的文件集合
        mDeleteList = HSFileFinderManager.getInstance().getmDeleteList();

        // Draws the delete bar from the selection as fetched, before any event arrives.
        refreshDeleteBarView();
        //适配器设置及回调接口
        mFileFinderAdapter = new HSDuplicateFileFinderAdapter(this, groups);
        // The footer button of a group deletes only that group's checked members.
        // targetGroupPosition points the later steps (updateData, refreshView) at that group.
        // mDeleteList is rebuilt from the members whose selected flag is set, not from
        // mSelectedList.
        mFileFinderAdapter.setOnFooterClickListener(new GroupedRecyclerViewAdapter.OnFooterClickListener() {
            @Override
            public void onFooterClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition) {

                targetGroupPosition = groupPosition;
                //清除删除列表数据
                mDeleteList.clear();

                ArrayList<HSDuplicateFileBean> mChildData = groups.get(groupPosition).getmDuplicateFileBeen();
                //遍历组成员  从选择列表复制到删除列表
                for (int j = 0; j < mChildData.size(); j++) {

                    if (mChildData.get(j).isSelected()) {

                        mDeleteList.add(mChildData.get(j));

                    }
                }
                // With nothing checked in the group, only a short toast is shown and no dialog
                // opens.
                if (mDeleteList.size() > 0) {

                    confirmDeleteDialog();

                } else {

                    //请选择文件

                    ToolUtils.showToast(HSDuplicateFileFinderActivity.this, getString(R.string.delete_no_file_tip), 500);
                }
            }
        });

        rvDuplicateFile.setAdapter(mFileFinderAdapter);

        // Separate drawables for the dividers between groups and between children of one group.
        GroupItemDecoration mGroupItemDecoration = new GroupItemDecoration(mFileFinderAdapter);
        mGroupItemDecoration.setGroupDivider(ResourcesCompat.getDrawable(getResources(), R.drawable.divider_height_12_dp, null));
        mGroupItemDecoration.setChildDivider(ResourcesCompat.getDrawable(getResources(), R.drawable.divider_height_1_dp, null));
        rvDuplicateFile.addItemDecoration(mGroupItemDecoration);


        // The fast scroller needs both the RecyclerView reference and its own scroll listener to
        // follow the list.
        fastScroller.setRecyclerView(rvDuplicateFile);
        rvDuplicateFile.addOnScrollListener(fastScroller.getOnScrollListener());

        // Values 0 and 1 are RecyclerView's idle and dragging states. The settling state (2) is
        // not handled, so during a fling the bar keeps whatever visibility it had.
        rvDuplicateFile.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                //newState ==0，表示滚动停止
                //newState ==1，表示正在滑动


                switch (newState) {
                    //下面也可以用常量表示
                    case 0:

                        deleteView.setVisibility(View.VISIBLE);

                        break;
                    case 1:

                        deleteView.setVisibility(View.GONE);

                        break;

                }
            }


        });

        //获取文件管控系统的access_token
        h100AccessToken = ToolUtils.getH100Token();

        //获取文件管控系统的网关地址
        saveGateway = HSDeviceManager.getInstance().getSaveGateWay(
                HSDeviceManager.SaveGatewayType.HTTP);


        //FileManager, 简单做文件集合的补充和过滤，不做其它扩展
        mData = new HSFileItemSet();
        // setmOnFileSetUpdated routes folder results to this activity's queryMatched and
        // queryFailed.
        mFileManager = new HSFileManager(this, mData);
        mFileManager.setmOnFileSetUpdated(this);

        // The popup must exist before any path tap, because onChildWidgetClick, startLoading and
        // the query callbacks use the views its initView assigns.
        initPopupWindow();

        //初始动画化

        loadStart();

        // Asks for the current search state; the page loader started just above stays up until an
        // event handler calls loadFinish or loadDataFail.
        HSFileFinderManager.getInstance().getRepeatedState(this);

    }



    /**
     * Builds the bottom popup that lists a folder: full width and 70 percent of the screen height.
     * For a display 2000 pixels tall that is (int)(2000 * 0.7) = 1400 pixels.
     */
    private void initPopupWindow() {

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        customPopupWindow = new CustomPopupWindow(this, R.layout.file_finder_popup_list, ViewGroup.LayoutParams.MATCH_PARENT, ((int) (((double) dm.heightPixels) * 0.7))) {

            // Looks up the popup's views into activity fields, hides its retry button and starts
            // the loading animation, then binds the folder adapter to mData.
            @Override
            protected void initView() {

                // 得到contentView
                View mView = getContentView();
                // 取得内容列表控件
                rvDirectoryContent = (RecyclerView) mView.findViewById(R.id.rv_directory_content);
                // 取得当前目录的路径显示控件
                tvDirectoryPath = (TextView) mView.findViewById(R.id.tv_directory_path);
                // 取得内容显示控件
                windowContent = mView.findViewById(R.id.window_content);
                // 取得加载动画控件
                windowLoad = mView.findViewById(R.id.load_layout);
                // 取得初始窗口控件
                windowDefault = mView.findViewById(R.id.load_data_tips_layout);
                // 取得加载动画显示的图标
                windowLoadImg = (ImageView) mView.findViewById(R.id.load_iv);

                // 隐藏重试按钮
                TextView tvWindowReload = (TextView) mView.findViewById(R.id.tv_reload);
                tvWindowReload.setVisibility(View.GONE);

                // 启动加载动画
                startLoading();


                rvDirectoryContent.setLayoutManager(new LinearLayoutManager(HSDuplicateFileFinderActivity.this));
                mDirectoryContentAdapter = new HSDirectoryContentAdapter(HSDuplicateFileFinderActivity.this, mData);
                rvDirectoryContent.addItemDecoration(new RecyclerViewDivider(HSDuplicateFileFinderActivity.this, LinearLayoutManager.HORIZONTAL, 2, HSDuplicateFileFinderActivity.this.getResources().getColor(R.color.C_f3f7ff)));
                rvDirectoryContent.setAdapter(mDirectoryContentAdapter);

            }


            // The dismiss listener undoes the dimming applied when a path tap shows the popup,
            // restoring full window alpha and clearing FLAG_DIM_BEHIND.
            @Override
            protected void initWindow() {

                super.initWindow();

                // 弹出窗体监听，当窗体关闭时背景恢复正常
                getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {

                        WindowManager.LayoutParams mParams = HSDuplicateFileFinderActivity.this.getWindow().getAttributes();
                        mParams.alpha = 1.0f;
                        HSDuplicateFileFinderActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        HSDuplicateFileFinderActivity.this.getWindow().setAttributes(mParams);

                    }
                });


            }

            @Override
            protected void initEvent() {

            }


        };


    }


    /**
     * Hides the popup content and plays the loading image; Glide decodes the resource as a GIF and
     * caches its source on disk. queryMatched and queryFailed stop it by setting image resource 0.
     */
    private void startLoading() {

        windowContent.setVisibility(View.GONE);
        windowLoad.setVisibility(View.VISIBLE);
        Glide.with(this)
                .load(R.mipmap.loading)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(windowLoadImg);
    }


    /**
     * Restyles the suspend bar as the header scrolls. In states 2 and 3 with a saved search time,
     * the bar shows group and file counts once the header is within 100 pixels of fully collapsed,
     * and the last search time otherwise; with no saved time (-1) it is hidden. In other states it
     * is visible unless the offset lies in 0..30. AppBarLayout reports 0 when fully expanded and
     * negative values while collapsing, so the bar hides only at full expansion.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

        int allOffset = appBarLayout.getHeight();
        if (HSFileFinderManager.mFileFinderState == 3
                || HSFileFinderManager.mFileFinderState == 2) {


            if (HSFileFinderManager.saveMomentDie != -1L) {

                // Example: a header 600 pixels tall at offset -550 gives 550 + 100 = 650 > 600, so
                // the collapsed look is used; at offset -400 the sum is 500 and the last-time look
                // is used.
                if (Math.abs(verticalOffset) + 100 > allOffset) {

                    String tip = getResources().getString(R.string.file_suspend_tip);
                    tvSuspend.setTextColor(ContextCompat.getColor(this, R.color.bule_51a3ff));
                    tvSuspend.setText(String.format(tip, groups.size(), HSFileFinderManager.totalCount));
                    tvLastTime.setVisibility(View.GONE);
                    suspendView.setBackgroundColor(ContextCompat.getColor(this, R.color.white));

                } else {

                    tvSuspend.setText(getString(R.string.last_finder_time));
                    tvSuspend.setTextColor(ContextCompat.getColor(this, R.color.C919bb0));
                    tvLastTime.setVisibility(View.VISIBLE);
                    // saveMomentDie is multiplied by 1000 before formatting, as in every other
                    // place that shows the last search time.
                    tvLastTime.setText(ToolUtils.dataTransferForH100i(this, HSFileFinderManager.saveMomentDie * 1000, "yyyy-MM-dd   HH:mm"));
                    suspendView.setBackgroundColor(ContextCompat.getColor(this, R.color.gray_item_bg));

                }

            } else {

                suspendView.setVisibility(View.GONE);
            }

        } else {

            tvSuspend.setTextColor(ContextCompat.getColor(this, R.color.bule_51a3ff));
            suspendView.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
            tvLastTime.setVisibility(View.GONE);
            if (!(verticalOffset >= 0 && verticalOffset <= 30)) {

                suspendView.setVisibility(View.VISIBLE);

            } else {

                suspendView.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Handles clicks on the delete bar, the start/stop button and the suspend bar.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.delete_view:

                // -1 tells updateData and refreshView to search all groups, because the whole
                // selection may span several of them.
                targetGroupPosition = -1;
                //清除删除列表数据
                mDeleteList.clear();
                //把选择列表的数据全部添加到删除列表中
                mDeleteList.addAll(mSelectedList);
                if (mDeleteList.size() > 0) {

                    confirmDeleteDialog();

                } else {

                    //请选择文件

                    ToolUtils.showToast(this, getString(R.string.delete_no_file_tip), 500);
                }

                break;

            case R.id.btn_operate:

                // In state 1 the button asks to stop with action 2; in states 0 and 2 through 6 it
                // asks to start a new search with action 1.
                switch (HSFileFinderManager.mFileFinderState) {

                    case 0:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:

                        //开始查找

                        HSFileFinderManager.getInstance().startFileFinder(this, 1);
                        break;
                    case 1:

                        //停止查找
                        HSFileFinderManager.getInstance().startFileFinder(this, 2);
                        break;
                }

                // The loader shows and the button stays unclickable until an EventBus handler,
                // such as the one for file_finder_start_failed or file_finder_pause_success,
                // re-enables it, which blocks a second request while one is pending.
                loading.setVisibility(View.VISIBLE);
                btnOperate.setClickable(false);
                break;

            case R.id.suspend_view:

                appBarLayout.setExpanded(true);
                break;

        }

    }

    /**
     * Handles taps inside a child row: the check box toggles selection, the row opens images in a
     * viewer, and the path opens the folder popup. groupPosition is stored in targetGroupPosition
     * so that a later queryMatched or refreshView acts on this group.
     */
    @Override
    public void onChildWidgetClick(int childId, int groupPosition, int childPosition) {

        // 记录当前重复文件组的组号
        targetGroupPosition = groupPosition;
        // 取得重复文件列表数据
        ArrayList<HSDuplicateFileBean> childData = groups.get(groupPosition).getmDuplicateFileBeen();
        // 取得点击的文件信息
        HSDuplicateFileBean fileInfo = childData.get(childPosition);

        switch (childId) {

            // 选择框点击（设置是否选中）
            case R.id.choice_box:

                // 取反处理
                fileInfo.setSelected(!fileInfo.isSelected());

                // The selection list and selectedSize change together: checking a 10-byte file
                // adds it and raises the size by 10, and unchecking it removes it and lowers the
                // size by 10.
                if (fileInfo.isSelected()) {

                    //添加到选择列表中
                    mSelectedList.add(fileInfo);
                    //总选择文件大小
                    HSFileFinderManager.selectedSize += fileInfo.getFileSize();
                } else {

                    //从选择列表中移除
                    mSelectedList.remove(fileInfo);
                    //总选择文件大小
                    HSFileFinderManager.selectedSize -= fileInfo.getFileSize();

                }

                //更新删除条\按钮状态
                updateDeleteBar(null);

                // The size line of the result view is drawn only in state 3, so it is refreshed
                // only there.
                if (HSFileFinderManager.mFileFinderState == 3) {

                    setSizeResultText();
                }

                //刷新适配器
                mFileFinderAdapter.notifyDataSetChanged();

                break;
            // 整项点击
            case R.id.content_view:

                // The extension name decides below whether the image viewer opens.
                String type = fileInfo.getExtraName();

                List<HSFileItem> items = new ArrayList<>();
                HSFileItem hsFileItem = new HSFileItem();
                hsFileItem.setFileName(fileInfo.getFileName());
                hsFileItem.setFileSize(fileInfo.getFileSize());
                hsFileItem.setModifyDate(fileInfo.getFileTime());
                hsFileItem.setExtraName(fileInfo.getExtraName());
                // The download URL joins the gateway, token and UTF-8 URL-encoded path; every Java
                // platform must support UTF-8, so the catch is not expected to run.
                String url = null;
                try {
                    // 进行URL编码
                    url = saveGateway + "/rest/1.0/file?access_token=" + h100AccessToken + "&action=download&path=" + URLEncoder.encode(fileInfo.getFilePath(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                hsFileItem.setFilePath(url);
                items.add(hsFileItem);

                // Only image files open a viewer. All of the group's raw file paths go through
                // HSApplication and the tapped index goes in the position extra, so the viewer can
                // page through the whole group. Other file types do nothing further.
                if (HSTypeResource.get().isImageFile(type)) {

                    // 所有图片路径集合
                    List<String> pathLists = new ArrayList<>();
                    // 添加所有图片路径到路径集合中
                    for (int i = 0; i < childData.size(); i++) {
                        pathLists.add(childData.get(i).getFilePath());
                    }
                    HSApplication.getInstance().setPathLists(pathLists);
                    // Records which group the viewer was opened from.
                    HSFileFinderManager.group = groupPosition;
                    Intent intent = new Intent(this, HSImageDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", childPosition);
                    bundle.putBoolean("flag", true);
                    bundle.putBoolean("cloud", true);
                    bundle.putBoolean("isFileFinder", true);
                    bundle.putInt("device", R.string.h100);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

                break;
            case R.id.tv_file_path:

                // Shows the popup from the bottom and dims the activity to alpha 0.3 with
                // FLAG_DIM_BEHIND; the popup's dismiss listener reverses both.
                customPopupWindow.getPopupWindow().setAnimationStyle(R.style.animTranslate);
                customPopupWindow.showAtLocation(fileFinderActivity, Gravity.BOTTOM, 0, 0);
                // 使背景变暗
                WindowManager.LayoutParams params = this.getWindow().getAttributes();
                params.alpha = 0.3f;
                this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                this.getWindow().setAttributes(params);

                // 显示路径名
                tvDirectoryPath.setText(StringUtil.covertPath(this, fileInfo.getFileParentPath()));

                // Collects the group members in the same folder as the tapped file, the tapped
                // file included. For members in /a, /a and /b, a tap on one in /a gives the two /a
                // entries.
                repeatedList = new ArrayList<>();
                if (childData.size() > 0) {
                    for (int k = 0; k < childData.size(); k++) {

                        if (childData.get(k).getFileParentPath().equals(fileInfo.getFileParentPath())) {

                            repeatedList.add(childData.get(k));

                        }
                    }
                }

                // 清空之前缓存路径下的文件信息的集合
                if (mData != null && mData.getFileItems() != null) {
                    // The previous folder's listing is dropped before the new query, so its rows
                    // are neither shown nor matched against the new folder.
                    mData.getFileItems().clear();
                }


                // 启动列表页加载动画
                startLoading();

                /** 加载当前路径下的文件列表 */
                mFileManager.query(fileInfo.getFileParentPath(), HSFileManager.FileTypeFilter.H_ALL);

                break;
            default:
                break;
        }

    }


    /**
     * Runs when the check view reports it has finished drawing, and ends the search display. With
     * no groups the state becomes 4 (no duplicates). Otherwise it becomes 3 and a transition
     * plays: the status image shrinks, operateView slides up 100 pixels over one second, the
     * toolbar fades out, and 300 ms after the slide starts the result view fades in.
     */
    @Override
    public void viewDrawFinished() {

        HSFileFinderManager.isChecked = true;

        if (groups.size() == 0) {

            HSFileFinderManager.mFileFinderState = 4;
            imgState.clearAnimation();
            updateView();

        } else {

            HSFileFinderManager.mFileFinderState = 3;

            Animation animationImageStateView = AnimationUtils.loadAnimation(this, R.anim.shrink_anim);

            // Moves from a relative y of 0 to an absolute y of -100, that is 100 pixels up, and
            // fillAfter holds the end position until the listener clears it.
            TranslateAnimation animationOperateView = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE, -100);
            animationOperateView.setDuration(1000);
            animationOperateView.setFillAfter(true);


            animationImageStateView.setFillAfter(true);
            imgState.clearAnimation();
            imageStateView.startAnimation(animationImageStateView);

            operateView.startAnimation(animationOperateView);
            //渐隐
            Animation animationTime = AnimationUtils.loadAnimation(this, R.anim.alpha_out);
            animationImageStateView.setFillAfter(true);

            collapsingToolbar.startAnimation(animationTime);

            animationImageStateView.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {


                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    imageStateView.clearAnimation();

                }

                @Override
                public void onAnimationRepeat(Animation animation) {


                }

            });

            animationOperateView.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                    // The result-view fade is delayed 300 ms from the start of the slide, using a
                    // Handler on the thread that runs the animation callback.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            Animation animation = AnimationUtils.loadAnimation(HSDuplicateFileFinderActivity.this, R.anim.alpha_in);
                            animation.setFillAfter(true);
                            resultView.startAnimation(animation);

                        }
                    }, 300);

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    operateView.clearAnimation();
                    // After the animation is cleared, the 100-pixel shift is applied to the real
                    // layout bounds of operateView and the app bar, and updateView then applies
                    // the state 3 layout.
                    operateView.layout(operateView.getLeft(), operateView.getTop() - 100, operateView.getRight(), operateView.getBottom() - 100);
                    appBarLayout.layout(appBarLayout.getLeft(), appBarLayout.getTop() - 100, appBarLayout.getRight(), appBarLayout.getBottom() - 100);
                    updateView();

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });


        }


    }


    /**
     * EventBus订阅，消息交互
     *
     * @param eventBus
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String eventBus) {

        // Each string is a fixed event name compared with equals, so unknown names fall through
        // untouched; ThreadMode.MAIN lets every branch change views directly.
        KLog.e("jwfEventBus0", eventBus);

        //开始文件查找失败
        if ("file_finder_start_failed".equals(eventBus)) {

            // The start request failed: the loader goes, the button returns, and the layout is
            // redrawn for the unchanged state.
            loading.setVisibility(View.GONE);
            btnOperate.setClickable(true);
            updateView();

        }

        //开始文件查找成功
        else if ("file_finder_start_success".equals(eventBus)) {

            //需要停止查询上一次的文件
            loading.setVisibility(View.GONE);
            btnOperate.setClickable(true);
            // Pending HSFileFinderOKHttp calls are cancelled and isFileFinding and isToggled are
            // cleared before startFinder empties the lists and sends a new query.
            HSFileFinderOKHttp.getInstance().cancel();
            HSFileFinderManager.isFileFinding = false;

            HSFileFinderManager.isToggled = false;
            startFinder();
            updateView();

        }

        //文件查找暂停成功
        else if ("file_finder_pause_success".equals(eventBus)) {

            loading.setVisibility(View.GONE);
            btnOperate.setClickable(true);
            HSFileFinderManager.isFileFinding = false;
            updateView();

        }

        //文件查找暂停失败
        else if ("file_finder_pause_failed".equals(eventBus)) {

            // The pause failed: only the loader and button are restored, and the layout is left as
            // it was.
            loading.setVisibility(View.GONE);
            btnOperate.setClickable(true);

        }

        //保持当前状态界面
        else if ("keep_current_state_view".equals(eventBus)) {

            // Keep-state event: the page loader ends; the rotation restarts if a search is still
            // running (state 1); the list layout turns on if groups already exist; and state 6
            // with no groups becomes state 4 so the no-duplicates layout is used.
            loading.setVisibility(View.GONE);
            loadFinish();
            btnOperate.setClickable(true);

            if (HSFileFinderManager.mFileFinderState == 1) {

                // A full turn every 2000 ms around the icon's centre, repeating forever, with a
                // linear interpolator for constant speed.
                RotateAnimation animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,

                        Animation.RELATIVE_TO_SELF, 0.5f);

                animation.setFillAfter(true);

                animation.setDuration(2000);

                animation.setRepeatCount(Animation.INFINITE);

                animation.setInterpolator(new LinearInterpolator());

                imgState.startAnimation(animation);

            }


            if (!HSFileFinderManager.isToggled && groups.size() > 0) {

                toggleView();

            }

            if (HSFileFinderManager.mFileFinderState == 6 && groups.size() == 0) {

                HSFileFinderManager.mFileFinderState = 4;
            }

            updateView();
        }

        //准备开始文件查找
        else if ("prepare_start_file_finder".equals(eventBus)) {

            // updateView draws the current state first; startFinder then resets the counters and
            // lists and sends the query.
            loading.setVisibility(View.GONE);
            loadFinish();
            btnOperate.setClickable(true);
            updateView();
            startFinder();

        }
        //接收数据成功
        else if ("receive_data_success".equals(eventBus)) {

            loading.setVisibility(View.GONE);
            btnOperate.setClickable(true);

            // After 300 ms the percent text gives way to the check view and its check starts;
            // viewDrawFinished, the callback registered in initView, then picks state 3 or 4.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    tvProgress.setVisibility(View.GONE);
                    tvPercentSign.setVisibility(View.GONE);

                    check.setVisibility(View.VISIBLE);
                    check.check();

                }
            }, 300);

        } else if ("file_finder_never_start".equals(eventBus)) {

            // State 0 gives the initial start screen.
            HSFileFinderManager.mFileFinderState = 0;
            updateView();

        } else if ("get_repeated_state_failed".equals(eventBus)) {
            //获取重复状态失败
            loading.setVisibility(View.GONE);

            // The page shows the failure tip with a retry link that repeats the state query.
            loadDataFail();
            btnOperate.setClickable(true);
            updateView();

        } else if ("refresh_progress_view".equals(eventBus)) {


            // Progress text is refreshed only while a search is running (state 1), so this event
            // does not overwrite a paused, failed or finished display.
            if (HSFileFinderManager.mFileFinderState == 1) {

                refreshProgressView();
            }

        } else if ("refresh_view".equals(eventBus)) {

            btnOperate.setClickable(true);
            updateView();

        }


    }

    /**
     * EventBus订阅，消息交互
     *
     * @param eventMessage
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DuplicateMsg eventMessage) {



        // Batch update of the group list: the message's start position and count drive
        // notifyItemRangeChanged, so only those rows rebind.
        if ("refresh_whole_view".equals(eventMessage.getMsg())) {

            // The done_tip toast appears when saveSection is 1 and currentSection is 2 before the
            // list has been toggled; copying currentSection into saveSection keeps the toast from
            // showing again on the next batch.
            if (!HSFileFinderManager.isToggled && HSFileFinderManager.saveSection == 1 && HSFileFinderManager.currentSection == 2) {

                Toast toast = Toast.makeText(this, getString(R.string.done_tip), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                HSFileFinderManager.saveSection = HSFileFinderManager.currentSection;

            }

            //第一次数据来，开始显示组布局
            if (!HSFileFinderManager.isToggled && groups.size() > 0) {

                // The first batch that brings groups switches to the list layout; toggleView sets
                // isToggled, which keeps this from running twice.
                toggleView();
                updateView();
            }

            if (HSFileFinderManager.mFileFinderState == 1) {

                refreshProgressView();
            }

            //更新底部删除图片和文本
            refreshDeleteBarView();
            mFileFinderAdapter.notifyItemRangeChanged(eventMessage.getStartPos(), eventMessage.getCount());

            // The fast scroller is given the total file count, not the group count.
            if (fastScroller != null) {

                //更新fastScroller
                fastScroller.onAdapterDataChange(HSFileFinderManager.totalCount, null);
            }

        }

    }


    /**
     * Writes the same percent to the large progress number and to the suspend bar; for example,
     * percent 42 shows 42 and the scanning label followed by (42%).
     */
    private void refreshProgressView() {

        tvProgress.setText("" + HSFileFinderManager.percent);
        tvSuspend.setText(getString(R.string.file_scanning) + "(" + HSFileFinderManager.percent + "%" + ")");

        KLog.e("jwfpercent2", " percent:  " + HSFileFinderManager.percent);

    }

    /**
     * Colors the delete bar by whether anything is selected, and fills the file_delete template
     * with the selected count and the formatted selectedSize, in parentheses after the delete
     * label.
     */
    private void refreshDeleteBarView() {

        if (mSelectedList.size() > 0) {

            tvDelete.setTextColor(ContextCompat.getColor(this, R.color.bule_51a3ff));
            imgDelete.setImageResource(R.mipmap.del_blu_def);
        } else {

            tvDelete.setTextColor(ContextCompat.getColor(this, R.color.Caaaaaa));
            imgDelete.setImageResource(R.mipmap.del_blu_dis);
        }

        String delInfoTip = getResources().getString(R.string.file_delete);
        tvDelete.setText(getString(R.string.delete) + "(" + String.format(delInfoTip, mSelectedList.size(), HSFileUtil.formatFromSizeByByte(HSFileFinderManager.selectedSize)) + ")");

    }

    /**
     * Resets the shared state and the display first, then asks HSFileFinderManager to send the
     * duplicate query, so the query starts from empty lists and zeroed counters.
     */
    private void startFinder() {


        setDefaultState();
        HSFileFinderManager.getInstance().sendQueryRepeatedRequest(this);

    }

    /**
     * Empties groups, the selection and the deletion list, and zeroes every size, percent and
     * count. It sets the filter type back to 1002, the value setFilterState treats as manual
     * choice, and starts the rotating icon unless the state is 2 (paused).
     */
    private void setDefaultState() {

        HSFileFinderManager.isToggled = false;
        HSFileFinderManager.isChecked = false;

        groups.clear();
        mSelectedList.clear();
        mDeleteList.clear();

        HSFileFinderManager.selectedSize = 0;
        HSFileFinderManager.saveSize = 0;
        HSFileFinderManager.percent = 0;
        HSFileFinderManager.queryPercent = 0;
        HSFileFinderManager.receivePercent = 0;
        HSFileFinderManager.totalCount = 0;

        imgState.clearAnimation();
        //进入文件查找，切回手动选择

        HSFileFinderManager.mFilterType = 1002;
        if (HSFileFinderManager.mFileFinderState != 2) {

            RotateAnimation animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,

                    Animation.RELATIVE_TO_SELF, 0.5f);

            animation.setFillAfter(true);

            animation.setDuration(2000);

            animation.setRepeatCount(Animation.INFINITE);

            animation.setInterpolator(new LinearInterpolator());

            imgState.startAnimation(animation);

        }

    }


    /**
     * The popup listing failed: content and loader are hidden, the default tips view shows, and
     * setting resource 0 stops the GIF in the loading image.
     */
    @Override
    public void queryFailed(boolean isSucceed) {

        windowContent.setVisibility(View.GONE);
        windowLoad.setVisibility(View.GONE);
        windowDefault.setVisibility(View.VISIBLE);
        windowLoadImg.setImageResource(0);

    }

    /**
     * The popup listing succeeded: each entry of repeatedList is moved to the top of the listing
     * and flagged as repeated, matching by file name only. A member whose name is missing from the
     * listing gets a placeholder row flagged as deleted and is also taken out of the selection and
     * out of the group at targetGroupPosition. refreshView then drops that group if fewer than two
     * members remain.
     */
    @Override
    public void queryMatched() {


        windowLoad.setVisibility(View.GONE);
        windowContent.setVisibility(View.VISIBLE);
        windowLoadImg.setImageResource(0);

        KLog.e("jwf", mData);

        if (repeatedList.size() > 0) {

            // Walking repeatedList backwards while inserting at index 0 keeps its order at the
            // top: for [A, B], B moves first and then A lands above it, giving A, B and then the
            // rest.
            for (int i = repeatedList.size() - 1; i >= 0; i--) {

                for (int j = 0; j < mData.getFileItems().size(); j++) {


                    HSFileItemForOperation hsFileItemForOperation = mData.getFileItems().get(j);

                    if (repeatedList.get(i).getFileName().equals(hsFileItemForOperation.getFileItem().getFileName())) {

                        hsFileItemForOperation.setRepeated(true);

                        mData.getFileItems().remove(j);

                        mData.getFileItems().add(0, hsFileItemForOperation);
                        break;
                    } else {
                        // The placeholder is built only when the last listing item also fails to
                        // match, that is after a full pass with no hit; break then ends the pass,
                        // so the longer list is not walked again.
                        if (j == mData.getFileItems().size() - 1) {

                            HSFileItemForOperation deletedPlaceholder = new HSFileItemForOperation();

                            deletedPlaceholder.setRepeated(true);
                            deletedPlaceholder.setDeleted(true);
                            HSFileItem hsFileItem = new HSFileItem();
                            hsFileItem.setFileName(repeatedList.get(i).getFileName());
                            hsFileItem.setFilePath(repeatedList.get(i).getFilePath());
                            hsFileItem.setExtraName(repeatedList.get(i).getExtraName());
                            hsFileItem.setFileSize(repeatedList.get(i).getFileSize());
                            hsFileItem.setModifyDate(repeatedList.get(i).getFileTime());
                            deletedPlaceholder.setFileItem(hsFileItem);
                            mData.getFileItems().add(0, deletedPlaceholder);

                            if (groups.size() > 0) {

                                // A checked member leaves mSelectedList and selectedSize drops by
                                // its size, so the bar stays consistent with the list.
                                if (repeatedList.get(i).isSelected()){

                                    mSelectedList.remove(repeatedList.get(i));
                                    HSFileFinderManager.selectedSize -= repeatedList.get(i).getFileSize();

                                }

                                groups.get(targetGroupPosition).getmDuplicateFileBeen().remove(repeatedList.get(i));
                            }

                            break;

                        }
                    }
                }

            }

        }



        // refreshView prunes the group and redraws the main list before the popup adapter is told
        // its data changed.
        refreshView();
        mDirectoryContentAdapter.notifyDataSetChanged();

    }


    /**
     * Asks for confirmation, then opens the progress dialog and starts the run. isDelCancel is
     * cleared first so an earlier cancel cannot stop this run. The dialog's cancel button sets the
     * flag, cancels this activity's pending HSH100OKHttp requests, redraws the list and closes the
     * dialog; doDelete then sends no further request.
     */
    private void confirmDeleteDialog() {

        new CustomDialog.Builder(HSDuplicateFileFinderActivity.this)
                .setMessage(getString(R.string.delete_file_tip))
                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //重置取消标志
                        isDelCancel = false;
                        delDialog = new HSDeleteDialog(HSDuplicateFileFinderActivity.this);
                        delDialog.setCancelBtnListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                //设置取消标志
                                isDelCancel = true;

                                //取消网络请求
                                HSH100OKHttp.getInstance().cancel(HSDuplicateFileFinderActivity.this);

                                //刷新适配器
                                mFileFinderAdapter.notifyDataSetChanged();
                                //停止删除
                                delDialog.dismiss();
                            }
                        });
                        // The dialog is shown before deleteSelectedFile, which draws the initial
                        // progress only while isShowing is true.
                        delDialog.show();

                        //删除文件
                        deleteSelectedFile();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();

    }

    /**
     * Starts a run: the total is fixed to the size of mDeleteList, successes and failures are
     * zeroed, progress is drawn at 0 of the total, and the first request is sent.
     */
    private void deleteSelectedFile() {

        //获取总删除的文件数量
        delTotalCount = mDeleteList.size();
        //初始化发送成功和失败的文件数
        delSuccessCount = 0;
        delFailCount = 0;

        if (delDialog.isShowing()) {

            //刷新进度条
            delDialog.updateDelProgress(0);
            delDialog.updateDelCount(delSuccessCount, delTotalCount);
        }
        doDelete();

    }

    /**
     * One step of the loop: it reads the head of mDeleteList without removing it. The response
     * handler removes that file and calls doDelete again, so files are deleted strictly one after
     * another. An empty list or a cancel ends the loop.
     */
    private void doDelete() {

        if (!mDeleteList.isEmpty() && !isDelCancel) {

            //只要列表不为空，从第一个开始，递归删除
            HSDuplicateFileBean hsDuplicateFileBean = mDeleteList.get(0);
            sendDeleteRequest(hsDuplicateFileBean);
        }

    }

    /**
     * Sends GET gateway/rest/1.0/file with access_token, action=delete and the URL-encoded path. A
     * JSON code of 0 counts as success; any other code, or a transport failure, counts as failure.
     * Both remove the file from mDeleteList and continue the loop. A response without a code
     * field, or one whose code throws JSONException when read, sends no further request.
     */
    private void sendDeleteRequest(HSDuplicateFileBean hsDuplicateFileBean) {

        if (saveGateway != null && saveGateway.length() > 0) {

            if (hsDuplicateFileBean == null) {

                return;

            }


            Map<String, String> params = new HashMap<>();
            params.put("access_token", h100AccessToken);
            params.put("action", "delete");
            String filePath = null;
            try {

                filePath = URLEncoder.encode(hsDuplicateFileBean.getFilePath(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            params.put("path", filePath);
            HSH100OKHttp.getInstance().get(this, saveGateway + "/rest/1.0/file", params,
                    new JsonResponseHandler() {

                        @Override
                        public void onSuccess(int arg0, JSONObject jsonObject) {

                            if (!isDelCancel) {

                                Log.d("jwfdelete", "onSuccess: " + jsonObject.toString());

                                if (jsonObject.has("code")) {

                                    try {

                                        int code = (int) jsonObject.get("code");

                                        if (code == 0) {
                                            //删除列表中文件
                                            delSuccessCount++;
                                            // On success the file leaves both lists and its size
                                            // moves from selectedSize to saveSize; for example,
                                            // deleting a 5000-byte file while 12000 bytes are
                                            // selected leaves 7000 selected and adds 5000 to the
                                            // saved total.
                                            mSelectedList.remove(hsDuplicateFileBean);
                                            mDeleteList.remove(hsDuplicateFileBean);
                                            //减去删除文件的大小
                                            HSFileFinderManager.selectedSize -= hsDuplicateFileBean.getFileSize();
                                            //添加总共节省文件大小
                                            HSFileFinderManager.saveSize += hsDuplicateFileBean.getFileSize();

                                            if (HSFileFinderManager.saveSize > 0 && HSFileFinderManager.mFileFinderState == 3) {


                                                String saveTip = getResources().getString(R.string.save_size_result);
                                                tvResult.setText(String.format(saveTip, HSFileUtil.formatFromSizeByByte(HSFileFinderManager.saveSize)));

                                                SpannableString spanString = new SpannableString(tvResult.getText());
                                                spanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(HSDuplicateFileFinderActivity.this, R.color.white)), 3, tvResult.getText().length() - 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                                tvResult.setText(spanString);
                                            }

                                            //删除数据源中文件
                                            updateData(hsDuplicateFileBean);
                                            // updateData has already removed the file from its
                                            // group and lowered totalCount; updateDeleteBar(null)
                                            // only redraws the bar, since the selection was edited
                                            // above.
                                            updateDeleteBar(null);

                                            refreshDeleteView();
                                            doDelete();


                                        } else {
                                            //删除文件失败
                                            delFailCount++;
                                            // A failed file is only dropped from mDeleteList; it
                                            // stays checked and stays in its group.
                                            mDeleteList.remove(hsDuplicateFileBean);
                                            refreshDeleteView();
                                            doDelete();
                                        }
                                    } catch (JSONException jsonException) {

                                        jsonException.printStackTrace();
                                    }
                                }
                            }
                        }

                        // A transport failure is handled like a non-zero code and does not check
                        // isDelCancel itself; doDelete checks it before sending anything more.
                        @Override
                        public void onFailure(int arg0, String arg1) {

                            //删除文件失败
                            delFailCount++;
                            mDeleteList.remove(hsDuplicateFileBean);
                            refreshDeleteView();
                            doDelete();

                        }
                    });

        }
    }

    /**
     * Updates the progress dialog after each answer and closes the run once every file has been
     * answered. Progress is successes over the total: 3 of 4 gives 0.75, shown as 75. If every
     * file succeeded, the list is redrawn through refreshView and the dialog closes. If files
     * failed and every file has had an answer, the same happens plus a failure toast. When all
     * files failed, that second condition also holds, so it is the branch that runs.
     */
    private void refreshDeleteView() {

        // Skipped once the activity is finishing or destroyed, so no dialog or view is touched
        // after the user has left.
        if (!HSDuplicateFileFinderActivity.this.isFinishing() && !HSDuplicateFileFinderActivity.this.isDestroyed()) {


            double percent = ((double) delSuccessCount) / ((double) delTotalCount);
            int progress = (int) (percent * 100);

            if (delDialog.isShowing()) {

                delDialog.updateDelProgress(progress);
                delDialog.updateDelCount(delSuccessCount, delTotalCount);

            }

            if (delSuccessCount == delTotalCount) { // 删除成功

                if (delDialog.isShowing()) {

                    refreshView();
                    delDialog.dismiss();
                }

            } else if (delSuccessCount + delFailCount == delTotalCount && delFailCount > 0) { // 删除成功+失败

                if (delDialog.isShowing()) {

                    refreshView();
                    delDialog.dismiss();
                    // 提示删除失败
                    ToastUtil.showShortToast(R.string.delete_fail);
                }

            } else if (delSuccessCount + delFailCount == delTotalCount && delFailCount > 0) {

                if (delDialog.isShowing()) {

                    delDialog.dismiss();
                    // 提示删除失败
                    ToastUtil.showShortToast(R.string.delete_fail);
                }

            } else if (delFailCount == delTotalCount) { // 删除失败（全部）

                delDialog.dismiss();
                // 提示删除失败
                ToastUtil.showShortToast(R.string.delete_fail);
            }

        }

    }


    /**
     * Removes groups with fewer than two members and recomputes each child's showingPath flag. It
     * works on every group when targetGroupPosition is -1, and only on the target group otherwise.
     * If no group remains, the state becomes 6 and updateView shows the all-handled layout without
     * notifying the adapter. Otherwise the adapter redraws and, in state 3, the group count is
     * refreshed.
     */
    private void refreshView() {

        // 移除成员不足两个的重复文件组，并刷新路径显示标志
        if (groups.size() > 0) {

            // 遍历所有组
            if (targetGroupPosition == -1) {

                for (int i = 0; i < groups.size(); i++) {

                    HSDuplicateFileGroupBean group = groups.get(i);
                    if (group == null) {
                        return;
                    }
                    ArrayList<HSDuplicateFileBean> childDatas = group.getmDuplicateFileBeen();

                    if (childDatas.size() == 0 || childDatas.size() == 1) {


                        groups.remove(group);
                        // i-- revisits the same index, which now holds the group that followed the
                        // removed one.
                        i--;
                        continue;
                    } else {
                        // showingPath is true for the first child and for each child whose parent
                        // differs from the previous child's: parents /a, /a, /b give true, false,
                        // true. Starting from a single space shows the first child's path unless
                        // its parent path is exactly one space.
                        String defaultParentPath = " ";
                        for (int j = 0; j < childDatas.size(); j++) {

                            childDatas.get(j).setShowingPath(!defaultParentPath.equals(childDatas.get(j).getFileParentPath()));

                            defaultParentPath = childDatas.get(j).getFileParentPath();

                        }
                    }
                }


            } else {

                HSDuplicateFileGroupBean group = groups.get(targetGroupPosition);
                if (group == null) {
                    return;
                }
                ArrayList<HSDuplicateFileBean> childDatas = group.getmDuplicateFileBeen();
                if (childDatas.size() == 0 || childDatas.size() == 1) {

                    // A lone remaining member is unchecked and taken out of the selection before
                    // its group is dropped, so the bar does not count a file that is no longer
                    // listed.
                    if (childDatas.size() == 1 && childDatas.get(0).isSelected()) {
                        childDatas.get(0).setSelected(false);
                        mSelectedList.remove(childDatas.get(0));
                        HSFileFinderManager.selectedSize -= childDatas.get(0).getFileSize();
                        refreshDeleteBarView();
                    }
                    groups.remove(group);
                } else {

                    String defaultParentPath = " ";
                    for (int h = 0; h < childDatas.size(); h++) {

                        childDatas.get(h).setShowingPath(!defaultParentPath.equals(childDatas.get(h).getFileParentPath()));

                        defaultParentPath = childDatas.get(h).getFileParentPath();


                    }
                }
            }

            if (groups.size() == 0) {


                HSFileFinderManager.mFileFinderState = 6;

                updateView();
                return;

            }
        } else {

            // An empty list on entry also counts as all handled; in this branch the adapter is
            // still notified below.
            HSFileFinderManager.mFileFinderState = 6;
            updateView();

        }

        mFileFinderAdapter.notifyDataSetChanged();

        if (HSFileFinderManager.mFileFinderState == 3) {

            setCountText();
        }

    }

    /**
     * Removes a deleted file from its group and lowers totalCount. With targetGroupPosition -1 the
     * group is found by groupId, and because the loop does not break, the last matching group is
     * used. If no group matches, nothing changes, totalCount included.
     */
    private void updateData(HSDuplicateFileBean hsDuplicateFileBean) {

        if (groups.size() > 0) {//异常处理
            HSDuplicateFileGroupBean group = null;
            if (targetGroupPosition == -1) {
                for (int i = 0; i < groups.size(); i++) {
                    //遍历groupId相等
                    if (hsDuplicateFileBean.getGroupId() == groups.get(i).getGroupId()) {
                        group = groups.get(i);
                    }
                }
            } else {
                group = groups.get(targetGroupPosition);

            }

            if (group != null) {
                group.getmDuplicateFileBeen().remove(hsDuplicateFileBean);
                //从数据源移除后，需要更新重复文件组标题上文件总数目
                HSFileFinderManager.totalCount--;
            }
        }


    }


    /**
     * 根据{@link #mSelectedList}的数据来更新删除栏显示
     */
    public void updateDeleteBar(ArrayList<HSDuplicateFileGroupBean> data) {

        // Given data, it appends every checked member to mSelectedList and adds its size to
        // selectedSize without clearing either first, so callers clear both beforehand, as
        // setFilterState does. For two groups with one checked file each, of 10 and 20 bytes, the
        // list gains two entries and the size rises by 30. With null or empty data only the bar is
        // redrawn.
        if (data != null && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                ArrayList<HSDuplicateFileBean> mChildData = data.get(i).getmDuplicateFileBeen();

                //遍历组成员  把已选中的成员加入选择列表
                for (int j = 0; j < mChildData.size(); j++) {

                    if (mChildData.get(j).isSelected()) {

                        mSelectedList.add(mChildData.get(j));
                        HSFileFinderManager.selectedSize += mChildData.get(j).getFileSize();

                    }
                }
            }

            // The bar is made visible only once the list layout is active.
            if (HSFileFinderManager.isToggled) {



                deleteView.setVisibility(View.VISIBLE);


            }
        }

        refreshDeleteBarView();


    }


    /**
     * Lays out the screen from mFileFinderState: visibility, texts, sizes, the suspend bar and the
     * right top-bar button. It edits the existing layout params of operateView, btnOperate and
     * tvTips in place, so values set in one state persist until another state overwrites them.
     */
    public void updateView() {


        LinearLayout.LayoutParams operateViewLayoutParams = (LinearLayout.LayoutParams) operateView.getLayoutParams();
        RelativeLayout.LayoutParams btnOperateLayoutParams = (RelativeLayout.LayoutParams) btnOperate.getLayoutParams();
        LinearLayout.LayoutParams tvTipsLayoutParams = (LinearLayout.LayoutParams) tvTips.getLayoutParams();

        // Full-screen app bar params used by the start-screen look in states 0, 1, 2 and 4;
        // toggleView and state 6 use wrap-content instead.
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);



        switch (HSFileFinderManager.mFileFinderState) {


            // Start screen: a large centred button, the tips, and a sync note chosen by
            // saveSection, with no list or delete bar. The toolbar does not scroll, and isToggled
            // is cleared so the next data switches layouts again.
            case 0:// 默认

                appBarLayout.setLayoutParams(params);
                // dip2px scales by screen density: 88 dp at a density of 2.0 gives 176 pixels of
                // top padding.
                topContentView.setPadding(0, dip2px(88), 0, 0);

                rvDuplicateFile.setVisibility(View.GONE);
                deleteView.setVisibility(View.GONE);
                suspendView.setVisibility(View.GONE);
                tvTitleTips.setVisibility(View.GONE);
                tvTips.setVisibility(View.VISIBLE);
                tvResult.setText("");
                tvCount.setText("");

                imageStateView.setVisibility(View.VISIBLE);
                tvProgress.setVisibility(View.GONE);
                tvPercentSign.setVisibility(View.GONE);
                check.setVisibility(View.GONE);

                tvTips.setText(getString(R.string.file_finder_tips));
                tvTipsLayoutParams.topMargin = dip2px(22);
                tvTipsLayoutParams.bottomMargin = dip2px(62);
                tvTips.setLayoutParams(tvTipsLayoutParams);

                appBarLayout.setExpanded(true);
                btnOperateLayoutParams.width = dip2px(200);
                btnOperateLayoutParams.height = dip2px(40);
                btnOperate.setLayoutParams(btnOperateLayoutParams);
                btnOperate.setText(this.getString(R.string.start_file_finder));
                imgState.setImageResource(R.mipmap.dup_get_ready);
                tvSyncTip.setVisibility(View.VISIBLE);

                if (HSFileFinderManager.saveSection == 1) {

                    tvSyncTip.setText(getString(R.string.undone_tip));

                } else {
                    tvSyncTip.setText(getString(R.string.done_tip));
                }


                deleteAllView.setVisibility(View.GONE);
                handleDoneResultView.setVisibility(View.GONE);

                tvFailedTip.setVisibility(View.GONE);

                //CollapsingToolbarLayout, 滑动页面不动
                setScroll(AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);

                HSFileFinderManager.isToggled = false;

                break;
            // Search running: the right button shows the current filter mode but is disabled, and
            // the large percent text shows. If the list is already toggled it stays visible with
            // the delete bar; otherwise the start-screen layout is kept.
            case 1:// 进行中

                if (HSFileFinderManager.mFilterType == 1001) {
                    setRightBtn(0, R.string.auto_filter);
                } else {
                    setRightBtn(0, R.string.hand_filter);
                }

                setRightBtnColor(R.color.C94b6ff);
                setRightEnabled(false);

                btnOperate.setText(this.getString(R.string.cancel_file_finder));
                tvProgress.setVisibility(View.VISIBLE);
                tvPercentSign.setVisibility(View.VISIBLE);
                tvProgress.setTextSize(30);
                tvProgress.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                check.setVisibility(View.GONE);
                tvProgress.setText("" + HSFileFinderManager.percent);
                suspendView.setVisibility(View.GONE);
                tvLastTime.setVisibility(View.GONE);
                tvSuspend.setText(getString(R.string.file_scanning) + "(" + HSFileFinderManager.percent + "%" + ")");
                imageStateView.setVisibility(View.VISIBLE);
                resultView.setVisibility(View.GONE);
                tvTitleTips.setVisibility(View.GONE);
                tvResult.setText("");
                tvCount.setText("");

                if (HSFileFinderManager.isToggled) {

                    deleteView.setVisibility(View.VISIBLE);


                    tvTips.setVisibility(View.GONE);
                    tvTitleTips.setVisibility(View.GONE);
                    rvDuplicateFile.setVisibility(View.VISIBLE);
                    tvSyncTip.setVisibility(View.GONE);


                } else {


                    appBarLayout.setLayoutParams(params);
                    topContentView.setPadding(0, dip2px(88), 0, 0);

                    appBarLayout.setExpanded(true);
                    tvTips.setVisibility(View.VISIBLE);
                    tvTips.setText(getString(R.string.file_finder_tips));
                    tvTipsLayoutParams.topMargin = dip2px(22);
                    tvTipsLayoutParams.bottomMargin = dip2px(62);
                    tvTips.setLayoutParams(tvTipsLayoutParams);
                    tvTitleTips.setVisibility(View.GONE);
                    rvDuplicateFile.setVisibility(View.GONE);
                    deleteView.setVisibility(View.GONE);

                    btnOperateLayoutParams.width = dip2px(200);
                    btnOperateLayoutParams.height = dip2px(40);
                    btnOperate.setLayoutParams(btnOperateLayoutParams);

                    //CollapsingToolbarLayout，滑动页面不动
                    setScroll(AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
                    tvSyncTip.setVisibility(View.VISIBLE);

                    if (HSFileFinderManager.saveSection == 1) {

                        tvSyncTip.setText(getString(R.string.undone_tip));

                    } else {
                        tvSyncTip.setText(getString(R.string.done_tip));
                    }


                }

                imgState.setImageResource(R.mipmap.dup_ing_clockwise);

                deleteAllView.setVisibility(View.GONE);
                handleDoneResultView.setVisibility(View.GONE);
                tvFailedTip.setVisibility(View.GONE);


                break;
            // Paused: the icon stops and shows the done image, and the progress text shows the
            // cancelled label in a smaller normal font. With the list toggled, the list, the
            // delete bar and an enabled right button remain, and the suspend bar shows the last
            // search time when one is saved. Otherwise the start-screen layout returns.
            case 2:// 暂停

                if (HSFileFinderManager.mFilterType == 1001) {
                    setRightBtn(0, R.string.auto_filter);
                } else {
                    setRightBtn(0, R.string.hand_filter);
                }

                imgState.clearAnimation();
                imgState.setImageResource(R.mipmap.dup_done);

                tvProgress.setVisibility(View.VISIBLE);
                tvPercentSign.setVisibility(View.GONE);
                tvProgress.setText(getString(R.string.canceled));
                tvProgress.setTextSize(20);
                tvProgress.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                btnOperate.setText(this.getString(R.string.restart_file_finder));

                if (HSFileFinderManager.isToggled) {


                    if (HSFileFinderManager.saveMomentDie == -1) {


                        suspendView.setVisibility(View.GONE);

                    } else {

                        tvSuspend.setText(getString(R.string.last_finder_time));
                        tvLastTime.setVisibility(View.VISIBLE);
                        tvLastTime.setText(ToolUtils.dataTransferForH100i(this, HSFileFinderManager.saveMomentDie * 1000, "yyyy-MM-dd   HH:mm"));
                        suspendView.setBackgroundColor(ContextCompat.getColor(this, R.color.gray_item_bg));
                        suspendView.setVisibility(View.VISIBLE);

                    }


                    rvDuplicateFile.setVisibility(View.VISIBLE);
                    deleteView.setVisibility(View.VISIBLE);

                    setRightBtnColor(R.color.white);
                    setRightEnabled(true);


                } else {

                    appBarLayout.setLayoutParams(params);
                    topContentView.setPadding(0, dip2px(88), 0, 0);

                    suspendView.setVisibility(View.GONE);
                    rvDuplicateFile.setVisibility(View.GONE);
                    tvTips.setVisibility(View.VISIBLE);
                    tvTips.setText(getString(R.string.file_finder_tips));
                    tvTipsLayoutParams.topMargin = dip2px(22);
                    tvTipsLayoutParams.bottomMargin = dip2px(62);
                    tvTips.setLayoutParams(tvTipsLayoutParams);
                    appBarLayout.setExpanded(true);

                    btnOperateLayoutParams.width = dip2px(200);
                    btnOperateLayoutParams.height = dip2px(40);
                    btnOperate.setLayoutParams(btnOperateLayoutParams);

                    deleteView.setVisibility(View.GONE);

                    setRightBtnColor(R.color.C94b6ff);
                    setRightEnabled(false);


                }
                tvSyncTip.setVisibility(View.GONE);
                deleteAllView.setVisibility(View.GONE);
                handleDoneResultView.setVisibility(View.GONE);

                tvFailedTip.setVisibility(View.GONE);


                break;
            // Results after viewDrawFinished: the status image hides, the suspend bar shows the
            // last search time, the result view shows the saved or selected size, and the count
            // shows the number of groups. The right button is enabled only when the list is
            // toggled.
            case 3:

                if (HSFileFinderManager.mFilterType == 1001) {
                    setRightBtn(0, R.string.auto_filter);
                } else {
                    setRightBtn(0, R.string.hand_filter);
                }

                if (HSFileFinderManager.isToggled) {

                    setRightBtnColor(R.color.white);
                    setRightEnabled(true);

                } else {
                    setRightBtnColor(R.color.C94b6ff);
                    setRightEnabled(false);
                }

                btnOperate.setText(this.getString(R.string.restart_file_finder));
                operateViewLayoutParams.topMargin = dip2px(25);
                operateView.setLayoutParams(operateViewLayoutParams);
                imageStateView.setVisibility(View.GONE);
                suspendView.setVisibility(View.VISIBLE);
                tvSuspend.setText(getString(R.string.last_finder_time));
                tvSuspend.setTextColor(ContextCompat.getColor(this, R.color.C919bb0));
                tvLastTime.setVisibility(View.VISIBLE);
                tvLastTime.setText(ToolUtils.dataTransferForH100i(this, HSFileFinderManager.saveMomentDie * 1000, "yyyy-MM-dd   HH:mm"));
                suspendView.setBackgroundColor(ContextCompat.getColor(this, R.color.gray_item_bg));

                resultView.setVisibility(View.VISIBLE);
                setSizeResultText();

                deleteView.setVisibility(View.VISIBLE);
                setCountText();

                tvTips.setVisibility(View.GONE);
                tvTitleTips.setVisibility(View.GONE);
                tvSyncTip.setVisibility(View.GONE);
                deleteAllView.setVisibility(View.GONE);
                handleDoneResultView.setVisibility(View.GONE);

                tvFailedTip.setVisibility(View.GONE);


                break;
            // No duplicates: the start-screen layout returns with the no-data tip and no list or
            // delete bar.
            case 4:// 无重复数据

                if (HSFileFinderManager.mFilterType == 1001) {
                    setRightBtn(0, R.string.auto_filter);
                } else {
                    setRightBtn(0, R.string.hand_filter);
                }
                // isChecked is set by viewDrawFinished, the check view's registered callback, so
                // once that callback has run the check is not started again.
                if (!HSFileFinderManager.isChecked) {
                    check.check();
                }

                setRightBtnColor(R.color.C94b6ff);
                setRightEnabled(false);

                appBarLayout.setLayoutParams(params);
                topContentView.setPadding(0, dip2px(88), 0, 0);
                imageStateView.setVisibility(View.VISIBLE);
                imgState.setImageResource(R.mipmap.dup_done);

                btnOperate.setText(getString(R.string.restart_file_finder));
                tvProgress.setVisibility(View.GONE);
                tvPercentSign.setVisibility(View.GONE);


                appBarLayout.setExpanded(true);
                btnOperateLayoutParams.width = dip2px(200);
                btnOperateLayoutParams.height = dip2px(40);
                btnOperate.setLayoutParams(btnOperateLayoutParams);

                suspendView.setVisibility(View.GONE);
                tvSuspend.setText("");

                resultView.setVisibility(View.GONE);
                tvTitleTips.setVisibility(View.VISIBLE);
                tvTips.setVisibility(View.VISIBLE);
                tvTips.setText(getString(R.string.no_repeated_data));

                tvTipsLayoutParams.topMargin = dip2px(2);
                tvTipsLayoutParams.bottomMargin = dip2px(50);
                tvTips.setLayoutParams(tvTipsLayoutParams);
                tvSyncTip.setVisibility(View.GONE);
                deleteAllView.setVisibility(View.GONE);
                handleDoneResultView.setVisibility(View.GONE);
                deleteView.setVisibility(View.GONE);// 不显示删除按钮
                rvDuplicateFile.setVisibility(View.GONE);
                tvFailedTip.setVisibility(View.GONE);


                break;
            // Search failed: before the list has been shown, the fail icon and tip appear and the
            // right button is disabled. After it has been shown, the list stays usable with an
            // enabled right button and a check-failed label in the progress text.
            case 5:// 失败

                if (HSFileFinderManager.mFilterType == 1001) {
                    setRightBtn(0, R.string.auto_filter);
                } else {
                    setRightBtn(0, R.string.hand_filter);
                }
                if (!HSFileFinderManager.isToggled) {

                    setRightBtnColor(R.color.C94b6ff);
                    setRightEnabled(false);

                    tvFailedTip.setVisibility(View.VISIBLE);
                    imgState.setImageResource(R.mipmap.dup_fail);
                    tvProgress.setVisibility(View.GONE);
                } else {
                    imgState.setImageResource(R.mipmap.dup_done);
                    tvFailedTip.setVisibility(View.GONE);

                    setRightBtnColor(R.color.white);
                    setRightEnabled(true);
                    tvProgress.setVisibility(View.VISIBLE);
                    tvProgress.setText(getString(R.string.file_check_failed));
                    tvProgress.setTextSize(20);
                    tvProgress.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

                }

                tvSuspend.setText(getString(R.string.file_finder_failed));
                resultView.setVisibility(View.GONE);
                tvResult.setText("");
                tvCount.setText("");
                check.setVisibility(View.GONE);
                imgState.clearAnimation();
                imageStateView.setVisibility(View.VISIBLE);
                tvPercentSign.setVisibility(View.GONE);
                btnOperate.setText(getString(R.string.restart_file_finder));
                tvSyncTip.setVisibility(View.GONE);
                deleteAllView.setVisibility(View.GONE);
                handleDoneResultView.setVisibility(View.GONE);
                tvTitleTips.setVisibility(View.GONE);
                tvTips.setVisibility(View.GONE);

                break;
            // All handled, set by refreshView when no group is left: the list and status image
            // hide, the done view and delete-all view show, the suspend bar shows the last search
            // time, and the app bar returns to wrap-content.
            case 6:

                operateViewLayoutParams.topMargin = dip2px(15);
                operateViewLayoutParams.bottomMargin = dip2px(10);
                operateView.setLayoutParams(operateViewLayoutParams);
                if (HSFileFinderManager.mFilterType == 1001) {
                    setRightBtn(0, R.string.auto_filter);
                } else {
                    setRightBtn(0, R.string.hand_filter);
                }

                setRightBtnColor(R.color.C94b6ff);
                setRightEnabled(false);


                btnOperate.setText(getString(R.string.restart_file_finder));
                imageStateView.setVisibility(View.GONE);
                suspendView.setVisibility(View.VISIBLE);
                tvSuspend.setText(getString(R.string.last_finder_time));
                tvSuspend.setTextColor(ContextCompat.getColor(this, R.color.C919bb0));

                tvLastTime.setVisibility(View.VISIBLE);
                tvLastTime.setText(ToolUtils.dataTransferForH100i(this, HSFileFinderManager.saveMomentDie * 1000, "yyyy-MM-dd   HH:mm"));
                suspendView.setBackgroundColor(ContextCompat.getColor(this, R.color.gray_item_bg));
                resultView.setVisibility(View.GONE);
                tvResult.setText("");
                tvCount.setText("");
                handleDoneResultView.setVisibility(View.VISIBLE);

                refreshDeleteBarView();
                deleteView.setVisibility(View.VISIBLE);
                tvTips.setVisibility(View.GONE);
                tvTitleTips.setVisibility(View.GONE);
                rvDuplicateFile.setVisibility(View.GONE);
                deleteAllView.setVisibility(View.VISIBLE);
                tvSyncTip.setVisibility(View.GONE);


                ViewGroup.LayoutParams acparams = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                appBarLayout.setLayoutParams(acparams);
                setScroll(AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
                tvFailedTip.setVisibility(View.GONE);

                break;


        }

    }


    /**
     * Flips mFilterType between 1002 and 1001 and rewrites every selection. Leaving 1002 unchecks
     * every member and empties the selection. Returning to 1002 resets each member to its
     * isDefaultChoose value and rebuilds the selection from groups. Both paths redraw the list and
     * the bar, plus the result text in state 3; with no groups only the label and type change.
     */
    private void setFilterState() {

        if (HSFileFinderManager.mFilterType == 1002) {

            //自动筛选

            setRightBtn(0, R.string.auto_filter);
            HSFileFinderManager.mFilterType = 1001;

            if (groups.size() > 0) {

                for (int i = 0; i < groups.size(); i++) {

                    ArrayList<HSDuplicateFileBean> mChildData = groups.get(i).getmDuplicateFileBeen();
                    //遍历组成员  取消所有选中
                    for (int j = 0; j < mChildData.size(); j++) {

                        if (mChildData.get(j).isSelected()) {

                            mChildData.get(j).setSelected(false);
                        }
                    }

                }
                mFileFinderAdapter.notifyDataSetChanged();
                mSelectedList.clear();
                HSFileFinderManager.selectedSize = 0;

                updateDeleteBar(null);

                if (HSFileFinderManager.mFileFinderState == 3) {

                    setSizeResultText();
                }

            }

        } else {

            //手动选择
            setRightBtn(0, R.string.hand_filter);
            HSFileFinderManager.mFilterType = 1002;
            if (groups.size() > 0) {

                for (int i = 0; i < groups.size(); i++) {

                    ArrayList<HSDuplicateFileBean> mChildData = groups.get(i).getmDuplicateFileBeen();
                    //遍历组成员  恢复默认选中状态
                    for (int j = 0; j < mChildData.size(); j++) {

                        mChildData.get(j).setSelected(mChildData.get(j).isDefaultChoose());

                    }

                }
                mFileFinderAdapter.notifyDataSetChanged();
                // The selection and size are cleared before updateDeleteBar(groups) adds the
                // checked members back, so no file is counted twice.
                mSelectedList.clear();
                HSFileFinderManager.selectedSize = 0;
                updateDeleteBar(groups);

                if (HSFileFinderManager.mFileFinderState == 3) {

                    setSizeResultText();
                }

            }


        }

    }


    /**
     * Page-level loader: hides the tips and content and plays the loading GIF until loadFinish or
     * loadDataFail replaces it.
     */
    public void loadStart() {

        mLoadDataTipsLayout.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);
        Glide.with(this)
                .load(R.mipmap.loading)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(mLoadImg);

    }

    /**
     * Setting resource 0 stops the loading GIF before the content is shown.
     */
    public void loadFinish() {

        mLoadImg.setImageResource(0);

        mLoadLayout.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);


    }

    /**
     * 加载数据出现异常
     */
    private void loadDataFail() {

        // Shows the fail image, the message and the retry link; retry restarts the loader and
        // repeats the state query with the application context.
        mLoadDataTipsLayout.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.GONE);
        imgLoadTip.setImageResource(R.mipmap.load_fail);
        tvLoadTip.setText(getString(R.string.load_data_fail));
        tvReload.setVisibility(View.VISIBLE);
        tvReload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                loadStart();
                HSFileFinderManager.getInstance().getRepeatedState(getApplicationContext());

            }
        });
    }

    /**
     * Draws the group count followed by the group label, enlarging the number to 60 dp with a size
     * span over everything before the label; for 12 groups the span covers the two digits.
     */
    private void setCountText() {

        tvCount.setText(groups.size() + getString(R.string.group));
        SpannableString spannableString = new SpannableString(tvCount.getText());
        spannableString.setSpan(new AbsoluteSizeSpan(dip2px(60)), 0, tvCount.getText().length() - getString(R.string.group).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tvCount.setText(spannableString);

    }


    /**
     * Shows the saved size once any deletion has succeeded, and the selected size otherwise. When
     * RegionUtil.isChineseMainLand is true, a white span runs from index 3 (saved) or index 4
     * (selected) to two characters before the end; otherwise the whole text turns white.
     */
    private void setSizeResultText() {

        if (HSFileFinderManager.saveSize > 0) {

            String tip = getResources().getString(R.string.save_size_result);
            tvResult.setText(String.format(tip, HSFileUtil.formatFromSizeByByte(HSFileFinderManager.saveSize)));

            if (RegionUtil.isChineseMainLand()) {

                SpannableString spanString = new SpannableString(tvResult.getText());
                spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), 3, tvResult.getText().length() - 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                tvResult.setText(spanString);

            } else {

                tvResult.setTextColor(Color.parseColor("#ffffff"));
            }

        } else {

            String tip = getResources().getString(R.string.file_finder_result);
            tvResult.setText(String.format(tip, HSFileUtil.formatFromSizeByByte(HSFileFinderManager.selectedSize)));
            if (RegionUtil.isChineseMainLand()) {

                SpannableString spanString = new SpannableString(tvResult.getText());
                spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), 4, tvResult.getText().length() - 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                tvResult.setText(spanString);

            } else {

                tvResult.setTextColor(Color.parseColor("#ffffff"));
            }
        }
    }

    /**
     * Switches from the start screen to the list layout: the list shows, the app bar becomes
     * wrap-content and scrolls away with the list, the button shrinks to 120 by 34 dp, and the top
     * padding goes. isToggled records the switch for updateView and the event handlers.
     */
    private void toggleView() {

        tvTips.setVisibility(View.GONE);
        tvTitleTips.setVisibility(View.GONE);
        rvDuplicateFile.setVisibility(View.VISIBLE);
        CoordinatorLayout.LayoutParams acparams = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        appBarLayout.setLayoutParams(acparams);
        setScroll(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
        HSFileFinderManager.isToggled = true;

        RelativeLayout.LayoutParams btnParams = (RelativeLayout.LayoutParams) btnOperate.getLayoutParams();
        btnParams.width = dip2px(120);
        btnParams.height = dip2px(34);
        btnOperate.setLayoutParams(btnParams);
        topContentView.setPadding(0, 0, 0, 0);

    }

    /**
     * Sets the collapsing toolbar's scroll flags: SCROLL_FLAG_SCROLL lets it scroll off with the
     * list, while SCROLL_FLAG_ENTER_ALWAYS alone, without the scroll flag, leaves it in place.
     */
    private void setScroll(int scrollFlags) {

        AppBarLayout.LayoutParams childDes = (AppBarLayout.LayoutParams) collapsingToolbar
                .getLayoutParams();
        childDes.setScrollFlags(scrollFlags);

    }

    /**
     * dp 转 px
     */
    private int dip2px(float dipValue) {
        // applyDimension multiplies by the display density and the cast truncates: 25 dp at a
        // density of 1.5 is 37.5, returned as 37.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, getResources().getDisplayMetrics());
    }


    /**
     * Unregisters from EventBus, matching the registration in onCreate, so no event reaches a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }
}
