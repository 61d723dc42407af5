/*
 * Builds HSFileActivity three times, for index 2, 3 and 4, with the extras a W100 tile sends.
 * Before that it saves the gateway, access token and firmware version in shared preferences. For
 * each page it waits for the count bar to read that page's total string formatted with 0.
 */
package com.jalvora.histor.ui.activities;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.jalvora.histor.AppStart;
import com.jalvora.histor.R;
import com.jalvora.histor.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * An older W100's (firmware before the frame lists) Video, Music and Document tiles open their pages,
 * opened with the intent the W100 home's tiles send (HSWDeviceFragment.launchActivity); the pages report
 * their count to the count bar. No W100 answers here, so each page ends on its load failure with a count
 * of 0 (W100MediaTilesTest runs a current W100's tiles from the app's start).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class W100CategoryTabsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void videoMusicAndDocumentPagesOfAnOlderW100ShowTheirCount() throws Exception {
        // Stored before the loop, so each page finds them when it is set up.
        SharedPreferencesUtil.setParam(context, "saveGateway", "http://127.0.0.1:9");
        SharedPreferencesUtil.setParam(context, "w100AccessToken", "w100token");
        // Indexed by index - 2: index 2 expects the video total, 3 the music total and 4 the
        // document total.
        int[] totals = {R.string.video_total, R.string.music_total, R.string.doc_total};
        String firmware = "V1.0.2_Build_170601";
        SharedPreferencesUtil.setParam(context, "firmwareVersion", firmware);
        for (int index = 2; index <= 4; index++) {
            Intent tile = new Intent(context, HSFileActivity.class)
                    .putExtra("index", index)
                    .putExtra("currentItem", R.string.w100)
                    .putIntegerArrayListExtra("mDeiviceList", new ArrayList<>(Arrays.asList(R.string.w100)));
            HSFileActivity page = Robolectric.buildActivity(HSFileActivity.class, tile).setup().get();
            TextView count = page.findViewById(R.id.tvFileType);
            String expected = page.getString(totals[index - 2], 0);
            // Polls in 20 ms steps until the count text matches or AppStart.WAIT_MS passes; the
            // assert then reports what the bar shows.
            long end = System.currentTimeMillis() + AppStart.WAIT_MS;
            while (!expected.contentEquals(count.getText()) && System.currentTimeMillis() < end) {
                AppStart.idle(20);
            }
            AppStart.screenshot(page, "w100_tab" + index + "_" + firmware + ".png");
            // The message names the firmware and tab index, so a failure tells which page it was.
            assertEquals(firmware + " tab " + index, expected, count.getText().toString());
        }
    }
}
