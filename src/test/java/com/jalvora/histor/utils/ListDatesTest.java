/*
 * Checks dates as the screens render them. The offline-space list must show a download's file
 * modification time to the minute, in the default locale. ToolUtils.dateToTimeZoneString must turn
 * an instant given in milliseconds into the wall time of a named zone. The first test also
 * long-presses both listed files, shares them, and reads the MIME type off the chooser's inner
 * intent.
 */
package com.jalvora.histor.utils;

import static com.jalvora.histor.StandInRun.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.jalvora.histor.AppStart;
import com.jalvora.histor.R;
import com.jalvora.histor.StandInDeviceRule;
import com.jalvora.histor.StandInRun;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.ui.activities.HSOfflineSpaceActivity;
import com.jalvora.histor.ui.activities.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Dates as the screens show them: a download's date in the offline space (from its file), and the
 * time screen's date (the device's time, given in milliseconds, in its zone). Both were shown with
 * the milliseconds taken again for seconds (year 58000 and more).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class ListDatesTest {

    @Rule
    public StandInDeviceRule device = new StandInDeviceRule();

    @Test
    public void offlineSpaceShowsTheDownloadsDate() throws Exception {
        MainActivity main = device.logIn();
        // the phone's storage as this test sees it (the test before it in the JVM set it to its own)
        HSApplication.OFFLINE_SPACE = Environment.getExternalStorageDirectory() + "/histor/Download";
        File downloaded = new File(HSApplication.OFFLINE_SPACE, "song.mp3");
        // The download folder may not exist yet on fresh storage, and Files.write throws
        // NoSuchFileException without its parent.
        downloaded.getParentFile().mkdirs();
        Files.write(downloaded.toPath(), new byte[]{1, 2, 3});
        // A second file gives the list the two rows the two long presses below need.
        Files.write(new File(HSApplication.OFFLINE_SPACE, "notes.txt").toPath(), "hello".getBytes());
        main.findViewById(R.id.ll_offline_space).performClick();
        final Activity offline = AppStart.open(main, HSOfflineSpaceActivity.class);
        // The expected text is built from the file's own lastModified with the same minute
        // pattern, so the test does not depend on the clock; a file written at 10:42:17 must show
        // as 10:42.
        final String date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(downloaded.lastModified()));
        StandInRun.waitFor(date + " shown", new StandInRun.Condition() {
            public boolean met() {
                return texts(offline.getWindow().getDecorView()).contains(date);
            }
        });
        AppStart.screenshot(offline, "offline.png");

        // both downloads, long-pressed and shared at once, go out as any type, not as images
        ListView list = offline.findViewById(R.id.lv_image_list);
        // The listener is called directly with positions and ids 0 and 1 and a null view, which
        // selects both rows without touching real row views.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        offline.findViewById(R.id.tv_open).performClick();
        // The share goes out through a chooser, whose EXTRA_INTENT holds the actual share intent.
        Intent chooser = shadowOf(offline).getNextStartedActivity();
        assertEquals("*/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    @Test
    public void timeScreenDateIsTheDevicesTimeInItsZone() {
        long deviceSeconds = 1700000000L;
        // 1700000000 seconds is 22:13:20 UTC; Shanghai is 8 hours ahead, which moves it to 06:13
        // of the next day. The seconds must be multiplied by 1000 because the method takes
        // milliseconds.
        assertEquals("2023.11.15 06:13", ToolUtils.dateToTimeZoneString(deviceSeconds * 1000, "yyyy.MM.dd HH:mm", "Asia/Shanghai"));
    }
}
