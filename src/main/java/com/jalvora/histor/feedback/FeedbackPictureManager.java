/*
 * Keeps the pictures chosen for feedback in one static list. Every screen that calls getFeedList
 * works on that same list. The zip path is fixed, and deleteTempZipFile removes a leftover file.
 */
package com.jalvora.histor.feedback;

import com.jalvora.histor.feedback.bean.FeedbackPictureBean;
import com.jalvora.histor.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The pictures picked for the feedback form (at most four, shared by the picking screens and the
 * form) and the temporary zip that carries them with the log.
 */
public class FeedbackPictureManager {

    /** Where the form zips the log and the pictures before sending them. */
    public static final String FEEDBACK_ZIP_PATH = FileUtil.LOG_PATH + "feedback.zip";

    /**
     * The list itself is returned, not a copy, so a change made by one screen shows up in all of
     * them. The four-picture limit is left to the callers.
     */
    private static final List<FeedbackPictureBean> FEED_LIST = new ArrayList<>();

    public static List<FeedbackPictureBean> getFeedList() {
        return FEED_LIST;
    }

    /**
     * A failed delete is ignored; the next zip at this path still has to replace or overwrite it.
     */
    public static void deleteTempZipFile() {
        File zip = new File(FEEDBACK_ZIP_PATH);
        if (zip.exists()) {
            zip.delete();
        }
    }

    /** A screen that picks pictures tells whether it was opened for screenshot feedback. */
    public interface ActivityInfoInf {
        boolean getActivityInfo_2();
    }
}
