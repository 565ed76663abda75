/*
 * Wraps the two AlimamaAdvertising tracking calls, an exposure report and a click report, each
 * taking a JSON string of tracking URLs plus optional pid, namespace and argument maps. Both
 * return at once on a null or empty JSON string, and both catch any Exception and log a warning so
 * that a failed report never reaches the caller.
 */
package com.tmall.campus.ad.tanx

import com.taobao.alimama.AlimamaAdvertising
import com.tmall.campus.logger.Logger

import kotlin.jvm.JvmStatic

/**
 * Tanx 广告 SDK 埋点上报工具
 * 封装 AlimamaAdvertising 的曝光和点击上报能力
 */
object TanxAdReporter {

    /**
     * 上报曝光数据
     * @param reportConfigJSON impressionTrackingUrls 的 JSON 字符串
     */
    @JvmStatic
    fun reportIfsArrayExposure(
        reportConfigJSON: String?,
        pid: String?,
        namespace: String?,
        utArgs: Map<String, String>?,
    ) {
        if (reportConfigJSON.isNullOrEmpty()) return
        try {
            AlimamaAdvertising.instance().commitIfsArrayExposure(reportConfigJSON, pid, namespace, utArgs)
        } catch (e: Exception) {
            Logger.w("TanxAdReporter", "reportIfsArrayExposure error: ${e.message}")
        }
    }

    /**
     * 上报标准点击
     * @param reportConfigJSON clickTrackingUrls 的 JSON 字符串
     */
    @JvmStatic
    fun reportTanxClickArray(
        reportConfigJSON: String?,
        pid: String? = null,
        namespace: String? = null,
        utArgs: Map<String, String>? = null,
        monitorArgs: Map<String, String>? = null,
    ) {
        if (reportConfigJSON.isNullOrEmpty()) return
        try {
            // The builder is reassigned after each with-call, so an optional argument is attached
            // only when it is non-null and non-empty; a call with just pid set, for example, adds
            // only withArgPid before commit.
            var builder = AlimamaAdvertising.instance().buildTanxClickArrayTracking(reportConfigJSON)
            if (!pid.isNullOrEmpty()) builder = builder.withArgPid(pid)
            if (!namespace.isNullOrEmpty()) builder = builder.withArgNamespace(namespace)
            if (!utArgs.isNullOrEmpty()) builder = builder.withUtArgs(utArgs)
            if (!monitorArgs.isNullOrEmpty()) builder = builder.withMonitorArgs(monitorArgs)
            builder.commit()
        } catch (e: Exception) {
            Logger.w("TanxAdReporter", "reportTanxClickArray error: ${e.message}")
        }
    }
}
