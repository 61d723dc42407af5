package com.jalvora.histor.feedback.bean

/**
 * Subsystem tag; HSSysModelKt.getStringValue gives its sysModel string.
 */
enum class HSSysModel{
    SYSTEM,     // 系统模块
    NETWORK,    // 网络模块
    MQTT        // mqtt模块
}
