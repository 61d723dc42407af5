/*
 * JUnit rule that gives each test a running StandInDevice over a fresh temporary folder. before()
 * creates the folder and its disk subfolder, publishes the device's entry in the
 * histor.sadp.devices system property, starts the device with the fixed USER and PASSWORD, and
 * calls AppStart.forgetDevices. after() clears the property, stops the device and forgets devices
 * again, then deletes the folder. Tests reach the device through device(), disk(), logIn() and
 * put().
 */
package com.jalvora.histor;

import com.jalvora.histor.ui.activities.MainActivity;

import device.StandInDevice;

import java.io.File;
import java.nio.file.Files;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

/**
 * The stand-in device for a test that starts the app (AppStart): on the device's own ports (80,
 * HTTPS 20443) over a temporary folder, named in the SADP setting, and the app as a fresh install.
 */
public class StandInDeviceRule extends ExternalResource {

    public static final String USER = "admin";
    public static final String PASSWORD = "secret1";

    private final TemporaryFolder folder = new TemporaryFolder();
    private StandInDevice device;
    private File disk;

    @Override
    protected void before() throws Throwable {
        folder.create();
        disk = folder.newFolder("disk");
        // Set before the device starts and before logIn() launches the app, so the scan can find
        // this entry; after() clears it so it does not reach a later test in the same JVM.
        System.setProperty("histor.sadp.devices", "SD0000001,127.0.0.1,H100,V1.26.5_Build_190901");
        device = StandInDevice.start("127.0.0.1", 80, 20443, disk, USER, PASSWORD);
        AppStart.forgetDevices();
    }

    @Override
    protected void after() {
        System.clearProperty("histor.sadp.devices");
        if (device != null) {
            device.stop();
        }
        AppStart.forgetDevices();
        folder.delete();
    }

    /** The running device (its ports for StandInClient). */
    public StandInDevice device() {
        return device;
    }

    /** The folder that is the device's disk (/drives/disk_a1); the user's home is Users/admin. */
    public File disk() {
        return disk;
    }

    /** Launches the app, finds the device on the Wi-Fi and logs in; returns MainActivity on its home. */
    public MainActivity logIn() throws Exception {
        return AppStart.scanAndLogIn(AppStart.launch(), USER, PASSWORD);
    }

    /** Puts a small file at the given place of the user's home on the device. */
    public File put(String path) throws Exception {
        // The path is relative to the user's home, Users/admin under the disk: put("a/b.txt")
        // writes disk/Users/admin/a/b.txt with three bytes, creating missing folders first.
        File file = new File(disk, "Users/" + USER + "/" + path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        return file;
    }
}
