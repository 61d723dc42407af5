package com.jalvora.histor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import device.StandInDevice;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.rules.TemporaryFolder;

/**
 * The stand-in device as AppStart needs it, for a job test that starts from the launcher: named in the
 * SADP setting, serving a temporary folder on its own ports (80, HTTPS 20443; run the test inside
 * `unshare -n`) with the user admin / secret1; stopped after the test.
 */
public class StandInDeviceRule extends TemporaryFolder {

    public static final String USER = "admin";
    public static final String PASSWORD = "secret1";
    private File disk;
    private StandInDevice device;

    @Override
    protected void before() throws Throwable {
        super.before();
        System.setProperty("histor.sadp.devices", "SD0000001,127.0.0.1,H100,V1.26.5_Build_190901");
        disk = newFolder("disk");
        device = StandInDevice.start(80, 20443, disk, USER, PASSWORD);
    }

    @Override
    protected void after() {
        System.clearProperty("histor.sadp.devices");
        if (device != null) {
            device.stop();
        }
        super.after();
    }

    /** Puts a small file at the given place of the user's home on the device. */
    public File put(String path) throws Exception {
        File file = new File(disk, "Users/" + USER + "/" + path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        return file;
    }

    /** The texts a view shows, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
