/*
 * Reads and writes typed values in private SharedPreferences files. Plain get and set use one
 * persistent file. The device variants use a file and keys prefixed by the current device serial,
 * and they do nothing or return the default when no serial is set. Long, String, Int, Boolean and
 * Float map to native preference types, and any other value is stored as a serialized string.
 */
package com.jalvora.histor.kutil

import android.content.Context
import com.jalvora.histor.filesmodel.HSApplication
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo

class SP {
    companion object {
        private const val PERSISTENT_DATA = "persistent_data"
        private const val DATA = "data"

        @JvmStatic
        fun deviceClear() {
            if (HSDeviceInfo.CURRENT_SN.isNullOrEmpty())
                return
            // Clears only the current device's file, so data stored by the plain get and set is
            // kept.
            HSApplication.getContext().getSharedPreferences(HSDeviceInfo.CURRENT_SN + DATA, Context.MODE_PRIVATE).edit().clear().apply()
        }

        /**
         * 存取 sp 时 加上 设备编号 但切换设备时 不会进行数据迁移
         */
        @JvmStatic
        fun <T> deviceGet(name: String, defaultValue: T): T {
            if (HSDeviceInfo.CURRENT_SN.isNullOrEmpty())
                return defaultValue
            // Example: with serial A1 and name token, the value is read from key A1token in file
            // A1data.
            return get(HSDeviceInfo.CURRENT_SN + DATA, HSDeviceInfo.CURRENT_SN + name, defaultValue)
        }

        @JvmStatic
        fun <T> deviceSet(name: String, value: T) {
            if (HSDeviceInfo.CURRENT_SN.isNullOrEmpty())
                return
            set(HSDeviceInfo.CURRENT_SN + DATA, HSDeviceInfo.CURRENT_SN + name, value)
        }

        @JvmStatic
        fun <T> get(name: String, defaultValue: T): T {
            return get(PERSISTENT_DATA, name, defaultValue)
        }

        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun <T> get(spName: String, name: String, defaultValue: T): T {
            val sp = HSApplication.getContext().getSharedPreferences(spName, Context.MODE_PRIVATE)

            var result = defaultValue

            // The default's runtime type picks the getter, so a key must be read with the type it
            // was written with; a key written as Long and read with an Int default throws. A null
            // default falls to the serialized branch.
            when (defaultValue) {
                is Long -> result = sp.getLong(name, (defaultValue)) as T
                is String -> result = sp.getString(name, (defaultValue)) as T
                is Int -> result = sp.getInt(name, (defaultValue)) as T
                is Boolean -> result = sp.getBoolean(name, (defaultValue)) as T
                is Float -> result = sp.getFloat(name, (defaultValue)) as T
                else -> {
                    // The default is serialized as the fallback so that a missing key decodes back
                    // to it, and a stored value that fails to decode also yields the default.
                    result = deserialize(sp.getString(name, serialize(defaultValue))) ?: defaultValue
                }
            }

            return result
        }

        @JvmStatic
        fun <T> set(name: String, value: T) {
            set(PERSISTENT_DATA, name, value)
        }

        @JvmStatic
        fun <T> set(spName: String, name: String, value: T) {
            val editor = HSApplication.getContext().getSharedPreferences(spName, Context.MODE_PRIVATE).edit()
            when (value) {
                is Long -> editor.putLong(name, value)
                is String -> editor.putString(name, value)
                is Int -> editor.putInt(name, value)
                is Boolean -> editor.putBoolean(name, value)
                is Float -> editor.putFloat(name, value)
                else -> {
                    //object
                    editor.putString(name, serialize(value))
                }
            }
            // apply writes to disk in the background, so a failed write is not reported to the
            // caller.
            editor.apply()
        }
    }
}
