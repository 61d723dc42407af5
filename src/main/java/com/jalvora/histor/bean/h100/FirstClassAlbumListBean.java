/*
 * Reply model for the album list. Each album has a type, a name, a count as a string, an id and a
 * list of cover picture URLs. BabyFirstClassAlbumListBean reuses this shape unchanged for its own
 * reply.
 */
package com.jalvora.histor.bean.h100;

import java.util.ArrayList;
import java.util.List;

/**
 * get_all_album_list 的回复：全部一级相册（type 为 custom 的是自定义相册），每个相册带几张封面图
 */
public class FirstClassAlbumListBean {
    private List<AllAlbumListBean> all_album_list;

    public List<AllAlbumListBean> getAll_album_list() {
        return all_album_list;
    }

    public static class AllAlbumListBean {
        private String type;
        private String name;
        /**
         * Held as a String, so callers must parse it before doing arithmetic, and it is null when
         * absent.
         */
        private String count;
        /**
         * Starts as an empty list, so an album built in code has no covers rather than a null
         * list.
         */
        private List<PicUrlListBean> pic_url_list = new ArrayList<>();
        private String album_id;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCount() {
            return count;
        }

        public void setCount(String count) {
            this.count = count;
        }

        public List<PicUrlListBean> getPic_url_list() {
            return pic_url_list;
        }

        public String getAlbum_id() {
            return album_id;
        }

        public void setAlbum_id(String album_id) {
            this.album_id = album_id;
        }

        /**
         * One cover image reference; pic_url has a getter but no setter.
         */
        public static class PicUrlListBean {
            private String pic_url;

            public String getPic_url() {
                return pic_url;
            }
        }
    }
}
