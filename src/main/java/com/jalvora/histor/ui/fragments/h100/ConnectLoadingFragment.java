/*
 * Runs a two-stage device connection while a loading view is shown. onCreateView starts a local
 * SADP search when a serial number is saved, and schedules a 3-second timeout message on the same
 * handler. Search results, connector results and the timeout all arrive in handlerMessage. It
 * either moves the hosting HSLoginV3Activity to another screen or, on a timeout with no device
 * found, stops SADP and starts ZenvivioConnect. isSadpSearched links the found and timeout cases,
 * and onDestroyView stops both connectors and drops any pending messages.
 */
package com.jalvora.histor.ui.fragments.h100;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.jalvora.histor.R;
import com.jalvora.histor.h100.ZenvivioConnect;
import com.jalvora.histor.h100.SadpConnect;
import com.jalvora.histor.h100.TutkConnect;
import com.jalvora.histor.login.HSLoginV3Activity;
import com.jalvora.histor.utils.HandlerUtils;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

public class ConnectLoadingFragment extends Fragment implements HandlerUtils.OnReceiveMessageListener {

    /**
     * Passed to both connectors, so their messages and the delayed timeout all reach
     * handlerMessage.
     */
    private HandlerUtils.HandlerHolder handler = new HandlerUtils.HandlerHolder(this);

    /**
     * Set when SADP reports a device; case 1001 reads it so a timeout arriving after a find is
     * ignored.
     */
    private boolean isSadpSearched;

    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            // device found by SADP
            case 1000:
                isSadpSearched = true;
                ((HSLoginV3Activity) getActivity()).changeFragment(HSLoginV3Activity.ShareState.INPUT_PASSWORD);
                break;
            // SADP search timed out, fall back to remote connect
            case 1001:
                if (isSadpSearched) {
                    return;
                }
                isSadpSearched = false;
                SadpConnect.getInstance().stopSadp();
                startTutkConnect();
                break;
            // Codes 1496 and 2000 both open password input, the same screen as a SADP find.
            case 1496:
            case 2000:
                ((HSLoginV3Activity) getActivity()).changeFragment(HSLoginV3Activity.ShareState.INPUT_PASSWORD);
                break;
            // Codes 1497 and 2001 both send the activity to the not-connected screen.
            case 1497:
            case 2001:
                ((HSLoginV3Activity) getActivity()).changeFragment(HSLoginV3Activity.ShareState.NOT_CONNECT);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_connect_loading, container, false);
        startLoading();
        startSadpConnect();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ConnectLoadingFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ConnectLoadingFragment");
    }

    private void startLoading() {

    }

    private void startSadpConnect() {
        String h100SerialNum = (String) SharedPreferencesUtil.getH100Param(getActivity(), "h100SerialNum", "");
        if (!TextUtils.isEmpty(h100SerialNum)) {
            SadpConnect.getInstance().searchDeviceBySadp(getActivity(), handler);
            // If no 1000 arrives within 3,000 ms, message 1001 switches to the remote connect.
            // With an empty serial, neither the search nor this timeout starts.
            handler.sendEmptyMessageDelayed(1001, 3_000L);
        }
    }

    private void startTutkConnect() {
        String uUid = (String) SharedPreferencesUtil.getH100Param(getActivity(), "h100UUid", "");
        // The remote connect runs only with a saved UUID; otherwise nothing more is started from
        // here.
        if (!TextUtils.isEmpty(uUid)) {
            ZenvivioConnect.getInstance().startConnect(getActivity(), handler);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SadpConnect.getInstance().stopSadp();
        ZenvivioConnect.getInstance().stopConnect();
        // A null argument removes every queued message, including a pending timeout, so
        // handlerMessage will not cast getActivity() after the view is gone.
        handler.removeCallbacksAndMessages(null);
    }
}
