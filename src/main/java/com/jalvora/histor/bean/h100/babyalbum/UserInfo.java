/*
 * Candidate users for sharing an album. selected is the only field with a setter and starts false,
 * so it tracks a local choice separately from share, which comes from the reply.
 */
package com.jalvora.histor.bean.h100.babyalbum;

import java.util.List;

/**
 * get_share_member_list 的回复：可以共享宝宝相册的用户，share 为 1 表示已共享
 */
public class UserInfo {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private boolean selected;
        private String user_id;
        private int share;
        private String user_name;
        private String icon;

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public String getUser_id() {
            return user_id;
        }

        public int getShare() {
            return share;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getIcon() {
            return icon;
        }
    }
}
