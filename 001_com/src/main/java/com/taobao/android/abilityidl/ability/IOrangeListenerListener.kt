package com.taobao.android.abilityidl.ability

import com.taobao.android.abilityidl.callback.IAbilityCallback

/**
 * Callback extending IAbilityCallback whose onUpdate method receives an OrangeListenerUpdateInfo.
 */
interface IOrangeListenerListener : IAbilityCallback {
    fun onUpdate(info: OrangeListenerUpdateInfo)
}
