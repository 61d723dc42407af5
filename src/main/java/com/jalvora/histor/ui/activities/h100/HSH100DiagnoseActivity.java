/*
 * Runs the device's disk diagnosis over HTTP and prints the raw reply, or the error text, in the
 * tip area of the shared layout. The same diagnose method runs once when the screen opens and
 * again on each retry tap. It disables the button first, and show re-enables it on the UI thread
 * once the callback delivers a result.
 */
package com.jalvora.histor.ui.activities.h100;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.login.H90ActivateHttp;
import com.jalvora.histor.ui.core.base.BaseActivity;

/**
 * Device test (developer screen): runs the device's disk diagnosis and shows its reply.
 */
public class HSH100DiagnoseActivity extends BaseActivity {

    private TextView tvResult;
    private Button btnStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_base);
        initBaseActivity();
        setCenterTitle("Diagnose");
        // Inflates the tip layout into the settings frame's container. Its tip text becomes the
        // result area and its first button becomes the retry button.
        getLayoutInflater().inflate(R.layout.activity_screen_tip, (android.view.ViewGroup) findViewById(R.id.container), true);
        findViewById(R.id.tv_sub_tip).setVisibility(View.GONE);
        tvResult = (TextView) findViewById(R.id.tv_tip);
        btnStart = (Button) findViewById(R.id.btn_next);
        btnStart.setText(R.string.retry);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                diagnose();
            }
        });
        // The first run starts right away, so the button is already disabled when the screen
        // appears.
        diagnose();
    }

    private void diagnose() {
        btnStart.setEnabled(false);
        tvResult.setText(R.string.loading);
        new H90ActivateHttp(60000).diskDiagnose(new H90ActivateHttp.SimpleCallback() {
            @Override
            public void onSuc(final String json) {
                show(json);
            }

            @Override
            public void onFail(final String err) {
                show(err);
            }
        });
    }

    /**
     * The callbacks may run off the main thread, so view updates are posted with runOnUiThread.
     * The isFinishing check drops a result that arrives after the screen has closed.
     */
    private void show(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    tvResult.setText(text);
                    btnStart.setEnabled(true);
                }
            }
        });
    }

    @Override
    public void onTopBarClickLeft() {
        finish();
    }
}
