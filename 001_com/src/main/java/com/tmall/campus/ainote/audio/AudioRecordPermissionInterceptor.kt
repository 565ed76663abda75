/*
 * Router interceptor that gates a navigation on the record-audio permission state. Each of the
 * three known states ends the request with exactly one onContinue or onInterrupt call: at once,
 * after the system prompt's callback, or from the deny dialog's dismiss listener.
 */
package com.tmall.campus.ainote.audio

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import com.didi.drouter.annotation.Interceptor
import com.didi.drouter.router.IRouterInterceptor
import com.didi.drouter.router.Request
import com.tmall.campus.permission.PermissionManager
import com.tmall.campus.permission.PermissionState
import com.tmall.campus.permission.R
import com.tmall.campus.permission.RTPermissions
import com.tmall.campus.route.JumpPathUtils
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.dialog.NormalConfirmDialog

/**
 * 录音路由前置拦截器：在跳转前完成录音权限处理。
 *
 * 处理流程：
 * 1. UNKNOWN：直接触发系统权限弹窗，授权通过继续跳转，否则中断导航；
 * 2. DENY：弹窗引导用户去系统设置，关闭弹窗后中断导航；
 * 3. ALLOWED：直接放行。
 */
@Interceptor(priority = 1)
class AudioRecordPermissionInterceptor : IRouterInterceptor {

    override fun handle(request: Request) {
        // The permission check and the dialog both need an Activity, so any other context, null
        // included, stops the navigation before any check.
        val activity = request.context as? Activity
        if (activity == null) {
            request.interceptor.onInterrupt()
            return
        }
        when (RTPermissions.getPermissionState(activity, PermissionManager.recordAudioPermissions)) {
            PermissionState.ALLOWED -> {
                // 已授权，放行跳转
                request.interceptor.onContinue()
            }
            PermissionState.UNKNOWN -> {
                // 未知状态：触发权限弹窗，结果回流后再决定是否放行
                RTPermissions.requestRecordAudio { granted ->
                    if (granted) {
                        request.interceptor.onContinue()
                    } else {
                        request.interceptor.onInterrupt()
                    }
                }
            }
            PermissionState.DENY -> {
                showDenyGuideDialog(activity, request)
            }
            else -> {}
        }
    }

    /**
     * 弹窗引导跳转 AppSettings，关闭后中断导航
     */
    fun showDenyGuideDialog(activity: Activity, request: Request) {
        // 用户确认时跳转系统设置
        val dialog = NormalConfirmDialog.newInstance(
            Resource.getString(R.string.audio_guide_title),
            Resource.getString(R.string.permission_record_audio_content)
        )
        // Navigation is interrupted even when the user confirms and is sent to settings, so after
        // granting there the navigation must be started again.
        dialog.setOnDismissListener { result ->
            if (result) {
                JumpPathUtils.openSettings(activity)
            }
            request.interceptor.onInterrupt()
        }
        // The listener is attached before this check, but without a support fragment manager the
        // dialog is never shown. The interrupt below is then the only one issued.
        val fm = (activity as? AppCompatActivity)?.supportFragmentManager
        if (fm == null) {
            request.interceptor.onInterrupt()
            return
        }
        dialog.show(fm, "audio_record_permission")
    }
}
