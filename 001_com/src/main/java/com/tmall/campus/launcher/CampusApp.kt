/*
 * Starts launch tracking, MMKV storage and the privacy check in attachBaseContext, then runs the
 * rest of app setup in startNextInitFlow. When the privacy flag is true, onCreate stops early, and
 * startNextInitFlow is public so it can be called later. The flow covers the WebView directory,
 * base components, the global service proxy, the task executor, app, process and activity
 * lifecycle listeners, and permission delegation. It ends with the onCreate of each
 * AppCreateInitializer service DRouter returns.
 */
package com.tmall.campus.launcher

import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDexApplication
import com.alibaba.android.common.ServiceProxyFactory
import com.didi.drouter.api.DRouter
import com.tencent.mmkv.MMKV
import com.tmall.campus.launcher.lifecycle.AdHotLaunchLifecycleCallback
import com.tmall.campus.launcher.lifecycle.AppLifecycleLogger
import com.tmall.campus.launcher.proxy.GlobalProxy
import com.tmall.campus.launcher.push.PushLifeCycleCallback
import com.tmall.campus.launcher.track.LaunchTracker
import com.tmall.campus.permission.RTPermissions
import com.tmall.campus.route.AppCreateInitializer
import com.tmall.campus.utils.ActivityStack
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.AppLifecycle
import com.tmall.campus.utils.WebViewUtils
import com.tmall.ighw.wireless.task.runtime.TaskExecutor
import kotlin.properties.Delegates

class CampusApp : MultiDexApplication() {

    //隐私政策已提示为true，其它为false
    var isPrivacyIntercepted: Boolean by Delegates.notNull()

    /**
     * Runs before onCreate, so the app context, MMKV and the privacy flag are all ready when
     * onCreate reads them.
     */
    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        LaunchTracker.recordLaunchStart()
        AppInfo.setAppContext(this)
        MMKV.initialize(this)
        RTPermissions.run {
            setLauncherActivity(SplashActivity::class.java)
            // The flag uses a notNull delegate, so reading it before this assignment throws.
            // onCreate depends on this line having run.
            isPrivacyIntercepted = isPrivacyIntercepted(this@CampusApp)
        }
    }

    override fun onCreate() {
        super.onCreate()

        // When true, all further setup is skipped until startNextInitFlow is called.
        if (isPrivacyIntercepted) return

        startNextInitFlow()
    }

    fun startNextInitFlow() {
        WebViewUtils.handleWebViewDir(this)
        //基础组件初始化
        AppInfo.initBaseComponent(app = AppInfo.getApplication())

        ServiceProxyFactory.registerProxy(GlobalProxy())

        TaskExecutor.start()

        // The core-init mark is recorded only after the base components, proxy and task executor
        // are set up.
        LaunchTracker.coreTaskInitFinish()

        AppLifecycle.run {
            // app 生命周期监听
            registerAppLifecycleCallback(AppLifecycleLogger())
            registerAppLifecycleCallback(PushLifeCycleCallback())
            // 监听前后台切换
            ProcessLifecycleOwner.get().lifecycle.addObserver(AdHotLaunchLifecycleCallback(this@CampusApp))
        }

        //记录Activity页面的停留时长
        ActivityPageLogger.reportPageConstTime(this)

        // 注册Activity生命周期监听
        ActivityStack.init(this)

        // 设置权限代理
        RTPermissions.setupPermissionDelegate()

        //执行组件初始化(onCreate方法)
        DRouter.build(AppCreateInitializer::class.java).allService.forEach {
            // Runs after all setup above, in the order DRouter returns the services.
            it.onCreate()
        }
    }
}
