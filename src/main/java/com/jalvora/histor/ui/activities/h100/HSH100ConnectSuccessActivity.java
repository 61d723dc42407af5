/*
 * Last step of the setup guide, shown after a successful connection. It sets the success title and
 * moves the bottom progress to 5. Its Start button launches MainActivity in a cleared task with
 * "is_from_login" set to true.
 */
package com.jalvora.histor.ui.activities.h100;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.jalvora.histor.R;
import com.jalvora.histor.ui.activities.MainActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 显示配置H100 连接成功界面 。
 */

public class HSH100ConnectSuccessActivity extends HSHDeviceGuideBaseActivity {
    private Button btnStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h100_connect_success);

        setCenterTitle(getString(R.string.h100_configure_success));

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Set on every resume; 5 is the value used for this final step, while the connect-fail
        // screen uses 0.
        setBottomProgress(5);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initView() {
        btnStart = (Button) findViewById(R.id.btn_start);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HSH100ConnectSuccessActivity.this, MainActivity.class);
                // NEW_TASK together with CLEAR_TASK removes every activity in the task, including
                // the guide screens, so Back from MainActivity cannot return into the setup flow.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // The boolean extra "is_from_login" is passed to MainActivity as true.
                intent.putExtra("is_from_login", true);

                startActivity(intent);
            }
        });
    }

    /**
     * Top-bar center and second-right taps do nothing here.
     */
    @Override
    public void onTopBarClickCenter() {

    }

    @Override
    public void onTopBarClickRightSecond() {

    }
}
