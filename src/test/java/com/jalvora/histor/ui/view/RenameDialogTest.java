/*
 * Checks RenameDialog in rename mode. For a file, the input starts with the name minus its last
 * extension, typed text is trimmed before getFilename returns it, and the positive button reaches
 * a listener set after show(). For a folder, the whole name is kept and the negative button closes
 * the dialog.
 */
package com.jalvora.histor.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jalvora.histor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RenameDialogTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void fileIsRenamedWithoutItsExtensionAndConfirmReachesTheCaller() {
        // Only the last dot starts the extension, so report.final.pdf gives report.final.
        final RenameDialog dialog = new RenameDialog(activity, false, "report.final.pdf", RenameDialog.TYPE_RENAME);
        dialog.show();
        final String[] confirmed = new String[1];
        // The listener is attached after show() and still runs on the positive tap.
        dialog.setConfirmBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmed[0] = dialog.getFilename();
            }
        });

        assertEquals("report.final", dialog.getFilename());
        // The input is the first child of the content layout and is set directly, as if typed.
        EditText input = (EditText) ((LinearLayout) dialog.findViewById(R.id.content)).getChildAt(0);
        // Spaces at both ends are dropped, so "  summary " comes back as summary.
        input.setText("  summary ");
        dialog.findViewById(R.id.positiveButton).performClick();
        assertEquals("summary", confirmed[0]);
    }

    @Test
    public void folderKeepsItsWholeNameAndCancelCloses() {
        RenameDialog dialog = new RenameDialog(activity, true, "my.photos", RenameDialog.TYPE_RENAME);
        dialog.show();
        assertEquals("my.photos", dialog.getFilename());
        dialog.findViewById(R.id.negativeButton).performClick();
        assertFalse(dialog.isShowing());
    }
}
