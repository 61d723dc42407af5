/*
 * Reads the stream line by line and keeps track of the current [section]. A Format line in
 * [Events] remaps the column indexes, and each later Dialogue line is split on those indexes into
 * a Caption. Lines with bad times or too few columns are skipped. The reader, and with it the
 * stream, is closed even when reading throws.
 */
package com.jalvora.histor.ui.video.subtitle.ass;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/**
 * ass/ssa字幕解析：读取 [Events] 段的 Format 行定出各列位置，再把每条 Dialogue 转成一条字幕。
 * 时间格式为 h:mm:ss.cc（百分之一秒），文字中的 {\...} 样式代码去掉，\N、\n 换行，\h 为空格。
 */
public class FormatASS {

    public TimedTextObject parseFile(String fileName, InputStream is, Charset charset) throws IOException {
        TimedTextObject tto = new TimedTextObject();
        tto.title = fileName;
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, charset));
        try {
            String section = "";
            // Default column order of an ass Events Format line
            int startCol = 1;
            int endCol = 2;
            int styleCol = 3;
            int textCol = 9;
            String line;
            while ((line = reader.readLine()) != null) {
                // Removing the byte order mark lets a first line such as [Script Info] still start
                // with "[".
                line = line.replace("\uFEFF", "").trim();
                if (line.startsWith("[")) {
                    // Section names are lowercased, so [Events] and [EVENTS] both match.
                    section = line.toLowerCase();
                    continue;
                }
                if (section.equals("[script info]") && line.startsWith("Title:")) {
                    tto.title = line.substring("Title:".length()).trim();
                } else if (section.equals("[events]")) {
                    if (line.startsWith("Format:")) {
                        String[] cols = line.substring("Format:".length()).split(",");
                        // Indexes count from 0 after "Format:", so "Layer, Start, End, Style,
                        // Name, MarginL, MarginR, MarginV, Effect, Text" gives the defaults 1, 2,
                        // 3 and 9. If a name is missing from the Format line, its earlier index is
                        // kept.
                        for (int i = 0; i < cols.length; i++) {
                            String col = cols[i].trim().toLowerCase();
                            if (col.equals("start")) {
                                startCol = i;
                            } else if (col.equals("end")) {
                                endCol = i;
                            } else if (col.equals("style")) {
                                styleCol = i;
                            } else if (col.equals("text")) {
                                textCol = i;
                            }
                        }
                    } else if (line.startsWith("Dialogue:")) {
                        // The text is the last column and may itself hold commas
                        String[] values = line.substring("Dialogue:".length()).split(",", textCol + 1);
                        // With textCol 9, a Dialogue line splits into at most 10 values, the last
                        // holding "Hi, there" whole; a line with fewer fields is skipped.
                        if (values.length <= textCol) {
                            continue;
                        }
                        TimedTextObject.Caption caption = new TimedTextObject.Caption();
                        try {
                            caption.start = parseTime(values[startCol].trim());
                            caption.end = parseTime(values[endCol].trim());
                        } catch (NumberFormatException e) {
                            continue;
                        }
                        caption.style = values[styleCol].trim();
                        caption.content = cleanText(values[textCol]);
                        // Two captions that start at 5000 ms get the keys 5000 and 5001, so
                        // neither is overwritten and their file order is kept.
                        int key = caption.start;
                        while (tto.captions.containsKey(key)) {
                            key++;
                        }
                        tto.captions.put(key, caption);
                    }
                }
            }
        } finally {
            reader.close();
        }
        return tto;
    }

    /**
     * h:mm:ss.cc 转毫秒
     */
    private static int parseTime(String value) {
        // "0:01:02.5" gives 0 h, 1 min, 2 s and the fraction "5", padded to "500", so 62500 ms;
        // digits after the third are dropped.
        String[] hms = value.split(":");
        // Anything other than three colon parts throws, and parseFile catches that to skip the
        // line.
        if (hms.length != 3) {
            throw new NumberFormatException(value);
        }
        String[] sec = hms[2].split("\\.");
        int millis = 0;
        if (sec.length > 1) {
            String frac = (sec[1] + "000").substring(0, 3);
            millis = Integer.parseInt(frac);
        }
        return Integer.parseInt(hms[0].trim()) * 3600000 + Integer.parseInt(hms[1]) * 60000
                + Integer.parseInt(sec[0]) * 1000 + millis;
    }

    private static String cleanText(String text) {
        // Style blocks are removed first, so "{\b1}Hi\Nthere" becomes "Hi" and "there" on two
        // lines.
        return text.replaceAll("\\{[^}]*\\}", "")
                .replace("\\N", "\n")
                .replace("\\n", "\n")
                .replace("\\h", " ")
                .trim();
    }
}
