/*
 * Hosts the login flow as fragments in container1, picked by the ShareState in the "type" intent
 * extra, or LOADING when none is given. Back pops the fragment back stack while more than one
 * entry exists, then leaves according to the "from" and "jumpToMain" extras. Close either clears
 * the saved gateway and restarts MainActivity in a fresh task, or finishes and may stop the audio
 * service. "recovery" hides the back button and ignores the system back key.
 */
package com.jalvora.histor.login;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.jalvora.histor.R;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.ui.activities.MainActivity;
import com.jalvora.histor.ui.activities.h100.HSHDeviceGuideBaseActivity;
import com.jalvora.histor.ui.audio.HSAudioPlayerService;
import com.jalvora.histor.ui.fragments.h100.ConnectLoadingFragment;
import com.jalvora.histor.ui.fragments.h100.HSHDeviceConnectionErrorFragment;
import com.jalvora.histor.ui.fragments.h100.HSUserEnterPasswordFragment;
import com.jalvora.histor.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.lang.ref.WeakReference;

public class HSLoginV3Activity extends HSHDeviceGuideBaseActivity {

    private SearchHandler handler;

    public static final String PASS_WORD = "share_password";
    /**
     * Intent extra "from"; "recovery" locks back navigation and "expired" changes how backing out
     * of the last fragment leaves.
     */
    private String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exist_base);

        initBaseActivity();

        setCenterTitle(getString(R.string.login));
        setRightBtn(R.mipmap.h100_common_close,0);
        setLeftBtn(R.mipmap.pic_back,0);
        Intent data = getIntent();
        if (data != null) {
            if (data.getStringExtra("from") != null) {
                from = data.getStringExtra("from");
                if ("recovery".equals(from)) {
                    setLeftVisible(View.GONE);
                }
            }
        }

        Intent intent = getIntent();
        // With "bottom_rect_num" equal to 2 (default 5), both bottom progress bars are hidden.
        if (intent != null && intent.getIntExtra("bottom_rect_num", 5) == 2) {
            bottomProgressRect.setVisibility(View.GONE);
            twoBottomProgressRect.setVisibility(View.GONE);
            twoBottomProgressRect.setStatus(2);
        }
        // The extra must be a ShareState; the cast in changeFragment would throw for any other
        // Serializable.
        Serializable intentState = intent == null ? null : intent.getSerializableExtra("type");
        if (intentState != null) {
            changeFragment((ShareState) intentState);
        } else {
            changeFragment(ShareState.LOADING);//其它默认加载页面
        }


        MobclickAgent.openActivityDurationTrack(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onTopBarClickLeft() {
        backOneLevel();
    }

    /**
     * LOADING is never put on the back stack. So LOADING then NOT_CONNECT gives a count of 1, and
     * back leaves the activity; NOT_CONNECT then INPUT_PASSWORD gives 2, and back pops to
     * NOT_CONNECT.
     */
    private void backOneLevel() {
        if (getFragmentManager().getBackStackEntryCount() > 1) {
            getFragmentManager().popBackStackImmediate();
        } else {
            // From "expired", jumpToMain (default true) restarts MainActivity and clears the task;
            // false finishes and stops the audio service if it is idle.
            if (from != null && from.equals("expired")) {
                boolean jump = getIntent().getBooleanExtra("jumpToMain", true);
                if (jump) {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    finish();
                    shutService();
                }
            } else {
                finish();
            }
        }
    }

    @Override
    public void onTopBarClickRight() {
        boolean jump = getIntent().getBooleanExtra("jumpToMain", true);
        if (jump) {
            // The saved gateway is cleared only on the path that restarts MainActivity.
            HSDeviceManager.getInstance().clearSaveGateway();
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            this.startActivity(intent);
        } else {
            finish();
            shutService();
        }
    }

    /**
     * Stops the audio service only when it exists and reports no callback registered.
     */
    private void shutService() {
        if (HSApplication.getmService() != null) {
            HSAudioPlayerService service = HSApplication.getmService();
            if (!service.hasCallback()) {
                service.stopSelf();
            }
        }
    }

    /**
     * Weakly referenced so pending messages do not hold the activity; 1001 switches to NOT_CONNECT
     * and 1000 is ignored.
     */
    private static class SearchHandler extends Handler {
        private WeakReference<HSLoginV3Activity> activity;

        private SearchHandler(HSLoginV3Activity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activity.get() != null) {
                switch (msg.what) {
                    case 1000:
                        break;
                    case 1001:
                        activity.get().changeFragment(ShareState.NOT_CONNECT);
                        break;
                }
            }
        }
    }

    /**
     * SET_GESTURE_PASSWORD only shows a toast, and NOT_ACTIVATED falls to default, so neither
     * changes the fragment.
     */
    public void changeFragment(ShareState where) {
        switch (where) {
            case LOADING:
                setCenterTitle(0);
                replaceFragment(new ConnectLoadingFragment());
                break;
            case NOT_CONNECT://未连接
                setCenterTitle(R.string.scan_share_qr_code);
                replaceFragment(new HSHDeviceConnectionErrorFragment());
                break;
            case INPUT_PASSWORD://输入密码
                setCenterTitle(R.string.login);
                replaceFragment(new HSUserEnterPasswordFragment());
                break;
            case SET_GESTURE_PASSWORD:
                //手势密码
                ToastUtil.showLongToast("手势密码");
                break;
            default:
                break;
        }
    }

    /**
     * Everything except the loading fragment goes on the back stack, so back never returns to the
     * spinner. commit is asynchronous, so the back stack count changes only after the transaction
     * runs.
     */
    @SuppressLint("CommitTransaction")
    private void replaceFragment(Fragment replacedFragment) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.container1, replacedFragment);
        if (!(replacedFragment instanceof ConnectLoadingFragment)) {
            ft.addToBackStack(null);
        }
        ft.commit();
    }

    @Override
    public void onBackPressed() {
        // In recovery mode the system back key does nothing at all.
        if ("recovery".equals(from)) {
            return;
        }
        backOneLevel();
    }

    @Override
    public void onTopBarClickRightSecond() {

    }

    @Override
    public void onTopBarClickCenter() {

    }

    @Override
    public void onActivitySoftKeyboardOpened(int keyboardHeight) {

    }

    @Override
    public void onActivitySoftKeyboardClosed() {

    }

    /**
     * Passed as the Serializable "type" extra, for example NOT_CONNECT from the QR scan page when
     * both searches fail.
     */
    public enum ShareState implements Serializable {
        LOADING,//正在寻找IP
        NOT_CONNECT,//没有联网
        INPUT_PASSWORD,//输入密码
        SET_GESTURE_PASSWORD,//设置手势密码
        NOT_ACTIVATED /*未激活*/
    }
}
