/*
 * Resumes a cancellable continuation only while it is still active; after cancellation or
 * completion, onExceptionCalled runs instead. A non-cancellable continuation is never resumed, and
 * debug builds throw.
 */
package com.tmall.campus.utils

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

inline fun <T> Continuation<T>.safeResume(value: T, noinline onExceptionCalled: (() -> Unit)? = null) {
    if (this is CancellableContinuation) {
        if (this.isActive) {
            this.resume(value)
        } else {
            onExceptionCalled?.invoke()
        }
    } else {
        if (AppInfo.isDebug()) {
            throw UnsupportedOperationException("please use SuspendCancellableCoroutine outside")
        }
    }
}
