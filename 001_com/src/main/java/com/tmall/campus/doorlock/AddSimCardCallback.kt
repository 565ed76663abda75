/*
 * Callback contract for issuing a SIM card, reporting either its seid or an error code and
 * message.
 */
package com.tmall.campus.doorlock

interface AddSimCardCallback {
    /**
     * 发放 sim 卡认证成功
     *
     * @param seid simCard在信任根对应的唯一标识
     */
    fun onAddSimCardSuccess(seid: String?)

    /**
     * 发放 sim 卡认证失败
     *
     * @param code 错误码
     * @param message 错误信息
     */
    fun onAddSimCardFailed(code: String?, message: String?)
}
