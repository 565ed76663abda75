/*
 * Keeps one stored start time for the banner's display window. The first exposure sets it and a
 * click moves it to now. shouldHideBanner compares the whole calendar days since that start
 * against a configurable limit.
 */
package com.tmall.campus.home.main.invite

import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.utils.kv.KVPreferences
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit

object InviteBannerLocalController {

    private const val KEY_WINDOW_START_TIME = "invite_banner_window_start_time"

    val maxExposureDays: Int
        get() = ConfigUtils.readIntConfig("invite_banner_max_exposure_days", 30)

    /**
     * 记录 Banner 曝光时间（仅记录一次）
     */
    fun recordExposure() {
        val existing = KVPreferences.get(KEY_WINDOW_START_TIME, 0L)
        // Later exposures keep the original start, so the window keeps running from the first
        // exposure.
        if (existing > 0L) return
        KVPreferences.put(KEY_WINDOW_START_TIME, System.currentTimeMillis())
    }

    /**
     * 记录 Banner 点击时间，重置窗口
     */
    fun recordClick() {
        KVPreferences.put(KEY_WINDOW_START_TIME, System.currentTimeMillis())
    }

    /**
     * 判断是否应隐藏 Banner（距窗口起始日期满 [maxExposureDays] 天后隐藏）
     */
    fun shouldHideBanner(): Boolean {
        val startTime = KVPreferences.get(KEY_WINDOW_START_TIME, 0L)
        if (startTime <= 0L) return false
        val startDate = Instant.ofEpochMilli(startTime).atZone(ZoneId.systemDefault()).toLocalDate()
        val today = LocalDate.now()
        // Counts whole days in the device time zone. For example, a start late on day 1 and a
        // check on day 31 gives 30, which hides the banner at the default limit of 30.
        val daysDiff = ChronoUnit.DAYS.between(startDate, today)
        return daysDiff >= maxExposureDays
    }
}
