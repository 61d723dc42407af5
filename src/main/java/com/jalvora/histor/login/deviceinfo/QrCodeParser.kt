/*
 * Converts a comma-separated key:value string read from a QR code into JSON text, and classifies a
 * parsed JSONObject as one of several models by which keys are present and how long the sn, mac
 * and info values are. Two helpers build strings from the sn/vn pair and from info.
 */
package com.jalvora.histor.login.deviceinfo

import org.json.JSONObject

/**
 * 二维码字符串解析,转换为json格式
 */
object QrCodeParser {
    val WIFI_NOT_SUPPORT = "n"
    val SUPPORT_TUTK = "t"
    val SUPPORT_ZENVIVIO = "o"
    val COMMA = ","
    val COLON = ":"

    /**
     * 把逗号分隔的 key:value 二维码字符串转换为json格式
     */
    fun transStringToJson(result: String): String? {
        // Example: "sn:ABC,v:1" becomes {"sn":"ABC","v":"1"}. Only the first colon splits an item,
        // so values may contain colons; an item without a colon, including empty input, makes
        // substring throw and the method returns null.
        var result = result
        val builder = StringBuilder()
        builder.append("{")
        val strArray = result.split(COMMA)
        for (i in strArray.indices) {
            val item = strArray[i]
            try {
                val key = item.substring(0, item.indexOf(COLON))
                val value = item.substring(item.indexOf(COLON) + 1, item.length)
                val keyValue = "\"$key\":\"$value\""
                // Non-final items end with a comma and the final one closes the brace.
                if (i < strArray.size - 1) {
                    builder.append("$keyValue,")
                } else {
                    if (i == strArray.size - 1) {
                        builder.append("$keyValue}")
                    }
                }
            } catch (ex: Exception) {
                return null
            }

        }
        result = builder.toString()
        return result
    }

    /**
     * Requires sn of 9 chars, mac of 17, info of 21 and a model containing "H100"; a non-String
     * value for these keys throws ClassCastException rather than returning false.
     */
    fun isH100(jsonObject: JSONObject): Boolean {
        return (jsonObject.has("v") && jsonObject.has("sn") && jsonObject.has("vn")
                && jsonObject.has("mac") && jsonObject.has("model") && jsonObject.has("info")
                && (jsonObject["sn"] as String).length == 9
                && (jsonObject["mac"] as String).length == 17
                && (jsonObject["info"] as String).length == 21)
                && (jsonObject["model"] as String).contains("H100")
    }

    fun isW100(jsonObject: JSONObject): Boolean {
        // && binds tighter than ||, so this is true either with v, sn, vn and mac but no model, or
        // with sn and role but no model.
        return jsonObject.has("v") && jsonObject.has("sn") && jsonObject.has("vn") && jsonObject.has("mac") && !jsonObject.has("model") || jsonObject.has("sn") && jsonObject.has("role") && !jsonObject.has("model")
    }

    fun isH90(jsonObject: JSONObject): Boolean {
        // Same as isH100 except mac may also be 12 chars long and model must contain "H90".
        return (jsonObject.has("v") && jsonObject.has("sn") && jsonObject.has("vn")
                && jsonObject.has("mac") && jsonObject.has("model") && jsonObject.has("info")
                && (jsonObject["sn"] as String).length == 9
                && ((jsonObject["mac"] as String).length == 17
                || (jsonObject["mac"] as String).length == 12)
                && (jsonObject["info"] as String).length == 21)
                && (jsonObject["model"] as String).contains("H90")
    }

    fun isH101(jsonObject: JSONObject): Boolean {
        return (jsonObject.has("v") && jsonObject.has("sn") && jsonObject.has("vn")
                && jsonObject.has("mac") && jsonObject.has("model") && jsonObject.has("info")
                && (jsonObject["sn"] as String).length == 9
                && ((jsonObject["mac"] as String).length == 17
                || (jsonObject["mac"] as String).length == 12)
                && (jsonObject["info"] as String).length == 21)
                && (jsonObject["model"] as String).contains("H101")
    }

    fun getH100Vn(sn: String, vn: String): String {
        // Prepends the last two characters of sn, e.g. sn "123456789" and vn "X" give "89X"; an sn
        // shorter than 2 characters throws.
        val prenfix = sn.substring(sn.length - 2, sn.length)
        return prenfix + vn
    }

    fun getUidV(info: String): String {
        // Skips the first character, then swaps the next two 10-character blocks:
        // "0AAAAAAAAAABBBBBBBBBB" gives "BBBBBBBBBBAAAAAAAAAA". Info shorter than 21 characters
        // throws.
        val postInfo = info.substring(1)
        val dataKey = postInfo.substring(0, 10)
        val accessKey = postInfo.substring(10, 20)
        return accessKey + dataKey
    }
}
