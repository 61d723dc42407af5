/*
 * Presents two choices on the shared tip layout: the primary button, relabeled for the
 * administrator, and the second button, which is made visible and relabeled for a guest. Each
 * calls gotoLogin with its fixed role string, which starts HSWDeviceUserLoginActivity carrying it
 * as the "user" extra.
 */
package com.jalvora.histor.ui.activities.w100new;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.ui.activities.h100.HSHDeviceGuideBaseActivity;

/**
 * An activated W100 was chosen: the user logs in either as the administrator or as a guest
 * (with the W100 Wi-Fi password); both go to HSWDeviceUserLoginActivity with that "user".
 */
public class HSWDeviceSelectUserLoginActivity extends HSHDeviceGuideBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_tip);
        setCenterTitle(R.string.login);
        ((TextView) findViewById(R.id.tv_tip)).setText(R.string.admin_login_tip);
        Button btnAdmin = (Button) findViewById(R.id.btn_next);
        btnAdmin.setText(R.string.admin_login);
        btnAdmin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoLogin("admin");
            }
        });
        Button btnGuest = (Button) findViewById(R.id.btn_second);
        // The second button is shown explicitly here because the guest option needs it.
        btnGuest.setVisibility(View.VISIBLE);
        btnGuest.setText(R.string.guest_login);
        btnGuest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoLogin("guest");
            }
        });
    }

    /**
     * This screen is not finished, so backing out of the login screen returns to the role choice.
     * "admin" and "guest" are the only values ever sent.
     */
    private void gotoLogin(String user) {
        Intent intent = new Intent(this, HSWDeviceUserLoginActivity.class);
        intent.putExtra("user", user);
        startActivity(intent);
    }
}
