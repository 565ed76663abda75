/*
 * Callback extending IAbilityCallback whose onSuccess method receives a LocationData.
 */
package com.taobao.android.abilityidl.ability

import com.taobao.android.abilityidl.callback.IAbilityCallback

interface ILocationRequestLocationEvents : IAbilityCallback {
    fun onSuccess(data: LocationData)
}
