/*
 * Throttles clicks from several views through one shared listener and, for views with a
 * double-click handler, holds the single click for doubleClickInterval so that a second tap can
 * turn it into a double click. Handlers are kept per view under its identity hash, while
 * lastClickTime, lastClickId and the pending delay job are shared by all views.
 */
package com.tmall.campus.ui.base

import android.os.SystemClock
import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ThrottleClickListener(
    private val coroutineScope: CoroutineScope,
    /**
     * 点击间隔，单位：毫秒，多个View点击时为全局间隔
     */
    private val interval: Long = 500,
    /**
     * 当view支持双击时，双击间隔拦截：当点击时，最早在interval过后响应，若在双击间隔内
     * 存在双击事件时，点击不会响应，双击会响应
     */
    private val doubleClickInterval: Long = 250,
    ) : View.OnClickListener {
    private val viewClickMap = hashMapOf<Int, (() -> Unit)?>()

    private val viewDoubleClickMap = hashMapOf<Int, (() -> Unit)?>()

    private var lastClickTime: Long = 0

    private var lastClickId: Int = 0

    private var doubleClickDelayJob: Job? = null

    val View.identity: Int
        get() = System.identityHashCode(this)

    override fun onClick(view: View) {
        val curId = view.identity
        // A click during the hold cancels it: a different view fires the held view's single click,
        // while the same view fires its double click; neither path touches the throttle state.
        if (doubleClickDelayJob?.isActive == true) {
            doubleClickDelayJob?.cancel()
            if (curId != lastClickId) {
                viewClickMap[lastClickId]?.invoke()
            } else {
                viewDoubleClickMap[lastClickId]?.invoke()
            }
            return
        }

        val now = SystemClock.elapsedRealtime()
        // With interval 500 and lastClickTime 1000, a click at 1400 is dropped and one at 1600
        // runs; a negative gap also passes.
        if (now - lastClickTime > interval || now - lastClickTime < 0) {
            lastClickTime = now
            lastClickId = curId
            if (viewDoubleClickMap.containsKey(curId)) {
                doubleClickDelayJob = coroutineScope.launch(Dispatchers.Main) {
                    delay(doubleClickInterval)
                    viewClickMap[curId]?.invoke()
                }
            } else {
                viewClickMap[curId]?.invoke()
            }
        }
    }

    fun setOnClickListener(view: View, listener: () -> Unit): ThrottleClickListener {
        viewClickMap[view.identity] = listener
        return this
    }

    fun removeOnClickListener(view: View): (() -> Unit)? {
        return viewClickMap.remove(view.identity)
    }

    fun setOnDoubleClickListener(view: View, listener: () -> Unit): ThrottleClickListener {
        viewDoubleClickMap[view.identity] = listener
        return this
    }

}
