/*
 * Startup task that loads the course online config and subscribes to its updates through
 * CourseOnlineConfigs.
 */
package com.tmall.campus.course

import com.tmall.ighw.wireless.task.annotations.Task

@Task(
    name = "course",
    keyJob = false,
    priority = 5,
    procNamePattern = "[a-zA-Z.]+"
)
class CourseInitJob : Runnable {
    override fun run() {
        CourseOnlineConfigs.init()
    }
}
