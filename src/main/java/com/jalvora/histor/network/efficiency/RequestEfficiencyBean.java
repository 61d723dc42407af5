/*
 * Holds the timings and outcome of one request and renders them as a single tab-separated log
 * line. Callers fill it through setters; EfficiencyManager.writeToFile turns the raw start and end
 * timestamps into formatted strings and then appends toString() to its log file. The order of
 * fields in toString matches the column names in EfficiencyManager.TXT_HEADER, so the two have to
 * change together.
 */
package com.jalvora.histor.network.efficiency;

import java.io.Serializable;

public class RequestEfficiencyBean implements Serializable {

    private String api;
    private String action;//方法名

    /**
     * Raw timestamps as long values; only their formatted copies appear in the log line.
     */
    private long startTime;
    private long endTime;
    /**
     * Filled by EfficiencyManager.writeToFile from startTime and endTime just before the line is
     * written; null until then.
     */
    private String startFormatTime;
    private String endFormatTime;
    /**
     * Written as-is into the column the header calls duration(ms).
     */
    private long duration;//持续的时间

    private String mqSendTime;//mq发送请求的时间
    private String mqRecvTime;//mq接收到请求的时间
    private String sendWebTime;//appweb发送请求的时间
    private String recvWebTime;//appweb接收到请求的时间

    /**
     * Written into the header's MQTT and fullRecord columns.
     */
    private boolean isMqtt;
    private boolean isDetail;

    private String connectMode;//连接方式
    private String connectType;//连接类型

    /**
     * Written into the column the header names result.
     */
    private String exception;//发生的异常

    /**
     * These fill the header's MQTTSendTime and MQTTReceiveTime columns, between the start and end
     * times.
     */
    private String publishTime;//从mqtt发数据开始的时间
    private String recvTime;//mqtt开始接收数据

    private String errorCode;//错误码
    /**
     * Last column, under HTTPhttpDataSize.
     */
    private int msgSize;
    @Override
    public String toString() {
        return  connectMode+ "" +
                "\t" +connectType +
                "\t" +isMqtt +
                "\t" +isDetail +
                "\t" +api +
                "\t" +action +
                "\t" +startFormatTime+
                "\t" +publishTime +
                "\t" +recvTime +
                "\t" +endFormatTime +
                "\t" +duration+
                "\t" +exception +
                "\t" +errorCode+
                "\t" +mqRecvTime +
                "\t" +sendWebTime +
                "\t" +recvWebTime +
                "\t" +mqSendTime+
                "\t" +msgSize+
                "\t";
    }

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * Millisecond-style long read by EfficiencyManager to build startFormatTime; it does not
     * itself appear in toString.
     */
    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getStartFormatTime() {
        return startFormatTime;
    }

    /**
     * Normally set by EfficiencyManager right before writing, replacing any earlier value.
     */
    public void setStartFormatTime(String startFormatTime) {
        this.startFormatTime = startFormatTime;
    }

    public String getEndFormatTime() {
        return endFormatTime;
    }

    public void setEndFormatTime(String endFormatTime) {
        this.endFormatTime = endFormatTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isMqtt() {
        return isMqtt;
    }

    /**
     * Drives the MQTT column of the log line.
     */
    public void setMqtt(boolean mqtt) {
        isMqtt = mqtt;
    }

    public String getException() {
        return exception;
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    public boolean isDetail() {
        return isDetail;
    }

    /**
     * Drives the fullRecord column of the log line.
     */
    public void setDetail(boolean detail) {
        isDetail = detail;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public String getRecvTime() {
        return recvTime;
    }

    public void setRecvTime(String recvTime) {
        this.recvTime = recvTime;
    }

    public String getMqRecvTime() {
        return mqRecvTime;
    }

    public void setMqRecvTime(String mqRecvTime) {
        this.mqRecvTime = mqRecvTime;
    }

    public String getMqSendTime() {
        return mqSendTime;
    }

    public void setMqSendTime(String mqSendTime) {
        this.mqSendTime = mqSendTime;
    }

    public String getSendWebTime() {
        return sendWebTime;
    }

    public void setSendWebTime(String sendWebTime) {
        this.sendWebTime = sendWebTime;
    }

    public String getRecvWebTime() {
        return recvWebTime;
    }

    public void setRecvWebTime(String recvWebTime) {
        this.recvWebTime = recvWebTime;
    }

    public int getMsgSize() {
        return msgSize;
    }

    /**
     * An int, so the size column holds values up to Integer.MAX_VALUE.
     */
    public void setMsgSize(int msgSize) {
        this.msgSize = msgSize;
    }

    public String getConnectMode() {
        return connectMode;
    }

    public void setConnectMode(String connectMode) {
        this.connectMode = connectMode;
    }

    public String getConnectType() {
        return connectType;
    }

    public void setConnectType(String connectType) {
        this.connectType = connectType;
    }

    public String getErrorCode() {
        return errorCode;
    }

    /**
     * Stored as a string and printed unchanged in the errorCode column.
     */
    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
