/*
 * Runs one screen that either creates a shared baby album or shows an existing one for editing,
 * chosen by the "from" intent extra. With from 1 it shows the logged-in user as the only member
 * and enables save only for a non-blank nickname. Save calls createShareAlbum, uploads a picked
 * icon if there is one, then finishes with RESULT_FIRST_USER. With any other value it loads album
 * details and members for the "albumId" extra. With from 2, each edit to nickname, birth date, sex
 * or relation is sent at once through setAlbumInfo with a type code 0 to 3. The members list is
 * shared with the grid adapter, album_id is needed by every server call after creation, and mBirth
 * keeps the date as yyyyMMdd.
 */
package com.jalvora.histor.ui.activities.h100.babyalbum;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.h100.UserInfoBean;
import com.jalvora.histor.bean.h100.babyalbum.BabyInfo;
import com.jalvora.histor.bean.h100.babyalbum.ShareMember;
import com.jalvora.histor.constants.FileConstants;
import com.jalvora.histor.h100.CachePolicy.GlideCircleTransform;
import com.jalvora.histor.h100.HSBabyInfoApi;
import com.jalvora.histor.h100.UserInfoManager;
import com.jalvora.histor.interfaces.Callback;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttps;
import com.jalvora.histor.network.response.GsonResponseHandler;
import com.jalvora.histor.ui.activities.HSImageCategoryActivity;
import com.jalvora.histor.ui.adapters.h100.HSShareMemberAdapter;
import com.jalvora.histor.ui.core.base.BaseActivity;
import com.jalvora.histor.ui.view.CustomDialog;
import com.jalvora.histor.ui.view.RenameDialog;
import com.jalvora.histor.utils.DateUtils;
import com.jalvora.histor.utils.DialogUtil;
import com.jalvora.histor.utils.RegionUtil;
import com.jalvora.histor.utils.StringDeviceUitl;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.jalvora.histor.utils.UmAppUtil;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

