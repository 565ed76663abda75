/*
 * Startup task "agooAssist", limited to process names made only of letters and dots, that runs the
 * Agoo assist setup in ACCSInitManager.
 */
package com.tmall.campus.push

import com.tmall.campus.push.accs.ACCSInitManager
import com.tmall.ighw.wireless.task.annotations.Task

@Task(
    keyJob = false,
    name = "agooAssist",
    procNamePattern = "[a-zA-Z.]+",
    priority = 5,
)
class AgooAssistInitJob : Runnable {
    override fun run() {
        ACCSInitManager.initAgooAssist()
    }
}
