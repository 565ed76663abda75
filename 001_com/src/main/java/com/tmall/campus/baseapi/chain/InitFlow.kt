package com.tmall.campus.baseapi.chain

import android.content.Context
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The main screen's start-up flow: tasks are queued with a priority (lower runs first; tasks of
 * the same priority keep their queue order) and run one after another when [start] is called.
 * A task that returns true ends the run; tasks already run are not run again.
 */
object InitFlow {
    private const val DEFAULT_PRIORITY = Int.MAX_VALUE

    private class Entry(val priority: Int, val task: InitTask)

    private val entries = CopyOnWriteArrayList<Entry>()

    @Volatile
    private var running = false

    fun addTask(priority: Int, task: InitTask) {
        if (entries.any { it.task === task }) return
        entries.add(Entry(priority, task))
    }

    fun addTask(task: InitTask) = addTask(DEFAULT_PRIORITY, task)

    suspend fun start(context: Context) {
        if (running) return
        running = true
        try {
            while (true) {
                val next = entries.sortedBy { it.priority }.firstOrNull() ?: break
                entries.remove(next)
                if (next.task.process(context)) break
            }
        } finally {
            running = false
        }
    }

    fun destroy() {
        entries.clear()
        running = false
    }
}
