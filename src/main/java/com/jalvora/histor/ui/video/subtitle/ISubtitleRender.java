package com.jalvora.histor.ui.video.subtitle;

import com.jalvora.histor.ui.video.subtitle.ass.TimedTextObject;
import com.jalvora.histor.ui.video.subtitle.srt.SubtitlesModel;

import java.util.ArrayList;

/**
 * 字幕绘制接口
 */

public interface ISubtitleRender {
    /**
     * srt字幕绘制
     * @param subtitleslist  subtitleslist
     */
    void renderSrtSubtitle(ArrayList<SubtitlesModel> subtitleslist);

    /**
     * ass/ssa字幕绘制
     * @param tto tto
     */
    void renderAssSubtitle(TimedTextObject tto);
}
