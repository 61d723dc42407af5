package com.jalvora.histor.ui.video.subtitle.srt;

/**
 * srt字幕的一条：序号、开始和结束时间（毫秒）以及显示的文字（多行以换行符连接）
 */
public class SubtitlesModel {
    /** 序号 */
    public int node;
    /** 开始时间，毫秒 */
    public int star;
    /** 结束时间，毫秒 */
    public int end;
    /** 字幕内容 */
    public String contextC;
}
