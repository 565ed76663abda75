/*
 * Callback extending IAbilityCallback with a single method, onData, which passes a FileInfoResult.
 */
package com.taobao.android.abilityidl.ability

import com.taobao.android.abilityidl.callback.IAbilityCallback

interface IFileInfoEvents : IAbilityCallback {
    fun onData(data: FileInfoResult)
}
