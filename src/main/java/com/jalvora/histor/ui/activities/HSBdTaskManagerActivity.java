/*
 * Shows Baidu transfer tasks in two swipeable pages, download at index 0 and upload at index 1,
 * with a tab strip and arrow indicators above them. The title bar's more button builds a menu from
 * the current page's task list sizes. Menu choices either post clear requests over EventBus,
 * tagged "2" for download or "1" for upload, or switch the screen into multi-select mode. The
 * HSBdTaskManager singleton's task list type is kept in step with the visible page, and onClick
 * reads it to pick which fragment feeds the menu. isSelectable tracks whether the screen is in
 * normal or selection mode.
 */
package com.jalvora.histor.ui.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.EventMsgBean;
import com.jalvora.histor.transferlist.internalcopy.HSBdSpeedTaskManager;
import com.jalvora.histor.transferlist.internalcopy.HSBdTaskManager;
import com.jalvora.histor.ui.adapters.HSFragmentAdapter;
import com.jalvora.histor.ui.fragments.HSTaskManagerBdDownloadFragment;
import com.jalvora.histor.ui.fragments.HSTaskManagerBdUploadFragment;
import com.jalvora.histor.ui.view.CustomScrollViewPager;
import com.jalvora.histor.ui.view.CustomTabLayout;
import com.jalvora.histor.utils.DialogBdUtil;
import com.jalvora.histor.utils.DialogUtil;
import com.jalvora.histor.utils.HSWIFIUtil;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A single onClick serves as the listener for the back, more, select-all and cancel views and
 * dispatches on the view id.
 */
public class HSBdTaskManagerActivity extends Activity implements View.OnClickListener {

    private TextView tvAllSelect;
    private TextView tvCancel;

    /**
     * Both indices must match the order in which setupViewPager adds fragments and tab titles, and
     * the 0/1 cases in showTabArrow.
     */
    private static final int UPLOAD_PAGE_INDEX = 1;
    private static final int DOWNLOAD_PAGE_INDEX = 0;
    /**
     * These keys are posted as bare String events. This activity itself reacts only to
     * DELETE_COMPLETE and SHOW_EDIT_VIEW_LONG, in deleteCancel.
     */
    public static final String SHOW_SELECT = "SHOW_SELECT";
    public static final String ALL_SELECT = "ALL_SELECT";
    public static final String ALL_NOT_SELECT = "ALL_NOT_SELECT";
    public static final String HIDE_SELECT = "HIDE_SELECT";
    public static final String SHOW_EDIT_VIEW_LONG = "SHOW_EDIT_VIEW_LONG";

    /**
     * With only two pages, a limit of 2 keeps both fragments alive, so the fragment fields stay
     * attached while the other page is shown.
     */
    private static final int LIMIT_PAGE_SIZE = 2;

    private CustomScrollViewPager mViewPager; 
    private ImageView imgBack; 
    private ImageView imgMore;


    private CustomTabLayout mTab; 

    private HSFragmentAdapter mAdapter; 


    /**
     * True means normal mode and false means multi-select mode. The clear-tasks menu entry,
     * onBackPressed and deleteCancel all read or set it.
     */
    private boolean isSelectable; 

    private HSTaskManagerBdDownloadFragment mTaskManagerDownloadFragment; 
    private HSTaskManagerBdUploadFragment mTaskManagerUploadFragment; 

    /**
     * Static and null until setupViewPager fills it. showTabArrow uses its size to decide how many
     * arrow slots to reserve.
     */
    public static ArrayList<Integer> mTabTextList; 

    private ImageView mImgArrow1;

    private ImageView mImgArrow2;

