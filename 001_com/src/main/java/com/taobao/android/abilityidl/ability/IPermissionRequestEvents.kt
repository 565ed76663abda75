package com.taobao.android.abilityidl.ability

import com.taobao.android.abilityidl.callback.IAbilityCallback

/**
 * Callback extending IAbilityCallback whose onSuccess method receives a PermissionResult.
 */
interface IPermissionRequestEvents : IAbilityCallback {
    fun onSuccess(result: PermissionResult)
}
