/*
 * Shows and hides a loading indicator on the host screen for ability calls by delegating to
 * BaseActivity's showLoading and hideLoading. Both methods need the ability context to be a
 * BaseActivity, and otherwise report a "400" "NoActivity" error and return.
 */
package com.tmall.campus.dx.impl

import com.alibaba.ability.env.IAbilityContext
import com.alibaba.ability.result.ErrorResult
import com.taobao.android.abilityidl.ability.AbsLoadingAbility
import com.taobao.android.abilityidl.ability.LoadingParams
import com.taobao.android.abilityidl.callback.IAbilityCallback
import com.tmall.campus.ui.base.BaseActivity

class LoadingAbility : AbsLoadingAbility() {

    override fun show(
        context: IAbilityContext,
        params: LoadingParams,
        callback: IAbilityCallback
    ) {
        val activity = context.abilityEnv.context as? BaseActivity ?: kotlin.run {
            callback.onError(ErrorResult("400", "NoActivity"))
            return
        }
        // Message and style pass straight through from params, and no success callback is invoked.
        activity.showLoading(params.message, loadType = params.style)
    }

    override fun hide(context: IAbilityContext, callback: IAbilityCallback) {
        val activity = context.abilityEnv.context as? BaseActivity ?: kotlin.run {
            callback.onError(ErrorResult("400", "NoActivity"))
            return
        }
        activity.hideLoading()
    }
}