    /**
     * CLEAR_PROCESS_TASKS and CLEAR_FAIL_TASKS are sent as EventMsgBean keys, with value "2" for
     * the download page or "1" for the upload page.
     */
    public static final String CLEAR_PROCESS_TASKS = "CLEAR_PROCESS_TASKS"; 
    public static final String CLEAR_FINISH_TASKS = "CLEAR_FINISH_TASKS"; 
    public static final String CLEAR_FAIL_TASKS = "CLEAR_FAIL_TASKS"; 
    public static final String DELETE_COMPLETE = "DELETE_COMPLETE"; 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_manager_bd);
        initView();
        initData();
        // Registration comes after the views and pager exist, because the subscriber methods touch
        // mViewPager, imgMore and the fragments as soon as an event arrives.
        EventBus.getDefault().register(this);
    }

    private void initView() {
        tvAllSelect = ((TextView) findViewById(R.id.tv_allselect));
        tvCancel = ((TextView) findViewById(R.id.tv_cancel));
        imgMore = (ImageView) findViewById(R.id.title_right_img_more);

        imgBack = (ImageView) findViewById(R.id.title_left_img_back);
        mViewPager = (CustomScrollViewPager) findViewById(R.id.vp_task_manager);
        mTab = (CustomTabLayout) findViewById(R.id.tab_task_manager);
        // Tab switching starts enabled. Entering selection mode turns it off and hideMutilSelect
        // turns it back on.
        mTab.setIsCanScroll(true);

        mImgArrow1 = (ImageView) findViewById(R.id.img_arrow_1);

        mImgArrow2 = (ImageView) findViewById(R.id.img_arrow_2);

        imgBack.setOnClickListener(this);
        imgMore.setOnClickListener(this);
        tvAllSelect.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    /***************
     * Description: 初始化数据
     ****************/
    private void initData() {

        if (mViewPager != null) {
            setupViewPager();
        }
        mTab.setupWithViewPager(mViewPager);
        // The listener is attached after setupViewPager has already selected page 0, so it does
        // not fire for the first page. That is why setupViewPager sets the arrow and task list
        // type itself.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case DOWNLOAD_PAGE_INDEX:
                        showTabArrow(DOWNLOAD_PAGE_INDEX); 

                        imgMore.setVisibility(View.VISIBLE); 
                        // The more button is enabled only when the page has at least two
                        // processing-plus-finished tasks, a network connection and
                        // checkMoreEnable() true. For example, 1 processing and 0 finished gives a
                        // sum of 1, which disables it.
                        if(mTaskManagerDownloadFragment != null && mTaskManagerDownloadFragment.getTaskFinishedLists() != null 
                                && mTaskManagerDownloadFragment.getTaskProcessingLists() != null) {
                            int processSize = mTaskManagerDownloadFragment.getTaskProcessingLists().size();
                            int finishSize = mTaskManagerDownloadFragment.getTaskFinishedLists().size();


                            if ( processSize + finishSize <= 1
                                    || !hasNetwork() || !mTaskManagerDownloadFragment.checkMoreEnable() ) {
                                imgMore.setEnabled(false);

                            } else {
                                imgMore.setEnabled(true);

                            }
                            setTitleViewVisiable();
                            // Type 2 marks the download list; onClick uses it to pick the download
                            // fragment for the menu.
                            HSBdTaskManager.getInstance().setTaskListType(2);
                        }
                        break;
                    case UPLOAD_PAGE_INDEX:
                        showTabArrow(UPLOAD_PAGE_INDEX); 
                        imgMore.setVisibility(View.VISIBLE);
                        if(mTaskManagerUploadFragment != null && mTaskManagerUploadFragment.getTaskFinishedLists() != null 
                                && mTaskManagerUploadFragment.getTaskProcessingLists() != null) {
                            if ((mTaskManagerUploadFragment.getTaskProcessingLists().size()
                                    + mTaskManagerUploadFragment.getTaskFinishedLists().size() <= 1)
                                    || !hasNetwork() || !mTaskManagerUploadFragment.checkMoreEnable() ) {
                                imgMore.setEnabled(false);
                            } else {
                                imgMore.setEnabled(true);
                            }

                            setTitleViewVisiable();
                            // Type 1 marks the upload list.
                            HSBdTaskManager.getInstance().setTaskListType(1);
                        }
                        break;
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        // The screen starts in normal mode, so the first clear-tasks choice enters selection.
        isSelectable = true;

    }

    private void setTitleViewVisiable() {
        imgBack.setVisibility(View.VISIBLE); 
        tvAllSelect.setVisibility(View.GONE); 
        tvCancel.setVisibility(View.GONE);   
    }

    /**
     * The result comes entirely from the static HSWIFIUtil.isConnectNetwork check.
     */
    private boolean hasNetwork() {
        HSWIFIUtil mWifiUtil = new HSWIFIUtil(this);
        if (HSWIFIUtil.isConnectNetwork(this)) {
            return true;
        } else {
            return false;
        }
    }

    private void setupViewPager() {
        // Fragments and tab title ids are added in the same order, so list position equals the
        // page index constants.
        List<Fragment> mDatas = new ArrayList<>();
        mTaskManagerDownloadFragment = new HSTaskManagerBdDownloadFragment();
        mTaskManagerUploadFragment = new HSTaskManagerBdUploadFragment();
        mTabTextList = new ArrayList<>();
        mTabTextList.add(R.string.downlaod_to_device);
        mTabTextList.add(R.string.upload_to_baidu);
        mDatas.add(mTaskManagerDownloadFragment);
        mDatas.add(mTaskManagerUploadFragment);
        mAdapter = new HSFragmentAdapter(getFragmentManager(), mDatas, mTabTextList);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(DOWNLOAD_PAGE_INDEX);
        // Set directly here because no page change callback runs for the initial page.
        HSBdTaskManager.getInstance().setTaskListType(2);
        showTabArrow(DOWNLOAD_PAGE_INDEX);
        mViewPager.setOffscreenPageLimit(LIMIT_PAGE_SIZE);
    }

    /**
     * 显示 tab 箭头指示
     */
    private void showTabArrow(int postion) {
        // Both arrows are first hidden. Each existing tab then gets an INVISIBLE arrow that keeps
        // its space, and the selected tab's arrow is made VISIBLE. For example, with two tabs and
        // position 1, arrow1 ends INVISIBLE and arrow2 ends VISIBLE.
        mImgArrow1.setVisibility(View.GONE);
        mImgArrow2.setVisibility(View.GONE);
        int tabPageCount = mTabTextList.size();

        switch (tabPageCount) {
            case 1: 
                mImgArrow1.setVisibility(View.INVISIBLE);
                break;
            case 2: 
                mImgArrow1.setVisibility(View.INVISIBLE);
                mImgArrow2.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
        switch (postion) {
            case 0: 
                mImgArrow1.setVisibility(View.VISIBLE);
                break;
            case 1: 
                mImgArrow2.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void moreFileOperateDialog(List<DialogBdUtil.TextInfo> textList) {
        // Lists of at most one item are not shown. createTextInfos always returns four entries, so
        // its lists always pass this check.
        if (textList == null || textList.size() <= 1) {
            return;
        }
        DialogBdUtil.showMoreDialog(this, textList, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The menu closes first, so any confirm dialog or selection bar appears with the
                // menu gone.
                DialogBdUtil.dialog.dismiss();
                // The choice is identified by comparing the clicked TextView's text with resource
                // strings, so menu labels must exactly equal those strings. Cancel matches none of
                // the three checks and only closes the menu.
                String textSelected = ((TextView) v).getText().toString();

                // Clearing in-progress tasks asks for confirmation first. The CLEAR_PROCESS_TASKS
                // event is posted only when the confirm dialog's callback runs.
                if (getString(R.string.clear_process_tasks).equals(textSelected)) {
                    if (mViewPager.getCurrentItem() == DOWNLOAD_PAGE_INDEX) {

                        DialogUtil.confirmMessage(HSBdTaskManagerActivity.this, 0, R.string.is_clear_download_tasks, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                EventMsgBean eventMsgBean = new EventMsgBean();
                                eventMsgBean.setMsgKey(CLEAR_PROCESS_TASKS);
                                eventMsgBean.setMsgValue("2");
                                EventBus.getDefault().post(eventMsgBean);
                                dialog.dismiss();
                            }
                        });
                    } else if (mViewPager.getCurrentItem() == UPLOAD_PAGE_INDEX) {
                        DialogUtil.confirmMessage(HSBdTaskManagerActivity.this, 0, R.string.is_clear_uplaod_tasks, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                EventMsgBean eventMsgBean = new EventMsgBean();
                                eventMsgBean.setMsgKey(CLEAR_PROCESS_TASKS);
                                eventMsgBean.setMsgValue("1");
                                EventBus.getDefault().post(eventMsgBean);
                                dialog.dismiss();
                            }
                        });
                    }
                }

                // Same confirm-then-post flow as above, but for failed tasks with the
                // CLEAR_FAIL_TASKS key.
                if (getString(R.string.clear_fail_tasks).equals(textSelected)) {
                    if (mViewPager.getCurrentItem() == DOWNLOAD_PAGE_INDEX) {
                        DialogUtil.confirmMessage(HSBdTaskManagerActivity.this, 0, R.string.is_clear_download_fail_tasks, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                EventMsgBean eventMsgBean = new EventMsgBean();
                                eventMsgBean.setMsgKey(CLEAR_FAIL_TASKS);
                                eventMsgBean.setMsgValue("2");
                                EventBus.getDefault().post(eventMsgBean);
                                dialog.dismiss();
                            }
                        });
                    } else if (mViewPager.getCurrentItem() == UPLOAD_PAGE_INDEX) {
                        DialogUtil.confirmMessage(HSBdTaskManagerActivity.this, 0, R.string.is_clear_upload_fail_tasks, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                EventMsgBean eventMsgBean = new EventMsgBean();
                                eventMsgBean.setMsgKey(CLEAR_FAIL_TASKS);
                                eventMsgBean.setMsgValue("1");
                                EventBus.getDefault().post(eventMsgBean);
                                dialog.dismiss();
                            }
                        });
                    }
                }

                // Clear tasks toggles selection mode. Entering it posts SHOW_SELECT, swaps the
                // title bar for select-all/cancel, locks tab and pager swiping so selection stays
                // on one page, and shows the speed view. If already selecting, it leaves that mode
                // instead.
                if (getString(R.string.clear_tasks).equals(textSelected)) {
                    if (isSelectable) {
                        EventBus.getDefault().post(SHOW_SELECT);
                        isSelectable = false;
                        tvAllSelect.setVisibility(View.VISIBLE);
                        tvCancel.setVisibility(View.VISIBLE);
                        imgMore.setVisibility(View.GONE); 
                        imgBack.setVisibility(View.GONE); 
                        mTab.setIsCanScroll(false); 
                        mViewPager.setNoScroll(true); 
                        HSBdSpeedTaskManager.getInstance().showSpeedView(true);

                    } else {
                        hideMutilSelect();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_back:
                finish();
                break;
            case R.id.title_right_img_more:  

                // These are two separate ifs rather than an else-if. Only one can match, because
                // the task list type holds a single value at a time.
                if (HSBdTaskManager.getInstance().getTaskListType() == 2) {
                    if (mTaskManagerDownloadFragment != null && mTaskManagerDownloadFragment.getTaskFinishedLists() != null 
                            && mTaskManagerDownloadFragment.getTaskProcessingLists() != null) {
                        // This uses the same threshold as the page callback: the menu opens only
                        // when finished plus processing exceeds 1.
                        int size = mTaskManagerDownloadFragment.getTaskFinishedLists().size() + mTaskManagerDownloadFragment.getTaskProcessingLists().size();
                        if (mTaskManagerDownloadFragment.getTotalTasks() != null && size > 1) {
                            KLog.e("wh", "==size==" + mTaskManagerDownloadFragment.getTotalTasks().size());
                            // Arguments go in the order createTextInfos expects: finished,
                            // processing, failed.
                            moreFileOperateDialog(createTextInfos(mTaskManagerDownloadFragment.getTaskFinishedLists().size(),
                                    mTaskManagerDownloadFragment.getTaskProcessingLists().size(),
                                    mTaskManagerDownloadFragment.getFailTasks().size()));
                        }
                    }
                } 

                if (HSBdTaskManager.getInstance().getTaskListType() == 1) {
                    if (mTaskManagerUploadFragment != null && mTaskManagerUploadFragment.getTaskFinishedLists() != null 
                            && mTaskManagerUploadFragment.getTaskProcessingLists() != null) {
                        int size = mTaskManagerUploadFragment.getTaskFinishedLists().size() + mTaskManagerUploadFragment.getTaskProcessingLists().size();
                        if (mTaskManagerUploadFragment.getTotalTasks() != null && size > 1) {
                            KLog.e("wh", "==size==" + mTaskManagerUploadFragment.getTotalTasks().size());
                            moreFileOperateDialog(createTextInfos(mTaskManagerUploadFragment.getTaskFinishedLists().size(),
                                    mTaskManagerUploadFragment.getTaskProcessingLists().size(),
                                    mTaskManagerUploadFragment.getFailTasks().size()));
                        }
                    }
                }

                break;
            case R.id.tv_allselect:
                // The label alternates between select_all and clear_all, and its current text
                // decides which event to post. hideMutilSelect resets it, so each new selection
                // starts with select all.
                if (tvAllSelect.getText().equals(getString(R.string.select_all))) {
                    EventBus.getDefault().post(ALL_SELECT);
                    tvAllSelect.setText(getString(R.string.clear_all));
                } else {
                    EventBus.getDefault().post(ALL_NOT_SELECT);
                    tvAllSelect.setText(getString(R.string.select_all));
                }
                break;
            case R.id.tv_cancel:
                hideMutilSelect();
                break;
            default:
                break;
        }
    }

    private List<DialogBdUtil.TextInfo> createTextInfos(int finishSize,  int processSize ,int failSize) {
        // One is taken off a positive processing count before any check. For example, finish 3,
        // process 2, fail 1 gives processSize 1, which equals failSize, so the clear-process entry
        // gets false.
        if (processSize > 0) {
            processSize = processSize - 1;
        }
        // The result is always four entries in a fixed order: clear processing, clear failed,
        // clear tasks, cancel. Cancel always carries true.
        List<DialogBdUtil.TextInfo> menuItems = new ArrayList<>();
        KLog.e("wh1", "==processsize==" + processSize);
        KLog.e("wh1", "==failsize==" + failSize);
        if ( processSize > 0 && processSize != failSize) {
            menuItems.add(new DialogBdUtil.TextInfo(getString(R.string.clear_process_tasks), true));
        } else {
            menuItems.add(new DialogBdUtil.TextInfo(getString(R.string.clear_process_tasks), false));
        }
        if (failSize > 0) {
            menuItems.add(new DialogBdUtil.TextInfo(getString(R.string.clear_fail_tasks), true));
        } else {
            menuItems.add(new DialogBdUtil.TextInfo(getString(R.string.clear_fail_tasks), false));
        }
        // With the adjusted count, finish 1 and process 1 gives processSize 0. finishSize 1 is not
        // above 1, so clear tasks gets false.
        if (processSize > 0 || finishSize > 1) {
            menuItems.add(new DialogBdUtil.TextInfo(getString(R.string.clear_tasks), true));
        } else {
            menuItems.add(new DialogBdUtil.TextInfo(getString(R.string.clear_tasks), false));
        }
        menuItems.add(new DialogBdUtil.TextInfo(getString(R.string.cancel), true));
        return menuItems;
    }

    /**
     * Every EventMsgBean reaches this method, including the CLEAR_* events this activity posts. It
     * acts only when the value matches the visible page, "2" on page 0 or "1" on page 1, so events
     * for the hidden page are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshMoreMenu(EventMsgBean msg) {
        if (mViewPager.getCurrentItem() == DOWNLOAD_PAGE_INDEX && msg.getMsgValue().equals("2")) {
            // UNABLE and ENABLE set the more button directly. REFRESH_MORE_DIALOG rebuilds the
            // menu only while it is showing.
            if (msg.getMsgKey().equals("UNABLE")) {
                imgMore.setEnabled(false);

            } else if (msg.getMsgKey().equals("ENABLE")) {
                imgMore.setEnabled(true);
            } else if (msg.getMsgKey().equals("REFRESH_MORE_DIALOG")) {
                if(DialogBdUtil.dialog!= null && DialogBdUtil.dialog.isShowing()) {
                    if(mTaskManagerDownloadFragment != null && mTaskManagerDownloadFragment.getTaskProcessingLists() != null
                            && mTaskManagerDownloadFragment.getTaskFinishedLists() != null 
                            && mTaskManagerDownloadFragment.getFailTasks() != null) {
                        // With at most one finished task and no processing tasks, nothing is left
                        // to manage, so the menu closes. For example, 1 finished and 0 processing
                        // dismisses it, while 1 finished and 1 processing rebuilds it.
                        if(mTaskManagerDownloadFragment.getTaskFinishedLists().size() <= 1 && mTaskManagerDownloadFragment.getTaskProcessingLists().size() <= 0) {
                            DialogBdUtil.dialog.dismiss();
                        } else {
                            DialogBdUtil.refreshMoreDialog(HSBdTaskManagerActivity.this,
                                    createTextInfos(mTaskManagerDownloadFragment.getTaskFinishedLists().size(),
                                            mTaskManagerDownloadFragment.getTaskProcessingLists().size() ,
                                            mTaskManagerDownloadFragment.getFailTasks().size()));
                        }

                    }

                }

            }
        } else if (mViewPager.getCurrentItem() == UPLOAD_PAGE_INDEX && msg.getMsgValue().equals("1")) {
            if (msg.getMsgKey().equals("UNABLE")) {
                imgMore.setEnabled(false);

            } else if (msg.getMsgKey().equals("ENABLE")) {
                imgMore.setEnabled(true);
            } else if (msg.getMsgKey().equals("REFRESH_MORE_DIALOG")) {
                if (DialogBdUtil.dialog != null && DialogBdUtil.dialog.isShowing()) {
                    if (mTaskManagerUploadFragment != null && mTaskManagerUploadFragment.getTaskProcessingLists() != null
                            && mTaskManagerUploadFragment.getTaskFinishedLists() != null && mTaskManagerUploadFragment.getFailTasks() != null) {

                        // Same dismiss-or-rebuild rule, applied to the upload fragment's lists.
                        if (mTaskManagerUploadFragment.getTaskFinishedLists().size() <= 1 && mTaskManagerUploadFragment.getTaskProcessingLists().size() <= 0) {
                            DialogBdUtil.dialog.dismiss();
                        } else {
                            DialogBdUtil.refreshMoreDialog(HSBdTaskManagerActivity.this,
                                    createTextInfos(mTaskManagerUploadFragment.getTaskFinishedLists().size(),
                                            mTaskManagerUploadFragment.getTaskProcessingLists().size() ,
                                            mTaskManagerUploadFragment.getFailTasks().size()));
                        }

                    }

                }

            }
        }
    }

    /**
     * Undoes every change made on entering selection mode. It posts HIDE_SELECT, marks normal
     * mode, resets the select-all label, restores the title bar, unlocks swiping and hides the
     * speed view.
     */
    private void hideMutilSelect() {
        EventBus.getDefault().post(HIDE_SELECT);
        isSelectable = true;
        tvAllSelect.setText(getString(R.string.select_all));
        tvAllSelect.setVisibility(View.GONE); 
        tvCancel.setVisibility(View.GONE);   
        imgMore.setVisibility(View.VISIBLE); 
        imgBack.setVisibility(View.VISIBLE); 
        mTab.setIsCanScroll(true); 
        mViewPager.setNoScroll(false); 
        HSBdSpeedTaskManager.getInstance().showSpeedView(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginOut(String key) {

        if (key.equals(HSBdTaskManager.LOGOUT_BD_PAN)) {
            startActivity(new Intent(this, HSBdpanActivity.class));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deleteCancel(String key) {
        // DELETE_COMPLETE leaves selection mode. SHOW_EDIT_VIEW_LONG enters it with the same view
        // changes as the menu path, but without posting SHOW_SELECT.
        if (key.equals(DELETE_COMPLETE)) {
            hideMutilSelect();
        }else if(key.equals(SHOW_EDIT_VIEW_LONG)) {
            isSelectable = false;
            tvAllSelect.setVisibility(View.VISIBLE);
            tvCancel.setVisibility(View.VISIBLE);
            imgMore.setVisibility(View.GONE); 
            imgBack.setVisibility(View.GONE); 
            mTab.setIsCanScroll(false); 
            mViewPager.setNoScroll(true); 
            HSBdSpeedTaskManager.getInstance().showSpeedView(true);
        }


    }

	@Override
	public void onBackPressed() {
		// In selection mode, back only leaves selection; the activity finishes only from normal
		// mode.
		if (!isSelectable) {
			hideMutilSelect();
		} else {
			finish();
		}
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so no further events reach this activity's views
        // after destruction.
        EventBus.getDefault().unregister(this);
    }
}
