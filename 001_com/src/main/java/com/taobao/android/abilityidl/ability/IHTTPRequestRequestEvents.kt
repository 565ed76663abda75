/*
 * Callback extending IAbilityCallback with three methods: onSuccess takes an
 * HTTPRequestResponseResult, onFail takes an HTTPRequestFailResult, and onClose takes no argument.
 */
package com.taobao.android.abilityidl.ability

import com.taobao.android.abilityidl.callback.IAbilityCallback

interface IHTTPRequestRequestEvents : IAbilityCallback {
    fun onClose()

    fun onFail(failure: HTTPRequestFailResult)

    fun onSuccess(response: HTTPRequestResponseResult)
}
