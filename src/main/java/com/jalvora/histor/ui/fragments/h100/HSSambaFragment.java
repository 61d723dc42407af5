/*
 * Shows the Samba, AFP and DLNA file-service switches for the device reached through the saved
 * HTTP gateway, reads each service's current state from the device's REST endpoints and sends the
 * user's changes back. onViewCreated binds the views, requests the network info that fills the
 * prompt texts, then queries each service that the firmware and user allow. A switch tap first
 * fires the checked-change listener, which stores the wanted mode in samba_mode, AFP_mode or
 * Dlna_mode, and then the click listener, which sends that mode. After a successful reply the
 * switch state is saved under isSambaChecked, isAFPChecked or isDLNAChecked. After a failed reply
 * the restore methods reset the switch to that saved value.
 */
package com.jalvora.histor.ui.fragments.h100;

import android.app.Fragment;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.jalvora.histor.R;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.activities.HSOfflineDownloadActivity;
import com.jalvora.histor.ui.activities.h100.HSDlnaPathSettingActivity;
import com.jalvora.histor.utils.DLNAUtil;
import com.jalvora.histor.utils.DialogUtil;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.HSWIFIUtil;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HSSambaFragment extends Fragment {

    /**
     * Log tag taken from the runtime class name, used by the Log and KLog calls in the request
     * callbacks.
     */
    private final String TAG = getClass().getSimpleName();
    private Switch switchSamba;
    private Switch switchAFP;
    private Switch switchDLNA;
    /**
     * Wanted service states, 1 for on and 0 for off, written only by onCheckedChangeListener and
     * read when a set request is built.
     */
    private int samba_mode;
    private int AFP_mode;
    private int Dlna_mode;
    private TextView tvSambaPrompt;
    private TextView tvAFPPrompt;
    private TextView tvSamba;
    private TextView tvAFP;
    private TextView tvDlna;
    private String h100AccessToken;
    private View rootView;
    private View AFP_content;
    private View DLNA_content;
    /**
     * Base URL of the device for the REST calls; when it is empty, every request method returns
     * without touching the network.
     */
    private String saveGateway;
    /**
     * True when the firmware passes the V1.3.0_Build_171220 check; when false the AFP section is
     * hidden and AFP is never queried.
     */
    private boolean isNewVersion = false;
    private RelativeLayout rlDlnaPath;
    /**
     * Holds the nickname from the DLNA query reply when the reply includes one.
     */
    private String nickName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is kept in a field and reused, so the view state survives when the
        // fragment's view is created again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_samba, container, false);
        }
        // A reused view may still belong to the container it was attached to last time; a View can
        // have only one parent, so adding it again without this removal would throw
        // IllegalStateException.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The token and gateway must be read before getInfo and the get/set calls below, because
        // each request sends the token to that gateway.
        h100AccessToken = ToolUtils.getH100Token();
        saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        tvSambaPrompt = (TextView) rootView.findViewById(R.id.tvSambaPrompt);
        tvAFPPrompt = (TextView) rootView.findViewById(R.id.tvAFPPrompt);
        tvSamba = (TextView) rootView.findViewById(R.id.tv_samba);
        tvAFP = (TextView) rootView.findViewById(R.id.tv_afp);
        tvDlna = (TextView) rootView.findViewById(R.id.tv_dlna);
        switchSamba = (Switch) rootView.findViewById(R.id.switchSamba);
        switchAFP = (Switch) rootView.findViewById(R.id.switchAFP);
        switchDLNA = (Switch) rootView.findViewById(R.id.switch_dlna);
        AFP_content = rootView.findViewById(R.id.AFP_content);
        DLNA_content = rootView.findViewById(R.id.DLNA_content);
        rlDlnaPath = (RelativeLayout) rootView.findViewById(R.id.rl_dlna_path);

        tvSamba.setOnClickListener(onClickListener);
        tvAFP.setOnClickListener(onClickListener);
        tvDlna.setOnClickListener(onClickListener);

        h100AccessToken = ToolUtils.getH100Token();
        // Must be set before the AFP branch further down, which uses it to choose between hiding
        // the AFP section and querying it.
        isNewVersion = HSH100Util.isH100NewVersion(getActivity(), "V1.3.0_Build_171220");
        getInfo();

        //开关
        switchSamba.setOnCheckedChangeListener(onCheckedChangeListener);
        // The same listener serves all three switches and tells them apart by view id.
        switchAFP.setOnCheckedChangeListener(onCheckedChangeListener);
        switchDLNA.setOnCheckedChangeListener(onCheckedChangeListener);
        // A Switch toggles itself and calls onCheckedChanged before this click handler runs, so
        // samba_mode already holds the new state when setSamba builds its request; without a
        // network the toggle is undone from the saved state instead.
        switchSamba.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!HSWIFIUtil.isConnectNetwork(HSApplication.mContext)) {
                    restoreSambaState();
                } else {
                    setSamba();
                }
            }
        });
        switchAFP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!HSWIFIUtil.isConnectNetwork(HSApplication.mContext)) {
                    restoreAFPState();
                } else {
                    setAFP();
                }
            }
        });
        switchDLNA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!HSWIFIUtil.isConnectNetwork(HSApplication.mContext)) {
                    restoreDLNAState();
                } else {
                    setDLNA();
                }
            }
        });
        // Opens the screen for choosing the DLNA media path; the row is visible only while DLNA is
        // on.
        rlDlnaPath.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), HSDlnaPathSettingActivity.class));
            }
        });
        SharedPreferencesUtil.getH100Param(HSApplication.mContext, "isSambaChecked", false);
        getSamba();

        if (!isNewVersion) {
            AFP_content.setVisibility(View.GONE);
        } else {
            SharedPreferencesUtil.getH100Param(HSApplication.mContext, "isAFPChecked", false);
            getAFP();
        }
        // DLNA is queried only when the firmware passes the V1.25.0 check and the user is "admin".
        // If no device record exists, both strings stay empty, "".equals("admin") is false, and
        // the DLNA section is hidden.
        HSDeviceBean deviceBean = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
        String username = "";
        String firmwareVersion = "";
        if (deviceBean != null) {
            username = deviceBean.getUserName();
            firmwareVersion = deviceBean.getFirmwareVersion();
        }
        if (HSH100Util.isSupportVersion(firmwareVersion, "V1.25.0") && username.equals("admin"))
            getDLNA();
        else
            DLNA_content.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page-view tracking: each onPageStart here is paired with onPageEnd in onPause under the
        // same page name.
        MobclickAgent.onPageStart("SambaFragment"); //统计页面
        // Runs on every resume, so whatever HSOfflineDownloadActivity.jumpToBtByClipboard does for
        // the clipboard also happens each time the user returns to this screen.
        HSOfflineDownloadActivity.jumpToBtByClipboard(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SambaFragment");
    }

    private void getInfo() {
        if (ToolUtils.isEmpty(saveGateway)) return;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", h100AccessToken);
        params.put("action", "get_eth_info");
        HSH100OKHttp.getInstance().get(saveGateway
                + "/rest/1.1/config", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                HSDeviceBean deviceBean = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
                String username = "";
                if (deviceBean != null) {
                    username = deviceBean.getUserName();
                }
                String ip = response.optString("ip");
                if (ToolUtils.isEmpty(ip)) {
                    ip = response.optString("wlan0_ip");
                    // getString needs the fragment to be attached to an activity, and the reply
                    // can arrive after it has been detached, so the texts are set only while
                    // isAdded() holds.
                    if (isAdded()) {
                        if (ToolUtils.isEmpty(ip))
                            ip = (String) SharedPreferencesUtil.getH100Param(getActivity(), "h100IpAddress", "");
                        tvSambaPrompt.setText(String.format(getString(R.string.samba_message), ip, ip, ip, username));
                        tvAFPPrompt.setText(String.format(getString(R.string.afp_message), ip, username));
                    }
                } else {
                    if (isAdded()) {
                        tvSambaPrompt.setText(String.format(getString(R.string.samba_message), ip, ip, ip, username));
                        tvAFPPrompt.setText(String.format(getString(R.string.afp_message), ip, username));
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                HSDeviceBean deviceBean = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
                String username = "";
                if (deviceBean != null) {
                    username = deviceBean.getUserName();
                }
                String ip = "";
                if (isAdded()) {
                    tvSambaPrompt.setText(String.format(getString(R.string.samba_message), ip, ip, ip, username));
                    tvAFPPrompt.setText(String.format(getString(R.string.afp_message), ip, username));
                }
                HSH100Util.responseFailureProc(getActivity(), statusCode);
            }
        });
    }

    /**
     * Opens a bottom tip dialog for whichever label was tapped. The API-level annotation is
     * carried over from showTipDialog.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @RequiresApi(api = Build.VERSION_CODES.O)
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_samba:
                    showTipDialog("Samba");
                    break;
                case R.id.tv_afp:
                    showTipDialog("AFP");
                    break;
                case R.id.tv_dlna:
                    showTipDialog("DLNA");
                    break;
            }
        }
    };


    /**
     * Sends samba_mode to the device. Reply code 0 sets the switch to match the mode and saves it.
     * Code -1110 shows a no-permission toast, and any other code a network-error toast, and both
     * flip the switch back. Because flipping fires onCheckedChanged, the mode follows it: a tap to
     * on sets samba_mode to 1, and a -1110 reply unchecks the switch and sets samba_mode back to
     * 0. A reply without "code" lands in the catch block, which shows a toast but leaves the
     * switch as it is.
     */
    private void setSamba() {
        final Map<String, String> params = new HashMap<>();
        params.put("access_token", h100AccessToken);
        params.put("action", "set_samba");
        params.put("samba_mode", samba_mode + "");

        // The params map is built before this check, but no request is sent when there is no
        // gateway.
        if (ToolUtils.isEmpty(saveGateway)) return;
        HSH100OKHttp.getInstance().get(saveGateway
                + "/rest/1.1/config", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.e(TAG, "onSuccess: setSamba  " + response.toString());
                try {
                    int code = response.getInt("code");
                    if (code == 0) {
                        if (samba_mode == 1)
                            switchSamba.setChecked(true);
                        else if (samba_mode == 0)
                            switchSamba.setChecked(false);
                        SharedPreferencesUtil.setH100Param(HSApplication.mContext, "isSambaChecked", switchSamba.isChecked());
                    } else if (code == -1110) {
                        switchSamba.setChecked(!switchSamba.isChecked());
                        ToastUtil.showShortToast(R.string.no_permission_open);
                    } else {
                        switchSamba.setChecked(!switchSamba.isChecked());
                        ToastUtil.showShortToast(R.string.network_error);
                    }
                } catch (JSONException e) {
                    if (!HSH100Util.isOffline(getActivity()))
                        ToastUtil.showShortToast(R.string.network_error);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                KLog.e(TAG, responseString);
                restoreSambaState();
            }
        });
    }

    /**
     * Reads the Samba state from the device. Both "code" and "samba_status" are read before code
     * is checked, so a reply missing either one goes to the catch block. Only status values 0 and
     * 1 move the switch, but any reply with code 0 saves the current switch state.
     */
    private void getSamba() {
        final Map<String, String> params = new HashMap<>();
        params.put("access_token", h100AccessToken);
        params.put("action", "get_samba");
        if (ToolUtils.isEmpty(saveGateway)) return;

        HSH100OKHttp.getInstance().get(saveGateway
                + "/rest/1.1/config", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    int code = response.getInt("code");
                    int samba_status = response.getInt("samba_status");
                    if (code == 0) {
                        if (samba_status == 0) {
                            // Setting the switch from code also runs onCheckedChangeListener, so
                            // samba_mode is kept in step with the state shown.
                            switchSamba.setChecked(false);
                        } else if (samba_status == 1) {
                            switchSamba.setChecked(true);
                        }
                        SharedPreferencesUtil.setH100Param(HSApplication.mContext, "isSambaChecked", switchSamba.isChecked());
                    }
                } catch (JSONException e) {
                    if (!HSH100Util.isOffline(getActivity()))
                        ToastUtil.showShortToast(R.string.network_error);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                KLog.e(TAG, responseString);
                restoreSambaState();
            }
        });
    }

    /**
     * Same flow as setSamba for AFP. The device calls it netatalk, so the request sends action
     * set_netatalk with netatalk_mode taken from AFP_mode. Results are saved under isAFPChecked.
     */
    private void setAFP() {
        final Map<String, String> params = new HashMap<>();
        params.put("access_token", h100AccessToken);
        params.put("action", "set_netatalk");
        params.put("netatalk_mode", AFP_mode + "");
        if (ToolUtils.isEmpty(saveGateway)) return;

        HSH100OKHttp.getInstance().get(saveGateway
                + "/rest/1.1/config", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.e(TAG, "onSuccess: setAFP  " + response.toString());
                try {
                    int code = response.getInt("code");
                    if (code == 0) {
                        if (AFP_mode == 1) {
                            switchAFP.setChecked(true);
                        } else if (AFP_mode == 0) {
                            switchAFP.setChecked(false);
                        }
                        SharedPreferencesUtil.setH100Param(HSApplication.mContext, "isAFPChecked", switchAFP.isChecked());
                    } else if (code == -1110) {
                        switchAFP.setChecked(!switchAFP.isChecked());
                        ToastUtil.showShortToast(R.string.no_permission_open);
                    } else {
                        switchAFP.setChecked(!switchAFP.isChecked());
                        ToastUtil.showShortToast(R.string.network_error);
                    }
                } catch (JSONException e) {
                    if (!HSH100Util.isOffline(getActivity()))
                        ToastUtil.showShortToast(R.string.network_error);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                KLog.e(TAG, responseString);
                restoreAFPState();
            }
        });
    }

    /**
     * Same flow as getSamba, reading the AFP state from "netatalk_status". A reply missing that
     * key goes to the catch block even when code is 0.
     */
    private void getAFP() {
        final Map<String, String> params = new HashMap<>();
        params.put("access_token", h100AccessToken);
        params.put("action", "get_netatalk");
        if (ToolUtils.isEmpty(saveGateway)) return;

        HSH100OKHttp.getInstance().get(saveGateway
                + "/rest/1.1/config", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    int code = response.getInt("code");
                    int netatalk_status = response.getInt("netatalk_status");
                    if (code == 0) {
                        if (netatalk_status == 0) {
                            switchAFP.setChecked(false);
                        } else if (netatalk_status == 1) {
                            switchAFP.setChecked(true);
                        }
                        SharedPreferencesUtil.setH100Param(HSApplication.mContext, "isAFPChecked", switchAFP.isChecked());
                    }
                } catch (JSONException e) {
                    if (!HSH100Util.isOffline(getActivity()))
                        ToastUtil.showShortToast(R.string.network_error);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                KLog.e(TAG, responseString);
                restoreAFPState();
            }
        });
    }

    /**
     * Sends the DLNA state as a POST to the 1.0 dlna endpoint with action "conf" and the JSON body
     * {"onflag": Dlna_mode}. Unlike the Samba and AFP setters, which flip the switch on an error
     * code, this one passes the code to DLNAUtil.handleErrorCode and then resets the switch from
     * the saved isDLNAChecked value.
     */
    private void setDLNA() {
        final Map<String, String> params = new HashMap<>();
        params.put("access_token", h100AccessToken);
        params.put("action", "conf");
        if (ToolUtils.isEmpty(saveGateway)) return;
        JSONObject object = new JSONObject();
        // put with an int value can throw only for a null key, so the body always holds onflag;
        // the catch block only satisfies the checked exception.
        try {
            object.put("onflag", Dlna_mode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HSH100OKHttp.getInstance().post(getActivity(),
                saveGateway
                        + "/rest/1.0/dlna", params, object.toString(), new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        KLog.e(TAG, "onSuccess: setDLNA  " + response.toString());
                        try {
                            int code = response.getInt("code");
                            if (code == 0) {
                                if (Dlna_mode == 1) {
                                    switchDLNA.setChecked(true);
                                    rlDlnaPath.setVisibility(View.VISIBLE);
                                } else if (Dlna_mode == 0) {
                                    switchDLNA.setChecked(false);
                                    rlDlnaPath.setVisibility(View.GONE);
                                }
                                SharedPreferencesUtil.setH100Param(HSApplication.mContext, "isDLNAChecked", switchDLNA.isChecked());
                            } else {
                                DLNAUtil.handleErrorCode(code);
                                boolean dlna_isChecked = (boolean) SharedPreferencesUtil.getH100Param(HSApplication.mContext, "isDLNAChecked", false);
                                switchDLNA.setChecked(dlna_isChecked);
                                // The path row has to follow the restored switch state, because
                                // onCheckedChanged already showed or hid it for the rejected
                                // state.
                                rlDlnaPath.setVisibility(switchDLNA.isChecked() ? View.VISIBLE : View.GONE);
                            }
                        } catch (JSONException e) {
                            if (!HSH100Util.isOffline(getActivity()))
                                ToastUtil.showShortToast(R.string.network_error);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String responseString) {
                        KLog.e(TAG, responseString);
                        restoreDLNAState();
                    }

                });
    }

    /**
     * Queries DLNA with action "query". A reply with "onflag" sets the switch and path row and
     * saves the state. A reply with only "code" is treated as an error, and the switch is reset
     * from the saved state. A reply with neither key changes nothing.
     */
    private void getDLNA() {
        final Map<String, String> params = new HashMap<>();
        params.put("access_token", h100AccessToken);
        params.put("action", "query");
        if (ToolUtils.isEmpty(saveGateway)) return;

        HSH100OKHttp.getInstance().get(saveGateway
                + "/rest/1.0/dlna", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    if (response.has("onflag")) {
                        int onflag = response.getInt("onflag");
                        if (onflag == 0) {
                            switchDLNA.setChecked(false);
                            rlDlnaPath.setVisibility(View.GONE);
                        } else if (onflag == 1) {
                            switchDLNA.setChecked(true);
                            rlDlnaPath.setVisibility(View.VISIBLE);
                        }
                        SharedPreferencesUtil.setH100Param(HSApplication.mContext, "isDLNAChecked", switchDLNA.isChecked());
                        if (response.has("nickname")) {
                            nickName = response.optString("nickname");
                        }
                    } else {
                        if (response.has("code")) {
                            DLNAUtil.handleErrorCode(response.getInt("code"));
                            boolean dlna_isChecked = (boolean) SharedPreferencesUtil.getH100Param(HSApplication.mContext, "isDLNAChecked", false);
                            switchDLNA.setChecked(dlna_isChecked);
                        }
                    }
                } catch (JSONException e) {
                    if (!HSH100Util.isOffline(getActivity()))
                        ToastUtil.showShortToast(R.string.network_error);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                KLog.e(TAG, responseString);
                restoreDLNAState();

            }

        });
    }

    /**
     * Turns every checked change, whether from a tap or from setChecked in a callback or restore
     * method, into the 1 or 0 mode that the next set request will send. For DLNA it also shows or
     * hides the path row at once.
     */
    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.switchSamba:
                    if (isChecked) {
                        samba_mode = 1;
                    } else {
                        samba_mode = 0;
                    }
                    break;
                case R.id.switchAFP:
                    if (isChecked) {
                        AFP_mode = 1;
                    } else {
                        AFP_mode = 0;
                    }
                    break;
                case R.id.switch_dlna:
                    if (isChecked) {
                        Dlna_mode = 1;
                    } else {
                        Dlna_mode = 0;
                    }
                    rlDlnaPath.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    break;
            }
        }
    };



    /**
     * Builds and shows the bottom tip dialog. The title text chooses the body string, so only
     * "Samba", "AFP" and "DLNA" get content; any other title leaves the body as the layout defines
     * it.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void showTipDialog(final String title) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_show_file_service, null);
        // The dialog is shown before the views inside it are filled; the texts are set on the same
        // inflated view, so they appear once these calls return.
        DialogUtil.showBottomDialog(getActivity(), view);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView contentText = (TextView) view.findViewById(R.id.tv_content);
        ImageView ivClose = (ImageView) view.findViewById(R.id.iv_close);
        tvTitle.setText(title);

        switch (title) {
            case "Samba":
                contentText.setText(getString(R.string.samba_tip));
                break;
            case "DLNA":
                contentText.setText(getString(R.string.dlna_tip));
                break;
            case "AFP":
                contentText.setText(getString(R.string.afp_tip));
                break;
            default:
                break;
        }

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog through the DialogUtil.dialog field, which is assumed to hold
                // the dialog that showBottomDialog opened.
                DialogUtil.dialog.dismiss();
            }
        });
    }


    /**
     * 取消设置恢复原始的Samba状态
     */
    private void restoreSambaState() {
        // Resets the switch to the last saved state, or off if none was saved. The setChecked call
        // also resets samba_mode through onCheckedChanged. The network-error toast is skipped when
        // isOffline reports the device offline.
        boolean samba_isChecked = (boolean) SharedPreferencesUtil.getH100Param(HSApplication.mContext, "isSambaChecked", false);
        switchSamba.setChecked(samba_isChecked);
        if (!HSH100Util.isOffline(getActivity()))
            ToastUtil.showShortToast(R.string.network_error);
    }

    /**
     * 取消设置恢复原始的AFP状态
     */
    private void restoreAFPState() {
        // Same as restoreSambaState for AFP: it uses the saved isAFPChecked value, and setChecked
        // also resets AFP_mode.
        boolean AFP_isChecked = (boolean) SharedPreferencesUtil.getH100Param(HSApplication.mContext, "isAFPChecked", false);
        switchAFP.setChecked(AFP_isChecked);
        if (!HSH100Util.isOffline(getActivity()))
            ToastUtil.showShortToast(R.string.network_error);
    }

    /**
     * 取消设置恢复原始的DLNA状态
     */
    private void restoreDLNAState() {
        // Same as restoreSambaState for DLNA: it resets Dlna_mode, and through onCheckedChanged it
        // also shows or hides the path row to match the restored state.
        boolean dlna_isChecked = (boolean) SharedPreferencesUtil.getH100Param(HSApplication.mContext, "isDLNAChecked", false);
        switchDLNA.setChecked(dlna_isChecked);
        if (!HSH100Util.isOffline(getActivity()))
            ToastUtil.showShortToast(R.string.network_error);
    }
}
