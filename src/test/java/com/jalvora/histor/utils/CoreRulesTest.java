/*
 * Checks helpers the app relies on, with each test writing its own preferences through
 * SharedPreferencesUtil on the application context. It covers the H100 token built from the stored
 * access token and a time offset, and device-dependent strings chosen by
 * HSApplication.CURRENT_DEVICE. It also covers firmware version comparisons, preference reads
 * typed by their default value, a persistent store that survives clearAllData, and AES encryption
 * keyed by a seed. Some tests set static fields such as CURRENT_DEVICE and HSDeviceInfo.CURRENT_SN
 * directly.
 */
package com.jalvora.histor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jalvora.histor.R;
import com.jalvora.histor.constants.FileConstants;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The rules most features rest on: the device access token, the device-type texts, the firmware
 * version gates, the settings files and the stored-password encryption.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CoreRulesTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void tokenIsMd5OfCodeAndDeviceTimeThenTheTime() {
        // With no access token stored yet, the token is the empty string.
        assertEquals("", ToolUtils.getH100Token());

        SharedPreferencesUtil.setH100Param(context, "h100AccessToken", "0123456789abcdef");
        SharedPreferencesUtil.setH100Param(context, "h100LeadTime", "100");
        // h100LeadTime is added to the phone's epoch seconds, so the expected time is now + 100;
        // the ±2 s tolerance covers the clock ticking between here and the call.
        long expected = System.currentTimeMillis() / 1000 + 100;
        String token = ToolUtils.getH100Token();

        String[] parts = token.split(":");
        assertEquals(2, parts.length);
        long time = Long.parseLong(parts[1]);
        assertTrue(Math.abs(time - expected) <= 2);
        // The hash part is the md5 of the access token followed directly by the time digits.
        assertEquals(ToolUtils.md5Encrypt("0123456789abcdef" + time), parts[0]);
        // 43 = 32 hex digits + ':' + 10 digits of epoch seconds.
        assertEquals(43, token.length());
        // The well-known MD5 digest of abc, showing that md5Encrypt returns lowercase hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", ToolUtils.md5Encrypt("abc"));

        // a user of a multi-user device: 7 characters more, the user id as six digits
        HSDeviceBean device = new HSDeviceBean();
        device.setSn("D12345678");
        device.setModel("H100");
        device.setUserId("12");
        HSDeviceInfo.replaceDevice(device);
        HSDeviceInfo.CURRENT_SN = "D12345678";
        String userToken = ToolUtils.getH100Token();
        // 50 = 43 + ':' + 6, with user id 12 zero-padded to 000012.
        assertEquals(50, userToken.length());
        assertTrue(userToken.endsWith(":000012"));
    }

    @Test
    public void deviceTextsNameTheCurrentModel() {
        String text = context.getString(R.string.h100_offline);
        assertTrue(text.contains("H100"));

        // CURRENT_DEVICE holds a string resource id, and with -1 as the second argument
        // getStringByDevice uses it, so the text names H90 instead of H100.
        HSApplication.CURRENT_DEVICE = R.string.device_h90;
        assertTrue(StringDeviceUitl.isH90Device());
        assertFalse(StringDeviceUitl.isH101Device());
        String h90 = StringDeviceUitl.getStringByDevice(R.string.h100_offline, -1);
        assertTrue(h90.contains("H90"));
        assertFalse(h90.contains("H100"));

        HSApplication.CURRENT_DEVICE = R.string.device_h100;
        assertFalse(StringDeviceUitl.isH90Device());
        assertEquals(text, StringDeviceUitl.getStringByDevice(R.string.h100_offline, -1));
        // A device id passed as the second argument overrides CURRENT_DEVICE, which gives the H101
        // text.
        assertTrue(StringDeviceUitl.getStringByDevice(R.string.h100_offline, R.string.device_h101).contains("H101"));
    }

    @Test
    public void w100FirmwareGatesCompareVersionThenBuild() throws Exception {
        // With no firmwareVersion stored, this check is false.
        assertFalse(HSW100Util.isNewW100Version(context, "V1.0.5"));

        SharedPreferencesUtil.setParam(context, "firmwareVersion", "V1.0.6_Build_171106");
        assertTrue(HSW100Util.isNewVersion(context));
        // An equal stored version passes, while a candidate with a later build fails, so the build
        // is compared once the versions match.
        assertTrue(HSW100Util.isCheckNewVersion(context, "V1.0.6_Build_171106"));
        assertFalse(HSW100Util.isCheckNewVersion(context, "V1.0.6_Build_171201"));
        // the server's spaced form: a newer build alone is newer, for the W100 and the H100
        assertTrue(UpdateUtil.isW100hasNewVersion(context, "V1.0.6 build 171107"));
        HSDeviceBean device = new HSDeviceBean();
        device.setSn(HSDeviceInfo.CURRENT_SN = "D12345678");
        device.setModel("H100");
        device.setFirmwareVersion("V1.0.6_Build_171106");
        HSDeviceInfo.replaceDevice(device);
        // The H100 check reads the firmware of the current device from HSDeviceInfo, not from
        // preferences, so the bean is registered under CURRENT_SN first.
        assertTrue(UpdateUtil.isH100hasNewVersion(context, "V1.0.6 build 171107"));
        assertFalse(HSW100Util.isNewW100Version(context, "V1.10.0"));

        SharedPreferencesUtil.setParam(context, "firmwareVersion", "V1.0.4_Build_180101");
        assertFalse(HSW100Util.isNewVersion(context));
        // Version parts compare as numbers, 10 > 9, whereas a text compare would put "1.10" before
        // "1.9".
        assertTrue(HSW100Util.compareVersion("V1.10.0", "V1.9.5") > 0);
    }

    @Test
    public void settingsComeBackTypedByTheirDefault() {
        // Each getter's default decides the type read back: with 0L as default the stored 7
        // returns as 7L, and a string default for file_sort_mode returns a SortMode constant.
        SharedPreferencesUtil.setParam(context, "w100AccessToken", "tok");
        SharedPreferencesUtil.setParam(context, "isW100PhotoBackupChecked", true);
        SharedPreferencesUtil.setH100Param(context, "deviceType", 7);
        SharedPreferencesUtil.setH100Param(context, "file_sort_mode", HSFileManager.SortMode.SORT_TYPE_BY_TIME_UP);
        SharedPreferencesUtil.setPersistentData(context, "currentSN", "D12345678");
        SharedPreferencesUtil.setDeviceList(context, "deviceList", new ArrayList<>(Arrays.asList(3, 1, 2)));

        assertEquals("tok", SharedPreferencesUtil.getParam(context, "w100AccessToken", ""));
        // the W100 settings share their file with JalvoraSharedPreference
        assertEquals(true, JalvoraSharedPreference.getParam(context, "isW100PhotoBackupChecked", false));
        assertEquals(7L, SharedPreferencesUtil.<Object>getH100Param(context, "deviceType", 0L));
        assertEquals(HSFileManager.SortMode.SORT_TYPE_BY_TIME_UP,
                SharedPreferencesUtil.<Object>getH100Param(context, "file_sort_mode", "SORT_TYPE_BY_NAME_UP"));
        // For a missing key, the default name comes back converted to its SortMode constant.
        assertEquals(HSFileManager.SortMode.SORT_TYPE_BY_NAME_UP,
                SharedPreferencesUtil.<Object>getH100Param(context, "no_sort_mode_yet", "SORT_TYPE_BY_NAME_UP"));
        assertEquals(Arrays.asList(3, 1, 2), SharedPreferencesUtil.getDeviceList(context, "deviceList"));
        // Removing 1 from [3, 1, 2] leaves [3, 2] with the order kept.
        SharedPreferencesUtil.deleteDeviceList(context, "deviceList", 1);
        assertEquals(Arrays.asList(3, 2), SharedPreferencesUtil.getDeviceList(context, "deviceList"));

        // clearAllData empties the settings but not the store written by setPersistentData, so
        // currentSN survives.
        SharedPreferencesUtil.clearAllData(context);
        assertEquals("", SharedPreferencesUtil.getParam(context, "w100AccessToken", ""));
        assertEquals("D12345678", SharedPreferencesUtil.getPersistentData(context, "currentSN", ""));
    }

    @Test
    public void storedPasswordDecryptsOnlyWithItsSeed() throws Exception {
        // The stored form differs from the plaintext and changes from one call to the next, yet
        // decrypting with the same seed restores it, non-ASCII ä included.
        String stored = AESEncryptor.encrypt(FileConstants.H100_SEED, "pässword 1");
        assertNotEquals("pässword 1", stored);
        assertNotEquals(stored, AESEncryptor.encrypt(FileConstants.H100_SEED, "pässword 1"));
        assertEquals("pässword 1", AESEncryptor.decrypt(FileConstants.H100_SEED, stored));

        boolean wrongSeedRead;
        // A wrong seed may throw or return other text; either way the password counts as not read.
        try {
            wrongSeedRead = "pässword 1".equals(AESEncryptor.decrypt("another seed", stored));
        } catch (Exception e) {
            wrongSeedRead = false;
        }
        assertFalse(wrongSeedRead);
    }
}
