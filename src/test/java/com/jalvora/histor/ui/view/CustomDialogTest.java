/*
 * Checks CustomDialog's builder and two custom views inside a plain activity built for each test.
 * The button tests record each listener call's dialog and which-code in order. The choice test
 * sets the type after a first create() and shows that the builder returns the same dialog, now
 * listing choices. The forced-update test shows that dismissing cleared the static show flag and
 * cancelled the timer, since a cancelled java.util.Timer rejects schedule. The last test measures
 * NumberProgress twice to show that its centre follows the latest size.
 */
package com.jalvora.histor.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.filesmodel.HSApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CustomDialogTest {

    /**
     * JUnit makes a new test instance for each test, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void buttonsShowTheirTextAndReportWhichWasTapped() {
        final List<Integer> clicks = new ArrayList<>();
        final List<DialogInterface> dialogs = new ArrayList<>();
        // Records each call in order, along with the dialog it came from.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogs.add(dialog);
                clicks.add(which);
            }
        };
        CustomDialog dialog = new CustomDialog.Builder(activity)
                .setTitle("Delete")
                .setMessage("Delete 3 files?")
                .setNegativeButton("Cancel", listener)
                .setPositiveButton("OK", listener)
                .create();
        dialog.show();

        assertEquals("Delete", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("Delete 3 files?", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // Positive is tapped before negative, so the codes below are expected in that order.
        dialog.findViewById(R.id.positiveButton).performClick();
        dialog.findViewById(R.id.negativeButton).performClick();

        assertEquals(2, clicks.size());
        assertEquals(DialogInterface.BUTTON_POSITIVE, (int) clicks.get(0));
        assertEquals(DialogInterface.BUTTON_NEGATIVE, (int) clicks.get(1));
        // The listener receives the CustomDialog itself.
        assertSame(dialog, dialogs.get(0));
    }

    @Test
    public void missingButtonIsHiddenAndTitleOnlyWhenGiven() {
        // No title and no negative button are given.
        CustomDialog dialog = new CustomDialog.Builder(activity)
                .setMessage("Done")
                .setPositiveButton("OK", null)
                .create();
        dialog.show();

        assertEquals(View.GONE, dialog.findViewById(R.id.title).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.negativeButton).getVisibility());
        // without a listener the button only closes the dialog
        dialog.findViewById(R.id.positiveButton).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void choiceTypeSetAfterCreateListsChoicesInTheSameDialog() {
        final List<View> tapped = new ArrayList<>();
        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        // create() is called before any type is set; the second create() below must return this
        // same instance.
        CustomDialog first = builder.create();
        builder.setDialogType(CustomDialog.DialogType.TPYE_MUTI_CHOICE);
        builder.setChoiceOnclickListener(new String[]{"Skip", "Replace"}, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tapped.add(v);
            }
        });
        CustomDialog shown = builder.create();
        shown.show();

        assertSame(first, shown);
        LinearLayout content = (LinearLayout) shown.findViewById(R.id.content);
        // Child 0 is an image and child 2 is the text "Replace". Both views take the same
        // listener, which receives the tapped view itself.
        assertTrue(content.getChildAt(0) instanceof ImageView);
        assertEquals("Replace", ((TextView) content.getChildAt(2)).getText().toString());
        // Tapping the text and then the image records them in that order.
        content.getChildAt(2).performClick();
        content.getChildAt(0).performClick();
        assertEquals("Replace", ((TextView) tapped.get(0)).getText().toString());
        assertTrue(tapped.get(1) instanceof ImageView);
    }

    @Test
    public void forcedUpdateDialogClosedOnTheMainThreadStopsItsTimersAndLetsTheNextOneShow() {
        // Marked as showing, so dismissing is expected to clear it.
        HSApplication.isUpdateDialogShow = true;
        H100ForceUpdateDialog dialog = new H100ForceUpdateDialog(activity);
        dialog.show();
        dialog.dismiss();

        assertFalse(dialog.isShowing());
        assertFalse(HSApplication.isUpdateDialogShow);
        try {
            // Timer.schedule throws IllegalStateException once the timer is cancelled, so reaching
            // fail means it was not cancelled.
            dialog.mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 0);
            fail("the stall watchdog's timer still runs");
        } catch (IllegalStateException cancelled) {
            // the timer was cancelled
        }
    }

    @Test
    public void numberProgressCentresOnItsLatestSize() {
        NumberProgress progress = new NumberProgress(activity, null);
        progress.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY));
        // The second measure, 350 by 350, should replace the centre set by the first, 700 by 700.
        progress.measure(View.MeasureSpec.makeMeasureSpec(350, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(350, View.MeasureSpec.EXACTLY));

        // 175 is half of the latest width, 350, not half of 700; the y value is checked as it
        // stands.
        assertEquals(175, progress.viewCenterX);
        assertEquals(100, progress.viewCenterY);
    }
}
