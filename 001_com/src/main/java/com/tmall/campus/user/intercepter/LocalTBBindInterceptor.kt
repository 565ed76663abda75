/*
 * Lets a route through only when UserCenter reports a bound Taobao account. When the account is
 * unbound and the request context is a FragmentActivity, a confirm dialog is shown, and its
 * dismiss listener either starts binding or interrupts. Binding code 0 continues the route and any
 * other code interrupts it. Without a FragmentActivity, an unbound user is interrupted at once.
 */
package com.tmall.campus.user.intercepter

import androidx.fragment.app.FragmentActivity
import com.didi.drouter.annotation.Interceptor
import com.didi.drouter.router.IRouterInterceptor
import com.didi.drouter.router.Request
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.dialog.NormalConfirmDialog
import com.tmall.campus.user.R
import com.tmall.campus.user.UserCenter

@Interceptor(priority = 3)
class LocalTBBindInterceptor : IRouterInterceptor {

    override fun handle(request: Request) {
        // The safe cast yields null for any other context, such as a plain Activity or an
        // application context.
        val activity: FragmentActivity? = request.context as? FragmentActivity
        if (!UserCenter.isBindTB()) {
            //未绑定淘宝
            if (activity == null) { //非FragmentActivity环境下直接拦截
                request.interceptor.onInterrupt()
            } else {
                showBindTipDialog(activity, request)
            }
        } else {
            //绑定淘宝，直接放行
            request.interceptor.onContinue()
        }
    }

    /**
     * Neither continues nor interrupts on its own; the route stays pending until the dialog is
     * dismissed and, after a confirm, until the bind callback returns.
     */
    fun showBindTipDialog(activity: FragmentActivity, request: Request) {
        // If the user taps cancel instead of confirming, the route is interrupted from this
        // listener.
        val dialog = NormalConfirmDialog.newInstance(
            Resource.getString(R.string.user_bind_taobao_title),
            Resource.getString(R.string.user_bind_taobao_content),
            Resource.getString(R.string.user_to_bind),
            Resource.getString(R.string.user_cancel)
        ).setOnDismissListener { isConfirm ->
            if (isConfirm) {
                //去绑定淘宝
                UserCenter.bindTaoBao(activity) { bindCode, _ ->
                    if (bindCode == 0) {
                        //绑定成功
                        request.interceptor.onContinue()
                    } else {
                        //绑定失败
                        request.interceptor.onInterrupt()
                    }
                }
            } else {
                request.interceptor.onInterrupt()
            }
        }
        // Shown with a null fragment tag through the activity's fragment manager.
        dialog.show(activity.supportFragmentManager, null)
    }
}
