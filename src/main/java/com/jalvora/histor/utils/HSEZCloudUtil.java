/*
 * Drives the cloud-camera account side of the app through the EZ SDK: checking login and token
 * state, probing whether the current device is already on the account, binding it with addDevice,
 * unbinding it with deleteDevice, and leading the user to log in again or open the companion app.
 * A constructor must run first, because it fills the static mContext, sn and rn that the probe,
 * bind and unbind calls read. Probe, bind and unbind calls run on new threads. Their results reach
 * callers through the static IEZBindDevice listener and, when needOpenApp is set, through Messages
 * to the static handler, which turns them into dialogs, toasts or the next step.
 * HSApplication.isEZOpenSDKUseAbroad picks EZGlobalSDK or EZOpenSDK for the SDK calls, except in
 * isCloudOnline, which reads the token from EZOpenSDK.
 */
package com.jalvora.histor.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.annotation.RequiresApi;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.ezipc.DVRBean;
import com.jalvora.histor.bean.ezipc.DVRChanelBean;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.network.retrofit2.DataManager;
import com.jalvora.histor.ui.activities.MainActivity;
import com.jalvora.histor.ui.activities.ezipc.HSIPCSetPwdActivity;
import com.jalvora.histor.ui.view.CustomDialog;
import com.jalvora.histor.ui.view.HSUninstallDialog;
import com.socks.library.KLog;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZGlobalSDK;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZProbeDeviceInfoResult;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HSEZCloudUtil {

    /**
     * Message.what codes for handler: BIND reports the device as bound, and UNBIND reports a
     * failed step whose step code rides in arg1.
     */
    private static final int BIND = 11;
    private static final int UNBIND = 22;

    /**
     * Step codes carried in arg1 of an UNBIND message, and also passed as the fun argument of
     * showErrorDialog to choose what its retry button runs.
     */
    private static final int QUERYH100INEZ = 33;
    private static final int BINDH100TOEZ = 44;

    /**
     * Each public value equals one of the two private step codes, so showErrorDialog's switch on
     * these names also matches messages built with the private ones; UNBINDH100 has the same value
     * as the handler's case 1, which handles an unbind result.
     */
    public static final int QUERYDEVICEINEZ = BINDH100TOEZ;
    public static final int BINDDEVICETOEZ = QUERYH100INEZ;
    public static final int UNBINDH100 = 1;


    /**
     * Set by both constructors and read by the static methods; handler, ConfirmFail, openEzvizApp
     * and onDVRChannelClicked cast it to Activity, so it must hold an Activity or those casts
     * throw ClassCastException.
     */
    public static Context mContext;
    /**
     * One static listener shared by all instances; setIezBindDevice replaces it, and every
     * notifier here checks it for null before calling.
     */
    private static IEZBindDevice iezBindDevice;
    private static boolean isEZBindH100 = false;
    /**
     * Holds the single error dialog that showErrorDialog keeps at a time; null means the next
     * error builds a new one.
     */
    private static CustomDialog customDialog;
    /**
     * When true, probe and bind outcomes are also sent to handler as messages; only the
     * two-argument constructor sets it.
     */
    private static boolean needOpenApp = false;
    /**
     * Read by the probe, bind and unbind calls; refreshed from HSDeviceInfo.CURRENT_SN and the
     * "h100rn" H100 preference each time a constructor runs.
     */
    static String sn, rn;

    /**
     * An instance method that writes the static listener, so the last object to call it decides
     * who hears every later static notification.
     */
    public void setIezBindDevice(IEZBindDevice iezBindDevice) {
        HSEZCloudUtil.iezBindDevice = iezBindDevice;
    }

    private HSEZCloudUtil() {
    }

    /**
     * Built with the no-argument Handler constructor, so it runs messages on the Looper of the
     * thread that first initializes this class.
     */
    private static Handler handler = new Handler() {
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            // Messages that arrive for an Activity that is finishing or destroyed are dropped, so
            // no dialog is attached to a dead window; the cast also requires mContext to be an
            // Activity.
            if (((Activity) mContext).isFinishing() || ((Activity) mContext).isDestroyed()) {
//                Activity不在了，不处理
                return;
            }
            switch (msg.what) {
                case BIND:
                    // The companion app opens only when a channel click has set
                    // HSApplication.isOpenEzvizApp, and openEzvizApp clears it again.
                    isEZBindH100 = true;
                    if (HSApplication.isOpenEzvizApp) {
                        openEzvizApp(mContext);
                    }
                    break;
                case UNBIND:
                    isEZBindH100 = false;
                    switch (msg.arg1) {
                        // Same error-code routing as QueryDeviceInfoFail, run here on the
                        // handler's thread: for example errCode 120023 gives the network toast,
                        // while an unlisted code such as 1 shows the error dialog with the code
                        // formatted into its second line.
                        case QUERYH100INEZ:
                            // Clearing the flag stops a later BIND message from opening the app
                            // until another channel click sets it again.
                            HSApplication.isOpenEzvizApp = false;
                            int errCode = msg.arg2;
                            if (errCode == 120022 || errCode == 120024 || errCode == 105001) {
                                ConfirmFail(mContext);
                            } else if (errCode == 120002 || errCode == 120023) {
                                ToastUtil.showShortToast(mContext.getString(R.string.h100_net_error));
                            } else if (errCode == 110018 || errCode == 110002 || errCode == 400902) {
                                reloginEZ(mContext);
                            } else {
                                showErrorDialog(mContext, mContext.getString(R.string.ez_ipc_error) + "\n" + mContext.getString(R.string.decompress_error_204, errCode), QUERYH100INEZ);
                            }
                            break;
                        case BINDH100TOEZ:
                            // arg2 of 0 comes from queryDeviceInEZ when the probe returned no
                            // error, so the flow continues into the bind; bindDeviceToEZ sends -1
                            // on failure, which lands in the error dialog.
                            if (msg.arg2 == 0) {
                                bindDeviceToEZ();
                            } else {
                                showErrorDialog(mContext, mContext.getString(R.string.ez_ipc_error), BINDH100TOEZ);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                // obj must be a non-null Boolean here, because unboxing a null throws
                // NullPointerException.
                case 1:
                    Boolean res = (Boolean) msg.obj;
                    if (res) {
                        ToastUtil.showShortToast(R.string.unbind_success);
                        //解绑成功，主动登出萤石账号
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (HSApplication.isEZOpenSDKUseAbroad) {
                                        EZGlobalSDK.getInstance().logout();
                                    } else {
                                        EZOpenSDK.getInstance().logout();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                        // Clearing the token here makes isLoginEZ report logged out at once.
                        if (HSApplication.isEZOpenSDKUseAbroad) {
                            EZGlobalSDK.getInstance().setAccessToken("");
                        } else {
                            EZOpenSDK.getInstance().setAccessToken("");
                        }
                        JalvoraSharedPreference.setParam(mContext, "isEZLogin", false);
                        // Returns to MainActivity with CLEAR_TOP and SINGLE_TOP, so an existing
                        // instance is reused and everything above it is cleared, then finishes
                        // this Activity.
                        if (!((Activity) mContext).isFinishing() && !((Activity) mContext).isDestroyed()) {
                            mContext.startActivity(new Intent(mContext, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                            ((Activity) mContext).finish();
                        }
                    } else {
                        ToastUtil.showShortToast(R.string.unbind_fail);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * token过期时提示重新登录，点击重新登录先调用logout并清空token
     */
    public static void doEZReLogin(final Context context) {
        // Unlike reloginEZ, this asks the user first and also calls logout before clearing the
        // token; nothing changes if the user cancels.
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setTitle(context.getString(R.string.ezcloud_accesstoken_error));
        builder.setPositiveButton(context.getString(R.string.re_login), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                // The isEZLogin preference is cleared before the SDK calls, so it reads false even
                // if opening the login page fails.
                JalvoraSharedPreference.setParam(context, "isEZLogin", false);
                if (HSApplication.isEZOpenSDKUseAbroad) {
                    EZGlobalSDK.getInstance().logout();
                    EZGlobalSDK.getInstance().setAccessToken("");
                    // The global SDK needs an area id, taken as the first entry of getAreaList;
                    // the lookup runs on a new thread, and a BaseException is only printed, which
                    // leaves no login page open.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int areaId = EZGlobalSDK.getInstance().getAreaList().get(0).getId();
                                EZGlobalSDK.getInstance().openLoginPage(areaId);
                            } catch (BaseException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } else {
                    EZOpenSDK.getInstance().logout();
                    EZOpenSDK.getInstance().setAccessToken("");
                    EZOpenSDK.getInstance().openLoginPage();
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(context.getString(R.string.cancel),
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();

    }

    /**
     * 校验本地token是否过期，判断云账户是否在线
     * 返回码 200/20401 表示token可用
     */
    public static boolean isCloudOnline() {
        // A one-element array lets the worker thread hand its result back, since an anonymous
        // class can only capture effectively final locals; it stays false on any failure.
        final boolean[] isOnline = new boolean[1];
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                // Posts the current access token to HSApplication.Cloud + "info?" and reads the
                // "code" field of the JSON reply.
                String path = HSApplication.Cloud + "info?";
                String body = "accessToken=" + EZOpenSDK.getInstance().getEZAccessToken().getAccessToken();
                final RequestBody mBody = RequestBody.create(HSApiUtil.MEDIA_TYPE, body);
                Request request = new Request.Builder().url(path).post(mBody).build();
                Response response = null;
                try {
                    response = (HSApiUtil.getClient().newCall(request).execute());
                    String result = response.body().string();
                    String rc = new JSONObject(result).getString("code");
                    // For example a body {"code":"20401"} yields true, while "400", a missing code
                    // field or a non-JSON body yields false.
                    isOnline[0] = rc.equals("200") || rc.equals("20401");
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    // Closing the response releases the connection even when reading or parsing
                    // failed.
                    if (response != null) {
                        response.close();
                    }
                }
            }
        });
        worker.start();
        try {
            // join blocks the caller until the request ends, so calling this on the main thread
            // freezes the UI for the whole round trip; an interrupt restores the flag and returns
            // false unless the worker had already stored true.
            worker.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return isOnline[0];
    }

    /**
     * 跳转到萤石登录界面
     */
    public static void loginEZ() {
        if (HSApplication.isEZOpenSDKUseAbroad) {
            // Uses the area id saved by getEZAreaId and falls back to -1 when none was stored, so
            // getEZAreaId must have finished earlier for a real id to be passed.
            int areaId = (int) JalvoraSharedPreference.getParam(HSApplication.getInstance(), "EZAreaId", -1);
            KLog.e("保存到本地的萤石区域ID：" + areaId);
            EZGlobalSDK.getInstance().openLoginPage(areaId);
        } else {
            EZOpenSDK.getInstance().openLoginPage();
        }
    }

    /**
     * 获取萤石区域ID
     */
    public static void getEZAreaId() {
        // Only the global SDK needs an area: the first entry of getAreaList is saved under
        // "EZAreaId" for loginEZ, and a BaseException leaves the stored value unchanged.
        if (HSApplication.isEZOpenSDKUseAbroad) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        int areaId = EZGlobalSDK.getInstance().getAreaList().get(0).getId();
                        KLog.e("萤石区域ID：" + areaId);
                        JalvoraSharedPreference.setParam(HSApplication.getInstance(), "EZAreaId", areaId);
                    } catch (BaseException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * 是否登陆了萤石云账号
     */
    public static boolean isLoginEZ() {
        // A missing access-token object and an empty token string both count as logged out.
        String token = HSApplication.isEZOpenSDKUseAbroad ? (EZGlobalSDK.getInstance().getEZAccessToken() == null ? null : EZGlobalSDK.getInstance().getEZAccessToken().getAccessToken()) : (EZOpenSDK.getInstance().getEZAccessToken() == null ? null : EZOpenSDK.getInstance().getEZAccessToken().getAccessToken());
        return !TextUtils.isEmpty(token);
    }

    /**
     * 查询H100设备和萤石绑定情况
     */
    public static void queryDeviceInEZ() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                KLog.e("查询H100设备在萤石账号上的信息状态");
                // probeDeviceInfo blocks on the network, hence the new thread; the result carries
                // a BaseException instead of throwing one.
                EZProbeDeviceInfoResult mEZProbeDeviceInfo = HSApplication.isEZOpenSDKUseAbroad ? EZGlobalSDK.getInstance().probeDeviceInfo(sn, "") : EZOpenSDK.getInstance().probeDeviceInfo(sn, "");
                KLog.e("设备检测信息 mEZProbeDeviceInfo:" + mEZProbeDeviceInfo.toString());
                BaseException baseException = mEZProbeDeviceInfo.getBaseException();
                if (null != baseException) {
                    KLog.e("查询H100设备信息异常：" + baseException.getErrorCode() + " " + baseException.getMessage() + " " + baseException.toString());
                    // 这几个错误码视为设备已绑定
                    if (baseException.getErrorCode() == 120020 || baseException.getErrorCode() == 120029 || baseException.getErrorCode() == 105000) {
                        if (iezBindDevice != null) {
                            iezBindDevice.onBound();
                        }
                        // With needOpenApp set, the handler then opens the app if a channel click
                        // asked for it.
                        if (needOpenApp) {
                            handler.sendEmptyMessage(BIND);
                        }
                    } else {
                        // Without needOpenApp this shows the user-facing message for the error.
                        // With needOpenApp, the handler gets the error code in arg2 and shows it.
                        if (!needOpenApp) {
                            QueryDeviceInfoFail(mContext, baseException.getErrorCode());
                        }
                        if (needOpenApp) {
                            handler.sendMessage(handler.obtainMessage(UNBIND, QUERYH100INEZ, baseException.getErrorCode(), baseException.getMessage()));
                        }
                        if (iezBindDevice != null) {
                            iezBindDevice.unBind();
                        }
                    }
                } else {
                    // A probe without an exception leads to a bind: directly here, or, with
                    // needOpenApp, from the handler after it receives arg2 of 0.
                    if (!needOpenApp) {
                        bindDeviceToEZ();
                    }
                    if (needOpenApp) {
                        handler.sendMessage(handler.obtainMessage(UNBIND, BINDH100TOEZ, 0, ""));
                    }
                }
            }
        }).start();
    }

    /**
     * 查询H100设备在萤石账号上的绑定状态，不打开萤石APP
     */
    public static void queryDeviceStateInEZ() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                KLog.e("查询H100设备在萤石账号上的信息状态");
                // Unlike queryDeviceInEZ this never messages handler or shows error dialogs here;
                // error codes only map to onBound or unBind.
                EZProbeDeviceInfoResult mEZProbeDeviceInfo = HSApplication.isEZOpenSDKUseAbroad ? EZGlobalSDK.getInstance().probeDeviceInfo(sn, "") : EZOpenSDK.getInstance().probeDeviceInfo(sn, "");
                KLog.e("设备检测信息 mEZProbeDeviceInfo:" + mEZProbeDeviceInfo.toString());
                BaseException baseException = mEZProbeDeviceInfo.getBaseException();
                if (null != baseException) {
                    KLog.e("查询H100设备信息异常：" + baseException.getErrorCode() + " " + baseException.getMessage() + " " + baseException.toString());
                    // 这几个错误码视为设备已绑定
                    if (baseException.getErrorCode() == 120020 || baseException.getErrorCode() == 120029 || baseException.getErrorCode() == 105000) {
                        if (iezBindDevice != null) {
                            iezBindDevice.onBound();
                        }
                    } else {
                        if (iezBindDevice != null) {
                            iezBindDevice.unBind();
                        }
                    }
                } else {
                    // A clean probe reports unBind first and then starts the bind, whose success
                    // later reports onBound; bindDeviceToEZ still checks needOpenApp, so with it
                    // set a success also sends BIND.
                    if (iezBindDevice != null) {
                        iezBindDevice.unBind();
                    }
                    bindDeviceToEZ();
                }
            }
        }).start();
    }

    /**
     * 绑定H100到萤石云账号上
     */
    public static void bindDeviceToEZ() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    KLog.e("即将调用萤石sdk绑定H100设备");
                    Boolean flag = false;
                    if (HSApplication.isEZOpenSDKUseAbroad) {
                        // addDevice blocks and returns whether the bind succeeded; sn and rn must
                        // already have been set by a constructor.
                        flag = EZGlobalSDK.getInstance().addDevice(sn, rn);
                    } else {
                        flag = EZOpenSDK.getInstance().addDevice(sn, rn);
                    }
                    KLog.e("萤石绑定H100结果  flag: " + flag);
                    if (flag) {
                        if (iezBindDevice != null) {
                            iezBindDevice.onBound();
                        }
                    } else {
                        // With needOpenApp set, a failure reaches showErrorDialog twice, here and
                        // through the handler's UNBIND message; the second call reuses the
                        // existing customDialog and shows it only if it is not already showing.
                        showErrorDialog(mContext, mContext.getString(R.string.ez_ipc_error), BINDH100TOEZ);
                    }
                    // Only with needOpenApp does the result also go to handler: BIND on success,
                    // or UNBIND with arg1 BINDH100TOEZ and arg2 -1 on failure, which the handler
                    // turns into the error dialog.
                    if (needOpenApp) {
                        if (flag) {
                            if (handler != null) {
                                handler.sendEmptyMessage(BIND);
                            }
                        } else {
                            if (handler != null) {
                                handler.sendMessage(handler.obtainMessage(UNBIND, BINDH100TOEZ, -1, mContext.getString(R.string.operation_fail)));
                            }
                        }
                    }
                } catch (BaseException e) {
                    // The exception's error code is formatted into the dialog's second line; this
                    // path makes no IEZBindDevice callback.
                    KLog.e("调用萤石sdk绑定H100设备异常：" + e.getErrorCode() + " " + e.getMessage() + " " + e.toString());
                    showErrorDialog(mContext, mContext.getString(R.string.ez_ipc_error) + "\n" + mContext.getString(R.string.decompress_error_204, e.getErrorCode()), BINDH100TOEZ);
                    if (needOpenApp) {
                        handler.sendMessage(handler.obtainMessage(UNBIND, BINDH100TOEZ, -1));
                    }
                }
            }
        }).start();
    }

    /**
     * Maps a probe error code to a reaction: 120022, 120024 or 105001 ask the user to log in
     * again, 120002 or 120023 show a network toast, 110018, 110002 or 400902 go straight to
     * reloginEZ, and any other code shows the retry dialog with the code appended. It can run on a
     * worker thread, which is why the toast goes through ToolUtils.runOnUiThread.
     */
    public static void QueryDeviceInfoFail(final Context mContext, int errCode) {
        // Clearing the flag first keeps a later BIND message from opening the app for this failed
        // attempt.
        HSApplication.isOpenEzvizApp = false;
        if (errCode == 120022 || errCode == 120024 || errCode == 105001) {
            ConfirmFail(mContext);
        } else if (errCode == 120002 || errCode == 120023) {
            ToolUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showShortToast(mContext.getString(R.string.h100_net_error));
                }
            });
        } else if (errCode == 110018 || errCode == 110002 || errCode == 400902) {
            reloginEZ(mContext);
        } else {
            // fun QUERYDEVICEINEZ makes the retry button run queryDeviceInEZ again.
            showErrorDialog(mContext, mContext.getString(R.string.ez_ipc_error) + "\n" + mContext.getString(R.string.decompress_error_204, errCode), QUERYDEVICEINEZ);
        }
    }

    /**
     * Posted through ToolUtils.runOnUiThread because callers may be on a worker thread; it shows
     * nothing for an Activity that is finishing or destroyed, and its confirm button calls
     * reloginEZ.
     */
    public static void ConfirmFail(final Context mContext) {
        ToolUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (((Activity) mContext).isDestroyed() || ((Activity) mContext).isFinishing()) {
                    return;
                }
                DialogUtil.AlertDialog(mContext, 0, mContext.getString(R.string.account_confrim_fail), R.string.re_login, R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reloginEZ(mContext);
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * 展示解绑的提示dialog, H100跟萤石云解绑
     */
    public static void showUnbindDeviceFromEZDialog(final Context mContext) {
        // Confirmation before unbinding: only the positive button starts unbindDeviceFromEZ, and
        // the key listener returns false, so keys such as Back keep their default handling.
        String title = mContext.getString(R.string.unbind_ipc_confirm);
        new HSUninstallDialog.Builder(mContext)
                .setTitle(title)
                .setMessage(null)
                .setNegativeButton(mContext.getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(mContext.getString(R.string.unbind), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog,
                                        int which) {
                        unbindDeviceFromEZ(mContext);
                        dialog.dismiss();
                    }
                })
                .setKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(android.content.DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        return false;
                    }
                })
                .create().show();
    }

    /**
     * 解绑H100按钮，这里解绑的是萤石云上的H100
     */
    public static void unbindDeviceFromEZ(final Context mContext) {
        // deleteDevice blocks, so it runs on a new thread; on success the listener hears unBind
        // before unBindDeviceSuc logs out and returns to MainActivity.
        new Thread(new Runnable() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void run() {
                try {
                    Boolean flag = false;
                    // A false flag or a BaseException counts as failure.
                    flag = HSApplication.isEZOpenSDKUseAbroad ? EZGlobalSDK.getInstance().deleteDevice(sn) : EZOpenSDK.getInstance().deleteDevice(sn);
                    KLog.e("萤石解绑H100结果  flag: " + flag);
                    if (!flag) {
                        ToolUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showShortToast(R.string.unbind_fail);
                            }
                        });
                        return;
                    }
                    if (iezBindDevice != null) {
                        iezBindDevice.unBind();
                    }
                    unBindDeviceSuc(mContext);
                } catch (BaseException e) {
                    e.printStackTrace();
                    KLog.e("调用萤石sdk解绑H100设备异常：" + e.getErrorCode() + " " + e.toString());
                    ToolUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showShortToast(R.string.unbind_fail);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Same clean-up as the handler's case 1: a toast, logout on a separate thread, an empty token
     * and isEZLogin set to false, then MainActivity and finish; context must be an Activity.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void unBindDeviceSuc(final Context context) {
        ToolUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showShortToast(R.string.unbind_success);
            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (HSApplication.isEZOpenSDKUseAbroad) {
                        EZGlobalSDK.getInstance().logout();
                    } else {
                        EZOpenSDK.getInstance().logout();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        if (HSApplication.isEZOpenSDKUseAbroad) {
            EZGlobalSDK.getInstance().setAccessToken("");
        } else {
            EZOpenSDK.getInstance().setAccessToken("");
        }
        JalvoraSharedPreference.setParam(context, "isEZLogin", false);
        // The alive check guards only startActivity and finish; the toast, logout and token
        // clearing above still run for a dead Activity.
        if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
            context.startActivity(new Intent(context, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
            ((Activity) context).finish();
        }
    }

    /**
     * Unlike doEZReLogin, it asks nothing and skips logout: it clears the login flag and token,
     * sets HSApplication.isIPCLogin, then opens the login page, which for the global SDK uses the
     * first area id on a new thread.
     */
    public static void reloginEZ(Context context) {
        JalvoraSharedPreference.setParam(context, "isEZLogin", false);
        if (HSApplication.isEZOpenSDKUseAbroad) {
            EZGlobalSDK.getInstance().setAccessToken("");
            HSApplication.isIPCLogin = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        int areaId = EZGlobalSDK.getInstance().getAreaList().get(0).getId();
                        EZGlobalSDK.getInstance().openLoginPage(areaId);
                    } catch (BaseException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } else {
            EZOpenSDK.getInstance().setAccessToken("");
            HSApplication.isIPCLogin = true;
            EZOpenSDK.getInstance().openLoginPage();
        }
    }

    /**
     * getPackageInfo serves as an install check: it throws NameNotFoundException when the package
     * is absent, which switches to the download prompt. Both prompts are skipped for a finishing
     * or destroyed Activity.
     */
    public static void openEzvizApp(final Context mContext) {
        ToolUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The flag is reset at once, so one request opens the app at most once until a
                // channel click sets it again.
                HSApplication.isOpenEzvizApp = false;
                KLog.e("打开萤石APP");
                try {
                    if (HSApplication.isEZOpenSDKUseAbroad) {
                        mContext.getPackageManager().getPackageInfo("com.ezviz", 0);
                    } else {
                        mContext.getPackageManager().getPackageInfo("com.videogo", 0);
                    }
                    if (((Activity) mContext).isDestroyed() || ((Activity) mContext).isFinishing()) {
                        return;
                    }
                    KLog.e("EZApp", "安装了萤石云视频APP");
                    DialogUtil.AlertDialog(mContext, 0, mContext.getString(R.string.confirm_to_open_ez_app), R.string.confirm, R.string.cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                PackageManager packageManager = mContext.getPackageManager();
                                Intent intent = new Intent();
                                // getLaunchIntentForPackage gives the installed app's launcher
                                // entry for the package chosen by isEZOpenSDKUseAbroad; any
                                // exception while launching falls back to the store page in the
                                // catch.
                                intent = HSApplication.isEZOpenSDKUseAbroad ? packageManager.getLaunchIntentForPackage("com.ezviz") : packageManager.getLaunchIntentForPackage("com.videogo");
                                mContext.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Intent intent = new Intent();
                                intent = HSApplication.isEZOpenSDKUseAbroad ? new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ezviz")) : new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.qq.com/#id=detail&appid=1101161955"));
                                mContext.startActivity(intent);
                            }
                            dialog.dismiss();
                        }
                    });
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    KLog.e("EZApp", "没有安装萤石云视频APP");
                    if (((Activity) mContext).isFinishing() || ((Activity) mContext).isDestroyed()) {
                        return;
                    }
                    // The app is not installed, so the confirm button opens the store page for the
                    // package chosen by isEZOpenSDKUseAbroad.
                    DialogUtil.AlertDialog(mContext, 0, mContext.getString(R.string.no_ez_app_to_download), R.string.download_now, R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent = HSApplication.isEZOpenSDKUseAbroad ? new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ezviz")) : new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.qq.com/#id=detail&appid=1101161955"));

                            mContext.startActivity(intent);
                            dialog.dismiss();
                        }
                    });
                }
            }
        });
    }

    /**
     * Keeps one error dialog at a time: if customDialog already exists, this call's msg and fun
     * are ignored and the existing dialog is shown again only when not visible. fun picks the
     * retry action: QUERYDEVICEINEZ re-runs queryDeviceInEZ, BINDDEVICETOEZ re-runs
     * bindDeviceToEZ, and any other value just closes the dialog.
     */
    private static void showErrorDialog(final Context context, final String msg, final int fun) {
        ToolUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (customDialog == null) {
                    CustomDialog.Builder builder = new CustomDialog.Builder(context);
                    builder.setMessage(msg);
                    builder.setPositiveButton(context.getString(R.string.retry), new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(android.content.DialogInterface dialog, int which) {
                            switch (fun) {
                                case QUERYDEVICEINEZ:
                                    queryDeviceInEZ();
                                    break;
                                case BINDDEVICETOEZ:
                                    bindDeviceToEZ();
                                    break;
                                default:
                                    break;
                            }
                            dialog.dismiss();
                            // Both buttons reset the field, and the dismiss listener covers any
                            // other close, so the next error builds a fresh dialog.
                            customDialog = null;
                        }
                    });

                    builder.setNegativeButton(context.getString(R.string.cancel),
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(android.content.DialogInterface dialog,
                                                    int which) {
                                    // Cancelling also drops the pending app-open request, so a
                                    // later BIND message does not open the companion app.
                                    HSApplication.isOpenEzvizApp = false;
                                    dialog.dismiss();
                                    customDialog = null;
                                }
                            });
                    customDialog = builder.create();
                    customDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // The identity check keeps a late dismiss from clearing a newer dialog
                            // already stored in the field.
                            if (customDialog == dialog) {
                                customDialog = null;
                            }
                        }
                    });
                }
                // The dialog is built even when the Activity is gone but is then not shown, so it
                // stays in customDialog and the next call reuses it.
                if (context != null && !((Activity) context).isDestroyed() && !((Activity) context).isFinishing() && !customDialog.isShowing()) {
                    customDialog.show();
                }
            }
        });
    }

    //    绑定状态回调接口，通过setIezBindDevice设置
    public interface IEZBindDevice {
        /**
         * Called from the worker threads started in this class, not the main thread, so an
         * implementation that touches views must move to the UI thread itself.
         */
        void onBound();

        void unBind();
    }

    /**
     * Fills the static state that the static methods read, so it must run before them; rn falls
     * back to an empty string when the preference is missing.
     */
    public HSEZCloudUtil(Context context) {
        mContext = context;
        sn = HSDeviceInfo.CURRENT_SN;
        rn = (String) SharedPreferencesUtil.getH100Param(mContext, "h100rn", "");
    }

    /**
     * Same set-up, and it also sets the static needOpenApp to true, which instances later built
     * with the other constructor do not reset.
     */
    public HSEZCloudUtil(Context context, boolean isNeedOpenApp) {
        mContext = context;
        sn = HSDeviceInfo.CURRENT_SN;
        rn = (String) SharedPreferencesUtil.getH100Param(mContext, "h100rn", "");
        needOpenApp = true;
    }

    /**
     * Acts on the channel status: 0 starts the probe when logged in or offers login otherwise, 1
     * and 4 show toasts, 2 opens the set-password screen, and 3 or any other value does nothing.
     */
    public void onDVRChannelClicked(final DVRBean dvrBean, final DVRChanelBean dvrChanelBean) {
        if (dvrChanelBean.getStatus() == 0) {
            // Setting the flag before the probe lets a later BIND message open the companion app.
            HSApplication.isOpenEzvizApp = true;
            //已经登录，查询设备绑定状态
            if (isLoginEZ()) {
                queryDeviceInEZ();
            } else {//没有登录
                if (((Activity) mContext).isDestroyed() || ((Activity) mContext).isFinishing()) {
                    return;
                }
                DialogUtil.AlertDialog(mContext, 0, mContext.getString(R.string.ipc_show_video_need_login_tip), R.string.login, R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // isIPCLogin is set before loginEZ opens the login page.
                        HSApplication.isIPCLogin = true;
                        HSApplication.isOpenEzvizApp=true;
                        loginEZ();
                        dialog.dismiss();
                    }
                });
            }
        } else if (dvrChanelBean.getStatus() == 1) {
            ToastUtil.showShortToast(mContext.getString(R.string.device_state_error_tip));
        } else if (dvrChanelBean.getStatus() == 2) {
            // The set-password screen receives an IPC bean that DataManager builds from this DVR
            // and channel.
            mContext.startActivity(new Intent(mContext, HSIPCSetPwdActivity.class).putExtra("ipc_bean", DataManager.generateIPCListBeanFromDVRBeanandDVRChannelBean(dvrBean, dvrChanelBean)));
        } else if (dvrChanelBean.getStatus() == 3) {
//          状态3不做处理
        } else if (dvrChanelBean.getStatus() == 4) {
            ToastUtil.showShortToast(mContext.getString(R.string.ipc_login_lock));
        }
    }
}
