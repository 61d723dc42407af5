package com.jalvora.histor.ui.filebrowser.h100i;

import static com.jalvora.histor.StandInRun.texts;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jalvora.histor.AppStart;
import com.jalvora.histor.R;
import com.jalvora.histor.StandInDeviceRule;
import com.jalvora.histor.StandInRun;
import com.jalvora.histor.ui.activities.HSFileActivity;
import com.jalvora.histor.ui.activities.HSImageCategoryActivity;
import com.jalvora.histor.ui.activities.MainActivity;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The H-home's Music, Document and Photo tiles: each tab loads its category from the device (the
 * cached frames are read on a worker thread) and shows its list. The stand-in device does not answer
 * the category calls yet, so the lists are empty; the files put in the folder are for when it does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class CategoryTabsTest {

    @Rule
    public StandInDeviceRule device = new StandInDeviceRule();

    @Test
    public void musicDocumentAndPhotoTabsLoadTheirCategories() throws Exception {
        device.put("Music/song.mp3");
        device.put("report.pdf");
        device.put("Photos/beach.jpg");
        MainActivity main = device.logIn();
        assertTrue(shows(open(main, R.id.ll_music, HSFileActivity.class, "music.png"), main.getString(R.string.music_total, "")));
        assertTrue(shows(open(main, R.id.ll_doc, HSFileActivity.class, "documents.png"), main.getString(R.string.doc_total, "")));
        List<String> photos = open(main, R.id.ll_pic, HSImageCategoryActivity.class, "photos.png");
        assertTrue(photos.toString(), shows(photos, main.getString(R.string.image_total, ""))
                || shows(photos, main.getString(R.string.load_no_data)));
    }

    /** Taps the home's tile, lets its tab load from the device and returns the texts it shows. */
    private static List<String> open(MainActivity main, int tile, Class<? extends Activity> screen, String shot)
            throws Exception {
        main.findViewById(tile).performClick();
        final Activity tab = AppStart.open(main, screen);
        // loaded once it shows its count line (Music, Document or Image total) or its empty state
        StandInRun.waitFor("the tab loaded", new StandInRun.Condition() {
            public boolean met() {
                List<String> shown = texts(tab.getWindow().getDecorView());
                boolean counted = false;
                for (int total : new int[]{R.string.music_total, R.string.doc_total, R.string.image_total}) {
                    counted |= shows(shown, tab.getString(total, ""));
                }
                return counted || shows(shown, tab.getString(R.string.load_no_data));
            }
        });
        AppStart.screenshot(tab, shot);
        List<String> shown = texts(tab.getWindow().getDecorView());
        tab.finish();
        return shown;
    }

    /** Whether a text shown starts with the given one (a list's count line, or its empty state). */
    private static boolean shows(List<String> shown, String start) {
        for (String text : shown) {
            if (text.startsWith(start)) {
                return true;
            }
        }
        return false;
    }
}
