/*
 * Checks how subtitles are found and parsed. SubtitleLoderManager looks beside a video path for a
 * subtitle file and delivers the result to an ISubtitleRender through the main looper.
 * SubtitlesCoding reads srt into SubtitlesModel entries, and FormatASS parses ass/ssa text into a
 * TimedTextObject keyed by start millisecond. The manager is a singleton, so tearDown cancels its
 * loading after each test to keep a pending render out of the next one.
 */
package com.jalvora.histor.ui.video.subtitle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Environment;
import android.os.Looper;

import com.jalvora.histor.ui.video.subtitle.ass.FormatASS;
import com.jalvora.histor.ui.video.subtitle.ass.TimedTextObject;
import com.jalvora.histor.ui.video.subtitle.srt.SubtitlesCoding;
import com.jalvora.histor.ui.video.subtitle.srt.SubtitlesModel;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/**
 * Subtitles beside a local video are found, parsed into timed lines and handed to the renderer;
 * srt and ass/ssa timing and text rules.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SubtitleParsingTest {

    /**
     * Carries a byte-order mark, CRLF line ends, a two-line cue and a one-digit fraction. Cue 1
     * runs from 1.500 to 4.020 s; cue 2 starts at 1 h 2 min 3.4 s = 3600000 + 120000 + 3000 + 400
     * = 3723400 ms.
     */
    private static final String SRT = "\uFEFF1\r\n00:00:01,500 --> 00:00:04,020\r\nHello\r\nworld\r\n\r\n"
            + "2\r\n01:02:03,4 --> 01:02:05,000\r\nSecond\r\n";

    @After
    public void tearDown() {
        SubtitleLoderManager.getInstance().cancleSubtitleLoder();
    }

    @Test
    public void localVideoGetsItsSrtRendered() throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "Movies");
        dir.mkdirs();
        // trip.srt and trip.ass both share the video's base name; the renderer below fails on ass,
        // so srt must be chosen.
        write(new File(dir, "trip.srt"), SRT);
        write(new File(dir, "trip.ass"), "[Events]\nDialogue: 0,0:00:01.00,0:00:02.00,Default,,0,0,0,,x\n");
        // a file without a dot whose name ends in srt is no subtitle
        File clips = new File(dir, "clips");
        clips.mkdirs();
        write(new File(clips, "notes_srt"), SRT);
        // With a null renderer and nothing valid beside clip.mkv, this call must not throw; the
        // call after it issues the load that is checked.
        SubtitleLoderManager.getInstance().loadSubtitle(null, new File(clips, "clip.mkv").getAbsolutePath());
        final List<ArrayList<SubtitlesModel>> rendered = new ArrayList<>();
        SubtitleLoderManager.getInstance().loadSubtitle(new ISubtitleRender() {
            @Override
            public void renderSrtSubtitle(ArrayList<SubtitlesModel> subtitleslist) {
                rendered.add(subtitleslist);
            }

            @Override
            public void renderAssSubtitle(TimedTextObject tto) {
                throw new AssertionError("srt beside the video wins over ass");
            }
        }, new File(dir, "trip.mkv").getAbsolutePath());
        // Rendering is posted to the main looper, so the looper is advanced by
        // SUBTITLE_REFRSH_TIME; one delivery of two entries shows that the whole srt was parsed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SubtitleLoderManager.SUBTITLE_REFRSH_TIME));

        assertEquals(1, rendered.size());
        assertEquals(2, rendered.get(0).size());
    }

    @Test
    public void srtTimesAndTextAreRead() throws IOException {
        File file = File.createTempFile("sub", ".srt");
        write(file, SRT);
        SubtitlesCoding coding = new SubtitlesCoding();
        coding.readFile(file.getAbsolutePath(), StandardCharsets.UTF_8);
        List<SubtitlesModel> list = coding.getSubtitles();

        assertEquals(2, list.size());
        // node is the cue number, star and end are milliseconds, and contextC joins the cue's text
        // lines with \n, without the CR.
        assertEquals(1, list.get(0).node);
        assertEquals(1500, list.get(0).star);
        assertEquals(4020, list.get(0).end);
        assertEquals("Hello\nworld", list.get(0).contextC);
        // one fraction digit is tenths of a second
        assertEquals(3723400, list.get(1).star);
        assertEquals("Second", list.get(1).contextC);
    }

    @Test
    public void missingSrtGivesEmptyList() {
        SubtitlesCoding coding = new SubtitlesCoding();
        // A missing file leaves an empty list, not null, so callers can iterate the result without
        // a check.
        coding.readFile("/no/such/file.srt", StandardCharsets.UTF_8);
        assertNotNull(coding.getSubtitles());
        assertEquals(0, coding.getSubtitles().size());
    }

    @Test
    public void assDialoguesFollowTheFormatLine() throws IOException {
        // Columns follow the Format line and Comment lines are skipped. Brace tags are removed, \N
        // becomes a newline, and commas after the ninth column stay in the text. The line with the
        // unreadable end time is dropped, which leaves 2 captions.
        String ass = "[Script Info]\nTitle: Demo\n\n[V4+ Styles]\nFormat: Name, Fontname\nStyle: Default,Arial\n\n"
                + "[Events]\nFormat: Layer, Start, End, Style, Name, MarginL, MarginR, MarginV, Effect, Text\n"
                + "Dialogue: 0,0:00:05.25,0:00:07.00,Default,,0,0,0,,{\\i1}Hi,{\\i0} there\\Nnext\n"
                + "Comment: 0,0:00:06.00,0:00:07.00,Default,,0,0,0,,skip me\n"
                + "Dialogue: 0,0:00:05.25,0:00:06.00,Top,,0,0,0,,Same start\n"
                + "Dialogue: 0,1:00:00.00,bad,Default,,0,0,0,,Broken time\n";
        TimedTextObject tto = new FormatASS().parseFile("demo.ass",
                new ByteArrayInputStream(ass.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);

        assertEquals("Demo", tto.title);
        assertEquals(2, tto.captions.size());
        // Two fraction digits are hundredths: 0:00:05.25 gives 5 × 1000 + 250 = 5250 as the key.
        TimedTextObject.Caption first = tto.captions.get(5250);
        assertEquals(7000, first.end);
        assertEquals("Default", first.style);
        assertEquals("Hi, there\nnext", first.content);
        // a second line starting at the same time is kept under the next free key
        assertEquals("Same start", tto.captions.get(5251).content);
    }

    @Test
    public void ssaMarkedColumnsAreHonoured() throws IOException {
        // The first column is Marked, so the dialogue starts with Marked=0. The one-digit fraction
        // .5 is 500 ms, giving a start of 60 × 1000 + 500 = 60500 and an end of 62000.
        String ssa = "[Events]\nFormat: Marked, Start, End, Style, Name, MarginL, MarginR, MarginV, Effect, Text\n"
                + "Dialogue: Marked=0,0:01:00.5,0:01:02.00,Default,NTP,0000,0000,0000,,Old style\n";
        TimedTextObject tto = new FormatASS().parseFile("old.ssa",
                new ByteArrayInputStream(ssa.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);

        assertEquals(1, tto.captions.size());
        assertEquals("Old style", tto.captions.get(60500).content);
        assertEquals(62000, tto.captions.get(60500).end);
    }

    private static void write(File file, String text) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.close();
    }
}
