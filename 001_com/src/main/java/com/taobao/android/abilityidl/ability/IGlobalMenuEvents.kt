/*
 * Callback extending IAbilityCallback whose onResult method receives a GlobalMenuMenuClickResult.
 */
package com.taobao.android.abilityidl.ability

import com.taobao.android.abilityidl.callback.IAbilityCallback

interface IGlobalMenuEvents : IAbilityCallback {
    fun onResult(result: GlobalMenuMenuClickResult)
}
