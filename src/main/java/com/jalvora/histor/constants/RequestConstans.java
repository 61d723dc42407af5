/*
 * Holds screen request codes, connection log file names, and ReportType, the kinds of log report.
 */
package com.jalvora.histor.constants;

/**
 *  请求 常量
 */
public class RequestConstans {
    public static final int	REQUEST_ACCOUNT_ACTIVITY 			= 3001;//进入账号管理界面的RequestCode

    public static final int	REQUEST_H100SETTING_ACTIVITY 		= 3001;//进入H100设置界面的RequestCode


    public static final String CONCURRENT = "ConcurrentConnect.log";
    public static final String CHANGE_NETWORK = "ChangeNetwork.log";
    public static final String ONEHOUR = "OneHour.log";
    public static final String RESTART = "Restart.log";
    public static final String TENMINUATES = "TenMinuates.log";

    /**
     * Declaration order sets each ordinal(); appending new kinds at the end leaves existing
     * ordinals unchanged.
     */
    public enum ReportType {
        CRASH,//崩溃日志
        ANR,//anr日志
        FEEDBACK,//反馈意见 带图的日志上传
        CONNERROR,//带图片的日志
        MQTT_DISCONN,//mqtt断开
        MQTT_ABRES,//mqtt抛出未响应异常
        MQTT_SPEED,//mqtt速度过慢
        MQTT_INVALID,//mqtt域名失效
        MQTT_Capability,//mqtt能力日志
        MQTT_REQUIRE_FAIL,//mqtt 请求失败
        FEEDBACK_ZIP,//带zip包的日志
        ZENVIVIO_REPAIR,//带zip包的orb修复日志
    }
}
