/*
 * Collects string keys and action names: request keys, module operations and a few single actions.
 * As static final strings they are copied into calling classes at compile time, so changing a
 * value means recompiling those callers.
 */
package com.jalvora.histor.constants;

public class ActionConstants {
    public static final String CODE = "code";
    public static final String ADMIN = "admin";

    public static final String GET_MODULIZE_TABLE = "get_modulize_table";
    public static final String MODULIZE_SET_OPER = "modulize_set_oper";
    public static final String MODULIZE_GET_STATUS = "modulize_get_status";

    /**
     * Strings built at runtime are different objects from these literals, so compare them with
     * equals rather than ==.
     */
    public static final String MODULIZE_OPT_REMOVE = "remove";//卸载
    public static final String MODULIZE_OPT_INSTALL = "install";//安装
    public static final String MODULIZE_OPT_UPDATE = "update";//更新


    //爱奇艺
    public static final String IQIYI_UNINSTALL = "iqiyi_uninstall";

    public static final String SET_IQIYI_MODE = "set_iqiyi_mode";


    //分享
    public static final String SHARE = "share";
}
