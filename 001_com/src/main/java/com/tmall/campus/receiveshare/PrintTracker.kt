/*
 * Reports print-flow failures to Logger.info under module "Print" and name "failed", tagged with
 * an event code from 2500 to 2506 and free-form detail strings.
 */
package com.tmall.campus.receiveshare

import com.tmall.campus.logger.Logger

object PrintTracker {

    private const val MODULE = "Print"
    private const val FAILED = "failed"

    // 分享文件过大
    const val FILE_OVERSIZE = 2500
    // 预校验失败
    const val CHECK_FAIL = 2501
    // 获取uploadToken失败
    const val GET_TOKEN_FAIL = 2502
    // 上传文件失败
    const val UPLOAD_FAIL = 2503
    // 上传文件失败通知后台编码失败
    const val NOTICE_ENCODE_FAIL = 2504
    // 编码失败
    const val ENCODE_FAIL = 2505
    // 加入打印队列失败
    const val ADD_TO_LIST_FAIL = 2506

    /**
     * The detail strings are spread into Logger.info in the order given.
     */
    fun track(eventId: Int, vararg args: String) {
        Logger.info(MODULE, FAILED, eventId, false, *args)
    }

}
