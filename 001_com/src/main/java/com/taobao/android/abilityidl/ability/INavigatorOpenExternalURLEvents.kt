/*
 * Callback extending IAbilityCallback in which onFailure receives a NavigatorFailureResult, while
 * onSuccess takes no arguments.
 */
package com.taobao.android.abilityidl.ability

import com.taobao.android.abilityidl.callback.IAbilityCallback

interface INavigatorOpenExternalURLEvents : IAbilityCallback {
    fun onFailure(failure: NavigatorFailureResult)

    fun onSuccess()
}
