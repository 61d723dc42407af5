/*
 * Checks that QrCodeParser turns a QR code's comma-separated key:value text into a JSON string and
 * reads the device model from it, and that malformed or empty text gives null.
 */
package com.jalvora.histor.login.deviceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Adding a device from its QR code: the code's text becomes JSON, and its fields tell the model. */
@RunWith(RobolectricTestRunner.class)
public class QrCodeParserTest {

    @Test
    public void qrTextBecomesJsonAndTellsTheModel() throws Exception {
        // The mac value holds colons of its own and must come back whole, so only the first colon
        // of each pair may end the key.
        String h90 = "v:1,sn:123456789,vn:V1.0,mac:00:11:22:33:44:55,model:H90,info:123456789012345678901";
        JSONObject json = new JSONObject(QrCodeParser.INSTANCE.transStringToJson(h90));
        assertEquals("00:11:22:33:44:55", json.getString("mac"));
        assertTrue(QrCodeParser.INSTANCE.isH90(json));
        assertFalse(QrCodeParser.INSTANCE.isH100(json));
        assertFalse(QrCodeParser.INSTANCE.isW100(json));

        // A W100 code is recognized from sn and role alone, with no model field at all.
        JSONObject w100 = new JSONObject(QrCodeParser.INSTANCE.transStringToJson("sn:W1,role:0"));
        assertTrue(QrCodeParser.INSTANCE.isW100(w100));
    }

    @Test
    public void textThatIsNotKeyValueIsRefused() {
        // One item without a colon is enough to refuse the whole text.
        assertNull(QrCodeParser.INSTANCE.transStringToJson("sn:1,hello"));
        assertNull(QrCodeParser.INSTANCE.transStringToJson(""));
    }
}
