// Stand-in for Hikvision's SADP SDK device record (com.hikvision.sadp), not served here.
// Text fields are NUL-terminated byte arrays, as the native SDK fills them.
package com.hikvision.sadp;

import java.nio.charset.StandardCharsets;

public class SADP_DEVICE_INFO {

    public byte[] szIPv4Address;
    public byte[] szSerialNO;
    public byte[] szDevDesc;
    public byte[] szDeviceSoftwareVersion;
    public byte byActivated;

    SADP_DEVICE_INFO(String serial, String ip, String model, String version, byte activated) {
        szSerialNO = terminated(serial);
        szIPv4Address = terminated(ip);
        szDevDesc = terminated(model);
        szDeviceSoftwareVersion = terminated(version);
        byActivated = activated;
    }

    private static byte[] terminated(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // Each array is sized to its text plus one trailing zero byte, unlike the SDK, whose
        // arrays have fixed lengths.
        byte[] out = new byte[bytes.length + 1];
        System.arraycopy(bytes, 0, out, 0, bytes.length);
        return out;
    }
}
