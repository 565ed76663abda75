/*
 * Key-value store backed by its own MMKV instance, web_storage, apart from the default one.
 */
package com.tmall.campus.utils.kv

import com.tencent.mmkv.MMKV

object CommentKVPreferences {

    const val WEB_STORAGE = "web_storage"

    private val kv = MMKV.mmkvWithID(WEB_STORAGE)

    fun put(key: String?, value: String?) {
        // Null keys are ignored by put and remove, and containsKey reports false for them;
        // clearAll empties the whole instance.
        if (key == null) return
        kv.putString(key, value)
    }

    operator fun get(key: String, defaultValue: String?): String? = kv.getString(key, defaultValue)

    fun remove(key: String?) {
        if (key == null) return
        kv.remove(key)
    }

    fun containsKey(key: String?): Boolean {
        if (key == null) return false
        return kv.containsKey(key)
    }

    fun clearAll() = kv.clearAll()

}
