/*
 * Converts any Java-serializable value to a string and back with object streams. Each byte maps to
 * one ISO-8859-1 character, so the bytes survive the round trip unchanged. Both directions swallow
 * exceptions: serialize returns an empty string and deserialize returns null.
 */
package com.jalvora.histor.kutil

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

fun <T> serialize(value: T): String {
    return try {
        return ByteArrayOutputStream().use { byteOs ->
            ObjectOutputStream(byteOs).use { objectOs ->
                // 写入该对象到流
                objectOs.writeObject(value)
                // 得到的二进制数据 使用ISO-8859-1 存为字符串
                return@use byteOs.toString("ISO-8859-1")
            }
        }
    } catch (e: Exception) {
        ""
    }
}

fun <T> deserialize(value: String?): T? {
    try {
        val bytes = value?.toByteArray(Charsets.ISO_8859_1) ?: return null
        ByteArrayInputStream(bytes).use { byteIs ->
            ObjectInputStream(byteIs).use { objectIs ->
                // 读取对象
                @Suppress("UNCHECKED_CAST")
                return objectIs.readObject() as T
            }
        }
    } catch (e: Exception) {
    }
    return null
}

/**
 * Makes a deep copy through a serialize round trip and returns null when the value cannot be
 * serialized.
 */
fun <T> T.copy(): T? {
    return deserialize(serialize(this))
}
