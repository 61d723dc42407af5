/*
 * Confirms that the H100 is on the signed-in EZ cloud account and then opens an IPC screen. The
 * steps run as a chain. Each worker thread, HTTP callback or HSIPCUtil call posts a Message to the
 * main-thread handler, and its switch starts the next step: probe the serial, read the account's
 * device list, read the H100's IPC list, clear the H100's IPC links when none of them are on the
 * account, add the device, read disk space, then query quota. A failure either shows a dialog
 * whose retry re-runs the step named by an integer id, or shows a failure state whose button opens
 * a fresh EZ login. Several fields are shared across steps: isConfrimFail, isFirstBind and the two
 * device lists. The last step uses them to pick the next screen.
 */
package com.jalvora.histor.ui.activities.ezipc;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.h100.HSH100DiskList;
import com.jalvora.histor.bean.h100.SadpInfoBean;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.response.GsonResponseHandler;
import com.jalvora.histor.ui.activities.MainActivity;
import com.jalvora.histor.ui.activities.h100.HSHDeviceGuideBaseActivity;
import com.jalvora.histor.ui.view.CustomDialog;
import com.jalvora.histor.utils.DotLoadingTextView;
import com.jalvora.histor.utils.HSIPCUtil;
import com.jalvora.histor.utils.JalvoraSharedPreference;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.StringDeviceUitl;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZGlobalSDK;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZAreaInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.openapi.bean.EZProbeDeviceInfoResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Ids 11 to 66 and the literals 111, 112, 113 and 124 play three roles. Most are msg.what codes.
 * QUERYH100INEZ and BINDH100TOEZ also ride in arg1 of UNBIND to say which step failed. Every id
 * except BIND and UNBIND also serves as a retry key in showErrorDialog.
 */
public class HSEZH100BindActivity extends HSHDeviceGuideBaseActivity {

    //通知H100开启IPC模式
    private static final int OPENIPCMODE = 33;
    //获取当前设备列表
    private static final int GETBOUNDIPC = 44;
    //绑定设备
    private static final int BINDH100TOEZ = 22;
    //查询H100是否在萤石账号上
    private static final int QUERYH100INEZ = 11;
    //查询H100设备空间信息
    private static final int GETH100SPACE = 55;
    //绑定
    private static final int BIND = 0;
    //解绑
    private static final int UNBIND = 1;

    //校验账号标识
    public static final int GETEZINFO = 66;

    /**
     * ConfirmFail replaces this view's picture with a failure background.
     */
    private ImageView ivConnect;
    private TextView tvConnect;
    /**
     * The dots start in initData and stop on success, on failure or in onDestroy.
     */
    private DotLoadingTextView tvDot;

    /**
     * A click reads isConfrimFail: true starts a new EZ login, false re-runs the disk space query.
     */
    private Button btnNext;
    private TextView tvTip;

