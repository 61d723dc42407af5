/*
 * Shows one switch that stores whether the app lock is on in the persistent settings. The switch
 * starts from the stored value, which defaults to off. Each accepted change is written back at
 * once. Turning the switch on is refused and undone while FingerUtil reports no enrolled
 * fingerprint.
 */
package com.jalvora.histor.ui.finger;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.ui.core.base.BaseActivity;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToastUtil;

/**
 * App lock setting (side menu, shown when the phone has a fingerprint reader): turns the
 * fingerprint lock on or off. The choice is kept in the persistent settings under "isAppLock";
 * it can only be turned on once a fingerprint is enrolled on the phone. FingerUtil.APP_LOCK asks
 * for the fingerprint while it is on.
 */
public class HSAppLockActivity extends BaseActivity {

    public static final String KEY_APP_LOCK = "isAppLock";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_base);
        initBaseActivity();
        setCenterTitle(R.string.app_lock);
        // The lock layout is attached straight into the shared frame's container (attachToRoot
        // true), so the activity-wide findViewById below can reach switch_lock.
        android.view.ViewGroup container = (android.view.ViewGroup) findViewById(R.id.container);
        getLayoutInflater().inflate(R.layout.activity_app_lock, container, true);
        // the frame has a tv_tip of its own
        ((TextView) container.findViewById(R.id.tv_tip)).setText(R.string.app_lock_tip);
        final Switch lockSwitch = (Switch) findViewById(R.id.switch_lock);
        // The cast expects getPersistentData to return the stored Boolean or the false default.
        // The switch is set before its listener is attached, so restoring the state writes nothing
        // back.
        lockSwitch.setChecked((boolean) SharedPreferencesUtil.getPersistentData(this, KEY_APP_LOCK, false));
        lockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && !FingerUtil.isEnrolled()) {
                    ToastUtil.showShortToast(R.string.finger_not_enrolled);
                    // Unchecking here calls this listener again with isChecked false. That second
                    // call stores false, so the saved value stays off after a refused attempt.
                    buttonView.setChecked(false);
                    return;
                }
                SharedPreferencesUtil.setPersistentData(HSAppLockActivity.this, KEY_APP_LOCK, isChecked);
            }
        });
    }

    @Override
    public void onTopBarClickLeft() {
        finish();
    }
}
