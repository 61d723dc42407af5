/*
 * Lets the user pick which free channels of a DVR to bind and submits them in one batch request.
 * onCreate keeps only channels with bind 0 and sets a quota of size minus bind_size, which the
 * item click listener spends and refunds as channels are toggled, while update refreshes the hint
 * and the button after each change. The button turns the selected channels into a JSON bind_list
 * through generateBindList and sends it with HSIPCUtil.batchRelateIPC. Message 120 on the handler
 * then opens the management screen or shows a failure toast.
 */
package com.jalvora.histor.ui.activities.ezipc;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.ezipc.DVRInfoListBean;
import com.jalvora.histor.bean.ezipc.IPCInfoListBean;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.ui.activities.h100.HSHDeviceGuideBaseActivity;
import com.jalvora.histor.ui.adapters.ezipc.SelectChannelAdapter;
import com.jalvora.histor.utils.HSIPCUtil;
import com.jalvora.histor.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择通道 -- DVR绑定
 */
public class HSDVRSelectChannelActivity extends HSHDeviceGuideBaseActivity {

    private TextView tvBindTag;
    private Button btn;
    private RecyclerView rv;
    private RelativeLayout rlLoad;
    private ImageView ivLoad;
    /**
     * Held so loadFinish can stop the same animation that loadStart started; null until the first
     * loadStart.
     */
    private AnimationDrawable animation;

    /**
     * Only the channels that were free (bind 0) when the screen opened; adapter positions index
     * this list.
     */
    private List<DVRInfoListBean.DvrChannelBean> channelList = new ArrayList<>();
    private int total;
    private int remaining;

    /**
     * The device chosen on the previous screen; its fields are copied into every bind entry.
     */
    private IPCInfoListBean.IPCListBean target;
    private DVRInfoListBean listBean;
    private SelectChannelAdapter adapter;

    @Override
    public void onTopBarClickRight() {
        Intent intent = new Intent(this, IPCDVRManagementActivity.class);
        // If a management screen is already in the back stack, the screens above it are cleared
        // instead of a new copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dvr_select_channel);
        setCenterTitle(getString(R.string.select_channel));
        // Both extras must be present, because listBean and its channel list are read right away
        // without a null check.
        target = (IPCInfoListBean.IPCListBean) getIntent().getSerializableExtra("device_data");
        listBean = (DVRInfoListBean) getIntent().getSerializableExtra("list_bean");
        for (DVRInfoListBean.DvrChannelBean dvrChannelBean : listBean.getDvr_channel()) {
            if (dvrChannelBean.getBind() == 0) {
                channelList.add(dvrChannelBean);
            }
        }
        // Total is the number of free slots at start and remaining is the number still left. For
        // example, size 8 with bind_size 3 gives 5 and 5.
        total = listBean.getSize() - listBean.getBind_size();
        remaining = listBean.getSize() - listBean.getBind_size();
        initView();

    }


