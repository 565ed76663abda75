/*
 * Runs a two-step suspending flow that first makes sure the user is logged in and then makes sure
 * a Taobao account is bound, offering a bind dialog when it is not. start calls login and then
 * checkTaoBaoBind, storing each outcome in a JSONObject under RESULT_LOGIN and RESULT_BIND_TAOBAO.
 * The bind step is skipped entirely when login fails. Each step wraps a callback-based UserCenter
 * API in suspendCancellableCoroutine and resumes through safeResume.
 */
package com.tmall.campus.user

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.taobao.login4android.broadcast.LoginAction
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.dialog.NormalConfirmDialog
import com.tmall.campus.utils.safeResume
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject
import kotlin.coroutines.Continuation

object AtomicLoginFlow {

    const val TAG = "AtomicLoginFlow"
    const val RESULT_LOGIN = "isLoggedIn"
    const val RESULT_BIND_TAOBAO = "boundTaobao"

    /**
     * The first value is the overall outcome. For example, a failed login returns (false,
     * {isLoggedIn:false}) with no bind key, while a bound user returns (true, {isLoggedIn:true,
     * boundTaobao:true}).
     */
    suspend fun start(context: Context): Pair<Boolean, JSONObject> {
        val result = JSONObject()
        val isLoggedIn = login().also {
            result.put(RESULT_LOGIN, it)
        }
        if (!isLoggedIn) {
            return false to result
        }
        val boundTaobao = checkTaoBaoBind(context).also {
            result.put(RESULT_BIND_TAOBAO, it)
        }
        return boundTaobao to result
    }

    suspend fun login(): Boolean {
        if (UserCenter.isLogin()) {
            return true
        }
        // Suspends until either the user-update handler reports a result or a login-cancel
        // notification arrives. Whichever fires first decides the value the caller gets.
        return suspendCancellableCoroutine { continuation ->
            UserCenter.autoLoginSync()
            val loginHandler = object : UserCallback {
                override fun callback(result: Boolean) = continuation.safeResume(result)
            }
            // A cancelled login resumes with false and drops the pending user update handler
            UserCenter.registerActionHandler(LoginAction.NOTIFY_LOGIN_CANCEL) {
                UserCenter.unregisterUserUpdateHandler(loginHandler)
                continuation.safeResume(false)
            }
            UserCenter.registerUserUpdateHandler(loginHandler)
        }
    }

    /**
     * A non-null taobaoInfo on the current user data counts as already bound. Otherwise
     * showBindTipDialog takes over and becomes responsible for resuming the continuation.
     */
    suspend fun checkTaoBaoBind(context: Context): Boolean = suspendCancellableCoroutine { continuation ->
        val taobaoInfo = UserCenter.userLiveData.value?.taobaoInfo
        if (taobaoInfo == null) {
            showBindTipDialog(context, continuation)
        } else {
            continuation.safeResume(true)
        }
    }

    fun showBindTipDialog(
        context: Context,
        continuation: Continuation<Boolean>
    ) {
        // Without an AppCompatActivity there is no fragment manager to show the dialog on, so
        // binding is reported as false straight away.
        val activity = context as? AppCompatActivity
        if (activity == null) {
            continuation.safeResume(false)
            return
        }
        NormalConfirmDialog.newInstance(
            Resource.getString(R.string.user_bind_taobao_title),
            Resource.getString(R.string.user_bind_taobao_content),
            Resource.getString(R.string.user_to_bind),
            Resource.getString(R.string.user_cancel)
        ).setOnDismissListener { isOk ->
            if (isOk) {
                // Only a result code of 0 counts as a successful bind; any other code resumes with
                // false.
                UserCenter.bindTaoBao(activity) { code, _ ->
                    continuation.safeResume(code == 0)
                }
            } else {
                continuation.safeResume(false)
            }
        }.show(activity.supportFragmentManager, TAG)
    }

}
