/*
 * Shows a scrolling cast-screen guide under a top bar whose centered title is formatted with a
 * step count. On low-density screens it narrows the guide's content with side margins; the left
 * top-bar button closes the screen, and the other top-bar buttons do nothing.
 */
package com.jalvora.histor.dlna.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.jalvora.histor.R;
import com.jalvora.histor.ui.core.base.BaseActivity;

public class HSCastScreenGuideActivity extends BaseActivity {

    private LinearLayout mllGuide;
    private ScrollView mslGuide;
    /**
     * Step count passed as the format argument of the guide title string.
     */
    private int step = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_castscreen_guide);

        initBaseActivity();
        setCenterTitle(getString(R.string.castscreen_guide_title,step));
        setBgColor(R.color.transparent);
        initView();
    }

    @SuppressLint("StringFormatInvalid")
    private void initView() {

        mslGuide = findViewById(R.id.sl_castscreen_guide);
        mllGuide = findViewById(R.id.ll_castscreen_guide);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        float density = metrics.density;

        // On low-density screens, add side margins of a tenth of the screen width
        FrameLayout.LayoutParams mllGuideParams = (FrameLayout.LayoutParams) mllGuide.getLayoutParams();
        // For example, a 480-pixel-wide screen at density 1.0 gets 48-pixel margins on both sides;
        // denser screens keep the layout's own margins.
        if (density <= 1.0) {
            int margin = width / 10;
            mllGuideParams.setMargins(margin, 0, margin, 0);
            mllGuide.setLayoutParams(mllGuideParams);
        }
    }

    @Override
    public void onTopBarClickRight() {

    }

    @Override
    public void onTopBarClickRightSecond() {

    }

    @Override
    public void onTopBarClickCenter() {

    }

    /**
     * The left top-bar button acts as back and simply closes the guide.
     */
    @Override
    public void onTopBarClickLeft() {
        finish();
    }
}
