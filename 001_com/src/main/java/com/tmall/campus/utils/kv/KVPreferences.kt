/*
 * Typed facade over the default MMKV instance. The reified put and get dispatch on the runtime
 * type of value or defaultValue to the matching primitive accessor. Only Int, Long, String,
 * Boolean and Float are supported.
 */
package com.tmall.campus.utils.kv

import com.tencent.mmkv.MMKV
import com.tmall.campus.utils.AppInfo

/**
 * key value preference 替代 SharePreference
 *
 */
object KVPreferences {

    private val kv = MMKV.defaultMMKV()


    /**
     * This function is public and inline, so every member it calls must be public too. A null
     * value deletes the key. An unsupported type throws only in debug builds and otherwise removes
     * the key.
     */
    inline fun <reified T> put(key: String, value: T) {
        when (value) {
            null -> remove(key)
            is Int -> putInt(key, value)
            is Long -> putLong(key, value)
            is String -> putString(key, value)
            is Boolean -> putBoolean(key, value)
            is Float -> putFloat(key, value)
            else -> if (AppInfo.isDebug()) throw IllegalArgumentException("This type cannot be saved to the Data Store")
            else remove(key)
        }
    }

    /**
     * The type comes from defaultValue: get("n", 5) reads through getIntValue and returns the
     * stored Int or 5. A null or Double default falls to else, which throws in debug or returns
     * the default.
     */
    inline operator fun <reified T> get(key: String, defaultValue: T): T = when (defaultValue) {
        is Int -> getIntValue(key, defaultValue)
        is Long -> getLongValue(key, defaultValue)
        is String -> getStringValue(key, defaultValue)
        is Boolean -> getBooleanValue(key, defaultValue)
        is Float -> getFloatValue(key, defaultValue)
        else -> if (AppInfo.isDebug()) throw IllegalArgumentException("This type cannot be saved to the Data Store")
        else defaultValue
    } as T

    fun remove(key: String) {
        kv.remove(key)
    }

    fun containsKey(key: String) = kv.containsKey(key)

    fun putInt(key: String, value: Int) = kv.putInt(key, value)
    fun putLong(key: String, value: Long) = kv.putLong(key, value)

    fun putString(key: String, value: String) = kv.putString(key, value)

    fun putBoolean(key: String, value: Boolean) = kv.putBoolean(key, value)

    fun putFloat(key: String, value: Float) = kv.putFloat(key, value)

    fun getIntValue(key: String, default: Int = 0) = kv.getInt(key, default)
    fun getLongValue(key: String, default: Long = 0L) = kv.getLong(key, default)
    fun getStringValue(key: String, default: String? = null) = kv.getString(key, default)
    fun getBooleanValue(key: String, default: Boolean = false) = kv.getBoolean(key, default)
    fun getFloatValue(key: String, default: Float = 0f) = kv.getFloat(key, default)

}
