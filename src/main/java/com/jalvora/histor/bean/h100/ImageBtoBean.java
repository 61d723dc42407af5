/*
 * Both classes implement Serializable, so the nested list is written along with its owner. b has
 * no initializer and stays null when the file belongs to no album.
 */
package com.jalvora.histor.bean.h100;

import java.io.Serializable;
import java.util.List;

/**
 * 分类列表中一个文件所属的相册（字段 b）
 */
public class ImageBtoBean implements Serializable {
    private List<AlbumIdListBean> b;

    public List<AlbumIdListBean> getB() {
        return b;
    }

    public static class AlbumIdListBean implements Serializable {
        private String albumId;

        public String getAlbumId() {
            return albumId;
        }
    }
}
