/*
 * Shows the discovered devices passed in the "device_data" extra as swipeable pages and keeps a
 * details panel, a dot row and a counter in step with the selected page. On Next it asks
 * HSIPCUtil.getDVRInfo about the current device, and the reply comes back to the handler as
 * message 126: arg1 0 carries a DVRInfoListBean that is checked for free channels, and any other
 * arg1 opens the login screen. currentPosition is the index that the page listener writes and that
 * the click listener, the handler and the navigation helpers read. initData must run before
 * initView, because initView builds one page per InfoList entry.
 */
package com.jalvora.histor.ui.activities.ezipc;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.ezipc.DVRInfoListBean;
import com.jalvora.histor.bean.ezipc.IPCInfoListBean;
import com.jalvora.histor.ui.activities.h100.HSHDeviceGuideBaseActivity;
import com.jalvora.histor.ui.adapters.HSFragmentAdapter;
import com.jalvora.histor.utils.HSIPCUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * DVR查找与选择
 */
public class HSDVRSearchChoiceActivity extends HSHDeviceGuideBaseActivity {

    private ViewPager mViewPager;
    private List<Fragment> mFragmentList = new ArrayList<>();


    private HSFragmentAdapter mFragmentAdapter;

    private Button btnNext;

    private ViewGroup group;
    private ImageView[] tips;

