/*
 * Callback extending IAbilityCallback whose one method, onData, carries a FileDirInfoResult.
 */
package com.taobao.android.abilityidl.ability

import com.taobao.android.abilityidl.callback.IAbilityCallback

interface IFileDirInfoEvents : IAbilityCallback {
    fun onData(data: FileDirInfoResult)
}
