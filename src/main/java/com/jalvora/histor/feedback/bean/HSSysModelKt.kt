/*
 * Maps each HSSysModel to its lowercase label, matching HSFeedbackBean.sysModel's listed values.
 */
@file:JvmName("HSSysModelKt")

package com.jalvora.histor.feedback.bean

fun getStringValue(sysModel: HSSysModel): String {
    return when (sysModel) {
        HSSysModel.SYSTEM -> "system"
        HSSysModel.NETWORK -> "network"
        HSSysModel.MQTT -> "mqtt"
    }
}
