package com.taobao.android.abilityidl.ability

import com.taobao.android.abilityidl.callback.IAbilityCallback

/**
 * Callback extending IAbilityCallback whose onResult and onSuccess methods both receive a
 * PermissionRequestPermissionEvent.
 */
interface IPermissionRequestPermissionEvents : IAbilityCallback {
    fun onResult(event: PermissionRequestPermissionEvent)

    fun onSuccess(event: PermissionRequestPermissionEvent)
}