    /**
     * Static, so the list outlives this activity instance; initData replaces it only when the
     * intent carries device_data, otherwise the previous list stays.
     */
    private static List<IPCInfoListBean.IPCListBean> InfoList = new ArrayList<>();
    private RelativeLayout mLoadLayout;
    private ImageView mLoadImg;
    /**
     * True while the loading overlay is shown, between loadStart and loadFinish.
     */
    private Boolean load = false;
    private LinearLayout llParent;
    private TextView tvModel, tvSerial, tvIp, tvStatus, tv_protocol, ipc_num, tv_num;
    /**
     * Index of the page now shown in the pager and into InfoList; starts at 0 and is updated by
     * onPageSelected.
     */
    private int currentPosition;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dvr_search_choice);
        setCenterTitle(getString(R.string.bind_dvr));
        initData();
        initView();
    }

    private void initData() {
        Intent intent = getIntent();
        // The null check keeps the static list from being overwritten with null; the cast is
        // unchecked and relies on the sender putting a List of IPCListBean.
        if (intent != null && intent.getSerializableExtra("device_data") != null) {
            InfoList = (List<IPCInfoListBean.IPCListBean>) intent.getSerializableExtra("device_data");
        }
    }

    /**
     * Receives the device-info reply that HSIPCUtil.getDVRInfo posts, and turns it into navigation
     * for the device at currentPosition.
     */
    @SuppressLint("HandlerLeak")

    private Handler handler = new Handler() {

        @Override
        @TargetApi(17)
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Replies that arrive while the activity is finishing or destroyed are ignored, so no
            // screen is started from a dead activity; for any handled message the overlay is
            // hidden first.
            if (!isFinishing() && !isDestroyed()) {
                loadFinish();
                switch (msg.what) {
                    case 126:
                        // arg1 0 means the info call succeeded and obj holds the DVR's channels;
                        // any other value sends the user to log in to the device, passing only its
                        // bean, and this screen stays open underneath.
                        if (msg.arg1 == 0) {
                            gotoSelectChannel((DVRInfoListBean) msg.obj);

                        } else {
                            Intent intent = new Intent(HSDVRSearchChoiceActivity.this, HSDVRLoginActivity.class);
                            IPCInfoListBean.IPCListBean bean = InfoList.get(currentPosition);
                            intent.putExtra("device_data", bean);
                            startActivity(intent);
                        }

                        break;
                }
            }
        }
    };


    /**
     * Routes on channel availability: a null channel list, or one where every channel has a
     * nonzero bind, leads to the no-channel screen; otherwise the select-channel screen gets both
     * the device and the full DVRInfoListBean. For example binds [1, 0, 1] hit the 0 at index 1,
     * stop the loop and open selection. Both paths finish this activity.
     */
    private void gotoSelectChannel(DVRInfoListBean listBean) {
        List<DVRInfoListBean.DvrChannelBean> channels = listBean.getDvr_channel();
        if (channels == null) {
            gotoNoChannel();
        } else {
            // Starts true and is cleared at the first free channel, so an empty channel list also
            // counts as no channel.
            boolean noChannel = true;
            for (DVRInfoListBean.DvrChannelBean channel : channels) {
                if (channel.getBind() == 0) {
                    noChannel = false;
                    break;
                }
            }
            if (noChannel) {
                gotoNoChannel();
            } else {
                Intent intent = new Intent(HSDVRSearchChoiceActivity.this, HSDVRSelectChannelActivity.class);
                IPCInfoListBean.IPCListBean bean = InfoList.get(currentPosition);
                intent.putExtra("device_data", bean);
                intent.putExtra("list_bean", listBean);
                startActivity(intent);
                finish();
            }

        }

    }

    private void gotoNoChannel() {
        Intent intent = new Intent(HSDVRSearchChoiceActivity.this, HSDVRNoChannelActivity.class);
        IPCInfoListBean.IPCListBean bean = InfoList.get(currentPosition);
        intent.putExtra("device_data", bean);
        startActivity(intent);
        finish();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_next) {
                // loadStart right after the request disables Next, so a second tap cannot send a
                // duplicate request until the handler calls loadFinish.
                HSIPCUtil.getDVRInfo(HSDVRSearchChoiceActivity.this, handler, InfoList.get(currentPosition));
                loadStart("");
            }

        }
    };

    /**
     * Marks the dot at position blue and every other dot grey; position is expected to be below
     * tips.length.
     */
    private void setImageBackground(int position) {
        for (int i = 0; i < tips.length; i++) {
            if (i == position) {//设置当前viewpager的位置
                tips[i].setImageResource(R.drawable.bg_circle_blue);
            } else {
                tips[i].setImageResource(R.drawable.bg_circle_grey);
            }
        }
    }


    /**
     * Rebuilds the indicator with one 14 by 14 pixel dot per fragment, clearing old dots first so
     * repeated calls do not stack them. Sizes and margins are raw pixels, not dp, and group must
     * already be set by initView.
     */
    private void initDot(int currentPosition) {
        if (group != null) {
            group.removeAllViews();
        }

        tips = new ImageView[mFragmentList.size()];

        for (int i = 0; i < tips.length; i++) {
            ImageView imageView = new ImageView(this);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(14, 14);
            imageView.setLayoutParams(lp);
            tips[i] = imageView;
            if (i == currentPosition) {
                tips[i].setImageResource(R.drawable.bg_circle_blue);
            } else {
                tips[i].setImageResource(R.drawable.bg_circle_grey);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = 16;
            layoutParams.rightMargin = 16;
            layoutParams.gravity = Gravity.CENTER;
            group.addView(imageView, layoutParams);
        }
    }


    private void initView() {

        mLoadLayout = findViewById(R.id.content_layout_load);
        mLoadImg = findViewById(R.id.layout_img_load);

        mViewPager =findViewById(R.id.home_viewpager);
        group =findViewById(R.id.viewGroup);

        tvModel = findViewById(R.id.tv_model);
        tvSerial = findViewById(R.id.tv_serial);
        tvIp = findViewById(R.id.tv_ip);
        tvStatus = findViewById(R.id.tv_status);
        ipc_num = findViewById(R.id.ipc_num);
        tv_num = findViewById(R.id.tv_num);
        tv_protocol = findViewById(R.id.tv_protocol);
        llParent = findViewById(R.id.parent);
        // One HSDVRSadpInfoFragment per device, each given its bean under the "bean" key, so page
        // i shows InfoList entry i.
        for (int i = 0; i < InfoList.size(); i++) {
            HSDVRSadpInfoFragment fragment = new HSDVRSadpInfoFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("bean", InfoList.get(i));
            fragment.setArguments(bundle);
            mFragmentList.add(fragment);
        }

        btnNext = findViewById(R.id.btn_next);
        btnNext.setVisibility(View.VISIBLE);
        btnNext.setOnClickListener(clickListener);
        // The pager and dots are built before the first bind so index 0 matches the first page;
        // InfoList must hold at least one device, since get(currentPosition) is called without a
        // size check.
        initViewPager();
        initDot(0);
        IPCInfoListBean.IPCListBean bean = InfoList.get(currentPosition);
        bindDeviceInfo(currentPosition, bean);
        // bindDeviceInfo above already filled ipc_num; for a single device it is blanked, the
        // counter is hidden and Next enabled, otherwise the label is set to 1 again.
        if (InfoList.size() == 1) {
            ipc_num.setText("");
            tv_num.setVisibility(View.GONE);
            btnNext.setEnabled(true);
        } else {
            ipc_num.setText(String.format(getString(R.string.dvr_num_format), "1"));
        }

        // For example the third of five devices shows "3 / 5".
        tv_num.setText((currentPosition + 1) + " / " + InfoList.size());
        //父布局的触摸事件交给ViewPager，使其在父布局上也能左右滑动
        llParent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mViewPager.onTouchEvent(event);
            }
        });
    }

    private void initViewPager() {
        mFragmentAdapter = new HSFragmentAdapter(getFragmentManager(), mFragmentList, null);
        mViewPager.setAdapter(mFragmentAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The modulo keeps the index inside InfoList even if the adapter reports more
                // pages than devices; with 3 devices, position 4 maps to 1.
                int positon = position % InfoList.size();
                currentPosition = positon;
                setImageBackground(positon);
                IPCInfoListBean.IPCListBean bean = InfoList.get(positon);
                bindDeviceInfo(positon, bean);
                tv_num.setText((currentPosition + 1) + " / " + InfoList.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Keeps two pages on each side alive so nearby fragments are not rebuilt while swiping.
        mViewPager.setOffscreenPageLimit(2);
    }

    /**
     * Fills the shared detail panel from one bean: actived 0 gets the un_activated label and
     * colour, any other value the activated one; protocol 1 shows onvif_protocol and every other
     * value hik_protocol. The position is shown 1-based, so position 0 formats "1" into
     * dvr_num_format.
     */
    private void bindDeviceInfo(int position, IPCInfoListBean.IPCListBean bean) {
        tvModel.setText(bean.getDev_desc());
        tvSerial.setText(bean.getSn());
        tvIp.setText(bean.getIp());
        if (bean.getActived() == 0) {
            tvStatus.setText(getString(R.string.un_activated));
            tvStatus.setTextColor(getResources().getColor(R.color.Cffa20f));
        } else {
            tvStatus.setText(getString(R.string.activated));
            tvStatus.setTextColor(getResources().getColor(R.color.bule_51a3ff));
        }
        ipc_num.setText(String.format(getString(R.string.dvr_num_format), ((position+1 ) + "")));
        if (bean.getProtocol() == 1) {
            tv_protocol.setText(R.string.onvif_protocol);
        } else {
            tv_protocol.setText(R.string.hik_protocol);
        }
    }

    /**
     * Shows the overlay with the loading image played as a GIF through Glide, and disables Next
     * until loadFinish enables it again.
     */
    private void loadStart(String content) {
        load = true;
        mLoadLayout.setVisibility(View.VISIBLE);
        btnNext.setEnabled(false);
        Glide.with(HSDVRSearchChoiceActivity.this).load(R.mipmap.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mLoadImg);
    }

    private void loadFinish() {
        load = false;
        mLoadLayout.setVisibility(View.GONE);
        btnNext.setEnabled(true);
    }

    @Override
    public void onTopBarClickRight() {
        // Jumps to the device list management screen and closes this step of the guide.
        HSIPCUtil.goToDeviceListManageActivity(HSDVRSearchChoiceActivity.this);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(HSDVRSearchChoiceActivity.this);
        // Resets the guide's bottom progress to 0 each time this screen becomes visible.
        setBottomProgress(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(HSDVRSearchChoiceActivity.this);
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Drops any pending reply, so the handler does not act after the screen has left the
        // foreground.
        handler.removeCallbacksAndMessages(null);
    }

}
