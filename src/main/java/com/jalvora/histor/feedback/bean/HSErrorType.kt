package com.jalvora.histor.feedback.bean

/**
 * Feedback category; HSErrorTypeKt maps each constant to a numeric and string code.
 */
enum class HSErrorType{
    FUNCTION,   // 功能故障
    ADVICE,     // 意见建议
    OTHER       // 其它
}
