/*
 * Sends home-page ad events down both reporting paths: the URL list is turned into a JSON array
 * string for TanxAdReporter, and the same event is then logged through TanxTracker with page
 * "home". Each report reads the home pid from remote config and passes it as both pid and
 * namespace.
 */
package com.tmall.campus.ad.tanx

import com.alibaba.fastjson.JSON
import com.tmall.campus.configcenter.ConfigUtils

/**
 * 淘宝联盟媒体广告埋点上报统一封装
 * 管理 ifsArray 曝光和 tanxClickArray 标准点击的配置
 */
object TanxMunionReporter {

    /**
     * 首页广告曝光上报
     * @param impressionTrackingUrls objectInfo.impressionTrackingUrls 列表
     * @param sessionId UT 埋点 sessionId，用于关联 UT 事件，可选
     */
    fun reportHomeExposure(impressionTrackingUrls: List<String>?, sessionId: String?) {
        // A null or empty list skips the SDK report and the TanxTracker log alike.
        if (impressionTrackingUrls.isNullOrEmpty()) return
        val pid = getHomePid()
        TanxAdReporter.reportIfsArrayExposure(
            reportConfigJSON = JSON.toJSONString(impressionTrackingUrls),
            pid = pid,
            namespace = pid,
            utArgs = buildUtArgs(sessionId),
        )
        // TanxTracker takes a non-null string, so a missing sessionId is logged as an empty string
        // here, whereas buildUtArgs returns null utArgs for the same input.
        TanxTracker.reportShow(page = "home", pid = pid, sessionId = sessionId ?: "")
    }

    /**
     * 首页广告标准点击上报
     * @param clickTrackingUrls objectInfo.clickTrackingUrls 列表
     * @param sessionId UT 埋点 sessionId，用于关联 UT 事件，可选
     */
    fun reportHomeClick(clickTrackingUrls: List<String>?, sessionId: String?) {
        if (clickTrackingUrls.isNullOrEmpty()) return
        val pid = getHomePid()
        TanxAdReporter.reportTanxClickArray(
            reportConfigJSON = JSON.toJSONString(clickTrackingUrls),
            pid = pid,
            namespace = pid,
            utArgs = buildUtArgs(sessionId),
        )
        TanxTracker.reportClick(page = "home", pid = pid, sessionId = sessionId ?: "")
    }

    /** 获取首页广告位 PID（从远程配置读取） */
    fun getHomePid(): String =
        ConfigUtils.readStringConfig(
            "key_munion_home_pid",
            "YOUR_MUNION_HOME_PID",
        )

    /** 构造带 sessionId 的 utArgs，sessionId 为空时返回 null */
    fun buildUtArgs(sessionId: String?): Map<String, String>? =
        sessionId?.takeIf { it.isNotEmpty() }?.let { mapOf("sessionId" to it) }
}
