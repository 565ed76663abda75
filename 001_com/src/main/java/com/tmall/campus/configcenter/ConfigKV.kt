/*
 * Typed key-value store for configuration, backed by one MMKV instance with ID "ConfigCenter".
 * Generic put and get choose a typed accessor from the runtime type of the value or of the
 * default, and each typed accessor calls straight into that instance. A separate key holds the
 * config version string.
 */
package com.tmall.campus.configcenter

import android.content.SharedPreferences
import com.tencent.mmkv.MMKV

object ConfigKV {
    var kv = MMKV.mmkvWithID("ConfigCenter")

    /**
     * Dispatches on the value's runtime type; a null or any other type, such as Double, throws
     * IllegalArgumentException and is not stored.
     */
    fun <T> put(key: String, value: T) = when (value) {
        is Int -> putInt(key, value)
        is Long -> putLong(key, value)
        is String -> putString(key, value)
        is Boolean -> putBoolean(key, value)
        is Float -> putFloat(key, value)
        else -> throw IllegalArgumentException("This type cannot be saved to the Data Store")
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: String, defaultValue: T): T {
        // The default decides both the lookup type and the result, so get(key, 0L) reads a Long; a
        // null default matches no branch and throws.
        val res: Any? = when (defaultValue) {
            is Int -> getIntValue(key, defaultValue)
            is Long -> getLongValue(key, defaultValue)
            is String -> getStringValue(key, defaultValue)
            is Boolean -> getBooleanValue(key, defaultValue)
            is Float -> getFloatValue(key, defaultValue)
            else -> throw IllegalArgumentException("This type cannot be saved to the Data Store")
        }
        return res as T
    }

    fun remove(key: String) {
        kv.remove(key)
    }

    fun putInt(key: String, value: Int) = kv.putInt(key, value)

    fun putLong(key: String, value: Long) = kv.putLong(key, value)

    fun putString(key: String, value: String?) = kv.putString(key, value)

    fun putBoolean(key: String, value: Boolean) = kv.putBoolean(key, value)

    fun putFloat(key: String, value: Float) = kv.putFloat(key, value)

    fun getIntValue(key: String, defaultValue: Int = 0): Int {
        return kv.getInt(key, defaultValue)
    }

    fun getLongValue(key: String, defaultValue: Long = 0): Long {
        return kv.getLong(key, defaultValue)
    }

    fun getStringValue(key: String, defaultValue: String? = null): String? {
        return kv.getString(key, defaultValue)
    }

    fun getBooleanValue(key: String, defaultValue: Boolean = false): Boolean {
        return kv.getBoolean(key, defaultValue)
    }

    fun getFloatValue(key: String, defaultValue: Float = 0f): Float {
        return kv.getFloat(key, defaultValue)
    }

    /**
     * Wipes every key in the instance, including the stored config version.
     */
    fun clear() {
        return kv.clearAll()
    }

    const val CONFIG_VERSION = "config-version"
    /**
     * Returns an empty string when no version was ever stored.
     */
    fun getVersion(): String? {
        return ConfigKV.getStringValue(CONFIG_VERSION, "")
    }

    fun setVersion(version: String): SharedPreferences.Editor {
        return ConfigKV.putString(CONFIG_VERSION, version)
    }
}
