package com.taobao.android.abilityidl.ability

import com.taobao.android.abilityidl.callback.IAbilityCallback

/**
 * Callback extending IAbilityCallback whose onData method receives an
 * OpenContainerLoadAppInfoResult.
 */
interface IOpenContainerLoadAppInfoCallbackEvents : IAbilityCallback {
    fun onData(data: OpenContainerLoadAppInfoResult)
}
