/*
 * Listener an implementation uses to report getAnswer outcomes; the wrapper forwards each event to
 * the ability callback, and onError keeps the parent's default.
 */
package com.tmall.campus.and.abilityidl.ability

import com.alibaba.ability.result.ErrorResult
import com.taobao.android.abilityidl.callback.IAbilityCallback

interface ICampusAIRequestEvents : IAbilityCallback {

    override fun onError(result: ErrorResult) {
        super.onError(result)
    }

    fun onSuccess()
    fun onFail(result: CampusAIFailResult)
    fun onProgress(result: String)
}
