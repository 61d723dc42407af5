/*
 * Base activity that records the screen size when created and manages a shared top title bar with
 * left, centre, right and second-right buttons. Subclasses call initBaseActivity after setting a
 * layout that holds the bar's view ids. It finds the bar views, routes each button's click to an
 * overridable onTopBarClick* hook, hides the buttons, pads the bar below the status bar and shows
 * a back icon on the left. The set* methods then show or hide each button's image and text by
 * resource id. It also offers a photo-source dialog that starts picker activities with request
 * code 10002, and a helper that hides the soft keyboard.
 */
package com.jalvora.histor.ui.core.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.jalvora.histor.R;
import com.jalvora.histor.ui.activities.HSImageCategoryActivity;
import com.jalvora.histor.ui.activities.h100.babyalbum.HSImageSelectActivity;
import com.jalvora.histor.ui.core.common.AppConfig;
import com.jalvora.histor.utils.DialogUtil;
import com.jalvora.histor.utils.StringDeviceUitl;
import com.jalvora.histor.utils.ToolUtils;

public abstract class BaseActivity extends FragmentActivity{

    /**
     * Title-bar views filled by initBaseActivity; they stay null until then, so every setter below
     * needs that call first.
     */
    private View mLeftBtn;
    private View mRightBtn;
    private View mRightSecondBtn;
    private View mCenterBtn;
    private TextView mCenterTitle;
    private TextView mRightTxt;
    private TextView mRightSecondTxt;
    private TextView mLeftTxt;
    private ImageView mLeftImg;
    private ImageView mRightImg;
    private ImageView mRightSecondImg;
    private ImageView mCenterTagsImg;
    /**
     * Bar container; it may be null when the layout has no llTitle view, which is why each use
     * checks it.
     */
    private  View mBgView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screen metrics go into AppConfig's static fields so other code can read them without a
        // Context.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        AppConfig.phoneWidth = dm.widthPixels;
        AppConfig.phoneHeight = dm.heightPixels;
        // Ratios against a 720x1280 reference; for example, a 1080x1920 screen gives 1.5 on both
        // axes.
        AppConfig.phoneScalingX = (float)dm.widthPixels / (float)720;
        AppConfig.phoneScalingY = (float)dm.heightPixels / (float)1280;
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Must run after the content view is set, because findViewById only searches the current
     * layout and a missing id would make setOnClickListener throw NullPointerException.
     */
    protected void initBaseActivity()
    {
        mLeftBtn = (View)findViewById(R.id.base_act_left_btn);
        mLeftBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onTopBarClickLeft();
                    }
                }
        );
        // Each button starts hidden and unclickable; the set* calls below reveal only the ones a
        // screen asks for.
        mLeftBtn.setClickable(false);
        mLeftBtn.setVisibility(View.GONE);
        mRightBtn = (View)findViewById(R.id.base_act_right_btn);
        mRightBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onTopBarClickRight();
                    }
                }
        );
        mRightBtn.setClickable(false);
        mRightBtn.setVisibility(View.GONE);

        mRightSecondBtn = (View)findViewById(R.id.base_act_right_second_btn);
        mRightSecondBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onTopBarClickRightSecond();
                    }
                }
        );
        mRightSecondBtn.setClickable(false);
        mRightSecondBtn.setVisibility(View.GONE);

        mCenterBtn = (View)findViewById(R.id.base_act_center_btn);
        mCenterBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onTopBarClickCenter();
                    }
                }
        );
        mCenterBtn.setClickable(false);
        mCenterBtn.setVisibility(View.GONE);

        mCenterTitle = (TextView)findViewById(R.id.base_act_center_title);
        mRightTxt = (TextView)findViewById(R.id.base_act_right_txt);
        mRightSecondTxt = (TextView)findViewById(R.id.base_act_right_second_txt);
        mLeftTxt = (TextView)findViewById(R.id.base_act_left_txt);
        mLeftImg = (ImageView)findViewById(R.id.base_act_left_img);
        mRightImg = (ImageView)findViewById(R.id.base_act_right_img);
        mRightSecondImg = (ImageView)findViewById(R.id.base_act_right_second_img);
        mCenterTagsImg = (ImageView)findViewById(R.id.base_act_center_tags_img);
        mCenterTagsImg.setVisibility(View.GONE);
        mBgView=findViewById(R.id.llTitle);
        if (mBgView!=null){
            // Top padding equal to the status bar height keeps the bar's content out from under
            // the status bar.
            mBgView.setPadding(0, ToolUtils.getStatusBarHeight(this),0,0);
        }
        // The left button defaults to the back icon, so a subclass that wants no left button must
        // call setLeftBtn(0, 0).
        setLeftBtn(R.mipmap.back, 0);
    }

    /**
     * Unchecked cast: asking for the wrong view type fails with ClassCastException where the
     * caller assigns the result.
     */
    public <T extends View> T findView(int id) {
        return (T)findViewById(id);
    }

    /**
     * pic and txt are drawable and string resource ids, and a value of 0 or less means "none". The
     * button shows if either is set. For example, setLeftBtn(0, R.string.x) shows only the text.
     */
    public void setLeftBtn(int pic, int txt)
    {
        if(pic > 0 || txt > 0){
            mLeftBtn.setClickable(true);
            mLeftBtn.setVisibility(View.VISIBLE);
        }else{
            mLeftBtn.setClickable(false);
            mLeftBtn.setVisibility(View.GONE);
        }

        if(pic > 0){
            mLeftImg.setVisibility(View.VISIBLE);
            mLeftImg.setImageResource(pic);
        }else{
            mLeftImg.setVisibility(View.GONE);
        }

        if(txt > 0){
            mLeftTxt.setText(txt);
            mLeftTxt.setVisibility(View.VISIBLE);
        }else{
            mLeftTxt.setVisibility(View.GONE);
        }
    }

    /**
     * 设置底色
     * @param color
     */
    public void setBgColor(int color){
        if (mBgView!=null){
            mBgView.setBackgroundColor(getResources().getColor(color));
        }
    }

    public View getmBgView(){
        return mBgView;
    }

    /**
     * Takes a color resource id; a value of 0 or less leaves the current text color unchanged.
     */
    public void setLeftBtnColor(int stateList){
        if(stateList > 0){
            mLeftTxt.setTextColor(getResources().getColor(stateList));
        }
    }

    /**
     *  顶部导航栏显示右边的图标按钮
     *  显示在屏幕的右侧
     *
     *  @param pic
     */
    public void setRightBtn(int pic, int txt)
    {
        if(pic > 0 || txt > 0){
            mRightBtn.setClickable(true);
            mRightBtn.setVisibility(View.VISIBLE);
        }else{
            mRightBtn.setClickable(false);
            mRightBtn.setVisibility(View.GONE);
        }

        if(pic > 0){
            mRightImg.setVisibility(View.VISIBLE);
            mRightImg.setImageResource(pic);
        }else{
            mRightImg.setVisibility(View.GONE);
        }

        if(txt > 0){
            mRightTxt.setText(txt);
            mRightTxt.setVisibility(View.VISIBLE);
        }else{
            mRightTxt.setVisibility(View.GONE);
        }
    }

    /**
     *  顶部导航栏显示右边的图标按钮
     *  显示在屏幕的右侧
     *
     */
    public void setRightSecondBtn(int pic, int txt)
    {
        if(pic > 0 || txt > 0){
            mRightSecondBtn.setClickable(true);
            mRightSecondBtn.setVisibility(View.VISIBLE);
        }else{
            mRightSecondBtn.setClickable(false);
            mRightSecondBtn.setVisibility(View.GONE);
        }

        if(pic > 0){
            mRightSecondImg.setVisibility(View.VISIBLE);
            mRightSecondImg.setImageResource(pic);
        }else{
            mRightSecondImg.setVisibility(View.GONE);
        }

        if(txt > 0){
            mRightSecondTxt.setText(txt);
            mRightSecondTxt.setVisibility(View.VISIBLE);
        }else{
            mRightSecondTxt.setVisibility(View.GONE);
        }
    }

    /**
     * 设置顶部导航栏右边的图标按钮文字的颜色
     */
    public void setRightBtnColor(int stateList){
        if(stateList > 0){
            mRightTxt.setTextColor(getResources().getColor(stateList));
        }
    }

    /**
     * Only the right text and the button container are toggled; the right image keeps its own
     * enabled state.
     */
    public void setRightEnabled(boolean enabled){
        mRightTxt.setEnabled(enabled);
        mRightBtn.setEnabled(enabled);
    }

    /**
     * 左侧按钮可见性
     * @param visible
     */
    public void setLeftVisible(int visible){
        mLeftTxt.setVisibility(visible);
        mLeftBtn.setVisibility(visible);
    }

    /**
     *  顶部导航栏显示中间的图标按钮
     *
     *  @param pic
     */
    public void setCenterBtn(int pic)
    {
        if(pic > 0){
            mCenterBtn.setClickable(true);
            mCenterTagsImg.setImageResource(pic);
            mCenterTagsImg.setVisibility(View.VISIBLE);
        }else{
            mCenterBtn.setClickable(false);
            mCenterTagsImg.setVisibility(View.GONE);
        }
    }

    /**
     * 顶部导航栏显示中间标题
     * @param txt
     */
    public void setCenterTitle(int txt)
    {
        if(txt > 0){
            mCenterBtn.setVisibility(View.VISIBLE);
            mCenterTitle.setText(txt);
            mCenterTitle.setVisibility(View.VISIBLE);
        }else{
            mCenterBtn.setVisibility(View.GONE);
            mCenterTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Color resource id; a value of 0 or less is ignored.
     */
    public void setCenterTitleColor(int color){
        if(color > 0){
            mCenterTitle.setTextColor(getResources().getColor(color));
        }
    }

    /**
     * 顶部导航栏显示中间标题
     * @param txt
     */
    public void setCenterTitle(String txt)
    {
        if(txt != null && txt.length() > 0){
            mCenterBtn.setVisibility(View.VISIBLE);
            mCenterTitle.setText(txt);
            mCenterTitle.setVisibility(View.VISIBLE);
        }else{
            mCenterBtn.setVisibility(View.GONE);
            mCenterTitle.setVisibility(View.GONE);
        }
    }

    /**
     * 点击顶部左边按钮时调用该函数
     */
    public void onTopBarClickLeft()
    {

    }


    /**
     * 图片上传时选择相册，有个公共方法
     * @param ct
     */
    protected void showUploadAlbumIcon(final Context ct){
        // The four labels are resolved once here and the click handler matches the tapped row by
        // its text. The "phone photo" and album labels must therefore resolve the same way in both
        // places. The first and last options only close the dialog.
        DialogUtil.showOperateDialog(this, new String[]{getString(R.string.set_album_icon), getString(R.string.phone_photo), StringDeviceUitl.getStringByDevice(R.string.h100_album,-1), getString(R.string.cancel) }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog through the static DialogUtil.dialog field before acting on
                // the choice.
                DialogUtil.dialog.dismiss();
                // The tapped view is cast to TextView, so every dialog row has to be a TextView.
                String info = ((TextView) v).getText().toString();
                if (info.equals(getString(R.string.phone_photo))) {
                    Intent intent = new Intent(ct, HSImageSelectActivity.class);
                    // Both picker choices use request code 10002, so a subclass's onActivityResult
                    // tells them apart only by what comes back.
                    startActivityForResult(intent, 10002);
                } else if (info.equals(StringDeviceUitl.getStringByDevice(R.string.h100_album,-1))) {
                    Intent intent = new Intent(ct, HSImageCategoryActivity.class);
                    // The "from" extra with value 1 is passed to the category picker.
                    intent.putExtra("from", 1);
                    startActivityForResult(intent, 10002);
                }
            }
        });
    }

    /**
     * Hides the keyboard only when some view has focus, because the window token comes from that
     * view.
     */
    public void closeInput() {
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getApplicationContext()
                    .getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus()
                            .getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 点击顶部右边按钮时调用该函数
     */
    public void onTopBarClickRight()
    {

    }

    /**
     * Empty hook, called by the second right button's click listener.
     */
    public void onTopBarClickRightSecond() {

    }

    /**
     * 点击顶部中间按钮时调用该函数
     */
    public void onTopBarClickCenter()
    {

    }

}
