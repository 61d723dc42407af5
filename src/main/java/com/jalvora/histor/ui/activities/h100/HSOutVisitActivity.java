/*
 * Manages external access to the device. It shows the device's wired and wireless IP addresses,
 * loads the current external address, HTTP port and on/off switch, and lets the user change them.
 * initData fires two independent GET requests whose callbacks fill the views, and toggling the
 * switch shows or hides the address fields. Saving with the switch on first probes the entered
 * address and, only if that request succeeds, posts set_access_method over the HTTPS gateway; with
 * the switch off it posts directly. A successful save also rewrites the stored gateway addresses
 * and HSH100Util.isOutVisit.
 */
package com.jalvora.histor.ui.activities.h100;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.jalvora.histor.R;
import com.jalvora.histor.constants.FileConstants;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.HSH100OKHttps;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.core.base.BaseActivity;
import com.jalvora.histor.ui.view.MyEditText;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HSOutVisitActivity extends BaseActivity {

    /**
     * These views are bound by ButterKnife.bind in onCreate and set back to null by
     * unbinder.unbind in onDestroy.
     */
    @BindView(R.id.et_ip_address)
    MyEditText etIpAddress;
    @BindView(R.id.et_http_port)
    EditText etHttpPort;
    @BindView(R.id.tol_btn)
    ToggleButton toggleButton;
    @BindView(R.id.tv_wiress_ip)
    TextView tvWiressIp;
    @BindView(R.id.tv_wired_ip)
    TextView tvWiredIp;
    @BindView(R.id.bottom_tip_view)
    TextView bottomTipView;
    @BindView(R.id.ll_visit_content)
    LinearLayout ll_content;
    @BindView(R.id.ll_visit)
    LinearLayout ll_visit;
    @BindView(R.id.ll_wifi)
    LinearLayout ll_wifi;
    /**
     * Last values read by textWatcher and changeListener; saveChangeStatus and isCorrect re-read
     * the fields into their own locals.
     */
    private String ipAddress;
    private String httpPort;
    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_visit);
        initBaseActivity();
        setCenterTitle(getString(R.string.out_visit));
        setRightBtn(0, R.string.save);
        // Must run before initView, which dereferences the bound views.
        unbinder = ButterKnife.bind(this);
        initView();
        initData();
    }

    private void initView() {
        etIpAddress.addTextChangedListener(textWatcher);
        etIpAddress.setFilters(new InputFilter[]{filter});
        etIpAddress.setPasteListener(onPasteListener);
        etHttpPort.addTextChangedListener(textWatcher);
        toggleButton.setOnCheckedChangeListener(changeListener);
        // The initial state comes from the toggle's layout default; when getOutVisitInfo later
        // calls setChecked, changeListener updates these same views.
        ll_content.setVisibility(toggleButton.isChecked() ? View.VISIBLE : View.GONE);
        ll_visit.setBackgroundColor(toggleButton.isChecked() ? (getResources().getColor(R.color.white)) : (getResources().getColor(R.color.C_f3f7ff)));
        bottomTipView.setVisibility(toggleButton.isChecked() ? View.GONE : View.VISIBLE);
        // INVISIBLE rather than GONE keeps the row's space in the layout.
        if (HSApplication.CURRENT_DEVICE == R.string.device_h90){
            ll_wifi.setVisibility(View.INVISIBLE);
        }
    }

    private void initData() {
        getIpInfo();
        getOutVisitInfo();
    }

    private void getIpInfo() {
        String token = ToolUtils.getH100Token();
        String baseUrl = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);

        // Without a saved gateway no request is made and both IP labels keep their layout text.
        if (ToolUtils.isEmpty(baseUrl)) {
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", token);
        params.put("action", "get_eth_info");

        String url = baseUrl + "/rest/1.1/config";
        HSH100OKHttp.getInstance().get(url, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    // getString throws when a key is missing, so a reply lacking either key lands
                    // in the catch before any setText and leaves both labels unchanged.
                    String wired_ip = response.getString("ip");
                    String wires_ip = response.getString("wlan0_ip");

                    if (!ToolUtils.isEmpty(wired_ip)) {
                        tvWiredIp.setText(wired_ip);
                    } else {
                        tvWiredIp.setText(getString(R.string.no_ip_address));
                    }
                    if (!ToolUtils.isEmpty(wires_ip)) {
                        tvWiressIp.setText(wires_ip);
                    } else {
                        tvWiressIp.setText(getString(R.string.no_ip_address));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String content) {
               HSH100Util.responseFailureProc(HSOutVisitActivity.this,statusCode);
            }
        });
    }

    private void getOutVisitInfo() {
        final String token = ToolUtils.getH100Token();
        String baseUrl = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);

        if (ToolUtils.isEmpty(token)) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("access_token", token);
        params.put("action", "get_access_method");

        String url = baseUrl + "/rest/1.1/config";
        HSH100OKHttp.getInstance().get(this, url, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    // A reply without pub_reaccess_switch changes nothing. setChecked notifies
                    // changeListener only when the state actually changes, and that listener
                    // refreshes the layout and the Save button.
                    if (response.has("pub_reaccess_switch")) {
                        int switchTag = response.getInt("pub_reaccess_switch");
                        if (switchTag == 1) {
                            toggleButton.setChecked(true);
                        } else {
                            toggleButton.setChecked(false);
                        }

                        // The port is filled only when an address is present. Setting either text
                        // runs textWatcher, which enables Save once both are non-empty. A missing
                        // key throws here after the toggle has already been set.
                        String getIpAddress = response.getString("pub_reaccess_addr");
                        String getHttpPort = response.getString("port_map_http");
                        if (!ToolUtils.isEmpty(getIpAddress)) {
                            etIpAddress.setText(getIpAddress);
                            if (!ToolUtils.isEmpty(getHttpPort)) {
                                etHttpPort.setText(getHttpPort);
                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String content) {
                KLog.d("checkOutVisit", content);
            }
        });
    }

    /**
     * Enables Save whenever both fields are non-empty, whatever the toggle state; with the switch
     * off, changeListener enables Save regardless.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            ipAddress = etIpAddress.getText().toString();
            httpPort =  etHttpPort.getText().toString();
            if(!ToolUtils.isEmpty(ipAddress) && !ToolUtils.isEmpty(httpPort))
            {
                setRightEnabled(true);
            }
            else{
                setRightEnabled(false);
            }
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void afterTextChanged(Editable s) { }
    };

    CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            ll_visit.setBackgroundColor(isChecked ? (getResources().getColor(R.color.white)) : (getResources().getColor(R.color.C_f3f7ff)));
            ll_content.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            bottomTipView.setVisibility(isChecked ? View.GONE : View.VISIBLE);
            // Turning the switch on needs both address and port before Save is allowed; turning it
            // off is always saveable, since that path sends no probe.
            if (isChecked) {
                ipAddress = etIpAddress.getText().toString();
                httpPort = etHttpPort.getText().toString();
                if(!ToolUtils.isEmpty(ipAddress) && !ToolUtils.isEmpty(httpPort))
                {
                    setRightEnabled(true);
                }else{
                    setRightEnabled(false);
                }
            }else{
                setRightEnabled(true);
            }
        }
    };

    InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Host and port live in separate fields, so a colon typed into the address is dropped:
            // an empty return discards the input, and null accepts it unchanged.
            if (":".equals(source) || "：".equals(source)) {  //不允许输入":"
                return "";
            }
            return null;
        }
    };

    MyEditText.OnPasteListener onPasteListener = new MyEditText.OnPasteListener() {
        @Override
        public void onPaste(String text) {
            // Splits at the first colon: pasting "host:8080" puts "host" in the address field and
            // "8080" in the port field; any later colons stay in the port text.
            if (text.contains(":")) {
                String ipText = text.substring(0, text.indexOf(":"));
                String portText = text.substring(text.indexOf(":") + 1, text.length());
                etIpAddress.setText(ipText);
                etHttpPort.setText(portText);
            }
        }
    };


    private void saveChangeStatus() {
        String token = ToolUtils.getH100Token();
        String baseUrl = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTPS);

        // The views are null once unbind has run, which can happen when this is reached from
        // isCorrect's callback after the screen is gone.
        if(etHttpPort == null || etIpAddress == null){
            setRightEnabled(true);
            ToastUtil.showShortToast(getString(R.string.operation_fail));
            return;
        }
        final String ipAddress = etIpAddress.getText().toString();
        final String httpPort = etHttpPort.getText().toString();

        Map<String, String> params = new HashMap<>();
        params.put("access_token", token);
        params.put("action", "set_access_method");
        params.put("pub_reaccess_addr", ipAddress);
        params.put("port_map_http", httpPort);
        params.put("pub_reaccess_switch", toggleButton.isChecked() ? "1" : "0");

        // The same parameters go both as the form map and as a JSON body; this request uses the
        // HTTPS gateway, unlike the HTTP one used for the reads.
        Gson gson = new Gson();
        String json = gson.toJson(params);

        String url = baseUrl + "/rest/1.1/config";
        HSH100OKHttps.getInstance().post(this, url, params, json, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    int retCode = response.getInt("code");
                    if (retCode == 0) {
                        /**
                         * 直连WiFi模式不支持外访
                         */
                        if(!"sadp".equals(HSApplication.CONNECT_MODE)){
                            if(toggleButton.isChecked()){
                                HSH100Util.isOutVisit = true;
                                // Port 80 is left out of the stored gateway: address "host" with
                                // port 80 gives "http:host", and with port 8080 it gives
                                // "http:host:8080".
                                if("80".equals(httpPort)){
                                    SharedPreferencesUtil.setH100Param(HSOutVisitActivity.this, "saveGateway", "http:" + ipAddress);
                                }else{
                                    SharedPreferencesUtil.setH100Param(HSOutVisitActivity.this, "saveGateway","http:" + ipAddress + ":" +  httpPort);
                                }
                            }else{
                                HSH100Util.isOutVisit = false;
                                // Switching off resets both gateways to loopback with the
                                // FileConstants ports.
                                SharedPreferencesUtil.setH100Param(HSOutVisitActivity.this, "saveGateway",  "http://127.0.0.1" + FileConstants.H100TUTKPORTHTTP);
                                SharedPreferencesUtil.setH100Param(HSOutVisitActivity.this, "httpsSaveGateway", "https://127.0.0.1" + FileConstants.H100TUTKPORTHTTPS);
                            }
                        }else{
                            // In sadp mode only the flag is cleared; the stored gateways are left
                            // as they are.
                            HSH100Util.isOutVisit = false;
                        }
                       // The screen closes only after the device answers code 0.
                       finish();
                    } else {
                        // Failure paths turn Save back on, since onTopBarClickRight disabled it
                        // before the request.
                        setRightEnabled(true);
                        ToastUtil.showShortToast(getString(R.string.operation_fail));
                    }
                } catch (JSONException e) {
                    setRightEnabled(true);
                    e.printStackTrace();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String content) {
                setRightEnabled(true);
                ToastUtil.showShortToast(getString(R.string.operation_fail));
               HSH100Util.responseFailureProc(HSOutVisitActivity.this,statusCode);
            }
        });
    }

    /**
     * Reachability probe: posts upload_speed_test with time 0 straight to the entered address and
     * port, with the token in the query, and treats any successful response as proof that the
     * address works. As in saveChangeStatus, port 80 is left out of the URL.
     */
    private void isCorrect() {

        final String token = ToolUtils.getH100Token();
        String ipAddress = etIpAddress.getText().toString().trim();
        String httpPort = etHttpPort.getText().toString();
        final String url;

        if("80".equals(httpPort)){
            url = "http:" + ipAddress + "/rest/1.1/config?access_token=" + token + "&action=upload_speed_test&time=0";
        }else{
            url = "http:" + ipAddress + ":" +  httpPort +"/rest/1.1/config?access_token=" + token + "&action=upload_speed_test&time=0";
        }


        // url always starts with "http:", so the check turns on the token alone; with no token
        // nothing is sent and Save stays disabled.
        if (!ToolUtils.isEmpty(url) && !ToolUtils.isEmpty(token)) {

            Map<String,String> params = new HashMap<>();
            params.put("time","0");

            HSH100OKHttp.getInstance().post(this, url,params, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    saveChangeStatus();
                }

                @Override
                public void onFailure(int statusCode, String content) {
                    setRightEnabled(true);
                    ToastUtil.showShortToast(R.string.operation_fail);
                }
            });
        }

    }

    @Override
    public void onTopBarClickLeft() {
        finish();
    }

    @Override
    public void onTopBarClickRight() {
        // Disabled up front so a second tap cannot start another request while this one runs; the
        // callbacks turn it back on when a step fails.
        setRightEnabled(false);
        // With the switch on, the entered address must answer the probe before anything is saved;
        // with it off, the new state is saved at once.
        if(toggleButton.isChecked())
        {
            isCorrect();
        }
        else{
            saveChangeStatus();
        }

    }

    @Override
    public void onTopBarClickCenter() {}

    @Override
    public void onTopBarClickRightSecond() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }
}
