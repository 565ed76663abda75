/*
 * Reads a channel code from clipboard text and reports it to the server after login. process skips
 * the text after an earlier successful upload, on empty text, or when the text fails the
 * configurable regex. It then stores the link's channel query value in key-value preferences and
 * either uploads it right away or waits for login success. Only a true server result clears the
 * stored value, sets the updated flag and clears the clipboard.
 */
package com.tmall.campus.user.channel

import android.net.Uri
import com.taobao.login4android.broadcast.LoginAction
import com.tmall.campus.apicenter.APICenter
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.user.UserCenter
import com.tmall.campus.user.UserLogger
import com.tmall.campus.user.biz.UserApiService
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.ClipboardUtil
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.utils.kv.KVPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

/**
 * Implements a no-argument function so the object itself can be registered as the login-success
 * callback.
 */
object UserChannelProcessor: () -> Unit {
    const val CONFIG_CHANNEL_LINK_PATTERN = "config_channel_link_pattern"
    /**
     * Used when no pattern is configured; since the dot does not match line breaks, only
     * single-line text containing invokeApp passes.
     */
    const val DEFAULT_INVITE_CODE_PATTERN = "^.*(invokeApp).*$"
    const val KEY_USER_CHANNEL = "user_channel"
    const val KEY_CHANNEL = "channel"
    const val KEY_USER_CHANNEL_UPDATED = "user_channel_updated"

    fun process(
        clipboard: String?
    ): Boolean {
        // Once an upload has succeeded, later clipboard reads are ignored.
        if (KVPreferences.get(KEY_USER_CHANNEL_UPDATED, false)) {
            UserLogger.d("user channel is updated.")
            return false
        }
        if (clipboard.isNullOrEmpty()) {
            UserLogger.d("clipboard data is empty")
            return false
        }
        if (!isChannelLink(clipboard)) {
            UserLogger.d("not channel link, skip")
            return false
        }
        processChannel(clipboard)
        // Runs even when the link had no channel parameter, so a value kept from an earlier link
        // can still be uploaded.
        processAfterLogin()
        return true
    }

    fun isChannelLink(text: String): Boolean {
        val linkPattern =
            ConfigUtils.readStringConfig(CONFIG_CHANNEL_LINK_PATTERN, DEFAULT_INVITE_CODE_PATTERN)
        return text.matches(Regex(linkPattern))
    }

    fun processChannel(channelLink: String) {
        val parsedChannel = Uri.parse(channelLink).getQueryParameter(KEY_CHANNEL)
        if (parsedChannel.isNullOrEmpty()) {
            return
        }
        KVPreferences.put(KEY_USER_CHANNEL, parsedChannel)
        UserLogger.d("save clipboard user channel: $parsedChannel")
    }

    fun processAfterLogin() {
        val userCenter = UserCenter
        if (userCenter.isLoginSync()) {
            processStoredChannel()
        }else {
            userCenter.registerActionHandler(LoginAction.NOTIFY_LOGIN_SUCCESS, this)
        }
    }

    override fun invoke() {
        processStoredChannel()
    }

    fun processStoredChannel() {
        val channel = KVPreferences.get(KEY_USER_CHANNEL, "")
        if (channel.isEmpty()) {
            return
        }
        updateChannel(channel)
    }

    fun updateChannel(channel: String): Job = launch(AppInfo.getAppContext(), Dispatchers.IO) {
        UserLogger.d("start update user channel: $channel")
        try {
            val service = APICenter.get().create(UserApiService::class.java)
            // A null call, response or body yields a null result, which counts as failure and
            // keeps the stored channel for a later attempt.
            val result = service.updateChannel(channel)?.execute()?.body()?.result
            UserLogger.d("user channel: $channel update result: $result")
            if (result == true) {
                KVPreferences.remove(KEY_USER_CHANNEL)
                KVPreferences.put(KEY_USER_CHANNEL_UPDATED, true)
                ClipboardUtil.clearClipboard(AppInfo.getAppContext())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
