/*
 * Maps each HSLogType to a string label: the lowercased constant name, except CONNERROR, which
 * gets a distinct camel-case string.
 */
@file:JvmName("HSLogTypeKt")

package com.jalvora.histor.feedback.bean

fun getValue(logType: HSLogType): String {
    return when (logType) {
        HSLogType.WARNING -> "warning"
        HSLogType.STAT -> "stat"
        HSLogType.INFO -> "info"
        HSLogType.ERROR -> "error"
        HSLogType.FATAL -> "fatal"
        HSLogType.FEEDBACK -> "feedback"
        HSLogType.CONNERROR -> "ZenvivioServerConnectError"
    }
}
