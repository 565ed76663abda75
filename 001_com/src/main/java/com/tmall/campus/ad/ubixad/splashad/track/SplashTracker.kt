/*
 * Sends splash-ad lifecycle and timing events to Logger, each as a fixed point string plus its own
 * event id between 1900 and 1918. Events routed through info or warn use the module chosen by
 * setTrackerModule and are dropped while module is still null, so setTrackerModule must run before
 * those events are recorded. The timing, stack-top, operate-ad and program-ad reports pass a fixed
 * module to Logger directly, so they are logged whatever module holds. Several events share one
 * point and are told apart only by event id and log level.
 */
package com.tmall.campus.ad.ubixad.splashad.track

import com.tmall.campus.logger.Logger

object SplashTracker {
    @JvmField
    var module: String? = null

    /**
     * Chooses the module for all later info and warn calls: a hot start maps to MODULE_HOT_LAUNCH
     * and a cold start to MODULE_COLD_LAUNCH. Calling it again simply replaces the earlier value.
     */
    fun setTrackerModule(isHotStart: Boolean) {
        module = if (isHotStart) {
            MODULE_HOT_LAUNCH
        } else {
            MODULE_COLD_LAUNCH
        }
    }

    /**
     * Forwards to Logger.info under the current module and spreads args through unchanged; when
     * module is null nothing is logged and no error is raised.
     */
    fun info(point: String, eventId: Int, vararg args: String) {
        module?.let {
            Logger.info(
                it,
                point,
                eventId,
                true,
                *args
            )
        }
    }

    /**
     * Works like info but at warn level, which the load and show failure reporters use so that
     * they stand apart from the info-level successes.
     */
    fun warn(point: String, eventId: Int, vararg args: String) {
        module?.let {
            Logger.warn(
                it,
                point,
                eventId,
                true,
                *args
            )
        }
    }


    /**
     * 开屏加载成功
     */
    fun loadAdSuccess(vararg args: String) {
        // Load success and load failure share POINT_LOAD and differ only by event id, 1900 versus
        // 1901, and by log level.
        info(
            point = POINT_LOAD,
            eventId = EVENT_RESOURCE_LOAD_SUCCESS,
            args = *args
        )
    }

    /**
     * 开屏加载失败
     */
    fun loadAdFailed(vararg args: String) {
        warn(
            point = POINT_LOAD,
            eventId = EVENT_RESOURCE_LOAD_FAILED,
            args = *args
        )
    }

    /**
     * 开屏展示成功
     */
    fun showAdSuccess(vararg args: String) {
        info(
            point = POINT_SHOW,
            eventId = EVENT_RESOURCE_SHOW_SUCCESS,
            args = *args
        )
    }

    /**
     * 开屏展示失败
     */
    fun showAdFailed(vararg args: String) {
        // This logs under POINT_SHOW with the 1903 event id, alongside show successes.
        warn(
            point = POINT_SHOW,
            eventId = EVENT_RESOURCE_SHOW_FAILED,
            args = *args
        )
    }

    /**
     * 点击x或跳转关闭，触发事件
     */
    fun closeAd(vararg args: String) {
        // closeAd and skipAd share POINT_CLOSE, so only the event id separates them: 1904 for
        // close and 1905 for skip.
        info(
            point = POINT_CLOSE,
            eventId = EVENT_RESOURCE_CLOSE,
            args = *args
        )
    }

    /**
     * 点击"跳过"触发事件
     */
    fun skipAd(vararg args: String) {
        info(
            point = POINT_CLOSE,
            eventId = EVENT_RESOURCE_SKIP,
            args = *args
        )
    }

    /**
     * 点击开屏素材触发事件
     */
    fun clickAd(vararg args: String) {
        info(
            point = POINT_CLICK,
            eventId = EVENT_RESOURCE_CLICK,
            args = *args
        )
    }


    /**
     * 上报运营开屏超时
     */
    fun operateAdTimeout(vararg args: String) {
        // Bypasses info, so this is recorded under MODULE_CAMPUS_AD even before setTrackerModule
        // runs; the three timing reporters that follow do the same.
        Logger.info(
            MODULE_CAMPUS_AD,
            POINT_TIMEOUT,
            EVENT_RESOURCE_TIMEOUT,
            true,
            *args
        )
    }

    /**
     * 上报开屏总耗时
     */
    fun operateAdTotalTimeout(vararg args: String) {
        Logger.info(
            MODULE_CAMPUS_AD,
            POINT_TOTAL_TIME,
            EVENT_RESOURCE_TOTAL_TIME,
            true,
            *args
        )
    }

    /**
     * 上报开屏物料api耗时
     */
    fun operateAdApiTime(vararg args: String) {
        Logger.info(
            MODULE_CAMPUS_AD,
            POINT_API_TIME,
            EVENT_API_TIME,
            true,
            *args
        )
    }

    /**
     * 上报开屏素材下载耗时
     */
    fun operateAdDownloadTime(vararg args: String) {
        Logger.info(
            MODULE_CAMPUS_AD,
            POINT_DOWNLOAD_TIME,
            EVENT_DOWNLOAD_TIME,
            true,
            *args
        )
    }

