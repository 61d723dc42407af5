/*
 * Runs a contacts restore from the device's Backup folder. A JSON backup is written into the
 * user's Backup folder on the device's disk, and the app then navigates backup, storage
 * management, restore contacts, the device, the file and confirm. The test reads back the
 * ContentProviderOperations that the restore sent to the contacts authority. It resolves their
 * raw-contact back reference and checks the name, phone and e-mail rows.
 */
package com.jalvora.histor.h100.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvora.histor.AppStart;
import com.jalvora.histor.R;
import com.jalvora.histor.StandInDeviceRule;
import com.jalvora.histor.StandInRun;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.ui.activities.HSContactRestoreActivity;
import com.jalvora.histor.ui.activities.HSSettingBaseActivity;
import com.jalvora.histor.ui.activities.MainActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The contacts restore of an H-device, from the app's start against the stand-in device: restoring a
 * contacts backup from the device's Backup folder (the contacts tile's sync is ContactsSyncTest).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class ContactsJobsTest {

    /** A backup as HSBackupUtil.ContactBackUp writes it. */
    private static final String BACKUP = "{\"contacts\":[{\"contactIdentifier\":\"7\",\"contactFirstName\":\"\","
            + "\"contactLastName\":\"Ada Lovelace\",\"contactOrganizationName\":\"\","
            + "\"phoneNumbers\":[{\"phoneIdentifier\":\"0\",\"phoneType\":\"3\",\"phoneValue\":\"020 7946 0001\"}],"
            + "\"emailAddresses\":[{\"emailIdentifier\":0,\"emailType\":\"2\",\"emailValue\":\"ada@example.org\"}]}]}";

    @Rule
    public final StandInDeviceRule device = new StandInDeviceRule();

    @Test
    public void restoredContactsCarryTheNamesNumbersAndEmailsOfTheBackup() throws Exception {
        // The file sits in Users/<user>/Backup, the folder the restore screen lists for the device
        // once the device is chosen.
        File backup = new File(device.disk(), "Users/" + StandInDeviceRule.USER + "/Backup/2025-01-02.txt");
        backup.getParentFile().mkdirs();
        Files.write(backup.toPath(), BACKUP.getBytes(StandardCharsets.UTF_8));
        MainActivity main = device.logIn();
        // Polls until HSApplication.H100_MajorDisk_Path is set after login, for at most
        // AppStart.WAIT_MS; the navigation below only starts after that.
        long end = System.currentTimeMillis() + AppStart.WAIT_MS;
        while (HSApplication.H100_MajorDisk_Path == null && System.currentTimeMillis() < end) {
            AppStart.idle(50);
        }

        // backup -> storage management -> restore contacts -> the H-device -> the backup file -> confirm
        assertEquals(Arrays.asList(main.getString(R.string.storage_management)),
                StandInRun.texts(main.findViewById(R.id.ll_backup)));
        main.findViewById(R.id.ll_backup).performClick();
        Activity storage = AppStart.open(main, HSSettingBaseActivity.class);
        storage.findViewById(R.id.rlRevertContacts).performClick();
        Activity restore = AppStart.open(storage, HSContactRestoreActivity.class);
        ListView devices = restore.findViewById(R.id.device_list);
        // performItemClick with a view the adapter builds for position 0 selects the first device,
        // which makes the screen load that device's backup files.
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
        ListView files = restore.findViewById(R.id.restore_file_list);
        end = System.currentTimeMillis() + AppStart.WAIT_MS;
        // The file list fills in asynchronously, so it is polled until it has at least one entry;
        // the first entry is the only file written.
        while (files.getAdapter().getCount() == 0 && System.currentTimeMillis() < end) {
            AppStart.idle(50);
        }
        files.performItemClick(files.getAdapter().getView(0, null, files), 0, 0);
        // The confirmation dialog's positive button starts the restore on its own thread.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        // the restore's thread writes the contacts, then has the success told
        String restored = restore.getString(R.string.contacts_revert_success);
        TextView told = null;
        end = System.currentTimeMillis() + AppStart.WAIT_MS;
        // Polls until the latest dialog's title reads the success string; told stays null until a
        // dialog with a title exists, and contentEquals compares it with the CharSequence from
        // getText.
        while ((told == null || !restored.contentEquals(told.getText())) && System.currentTimeMillis() < end) {
            AppStart.idle(50);
            told = ShadowDialog.getLatestDialog().findViewById(R.id.title);
        }
        // The shadow content resolver records every operation batch-applied under
        // ContactsContract.AUTHORITY, in order.
        List<ContentProviderOperation> inserted = shadowOf(restore.getContentResolver())
                .getContentProviderOperations(ContactsContract.AUTHORITY);
        AppStart.screenshot(restore, "contacts_restored.png");
        assertEquals(restore.getString(R.string.contacts_revert_success),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());

        // Four operations in the order raw contact, name, phone, e-mail; the indices below depend
        // on that order.
        assertEquals("a raw contact, its name, phone and e-mail", 4, inserted.size());
        ContentValues name = values(inserted.get(1));
        assertEquals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, name.get(ContactsContract.Data.MIMETYPE));
        // The backup's last-name field holds the whole display name, and the restore writes it as
        // DISPLAY_NAME.
        assertEquals("Ada Lovelace", name.get(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
        ContentValues phone = values(inserted.get(2));
        assertEquals("020 7946 0001", phone.get(ContactsContract.CommonDataKinds.Phone.NUMBER));
        // The backup's phoneType "3" comes back as Phone.TYPE_WORK, whose value is 3.
        assertEquals(ContactsContract.CommonDataKinds.Phone.TYPE_WORK, phone.get(ContactsContract.CommonDataKinds.Phone.TYPE));
        ContentValues email = values(inserted.get(3));
        assertEquals("ada@example.org", email.get(ContactsContract.CommonDataKinds.Email.DATA));
        // The emailType "2" comes back as Email.TYPE_WORK, whose value is 2.
        assertEquals(ContactsContract.CommonDataKinds.Email.TYPE_WORK, email.get(ContactsContract.CommonDataKinds.Email.TYPE));
    }

    /** The values an insert writes, its raw-contact reference resolved to the first insert. */
    private static ContentValues values(ContentProviderOperation operation) {
        // A single result standing for the raw contact as raw_contacts/1 is passed, so a back
        // reference to index 0 resolves to raw contact 1 and the data values can be read in full.
        return operation.resolveValueBackReferences(new ContentProviderResult[]{
                new ContentProviderResult(Uri.parse("content://com.android.contacts/raw_contacts/1"))}, 1);
    }
}
