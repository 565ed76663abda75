/*
 * Callback extending IAbilityCallback whose onData method receives a FileRenameFileResult.
 */
package com.taobao.android.abilityidl.ability

import com.taobao.android.abilityidl.callback.IAbilityCallback

interface IFileRenameFileEvents : IAbilityCallback {
    fun onData(data: FileRenameFileResult)
}
