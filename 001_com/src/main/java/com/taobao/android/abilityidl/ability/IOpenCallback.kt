package com.taobao.android.abilityidl.ability

import com.taobao.android.abilityidl.callback.IAbilityCallback

/**
 * Callback extending IAbilityCallback whose onSuccess method receives an untyped map from String
 * keys to nullable values.
 */
interface IOpenCallback : IAbilityCallback {
    fun onSuccess(data: Map<String, Any?>)
}
