/*
 * Fans out window focus changes: whatever observes an activity's focus calls notifyCallbacks, and
 * each registered listener receives that activity and flag in registration order.
 */
package com.tmall.campus.utils.lifecycle

import android.app.Activity

object ActivityWindowFocusChangeObserver {

    /**
     * A plain list keeps duplicates, so a listener added twice is called twice and each remove
     * drops one entry.
     */
    private val callbacks = ArrayList<GlobalWindowFocusChangeListener>()

    fun registerCallback(listener: GlobalWindowFocusChangeListener) {
        callbacks.add(listener)
    }

    fun unregisterCallback(listener: GlobalWindowFocusChangeListener) {
        callbacks.remove(listener)
    }

    fun notifyCallbacks(activity: Activity, hasFocus: Boolean) {
        callbacks.forEach { it.onFocusChange(activity, hasFocus) }
    }

    interface GlobalWindowFocusChangeListener {
        fun onFocusChange(activity: Activity, hasFocus: Boolean)
    }
}
