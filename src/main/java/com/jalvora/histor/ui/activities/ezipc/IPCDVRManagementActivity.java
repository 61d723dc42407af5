/*
 * Shows the user's bound IPC and DVR devices on a two-page ViewPager and lets them add devices,
 * open settings, and log in to, query or unbind the account handled by HSEZCloudUtil. On create
 * and on every resume, initFragments asks DataManager which device types are bound and one of four
 * show methods arranges the tab bar, the pager and the empty-state layout. isIPCShowing and
 * isDVRShowing record that choice, so removeFragment can pick the next layout when a page is
 * removed. A popup under the "more" icon starts each device or account action; the capability
 * check answers through handler, and account results come back through the callbacks set in
 * initData, which relabel the popup. The IPC page's edit mode is toggled from ipcEditTv and
 * mirrored in isEdit, which decides whether back only leaves edit mode or returns to MainActivity.
 */
package com.jalvora.histor.ui.activities.ezipc;

import android.annotation.TargetApi;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.tabs.TabLayout;
import com.jalvora.histor.R;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.network.retrofit2.DataManager;
import com.jalvora.histor.ui.activities.MainActivity;
import com.jalvora.histor.ui.activities.ezipc.interfaces.RemoveFragmentInterface;
import com.jalvora.histor.ui.adapters.ezipc.GenericFragmentPagerAdapter;
import com.jalvora.histor.ui.adapters.ezipc.IPCDVRPagerFragmentManagementAdapter;
import com.jalvora.histor.ui.fragments.ezipc.DVRManagementFragment;
import com.jalvora.histor.ui.fragments.ezipc.HSIPCListFragment;
import com.jalvora.histor.ui.view.CustomDialog;
import com.jalvora.histor.ui.view.CustomDisableViewPager;
import com.jalvora.histor.utils.HSEZCloudUtil;
import com.jalvora.histor.utils.HSIPCUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.socks.library.KLog;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements RemoveFragmentInterface, whose callbacks are removeFragment (switch layout when a
 * device type disappears) and onFragmentEditModeChanged (sync the edit toggle text).
 */
public class IPCDVRManagementActivity extends FragmentActivity implements RemoveFragmentInterface {
    private TextView cancel;
    private View moreOperateView;
    private ImageView more;
    private PopupWindow moreOperatePop;
    private TextView back;
    private TextView tvAccount;
    private TextView finish;
    /**
     * True while the IPC page is in edit mode as far as this screen knows; set by the edit toggle
     * and by later resumes, cleared by cancel, and read by onBack.
     */
    private boolean isEdit = false;
    private RelativeLayout rlTitleHeader;
    private RelativeLayout rlEditHeader;

    private RelativeLayout mLoadLayout;
    private TextView mLoadTv;
    private ImageView mLoadImg;

    private HSEZCloudUtil hsezCloudUtil;
    /**
     * Set true by the onBound callback and false by unBind; together with HSEZCloudUtil.isLoginEZ
     * it decides what the popup's unbind item does.
     */
    private boolean isEZBindDevice = false;
    /**
     * Keeps initData from starting a second state query while one is pending; either bind callback
     * resets it.
     */
    private boolean isQuery = false;
    private RelativeLayout errorLayout;
    private ImageView errorImg;
    private TextView errorMessage;
    private TextView errorReload;
    private TextView fakeIpcTitleTv;
    HSIPCListFragment hsipcListFragment;
    DVRManagementFragment dvrManagementFragment;
    TextView ipcEditTv;
    RelativeLayout tabContainer;

    private LinearLayout contentContainer;
    CustomDisableViewPager viewPager;

    private IPCDVRPagerFragmentManagementAdapter fragmentAdapter;
    private GenericFragmentPagerAdapter<HSIPCListFragment, DVRManagementFragment> genericFragmentPagerAdapter;
    TabLayout tabLayout;

