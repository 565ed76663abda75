/*
 * Callback extending IAbilityCallback whose onPageAppear and onPageDisappear methods both receive
 * the same parameter type, LifeCyclePageLifeCycleEventParams.
 */
package com.taobao.android.abilityidl.ability

import com.taobao.android.abilityidl.callback.IAbilityCallback

interface ILifeCyclePageLifeCycleEvents : IAbilityCallback {
    fun onPageAppear(params: LifeCyclePageLifeCycleEventParams)

    fun onPageDisappear(params: LifeCyclePageLifeCycleEventParams)
}
