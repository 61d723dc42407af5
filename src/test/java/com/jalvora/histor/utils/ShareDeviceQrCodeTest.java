package com.jalvora.histor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;

import com.jalvora.histor.AppStart;
import com.jalvora.histor.R;
import com.jalvora.histor.StandInDeviceRule;
import com.jalvora.histor.ui.activities.MainActivity;
import com.jalvora.histor.ui.activities.h100.HSH100QrCodeActivity;
import com.jalvora.histor.ui.activities.h100.HSH100SettingActivity;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Sharing the device's QR code as an image from the device settings (side menu, share device): on
 * Android 10 and later the image goes out as a content uri of the app's FileProvider.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = 35, qualifiers = "w360dp-h720dp-xhdpi")
public class ShareDeviceQrCodeTest {


    @Rule
    public final StandInDeviceRule device = new StandInDeviceRule();

    @Test
    public void qrCodeImageIsSharedAsAContentUriOfTheApp() throws Exception {
        MainActivity main = device.logIn();
        main.findViewById(R.id.llH100).performClick();
        Activity settings = AppStart.open(main, HSH100SettingActivity.class);
        settings.findViewById(R.id.rlShareDevice).performClick();
        Activity qrCode = AppStart.open(settings, HSH100QrCodeActivity.class);
        AppStart.screenshot(qrCode, "share_qrcode.png");

        qrCode.findViewById(R.id.tv_share).performClick();

        Intent chooser = shadowOf(qrCode).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        // Confirms that sdk = 35 from @Config is in force, since the content-uri branch under test
        // is the one for API 29 and later.
        assertTrue(Build.VERSION.SDK_INT >= 29);
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", image.getScheme());
        assertEquals("com.jalvora.histor.fileProvider", image.getAuthority());
        // Without FLAG_GRANT_READ_URI_PERMISSION the receiving app could not open a FileProvider
        // uri it was not otherwise given access to.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // the receiving app reads the image the uri stands for: the PNG written for the share
        File png = new File(qrCode.getExternalCacheDir(), "share/" + image.getLastPathSegment());
        assertTrue(png.length() > 0);
        // A FileProvider query answers DISPLAY_NAME and SIZE from the file the uri maps to, so
        // matching them to png shows the uri resolves to that file. Try-with-resources closes the
        // cursor even when an assert fails.
        try (Cursor shared = qrCode.getContentResolver().query(image, null, null, null, null)) {
            assertTrue(shared.moveToFirst());
            assertEquals(png.getName(), shared.getString(shared.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(png.length(), shared.getLong(shared.getColumnIndex(OpenableColumns.SIZE)));
        }
    }
}
