/*
 * Callback extending IAbilityCallback whose single onSuccess method delivers a FavoriteResultData
 * to the implementer.
 */
package com.taobao.android.abilityidl.ability

import com.taobao.android.abilityidl.callback.IAbilityCallback

interface IFavoriteResultListenerEvents : IAbilityCallback {
    fun onSuccess(data: FavoriteResultData)
}
