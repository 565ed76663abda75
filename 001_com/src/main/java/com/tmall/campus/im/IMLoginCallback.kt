/*
 * Listener for IM login outcomes, with success, failure and kickout callbacks.
 */
package com.tmall.campus.im

import com.alibaba.dingpaas.base.DPSError

interface IMLoginCallback {
    fun authSuccess()
    fun authFail(error: DPSError?)
    fun kickout(reason: String)
}
