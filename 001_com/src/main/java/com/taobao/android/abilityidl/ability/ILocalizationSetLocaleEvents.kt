/*
 * Callback extending IAbilityCallback with one method, onSuccess, which takes no arguments.
 */
package com.taobao.android.abilityidl.ability

import com.taobao.android.abilityidl.callback.IAbilityCallback

interface ILocalizationSetLocaleEvents : IAbilityCallback {
    fun onSuccess()
}
