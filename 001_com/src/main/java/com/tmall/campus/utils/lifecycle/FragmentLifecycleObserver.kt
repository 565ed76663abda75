/*
 * Relays fragment resume events to listeners and remembers the last resumed fragment, so a
 * listener registered late is told at once about a fragment that is still resumed.
 */
package com.tmall.campus.utils.lifecycle

import androidx.fragment.app.Fragment
import java.lang.ref.WeakReference

object FragmentLifecycleObserver {

    private val callbacks = ArrayList<OnFragmentLifecycleListener>()

    private var lastResumedFragment: WeakReference<Fragment>? = null

    private val lastResumedFragmentBlacklist = setOf(
        "CommodityFragment"
    )

    fun registerCallback(listener: OnFragmentLifecycleListener) {
        callbacks.add(listener)
        // Replays only while the remembered fragment is still resumed.
        lastResumedFragment?.get()?.takeIf { it.isResumed }?.let {
            listener.onFragmentResumed(it)
        }
    }

    fun unregisterCallback(listener: OnFragmentLifecycleListener) {
        callbacks.remove(listener)
    }

    fun dispatchFragmentResumed(fragment: Fragment) {
        // Blacklisted class names are still dispatched but never become the replay target.
        if (!lastResumedFragmentBlacklist.contains(fragment.javaClass.simpleName)) {
            lastResumedFragment = WeakReference(fragment)
        }
        callbacks.forEach { it.onFragmentResumed(fragment) }
    }

    interface OnFragmentLifecycleListener {
        fun onFragmentResumed(fragment: Fragment)
    }
}
