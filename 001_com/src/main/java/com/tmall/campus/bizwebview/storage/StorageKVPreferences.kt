/*
 * Persistent string key/value store for the web bridge, backed by one MMKV instance opened under
 * the WEB_STORAGE ID and shared by all callers.
 */
package com.tmall.campus.bizwebview.storage

import com.tencent.mmkv.MMKV

/**
 * 持久存储KV对
 *
 */
object StorageKVPreferences {

    const val WEB_STORAGE = "web_storage"

    @JvmField
    var kv: MMKV = MMKV.mmkvWithID(WEB_STORAGE)

    fun put(key: String, value: String?) {
        kv.putString(key, value)
    }

    fun get(key: String, defaultValue: String?): String? {
        return kv.getString(key, defaultValue)
    }

    fun remove(key: String) {
        kv.remove(key)
    }
}
