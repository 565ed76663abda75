/*
 * Keeps the last known battery and storage state of each device as a JSON Snapshot in user KV
 * storage, keyed by prefix plus SN. save merges new readings over the stored snapshot field by
 * field, so a partial update never wipes the other half. resolveBattery and resolveStorage persist
 * and return fresh values, or fall back to the cached snapshot rebuilt into SDK types when the
 * device gave none.
 */
package com.tmall.campus.ainote.device

import androidx.annotation.Keep
import com.alibaba.fastjson.JSON
import com.tmall.campus.logger.Logger
import com.tmall.campus.user.UserKVPreferences
import tmall.campus.and.cliprecorder.bean.ClipBatteryInfo
import tmall.campus.and.cliprecorder.bean.ClipStorageInfo

/**
 * AI 听记设备运行态缓存（电量、存储），按 SN 存于用户 KV。
 */
object DeviceInfoCache {

    private const val TAG = "DeviceInfoCache"
    private const val KEY_PREFIX = "ai_note_device_runtime_"

    /**
     * Keep preserves the class and its members through code shrinking so fastjson can still map
     * them by name.
     */
    @Keep
    data class Snapshot(
        val batteryPercents: Int? = null,
        val batteryCharging: Boolean = false,
        val storageTotalBytes: Long = 0L,
        val storageFreeBytes: Long = 0L,
    )

    /**
     * 根据 New 或 Cached 的值更新本地缓存
     */
    fun save(
        sn: String?,
        battery: ClipBatteryInfo?,
        storage: ClipStorageInfo?,
    ) {
        if (sn.isNullOrBlank()) return
        /**
         * Missing readings fall back to the previous snapshot, so saving battery 80 with null
         * storage keeps the stored total and free bytes.
         */
        val previous = read(sn)
        // 总容量无效的存储信息视为未提供
        val validStorage = storage?.takeIf { it.totalBytes > 0L }
        val snapshot = Snapshot(
            batteryPercents = battery?.percents ?: previous?.batteryPercents,
            batteryCharging = battery?.isCharging ?: previous?.batteryCharging ?: false,
            storageTotalBytes = validStorage?.totalBytes ?: previous?.storageTotalBytes ?: 0L,
            storageFreeBytes = validStorage?.freeBytes ?: previous?.storageFreeBytes ?: 0L,
        )
        UserKVPreferences.put(keyOf(sn), JSON.toJSONString(snapshot))
    }

    fun resolveBattery(sn: String?, fresh: ClipBatteryInfo?): ClipBatteryInfo? {
        if (fresh != null) {
            save(sn = sn, battery = fresh, storage = null)
            return fresh
        }
        return getBattery(sn)
    }

    fun resolveStorage(sn: String?, fresh: ClipStorageInfo?): ClipStorageInfo? {
        // A zero total is treated as no reading, the same rule save applies, so it never replaces
        // a valid cached value.
        if (fresh != null && fresh.totalBytes > 0L) {
            save(sn = sn, battery = null, storage = fresh)
            return fresh
        }
        return getStorage(sn)
    }

    fun getBattery(sn: String?): ClipBatteryInfo? {
        val snapshot = read(sn) ?: return null
        // A snapshot that only ever received storage has null percents, so no battery is returned.
        val batteryPercents = snapshot.batteryPercents ?: return null
        // Level enum and low-battery flag are not cached and come back as 0 and false.
        return ClipBatteryInfo(
            percents = batteryPercents,
            batteryLevelEnum = 0,
            isCharging = snapshot.batteryCharging,
            lowBattery = false,
        )
    }

    fun getStorage(sn: String?): ClipStorageInfo? {
        val snapshot = read(sn) ?: return null
        // A zero total means storage was never saved; record availability is derived from free
        // bytes above zero, and duration is not cached.
        if (snapshot.storageTotalBytes <= 0L) return null
        return ClipStorageInfo(
            totalBytes = snapshot.storageTotalBytes,
            freeBytes = snapshot.storageFreeBytes,
            recBytesPerSec = 0L,
            hasFreeSpace = snapshot.storageFreeBytes > 0L,
        )
    }

    fun clear(sn: String?) {
        if (sn.isNullOrBlank()) return
        UserKVPreferences.remove(keyOf(sn))
    }

    fun keyOf(sn: String): String = KEY_PREFIX + sn

    fun read(sn: String?): Snapshot? {
        if (sn.isNullOrBlank()) return null
        val json = UserKVPreferences.getString(keyOf(sn), "")
        if (json.isNullOrBlank()) return null
        return try {
            // A malformed entry is logged and treated as absent, so the next save writes a fresh
            // snapshot over it.
            JSON.parseObject(json, Snapshot::class.java)
        } catch (e: Exception) {
            Logger.e(TAG, "parse device info cache error: ${e.message}")
            null
        }
    }
}
