/*
 * Holds speed records as public fields: a head of type HSWebHeadBean and a body whose records
 * array holds entries with device, request, timestamp, stage and action values.
 */
package com.jalvora.histor.bean;

import java.io.Serializable;

public class SpeedCollectionSpeed implements Serializable {

    public HSWebHeadBean head;
    public SpeedBody body;

    public static class SpeedBody implements Serializable {
        /**
         * A new body always has room for four records, but every slot is null until it is
         * assigned.
         */
        public SpeedBody() {
            records = new SpeedRecords[4];
        }

        public SpeedRecords[] records;

        public static class SpeedRecords implements Serializable {
            public String deviceModel;
            public String deviceSn;
            //请求id
            public String requestId;
            //时间戳
            public long timestamp;
            //阶段
            public String stage;
            public String action;
        }
    }
}
