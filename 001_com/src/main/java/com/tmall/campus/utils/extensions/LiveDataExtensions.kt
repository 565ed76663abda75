/*
 * Delivers a single LiveData value to an observer, then unregisters so later changes are ignored.
 */
package com.tmall.campus.utils.extensions

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/**
 * 观察数据变化,也只回调一次
 */
fun <T> LiveData<T>.observeOnce(lifecycleOwner: LifecycleOwner, observer: Observer<T>) {
    observe(lifecycleOwner, object : Observer<T> {
        override fun onChanged(value: T) {
            observer.onChanged(value)
            // Removes the wrapper, which is the only observer registered here.
            removeObserver(this)
        }
    })
}
