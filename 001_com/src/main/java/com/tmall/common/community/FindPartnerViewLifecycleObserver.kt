/*
 * Keeps the shared FindPartnerView.isDisplay flag in step with the lifecycle it observes: true on
 * resume and false on stop.
 */
package com.tmall.common.community

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

class FindPartnerViewLifecycleObserver : LifecycleObserver {
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        FindPartnerView.isDisplay = false
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        FindPartnerView.isDisplay = true
    }
}
