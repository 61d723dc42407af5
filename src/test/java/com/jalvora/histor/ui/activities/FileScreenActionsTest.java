/*
 * Drives the Music page of HSFileActivity on a device from StandInDeviceRule that holds three mp3
 * files, each an hour apart in modification time. setUp logs in, taps the home's Music tile and
 * waits for the time order, so both tests start from the same list. The multiple-choice test
 * reaches its popup through the private field moreOperatePop. The sort test relies on awaitOrder,
 * which polls the texts of the window rather than the adapter.
 */
package com.jalvora.histor.ui.activities;

import static com.jalvora.histor.StandInRun.texts;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalvora.histor.AppStart;
import com.jalvora.histor.R;
import com.jalvora.histor.StandInDeviceRule;
import com.jalvora.histor.StandInRun;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The H-device's Music page (HSFileActivity from the home's Music tile): More -> Multiple choice, Select all
 * and Cancel change what the title bar shows; By name and By time reorder the list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class FileScreenActionsTest {

    @Rule
    public StandInDeviceRule device = new StandInDeviceRule();
    private HSFileActivity music;

    @Before
    public void setUp() throws Exception {
        // Ages relative to now are a 3 h, b 1 h and c 2 h. Newest first gives b, c, a, and by name
        // gives a, b, c, so each sort tap visibly changes the order.
        long now = System.currentTimeMillis();
        device.put("a.mp3").setLastModified(now - 3 * 3600_000L);
        device.put("b.mp3").setLastModified(now - 3600_000L);
        device.put("c.mp3").setLastModified(now - 2 * 3600_000L);
        MainActivity main = device.logIn();
        main.findViewById(R.id.ll_music).performClick();
        music = (HSFileActivity) AppStart.open(main, HSFileActivity.class);
        awaitOrder("b.mp3", "c.mp3", "a.mp3"); // newest first
    }

    @Test
    public void multipleChoiceSelectAllAndCancel() throws Exception {
        music.findViewById(R.id.img_more).performClick();
        // Read by reflection, so renaming the field moreOperatePop breaks this line.
        PopupWindow more = ReflectionHelpers.getField(music, "moreOperatePop");
        more.getContentView().findViewById(R.id.tvMultiple_choice).performClick();
        AppStart.idle(0);
        assertEquals(View.VISIBLE, music.findViewById(R.id.rlEdit).getVisibility());

        music.findViewById(R.id.selectall).performClick();
        AppStart.idle(0);
        AppStart.screenshot(music, "music_all_selected.png");
        // Three files are listed, so Select all makes the count read the selected label followed
        // by "(3)", and the same button switches to the clear-all label.
        assertEquals(music.getString(R.string.selected) + "(3)", text(R.id.selectcount));
        assertEquals(music.getString(R.string.clear_all), text(R.id.selectall));

        music.findViewById(R.id.cancel).performClick();
        AppStart.idle(0);
        // Cancel must undo edit mode fully: the edit bar hides, the normal header returns and the
        // button goes back to the select-all label.
        assertEquals(View.GONE, music.findViewById(R.id.rlEdit).getVisibility());
        assertEquals(View.VISIBLE, music.findViewById(R.id.title_header).getVisibility());
        assertEquals(music.getString(R.string.select_all), text(R.id.selectall));
    }

    @Test
    public void byNameAndByTimeReorderTheList() throws Exception {
        music.findViewById(R.id.llSortName).performClick();
        awaitOrder("a.mp3", "b.mp3", "c.mp3");
        AppStart.screenshot(music, "music_by_name.png");
        // Tapping By time after By name must bring back the order from setUp.
        music.findViewById(R.id.llSortTime).performClick();
        awaitOrder("b.mp3", "c.mp3", "a.mp3");
    }

    private String text(int id) {
        return ((TextView) music.findViewById(id)).getText().toString();
    }

    /** Waits until the page lists these files, in this order. */
    private void awaitOrder(String... names) throws Exception {
        // Only texts ending in .mp3 count, so titles and buttons are ignored. shown is rebuilt on
        // every poll and ends holding what the last poll saw.
        final List<String> expected = Arrays.asList(names);
        final List<String> shown = new ArrayList<>();
        try {
            StandInRun.waitFor("the order " + expected, new StandInRun.Condition() {
                public boolean met() {
                    shown.clear();
                    for (String text : texts(music.getWindow().getDecorView())) {
                        if (text.endsWith(".mp3")) {
                            shown.add(text);
                        }
                    }
                    return shown.equals(expected);
                }
            });
        } catch (AssertionError e) {
            assertEquals(expected, shown);
        }
    }
}
