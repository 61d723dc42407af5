/*
 * Lets the user pick one contact entry from a list or create a new one by name, choose between two
 * sync modes, and then start ContactBackupActivity with the chosen id. The list is first filled
 * from the "contact_list" intent extra and then replaced by the result of
 * ContactsManager.getContactsList. Row selections arrive as ContactBean events on the EventBus;
 * event() and refreshView then update currentContact, currentId and the enabled state of the cover
 * radio and the start button. The add-contact panel and the normal panel swap by visibility;
 * closing the keyboard, touching the root layout and the back key all return to the normal panel.
 * Adapter refreshes after a fetch go through REFRESH messages on ContactHandler.
 */
package com.jalvora.histor.h100.contacts.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalvora.histor.R;
import com.jalvora.histor.h100.contacts.adapter.ContactListAdapter;
import com.jalvora.histor.h100.contacts.bean.ContactBean;
import com.jalvora.histor.h100.contacts.manager.ContactsManager;
import com.jalvora.histor.interfaces.Callback;
import com.jalvora.histor.ui.core.base.BaseActivity;
import com.jalvora.histor.utils.DensityUtil;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.SoftKeyboardStateWatcher;
import com.jalvora.histor.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HSContactsSyncChooseActivity extends BaseActivity {
    @BindView(R.id.rv_contact)
    RecyclerView rvContact;
    @BindView(R.id.et_create_contact)
    EditText etCreateContact;
    @BindView(R.id.rb_combine)
    RadioButton rbCombine;
    @BindView(R.id.rb_cloud_cover_mobile)
    RadioButton rbCloudCoverMobile;
    @BindView(R.id.btn_start_sync)
    Button btnStartSync;
    @BindView(R.id.iv_submit)
    ImageView ivSubmit;
    @BindView(R.id.ll_add_new_contact)
    LinearLayout llAddNewContact;
    @BindView(R.id.load_layout)
    RelativeLayout mLoadLayout;
    @BindView(R.id.load_img)
    ImageView mLoadImg;
    @BindView(R.id.rg_sync_mode)
    RadioGroup rgSyncMode;
    @BindView(R.id.llTitle)
    LinearLayout llTitle;
    @BindView(R.id.base_act_center_title)
    TextView tvTitle;
    @BindView(R.id.ll_add_contact)
    LinearLayout llStartAddContact;
    @BindView(R.id.ll_normal)
    LinearLayout llNormal;
    @BindView(R.id.rl_contact_choose)
    RelativeLayout rlContactChoose;

    /**
     * Backs the adapter as the same list instance, changed in place, so every change needs
     * notifyDataSetChanged.
     */
    private List<ContactBean> dataList;
    private ContactListAdapter mAdapter;
    //超出限制异常
    public static final int OVER_ERROR = 111;
    /**
     * Message code that ContactHandler turns into notifyDataSetChanged on the adapter.
     */
    public static final int REFRESH = 222;

    /**
     * Id of the selected entry, sent as "current_id" when sync starts. It is set by a selection
     * event, by a successful creation, or by the first fetched entry; while it is empty the start
     * click does nothing.
     */
    private String currentId = "";
    /**
     * True when rbCombine is the checked radio and false for any other; passed on as the
     * "syncMode" extra.
     */
    private boolean flagSyncMode = true;

    /**
     * Set when the add panel is opened from ll_add_contact, so the back key closes that panel
     * instead of leaving the screen.
     */
    private boolean isEdit = false;
    /**
     * Lets refreshView check rbCombine on its first call only, so later calls keep the user's
     * mode.
     */
    private boolean isFirstCheck = true;
    ContactHandler mHandler = new ContactHandler(this);
    //当前备份联系人id
    private String currentMainId = "";
    /**
     * Last contact taken from a selection event or from a successful creation; refreshView reads
     * its backup count and checked state.
     */
    private ContactBean currentContact;
    private InputMethodManager mInputMethodManager;


    /**
     * Holds the activity through a WeakReference. Because the field initializer runs while the
     * activity is built, the handler is tied to the main looper, so adapter refreshes run on the
     * UI thread.
     */
    public class ContactHandler extends Handler {
        WeakReference<HSContactsSyncChooseActivity> mActivity;

        public ContactHandler(HSContactsSyncChooseActivity activity) {
            mActivity = new WeakReference<HSContactsSyncChooseActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            HSContactsSyncChooseActivity activity = mActivity.get();
            switch (msg.what) {
                case OVER_ERROR:
                    ToastUtil.showShortToast(getString(R.string.contact_name_large_10));
                    break;
                case REFRESH:
                    activity.mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resizes the window when the keyboard appears, so the name field and its submit icon stay
        // above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_contacts_choose);
        // Binding must come before initView, which reads the bound view fields.
        ButterKnife.bind(this);
        initBaseActivity();
        initView();
        // Registered after the views exist, because event() touches them; onDestroy removes the
        // registration.
        EventBus.getDefault().register(this);
        initData();

    }

    @SuppressLint("ClickableViewAccessibility")
    public void initView() {
        setCenterTitle(getString(R.string.contact_sync));
        llTitle.setBackgroundColor(getResources().getColor(R.color.white));
        tvTitle.setTextColor(getResources().getColor(R.color.black));
        setLeftBtn(R.mipmap.back_bla_nor, 0);
        llAddNewContact.setVisibility(View.GONE);
        llNormal.setVisibility(View.VISIBLE);
        //对备份名进行内容监听
        etCreateContact.addTextChangedListener(addContactTextWatcher);
        // The hint is formatted with 1 and 10, the same bounds the text watcher enforces.
        etCreateContact.setHint(String.format(getString(R.string.contact_name_constraint), 1, 10));
        // Stays disabled until a checked contact arrives in event() or a created contact goes
        // through refreshView.
        btnStartSync.setEnabled(false);
        dataList = new ArrayList<>();
        mAdapter = new ContactListAdapter(this, dataList);
        rvContact.setLayoutManager(new LinearLayoutManager(this));
        rvContact.setAdapter(mAdapter);
        //设置备份是否覆盖
        rgSyncMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (rbCombine.getId() == i) {
                    flagSyncMode = true;
                } else {
                    flagSyncMode = false;
                }
            }
        });
        mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // Watches the root layout; when the keyboard closes, hideSoftInput clears the typed name
        // and shows the normal panel again.
        SoftKeyboardStateWatcher softKeyboardStateWatcher = new SoftKeyboardStateWatcher(rlContactChoose, this);
        softKeyboardStateWatcher.addSoftKeyboardStateListener(new SoftKeyboardStateWatcher.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int i) {

            }

            @Override
            public void onSoftKeyboardClosed() {
                hideSoftInput();
            }
        });
        // Returns false, so touches on the root still reach its children after the keyboard is
        // hidden.
        rlContactChoose.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideSoftInput();
                return false;
            }
        });
    }

    /**
     * Acts only when some view has focus and the input method is active. It then clears the name
     * field, swaps back to the normal panel and hides the keyboard. It is called on keyboard
     * close, on a root touch and after each selection event.
     */
    private void hideSoftInput() {
        if (this.getCurrentFocus() != null) {
            if (mInputMethodManager != null && mInputMethodManager.isActive()) {
                etCreateContact.setText("");
                llAddNewContact.setVisibility(View.GONE);
                llNormal.setVisibility(View.VISIBLE);
                mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                mInputMethodManager.hideSoftInputFromWindow(rlContactChoose.getWindowToken(), 0);
            }
        }
    }

    public void initData() {


        currentMainId = (String) SharedPreferencesUtil.getH100ContactParam(HSContactsSyncChooseActivity.this, "contact_current_id", "");
        // Shows the rows passed in by the caller straight away, before the network fetch below
        // returns.
        dataList.addAll((List<ContactBean>) getIntent().getSerializableExtra("contact_list"));

        // Applies the height rule to the rows passed in, since the fetch result may come later.
        updateRecyclerViewHeight();
        mHandler.sendEmptyMessage(REFRESH);
        // On success the fetched rows replace the list; on failure the rows from the intent stay.
        ContactsManager.getContactsList(this, new Callback<List<ContactBean>>() {
            @Override
            public void onSuccess(List<ContactBean> result) {
                dataList.clear();
                // When no contact has been picked yet, the first entry's id becomes the default
                // sync target.
                if (TextUtils.isEmpty(currentId) && !result.isEmpty()) {
                    currentId = result.get(0).getCl_id();
                }
                dataList.addAll(result);
                // Marks again the row whose id matches currentContact, so a selection, such as a
                // contact just created, survives the reload.
                for (ContactBean contact : dataList) {
                    if (currentContact != null && contact.getCl_id().equals(currentContact.getCl_id())) {
                        contact.setChecked(true);
                    }
                }
                // The refresh goes through the handler, which calls notifyDataSetChanged.
                mHandler.sendEmptyMessage(REFRESH);
            }

            @Override
            public void onFail() {

            }
        });
    }

    /**
     * Sets the radios and the start button from currentContact. For example, with backup count "5"
     * the cover radio is enabled and the start button is left as it is. With count "0" or null on
     * a checked contact, the cover radio is disabled, the start button is enabled, and a checked
     * cover radio is switched back to combine.
     */
    public void refreshView() {
        if (isFirstCheck) {
            rbCombine.setChecked(true);
            isFirstCheck = false;
        }
        if (currentContact != null) {
            if (currentContact.getCl_backup_count() != null && !"0".equals(currentContact.getCl_backup_count())) {
                rbCloudCoverMobile.setEnabled(true);
            } else {
                if (currentContact.isChecked()) {
                    rbCloudCoverMobile.setEnabled(false);
                } else {
                    rbCloudCoverMobile.setEnabled(true);
                }
                btnStartSync.setEnabled(true);
                if (rbCloudCoverMobile.isChecked()) {
                    rbCloudCoverMobile.setChecked(false);
                    rbCombine.setChecked(true);
                }
            }
        }
    }

    /**
     * Enables the submit icon only for names of 1 to 10 characters. For example, an 11th character
     * posts OVER_ERROR, which shows a toast, and disables the icon; each further keystroke beyond
     * 10 posts the message again.
     */
    TextWatcher addContactTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (charSequence.length() > 10) {
                mHandler.sendEmptyMessage(OVER_ERROR);
                ivSubmit.setImageResource(R.mipmap.s_check_dis);
                ivSubmit.setEnabled(false);
            } else if (charSequence.length() == 0) {
                ivSubmit.setImageResource(R.mipmap.s_check_dis);
                ivSubmit.setEnabled(false);
            } else {
                ivSubmit.setImageResource(R.mipmap.s_check_nor);
                ivSubmit.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };


    //刷新备份联系人
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(ContactBean event) {
        // Gives single selection: the row whose id matches takes the event's checked state, and
        // every other row is unchecked. currentContact is replaced only when a row matches, but
        // currentId and hideSoftInput run in every case.
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).getCl_id().equals(event.getCl_id())) {
                currentContact = event;
                dataList.get(i).setChecked(event.isChecked());
                refreshView();
                // The start button follows the event's checked state and overrides whatever
                // refreshView set.
                if (currentContact.isChecked()) {
                    btnStartSync.setEnabled(true);
                } else {
                    btnStartSync.setEnabled(false);
                }
            } else {
                dataList.get(i).setChecked(false);
            }
        }
        mAdapter.notifyDataSetChanged();
        currentId = event.getCl_id();
        hideSoftInput();
    }

    @Override
    public void onTopBarClickLeft() {
        this.finish();
    }

    @Override
    public void onTopBarClickCenter() {

    }

    @Override
    public void onTopBarClickRight() {

    }

    @Override
    public void onTopBarClickRightSecond() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the register call in onCreate, so no events reach the destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @OnClick({R.id.btn_start_sync, R.id.iv_submit, R.id.ll_add_contact})
    public void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.btn_start_sync:
                // Nothing happens until an entry has been selected, created or taken from the
                // first fetched row.
                if (!TextUtils.isEmpty(currentId)) {
                    Intent intent = new Intent(this, ContactBackupActivity.class);
                    intent.putExtra("sys_state", "contacts_progress_local_data");
                    intent.putExtra("current_id", currentId);
                    intent.putExtra("syncMode", flagSyncMode);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Saved before leaving, so initData can read it back as currentMainId on the
                    // next visit.
                    SharedPreferencesUtil.setH100ContactParam(this, "contact_current_id", currentId);
                    startActivity(intent);
                    this.finish();
                }
                break;
            case R.id.iv_submit:
                // The emptiness check uses the trimmed text, but the name sent to createContacts
                // is the raw text.
                if (!TextUtils.isEmpty(etCreateContact.getText().toString().trim())) {
                    if (mInputMethodManager != null && mInputMethodManager.isActive()) {
                        mInputMethodManager.hideSoftInputFromWindow(rlContactChoose.getWindowToken(), 0);
                    }
                    loadStart();
                    ContactsManager.createContacts(etCreateContact.getText().toString(), new Callback<ContactBean>() {
                        @Override
                        public void onSuccess(ContactBean result) {
                            // Codes -1 and -2050 show their toasts, and 0 selects the new contact;
                            // any other code only hides the loading overlay.
                            int code = result.getCode();
                            loadFinish();
                            switch (code) {
                                case -1://对应错误状态
                                    ToastUtil.showShortToast(getString(R.string.contact_name_fail));
                                    break;
                                case -2050://名称重复
                                    ToastUtil.showShortToast(getString(R.string.contact_name_exist));
                                    break;
                                case 0:
                                    // Starts a reload. If its callback runs after currentContact
                                    // is set below, the new row comes back checked.
                                    initData();
                                    etCreateContact.setText("");
                                    SharedPreferencesUtil.setH100Param(HSContactsSyncChooseActivity.this, "contact_current_id", "" + result.getCl_id());
                                    currentId = result.getCl_id();
                                    llAddNewContact.setVisibility(View.GONE);
                                    llNormal.setVisibility(View.VISIBLE);
                                    result.setChecked(true);
                                    currentContact = result;
                                    refreshView();
                                    updateRecyclerViewHeight();
                                    break;
                            }
                        }

                        @Override
                        public void onFail() {
                            ToastUtil.showShortToast(getString(R.string.net_error));
                            loadFinish();
                        }
                    });
                } else {
                    ToastUtil.showShortToast(getString(R.string.name_not_empty));
                }
                break;
            // Opens the add panel, focuses the field and forces the keyboard open; isEdit lets the
            // back key close the panel later.
            case R.id.ll_add_contact:
                llAddNewContact.setVisibility(View.VISIBLE);
                llNormal.setVisibility(View.GONE);
                isEdit = true;
                etCreateContact.setFocusable(true);
                etCreateContact.setFocusableInTouchMode(true);
                etCreateContact.requestFocus();
                mInputMethodManager.showSoftInput(etCreateContact, InputMethodManager.SHOW_FORCED);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while editing drops the typed name and restores the normal panel, and returns true
        // so the activity stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && isEdit) {
            isEdit = false;
            etCreateContact.setText("");
            llAddNewContact.setVisibility(View.GONE);
            llNormal.setVisibility(View.VISIBLE);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows the loading overlay with an animated image loaded through Glide's asGif, caching the
     * source data on disk.
     */
    private void loadStart() {
        Glide.with(this)
                .load(R.mipmap.loading)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(mLoadImg);
        mLoadLayout.setVisibility(View.VISIBLE);
    }

    public void loadFinish() {
        // Clearing the image stops the animation before the overlay is hidden.
        mLoadImg.setImageResource(0);
        mLoadLayout.setVisibility(View.GONE);
    }

    //计算联系人rv高度
    private void updateRecyclerViewHeight() {
        // With three or more rows the list is capped at 220dp and scrolls. With fewer, for example
        // 2, the layout height is left unchanged, and a capped height is not reset if the list
        // shrinks.
        if (dataList.size() >= 3) {
            LinearLayout.LayoutParams paramsRv = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DensityUtil.dip2px(this, 220));
            rvContact.setLayoutParams(paramsRv);
        }
    }
}
