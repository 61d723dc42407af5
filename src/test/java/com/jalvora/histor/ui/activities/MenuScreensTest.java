/*
 * Starts two side-menu activities directly with Robolectric and checks them. The web page's
 * WebView must load the survey address passed in its intent and show the passed title. The help
 * page's second button must start HSNetErrorHelpActivity with isPhoneError set.
 */
package com.jalvora.histor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalvora.histor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * Side-menu screens, opened with the side menu's intents.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MenuScreensTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void webPageLoadsTheAddressItIsGivenUnderItsTitle() {
        Intent intent = new Intent(context, HSWebViewActivity.class)
                .putExtra("url", HSWebViewActivity.Companion.getUSER_SURVEY())
                .putExtra("title", "Survey");
        HSWebViewActivity web = Robolectric.buildActivity(HSWebViewActivity.class, intent).setup().get();

        // The WebView must be the first child of the container frame, or this cast fails.
        WebView webView = (WebView) ((FrameLayout) web.findViewById(R.id.container)).getChildAt(0);
        assertEquals(HSWebViewActivity.Companion.getUSER_SURVEY(), Shadows.shadowOf(webView).getLastLoadedUrl());
        assertEquals("Survey", ((TextView) web.findViewById(R.id.base_act_center_title)).getText().toString());
    }

    @Test
    public void helpOpensTheTroubleshootingTopicOfThePhone() {
        HSHelpActivity help = Robolectric.buildActivity(HSHelpActivity.class,
                new Intent(context, HSHelpActivity.class)).setup().get();

        help.findViewById(R.id.btn_second).performClick();

        // getNextStartedActivity returns the intent the click started, or null if it started none,
        // which would make the next line throw a NullPointerException.
        Intent next = Shadows.shadowOf(help).getNextStartedActivity();
        assertEquals(HSNetErrorHelpActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isPhoneError", false));
    }
}
