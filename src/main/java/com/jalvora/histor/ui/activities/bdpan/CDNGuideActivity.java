/*
 * Guide screen shown before CDN setup. onCreate inflates the layout, binds views through
 * ButterKnife and colours keywords inside the two step texts. The start button checks phone
 * network connectivity first and then the stored device-online flag. Only when both pass does it
 * open CDNStartSetActivity and finish itself, so back does not return to this guide.
 */
package com.jalvora.histor.ui.activities.bdpan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvora.histor.R;
import com.jalvora.histor.ui.activities.h100.HSHDeviceGuideBaseActivity;
import com.jalvora.histor.utils.HSWIFIUtil;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.StringDeviceUitl;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.jalvora.histor.utils.UmAppUtil;

public class CDNGuideActivity extends HSHDeviceGuideBaseActivity {


    @BindView(R.id.tv_step_one)
    TextView tvStepOne;
    @BindView(R.id.tv_step_two)
    TextView tvStepTwo;
    @BindView(R.id.btn_start)
    Button btnStart;
    /**
     * Substrings coloured inside the step-two text; they are passed as an array to the
     * multi-keyword overload of signKeyWordTextView.
     */
    private String[] keywords = {"7天", "33%"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cdn_guide);
        setCenterTitle(getString(R.string.cdn));
        setRightBtn(0, 0);
        // Binding must run before the lines below touch tvStepOne, tvStepTwo and btnStart, which
        // stay null until then.
        ButterKnife.bind(this);
        tvStepOne.setText(ToolUtils.signKeyWordTextView(this, getString(R.string.get_point_step_one), "20小时", R.color.more_color));
        // Reuses the text already in the view from the layout rather than a string resource, so
        // the keywords must occur in that layout text to be marked.
        tvStepTwo.setText(ToolUtils.signKeyWordTextView(this, tvStepTwo.getText().toString(), keywords, R.color.more_color));
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!HSWIFIUtil.isConnectNetwork(CDNGuideActivity.this)) {
                    ToastUtil.showShortToast(getString(R.string.phone_network_error));
                    return;
                }
                // The flag comes from stored H100 parameters and defaults to false when never
                // written, so an unknown device state is treated as offline.
                boolean isConnect = (boolean) SharedPreferencesUtil.getH100Param(CDNGuideActivity.this, "isOnline", false);
                if (!isConnect){
                ToastUtil.showShortToast(StringDeviceUitl.getStringByDevice(R.string.device_connect_fail,-1));
                return;
                }
                Intent startIntent = new Intent(CDNGuideActivity.this, CDNStartSetActivity.class);
                startActivity(startIntent);
                // Finishing here removes the guide from the back stack once setup has started.
                finish();
            }
        });
        UmAppUtil.onBdCDNViewClick("cdn_tip_view");
    }

    @Override
    public void onTopBarClickLeft() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
