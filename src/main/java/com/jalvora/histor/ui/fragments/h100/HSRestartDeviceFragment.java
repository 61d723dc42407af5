/*
 * Restarting takes two steps. The button opens a confirmation dialog, and only its positive action
 * disables the button and hands the main-thread handler to UpdateUtil.restartH100. The result
 * comes back as a DEVICERESTART message whose arg1 sets the text: 0 shows the rebooting notice,
 * and anything else clears it and toasts a failure. In both cases the button is enabled again.
 */
package com.jalvora.histor.ui.fragments.h100;

import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.utils.DialogUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.UpdateUtil;

/**
 * Settings page "restart device": after a confirmation the H device is restarted (set_power 1,
 * UpdateUtil.restartH100).
 */
public class HSRestartDeviceFragment extends Fragment {

    private Button btnRestart;
    private TextView tvState;

    /**
     * The handler is bound to the main looper, so it may touch the views even when the message is
     * sent from another thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Other message kinds, and results that arrive after the fragment was detached, are
            // ignored.
            if (msg.what != UpdateUtil.DEVICERESTART || !isAdded()) {
                return;
            }
            btnRestart.setEnabled(true);
            if (msg.arg1 == 0) {
                tvState.setText(R.string.rebooting_device);
            } else {
                tvState.setText("");
                ToastUtil.showShortToast(R.string.operation_fail);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_screen_tip, container, false);
        tvState = (TextView) view.findViewById(R.id.tv_tip);
        view.findViewById(R.id.tv_sub_tip).setVisibility(View.GONE);
        btnRestart = (Button) view.findViewById(R.id.btn_next);
        btnRestart.setText(R.string.restart_device);
        btnRestart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.confirmMessage(getActivity(), R.string.restart_device, R.string.restart_confirm_message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The button stays disabled until the result message arrives, so
                                // repeated taps cannot start a second restart.
                                btnRestart.setEnabled(false);
                                UpdateUtil.restartH100(getActivity(), handler);
                            }
                        });
            }
        });
        return view;
    }
}
