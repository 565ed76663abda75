/*
 * Exposes user-related actions to web pages through a bridge plugin that dispatches on the action
 * name. getInfo returns the current or cached user as JSON with the user id added.
 * userInfoDidChange starts a refresh of user info and replies at once. bindWdMall reports success
 * if the user is already bound, and otherwise asks a router-resolved service to authorize. The two
 * asynchronous actions run in coroutines launched from the callback, and each reply goes back
 * through that callback.
 */
package com.tmall.campus.user.plugin

import android.content.Context
import android.taobao.windvane.jsbridge.WVApiPlugin
import android.taobao.windvane.jsbridge.WVCallBackContext

import com.alibaba.fastjson.JSON
import com.didi.drouter.api.DRouter
import com.tmall.campus.route.IEcommerceService
import com.tmall.campus.user.UserCenter
import com.tmall.campus.user.biz.UserApiManager
import com.tmall.campus.user.biz.UserDataSpace
import com.tmall.campus.user.biz.UserInfo
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.utils.extensions.safeError
import com.tmall.campus.utils.extensions.safeSuccess
import com.tmall.campus.webview.annotations.Version

import kotlinx.coroutines.Dispatchers

import org.json.JSONObject

/**
 * JsBridge
 * 提供给 H5 通用能力，如用户信息查询等
 */
@Version(2)
class UserJsBridge: WVApiPlugin() {
    companion object {
        const val PLUGIN_NAME = "UserJsBridge"
        const val ACTION_GET_INFO = "getInfo"
        const val ACTION_USER_INFO_DID_CHANGE = "userInfoDidChange"
        const val ACTION_BIND_WD_MALL = "bindWdMall"

        const val KEY_USER_ID= "userId";
    }

    /**
     * Returns true for every action, including unsupported ones, so every call is reported as
     * handled and errors arrive only through the callback.
     */
    override fun execute(action: String?, params: String?, callback: WVCallBackContext?): Boolean {
        return when (action) {
            ACTION_GET_INFO -> {
                getUserInfo(callback)
                true
            }
            ACTION_USER_INFO_DID_CHANGE -> {
                // H5 通知 User 模块刷新信息
                UserApiManager.updateUserInfo()
                // The reply is an empty success and carries no result from the refresh.
                callback?.safeSuccess(null as JSONObject?)
                true
            }

            ACTION_BIND_WD_MALL -> {
                bindWdMall(callback)
                true
            }
            else -> {
                callback?.safeError("the method: $action is not supported!")
                true
            }
        }
    }

    fun bindWdMall(callback: WVCallBackContext?) {
        callback?.launch {
            if (!UserCenter.isLogin()) {
                callback.safeError("USER_NOT_LOGIN")
            } else {
                val user= UserApiManager.currentUserInfo.value;
                // An already bound user gets "true" without any call to the service.
                if(user!=null&&user.vdInfo?.bindSuccess==true){
                    callback.safeSuccess("true");
                }else{
                    val mContext: Context = callback.webview.getContext()
                    val ecommercePopUpService =
                        DRouter.build(IEcommerceService::class.java).getService()
                    // A missing service and a failed authorization both report an error with no
                    // message.
                    if (ecommercePopUpService == null) {
                        callback.safeError()
                    } else {
                        // The comparison with true makes a null result count as failure.
                        if (ecommercePopUpService.auth(mContext) == true) {
                            callback.safeSuccess("true");
                        } else {
                            callback.safeError()
                        }
                    }
                }
            }
        }
    }

    private fun getUserInfo(callback: WVCallBackContext?) {
        // Runs on the IO dispatcher, and the catch turns any exception, such as a serialization
        // failure, into an error carrying its message.
        callback?.launch(Dispatchers.IO) {
            try {
                if (!UserCenter.isLogin()) {
                    callback.safeError("USER_NOT_LOGIN")
                } else {
                    val user = UserApiManager.currentUserInfo.value
                    if (user != null) {
                        // Serializes with fastjson, then reparses into an org.json object so the
                        // user id can be added; put replaces any userId field produced by the
                        // serialization.
                        val result = JSONObject(JSON.toJSONString(user))
                        result.put(KEY_USER_ID, UserCenter.getUIDSync())
                        callback.safeSuccess(result)

                        return@launch
                    }

                    // Used only when no in-memory user info is present.
                    val storedUser = UserDataSpace.getCacheUserInfo()
                    if (storedUser != null) {
                        val result = JSONObject(JSON.toJSONString(storedUser))
                        result.put(KEY_USER_ID, UserCenter.getUIDSync())
                        callback.safeSuccess(result)
                        return@launch
                    }
                    callback.safeError("no user info");
                }
            } catch (e: Exception) {
                callback.safeError(e.message)
            }
        }
    }
}
