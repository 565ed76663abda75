/*
 * Forwards publish-flow tracking points to Logger.debug under the "publish" module. Each report
 * function fixes the point name and passes the caller's strings through. Start and process use
 * fixed event codes, while upload takes its code from the caller, for example EVENT_FAILED or
 * EVENT_SUCCESS.
 */
package com.tmall.campus.community.publish

import com.tmall.campus.logger.Logger

/**
 * 打点统一工具类
 */
object PublishLogger {
    // 埋点模块
    const val MODULE = "publish"

    // 埋点事件
    const val POINT_START = "start"   // 发布相关开始打点
    const val POINT_UPLOAD = "upload" // 资源上传相关打点
    const val POINT_PROCESS = "process" // 发布过程相关打点

    // 埋点参数
    const val ARG_AI_POST = "ai_post"
    const val ARG_CUSTOM_POST = "custom_post"
    const val ARG_ASYNC = "async"
    const val ARG_SYNC = "sync"

    // 埋点编码
    // 开始
    const val EVENT_START = 3500

    // 资源上传
    const val EVENT_FAILED = 3501
    const val EVENT_SUCCESS = 3502

    // 发布过程
    const val EVENT_PROCESS = 3503

    // 发布相关开始打点
    fun reportStart(vararg args: String?) {
        // Null arguments become empty strings before they are spread, so Logger gets a non-null
        // value in every position the caller passed.
        Logger.debug(MODULE, POINT_START, EVENT_START, true, *args.map { it.orEmpty() }.toTypedArray())
    }

    // 资源上传相关打点
    fun reportUpload(eventId: Int, vararg args: String?) {
        Logger.debug(MODULE, POINT_UPLOAD, eventId, true, *args.map { it.orEmpty() }.toTypedArray())
    }

    // 发布过程相关打点
    fun reportProcess(vararg args: String?) {
        Logger.debug(MODULE, POINT_PROCESS, EVENT_PROCESS, true, *args.map { it.orEmpty() }.toTypedArray())
    }
}
