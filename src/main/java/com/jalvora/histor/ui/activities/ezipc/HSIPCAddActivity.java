/*
 * Acts as the passive view of MannuallyAddIPCPresenter: it reads the form into a
 * MannualAddInfoBean on request, passes clicks and dialog choices to the presenter, and carries
 * out what the presenter asks, such as showing errors, toggling the RTSP path row or moving to the
 * next screen. The presenter registers itself through setPresenter while it is built, and start
 * and stop follow the activity's life. Device type and protocol are kept as their displayed
 * strings, so type checks compare against resource text. A text watcher keeps the confirm button
 * and the RTSP address preview current while typing.
 */
package com.jalvora.histor.ui.activities.ezipc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.MannualAddInfoBean;
import com.jalvora.histor.bean.ezipc.DVRInfoListBean;
import com.jalvora.histor.bean.ezipc.IPCInfoListBean;
import com.jalvora.histor.ui.activities.ezipc.mvp.ManuallyAddIPCContract;
import com.jalvora.histor.ui.activities.ezipc.mvp.MannuallyAddIPCPresenter;
import com.jalvora.histor.ui.activities.h100.HSHDeviceGuideBaseActivity;
import com.jalvora.histor.utils.HSIPCUtil;

/**
 * Add a camera (IPC) or a recorder (DVR) to the storage device: by its address and account,
 * through the manual-add presenter, or by searching the LAN (HSIPCSearchActivity). A DVR added by
 * address goes on to its channels; a finished add returns to the camera management.
 */
public class HSIPCAddActivity extends HSHDeviceGuideBaseActivity implements ManuallyAddIPCContract.View {

