package com.tmall.campus.baseapi.chain

import android.content.Context
import android.util.Log

/**
 * Deferred page-level work: tasks are queued with a priority (lower runs first; tasks added
 * without one run last) and run one after another when [start] is called, usually after the
 * main page's first frame. A task that returns true stops the run; the tasks after it stay
 * queued for the next start. Adding a task that is already queued does nothing.
 */
object InitFlow {

    private const val TAG = "InitFlow"

    private val tasks = mutableListOf<Pair<Int, InitTask>>()

    @Synchronized
    fun addTask(priority: Int, task: InitTask) {
        if (tasks.none { it.second === task }) {
            tasks.add(priority to task)
        }
    }

    fun addTask(task: InitTask) = addTask(Int.MAX_VALUE, task)

    @Synchronized
    fun removeTask(task: InitTask) {
        tasks.removeAll { it.second === task }
    }

    /** Drops every queued task (the page that queued them is gone). */
    @Synchronized
    fun destroy() {
        tasks.clear()
    }

    suspend fun start(context: Context) {
        while (true) {
            val next = synchronized(this) {
                tasks.minByOrNull { it.first }?.also { tasks.remove(it) }
            } ?: return
            val consumed = try {
                next.second.process(context)
            } catch (e: Exception) {
                Log.e(TAG, "task ${next.second.javaClass.simpleName} failed", e)
                false
            }
            if (consumed) return
        }
    }
}
