package com.taobao.android.abilityidl.ability

import com.taobao.android.abilityidl.callback.IAbilityCallback

/**
 * Callback extending IAbilityCallback whose onSuccess method receives a
 * PopCenterCheckSuccessResult.
 */
interface IPopCenterCheckEvents : IAbilityCallback {
    fun onSuccess(result: PopCenterCheckSuccessResult)
}
