package com.tmall.campus.messager

import com.tmall.ighw.wireless.task.annotations.Task

/**
 * Runs Messager.init only in processes whose name is letters and dots, and is not a key job.
 */
@Task(keyJob = false, name = "messager", priority = 4, procNamePattern = "[a-zA-Z.]+")
class MessagerInitJob : Runnable {
    override fun run() {
        Messager.init()
    }
}
