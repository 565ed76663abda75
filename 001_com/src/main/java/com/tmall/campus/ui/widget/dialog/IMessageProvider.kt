/*
 * Defines suspend calls for messaging: loading recent users for a given count, and sending card,
 * post, link or flower messages to one target user. Each of the four send methods takes a
 * FragmentManager and returns a nullable Boolean.
 */
package com.tmall.campus.ui.widget.dialog

import androidx.fragment.app.FragmentManager

import com.tmall.campus.route.bean.ExtUserInfo

/**
 * description：消息提供者
 */
interface IMessageProvider {
    suspend fun getRecentUsers(count: Int): List<ExtUserInfo>?
    suspend fun sendCardShareMessage(
        targetUserId: String,
        fragmentManager: FragmentManager,
        customJsonStr: String
    ): Boolean?

    suspend fun sendPostShareMessage(
        targetUserId: String,
        fragmentManager: FragmentManager,
        customJsonStr: String
    ): Boolean?

    suspend fun sendLinkShareMessage(
        targetUserId: String,
        fragmentManager: FragmentManager,
        customJsonStr: String
    ): Boolean?

    suspend fun sendFlowerMessage(
        targetUserId: String,
        fragmentManager: FragmentManager,
        count: Int
    ): Boolean?
}
