/*
 * Reuses HSWebViewActivity for one fixed netdisk page: pageUrl ignores the "url" extra and returns
 * BD_SPEED_URL.
 */
package com.jalvora.histor.ui.activities;

import com.jalvora.histor.R;

/**
 * Baidu netdisk speed-up page, opened from the transfer list when the speed-up is running or used
 * up: the user manages or buys it on Baidu's own pages, shown here in the web view.
 */
public class HSBdWebViewActivity extends HSWebViewActivity {

    static final String BD_SPEED_URL = "https://pan.baidu.com/";

    @Override
    protected String pageUrl() {
        // This runs after the base class has set the title from the extra, so this title wins.
        setCenterTitle(R.string.baidu_pan);
        return BD_SPEED_URL;
    }
}
