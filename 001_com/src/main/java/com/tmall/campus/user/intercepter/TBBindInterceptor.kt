/*
 * Requires a bound Taobao account for every route whose "url" extra has taobaoIdRequired=true.
 * Such routes need an Activity context and are interrupted without one. checkTaoBaoBind treats the
 * user as bound when the current UserCenter user has taobaoInfo, and otherwise showBindTipDialog
 * asks to bind. A confirm runs toBindTaoBao, whose result code continues only on CODE_SUCCESS. All
 * unflagged routes continue at once.
 */
package com.tmall.campus.user.intercepter

import android.app.Activity
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import com.didi.drouter.annotation.Interceptor
import com.didi.drouter.router.IRouterInterceptor
import com.didi.drouter.router.Request
import com.tmall.campus.ui.widget.dialog.NormalConfirmDialog
import com.tmall.campus.user.R
import com.tmall.campus.user.UserCenter
import com.tmall.campus.user.ucc.CODE_H5_USER_CANCEL
import com.tmall.campus.user.ucc.CODE_SUCCESS
import com.tmall.campus.user.ucc.CODE_USER_CANCEL
import kotlin.text.toBooleanStrictOrNull

@Interceptor(priority = 3, global = true)
class TBBindInterceptor : IRouterInterceptor {

    override fun handle(request: Request) {
        // The safe cast gives null for non-Activity contexts, which interrupts a flagged route
        // below.
        val context: Activity? = request.context as? Activity
        val urlString = request.extra.getString("url")
        if (urlString != null) {
            val uri = Uri.parse(urlString)
            // Only the exact string "true" counts; "1" or "TRUE" lets the route continue without a
            // bind check.
            if (uri.getQueryParameter("taobaoIdRequired")
                    ?.toBooleanStrictOrNull() == true
            ) {
                //需要进行淘宝绑定
                if (context != null) {
                    checkTaoBaoBind(request)
                } else {
                    request.interceptor.onInterrupt()
                }
                // The return keeps a flagged route from also reaching the continue below.
                return
            }
        }
        request.interceptor.onContinue()
    }

    fun checkTaoBaoBind(request: Request) {
        // The LiveData value can be null, such as before user info is set, and a null user counts
        // as unbound and gets the dialog.
        val userInfo = UserCenter.userLiveData.value
        if (userInfo?.taobaoInfo == null) {
            //淘宝未绑定
            showBindTipDialog(request)
        } else {
            //淘宝已绑定
            request.interceptor.onContinue()
        }
    }

    fun showBindTipDialog(request: Request) {
        // An Activity is assured by handle, but the dialog only shows for an AppCompatActivity.
        // Otherwise nothing is shown and the route is interrupted.
        val activity = request.context as Activity
        // The texts come from the activity's resources.
        val dialog = NormalConfirmDialog.newInstance(
            activity.resources.getString(R.string.user_bind_taobao_title),
            activity.resources.getString(R.string.user_bind_taobao_content),
            activity.resources.getString(R.string.user_to_bind),
            activity.resources.getString(R.string.user_cancel)
        ).setOnDismissListener { isConfirm ->
                if (isConfirm) {
                    toBindTaoBao(request)
                } else {
                    // The cancel button interrupts the request.
                    request.interceptor.onInterrupt()
                }
            }
        (request.context as? AppCompatActivity)?.let {
            // The fragment tag is "bind".
            dialog.show(it.supportFragmentManager, "bind")
        } ?: request.interceptor.onInterrupt()
    }

    /**
     * Reached only from a dialog confirm, so the cast relies on the same Activity context that
     * handle checked.
     */
    fun toBindTaoBao(request: Request) {
        val context: Activity = request.context as Activity
        UserCenter.bindTaoBao(context) { bindCode, _ ->
            when (bindCode) {
                CODE_SUCCESS -> {
                    //绑定成功
                    request.interceptor.onContinue()
                }
                // Both cancel codes interrupt, the same as the fallback for any other failure
                // code.
                CODE_H5_USER_CANCEL, CODE_USER_CANCEL -> {
                    request.interceptor.onInterrupt()
                }
                else -> {
                    // 绑定失败
                    request.interceptor.onInterrupt()
                }
            }
        }
    }
}
