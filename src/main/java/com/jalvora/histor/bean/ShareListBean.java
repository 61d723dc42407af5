/*
 * Read-only reply: a list of shared folders, each naming the owner's user name, nickname and
 * folder path. The list is null when absent.
 */
package com.jalvora.histor.bean;

import java.util.List;

/**
 * get_sharelist 的回复：用户共享出来的文件夹列表
 */
public class ShareListBean {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String user_name;
        private String nickname;
        private String path;

        public String getUser_name() {
            return user_name;
        }

        public String getNickname() {
            return nickname;
        }

        public String getPath() {
            return path;
        }
    }
}
