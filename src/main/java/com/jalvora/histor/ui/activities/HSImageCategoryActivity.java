/*
 * Hosts a two-page pager for picture browsing (ImageCategoryFragment) and custom albums
 * (FirstClassAlbumFragment), or a single picture page when started with from == 1. One header bar
 * holds either the normal title row or the edit row, and the activity switches between them as
 * multi-select, album editing and baby-album upload mode start and end. Selection counts come in
 * through the IViewChange callbacks, and the total count and cancel/refresh events arrive on the
 * EventBus. Creating an album shows a name dialog, sends a GET request to the device gateway and
 * then opens HSAddImageActivity for result NEW_ALBUM. The selected page is saved in preferences in
 * onDestroy and restored in the next onCreate.
 */
package com.jalvora.histor.ui.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.constants.FileConstants;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.interfaces.IViewChange;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.HSLongConnectOKHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.transferlist.internalcopy.HSUploadFileManager;
import com.jalvora.histor.ui.adapters.HSFragmentAdapter;
import com.jalvora.histor.ui.fragments.album.FirstClassAlbumFragment;
import com.jalvora.histor.ui.fragments.album.ImageCategoryFragment;
import com.jalvora.histor.ui.view.DialogCanDetectTouchOutside;
import com.jalvora.histor.ui.view.NoScrollViewPager;
import com.jalvora.histor.ui.view.UploadSpringPop.PopMenu;
import com.jalvora.histor.utils.AudioUtils;
import com.jalvora.histor.utils.FileUtil;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.jalvora.histor.utils.UmAppUtil;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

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
 * Implements IViewChange so the picture fragment can report selection and file counts back to the
 * header, and View.OnClickListener so it can be handed out as the upload trigger.
 */
public class HSImageCategoryActivity extends Activity implements IViewChange, View.OnClickListener {

    private static final String TAG = "ImageCategory";
    /**
     * Request code for HSAddImageActivity, which is opened after an album is created;
     * onActivityResult compares against it to set shouldScrollToCustom.
     */
    private static final int NEW_ALBUM = 1060;

    private ImageCategoryFragment imageCategoryFragment;
    private FirstClassAlbumFragment firstClassAlbumFragment;

    private TabLayout tabLayout;
    private NoScrollViewPager viewPager;
    private LinearLayout root;
    private List<Fragment> mFragmentList = new ArrayList<>();
    private RelativeLayout rlEditHeader;
    private RelativeLayout rlTitleHeader;
    /**
     * Static, set from the launching intent in onCreate and also copied to
     * HSApplication.mDeiviceList, so it holds the device list of the most recently created
     * instance.
     */
    public static ArrayList<Integer> mDeiviceList;
    private RelativeLayout rlHeader;//相册的标题栏
    private TextView back;
    private ImageView music;
    private ImageView more;
    private ImageView search;
    private TextView finish;
    private TextView title;
    private TextView selectAll;
    private TextView create;
    private TextView cancel;
    private ImageView edit;
    /**
     * True only while the picture page is in multi-select; onResume checks it to leave
     * multi-select after returning from another screen.
     */
    private boolean isEdit = false;
    /**
     * When set, the album page is not created, the edit header is forced on by
     * enterBabyUploadMode, and cancel or back finishes the activity instead of leaving
     * multi-select.
     */
    private boolean fromBaby = false;//是否从宝宝的相册过来
    /**
     * Filled only by the getTotalCount EventBus subscriber; SendMessageSelectCount compares the
     * selection size against it to flip the select-all label.
     */
    private int totalCount;//媒体的总数
    private ArrayList<Integer> titles = new ArrayList<>();

