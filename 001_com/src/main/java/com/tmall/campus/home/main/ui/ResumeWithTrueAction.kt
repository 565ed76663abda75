/*
 * Action that resumes the held continuation with true; call it at most once, since a second resume
 * throws.
 */
package com.tmall.campus.home.main.ui

import kotlinx.coroutines.CancellableContinuation

internal class ResumeWithTrueAction(
    private val continuation: CancellableContinuation<Boolean>
) : () -> Unit {
    override fun invoke() {
        continuation.resumeWith(Result.success(true))
    }
}
