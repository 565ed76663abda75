/*
 * Sends splash-ad tracking events through Logger, each with a fixed point name, a numeric event id
 * and the caller's string arguments. Most events go straight to a fixed module name.
 * touchCutdownTime, splashToHomeCutdownTime and adDisplayEndCallback go through info, which uses
 * the mutable module field instead. While module is null, info drops those events silently, so
 * callers must assign module before them.
 */
package com.tmall.campus.ad.takuad.splashad.track

import com.tmall.campus.ad.ubixad.splashad.track.SplashTracker.EVENT_AD_END_CALLBACK
import com.tmall.campus.ad.ubixad.splashad.track.SplashTracker.EVENT_API_TIME
import com.tmall.campus.ad.ubixad.splashad.track.SplashTracker.EVENT_DOWNLOAD_TIME
import com.tmall.campus.ad.ubixad.splashad.track.SplashTracker.EVENT_RESOURCE_TIMEOUT
import com.tmall.campus.ad.ubixad.splashad.track.SplashTracker.EVENT_RESOURCE_TOTAL_TIME
import com.tmall.campus.ad.ubixad.splashad.track.SplashTracker.EVENT_SHOW_OPERATE_AD
import com.tmall.campus.ad.ubixad.splashad.track.SplashTracker.EVENT_SHOW_OPERATE_AD_ERROR
import com.tmall.campus.ad.ubixad.splashad.track.SplashTracker.EVENT_SHOW_PROGRAM_AD
import com.tmall.campus.ad.ubixad.splashad.track.SplashTracker.EVENT_SPLASH_TO_HOME_CUTDOWN_TIME
import com.tmall.campus.ad.ubixad.splashad.track.SplashTracker.EVENT_STACK_TOP_NAME
import com.tmall.campus.ad.ubixad.splashad.track.SplashTracker.EVENT_TOUCH_CUTDOWN_TIMEOUT
import com.tmall.campus.logger.Logger

/**
 * 开屏广告打点类
 * 定位问题、数据统计、用户行为跟踪
 */
object SplashTracker {

    private const val apmModule = "campusAdvertisement"
    private const val ubixModule = "ubixHotAdvertisement"

    /**
     * This is the target module for info. It stays null until assigned, and while it is null every
     * event routed through info is discarded.
     */
    var module: String? = null

    fun info(point: String, eventId: Int, vararg args: String) {
        // The trailing true and the spread args are passed the same way as in the fixed-module
        // calls below, so only the module name differs.
        module?.let { Logger.info(it, point, eventId,true, *args) }
    }

    /**
     * 开屏广告超时
     */
    fun operateAdTimeout(vararg args: String) {
        Logger.info(apmModule, "timeout", EVENT_RESOURCE_TIMEOUT, true, *args)
    }

    /**
     * 开屏广告总超时时间
     */
    fun operateAdTotalTimeout(vararg args: String) {
        Logger.info(apmModule, "totalTime", EVENT_RESOURCE_TOTAL_TIME, true, *args)
    }

    /**
     * 开屏广告api接口耗时
     */
    fun operateAdApiTime(vararg args: String) {
        Logger.info(apmModule, "apiTime", EVENT_API_TIME, true, *args)
    }

    /**
     * 开屏广告素材下载耗时
     */
    fun operateAdDownloadTime(vararg args: String) {
        Logger.info(apmModule, "downloadTime", EVENT_DOWNLOAD_TIME, true, *args)
    }

    /**
     * 开屏点击跳过耗时
     */
    fun touchCutdownTime(vararg args: String) {
        info("cutdownTime", EVENT_TOUCH_CUTDOWN_TIMEOUT, *args)
    }

    /**
     * 开屏广告到首页二屏广告耗时
     */
    fun splashToHomeCutdownTime(vararg args: String) {
        info("splashToHomeCutdownTime", EVENT_SPLASH_TO_HOME_CUTDOWN_TIME, *args)
    }

    /**
     * 上报 Activity Name 排查首页二屏不展示问题
     */
    fun reportStackTopName(vararg args: String) {
        // Unlike the other fixed-module events, this one is logged under ubixModule rather than
        // apmModule.
        Logger.info(ubixModule, "stackTopName", EVENT_STACK_TOP_NAME, true, *args)
    }

    /**
     * 开屏展现运营配置的广告
     */
    fun showOperateAd(vararg args: String) {
        Logger.info(apmModule, "showOperateAd", EVENT_SHOW_OPERATE_AD, true, *args)
    }

    /**
     * 开屏展现程序配置的广告
     */
    fun showProgramAd(vararg args: String) {
        Logger.info(apmModule, "showProgramAd", EVENT_SHOW_PROGRAM_AD, true, *args)
    }

    /**
     * 开屏广告展现报错
     */
    fun showCampusAdError(vararg args: String) {
        Logger.info(apmModule, "showCampusAdError", EVENT_SHOW_OPERATE_AD_ERROR, true, *args)
    }

    /**
     * 校园广告：业务再自行触发关闭广告回调
     */
    fun adDisplayEndCallback(vararg args: String) {
        info("adEndCallback", EVENT_AD_END_CALLBACK, *args)
    }

}
