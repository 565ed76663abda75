/*
 * Sends login and message events for the messager module to Logger.info, tagging each with the
 * module name and a point name, plus an event id and a success flag.
 */
package com.tmall.campus.messager

import com.tmall.campus.logger.Logger

object MessagerTracker {

    const val MODULE = "messager"
    const val POINT_LOGIN = "login"
    const val POINT_MESSAGE = "message"

    /**
     * These ids are passed as eventId to trackLogin; trackMessage does not use them.
     */
    public const val EVENT_LOGIN_START = 1000
    public const val EVENT_LOGIN_SUCCESS = 1001
    public const val EVENT_LOGIN_FAILED = 1002
    public const val EVENT_LOGOUT_SUCCESS = 1003
    public const val EVENT_LOGOUT_FAILED = 1004
    public const val EVENT_KICK_OUT = 1005
    public const val EVENT_LOGIN_ALREADY = 1006

    /**
     * 上报登录事件
     */
    fun trackLogin(eventId: Int, success: Boolean, vararg args: String) {
        Logger.info(MODULE, POINT_LOGIN, eventId, success, *args)
    }

    /**
     * 上报消息事件
     */
    fun trackMessage(success: Boolean, vararg args: String) {
        // Message events carry no id, so 0 goes where trackLogin passes eventId.
        Logger.info(MODULE, POINT_MESSAGE, 0, success, *args)
    }

}
