/*
 * Holds per-message reassembly state for socket data: a msgId, a pending ScheduledFuture, the
 * header, a writePackId counter and a TreeMap of buffered packets keyed by packet id. Because a
 * TreeMap keeps its keys sorted, packets that arrive out of order, such as 3, 1 then 2, are
 * iterated as 1, 2, 3. Every field is null or zero until set.
 */
package com.jalvora.histor.network.mqtt.bean;

import java.util.TreeMap;
import java.util.concurrent.ScheduledFuture;

public class HSSocketBufferBean {
    private String msgId;
    /**
     * Null until set; keeping the handle lets the owner cancel or query the scheduled task for
     * this message.
     */
    private ScheduledFuture<?> scheduledFuture;
    private HSMqttHeaderBean mqttHeaderBean;
    private int writePackId;
    /**
     * Null until setBufferMap is called; the getter returns this same map, so all callers share
     * and change one instance.
     */
    private TreeMap<Integer, BufferBean> bufferMap;

    public int getWritePackId() {
        return writePackId;
    }

    public void setWritePackId(int writePackId) {
        this.writePackId = writePackId;
    }

    public HSMqttHeaderBean getMqttHeaderBean() {
        return mqttHeaderBean;
    }

    public void setMqttHeaderBean(HSMqttHeaderBean mqttHeaderBean) {
        this.mqttHeaderBean = mqttHeaderBean;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public ScheduledFuture<?> getScheduledFuture() {
        return scheduledFuture;
    }

    public void setScheduledFuture(ScheduledFuture<?> scheduledFuture) {
        this.scheduledFuture = scheduledFuture;
    }


    public TreeMap<Integer, BufferBean> getBufferMap() {
        return bufferMap;
    }

    public void setBufferMap(TreeMap<Integer, BufferBean> bufferMap) {
        this.bufferMap = bufferMap;
    }

    /**
     * One buffered packet: its remaining payload bytes, a consumed flag, its fin marker, lastId
     * and an int type.
     */
    public static class BufferBean {
        private int lastId;//分包结束的id
        private String fin;
        private boolean consumed;//默认false
        private byte[] restPayload;
        /**
         * An int here, while HSMqttSubHeaderBean stores its type as a short.
         */
        private int type;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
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

        public boolean isConsumed() {
            return consumed;
        }

        public void setConsumed(boolean consumed) {
            this.consumed = consumed;
        }

        public byte[] getRestPayload() {
            return restPayload;
        }

        public void setRestPayload(byte[] restPayload) {
            this.restPayload = restPayload;
        }
    }
}
