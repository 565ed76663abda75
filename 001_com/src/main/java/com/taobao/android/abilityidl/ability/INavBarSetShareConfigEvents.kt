/*
 * Callback extending IAbilityCallback whose onResult method receives a plain Boolean rather than a
 * result object.
 */
package com.taobao.android.abilityidl.ability

import com.taobao.android.abilityidl.callback.IAbilityCallback

interface INavBarSetShareConfigEvents : IAbilityCallback {
    fun onResult(result: Boolean)
}
