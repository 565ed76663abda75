/*
 * Persists a single BoundDeviceInfo as a fastjson string under one fixed key in UserKVPreferences.
 * save overwrites the value, get parses it back, and clear removes it.
 */
package com.tmall.campus.ainote.device

import com.alibaba.fastjson.JSON
import com.tmall.campus.ainote.bean.BoundDeviceInfo
import com.tmall.campus.logger.Logger
import com.tmall.campus.user.UserKVPreferences

/** 设备 [BoundDeviceInfo] 本地缓存（fastjson 序列化进 UserKVPreferences） */
object BoundDeviceStore {

    private const val KEY = "ai_note_bound_device"

    fun save(info: BoundDeviceInfo) {
        UserKVPreferences.put(KEY, JSON.toJSONString(info))
    }

    fun get(): BoundDeviceInfo? {
        val str = UserKVPreferences.getString(KEY, "")
        // A missing or blank value means nothing is bound, so get returns null.
        if (str.isNullOrBlank()) return null
        return try {
            JSON.parseObject(str, BoundDeviceInfo::class.java)
        } catch (e: Exception) {
            Logger.e("BoundDeviceStore", "parse bound device error: ${e.message}")
            null
        }
    }

    fun clear() {
        UserKVPreferences.remove(KEY)
    }
}
