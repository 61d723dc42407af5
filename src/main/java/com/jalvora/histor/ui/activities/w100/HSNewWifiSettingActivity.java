/*
 * Shows the Wi-Fi networks that a gateway device reports, and lets the user connect to them,
 * forget saved ones and hide the section with a switch. onCreate reads the access token and
 * gateway addresses from shared preferences and registers a broadcast receiver. It then wires the
 * views and starts a fetch that splits the gateway's answer into surrounding and saved networks
 * and moves the connected one into the header text. Open or already-saved networks are connected
 * directly; others go to a password screen whose result triggers a reload. A long press on a saved
 * row reveals a forget label that leads to a confirm dialog and a forget request. loadStart and
 * loadFinish share one loading overlay across all of these requests.
 */
package com.jalvora.histor.ui.activities.w100;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.google.gson.Gson;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.w100.HSNewWifiData;
import com.jalvora.histor.bean.w100.HSWifiData;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.response.GsonResponseHandler;
import com.jalvora.histor.network.response.HSW100OKHttps;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.activities.MainActivity;
import com.jalvora.histor.ui.adapters.NewWifiListAdapter;
import com.jalvora.histor.ui.view.CustomDialog;
import com.jalvora.histor.utils.HSW100Util;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新界面wifi 设置
 *
 */
public class HSNewWifiSettingActivity extends HSWDeviceSettingBaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,NewWifiListAdapter.ForgetClickListener {
    /**
     * Request code for the password screen; onActivityResult only reloads for results carrying
     * this code.
     */
    private static final int REQUEST_CODE = 111;
    private ListView mWifiList,mSavedWifiList;
    private NewWifiListAdapter mWifiListAdapter,mSavedWifiListAdapter;
    /**
     * mCurrentLongClickView is the saved-list row most recently long-pressed. ForgetOnClick's
     * cancel button and onKeyDown read it to restore that row's icons, and a confirmed forget sets
     * it back to null.
     */
    private View mConnectLayout,mCurrentLongClickView;
    private TextView mConnectedWifiSsid,mLoadText;
    /**
     * saveGateway is the base address for the connect and forget POSTs, while the list fetch reads
     * a separate "saveGatewayHttps" preference each time it runs.
     */
    private String currentWifiSsid,saveGateway,w100AccessToken;
    /**
     * Surrounding networks from the last successful fetch, with the connected entry removed; its
     * indexes match mWifiList positions because the adapter is built over this same list.
     */
    private List<HSNewWifiData.ListBean> list = new ArrayList<>();
    /**
     * Saved networks from the last fetch; the saved-list click, long-press, forget and key
     * handlers all index into it by row position.
     */
    private List<HSNewWifiData.ListBean> savedWifiList = new ArrayList<>();
    private ImageView mRightArrow;
    private Switch mSwitchWifi;
    private LinearLayout mW100Wifi;
    private boolean isW100WifiSwitchOpen;
    private RelativeLayout mLoadLayout,rlSwitchWifi;
    /**
     * Set to true by loadStart and to false by loadFinish.
     */
    private Boolean load = false;
    private ImageView mLoadImg,mScan;
    /**
     * Assigned in loadStart from the loading image's background; loadFinish stops it if it is
     * running.
     */
    private AnimationDrawable animaition;
    /**
     * Row position of the last long press, which onKeyDown uses to decide whether that row is the
     * connected network.
     */
    private int mCurrentPosition;
    private HSNewWifiSettingActivity.HSEventNoticeReceiver mEventNoticeReceiver;
    /**
     * Guard that lets the receiver send the user to MainActivity at most once.
     */
    private boolean isFirst = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.w100_wifi_setting));
        // Both preferences default to an empty string; connectWifi and forgetWifi return without a
        // request when saveGateway is empty.
        w100AccessToken = (String) SharedPreferencesUtil.getParam(this,"w100AccessToken","");
        saveGateway = (String) SharedPreferencesUtil.getParam(this,"saveGateway","");
        currentWifiSsid = getIntent().getStringExtra("currentWifiSsid");
        // 注册通知广播监听
        mEventNoticeReceiver = new HSEventNoticeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.histor.eventNoticeConnection.longConnectionBuild");
        // The receiver is registered on the application context, so onDestroy must unregister it
        // on that same context.
        HSApplication.mContext.registerReceiver(mEventNoticeReceiver, filter);
        // initView has to run before loadData, because loadStart uses the overlay views that
        // initView looks up.
        initView();
        loadData();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_wnew_wifi_setting;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page tracking; it is paired with the MobclickAgent.onPause call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Looks up every view used later and attaches the click, long-press and switch listeners; it
     * has to finish before any load or click handler runs.
     */
    private void initView(){
        mConnectLayout = findViewById(R.id.connect_layout);
        mSavedWifiList = (ListView) findViewById(R.id.saved_wifi_list);
        mConnectedWifiSsid = (TextView) findViewById(R.id.connected_wifi_ssid);
        mWifiList = (ListView) findViewById(R.id.wifi_list);
        mW100Wifi = (LinearLayout) findViewById(R.id.ll_w100_wifi);
        mLoadImg = (ImageView)findViewById(R.id.load_img);
        mLoadLayout = (RelativeLayout)findViewById(R.id.load_layout);
        mLoadText = (TextView)findViewById(R.id.load_text);
        rlSwitchWifi = (RelativeLayout)findViewById(R.id.rl_switch_wifi);
        mScan = (ImageView)findViewById(R.id.scan);
        mScan.setOnClickListener(this);
        mSwitchWifi = (Switch)findViewById(R.id.switch_wifi);
        mConnectLayout.setOnClickListener(this);
        mWifiList.setOnItemClickListener(this);
        mSavedWifiList.setOnItemClickListener(saveOnItemClickListener);
        // The header row starts hidden, and a successful fetch also sets it to GONE.
        mConnectLayout.setVisibility(View.GONE);

        // Long press turns a saved row into forget mode by showing the forget label and hiding its
        // icons. Returning true consumes the event, so the row's normal click does not also fire.
        mSavedWifiList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                mCurrentLongClickView = view;
                mCurrentPosition = position;
                view.findViewById(R.id.tv_forget_wifi).setVisibility(View.VISIBLE);
                view.findViewById(R.id.imgCurrentWifi).setVisibility(View.GONE);
                view.findViewById(R.id.imgWifiSigal).setVisibility(View.GONE);
                view.findViewById(R.id.imgWifiLock).setVisibility(View.GONE);
                return true;
            }
        });

