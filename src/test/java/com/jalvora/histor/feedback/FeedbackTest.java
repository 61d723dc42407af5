/*
 * Drives the feedback flow on a logged-in device: it opens the side menu, opens the feedback
 * screen, picks a problem from its list, types a message, then sends and waits for a toast.
 * AppStart.idle runs queued work between steps, so each screen is built before its views are
 * looked up. Toasts are reset just before sending, so the final check only sees the toast raised
 * by the send.
 */
package com.jalvora.histor.feedback;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvora.histor.AppStart;
import com.jalvora.histor.StandInDeviceRule;
import com.jalvora.histor.R;
import com.jalvora.histor.ui.activities.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Feedback from the side menu after the start of AppStartTest (device on 80/20443): the form is
 * filled in and sent; no feedback server is reachable here, so the network error comes back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class FeedbackTest {

    @Rule
    public StandInDeviceRule device = new StandInDeviceRule();

    @Test
    public void feedbackFromTheMenuSendsTheFilledForm() throws Exception {
        // device.logIn returns the main screen once login is done, and every later view lookup
        // starts from it.
        MainActivity main = device.logIn();
        main.findViewById(R.id.menu).performClick();
        // Runs pending work so the menu click has taken effect before its feedback entry is
        // clicked.
        AppStart.idle(0);
        main.findViewById(R.id.feedback).performClick();
        Activity feedback = AppStart.open(main, HSFeedbackActivity.class);
        assertEquals(feedback.getString(R.string.feedback),
                ((TextView) feedback.findViewById(R.id.base_act_center_title)).getText().toString());

        RecyclerView problems = feedback.findViewById(R.id.rvProblemList);
        // Picks the second row of the problem list, which needs at least two rows already bound
        // when the screen opens.
        problems.getChildAt(1).performClick();
        ((EditText) feedback.findViewById(R.id.etFeedBackContent)).setText("The list does not refresh.");
        AppStart.idle(0);
        AppStart.screenshot(feedback, "feedback.png");
        // Clears earlier toasts so the poll below reacts only to one raised by the send.
        ShadowToast.reset();
        feedback.findViewById(R.id.base_act_right_btn).performClick();

        // Polls in 50 ms steps until a toast appears or AppStart.WAIT_MS has passed. If no toast
        // comes, the assertion compares against null and fails.
        long end = System.currentTimeMillis() + AppStart.WAIT_MS;
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
            AppStart.idle(50);
        }
        assertEquals(feedback.getString(R.string.network_anomaly), ShadowToast.getTextOfLatestToast());
    }
}
