/*
 * Startup task "accs", limited to process names of letters and dots with an optional ":channel"
 * suffix, that initializes PushManager and then ACCS.
 */
package com.tmall.campus.push

import com.tmall.campus.push.accs.ACCSInitManager
import com.tmall.ighw.wireless.task.annotations.Task

@Task(
    keyJob = false,
    name = "accs",
    procNamePattern = "[a-zA-Z.]+(:channel)?",
    priority = 4,
)
class ACCSInitJob : Runnable {
    override fun run() {
        PushManager.init()
        ACCSInitManager.initACCS()
    }
}
