/*
 * The list starts empty and is filled through getList. equals and hashCode both delegate to that
 * list, so equality depends on the ids and on their order.
 */
package com.jalvora.histor.bean.h100;

import java.util.ArrayList;
import java.util.List;

/**
 * sort_custom_album 的 JSON 请求体：自定义相册按顺序排列的 id；顺序相同的两个实例相等
 */
public class AlbumSortBean {
    private List<ListBean> list = new ArrayList<>();

    public List<ListBean> getList() {
        return list;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AlbumSortBean)) {
            return false;
        }
        // List.equals compares element by element. For example, [a, b] equals [a, b] but not [b,
        // a], so a reorder makes two beans unequal.
        return list.equals(((AlbumSortBean) obj).list);
    }

    @Override
    public int hashCode() {
        return list.hashCode();
    }

    public static class ListBean {
        private String album_id;

        public void setAlbum_id(String album_id) {
            this.album_id = album_id;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof ListBean)) {
                return false;
            }
            String other = ((ListBean) obj).album_id;
            // Two ListBeans are equal when both ids are null or when the two id strings match.
            return album_id == null ? other == null : album_id.equals(other);
        }

        @Override
        public int hashCode() {
            // Kept consistent with equals: a null id hashes to 0, and equal ids give equal hashes.
            return album_id == null ? 0 : album_id.hashCode();
        }
    }
}