    /**
     * HTTP base address of the H100. getH100space does nothing when this is null or empty, so no
     * GETH100SPACE message is sent and the chain stops there.
     */
    private String saveGateway;
    private String h100sn;
    /**
     * Passed with the serial to addDevice. It is read from the preference key "h100rn", with an
     * empty default.
     */
    private String h100rn;
    /**
     * Sent as the access_token query parameter of the quota request.
     */
    private String h100token;
    /**
     * 是否因为操作萤石获取信息失败了
     */
    private Boolean isConfrimFail=false;
    /**
     * Last BaseException caught by the probe or bind thread, written from those worker threads.
     */
    private BaseException error;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ezh100_bind);
        setCenterTitle(getString(R.string.confrim_account));
        // initView must run before initData, because initData starts the dots on the view that
        // initView looks up.
        initView();
        initData();
    }

    private void initView(){
        ivConnect = (ImageView) findViewById(R.id.iv_connect);
        tvConnect = (TextView) findViewById(R.id.tv_connect);
        tvTip = (TextView) findViewById(R.id.tv_tip);
        tvConnect.setText(R.string.do_confrim_account);
        tvDot = (DotLoadingTextView) findViewById(R.id.tv_dot);
        btnNext = (Button)findViewById(R.id.btn_next);

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isConfrimFail is set by every UNBIND message and by ConfirmFail. It is cleared
                // by BIND, a successful add and ConfirmSuccess.
                if(isConfrimFail){
                    reloginEZ();
                } else {
                    getH100space();
                }

            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData(){
        tvDot.startLoading();
        // The HTTP flavour of the saved gateway is needed because getH100space builds a REST URL
        // from it.
        saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        h100sn = HSDeviceInfo.CURRENT_SN;
        h100rn = (String) SharedPreferencesUtil.getH100Param(this, "h100rn", "");
        h100token = ToolUtils.getH100Token();
        KLog.e("H100信息: "+h100sn+" "+h100rn+" "+saveGateway+" "+h100token);
        //1.查询H100是否在萤石上
        queryH100inEZ();
    }

    /**
     * The probe runs on a worker thread. With no exception in the result, the chain continues on
     * that same thread into getEZDevicesList. Otherwise the error code chooses BIND or UNBIND.
     */
    private void queryH100inEZ() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                KLog.e("查询H100设备在萤石账号上的信息状态");
                EZProbeDeviceInfoResult mEZProbeDeviceInfoResult = null;
                // isEZOpenSDKUseAbroad picks the global or domestic SDK singleton. The same switch
                // recurs in the bind, device-list and re-login code.
                if(HSApplication.isEZOpenSDKUseAbroad) {
                    mEZProbeDeviceInfoResult = EZGlobalSDK.getInstance().probeDeviceInfo(h100sn, "");
                } else {
                    mEZProbeDeviceInfoResult = EZOpenSDK.getInstance().probeDeviceInfo(h100sn, "");
                }
                KLog.e("设备检测信息 mEZProbeDeviceInfo:" + mEZProbeDeviceInfoResult.toString());
                // Probe errors come back inside the result object rather than as a thrown
                // exception, so the check reads getBaseException.
                final BaseException baseException = mEZProbeDeviceInfoResult.getBaseException();
                if (baseException != null) {
                    KLog.e("查询H100设备信息异常："+baseException.getErrorCode()+" "+baseException.getMessage()+" "+baseException.toString());
                    error=baseException;
                    // Codes 120020 and 120029 send BIND. This skips binding and
                    // goes straight to the space query, so isFirstBind stays false and IPCInfoList
                    // stays empty.
                    if (baseException.getErrorCode() == 120020 || baseException.getErrorCode() == 120029) {
                        //设备在萤石已存在
                        handler.sendEmptyMessage(BIND);
                    } else {
                        // arg1 tells the handler this failure came from the probe and not the
                        // bind. arg2 carries the SDK code, for example 120022, which selects the
                        // reaction.
                        handler.sendMessage(handler.obtainMessage(UNBIND, QUERYH100INEZ, baseException.getErrorCode(), baseException.getMessage()));
                    }
                } else {
                    // This call starts yet another thread from this worker.
                    getEZDevicesList();
                }
            }
        }).start();
    }

    /**
     * 绑定H100设备到萤石
     */
    private void bindH100toEZ() {
        // Adds the device with serial and code on a worker thread. Success continues to the space
        // query. A false result or a thrown BaseException both become UNBIND with arg1
        // BINDH100TOEZ.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    KLog.e("即将调用萤石sdk绑定H100设备");
                    Boolean added = false;
                    if (HSApplication.isEZOpenSDKUseAbroad) {
                        added = EZGlobalSDK.getInstance().addDevice(h100sn, h100rn);
                    } else {
                        added = EZOpenSDK.getInstance().addDevice(h100sn, h100rn);
                    }
                    KLog.e("萤石绑定H100结果  flag: " + added);
                    if(added){
                        // This is the only place isFirstBind turns true, which makes case 113
                        // choose the screen by IPCInfoList. Both flags are set on this worker
                        // thread before the post.
                        isFirstBind = true;
                        isConfrimFail = false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // getH100space runs on the main thread here, as it does at every
                                // other call site.
                                getH100space();
                            }
                        });
                    }else{
                        // The handler reads only arg1 for this step, so arg2 (0 here, -1 on
                        // exception) and the text in obj do not change the dialog shown.
                        handler.sendMessage(handler.obtainMessage(UNBIND,BINDH100TOEZ,0,getString(R.string.operation_fail)));
                    }
                } catch (BaseException e) {
                    KLog.e("调用萤石sdk绑定H100设备异常：" + e.getErrorCode() + " " + e.getMessage()+" "+e.toString());
                    error=e;
                    handler.sendMessage(handler.obtainMessage(UNBIND, BINDH100TOEZ,-1, error.getMessage()));
                }
            }
        }).start();
    }

    /**
     * 开启IPC设备模式
     */
    private void openIPCMode() {
        // The handler is passed so the reply lands in case 111. In this class the method is called
        // only from the retry dialog.
        HSIPCUtil.changeIPC(this, "0", "0", handler);
    }

    /**
     * 获取IPC列表
     */
    private void getIPClist() {
        // The reply with the H100's IPC list is handled in case 124.
        HSIPCUtil.getIPCBindlist(this,0,handler);
    }

    /**
     * 查询H100剩余可挂载空间
     */
    private void getH100space() {
        // This guard covers the empty-gateway case described at the field.
        if(saveGateway!=null&&saveGateway.length()>0) {
            Map<String, String> params = new HashMap<>();
            params.put("access_token", h100token);
            params.put("action", "get_space");
            // GET on the gateway's /rest/1.0/quota path with access_token and action=get_space as
            // query parameters.
            HSH100OKHttp.getInstance().get(saveGateway + "/rest/1.0/quota", params, new GsonResponseHandler<HSH100DiskList>() {
                @Override
                public void onSuccess(int statusCode, HSH100DiskList bean) {
                    KLog.e("查询H100磁盘列表信息成功：" + statusCode + " " + bean.getDisk_list());
                    // Success sends arg1 0 with the disk list in obj. Failure sends arg1 -1 with
                    // no obj, which is why GETH100SPACE checks obj before logging.
                    handler.sendMessage(handler.obtainMessage(GETH100SPACE, 0, 0, bean.getDisk_list()));
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    KLog.e("debug", "查询H100磁盘列表信息异常：" + statusCode + " " + error_msg);
                    handler.sendMessage(handler.obtainMessage(GETH100SPACE, -1, -1));
                }
            });
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates it. This field
     * initializer runs during activity construction on the main thread, so messages posted from
     * worker threads are handled on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // isDestroyed needs API 17, hence the TargetApi annotation. Replies that arrive after
            // finish are dropped.
            if (HSEZH100BindActivity.this.isFinishing() || HSEZH100BindActivity.this.isDestroyed()) {
                return;
            }
            switch (msg.what) {
                //绑定H100
                case BIND:
                    isConfrimFail = false;
                    getH100space();
                    break;
                case UNBIND:
                    // The flag is set before the inner switch. Even branches that show a dialog
                    // leave the Next button in re-login mode.
                    isConfrimFail = true;
                    switch (msg.arg1) {
                        case QUERYH100INEZ:
                            //按萤石返回的错误码处理
                            if(msg.arg2==120022||msg.arg2==120024){
                                ConfirmFail();
                            } else if(msg.arg2==120002||msg.arg2==120023){
                                // A toast is shown, then this thread sleeps one second before
                                // closing the screen.
                                ToastUtil.showShortToast(getString(R.string.h100_net_error));
                                try {
                                    Thread.sleep(1000);
                                    finish();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            } else if(msg.arg2==110018||msg.arg2==10002||msg.arg2==400902){
                                // These codes open the login page straight away, without showing
                                // the failure state.
                                reloginEZ();
                            } else {
                                showErrorDialog(getString(R.string.ez_ipc_error), QUERYH100INEZ);
                            }
                            break;
                        case BINDH100TOEZ:
                            showErrorDialog(getString(R.string.ez_ipc_error), BINDH100TOEZ);
                            break;
                    }
                    break;
                case GETEZINFO:
                    // arg1 is 0 after a fetched device list and -1 after an exception, and the
                    // retry key refetches it.
                    if (msg.arg1 == 0) {
                        getIPClist();
                    } else {
                        showErrorDialog(getString(R.string.ez_ipc_error), GETEZINFO);
                    }
                    break;

                //获取当前绑定过的IPC列表
                case 124:
                    KLog.e("code: " + msg.arg1 + " \nmsg: " + msg.obj.toString());
                    if (msg.arg1 == 0) {
                        //若H100上的IPC均不在萤石账号下，则清除H100的IPC关联，否则绑定H100到萤石
                        IPCInfoList = (List<SadpInfoBean>) msg.obj;
                        Boolean isNoBind = true;
                        // Any shared serial clears isNoBind. For example, IPC serials [A, B]
                        // against account serials [B] lead to bindH100toEZ. An empty IPC list
                        // leaves isNoBind true, so the IPC links are cleared before binding.
                        for(int i=0;i<IPCInfoList.size();i++){
                            for(int j =0;j<EZDeviceInfolist.size();j++){
                                if(IPCInfoList.get(i).getSerialNo().equals(EZDeviceInfolist.get(j).getDeviceSerial())){
                                    isNoBind=false;
                                    break;
                                }
                            }
                        }
                        if(isNoBind){
                            clearH100IPC();
                        } else {
                            bindH100toEZ();
                        }
                    } else {
                        showErrorDialog(StringDeviceUitl.getStringByDevice(R.string.h100_ipc_error,-1), GETBOUNDIPC);
                    }
                    break;

                //修改IPC模式确认信息
                case 111:
                    KLog.e("code: " + msg.arg1 + " \nmsg: " + msg.obj.toString());
                    // Both 0 and -2151 count as success here and move on to the space query.
                    if (msg.arg1 == 0 || msg.arg1 == -2151) {
                        getH100space();
                    } else {
                        showErrorDialog(StringDeviceUitl.getStringByDevice(R.string.h100_ipc_error,-1), OPENIPCMODE);
                    }
                    break;

                //查询H100设备空间信息
                case GETH100SPACE:
                    if(msg!=null&&msg.obj!=null){
                        KLog.e("debug", "code: " + msg.arg1 + " \nmsg: " + msg.obj.toString());
                    }
                    if (msg.arg1 == 0) {
                        List<HSH100DiskList.DiskListBean> diskListBeans = (List<HSH100DiskList.DiskListBean>) msg.obj;
                        // A null or empty disk list shows the no_available_disk toast and closes
                        // the screen. At least one disk moves on to the quota query.
                        if (diskListBeans != null && diskListBeans.size() > 0) {
                            queryQuota();
                        } else {
                            ToastUtil.showShortToast(getString(R.string.no_available_disk));
                            try {
                                Thread.sleep(1000);
                                finish();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        showErrorDialog(StringDeviceUitl.getStringByDevice(R.string.h100_ipc_error,-1), GETH100SPACE);
                    }
                    break;

                //查询IPC当前配额,通知H100
                case 113:
                    KLog.e("code: " + msg.arg1 + " \nmsg: " + msg.obj.toString());
                    if (msg.arg1 == 0) {
                        ConfirmSuccess();
                        //首次绑定时，根据H100上是否已有IPC决定跳转页面
                        if (isFirstBind) {
                            if (IPCInfoList.size() > 0) {
                                startActivity(new Intent(HSEZH100BindActivity.this, HSIPCListActivity.class));
                            } else {
                                startActivity(new Intent(HSEZH100BindActivity.this, HSIPCSearchActivity.class).putExtra("device",0));
                            }
                            finish();
                        } else {
                            //跳转列表
                            startActivity(new Intent(HSEZH100BindActivity.this, HSIPCListActivity.class));
                            finish();
                        }
                    } else if(msg.arg1==-2401){
                        startActivity(new Intent(HSEZH100BindActivity.this, HSIPCSetQuotaActivity.class));
                        finish();
                    } else {
                        showErrorDialog(StringDeviceUitl.getStringByDevice(R.string.h100_ipc_error,-1), 113);
                    }
                    break;
                //清除H100的IPC关联回复
                case 112:
                    // A successful clear of the IPC links leads to adding the device.
                    if (msg.arg1 == 0) {
                        bindH100toEZ();
                    } else {
                        showErrorDialog(StringDeviceUitl.getStringByDevice(R.string.h100_ipc_error,-1), 112);
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Clears the SDK access token and the isEZLogin preference, and raises
     * HSApplication.isIPCLogin before opening the login page. The global SDK needs an area id,
     * taken from the first entry of getAreaList on a worker thread. A BaseException from that
     * lookup is only printed.
     */
    private void reloginEZ() {
        //跳转萤石登录准备,清除萤石token
        if (HSApplication.isEZOpenSDKUseAbroad) {
            EZGlobalSDK.getInstance().setAccessToken("");
            JalvoraSharedPreference.setParam(this, "isEZLogin", false);
            HSApplication.isIPCLogin = true;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        int id = ((EZAreaInfo) EZGlobalSDK.getInstance().getAreaList().get(0)).getId();
                        EZGlobalSDK.getInstance().openLoginPage(id);
                    } catch (BaseException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } else {
            EZOpenSDK.getInstance().setAccessToken("");
            JalvoraSharedPreference.setParam(this, "isEZLogin", false);
            HSApplication.isIPCLogin = true;
            // The domestic SDK opens its login page directly on the calling thread.
            EZOpenSDK.getInstance().openLoginPage();
        }
    }

    /**
     * 获取萤石账号下的设备列表
     */
    private void getEZDevicesList() {
        // The list is replaced by the SDK's first page (index 0) of up to
        // HSApplication.IPCLISTCOUNT devices. If an exception is thrown, the list stays cleared
        // and GETEZINFO arrives with arg1 -1.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (EZDeviceInfolist.size() > 0) {
                        EZDeviceInfolist.clear();
                    }
                    if (HSApplication.isEZOpenSDKUseAbroad) {
                        EZDeviceInfolist = EZGlobalSDK.getInstance().getDeviceList(0, HSApplication.IPCLISTCOUNT);
                    } else {
                        EZDeviceInfolist = EZOpenSDK.getInstance().getDeviceList(0, HSApplication.IPCLISTCOUNT);
                    }

                    handler.sendMessage(handler.obtainMessage(GETEZINFO, 0, 0, EZDeviceInfolist));
                } catch (BaseException e) {
                    KLog.e("萤石获取设备列表异常：" + e.getErrorCode() + " " + e.getMessage());
                    handler.sendMessage(handler.obtainMessage(GETEZINFO, -1, -1));
                }
            }
        }).start();
    }

    /**
     * 清除H100上的IPC关联
     */
    private void clearH100IPC() {
        // The reply lands in case 112, which adds the device on success.
        HSIPCUtil.relateIPC(this, "", "", "", "2", handler);
    }

    /**
     * Both lists start empty. This keeps the size() calls in getEZDevicesList and case 113 valid
     * before any fetch, as on the BIND path.
     */
    private Boolean isFirstBind = false;
    private List<EZDeviceInfo> EZDeviceInfolist = new ArrayList<>();
    private List<SadpInfoBean> IPCInfoList = new ArrayList<>();

    @Override
    public void onTopBarClickRight() {
        Intent intent = new Intent(this, MainActivity.class);
        // Clearing the task makes MainActivity the only screen left, so Back cannot return to this
        // flow.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onTopBarClickCenter() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        tvDot.stopLoading();
        // Pending replies are discarded only when the screen goes away. A reply that comes while
        // the screen is stopped is still handled, so the chain goes on when the user returns.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onTopBarClickRightSecond() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics session opened here is closed by the matching call in onPause.
        MobclickAgent.onResume(this);
        setBottomProgress(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Codes 120022 and 120024 force the failure state. A flag that is already true from an earlier
     * failure also leads to ConfirmFail, whatever the code.
     */
    private void showErrormsg(BaseException e, final int fun) {
        String msg = e.getMessage();
        int errorCode = e.getErrorCode();
        if (errorCode == 120022) {
            isConfrimFail = true;
        } else if (errorCode == 120024) {
            isConfrimFail = true;
        }
        if (isConfrimFail) {
            ConfirmFail();
        } else {
            showErrorDialog(msg, fun);
        }
    }

    /**
     * Retry re-runs the step named by fun; an id missing from the switch only dismisses the
     * dialog. Cancel opens MainActivity with a cleared task.
     */
    private void showErrorDialog(String msg,final int fun) {
        new CustomDialog.Builder(this)
                .setMessage(msg)
                .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (fun) {
                            case GETBOUNDIPC:
                                getIPClist();
                                break;
                            case OPENIPCMODE:
                                openIPCMode();
                                break;
                            case BINDH100TOEZ:
                                bindH100toEZ();
                                break;
                            case QUERYH100INEZ:
                                queryH100inEZ();
                                break;
                            case GETH100SPACE:
                                getH100space();
                                break;
                            case GETEZINFO:
                                getEZDevicesList();
                                break;
                            case 112:
                                clearH100IPC();
                                break;
                            case 113:
                                queryQuota();
                                break;
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(HSEZH100BindActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * Resets the status text and enables Next. Because the flag is cleared, a later click re-runs
     * the space query.
     */
    private void ConfirmSuccess() {
        tvConnect.setText(R.string.confrim_account);
        tvDot.stopLoading();
        isConfrimFail = false;
        btnNext.setEnabled(true);
        btnNext.setTextColor(getResources().getColor(R.color.white));
    }

    private void ConfirmFail() {
        tvConnect.setText(R.string.account_confrim_fail);
        tvTip.setVisibility(View.VISIBLE);
        // Clearing the image source lets the cloud_fail background show through.
        ivConnect.setImageResource(0);
        ivConnect.setBackgroundResource(R.mipmap.cloud_fail);
        tvDot.stopLoading();
        isConfrimFail = true;
        btnNext.setEnabled(true);
        btnNext.setText(R.string.re_login);
        btnNext.setVisibility(View.VISIBLE);
    }

    //查询IPC当前配额
    private void queryQuota() {
        // The reply lands in case 113, which chooses the next screen.
        HSIPCUtil.quotaIPC(this, "", "", "0", "1", handler);
    }

}
