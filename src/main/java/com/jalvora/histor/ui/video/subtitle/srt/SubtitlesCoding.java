/*
 * readFile walks the file once as a small state machine: a time line opens a caption, the lines
 * after it become its text, and a blank line or the next time line stores it through addCaption. A
 * line outside any caption is read as the number of the next one. Each call builds a new list, and
 * getSubtitles returns that same list, not a copy.
 */
package com.jalvora.histor.ui.video.subtitle.srt;

import com.socks.library.KLog;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * srt字幕解析：每段为序号行、"00:00:01,000 --> 00:00:04,000" 时间行和若干文字行，段与段之间以空行分隔
 */
public class SubtitlesCoding {
    /**
     * The pattern is matched with find(), so extra text around the times is allowed; a comma or a
     * dot may separate the 1 to 3 millisecond digits.
     */
    private static final Pattern TIME_LINE = Pattern.compile(
            "(\\d+):(\\d{1,2}):(\\d{1,2})[,.](\\d{1,3})\\s*-->\\s*(\\d+):(\\d{1,2}):(\\d{1,2})[,.](\\d{1,3})");

    private ArrayList<SubtitlesModel> subtitles = new ArrayList<>();

    /**
     * 读取并解析字幕文件，结果由 {@link #getSubtitles()} 取得；读取失败时结果为空列表
     */
    public void readFile(String filePath, Charset charset) {
        // A new list on each call drops any earlier result; a file that cannot be opened leaves
        // the list empty, while captions stored before a later read error stay in it.
        subtitles = new ArrayList<>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(filePath), charset));
            SubtitlesModel current = null;
            StringBuilder text = new StringBuilder();
            int node = 0;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.replace("\uFEFF", "").trim();
                Matcher m = TIME_LINE.matcher(line);
                // A time line also closes an open caption, so blocks with no blank line between
                // them are still split.
                if (m.find()) {
                    addCaption(current, text);
                    current = new SubtitlesModel();
                    current.node = node;
                    current.star = toMillis(m, 1);
                    current.end = toMillis(m, 5);
                    text = new StringBuilder();
                } else if (line.isEmpty()) {
                    addCaption(current, text);
                    current = null;
                    text = new StringBuilder();
                } else if (current == null) {
                    // 序号行，属于下一段
                    try {
                        node = Integer.parseInt(line);
                    } catch (NumberFormatException e) {
                        // A non-numeric line outside a caption counts one up from the last number.
                        node++;
                    }
                } else {
                    if (text.length() > 0) {
                        text.append("\n");
                    }
                    text.append(line);
                }
            }
            // Stores the last caption when the file does not end with a blank line.
            addCaption(current, text);
        } catch (IOException e) {
            KLog.e("SubtitlesCoding", "read srt failed: " + e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Blank lines outside a caption arrive here with null and add nothing.
     */
    private void addCaption(SubtitlesModel model, StringBuilder text) {
        if (model == null) {
            return;
        }
        model.contextC = text.toString();
        subtitles.add(model);
    }

    private static int toMillis(Matcher m, int group) {
        String ms = m.group(group + 3);
        // "5" after the comma means 500 ms, "05" 50 ms
        while (ms.length() < 3) {
            ms = ms + "0";
        }
        // "00:01:02,5" gives 0 + 60000 + 2000 + 500 = 62500 ms; group is 1 for the start time and
        // 5 for the end time.
        return Integer.parseInt(m.group(group)) * 3600000 + Integer.parseInt(m.group(group + 1)) * 60000
                + Integer.parseInt(m.group(group + 2)) * 1000 + Integer.parseInt(ms);
    }

    public ArrayList<SubtitlesModel> getSubtitles() {
        return subtitles;
    }
}
