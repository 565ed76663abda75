/*
 * Shows a toast with the given content after an optional delay, inside a coroutine launched from
 * the application context.
 */
package com.tmall.campus.dx.impl

import com.alibaba.ability.env.IAbilityContext
import com.taobao.android.abilityidl.ability.AbsToastAbility
import com.taobao.android.abilityidl.ability.ToastShowParams
import com.taobao.android.abilityidl.callback.IAbilityCallback
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.extensions.launch
import kotlinx.coroutines.delay

/**
 * 弹出toast
 */
class ToastAbility : AbsToastAbility() {
    override fun show(
        abilityContext: IAbilityContext,
        params: ToastShowParams,
        callback: IAbilityCallback
    ) {
        AppInfo.appContext.launch {
            // A null delay shows the toast at once. Any other value is converted to a Long and
            // passed to delay, which counts in milliseconds.
            delay(params.delay?.toLong() ?: 0L)
            ToastUtils.showToast(params.content)
        }
    }
}
