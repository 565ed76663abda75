/*
 * Callback extending IAbilityCallback whose only method, onData, hands the implementer a
 * FileCommonResult.
 */
package com.taobao.android.abilityidl.ability

import com.taobao.android.abilityidl.callback.IAbilityCallback

interface IFileCommonEvents : IAbilityCallback {
    fun onData(data: FileCommonResult)
}
