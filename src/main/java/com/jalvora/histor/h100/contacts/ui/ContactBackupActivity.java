/*
 * Runs the contact backup screen for an H100 device. It shows the sync state of the phone's
 * contacts, can start a sync, and opens a bottom history panel that lists earlier backup records
 * to restore or delete. ContactsManager sends contact sets, records and backup counts through the
 * contactDataRecieveInf callbacks, while sync progress and result notices arrive as EventBus
 * events handled on the main thread. The saved current contact id and last backup time come from
 * SharedPreferencesUtil, and both are cleared when the fetched contact set list is empty or lacks
 * that id. onCreate must bind views and register with EventBus before initData runs, and each
 * state string given to contactState is kept so that onResume can redraw it.
 */
package com.jalvora.histor.h100.contacts.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalvora.histor.R;
import com.jalvora.histor.h100.contacts.adapter.RestoreContactAdapter;
import com.jalvora.histor.h100.contacts.bean.ContactBean;
import com.jalvora.histor.h100.contacts.bean.ContactRecentlyBean;
import com.jalvora.histor.h100.contacts.bean.EventProgressBean;
import com.jalvora.histor.h100.contacts.bean.SyncRecord;
import com.jalvora.histor.h100.contacts.manager.ContactOperateUtils;
import com.jalvora.histor.h100.contacts.manager.ContactsManager;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.ui.core.base.BaseActivity;
import com.jalvora.histor.ui.view.DialogCanDetectTouchOutside;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives contact sets, history records and backup counts from ContactsManager through
 * contactDataRecieveInf; the callbacks post their view updates through runOnUiThread.
 */
public class ContactBackupActivity extends BaseActivity implements ContactsManager.contactDataRecieveInf {

    /**
     * History records of the selected contact set, given to RestoreContactAdapter at construction;
     * the code refills this same list in place and calls notifyDataSetChanged rather than giving
     * the adapter a new list.
     */
    private List<SyncRecord> recordList = new ArrayList<>();
    /**
     * Every contact set delivered to contactNameRecived is appended here; the contact picker
     * searches it by name to find the id of the tapped entry.
     */
    private List<ContactBean> contactList = new ArrayList<>();
    private ContactOperateUtils contactOperateUtils;
    private RestoreContactAdapter mRestoreAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Names of the contact sets, index-aligned with the last list passed to contactNameRecived;
     * with one entry or none, the picker button does nothing.
     */
    private String[] contactNameList = new String[]{};
    /**
     * Id of the contact set whose history is listed, restored and deleted; it starts equal to
     * currentMainId, the picker moves it to another set, and a finished sync started from the
     * intent or the state button sets it back.
     */
    private String cuurentContatctId;
    /**
     * 当前选中联系人name
     */
    private String cuurentContatctName = "";
    private ContactsManager contactsManager;
    private TextView btnHistory;
    private TextView btnSelectPhone;
    private Context mContext;
    private RelativeLayout mLoadLayout;
    private TextView mLoadTv;
    private ImageView mLoadImg;
    private RelativeLayout errorLayout;
    private TextView tvNodata;
    private ImageView ivContactArrow;
    private int transY = 0;
    private Boolean load = false;
    private PopupWindow moreOperatePop;
    private TextView openAutoBackup;
    private HistoryBottomView bottomView;
    private String mH100AccessToken;
    private String mSaveGateway;
    private LinearLayout llShow;
    private TextView tvLocalCount;
    private TextView tvH100Count;
    private int localContactCout = 0;
    private String lastUploadTime = "";
    private String sysState = "";
    /**
     * Last state string given to contactState, or set directly for the local no-data view;
     * onResume passes it to contactState again to redraw the screen.
     */
    private String currentState = "";
    /**
     * True only while onCreate runs, so the onResume that directly follows creation does not
     * replay currentState a second time.
     */
    private boolean isInit = true;
    private ImageView ivHistory;
    private FrameLayout fl;
    private ImageView ivLoading;
    @BindView(R.id.iv_s_up)
    ImageView ivSup;
    @BindView(R.id.ll_show_history)
    LinearLayout llShowHistory;
    protected ViewGroup contentContainer;
    private LinearLayout llContactHistory;
    @BindView(R.id.btn_show_history)
    Button btnShowHistory;
    /**
     * Set only while the restore wait dialog is on screen; the back key and the top-left button
     * are ignored as long as it is non-null.
     */
    private DialogCanDetectTouchOutside waitDialog;
    private ImageView imageView;
    /**
     * Set when a restore begins, so that the next success or failure progress event is read as the
     * restore result instead of a sync result.
     */
    private boolean fromRestore = false;
    @BindView(R.id.bg_view)
    RelativeLayout rlBgView;

