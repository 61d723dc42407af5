/*
 * Walks the pan plug-in end to end on a device whose .bdpan folder holds the pan's contents. It
 * installs and opens the plug-in, then signs in by feeding the WebView client two page-finished
 * events and a redirect that carries a code. It then lists the pan, downloads a pan file, opens
 * the transfer list and uploads a device file. All steps share one HSBdpanActivity and the
 * device's disk, and each asynchronous step is awaited with StandInRun.waitFor, polling either a
 * list's texts or a file's length.
 */
package com.jalvora.histor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvora.histor.AppStart;
import com.jalvora.histor.R;
import com.jalvora.histor.StandInDeviceRule;
import com.jalvora.histor.StandInRun;
import com.jalvora.histor.h100.smartlife.PluginsTest;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The Baidu pan plug-in from the launcher: installed from the plug-in store, opened from its home cell,
 * signed in (the login page's redirect hands the app its auth code, which the device takes in report_code)
 * and listing the folders of the pan (the stand-in device's .bdpan folder); a pan file downloads to the
 * device and shows in the transfer list, a device file uploads to the pan.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// the plug-in is offered to users in mainland China only (RegionUtil)
@Config(qualifiers = "zh-rCN-w360dp-h720dp-xhdpi")
public class BaiduPanTest {

    /**
     * NOTES is 13 bytes; the download wait uses this length to tell a complete copy from a partial
     * one.
     */
    private static final byte[] NOTES = "pack the tent".getBytes();
    private static final String REDIRECT = "http://openapi.baidu.com/oauth/2.0/login_success/oauth_redirect";

    @Rule
    public StandInDeviceRule device = new StandInDeviceRule();

    @Test
    public void panInstallsSignsInListsAndTransfers() throws Exception {
        for (String folder : new String[]{"Holiday 2019", "Papers"}) {
            // mkdirs returns false if the folder already exists, so these asserts also require a
            // fresh disk.
            assertTrue(new File(device.disk(), ".bdpan/" + folder).mkdirs());
        }
        Files.write(new File(device.disk(), ".bdpan/notes.txt").toPath(), NOTES);
        // more entries than the list's first page of 500, all in the folder's one reply
        for (int i = 0; i < 500; i++) {
            // createNewFile returns false for an existing name, so each of z0.txt to z499.txt must
            // be new.
            assertTrue(new File(device.disk(), ".bdpan/z" + i + ".txt").createNewFile());
        }
        MainActivity main = device.logIn();
        PluginsTest.install(main, main.getString(R.string.baidu_pan)).performClick();
        final HSBdpanActivity bdpan = (HSBdpanActivity) AppStart.open(main, HSBdpanActivity.class);
        assertEquals(View.VISIBLE, bdpan.findViewById(R.id.rb_wb).getVisibility());
        // the user signs in on the login page, which redirects with the auth code
        WebView web = bdpan.findViewById(R.id.wv_content);
        // two login pages finishing in quick succession each start the environment check
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://openapi.baidu.com/oauth/2.0/authorize");
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://openapi.baidu.com/oauth/2.0/authorize");
        // The redirect URL with ?code=c0de42 is passed to shouldOverrideUrlLoading, as the page
        // would request it after the user signs in.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, REDIRECT + "?code=c0de42");
        final RecyclerView list = bdpan.findViewById(R.id.files_recycler_card);
        // Polls until the listing shows Papers, which only happens after the code has been handled
        // and the pan listed.
        StandInRun.waitFor("the pan's folders listed", new StandInRun.Condition() {
            public boolean met() {
                return StandInRun.texts(list).contains("Papers");
            }
        });
        // the check banner over the path row hides after its seven seconds
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        AppStart.screenshot(bdpan, "bdpan-list.png");
        List<String> shown = StandInRun.texts(list);
        // indexOf returns -1 for a missing entry, so the first check requires Holiday 2019 to be
        // shown, and the second requires it above Papers.
        assertTrue(shown.toString(), shown.indexOf("Holiday 2019") >= 0 && shown.indexOf("Holiday 2019") < shown.indexOf("Papers"));
        // The title shows the device user, StandInDeviceRule.USER.
        assertEquals(StandInDeviceRule.USER, ((TextView) bdpan.findViewById(R.id.title)).getText().toString());

        // a pan file downloads to the device's Download folder, and the transfer list reports it done
        PluginsTest.row(list, "notes.txt").performLongClick();
        bdpan.findViewById(R.id.btn_download).performClick();
        final File downloaded = new File(device.disk(), "Users/admin/Download/notes.txt");
        StandInRun.waitFor("the pan file on the device", new StandInRun.Condition() {
            public boolean met() {
                // Compares the length, not mere existence, so a partly written file doesn't count
                // as downloaded.
                return downloaded.length() == NOTES.length;
            }
        });
        bdpan.findViewById(R.id.translist).performClick();
        final Activity transfers = AppStart.open(bdpan, HSBdTaskManagerActivity.class);
        StandInRun.waitFor("the download listed", new StandInRun.Condition() {
            public boolean met() {
                return StandInRun.texts(transfers.findViewById(R.id.vp_task_manager)).contains("notes.txt");
            }
        });
        AppStart.screenshot(transfers, "bdpan-transfers.png");
        // Closing the transfer list leaves bdpan as the screen whose add button is clicked next.
        transfers.finish();

        // a device file uploads to the pan
        device.put("report.pdf");
        bdpan.findViewById(R.id.fadd).performClick();
        final Activity upload = AppStart.open(bdpan, HSUploadToBdActivity.class);
        final RecyclerView files = upload.findViewById(R.id.files_recycler_card);
        final ListView disks = upload.findViewById(R.id.external_device_list);
        StandInRun.waitFor("the disks listed", new StandInRun.Condition() {
            public boolean met() {
                return disks.getChildCount() > 0;
            }
        });
        // the disk opens on the user's home
        disks.performItemClick(disks.getChildAt(0), 0, 0);
        StandInRun.waitFor("the device file listed", new StandInRun.Condition() {
            public boolean met() {
                return PluginsTest.row(files, "report.pdf") != null;
            }
        });
        PluginsTest.row(files, "report.pdf").performLongClick();
        AppStart.screenshot(upload, "bdpan-upload.png");
        upload.findViewById(R.id.btn_upload).performClick();
        // into the pan folder the screen names
        String target = ((TextView) upload.findViewById(R.id.tv_choose_path)).getText().toString();
        final File uploaded = new File(device.disk(), ".bdpan/" + target + "/report.pdf");
        StandInRun.waitFor("the device file in the pan", new StandInRun.Condition() {
            public boolean met() {
                return uploaded.length() == 3;
            }
        });
    }
}
