/*
 * Configures and starts the update library from app info. Automatic start is on and
 * UpdateUIConfirmImpl is set as the confirm UI class. The splash activity is added to the
 * library's blackDialogActivity set, and then the manager is initialised.
 */
package com.tmall.campus.update

import com.taobao.update.Config
import com.taobao.update.UpdateManager
import com.taobao.update.wrapper.AppInfoHelper
import com.tmall.campus.update.ui.UpdateUIConfirmImpl
import com.tmall.campus.utils.AppInfo
import com.tmall.ighw.wireless.task.annotations.Task

/**
 * 更新SDK初始化
 */
@Task(keyJob = false, name = "update", priority = 4, procNamePattern = "[a-zA-Z.]+")
class UpdateSdkInitJob(private val registerLifecycle:Boolean=false) : Runnable {

    companion object {
        const val TAG = "UpdateSdkInitJob"
    }

    override fun run() {
        val app = AppInfo.application
        val config = Config(app).apply {
            ttid = AppInfo.ttid
            group = AppInfo.group
            autoStart = true
            appName = AppInfoHelper.getAppDispName(app)
            logoResourceId = AppInfo.appIcon
            uiConfirmClass = UpdateUIConfirmImpl::class.java
        }

        // Added before init, so the set is already filled when the manager starts.
        Config.blackDialogActivity.add("com.tmall.campus.launcher.SplashActivity")
        // registerLifecycle defaults to false unless the constructor is given true.
        UpdateManager.getInstance().init(config,registerLifecycle)
    }
}
