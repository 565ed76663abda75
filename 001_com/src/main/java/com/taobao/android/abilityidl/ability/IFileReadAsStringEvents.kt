/*
 * Callback extending IAbilityCallback whose onData method receives a FileReadAsStringResult.
 */
package com.taobao.android.abilityidl.ability

import com.taobao.android.abilityidl.callback.IAbilityCallback

interface IFileReadAsStringEvents : IAbilityCallback {
    fun onData(data: FileReadAsStringResult)
}
