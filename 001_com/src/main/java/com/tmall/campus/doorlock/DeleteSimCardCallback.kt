/*
 * Callback contract for revoking a SIM card, reporting either its seid or an error code and
 * message.
 */
package com.tmall.campus.doorlock

interface DeleteSimCardCallback {
    /**
     * 注销 sim 卡认证成功
     *
     * @param seid simCard在信任根对应的唯一标识
     */
    fun onDeleteSimCardSuccess(seid: String?)

    /**
     * 注销 sim 卡认证失败
     *
     * @param code 错误码
     * @param message 错误信息
     */
    fun onDeleteSimCardFailed(code: String?, message: String?)
}
