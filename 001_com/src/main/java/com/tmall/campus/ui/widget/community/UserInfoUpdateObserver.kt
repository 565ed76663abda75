/*
 * Event-bus callback that consumes events whose name matches its subscription and runs
 * handleUserInfoUpdate on the main thread.
 */
package com.tmall.campus.ui.widget.community

import app.platform.core.event.bus.EventBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class UserInfoUpdateObserver(
    private val subscription: EventBus.Subscription,
    private val view: FindPartnerView
) : (EventBus.Event) -> Unit {
    override fun invoke(event: EventBus.Event) {
        if (event.eventName == subscription.eventName) {
            event.consume()
            // A new scope is created for each event, so this coroutine is not bound to the view's
            // lifecycle.
            CoroutineScope(Dispatchers.Main).launch {
                handleUserInfoUpdate(view)
            }
        }
    }
}
