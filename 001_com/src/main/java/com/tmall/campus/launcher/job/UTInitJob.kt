/*
 * Runs UTInitManager.initUT; its process pattern also admits a ":channel" suffix.
 */
package com.tmall.campus.launcher.job

import com.tmall.campus.launcher.track.UTInitManager
import com.tmall.ighw.wireless.task.annotations.Task

@Task(
    priority = 1, name = "ut", keyJob = true,
    procNamePattern = "[a-zA-Z.]+(:channel)?"
)
class UTInitJob : Runnable {

    override fun run() {
        UTInitManager.initUT()
    }
}
