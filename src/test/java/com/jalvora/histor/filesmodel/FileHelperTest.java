/*
 * Runs FileHelper against real temporary folders and checks the what code of every Message it
 * posts. A main-looper Handler copies each incoming message into a list. Because the helper
 * reports through the main looper, the wait helpers idle that looper and sleep 10 ms per round,
 * for at most 500 rounds (about five seconds). Rename and delete use the single-item constructor.
 * Copy uses the list constructor with a destination and an operation type, and its clash check
 * must run before beginPaste.
 */
package com.jalvora.histor.filesmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Rename, copy and delete of phone files, as the file screens run them and hear of them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FileHelperTest {

    /**
     * JUnit makes a new test instance per test, so the list starts empty in each test. Within one
     * test it keeps growing, which is why the counts passed to waitFor include earlier messages.
     */
    private final List<Message> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A copy is stored because the looper recycles the original Message once handleMessage
            // returns.
            messages.add(Message.obtain(msg));
        }
    };

    @Test
    public void renameKeepsTheExtensionAndRefusesATakenName() throws Exception {
        File dir = Files.createTempDirectory("rename").toFile();
        File file = write(new File(dir, "a.txt"), "x");
        write(new File(dir, "c.txt"), "y");

        // rename takes the new base name without extension, so a.txt is expected to become b.txt.
        // The file on disk shows that the extension was kept.
        new FileHelper(RuntimeEnvironment.getApplication(), item(file), handler).rename("b", false);
        assertEquals(100, waitFor(1).what);
        assertTrue(new File(dir, "b.txt").exists());

        // c.txt already exists, so this rename is expected to end with 300. It is the second
        // message in the list, since the first run's message is still there.
        new FileHelper(RuntimeEnvironment.getApplication(), item(new File(dir, "b.txt")), handler).rename("c", false);
        assertEquals(300, waitFor(2).what);
    }

    @Test
    public void copyAsksOnAClashAndReplaces() throws Exception {
        File src = Files.createTempDirectory("src").toFile();
        File dest = Files.createTempDirectory("dest").toFile();
        // Registers a StatFs result for the destination path (1000 total, free and available
        // blocks), so StatFs queries on it get these numbers under Robolectric.
        ShadowStatFs.registerStats(dest, 1000, 1000, 1000);
        File file = write(new File(src, "x.txt"), "new content");
        write(new File(dest, "x.txt"), "old");

        FileHelper helper = new FileHelper(RuntimeEnvironment.getApplication(), false,
                Collections.singletonList(item(file)), dest.getPath(), HSFileManager.FileOperationType.COPY, handler);
        // x.txt exists in both folders, so the clash check is expected to post 15 before anything
        // is copied.
        helper.CheckIsCover();
        assertEquals(15, waitFor(1).what);

        // REPLACE overwrites the destination's x.txt. The source still existing afterwards shows a
        // copy rather than a move.
        helper.beginPaste(FileHelper.CopyOperation.REPLACE);
        // progress (44) ends with 100 percent and one file done
        Message done = waitForWhat(44, 1);
        assertEquals(100, done.arg1);
        assertEquals("new content", new String(Files.readAllBytes(new File(dest, "x.txt").toPath())));
        assertTrue(file.exists());
    }

    @Test
    public void deleteReportsDoneOrAMissingPath() throws Exception {
        File dir = Files.createTempDirectory("del").toFile();
        File folder = new File(dir, "folder");
        folder.mkdirs();
        write(new File(folder, "inner.txt"), "z");

        // Deletes a folder that has content. waitForWhat scans for what 10 with arg2 0 instead of
        // taking the first message, so other messages posted earlier do not matter.
        new FileHelper(RuntimeEnvironment.getApplication(), item(folder), handler).beginDelete();
        assertEquals(10, waitForWhat(10, 0).what);
        assertFalse(folder.exists());

        // Cleared so that waitFor(1) below reads the first message of the second delete, not of
        // the first.
        messages.clear();
        // The folder is already gone, so the same delete is expected to answer 50.
        new FileHelper(RuntimeEnvironment.getApplication(), item(folder), handler).beginDelete();
        assertEquals(50, waitFor(1).what);
    }

    /**
     * Returns the count-th message received. If it has not arrived after 500 rounds, messages.get
     * throws IndexOutOfBoundsException.
     */
    private Message waitFor(int count) throws InterruptedException {
        for (int i = 0; i < 500 && messages.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return messages.get(count - 1);
    }

    /**
     * Returns the first message matching both what and arg2. On time-out it returns the last
     * message received, so the caller's assertion shows what did come; with no messages at all,
     * get(-1) throws.
     */
    private Message waitForWhat(int what, int arg2) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Message m : messages) {
                if (m.what == what && m.arg2 == arg2) {
                    return m;
                }
            }
            Thread.sleep(10);
        }
        return messages.get(messages.size() - 1);
    }

    /**
     * Wraps a file in the bean FileHelper works on, filling in only its absolute path and name.
     */
    private static HSFileItemForOperation item(File file) {
        HSFileItem fileItem = new HSFileItem();
        fileItem.setFilePath(file.getAbsolutePath());
        fileItem.setFileName(file.getName());
        HSFileItemForOperation item = new HSFileItemForOperation();
        item.setFileItem(fileItem);
        return item;
    }

    /**
     * Writes the text as UTF-8 and returns the same File, so the call can be nested inside
     * item(...).
     */
    private static File write(File file, String text) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return file;
    }
}
