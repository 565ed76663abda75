/*
 * Thin wrappers that send web container events to Logger, each tagged with a module name and a
 * point string. The constants name those modules, points and event IDs.
 */
package com.tmall.campus.webview

import com.tmall.campus.logger.Logger

/**
 * 自定义上报，方便追踪webview错误
 */
object WebTracker {

    const val MODULE_WEB_VIEW = "WebView"

    const val MODULE_JS_BRIDGE = "JsBridge"

    const val MODULE_MTOP_BRIDGE = "MtopBridge"

    const val MODULE_APOLLO = "Apollo"

    const val POINT_INIT = "init"

    const val POINT_PAGE_STARTED = "startLoad"
    const val POINT_PAGE_SUCCESS = "loadSuccess"
    const val POINT_PAGE_ERROR = "loadFailed"
    const val POINT_HTTP_ERROR = "httpError"
    const val POINT_RELOAD = "reload"

    const val POINT_DOWNLOAD = "download"

    const val POINT_SEND = "send"

    /**
     * reportJSB always sends this ID.
     */
    const val DEFAULT_EVENT_ID = 0// 默认事件ID

    const val EVENT_DOWNLOAD_START = 2800
    const val EVENT_DOWNLOAD_PROGRESS = 2801
    const val EVENT_DOWNLOAD_SUCCESS = 2802
    const val EVENT_DOWNLOAD_FAILED = 2803


    /**
     * Logs at info level under the WebView module.
     */
    fun report(point: String, vararg args: String) = Logger.info(MODULE_WEB_VIEW, point, *args)

    fun reportError(point: String, vararg args: String) =
        Logger.error(MODULE_WEB_VIEW, POINT_PAGE_ERROR, *args)

    /**
     * Logs under JsBridge with event ID 0 and the given success flag.
     */
    fun reportJSB(point: String, isSuccess: Boolean, vararg args: String) =
        Logger.info(MODULE_JS_BRIDGE, point, DEFAULT_EVENT_ID, isSuccess, *args)

    /**
     * Always reports success as true, with the caller's event ID.
     */
    fun apolloReport(point: String, eventId: Int, vararg args: String) =
        Logger.info(MODULE_APOLLO, point, eventId, true, *args)
}
