/*
 * Callback extending IAbilityCallback with two outcomes: onCancel carries no data, while onSuccess
 * carries a FilePickerResult.
 */
package com.taobao.android.abilityidl.ability

import com.taobao.android.abilityidl.callback.IAbilityCallback

interface IFilePickerEvents : IAbilityCallback {
    fun onCancel()

    fun onSuccess(data: FilePickerResult)
}
