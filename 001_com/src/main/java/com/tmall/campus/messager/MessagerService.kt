package com.tmall.campus.messager

import androidx.fragment.app.FragmentManager
import com.didi.drouter.annotation.Service
import com.tmall.campus.messager.chat.bean.CustomType
import com.tmall.campus.route.bean.ExtUserInfo
import com.tmall.campus.ui.widget.dialog.IMessageProvider

/**
 * Router service that exposes Messager sending to other modules through IMessageProvider.
 */
@Service(function = [IMessageProvider::class])
class MessagerService: IMessageProvider {
    override suspend fun sendFlowerMessage(
        targetUserId: String,
        fragmentManager: FragmentManager,
        count: Int
    ): Boolean? {
        return Messager.sendFlowerMessage(targetUserId, fragmentManager, count)
    }

    override suspend fun sendPostShareMessage(
        targetUserId: String,
        fragmentManager: FragmentManager,
        customJsonStr: String
    ): Boolean? {
        // Post, link and card shares differ only in the type code passed: 404, 402 and 403
        // respectively.
        return Messager.sendShareMessage(CustomType.TYPE_CUSTOM_SHARE_POST,targetUserId,fragmentManager,customJsonStr)

    }

    override suspend fun sendLinkShareMessage(
        targetUserId: String,
        fragmentManager: FragmentManager,
        customJsonStr: String
    ): Boolean? {
        return Messager.sendShareMessage(CustomType.TYPE_CUSTOM_SHARE_LINK,targetUserId,fragmentManager,customJsonStr)
    }

    override suspend fun sendCardShareMessage(
        targetUserId: String,
        fragmentManager: FragmentManager,
        customJsonStr: String
    ): Boolean? {
        return Messager.sendShareMessage(CustomType.TYPE_CUSTOM_SHARE_CARD,targetUserId,fragmentManager,customJsonStr)
    }

    override suspend fun getRecentUsers(count: Int): List<ExtUserInfo>? {
        return Messager.getRecentUsers(count)
    }


}
