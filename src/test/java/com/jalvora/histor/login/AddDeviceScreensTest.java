/*
 * Drives the add-device screens directly under Robolectric, with no main screen and no device on
 * the network. It feeds scanned texts to HSCaptureV3Activity.handleResult. A device's key:value
 * code must be stored in shared preferences, become HSDeviceInfo.ADDING_DEVICE and open
 * HSH100ShareConnectActivity. Any other text starts nothing and keeps the camera preview alive
 * across a pause. HSSetPwdV4Activity is built from its intent extra to check when the device-name
 * field shows and that the password check runs before any request.
 */
package com.jalvora.histor.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.ui.activities.HSH100ShareConnectActivity;
import com.jalvora.histor.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * Adding a device: the QR scan, the admin password of a new device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AddDeviceScreensTest {

    /**
     * Application context that builds the screens' intents and reads back what the scan wrote to
     * shared preferences.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void scannedH100CodeBecomesTheDeviceToAddAndIsLookedFor() {
        // as MainActivity and the no-device screen start it
        HSCaptureV3Activity capture = Robolectric.buildActivity(HSCaptureV3Activity.class,
                new Intent(context, HSCaptureV3Activity.class)).setup().get();

        // The pairs are separated by commas, but the mac value holds colons of its own, and the
        // asserts below still expect every other field to be read whole.
        capture.handleResult("v:V1.0,sn:ABCDEFG12,vn:XYZ,mac:00:11:22:33:44:55,model:H100,info:Z0123456789abcdefghij");

        Intent next = Shadows.shadowOf(capture).getNextStartedActivity();
        assertEquals(HSH100ShareConnectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ABCDEFG12", SharedPreferencesUtil.getH100Param(context, "h100SerialNum", ""));
        // The expected vn is the serial's last two characters, 12, placed before the code's vn,
        // XYZ.
        assertEquals("12XYZ", SharedPreferencesUtil.getH100Param(context, "h100vn", ""));
        // The expected uuid is info without its leading Z, with its two ten-character halves
        // swapped: 0123456789 and abcdefghij become abcdefghij0123456789.
        assertEquals("abcdefghij0123456789", SharedPreferencesUtil.getH100Param(context, "h100UUid", ""));
        assertEquals("H100", HSDeviceInfo.ADDING_DEVICE.getModel());
    }

    @Test
    public void otherCodesLeaveTheScanRunning() {
        ActivityController<HSCaptureV3Activity> controller = Robolectric.buildActivity(HSCaptureV3Activity.class,
                new Intent(context, HSCaptureV3Activity.class)).setup();
        HSCaptureV3Activity capture = controller.get();

        // The text has none of the device keys, so it must not count as a device's code.
        capture.handleResult("https://example.org/not-a-device");

        assertNull(Shadows.shadowOf(capture).getNextStartedActivity());
        // The capture screen stays open so that a later frame can still be read.
        assertFalse(capture.isFinishing());

        // the preview runs again after a pause that keeps its surface (a dialog over the screen)
        capture.surfaceCreated(null);
        // surfaceCreated has already marked the surface as present, and a pause that keeps the
        // surface brings no new surfaceCreated call, so resume alone has to bring the preview
        // back.
        controller.pause().resume();
        // The private camera field is read by reflection; null here would mean the pause released
        // the camera and resume never reopened it.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        assertNotNull("no camera after the pause", camera);
        assertTrue(Shadows.shadowOf(camera).isPreviewing());
    }

    @Test
    public void deviceNameIsAskedOnlyOfFirmwareThatTakesIt() {
        // The same screen is built twice, differing only in the supportDeviceName extra.
        HSSetPwdV4Activity withName = Robolectric.buildActivity(HSSetPwdV4Activity.class,
                new Intent(context, HSSetPwdV4Activity.class).putExtra("supportDeviceName", true)).setup().get();
        HSSetPwdV4Activity withoutName = Robolectric.buildActivity(HSSetPwdV4Activity.class,
                new Intent(context, HSSetPwdV4Activity.class).putExtra("supportDeviceName", false)).setup().get();

        assertEquals(View.VISIBLE, withName.findViewById(R.id.et_device_name).getVisibility());
        assertEquals(View.GONE, withoutName.findViewById(R.id.et_device_name).getVisibility());
    }

    @Test
    public void passwordsThatDifferAreRefusedBeforeAnyRequest() {
        // Built without the supportDeviceName extra, since only the password check matters here.
        HSSetPwdV4Activity setPwd = Robolectric.buildActivity(HSSetPwdV4Activity.class,
                new Intent(context, HSSetPwdV4Activity.class)).setup().get();
        ((EditText) setPwd.findViewById(R.id.et_password)).setText("abcd1234");
        ((EditText) setPwd.findViewById(R.id.et_confirm_password)).setText("abcd12345");

        // The confirmation has one more character than the password, so the two entries differ.
        setPwd.findViewById(R.id.btn_confirm).performClick();

        assertEquals(context.getString(R.string.pwd_disaccord),
                ((TextView) setPwd.findViewById(R.id.tv_error)).getText().toString());
        // No activity is started: the mismatch is caught on the screen before anything is sent to
        // a device.
        assertNull(Shadows.shadowOf(setPwd).getNextStartedActivity());
    }
}
