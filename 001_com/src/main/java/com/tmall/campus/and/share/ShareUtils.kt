package com.tmall.campus.and.share

import android.content.Context
import android.content.Intent
import com.tmall.campus.route.share.ShareInfo

/**
 * Entry points of the share panel and of the system share sheet.
 */
object ShareUtils {

    /** Opens the in-app share panel (ShareView shows itself as a popup) for [shareInfo]. */
    fun shareTextPanel(activity: Context?, shareInfo: ShareInfo?) {
        if (activity == null || shareInfo == null) return
        ShareView(activity).setShareInfo(shareInfo)
    }

    /** The panel with the page's own events; the panel offers no save-picture or custom channel yet. */
    fun shareTextPanel(activity: Context?, shareInfo: ShareInfo?, callback: ShareTextPanelCallback?) = shareTextPanel(activity, shareInfo)

    /** Hands [text] to the system share sheet. */
    fun shareText(context: Context?, text: String?) {
        if (context == null || text.isNullOrEmpty()) return
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, text)
        }
        val chooser = Intent.createChooser(intent, null)
        if (context !is android.app.Activity) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(chooser)
    }
}
