/*
 * Holds the user and password form, its error line and progress state, and the main-thread handler
 * that subclasses pass to HSIPCUtil. Confirm checks both fields, shows loading and calls submit.
 * Every message the handler receives ends loading before onReply sees it, so subclasses never
 * reset the form themselves.
 */
package com.jalvora.histor.ui.activities.ezipc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.ui.activities.h100.HSHDeviceGuideBaseActivity;

/**
 * Shared form of the camera account screens (DVR login, camera password, default camera
 * password): a user name and password sent to the storage device's camera plug-in, whose reply
 * comes back as a HSIPCUtil handler message.
 */
abstract class HSIPCAccountBaseActivity extends HSHDeviceGuideBaseActivity {

    protected EditText etUser;
    protected EditText etPassword;
    protected TextView tvDevice;
    private TextView tvError;
    private ProgressBar pbLoading;
    private Button btnConfirm;

    /**
     * Bound to the main looper so replies posted from any thread can still touch views; messages
     * that arrive after finishing are dropped.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) {
                return;
            }
            loadFinish();
            onReply(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ipc_account);
        setRightBtn(0, 0);
        tvDevice = (TextView) findViewById(R.id.tv_device);
        etUser = (EditText) findViewById(R.id.et_user);
        etPassword = (EditText) findViewById(R.id.et_password);
        tvError = (TextView) findViewById(R.id.tv_error);
        pbLoading = (ProgressBar) findViewById(R.id.pb_loading);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String user = etUser.getText().toString().trim();
                // The user name is trimmed but the password is not, so spaces around a password
                // are sent as typed.
                String password = etPassword.getText().toString();
                if (TextUtils.isEmpty(user) || TextUtils.isEmpty(password)) {
                    showError(getString(R.string.password_cannot_be_empty));
                    return;
                }
                showError("");
                loadStart();
                submit(user, password);
            }
        });
    }

    protected void showError(String text) {
        tvError.setText(text);
    }

    protected void loadStart() {
        pbLoading.setVisibility(View.VISIBLE);
        // Disabling confirm while loading stops a second submit from going out before the first
        // reply.
        btnConfirm.setEnabled(false);
    }

    protected void loadFinish() {
        pbLoading.setVisibility(View.GONE);
        btnConfirm.setEnabled(true);
    }

    /** Sends the account; the reply arrives in onReply. */
    protected abstract void submit(String user, String password);

    /**
     * Runs on the main thread with loading already ended, for every message the handler gets, so
     * implementations filter on msg.what.
     */
    protected abstract void onReply(Message msg);
}
