package com.tmall.campus.messager

import android.graphics.drawable.Drawable
import com.alibaba.dingpaas.aim.AIMConversation
import com.tmall.campus.im.DingPaaS
import com.tmall.campus.messager.session.SessionUtils
import com.tmall.campus.messager.session.SimpleConvChangeListener
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.notification.PopupNotificationUtils
import com.tmall.campus.user.UserCenter

/**
 * Receives last-message changes for all conversations and shows a popup for each message not sent
 * by the current user.
 */
object IMMessageReceiver : SimpleConvChangeListener() {

    override fun onConvLastMessageChanged(list: ArrayList<AIMConversation>?) {
        super.onConvLastMessageChanged(list)
        list?.forEach {
            onNewMessage(it)
        }
    }

    fun setup() {
        DingPaaS.getSessionConvService()?.addConvChangeListener(this)
    }

    fun release() {
        DingPaaS.getSessionConvService()?.removeConvChangeListener(this)
    }


    /**
     * Content prefers a non-empty custom message title and falls back to the plain text.
     */
    fun onNewMessage(conv: AIMConversation) {
        val otherInfo = SessionUtils.getOtherInfo(conv)
        val lastMsg = conv.lastMsg

        // 自己发的消息，不需要展示
        // A change that lands after logout finds no uid and shows nothing.
        val myUid = UserCenter.getUIDSync() ?: return
        val senderId = lastMsg.sender.uid
        // A sender id equal to the current uid counts as self, so no popup is shown for it.
        if (senderId == myUid) {
            return
        }

        val avatar = otherInfo?.avatar
        val tag: Drawable? = when (otherInfo?.sex) {
            "male" -> Resource.getDrawable(com.tmall.campus.ui.R.drawable.ic_gender_man)
            "female" -> Resource.getDrawable(com.tmall.campus.ui.R.drawable.ic_gender_woman)
            else -> null
        }
        val nickname = otherInfo?.nickname
        var content: String? = lastMsg.content.customContent?.title?.takeIf { it.length > 0 }
        if (content == null) {
            content = lastMsg.content?.textContent?.text
        }

        PopupNotificationUtils.show(avatar, tag, nickname, content)
    }
}
