/*
 * Tracks browse tasks by task id. Each task is built from the current root view and a positive
 * browse time. Intents and direct calls all lead to registerPageBrowseTask, which creates a
 * PageBrowseTask, adds it as an observer of the owner's lifecycle and stores it in taskMap. Start,
 * pause and stop then look tasks up by id. setRootView must be called first, because registering
 * without a live root view does nothing.
 */
package com.tmall.campus.ui.task

import android.content.Intent
import android.view.View
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

class TaskManager(val lifecycle: WeakReference<LifecycleOwner>): DefaultLifecycleObserver {

    /**
     * Held weakly so the manager does not keep the view alive; getRootView returns null once the
     * view is collected.
     */
    private var weakRootView: WeakReference<View>? = null

    private val taskMap = ConcurrentHashMap<String, ITask>()

    fun setRootView(view: View) {
        this.weakRootView = WeakReference(view)
    }

    fun getRootView(): View? {
        return weakRootView?.get()
    }

    fun clearRootView() {
        weakRootView?.clear()
        weakRootView = null
    }

    /**
     * Both extras must be non-blank. A browse time that does not parse, such as "10s", reaches
     * registration as null and is dropped.
     */
    fun registerTasksFromIntent(intent: Intent?) {
        intent ?: return
        val taskId = intent.getStringExtra(KEY_BROWSE_TASK_ID)
        val browseTime = intent.getStringExtra(KEY_BROWSE_TIME)
        if (taskId.isNullOrBlank() || browseTime.isNullOrBlank()) {
            return
        }
        registerPageBrowseTask(taskId, browseTime.toIntOrNull())
    }

    fun registerPageBrowseTask(taskId: String, browseTime: Int?) {
        val rootView = getRootView() ?: return
        browseTime ?: return
        // A second registration for an id that is already present is ignored, so the first task
        // stays in place.
        if (taskMap.containsKey(taskId)) {
            return
        }
        if (browseTime <= 0) {
            return
        }
        PageBrowseTask(rootView, browseTime, taskId).apply {
            // On completion the task removes itself from the map and from the owner's lifecycle,
            // so the same id can be registered again.
            onComplete = {
                taskMap.remove(taskId)
                lifecycle.get()?.lifecycle?.removeObserver(this)
            }
            lifecycle.get()?.lifecycle?.addObserver(this)
            taskMap.put(taskId, this)
        }
    }

    fun addPageViewTask(taskId: String?, browseTime: Int?) {
        taskId ?: return
        registerPageBrowseTask(taskId, browseTime)
    }

    fun startTask(taskId: String) {
        taskMap[taskId]?.startTask()
    }

    fun pauseTask(taskId: String) {
        taskMap[taskId]?.pauseTask()
    }

    /**
     * The task is removed before it is stopped, so later start or pause calls for this id do
     * nothing.
     */
    fun stopTask(taskId: String) {
        taskMap.remove(taskId)?.stopTask()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        taskMap.values.forEach { it.stopTask() }
        taskMap.clear()
        clearRootView()
    }

    companion object {
        const val KEY_BROWSE_TASK_ID = "browseTaskId"
        const val KEY_BROWSE_TIME = "browseTime"
    }

}
