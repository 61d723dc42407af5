/*
 * Read-only user record with user_name, nick_name and icon as strings; any of them stays null if
 * the reply omits it.
 */
package com.jalvora.histor.bean.h100;

/**
 * look_single_user 的回复：当前用户的信息
 */
public class UserInfoBean {
    private String user_name;
    private String nick_name;
    private String icon;

    public String getUser_name() {
        return user_name;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getIcon() {
        return icon;
    }
}
