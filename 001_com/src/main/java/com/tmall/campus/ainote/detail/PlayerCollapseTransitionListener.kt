/*
 * Applies any pending collapse state 220 ms after a transition ends.
 */
package com.tmall.campus.ainote.detail

import androidx.lifecycle.lifecycleScope
import androidx.transition.Transition
import androidx.transition.TransitionListenerAdapter
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PlayerCollapseTransitionListener(val activity: NoteDetailActivity) : TransitionListenerAdapter() {
    override fun onTransitionEnd(transition: Transition) {
        activity.lifecycleScope.launch {
            // The wait runs in lifecycleScope, so destroying the activity cancels it and nothing
            // is applied.
            delay(220)
            // Apply a collapse state that was requested while the transition was running
            activity.pendingPlayerCollapsed?.let {
                // The pending value is cleared first, so a later transition end does not apply the
                // same request again.
                activity.pendingPlayerCollapsed = null
                activity.applyPlayerCollapsed(it)
            }
        }
    }
}
