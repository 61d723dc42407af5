/*
 * Filled by FormatASS.parseFile. Because captions is a TreeMap, they iterate in ascending start
 * time, and floorEntry finds the caption at a given time.
 */
package com.jalvora.histor.ui.video.subtitle.ass;

import java.util.TreeMap;

/**
 * ass/ssa字幕解析结果：标题和按开始时间（毫秒）排序的字幕条
 */
public class TimedTextObject {
    /** [Script Info] 中的 Title，没有时为文件名 */
    public String title = "";
    /** 以开始时间为键的字幕条，同一时间开始的后一条键值加 1 */
    public TreeMap<Integer, Caption> captions = new TreeMap<>();

    /**
     * 一条字幕：开始、结束时间（毫秒），样式名和去掉样式代码后的文字
     */
    public static class Caption {
        public int start;
        public int end;
        public String style;
        public String content;

        @Override
        public String toString() {
            // For example "1000-2500:Hello".
            return start + "-" + end + ":" + content;
        }
    }
}
