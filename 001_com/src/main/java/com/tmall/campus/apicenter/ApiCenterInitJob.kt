/*
 * Startup task that initializes APICenter with a default Config when the task framework runs it.
 */
package com.tmall.campus.apicenter

import com.tmall.ighw.wireless.task.annotations.Task

@Task(
    keyJob = true,
    name = "api_center",
    priority = 2,
    procNamePattern = "[a-zA-Z.]+"
)
class ApiCenterInitJob : Runnable {
    override fun run() {

        APICenter.init(APICenter.Config())
    }
}
