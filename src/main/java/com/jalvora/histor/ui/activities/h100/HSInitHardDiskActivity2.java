/*
 * Runs one step of the device setup guide. It fetches the device's disk configuration from the
 * HTTP gateway and lists the disks in a non-scrolling RecyclerView. The response is parsed into a
 * bean list, reordered so "disk_a" entries come first, and padded with placeholder beans for a
 * missing "hda" or "hdb" slot before it reaches the adapter. The adapter calls back through
 * loadStart, loadFinish and restartLoad, so a loading overlay hides the Next button while a
 * request runs. A "disk normal" tip appears when every entry reports status "0", and Next opens
 * the backup guide and closes this screen.
 */
package com.jalvora.histor.ui.activities.h100;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.h100.HSH100DiskList;
import com.jalvora.histor.bean.h100.HSHardDiskManagementBeanList;
import com.jalvora.histor.login.HSBackupV3Activity;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.response.GsonResponseHandler;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.adapters.h100.HSH100GuideHardManageAdapter;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HSInitHardDiskActivity2 extends HSHDeviceGuideBaseActivity implements HSH100GuideHardManageAdapter.LoadInterface{

    /**
     * Set from the loading image's background in loadStart; loadFinish null-checks it because it
     * stays null until the first load starts.
     */
    private AnimationDrawable animation;
    private RelativeLayout mLoadLayout;
    private ImageView mLoadImg;
    private HSHardDiskManagementBeanList list;
    private RecyclerView recyclerView;
    private HSH100GuideHardManageAdapter adapter;
    /**
     * HTTP gateway read once in onCreate; only getDiskInformation uses it, while getDiskList reads
     * its own fresh copy.
     */
    private String saveGateway;
    private Button btnNext;
    private TextView tvTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity2_init_hard_disk);
        setCenterTitle(getString(R.string.hard_disk_management));
        saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        initView();
        getDiskList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        setBottomProgress(3);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initView() {
        recyclerView = findViewById(R.id.rv_disk);
        mLoadLayout = findViewById(R.id.rl_loading);
        mLoadImg = findViewById(R.id.iv_load_image);
        btnNext = findViewById(R.id.button);
        tvTip = findViewById(R.id.tip);
        btnNext.setOnClickListener(onClickListener);

    }


    /**
     * Hides Next so it can't be tapped mid-load, and clears the foreground image so the animated
     * background is visible; a running animation is stopped first so start() replays it from the
     * beginning.
     */
    @Override
    public void loadStart() {
        btnNext.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);
        mLoadImg.setImageResource(0);
        mLoadImg.setBackgroundResource(R.drawable.loading);
        animation = (AnimationDrawable) mLoadImg.getBackground();
        if (animation.isRunning()){
            animation.stop();
        }
        animation.start();
    }

    @Override
    public void loadFinish() {
        btnNext.setVisibility(View.VISIBLE);
        mLoadLayout.setVisibility(View.GONE);
        if (animation != null && animation.isRunning()) {
            animation.stop();
        }
    }

    /**
     * Called by the adapter to reload; because the adapter already exists by then, the response
     * goes through the setData branch of getDiskList.
     */
    @Override
    public void restartLoad() {
        getDiskList();
    }

    @Override
    public void onTopBarClickCenter() {

    }

    @Override
    public void onTopBarClickRightSecond() {

    }


    /**
     * The comparator looks only at its first argument: it returns -1 when that bean's type is
     * "disk_a" and 1 otherwise, and it never returns 0.
     */
    private void resortData(){
        Collections.sort(list.getDisk_list(), new Comparator<HSHardDiskManagementBeanList.HSHardDiskManagementBean>() {
            @Override
            public int compare(HSHardDiskManagementBeanList.HSHardDiskManagementBean hsHardDiskManagementBean, HSHardDiskManagementBeanList.HSHardDiskManagementBean t1) {
                if(hsHardDiskManagementBean.getDiskType().equals("disk_a")){
                    return -1;
                }else {
                    return 1;
                }
            }
        });
    }

    /**
     * Queries quota with action "get_space" and does nothing when no gateway is stored; success
     * only hides the overlay, and failure shows the no-hard-disk toast.
     */
    private void getDiskInformation() {
        if (saveGateway != null && saveGateway.length() > 0) {
            loadStart();

            Map<String, String> params = new HashMap<>();
            String access_token = ToolUtils.getH100Token();
            params.put("access_token", access_token);
            params.put("action", "get_space");
            HSH100OKHttp.getInstance().get(saveGateway + "/rest/1.0/quota", params, new GsonResponseHandler<HSH100DiskList>() {
                @Override
                public void onSuccess(int statusCode, HSH100DiskList object) {
                    // A finishing activity gets no view updates or toasts from a late response.
                    if (isFinishing()) {
                        return;
                    }
                    loadFinish();
                    object.getDisk_list();
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    if (isFinishing()) {
                        return;
                    }
                    loadFinish();
                    ToastUtil.showShortToast(R.string.no_hard_disk);
                }
            });


        }
    }

    /**
     * Loads the disk_manage config, then parses, sorts, pads, binds and updates the tip in that
     * order; every exit path calls loadFinish so the overlay never stays up.
     */
    private void getDiskList(){
        loadStart();
        String saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String access_token = ToolUtils.getH100Token();

        // With no stored gateway nothing is requested, and the current list and adapter stay as
        // they are.
        if (TextUtils.isEmpty(saveGateway)) {
            loadFinish();
            return ;
        }

        Map<String, String> params = new HashMap<>();
        params.put("access_token", access_token);
        params.put("action", "disk_manage");
        String url = saveGateway + "/rest/1.1/config";

        HSH100OKHttp.getInstance().get(null,url, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject object) {
                Log.e("wzy6 diskManageInfo: ", object.toString());
                // The org.json object is turned back into a string so Gson can map it onto the
                // bean list type captured by the TypeToken.
                Type type = new TypeToken<HSHardDiskManagementBeanList>() {}.getType();
                Gson gson = new Gson();
                list = gson.fromJson(object.toString(), type);
                if(list==null){
                    loadFinish();
                    ToastUtil.showShortToast(getString(R.string.get_info_error));
                    return;
                }
                // Sorting runs before padding, so the placeholders keep their fixed positions 0
                // and 1 instead of being moved by the comparator.
                resortData();
                generateList();
                // The adapter, layout manager and decoration are set up only on the first
                // response; later reloads just swap the data, because adding the decoration again
                // would stack its offsets on each item.
                if(adapter==null) {

                    adapter = new HSH100GuideHardManageAdapter(HSInitHardDiskActivity2.this, list);


                    recyclerView.setAdapter(adapter);

                    recyclerView.setLayoutManager( new LinearLayoutManager(HSInitHardDiskActivity2.this) {
                        @Override
                        public boolean canScrollVertically() {
                            return false;
                        }
                    });
                    recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                        @Override
                        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                            super.onDraw(c, parent, state);
                        }


                        @Override
                        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                            // Raw pixel offsets for every item: 16 on the left and right, 32 on
                            // top, 0 at the bottom.
                            outRect.set(16, 32, 16, 0);
                        }
                    });

                }else {
                    adapter.setData(list);
                }
                adapter.notifyDataSetChanged();
                // When any entry has a status other than "0", the tip is left as it was.
                if (isDiskValid(list )){
                    tvTip.setVisibility(View.VISIBLE);
                    tvTip.setText(getString(R.string.disk_normal));
                }
                loadFinish();

            }


            @Override
            public void onFailure(int statusCode, String error_msg) {
                loadFinish();
                ToastUtil.showShortToast(getString(R.string.get_info_error));
            }
        });

    }

    // Fills in empty placeholder entries for the "hda" and "hdb" slots when they are missing
    private void generateList(){
        boolean findA = false;
        boolean findB = false;
        // Entries are matched by disk name, not by the diskType used for sorting.
        for (HSHardDiskManagementBeanList.HSHardDiskManagementBean bean : list.getDisk_list()) {
            if(bean.getDiskName().equals("hda")){
                findA = true;
            }
            if(bean.getDiskName().equals("hdb")){
                findB = true;
            }
        }
        if(findA==false){
            HSHardDiskManagementBeanList.HSHardDiskManagementBean hsHardDiskManagementBean = new HSHardDiskManagementBeanList.HSHardDiskManagementBean();
            hsHardDiskManagementBean.setDiskName(null);
            // Index 0 then index 1 covers every case: [hdb] becomes [placeholder, hdb], [hda]
            // becomes [hda, placeholder], and [] becomes [placeholder, placeholder], because the
            // first insert makes index 1 valid.
            list.getDisk_list().add(0, hsHardDiskManagementBean);
        }

        if(findB==false){
            HSHardDiskManagementBeanList.HSHardDiskManagementBean hsHardDiskManagementBean = new HSHardDiskManagementBeanList.HSHardDiskManagementBean();
            hsHardDiskManagementBean.setDiskName(null);
            list.getDisk_list().add(1, hsHardDiskManagementBean);
        }

    }


    /**
     * Returns true only when every entry's status equals "0", so an empty list counts as valid.
     */
    private boolean isDiskValid(HSHardDiskManagementBeanList diskManagementBeanList){
        for (HSHardDiskManagementBeanList.HSHardDiskManagementBean list : diskManagementBeanList.getDisk_list()){
            if (!list.getDiskStatus().equals("0")){
                return false;
            }
        }
        return true;
    }




    private void gotoNextPage(){
        Intent intent = new Intent(HSInitHardDiskActivity2.this, HSBackupV3Activity.class);
        // The BACKUP guide state goes under the "type" extra, and finish() keeps this step out of
        // the back stack.
        intent.putExtra("type", HSBackupV3Activity.GuideState.BACKUP);
        startActivity(intent);
        finish();

    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.button:
                    gotoNextPage();
                    break;
            }
        }
    };

}
