/*
 * Gives H5 pages one bridge action, "invite", which shows an invite-certification bottom sheet.
 * Pressing certify checks whether a Taobao account is bound and, if not, asks the user to bind one
 * first. Once bound, the page either gets a bare success or has the student authentication page
 * opened, depending on the channel read from the params. Backing out of either dialog reports
 * HY_USER_CANCELLED, and a failed bind reports an error.
 */
package com.tmall.campus.bizwebview.plugin

import android.taobao.windvane.jsbridge.WVApiPlugin
import android.taobao.windvane.jsbridge.WVCallBackContext
import androidx.appcompat.app.AppCompatActivity
import com.tmall.campus.route.LocalUrlConfig
import com.tmall.campus.route.openWebViewUrl
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.dialog.InviteCertificationBottomDialog
import com.tmall.campus.ui.widget.dialog.NormalConfirmDialog
import com.tmall.campus.user.R
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.extensions.addOrReplaceQueryParam
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.utils.extensions.safeError
import com.tmall.campus.utils.extensions.safeSuccess
import com.tmall.campus.webview.annotations.Version
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

@Version(1)
class CertificationJsBridge : WVApiPlugin() {

    companion object {
        private const val ACTION_INVITE = "invite"
    }

    override fun execute(action: String?, params: String?, callBack: WVCallBackContext?): Boolean {
        when (action) {
            ACTION_INVITE -> invite(params, callBack)
            else -> callBack?.safeError("the method: $action is not supported!")
        }
        // Returns true even for unknown actions; the caller learns of the failure through the
        // callback error.
        return true
    }

    fun invite(params: String?, callBack: WVCallBackContext?) {
        try {
            // Both dialogs need the supportFragmentManager, so a web view context that is not an
            // AppCompatActivity ends the call with an error.
            val activity = callBack?.webview?.context as? AppCompatActivity
                ?: kotlin.run {
                    callBack?.safeError("activity is null")
                    return
                }
            val channel = parseChannel(params)
            // Records whether certify was pressed, so the dismiss handler reports
            // HY_USER_CANCELLED only when it was not and leaves the result to the bind and auth
            // steps.
            var isClick = false
            val certificationDialog = InviteCertificationBottomDialog.newInstance(channel)
                .apply {
                    onCertificationClick = {
                        isClick = true
                        this@CertificationJsBridge.checkBindAndAuth(activity, channel,callBack)
                    }
                    onDialogDismiss = {
                        if (!isClick) {
                            callBack.safeSuccess("HY_USER_CANCELLED")
                        }
                    }
                }
            certificationDialog.show(activity.supportFragmentManager, "InviteCertificationBottomDialog")
        } catch (e: Exception) {
            e.printStackTrace()
            callBack?.safeError(e.message)
        }
    }

    /**
     * A null params becomes "{}", and malformed JSON is caught, so both give ""; {"channel":"abc"}
     * gives "abc".
     */
    fun parseChannel(params: String?): String {
        return try {
            JSONObject(params ?: "{}").optString("channel")
        } catch (e: Exception) {
            ""
        }
    }

    fun checkBindAndAuth(activity: AppCompatActivity, channel: String, callBack: WVCallBackContext?) {
        // An already bound user goes straight to onAuthSuccess; otherwise the bind confirmation
        // dialog decides.
        if (UserCenter.isBindTB()) {
            onAuthSuccess(activity, channel, callBack)
        } else {
            NormalConfirmDialog.newInstance(
                Resource.getString(R.string.user_bind_taobao_title),
                Resource.getString(R.string.user_bind_taobao_content),
                Resource.getString(R.string.user_to_bind),
                Resource.getString(R.string.user_cancel)
            ).setOnDismissListener { success ->
                if (success) {
                    // A bindResult of 0 means the bind succeeded; any other value is sent back as
                    // the error detail "bindResult:token".
                    UserCenter.bindTaoBao(activity) { bindResult, token ->
                        if (bindResult == 0) {
                            onAuthSuccess(activity, channel, callBack)
                        } else {
                            callBack?.safeError("HY_USER_BIND_TAOBAO_FAILED", "$bindResult:$token")
                        }
                    }
                } else {
                    callBack?.safeSuccess("HY_USER_CANCELLED")
                }
            }.show(activity.supportFragmentManager, null)
        }
    }

    fun onAuthSuccess(activity: AppCompatActivity, channel: String, callBack: WVCallBackContext?) {
        // Running on Main lets the bind callback call this method whatever its thread, since the
        // body opens a page and answers the page.
        activity.launch(Dispatchers.Main) {
            when (channel) {
                "tmxy_door_lock" -> {
                    // This channel only confirms success and opens no page.
                    callBack?.safeSuccess(null as JSONObject?)
                }
                else -> {
                    // 传给 h5 页面的参数
                    val url = if (channel.isNotEmpty()) {
                        LocalUrlConfig.STUDENT_ONE_CLICK_AUTHENTICATE_URL
                            .addOrReplaceQueryParam("channel", channel)
                    } else {
                        LocalUrlConfig.STUDENT_ONE_CLICK_AUTHENTICATE_URL
                    }
                    activity.openWebViewUrl(url)
                    // Success is sent only after the page has been asked to open.
                    callBack?.safeSuccess(null as JSONObject?)
                }
            }
        }
    }
}