    /**
     * Shared handler for the header buttons; the buttons inside the more-options popup get their
     * own listeners in initView.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.music:
                    AudioUtils.goToPlayActivityIfAlreadyHaveService(HSImageCategoryActivity.this);
                    break;
                case R.id.more:
                    showPopupWindow();
                    break;
                case R.id.edit:
                    editAlbum();
                    break;
                // Leaves album edit mode: restores the title header and, if the current page is
                // the album page, turns off its edit state.
                case R.id.finish:
                    changeHeaderViewToNormal();
                    if (mFragmentAdapter.getItem(viewPager.getCurrentItem()) instanceof FirstClassAlbumFragment) {
                        ((FirstClassAlbumFragment) mFragmentAdapter.getItem(viewPager.getCurrentItem())).setEdit(false);
                    }
                    break;
                case R.id.create:
                    showCreateAlbumDialog();
                    break;
                // In baby mode the edit header is the normal state, so cancelling closes the
                // screen rather than leaving multi-select.
                case R.id.cancel:
                    if (fromBaby) {
                        finish();
                    } else {
                        cancel();
                    }

                    break;
                case R.id.search:
                    ToolUtils.startSearchActivity(HSImageCategoryActivity.this, mDeiviceList, null, 0);
                    break;
                case R.id.select_all:
                    selectAll();
                    break;
            }
        }
    };
    private HSFragmentAdapter mFragmentAdapter;
    private int currentId;
    /**
     * Launch mode from the intent; 1 means a single picture page with search, edit and more
     * hidden, and the pager always starts at page 0.
     */
    private int from;
    private LinearLayout llCreateAlbum;
    private PopupWindow moreOperatePop;
    private View line;
    private TextView tvTaskList;
    private TextView tvUploadFile;
    private TextView tvChoice;
    private RelativeLayout rlEdit;
    /**
     * Upload popup menu returned by HSUploadFileManager; the previous one is passed back in each
     * time, and onKeyDown hides it first on back.
     */
    private PopMenu mPopMenu;

    private void createAlbum() {
        showCreateAlbumDialog();
    }

    /**
     * On the album page it enters album edit (finish and create buttons); on the picture page it
     * starts multi-select with the title "Selected(0)". Both paths swap the title header for the
     * edit header.
     */
    private void editAlbum() {
        UmAppUtil.onAlbunmClick("edit");
        if (mFragmentAdapter.getItem(viewPager.getCurrentItem()) instanceof FirstClassAlbumFragment) {
            finish.setVisibility(View.VISIBLE);
            create.setVisibility(View.VISIBLE);
            cancel.setVisibility(View.GONE);
            selectAll.setVisibility(View.GONE);
            ((FirstClassAlbumFragment) mFragmentAdapter.getItem(viewPager.getCurrentItem())).setEdit(true);
            title.setText(R.string.album);
        } else {
            isEdit = true;
            finish.setVisibility(View.GONE);
            create.setVisibility(View.GONE);
            cancel.setVisibility(View.VISIBLE);
            selectAll.setVisibility(View.VISIBLE);
            // The count starts at 0; SendMessageSelectCount rewrites this title as the fragment
            // reports selections.
            title.setText(getString(R.string.selected) + "(" + 0 + ")");
            changeHeaderViewToEdit();
        }
        rlEditHeader.setVisibility(View.VISIBLE);
        rlTitleHeader.setVisibility(View.GONE);

    }

    /**
     * Only the picture fragment is switched; the header swap is done by the caller.
     */
    private void changeHeaderViewToEdit() {
        imageCategoryFragment.setEdit();
    }


    /**
     * Only swaps the header rows and tells no fragment; callers reset fragment state themselves.
     */
    private void changeHeaderViewToNormal() {
        rlTitleHeader.setVisibility(View.VISIBLE);
        rlEditHeader.setVisibility(View.GONE);
    }

