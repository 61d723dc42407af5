/*
 * Write-only request body: callers wrap each id in a UserListBean, collect them in a list and pass
 * it to setUser_list. Nothing is read back.
 */
package com.jalvora.histor.bean.h100.babyalbum;

import java.util.List;

/**
 * add_share_member 的 JSON 请求体：要加入共享的用户 id
 */
public class UserList {
    private List<UserListBean> user_list;

    public void setUser_list(List<UserListBean> user_list) {
        this.user_list = user_list;
    }

    public static class UserListBean {
        private String userid;

        public void setUserid(String userid) {
            this.userid = userid;
        }
    }
}
