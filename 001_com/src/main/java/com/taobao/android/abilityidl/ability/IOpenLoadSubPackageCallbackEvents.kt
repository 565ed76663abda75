package com.taobao.android.abilityidl.ability

import com.taobao.android.abilityidl.callback.IAbilityCallback

/**
 * Callback extending IAbilityCallback whose onData method receives an OpenLoadSubPackageResult.
 */
interface IOpenLoadSubPackageCallbackEvents : IAbilityCallback {
    fun onData(data: OpenLoadSubPackageResult)
}
