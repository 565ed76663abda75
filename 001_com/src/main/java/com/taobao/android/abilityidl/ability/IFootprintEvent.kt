/*
 * Callback extending IAbilityCallback with a single onResult method taking a FootprintResult.
 */
package com.taobao.android.abilityidl.ability

import com.taobao.android.abilityidl.callback.IAbilityCallback

interface IFootprintEvent : IAbilityCallback {
    fun onResult(result: FootprintResult)
}
