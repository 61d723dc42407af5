/*
 * Lists the disks of the saved H100 gateway. Each resume calls getDiskList, which shows a loading
 * overlay and asks the gateway's config endpoint for the "disk_manage" action. It parses the JSON
 * with Gson and passes the list to HSHardDiskManagementAdapter. The adapter calls back through
 * LoadInterface (loadStart, loadFinish, restartLoad), so it can show the overlay or trigger a
 * reload. When the intent carries a "showDetail" disk type, loadFinish expands the first row of
 * that type once the list is shown, scrolling to it if needed.
 */
package com.jalvora.histor.ui.activities.h100;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.h100.HSHardDiskManagementBeanList;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.activities.HSOfflineDownloadActivity;
import com.jalvora.histor.ui.adapters.h100.HSHardDiskManagementAdapter;
import com.jalvora.histor.ui.core.base.BaseActivity;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 硬盘管理界面
 */
public class HSHardDiskManagementActivity extends BaseActivity implements HSHardDiskManagementAdapter.LoadInterface {

    private RecyclerView recyclerView;

    private HSHardDiskManagementAdapter adapter;
    /**
     * Holds the last parsed response across requests; if a later parse fails, the previous list
     * stays in place and is shown again.
     */
    private HSHardDiskManagementBeanList list;

    private RelativeLayout mLoadLayout;
    private ImageView mLoadImg;
    /**
     * Frame animation taken from the loading image's background; null until the first loadStart,
     * which loadFinish checks for.
     */
    private AnimationDrawable animation;

    /**
     * Disk type to expand after loading; the intent extra may set it to null, and it is reset to
     * "" once a row has been expanded so later reloads do not expand again.
     */
    private String showDetail = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hard_disk_management);
        initBaseActivity();
        setCenterTitle(getString(R.string.hard_disk_management));
        setLeftBtn(R.mipmap.back, 0);

        recyclerView = (RecyclerView) findViewById(R.id.rv_hs_householder_record);

        mLoadLayout = (RelativeLayout) findViewById(R.id.rl_load);
        mLoadImg = (ImageView) findViewById(R.id.iv_load_icon);

        showDetail = getIntent().getStringExtra("showDetail");

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        HSOfflineDownloadActivity.jumpToBtByClipboard(this);

        // Loading on resume rather than in onCreate refreshes the list each time the user returns
        // to this screen.
        getDiskList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void getDiskList() {
        // The overlay is shown first; if the gateway or token is empty, no request is sent and the
        // overlay is hidden again.
        loadStart();
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String token = ToolUtils.getH100Token();
        // Without a saved HTTP gateway or an H100 token, no request is sent.
        if (TextUtils.isEmpty(gateway) || TextUtils.isEmpty(token)) {
            loadFinish();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", token);
        params.put("action", "disk_manage");
        String url = gateway + "/rest/1.1/config";
        // The config endpoint is the gateway base address plus "/rest/1.1/config", with the token
        // and action passed in params.
        HSH100OKHttp.getInstance().get(null, url, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.e("wzy6 diskManageInfo: ", response.toString());
                // The response can arrive after the user left; a finishing activity skips all UI
                // work.
                if (isFinishing()) {
                    return;
                }
                // The class is not generic, so this token resolves to the plain
                // HSHardDiskManagementBeanList type.
                Type type = new TypeToken<HSHardDiskManagementBeanList>() {}.getType();
                try {
                    list = new Gson().fromJson(response.toString(), type);
                } catch (JsonSyntaxException e) {
                    KLog.e(e.toString());
                }
                // With no list or disk_list, the loading overlay is hidden and no data is shown.
                if (list != null && list.getDisk_list() != null) {
                    // The adapter, layout manager and item decoration are set up only on the first
                    // successful load, so repeat loads do not stack decorations.
                    if (adapter == null) {
                        adapter = new HSHardDiskManagementAdapter(HSHardDiskManagementActivity.this, list);
                        recyclerView.setAdapter(adapter);
                        recyclerView.setLayoutManager(new LinearLayoutManager(HSHardDiskManagementActivity.this));
                        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                            @Override
                            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                                super.onDraw(c, parent, state);
                            }
                            @Override
                            public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                                // Each row gets 28 px on the left and right, 30 px above and none
                                // below.
                                outRect.set(28,30,28,0);
                            }
                        });
                    } else {
                        adapter.setData(list);
                    }
                    // Runs after both a fresh adapter and setData, so the list always redraws with
                    // the new data.
                    adapter.notifyDataSetChanged();
                    loadFinish();
                } else {
                    loadFinish();
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                if (isFinishing()) {
                    return;
                }
                loadFinish();
                // A timeout is recognized only by the exception name appearing in the response
                // text; any other failure shows the generic error.
                if (responseString.contains("java.net.SocketTimeoutException")) {
                    ToastUtil.showShortToast(getString(R.string.network_timeout));
                } else {
                    ToastUtil.showShortToast(getString(R.string.get_info_error));
                }
            }
        });
    }

    @Override
    public void loadStart() {
        mLoadLayout.setVisibility(View.VISIBLE);
        // Clearing the foreground image lets the animated background show; it assumes the loading
        // drawable is an AnimationDrawable.
        mLoadImg.setImageResource(0);
        mLoadImg.setBackgroundResource(R.drawable.loading);
        animation = (AnimationDrawable) mLoadImg.getBackground();
        // AnimationDrawable.start does nothing while it is running, so it is stopped first to
        // restart from frame one on each load.
        if (animation.isRunning()) {
            animation.stop();
        }
        animation.start();
    }

    @Override
    public void loadFinish() {
        mLoadLayout.setVisibility(View.GONE);
        if (animation != null && animation.isRunning()) {
            animation.stop();
        }
        // Expansion is tried only when a disk type was requested and the adapter exists.
        if (TextUtils.isEmpty(showDetail) || recyclerView == null || adapter == null) {
            return ;
        }
        if (list == null || list.getDisk_list() == null || list.getDisk_list().size() <= 0) {
            return;
        }
        //展开与showDetail类型相同的硬盘详情
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < list.getDisk_list().size(); i++) {
                    if (showDetail.equals(list.getDisk_list().get(i).getDiskType())) {
                        // A null holder means that row is not laid out yet; the list scrolls to it
                        // and the same runnable is posted again to retry on a later frame.
                        HSHardDiskManagementAdapter.ItemViewHolder holder = (HSHardDiskManagementAdapter.ItemViewHolder)recyclerView.findViewHolderForAdapterPosition(i);
                        if (holder == null) {
                            if (!isFinishing()) {
                                recyclerView.scrollToPosition(i);
                                recyclerView.post(this);
                            }
                            return;
                        }
                        // Clearing showDetail here means later rows of the same type no longer
                        // match, so only the first one is expanded.
                        showDetail = "";
                        // Expanding shows the detail block and the expanded header and hides the
                        // collapsed one.
                        holder.llDetail.setVisibility(View.VISIBLE);
                        holder.rlAfterExpand.setVisibility(View.VISIBLE);
                        holder.rlBeforeExpand.setVisibility(View.GONE);
                    }
                }
            }
        }, 100);
    }

    @Override
    public void restartLoad() {
        getDiskList();
    }

    @Override
    public void onTopBarClickCenter() {

    }

    @Override
    public void onTopBarClickLeft() {
        finish();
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
    }
}
