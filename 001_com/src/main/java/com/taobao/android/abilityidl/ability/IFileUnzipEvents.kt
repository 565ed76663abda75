/*
 * Callback extending IAbilityCallback whose onData method receives a FileUnzipResult.
 */
package com.taobao.android.abilityidl.ability

import com.taobao.android.abilityidl.callback.IAbilityCallback

interface IFileUnzipEvents : IAbilityCallback {
    fun onData(data: FileUnzipResult)
}
