/*
 * Startup task whose run passes the application to RouterManager so that DRouter is initialized.
 */
package com.tmall.campus.route

import com.tmall.campus.utils.AppInfo
import com.tmall.ighw.wireless.task.annotations.Task

/**
 * drouter 初始化任务
 */
@Task(
    procNamePattern = "[a-zA-Z.]+",
    priority = 1,
    keyJob = true,
    name = "router"
)
class RouterInitJob : Runnable {
    override fun run() {
        RouterManager.initRouter(AppInfo.application)
    }
}
