package com.jalvora.histor;

import device.StandInDevice;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

/**
 * The stand-in device on the phone's Wi-Fi for a test that goes through the app's start
 * (AppStart): serial SD0000001 at 127.0.0.1 in the SADP setting, serving its API on the device's
 * own ports 80 and 20443 over a temporary folder, user admin with password secret1.
 */
public class DeviceOnLan extends ExternalResource {

    public static final String USER = "admin";
    public static final String PASSWORD = "secret1";
    private final TemporaryFolder folder = new TemporaryFolder();
    private StandInDevice device;

    @Override
    protected void before() throws Throwable {
        System.setProperty("histor.sadp.devices", "SD0000001,127.0.0.1,H100,V1.26.5_Build_190901");
        folder.create();
        device = StandInDevice.start(80, 20443, folder.newFolder("disk"), USER, PASSWORD);
    }

    @Override
    protected void after() {
        System.clearProperty("histor.sadp.devices");
        device.stop();
        folder.delete();
    }
}
