/*
 * Shows transfer tasks in a swipeable tab pager: a transfer page, plus a backup page when the
 * identity preference is "0" or an H100 token exists. The toolbar and the page fragments
 * coordinate edit and multi-select mode by posting plain String messages on the default EventBus.
 * deleteCancel and startTransfer handle the incoming messages, and the toolbar buttons post
 * outgoing ones. The selected page can be stored in preferences and restored on the next launch.
 * Arrow images under the tabs mark the current page. initView must run before initData, which
 * registers with EventBus; onDestroy unregisters.
 */
package com.jalvora.histor.ui.activities;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.jalvora.histor.R;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.transferlist.transferPart.HSH100DBTransferUploadManager;
import com.jalvora.histor.ui.adapters.HSFragmentAdapter;
import com.jalvora.histor.ui.fragments.HSTaskManagerBackupFragment;
import com.jalvora.histor.ui.fragments.HSTaskManagerOneRVFragment;
import com.jalvora.histor.ui.view.CustomScrollViewPager;
import com.jalvora.histor.ui.view.CustomTabLayout;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HSTaskManagerActivity extends Activity implements View.OnClickListener {

    /**
     * These constants are EventBus message strings. deleteCancel handles some of them; the others
     * are posted for the page fragments to act on.
     */
    public static final String DELETE_COMPLETE = "DELETE_COMPLETE";
    public static final String SHOW_SELECT = "SHOW_SELECT";
    public static final String HIDE_SELECT = "HIDE_SELECT";
    public static final String SHOW_ALL_SELCET_VIEW = "SHOW_SELECT_VIEW";
    public static final String SHOW_DES_ALL_SELCET_VIEW = "SHOW_DES_SELECT_VIEW";
    public static final String ENTER_EDIT_VIEW = "SHOW_EDIT_VIEW";
    public static final String MORE_CLICKED = "MORE_CLICKED";
    public static final String MORE_CLICKED_NEED_HIDE = "MORE_CLICKED_NEED_HIDE";
    public static final String ALL_SELECT = "ALL_SELECT";
    public static final String ALL_NOT_SELECT = "ALL_NOT_SELECT";
    public static final String NO_ITEM_CHOOSET = "NO_ITEM_CHOOSET";
    public static final String SHOW_CLERA_TASK = "SHOW_CLERA_TASK";
    public static final String MESSAGE_CLEAR_ALL_FINISHED = "MESSAGE_CLEAR_ALL_FINISHED";

    /**
     * True from initData until onDestroy; static, so other classes can read it.
     */
    public static boolean isFromTaskManagerActivity;
    private ImageView imgBack;
    private TextView tvTitle;
    private CustomTabLayout mTab;
    private CustomScrollViewPager mViewPager;
    private HSFragmentAdapter mAdapter;
    private TextView tvAllSelect;
    private TextView tvCancel;
    private ImageView imgMore;

    /**
     * True in normal mode and false in edit mode: enterEditView clears it and hideMutilSelect sets
     * it again.
     */
    private boolean isSelectable;
    /**
     * Tracks whether tvAllSelect currently reads "clear all" (true) or "select all" (false).
     */
    private boolean isSelectAll = false;
    private ImageView img_arrow_1;
    private ImageView img_arrow_2;
    private ImageView img_arrow_3;
    private ImageView img_arrow_4;
    private HSTaskManagerBackupFragment mHSHsTaskManagerBackupFragment;
    private HSTaskManagerOneRVFragment mTaskManagerOneRVFragment;

    private LinearLayout llArrow;
    /**
     * Tab title resource ids in page order; showTabArrow uses its size to decide how many arrow
     * slots keep their space.
     */
    public static ArrayList<Integer> mTabTextList;
    private String identity;
    private FrameLayout flTab;
    /**
     * When true, page changes to 0 or 1 are saved as the tab to reopen. It is false when the
     * activity was opened on the backup tab, so that visit does not overwrite the stored tab.
     */
    private boolean isNeedStoreTag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_manager);
        initView();
        initData();
        // Runs the same handler an EventBus "changesuccess" message would reach, so an upload can
        // start when the screen opens.
        startTransfer("changesuccess");
        MobclickAgent.openActivityDurationTrack(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        HSOfflineDownloadActivity.jumpToBtByClipboard(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.title);
        flTab = (FrameLayout) findViewById(R.id.fl_tab);
        tvAllSelect = (TextView) findViewById(R.id.tv_allselect);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        imgMore = (ImageView) findViewById(R.id.img_more);
        imgBack = (ImageView) findViewById(R.id.imgBack);

        mViewPager = (CustomScrollViewPager) findViewById(R.id.vp_task_manager);
        mTab = (CustomTabLayout) findViewById(R.id.tab_task_manager);
        img_arrow_1 = (ImageView) findViewById(R.id.img_arrow_1);
        img_arrow_2 = (ImageView) findViewById(R.id.img_arrow_2);
        llArrow = (LinearLayout) findViewById(R.id.ll_arrow);
        img_arrow_3 = (ImageView) findViewById(R.id.img_arrow_3);
        img_arrow_4 = (ImageView) findViewById(R.id.img_arrow_4);
        imgBack.setOnClickListener(this);
        imgMore.setOnClickListener(this);
        tvAllSelect.setOnClickListener(this);
        tvCancel.setOnClickListener(this);


    }

    private void initData() {
        isFromTaskManagerActivity = true;
        // Both subscriber methods take String, so EventBus delivers every posted String, including
        // this activity's own posts, to both of them.
        EventBus.getDefault().register(this);

        HSH100Util.offlineToast(this);

        // The default "" means the identity check in setupViewPager gets a string even when the
        // preference was never set.
        identity = (String) SharedPreferencesUtil.getParam(HSTaskManagerActivity.this, "identity", "");
        if (mViewPager != null) {
            setupViewPager();
        }
        mTab.setupWithViewPager(mViewPager);
        mTab.setIsCanScroll(true);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only positions 0 and 1 are saved. Page 1 hides the more button and the selection
                // controls, so edit mode is not offered there.
                switch (position) {
                    case 0:
                        showTabArrow(0);
                        imgMore.setVisibility(View.VISIBLE);
                        imgBack.setVisibility(View.VISIBLE);

                        if (isNeedStoreTag) {
                            SharedPreferencesUtil.setH100ContactParam(HSTaskManagerActivity.this, "show_task_fragent", 0);
                        }
                        break;
                    case 1:
                        showTabArrow(1);
                        imgMore.setVisibility(View.GONE);
                        tvAllSelect.setVisibility(View.GONE);
                        tvCancel.setVisibility(View.GONE);
                        imgBack.setVisibility(View.VISIBLE);
                        if (isNeedStoreTag) {
                            SharedPreferencesUtil.setH100ContactParam(HSTaskManagerActivity.this, "show_task_fragent", 1);
                        }
                        break;
                    case 2:
                        showTabArrow(2);
                        imgMore.setVisibility(View.VISIBLE);
                        imgBack.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        showTabArrow(3);
                        imgMore.setVisibility(View.GONE);
                        tvAllSelect.setVisibility(View.GONE);
                        tvCancel.setVisibility(View.GONE);
                        imgBack.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        isSelectable = true;


    }

    /**
     * Builds the pages and then picks the starting page. An extra of "backup" opens page 1 and
     * turns off saving. "download" opens page 3. Any other extra, or none, opens the stored index,
     * or page 0 if none is stored. Example: no extra and a stored value of 1 gives page 1 with the
     * second arrow shown.
     */
    private void setupViewPager() {
        List<Fragment> mFragments = new ArrayList<>();

        mTaskManagerOneRVFragment = new HSTaskManagerOneRVFragment();
        mHSHsTaskManagerBackupFragment = new HSTaskManagerBackupFragment();

        mTabTextList = new ArrayList<>();

        mFragments.add(mTaskManagerOneRVFragment);
        mTabTextList.add(R.string.transfer);


        String tokenH100 = ToolUtils.getH100Token();

        if (identity.equals("0") || tokenH100 != null) {
            mTabTextList.add(R.string.back_up);
            mFragments.add(mHSHsTaskManagerBackupFragment);
        } else {
            // With only the transfer page, the tab strip is hidden.
            flTab.setVisibility(View.GONE);
        }

        mAdapter = new HSFragmentAdapter(getFragmentManager(), mFragments, mTabTextList);
        mViewPager.setAdapter(mAdapter);

        final String fragment = getIntent().getStringExtra("show_task_fragent");
        // Read even when the extra is present, because the non-backup branches fall back to it.
        final int f = (int) SharedPreferencesUtil.getH100ContactParam(HSTaskManagerActivity.this, "show_task_fragent", -1);
        if (fragment != null && !fragment.equals("")) {
            if (fragment.equals("backup")) {
                isNeedStoreTag = false;
                imgMore.setVisibility(View.GONE);
                mViewPager.setCurrentItem(1);
                showTabArrow(1);
            } else {
                isNeedStoreTag = true;
                if (fragment.equals("download")) {
                    mViewPager.setCurrentItem(3);
                    showTabArrow(3);
                } else {
                    if (f != -1) {
                        mViewPager.setCurrentItem(f);
                        showTabArrow(f);
                    } else {
                        mViewPager.setCurrentItem(0);
                        showTabArrow(0);
                    }

                }

            }

        } else {
            isNeedStoreTag = true;
            if (f != -1) {
                mViewPager.setCurrentItem(f);
                showTabArrow(f);
            } else {
                mViewPager.setCurrentItem(0);
                showTabArrow(0);
            }

        }


        mViewPager.setOffscreenPageLimit(3);//大于offscreenPageLimit之外的Fragment的View被释放掉，减少资源占用
    }

    /**
     * First hides all four arrows. It then makes one arrow per tab INVISIBLE so each keeps its
     * layout space, and shows the one at position. Example: two tabs at position 1 gives arrow 1
     * invisible, arrow 2 visible, and arrows 3 and 4 gone.
     */
    private void showTabArrow(int position) {
        img_arrow_1.setVisibility(View.GONE);
        img_arrow_2.setVisibility(View.GONE);
        img_arrow_3.setVisibility(View.GONE);
        img_arrow_4.setVisibility(View.GONE);
        switch (mTabTextList.size()) {
            case 1:
                img_arrow_1.setVisibility(View.INVISIBLE);
                break;
            case 2:
                img_arrow_1.setVisibility(View.INVISIBLE);
                img_arrow_2.setVisibility(View.INVISIBLE);
                break;
            case 3:
                img_arrow_1.setVisibility(View.INVISIBLE);
                img_arrow_2.setVisibility(View.INVISIBLE);
                img_arrow_3.setVisibility(View.INVISIBLE);
                break;
            case 4:
                img_arrow_1.setVisibility(View.INVISIBLE);
                img_arrow_2.setVisibility(View.INVISIBLE);
                img_arrow_3.setVisibility(View.INVISIBLE);
                img_arrow_4.setVisibility(View.INVISIBLE);
                break;
        }

        switch (position) {
            case 0:
                img_arrow_1.setVisibility(View.VISIBLE);
                break;
            case 1:
                img_arrow_2.setVisibility(View.VISIBLE);
                break;
            case 2:
                img_arrow_3.setVisibility(View.VISIBLE);
                break;
            case 3:
                img_arrow_4.setVisibility(View.VISIBLE);
                break;
        }


    }

    @Override
    public void onBackPressed() {
        // In edit mode, back leaves edit mode instead of closing the screen.
        if (!isSelectable) {
            hideMutilSelect();
        } else {
            super.onBackPressed();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deleteCancel(String string) {
        // Strings not listed here, such as "changesuccess" or this activity's own posts, are
        // ignored.
        switch (string) {
            case DELETE_COMPLETE:
                hideMutilSelect();
                break;
            case ENTER_EDIT_VIEW:
                enterEditView();
                break;
            case SHOW_CLERA_TASK:
                operateTypeClearTask();
                break;
            case MORE_CLICKED_NEED_HIDE:
                imgMore.setEnabled(false);
                break;
            // Keeps the label and flag in step with the selection state the fragment reports.
            case SHOW_ALL_SELCET_VIEW:
                tvAllSelect.setText(getString(R.string.select_all));
                isSelectAll = false;
                break;
            case SHOW_DES_ALL_SELCET_VIEW:
                tvAllSelect.setText(getString(R.string.clear_all));
                isSelectAll = true;
                break;
            case NO_ITEM_CHOOSET:
                hideMutilSelect();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgBack) {
            finish();
        } else if (v.getId() == R.id.img_more) {
            EventBus.getDefault().post(MORE_CLICKED);
        } else if (v.getId() == R.id.tv_allselect) {
            // Selecting all keeps edit mode open. Clearing all also leaves edit mode through
            // hideMutilSelect.
            if (!isSelectAll) {
                EventBus.getDefault().post(ALL_SELECT);
                tvAllSelect.setText(getString(R.string.clear_all));
                isSelectAll = true;
            } else {
                EventBus.getDefault().post(ALL_NOT_SELECT);
                tvAllSelect.setText(getString(R.string.select_all));
                isSelectAll = false;
                hideMutilSelect();
            }
        } else if (v.getId() == R.id.tv_cancel) {
            hideMutilSelect();
        }
    }

    /**
     * Paging and tab scrolling are locked so the selection stays on the current page, and back,
     * more and back-arrow buttons give way to the select-all and cancel controls.
     */
    private void enterEditView() {
        tvAllSelect.setVisibility(View.VISIBLE);
        tvCancel.setVisibility(View.VISIBLE);
        imgMore.setVisibility(View.GONE);
        imgBack.setVisibility(View.GONE);
        isSelectable = false;
        mTab.setIsCanScroll(false);
        mViewPager.setNoScroll(true);
    }

    private void operateTypeClearTask() {
        // Acts as a toggle: in normal mode it tells the fragments to show selection and enters
        // edit mode; in edit mode it leaves it.
        if (isSelectable) {
            EventBus.getDefault().post(SHOW_SELECT);
            enterEditView();

        } else {
            hideMutilSelect();
        }
    }

    /**
     * Posts HIDE_SELECT so the fragments drop their selection, unlocks paging and resets the
     * select-all label and flag.
     */
    private void hideMutilSelect() {
        mTab.setIsCanScroll(true);
        mViewPager.setNoScroll(false);
        EventBus.getDefault().post(HIDE_SELECT);
        isSelectable = true;
        tvAllSelect.setVisibility(View.GONE);
        tvCancel.setVisibility(View.GONE);
        imgMore.setVisibility(View.VISIBLE);
        imgBack.setVisibility(View.VISIBLE);
        tvAllSelect.setText(getString(R.string.select_all));
        isSelectAll = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void startTransfer(String str) {
        // Starts queued uploads only when no task is running and no device change is in progress.
        switch (str) {
            case "changesuccess":
                if (HSApplication.isTaskRunning == false && HSApplication.isChangeDevice == false) {
                    HSH100DBTransferUploadManager.autoStartUpload();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops EventBus from delivering messages to, and holding a reference to,
        // the destroyed activity.
        isFromTaskManagerActivity = false;
        EventBus.getDefault().unregister(this);
    }
}
