/*
 * Reports school module events through Logger, pairing each report with a fixed point name; sync,
 * update and permission reports also pass an event code and a success flag.
 */
package com.tmall.campus.baseschool

import com.tmall.campus.logger.Logger

object SchoolLogger {

    private const val MODULE = "school"
    private const val POINT_LOCATE = "locatePermission"
    private const val POINT_UPDATE = "update"
    private const val POINT_CREATE = "create"
    private const val POINT_EXECUTE = "execute"
    private const val POINT_SYNC = "localSync"

    // 本地同步
    const val EVENT_SUCCESS = 1600
    const val EVENT_FAILED = 1601

    //更新同步
    const val EVENT_UPDATE_FAILED = 1610
    /**
     * Update codes come in from callers of reportUpdateSuccess and reportUpdateFailed, and neither
     * method checks that the code is one of this group.
     */
    const val EVENT_UPDATE_SUCCESS = 1611

    // 一致性检查
    const val EVENT_UPDATE_INCONSISTENT = 1612

    // 定位授权
    const val EVENT_GRANTED = 1620
    const val EVENT_DENIED = 1621

    /**
     * Create and execute errors carry no event code or success flag; create logs as a warning,
     * execute as an error.
     */
    fun reportCreateError(vararg params: String) {
        Logger.warn(MODULE, POINT_CREATE, *params)
    }

    fun reportExecuteError(vararg params: String) {
        Logger.error(MODULE, POINT_EXECUTE, *params)
    }

    fun reportSyncSuccess(vararg params: String) {
        Logger.debug(MODULE, POINT_SYNC, EVENT_SUCCESS, true, *params)
    }

    fun reportSyncError(vararg params: String) {
        Logger.warn(MODULE, POINT_SYNC, EVENT_FAILED, false, *params)
    }

    fun reportUpdateSuccess(eventCode: Int, vararg params: String) {
        Logger.debug(MODULE, POINT_UPDATE, eventCode, true, *params)
    }

    fun reportUpdateFailed(eventCode: Int, vararg params: String) {
        Logger.warn(MODULE, POINT_UPDATE, eventCode, false, *params)
    }

    /**
     * Permission reports always log at debug level with success true, whether the code is
     * EVENT_GRANTED or EVENT_DENIED.
     */
    fun reportPermission(eventCode: Int, vararg params: String) {
        Logger.debug(MODULE, POINT_LOCATE, eventCode, true, *params)
    }

}
