/*
 * Startup task for community features. It refreshes tab, AI post and template state, sets up the
 * post-detail disk cache when enabled, and clears comment KV data. It then registers
 * foreground/background and login listeners and initialises AI photo push handling.
 */
package com.tmall.campus.community

import com.taobao.login4android.broadcast.LoginAction
import com.tmall.campus.community.api.CommunityRepository
import com.tmall.campus.community.portrait.AIPhotoPushProcessor
import com.tmall.campus.community.post.PostDetailCacheHelper
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.AppLifecycle
import com.tmall.campus.utils.kv.CommentKVPreferences
import com.tmall.ighw.wireless.task.annotations.Task

@Task(keyJob = false, name = "community", procNamePattern = "[a-zA-Z.]+", priority = 5)
class CommunityInitJob : Runnable {
    override fun run() {
        CommunityRepository.checkCommunityTabVisible()
        CommunityRepository.checkAIPostVisible()
        CommunityRepository.refreshPostTemplate()
        // Inspiration is updated here only for logged-out users; after a later login, the handler
        // below checks it instead.
        if (!UserCenter.isLoginSync()) {
            CommunityRepository.updateInspiration()
        }

        if (PostDetailCacheHelper.isDiskCacheOpen()) {
            PostDetailCacheHelper.init()
            //初始化社区内容事件通知机制
            PostDetailHandler.initialize()
        }
        // Any exception from clearing is swallowed, so the listener registrations after it still
        // run.
        try {
            CommentKVPreferences.clearAll()
        } catch (_: Exception) {
        }
        // 前后台切换与登录状态变化监听
        AppLifecycle.registerAppLifecycleCallback(CommunityLifeCycleCallback())
        UserCenter.registerGlobalActionHandler { action: LoginAction, _ ->
            when (action) {
                LoginAction.NOTIFY_LOGIN_SUCCESS -> {
                    CommunityRepository.updateActiveStatus()
                    CommunityRepository.checkInspirationUpdated()
                }
                else -> {}
            }
        }

        AIPhotoPushProcessor.init()
    }
}
