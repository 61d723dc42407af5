/*
 * Reply model listing second-level albums. count arrives as a string and must be parsed before
 * comparing; for example, "12" becomes 12. A null or non-numeric value makes Integer.parseInt
 * throw NumberFormatException.
 */
package com.jalvora.histor.bean.h100;

import java.util.List;

/**
 * get_second_stage_album_list 的回复：某一类相册（type）下的二级相册
 */
public class SecondClassAlbumListBean {
    private List<SecondStageAlbumList> second_stage_album_list;

    public List<SecondStageAlbumList> getSecond_stage_album_list() {
        return second_stage_album_list;
    }

    /**
     * 一个二级相册；count 为相册中的文件数（字符串），pic_url 为封面图片在设备上的路径
     */
    public static class SecondStageAlbumList {
        private String album_id;
        private String name;
        private String count;
        private String pic_url;

        public String getAlbum_id() {
            return album_id;
        }

        public String getName() {
            return name;
        }

        public String getCount() {
            return count;
        }

        public String getPic_url() {
            return pic_url;
        }
    }
}
