/*
 * Ties FindPartnerView's action flag to the page lifecycle: the flag is turned on at resume and
 * off at stop.
 */
package com.tmall.campus.ui.widget.community

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

internal class PageLifecycleObserver : LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        FindPartnerView.setActionEnabled(true)
    }

    /**
     * Stop is used rather than pause, so actions stay enabled while the page is paused but still
     * visible.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        FindPartnerView.setActionEnabled(false)
    }
}
