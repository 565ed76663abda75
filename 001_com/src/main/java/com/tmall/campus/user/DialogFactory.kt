/*
 * Suspends a caller until the user answers a logout or an account-deactivation confirmation
 * dialog. The caller resumes with the boolean that the dialog's dismiss listener passes in. Each
 * dialog is shown on the activity's fragment manager under its own tag.
 */
package com.tmall.campus.user

import androidx.appcompat.app.AppCompatActivity
import com.tmall.campus.ui.widget.dialog.ConfirmDialog
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object DialogFactory {

    const val TAG_DEACTIVATE = "UserDeactivate"
    const val TAG_LOGOUT = "UserLogout"

    /**
     * This uses suspendCoroutine rather than the cancellable variant, so the caller stays
     * suspended until the dialog is dismissed. Coroutine cancellation does not end that wait.
     */
    suspend fun confirmLogout(activity: AppCompatActivity): Boolean = suspendCoroutine { continuation ->
        ConfirmDialog.create(
            activity.getString(com.tmall.campus.ui.R.string.user_confirm_title),
            activity.getString(R.string.user_logout_confirm_content),
            activity.getString(R.string.user_logout_confirm_btn),
            activity.getString(R.string.user_logout_cancel_btn)
        ).setOnDismissListener {
            continuation.resume(it)
        }.show(activity.supportFragmentManager, TAG_LOGOUT)
    }

    /**
     * This follows the same pattern as confirmLogout, but the continuation here is the implicit it
     * and the listener's answer is named yes.
     */
    suspend fun confirmDeactivate(activity: AppCompatActivity): Boolean = suspendCoroutine {
        ConfirmDialog.create(
            activity.getString(R.string.user_deactivate_account_title),
            activity.getString(R.string.user_deactivate_account_content),
            activity.getString(R.string.user_deactivate_account_confirm),
            activity.getString(R.string.user_deactivate_account_cancel)
        ).setOnDismissListener { yes ->
            it.resume(yes)
        }.show(activity.supportFragmentManager, TAG_DEACTIVATE)
    }

}
