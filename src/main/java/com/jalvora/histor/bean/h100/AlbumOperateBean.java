/*
 * Request body whose path_list starts empty and is filled by adding PathListBean items through
 * getPath_list; each item holds one path.
 */
package com.jalvora.histor.bean.h100;

import java.util.ArrayList;
import java.util.List;

/**
 * insert_into_album / remove_from_album 等请求的 JSON 请求体：要加入或移出相册的文件路径
 */
public class AlbumOperateBean {
    private List<PathListBean> path_list = new ArrayList<>();

    public List<PathListBean> getPath_list() {
        return path_list;
    }

    public static class PathListBean {
        private String path;

        public void setPath(String path) {
            this.path = path;
        }
    }
}
