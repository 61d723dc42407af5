/*
 * Builds the about screen on the shared settings layout. It inflates the tip layout into the
 * container, fills the title and the version line, and makes the two buttons open bundled HTML
 * documents in HSWebViewActivity through openDocument.
 */
package com.jalvora.histor.ui.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.ui.core.base.BaseActivity;

/**
 * About the app (side menu): the app's name and installed version, and the user protocol and
 * privacy policy documents.
 */
public class HSAboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_base);
        initBaseActivity();
        setCenterTitle(R.string.about_app);
        // Passing true attaches the inflated tip layout to the container, so the later
        // findViewById calls for tv_tip, tv_sub_tip and the buttons can find them. Those calls
        // must run after this line.
        getLayoutInflater().inflate(R.layout.activity_screen_tip, (android.view.ViewGroup) findViewById(R.id.container), true);
        ((TextView) findViewById(R.id.tv_tip)).setText(R.string.app_name);
        // Starts empty so that, if the package lookup fails, the line still shows the version
        // label and a trailing space and nothing else.
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.tv_sub_tip)).setText(getString(R.string.app_version) + " " + versionName);
        Button btnProtocol = (Button) findViewById(R.id.btn_next);
        btnProtocol.setText(R.string.user_protocol);
        btnProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDocument("file:///android_asset/privacy/user_protocol.html", getString(R.string.user_protocol));
            }
        });
        Button btnPolicy = (Button) findViewById(R.id.btn_second);
        // Set visible explicitly. Of the screens that share this layout, only this one and the
        // help screen turn the second button on.
        btnPolicy.setVisibility(View.VISIBLE);
        btnPolicy.setText(R.string.privacy_policy);
        btnPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDocument("file:///android_asset/privacy/privacy_policy.html", getString(R.string.privacy_policy));
            }
        });
    }

    /**
     * Passes the asset address and title under the keys "url" and "title". HSWebViewActivity reads
     * those keys for the page to load and for the bar title.
     */
    private void openDocument(String url, String title) {
        Intent intent = new Intent(this, HSWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    @Override
    public void onTopBarClickLeft() {
        finish();
    }
}