    /**
     * Set in onActivityResult when HSAddImageActivity returns without RESULT_OK, and exposed
     * through the public getter and setter below.
     */
    private boolean shouldScrollToCustom;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_category);

        // Registration is undone in onDestroy; until then getTotalCount and quitCancel receive
        // posts on the main thread.
        EventBus.getDefault().register(this);

        Intent intent = getIntent();
        currentId = intent.getIntExtra("currentItem", 0);
        mDeiviceList = intent.getIntegerArrayListExtra("mDeiviceList");
        fromBaby = intent.getBooleanExtra("fromBabyPhotos", false);
        from = intent.getIntExtra("from", 0);
        // initView reads from, so from must be read before it is called.
        HSApplication.mDeiviceList = mDeiviceList;

        initView();
        // Page saved by onDestroy on an earlier run, used below as the initial pager position
        // unless from == 1.
        int resuestCode = (int) SharedPreferencesUtil.getH100Param(this, "album_activity_position", 0);
        // After recreation the fragment manager has already re-added the pager's fragments, so
        // they are looked up by tag instead of created again, and the pager opens at page 0.
        if (savedInstanceState != null) {//防止重叠，重新init后fragment新建一个
            imageCategoryFragment = (ImageCategoryFragment) getFragmentManager().findFragmentByTag(makeFragmentName(R.id.view_pager, 0));
            firstClassAlbumFragment = (FirstClassAlbumFragment) getFragmentManager().findFragmentByTag(makeFragmentName(R.id.view_pager, 1));
            resuestCode = 0;
            if (imageCategoryFragment != null) {
                mFragmentList.add(imageCategoryFragment);
            }
            if (firstClassAlbumFragment != null) {
                mFragmentList.add(firstClassAlbumFragment);
            }
        } else {
            // from == 1 builds only the picture page in its alternate mode, so the pager has one
            // page and the album fragment stays null.
            if (from == 1) {

                if (imageCategoryFragment == null) {
                    imageCategoryFragment = new ImageCategoryFragment(true);
                    mFragmentList.add(imageCategoryFragment);

                }
            } else {
                if (imageCategoryFragment == null) {
                    imageCategoryFragment = new ImageCategoryFragment();
                    mFragmentList.add(imageCategoryFragment);
                }
                // Baby mode omits the album page, so the pager has only the picture page and
                // onPageSelected never sees position 1.
                if (!fromBaby && firstClassAlbumFragment == null) {
                    firstClassAlbumFragment = new FirstClassAlbumFragment();
                    mFragmentList.add(firstClassAlbumFragment);
                }
            }


        }

        // The fragment list order sets page order: index 0 is pictures and index 1 is albums,
        // matching the tags used in the restore branch.
        mFragmentAdapter = new HSFragmentAdapter(getFragmentManager(), mFragmentList, titles);
        viewPager.setAdapter(mFragmentAdapter);
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 shows the picture entries (search, upload, task list, multi-select) in
                // the more popup; any other page shows create-album and edit-album instead.
                if (position == 0) {//相册
                    more.setVisibility(View.VISIBLE);

                    llCreateAlbum.setVisibility(View.GONE);
                    search.setVisibility(View.VISIBLE);
                    tvTaskList.setVisibility(View.VISIBLE);
                    tvUploadFile.setVisibility(View.VISIBLE);
                    line.setVisibility(View.VISIBLE);
                    tvChoice.setVisibility(View.VISIBLE);
                    rlEdit.setVisibility(View.GONE);

                } else {//媒体专辑
                    UmAppUtil.onUserClick("album");
                    more.setVisibility(View.VISIBLE);
                    llCreateAlbum.setVisibility(View.VISIBLE);
                    search.setVisibility(View.GONE);
                    tvTaskList.setVisibility(View.GONE);
                    tvUploadFile.setVisibility(View.GONE);
                    line.setVisibility(View.GONE);
                    rlEdit.setVisibility(View.VISIBLE);
                    tvChoice.setVisibility(View.GONE);

                    // The album list is reloaded each time its page is selected, but only once the
                    // fragment is attached.
                    if (firstClassAlbumFragment.isAdded()) {
                        firstClassAlbumFragment.loadData();

                    }

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {


            }
        });
        // A saved position of 1 from a two-page session is ignored in from == 1 mode, since there
        // is only one page.
        if (from == 1) {
            viewPager.setCurrentItem(0);
        } else {
            viewPager.setCurrentItem(resuestCode);
        }
        isPlayingMusic();
        // These setters run after the adapter is attached. imageCategoryFragment must be non-null
        // here in every branch, because it is dereferenced without a check.
        imageCategoryFragment.setCurrentItem(currentId);
        imageCategoryFragment.setDeviceList(mDeiviceList);//StorageDevice
        imageCategoryFragment.setFileTypeFilter(HSFileManager.FileTypeFilter.H_PICTURE);
        MobclickAgent.openActivityDurationTrack(false);
        HSH100Util.offlineToast(this);
    }


    /**
     * Finds the header views and builds the more-options popup with its click handlers. It reads
     * from, so it depends on onCreate having read the intent first.
     */
    private void initView() {
        titles.add(R.string.img);
        titles.add(R.string.album);

        tabLayout = (TabLayout) findViewById(R.id.tab);
        viewPager = (NoScrollViewPager) findViewById(R.id.view_pager);
        root = (LinearLayout) findViewById(R.id.root);
        rlEditHeader = (RelativeLayout) findViewById(R.id.edit_header);
        rlTitleHeader = (RelativeLayout) findViewById(R.id.title_header);//正常的标题栏
        rlHeader = (RelativeLayout) findViewById(R.id.rl_header);//相册时候的递进栏
        rlHeader.setVisibility(View.VISIBLE);

        back = (TextView) findViewById(R.id.back);
        music = (ImageView) findViewById(R.id.music);
        more = (ImageView) findViewById(R.id.more);
        more.setVisibility(View.VISIBLE);
        edit = (ImageView) findViewById(R.id.edit);
        search = (ImageView) findViewById(R.id.search);
        search.setVisibility(View.VISIBLE);
        finish = (TextView) findViewById(R.id.finish);
        title = (TextView) findViewById(R.id.title);
        create = (TextView) findViewById(R.id.create);
        cancel = (TextView) findViewById(R.id.cancel);
        selectAll = (TextView) findViewById(R.id.select_all);

        // Extra titles are appended per mode after the two added at the top, and the list is
        // passed to the adapter in onCreate.
        if (from == 1) {
            titles.add(R.string.img);
            search.setVisibility(View.GONE);
            edit.setVisibility(View.GONE);
            more.setVisibility(View.GONE);
        } else {
            titles.add(R.string.img);
            titles.add(R.string.album);
        }

        View popView = getLayoutInflater().inflate(R.layout.layout_pop_category_more, null);

        // The popup's entries are shown or hidden per page by onPageSelected; create-album starts
        // hidden because the pager opens on pictures unless a saved position says otherwise.
        moreOperatePop = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvChoice = (TextView) popView.findViewById(R.id.tvMultiple_choice);
        tvChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editAlbum();
                moreOperatePop.dismiss();
            }
        });

        rlEdit = (RelativeLayout) popView.findViewById(R.id.rl_edit);
        rlEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editAlbum();
                moreOperatePop.dismiss();
            }
        });

        llCreateAlbum = (LinearLayout) popView.findViewById(R.id.ll_create);
        llCreateAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createAlbum();
                moreOperatePop.dismiss();
            }
        });

        line = popView.findViewById(R.id.line);
        tvUploadFile = (TextView) popView.findViewById(R.id.tvUploadFile);
        tvUploadFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gives the shared default upload path a placeholder string when it is empty,
                // before the upload menu is opened.
                if (ToolUtils.isEmpty(HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH)) {
                    HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH = getString(R.string.select_upload_path);
                }
                UmAppUtil.onEventUpload("album");
                // The upload menu is built against the fragment's activity; the returned instance
                // replaces mPopMenu so back can close it.
                mPopMenu = HSUploadFileManager.getInstance().startUploadFile(imageCategoryFragment.getActivity(),
                        mPopMenu, mDeiviceList, R.string.h100);
                moreOperatePop.dismiss();
            }
        });

        tvTaskList = (TextView) popView.findViewById(R.id.tvTaskList);
        tvTaskList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmAppUtil.onEventTaskManager("album");
                Intent intent = new Intent(HSImageCategoryActivity.this, HSTaskManagerActivity.class);
                intent.putExtra("show_task_fragent", HSApplication.CURRENT_TASK_FRAGMENT);
                startActivity(intent);
                moreOperatePop.dismiss();
            }
        });

        llCreateAlbum.setVisibility(View.GONE);

        // Focusable plus outside-touchable with a non-null background lets a touch outside the
        // popup or back dismiss it.
        moreOperatePop.setOutsideTouchable(true);
        moreOperatePop.setFocusable(true);
        moreOperatePop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        back.setOnClickListener(onClickListener);
        music.setOnClickListener(onClickListener);
        more.setOnClickListener(onClickListener);
        edit.setOnClickListener(onClickListener);
        finish.setOnClickListener(onClickListener);
        create.setOnClickListener(onClickListener);
        cancel.setOnClickListener(onClickListener);
        search.setOnClickListener(onClickListener);
        selectAll.setOnClickListener(onClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPlayingMusic();
        MobclickAgent.onResume(this);
        HSOfflineDownloadActivity.jumpToBtByClipboard(this);
        // Returning from another screen always drops picture multi-select, so the header and the
        // fragment's selection reset together.
        if (isEdit) {
            cancel();
        }
        // Re-applies the baby-mode edit header on every resume, after cancel has possibly switched
        // to the title header.
        enterBabyUploadMode();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The current page is saved under album_activity_position and read back in the next
        // onCreate.
        if (viewPager != null) {
            SharedPreferencesUtil.setH100Param(this, "album_activity_position", viewPager.getCurrentItem());
        }
        EventBus.getDefault().unregister(this);
        // Cancels pending requests on the shared long-connection client as this screen goes away.
        HSLongConnectOKHttp.getInstance().cancel();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the picture fragment first, whatever the request code.
        imageCategoryFragment.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Request 102 with success returns FileConstants.tempPath to the caller as the extra
            // "data" and closes this screen.
            if (requestCode == 102) {
                Intent intent = new Intent();
                intent.putExtra("data", FileConstants.tempPath);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
            // Any RESULT_OK marks the picture fragment as having had an operation.
            imageCategoryFragment.isOperate = true;
        } else {
            // Every non-OK result rewrites the flag: true only when the returning screen was the
            // NEW_ALBUM page, false for any other code.
            shouldScrollToCustom = (requestCode == NEW_ALBUM);
        }


    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        // Reenter transition data is forwarded only while the picture page is showing.
        if (viewPager.getCurrentItem() == 0) {
            imageCategoryFragment.onReenter(data);
        }
    }

    /**
     * Called by the picture fragment on each selection change. Example: totalCount 10 and
     * selectCount 3 shows "Selected(3)" and the select-all label; selectCount 10 shows the
     * clear-all label and sets isSelectAll.
     */
    @Override
    public void SendMessageSelectCount(int selectCount) {
        isEdit = true;
        rlTitleHeader.setVisibility(View.GONE);
        rlEditHeader.setVisibility(View.VISIBLE);
        imageCategoryFragment.SendMessageSelectCount(selectCount);
        title.setText(getString(R.string.selected) + "(" + selectCount + ")");
        // A count equal to or above totalCount counts as everything selected; totalCount is 0
        // until the EventBus event arrives, so before that any count shows clear-all.
        if (selectCount < totalCount) {
            selectAll.setText(getString(R.string.select_all));
            imageCategoryFragment.isSelectAll = false;
        } else {
            selectAll.setText(getString(R.string.clear_all));
            imageCategoryFragment.isSelectAll = true;
        }
    }

    /**
     * Any Map<String, Integer> posted on the default bus reaches this subscriber; the count is
     * read from its "totalCount" entry.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getTotalCount(Map<String, Integer> map) {
        totalCount = map.get("totalCount");
    }

    /**
     * 返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is handled in priority order: close the upload menu, leave multi-select (or finish
        // in baby mode), leave album edit when the edit header shows the create button, or else
        // reset and finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mPopMenu != null && mPopMenu.isShowing()) {
                mPopMenu.hide();
                return true;
            }
            // Exceptions thrown while deciding are printed and swallowed, so back never crashes
            // here; false is returned for every back press the popup did not consume.
            try {
                if (imageCategoryFragment.mH100IImageBrowser.getEdit()) {
                    if (fromBaby) {
                        finish();
                    } else {
                        cancel();
                    }

                } else if (!fromBaby && rlEditHeader.getVisibility() == View.VISIBLE && create.getVisibility() == View.VISIBLE) {//编辑专辑
                    changeHeaderViewToNormal();
                    ((FirstClassAlbumFragment) mFragmentAdapter.getItem(viewPager.getCurrentItem())).setEdit(false);
                } else {
                    // Final case: resets selection and headers, then finishes and deletes the
                    // fragment's download directory.
                    cancel();
                    doFinish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void quitEdit() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void quitCancel(String event) {
        // "DELETE_SUCCESS" fully leaves multi-select including the fragment; "REFRESH" only clears
        // the flag and restores the title header.
        if ("DELETE_SUCCESS".equals(event)) {
            cancel();
        } else if ("REFRESH".equals(event)) {
            isEdit = false;
            changeHeaderViewToNormal();
        }
    }

    /**
     * Leaves multi-select in both the activity and the fragment, then re-applies baby mode, so in
     * baby mode the edit header stays visible afterwards.
     */
    public void cancel() {
        isEdit = false;
        imageCategoryFragment.cancel();
        changeHeaderViewToNormal();
        enterBabyUploadMode();
    }

    @Override
    public void sendFilePath(HSFileItem hsFile) {

    }

    @Override
    public void sendCloudPath(long num) {

    }

    @Override
    public void sendAllDataIsReceive(boolean isReceive) {

    }

    @Override
    public void setTitle(String title) {

    }

    @Override
    public void shouldHideView(boolean shouldHideView) {

    }

    /**
     * A count of 0 disables select-all; any other count enables it.
     */
    @Override
    public void setFileCount(int count) {
        if (count == 0) {
            selectAll.setEnabled(false);
        } else {
            selectAll.setEnabled(true);
        }
    }

    @Override
    public void editDisable(boolean editDisable) {

    }

    /**
     * The label is flipped from the fragment's current flag before the fragment toggles, so it
     * shows the next action: select-all when the fragment was all selected, clear-all otherwise.
     */
    private void selectAll() {
        if (!imageCategoryFragment.isSelectAll) {
            selectAll.setText(getString(R.string.clear_all));
        } else {
            selectAll.setText(getString(R.string.select_all));
        }
        imageCategoryFragment.selecAll();
    }


    /**
     * The directory is deleted after finish is requested; finish only schedules teardown, so the
     * deletion still runs in this call.
     */
    private void doFinish() {
        finish();
        FileUtil.deleteDirectory(imageCategoryFragment.downloadDir);
    }

    /**
     * In baby mode the edit header replaces the title header; otherwise nothing changes.
     */
    private void enterBabyUploadMode() {//创建宝宝相册的时候，进栏模式
        if (fromBaby) {
            rlTitleHeader.setVisibility(View.GONE);
            rlEditHeader.setVisibility(View.VISIBLE);
        }
    }

    private void showPopupWindow() {
        moreOperatePop.showAsDropDown(more);
    }

    private void isPlayingMusic() {////判断是不是正在播放音乐改变ICON
        AudioUtils.showBackgroundMusicIcon(this, music);
    }


    /**
     * Builds the album-name dialog. Only the positive button starts the request, and the dialog
     * stays open when the name fails validation.
     */
    private void showCreateAlbumDialog() {
        UmAppUtil.onAlbunmClick("create");
        final DialogCanDetectTouchOutside dialog = new DialogCanDetectTouchOutside(this, R.style.Dialog);
        View root = LayoutInflater.from(this).inflate(R.layout.dialog_create_album, null);
        TextView title = (TextView) root.findViewById(R.id.title);
        title.setText(R.string.enter_album_name);
        final EditText editText = (EditText) root.findViewById(R.id.edit);
        TextView positiveButton = (TextView) root.findViewById(R.id.positiveButton);
        TextView negativeButton = (TextView) root.findViewById(R.id.negativeButton);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String albumName = editText.getText().toString().trim();
                // The trimmed name must pass ToolUtils.checkNameValid; otherwise nothing happens
                // and the dialog stays open.
                if (ToolUtils.checkNameValid(albumName)) {
                    createAlbum(albumName);
                    // Dismissing a dialog whose activity is already destroyed is skipped.
                    if (!isDestroyed()) {
                        dialog.dismiss();
                    }
                }
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The soft keyboard is toggled 200 ms later, once the dialog window has been shown and the
        // field has focus.
        editText.postDelayed(new Runnable() {
            public void run() {
                InputMethodManager m = (InputMethodManager) editText
                        .getContext().getApplicationContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                m.toggleSoftInput(0,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 200);
        // Clears the text when a touch is released over the right compound drawable. Example:
        // width 600, right padding 20 and icon 48 clear it for x above 532. It returns false in
        // every case, so the field still gets the touch.
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 点击右侧图标时清空输入
                final Drawable drawable = editText.getCompoundDrawables()[2];
                // Without a right drawable there is no clear icon, so the touch is left to the
                // field.
                if (drawable == null) return false;
                if (event.getAction() != MotionEvent.ACTION_UP)
                    return false;
                if (event.getX() > editText.getWidth() - editText
                        .getPaddingRight() - drawable.getIntrinsicWidth()) {
                    editText.setText("");
                    editText.setCompoundDrawables(null, null, null, null);
                }
                return false;
            }
        });
        editText.requestFocus();
        dialog.setContentView(root);
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
        p.width = WindowManager.LayoutParams.WRAP_CONTENT;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        p.gravity = Gravity.CENTER;
        dialog.onWindowAttributesChanged(p);
        // Touching outside does not close the dialog; only the two buttons or a successful create
        // do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Puts the album page into loading, then sends a GET to the gateway's /rest/1.1/album with
     * action create_custom_album, the token and the name. On success it opens HSAddImageActivity
     * for result NEW_ALBUM.
     */
    private void createAlbum(String albumName) {
        firstClassAlbumFragment.loadStart();
        String url = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String token = ToolUtils.getH100Token();
        // With no HTTP gateway address the request is not sent and the method returns after
        // loadStart.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", token);
        params.put("action", "create_custom_album");
        params.put("album_name", albumName);
        url = url + "/rest/1.1/album";
        HSH100OKHttp.getInstance()
                .get(null, url, params,
                        new JsonResponseHandler() {

                            @Override
                            public void onSuccess(int statusCode, JSONObject response) {
                                KLog.e("wzy6 create_album", response.toString());
                                // Responses that arrive after the activity started finishing are
                                // dropped before touching views or starting activities.
                                if (isFinishing()) {
                                    return;
                                }
                                try {
                                    // A code of 0 means the album was created; its id and name
                                    // from the response go to HSAddImageActivity. A response
                                    // without a code shows no message.
                                    if (response.has("code") && (int) response.get("code") == 0) {
                                        Intent intent = new Intent(HSImageCategoryActivity.this, HSAddImageActivity.class);
                                        intent.putExtra("album_id", response.getString("album_id"));
                                        intent.putExtra("album_name", response.getString("name"));
                                        startActivityForResult(intent, NEW_ALBUM);
                                    } else if (response.has("code") && (int) response.get("code") != 0) {
                                        ToastUtil.showShortToast(getString(R.string.create_album_fail));
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ToastUtil.showShortToast(getString(R.string.create_album_fail));
                                }
                                // Runs after every success path, including the JSON error path, so
                                // the loading state ends once a response is handled.
                                firstClassAlbumFragment.loadFinish();
                            }

                            @Override
                            public void onFailure(int statusCode, String errorMsg) {
                                // Failures after finishing are dropped; otherwise the status and
                                // message are recorded, loading ends and the failure toast is
                                // shown.
                                if (isFinishing()) {
                                    return;
                                }
                                UmAppUtil.onEventH100Api("create_custom_album", statusCode, errorMsg);
                                firstClassAlbumFragment.loadFinish();
                                KLog.e("wzy6 create_album", errorMsg);
                                ToastUtil.showShortToast(getString(R.string.create_album_fail));
                            }

                        }
                );
    }

    /**
     * Reports the flag set in onActivityResult after the new-album page returns without success.
     */
    public boolean isShouldScrollToCustom() {
        return shouldScrollToCustom;
    }

    public void setShouldScrollToCustom(boolean shouldScrollToCustom) {
        this.shouldScrollToCustom = shouldScrollToCustom;
    }

    //生成fragment的标签规则
    private String makeFragmentName(int viewId, long index) {
        // Builds the "android:switcher:<viewId>:<index>" tag format the platform's
        // FragmentPagerAdapter gives its pages, so onCreate can find the restored fragments.
        // Example: index 1 gives the album page's tag.
        return "android:switcher:" + viewId + ":" + index;
    }

    /**
     * Does what the popup's upload entry does, but without dismissing the popup, for any view this
     * activity is set on as listener.
     */
    @Override
    public void onClick(View view) {
        if (ToolUtils.isEmpty(HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH)) {
            HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH = getString(R.string.select_upload_path);
        }
        UmAppUtil.onEventUpload("album");
        mPopMenu = HSUploadFileManager.getInstance().startUploadFile(imageCategoryFragment.getActivity(),
                mPopMenu, mDeiviceList, R.string.h100);
    }
}
