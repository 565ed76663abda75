/*
 * Runs at launch to start the Taku ad SDK only when the splash-ad switch allows it. It then
 * registers the campus ad lifecycle callback with the app lifecycle whether or not Taku was
 * started.
 */
package com.tmall.campus.launcher.job

import com.tmall.campus.ad.lifecycle.CampusAdLifecycleCallback
import com.tmall.campus.ad.takuad.TakuManager
import com.tmall.campus.ad.ubixad.splashad.utils.SplashAdUtil
import com.tmall.campus.utils.AppLifecycle
import com.tmall.ighw.wireless.task.annotations.Task

@Task(
    keyJob = true,
    name = "adInit",
    priority = 3,
    procNamePattern = "[a-zA-Z.]+"
)
class AdInitJob : Runnable {
    override fun run() {
        if (SplashAdUtil.takuAdSwitch()) {
            TakuManager.initTaku()
        }

        AppLifecycle.registerAppLifecycleCallback(CampusAdLifecycleCallback())
    }
}
