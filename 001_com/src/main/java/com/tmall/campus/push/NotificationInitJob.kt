/*
 * Startup task "notification", limited to process names of letters and dots, that skips
 * NotificationUtils.init whenever PushManager reports push as disabled.
 */
package com.tmall.campus.push

import com.tmall.ighw.wireless.task.annotations.Task

@Task(
    keyJob = false,
    name = "notification",
    procNamePattern = "[a-zA-Z.]+",
    priority = 5,
)
class NotificationInitJob : Runnable {
    override fun run() {
        if (!PushManager.isPushEnabled()) return
        NotificationUtils.init()
    }
}
