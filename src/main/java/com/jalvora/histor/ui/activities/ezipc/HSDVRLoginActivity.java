/*
 * Collects an account for the DVR passed in "device_data" and sends it with HSIPCUtil.getDVRInfo;
 * the reply reaches onReply through the base class handler. On success the screen forwards the
 * device, the channel list and the typed account, then finishes.
 */
package com.jalvora.histor.ui.activities.ezipc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.ezipc.DVRInfoListBean;
import com.jalvora.histor.bean.ezipc.IPCInfoListBean;
import com.jalvora.histor.utils.HSIPCUtil;

/**
 * Log in to a found DVR ("device_data") whose account the storage device does not know: its
 * channels are read with the typed account (get_dvr_info) and the user picks the channels to add
 * (HSDVRSelectChannelActivity), or learns that it has none (HSDVRNoChannelActivity).
 */
public class HSDVRLoginActivity extends HSIPCAccountBaseActivity {

    private IPCInfoListBean.IPCListBean device;
    private String user;
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCenterTitle(R.string.login);
        // Without a device there is nothing to log in to, so the screen closes, and return keeps
        // onCreate from reading its fields.
        device = (IPCInfoListBean.IPCListBean) getIntent().getSerializableExtra("device_data");
        if (device == null) {
            finish();
            return;
        }
        tvDevice.setText(device.getDev_desc() + " " + device.getSn());
        etUser.setText("admin");
    }

    @Override
    protected void submit(String user, String password) {
        // Kept because onReply reads the account from these fields to pass it on to channel
        // selection.
        this.user = user;
        this.password = password;
        HSIPCUtil.getDVRInfo(this, handler, device, user, password);
    }

    @Override
    protected void onReply(Message msg) {
        if (msg.what != HSIPCUtil.GETDVRINFO) {
            return;
        }
        // A non-zero code or a payload that is not a DVRInfoListBean counts as failure; -2410
        // shows the wrong-account text, any other code the generic login failure.
        if (msg.arg1 != 0 || !(msg.obj instanceof DVRInfoListBean)) {
            showError(getString(msg.arg1 == -2410 ? R.string.account_or_psd_error : R.string.login_fail));
            return;
        }
        DVRInfoListBean info = (DVRInfoListBean) msg.obj;
        Intent intent;
        // Only a non-empty channel list leads to channel selection with "username" and "passwd";
        // null or empty goes to the no-channel screen.
        if (info.getDvr_channel() != null && !info.getDvr_channel().isEmpty()) {
            intent = new Intent(this, HSDVRSelectChannelActivity.class);
            intent.putExtra("username", user);
            intent.putExtra("passwd", password);
        } else {
            intent = new Intent(this, HSDVRNoChannelActivity.class);
        }
        intent.putExtra("device_data", device);
        intent.putExtra("list_bean", info);
        startActivity(intent);
        finish();
    }
}
