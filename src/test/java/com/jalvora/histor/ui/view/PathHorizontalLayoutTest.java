/*
 * Checks that PathHorizontalLayout turns a path into a row of text segments inside its first
 * child, with separators between them. The first path element is shown by its disk name, each
 * later folder gets its own segment, and setting a new path rebuilds the row.
 */
package com.jalvora.histor.ui.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PathHorizontalLayoutTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Reads every even child of the row and skips the separators between them; three segments make
     * 5 children, with the texts at 0, 2 and 4.
     */
    private static List<String> segments(PathHorizontalLayout bar) {
        LinearLayout row = (LinearLayout) bar.getChildAt(0);
        List<String> texts = new ArrayList<>();
        // segments alternate with separators
        for (int i = 0; i < row.getChildCount(); i += 2) {
            texts.add(((TextView) row.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    @Test
    public void diskDirectoryIsShownByItsNameThenOneSegmentPerFolder() {
        PathHorizontalLayout bar = new PathHorizontalLayout(activity);
        bar.setConvertFilePath("/disk_a1/photos/2020");

        assertEquals("[Disk 1, photos, 2020]", segments(bar).toString());
        assertEquals(5, ((LinearLayout) bar.getChildAt(0)).getChildCount());
    }

    @Test
    public void newPathReplacesTheOldSegments() {
        PathHorizontalLayout bar = new PathHorizontalLayout(activity);
        bar.setConvertFilePath("/disk_b1/music/live/2019");
        // The shorter path must clear the four old segments rather than add to them, which leaves
        // two.
        bar.setConvertFilePath("/disk_b1/music");

        assertEquals("[Disk 2, music]", segments(bar).toString());
    }
}
