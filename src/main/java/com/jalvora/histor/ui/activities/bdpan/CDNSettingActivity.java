/*
 * Shows the sharing state in the tip text, which is filled in when the query started from onCreate
 * replies. The main button opens the space setting screen, and a second button stops sharing after
 * a confirmation dialog. Only a reply code of 0 to the stop request leaves this screen. Network
 * failures only show a timeout toast and leave the screen as it was.
 */
package com.jalvora.histor.ui.activities.bdpan;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.activities.HSBdpanActivity;
import com.jalvora.histor.ui.activities.h100.HSHDeviceGuideBaseActivity;
import com.jalvora.histor.ui.view.CustomDialog;
import com.jalvora.histor.utils.BdPanUtil;
import com.jalvora.histor.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CDN (bandwidth sharing for Baidu points) settings: shows whether sharing is on, changes the
 * shared space (CDNStartSetActivity) or stops sharing (creditearn_on with sharebw 0).
 */
public class CDNSettingActivity extends HSHDeviceGuideBaseActivity {

    /**
     * Keeps whatever text the layout gives it until a reply with code 0 arrives.
     */
    private TextView tvState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_tip);
        setRightBtn(0, 0);
        setCenterTitle(R.string.cdn);
        tvState = (TextView) findViewById(R.id.tv_tip);
        Button btnSpace = (Button) findViewById(R.id.btn_next);
        btnSpace.setText(R.string.set_cdn_space);
        btnSpace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CDNSettingActivity.this, CDNStartSetActivity.class));
            }
        });
        Button btnExit = (Button) findViewById(R.id.btn_second);
        btnExit.setVisibility(View.VISIBLE);
        btnExit.setText(R.string.cdn_exit);
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });
        // The state is queried once per creation, so returning from CDNStartSetActivity does not
        // refresh it in this class.
        queryState();
    }

    private void queryState() {
        BdPanUtil.queryCDNState(this, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // Replies can arrive after the user has left, and skipping them keeps views of a
                // finishing activity untouched.
                if (isFinishing()) {
                    return;
                }
                try {
                    // getInt throws if code or onflag is missing or not numeric; the catch only
                    // logs it, so the state text stays unchanged.
                    int code = response.getInt("code");
                    // Every code, zero included, goes to handleErrorCode before the success check;
                    // how each code is reported is up to BdPanUtil.
                    BdPanUtil.handleErrorCode(code);
                    if (code == 0) {
                        // Only onflag 1 shows sharing as on; any other value, for example 0 or 2,
                        // shows it as off.
                        tvState.setText(response.getInt("onflag") == 1 ? R.string.cdn_on : R.string.cdn_off);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                ToastUtil.showShortToast(R.string.network_bd_timeout);
            }
        });
    }

    /**
     * Nothing is sent until the user confirms; cancel only dismisses the dialog.
     */
    private void confirmExit() {
        new CustomDialog.Builder(this)
                .setTitle(getString(R.string.cdn_exit))
                .setMessage(getString(R.string.cdn_exit_tip))
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        exitCdn();
                    }
                })
                .create().show();
    }

    private void exitCdn() {
        BdPanUtil.setCDNState(this, 0, BdPanUtil.CDN_CLOSE, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                if (isFinishing()) {
                    return;
                }
                // optInt with -1 makes a reply without a usable code count as a failure that never
                // closes the screen, where queryState would throw instead.
                int code = response.optInt("code", -1);
                BdPanUtil.handleErrorCode(code);
                if (code == 0) {
                    // CLEAR_TOP drops this screen and anything above an existing HSBdpanActivity,
                    // so back cannot return to the old settings; finish covers the case where no
                    // such instance is on the stack.
                    startActivity(new Intent(CDNSettingActivity.this, HSBdpanActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                ToastUtil.showShortToast(R.string.network_bd_timeout);
            }
        });
    }
}
