/*
 * Holds shared values: the Users folder name (same text as PathConstants.USERS), the default album
 * id "0000", two list-frame tags, a frame-change key, and the action and access_token keys.
 */
package com.jalvora.histor.constants;

/**
 *  常量数值 常量
 */

public class ValueConstants {
    public static final String USERS = "Users";
    public static final String	DEFAULT_ALBUM_ID = "0000";

    public static final String	FRAME_TIME_TYPE = "list_time";
    public static final String	FRAME_NAME_TYPE = "list_name";
    public static final String	FRAME_CHANGED = "frameChanged";
    public static final String ACTION = "action";
    public static final String ACCESS_TOKEN = "access_token";
}