    private void initView() {
        tvBindTag = (TextView) findViewById(R.id.tv_bind_tip);
        btn = (Button) findViewById(R.id.btn);
        rv = (RecyclerView) findViewById(R.id.rv);
        rlLoad = (RelativeLayout) findViewById(R.id.rl_load);
        ivLoad = (ImageView) findViewById(R.id.iv_load);
        update();
        adapter = new SelectChannelAdapter(R.layout.item_sel_channel, channelList);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Toggles one channel: deselecting always refunds a slot, and selecting is ignored
                // when remaining is 0, so remaining stays between 0 and total. For example with
                // total 2, picking A and B leaves 0, and a tap on C does nothing until A or B is
                // cleared.
                DVRInfoListBean.DvrChannelBean dvrChannelBean = channelList.get(position);
                if (dvrChannelBean.isSelect()) {
                    dvrChannelBean.setSelect(false);
                    remaining++;
                } else {
                    if (remaining == 0) {
                        return;
                    }
                    dvrChannelBean.setSelect(true);
                    remaining--;
                }
                // Redraws all items and then the hint and the button, since both depend on
                // remaining.
                adapter.notifyDataSetChanged();
                update();
            }
        });
        rv.setAdapter(adapter);
        rv.setLayoutManager(new GridLayoutManager(this, 2));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // loadStart disables the button first, so a second tap cannot submit the same list
                // again while the request runs.
                loadStart();
                String bindList = generateBindList();
                HSIPCUtil.batchRelateIPC(HSDVRSelectChannelActivity.this, bindList, "0", handler);
            }
        });
    }


    /**
     * At zero remaining the hint says the limit is reached; otherwise bind_dvr_tip is filled with
     * the current device name and the remaining count and parsed as HTML, so the resource may
     * carry markup.
     */
    private void update() {
        if (remaining == 0) {
            tvBindTag.setText(R.string.channel_num_limit);
        } else {
            String s = getString(R.string.bind_dvr_tip, getString(HSApplication.CURRENT_DEVICE), remaining);
            tvBindTag.setText(Html.fromHtml(s));
        }
        // Total equal to remaining means nothing is selected, so the button stays disabled until at
        // least one channel is picked.
        if (total == remaining) {//尚未选择任何通道
            btn.setEnabled(false);
        } else {
            btn.setEnabled(true);
        }
    }

    /**
     * Builds one JSON object per selected channel, each with the same device fields from target
     * plus that channel's number and this intent's username and passwd extras, with missing
     * strings sent as empty strings. With channels 1 and 3 selected the array holds two entries
     * that differ only in dev_channel. A JSONException skips only that channel's entry, because
     * array.put comes after every field.
     */
    private String generateBindList() {
        JSONArray array = new JSONArray();
        String username = getIntent().getStringExtra("username");
        String dvrPassword = getIntent().getStringExtra("passwd");

        for (int i = 0; i < channelList.size(); i++) {
            DVRInfoListBean.DvrChannelBean dvrChannelBean = channelList.get(i);
            if (dvrChannelBean.isSelect()) {
                JSONObject params = new JSONObject();

                try {
                    params.put("ip", TextUtils.isEmpty(target.getIp()) ? "" : target.getIp());
                    params.put("mac", TextUtils.isEmpty(target.getMac()) ? "" : target.getMac());
                    params.put("serial_number", TextUtils.isEmpty(target.getSn()) ? "" : target.getSn());
                    params.put("desc", TextUtils.isEmpty(target.getDev_desc()) ? "" : target.getDev_desc());
                    params.put("actived", target.getActived());
                    params.put("verification_code", "");
                    params.put("dev_type", 1);
                    params.put("onvif_uuid", TextUtils.isEmpty(target.getOnvif_uuid()) ? "" : target.getOnvif_uuid());
                    params.put("onvif_addr", TextUtils.isEmpty(target.getOnvif_addr()) ? "" : target.getOnvif_addr());
                    params.put("protocol", target.getProtocol());
                    params.put("dev_channel", dvrChannelBean.getChannel_no());
                    params.put("username", TextUtils.isEmpty(username) ? "" : username);
                    params.put("passwd", TextUtils.isEmpty(dvrPassword) ? "" : dvrPassword);
                    array.put(params);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        JSONObject o = new JSONObject();
        try {
            // The array goes in as a JSON array, so toString writes it unquoted with field values escaped.
            o.put("bind_list", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This gives {"bind_list":[{"ip":"x"}]}, so bind_list is a real JSON array.
        return o.toString();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        @TargetApi(17)
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Replies that arrive while the screen is finishing or destroyed are ignored;
            // otherwise the overlay is hidden before the result is handled.
            if (!isFinishing() && !isDestroyed()) {
                loadFinish();
                int what = msg.what;
                switch (what) {
                    case 120:
                        int code = msg.arg1;
                        // arg1 0 means the batch bind succeeded and leads to the management
                        // screen, closing this one; any other code keeps the selection so the user
                        // can retry after the toast.
                        if (code == 0) {
                            //添加成功
                            Intent intent = new Intent(HSDVRSelectChannelActivity.this, IPCDVRManagementActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            ToastUtil.showShortToast(R.string.operation_fail);
                        }
                        break;
                }
            }
        }
    };


    /**
     * Restarts the loading frames from the first one: the background is set again, and a running
     * animation is stopped before start.
     */
    public void loadStart() {
        btn.setEnabled(false);
        ivLoad.setBackgroundResource(R.drawable.loading);
        rlLoad.setVisibility(View.VISIBLE);
        // The cast requires R.drawable.loading to be an animation-list drawable.
        animation = (AnimationDrawable) ivLoad.getBackground();
        if (animation.isRunning()) {
            animation.stop();
        }
        animation.start();
    }

    public void loadFinish() {
        // Clearing the background removes the frames from the view; animation is null if loadStart
        // has never run.
        btn.setEnabled(true);
        ivLoad.setBackgroundResource(0);
        rlLoad.setVisibility(View.GONE);
        if (animation != null) {
            if (animation.isRunning()) {
                animation.stop();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pending replies are dropped once the screen stops, so a late result does not navigate
        // away from a hidden screen.
        handler.removeCallbacksAndMessages(null);
    }

}
