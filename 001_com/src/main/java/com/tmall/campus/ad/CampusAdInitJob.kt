/*
 * A startup task that initializes the ad configuration by calling AdConfigManager.init when run.
 */
package com.tmall.campus.ad

import com.tmall.campus.ad.manager.AdConfigManager
import com.tmall.ighw.wireless.task.annotations.Task

@Task(name = "campusAd", keyJob = false, procNamePattern = "[a-zA-Z.]+", priority = 5)
class CampusAdInitJob: Runnable {

    override fun run() {
        AdConfigManager.init()
    }
}
