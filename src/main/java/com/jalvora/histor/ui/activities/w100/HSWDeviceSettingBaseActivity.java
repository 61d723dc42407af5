/*
 * Builds every settings screen as a two-part layout: onCreate sets the shared
 * activity_setting_base frame, runs initBaseActivity, then inflates the subclass's getContentView
 * layout into the container view. Title changes reach the centered bar title through
 * onTitleChanged. The bar's left button is routed to the subclass's setBackBtnClick.
 */
package com.jalvora.histor.ui.activities.w100;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.jalvora.histor.R;
import com.jalvora.histor.ui.core.base.BaseActivity;

/**
 * Base of the W100 settings screens (and the contact restore screen): the shared title bar with a
 * back button on top, the subclass's own layout (getContentView) below it. The title is whatever the
 * subclass passes to setTitle; the back button calls setBackBtnClick.
 */
public abstract class HSWDeviceSettingBaseActivity extends BaseActivity {

    /**
     * @return the layout shown under the title bar
     */
    protected abstract int getContentView();

    /**
     * Called when the title bar's back button is tapped.
     */
    protected abstract void setBackBtnClick();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The frame is set first so that the container lookup below finds a view to inflate into.
        setContentView(R.layout.activity_setting_base);
        initBaseActivity();
        ViewGroup container = (ViewGroup) findViewById(R.id.container);
        // With attachToRoot true the subclass layout is added to the container directly, so the
        // returned view is not kept.
        LayoutInflater.from(this).inflate(getContentView(), container, true);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // setTitle runs after setContentView in the subclasses, so the bar is there to show it.
        if (findViewById(R.id.base_act_center_title) != null && title != null) {
            setCenterTitle(title.toString());
        }
    }

    @Override
    public void onTopBarClickLeft() {
        setBackBtnClick();
    }
}