    /**
     * Assigned in setPresenter by the presenter's constructor, not here; it must be set before any
     * click listener runs.
     */
    private ManuallyAddIPCContract.Presenter presenter;
    private TextView tvDeviceType;
    private TextView tvProtocol;
    private EditText etIp;
    private EditText etPort;
    private EditText etUser;
    private EditText etPassword;
    private View llResourcePath;
    private TextView tvResourcePath;
    private EditText etResourcePath;
    private TextView tvError;
    private ProgressBar pbLoading;
    private Button btnConfirm;
    /**
     * Holds the displayed text of the chosen type, compared against R.string.dvr to tell a DVR
     * from a camera.
     */
    private String deviceType;
    private String protocol;
    /**
     * Options for the protocol dialog, rebuilt by changeProtocols, so the indexes chosen in
     * showProtocolPopup refer to the list last built.
     */
    private String[] protocols;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ipc_add);
        setRightBtn(0, 0);
        setCenterTitle(R.string.add_ipc);
        tvDeviceType = (TextView) findViewById(R.id.tv_device_type);
        tvProtocol = (TextView) findViewById(R.id.tv_protocol);
        etIp = (EditText) findViewById(R.id.et_ip);
        etPort = (EditText) findViewById(R.id.et_port);
        etUser = (EditText) findViewById(R.id.et_user);
        etPassword = (EditText) findViewById(R.id.et_password);
        llResourcePath = findViewById(R.id.ll_resource_path);
        tvResourcePath = (TextView) findViewById(R.id.tv_resource_path);
        etResourcePath = (EditText) findViewById(R.id.et_resource_path);
        tvError = (TextView) findViewById(R.id.tv_error);
        pbLoading = (ProgressBar) findViewById(R.id.pb_loading);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        etPort.setHint(R.string.ipc_port);
        etResourcePath.setHint(R.string.ipc_resource_path);
        // Defaults to a camera over HIK, and the protocol list is built before any dialog can
        // open; the text views are not set here.
        deviceType = getString(R.string.ipc);
        protocol = getString(R.string.hik_protocol);
        changeProtocols(deviceType);
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button is checked again on every keystroke in any of the five fields.
                checkAndSetConfirmButtonEnabledState();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The preview is refreshed even while the path row is hidden, so it is already
                // current when the row appears.
                updateCurrentResourcePathText();
            }
        };
        etIp.addTextChangedListener(watcher);
        etPort.addTextChangedListener(watcher);
        etUser.addTextChangedListener(watcher);
        etPassword.addTextChangedListener(watcher);
        etResourcePath.addTextChangedListener(watcher);
        // The result is not kept because the presenter hands itself to setPresenter; the listeners
        // below rely on that having happened.
        new MannuallyAddIPCPresenter(this);
        tvDeviceType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onDeviceTypeTextViewClicked();
            }
        });
        tvProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onProtocolTextViewClicked();
            }
        });
        etIp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onIpAddressEditTextClicked();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                presenter.onConfirmBtnClicked();
            }
        });
        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HSIPCAddActivity.this, HSIPCSearchActivity.class);
                // The search screen gets an int code, DVR or IPC, derived from the displayed type
                // string.
                intent.putExtra("device", getString(R.string.dvr).equals(deviceType) ? HSIPCUtil.DVR : HSIPCUtil.IPC);
                startActivity(intent);
            }
        });
        // Started only after every listener is attached, so presenter callbacks find a complete
        // view.
        presenter.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.stop();
        }
    }

    @Override
    public MannualAddInfoBean getInfo() {
        MannualAddInfoBean info = new MannualAddInfoBean();
        info.setDeviceType(deviceType);
        info.setProtocol(protocol);
        info.setIpAddress(etIp.getText().toString().trim());
        String port = etPort.getText().toString().trim();
        // An empty port is passed as null rather than as an empty string.
        info.setPort(TextUtils.isEmpty(port) ? null : port);
        info.setAccount(etUser.getText().toString().trim());
        // The password is not trimmed, the same as on the account screens.
        info.setPassword(etPassword.getText().toString());
        // The resource path is sent only while its row is visible; otherwise it is null, whatever
        // text the field still holds.
        info.setResourcePath(llResourcePath.getVisibility() == View.VISIBLE ? etResourcePath.getText().toString().trim() : null);
        return info;
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * A DVR is added over HIK or RTSP only; a camera also over ONVIF.
     */
    @Override
    public void changeProtocols(String deviceType) {
        // Any type other than the DVR text, null included, gets the three camera protocols.
        if (getString(R.string.dvr).equals(deviceType)) {
            protocols = new String[]{getString(R.string.hik_protocol), getString(R.string.rtsp_protocol)};
        } else {
            protocols = new String[]{getString(R.string.hik_protocol), getString(R.string.onvif_protocol), getString(R.string.rtsp_protocol)};
        }
    }

    @Override
    public void showErrorMessage(String text) {
        tvError.setVisibility(View.VISIBLE);
        tvError.setText(text);
    }

    @Override
    public void showErrorMessage(int errorCode) {
        // Known presenter codes get their own text; any other code falls back to the generic
        // failure text.
        int text;
        if (errorCode == MannuallyAddIPCPresenter.USERNAME_OR_PASSWORD_INCORRECT) {
            text = R.string.account_or_psd_error;
        } else if (errorCode == MannuallyAddIPCPresenter.IP_LOCKED) {
            text = R.string.ipc_login_lock;
        } else if (errorCode == MannuallyAddIPCPresenter.DEVICE_ADDED) {
            text = R.string.ipc_device_added;
        } else {
            text = R.string.operation_fail;
        }
        showErrorMessage(getString(text));
    }

    @Override
    public void hideErrorMessage() {
        tvError.setVisibility(View.GONE);
    }

    @Override
    public void loadStart() {
        pbLoading.setVisibility(View.VISIBLE);
        btnConfirm.setEnabled(false);
    }

    @Override
    public void loadFinish() {
        pbLoading.setVisibility(View.GONE);
        // The form is checked again instead of simply enabling confirm, since it may be incomplete
        // now that the progress bar is gone.
        checkAndSetConfirmButtonEnabledState();
    }

    @Override
    public void showDeviceTypePopup() {
        final String[] types = {getString(R.string.ipc), getString(R.string.dvr)};
        new AlertDialog.Builder(this).setItems(types, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The field is not changed here; deviceType changes only when the presenter calls
                // showAndSetDeviceType.
                presenter.onDeviceTypeSelected(types[which]);
            }
        }).show();
    }

    @Override
    public void showProtocolPopup() {
        new AlertDialog.Builder(this).setItems(protocols, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                presenter.onProtocolSelected(protocols[which]);
            }
        }).show();
    }

    @Override
    public void showAndSetDeviceType(String text) {
        // Setting the type does not rebuild the protocol list; that takes a separate
        // changeProtocols call.
        deviceType = text;
        tvDeviceType.setText(text);
    }

    @Override
    public void showAndSetProtocol(String text) {
        protocol = text;
        tvProtocol.setText(text);
    }

    @Override
    public void hideSoftKeyboard() {
        View focus = getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    @Override
    public void hideResourcePath() {
        llResourcePath.setVisibility(View.GONE);
    }

    @Override
    public void showResourcePath() {
        llResourcePath.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the full RTSP address the device will open: rtsp://ip[:port] plus the path.
     */
    @Override
    public void updateCurrentResourcePathText() {
        String port = etPort.getText().toString().trim();
        tvResourcePath.setText("rtsp://" + etIp.getText().toString().trim()
                + (TextUtils.isEmpty(port) ? "" : ":" + port) + etResourcePath.getText().toString().trim());
    }

    @Override
    public void updateResourcePath() {
        updateCurrentResourcePathText();
    }

    @Override
    public void checkAndSetConfirmButtonEnabledState() {
        MannualAddInfoBean info = getInfo();
        // Address, account and password are always required, the path only while its row is
        // visible; with the row hidden and those three filled, the button enables even if the path
        // field is empty.
        boolean filled = !TextUtils.isEmpty(info.getIpAddress()) && !TextUtils.isEmpty(info.getAccount())
                && !TextUtils.isEmpty(info.getPassword())
                && (llResourcePath.getVisibility() != View.VISIBLE || !TextUtils.isEmpty(info.getResourcePath()));
        // A visible progress bar keeps the button disabled however complete the form is, so typing
        // during a request cannot enable it.
        btnConfirm.setEnabled(filled && pbLoading.getVisibility() != View.VISIBLE);
    }

    @Override
    public void gotoSelectChannel(IPCInfoListBean.IPCListBean ipcListBean, DVRInfoListBean infoBean) {
        Intent intent = new Intent(this, HSDVRSelectChannelActivity.class);
        intent.putExtra("device_data", ipcListBean);
        intent.putExtra("list_bean", infoBean);
        // The account is read from the fields at the moment of navigation, in the same extras that
        // HSDVRLoginActivity uses.
        intent.putExtra("username", etUser.getText().toString().trim());
        intent.putExtra("passwd", etPassword.getText().toString());
        startActivity(intent);
        finish();
    }

    @Override
    public void gotoNoChannel(IPCInfoListBean.IPCListBean ipcListBean) {
        Intent intent = new Intent(this, HSDVRNoChannelActivity.class);
        intent.putExtra("device_data", ipcListBean);
        startActivity(intent);
        finish();
    }

    /**
     * CLEAR_TOP returns to an existing management screen and drops the add and search screens
     * above it.
     */
    @Override
    public void gotoDeviceManagementActivity(int position) {
        Intent intent = new Intent(this, IPCDVRManagementActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void setPresenter(ManuallyAddIPCContract.Presenter presenter) {
        this.presenter = presenter;
    }
}
