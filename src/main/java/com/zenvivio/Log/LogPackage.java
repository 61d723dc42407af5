/*
 * Public mutable record fields of one P2P session entry. The static ping_time and M2MVersion hold
 * one value for all records at once.
 */
package com.zenvivio.Log;

/**
 * One P2P session log record as stored in zenvivio_session_table. ping_time and M2MVersion are
 * shared by all records.
 */
public class LogPackage {
    public static int ping_time;
    public static String M2MVersion = "";

    public String app_id;
    public String cid;
    public long connect_time;
    public int error_code;
    public int p2pType;
    public int p2pMode;
    public int spend_time;
    public long timestamp;
}