    /**
     * 上报触摸时间(ms)，倒计时
     */
    fun touchCutdownTime(vararg args: String) {
        // Goes through info, so unlike the campus timing reports it is dropped until
        // setTrackerModule has been called.
        info(
            point = POINT_CUTDOWN_TIME,
            eventId = EVENT_TOUCH_CUTDOWN_TIMEOUT,
            args = *args
        )
    }

    /**
     * 上报开屏结束到首页倒计时展示的时长和,毫秒，=0无效数据
     */
    fun splashToHomeCutdownTime(vararg args: String) {
        info(
            point = POINT_SPLASH_TO_HOME_CUTDOWN_TIME,
            eventId = EVENT_SPLASH_TO_HOME_CUTDOWN_TIME,
            args = *args
        )
    }


    /**
     * 上报activity节点名称栈顶值
     */
    fun reportStackTopName(vararg args: String) {
        // Always logs under MODULE_HOT_LAUNCH, whatever start type setTrackerModule recorded.
        Logger.info(
            MODULE_HOT_LAUNCH,
            POINT_STACK_TOP_NAME,
            EVENT_STACK_TOP_NAME,
            true,
            *args
        )
    }

    fun showOperateAd(vararg args: String) {
        Logger.info(
            MODULE_CAMPUS_AD,
            POINT_SHOW_OPERATE_AD,
            EVENT_SHOW_OPERATE_AD,
            true,
            *args
        )
    }

    fun showProgramAd(vararg args: String) {
        Logger.info(
            MODULE_CAMPUS_AD,
            POINT_SHOW_PROGRAM_AD,
            EVENT_SHOW_PROGRAM_AD,
            true,
            *args
        )
    }

    /**
     * 展示运营开屏异常
     */
    fun showCampusAdError(vararg args: String) {
        // Calls Logger directly at info level under MODULE_CAMPUS_AD, so it is not dropped while
        // module is null.
        Logger.info(
            MODULE_CAMPUS_AD,
            POINT_SHOW_PROGRAM_AD,
            EVENT_SHOW_OPERATE_AD_ERROR,
            true,
            *args
        )
    }

    /**
     * 上报开屏失效
     */
    fun adInvalid(vararg args: String) {
        // Both this and adDisplayEndCallback go through info and depend on module being set.
        info(
            point = POINT_AD_INVALID,
            eventId = EVENT_AD_INVALID,
            args = *args
        )
    }

    /**
     * 上报开屏无论结束，都会给一个广告结束的回调，上报广告结束回调状态
     */
    fun adDisplayEndCallback(vararg args: String) {
        info(
            point = POINT_AD_END_CALLBACK,
            eventId = EVENT_AD_END_CALLBACK,
            args = *args
        )
    }

    const val POINT_LOAD = "load"
    const val POINT_SHOW = "show"
    const val POINT_CLOSE = "close"
    const val POINT_CLICK = "click"
    const val POINT_TIMEOUT = "timeout"
    const val POINT_CUTDOWN_TIME = "cutdownTime"
    const val POINT_TOTAL_TIME = "totalTime"
    const val POINT_DOWNLOAD_TIME = "downloadTime"
    const val POINT_API_TIME = "apiTime"
    const val POINT_SPLASH_TO_HOME_CUTDOWN_TIME = "splashToHomeCutdownTime"
    const val POINT_STACK_TOP_NAME = "stackTopName"
    const val POINT_SHOW_OPERATE_AD = "showOperateAd"
    const val POINT_SHOW_PROGRAM_AD = "showProgramAd"
    const val POINT_AD_INVALID = "adInvalid"
    const val POINT_AD_END_CALLBACK = "adEndCallback"

    /**
     * Each event id is distinct, running consecutively from 1900 to 1918; where several events
     * share a point, the id is what tells them apart.
     */
    const val EVENT_RESOURCE_LOAD_SUCCESS = 1900
    const val EVENT_RESOURCE_LOAD_FAILED = 1901
    const val EVENT_RESOURCE_SHOW_SUCCESS = 1902
    const val EVENT_RESOURCE_SHOW_FAILED = 1903
    const val EVENT_RESOURCE_CLOSE = 1904
    const val EVENT_RESOURCE_SKIP = 1905
    const val EVENT_RESOURCE_CLICK = 1906
    const val EVENT_RESOURCE_TIMEOUT = 1907
    const val EVENT_RESOURCE_TOTAL_TIME = 1908
    const val EVENT_API_TIME = 1909
    const val EVENT_DOWNLOAD_TIME = 1910
    const val EVENT_TOUCH_CUTDOWN_TIMEOUT = 1911
    const val EVENT_SPLASH_TO_HOME_CUTDOWN_TIME = 1912
    const val EVENT_STACK_TOP_NAME = 1913
    const val EVENT_SHOW_OPERATE_AD = 1914
    const val EVENT_SHOW_OPERATE_AD_ERROR = 1915
    const val EVENT_SHOW_PROGRAM_AD = 1916
    const val EVENT_AD_INVALID = 1917
    const val EVENT_AD_END_CALLBACK = 1918


    /**
     * These three strings are the only module values passed to Logger here, and only the first two
     * can be stored by setTrackerModule.
     */
    const val MODULE_COLD_LAUNCH = "ubixAdvertisement"
    const val MODULE_HOT_LAUNCH = "ubixHotAdvertisement"
    const val MODULE_CAMPUS_AD = "campusAdvertisement"
}
