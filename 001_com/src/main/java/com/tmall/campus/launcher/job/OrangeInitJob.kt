/*
 * Initializes the Orange config SDK with app key, version name and environment from AppInfo and
 * O_XMD index update mode; diff index is enabled on the OrangeConfig singleton before init is
 * called.
 */
package com.tmall.campus.launcher.job

import com.taobao.orange.OConfig
import com.taobao.orange.OConstant
import com.taobao.orange.OrangeConfig
import com.tmall.campus.utils.AppInfo
import com.tmall.ighw.wireless.task.annotations.Task

@Task(
    priority = 2, name = "orange", keyJob = true,
    procNamePattern = "[a-zA-Z.]+"
)
class OrangeInitJob : Runnable {

    override fun run() {
        var orangebuilder = OConfig.Builder()
            .setAppKey(AppInfo.getAppKey())
            .setAppVersion(AppInfo.getAppVersionName())
            .setEnv(AppInfo.getEnv())
            .setIndexUpdateMode(OConstant.UPDMODE.O_XMD.ordinal);
        OrangeConfig.getInstance().setEnableDiffIndex(true);
        orangebuilder.build().let { OrangeConfig.getInstance().init(AppInfo.getAppContext(),it) }
    }
}
