/*
 * Walks HSAllActivity from the app's start into the user's folder on the device disk, then runs
 * each action on it. setUp writes a Photos folder and two text files into Users/admin before each
 * test. openDisk logs in, opens the first disk and keeps the activity and its HSFileItemsFragment
 * in fields that the helpers rely on. Every change is checked both on the disk files and in the
 * view model's list, polled with waitFor because device replies arrive later. openAllFiles,
 * waitFor, click, clickInDialog and find are static so other tests can reuse them.
 */
package com.jalvora.histor.mvvm.all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvora.histor.AppStart;
import com.jalvora.histor.R;
import com.jalvora.histor.StandInDeviceRule;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.ui.activities.HSFileSelectLocationActivity;
import com.jalvora.histor.ui.activities.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * The all-files screen (HSAllActivity) as a user reaches it from the device's home after the app's start:
 * its title bar makes a folder and sorts; a long-pressed selection is copied and moved (through the place
 * picker), downloaded, shared, renamed and deleted; each lands in the stand-in device's folder or on the phone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class AllFilesActionsTest {

    /**
     * JUnit makes a new test instance for each test, so each test gets its own rule.
     */
    @Rule
    public StandInDeviceRule device = new StandInDeviceRule();
    /**
     * The folder the disk opens on; openDisk waits for notes.txt to appear there.
     */
    private File home;
    /**
     * all and files are set by openDisk, and select, names and more read them, so every test must
     * call openDisk first or they throw NullPointerException.
     */
    private HSAllActivity all;
    private HSFileItemsFragment files;

    @Before
    public void setUp() throws Exception {
        home = new File(device.disk(), "Users/admin");
        // Photos is the target for copy and move, and later the folder that may not be moved and
        // that is deleted underneath the screen.
        new File(home, "Photos").mkdirs();
        // The contents are checked after the move and after the download, so they must stay
        // "first" and "hello".
        Files.write(new File(home, "a.txt").toPath(), "first".getBytes());
        Files.write(new File(home, "notes.txt").toPath(), "hello".getBytes());
    }

    @Test
    public void titleBarMakesAFolderAndSortsTheList() throws Exception {
        openDisk();

        // a name may not start with a dot: nothing is made
        files.getView().findViewById(R.id.tv_new_folder).performClick();
        enterName(".hidden");
        // No device change follows, so a fixed idle gives the toast time to appear before it is
        // read.
        AppStart.idle(500);
        assertEquals("A name cannot start with a dot.", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(home, ".hidden").exists());

        files.getView().findViewById(R.id.tv_new_folder).performClick();
        enterName("Trips");
        // Trips must be at index 0 even though Photos sorts before it by name, so the new folder
        // goes to the top of the list.
        waitFor("the new folder on the device and first in the list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return new File(home, "Trips").isDirectory() && names().get(0).equals("Trips");
            }
        });

        // by name flips the default (name, ascending) to descending; the device lists folders first
        files.getView().findViewById(R.id.tv_sort).performClick();
        // Picking by name while the list is already by name reverses it, with folders still first
        // and each group descending: Trips, Photos, notes.txt, a.txt.
        clickInDialog(all.getString(R.string.sort_by_name));
        waitFor("the list sorted by name, descending", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return names().equals(Arrays.asList("Trips", "Photos", "notes.txt", "a.txt"));
            }
        });
    }

    @Test
    public void selectionIsCopiedAndMovedToThePlacePicked() throws Exception {
        openDisk();

        // The long press puts the screen in edit mode with notes.txt as the only selected item.
        select("notes.txt");
        AppStart.screenshot(all, "all_files_selection.png");
        files.getView().findViewById(R.id.tv_copy).performClick();
        // putInPhotos works the picker that the copy button started, and afterwards both the copy
        // and the original must exist.
        putInPhotos();
        waitFor("notes.txt copied into Photos", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return new File(home, "Photos/notes.txt").isFile() && new File(home, "notes.txt").isFile();
            }
        });

        select("a.txt");
        files.getView().findViewById(R.id.tv_move).performClick();
        // The picker is kept so that its result can be handed back to the list below.
        Activity picker = putInPhotos();
        waitFor("a.txt moved into Photos", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return new File(home, "Photos/a.txt").isFile() && !new File(home, "a.txt").exists();
            }
        });
        // Checking the content shows the file was moved with its bytes, not remade empty.
        assertEquals("first", new String(Files.readAllBytes(new File(home, "Photos/a.txt").toPath())));
        // the picker closed once it started the move; back on the list, the folder is read again
        assertTrue(picker.isFinishing());
        // The picker's result code and intent are passed to the list screen by hand with
        // receiveResult, and that result is what makes the list read the folder again.
        shadowOf(all).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        waitFor("a.txt gone from the list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !names().contains("a.txt");
            }
        });

        // a folder the device is restoring from its mirror (double_backup_status 3) cannot be moved,
        // also when an ordinary file is selected after it
        files.getViewModel().getFileItems().get(names().indexOf("Photos")).getFileItem().setDouble_backup_status(3);
        select("Photos");
        RecyclerView list = files.getView().findViewById(R.id.recyclerView);
        // In edit mode a plain click adds to the selection, and both items must be selected for
        // the Move check to mean anything.
        list.findViewHolderForAdapterPosition(names().indexOf("notes.txt")).itemView.performClick();
        AppStart.idle(0);
        assertEquals(2, files.getViewModel().getSelectFileItems().size());
        // Move stays disabled while any selected item has that status, whatever else is selected.
        assertFalse(files.getView().findViewById(R.id.tv_move).isEnabled());
    }

    @Test
    public void moreRenamesAndDeletesTheSelection() throws Exception {
        openDisk();

        select("notes.txt");
        // Opens More and picks the action by its label.
        more(R.string.rename);
        // Only the base name is typed and the extension is kept, so notes.txt becomes memo.txt.
        enterName("memo");
        waitFor("notes.txt renamed to memo.txt on the device and in the list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return new File(home, "memo.txt").isFile() && !new File(home, "notes.txt").exists()
                        && names().contains("memo.txt");
            }
        });

        select("a.txt");
        more(R.string.delete);
        // Delete asks first, and the confirm label is looked up in the latest dialog.
        clickInDialog(all.getString(R.string.confirm));
        waitFor("a.txt deleted on the device and gone from the list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !new File(home, "a.txt").exists() && !names().contains("a.txt");
            }
        });
        // getValue is unboxed here, so a null value would throw instead of failing the assertion.
        assertFalse("edit mode ends", files.getViewModel().isEdit().getValue());

        // a folder someone else removed meanwhile: the device refuses, the user is told and the list is read again
        select("Photos");
        // File.delete removes only an empty directory; Photos is empty in this test, so it is gone
        // on the disk while the screen still lists it as selected.
        new File(home, "Photos").delete();
        more(R.string.delete);
        clickInDialog(all.getString(R.string.confirm));
        waitFor("the failure told and the list read again", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both are needed, because the toast alone would not show that the list was read
                // again.
                return all.getString(R.string.delete_fail).equals(ShadowToast.getTextOfLatestToast())
                        && !names().contains("Photos");
            }
        });
    }

    @Test
    public void downloadAndShareBringTheFileToThePhone() throws Exception {
        openDisk();

        // the phone's storage has room (Robolectric's file systems report none until told)
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        select("notes.txt");
        files.getView().findViewById(R.id.tv_download).performClick();
        // The download lands in HSApplication.OFFLINE_SPACE under the file's own name.
        final File downloaded = new File(HSApplication.OFFLINE_SPACE, "notes.txt");
        waitFor("notes.txt downloaded to the phone", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return downloaded.isFile() && "hello".equals(new String(Files.readAllBytes(downloaded.toPath())));
            }
        });

        // the phone's storage as this process sees it (a test before this one in the JVM set it to its own)
        HSApplication.SD = Environment.getExternalStorageDirectory().getAbsolutePath();
        select("notes.txt");
        more(R.string.shared);
        Intent chooser = null;
        // The chooser starts later, so started activities are polled every 50 ms until one shows
        // up or AppStart.WAIT_MS passes.
        long end = System.currentTimeMillis() + AppStart.WAIT_MS;
        while (chooser == null && System.currentTimeMillis() < end) {
            AppStart.idle(50);
            chooser = shadowOf(all).getNextStartedActivity();
        }
        assertNotNull("nothing was shared", chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent in EXTRA_INTENT, and the file's Uri is that inner
        // intent's EXTRA_STREAM.
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // the stream is the file's copy in the phone's download cache, offered through the app's file provider
        assertEquals("notes.txt", stream.getLastPathSegment());
        // The cached copy must hold the same bytes as the file on the device.
        File shared = new File(HSApplication.getDownloadCachePath(), "notes.txt");
        assertEquals("hello", new String(Files.readAllBytes(shared.toPath())));
    }

    /** From the app's start to the files of the user's disk in All files. */
    private void openDisk() throws Exception {
        // openAllFiles returns once the disk list has rows, and row 0 is the user's disk.
        all = openAllFiles(device);
        final ListView disks = all.findViewById(R.id.diskList);
        disks.performItemClick(disks.getChildAt(0), 0, 0);
        waitFor("the disk's files", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The container holds another fragment until the disk opens, so the type is
                // checked before the cast.
                if (!(all.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HSFileItemsFragment)) {
                    return false;
                }
                files = (HSFileItemsFragment) all.getSupportFragmentManager().findFragmentById(R.id.container);
                // The view must exist and notes.txt must be listed, which shows the folder has
                // been read, before any helper uses files.
                return files.getView() != null && names().contains("notes.txt");
            }
        });
    }

    /** From the app's start (a fresh install, the stand-in device on the Wi-Fi) to the disk list of All files. */
    public static HSAllActivity openAllFiles(StandInDeviceRule device) throws Exception {
        // logIn brings the app to the device's home screen, where ll_all opens All files.
        MainActivity main = device.logIn();
        main.findViewById(R.id.ll_all).performClick();
        HSAllActivity all = (HSAllActivity) AppStart.open(main, HSAllActivity.class);
        final ListView disks = all.findViewById(R.id.diskList);
        waitFor("the disk list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Rows exist only after the device's disk list has come back and been drawn.
                return disks.getChildCount() > 0;
            }
        });
        return all;
    }

    /** Long-presses the row of the named file. */
    private void select(String name) throws Exception {
        RecyclerView list = files.getView().findViewById(R.id.recyclerView);
        // indexOf gives -1 for a name that is not listed, and then the view holder lookup returns
        // null and the long press throws.
        int position = names().indexOf(name);
        // Scrolling first gets the row laid out, since only laid-out rows have a view holder.
        list.scrollToPosition(position);
        AppStart.idle(0);
        list.findViewHolderForAdapterPosition(position).itemView.performLongClick();
        AppStart.idle(0);
        // Only the first selected item is checked, so select must begin a new selection, and later
        // plain clicks add to it.
        assertEquals(name, files.getViewModel().getSelectFileItems().get(0).getFileItem().getFileName());
    }

    /** Types the name into the name dialog shown and confirms it. */
    private void enterName(String name) {
        // The first EditText under the dialog's window decor view takes the name.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) find(dialog, EditText.class, null)).setText(name);
        click(dialog, all.getString(R.string.confirm));
    }

    /**
     * Opens the More menu and taps the labelled action in the dialog it shows.
     */
    private void more(int action) throws Exception {
        files.getView().findViewById(R.id.tv_more).performClick();
        clickInDialog(all.getString(action));
        AppStart.idle(0);
    }

    /** In the place picker: the user's disk, its folder Photos, then copy/move there keeping both names. */
    private Activity putInPhotos() throws Exception {
        // The picker is the activity that the copy or move button started.
        Activity picker = AppStart.open(all, HSFileSelectLocationActivity.class);
        final ListView disks = picker.findViewById(R.id.external_device_list);
        waitFor("the picker's disks", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return disks.getChildCount() > 0;
            }
        });
        // Row 0 is the user's disk, as on the list screen.
        disks.performItemClick(disks.getChildAt(0), 0, 0);
        final RecyclerView folders = picker.findViewById(R.id.file_list);
        waitFor("the picker's folders", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(folders, TextView.class, "Photos") != null;
            }
        });
        // Every attached row is scanned, and the one holding the text Photos is clicked.
        for (int i = 0; i < folders.getChildCount(); i++) {
            if (find(folders.getChildAt(i), TextView.class, "Photos") != null) {
                folders.getChildAt(i).performClick();
            }
        }
        // A fixed wait lets the picker open Photos before its confirm button is pressed.
        AppStart.idle(500);
        picker.findViewById(R.id.btn_upload).performClick();
        // The choice is tapped in the latest dialog, which by then is the picker's.
        clickInDialog(picker.getString(R.string.operate_keep_both));
        AppStart.idle(0);
        return picker;
    }

    /**
     * Names come from the view model's list, not from the drawn rows, so items scrolled out of
     * view count too.
     */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (HSFileItemForOperation item : files.getViewModel().getFileItems()) {
            names.add(item.getFileItem().getFileName());
        }
        return names;
    }

    public static void waitFor(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + AppStart.WAIT_MS;
        // The condition is checked before the deadline, so it always runs at least once, and a
        // true result returns without idling.
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                // fail throws, which ends the loop.
                fail("timed out waiting for " + what);
            }
            // Between checks the test idles through AppStart for 50 ms.
            AppStart.idle(50);
        }
    }

    /** Taps the text in the dialog shown last. */
    static void clickInDialog(String text) {
        // Only the dialog that ShadowDialog recorded last is searched, not one shown earlier that
        // is still open.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    public static void click(View root, String text) {
        View view = find(root, TextView.class, text);
        // A missing label fails with the label named in the message.
        assertNotNull("no '" + text + "' on the screen", view);
        // performClick returns false when no click listener ran, so a label that cannot be clicked
        // fails here.
        assertTrue(view.performClick());
    }

    /** The first view of the class (with the text, when given) in the tree. */
    public static View find(View view, Class<?> type, String text) {
        // When text is given, a match is cast to TextView to read it. The view is tested before
        // its children, so the first match in depth-first order wins.
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
