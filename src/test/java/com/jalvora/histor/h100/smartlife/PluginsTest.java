/*
 * Drives the smart-life plug-ins on the home screen against a device supplied by
 * StandInDeviceRule, with helpers that find home cells and list rows by their visible text. A
 * class-wide system property chooses the plug-ins installed at start. The first test checks those
 * plug-ins and the iQiyi video list, then installs BT download and feeds it a link served by a
 * local HTTP server. It then checks the downloaded bytes on the device's disk, the folder button
 * and task deletion that keeps the file. The second test walks the IP camera's first-use screens,
 * adds a camera by address, then removes it.
 */
package com.jalvora.histor.h100.smartlife;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvora.histor.AppStart;
import com.jalvora.histor.R;
import com.jalvora.histor.StandInDeviceRule;
import com.jalvora.histor.StandInRun;
import com.jalvora.histor.h100.smartlife.plugins.HSPluginsActivity;
import com.jalvora.histor.ui.activities.HSOfflineDownloadActivity;
import com.jalvora.histor.ui.activities.HSOfflineDownloadTaskListActivity;
import com.jalvora.histor.ui.activities.HSTaskManagerIQiyActivity;
import com.jalvora.histor.ui.activities.MainActivity;
import com.jalvora.histor.ui.activities.iqiyi.HSIQiYiWebActivity;
import com.jalvora.histor.ui.activities.ezipc.HSIPCAddActivity;
import com.jalvora.histor.ui.activities.ezipc.HSIPCSetDefPwdActivity;
import com.jalvora.histor.ui.activities.ezipc.HSIPCSetQuotaActivity;
import com.jalvora.histor.ui.activities.ezipc.IPCDVRManagementActivity;
import com.jalvora.histor.utils.DialogUtil;
import com.jalvora.histor.utils.SharedPreferencesUtil;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The smart-life plug-ins of the H-home from the launcher: those the device started with show on the home
 * (iQiyi lists the videos of its service); the BT download plug-in installs from the plug-in list (the
 * stand-in device streams its progress to installed) and shows on the home, where it opens its task list;
 * a link added there is downloaded into the device's Download folder and listed, and the finished task is
 * deleted without its file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class PluginsTest {

    /**
     * 300,000 zero bytes served as the movie; the download is checked first by length, then byte
     * for byte.
     */
    private static final byte[] MOVIE = new byte[300000];

    /**
     * Supplies a fresh device per test, with the put, logIn and disk helpers used below.
     */
    @Rule
    public StandInDeviceRule device = new StandInDeviceRule();
    /**
     * Created only by the BT test, which is why tearDown checks for null; stop(0) stops without
     * waiting for exchanges in progress.
     */
    private HttpServer web;

    @After
    public void tearDown() {
        if (web != null) {
            web.stop(0);
        }
    }

    /** The home's plug-in cell of that name, or null while it is not shown. */
    public static View cell(RecyclerView cells, String name) {
        for (int i = 0; i < cells.getChildCount(); i++) {
            TextView label = cells.getChildAt(i).findViewById(R.id.tv_plugin_name);
            if (label != null && name.contentEquals(label.getText())) {
                return cells.getChildAt(i);
            }
        }
        return null;
    }

    /** Adds the plug-in of that name from the home's plug-in store; returns its cell on the home. */
    public static View install(MainActivity main, final String name) throws Exception {
        // Also used on the plug-in store's list, whose rows carry the same label id.
        main.findViewById(R.id.tv_add).performClick();
        Activity plugins = AppStart.open(main, HSPluginsActivity.class);
        final RecyclerView rows = plugins.findViewById(R.id.rv_plugins_list);
        StandInRun.waitFor(name + " offered", new StandInRun.Condition() {
            public boolean met() {
                return cell(rows, name) != null;
            }
        });
        // The row's operate button starts the installation; the device reports progress
        // asynchronously.
        cell(rows, name).findViewById(R.id.btn_operate).performClick();
        // Installation is complete only when the cell appears on the home's list, not in the
        // store.
        final RecyclerView cells = main.findViewById(R.id.smart_life);
        StandInRun.waitFor(name + " installed and on the home", new StandInRun.Condition() {
            public boolean met() {
                return cell(cells, name) != null;
            }
        });
        AppStart.screenshot(plugins, "plugins.png");
        AppStart.screenshot(main, "plugin-on-home.png");
        return cell(cells, name);
    }

    /** The device starts with iQiyi, IP camera and cloud move installed (as the setting names them). */
    @BeforeClass
    public static void installedAtStart() {
        // Set once before the rule starts any device in this class, so every device here starts
        // with these plug-ins; forgetInstalled clears it so later classes do not inherit it.
        System.setProperty("histor.device.plugins", "1,2,5");
    }

    @AfterClass
    public static void forgetInstalled() {
        System.clearProperty("histor.device.plugins");
    }

    /** The list's row that shows this text, or null. */
    public static View row(RecyclerView list, String text) {
        // Returns the first on-screen child whose texts include this exact string.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (StandInRun.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    // iQiyi and cloud move are offered to users in mainland China only (RegionUtil)
    @Config(qualifiers = "zh-rCN-w360dp-h720dp-xhdpi")
    public void btPluginInstallsFromTheHomeAndListsTheLinkAdded() throws Exception {
        // Places a video in the device's iQiyi folder, the content that iQiyi's download list is
        // expected to show.
        device.put("iQiyi/film.mp4");
        MainActivity main = device.logIn();
        // the plug-ins installed at start are on the home; iQiyi's download list shows what its service holds
        final RecyclerView home = main.findViewById(R.id.smart_life);
        final String cloudMove = main.getString(R.string.cloud_move);
        // Waits for cloud move because it is offered only under this test's zh-CN config.
        StandInRun.waitFor("the cloud-move cell", new StandInRun.Condition() {
            public boolean met() {
                return cell(home, cloudMove) != null;
            }
        });
        AppStart.screenshot(main, "plugins-at-start.png");
        // Opens iQiyi's web screen, and from there its download list.
        cell(home, main.getString(R.string.iqiyi)).performClick();
        Activity iqiyi = AppStart.open(main, HSIQiYiWebActivity.class);
        iqiyi.findViewById(R.id.iv_download).performClick();
        final Activity videos = AppStart.open(iqiyi, HSTaskManagerIQiyActivity.class);
        StandInRun.waitFor("the iQiyi video listed", new StandInRun.Condition() {
            public boolean met() {
                return StandInRun.texts(videos.findViewById(R.id.rv_transfer)).contains("film.mp4");
            }
        });
        AppStart.screenshot(videos, "iqiyi-videos.png");
        // Both screens are closed so that the next steps start again from the home.
        videos.finish();
        iqiyi.finish();

        // install returns the new home cell; clicking it opens the BT task list.
        install(main, main.getString(R.string.plugin_bt_download)).performClick();
        Activity tasks = AppStart.open(main, HSOfflineDownloadTaskListActivity.class);
        tasks.findViewById(R.id.iv_add_task).performClick();
        final Activity add = AppStart.open(tasks, HSOfflineDownloadActivity.class);
        // Port 0 lets the system pick a free port on the loopback address.
        web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Every path gets a 200 reply with the movie's exact length, so the client knows
                // the full size.
                exchange.sendResponseHeaders(200, MOVIE.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(MOVIE);
                }
            }
        });
        web.start();
        // The last path segment, movie.mkv, is the file name expected on the device.
        String link = "http://127.0.0.1:" + web.getAddress().getPort() + "/movie.mkv";
        ((EditText) add.findViewById(R.id.et_url)).setText(link);
        // The add button becomes enabled only after the screen has checked the download folder.
        StandInRun.waitFor("the download folder checked", new StandInRun.Condition() {
            public boolean met() {
                return add.findViewById(R.id.btn_upload).isEnabled();
            }
        });
        AppStart.screenshot(add, "bt-add.png");
        add.findViewById(R.id.btn_upload).performClick();
        // The add screen finishes itself once the task has been submitted.
        StandInRun.waitFor("the task added", new StandInRun.Condition() {
            public boolean met() {
                return add.isFinishing();
            }
        });

        final RecyclerView list = tasks.findViewById(R.id.rv_transfer);
        StandInRun.waitFor("the task listed", new StandInRun.Condition() {
            public boolean met() {
                // Matches a substring of all row texts, since the name may appear together with
                // other text.
                return StandInRun.texts(list).toString().contains("movie.mkv");
            }
        });
        AppStart.screenshot(tasks, "bt-tasks.png");
        final File movie = new File(device.disk(), "Users/admin/Download/movie.mkv");
        StandInRun.waitFor("the link downloaded", new StandInRun.Condition() {
            public boolean met() {
                // Polls until the file reaches full length, so the content comparison does not
                // read a partial file.
                return movie.length() == MOVIE.length;
            }
        });
        assertArrayEquals(MOVIE, Files.readAllBytes(movie.toPath()));

        // the finished task is deleted without "delete the file too": the file stays
        StandInRun.waitFor("the task finished", new StandInRun.Condition() {
            public boolean met() {
                // A row with no "%" anywhere in the list is taken as a finished task.
                return row(list, "movie.mkv") != null && !StandInRun.texts(list).toString().contains("%");
            }
        });
        // its folder button opens the device's download folder
        row(list, "movie.mkv").findViewById(R.id.iv_box).performClick();
        // Runs the queued work of the click before the started activity is inspected.
        AppStart.idle(0);
        // The folder button starts an activity with the folder in its "PATH" extra.
        String folder = shadowOf(tasks).getNextStartedActivity().getStringExtra("PATH");
        assertTrue("the folder opened: " + folder, folder.endsWith("/Users/admin/Download/"));
        // A long press selects the row and brings up the delete action.
        row(list, "movie.mkv").performLongClick();
        tasks.findViewById(R.id.tv_delete).performClick();
        // Confirms without ticking the option to delete the file as well.
        DialogUtil.dialog.findViewById(R.id.confirm).performClick();
        StandInRun.waitFor("the task gone", new StandInRun.Condition() {
            public boolean met() {
                return row(list, "movie.mkv") == null;
            }
        });
        // The file's bytes are still intact after the task is gone.
        assertArrayEquals(MOVIE, Files.readAllBytes(movie.toPath()));
    }

    @Test
    public void cameraAddedByHandIsListedAndRemoved() throws Exception {
        final MainActivity main = device.logIn();
        final RecyclerView home = main.findViewById(R.id.smart_life);
        final String ipc = main.getString(R.string.plugin_ipc);
        // Also waits for the stored "isOnline" flag to become true before the camera flow begins.
        StandInRun.waitFor("the camera cell, the device online", new StandInRun.Condition() {
            public boolean met() {
                return cell(home, ipc) != null && (Boolean) SharedPreferencesUtil.getH100Param(main, "isOnline", false);
            }
        });
        cell(home, ipc).performClick();
        // first use: the recording quota, then the cameras' default password, then the camera's address
        final Activity quota = AppStart.open(main, HSIPCSetQuotaActivity.class);
        // The quota field becomes enabled only once a disk has been chosen.
        StandInRun.waitFor("the disk chosen", new StandInRun.Condition() {
            public boolean met() {
                return quota.findViewById(R.id.et_total_space).isEnabled();
            }
        });
        ((EditText) quota.findViewById(R.id.et_total_space)).setText("1");
        quota.findViewById(R.id.btn_search_ipc).performClick();
        Activity password = AppStart.open(quota, HSIPCSetDefPwdActivity.class);
        ((EditText) password.findViewById(R.id.et_password)).setText("camera123");
        ((EditText) password.findViewById(R.id.et_repassword)).setText("camera123");
        password.findViewById(R.id.btn_confirm).performClick();
        Activity add = AppStart.open(password, HSIPCAddActivity.class);
        ((EditText) add.findViewById(R.id.et_ip)).setText("127.0.0.1");
        ((EditText) add.findViewById(R.id.et_user)).setText("admin");
        ((EditText) add.findViewById(R.id.et_password)).setText("camera123");
        add.findViewById(R.id.btn_confirm).performClick();
        final Activity cameras = AppStart.open(add, IPCDVRManagementActivity.class);
        StandInRun.waitFor("the camera listed", new StandInRun.Condition() {
            public boolean met() {
                // The list view may not exist yet while the screen is loading, hence the null
                // check.
                View list = cameras.findViewById(R.id.rv_bind_list);
                return list != null && row((RecyclerView) list, "127.0.0.1") != null;
            }
        });
        AppStart.screenshot(cameras, "cameras.png");
        final RecyclerView list = cameras.findViewById(R.id.rv_bind_list);
        // Edit mode shows each row's delete button.
        cameras.findViewById(R.id.tv_edit).performClick();
        row(list, "127.0.0.1").findViewById(R.id.delete).performClick();
        // Confirms the removal in the most recent dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        // none left: the screen offers to add one
        final String none = cameras.getString(R.string.add_ipc_dvr_device);
        StandInRun.waitFor("the camera removed", new StandInRun.Condition() {
            public boolean met() {
                // Searches the whole window, since the add prompt replaces the list rather than
                // appearing in it.
                return StandInRun.texts(cameras.getWindow().getDecorView()).contains(none);
            }
        });
        AppStart.screenshot(cameras, "cameras-none.png");
    }
}
