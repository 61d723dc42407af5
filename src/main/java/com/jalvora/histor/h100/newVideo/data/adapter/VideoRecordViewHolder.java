/*
 * Binds one watch-history record to a list row: the constructor looks up the four views once, and
 * bindView fills them from a VideoRecordBean. A zero total time replaces both time texts with
 * placeholders, and the name loses its extension. The thumbnail path is spliced into a full URL
 * unless it is local or inner, then loaded with a default image.
 */
package com.jalvora.histor.h100.newVideo.data.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.VideoRecordBean;
import com.jalvora.histor.h100.CachePolicy.HSLoadCachePolicy;
import com.jalvora.histor.ui.viewholder.BaseViewHolder;
import com.jalvora.histor.utils.VideoLengthUtil;
import com.jalvora.histor.utils.VideoURLUtil;
import com.socks.library.KLog;

/**
 * Class Note: 看过视频记录页面数据处理类
* */
public class VideoRecordViewHolder extends BaseViewHolder{
    TextView videoName;
    TextView watchedLength;
    TextView videoLength;
    ImageView videoThumbnail;
    /**
     * Kept so bindView can resolve string resources and pass a context to URL building and
     * thumbnail loading.
     */
    Context context ;

    public VideoRecordViewHolder(Context context, View view) {
        super(view);
        this.context = context;
        videoThumbnail = (ImageView) view.findViewById(R.id.video_record_thumbnail);
        videoName = (TextView) view.findViewById(R.id.video_record_name);
        videoLength = (TextView) view.findViewById(R.id.total_length);
        watchedLength = (TextView) view.findViewById(R.id.watched_length);
    }

    public void bindView(VideoRecordBean videoRecordBean) {
        // A null record returns before any setText, so a recycled row keeps the texts of its
        // previous binding.
        if(videoRecordBean == null) return;
        int totalTime = videoRecordBean.getTotalTime();
        String s;
        // 如果播放完成
        if(videoRecordBean.isIfWatchFinished()) {
            s = context.getString(R.string.watch_finished);
        } else {
            s = String.format(context.getString(R.string.watch_to), VideoLengthUtil.stringForTime(videoRecordBean.getPlayTime()));
        }
        // Checked after the finished/unfinished choice so that a zero total time overrides both,
        // even for a record marked finished.
        if(totalTime == 0){
            s = String.format(context.getString(R.string.unkonwn));
        }

        watchedLength.setText(s);
        videoLength.setText(VideoLengthUtil.stringForTime(videoRecordBean.getTotalTime()));

        if(totalTime == 0){
            // Overwrites the length formatted just above, so a zero total shows this placeholder
            // instead of a formatted zero.
            videoLength.setText("--:--:--");
        }

        String videoRecordBeanVideoName = videoRecordBean.getVideoName();
        if(videoRecordBeanVideoName != null) {
            // 去掉扩展名，没有扩展名时保留完整名称
            int dotIndex = videoRecordBeanVideoName.lastIndexOf(".");
            // lastIndexOf finds the final dot: "trip.2019.mp4" becomes "trip.2019", while ".mp4"
            // becomes an empty name.
            if(dotIndex >= 0) {
                videoRecordBeanVideoName = videoRecordBeanVideoName.substring(0, dotIndex);
            }
            videoName.setText(videoRecordBeanVideoName);
        }

        HSFileItem fileItem = videoRecordBean.getFileItem();
        if(fileItem != null && fileItem.getFilePath() != null) {
            KLog.i("zyqvideo", "fileItem.getFilePath() = " + fileItem.getFilePath());
            String url = fileItem.getFilePath();
            // Local and inner paths are loaded as they are; any other path is first spliced into a
            // full URL with the context.
            if(!VideoURLUtil.isLocalVideo(url) && !VideoURLUtil.isHInnerVideo(url)) {
                url = VideoURLUtil.spliceH100URL(context, url);
            }
            HSLoadCachePolicy.loadVideoThumbnail(context, fileItem, url, videoThumbnail, R.mipmap.new_vid_def);
        }
    }
}
