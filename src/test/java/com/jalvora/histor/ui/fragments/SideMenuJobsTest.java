package com.jalvora.histor.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvora.histor.AppStart;
import com.jalvora.histor.StandInDeviceRule;
import com.jalvora.histor.R;
import com.jalvora.histor.StandInRun;
import com.jalvora.histor.db.HSDBHelper;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.transferlist.transfer.TransferInfo;
import com.jalvora.histor.transferlist.transferPart.db.HSTransferTaskDao;
import com.jalvora.histor.ui.activities.MainActivity;
import com.jalvora.histor.ui.activities.h100.HSH100SettingActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The side menu of a logged-in H-device user (the start of AppStartTest, device on 80/20443): its
 * rows show their labels (the H-device row among them), and the H-device settings open from it
 * (DuplicateFinderTest opens the finder from it). The transfer page (put in an activity of its own)
 * lists the transfer and copy tasks an earlier run kept.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class SideMenuJobsTest {

    @Rule
    public StandInDeviceRule device = new StandInDeviceRule();

    private View openMenu() throws Exception {
        MainActivity main = device.logIn();
        main.findViewById(R.id.menu).performClick();
        AppStart.idle(0);
        View menu = main.findViewById(R.id.rl_root);
        assertTrue("the menu is open", menu.isShown());
        return menu;
    }

    @Test
    public void menuRowsShowTheirLabelsAndOpenTheDeviceSettings() throws Exception {
        View menu = openMenu();
        AppStart.screenshot((Activity) menu.getContext(), "side_menu.png");
        for (int row : new int[]{R.id.llH100, R.id.file_finder, R.id.feedback, R.id.help, R.id.about_us}) {
            View label = ((ViewGroup) menu.findViewById(row)).getChildAt(
                    ((ViewGroup) menu.findViewById(row)).getChildCount() - 1);
            assertTrue("row label shown", label.isShown() && ((TextView) label).getText().length() > 0);
            assertTrue("row has its height", menu.findViewById(row).getHeight() > 0);
        }

        menu.findViewById(R.id.llH100).performClick();
        AppStart.open((Activity) menu.getContext(), HSH100SettingActivity.class);
    }

    @Test
    public void theTransferPageListsTheStoredTransfersAndCopies() throws Exception {
        // an upload under way and a finished download, and a finished copy on the device, kept
        // in the app's database by an earlier run
        HSDeviceInfo.CURRENT_SN = "SD0000001";
        HSTransferTaskDao.getInstance().insertAll(Arrays.asList(transfer("song.mp3", 0), transfer("clip.mp4", 4)));
        ContentValues copy = new ContentValues();
        copy.put("task_unique_id", "copy1");
        copy.put("task_status", 4);
        copy.put("task_file_name", "notes.pdf");
        copy.put("task_file_source", "/drives/disk_a1/Users/admin/notes.pdf");
        copy.put("task_file_destination", "/drives/disk_a1/Users/admin/Documents");
        copy.put("taskDevice", "H100");
        copy.put("taskDeviceSn", "SD0000001");
        new HSDBHelper().getWritableDatabase().insert("task_table", null, copy);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, new HSTaskManagerTransferFragment()).commitNow();
        AppStart.idle(0);
        AppStart.screenshot(host, "transfer_page.png");
        assertEquals("Transferring(1)", ((TextView) host.findViewById(R.id.tv_transferring)).getText().toString());
        assertEquals("Finished(2)", ((TextView) host.findViewById(R.id.tv_finished)).getText().toString());
        List<String> shown = StandInRun.texts(host.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("song.mp3") && shown.contains("clip.mp4"));
        // only the upload under way shows its progress; the finished download shows as finished
        int progress = 0;
        for (String text : shown) {
            progress += text.contains("/1000B") ? 1 : 0;
        }
        assertEquals(shown.toString(), 1, progress);
    }

    private static TransferInfo transfer(String name, int state) {
        TransferInfo info = new TransferInfo();
        info.setTaskUniqueId(name);
        info.setState(state);
        info.setFileName(name);
        info.setTotalLength(1000);
        info.setFromDev("local");
        info.setToDev("h100");
        return info;
    }
}
