/*
 * Keeps a process-wide record of live activities through lifecycle callbacks registered in init;
 * before init runs, the list stays empty and getTop returns null. activityList holds activities in
 * creation order, added on create and removed on destroy, while topActivity is replaced on each
 * create and resume. The finish methods read and prune that list.
 */
package com.tmall.campus.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * 获取正在前台运行的 Activity
 */
object ActivityStack {
    @JvmField
    val activityList = ArrayList<Activity>()

    /**
     * Weak, so it does not keep an activity alive; get returns null once it is collected, and it
     * is not cleared on destroy.
     */
    @JvmField
    var topActivity: WeakReference<Activity>? = null

    fun init(application: Application) {
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                activityList.add(activity)
                topActivity = WeakReference(activity)
            }

            override fun onActivityStarted(activity: Activity) {
            }

            override fun onActivityResumed(activity: Activity) {
                topActivity = WeakReference(activity)
            }

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityStopped(activity: Activity) {
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }

            override fun onActivityDestroyed(activity: Activity) {
                activityList.remove(activity)
            }
        })
    }

    fun finishAll() {
        // finish does not remove entries; each one leaves the list only when its
        // onActivityDestroyed callback runs.
        for (activity in activityList) {
            activity.finish()
        }
    }

    fun getActivityCount(): Int {
        return activityList.size
    }

    /**
     * 当前最上层的 Activity
     */
    val top: Activity? @JvmName("topProperty") get() = getTop()

    fun getTop(): Activity? {
        return topActivity?.get()
    }

    /**
     * 上一个页面的 Activity
     */
    fun getPreActivity(): Activity? {
        var preActivity: Activity? = null
        try {
            // Returns the second-to-last created activity still recorded, or null when fewer than
            // two are recorded.
            if (activityList.size >= 2) {
                preActivity = activityList[activityList.size - 2]
            }
        } catch (exception: Exception) {
            return null
        }
        return preActivity
    }

    fun finishSpecificActivity(activity: Activity) {
        try {
            // Removing first means the later onActivityDestroyed removal finds nothing to remove.
            activityList.remove(activity)
            activity.finish()
        }catch (exception: Exception){
        }
    }

    /**
     * 删除界面之间重复相同页面
     */
    fun finishCircularActivities(activity: Activity) {
        val activityCount = activityList.count { it::class.java == activity::class.java }
        if (activityCount > 1) {
            val startIndex = activityList.indexOfFirst { it::class.java == activity::class.java }
            // For [A1, B, C, A2] with activity A2, startIndex is 0 and endIndex 3, so A1, B and C
            // are finished and removed, leaving [A2]; if activity is not in the list, endIndex is
            // -1 and nothing is removed.
            val endIndex = activityList.lastIndexOf(activity)
            val activitiesToRemove = mutableListOf<Activity>()
            for (i in startIndex until endIndex) {
                val activityToRemove = activityList[i]
                activitiesToRemove.add(activityToRemove)
            }
            activitiesToRemove.forEach {
                it.finish()
            }
            activityList.removeIf {
                activitiesToRemove.contains(it)
            }
            activitiesToRemove.clear()
        }
    }
}
