package com.jalvora.histor.feedback.bean

/**
 * Log level; HSLogTypeKt.getValue gives each constant its string.
 */
enum class HSLogType{
    WARNING,    // 警告信息
    STAT,       // 统计信息
    INFO,       // 普通信息
    ERROR,      // 错误信息
    FATAL,      // 严重异常信息，不可恢复
    FEEDBACK,   // 用户反馈
    CONNERROR   // 服务器连接失败
}
