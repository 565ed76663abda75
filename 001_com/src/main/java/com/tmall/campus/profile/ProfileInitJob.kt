/*
 * Runs as the "profile" startup task and registers ProfileLoginHandler with UserCenter as a global
 * login action handler.
 */
package com.tmall.campus.profile

import com.tmall.campus.user.UserCenter
import com.tmall.ighw.wireless.task.annotations.Task

@Task(keyJob = false, name = "profile", priority = 5, procNamePattern = "[a-zA-Z.]+")
internal class ProfileInitJob : Runnable {
    override fun run() {
        UserCenter.registerGlobalActionHandler(ProfileLoginHandler)
    }
}
