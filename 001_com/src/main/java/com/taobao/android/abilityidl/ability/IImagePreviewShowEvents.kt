/*
 * Callback extending IAbilityCallback with two methods: onClose receives an
 * ImagePreviewCloseResult, and onTapTopRight receives an ImagePreviewInteractionParam.
 */
package com.taobao.android.abilityidl.ability

import com.taobao.android.abilityidl.callback.IAbilityCallback

interface IImagePreviewShowEvents : IAbilityCallback {
    fun onClose(result: ImagePreviewCloseResult)

    fun onTapTopRight(param: ImagePreviewInteractionParam)
}
