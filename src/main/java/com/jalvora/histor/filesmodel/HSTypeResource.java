/*
 * Keeps one lazily made instance whose extension sets are built from the fixed arrays. Every check
 * goes through in(), which trims, lower-cases in the English locale and drops one leading dot, so
 * " .JPG" and "jpg" match alike. getBitMap chains these checks in a fixed order to pick an icon.
 * getPicAndVideoType turns the picture and video arrays back into dotted extensions.
 */
package com.jalvora.histor.filesmodel;

import com.jalvora.histor.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * 文件类型资源: tells a file's kind from its extension (without the dot, any case) and gives the
 * icon shown for it.
 */
public class HSTypeResource {

    private static final String[] IMAGE_TYPES = {"jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "heif", "tif", "tiff"};
    private static final String[] VIDEO_TYPES = {"mp4", "m4v", "mkv", "avi", "wmv", "mov", "rmvb", "rm", "flv", "vob",
            "3gp", "ts", "mpg", "mpeg", "asf", "webm"};
    private static final String[] AUDIO_TYPES = {"mp3", "wav", "wma", "m4a", "aac", "flac", "ape", "ogg", "amr", "mid"};
    private static final String[] DOC_TYPES = {"pdf", "txt", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "wps", "rtf",
            "csv", "epub"};
    private static final String[] ZIP_TYPES = {"zip", "rar", "7z", "tar", "gz", "tgz", "bz2"};
    private static final String[] BT_TYPES = {"torrent"};
    /** Pictures the feedback form accepts. */
    private static final String[] FEEDBACK_PIC_TYPES = {"jpg", "jpeg", "png", "bmp", "gif"};

    /**
     * Made on the first get(). get is synchronized, so two threads cannot each make one.
     */
    private static HSTypeResource sInstance;

    private final Set<String> mImage = new HashSet<>(Arrays.asList(IMAGE_TYPES));
    private final Set<String> mVideo = new HashSet<>(Arrays.asList(VIDEO_TYPES));
    private final Set<String> mAudio = new HashSet<>(Arrays.asList(AUDIO_TYPES));
    private final Set<String> mDoc = new HashSet<>(Arrays.asList(DOC_TYPES));
    private final Set<String> mZip = new HashSet<>(Arrays.asList(ZIP_TYPES));
    private final Set<String> mBt = new HashSet<>(Arrays.asList(BT_TYPES));
    private final Set<String> mFeedbackPic = new HashSet<>(Arrays.asList(FEEDBACK_PIC_TYPES));

    public static synchronized HSTypeResource get() {
        if (sInstance == null) {
            sInstance = new HSTypeResource();
        }
        return sInstance;
    }

    /**
     * Null gives false. Only one leading dot is removed, so "..jpg" stays ".jpg" and matches
     * nothing.
     */
    private static boolean in(Set<String> types, String extraName) {
        if (extraName == null) {
            return false;
        }
        // A fixed locale keeps case folding the same on every device. Under a Turkish default
        // locale, for instance, "TIF" would lower-case to a dotless i and miss "tif".
        String ext = extraName.trim().toLowerCase(Locale.ENGLISH);
        if (ext.startsWith(".")) {
            ext = ext.substring(1);
        }
        return types.contains(ext);
    }

    public boolean isImageFile(String extraName) {
        return in(mImage, extraName);
    }

    public boolean isVideoFile(String extraName) {
        return in(mVideo, extraName);
    }

    public boolean isAudioFile(String extraName) {
        return in(mAudio, extraName);
    }

    public boolean isDocFile(String extraName) {
        return in(mDoc, extraName);
    }

    public boolean isZipFile(String extraName) {
        return in(mZip, extraName);
    }

    public boolean isBtFile(String extraName) {
        return in(mBt, extraName);
    }

    public boolean isFeedbackPicType(String extraName) {
        return in(mFeedbackPic, extraName);
    }

    /** Extensions (".jpg", ".mp4" …) of pictures and videos, for a media-store LIKE query. */
    public String[] getPicAndVideoType() {
        // Pictures come first, then videos: 10 + 16 = 26 entries, where index 10 is ".mp4".
        String[] types = new String[IMAGE_TYPES.length + VIDEO_TYPES.length];
        for (int i = 0; i < IMAGE_TYPES.length; i++) {
            types[i] = "." + IMAGE_TYPES[i];
        }
        for (int i = 0; i < VIDEO_TYPES.length; i++) {
            types[IMAGE_TYPES.length + i] = "." + VIDEO_TYPES[i];
        }
        return types;
    }

    /** Icon resource for an extension; "folder" gives the folder icon. */
    public int getBitMap(String extraName) {
        // An exact, case-sensitive match, unlike the set checks: "Folder" falls through to the
        // unknown icon.
        if ("folder".equals(extraName)) {
            return R.mipmap.folder;
        }
        // Checked before the sets and ignoring case; this extension is in none of them.
        if ("qsv".equalsIgnoreCase(extraName)) {
            return R.mipmap.qiy;
        }
        // No extension sits in two of the sets, so the order of these checks changes no result.
        // Documents and archives have no icon of their own here and get the unknown one.
        if (isImageFile(extraName)) {
            return R.mipmap.pic;
        }
        if (isVideoFile(extraName)) {
            return R.mipmap.vid;
        }
        if (isAudioFile(extraName)) {
            return R.mipmap.mus;
        }
        if (isBtFile(extraName)) {
            return R.mipmap.bt_download;
        }
        return R.mipmap.unk;
    }
}