//添加宝宝专辑
public class HSBabyInformationActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Log tag for KLog, taken from the runtime class's simple name.
     */
    private final String TAG = getClass().getSimpleName();

    @BindView(R.id.rgSex)
    RadioGroup rgSex;
    @BindView(R.id.imgPrinceIcon)
    ImageView imgPrinceIcon;
    @BindView(R.id.imgPrincessIcon)
    ImageView imgPrincessIcon;
    @BindView(R.id.rbPrince)
    RadioButton rbPrince;
    @BindView(R.id.rbPrincess)
    RadioButton rbPrincess;
    @BindView(R.id.etNickName)
    EditText etNickName;
    @BindView(R.id.rlBirthdate)
    RelativeLayout rlBirthdate;
    @BindView(R.id.tvBirthdate)
    TextView tvBirthdate;
    @BindView(R.id.rlRelation)
    RelativeLayout rlRelation;
    @BindView(R.id.tvRelation)
    TextView tvRelation;
    @BindView(R.id.tvShareMember)
    TextView tvShareMember;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.tvShareMemberMessage)
    TextView tvShareMemberMessage;
    @BindView(R.id.tvBirthdateMessage)
    TextView tvBirthdateMessage;
    @BindView(R.id.imgPrinceSelect)
    ImageView imgPrinceSelect;
    @BindView(R.id.imgPrincessSelect)
    ImageView imgPrincessSelect;
    @BindView(R.id.bg_view)
    RelativeLayout bgView;
    @BindView(R.id.base_act_left_btn)
    LinearLayout baseActLeftBtn;
    @BindView(R.id.base_act_center_btn)
    LinearLayout baseActCenterBtn;
    @BindView(R.id.base_act_right_btn)
    LinearLayout baseActRightBtn;
    @BindView(R.id.base_act_right_second_btn)
    LinearLayout baseActRightSecondBtn;
    @BindView(R.id.base_act_right_txt)
    TextView baseActRightTxt;
    @BindView(R.id.base_act_center_tags_img)
    ImageView baseActCenterTagsImg;
    @BindView(R.id.base_act_left_txt)
    TextView baseActLeftTxt;
    @BindView(R.id.base_act_center_title)
    TextView baseActCenterTitle;
    @BindView(R.id.base_act_left_img)
    ImageView baseActLeftImg;
    @BindView(R.id.llTitle)
    LinearLayout llTitle;
    @BindView(R.id.ll_line)
    LinearLayout llLine;
    @BindView(R.id.base_act_right_second_txt)
    TextView baseActRightSecondTxt;
    @BindView(R.id.base_act_right_img)
    ImageView baseActRightImg;
    @BindView(R.id.base_act_right_second_img)
    ImageView baseActRightSecondImg;
    @BindView(R.id.tvNickName)
    TextView tvNickName;
    @BindView(R.id.tvNickNameRequired)
    TextView tvNickNameRequired;

    /**
     * mYear is the plain year, while mMoth and mDay are the two-digit strings built in the
     * tvConfirm branch of onClick.
     */
    private String mYear;
    private String mMoth;
    private String mDay;
    /**
     * Birth date as yyyyMMdd, for example 20200305. It is set by the date dialog's confirm or by
     * album details, and showDateDialog parses it back with the same pattern; while empty, the
     * dialog opens on today.
     */
    private String mBirth = "";
    /**
     * Relation text; setCreateAlbum reads it from tvRelation, while getBabyInfo takes it from the
     * server.
     */
    private String mRelation = "";
    /**
     * Date shown in the picker, updated on every picker change. month is zero-based as in
     * Calendar, so the confirm branch adds 1 before formatting.
     */
    private int year;
    private int month;
    private int day;
    private DatePicker datePicker;
    /**
     * Created by showDateDialog and dismissed from onClick through tvCancel or tvConfirm, which
     * are wired only inside that dialog's view.
     */
    private Dialog dialog;
    /**
     * Icon URL from album details; while it is empty, setIconEnable and getBabyInfo draw the
     * default sex artwork instead.
     */
    private String babyAlbumPic = null;
    /**
     * Null in creation mode until createShareAlbum succeeds; otherwise it comes from the "albumId"
     * extra and is then replaced by the id in the details. uploadAlbumIcon and getShareMemberList
     * return early while it is empty.
     */
    private String album_id = null;
    /**
     * 0 means no sex chosen, 1 girl (princess icon), 2 boy (prince icon); it is sent as an int on
     * create and as a string through setAlbumInfo type 2.
     */
    int sex = 0;
    /**
     * List drawn by the member grid; the adapter gets it through setData, and getShareMemberList
     * swaps this reference for the server's list.
     */
    private List<ShareMember.ListBean> members = new ArrayList<>();
    private HSShareMemberAdapter shareMemberAdapter;
    /**
     * Set once a picked icon file exists. setCreateAlbum then uploads before finishing, and the
     * upload success handler finishes or reloads only while it is true.
     */
    private boolean isSelectAlbumIcon = false;
    /**
     * Local path returned by the icon picker through request code 10002; it is drawn into an icon
     * view and later uploaded.
     */
    private String albumIconfilePath;
    private String imageUrl = null;
    /**
     * 1 opens creation mode. Other values load details, and most edits are sent to the server only
     * when the value is 2.
     */
    private int from;//从哪入口进来的
    /**
     * Kept current by the decor view's layout listener; dispatchTouchEvent hides the keyboard, and
     * with it saves the nickname, only while this is true.
     */
    private boolean isShowSoftInput = false;
    /**
     * True when the details report creater == 1; it decides through setEnable whether the form is
     * editable and sets the adapter's creator flag.
     */
    private boolean isCreater;
    /**
     * Last details from getBabyInfo. setAlbumInfo patches its fields after a successful change,
     * and goBack hands it back to the caller.
     */
    private BabyInfo babyInfo;
    /**
     * Used by onEditorAction to close the keyboard for the nickname field.
     */
    private InputMethodManager inputManager;
    /**
     * Entries for the icon source menu, rebuilt each time showUploadAlbumIcon runs.
     */
    private String[] selectAlbums;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_information);
        initBaseActivity();
        setCenterTitle(R.string.baby_information);
        ButterKnife.bind(this);
        from = getIntent().getIntExtra("from", 0);

        // Only creation mode gets a save button. It starts disabled until textWatcher sees a
        // non-blank nickname.
        setRightBtn(0, from == 1 ? R.string.save : 0);
        setRightEnabled(false);

        // The share-member hint is shown only while creating.
        tvShareMemberMessage.setVisibility(from == 1 ? View.VISIBLE : View.GONE);

        inputManager = (InputMethodManager) etNickName.getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        etNickName.setOnEditorActionListener(this);

        //初始化共享相册成员recyclerView
        recyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        // Five-column grid; the adapter starts with the same list instance, and later changes are
        // pushed through setData plus notifyDataSetChanged.
        shareMemberAdapter = new HSShareMemberAdapter(this, members, isCreater);
        recyclerView.setAdapter(shareMemberAdapter);

        // Runs after the adapter exists because both branches fill the member list and refresh it.
        initData();

        /**
         * 根据可见区域判断软键盘是否弹出
         */
        getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right,
                                       int bottom, int oLeft, int oTop, int oRight, int oBottom) {
                //获取窗口可见区域
                Rect rect = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                // The keyboard counts as hidden when both bottoms are non-zero and the layout
                // bottom is not below the visible frame. For example, bottom 1920 with visible
                // bottom 1920 gives 0, which means hidden. With the keyboard up the visible bottom
                // shrinks to, say, 1100, the difference 820 is above 0, and the field gets focus
                // and a cursor. A first layout, where oBottom is 0, also takes the shown branch.
                if (bottom != 0 && oBottom != 0 && (bottom - rect.bottom <= 0)) {
                    isShowSoftInput = false;
                    etNickName.clearFocus();
                    etNickName.setCursorVisible(false);
                } else {
                    isShowSoftInput = true;
                    etNickName.requestFocus();
                    etNickName.setCursorVisible(true);
                }
            }
        });

        //共享专辑点击回调监听
        shareMemberAdapter.setClickListener(new HSShareMemberAdapter.OnClickListener() {
            @Override
            public void addOnClick(){
                // Creation mode sets isClick to false, so there this only shows a hint, since no
                // album exists yet to share.
                if(!shareMemberAdapter.isClick()){
                    ToastUtil.showShortToast(R.string.add_share_member_message);
                    return;
                }
                Intent addShareMemberIntent = new Intent(HSBabyInformationActivity.this, HSShareMemberActivity.class);
                addShareMemberIntent.putExtra("album_id",album_id);
                // Request code 10001 comes back in onActivityResult, which reloads the member list
                // and leaves edit mode.
                startActivityForResult(addShareMemberIntent, 10001);
            }

            @Override
            public void deleteOnClick(int position) {
                //删除成员
                ShareMember.ListBean listBean = members.get(position);
                HSBabyInfoApi.getInstance().deleteBabyAlbum(HSBabyInformationActivity.this, listBean.getUser_id(), album_id, new Callback() {
                    @Override
                    public void onSuccess(Object object) {
                        ToastUtil.showShortToast(R.string.delete_success);
                        members.remove(position);
                        shareMemberAdapter.setData(members);
                        shareMemberAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFail() {
                        ToastUtil.showShortToast(R.string.delete_fail);
                    }
                });
            }

            @Override
            public void editOnClick() {
                // Toggles the grid's edit mode and redraws it.
                shareMemberAdapter.setEdit(!shareMemberAdapter.isEdit());
                shareMemberAdapter.notifyDataSetChanged();
            }

        });

    }

    private void initData() {
        if (from == 1) {//添加宝宝页面
            //输入框变化监听
            etNickName.addTextChangedListener(textWatcher);
            KLog.e(TAG,rbPrince.isChecked()+"   "+rbPrincess.isChecked());
            // Makes the small select markers match whichever radio button the layout starts with
            // checked.
            imgPrinceSelect.setSelected(rbPrince.isChecked());
            imgPrincessSelect.setSelected(rbPrincess.isChecked());
            getUserInfo();//获取登录用户的信息
        } else {//专辑详情页面
            // Both loads use this id and run with independent callbacks, so members and details
            // can arrive in either order.
            album_id = getIntent().getStringExtra("albumId");
            getBabyInfo();
            getShareMemberList();

        }
    }

    /**
     * 获取登录用户信息
     */
    private void getUserInfo() {
        // Asks the saved HTTP gateway for the logged-in user's profile and shows that user as the
        // sole creator member. A missing gateway, a null bean and a failed request all fall back
        // to addCreateAlbumUser, so the grid is never left empty.
        String token = ToolUtils.getH100Token();
        String gatewayUrl = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        Map<String, String> map = new HashMap<>();
        if (gatewayUrl != null && gatewayUrl.length() > 0) {
            map.put("access_token", token);
            map.put("action", "look_single_user");
            HSH100OKHttps.getInstance().get(this, gatewayUrl + "/rest/1.1/login", map, new GsonResponseHandler<UserInfoBean>() {
                @Override
                public void onSuccess(int statusCode, UserInfoBean userInfoBean) {
                    // An empty user name falls back to the stored device user name, so the creator
                    // entry still gets a label.
                    if (userInfoBean != null) {//确保以下信息都为空时还可以添加呢~
                        String userName = userInfoBean.getUser_name();
                        ShareMember.ListBean listBean = new ShareMember.ListBean();
                        listBean.setCreater(1);
                        listBean.setUser_name(ToolUtils.isEmpty(userName) == true ? HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN).getUserName() : userName);
                        listBean.setIcon(userInfoBean.getIcon());
                        // Clearing first keeps exactly one creator entry, even if this runs after
                        // the fallback has already added one.
                        members.clear();
                        members.add(listBean);
                        shareMemberAdapter.setCreateAlbumMember(true);
                        shareMemberAdapter.setData(members);
                        // Blocks the add button while the album does not exist yet.
                        shareMemberAdapter.setClick(false);
                        shareMemberAdapter.notifyDataSetChanged();
                    } else {
                        addCreateAlbumUser();
                    }
                }

                @Override
                public void onFailure(int statusCode, String rawJsonData) {
                    addCreateAlbumUser();
                }


            });

        } else {
            addCreateAlbumUser();
        }

    }

    /**
     * 添加登录用户
     */
    private void addCreateAlbumUser() {
        // Same single-creator entry as getUserInfo, but named after the device user for the
        // current SN and with no icon.
        String userName = HSDeviceManager.getInstance().getDeviceBySn(HSDeviceInfo.CURRENT_SN).getUserName();
        ShareMember.ListBean listBean = new ShareMember.ListBean();
        listBean.setCreater(1);
        listBean.setUser_name(userName);
        members.clear();
        members.add(listBean);
        shareMemberAdapter.setCreateAlbumMember(true);
        shareMemberAdapter.setData(members);
        shareMemberAdapter.setClick(false);
        shareMemberAdapter.notifyDataSetChanged();
    }

    /**
     * Enables save only for non-blank text; for example "  " trims to length 0 and disables it
     * again.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.toString().trim().length() > 0) {
                setRightEnabled(true);
            } else {
                setRightEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Every return to the screen, such as after adding members, leaves the grid out of edit
        // mode.
        shareMemberAdapter.setEdit(false);
        shareMemberAdapter.notifyDataSetChanged();

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 设置创建宝宝专辑
     */
    private void setCreateAlbum() {
        // Builds the new album from the form: trimmed nickname, fixed type "share", sex, mBirth
        // and the relation label shown on screen.
        UmAppUtil.onAlbunmClick("create");
        BabyInfo albumInfo = new BabyInfo();
        albumInfo.setName(etNickName.getText().toString().trim());
        albumInfo.setType("share");
        albumInfo.setSex(sex);
        albumInfo.setBirth(mBirth);
        mRelation = tvRelation.getText().toString();
        albumInfo.setRelation(mRelation);

        // Save is disabled while the request runs so repeated taps cannot create duplicate albums;
        // both callbacks enable it again.
        setRightEnabled(false);

        HSBabyInfoApi.getInstance().createShareAlbum(this, albumInfo, new Callback() {
            @Override
            public void onSuccess(Object object) {
                ToastUtil.showShortToast(R.string.create_success);
                setRightEnabled(true);
                // The returned id is stored first because uploadAlbumIcon returns early without
                // it.
                album_id = (String) object;
                // With a picked icon, finishing is left to the upload's success handler; without
                // one the screen closes at once with RESULT_FIRST_USER.
                if (isSelectAlbumIcon) {
                    uploadAlbumIcon();
                } else {
                    setResult(RESULT_FIRST_USER);
                    finish();
                }
            }

            @Override
            public void onFail() {
                setRightEnabled(true);
                ToastUtil.showShortToast(R.string.create_fail);
            }
        });
    }

    /**
     * Locks or unlocks the baby's name, sex icons, sex radios and birth date; getBabyInfo calls it
     * with isCreater, so only the creator can change them. The required marker is hidden while
     * locked.
     */
    private void setEnable(boolean isEnable) {
        imgPrinceIcon.setClickable(isEnable);
        imgPrincessIcon.setClickable(isEnable);
        rbPrince.setEnabled(isEnable);
        rbPrincess.setEnabled(isEnable);
        tvNickName.setEnabled(isEnable);
        tvNickNameRequired.setVisibility(isEnable ? View.VISIBLE : View.GONE);
        etNickName.setEnabled(isEnable);
        rlBirthdate.setEnabled(isEnable);
        tvBirthdateMessage.setEnabled(isEnable);
    }


    /**
     * Without a server icon, the checked sex gets the coloured artwork and the other the grey one;
     * for example, boy checked gives upload_h_boy_nor and princess_gr. The select markers are
     * updated either way.
     */
    private void setIconEnable() {
        if (ToolUtils.isEmpty(babyAlbumPic)) {
            imgPrinceIcon.setImageResource(rbPrince.isChecked() == true ? R.mipmap.upload_h_boy_nor : R.mipmap.prince_gr);
            imgPrincessIcon.setImageResource(rbPrincess.isChecked() == true ? R.mipmap.upload_h_girl_nor : R.mipmap.princess_gr);
            imgPrinceIcon.setSelected(rbPrince.isChecked() == true);
            imgPrincessIcon.setSelected(rbPrincess.isChecked() == true);
        }
        imgPrinceSelect.setSelected(rbPrince.isChecked() == true);
        imgPrincessSelect.setSelected(rbPrincess.isChecked() == true);

    }

    /**
     * Serves the ButterKnife-bound form views, plus tvCancel and tvConfirm, which showDateDialog
     * hooks to this same listener.
     */
    @OnClick({R.id.rlBirthdate, R.id.rlRelation, R.id.imgPrinceIcon, R.id.imgPrincessIcon, R.id.rbPrince, R.id.rbPrincess})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgPrinceIcon:
                // Tapping the icon of the sex already chosen opens the icon source menu; tapping
                // the other icon switches sex instead.
                if (rbPrince.isChecked()) {
                    showUploadAlbumIcon();
                } else {
                    rbPrince.setChecked(true);
                    rbPrincess.setChecked(false);
                    changePrince();
                }
                break;
            case R.id.imgPrincessIcon:
                if (rbPrincess.isChecked()) {
                    showUploadAlbumIcon();
                } else {
                    rbPrincess.setChecked(true);
                    rbPrince.setChecked(false);
                    changePrincess();
                }
                break;
            case R.id.rbPrince:
                // Radio clicks act only when the button ends up checked.
                if (rbPrince.isChecked() == true) {
                    changePrince();
                }
                break;
            case R.id.rbPrincess:
                if (rbPrincess.isChecked() == true) {
                    changePrincess();
                }
                break;
            case R.id.rlBirthdate:
                showDateDialog();
                break;
            case R.id.rlRelation:

                String[] menuItems = null;
                // The English list has 6 entries without the mother-side grandparents; every other
                // locale gets all 8.
                if (RegionUtil.isEnglishEnvironment()) {
                    menuItems = new String[]{getString(R.string.dad), getString(R.string.mom), getString(R.string.father_side_grandpa),
                            getString(R.string.father_side_grandma), getString(R.string.custom), getString(R.string.cancel)};
                } else {
                    menuItems = new String[]{getString(R.string.dad), getString(R.string.mom), getString(R.string.father_side_grandpa),
                            getString(R.string.father_side_grandma), getString(R.string.mother_side_grandpa), getString(R.string.mother_side_grandma),
                            getString(R.string.custom), getString(R.string.cancel)};
                }
                showMoreItem(menuItems);

                break;
            case R.id.tvCancel:
                dialog.dismiss();
                break;
            case R.id.tvConfirm:
                dialog.dismiss();
                // Pattern "00" pads to two digits. month is zero-based, so March (2) becomes "03"
                // and day 5 becomes "05", which gives mBirth 20200305 and the label 2020-03-05.
                DecimalFormat decimalFormat = new DecimalFormat();
                decimalFormat.applyPattern("00");
                mYear = String.valueOf(year);
                mMoth = new String(decimalFormat.format(month + 1));
                mDay = new String(decimalFormat.format(day));
                mBirth = mYear + mMoth + mDay;
                tvBirthdate.setText(mYear + "-" + mMoth + "-" + mDay);
                // With from 2 the date is saved at once as type 1; creation sends mBirth later in
                // setCreateAlbum.
                if (from == 2) {
                    setAlbumInfo(1, mBirth);
                }
                break;
        }
    }

    /**
     * Chooses boy (sex 2). In creation mode with a picked icon, the icon moves onto the prince
     * view and the princess view is reset. With from 2 the sex is sent as "2".
     */
    private void changePrince() {
        sex = 2;
        setIconEnable();
        if (from == 1) {//添加宝宝专辑页面

            if (!ToolUtils.isEmpty(albumIconfilePath)) {
                // Memory and disk caches are skipped, so the picture is always read from the
                // picked file.
                Glide.with(this)
                        .load(albumIconfilePath)
                        .centerCrop()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .transform(new GlideCircleTransform(this))
                        .placeholder(R.drawable.prince_icon_selector)
                        .into(imgPrinceIcon);
                imgPrincessIcon.setImageResource(R.drawable.princess_icon_selector);
            }
        } else if (from == 2) {
            setAlbumInfo(2, sex + "");
        }
    }

    /**
     * Mirror of changePrince for girl (sex 1): the picked icon moves to the princess view, and
     * with from 2 the value "1" is sent.
     */
    private void changePrincess() {
        sex = 1;
        setIconEnable();
        if (from == 1) {//添加宝宝专辑页面
            if (!ToolUtils.isEmpty(albumIconfilePath)) {
                Glide.with(this)
                        .load(albumIconfilePath)
                        .centerCrop()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .transform(new GlideCircleTransform(this))
                        .placeholder(R.drawable.princess_icon_selector)
                        .into(imgPrincessIcon);
                imgPrinceIcon.setImageResource(R.drawable.prince_icon_selector);
            }
        } else if (from == 2) {
            setAlbumInfo(2, sex + "");
        }
    }

    /**
     * 设置宝宝专辑图标
     */
    private void showUploadAlbumIcon() {
        // Menu of four texts. Clicks are matched by text, so only the phone-photo and device-album
        // entries open a picker, and any other entry just closes the menu.
        selectAlbums = new String[]{getString(R.string.set_album_icon),getString(R.string.phone_photo),StringDeviceUitl.getStringByDevice(R.string.h100_album,-1),getString(R.string.cancel)};
        if(selectAlbums == null){
            return;
        }
        DialogUtil.showOperateDialog(this, selectAlbums, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.dialog.dismiss();
                String content = ((TextView) v).getText().toString();
               if(content.equals(getString(R.string.phone_photo))){
                    //手机相册
                    Intent intent = new Intent(HSBabyInformationActivity.this, HSImageSelectActivity.class);
                    // Both pickers share request code 10002, so onActivityResult treats them alike
                    // and reads the path from the "data" extra.
                    startActivityForResult(intent, 10002);
                }else if(content.equals(StringDeviceUitl.getStringByDevice(R.string.h100_album,-1))){//H100相册
                    Intent intent1 = new Intent(HSBabyInformationActivity.this, HSImageCategoryActivity.class);
                    intent1.putExtra("from",1);
                    startActivityForResult(intent1, 10002);
                }
            }
        });

    }

    /**
     * 设置宝宝专辑点信息
     *
     * @param type  0:专辑名称 1:出生日期 2：性别 3：关系
     */
    private void setAlbumInfo(int type, String value) {
        // Only type 0 is checked: an empty nickname shows a hint and sends nothing. Types are 0
        // name, 1 birth, 2 sex, 3 relation.
        if (type == 0) {
            if (ToolUtils.isEmpty(value)) {
                ToastUtil.showShortToast(getString(R.string.input_baby_nickname_message));
                return;
            }
        }

        // On success the matching babyInfo field is updated. A sex change also reloads details to
        // redraw the icons, and a relation change reloads the members.
        HSBabyInfoApi.getInstance().setShareAlbumInfo(this, album_id, type, value, new Callback() {
            @Override
            public void onSuccess(Object object) {
                if (type == 0) {
                    babyInfo.setName(value);
                } else if (type == 1) {
                    babyInfo.setBirth(value);
                } else if (type == 2) {
                    babyInfo.setSex(Integer.parseInt(value));
                    getBabyInfo();
                } else if (type == 3) {
                    getShareMemberList();
                }
                ToastUtil.showShortToast(R.string.modify_success);
            }

            @Override
            public void onFail() {
                ToastUtil.showShortToast(R.string.modify_fail);
            }
        });
    }

    /**
     * 上传宝宝吧专辑图标
     */
    private void uploadAlbumIcon() {
        // Needs a path, an existing file and an album id; if any is missing it returns quietly
        // before the upload dialog appears.
        if (ToolUtils.isEmpty(albumIconfilePath)) {
            return;
        }
        if (!new File(albumIconfilePath).exists()) {
            return;
        }
        if (ToolUtils.isEmpty(album_id)) {
            return;
        }

        // Blocking progress dialog; both the success and failure callbacks dismiss it if it is
        // still showing.
        DialogUtil.showUploadlingDialog(this, getString(R.string.uploading_album_icon));

        HSBabyInfoApi.getInstance().uploadAlbumIcon(this, new File(albumIconfilePath), album_id, new HSBabyInfoApi.uploadCallback() {
            @Override
            public void onUploading() {
                KLog.e(TAG, "头像正在上传中");
            }

            @Override
            public void onSuccess(String filePath) {
                if (DialogUtil.uploadingDialog.isShowing()) {
                    DialogUtil.uploadingDialog.dismiss();
                }

                // The temp file at FileConstants.tempPath is deleted after success and after
                // failure alike.
                File tempfile = new File(FileConstants.tempPath);
                if (tempfile.exists()) {
                    tempfile.delete();
                }
                // Creation ends here with RESULT_FIRST_USER, the same result as creating without
                // an icon; editing reloads details so the new icon is drawn.
                if (isSelectAlbumIcon) {
                    if (from == 1) {//创建宝宝专辑
                        setResult(RESULT_FIRST_USER);
                        finish();
                    } else {//编辑宝宝专辑信息
                        getBabyInfo();
                    }
                }
            }

            @Override
            public void onFail() {

                File tempfile = new File(FileConstants.tempPath);
                if (tempfile.exists()) {
                    tempfile.delete();
                }

                if (DialogUtil.uploadingDialog.isShowing()) {
                    DialogUtil.uploadingDialog.dismiss();
                }

                ToastUtil.showShortToast(R.string.album_icon_upload_fail);
            }
        });

    }

    /**
     * 获取共享成员列表
     */
    private void getShareMemberList() {
        // Without an album id there is nothing to list, so creation mode keeps its local creator
        // entry.
        if (ToolUtils.isEmpty(album_id)) {
            return;
        }
        HSBabyInfoApi.getInstance().getShareMemberList(this, album_id, new Callback() {
            @Override
            public void onSuccess(Object object) {
                if (members != null && members.size() != 0) {
                    members.clear();
                }
                ShareMember shareMember = (ShareMember) object;
                // The server's list becomes the shared members reference, and the adapter receives
                // it through setData below.
                members = shareMember.getList();
                if (members != null && members.size() > 0) {
                    // Moves the creator to the front. For example, [A, B*, C] at i=1 removes B to
                    // give [A, C], then inserts it to give [B, A, C]; C at i=2 is not a creator.
                    for (int i = 0; i < members.size(); i++) {
                        ShareMember.ListBean listBean = members.get(i);
                        if (listBean.getCreater() == 1) {//创建者
                            members.remove(listBean);
                            members.add(0, listBean);
                        }
                    }
                    // The member section and grid appear only once a non-empty list has arrived.
                    tvShareMember.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                    shareMemberAdapter.setData(members);
                    shareMemberAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFail() {

            }
        });

    }

    /**
     * 获取宝宝吧专辑详情
     */
    private void getBabyInfo() {
        // Fetches details and applies them to every field. It runs on open, after a sex change and
        // after an icon upload, so each of those redraws the whole form.
        HSBabyInfoApi.getInstance().getBabyInfo(this, album_id, new Callback() {
            @Override
            public void onSuccess(Object object) {
                babyInfo = (BabyInfo) object;
                // The id from the server replaces the one from the intent for every later call.
                album_id = babyInfo.getAlbum_id();

                int creater = babyInfo.getCreater();//1：创建者
                isCreater = creater == 1;
                shareMemberAdapter.setCreateAlbumMember(isCreater);

                String name = babyInfo.getName();
                mBirth = babyInfo.getBirth();
                mRelation = babyInfo.getRelation();
                etNickName.setText(ToolUtils.isEmpty(name) == true ? "" : name);
                tvBirthdate.setText(ToolUtils.isEmpty(mBirth) == true ? "" : DateUtils.getStringDate(mBirth));
                tvRelation.setText(ToolUtils.isEmpty(mRelation) == false ? mRelation : "");

                int sex = babyInfo.getSex();
                babyAlbumPic = babyInfo.getPic_url2();

                // Sex drives the radios: 1 girl, 2 boy, and any other value clears the group.
                if (sex == 1) {
                    rbPrincess.setChecked(true);
                    rbPrince.setChecked(false);
                } else if (sex == 2) {
                    rbPrince.setChecked(true);
                    rbPrincess.setChecked(false);
                } else {
                    rgSex.clearCheck();
                }
                imgPrinceSelect.setSelected(rbPrince.isChecked() == true);
                imgPrincessSelect.setSelected(rbPrincess.isChecked() == true);

                // Locks the form unless the current user created the album.
                setEnable(isCreater);

                // Without a server icon, the chosen sex keeps its default selected artwork and the
                // other icon goes grey; sex 0 leaves both as they are.
                if (ToolUtils.isEmpty(babyAlbumPic)) {
                    if (sex == 1) {//1 女孩
                        imgPrincessIcon.setSelected(true);
                        imgPrinceIcon.setSelected(false);
                        imgPrinceIcon.setImageResource(R.mipmap.prince_gr);
                    } else if (sex == 2) {//2 男孩
                        imgPrinceIcon.setSelected(true);
                        imgPrincessIcon.setSelected(false);
                        imgPrincessIcon.setImageResource(R.mipmap.princess_gr);
                    }
                } else {
                    if(sex == 1){//1 女孩
                        // isDestroyed exists only from API 17, so older versions skip loading the
                        // server icon; from API 17 the load is also skipped if the activity has
                        // already been destroyed.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            if(!isDestroyed()){
                                UserInfoManager.getInstance().showAlbumIcon(HSBabyInformationActivity.this,babyAlbumPic,album_id,R.drawable.princess_icon_selector,imgPrincessIcon);
                            }
                        }
                        imgPrinceIcon.setImageResource(rbPrince.isChecked()==true ? R.mipmap.upload_h_boy_nor : R.mipmap.prince_gr);
                    }else if(sex == 2){//2 男孩
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            if(!isDestroyed()){
                                UserInfoManager.getInstance().showAlbumIcon(HSBabyInformationActivity.this,babyAlbumPic,album_id,R.drawable.prince_icon_selector,imgPrinceIcon);
                            }
                        }
                        imgPrincessIcon.setImageResource(rbPrincess.isChecked()==true ? R.mipmap.upload_h_girl_nor  : R.mipmap.princess_gr);
                    }
                }
            }

            @Override
            public void onFail() {
                ToastUtil.showShortToast(R.string.fail_to_get);
            }
        });

    }

    /**
     * 显示多选框
     *
     * @param menuItems
     */
    private void showMoreItem(String[] menuItems) {
        // Clicks are matched by text: cancel does nothing, custom opens the free-text dialog, and
        // any other label is shown and, with from 2, saved as type 3.
        if (menuItems == null) {
            return;
        }
        DialogUtil.showOperateDialog(this, menuItems, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.dialog.dismiss();
                String content = ((TextView) v).getText().toString();
                if (content.equals(getString(R.string.cancel))) {
                    return;
                }
                if (content.equals(getString(R.string.custom))) {
                    showCustomRelationDialog();
                    return;
                }
                tvRelation.setText(content);
                if (from == 2) {
                    setAlbumInfo(3, content);
                }
            }
        });
    }

    /**
     * 显示自定义关系框
     */
    private void showCustomRelationDialog() {
        // The dialog stays open while the text is empty; non-empty text replaces the label and is
        // sent as type 3.
        RenameDialog reNameDialog = new RenameDialog(HSBabyInformationActivity.this, 10005);
        reNameDialog.show();
        reNameDialog.setConfirmBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newRelation = reNameDialog.getFilename();
                if (TextUtils.isEmpty(newRelation)) {
                    ToastUtil.showShortToast(R.string.relation_cannot_be_empty);
                    return;
                }
                reNameDialog.dismiss();
                tvRelation.setText(newRelation);
                setAlbumInfo(3, newRelation);
            }
        });
        reNameDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reNameDialog.closeSoftInput();
                reNameDialog.dismiss();
            }
        });

    }

    /**
     * 显示时间选择框
     */
    private void showDateDialog() {
        // The picker starts at mBirth parsed as yyyyMMdd, or at today when mBirth is empty.
        Date date = null;
        TimeZone tz = TimeZone.getDefault();
        if (!ToolUtils.isEmpty(mBirth)) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
            try {
                date = formatter.parse(mBirth);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            date = new Date();
        }

        // Splits the date with Calendar, whose month is zero-based; for example 20200305 gives
        // year 2020, month 2, day 5.
        Calendar calendar = Calendar.getInstance(tz);
        calendar.setTime(date);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        KLog.e(TAG, year + "-" + month + "-" + day);
        View view = getLayoutInflater().inflate(R.layout.dialog_time, null);
        datePicker = (DatePicker) view.findViewById(R.id.datePicker);
        // The shared dialog layout also has a time picker, which is hidden here because only a
        // date is chosen.
        View timePicker = view.findViewById(R.id.timePicker);
        timePicker.setVisibility(View.GONE);

        TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        TextView tvConfirm = (TextView) view.findViewById(R.id.tvConfirm);
        // Both buttons go to this activity's onClick, where tvConfirm formats and stores the date.
        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);

        // Stores every change in the fields so confirm reads the latest date. year and dayOfMonth
        // shadow field names, hence the qualified assignments; month is not shadowed.
        datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                HSBabyInformationActivity.this.year = year;
                month = monthOfYear;
                HSBabyInformationActivity.this.day = dayOfMonth;
            }
        });

        dialog = new Dialog(this, R.style.dialog_time_style);
        dialog.setContentView(view, new ViewGroup.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));

        Window win = dialog.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        params.x = 0;
        // Full width, wrap height, x 0 and y equal to the display height;
        // onWindowAttributesChanged applies these values to the dialog window.
        params.y = getWindowManager().getDefaultDisplay().getHeight();

        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialog.onWindowAttributesChanged(params);
        // Outside taps do not close the dialog; only cancel or confirm does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results other than RESULT_OK, such as a back press in a picker, are ignored.
        if (resultCode == RESULT_OK) {
            // After members are added, the list is reloaded from the server and the grid leaves
            // edit mode.
            if (requestCode == 10001) {//添加共享成员界面
                getShareMemberList();
                shareMemberAdapter.setEdit(false);
                shareMemberAdapter.notifyDataSetChanged();
                return;
            }
            if (requestCode == 10002) {//选择图标
                KLog.e(TAG, "=========   " + intent.getSerializableExtra("data"));
                albumIconfilePath = (String) intent.getSerializableExtra("data");
                // A girl draws the picked icon on the princess view; any other sex, including 0,
                // uses the prince view.
                if (sex == 1) {
                    Glide.with(this)
                            .load(albumIconfilePath)
                            .centerCrop()
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .transform(new GlideCircleTransform(this))
                            .error(R.drawable.princess_icon_selector)
                            .into(imgPrincessIcon);
                } else {
                    Glide.with(this)
                            .load(albumIconfilePath)
                            .centerCrop()
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .transform(new GlideCircleTransform(this))
                            .error(R.drawable.prince_icon_selector)
                            .into(imgPrinceIcon);
                }

                // In creation mode album_id is still null, so the upload waits for setCreateAlbum;
                // in details mode it starts at once.
                if (albumIconfilePath != null && new File(albumIconfilePath).exists()) {
                    isSelectAlbumIcon = true;
                    if (ToolUtils.isEmpty(album_id)) {
                        return;
                    }
                    uploadAlbumIcon();
                }
            }

        }
    }

    @Override
    public void onTopBarClickLeft() {
        goBack();
    }

    /**
     * 离开当前页面处理事件
     */
    private void goBack() {

        // Creation asks before leaving; other modes return the loaded details with RESULT_OK and
        // close.
        if (from == 1) {//创建宝宝专辑
            showIsExitEdit();
        } else {
            if (babyInfo != null) {
                Intent intent = new Intent();
                intent.putExtra("babyInfo", babyInfo);
                setResult(RESULT_OK, intent);
            }
            finish();
        }
    }

    /**
     * 显示取消创建专辑提示
     */
    private void showIsExitEdit() {
        CustomDialog.Builder builder = new CustomDialog.Builder(HSBabyInformationActivity.this);
        builder.setMessage(getString(R.string.exit_create_baby_album_message))
                .setPositiveButton(getString(R.string.continue_write), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button only closes the prompt, so the form stays as filled
                        // in.
                        dialog.dismiss();
                        return;
                    }
                })
                .setNegativeButton(getString(R.string.next_write), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).create().show();
    }

    @Override
    public void onTopBarClickRight() {
        // Only creation mode shows a right button, so this path creates the album.
        setCreateAlbum();
    }

    @Override
    public void onTopBarClickRightSecond() {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // On each touch-down outside the focused EditText while the keyboard is up, the keyboard
        // is hidden; the event still goes to super, so the tapped view receives it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, event)) {
                if (isShowSoftInput) {
                    // hideSoftInput also saves the nickname when from is 2, so tapping away acts
                    // as confirming the name.
                    hideSoftInput(v.getWindowToken());
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘
     *
     * @param v
     * @param event
     * @return
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        // A null or non-EditText focus returns false. Otherwise the tap is compared with the
        // field's window bounds, with the edges excluded. For example, a field at (40,300) sized
        // 600x120 spans x 40..640 and y 300..420, so a tap at (100,350) keeps the keyboard.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 隐藏软键盘
     *
     * @param token
     */
    private void hideSoftInput(IBinder token) {
        // A null token does nothing, so in that case no nickname save is sent either.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
            // Sends the trimmed nickname as type 0; setAlbumInfo rejects an empty one with a hint.
            if (from == 2) {
                setAlbumInfo(0, etNickName.getText().toString().trim());
            }

        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // IME_NULL covers the Enter key and IME_ACTION_DONE the keyboard's done key; returning
        // false lets the default editor handling continue.
        if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {
            // 隐藏键盘
            inputManager.hideSoftInputFromWindow((etNickName.getWindowToken()), 0);
            if (from == 2) {
                setAlbumInfo(0, etNickName.getText().toString().trim());
            }
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through goBack, so creation asks for confirmation and details mode
        // returns babyInfo.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onTopBarClickCenter() {

    }
}
