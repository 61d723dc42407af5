/*
 * Holds the device's recent activity log and turns live event messages into the same entry shape.
 * Entries from the log reply land in logList. The RecentNewsBean(LatestNewsMessage) constructor
 * copies a pushed message's values field by field, so both sources can appear in one list.
 */
package com.jalvora.histor.bean.h100;

import com.jalvora.histor.h100.event.LatestNewsMessage;

import java.util.List;

/**
 * get_user_log 的回复：设备最近的动态日志
 */
public class RecentNewsListBean {
    /**
     * Has no initializer, so it is null when the reply has no logList.
     */
    private List<RecentNewsBean> logList;

    public List<RecentNewsBean> getLogList() {
        return logList;
    }

    @Override
    public String toString() {
        return "RecentNewsListBean{" +
                "logList=" + logList +
                '}';
    }

    /**
     * 一条日志；logTime 为数字形式的时间字符串，attrName 为日志涉及的对象名（如插入的外接设备路径）
     */
    public static class RecentNewsBean {
        private int logCode;
        private String logClient;
        private String logLevel;
        private String logMsg;
        /**
         * logTime is a string holding digits. Compare entries only after parsing it, because
         * string order differs for unequal lengths; for example, "9" sorts after "10".
         */
        private String logTime;
        private String logUser;
        private String attrName;

        /**
         * Must be declared explicitly: once the message constructor exists, Java no longer
         * supplies a no-arg one.
         */
        public RecentNewsBean() {
        }

        /**
         * brief becomes logMsg, and the other values keep their meaning. message must not be null,
         * or the first getter call throws NullPointerException.
         */
        public RecentNewsBean(LatestNewsMessage message) {
            this.logCode = message.getCode();
            this.logClient = message.getClient();
            this.logLevel = message.getLevel();
            this.logMsg = message.getBrief();
            this.logTime = message.getTime();
            this.logUser = message.getUser();
            this.attrName = message.getAttrName();
        }

        public int getLogCode() {
            return logCode;
        }

        public void setLogCode(int logCode) {
            this.logCode = logCode;
        }

        public String getLogClient() {
            return logClient;
        }

        public void setLogClient(String logClient) {
            this.logClient = logClient;
        }

        public void setLogLevel(String logLevel) {
            this.logLevel = logLevel;
        }

        public String getLogMsg() {
            return logMsg;
        }

        public void setLogMsg(String logMsg) {
            this.logMsg = logMsg;
        }

        public String getLogTime() {
            return logTime;
        }

        public void setLogTime(String logTime) {
            this.logTime = logTime;
        }

        public String getLogUser() {
            return logUser;
        }

        public void setLogUser(String logUser) {
            this.logUser = logUser;
        }

        public String getAttrName() {
            return attrName;
        }

        @Override
        public String toString() {
            return "RecentNewsBean{" +
                    "logCode=" + logCode +
                    ", logClient='" + logClient + '\'' +
                    ", logLevel='" + logLevel + '\'' +
                    ", logMsg='" + logMsg + '\'' +
                    ", logTime='" + logTime + '\'' +
                    ", logUser='" + logUser + '\'' +
                    ", attrName='" + attrName + '\'' +
                    '}';
        }
    }
}
