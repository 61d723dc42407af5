/*
 * Tests the actions on a search result in HSNewSearchActivity, opened from All files on a
 * StandInDeviceRule device whose admin folder holds report.txt and memo.txt. The test searches
 * twice, once with the search button and once with the keyboard's Done action, waiting each time
 * for the expected name among the results. It then long-presses the report.txt row to show the
 * operation bar and clicks Copy, Move and Download in turn. Copy and Move must each start the
 * place picker with COPY and CUT, and the download must write report.txt with its contents into
 * the app's offline space.
 */
package com.jalvora.histor.ui.search.newSearch.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvora.histor.AppStart;
import com.jalvora.histor.R;
import com.jalvora.histor.StandInDeviceRule;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.mvvm.all.AllFilesActionsTest;
import com.jalvora.histor.mvvm.all.HSAllActivity;
import com.jalvora.histor.ui.activities.HSFileSelectLocationActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Search (HSNewSearchActivity), opened from All files after the app's start: a long-pressed result is
 * copied and moved (each opens the place picker for its operation) and downloaded to the phone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class SearchResultActionsTest {

    @Rule
    public StandInDeviceRule device = new StandInDeviceRule();

    @Test
    public void resultIsCopiedMovedAndDownloaded() throws Exception {
        // The contents differ per file, and "quarterly" is what the downloaded copy must contain
        // at the end.
        Files.write(new File(device.disk(), "Users/admin/report.txt").toPath(), "quarterly".getBytes());
        Files.write(new File(device.disk(), "Users/admin/memo.txt").toPath(), "minutes".getBytes());
        HSAllActivity all = AllFilesActionsTest.openAllFiles(device);
        all.findViewById(R.id.search).performClick();
        final HSNewSearchActivity search = (HSNewSearchActivity) AppStart.open(all, HSNewSearchActivity.class);
        EditText keyword = search.findViewById(R.id.et_search);
        final RecyclerView results = search.findViewById(R.id.recyclerView);
        // the search button searches for the typed keyword, as the keyboard's action does
        keyword.setText("memo");
        // Clicking viewClick must search for the text typed above, so memo.txt appears only if the
        // typed keyword was used.
        search.findViewById(R.id.viewClick).performClick();
        AllFilesActionsTest.waitFor("the search button's result", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AllFilesActionsTest.find(results, TextView.class, "memo.txt") != null;
            }
        });
        keyword.setText("report");
        // IME_ACTION_DONE goes through the field's editor action listener, the same path as
        // pressing Done on the keyboard.
        keyword.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AllFilesActionsTest.waitFor("the search result", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AllFilesActionsTest.find(results, TextView.class, "report.txt") != null;
            }
        });
        // Scans only the laid-out rows and long-presses each one that contains report.txt.
        for (int i = 0; i < results.getChildCount(); i++) {
            if (AllFilesActionsTest.find(results.getChildAt(i), TextView.class, "report.txt") != null) {
                results.getChildAt(i).performLongClick();
            }
        }
        AppStart.idle(0);
        // The long press starts a selection, and this operation bar must then be visible.
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_New_Vertical_Operation).getVisibility());
        AppStart.screenshot(search, "search_selection.png");

        search.findViewById(R.id.ll_Copy3).performClick();
        // picker() takes the next started activity, so each click is checked against the intent it
        // started.
        assertEquals(HSFileManager.FileOperationType.COPY, picker(search).getSerializableExtra("type"));
        AppStart.idle(600);
        search.findViewById(R.id.ll_Move_3).performClick();
        assertEquals(HSFileManager.FileOperationType.CUT, picker(search).getSerializableExtra("type"));

        // the phone's storage has room (Robolectric's file systems report none until told)
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        AppStart.idle(600);
        search.findViewById(R.id.ll_DownLoad3).performClick();
        // The download's destination is HSApplication.OFFLINE_SPACE with the file's own name.
        final File downloaded = new File(HSApplication.OFFLINE_SPACE, "report.txt");
        AllFilesActionsTest.waitFor("report.txt downloaded to the phone", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The whole contents must match, so a partly written file keeps the wait going.
                return downloaded.isFile() && "quarterly".equals(new String(Files.readAllBytes(downloaded.toPath())));
            }
        });
    }

    private static Intent picker(HSNewSearchActivity search) throws Exception {
        AppStart.idle(0);
        // getNextStartedActivity removes the intent it returns, so each call sees only activities
        // started after the previous call.
        Intent started = shadowOf(search).getNextStartedActivity();
        assertNotNull("no place picker opened", started);
        // The picker must be HSFileSelectLocationActivity, and the caller reads the type extra to
        // tell a copy from a move.
        assertEquals(HSFileSelectLocationActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }
}
