/*
 * Shows two QR code fragments in a swipeable ViewPager, with a row of dots that marks the current
 * page. onCreate calls the setup steps in an order they depend on: the views are found before the
 * pager is configured, and the adapter is created over an empty list before initData adds the
 * fragments and notifies it. Page changes come back through onPageSelected, which updates the
 * dots. Leaving through the back key or the left top-bar button returns RESULT_OK with the stored
 * share flag.
 */
package com.jalvora.histor.ui.activities.h100;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.jalvora.histor.R;
import com.jalvora.histor.ui.adapters.HSFragmentAdapter;
import com.jalvora.histor.ui.core.base.BaseActivity;
import com.jalvora.histor.ui.fragments.qrcode.HSAppQrCodeFragment;
import com.jalvora.histor.ui.fragments.qrcode.HSH100QrCodeFragment;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class HSH100QrCodeActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private ViewPager mViewPager;

    private HSH100QrCodeFragment h100QrCodeFragment;
    private HSAppQrCodeFragment appQrCodeFragment;
    /**
     * The adapter holds this same list, so initData adds the fragments to it and then only has to
     * notify the adapter.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();
    private HSFragmentAdapter mFragmentAdapter;
    private ImageView[] tips;
    private ViewGroup group;
    /**
     * The page shown first. initViewPager jumps to it without animation.
     */
    private int currentIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        initBaseActivity();
        setCenterTitle(getString(R.string.share_device));
        initView();
        initViewPager();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        group = (ViewGroup) findViewById(R.id.viewGroup);
    }
    private void initData(){
        h100QrCodeFragment = new HSH100QrCodeFragment();
        mFragmentList.add(h100QrCodeFragment);
        appQrCodeFragment = new HSAppQrCodeFragment();
        mFragmentList.add(appQrCodeFragment);
        // The adapter was built in initViewPager while this list was still empty, so it sees the
        // two fragments only after this notify.
        mFragmentAdapter.notifyDataSetChanged();
        // The dots come after the fragments because one dot is made per list entry. With two
        // fragments, dot 0 starts highlighted and dot 1 does not.
        initDot(0);
    }
    private void initViewPager() {
        mFragmentAdapter = new HSFragmentAdapter(getFragmentManager(), mFragmentList);
        mViewPager.setAdapter(mFragmentAdapter);
        //绑定回调
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setCurrentItem(currentIndex, false);
        // Leaves a 50-pixel gap between adjacent pages while swiping.
        mViewPager.setPageMargin(50);
    }
    private void initDot(int index){
        if (this.group != null) {
            this.group.removeAllViews();
        }
        // Rebuilt from scratch on each call, after the old dots are removed from the group, so the
        // dot count always matches the current fragment count.
        tips = new ImageView[mFragmentList.size()];
        for (int i = 0; i < tips.length; i++) {
            ImageView mImageView = new ImageView(this);
            mImageView.setLayoutParams(new ViewGroup.LayoutParams(10,10));
            tips[i] = mImageView;
            if (i == index) {
                //引导点为选中状态
                tips[i].setBackgroundResource(R.mipmap.dot_hl);
            } else {
                //引导点为不选中状态
                tips[i].setBackgroundResource(R.mipmap.dot);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Each dot gets 10 pixels of margin on both sides, which puts 20 pixels between
            // neighbouring dots.
            layoutParams.leftMargin = 10;
            layoutParams.rightMargin = 10;
            layoutParams.gravity = Gravity.CENTER;
            group.addView(mImageView,layoutParams);
        }
    }
    private void setImageBackground(int selectItems) {
        // Updates the dots in place without rebuilding them, so it depends on initDot having
        // already filled tips.
        for (int i = 0; i < tips.length; i++) {
            //当前选中页对应的引导点为选中状态
            if (i == selectItems) {
                tips[i].setBackgroundResource(R.mipmap.dot_hl);
            } else {
                //否则为不选中
                tips[i].setBackgroundResource(R.mipmap.dot);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The modulo keeps the index inside the dot array. With two fragments, position 1
        // highlights dot 1 and position 0 highlights dot 0.
        setImageBackground(position%mFragmentList.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onTopBarClickLeft() {
        Intent intent = new Intent();
        // The caller gets the share flag as last saved in preferences, or false if it was never
        // saved.
        intent.putExtra("isShareChecked", (boolean) SharedPreferencesUtil.getParam(HSH100QrCodeActivity.this, "isShareChecked", false));
        setResult(RESULT_OK,intent);
        finish();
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
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("isShareChecked", (boolean) SharedPreferencesUtil.getParam(HSH100QrCodeActivity.this, "isShareChecked", false));
        setResult(RESULT_OK,intent);
        // The result is set before super.onBackPressed, which finishes the activity and delivers
        // it.
        super.onBackPressed();
    }
}
