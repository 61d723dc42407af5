/*
 * Checks HSTypeResource's extension lookups and FileUtil's name helpers, working from names alone.
 * Only the last copy-name case uses a temporary folder. The type checks take a bare extension,
 * with no dot, in any letter case. The name helpers split on the last dot or the last slash. The
 * copy-name helpers add a (n) counter before the extension, or raise an existing one.
 */
package com.jalvora.histor.filesmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalvora.histor.R;
import com.jalvora.histor.utils.FileUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A file's kind and its names come from its name alone: the browsers pick viewer, icon and
 * download name this way.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FileTypeByNameTest {

    /**
     * A single instance from HSTypeResource.get serves every lookup in this class.
     */
    private final HSTypeResource types = HSTypeResource.get();

    @Test
    public void kindFollowsTheExtensionInAnyCase() {
        assertTrue(types.isImageFile("JPG"));
        assertTrue(types.isImageFile("jpeg"));
        assertTrue(types.isVideoFile("Mp4"));
        assertTrue(types.isAudioFile("flac"));
        assertTrue(types.isDocFile("DOCX"));
        assertTrue(types.isZipFile("rar"));
        assertTrue(types.isBtFile("torrent"));
        assertFalse(types.isImageFile("mp4"));
        // A null extension yields false rather than an exception.
        assertFalse(types.isVideoFile(null));
        // iQiyi files have their own branch before the video one
        assertFalse(types.isVideoFile("qsv"));
        assertFalse(types.isFeedbackPicType("webp"));
        assertEquals(R.mipmap.pic, types.getBitMap("png"));
        assertEquals(R.mipmap.vid, types.getBitMap("mkv"));
        // An unknown extension falls back to the unk icon instead of failing.
        assertEquals(R.mipmap.unk, types.getBitMap("xyz"));
        // getPicAndVideoType returns extensions with a leading dot, unlike the bare extensions the
        // checks above take.
        assertTrue(java.util.Arrays.asList(types.getPicAndVideoType()).contains(".mp4"));
    }

    @Test
    public void namesAndExtensions() {
        // Only the part after the last dot counts, and its case is lowered: a.tar.GZ gives gz. A
        // name with no dot gives an empty string.
        assertEquals("gz", FileUtil.getExtensionName("a.tar.GZ"));
        assertEquals("", FileUtil.getExtensionName("README"));
        // Drops only the last extension, keeping any inner dots.
        assertEquals("a.tar", FileUtil.getFileNameNoEx("a.tar.gz"));
        assertEquals("c.txt", FileUtil.getFileName("/a/b/c.txt"));
        // A trailing slash is ignored, so a folder path gives the folder's own name.
        assertEquals("photos", FileUtil.getFileName("/mnt/photos/"));
    }

    @Test
    public void copyNamesCountUpAndAvoidFilesOnDisk() throws Exception {
        assertEquals("a(1).jpg", FileUtil.createNewFileName("a.jpg"));
        // An existing counter is raised rather than appended to: a(9).jpg becomes a(10).jpg, not
        // a(9)(1).jpg.
        assertEquals("a(10).jpg", FileUtil.createNewFileName("a(9).jpg"));
        assertEquals("notes(1)", FileUtil.createNewFileName("notes"));

        File dir = Files.createTempDirectory("names").toFile();
        // When a folder is given, the name comes back unchanged as long as nothing in that folder
        // has it.
        assertEquals("a.jpg", FileUtil.createNewFileName(dir.getPath(), "a.jpg"));
        new File(dir, "a.jpg").createNewFile();
        new File(dir, "a(1).jpg").createNewFile();
        // a.jpg and a(1).jpg are both taken, so counting moves on to a(2).jpg.
        assertEquals("a(2).jpg", FileUtil.createNewFileName(dir.getPath(), "a.jpg"));
    }
}
