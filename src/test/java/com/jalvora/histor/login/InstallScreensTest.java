/*
 * Opens the H90 install screens and the recovery-or-reuse choice screen directly with Robolectric
 * and checks what they show. The first test confirms the install on step 1, reaches step 2 as the
 * activity step 1 started, and checks its four step names and icons. The second test builds the
 * choice screen and checks that its tip colours exactly the two choice names. Each test saves a
 * screenshot through AppStart.
 */
package com.jalvora.histor.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvora.histor.AppStart;
import com.jalvora.histor.R;
import com.jalvora.histor.ui.activities.h101.HSRecoveryOrReuseSystemActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * H90/H101 first install and recovery, opened as HSChooseDeviceV3Activity opens them for a device
 * whose system needs installing (status 1) or is left on a disk from another device (status 4):
 * the stand-in device is an activated H100, so the start cannot reach them here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class InstallScreensTest {

    /**
     * Expected texts are read from the application's resources, so the assertions use the same
     * strings the screens load.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void installShowsItsFourStepsWithTheFirstUnderWay() throws Exception {
        Activity step1 = Robolectric.buildActivity(HSH90InstallStep1Activity.class,
                new Intent(context, HSH90InstallStep1Activity.class)).setup().get();
        // Install asks first in a dialog, and only its positive button leads on, so the test taps
        // that button in the latest dialog shown.
        step1.findViewById(R.id.btnInstall).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.positiveButton).performClick();

        // Step 2 is reached only as the activity that step 1 starts after the confirmation, not
        // built on its own.
        Activity step2 = AppStart.open(step1, HSH90InstallStep2Activity.class);
        AppStart.screenshot(step2, "install_step2.png");

        assertEquals(context.getString(R.string.formatting_disk), text(step2, R.id.tvFormat));
        assertEquals(context.getString(R.string.download_package), text(step2, R.id.tvDownload));
        assertEquals(context.getString(R.string.install_system), text(step2, R.id.tvInstall));
        assertEquals(context.getString(R.string.reboot_device), text(step2, R.id.tvRestart));
        // Only the first step is under way, so only its icon must be an AnimationDrawable, while
        // the restart icon only has to be present.
        assertTrue(((ImageView) step2.findViewById(R.id.ivFormat)).getDrawable() instanceof AnimationDrawable);
        assertNotNull(((ImageView) step2.findViewById(R.id.ivRestart)).getDrawable());
    }

    @Test
    public void recoveryOrReuseColoursItsTwoChoicesInTheTip() throws Exception {
        Activity choice = Robolectric.buildActivity(HSRecoveryOrReuseSystemActivity.class,
                new Intent(context, HSRecoveryOrReuseSystemActivity.class).putExtra("disk_from", 1)).setup().get();
        AppStart.screenshot(choice, "recovery_or_reuse.png");

        Spanned tip = (Spanned) ((TextView) choice.findViewById(R.id.recovery_or_reuse_tips)).getText();
        // getSpans gives the spans in the order the screen added them, so the test expects the
        // recovery span to come before the reuse span.
        ForegroundColorSpan[] spans = tip.getSpans(0, tip.length(), ForegroundColorSpan.class);
        assertEquals(2, spans.length);
        assertEquals(context.getString(R.string.recovery_system),
                tip.subSequence(tip.getSpanStart(spans[0]), tip.getSpanEnd(spans[0])).toString());
        assertEquals(context.getString(R.string.reuse_system),
                tip.subSequence(tip.getSpanStart(spans[1]), tip.getSpanEnd(spans[1])).toString());
    }

    /**
     * Reads a view's current text as a plain String, and the cast throws if the id is not a
     * TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
