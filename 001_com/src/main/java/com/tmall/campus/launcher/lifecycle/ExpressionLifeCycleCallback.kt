/*
 * Reruns the expression init job on foreground when the app was in the background longer than a
 * configured interval.
 */
package com.tmall.campus.launcher.lifecycle

import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.launcher.job.ExpressionInitJob
import com.tmall.campus.utils.AppLifecycle
import com.tmall.campus.utils.extensions.appLaunch

/**
 * 表情拉取
 */
object ExpressionLifeCycleCallback : AppLifecycle.LifecycleCallback(){

    override fun onForeground() {
        // 默认 半个小时的请求
        val checkInterval = ConfigUtils.readLongConfig("expression_check_interval", 60000L * 30)
        val timeGap = AppLifecycle.backgroundInterval()
        if(timeGap > checkInterval){
            appLaunch {
                ExpressionInitJob().run()
            }
        }
    }

}