//        加载 开关
        mSwitchWifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The switch state is persisted with setH100Param; each time it turns on,
                // showWifiItem also starts a fresh list fetch.
                if (b) {
                    SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "IsW100WifiSwitchOpen", true);
                    isW100WifiSwitchOpen = true;
                    showWifiItem(true);
                }else{
                    isW100WifiSwitchOpen = false;
                    showWifiItem(false);
                    SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "IsW100WifiSwitchOpen", false);
                }
            }
        });
    }

    /**
     * Shows the overlay with the loading text and then starts the fetch; the overlay is hidden by
     * the fetch's callbacks.
     */
    private void loadData() {
        loadStart(getString(R.string.loading));
        loadSavedAndSurrdingWifiList();
    }

    /**
     * Hiding only changes visibility, while showing also reloads the lists before making the
     * section visible.
     */
    private void showWifiItem(boolean isSwitchOpen){
        if(!isSwitchOpen){
            mW100Wifi.setVisibility(View.GONE);
        }else{
            loadData();
            mW100Wifi.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Fetches both lists in one GET. When the "saveGatewayHttps" preference is empty, it returns
     * without sending anything.
     */
    private void loadSavedAndSurrdingWifiList() {
        String saveGatewayHttps = (String) SharedPreferencesUtil.getParam(this, "saveGatewayHttps", "");
        if (saveGatewayHttps == null || saveGatewayHttps.length() <= 0) {
            return;
        }

        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("access_token", w100AccessToken);
        queryParams.put("action", "get_wifi_list_v2");
        // The GET goes to /rest/1.0/config with the token and the action get_wifi_list_v2 as query
        // parameters, and the body is parsed into HSNewWifiData by the Gson handler.
        HSW100OKHttps.getInstance().get(saveGatewayHttps + "/rest/1.0/config", queryParams, new GsonResponseHandler<HSNewWifiData>() {
            @Override
            public void onSuccess(int statusCode, HSNewWifiData response) {
                loadFinish();
                // A missing list becomes an empty one, so both adapters are always rebuilt and
                // stale rows never remain.
                list = response.getList() != null ? response.getList() : new ArrayList<HSNewWifiData.ListBean>();
                savedWifiList = response.getListSaved() != null ? response.getListSaved() : new ArrayList<HSNewWifiData.ListBean>();

                if (list != null && list.size() > 0){
                    // Finds the first entry whose mac equals its mac_connected value, stores that
                    // mac under "connectedWifiMac", shows its SSID and drops it from the
                    // surrounding list. break is needed because remove shifts the later indexes.
                    // For example, with A, B, C and B connected, the list becomes A, C and the
                    // header shows B.
                    for (int i = 0; i < list.size(); i++) {
                        String mac_current = list.get(i).getMac();
                        if (mac_current.equals(list.get(i).getMac_connected())){ // 记录当前已连接的wifi地址，并从周边列表中移除
                            SharedPreferencesUtil.setParam(HSNewWifiSettingActivity.this,"connectedWifiMac",mac_current);
                            mConnectLayout.setVisibility(View.GONE);
                            mConnectedWifiSsid.setText(list.get(i).getSsid());
                            list.remove(i);
                            break;
                        }
                    }
                }
                // When a list comes back null or empty, the ListView gets an empty adapter.
                if (list != null) {
                    mWifiListAdapter = new NewWifiListAdapter(HSNewWifiSettingActivity.this, list);
                    mWifiList.setAdapter(mWifiListAdapter);
                }

                if (savedWifiList != null){
                    mSavedWifiListAdapter = new NewWifiListAdapter(HSNewWifiSettingActivity.this,savedWifiList);
                    mSavedWifiList.setAdapter(mSavedWifiListAdapter);
                }
                // Each ListView is set to the full height of its rows, so every row is laid out at
                // once rather than scrolled inside the ListView.
                setListViewHeightBasedOnChildren(mSavedWifiList);
                setListViewHeightBasedOnChildren(mWifiList);
            }

            @Override
            public void onFailure(int statusCode, String responseBody) {
                loadFinish();
                // Failure handling is passed to HSW100Util together with the HTTP status and the
                // body.
                HSW100Util.responseFailureProc(HSApplication.getInstance(),statusCode,responseBody);
            }
        });
    }

    //--------------------------------------start------waiting----------------------------------------//
    private void loadStart(String text){
        // Clearing the image source lets the animated background show through. Stopping a running
        // animation before start restarts it from its first frame.
        load = true;
        mLoadLayout.setVisibility(View.VISIBLE);
        mLoadImg.setImageResource(0);
        mLoadImg.setBackgroundResource(R.drawable.loading);
        animaition = (AnimationDrawable) mLoadImg.getBackground();
        mLoadText.setText(text);
        if(animaition.isRunning()){
            animaition.stop();
        }
        animaition.start();
    }
    private void loadFinish(){
        // Hides the overlay and stops the animation, which loadStart must have assigned first.
        load = false;
        mLoadLayout.setVisibility(View.GONE);
        if(animaition.isRunning()){
            animaition.stop();
        }
    }

    //------------------------------------end---waiting----------------------------------------//


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Open networks and networks with save_flag 1 connect without asking for a password. Any
        // other network opens the password screen with the bean passed as a Serializable, and the
        // result comes back through onActivityResult.
        HSNewWifiData.ListBean listBean = list.get(position);
        String authType = listBean.getAuth_type();
        int saveFlag = listBean.getSave_flag();
        if(authType.equals("OPEN") || saveFlag == 1){
            loadStart(getString(R.string.connecting));
            connectWifi(listBean);
        }else {
            Intent intent = new Intent(this, HSW100NewConnectWifiActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("listBean", listBean);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_CODE);
        }
    }
    /**
     * Same decision as onItemClick, but it uses savedWifiList and ignores taps on the network that
     * is already connected.
     */
    AdapterView.OnItemClickListener saveOnItemClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            HSNewWifiData.ListBean listBean = savedWifiList.get(position);
            if (!listBean.getMac().equals(listBean.getMac_connected())) { //已连的wifi不做处理
                String authType = listBean.getAuth_type();
                int saveFlag = listBean.getSave_flag();
                if (authType.equals("OPEN") || saveFlag == 1) {
                    loadStart(getString(R.string.connecting));
                    connectWifi(listBean);
                } else {
                    Intent intent = new Intent(HSNewWifiSettingActivity.this, HSW100NewConnectWifiActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("listBean", listBean);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_CODE);
                }
            }
        }
    };
    /*
    @动态设置listview的高度
    */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if(listAdapter == null){
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();// 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight+ (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));//listView.getDividerHeight()获取子项间分隔符占用的高度
        //params.height最后得到的整体高度包括了所有子项的高度和分隔符的高度
        listView.setLayoutParams(params);
    }

    @Override
    protected void setBackBtnClick() {
        finish();
    }

    @Override
    public void onClick(View view) {
        int id=view.getId();
        if (id==R.id.connect_layout){
            // 点击取消连接wifi
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setTitle(getString(R.string.cancel_connect_wifi));
            builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    loadStart(getString(R.string.to_cancel_the));
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // 点击取消时的操作
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }else if (id == R.id.scan){
            // The scan icon is a manual refresh of both lists.
            loadStart(getString(R.string.loading));
            loadSavedAndSurrdingWifiList();
        }
    }

    /**
     * Posts {"mac": ...} with the action forget_wifi to the saveGateway config endpoint. It
     * returns without a request when the gateway address or the row's mac is empty.
     */
    private void forgetWifi(final DialogInterface dialog, final int position) {
        String mac = savedWifiList.get(position).getMac();
        if (saveGateway == null || saveGateway.length() <= 0 || mac == null || mac.length() <= 0) {
            return;
        }


        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("access_token", w100AccessToken);
        queryParams.put("action", "forget_wifi");
        String postJson="{\"mac\":\""+mac+"\"}";
        HSOkHttp.getInstance().post(this,saveGateway + "/rest/1.0/config", queryParams, postJson,
                new JsonResponseHandler(){
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        loadFinish();
                        // On code 0 it starts a full reload and also removes the row locally at
                        // once, so it disappears before the refreshed list arrives and replaces
                        // both adapters. Code -1 shows a failure toast.
                        if(response.has("code")){
                            try {
                                int code=(int)response.get("code");
                                if(code==0) {
                                    loadStart(getString(R.string.loading));
                                    loadSavedAndSurrdingWifiList();
                                    Toast.makeText(HSNewWifiSettingActivity.this, getString(R.string.cancel_success), Toast.LENGTH_LONG).show();
                                    savedWifiList.remove(position);
                                    mSavedWifiList.setAdapter(mSavedWifiListAdapter);
                                    setListViewHeightBasedOnChildren(mSavedWifiList);
                                    setListViewHeightBasedOnChildren(mWifiList);
                                    dialog.dismiss();
                                }else if(code == -1) {
                                    dialog.dismiss();
                                    Toast.makeText(HSNewWifiSettingActivity.this, getString(R.string.cancel_fail), Toast.LENGTH_LONG).show();
                                }

                                // Runs for every code in the response, code 0 included.
                                HSW100Util.responseFailureProc(HSApplication.getInstance(),code);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String responseString) {
                        loadFinish();
                    }
                });
    }
    /**
     * Copies the tapped network's fields into an HSWifiData.ListBean, replacing a null password
     * with an empty string. It then posts the Gson JSON of that bean with the action connect_wifi.
     * The loading overlay started by the caller stays up until one of the dialogs below is
     * confirmed.
     */
    private void connectWifi(final HSNewWifiData.ListBean listBean) {
        if (saveGateway == null || saveGateway.length() <= 0) {
            return;
        }

        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("access_token", w100AccessToken);
        queryParams.put("action", "connect_wifi");
        HSWifiData.ListBean listBeanTo = new HSWifiData.ListBean();
        listBeanTo.setChannel(listBean.getChannel());
        listBeanTo.setSsid(listBean.getSsid());
        listBeanTo.setAuth_type(listBean.getAuth_type());
        listBeanTo.setMac(listBean.getMac());
        listBeanTo.setSave_flag(listBean.getSave_flag());
        listBeanTo.setPassword(listBean.getPassword()==null ? "" : listBean.getPassword());
        Gson gson = new Gson();
        String json = gson.toJson(listBeanTo);
        HSOkHttp.getInstance().post(this,saveGateway + "/rest/1.0/config", queryParams, json,
                new JsonResponseHandler(){
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        // No dialog is built when the activity is already finishing, since showing
                        // one there would fail.
                        if(isFinishing()){
                            return;
                        }
                        // A response that holds save_flag counts as a connection. The mac is
                        // stored, and the dialog's confirm button switches the overlay text to
                        // "refresh" and reloads; that reload's loadFinish is what finally hides
                        // the overlay.
                        if(response.has("save_flag")){
                                SharedPreferencesUtil.setParam(HSNewWifiSettingActivity.this, "connectedWifiMac", listBean.getMac());
                                CustomDialog.Builder builder = new CustomDialog.Builder(HSNewWifiSettingActivity.this);
                                builder.setTitle(getString(R.string.connected_success));
                                builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        loadStart(getString(R.string.refresh));
                                        loadSavedAndSurrdingWifiList();
                                        dialog.dismiss();
                                    }
                                });
                                builder.create().show();

                            }
                        // A response that holds code shows one of the mapped messages: -2026 for a
                        // wrong password, -2043 for the saved-network tip, 2018 for a password
                        // that is too long and -2020 for one that is too short. Any other code
                        // shows the generic failure message. Only the dialog's confirm button
                        // hides the overlay.
                        if(response.has("code")){
                            try {
                                int code=(int)response.get("code");
                                CustomDialog.Builder builder = new CustomDialog.Builder(HSNewWifiSettingActivity.this);
                                if (code == -2026) {
                                    builder.setMessage(getString(R.string.incorrect_password));
                                } else if (code == -2043) {
                                    builder.setMessage(getString(R.string.w100_save_wifi_enough_tip));
                                } else if(code==2018){
                                    builder.setMessage(getString(R.string.password_over_length));
                                }else if(code==-2020){
                                    builder.setMessage(getString(R.string.password_length_too_short));
                                }else {
                                    builder.setMessage(getString(R.string.connected_fail));
                                }
                                builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        loadFinish();
                                        dialog.dismiss();
                                    }
                                });
                                builder.create().show();
                                HSW100Util.responseFailureProc(HSApplication.getInstance(),code);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // isDestroyed needs API 17, which is why the annotation is there; the guard
                    // skips showing a dialog for a destroyed activity.
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                    @Override
                    public void onFailure(int statusCode, String responseString) {
                        if(isDestroyed()){
                            return;
                        }
                        CustomDialog.Builder builder = new CustomDialog.Builder(HSNewWifiSettingActivity.this);
                        builder.setTitle(getString(R.string.connected_fail));
                        builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                loadFinish();
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();

                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the password screen closes without a result intent, and only a true
        // "connected" extra triggers a reload.
        if(requestCode == REQUEST_CODE && data != null){
            boolean connected = data.getBooleanExtra("connected", false);
            if(connected){
                loadStart(getString(R.string.loading));
                loadSavedAndSurrdingWifiList();
            }
        }

    }

    @Override
    public void ForgetOnClick(final int position,View view) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        if (savedWifiList.get(position).getMac().equals(savedWifiList.get(position).getMac_connected())){
            builder.setTitle(getString(R.string.cancel_connect_wifi));
        }else {
            builder.setTitle(getString(R.string.w100_forget_wifi_title));
        }
        builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadStart(getString(R.string.to_cancel_the));
                mCurrentLongClickView = null;
                forgetWifi(dialog,position);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel puts the row back the way the long press found it: it hides the label,
                // shows the signal and lock icons, and shows the current-network icon only for the
                // connected network.
                mCurrentLongClickView.findViewById(R.id.tv_forget_wifi).setVisibility(View.GONE);
                if (savedWifiList.get(position).getMac().equals(savedWifiList.get(position).getMac_connected())){
                    mCurrentLongClickView.findViewById(R.id.imgCurrentWifi).setVisibility(View.VISIBLE);
                }else {
                    mCurrentLongClickView.findViewById(R.id.imgCurrentWifi).setVisibility(View.GONE);
                }
                mCurrentLongClickView.findViewById(R.id.imgWifiSigal).setVisibility(View.VISIBLE);
                mCurrentLongClickView.findViewById(R.id.imgWifiLock).setVisibility(View.VISIBLE);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a row shows its forget label, any key press collapses that row and restores its
        // icons. super is skipped in that case, so the back key does not also close the screen.
        if (mCurrentLongClickView!=null){
            //判断tv_forget_wifi是否显示
            if (((TextView)mCurrentLongClickView.findViewById(R.id.tv_forget_wifi)).getVisibility()==View.VISIBLE){
                mCurrentLongClickView.findViewById(R.id.tv_forget_wifi).setVisibility(View.GONE);
                mCurrentLongClickView.findViewById(R.id.imgWifiLock).setVisibility(View.VISIBLE);
                mCurrentLongClickView.findViewById(R.id.imgWifiSigal).setVisibility(View.VISIBLE);
                if (savedWifiList.get(mCurrentPosition).getMac().equals(savedWifiList.get(mCurrentPosition).getMac_connected())){
                    mCurrentLongClickView.findViewById(R.id.imgCurrentWifi).setVisibility(View.VISIBLE);
                }else {
                    mCurrentLongClickView.findViewById(R.id.imgCurrentWifi).setVisibility(View.GONE);
                }
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onDestroy() {
        // Unregisters on the application context used for registration, and clears the field so
        // the receiver is unregistered only once.
        super.onDestroy();
        // 反注册广播接收器
        if (mEventNoticeReceiver != null) {
            HSApplication.mContext.unregisterReceiver(mEventNoticeReceiver);
            mEventNoticeReceiver = null;
        }
    }

    /**
     * Listens for the long-connection broadcast. The first time it reports that the connection is
     * not built, it restarts the app at MainActivity; later broadcasts are ignored because isFirst
     * is then false.
     */
    class HSEventNoticeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle b=intent.getExtras();
            switch (action) {
                case "com.histor.eventNoticeConnection.longConnectionBuild":
                    if (!b.getBoolean("isLongConnectionBuild") && isFirst) {
                        isFirst = false;
                        // NEW_TASK is required to start from the application context, and
                        // CLEAR_TASK removes this screen and the rest of the back stack, so
                        // MainActivity becomes the only activity.
                        Intent toMainIntent = new Intent(HSApplication.mContext, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(toMainIntent);
                    }
                    break;
            }
        }
    }
}
