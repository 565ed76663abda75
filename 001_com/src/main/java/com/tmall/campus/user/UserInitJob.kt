/*
 * Starts the login SDK as a key startup task, then finishes setup once the SDK reports it is
 * ready. run registers a local receiver for the SDK's inited broadcast, then calls Login.init with
 * an environment chosen from AppInfo.env. When the broadcast arrives, the receiver sets
 * UserCenter.isSDKInited and calls afterSDKInited. That method loads cached user info, initializes
 * UCC, registers the login and session-invalid listeners, customizes the login UI, registers the
 * JS bridge and prefetches the phone number.
 */
package com.tmall.campus.user

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.SystemClock
import android.taobao.windvane.jsbridge.WVPluginManager

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.ali.user.mobile.common.api.AliUserLogin
import com.ali.user.mobile.common.api.LoginApprearanceExtensions
import com.ali.user.mobile.coordinator.Coordinator
import com.ali.user.mobile.service.NumberAuthService
import com.ali.user.mobile.service.ServiceFactory
import com.taobao.login4android.Login
import com.taobao.login4android.broadcast.LoginBroadcastHelper
import com.taobao.login4android.constants.LoginEnvType
import com.tmall.campus.user.biz.UserDataSpace
import com.tmall.campus.user.plugin.UserJsBridge
import com.tmall.campus.user.settings.UserProvider
import com.tmall.campus.user.ucc.UCCApiManger
import com.tmall.campus.user.ucc.UCCImpl
import com.tmall.campus.user.ui.CUserLoginActivity
import com.tmall.campus.user.ui.GuideFragment
import com.tmall.campus.user.ui.OneKeyLoginFragment
import com.tmall.campus.user.ui.SmsCodeFragment
import com.tmall.campus.user.ui.TwoStepMobileLoginFragment
import com.tmall.campus.utils.AppInfo
import com.tmall.ighw.wireless.task.annotations.Task

@Task(keyJob = true, name = "user", priority = 3, procNamePattern = "[a-zA-Z.]+")
class UserInitJob : Runnable {

  override fun run() {
    val sdkInitStartAt = SystemClock.uptimeMillis()
    UserLogger.d("login sdk init start")
    // The receiver is registered before Login.init, so the inited broadcast cannot be sent before
    // anything listens; local broadcasts are not replayed.
    val filter = IntentFilter("com.ali.user.sdk.biz.inited.action")
    LocalBroadcastManager.getInstance(AppInfo.appContext).registerReceiver(
        object : BroadcastReceiver() {
          override fun onReceive(context: Context?, intent: Intent?) {
            UserCenter.isSDKInited = true
            // The cost is measured in uptime from the start of run to the broadcast. For example,
            // a start at 1000 ms and an arrival at 1450 ms log 450ms.
            val cost = SystemClock.uptimeMillis() - sdkInitStartAt
            afterSDKInited()
            UserLogger.d("login sdk init completed, cost: ${cost}ms")
          }
        }, filter
    )
    // Env 0 maps to ONLINE, 1 maps to PRE, and every other value, negatives included, maps to DEV.
    val loginEnvType = when (AppInfo.env) {
      0 -> LoginEnvType.ONLINE
      1 -> LoginEnvType.PRE
      else -> LoginEnvType.DEV
    }
    Login.init(
        AppInfo.appContext,
        AppInfo.getTTID(),
        AppInfo.getVersionName(),
        loginEnvType,
        UserProvider()
    )
    AutoLoginAfterProcessor.setup()
  }

  fun afterSDKInited() {
    UserDataSpace.loadCacheUserInfo()  // 加载缓存的用户信息

    UCCApiManger.init(AppInfo.appContext)

    registerLoginReceiver(AppInfo.appContext) // 登录广播

    customUI() // 登录UI自定义

    // Because this runs only after the SDK is ready, session-invalid broadcasts sent earlier reach
    // no receiver.
    MtopSessionInvalidReceiver.register(AppInfo.appContext)   // session_invalidate事件监听

    // JsBridge 映射到JSAPI
    WVPluginManager.registerPlugin("UserJsBridge", UserJsBridge::class.java)

    // 预取手机号
    prefetchPhoneNum()
  }

  /**
   * 界面自定义
   */
  fun customUI() {
    val loginAppExts = LoginApprearanceExtensions()
    // The settings are only collected on loginAppExts here; setLoginAppreanceExtions at the end
    // applies them all together.
    loginAppExts.fullyCustomizedOneKeyLoginFragment = OneKeyLoginFragment::class.java
    //设置短信登录页面
    loginAppExts.fullyCustomizedLoginSmsCodeFragment = SmsCodeFragment::class.java
    //设置两步手机登录页面
    loginAppExts.fullyCustomizeTwoStepMobileLoginFragment = TwoStepMobileLoginFragment::class.java
    loginAppExts.setNeedLoginToolbar(false)
    //设置登录的activity类
    loginAppExts.setUserLoginActivity(CUserLoginActivity::class.java)
    loginAppExts.fullyCustomizeGuideFragment = GuideFragment::class.java
    loginAppExts.setNeedDarkStatusBarMode(true)
    loginAppExts.needCountryModule = true
    loginAppExts.setUccHelper(UCCImpl::class.java)
    AliUserLogin.setLoginAppreanceExtions(loginAppExts)
  }

  fun prefetchPhoneNum() {
    // 已经登录的情况下不需要预取
    if (Login.checkSessionValid()) return
    // 预取
    val numberAuthService = ServiceFactory.getService(NumberAuthService::class.java)
    // The null check tests this first lookup, but the task on Coordinator looks the service up
    // again and calls preFecth on that second result.
    if (numberAuthService == null) {
      UserLogger.e("prefetchPhoneNum: 无法获取NumberAuthService")
      return
    }
    Coordinator.execute {
      ServiceFactory.getService(NumberAuthService::class.java).preFecth()
    }
  }

  /**
   * 注册登录状态变更监听
   */
  fun registerLoginReceiver(context: Context) {
    // LoginManager is passed as the receiver of login state broadcasts.
    LoginBroadcastHelper.registerLoginReceiver(context, LoginManager)
  }

}
