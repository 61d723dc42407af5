/*
 * Lists every account on the device and opens a page for each user. Each onResume, and each tap on
 * the reload text, sends a look_all_user request to the HTTPS save gateway. A non-empty answer
 * replaces the adapter data, while a failure hides the list and shows the reload tips. Tapping a
 * row stores that user's bean on HSApplication before opening the guest info page. The top-bar
 * right button opens the create-user page for a result, and a result code of 2 from any child page
 * triggers another load.
 */
package com.jalvora.histor.ui.activities.h100.permission;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.h100.AllUserBean;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttps;
import com.jalvora.histor.network.response.GsonResponseHandler;
import com.jalvora.histor.ui.adapters.h100.UserManageAdapter;
import com.jalvora.histor.ui.core.base.BaseActivity;
import com.jalvora.histor.ui.view.RecycleViewDivider;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HSH100UserManagerActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private String h100AccessToken;
    private String h100saveGateway;
    /**
     * Starts empty and is replaced by the server's list on each non-empty load; row taps index
     * into whichever list is current.
     */
    private List<AllUserBean.UserListBean> userList = new ArrayList<>();
    private UserManageAdapter manageAdapter;
    /**
     * The letter sets leave out o and O, and the digit set leaves out 0.
     */
    private static final String strAll = "abcdefghijklmnpqrstuvwxyzABCDEFGHIJKLMNPQRSTUVWXYZ123456789";
    private static final String strNum = "123456789";
    private static final String strSmall = "abcdefghijklmnpqrstuvwxyz";
    private static final String strBig = "ABCDEFGHIJKLMNPQRSTUVWXYZ";
    private static final int PDW_LENGTH = 8;
    private RelativeLayout mLoadDataTipsLayout;
    private TextView tvReload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_manage);
        initBaseActivity();
        setCenterTitle(getString(R.string.user_manage));//设置标题
        setLeftBtn(R.mipmap.back, 0);//设置左按钮图片
        setRightBtn(R.mipmap.t_add_mem, 0);
        initView();
    }

    private void initView() {
        mLoadDataTipsLayout = (RelativeLayout) findViewById(R.id.loadDataTipsLayout);
        tvReload = (TextView) findViewById(R.id.tvReload);
        // The reload tips start hidden and only appear after a failed load.
        mLoadDataTipsLayout.setVisibility(View.GONE);
        mLoadDataTipsLayout.setBackgroundColor(getResources().getColor(R.color.white));
        recyclerView = findViewById(R.id.recycle_view);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.VERTICAL, 30, getResources().getColor(R.color.gray_item_bg)));
        ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        tvReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getAllUserInfo();
            }
        });

        manageAdapter = new UserManageAdapter(this, userList);
        recyclerView.setAdapter(manageAdapter);
        manageAdapter.setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // getChildAdapterPosition maps the tapped row back to its index in userList, and
                // the bean is handed over through HSApplication rather than the intent.
                int position = recyclerView.getChildAdapterPosition(v);
                Intent intent = new Intent(HSH100UserManagerActivity.this, HSH100GuestInfoActivity.class);
                HSApplication.getInstance().setUserBean(userList.get(position));
                startActivity(intent);
            }
        });
    }

    private void getAllUserInfo() {
        //===============================获取所有用户信息===================================//
        h100AccessToken = ToolUtils.getH100Token();
        // This page uses the HTTPS gateway, and the token and gateway are read again on every
        // load.
        h100saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTPS);
        Map<String, String> params = new HashMap<>();
        if (h100saveGateway != null && h100saveGateway.length() > 0) {
            params.put("access_token", h100AccessToken);
            params.put("action", "look_all_user");
            HSH100OKHttps.getInstance().get(this, h100saveGateway + "/rest/1.1/login", params, new GsonResponseHandler<AllUserBean>() {
                @Override
                public void onSuccess(int statusCode, AllUserBean infoBean) {
                    KLog.e("userlist", infoBean.getUser_list().toString());
                    // An empty list changes nothing, so the previous rows and visibility stay as
                    // they were.
                    if (infoBean.getUser_list().size() > 0) {
                        mLoadDataTipsLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        // userList is pointed at the new list so that later taps index the same
                        // data the adapter shows.
                        userList = infoBean.getUser_list();
                        manageAdapter.refresh(userList);
                    }
                }

                @Override
                public void onFailure(int statusCode, String responseString) {
                    KLog.d("userlist", responseString);
                    // On failure the list is hidden and the tips layout offers the reload text.
                    mLoadDataTipsLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 友盟统计
        MobclickAgent.onResume(this);
        // Loading here means the list is fetched on first show and again each time a child page
        // returns.
        getAllUserInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        KLog.d("manager", "resultCode：" + resultCode);
        // Result code 2 forces a reload; every other result relies on the load already done in
        // onResume.
        if (resultCode == 2) {
            //重新执行获取所有用户信息
            getAllUserInfo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onTopBarClickLeft() {
        finish();
    }

    @Override
    public void onTopBarClickCenter() {

    }

    @Override
    public void onTopBarClickRight() {
        // Opens the create-user page with request code 1 and passes isCreateUser as true.
        Intent intent = new Intent(this, HSH100CreateUserActivity.class);
        intent.putExtra("isCreateUser", true);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onTopBarClickRightSecond() {

    }

}