    private ConatactsBackupStateView cuContactState;
    private LinearLayout rlShowHistroy;
    /**
     * Contact set id saved under "contact_current_id"; when it is empty the screen shows the local
     * no-data view, and it is reset to empty when the server list no longer contains it.
     */
    private String currentMainId;
    private String currentMainName = "";
    private LinearLayout llTitle;

    @BindView(R.id.base_act_right_img)
    ImageView baseActRightImg;
    @BindView(R.id.fl_phone_count)
    RelativeLayout flPhoneCount;

    /**
     * These ButterKnife-bound loading, no-data and content views belong to the main contact area,
     * while errorLayout, mLoadTv, mLoadImg, tvNodata and mLoadLayout are looked up inside the
     * history panel.
     */
    @BindView(R.id.load_no_contact_data)
    RelativeLayout errorLayout1;
    @BindView(R.id.load_tv)
    TextView mLoadTv1;
    @BindView(R.id.load_img)
    ImageView mLoadImg1;
    @BindView(R.id.rl_center)
    RelativeLayout rlCenter;
    @BindView(R.id.tv_nodata)
    TextView tvNodata1;
    @BindView(R.id.load_layout)
    RelativeLayout mLoadLayout1;

    private ViewGroup rootView;
    private ViewGroup decorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_backup);
        // Binds views before initView, which sets listeners on btnShowHistory and ivSup and passes
        // llShowHistory and rlBgView to HistoryBottomView.
        ButterKnife.bind(this);
        // Registers before initData, which may start a sync, so that progress events are received
        // from the start; onDestroy unregisters.
        EventBus.getDefault().register(this);
        initBaseActivity();
        setCenterTitle(getString(R.string.contact_sync));
        mContext = this;

        mH100AccessToken = ToolUtils.getH100Token();
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        // initView must run first because initData uses cuContactState, mRecyclerView and
        // bottomView, which initView creates or looks up.
        initView();
        initData();
        // Cleared after setup, so only later resumes replay the saved state.
        isInit = false;


    }

    /**
     * Builds the history panel and looks up its list, buttons, loading and empty views inside its
     * container. It then finds the main-screen state view and count texts and routes all clicks to
     * onClickListener.
     */
    private void initView() {
        bottomView = new HistoryBottomView(mContext, llShowHistory, rlBgView);
        contentContainer = bottomView.getcontentContainer();
        mRecyclerView = contentContainer.findViewById(R.id.rv_restore);
        llContactHistory = contentContainer.findViewById(R.id.ll_restore);
        llShow = contentContainer.findViewById(R.id.ll_show_history);
        btnHistory = contentContainer.findViewById(R.id.btn_history);
        btnSelectPhone = contentContainer.findViewById(R.id.btn_select_phone);
        ivContactArrow = contentContainer.findViewById(R.id.iv_contact_arrow);
        ivHistory = contentContainer.findViewById(R.id.img_restore_down);
        mLoadLayout = contentContainer.findViewById(R.id.load_layout);
        mLoadTv = contentContainer.findViewById(R.id.load_tv);
        mLoadImg = contentContainer.findViewById(R.id.load_img);
        errorLayout = contentContainer.findViewById(R.id.load_no_contact_data);
        tvNodata = contentContainer.findViewById(R.id.tv_nodata);
        fl = contentContainer.findViewById(R.id.fl);
        ivLoading = contentContainer.findViewById(R.id.iv_load_img);
        // Stays hidden until the panel's show animation ends; the listener set in initData shows
        // it then and hides it again on dismiss.
        llContactHistory.setVisibility(View.INVISIBLE);
        // Consuming every touch makes fl a blocking overlay: while restoreStart shows it, nothing
        // beneath it in the panel responds.
        fl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        cuContactState = findViewById(R.id.cu_contact_state);
        rlShowHistroy = findViewById(R.id.rl_show_restore);
        llTitle = findView(R.id.llTitle);
        tvLocalCount = findView(R.id.tv_local_count);
        tvH100Count = findView(R.id.tv_h100_count);

        btnHistory.setOnClickListener(onClickListener);
        btnSelectPhone.setOnClickListener(onClickListener);
        ivHistory.setOnClickListener(onClickListener);
        ivHistory.setOnClickListener(onClickListener);
        rlShowHistroy.setOnClickListener(onClickListener);
        btnShowHistory.setOnClickListener(onClickListener);
        ivSup.setOnClickListener(onClickListener);
        // Also passes the top-bar right icon and the phone count block to the state view.
        cuContactState.setPhoneView(flPhoneCount, baseActRightImg);

    }

    /**
     * Loads the saved contact id and last backup time and connects ContactsManager to this
     * activity and to the state view. It then chooses how to start from the launching intent's
     * extras, and finally sets up the history list adapter and the panel animation callbacks.
     */
    private void initData() {
        currentMainId = (String) SharedPreferencesUtil.getH100ContactParam(mContext, "contact_current_id", "");
        lastUploadTime = (String) SharedPreferencesUtil.getH100ContactParam(mContext, "contact_recently_backup_time", "");
        cuurentContatctId = currentMainId;
        contactOperateUtils = new ContactOperateUtils();
        contactsManager = new ContactsManager();
        contactsManager.setContactDataRecieve(this);
        cuContactState.setContactsManager(contactsManager);
        Intent intent = getIntent();
        // sys_state and current_id come from the launching intent; syncMode defaults to true,
        // which selects merge mode below.
        sysState = intent.getStringExtra("sys_state");
        String currentId = intent.getStringExtra("current_id");
        boolean syncMode = intent.getBooleanExtra("syncMode", true);
        // With no saved id, an intent that carries both a state and an id is taken as given, and
        // its state is shown without starting a sync; otherwise the contact set list is requested.
        if (currentMainId == null || "".equals(currentMainId)) {
            if (sysState != null && !"".equals(sysState) && currentId != null && !"".equals(currentId)) {
                currentMainId = currentId;
                cuurentContatctId = currentId;
                contactState(sysState);
            } else {
                contactsManager.getContactsList();
            }
        } else {
            // With a saved id, only a local-data scan request that names an id starts a sync at
            // once, and that id replaces the saved one; any other launch fetches the contact set
            // list. Example: sys_state "contacts_progress_local_data", a current_id and syncMode
            // false start MODE_COVER.
            if (sysState != null && sysState.equals("contacts_progress_local_data") && currentId != null && !"".equals(currentId)) {
                contactState("contacts_progress_local_data");
                currentMainId = currentId;
                cuurentContatctId = currentId;
                if (syncMode) {
                    ContactsManager.startContacSync(this, ContactsManager.MODE_MERGE, currentId);
                } else {
                    ContactsManager.startContacSync(this, ContactsManager.MODE_COVER, currentId);
                }


            } else {
                contactsManager.getContactsList();

            }
        }

        if (mRestoreAdapter == null) {
            mRestoreAdapter = new RestoreContactAdapter(mContext, R.layout.item_restore_contact, recordList);
            mRestoreAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // Only positions inside recordList open the restore dialog for the current
                    // contact set; the title changes either way.
                    if (recordList.size() > position) {
                        contactOperateUtils.showRestoreContackDialog(mContext, cuurentContatctId, recordList.get(position));
                    }
                    setCenterTitle(getString(R.string.h100_restore_contact));
                }
            });
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            mRecyclerView.setAdapter(mRestoreAdapter);

        } else {
            mRecyclerView.setAdapter(mRestoreAdapter);
            mRestoreAdapter.notifyDataSetChanged();
        }
        // Keeps the record list area visible only between the end of the show animation and the
        // dismissal.
        bottomView.setOnAnimatorListener(new HistoryBottomView.OnAnimatorListener() {
            @Override
            public void onShowAnimatorEnd() {
                llContactHistory.setVisibility(View.VISIBLE);
            }

            @Override
            public void onDismiss(Object t) {
                llContactHistory.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Shared handler for the clickable views set up in initView, dispatched on the view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_history:
                    // The delete dialog opens only when at least one record is listed.
                    if (recordList.size() <= 0) {
                        return;
                    }
                    String string = String.format(getString(R.string.contact_from_who), cuurentContatctName);
                    contactOperateUtils.showDeleteHistoryDialog(mContext, string, -1, cuurentContatctId);
                    break;
                case R.id.btn_select_phone:
                    // Switching is offered only when there is more than one contact set.
                    if (contactNameList.length <= 1) {
                        return;
                    }
                    contactOperateUtils.showChooseContackDialog1(ContactBackupActivity.this, contactNameList, cuurentContatctName, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Matching checks whether the tapped text is a contact's name.
                            // Every contact whose name matches is applied in turn, so the last
                            // match becomes current, and each match issues its own record request.
                            for (ContactBean bean : contactList) {
                                if (bean.getCl_name() != null) {
                                    String str = "" + ((TextView) v).getText();
                                    if (str.equals(bean.getCl_name())) {
                                        cuurentContatctId = bean.getCl_id();
                                        cuurentContatctName = bean.getCl_name();
                                        btnSelectPhone.setText(String.format(getString(R.string.contact_from_who), cuurentContatctName));
                                        if (contactsManager != null) {
                                            contactsManager.getContactsRecord("" + bean.getCl_id());
                                            KLog.e("devlog_contact", "切换通讯录");

                                        }
                                    }
                                }
                            }
                            // Removes the previous set's records from the list at once and closes
                            // the picker through the static ContactOperateUtils.dialog.
                            recordList.clear();
                            mRestoreAdapter.notifyDataSetChanged();
                            ContactOperateUtils.dialog.dismiss();
                        }
                    });
                    break;
                // Makes the panel cancelable again, undoing the setCancelable(false) applied when
                // it opened, before dismissing it.
                case R.id.img_restore_down:
                    setCenterTitle(getString(R.string.contact_sync));
                    bottomView.setCancelable(true);
                    bottomView.dismiss();
                    break;
                // Both the arrow and the history button request the current set's records and open
                // the panel with setCancelable(false); img_restore_down, the back key and the
                // top-left button close it explicitly.
                case R.id.iv_s_up:
                case R.id.btn_show_history:
                    contactsManager.getContactsRecord("" + cuurentContatctId);
                    setCenterTitle(getString(R.string.h100_restore_contact));
                    bottomView.setCancelable(false);
                    bottomView.show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Stores the state in currentState and shows the matching look of the state view. Every state
     * except the backup view hides the right menu icon and the phone count, and a string that
     * matches no case, such as the initial empty currentState, changes nothing.
     */
    public void contactState(String state) {
        currentState = state;
        switch (state) {
            case "contacts_progress_sys_h100_data":
                cuContactState.setUploadingState(state, 0);
                baseActRightImg.setVisibility(View.GONE);
                flPhoneCount.setVisibility(View.GONE);
                break;
            case "contacts_progress_local_data":
                cuContactState.setScanLocalState(state, 0);
                baseActRightImg.setVisibility(View.GONE);
                flPhoneCount.setVisibility(View.GONE);
                // The local scan state also clears the main loading view.
                loadDataFinish();
                break;
            // loadClickSysData runs first because it reloads lastUploadTime from preferences, and
            // setBackupState then displays that value.
            case "contacts_click_sys":
                loadClickSysData();
                cuContactState.setBackupState(state, lastUploadTime);
                break;
            case "contacts_h100_nodata":
                cuContactState.setNoH100DataState(state);
                baseActRightImg.setVisibility(View.GONE);
                flPhoneCount.setVisibility(View.GONE);
                break;
            case "contacts_nodata_local":
                cuContactState.setLocalNoDataState(state, ToolUtils.getRegexPhoneName(), ContactsManager.getMobileContactsNum(mContext) + "");
                baseActRightImg.setVisibility(View.GONE);
                flPhoneCount.setVisibility(View.GONE);
                break;

        }
    }

    /**
     * Reloads the saved id and last backup time, shows the phone's contact count, reveals the
     * right "more" button and the count block, and asks ContactsManager for the latest sync info
     * of the saved id.
     */
    private void loadClickSysData() {
        currentMainId = (String) SharedPreferencesUtil.getH100ContactParam(mContext, "contact_current_id", "");
        lastUploadTime = (String) SharedPreferencesUtil.getH100ContactParam(mContext, "contact_recently_backup_time", "");
        localContactCout = ContactsManager.getMobileContactsNum(mContext);
        tvLocalCount.setText(localContactCout + "");
        setRightBtn(R.mipmap.more, 0);
        baseActRightImg.setVisibility(View.VISIBLE);
        flPhoneCount.setVisibility(View.VISIBLE);
        ContactsManager.getNewSynchronizationInfo(currentMainId + "", null);
    }


    /**
     * 同步结束刷新界面
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventProgressBean event) {
        // During a restore, only the final success or failure is acted on; progress states leave
        // fromRestore set until a result arrives. On success, the local count and sync info are
        // refreshed to reflect the restored contacts.
        if (fromRestore) {
            if (event.getScanState().equals("scan_fail")) {
                showRestoreDFinish();
                ToastUtil.showShortToast(getString(R.string.contact_restore_fail));
                fromRestore = false;
                return;
            } else if (event.getScanState().equals("scan_success")) {
                showRestoreDFinish();
                ToastUtil.showShortToast(getString(R.string.contact_restore_success));
                localContactCout = ContactsManager.getMobileContactsNum(mContext);
                tvLocalCount.setText(localContactCout + "");
                ContactsManager.getNewSynchronizationInfo(currentMainId + "", null);
                fromRestore = false;
            }
        } else {
            switch (event.getScanState()) {
                // The back arrow is hidden from the first scan event until success or failure;
                // together with the isSysIng check in onKeyDown, this keeps the user on the screen
                // during a sync.
                case "scan_local":
                    setLeftVisible(View.GONE);
                    cuContactState.setScanLocalState("contacts_progress_local_data", event.getProgress());
                    break;
                case "scan_uploading":
                    cuContactState.setUploadingState("contacts_progress_sys_h100_data", event.getProgress());
                    break;
                case "scan_success":
                    KLog.e("devlog", "scan_success");
                    setLeftVisible(View.VISIBLE);
                    ToastUtil.showShortToast(getString(R.string.contact_sys_success));
                    // A sync started from the launch intent or by the state view's button returns
                    // to the backup view of the main set. The picker's choice is dropped, the
                    // button flag is cleared and the contact list is fetched again, and clearing
                    // sysState makes later successes take the other branch.
                    if ((sysState != null && sysState.equals("contacts_progress_local_data")) || cuContactState.buttonChecked) {
                        contactState("contacts_click_sys");
                        cuurentContatctId = currentMainId;
                        cuContactState.buttonChecked = false;
                        contactsManager.getContactsList();
                        sysState = "";
                    } else {
                        rlShowHistroy.setVisibility(View.VISIBLE);
                        localContactCout = ContactsManager.getMobileContactsNum(mContext);
                        tvLocalCount.setText(localContactCout + "");
                        ContactsManager.getNewSynchronizationInfo(currentMainId + "", null);
                        baseActRightImg.setVisibility(View.VISIBLE);
                        cuContactState.setBackupState("contacts_click_sys", System.currentTimeMillis() + "");
                    }
                    break;
                case "scan_fail":
                    setLeftVisible(View.VISIBLE);
                    cuContactState.setScanFailState("contacts_progress_sys_fail");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 通讯录数据删除刷新
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String event) {
        switch (event) {
            // After a delete, the list is emptied and the panel shows its no-record view; sync
            // info is fetched again so that the H100 count follows.
            case "delete_contact_history_success":
                recordList.clear();
                mRestoreAdapter.notifyDataSetChanged();
                ContactsManager.getNewSynchronizationInfo(currentMainId + "", null);
                ToastUtil.showShortToast(getString(R.string.history_clear_success));
                loadNoData();
                break;
            case "delete_contact_history_fail":
                ToastUtil.showShortToast(getString(R.string.history_clear_fail));
                break;
            case "get_contact_no_history":
                loadNoData();
                break;
            // fromRestore is set before the wait dialog opens, so the result event that ends the
            // restore goes to the restore branch of the progress handler.
            case "restore_history_begin":
                fromRestore = true;
                showRestoreContackDialog();
                break;
            // The server has no contact sets: a saved id is forgotten along with its local record
            // file and preferences, and then the no-H100-data state is shown.
            case "get_contact_no_contact_list":
                if (currentMainId != null && !"".equals(currentMainId)) {
                    currentMainId = "";
                    clearContactData();
                }
                cuContactState.setNoH100DataState("contacts_h100_nodata");
                loadDataFinish();
                break;
            case "get_contact_contact_list_fail":
                loadDataFinish();
                cuContactState.setScanFailState("contacts_progress_sys_fail");
                break;
            default:
                break;
        }
    }

    /**
     * Ends loading in the history panel: clears the loading image, gives the history button its
     * active color and shows the list.
     */
    private void loadFinish() {
        load = false;
        mLoadImg.setImageResource(0);
        btnHistory.setTextColor(getResources().getColor(R.color.ff51a3ff));
        mLoadLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Main-area counterpart of loadFinish: hides the loading and error views and shows the central
     * content.
     */
    private void loadDataFinish() {
        mLoadImg1.setImageResource(0);
        mLoadLayout1.setVisibility(View.GONE);
        errorLayout1.setVisibility(View.GONE);
        rlCenter.setVisibility(View.VISIBLE);
    }


    /**
     * Shows the history panel's animated loading image in place of the list and the empty view.
     */
    private void loadStart() {
        load = true;
        errorLayout.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);
        Glide.with(this).load(R.mipmap.loading).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mLoadImg);
    }

    /**
     * Builds a new wait dialog with an animated loading image for a running restore; touch and
     * back cannot cancel it, and it stays open until showRestoreDFinish.
     */
    private void showRestoreContackDialog() {
        // 得到对话框的布局界面
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_wait_cycle, null);
        waitDialog = new DialogCanDetectTouchOutside(mContext, R.style.Dialog);
        waitDialog.setContentView(view);
        imageView = view.findViewById(R.id.iv_load_img);
        Glide.with(this).load(R.mipmap.loading).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
        // 设置lp的值
        WindowManager.LayoutParams lp = ContactOperateUtils.dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        //将属性设置给dialog
        waitDialog.onWindowAttributesChanged(lp);
        waitDialog.setCanceledOnTouchOutside(false);
        waitDialog.setCancelable(false);
        waitDialog.show();

    }

    /**
     * Must follow showRestoreContackDialog, since it uses waitDialog and imageView; setting
     * waitDialog back to null lets the back key and the top-left button work again.
     */
    private void showRestoreDFinish() {
        imageView.setImageResource(0);
        waitDialog.dismiss();
        waitDialog = null;
    }

    /**
     * Shows the touch-blocking fl overlay with the loading animation; restoreFinish hides it and
     * clears the image.
     */
    private void restoreStart() {
        load = true;
        fl.setVisibility(View.VISIBLE);
        ivLoading.setVisibility(View.VISIBLE);
        Glide.with(this).load(R.mipmap.loading).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(ivLoading);
    }

    private void restoreFinish() {
        load = false;
        fl.setVisibility(View.GONE);
        ivLoading.setVisibility(View.GONE);
        ivLoading.setImageResource(0);
    }

    /**
     * Main-area counterpart of loadStart.
     */
    private void loadDataStart() {
        errorLayout1.setVisibility(View.GONE);
        mLoadLayout1.setVisibility(View.VISIBLE);
        rlCenter.setVisibility(View.GONE);
        Glide.with(this).load(R.mipmap.loading).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mLoadImg1);
    }


    /**
     * Empty state of the history panel: a greyed history button, a hidden list and the "no recent
     * sync record" text.
     */
    private void loadNoData() {
        load = false;
        btnHistory.setTextColor(getResources().getColor(R.color.Cffc2c3c7));
        mRecyclerView.setVisibility(View.GONE);
        mLoadImg.setImageResource(0);
        mLoadLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        tvNodata.setText(mContext.getString(R.string.no_recent_sync_record));

    }

    /**
     * Empty state of the main area, showing the no-data text instead of the central content.
     */
    private void loadCoatactNoData() {
        mLoadImg1.setImageResource(0);
        errorLayout1.setVisibility(View.VISIBLE);
        mLoadLayout1.setVisibility(View.GONE);
        rlCenter.setVisibility(View.GONE);
        tvNodata1.setText(mContext.getString(R.string.no_data));

    }


    /**
     * Updates the list on the UI thread; an empty list still clears the previous records and ends
     * the panel's loading view.
     */
    @Override
    public void recordRecived(List<SyncRecord> list) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recordList.clear();
                if (list.size() > 0) {
                    recordList.addAll(list);
                    mRestoreAdapter.notifyDataSetChanged();
                }
                mRestoreAdapter.notifyDataSetChanged();

                loadFinish();
            }
        });

    }

    /**
     * Collects the names and finds the display name of currentMainId before touching any views,
     * then switches to the UI thread to show either the backup view or the local no-data view.
     */
    @Override
    public void contactNameRecived(List<ContactBean> list) {
        contactNameList = new String[list.size()];
        contactList.addAll(list);
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                contactNameList[i] = list.get(i).getCl_name();
                // Example: with sets "a" and "b" and currentMainId "b", currentMainName gets b's
                // name; with currentMainId "c", no entry matches.
                if (currentMainId != null && currentMainId.equals(list.get(i).getCl_id())) {
                    currentMainName = list.get(i).getCl_name();
                    cuurentContatctName = list.get(i).getCl_name();
                }
            }
            // A non-empty list that lacks the saved id means that set is gone, so the id, the
            // record file and the preferences are cleared; an empty list leaves them untouched.
            if ("".equals(currentMainName)) {
                currentMainId = "";
                clearContactData();
            }
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadDataFinish();
                cuContactState.setContactList(list);
                if (currentMainId != null && !"".equals(currentMainId)) {
                    loadClickSysData();
                    cuContactState.setBackupState("contacts_click_sys", lastUploadTime);
                    btnSelectPhone.setVisibility(View.VISIBLE);
                    // The picker arrow appears only when there is more than one set, matching the
                    // check in the btn_select_phone handler.
                    if (list.size() > 1) {
                        ivContactArrow.setVisibility(View.VISIBLE);
                    } else {
                        ivContactArrow.setVisibility(View.GONE);
                    }
                    btnSelectPhone.setText(String.format(getString(R.string.contact_from_who), currentMainName));
                } else {
                    // Stored so that onResume redraws the local no-data state.
                    currentState = "contacts_nodata_local";
                    cuContactState.setLocalNoDataState("contacts_nodata_local", ToolUtils.getRegexPhoneName(), ContactsManager.getMobileContactsNum(mContext) + "");
                }
            }
        });


    }

    /**
     * Deletes the local contact record file if it exists, then clears all stored H100 contact
     * preferences; an exception while deleting is printed, and the preferences are still cleared.
     */
    private void clearContactData() {
        try {
            File file = new File(ContactsManager.getContactRecPath());
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPreferencesUtil.clearAllH100ContactData(mContext);

    }

    /**
     * Shows the H100 backup count for code 0 and zero for code -2049; any other code leaves the
     * text as it was.
     */
    @Override
    public void recentlyDataRecived(ContactRecentlyBean mInfo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mInfo.getCode() == 0) {
                    tvH100Count.setText(mInfo.getClBackupCount() + "");
                } else if (mInfo.getCode() == -2049) {
                    tvH100Count.setText(0 + "");
                }

            }
        });
    }

    /**
     * From the second resume on, replays currentState so that the screen is redrawn after
     * returning from another activity; MobclickAgent's onResume and onPause calls are paired for
     * session statistics.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!isInit) {
            contactState(currentState);

        }
        MobclickAgent.onResume(this);
        ButterKnife.bind(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Creates a new popup under the right menu icon on each tap; its single entry opens
     * HSContactsAutoSyncActivity and closes the popup.
     */
    private void showPopwindow() {
        View view = getLayoutInflater().inflate(R.layout.layout_popup_open_contact, null);
        moreOperatePop = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        openAutoBackup = view.findViewById(R.id.tv_right_operate);
        openAutoBackup.setText(getString(R.string.auto_sync));
        openAutoBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ContactBackupActivity.this, HSContactsAutoSyncActivity.class));
                moreOperatePop.dismiss();
            }
        });
        // Outside touch, focus and a transparent background together let a tap outside the popup
        // or the back key close it.
        moreOperatePop.setOutsideTouchable(true);
        moreOperatePop.setFocusable(true);
        moreOperatePop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        moreOperatePop.showAsDropDown(baseActRightImg);
    }

    /**
     * Back is swallowed while the restore wait dialog is shown, closes the history panel if it is
     * open, and is swallowed while ContactsManager.isSysIng reports a running sync; only otherwise
     * does it go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (waitDialog != null) {
                return true;
            }
            if (bottomView != null && bottomView.isShowing()) {
                setCenterTitle(getString(R.string.contact_sync));
                bottomView.dismiss();
                return true;
            }
            if (ContactsManager.isSysIng) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Follows the same order as the back key but without the sync check, since setLeftVisible
     * hides the left button from scan start until the result; with no dialog or panel open, it
     * finishes the activity.
     */
    @Override
    public void onTopBarClickLeft() {
        if (waitDialog != null) {
            return;
        }
        if (bottomView.isShowing()) {
            setCenterTitle(getString(R.string.contact_sync));
            bottomView.dismiss();
            return;
        }
        finish();

    }

    /**
     * Pairs with the registration in onCreate, so no events reach a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The right top-bar button is the "more" icon set in loadClickSysData, and it opens the
     * auto-sync popup.
     */
    @Override
    public void onTopBarClickRight() {
        showPopwindow();
    }

    @Override
    public void onTopBarClickRightSecond() {

    }

    @Override
    public void onTopBarClickCenter() {

    }

}
