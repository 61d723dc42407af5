/*
 * Screen that hosts two share-list tabs in a ViewPager tied to a TabLayout: the full share list
 * and the list sorted by user. initView looks up the header views and registers clicks;
 * initFragments then builds the pager, restores the saved tab and adjusts the header icons for it.
 * The header shows edit and search on the first tab and the more button on the second, switched by
 * the page listener. Umeng page statistics are reported in onResume and onPause.
 */
package com.jalvora.histor.usershare;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jalvora.histor.R;
import com.jalvora.histor.ui.adapters.HSFragmentAdapter;
import com.jalvora.histor.ui.view.NoScrollViewPager;
import com.jalvora.histor.utils.AudioUtils;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class HSUserShareActivity extends Activity {

    private TabLayout tabLayout;
    private NoScrollViewPager viewPager;

    private HSFragmentAdapter mFragmentAdapter;
    private List<Fragment> mFragmentList = new ArrayList<>();
    /**
     * String resource ids for the tab titles, in the same order as mFragmentList: index 0 is the
     * first tab.
     */
    private ArrayList<Integer> titles = new ArrayList<>();
    private HSShareListAllFragment HSShareListAllFragment;
    private HSShareListSortByUserFragment HSShareListSortByUserFragment;
    private ImageView music;//播放界面
    private ImageView edit,search;
    private TextView back, finish, title, create, cancel, selectAll;
    private LinearLayout root;
    private RelativeLayout rlEditHeader, rlTitleHeader;
    private PopupWindow moreOperatePop;
    private int currentId, totalCount;
    private boolean isEdit = false;
    private ImageView more;

    public static  ArrayList<Integer> mDeiviceList;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_list);
        initView();
        initFragments();
        // With automatic activity tracking turned off, Umeng counts pages through onPageStart and
        // onPageEnd, which the fragments call.
        MobclickAgent.openActivityDurationTrack(false);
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
        // Titles are added here, before initFragments passes them to the adapter, so each tab has
        // its label.
        titles.add(R.string.img);
        titles.add(R.string.album);

        tabLayout = (TabLayout) findViewById(R.id.tab);
        viewPager = (NoScrollViewPager) findViewById(R.id.view_pager);

        root = (LinearLayout) findViewById(R.id.root);
        rlEditHeader = (RelativeLayout) findViewById(R.id.edit_header);
        rlTitleHeader = (RelativeLayout) findViewById(R.id.title_header);

        back = (TextView) findViewById(R.id.back);
        music = (ImageView) findViewById(R.id.music);//播放图片
        
        more = (ImageView)findViewById(R.id.more);
        // The starting icons match what onPageSelected sets for page 0.
        more.setVisibility(View.GONE);
        
        edit = (ImageView) findViewById(R.id.edit);
        edit.setVisibility(View.VISIBLE);
        
        search = (ImageView) findViewById(R.id.search);
        search.setVisibility(View.VISIBLE);

        finish = (TextView) findViewById(R.id.finish);
        title = (TextView) findViewById(R.id.title);
        create = (TextView) findViewById(R.id.create);
        cancel = (TextView) findViewById(R.id.cancel);
        selectAll = (TextView) findViewById(R.id.select_all);

        View popContent = getLayoutInflater().inflate(R.layout.layout_pop_category_more, null);
        moreOperatePop = new PopupWindow(popContent, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        View createLl = popContent.findViewById(R.id.ll_create);
        createLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreOperatePop.dismiss();
            }
        });
        // A non-null background together with outside touch lets a touch outside the popup close
        // it.
        moreOperatePop.setOutsideTouchable(true);
        moreOperatePop.setFocusable(true);
        moreOperatePop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        back.setOnClickListener(onClickListener);
        music.setOnClickListener(onClickListener);//播放界面侦听器
        more.setOnClickListener(onClickListener);
        edit.setOnClickListener(onClickListener);
        finish.setOnClickListener(onClickListener);
        create.setOnClickListener(onClickListener);
        cancel.setOnClickListener(onClickListener);
        search.setOnClickListener(onClickListener);
        selectAll.setOnClickListener(onClickListener);
    }

    private void initFragments() {
        HSShareListAllFragment = new HSShareListAllFragment();
        HSShareListSortByUserFragment = new HSShareListSortByUserFragment();
        mFragmentList.add(HSShareListAllFragment);
        mFragmentList.add(HSShareListSortByUserFragment);
        // Uses the platform android.app FragmentManager, matching the android.app.Fragment list.
        mFragmentAdapter = new HSFragmentAdapter(getFragmentManager(), mFragmentList, titles);

        viewPager.setAdapter(mFragmentAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // The tab to open is read from shared preferences under "album_activity_position", with 0
        // as default.
        int position = (int) SharedPreferencesUtil.getH100Param(this, "album_activity_position", 0);

        // The listener is added before setCurrentItem, so moving to a saved tab updates the
        // header. For example, a saved value of 1 leads to onPageSelected(1), which shows more and
        // hides edit and search. A value of 0 causes no page change, and the icons already match
        // page 0.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0){
                    more.setVisibility(View.GONE);
                    edit.setVisibility(View.VISIBLE);
                    search.setVisibility(View.VISIBLE);
                }else {
                    more.setVisibility(View.VISIBLE);
                    edit.setVisibility(View.GONE);
                    search.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        viewPager.setCurrentItem(position);
        // Sets the music icon according to whether background music is playing.
        isPlayingMusic();
    }
    private void isPlayingMusic(){
        AudioUtils.showBackgroundMusicIcon(HSUserShareActivity.this,music);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only back and music are handled here; clicks on the other registered views do
            // nothing in this listener.
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.music://播放界面
                    AudioUtils.goToPlayActivityIfAlreadyHaveService(HSUserShareActivity.this);
                    break;

            }
        }
    };

}
