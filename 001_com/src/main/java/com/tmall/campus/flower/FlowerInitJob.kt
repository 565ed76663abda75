/*
 * Startup task that calls FlowerLoginHandler.setup, limited to processes whose names contain only
 * letters and dots.
 */
package com.tmall.campus.flower

import com.tmall.ighw.wireless.task.annotations.Task

@Task(
    keyJob = false,
    name = "flower",
    priority = 5,
    procNamePattern = "[a-zA-Z.]+"
)
class FlowerInitJob : Runnable {
    override fun run() {
        FlowerLoginHandler.setup()
    }
}
