/*
 * Reuses the shared tip layout as a fixed explanation page: the title and main text come from
 * string resources, while the sub-tip and the action button are hidden, so the page offers nothing
 * to tap and is left with back.
 */
package com.jalvora.histor.ui.activities.bdpan;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.ui.activities.h100.HSHDeviceGuideBaseActivity;

/**
 * "How does it work" page of the CDN sharing screen: explains what sharing space and bandwidth
 * earns.
 */
public class CDNQuestionActivity extends HSHDeviceGuideBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_tip);
        setRightBtn(0, 0);
        setCenterTitle(R.string.cdn);
        ((TextView) findViewById(R.id.tv_tip)).setText(R.string.cdn_question_answer);
        findViewById(R.id.tv_sub_tip).setVisibility(View.GONE);
        findViewById(R.id.btn_next).setVisibility(View.GONE);
    }
}