    /**
     * Holds string resource ids of page titles. onCreate builds its own local list for the pager
     * adapter instead of using this field.
     */
    private ArrayList<Integer> titles = new ArrayList<>(); // 标题
    private static final String tag = "zyqipc";

    /**
     * Receives the reply to HSIPCUtil.getIPCCap started in addDevice.
     */
    private Handler handler = new Handler() {
        @Override
        @TargetApi(17)
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops replies that arrive once the activity is finishing or destroyed, so no dialog
            // is opened on a dead window; isDestroyed needs API 17, hence the TargetApi
            // annotation.
            if (isFinishing() || isDestroyed()) {
                return;
            } else {
                switch (msg.what) {
                    // Reply to the capability query: arg1 0 means the query worked and obj holds
                    // how many more devices may be bound. For example obj 2 opens the add screen,
                    // while obj 0 shows the bind-limit dialog; any other arg1 only shows a failure
                    // toast.
                    case 122:
                        loadFinish();
                        int residue = 0;
                        if (msg.arg1 == 0) {
                            // The cast unboxes obj, so it must be an Integer whenever arg1 is 0.
                            residue = (int) msg.obj;
                            KLog.e("cym7  剩余可绑定个数：" + residue);
                            if (residue > 0) {
                                gotoAddDeviceActivity();
                            } else {
                                new CustomDialog.Builder(IPCDVRManagementActivity.this)
                                        .setMessage(getString(R.string.bind_device_max_error))
                                        .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).create().show();
                            }
                        } else {
                            ToastUtil.showShortToast(R.string.operation_fail);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Must run after setContentView because every lookup here targets the activity layout;
     * initFragments and the loading methods rely on the views bound here.
     */
    private void initView() {
        rlEditHeader = (RelativeLayout) findViewById(R.id.edit_header);
        rlTitleHeader = (RelativeLayout) findViewById(R.id.title_header);
        back = (TextView) findViewById(R.id.back);
        more = (ImageView) findViewById(R.id.more);
        finish = (TextView) findViewById(R.id.finish);
        cancel = (TextView) findViewById(R.id.cancel);
        moreOperateView = getLayoutInflater().inflate(R.layout.ipc_dvr_management_pop_layout, null);
        moreOperatePop = new PopupWindow(moreOperateView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        moreOperateView.findViewById(R.id.ll_add).setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void onClick(View v) {
                addDevice();
                moreOperatePop.dismiss();
            }
        });
        moreOperateView.findViewById(R.id.ll_manage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(IPCDVRManagementActivity.this, HSIPCSettingActivity.class));
                moreOperatePop.dismiss();
            }
        });
        moreOperateView.findViewById(R.id.ll_unbind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three cases: logged in and bound opens the unbind dialog; logged in but not
                // known to be bound starts a query under the loading overlay, answered later by
                // onBound or unBind; not logged in sets the app-wide IPC login flag and starts
                // login.
                if (HSEZCloudUtil.isLoginEZ() && isEZBindDevice) {
                    //解绑
                    HSEZCloudUtil.showUnbindDeviceFromEZDialog(IPCDVRManagementActivity.this);
                } else if (HSEZCloudUtil.isLoginEZ()) {
                    //登录后查询
                    loadStart(getString(R.string.do_confrim_account));
                    hsezCloudUtil.queryDeviceInEZ();
                } else {
                    //登录
                    HSApplication.isIPCLogin = true;
                    HSEZCloudUtil.loginEZ();
                }
                moreOperatePop.dismiss();
            }
        });
        // Outside touches and focus let the popup close on a tap elsewhere or on back; the fully
        // transparent background drawable lets that dismissal work while drawing nothing.
        moreOperatePop.setOutsideTouchable(true);
        moreOperatePop.setFocusable(true);
        moreOperatePop.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // tvAccount is the label of the popup's unbind item; it starts as the login text and is
        // switched by the callbacks in initData.
        tvAccount = (TextView) moreOperateView.findViewById(R.id.unbind);
        tvAccount.setText(getString(R.string.login_ez));
        back.setOnClickListener(onClickListener);
        more.setOnClickListener(onClickListener);
        finish.setOnClickListener(onClickListener);
        cancel.setOnClickListener(onClickListener);
        mLoadLayout = (RelativeLayout) findViewById(R.id.load_layout);
        mLoadTv = (TextView) findViewById(R.id.load_tv);
        mLoadImg = (ImageView) findViewById(R.id.load_img);
        mLoadLayout.setVisibility(View.GONE);

        errorLayout = (RelativeLayout) findViewById(R.id.error_layout);
        errorImg = (ImageView) findViewById(R.id.device_error_img);
        // Picks the empty-state picture by the current device model; setImageResource(0) clears
        // the foreground so only the background image shows.
        if (HSApplication.CURRENT_DEVICE == R.string.device_h100) {
            errorImg.setImageResource(0);
            errorImg.setBackgroundResource(R.mipmap.m_de_h100_ipc);
        } else if (HSApplication.CURRENT_DEVICE == R.string.device_h101) {
            errorImg.setImageResource(0);
            errorImg.setBackgroundResource(R.mipmap.m_de_h101_ipc);
        } else {
            errorImg.setImageResource(0);
            errorImg.setBackgroundResource(R.mipmap.m_de_h90_ipc);
        }
        errorMessage = (TextView) findViewById(R.id.device_error_message);
        errorReload = (TextView) findViewById(R.id.device_error_reload);
        // The empty-state button is relabelled as "add device" and opens the add screen directly,
        // without the capability check that addDevice performs.
        errorReload.setText(getString(R.string.add_ipc_dvr_device));
        errorReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoAddDeviceActivity();
            }
        });
        errorMessage.setText("");
        errorLayout.setVisibility(View.GONE);
        contentContainer = (LinearLayout) findViewById(R.id.content_container);
        fakeIpcTitleTv = (TextView) findViewById(R.id.fake_ipc);
    }

    /**
     * Posts to the UI thread, so it can be called from background callbacks; shows the overlay and
     * plays the loading GIF through Glide, keeping whatever message text was set last.
     */
    public void loadStart() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoadLayout.setVisibility(View.VISIBLE);
                Glide.with(IPCDVRManagementActivity.this).load(R.mipmap.loading).asGif()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mLoadImg);
            }
        });
    }

    /**
     * Same as the no-argument version but first replaces the overlay text with msg.
     */
    public void loadStart(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoadTv.setText(msg);
                mLoadLayout.setVisibility(View.VISIBLE);
                Glide.with(IPCDVRManagementActivity.this).load(R.mipmap.loading).asGif()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mLoadImg);
            }
        });
    }

    /**
     * Removes the GIF drawable before hiding the overlay, so the animation no longer has a
     * drawable in mLoadImg.
     */
    public void loadFinish() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoadImg.setImageResource(0);
                mLoadLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The adapter is set before setupWithViewPager so the tabs are built from its titles, and
     * initView runs before initFragments because the latter's callbacks use views bound in
     * initView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KLog.i("zyqfra", this);
        setContentView(R.layout.ipc_dvr_management_activity_layout);
        tabLayout = findViewById(R.id.tab);
        viewPager = findViewById(R.id.fragment_viewpager);
        tabContainer = findViewById(R.id.tab_container);
        ipcEditTv = findViewById(R.id.ipc_edit_text);
        ipcEditTv.setOnClickListener(onClickListener);

        fragmentAdapter = new IPCDVRPagerFragmentManagementAdapter(getFragmentManager());
        List<Integer> titles = new ArrayList<>();
        titles.add(R.string.ipc);
        titles.add(R.string.dvr);
        // Page 0 is HSIPCListFragment and page 1 is DVRManagementFragment; the show methods and
        // removeFragment rely on this order when they use indexes 0 and 1.
        genericFragmentPagerAdapter = new GenericFragmentPagerAdapter<>(getFragmentManager(), HSIPCListFragment.class, DVRManagementFragment.class, titles);
        viewPager.setAdapter(genericFragmentPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                KLog.i("zyqipc", "page " + position + " selected");
                if (position == 0) {
                    ipcEditTv.setVisibility(View.VISIBLE);
                } else {
                    ipcEditTv.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        initView();
        initFragments();
    }

    /**
     * Counts resumes; the first resume directly follows onCreate.
     */
    int resumeTime = 0;

    @Override
    protected void onResume() {
        super.onResume();
        // Both calls repeat on every resume: HSEZCloudUtil is rebuilt with new callbacks and bound
        // device types are queried again, so changes made on the add or settings screens show on
        // return.
        initData();
        initFragments();
        // Post-increment: the first resume sees 0 and skips the sync, then later ones copy the IPC
        // page's edit mode into isEdit and the button text. For example resumeTime 0 skips and
        // becomes 1, and the next resume sees 1 and syncs.
        if (resumeTime++ > 0) {
            if (genericFragmentPagerAdapter.getTFragment() != null) {
                if (genericFragmentPagerAdapter.getTFragment().getEditMode()) {
                    isEdit = true;
                    ipcEditTv.setText(getString(R.string.finish));
                } else {
                    isEdit = false;
                    ipcEditTv.setText(getString(R.string.edit));
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getFragmentManager();
    }

    private void addIPCFragmentIfNecessary() {
        if (hsipcListFragment == null) {
            KLog.e(tag, "需要添加IPC");
            titles.add(0, R.string.ipc);
            hsipcListFragment = new HSIPCListFragment();
        }
    }

    private void addDVRFragmentIfNecessary() {
        if (dvrManagementFragment == null) {
            KLog.e(tag, "需要添加DVRFragment");
            titles.add(R.string.dvr);
            dvrManagementFragment = new DVRManagementFragment();
        }
    }

    private void deleteIPCFragmentIfNecessary() {
        if (hsipcListFragment != null) {
            for (int i = 0;i < titles.size();i++) {
                if (titles.get(i) == R.string.ipc) {
                    titles.remove(i);
                    break;
                }
            }
            FragmentTransaction transaction = hsipcListFragment.getFragmentManager().beginTransaction();
            transaction.remove(hsipcListFragment);
            transaction.commit();
            hsipcListFragment = null;
            KLog.i(tag, "删除了IPC管理Fragment");
        }
    }

    private void deleteDVRFragmentIfNecessary() {
        if (dvrManagementFragment != null) {
            for (int i = 0;i < titles.size();i++) {
                if (titles.get(i) == R.string.dvr) {
                    titles.remove(i);
                    break;
                }
            }
            FragmentTransaction transaction = dvrManagementFragment.getFragmentManager().beginTransaction();
            transaction.remove(dvrManagementFragment);
            transaction.commit();
            dvrManagementFragment = null;
            KLog.i(tag, "删除了DVR管理Fragment");
        }
    }

    /**
     * Which device types are currently laid out; set by initFragments from the result code and
     * cleared one at a time by removeFragment.
     */
    boolean isIPCShowing = false;
    boolean isDVRShowing = false;

    /**
     * Keeps the tab container but replaces the real TabLayout with the fake IPC title, and locks
     * the pager on page 0 with swiping off so the DVR page cannot be reached.
     */
    private void showOnlyIPC() {
        contentContainer.setVisibility(View.VISIBLE);
        tabContainer.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.GONE);
        fakeIpcTitleTv.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
        viewPager.setCurrentItem(0);
        viewPager.setPagingEnabled(false);
    }

    /**
     * Hides the tab container and locks the pager on page 1 with swiping off.
     */
    private void showOnlyDVR() {
        contentContainer.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        tabContainer.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        KLog.i(tag, "仅添加了DVR设备");
        viewPager.setCurrentItem(1);
        viewPager.setPagingEnabled(false);
    }

    /**
     * Shows real tabs in place of the fake title and turns swiping back on; the current page is
     * left where it was.
     */
    private void showBothIPCAndDVR() {
        errorLayout.setVisibility(View.GONE);
        contentContainer.setVisibility(View.VISIBLE);
        tabContainer.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.VISIBLE);
        fakeIpcTitleTv.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
        viewPager.setPagingEnabled(true);
    }

    /**
     * Hides all content and shows the empty-state layout with its add-device button; pager
     * settings are left unchanged.
     */
    private void showNeitherIPCNorDVR() {
        contentContainer.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Index 0 means IPC and 1 means DVR, matching the pager order; other indexes do nothing. The
     * remaining flag picks the layout: with both shown, removing DVR leaves isIPCShowing true and
     * calls showOnlyIPC.
     */
    @Override
    public void removeFragment(int fragmentIndex) {
        if (fragmentIndex == 0) {
            // remove IPC
            isIPCShowing = false;
            if (isDVRShowing) {
                showOnlyDVR();
            } else {
                showNeitherIPCNorDVR();
            }
        } else if (fragmentIndex == 1) {
            // remove DVR
            isDVRShowing = false;
            tabLayout.setVisibility(View.GONE);
            if (isIPCShowing) {
                showOnlyIPC();
            } else {
                showNeitherIPCNorDVR();
            }
        }
    }

    /**
     * Only the button text follows the fragment here; isEdit is left as it is.
     */
    @Override
    public void onFragmentEditModeChanged(boolean newEditMode) {
        if (newEditMode) {
            ipcEditTv.setText(getString(R.string.finish));
        } else {
            ipcEditTv.setText(getString(R.string.edit));
        }
    }

    /**
     * Shows the overlay, then subscribes with three handlers: onNext maps the result code to a
     * layout, onError hides the overlay and shows the empty state, and completion hides the
     * overlay. The onNext handler itself does not hide the overlay.
     */
    private void initFragments() {
        loadStart();
        DataManager.getInstance().getBindedDeviceType().subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer resultCode) throws Exception {
                // judge whether there are IPC device, DVR device or none
                if (resultCode == 0) {
                    // neither IPC nor DVR
                    KLog.e(tag, "未添加任何类型的设备");
                    isIPCShowing = false;
                    isDVRShowing = false;
                    showNeitherIPCNorDVR();
                } else if (resultCode == 1) {
                    // only IPC
                    KLog.i(tag, "仅添加了IPC设备");
                    isIPCShowing = true;
                    isDVRShowing = false;
                    showOnlyIPC();
                } else if (resultCode == 2) {
                    // only DVR
                    isDVRShowing = true;
                    isIPCShowing = false;
                    showOnlyDVR();
                } else if (resultCode == 3) {
                    // both IPC and DVR
                    isIPCShowing = true;
                    isDVRShowing = true;
                    KLog.i(tag, "同时添加了IPC与DVR设备");
                    showBothIPCAndDVR();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                loadFinish();
                // After a failed query the empty-state layout is shown so the user can still reach
                // the add-device button.
                errorLayout.setVisibility(View.VISIBLE);
            }
        }, new Action() {
            @Override
            public void run() throws Exception {
                loadFinish();
            }
        });
    }

    /**
     * Shared by the back, more, finish and cancel header views and by the IPC edit toggle; finish
     * and cancel both just leave edit mode.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    onBack();
                    break;
                case R.id.more:
                    showPopupWindow();
                    break;
                case R.id.finish:
                    cancel();
                    break;
                case R.id.cancel:
                    cancel();
                    break;
                case R.id.ipc_edit_text:
                    // getTFragment is null until the adapter has created the IPC page; otherwise
                    // the toggle flips the fragment's mode and keeps isEdit and the button text in
                    // step with it.
                    if (genericFragmentPagerAdapter.getTFragment() != null) {
                        if (genericFragmentPagerAdapter.getTFragment().getEditMode()) {
                            isEdit = false;
                            genericFragmentPagerAdapter.getTFragment().quitEditMode();
                            ipcEditTv.setText(getString(R.string.edit));
                        } else {
                            isEdit = true;
                            genericFragmentPagerAdapter.getTFragment().enterEditMode();
                            ipcEditTv.setText("");
                            ipcEditTv.setText(getString(R.string.finish));
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Callbacks change tvAccount through runOnUiThread and loadFinish posts itself, so
     * HSEZCloudUtil may invoke them from any thread.
     */
    private void initData() {
        hsezCloudUtil = new HSEZCloudUtil(this);
        hsezCloudUtil.setIezBindDevice(new HSEZCloudUtil.IEZBindDevice() {
            @Override
            public void onBound() {
                isQuery = false;
                isEZBindDevice = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvAccount.setText(getString(R.string.unbind_account));
                    }
                });
                loadFinish();
                // After a bind, the external app is opened only when the app-wide isOpenEzvizApp
                // flag is set.
                if (HSApplication.isOpenEzvizApp) {
                    hsezCloudUtil.openEzvizApp(IPCDVRManagementActivity.this);
                }
            }

            @Override
            public void unBind() {
                isQuery = false;
                isEZBindDevice = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvAccount.setText(getString(R.string.login_ez));
                    }
                });
                loadFinish();
            }
        });
        // When logged in, the bind state is queried once under the overlay; isQuery stops a resume
        // before the reply from starting another query. When logged out, the popup label is reset
        // to the login text.
        if (HSEZCloudUtil.isLoginEZ()) {
            if (!isQuery) {
                isQuery = true;
                loadStart(getString(R.string.do_confrim_account));
                hsezCloudUtil.queryDeviceStateInEZ();
            }
        } else {
            tvAccount.setText(getString(R.string.login_ez));
        }
    }

    /**
     * Clears isEdit, restores the normal header, and asks the IPC page to leave edit mode only if
     * it is in it.
     */
    private void cancel() {
        isEdit = false;
        setEdit(isEdit);
        if (genericFragmentPagerAdapter.getTFragment() != null) {
            if (genericFragmentPagerAdapter.getTFragment().getEditMode()) {
                genericFragmentPagerAdapter.getTFragment().quitEditMode();
            }
        }
    }

    /**
     * Swaps the normal title header and the edit header so exactly one of them is visible.
     */
    public void setEdit(boolean isEditMode) {
        if (isEditMode) {
            rlTitleHeader.setVisibility(View.GONE);
            rlEditHeader.setVisibility(View.VISIBLE);
        } else {
            rlTitleHeader.setVisibility(View.VISIBLE);
            rlEditHeader.setVisibility(View.GONE);
        }
    }

    private void showPopupWindow() {
        // Anchors the popup just below the "more" icon.
        moreOperatePop.showAsDropDown(more);
    }

    /**
     * Shows the overlay and asks for the device capability; the reply reaches handler, which hides
     * the overlay and either opens the add screen or reports the limit.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void addDevice() {
        loadStart();
        HSIPCUtil.getIPCCap(this, handler);
    }

    private void gotoAddDeviceActivity() {
        startActivity(new Intent(this, HSIPCAddActivity.class));
    }

    /**
     * For the back key super is not called, so the default back handling does not run and onBack
     * alone decides what happens.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * In edit mode back only leaves edit mode and stays here. Otherwise it returns to MainActivity
     * with CLEAR_TOP and SINGLE_TOP, which reuses a running instance and clears activities above
     * it, then finishes this screen.
     */
    private void onBack() {
        if (isEdit) {
            cancel();
        } else {
            cancel();
            startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
            finish();
        }
    }

}
