package com.jalvora.histor.h100.smartlife.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvora.histor.AppStart;
import com.jalvora.histor.DeviceOnLan;
import com.jalvora.histor.R;
import com.jalvora.histor.ui.activities.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The plug-in store, reached from the smart-life list of the H-device home after the start of
 * AppStartTest (device on 80/20443).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class PluginStoreTest {

    @Rule
    public DeviceOnLan device = new DeviceOnLan();

    @Test
    public void smartLifeOpensThePluginStore() throws Exception {
        MainActivity main = AppStart.scanAndLogIn(AppStart.launch(), DeviceOnLan.USER, DeviceOnLan.PASSWORD);
        RecyclerView smartLife = main.findViewById(R.id.smart_life);
        AppStart.idle(200);
        AppStart.screenshot(main, "home_smart_life.png");
        // the list's header row wraps its title instead of filling the list
        assertTrue(smartLife.getChildAt(0).getHeight() < 80 * main.getResources().getDisplayMetrics().density);
        // an admin without plug-ins gets "Add"; with plug-ins the list ends in the "more plug-ins" cell
        View add = main.findViewById(R.id.tv_add);
        if (add.isShown()) {
            add.performClick();
        } else {
            View more = smartLife.getChildAt(smartLife.getChildCount() - 1);
            assertTrue(more.findViewById(R.id.tv_more).isShown());
            more.performClick();
        }
        Activity store = AppStart.open(main, HSPluginsActivity.class);
        AppStart.idle(500);
        AppStart.screenshot(store, "plugin_store.png");

        FrameLayout frame = store.findViewById(R.id.contentFrame);
        assertTrue(((HSPluginsActivity) store).getSupportFragmentManager()
                .findFragmentById(R.id.contentFrame) instanceof HSPluginsFragment);
        assertEquals(frame.getHeight() + frame.getTop(), frame.getRootView().findViewById(android.R.id.content).getHeight());
        assertNotNull(((RecyclerView) store.findViewById(R.id.rv_plugins_list)).getAdapter());
    }
}
