/*
 * Configures the analytics SDK at startup. It first sets the app key on the shared client
 * variables, then registers the application with a callback object that supplies version, channel,
 * logging, crash and authentication settings.
 */
package com.tmall.campus.launcher.track

import android.app.Application
import com.alibaba.analytics.core.ClientVariables
import com.tmall.campus.utils.AppInfo
import com.ut.mini.IUTApplication
import com.ut.mini.UTAnalytics
import com.ut.mini.core.sign.IUTRequestAuthentication
import com.ut.mini.core.sign.UTSecuritySDKRequestAuthentication
import com.ut.mini.crashhandler.IUTCrashCaughtListner

object UTInitManager {
    fun initUT() {
        //region Ut 自动化上报
        val appKey = AppInfo.getAppKey()
        ClientVariables.getInstance().setAppKey(appKey)

        //设置app application唯一对象实例
        UTAnalytics.getInstance().setAppApplicationInstance(AppInfo.getAppContext() as Application, object : IUTApplication {
            override fun getUTAppVersion(): String {
                //返回App版本号
                return AppInfo.getVersionName()
            }

            override fun isAliyunOsSystem(): Boolean {
                return false
            }

            override fun getUTChannel(): String? {
                return AppInfo.getMTLChannelId()
            }

            override fun getUTCrashCraughtListener(): IUTCrashCaughtListner? {
                return null
            }

            override fun isUTLogEnable(): Boolean {
                // SDK logging is on only when AppInfo reports a debug build.
                return AppInfo.isDebug()
            }

            override fun isUTCrashHandlerDisable(): Boolean {
                return true
            }

            override fun getUTRequestAuthInstance(): IUTRequestAuthentication {
                // Requests are signed with the same app key that was passed to ClientVariables
                // above.
                return UTSecuritySDKRequestAuthentication(appKey)
            }
        })
    }
}
