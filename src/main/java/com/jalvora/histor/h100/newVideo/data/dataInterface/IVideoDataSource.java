/*
 * Extends DataSource with a name-to-integer header map, a list of loaded files, and a
 * getter/setter pair for the file-type filter that selects videos or pictures.
 */
package com.jalvora.histor.h100.newVideo.data.dataInterface;

import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.filesmodel.HSFileManager;

import java.util.List;
import java.util.Map;

/**
 * Class Note: 数据源和dataSource的接口
* */

public interface IVideoDataSource extends DataSource {
    Map<String ,Integer> getNameHeaderList();
    List<HSFileItem> getHloadedVideo();
    /**
     * 设置视频类型过滤器
    * */
    void setVideoFileTypeFilter(HSFileManager.FileTypeFilter videoFileTypeFilter);

    /**
     * 获取视频类型过滤器
    * */
    HSFileManager.FileTypeFilter getVideoFileTypeFilter();

}
