package com.jalvora.histor.h100.contacts.manager;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.jalvora.histor.AppStart;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.h100.contacts.bean.ContactBean;
import com.jalvora.histor.h100.contacts.bean.ContactRecentlyBean;
import com.jalvora.histor.h100.contacts.bean.EventProgressBean;
import com.jalvora.histor.h100.contacts.bean.SyncRecord;
import com.jalvora.histor.interfaces.Callback;
import com.jalvora.histor.network.StandInClient;
import com.jalvora.histor.utils.SharedPreferencesUtil;

import device.StandInDevice;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The contacts backup (H-home contacts tile) through ContactsManager: no list at first, a list is
 * created, the phone's contacts are backed up into it and a backup is restored from its file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ContactsBackupTest {

    /** The events ContactsManager posts. */
    public static class Events {
        final List<Object> seen = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(String event) {
            seen.add(event);
        }

        @Subscribe
        public void on(EventProgressBean progress) {
            seen.add(progress.getScanState());
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StandInDevice device;
    private File disk;
    private final Events events = new Events();

    @Before
    public void setUp() throws Exception {
        disk = folder.newFolder("disk");
        device = StandInDevice.start(0, 0, disk, "admin", "secret1");
        StandInClient.logIn(device);
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
        device.stop();
    }

    @Test
    public void aBackupCreatesItsListAndIsRestored() throws Exception {
        Context context = HSApplication.getInstance();
        final AtomicReference<List<SyncRecord>> records = new AtomicReference<>();
        ContactsManager manager = new ContactsManager();
        manager.setContactDataRecieve(new ContactsManager.contactDataRecieveInf() {
            @Override
            public void contactNameRecived(List<ContactBean> allContactName) {
            }

            @Override
            public void recordRecived(List<SyncRecord> syncRecords) {
                records.set(syncRecords);
            }

            @Override
            public void recentlyDataRecived(ContactRecentlyBean recentlyBean) {
            }
        });
        manager.getContactsList();
        awaitEvent("get_contact_no_contact_list", 1);

        final AtomicReference<ContactBean> created = new AtomicReference<>();
        ContactsManager.createContacts("Family", new Callback<ContactBean>() {
            @Override
            public void onSuccess(ContactBean contactBean) {
                created.set(contactBean);
            }

            @Override
            public void onFail() {
            }
        });
        String id = StandInClient.await(created).getCl_id();
        assertEquals("Family", created.get().getCl_name());
        SharedPreferencesUtil.setH100ContactParam(context, "contact_current_id", id);

        // the first sync finds no backup (-2049) and backs the phone's contacts up
        ContactsManager.startContacSync(context, ContactsManager.MODE_MERGE, id);
        awaitEvent("scan_success", 1);
        manager.getContactsRecord(id);
        SyncRecord backup = StandInClient.await(records).get(0);
        File file = new File(disk, backup.getCl_path().substring("/drives/disk_a1/".length()));
        assertEquals(new String(Files.readAllBytes(new File(ContactsManager.getContactRecPath()).toPath())),
                new String(Files.readAllBytes(file.toPath())));

        // restoring downloads that file, puts its contacts on the phone and backs the phone up again
        ContactsManager.revertContact(context, ContactsManager.MODE_COVER, id, backup);
        awaitEvent("scan_success", 2);
        records.set(null);
        manager.getContactsRecord(id);
        assertEquals(2, StandInClient.await(records).size());
    }

    private void awaitEvent(String event, int times) throws Exception {
        long end = System.currentTimeMillis() + AppStart.WAIT_MS;
        while (count(event) < times && System.currentTimeMillis() < end) {
            AppStart.idle(20);
        }
        assertEquals(events.seen.toString(), times, count(event));
    }

    private int count(String event) {
        int n = 0;
        for (Object seen : events.seen) {
            n += event.equals(seen) ? 1 : 0;
        }
        return n;
    }
}
