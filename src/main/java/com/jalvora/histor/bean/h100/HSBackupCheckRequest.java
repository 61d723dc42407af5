package com.jalvora.histor.bean.h100;

import java.util.List;

/**
 * check_backup_upload 的请求体和回复：请求中是本次要备份的文件，回复中是设备上还没有、需要上传的文件
 */
public class HSBackupCheckRequest {
    /**
     * The same list field carries the candidates in a request and the files still needed in the
     * reply; it is null until setList is called or a reply fills it.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * Only fileName and stime are readable. ctime and mtime are write-only, so they are sent in
     * the request but cannot be read back through this class.
     */
    public static class ListBean {
        private String fileName;
        /**
         * Three separate long timestamps; none is derived from another here, and each is 0 when
         * unset.
         */
        private long stime;
        private long ctime;
        private long mtime;

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public long getStime() {
            return stime;
        }

        public void setStime(long stime) {
            this.stime = stime;
        }

        public void setCtime(long ctime) {
            this.ctime = ctime;
        }

        public void setMtime(long mtime) {
            this.mtime = mtime;
        }
    }
}
