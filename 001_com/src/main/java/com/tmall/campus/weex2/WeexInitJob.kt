/*
 * Startup task that configures the Phenix image loader with the app context, a simple disk cache
 * and the network HTTP loader before building it, then initialises Weex push handling.
 */
package com.tmall.campus.weex2

import com.taobao.phenix.compat.SimpleDiskCacheSupplier
import com.taobao.phenix.compat.TBNetwork4Phenix
import com.taobao.phenix.intf.Phenix
import com.tmall.campus.logger.Logger
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.weex2.push.WeexPushProcessor
import com.tmall.ighw.wireless.task.annotations.Task

@Task(keyJob = false, name = "weex", priority = 5, procNamePattern = "[a-zA-Z.]+")
class WeexInitJob : Runnable {

    override fun run() {
        Logger.d("WeexInitJob", "start")
        Phenix.instance().with(AppInfo.getAppContext())
        Phenix.instance().diskCacheBuilder()
            .with(SimpleDiskCacheSupplier())
        TBNetwork4Phenix.setupHttpLoader(AppInfo.getAppContext())
        TBNetwork4Phenix.setUseNewThread(true)
        // Runs after every configuration call above; push setup follows.
        Phenix.instance().build()

        WeexPushProcessor.init();
    }
}
