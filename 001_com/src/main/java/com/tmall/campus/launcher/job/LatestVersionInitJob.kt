/*
 * Runs as a startup task that asks VersionManager for the latest version.
 */
package com.tmall.campus.launcher.job

import com.tmall.campus.launcher.review.VersionManager
import com.tmall.ighw.wireless.task.annotations.Task

@Task(name = "version", procNamePattern = "[a-zA-Z.]+", keyJob = false, priority = 5)
class LatestVersionInitJob: Runnable {

    override fun run() {
        VersionManager.getLatestVersion()
    }
}
