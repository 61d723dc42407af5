package com.jalvora.histor.h100.smartlife;

import static org.junit.Assert.assertArrayEquals;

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
import com.jalvora.histor.ui.activities.MainActivity;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The smart-life plug-ins of the H-home from the launcher: the BT download plug-in installs from the
 * plug-in list (the stand-in device streams its progress to installed) and shows on the home, where it
 * opens its task list; a link added there is downloaded into the device's Download folder and listed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class PluginsTest {

    private static final byte[] MOVIE = new byte[300000];

    @Rule
    public StandInDeviceRule device = new StandInDeviceRule();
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
        main.findViewById(R.id.tv_add).performClick();
        Activity plugins = AppStart.open(main, HSPluginsActivity.class);
        final RecyclerView rows = plugins.findViewById(R.id.rv_plugins_list);
        StandInRun.waitFor(name + " offered", new StandInRun.Condition() {
            public boolean met() {
                return cell(rows, name) != null;
            }
        });
        cell(rows, name).findViewById(R.id.btn_operate).performClick();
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

    @Test
    public void btPluginInstallsFromTheHomeAndListsTheLinkAdded() throws Exception {
        MainActivity main = device.logIn();
        install(main, main.getString(R.string.plugin_bt_download)).performClick();
        Activity tasks = AppStart.open(main, HSOfflineDownloadTaskListActivity.class);
        tasks.findViewById(R.id.iv_add_task).performClick();
        final Activity add = AppStart.open(tasks, HSOfflineDownloadActivity.class);
        web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(200, MOVIE.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(MOVIE);
                }
            }
        });
        web.start();
        String link = "http://127.0.0.1:" + web.getAddress().getPort() + "/movie.mkv";
        ((EditText) add.findViewById(R.id.et_url)).setText(link);
        StandInRun.waitFor("the download folder checked", new StandInRun.Condition() {
            public boolean met() {
                return add.findViewById(R.id.btn_upload).isEnabled();
            }
        });
        AppStart.screenshot(add, "bt-add.png");
        add.findViewById(R.id.btn_upload).performClick();
        StandInRun.waitFor("the task added", new StandInRun.Condition() {
            public boolean met() {
                return add.isFinishing();
            }
        });

        final RecyclerView list = tasks.findViewById(R.id.rv_transfer);
        StandInRun.waitFor("the task listed", new StandInRun.Condition() {
            public boolean met() {
                return StandInRun.texts(list).toString().contains("movie.mkv");
            }
        });
        AppStart.screenshot(tasks, "bt-tasks.png");
        final File movie = new File(device.disk(), "Users/admin/Download/movie.mkv");
        StandInRun.waitFor("the link downloaded", new StandInRun.Condition() {
            public boolean met() {
                return movie.length() == MOVIE.length;
            }
        });
        assertArrayEquals(MOVIE, Files.readAllBytes(movie.toPath()));
    }
}
