/*
 * Logs in to a StandInDeviceRule device and opens the side menu. It checks that each of five rows
 * shows a non-empty label as its last child and has a laid-out height. It then clicks the H-device
 * row and expects the H100 settings screen to open. openMenu asserts that the menu root is shown
 * before returning it, so the row checks always run on an open menu.
 */
package com.jalvora.histor.ui.fragments;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvora.histor.AppStart;
import com.jalvora.histor.StandInDeviceRule;
import com.jalvora.histor.R;
import com.jalvora.histor.ui.activities.MainActivity;
import com.jalvora.histor.ui.activities.h100.HSH100SettingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The side menu of a logged-in H-device user (the start of AppStartTest, device on 80/20443): its
 * rows show their labels (the H-device row among them), and the H-device settings open from it
 * (DuplicateFinderTest opens the finder from it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class SideMenuJobsTest {

    @Rule
    public StandInDeviceRule device = new StandInDeviceRule();

    private View openMenu() throws Exception {
        MainActivity main = device.logIn();
        main.findViewById(R.id.menu).performClick();
        // Runs the posted work of the menu click, so the panel is open and laid out before isShown
        // is read.
        AppStart.idle(0);
        View menu = main.findViewById(R.id.rl_root);
        assertTrue("the menu is open", menu.isShown());
        return menu;
    }

    @Test
    public void menuRowsShowTheirLabelsAndOpenTheDeviceSettings() throws Exception {
        View menu = openMenu();
        // The menu's context is the main activity, which both the screenshot and the later open
        // use.
        AppStart.screenshot((Activity) menu.getContext(), "side_menu.png");
        for (int row : new int[]{R.id.llH100, R.id.file_finder, R.id.feedback, R.id.help, R.id.about_us}) {
            // A row's label is taken to be its last child, so a row whose text view is not last
            // would fail this check.
            View label = ((ViewGroup) menu.findViewById(row)).getChildAt(
                    ((ViewGroup) menu.findViewById(row)).getChildCount() - 1);
            assertTrue("row label shown", label.isShown() && ((TextView) label).getText().length() > 0);
            // A zero height would mean the row was laid out collapsed even if its label counts as
            // shown.
            assertTrue("row has its height", menu.findViewById(row).getHeight() > 0);
        }

        menu.findViewById(R.id.llH100).performClick();
        // The row's click must start HSH100SettingActivity, which AppStart.open picks up from the
        // main activity.
        AppStart.open((Activity) menu.getContext(), HSH100SettingActivity.class);
    }
}
