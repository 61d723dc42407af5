/*
 * Models the task list returned by aria2's tell methods and also serves as the row model of the
 * list UI. Gson fills the aria2 fields; header, headerItems, operationFlag, expanded, selected and
 * loading never come from the reply and are set through setters by whatever code builds the list.
 * Each task carries its files, each file its URIs, and a torrent task a bittorrent block whose
 * info holds the torrent name.
 */
package com.jalvora.histor.bt.task_manager;

import java.util.List;

/**
 * aria2.tellActive / tellStopped / tellWaiting 的回复：离线下载任务列表。aria2 的数值字段都是字符串。
 */
public class BTTaskBean {
    private List<ResultBean> result;

    /**
     * Null when the reply had no result member; an empty JSON array gives an empty list.
     */
    public List<ResultBean> getResult() {
        return result;
    }

    /**
     * 一个下载任务；列表中的分组头也用它表示（header 为 true，headerItems 为组内任务数，operationFlag
     * 为组头按钮的状态：1 全部暂停，2 全部开始）
     */
    public static class ResultBean {
        /**
         * gid is the handle that BTManageBean requests pass in their params to act on this task.
         */
        private String gid;
        private String status;
        /**
         * Byte counts as decimal strings; they must be parsed before any progress arithmetic, e.g.
         * completedLength 512 of totalLength 2048 gives 25 percent.
         */
        private String totalLength;
        private String completedLength;
        private String downloadSpeed;
        private String errorCode;
        private String infoHash;
        private String dir;
        private List<FilesBean> files;
        private BittorrentBean bittorrent;

        /**
         * Row-only state, absent from the aria2 reply; on a plain task row header stays false and
         * headerItems and operationFlag stay 0.
         */
        private boolean header;
        private int headerItems;
        private int operationFlag;
        // 分组默认展开
        private boolean expanded = true;
        private boolean selected;
        private boolean loading;

        public String getGid() {
            return gid;
        }

        public String getStatus() {
            return status;
        }

        /**
         * The only reply field that can be changed after parsing.
         */
        public void setStatus(String status) {
            this.status = status;
        }

        public String getTotalLength() {
            return totalLength;
        }

        public String getCompletedLength() {
            return completedLength;
        }

        public String getDownloadSpeed() {
            return downloadSpeed;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public String getInfoHash() {
            return infoHash;
        }

        public String getDir() {
            return dir;
        }

        public List<FilesBean> getFiles() {
            return files;
        }

        /**
         * Null for a task whose reply has no bittorrent member, so check it, and getInfo(), before
         * reading the name.
         */
        public BittorrentBean getBittorrent() {
            return bittorrent;
        }

        public boolean isHeader() {
            return header;
        }

        public void setHeader(boolean header) {
            this.header = header;
        }

        public int getHeaderItems() {
            return headerItems;
        }

        public void setHeaderItems(int headerItems) {
            this.headerItems = headerItems;
        }

        public int getOperationFlag() {
            return operationFlag;
        }

        public void setOperationFlag(int operationFlag) {
            this.operationFlag = operationFlag;
        }

        public boolean isExpanded() {
            return expanded;
        }

        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public boolean isLoading() {
            return loading;
        }

        public void setLoading(boolean loading) {
            this.loading = loading;
        }

        public static class FilesBean {
            private String path;
            /**
             * length and completedLength are byte counts as strings, like the task-level ones.
             */
            private String length;
            private String completedLength;
            private List<UrisBean> uris;

            public String getPath() {
                return path;
            }

            public String getLength() {
                return length;
            }

            public String getCompletedLength() {
                return completedLength;
            }

            public List<UrisBean> getUris() {
                return uris;
            }
        }

        public static class UrisBean {
            private String uri;
            private String status;

            public String getUri() {
                return uri;
            }

            public String getStatus() {
                return status;
            }
        }

        public static class BittorrentBean {
            private InfoBean info;

            public InfoBean getInfo() {
                return info;
            }

            public static class InfoBean {
                private String name;

                public String getName() {
                    return name;
                }
            }
        }
    }
}
