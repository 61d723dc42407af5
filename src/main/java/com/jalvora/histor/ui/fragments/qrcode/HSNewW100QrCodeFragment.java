/*
 * Controls guest sharing on a gateway and, while sharing is on, shows a QR code for it. initData
 * loads the serial number and access token from preferences, then getGuestStatus asks the gateway
 * for the current mode and sets the panels and the switch to match. Toggling the switch calls
 * onCheckedChanged, which shows a loading overlay and sends set_guest through createNewGuest.
 * createNewGuest clears the overlay and shows or hides the code according to the mode it sent. The
 * isFirstGetState flag ties the status callback to the switch listener, so that syncing the switch
 * from the server does not send a change back.
 */
package com.jalvora.histor.ui.fragments.qrcode;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.w100.HSQrCodeBean;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.network.response.HSW100OKHttps;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.view.ShareQRCodeLayout;
import com.jalvora.histor.utils.ImageUtil;
import com.jalvora.histor.utils.ShareImageUtil;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.StringDeviceUitl;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HSNewW100QrCodeFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

    private String w100AccessToken;
    private Bitmap qrCode;
    /**
     * Holds the last result of get_guest_status. It decides which panel is shown and the state
     * pushed into the switch.
     */
    private boolean isShareChecked;
    private View view;
    private TextView tvTitle;
    private TextView tvTip;
    private ImageView ivShare;
    private LinearLayout llShare;
    private LinearLayout llW100ShareClose;
    private Switch mShareSwitchBar;
    private TextView tvShare;
    private String serialNum;
    /**
     * Set when the server reports mode "1" while the switch is off. The setChecked call that follows then raises
     * onCheckedChanged, and this flag lets that one callback pass without sending set_guest again.
     */
    private Boolean isFirstGetState=false;

    private RelativeLayout rlLoading;/**加载中遮罩**/
    private ImageView mLoadImg;/**加载动画图片**/
    private AnimationDrawable animaition;/**加载动画**/
    /**
     * Gateway base URL, read from preferences again before each request. An empty value means no
     * request is sent.
     */
    private String saveGateway;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_new_qrcode, container, false);
        }
        //缓存的view需要判断是否已经被加过parent， 如果有parent需要从parent删除
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rlLoading = (RelativeLayout) view.findViewById(R.id.video_loading_grid_icon);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTip = (TextView) view.findViewById(R.id.tv_tip);
        tvTip.setText(StringDeviceUitl.getStringByDevice(R.string.scan_qr_code_h100, -1));
        ivShare = (ImageView) view.findViewById(R.id.iv_share);
        mLoadImg = (ImageView) view.findViewById(R.id.video_loading);/**加载动画图片**/
        llShare = (LinearLayout) view.findViewById(R.id.ll_share);
        llW100ShareClose = (LinearLayout) view.findViewById(R.id.ll_w100_share_close);
        mShareSwitchBar = (Switch) view.findViewById(R.id.share_switch_bar);
        // Registered before initData so that the setChecked call in the status callback goes
        // through onCheckedChanged.
        mShareSwitchBar.setOnCheckedChangeListener(this);
        tvShare = (TextView) view.findViewById(R.id.tv_share);
        tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qrCode != null) {
                    ShareQRCodeLayout shareQRCodeLayout = new ShareQRCodeLayout(getActivity());
                    Bitmap bitmap = shareQRCodeLayout.generatePic(qrCode, getString(R.string.W100_qr_code));
                    File tempFile = ImageUtil.bitMap2File(bitmap);

                    if (tempFile != null && tempFile.exists() && tempFile.isFile()) {
                        ArrayList<String> list = new ArrayList<>();
                        list.add(tempFile.getAbsolutePath());
                        Intent shareIntent = ShareImageUtil.makeShareIntent(list);
                        //弹出系统分享选择框
                        startActivity(Intent.createChooser(shareIntent,
                                getString(R.string.share)));
                    }
                }
            }
        });

        initData();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void initData() {
        // Both values default to an empty string. An empty serial number makes generateQrCode
        // return null, so no code is ever drawn.
        serialNum = (String) SharedPreferencesUtil.getParam(HSApplication.getInstance(), "serialNum", "");
        w100AccessToken = (String) SharedPreferencesUtil.getParam(HSApplication.getInstance(), "w100AccessToken", "");
        tvTitle.setText(HSApplication.getInstance().getString(R.string.w100_qrcode));
        tvTip.setText(HSApplication.getInstance().getString(R.string.scan_qr_code_w100));
        mShareSwitchBar.setVisibility(View.VISIBLE);

        getGuestStatus();
    }

    private void getGuestStatus() {
        // Requests start only while the fragment is attached, because getActivity and getResources
        // need a host.
        if (!isDetached() && isAdded()) {
            saveGateway = (String) SharedPreferencesUtil.getParam(HSApplication.getInstance(), "saveGatewayHttps", "");

            if (saveGateway != null && saveGateway.length() > 0) {
                Map<String, String> params = new HashMap<>();
                params.put("access_token", w100AccessToken);
                params.put("action", "get_guest_status");

                // GET to the gateway login endpoint with the token and the action
                // get_guest_status. The answer must contain "code" and "mode".
                HSW100OKHttps.getInstance().get(getActivity(), saveGateway + "/rest/1.1/login", params, new JsonResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, String msg) {
                        // A failed status request leaves the panels and the switch exactly as they
                        // were.
                        if (!isDetached() && !isAdded()) {
                            return;
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            if (!isDetached() && isAdded()) {
                                // A response missing "code" or "mode" throws JSONException, which
                                // the catch below logs. The panels and switch then stay unchanged.
                                int status = (int) response.get("code");
                                if (response.getString("mode").equals("0")) {
                                    isShareChecked = false;
                                } else if (response.getString("mode").equals("1")) {
                                    // Trace for mode "1": if the switch is off, the flag becomes
                                    // true and setChecked(true) raises onCheckedChanged, which
                                    // clears the flag and returns. If the switch is already on,
                                    // the flag is false and setChecked raises nothing, since it
                                    // fires the listener only on a real change.
                                    isFirstGetState=!mShareSwitchBar.isChecked();
                                    isShareChecked = true;
                                } else {
                                    // Any mode other than "0" or "1" is handled the same as "0",
                                    // meaning sharing is off.
                                    isShareChecked = false;
                                }
                                if (isShareChecked) {
                                    llShare.setVisibility(View.VISIBLE);
                                    llW100ShareClose.setVisibility(View.GONE);
                                    qrCode = generateQrCode();
                                    if (qrCode != null) {
                                        ivShare.setImageBitmap(qrCode);
                                    }
                                } else {
                                    llShare.setVisibility(View.GONE);
                                    llW100ShareClose.setVisibility(View.VISIBLE);
                                }
                                // If the switch was on and the mode is not "1", this raises
                                // onCheckedChanged(false). That path shows the overlay and sends
                                // set_guest with mode "0".
                                mShareSwitchBar.setChecked(isShareChecked);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    //创建新访客
    private void createNewGuest(String w100AccessToken, final String mode) {
        if (!isDetached() && isAdded()) {
            saveGateway = (String) SharedPreferencesUtil.getParam(HSApplication.getInstance(), "saveGatewayHttps", "");

            // With no stored gateway, the else branch below hides the overlay straight away, so
            // the switch becomes usable again.
            if (saveGateway != null && saveGateway.length() > 0) {
                Map<String, String> params = new HashMap<>();
                params.put("access_token", w100AccessToken);
                params.put("action", "set_guest");
                params.put("mode", mode);

                // Same endpoint as the status request, with action set_guest and the requested
                // mode.
                HSW100OKHttps.getInstance().get(getActivity(), saveGateway + "/rest/1.1/login", params, new JsonResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, String msg) {
                        if (!isDetached() && isAdded()) {
                            // Clearing the overlay on failure re-enables the switch. The switch
                            // keeps the position the user chose even though the gateway did not
                            // confirm it.
                            loadFinish();
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            if (!isDetached() && isAdded()) {
                                int status = (int) response.get("code");
                                // The overlay is cleared before the response is read. A missing
                                // "code" key still leaves the switch enabled.
                                loadFinish();
                                // The panels follow the mode this call sent, not any field of the
                                // response. A "1" request draws a new code, and anything else
                                // shows the close panel.
                                if (mode.equals("1")) {
                                    llShare.setVisibility(View.VISIBLE);
                                    llW100ShareClose.setVisibility(View.GONE);
                                    qrCode = generateQrCode();
                                    if (qrCode != null) {
                                        ivShare.setImageBitmap(qrCode);
                                    }
                                } else {
                                    llShare.setVisibility(View.GONE);
                                    llW100ShareClose.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                loadFinish();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //缓存的view需要判断是否已经被加过parent， 如果有parent需要从parent删除
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Turning the switch on while isFirstGetState is set is the echo of the status sync; it is
        // swallowed once without any request. Every other change, in either direction, sends
        // set_guest with "1" or "0".
        if (isChecked) {
            if(isFirstGetState){
                isFirstGetState=false;
                return;
            }else{
            loadStart("");

            createNewGuest(w100AccessToken, "1");
            }
        } else {
            loadStart("");
            createNewGuest(w100AccessToken, "0");
        }
    }

    /**
     * Disabling the switch while the overlay shows blocks further toggles until loadFinish runs.
     */
    private void loadStart(String msg) {
        rlLoading.setVisibility(View.VISIBLE);
        mShareSwitchBar.setEnabled(false);
        mLoadImg.setImageResource(0);
        mLoadImg.setBackgroundResource(R.drawable.loading);
        // The loading drawable is set as the background before being cast to AnimationDrawable, so
        // R.drawable.loading must be an animation-list. Stopping a running animation before start
        // restarts it from the first frame.
        animaition = (AnimationDrawable) mLoadImg.getBackground();
        if (animaition.isRunning()) {
            animaition.stop();
        }
        animaition.start();
    }

    private void loadFinish() {
        rlLoading.setVisibility(View.GONE);
        mShareSwitchBar.setEnabled(true);
        // animaition is assigned only in loadStart, so loadStart must come before this call. Every
        // path into createNewGuest comes from onCheckedChanged, which calls loadStart first.
        if (animaition.isRunning()) {
            animaition.stop();
        }
    }

    private Bitmap generateQrCode() {
        DisplayMetrics metric = getResources().getDisplayMetrics();
        int width = metric.widthPixels;     // 屏幕宽度（像素）
        // The side is three eighths of the screen width in int arithmetic. For example, 1440 px
        // gives 1440 * 300 / 800 = 540 px.
        width = width * 300 / 800;
        // serialNum is set in initData, so this must run after it. The null returned for an empty
        // serial number makes both callers skip setImageBitmap.
        if (serialNum.length() != 0) {
            HSQrCodeBean bean = new HSQrCodeBean();
            bean.setSn(serialNum);
            // The payload holds only the serial number and the fixed role "1", serialised by Gson,
            // with the w100 logo on the code.
            bean.setRole("1");
            Gson gson = new Gson();
            String jsonString = gson.toJson(bean);
            return CodeUtils.createImage(jsonString, width, width,
                    BitmapFactory.decodeResource(getResources(), R.mipmap.w100_qr_code));
        } else {
            return null;
        }
    }
}
