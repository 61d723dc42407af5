/*
 * Asks the user to re-enter the login for one camera channel and sends it to the storage device.
 * The base class supplies the form fields, the error display and the handler, and calls submit
 * with the typed values. The device's answer comes back through that handler as a SETIPCPWD
 * message, which onReply turns into a toast or an error line.
 */
package com.jalvora.histor.ui.activities.ezipc;

import android.os.Bundle;
import android.os.Message;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.ezipc.IPCInfoListBean;
import com.jalvora.histor.utils.HSIPCUtil;
import com.jalvora.histor.utils.ToastUtil;

/**
 * The storage device cannot log in to a bound camera or DVR channel ("ipc_bean"): the user gives
 * the camera's account again (ipc_set_account), and the device reconnects with it.
 */
public class HSIPCSetPwdActivity extends HSIPCAccountBaseActivity {

    private IPCInfoListBean.IPCListBean ipc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCenterTitle(R.string.ipc_login_lock);
        // Without the channel there is nothing to set, so the page closes at once; the return
        // keeps the lines below from reading a null ipc.
        ipc = (IPCInfoListBean.IPCListBean) getIntent().getSerializableExtra("ipc_bean");
        if (ipc == null) {
            finish();
            return;
        }
        // Uses the serial number when the channel has no name.
        tvDevice.setText(ipc.getChannel_name() != null ? ipc.getChannel_name() : ipc.getSn());
        // Prefills the user field; the user can still change it before submitting.
        etUser.setText("admin");
    }

    @Override
    protected void submit(String user, String password) {
        HSIPCUtil.setIPCPwd(this, ipc.getSn(), user, password, ipc.getChannel(), handler);
    }

    @Override
    protected void onReply(Message msg) {
        if (msg.what != HSIPCUtil.SETIPCPWD) {
            return;
        }
        // An arg1 of 0 means success. An arg1 of -2410 shows the account-or-password message, and
        // any other code shows the generic failure.
        if (msg.arg1 == 0) {
            ToastUtil.showShortToast(R.string.operation_success);
            finish();
        } else {
            showError(getString(msg.arg1 == -2410 ? R.string.account_or_psd_error : R.string.setting_fail));
        }
    }
}
