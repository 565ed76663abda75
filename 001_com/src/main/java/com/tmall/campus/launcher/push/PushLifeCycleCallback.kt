/*
 * Each time the app returns to the foreground, an IO coroutine checks whether push is enabled and
 * initializes notifications only if it is. Going to the background does nothing.
 */
package com.tmall.campus.launcher.push

import android.util.Log
import com.tmall.campus.push.PushManager
import com.tmall.campus.utils.AppLifecycle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PushLifeCycleCallback : AppLifecycle.LifecycleCallback() {
    override fun onForeground() {
        GlobalScope.launch(Dispatchers.IO) {
            PushManager.run {
                Log.d("PushLifeCycleCallback", "onForeground: $isPushEnabled")
                if (!isPushEnabled) {
                    return@launch
                }
                initNotification()
            }
        }
    }

    override fun onBackground() {}
}
