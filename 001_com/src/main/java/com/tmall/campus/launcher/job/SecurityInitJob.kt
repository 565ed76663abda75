/*
 * Initializes the SecurityGuardManager SDK with the app context; its process pattern also admits a
 * ":channel" suffix.
 */
package com.tmall.campus.launcher.job

import com.taobao.wireless.security.sdk.SecurityGuardManager
import com.tmall.campus.utils.AppInfo
import com.tmall.ighw.wireless.task.annotations.Task

@Task(
    priority = 1, name = "sec", keyJob = true,
    procNamePattern = "[a-zA-Z.]+(:channel)?"
)
class SecurityInitJob : Runnable {

    override fun run() {
        val sgInitializer = SecurityGuardManager.getInitializer()
        sgInitializer.initialize(AppInfo.getAppContext())
    }
}
