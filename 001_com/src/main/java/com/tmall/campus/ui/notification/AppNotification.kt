/*
 * Shows a NotificationDialog over the activity from ActivityStack.getTop() and returns it, or
 * returns null without showing anything when there is no such activity.
 */
package com.tmall.campus.ui.notification

import android.app.Dialog
import com.tmall.campus.utils.ActivityStack

object AppNotification {
    fun show(iconResId: Int, title: String, content: String): Dialog? {
        val activity = ActivityStack.getTop() ?: return null
        val dialog = NotificationDialog(activity, iconResId, title, content)
        dialog.show()
        return dialog
    }
}
