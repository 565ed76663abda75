/*
 * Judges whether an unlock was probably triggered by an automation script, using process-wide
 * signals that callers feed in. Touch handlers pass events to onRealTouch and NFC handlers call
 * onNfcTap; each stores an elapsedRealtime stamp in a volatile field, where 0 means never.
 * isAutomatedUnlock checks those stamps against their windows and then queries the enabled
 * accessibility services. unlockRejectDiagnosis reports the same inputs as strings. The touch and
 * tap hooks must run before the unlock check, or the stamps will be stale.
 */
package com.tmall.campus.utils

import android.accessibilityservice.AccessibilityServiceInfo
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.SystemClock
import android.view.InputDevice
import android.view.MotionEvent
import android.view.accessibility.AccessibilityManager

object AutomationGuard {

    /**
     * Stamp of the last touch that passed every check; it stays 0 until the first such touch, and
     * readers treat 0 as no touch.
     */
    @Volatile
    private var lastRealTouchAt: Long = 0L

    // 诊断：最近一次 ACTION_DOWN 被判定为非真人触摸的原因（调试用）
    @Volatile
    private var lastTouchRejectReason: String = "noDown"

    // 最近一次 NFC 碰卡的时间戳（SystemClock.elapsedRealtime）
    @Volatile
    private var lastNfcTapAt: Long = 0L

    // 真人触摸时间窗（毫秒）
    private const val REAL_TOUCH_WINDOW_MS = 3000L

    // NFC 碰卡的保护窗口（毫秒）：窗口内不判定为自动化开锁
    private const val NFC_GUARD_WINDOW_MS = 30_000L

    /**
     * 记录一次触摸；通过真人触摸校验时更新最近真人触摸时间。
     * ACTION_DOWN 时同时记录拒因（通过则为 "-"）。
     */
    fun onRealTouch(event: MotionEvent?) {
        val reason = genuineTouchRejectReason(event)
        // Only DOWN events overwrite the reason, so the MOVE and UP events that always fail with
        // notDown do not hide the verdict on the press that started the gesture.
        if (event != null && event.actionMasked == MotionEvent.ACTION_DOWN) {
            lastTouchRejectReason = reason ?: "-"
        }
        if (reason == null) {
            lastRealTouchAt = SystemClock.elapsedRealtime()
        }
    }

    /**
     * 判定一次触摸是否为真人徒手点击；返回"未通过的原因码"，通过则返回 null。
     * 只有 ACTION_DOWN 可能通过校验。
     *
     * 各项原因码说明：
     *   deviceId   -> MotionEvent.deviceId <= 0
     *   source    -> 触摸源不含 SOURCE_TOUCHSCREEN
     *   toolType   -> 工具类型非 TOOL_TYPE_FINGER
     *   pressureSize -> pressure <= 0 或 size <= 0
     *   obscured   -> 带有 MotionEvent.FLAG_WINDOW_IS_OBSCURED
     *   notDown / null -> 非 DOWN 事件 / 空事件
     */
    private fun genuineTouchRejectReason(event: MotionEvent?): String? {
        if (event == null) return "null"
        if (event.actionMasked != MotionEvent.ACTION_DOWN) return "notDown"
        // Checks run in order and the first failure wins; for example, a DOWN with deviceId 0
        // reports deviceId even if its tool type is also wrong.
        if (event.deviceId <= 0) return "deviceId"
        if ((event.source and InputDevice.SOURCE_TOUCHSCREEN) == 0) return "source"
        // Only pointer 0 is checked, so a multi-touch DOWN is judged by its first pointer.
        if (event.getToolType(0) != MotionEvent.TOOL_TYPE_FINGER) return "toolType"
        if (event.pressure <= 0f || event.size <= 0f) return "pressureSize"
        if ((event.flags and MotionEvent.FLAG_WINDOW_IS_OBSCURED) != 0) return "obscured"
        return null
    }

    /**
     * 近窗口内是否发生过真人徒手点击。
     */
    fun hasRecentGenuineTouch(): Boolean {
        val at = lastRealTouchAt
        if (at == 0L) return false
        // The bound is inclusive: a touch stamped at 1000 ms still counts when checked at 4000 ms,
        // but not at 4001 ms.
        return SystemClock.elapsedRealtime() - at <= REAL_TOUCH_WINDOW_MS
    }

    /**
     * 记录一次 NFC 碰卡事件。
     */
    fun onNfcTap() {
        lastNfcTapAt = SystemClock.elapsedRealtime()
    }

    /**
     * 近窗口内是否发生过 NFC 碰卡。
     */
    fun hasRecentNfcTap(): Boolean {
        val at = lastNfcTapAt
        if (at == 0L) return false
        return SystemClock.elapsedRealtime() - at <= NFC_GUARD_WINDOW_MS
    }

    /**
     * 返回当前启用的、非系统应用的无障碍服务包名列表。
     */
    fun nonSystemAccessibilityPackages(context: Context): List<String> {
        val am = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager
            ?: return emptyList()
        if (!am.isEnabled) return emptyList()
        val services = am.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK)
        if (services.isNullOrEmpty()) return emptyList()
        val pm = context.packageManager
        // Services with no resolved package info are dropped rather than counted.
        return services.mapNotNull { it.resolveInfo?.serviceInfo?.packageName }
            .filterNot { isSystemPackage(pm, it) }
    }

    fun hasSuspiciousAccessibilityService(context: Context): Boolean =
        nonSystemAccessibilityPackages(context).isNotEmpty()

    private fun isSystemPackage(pm: PackageManager, pkg: String): Boolean =
        try {
            val ai = pm.getApplicationInfo(pkg, 0)
            (ai.flags and (ApplicationInfo.FLAG_SYSTEM or ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0
        } catch (e: Exception) {
            // A package that cannot be looked up is treated as non-system, so it counts as
            // suspicious.
            false
        }

    /**
     * 综合判定"本次触发很可能由自动化脚本触发"。
     * 条件：近 3s 内无真人徒手点击 + 存在可疑无障碍服务 + 30s 内无 NFC 碰卡（豁免期）
     */
    fun isAutomatedUnlock(context: Context): Boolean {
        // An NFC tap within the last 30 s overrides everything, and the accessibility lookup is
        // skipped.
        if (hasRecentNfcTap()) return false
        // Because of short-circuiting, the service query only runs when no genuine touch was seen
        // in the last 3 s.
        return !hasRecentGenuineTouch() && hasSuspiciousAccessibilityService(context)
    }

    /**
     * 诊断信息：真人点击最近一次发生在多少 ms 前、上一次 DOWN 的拒因、当前嫌疑无障碍包名。
     * 返回 Triple(touchAgo, lastTouchRejectReason, attackerPackagesJoined)，出错时返回 Triple("-", "-", "-")。
     */
    fun unlockRejectDiagnosis(context: Context): Triple<String, String, String> {
        return try {
            val at = lastRealTouchAt
            // For example, a touch stamped at 5000 with the clock now at 6200 gives "1200ms".
            val ago = if (at == 0L) "never"
                      else "${SystemClock.elapsedRealtime() - at}ms"
            Triple(ago,
                lastTouchRejectReason,
                nonSystemAccessibilityPackages(context).joinToString(","))
        } catch (e: Throwable) {
            Triple("-", "-", "-")
        }
    }
}
