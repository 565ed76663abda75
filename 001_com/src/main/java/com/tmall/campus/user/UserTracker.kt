/*
 * Holds tracking constants for the user module and reports events through Logger.info with module
 * "user", a point string and an event id. Each point has its own id range: login uses the 1000s,
 * update 1100s, bind 1200s, logout 1300 and deactivate 1400. reportLogin and reportUpdate accept
 * any id, so callers must pass a constant that belongs to that point. Extra string arguments are
 * spread through unchanged.
 */
package com.tmall.campus.user

import com.tmall.campus.logger.Logger

/**
 * 用户模块埋点工具类
 * 
 * module: user
 * point: login, update, bind 等
 */
object UserTracker {
    const val MODULE = "user"
    
    // 登录相关埋点
    const val POINT_LOGIN = "login"
    const val EVENT_ONE_KEY_LOGIN = 1000
    const val EVENT_SMS_LOGIN = 1001
    const val EVENT_LOGIN_SUCCESS = 1002
    const val EVENT_LOGIN_FAILED = 1003
    const val EVENT_LOGIN_CANCEL = 1004
    const val EVENT_TAOBAO_ONE_KEY_LOGIN = 1005
    const val EVENT_TAOBAO_TRUST_LOGIN = 1007
    const val EVENT_TAOBAO_TRUST_LOGIN_SUCCESS = 1008
    const val EVENT_TAOBAO_TRUST_LOGIN_FAILED = 1009


    
    // 更新相关埋点
    const val POINT_UPDATE = "update"
    const val EVENT_UPDATE_START = 1100
    const val EVENT_UPDATE_SUCCESS = 1101
    const val EVENT_UPDATE_FAILED = 1102
    
    // 绑定相关埋点
    const val POINT_BIND = "bind"
    const val EVENT_BIND_START = 1201
    const val EVENT_BIND_SUCCESS = 1202
    const val EVENT_BIND_FAILED = 1203
    
    // 退出登录埋点
    const val POINT_LOGOUT = "logout"
    const val EVENT_LOGOUT = 1300
    
    // 注销埋点
    const val POINT_DEACTIVATE = "deactivate"
    const val EVENT_DEACTIVATE = 1400

    /**
     * 上报登录相关埋点
     */
    fun reportLogin(eventId: Int, vararg args: String) {
        // The success flag is always true here, so the outcome is carried only by the event id,
        // e.g. EVENT_LOGIN_FAILED 1003.
        Logger.info(MODULE, POINT_LOGIN, eventId, true, *args)
    }


    
    /**
     * 上报更新相关埋点
     */
    fun reportUpdate(eventId: Int, vararg args: String) {
        Logger.info(MODULE, POINT_UPDATE, eventId, true, *args)
    }
    
    /**
     * 上报绑定相关埋点
     */
    fun reportBind(eventId: Int, isSuccess: Boolean, vararg args: String) {
        // Only bind reports take the outcome from the caller, so the flag can differ from what the
        // event id says.
        Logger.info(MODULE, POINT_BIND, eventId, isSuccess, *args)
    }
    
    /**
     * 上报退出登录埋点
     */
    fun reportLogout(vararg args: String) {
        // The event id is fixed, so only the extra arguments vary between logout reports.
        Logger.info(MODULE, POINT_LOGOUT, EVENT_LOGOUT, true, *args)
    }
    
    /**
     * 上报注销埋点
     */
    fun reportDeactivate(vararg args: String) {
        Logger.info(MODULE, POINT_DEACTIVATE, EVENT_DEACTIVATE, true, *args)
    }
}
