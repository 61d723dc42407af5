/*
 * Lists the members sharing a baby album. creater, user_name and icon also have setters, so
 * callers can adjust an entry after parsing. creater defaults to 0, so an entry without that key
 * reads as not the creator.
 */
package com.jalvora.histor.bean.h100.babyalbum;

import java.util.List;

/**
 * get_only_sharer_member_list 的回复：宝宝相册的共享成员，creater 为 1 表示相册创建者
 */
public class ShareMember {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String user_id;
        private int creater;
        private String user_name;
        private String icon;
        private String relation;

        public String getUser_id() {
            return user_id;
        }

        public int getCreater() {
            return creater;
        }

        public void setCreater(int creater) {
            this.creater = creater;
        }

        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getRelation() {
            return relation;
        }
    }
}
