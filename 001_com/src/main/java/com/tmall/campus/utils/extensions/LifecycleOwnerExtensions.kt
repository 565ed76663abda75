package com.tmall.campus.utils.extensions

import android.content.Context
import android.content.ContextWrapper
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/** Scope for work started from a context that has no lifecycle (e.g. the application). */
private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

/** The lifecycle scope of the screen behind this context, or the app-wide scope. */
private fun Context.coroutineScope(): CoroutineScope {
    var current: Context = this
    while (current !is LifecycleOwner && current is ContextWrapper) {
        current = current.baseContext ?: break
    }
    return (current as? LifecycleOwner)?.lifecycleScope ?: appScope
}

/**
 * Starts a coroutine tied to the screen behind this context (cancelled when it is destroyed); an
 * application context uses an app-wide scope. Runs on the main thread unless [context] says otherwise.
 */
fun Context.launch(
    context: CoroutineContext = EmptyCoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend CoroutineScope.() -> Unit
): Job = coroutineScope().launch(context, start, block)

/** Starts a coroutine in the fragment's lifecycle scope. */
fun Fragment.launch(
    context: CoroutineContext = EmptyCoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend CoroutineScope.() -> Unit
): Job = lifecycleScope.launch(context, start, block)

/** Starts a coroutine for [owner] (see [Context.launch]) on [context]; a null owner uses the app-wide scope. */
fun launch(
    owner: Context?,
    context: CoroutineContext,
    block: suspend CoroutineScope.() -> Unit
): Job = (owner?.coroutineScope() ?: appScope).launch(context, block = block)

/** Starts app-wide background work (not tied to a screen), on the IO dispatcher unless [context] says otherwise. */
fun appLaunch(
    context: CoroutineContext = Dispatchers.IO,
    block: suspend CoroutineScope.() -> Unit
): Job = appScope.launch(context, block = block)
