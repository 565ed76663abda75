/*
 * Opens and closes pages for the navigator ability, using the Context from the ability environment
 * and a route service. Every action checks that Context first and reports error "500" if it is
 * null. close and replace also require the Context to be an Activity. openURL, openExternalURL and
 * replace all go through openUrl, then report its boolean result in different ways.
 */
package com.tmall.campus.dx.impl

import android.app.Activity
import android.content.Context
import android.net.Uri
import com.alibaba.ability.env.IAbilityContext
import com.alibaba.ability.result.ErrorResult
import com.didi.drouter.api.DRouter
import com.taobao.android.abilityidl.ability.AbsNavigatorAbility
import com.taobao.android.abilityidl.ability.INavigatorActionEvents
import com.taobao.android.abilityidl.ability.INavigatorOpenExternalURLEvents
import com.taobao.android.abilityidl.ability.INavigatorSystemBackBlockListener
import com.taobao.android.abilityidl.ability.NavigatorActionResult
import com.taobao.android.abilityidl.ability.NavigatorCloseParams
import com.taobao.android.abilityidl.ability.NavigatorFailureResult
import com.taobao.android.abilityidl.ability.NavigatorOpenURLParams
import com.taobao.android.abilityidl.callback.IAbilityCallback
import com.tmall.campus.route.INavigator

class NavigatorAbility : AbsNavigatorAbility() {
    /**
     * Resolved on first access, then reused by every openUrl call. It may be null, and the safe
     * call in openUrl allows for that.
     */
    val navigator by lazy { DRouter.build(INavigator::class.java).getService() }

    /**
     * Succeeds only when the Context is an Activity: that Activity is finished and true is
     * reported. Any other Context type gets error "500" instead.
     */
    override fun close(context: IAbilityContext, params: NavigatorCloseParams, callback: INavigatorActionEvents) {
        val ctx = context.abilityEnv.context
        if (ctx == null) {
            callback.onError(ErrorResult("500", "env.getContext is null"))
            return
        }

        if (ctx !is Activity) {
            callback.onError(ErrorResult("500", "env.getContext is invalid"))
        } else {
            ctx.finish()
            val result = NavigatorActionResult()
            result.result = true
            callback.onResult(result)
        }
    }

    override fun openExternalURL(context: IAbilityContext, params: NavigatorOpenURLParams, callback: INavigatorOpenExternalURLEvents) {
        val ctx = context.abilityEnv.context
        if (ctx == null) {
            callback.onError(ErrorResult("500", "env.getContext is null"))
            return
        }

        // Maps the boolean onto two different callbacks: onSuccess with no payload, or onFailure
        // with a fixed message.
        if (openUrl(params, ctx, true)) {
            callback.onSuccess()
        } else {
            callback.onFailure(NavigatorFailureResult().apply {
                errorMsg = "跳转失败"
            })
        }
    }

    override fun openURL(context: IAbilityContext, params: NavigatorOpenURLParams, callback: INavigatorActionEvents) {
        val ctx = context.abilityEnv.context
        if (ctx == null) {
            callback.onError(ErrorResult("500", "env.getContext is null"))
            return
        }

        val result = NavigatorActionResult()
        // A failed open is not reported as an error here; false is returned through onResult
        // instead.
        result.result = openUrl(params, ctx, false)
        callback.onResult(result)
    }

    /**
     * Returns false only when parsing the url or opening the page throws. Example: if openPage
     * throws for a url, openURL reports a result of false.
     */
    fun openUrl(params: NavigatorOpenURLParams, ctx: Context, external: Boolean): Boolean {
        try {
            navigator?.apply {
                openPage(ctx, Uri.parse(params.url))
            }
        } catch (ex: Exception) {
            return false
        }

        return true
    }

    /**
     * Back-button blocking is not supported: both this call and setSystemBackBlockListener answer
     * with error "501".
     */
    override fun removeSystemBackBlockListener(context: IAbilityContext, callback: IAbilityCallback) {
        callback.onError(ErrorResult("501", "not support"))
    }

    override fun replace(context: IAbilityContext, params: NavigatorOpenURLParams, callback: INavigatorActionEvents) {
        val ctx = context.abilityEnv.context
        if (ctx == null) {
            callback.onError(ErrorResult("500", "env.getContext is null"))
            return
        }

        if (ctx !is Activity) {
            callback.onError(ErrorResult("500", "env.getContext is invalid"))
            return
        }

        // The current Activity is finished first, and that same Activity is then used as the
        // Context to open the new page.
        ctx.finish()
        val result = NavigatorActionResult()
        result.result = openUrl(params, ctx, false)
        callback.onResult(result)
    }

    override fun setSystemBackBlockListener(context: IAbilityContext, callback: INavigatorSystemBackBlockListener) {
        callback.onError(ErrorResult("501", "not support"))
    }
}
