/*
 * Declares start, pause and stop controls that a task implementation must provide.
 */
package com.tmall.campus.ui.task

interface ITask {
    fun startTask()

    fun pauseTask()

    fun stopTask()

}
