/*
 * Shows one user's share list: the title comes from the "nick_name" extra, the list is an
 * HSUserShareListFragment placed in R.id.container, and the left top-bar button closes the page.
 */
package com.jalvora.histor.usershare;

import android.os.Bundle;

import com.jalvora.histor.R;
import com.jalvora.histor.ui.core.base.BaseActivity;

/**
 * The shares of one user (a row of the share list, "nick_name"): the user's share list page under
 * the user's nickname.
 */
public class HSUserShareListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_base);
        initBaseActivity();
        setCenterTitle(getIntent().getStringExtra("nick_name"));
        // After a recreation the fragment manager restores the old fragment, so adding one again
        // would stack two lists.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.container, new HSUserShareListFragment())
                    .commit();
        }
    }

    @Override
    public void onTopBarClickLeft() {
        finish();
    }
}
