/*
 * Maps each HSErrorType to a numeric code and a text label through exhaustive whens.
 */
@file:JvmName("HSErrorTypeKt")

package com.jalvora.histor.feedback.bean

/**
 * Codes 1201 to 1203 follow the enum's declaration order.
 */
fun getValue(errorType: HSErrorType): Int {
    return when (errorType) {
        HSErrorType.FUNCTION -> 1201
        HSErrorType.ADVICE -> 1202
        HSErrorType.OTHER -> 1203
    }
}

fun getStringValue(errorType: HSErrorType): String {
    return when (errorType) {
        HSErrorType.FUNCTION -> "bug"
        HSErrorType.ADVICE -> "suggestion"
        HSErrorType.OTHER -> "other"
    }
}
