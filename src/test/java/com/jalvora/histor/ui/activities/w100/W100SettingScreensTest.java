package com.jalvora.histor.ui.activities.w100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.StandInRun;
import com.jalvora.histor.bean.w100.HSNewWifiData;
import com.jalvora.histor.bean.w100.HSWifiData;
import com.jalvora.histor.ui.activities.MainActivity;
import com.jalvora.histor.ui.activities.w100new.HSWDeviceModifyWiFiTipActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * The W100 settings and its Wi-Fi screens, opened as their callers open them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class W100SettingScreensTest {

    /**
     * Builds every intent in this class; each test creates its own activities, so nothing carries
     * over between tests.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void wifiPasswordScreensShowTheNetworkOfEitherList() {
        // The old and new Wi-Fi lists use separate bean classes, yet both screens read theirs as a
        // Serializable under the same "listBean" key, so each screen is fed its own type.
        HSWifiData.ListBean row = new HSWifiData.ListBean();
        row.setSsid("Home");
        Bundle bundle = new Bundle();
        bundle.putSerializable("listBean", row);
        // setup() leaves the activity resumed, so the SSID from the bundle is already in tv_ssid
        // when the assertions run.
        HSConnectWifiActivity fromWifiList = Robolectric.buildActivity(HSConnectWifiActivity.class,
                new Intent(context, HSConnectWifiActivity.class).putExtras(bundle)).setup().get();

        HSNewWifiData.ListBean newRow = new HSNewWifiData.ListBean();
        newRow.setSsid("Office");
        Bundle newBundle = new Bundle();
        newBundle.putSerializable("listBean", newRow);
        HSW100NewConnectWifiActivity fromNewList = Robolectric.buildActivity(HSW100NewConnectWifiActivity.class,
                new Intent(context, HSW100NewConnectWifiActivity.class).putExtras(newBundle)).setup().get();

        assertEquals("Home", ((TextView) fromWifiList.findViewById(R.id.tv_ssid)).getText().toString());
        assertEquals("Office", ((TextView) fromNewList.findViewById(R.id.tv_ssid)).getText().toString());
    }

    @Test
    public void settingsShowTheBatteryAndOpenSafeEjectForTheW100() {
        HSNewWDeviceSettingActivity settings = Robolectric.buildActivity(HSNewWDeviceSettingActivity.class,
                new Intent(context, HSNewWDeviceSettingActivity.class).putExtra("battery", "80%")).setup().get();

        TextView battery = settings.findViewById(R.id.tv_battery);
        assertEquals("80%", battery.getText().toString());
        // Reading the texts of the battery view's parent checks that the label and the value sit
        // in one row, label first.
        assertEquals(Arrays.asList("Battery level", "80%"), StandInRun.texts((View) battery.getParent()));
        // The same battery extra is given to the older HSWDeviceSettingActivity below, which hides
        // this row; the row's visibility is what tells the two settings screens apart.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tv_wifi_frequency).getVisibility());
        settings.findViewById(R.id.tv_safe_eject).performClick();
        // getNextStartedActivity returns the intent the click queued without starting it, so its
        // target and its isW100Device extra can be checked directly.
        Intent next = Shadows.shadowOf(settings).getNextStartedActivity();
        assertEquals(HSSafeEjectDiskSettingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isW100Device", false));

        HSWDeviceSettingActivity oldFirmware = Robolectric.buildActivity(HSWDeviceSettingActivity.class,
                new Intent(context, HSWDeviceSettingActivity.class).putExtra("battery", "80%")).setup().get();
        assertEquals(View.GONE, oldFirmware.findViewById(R.id.tv_wifi_frequency).getVisibility());
    }

    @Test
    public void diskFormatOpensInsideTheSettingsFrameWithItsTitle() {
        // as HSHardwareAndDeviceActivity starts it
        HSFormatSettingActivity format = Robolectric.buildActivity(HSFormatSettingActivity.class,
                new Intent(context, HSFormatSettingActivity.class).putExtra("isW100Device", false)).setup().get();

        // The format screen's title lives in the base settings frame's centre title, not in the
        // screen's own layout.
        assertEquals(context.getString(R.string.format_disk),
                ((TextView) format.findViewById(R.id.base_act_center_title)).getText().toString());
        // A non-null external_device_list shows the format screen's own content was inflated
        // inside that frame.
        assertTrue(format.findViewById(R.id.external_device_list) != null);
        format.findViewById(R.id.base_act_left_btn).performClick();
        // The frame's left button finishes the screen; the activity is only finishing here, not
        // destroyed.
        assertTrue(format.isFinishing());
    }

    @Test
    public void networkTipShowsTheNewNetworkAndBackReturnsHome() {
        HSWDeviceModifyWiFiTipActivity tip = Robolectric.buildActivity(HSWDeviceModifyWiFiTipActivity.class,
                new Intent(context, HSWDeviceModifyWiFiTipActivity.class)
                        .putExtra("isStaMode", true).putExtra("ssid", "Home")).setup().get();

        assertEquals("Home", ((TextView) tip.findViewById(R.id.tv_sub_tip)).getText().toString());
        // Back on the tip screen starts MainActivity, and the shadow records that start for the
        // next line.
        tip.onBackPressed();
        Intent next = Shadows.shadowOf(tip).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
