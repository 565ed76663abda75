/*
 * Global router interceptor that puts links to ele.me H5 pages behind an authorization step. A
 * request passes through unchanged if its context is not an AppCompatActivity, its url is missing,
 * its host is outside h5.ele.me, or it lacks elemeLogin=true. Otherwise, a user with no uid, or
 * with no cached authorization for the current uid, is sent to the /eleme/auth route and the
 * request is interrupted. An authorized user's url is replaced by one the server issues while a
 * loading dialog shows.
 */
package com.tmall.campus.user.intercepter

import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.didi.drouter.annotation.Interceptor
import com.didi.drouter.api.DRouter
import com.didi.drouter.router.IRouterInterceptor
import com.didi.drouter.router.Request
import com.tmall.campus.apicenter.APICenter
import com.tmall.campus.apicenter.executeImplUseFailServMessage
import com.tmall.campus.ui.widget.dialog.CommonLoadingDialog
import com.tmall.campus.user.UserCenter
import com.tmall.campus.user.biz.ElemeAuthorizedResult
import com.tmall.campus.user.biz.UserApiService
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.utils.kv.KVPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Interceptor(global = true, priority = 1)
class ElemeLoginInterceptor : IRouterInterceptor {

    override fun handle(request: Request) {

        val url = request.extra.getString("url")
        val activity = request.context as? AppCompatActivity
        if (activity == null) {
            request.interceptor.onContinue()
            return
        }
        // 如果属于饿了么，则需要进入登录流程
        url?.let {
            val uri = Uri.parse(it)
            val host = (uri.host ?: "").lowercase()
            // Lower-casing makes the check case-insensitive: H5.ELE.ME and shop.h5.ele.me pass,
            // while xh5.ele.me fails because the suffix includes the leading dot.
            if (host != "h5.ele.me" && !host.endsWith(".h5.ele.me")) {
                request.interceptor.onContinue()
                return
            }
            // toBooleanStrictOrNull accepts only the exact text true or false, so values such as
            // TRUE or 1 let the request continue unchanged.
            if (uri.getQueryParameter("elemeLogin")?.toBooleanStrictOrNull() != true) {
                request.interceptor.onContinue()
                return
            }
            // The decision is made later inside this coroutine, and each branch below ends by
            // calling onContinue or onInterrupt.
            launch(activity, Dispatchers.Main) {

                if (UserCenter.getUID().isNullOrBlank()) {
                    DRouter.build("/eleme/auth").putExtra("elemeUrl", url).start(activity)
                    request.interceptor.onInterrupt()
                    return@launch
                }

                // 如果不是本地缓存过饿了么的uid则直接跳转授权再继续走
                KVPreferences.get("elemeUserid", "").apply {
                    if (this != UserCenter.getUID()
                        || !KVPreferences.get("elemeAuth", false)
                    ) {
                        DRouter.build("/eleme/auth").putExtra("elemeUrl", url).start(activity)
                        request.interceptor.onInterrupt()
                        return@launch
                    }
                }

                val loading = createLoadingDialogShow(activity)
                val authorizedUrl = getElemeAuthorizedUrl(it)
                // Dismissed before branching so the dialog closes whether or not a url came back.
                loading.dismiss()
                if (authorizedUrl != null) {
                    request.extra.putString("url", authorizedUrl)
                    request.interceptor.onContinue()
                } else {
                    request.interceptor.onInterrupt()
                }
            }
        } ?: request.interceptor.onContinue()
    }

    suspend fun getElemeAuthorizedUrl(sourceUrl: String) = withContext(Dispatchers.IO) {
        val service = APICenter.get().create(UserApiService::class.java)
        val baseResponse =
            service.getElemeUrl(sourceUrl)?.executeImplUseFailServMessage()
        if (baseResponse != null && baseResponse.isSuccessful()) {
            // Only a non-null result lets the request continue. A failed response shows its server
            // message as a toast and returns null, which interrupts the route.
            baseResponse.data?.result
        } else {
            baseResponse?.message?.let { ToastUtils.showToast(it) }
            null
        }
    }

    fun createLoadingDialogShow(activity: FragmentActivity): DialogFragment {
        return CommonLoadingDialog.newInstance().apply {
            show(activity.supportFragmentManager, "elemeLoading")
        }
    }
}
