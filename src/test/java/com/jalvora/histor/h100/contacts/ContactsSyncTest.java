/*
 * Drives the contacts backup screens end to end under Robolectric, against a device rule and an
 * in-memory provider registered under the contacts authority. Each test registers PhoneContacts,
 * puts a contact on the phone and logs in, then taps through the screens, polling with
 * StandInRun.waitFor until background work shows on screen or on the device's disk. PhoneContacts
 * keeps its rows and the cursors it hands out in static lists, so all tests share them and
 * forgetPhoneContacts empties them after each one; its id counter is never reset, so raw contact
 * ids keep growing across tests. Restarting the welcome screen with isH100ContactsChecked set
 * exercises the start's automatic backup into the user's Backup folder on the device.
 */
package com.jalvora.histor.h100.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvora.histor.AppStart;
import com.jalvora.histor.R;
import com.jalvora.histor.StandInDeviceRule;
import com.jalvora.histor.StandInRun;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.h100.contacts.ui.ContactBackupActivity;
import com.jalvora.histor.h100.contacts.ui.HSContactsSyncChooseActivity;
import com.jalvora.histor.ui.activities.HSWelcomeActivity;
import com.jalvora.histor.ui.activities.MainActivity;
import com.jalvora.histor.ui.activities.UploadPickerTest;
import com.jalvora.histor.utils.SharedPreferencesUtil;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Contacts sync from the H-home contacts tile: with no contact list chosen the tile's sync opens the
 * list choice, where the user creates the device's list and syncs; the phone's contacts are backed up
 * on the device, and restoring that backup puts them back on the phone with their names and numbers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class ContactsSyncTest {

    /**
     * Supplies the device's disk and the login used by every test; its USER constant names the
     * per-user folders checked on that disk.
     */
    @Rule
    public final StandInDeviceRule device = new StandInDeviceRule();

    @Test
    public void aCreatedListIsBackedUpAndRestored() throws Exception {
        MainActivity main = logInWithOneContact();

        assertTrue("the tile reads as contacts backup", StandInRun.texts(main.findViewById(R.id.ll_disk))
                .contains(main.getString(R.string.storage_contacts_backup)));
        main.findViewById(R.id.ll_disk).performClick();
        final Activity tile = AppStart.open(main, ContactBackupActivity.class);
        final HSContactsSyncChooseActivity choose = (HSContactsSyncChooseActivity) openSyncChooser(tile);
        // The chooser receives the device's lists in the contact_list extra; an empty ArrayList
        // here means there are none yet, so the user has to create one before syncing.
        assertEquals("the device holds no contact list yet", new ArrayList<>(),
                choose.getIntent().getSerializableExtra("contact_list"));
        choose.findViewById(R.id.ll_add_contact).performClick();
        ((EditText) choose.findViewById(R.id.et_create_contact)).setText("Family");
        AppStart.idle(0); // the screen takes its next tap once the last one is handled
        choose.findViewById(R.id.iv_submit).performClick();
        // Creating the list runs in the background; the sync button's enabled state is the sign
        // that the new list has been chosen, so tapping it earlier would find it disabled.
        StandInRun.waitFor("the created list to be chosen", new StandInRun.Condition() {
            @Override
            public boolean met() {
                return choose.findViewById(R.id.btn_start_sync).isEnabled();
            }
        });
        AppStart.screenshot(choose, "contacts_choose.png");
        choose.findViewById(R.id.btn_start_sync).performClick();
        final ContactBackupActivity synced = (ContactBackupActivity) AppStart.open(choose, ContactBackupActivity.class);
        // The first list's backup is expected at .contacts/USER/1/1.txt on the device disk.
        final File backup = new File(device.disk(), ".contacts/" + StandInDeviceRule.USER + "/1/1.txt");
        StandInRun.waitFor("the backup on the device", new StandInRun.Condition() {
            @Override
            public boolean met() {
                // Waits for both the file and the phone count frame, so the screenshot shows the
                // finished screen rather than one still updating.
                return backup.isFile() && synced.findViewById(R.id.fl_phone_count).isShown();
            }
        });
        AppStart.screenshot(synced, "contacts_synced.png");
        String saved = new String(Files.readAllBytes(backup.toPath()));
        // The saved text doubles as the assertion message, so a failure prints what was written;
        // both the given name and the number from the two rows add created must be in it.
        assertEquals(saved, true, saved.contains("Ada Lovelace") && saved.contains("020 7946 0001"));

        // the phone's contact now also names the company she works for
        ContentValues company = new ContentValues();
        // The organization row reuses the first contact's raw contact id, so query serves it among
        // that contact's non-name data rows and the start's backup can read it.
        company.put(ContactsContract.Data.RAW_CONTACT_ID, PhoneContacts.rows.get(0).getAsLong(ContactsContract.Data.RAW_CONTACT_ID));
        company.put(ContactsContract.Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
        company.put(Organization.COMPANY, "Analytical Engines");
        PhoneContacts.rows.add(company);
        // the app starts again with the H-device contacts backup switched on: the phone's contacts go to the device
        SharedPreferencesUtil.setH100Param(synced, "isH100ContactsChecked", true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's storage, where it is kept first
        // Building the launcher activity anew stands for a fresh start of the app; with the
        // preference set, that start writes its backup under Users/USER/Backup.
        Robolectric.buildActivity(HSWelcomeActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        final File backups = new File(device.disk(), "Users/" + StandInDeviceRule.USER + "/Backup");
        StandInRun.waitFor("the start's contacts backup on the device", new StandInRun.Condition() {
            @Override
            public boolean met() throws Exception {
                // The backup sits in a subfolder of Backup; the condition tolerates the folder not
                // existing yet, since listFiles then returns null, and holds once the first
                // subfolder holds exactly one file naming the contact.
                File[] folders = backups.listFiles();
                File[] files = folders == null || folders.length == 0 ? null : folders[0].listFiles();
                return files != null && files.length == 1
                        && new String(Files.readAllBytes(files[0].toPath())).contains("Ada Lovelace");
            }
        });
        String started = new String(Files.readAllBytes(backups.listFiles()[0].listFiles()[0].toPath()));
        // The start's backup writes fields as quoted key and value pairs; contactOrganizationName
        // carrying the company proves the Organization row added after the sync was read.
        assertTrue(started, started.contains("\"contactOrganizationName\":\"Analytical Engines\""));

        // the phone loses its contacts; the user restores the backup from the tile's history
        PhoneContacts.rows.clear();
        synced.findViewById(R.id.btn_show_history).performClick();
        final RecyclerView records = synced.findViewById(R.id.rv_restore);
        StandInRun.waitFor("the backup in the history", new StandInRun.Condition() {
            @Override
            public boolean met() {
                // The history loads in the background; exactly one record is expected before
                // tapping it.
                return records.getAdapter().getItemCount() == 1;
            }
        });
        AppStart.screenshot(synced, "contacts_history.png");
        records.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping the record opens a list dialog, and its first item is taken as the restore
        // action.
        AlertDialog restore = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(restore).clickOnItem(0);
        StandInRun.waitFor("the contacts back on the phone", new StandInRun.Condition() {
            @Override
            public boolean met() {
                // Restoring goes through insert: a RawContacts insert only returns a fresh id and
                // adds no row, so two rows means the name row and the phone row came back.
                return PhoneContacts.rows.size() == 2;
            }
        });
        // The .contacts backup was saved before the organization row existed, so only the name and
        // the number return, in that order.
        assertEquals("Ada Lovelace", PhoneContacts.rows.get(0).getAsString(StructuredName.GIVEN_NAME));
        assertEquals("020 7946 0001", PhoneContacts.rows.get(1).getAsString(Phone.NUMBER));

        // the history closed with its arrow and opened again while it still slides away stays open
        synced.findViewById(R.id.img_restore_down).performClick();
        synced.findViewById(R.id.btn_show_history).performClick();
        // Idling a second lets the closing slide run out; the history must still be shown, so the
        // tap that reopened it outweighs the earlier close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue("the history shown again", records.isShown());
    }

    @Test
    public void contactsAllowedWhenTheStartAsksAreBackedUpWithoutStartingAgain() throws Exception {
        // Unlike logInWithOneContact, no contacts permission is granted here, so the start has to
        // ask for it.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        PhoneContacts.rows.clear();
        PhoneContacts.add("Ada Lovelace", "020 7946 0001");
        MainActivity main = device.logIn();
        // the app starts again with the H-device contacts backup switched on, contacts not yet allowed
        SharedPreferencesUtil.setH100Param(main, "isH100ContactsChecked", true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HSWelcomeActivity welcome = Robolectric.buildActivity(HSWelcomeActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        final ShadowActivity started = shadowOf(welcome);
        // The welcome screen goes on to MainActivity first; consuming that intent lets the final
        // check see whether a second start follows.
        assertEquals(MainActivity.class.getName(), started.getNextStartedActivity().getComponent().getClassName());
        StandInRun.waitFor("the start's ask for contacts", new StandInRun.Condition() {
            @Override
            public boolean met() {
                return started.getLastRequestedPermission() != null;
            }
        });
        started.getNextStartedActivity(); // the ask, shown by the permission controller
        // the user allows it: the phone's contacts go to the device, and the start does not run again
        ShadowActivity.PermissionsRequest ask = started.getLastRequestedPermission();
        // The permission is granted on the application before the result is delivered, so the
        // backup the callback starts is allowed to read the contacts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        welcome.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        final File backups = new File(device.disk(), "Users/" + StandInDeviceRule.USER + "/Backup");
        StandInRun.waitFor("the allowed contacts backup on the device", new StandInRun.Condition() {
            @Override
            public boolean met() throws Exception {
                File[] folders = backups.listFiles();
                File[] files = folders == null || folders.length == 0 ? null : folders[0].listFiles();
                // The condition also requires HSApplication.bBackupContact2H100 to be false, so it
                // holds only once that flag is cleared and not merely once the file exists.
                return files != null && files.length == 1 && !HSApplication.bBackupContact2H100
                        && new String(Files.readAllBytes(files[0].toPath())).contains("Ada Lovelace");
            }
        });
        // Null means nothing else was started after the permission result, so granting did not run
        // the start into MainActivity again.
        assertNull("the main screen started once", started.getNextStartedActivity());
    }

    @Test
    public void choosingAListWhoseNameHoldsAnothersMakesThatListCurrent() throws Exception {
        MainActivity main = logInWithOneContact();
        main.findViewById(R.id.ll_disk).performClick();
        Activity tile = AppStart.open(main, ContactBackupActivity.class);
        Activity choose = openSyncChooser(tile);
        // the user creates "Family", then "Fam", and syncs with "Fam"
        final RecyclerView lists = choose.findViewById(R.id.rv_contact);
        for (final String name : new String[]{"Family", "Fam"}) {
            choose.findViewById(R.id.ll_add_contact).performClick();
            ((EditText) choose.findViewById(R.id.et_create_contact)).setText(name);
            AppStart.idle(0);
            choose.findViewById(R.id.iv_submit).performClick();
            StandInRun.waitFor("the list " + name, new StandInRun.Condition() {
                @Override
                public boolean met() {
                    // Expects one list after "Family" and two after "Fam", so the shorter name,
                    // which "Family" starts with, is added as its own list rather than matched to
                    // the existing one.
                    return lists.getAdapter().getItemCount() == (name.equals("Family") ? 1 : 2);
                }
            });
        }
        choose.findViewById(R.id.btn_start_sync).performClick();
        final ContactBackupActivity synced = (ContactBackupActivity) AppStart.open(choose, ContactBackupActivity.class);
        StandInRun.waitFor("the sync's end", new StandInRun.Condition() {
            @Override
            public boolean met() {
                return synced.findViewById(R.id.fl_phone_count).isShown();
            }
        });

        // the user opens the history and switches to "Family"
        synced.findViewById(R.id.btn_show_history).performClick();
        StandInRun.waitFor("the list chooser's arrow", new StandInRun.Condition() {
            @Override
            public boolean met() {
                return synced.findViewById(R.id.iv_contact_arrow).isShown();
            }
        });
        synced.findViewById(R.id.btn_select_phone).performClick();
        // The dialog's view holds a container whose children are the list names as TextViews; the
        // loop taps the one reading "Family", and contentEquals compares the text without turning
        // it into a String first.
        ViewGroup items = (ViewGroup) ((ViewGroup) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).getChildAt(0);
        for (int i = 0; i < items.getChildCount(); i++) {
            if ("Family".contentEquals(((TextView) items.getChildAt(i)).getText())) {
                items.getChildAt(i).performClick();
            }
        }
        // The select button, formatted from contact_from_who with the list name, shows which list
        // is current; it must now name "Family", not "Fam".
        assertEquals(synced.getString(R.string.contact_from_who, "Family"),
                ((TextView) synced.findViewById(R.id.btn_select_phone)).getText().toString());
    }

    @Test
    public void theStartsContactsBackupClosesThePhonesContactsOnceSaved() throws Exception {
        MainActivity main = logInWithOneContact();
        // the app starts again with the H-device contacts backup switched on
        SharedPreferencesUtil.setH100Param(main, "isH100ContactsChecked", true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildActivity(HSWelcomeActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        final File backups = new File(device.disk(), "Users/" + StandInDeviceRule.USER + "/Backup");
        StandInRun.waitFor("the backup on the device, its read of the phone's contacts closed", new StandInRun.Condition() {
            @Override
            public boolean met() {
                File[] folders = backups.listFiles();
                // The last check looks at the first cursor PhoneContacts handed out for a null
                // projection, which is the start's read of all columns, and requires it to be
                // closed.
                return folders != null && folders.length == 1 && folders[0].list().length == 1
                        && !HSApplication.bBackupContact2H100 && PhoneContacts.backupReads.get(0).isClosed();
            }
        });
    }

    /** The phone's contacts are statics, shared by this class's tests. */
    @After
    public void forgetPhoneContacts() {
        // Clears both static lists so the next test starts with no contacts and no recorded
        // cursors; ids keeps counting.
        PhoneContacts.rows.clear();
        PhoneContacts.backupReads.clear();
    }

    /**
     * The phone's contacts: data rows (a name, phone numbers) of raw contacts, each raw contact its
     * own contact; read and written through the URIs the contacts code uses.
     */
    public static class PhoneContacts extends UploadPickerTest.PhoneMedia {
        /**
         * Every data row of every contact, in insertion order; query builds its cursors from it,
         * and insert and delete change it.
         */
        static final List<ContentValues> rows = new ArrayList<>();
        /** The cursors of all columns handed out, as the start's contacts backup asks. */
        static final List<Cursor> backupReads = new ArrayList<>();
        /**
         * The last raw contact id handed out, shared by add and RawContacts inserts so neither
         * reuses an id within a run.
         */
        static long ids;

        static void add(String name, String number) {
            // The pre-increment makes the first id 1; the first add then gives rows [name of 1,
            // phone of 1], both carrying that id.
            long id = ++ids;
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
            values.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
            values.put(StructuredName.GIVEN_NAME, name);
            rows.add(values);
            values = new ContentValues();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
            values.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            values.put(Phone.NUMBER, number);
            values.put(Phone.TYPE, Phone.TYPE_MOBILE);
            rows.add(values);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A null projection is how the start's backup asks for all columns; it gets only _ID
            // and DISPLAY_NAME, and its cursor is recorded so a test can check that it gets
            // closed.
            boolean backup = projection == null;
            if (backup) { // all columns, as the start's contacts backup asks
                projection = new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME};
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            if (backup) {
                backupReads.add(cursor);
            }
            List<String> path = uri.getPathSegments();
            for (ContentValues row : rows) {
                long id = row.getAsLong(ContactsContract.Data.RAW_CONTACT_ID);
                boolean name = StructuredName.CONTENT_ITEM_TYPE.equals(row.getAsString(ContactsContract.Data.MIMETYPE));
                // Each row is copied and widened with contact-level columns so the same row can
                // answer contact, raw contact and data queries; _ID and CONTACT_ID are the raw
                // contact id, and DISPLAY_NAME is the given name, null on rows that are not names.
                ContentValues columns = new ContentValues(row);
                columns.put(ContactsContract.Contacts._ID, id);
                columns.put(ContactsContract.Data.CONTACT_ID, id);
                columns.put(ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP, 1700000000000L);
                columns.put(ContactsContract.Contacts.DISPLAY_NAME, row.getAsString(StructuredName.GIVEN_NAME));
                // Three URI shapes match: a single "contacts" segment returns each contact's name
                // row; a three-segment path whose second segment is the id returns that contact's
                // other rows; a "data" path with the id as first arg returns rows of the mimetype
                // in the second arg, or the name row when only one arg is given. For example data
                // with args ["1", Phone's item type] yields only contact 1's phone row.
                if (path.size() == 1 && path.get(0).equals("contacts") && name
                        || path.size() == 3 && path.get(1).equals(String.valueOf(id)) && !name
                        || path.get(0).equals("data") && args != null && args[0].equals(String.valueOf(id))
                        && (args.length > 1 ? args[1].equals(row.getAsString(ContactsContract.Data.MIMETYPE)) : name)) {
                    // Columns a row lacks come out null through ContentValues.get.
                    Object[] values = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        values[i] = columns.get(projection[i]);
                    }
                    cursor.addRow(values);
                }
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Inserting a raw contact only hands out a fresh id in the returned URI; the data rows
            // inserted with that id afterwards are what land in rows.
            if (uri.equals(ContactsContract.RawContacts.CONTENT_URI)) {
                return ContentUris.withAppendedId(uri, ++ids);
            }
            rows.add(new ContentValues(values));
            return uri;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            int deleted = 0;
            // Iterates over a copy so matches can be removed during the loop; the id comes from
            // the URI's last segment, selection and args are ignored, and the result is 1 if any
            // row matched, however many were removed.
            for (ContentValues row : new ArrayList<>(rows)) {
                if (row.getAsLong(ContactsContract.Data.RAW_CONTACT_ID) == ContentUris.parseId(uri)) {
                    rows.remove(row);
                    deleted = 1;
                }
            }
            return deleted;
        }
    }

    /** With the contacts permissions granted and one contact on the phone, logs in to the device. */
    private MainActivity logInWithOneContact() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS);
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        PhoneContacts.add("Ada Lovelace", "020 7946 0001");
        return device.logIn();
    }

    /** Taps the contacts tile's sync button once it shows, and returns the list chooser it opens. */
    private static Activity openSyncChooser(Activity tile) throws Exception {
        final LinearLayout state = tile.findViewById(R.id.cu_contact_state);
        StandInRun.waitFor("the tile's sync button", new StandInRun.Condition() {
            @Override
            public boolean met() {
                // The sync button is the third child of the state row, shown once the tile has
                // loaded its contact state.
                return state.getChildAt(2).isShown();
            }
        });
        state.getChildAt(2).performClick();
        return AppStart.open(tile, HSContactsSyncChooseActivity.class);
    }
}
