/*
 * Stores primitive key-value pairs in MMKV, keeping each logged-in user's data in a separate
 * store. Every call asks UserCenter for the current UID and picks the instance with ID
 * "user_{uid}", or defaultKv when there is no UID. Nothing is cached, so the same key reads
 * different data after a login or logout. The typed put/get methods choose the MMKV call from the
 * value's runtime type, and the convenience wrappers route through them, except getString.
 */
package com.tmall.campus.user

import com.tencent.mmkv.MMKV

/**
 * 用户维度的KV数据存储工具
 * 基于MMKV实现，支持根据当前登录用户ID隔离存储
 * 当用户登录时，使用 "user_{uid}" 作为MMKV的ID
 */
object UserKVPreferences {

    /**
     * 默认的MMKV实例，用于未登录的情况
     */
    @JvmField
    var defaultKv: MMKV? = MMKV.defaultMMKV()

    /**
     * 获取当前用户对应的MMKV实例
     * 如果用户未登录，使用默认MMKV实例
     * 如果用户已登录，使用对应UID的MMKV实例（ID为"user_{uid}"）
     */
    fun getCurrentUserKV(): MMKV {
        // The UID is read again on each call, so a change of user redirects reads and writes
        // without any reset step.
        val uid = UserCenter.getUIDSync()
        return if (uid.isNullOrEmpty()) {
            defaultKv!!  // 未登录时使用默认实例
        } else {
            MMKV.mmkvWithID("user_$uid")!!  // 登录时使用用户专属实例
        }
    }

    /**
     * 保存数据到MMKV
     * 根据用户登录状态自动选择对应的MMKV实例
     */
    fun <T> put(key: String, value: T) {
        val kv = getCurrentUserKV()
        // The branch is chosen by the runtime type of value; null or any other type, such as
        // Double, falls to else and throws IllegalArgumentException.
        when (value) {
            is Int -> kv.putInt(key, value)
            is Long -> kv.putLong(key, value)
            is String -> kv.putString(key, value)
            is Boolean -> kv.putBoolean(key, value)
            is Float -> kv.putFloat(key, value)
            else -> throw IllegalArgumentException("This type cannot be saved to the Data Store")
        }
    }

    /**
     * 从MMKV获取数据
     * 根据用户登录状态自动选择对应的MMKV实例
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: String, defaultValue: T): T {
        val kv = getCurrentUserKV()
        // The type read is decided by defaultValue, e.g. get("count", 0) reads an Int; a null
        // default matches no branch and throws.
        return when (defaultValue) {
            is Int -> kv.getInt(key, defaultValue) as T
            is Long -> kv.getLong(key, defaultValue) as T
            is String -> kv.getString(key, defaultValue) as T
            is Boolean -> kv.getBoolean(key, defaultValue) as T
            is Float -> kv.getFloat(key, defaultValue) as T
            else -> throw IllegalArgumentException("This type cannot be saved to the Data Store")
        }
    }

    /**
     * 移除指定key的数据
     */
    fun remove(key: String) {
        getCurrentUserKV().remove(key)
    }

    /**
     * 检查是否包含指定key
     */
    fun containsKey(key: String): Boolean {
        return getCurrentUserKV().containsKey(key)
    }

    /**
     * 清除当前登录用户的所有数据
     * 注意：不会清除默认MMKV实例的数据
     */
    fun clearCurrentUser() {
        val kv = getCurrentUserKV()
        val uid = UserCenter.getUIDSync()
        if (!uid.isNullOrEmpty()) {
            kv.clearAll()
        }
    }

    /**
     * 清除指定用户的所有数据
     */
    fun clearUser(uid: String) {
        if (uid.isNotEmpty()) {
            // This opens the store for the given uid directly, whether or not that user is logged
            // in now.
            MMKV.mmkvWithID("user_$uid").clearAll()
        }
    }

    /**
     * 获取当前登录用户的ID
     */
    fun getCurrentUserId(): String? {
        return UserCenter.getUIDSync()
    }

    /**
     * 检查是否有登录用户
     */
    fun hasLoginUser(): Boolean {
        return !UserCenter.getUIDSync().isNullOrEmpty()
    }

    /**
     * 获取所有存储了数据的用户ID列表
     * 注意：目前未维护用户ID注册表，始终返回空列表
     */
    fun getAllUserIds(): List<String> {
        return emptyList()
    }

    // 提供具体类型的便捷方法
    fun putInt(key: String, value: Int) = put(key, value)
    /**
     * The default of 0 is returned when the key is absent from the current user's store.
     */
    fun getInt(key: String, defaultValue: Int = 0) = get(key, defaultValue)

    fun putLong(key: String, value: Long) = put(key, value)
    fun getLong(key: String, defaultValue: Long = 0L) = get(key, defaultValue)

    fun putString(key: String, value: String) = put(key, value)
    // 直接读取字符串，以支持为 null 的默认值
    fun getString(key: String, defaultValue: String? = null): String? = getCurrentUserKV().getString(key, defaultValue)

    fun putBoolean(key: String, value: Boolean) = put(key, value)
    fun getBoolean(key: String, defaultValue: Boolean = false) = get(key, defaultValue)

    fun putFloat(key: String, value: Float) = put(key, value)
    fun getFloat(key: String, defaultValue: Float = 0f) = get(key, defaultValue)
}
