package com.tmall.campus.and.share

import android.content.Context
import android.content.Intent
import com.tmall.campus.ainote.detail.NoteShareChannel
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

    /**
     * The panel with the page's own events: given a callback, the panel shows the channels and title
     * that ShareChannelBuilder picks (a note's: save picture, copy link, community), and the picture
     * and community channels report to [callback].
     */
    fun shareTextPanel(activity: Context?, shareInfo: ShareInfo?, callback: ShareTextPanelCallback?) {
        if (activity == null || shareInfo == null) return
        val panel = ShareView(activity).apply { setShareInfo(shareInfo) }
        callback ?: return
        panel.setChannels(ShareChannelBuilder.build(shareInfo, object : ShareActionHandler {
            override fun onExportImage() = callback.onSavePictureEvent(panel)
            override fun onShareToCommunity() = callback.onOtherEvent(NoteShareChannel.SHARE_TO_COMMUNITY, panel)
        }))
    }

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
