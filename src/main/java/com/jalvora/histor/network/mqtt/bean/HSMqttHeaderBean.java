/*
 * Header of an mqtt message envelope that names the source and message id and gives a packet's
 * position within a split message. packId counts from FIRST_PACKID and lastId holds the id of the
 * final packet. fin carries FIN_Y or FIN_N. The four timing fields are transient, so serializers
 * that honour that modifier leave them out and they stay in memory only.
 */
package com.jalvora.histor.network.mqtt.bean;

public class HSMqttHeaderBean {
    private String source;
    private String msgId;
    private int packId;
    private int lastId;//分包结束的id,默认为0
    public static final String FIN_Y = "y";
    public static final String FIN_N = "n";
    public static final int FIRST_PACKID = 1;
    /**
     * Meant to hold FIN_Y or FIN_N; it is null until set.
     */
    private String fin;
    /**
     * Transient timing values, never part of the serialized header; each is zero until its setter
     * is called.
     */
    private transient long mqRecv;
    private transient long sendWeb;
    private transient long recvWeb;
    private transient long mqSend;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public int getPackId() {
        return packId;
    }

    public void setPackId(int packId) {
        this.packId = packId;
    }

    public int getLastId() {
        return lastId;
    }

    public void setLastId(int lastId) {
        this.lastId = lastId;
    }

    public String getFin() {
        return fin;
    }

    public void setFin(String fin) {
        this.fin = fin;
    }

    public long getMqRecv() {
        return mqRecv;
    }

    public void setMqRecv(long mqRecv) {
        this.mqRecv = mqRecv;
    }

    public long getSendWeb() {
        return sendWeb;
    }

    public void setSendWeb(long sendWeb) {
        this.sendWeb = sendWeb;
    }

    public long getRecvWeb() {
        return recvWeb;
    }

    public void setRecvWeb(long recvWeb) {
        this.recvWeb = recvWeb;
    }

    public long getMqSend() {
        return mqSend;
    }

    public void setMqSend(long mqSend) {
        this.mqSend = mqSend;
    }
}
