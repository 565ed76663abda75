/*
 * Refreshes the flower data in a coroutine whenever a global login-success action arrives; setup
 * registers the handler.
 */
package com.tmall.campus.flower

import com.taobao.login4android.broadcast.LoginAction
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.extensions.appLaunch

object FlowerLoginHandler {

    fun setup() {
        // 注册一个全局登录状态监听器
        UserCenter.registerGlobalActionHandler { action, _ ->
            // 仅在成功时更新信息
            if (action == LoginAction.NOTIFY_LOGIN_SUCCESS) {
                appLaunch { FlowerRepository.getLatestFlowers() }
            }
        }
    }
}
