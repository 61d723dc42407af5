/*
 * Walks the BT download settings end to end against the device of StandInDeviceRule.
 * PluginsTest.install puts the plug-in on the home, and tapping the returned view opens its task
 * list. openSettings reaches the settings through the task list's popup menu and waits until they
 * are read. It is called twice, so the second screen shows what the first one saved. The drop-down
 * is driven through Robolectric's latest popup window, and the speed bar through touches sent by
 * drag.
 */
package com.jalvora.histor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalvora.histor.AppStart;
import com.jalvora.histor.R;
import com.jalvora.histor.StandInDeviceRule;
import com.jalvora.histor.StandInRun;
import com.jalvora.histor.h100.smartlife.PluginsTest;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The offline (BT) download settings from the launcher: with the BT plug-in installed, its task list's
 * menu opens the settings, which read the device's aria2 options (5 tasks at once, full speed); the user
 * picks the other count from the drop-down and a custom speed on the bar, saves, and the reopened screen
 * reads them back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class OfflineDownloadSettingsTest {

    @Rule
    public StandInDeviceRule device = new StandInDeviceRule();

    @Test
    public void tasksAtOnceAndSpeedLimitSaveAndReadBack() throws Exception {
        MainActivity main = device.logIn();
        PluginsTest.install(main, main.getString(R.string.plugin_bt_download)).performClick();
        Activity tasks = AppStart.open(main, HSOfflineDownloadTaskListActivity.class);

        final Activity settings = openSettings(tasks);
        // These are the values before any change: the count shows 5 and the full-speed button is
        // checked.
        assertEquals("5", ((TextView) settings.findViewById(R.id.tv_spinner)).getText().toString());
        assertTrue(((RadioButton) settings.findViewById(R.id.rb_full_speed)).isChecked());

        settings.findViewById(R.id.spinner).performClick();
        // The spinner's list opens as a popup window, so it is found through the application's
        // latest popup and not inside the settings view tree.
        View list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("3", ((TextView) list.findViewById(R.id.tv_item2)).getText().toString());
        list.findViewById(R.id.ll_item2).performClick();
        settings.findViewById(R.id.rb_custom_speed).performClick();
        // Runs pending work after the radio tap and before the bar is touched, since drag reads
        // the bar's width and padding.
        AppStart.idle(0);
        drag((SeekBar) settings.findViewById(R.id.sb_custom_speed), 0.7f);
        // A change enables the save button, and the test expects it disabled again once the save
        // has finished.
        assertTrue(settings.findViewById(R.id.base_act_right_btn).isEnabled());
        settings.findViewById(R.id.base_act_right_btn).performClick();
        // Hiding fl_setting is the sign that the save finished; checking the button before that
        // could still see it enabled.
        StandInRun.waitFor("the settings saved", new StandInRun.Condition() {
            public boolean met() {
                return settings.findViewById(R.id.fl_setting).getVisibility() == View.GONE;
            }
        });
        assertFalse(settings.findViewById(R.id.base_act_right_btn).isEnabled());
        settings.findViewById(R.id.base_act_left_btn).performClick();

        Activity again = openSettings(tasks);
        assertEquals("3", ((TextView) again.findViewById(R.id.tv_spinner)).getText().toString());
        assertTrue(((RadioButton) again.findViewById(R.id.rb_custom_speed)).isChecked());
        // 70% of the bar snaps to the 5 MB/s step
        assertEquals(75, ((SeekBar) again.findViewById(R.id.sb_custom_speed)).getProgress());
        // Runs the main-looper work due within the next second, so the screenshot is taken after
        // delayed updates have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppStart.screenshot(again, "bt-settings.png");
    }

    /** Taps the task list's menu, then its settings entry; returns the settings once they are read. */
    private static Activity openSettings(Activity tasks) throws Exception {
        tasks.findViewById(R.id.iv_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.setting).performClick();
        final Activity settings = AppStart.open(tasks, HSOfflineDownloadSettingActivity.class);
        StandInRun.waitFor("the settings read", new StandInRun.Condition() {
            public boolean met() {
                return settings.findViewById(R.id.content).getVisibility() == View.VISIBLE;
            }
        });
        return settings;
    }

    /** A finger put down on the bar at that fraction of its track and lifted. */
    private static void drag(SeekBar bar, float fraction) {
        // Maps the fraction onto the track between the paddings. For a 300-pixel bar with 20
        // pixels of padding on each side, 0.7 gives 20 + 0.7 × 260 = 202.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 100 ms apart, with no move between them, so the bar
        // gets a tap at x rather than a drag along it.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
    }
}
