/*
 * Shows a confirm/cancel dialog for an ability call and reports the user's choice back through the
 * event callback. show needs the host context to be an AppCompatActivity, because the dialog is
 * shown through its support fragment manager. Otherwise it reports a "500" error and returns
 * without showing anything. Button labels fall back to app string resources when the params leave
 * them null.
 */
package com.tmall.campus.dx.impl

import com.alibaba.ability.env.IAbilityContext
import com.alibaba.ability.result.ErrorResult
import com.taobao.android.abilityidl.ability.AbsAlertAbility
import com.taobao.android.abilityidl.ability.AlertConfirmInfo
import com.taobao.android.abilityidl.ability.AlertParams
import com.taobao.android.abilityidl.ability.IAlertEvents
import com.tmall.campus.ui.R
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.dialog.NormalConfirmDialog
import androidx.appcompat.app.AppCompatActivity

class AlertAbility : AbsAlertAbility() {
    override fun show(context: IAbilityContext, params: AlertParams, callback: IAlertEvents) {
        val activityContext = context.abilityEnv.context
        if (activityContext == null) {
            callback.onError(ErrorResult("500", "env.getContext is null"))
            return
        }
        if (activityContext !is AppCompatActivity) {
            callback.onError(ErrorResult("500", "env.getContext is invalid"))
            return
        }
        val title = params.title
        val content = params.content
        val confirmText = (params.confirmButtonText ?: Resource.getString(R.string.dialog_confirm))!!
        val cancelText = params.cancelButtonText ?: Resource.getString(R.string.dialog_cancel)
        val alertDialog = NormalConfirmDialog.newInstance(title, content, confirmText, cancelText)
        // The listener's boolean decides the outcome: true goes to onConfirm and false to
        // onCancel. Both carry the same flag in confirm.
        alertDialog.setOnDismissListener { result ->
            val confirmInfo = AlertConfirmInfo()
            confirmInfo.confirm = result
            if (result) {
                callback.onConfirm(confirmInfo)
            } else {
                callback.onCancel(confirmInfo)
            }
        }
        alertDialog.show(activityContext.supportFragmentManager, null)
    }
}
