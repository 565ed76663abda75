/*
 * Callback extending IAbilityCallback whose onResult method receives a NavigatorActionResult.
 */
package com.taobao.android.abilityidl.ability

import com.taobao.android.abilityidl.callback.IAbilityCallback

interface INavigatorActionEvents : IAbilityCallback {
    fun onResult(result: NavigatorActionResult)
}
