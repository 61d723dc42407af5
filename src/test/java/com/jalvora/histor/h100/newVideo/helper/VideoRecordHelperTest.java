/*
 * Checks that VideoRecordHelper keeps the recently played list in the "video_record" settings. The
 * tests cover writing and reading back in order, deleting by the path part of a link regardless of
 * the token, emptying through a direct clear or deleteAll, and reading back an unparsable stored
 * value.
 */
package com.jalvora.histor.h100.newVideo.helper;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.jalvora.histor.bean.VideoRecordBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The recently played list kept in the "video_record" settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class VideoRecordHelperTest {

    private Context context;

    @Before
    public void setUp() {
        // The application context gives each test access to the same settings file that the helper
        // reads and writes.
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void recordsSurviveAndKeepTheirOrder() {
        List<VideoRecordBean> list = new ArrayList<>();
        // The two links differ only in the path parameter; play times 1200 and 0 tell the records
        // apart when read back.
        list.add(record("http://gw/rest/1.0/file?access_token=a&action=download&path=%2Fdrives%2Fa.mp4", 1200));
        list.add(record("http://gw/rest/1.0/file?access_token=a&action=download&path=%2Fdrives%2Fb.mp4", 0));
        VideoRecordHelper.insertAll(context, list);

        List<VideoRecordBean> read = VideoRecordHelper.obtainAll(context);
        assertEquals(2, read.size());
        // Order is preserved: the first record written is the first record read.
        assertEquals(list.get(0).getPath(), read.get(0).getPath());
        assertEquals(1200, read.get(0).getPlayTime());
        // callers add to the list they get
        read.add(new VideoRecordBean());
    }

    @Test
    public void deletingOnePathKeepsTheOthersWhateverTheToken() {
        List<VideoRecordBean> list = new ArrayList<>();
        // Both links carry the token "old"; deletion is given only the encoded path, so matching
        // has to ignore the rest of the link.
        list.add(record("http://gw/rest/1.0/file?access_token=old&action=download&path=%2Fdrives%2Fa.mp4", 5));
        list.add(record("http://gw/rest/1.0/file?access_token=old&action=download&path=%2Fdrives%2Fb.mp4", 6));
        VideoRecordHelper.insertAll(context, list);

        // Removes the record for a.mp4 only.
        VideoRecordHelper.deleteSpecificPathVideoRecord(context, "%2Fdrives%2Fa.mp4");

        List<VideoRecordBean> read = VideoRecordHelper.obtainAll(context);
        assertEquals(1, read.size());
        // The survivor is the b.mp4 record, with play time 6.
        assertEquals(6, read.get(0).getPlayTime());
    }

    @Test
    public void clearingTheSettingsFileOrDeleteAllEmptiesTheList() {
        List<VideoRecordBean> list = new ArrayList<>();
        list.add(record("http://gw/x&path=%2Fa.mp4", 1));
        VideoRecordHelper.insertAll(context, list);
        // what the welcome screen does after an upgrade
        context.getSharedPreferences("video_record", Context.MODE_PRIVATE).edit().clear().commit();
        assertEquals(0, VideoRecordHelper.obtainAll(context).size());

        VideoRecordHelper.insertAll(context, list);
        // deleteAll must empty the list just as clearing the file does.
        VideoRecordHelper.deleteAll(context);
        assertEquals(0, VideoRecordHelper.obtainAll(context).size());
    }

    @Test
    public void unreadableSettingGivesAnEmptyList() {
        // Stores text under "records" that cannot be parsed as a list; obtainAll must return an
        // empty list instead of throwing.
        context.getSharedPreferences("video_record", Context.MODE_PRIVATE).edit().putString("records", "{not a list").commit();
        assertEquals(0, VideoRecordHelper.obtainAll(context).size());
    }

    private static VideoRecordBean record(String path, int playTime) {
        VideoRecordBean bean = new VideoRecordBean();
        bean.setPath(path);
        bean.setPlayTime(playTime);
        // The modify time is set, but none of the tests here checks it.
        bean.setModifyTime(System.currentTimeMillis());
        return bean;
    }
}
