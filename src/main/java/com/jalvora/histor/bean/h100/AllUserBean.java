/*
 * Read-only reply listing every device user. Each entry carries names, an icon, used space as a
 * string, a creation time, a user id and a permission object of type GuestPermissionBean.PermBean.
 */
package com.jalvora.histor.bean.h100;

import java.util.List;

/**
 * look_all_user 的回复：设备上的全部用户
 */
public class AllUserBean {
    private List<UserListBean> user_list;

    public List<UserListBean> getUser_list() {
        return user_list;
    }

    /**
     * permit 为该用户的外网访问权限（external_disk）
     */
    public static class UserListBean {
        private String nick_name;
        private String user_name;
        private String icon;
        /**
         * A String, and the only user field with a setter, so callers may overwrite it after
         * parsing.
         */
        private String used_space;
        private long create_time;
        /**
         * Null when the reply carries no permit, so callers must check before reading it.
         */
        private GuestPermissionBean.PermBean permit;
        private int user_id;

        public String getNick_name() {
            return nick_name;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getIcon() {
            return icon;
        }

        public String getUsed_space() {
            return used_space;
        }

        public void setUsed_space(String used_space) {
            this.used_space = used_space;
        }

        public long getCreate_time() {
            return create_time;
        }

        public GuestPermissionBean.PermBean getPermit() {
            return permit;
        }

        public int getUser_id() {
            return user_id;
        }
    }
}
