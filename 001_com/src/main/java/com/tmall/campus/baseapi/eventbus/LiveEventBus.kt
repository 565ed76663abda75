/*
 * Maps each event class to one Channel, created on first use and kept for the app's lifetime. send
 * posts through the channel for the event's runtime class. The channel stores the sticky event and
 * hands each event to every Entry on the main thread. An Entry wraps one observer; when bound to a
 * lifecycle it also listens to that lifecycle, so ON_DESTROY removes it from the channel. Entry
 * lists are copy-on-write, so a delivery loop is not disturbed when observers detach during it.
 */
package com.tmall.campus.baseapi.eventbus

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * App-wide event bus keyed by event class. Events are delivered on the main thread to observers
 * whose lifecycle is not destroyed; observers leave when their lifecycle is destroyed. A sticky
 * send keeps the event, and an observer that asks for sticky gets the kept event at once. An
 * observer registered again under the same owner key replaces the earlier one.
 */
object LiveEventBus {

    private val channels = ConcurrentHashMap<Class<*>, Channel<*>>()
    private val mainHandler = Handler(Looper.getMainLooper())

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> on(clazz: Class<T>): Channel<T> =
        channels.getOrPut(clazz) { Channel<T>() } as Channel<T>

    inline fun <reified T : Any> on(): Channel<T> = on(T::class.java)

    inline fun <reified T : Any> with(): Channel<T> = on(T::class.java)

    fun send(event: Any, isSticky: Boolean = true) {
        @Suppress("UNCHECKED_CAST")
        (on(event.javaClass) as Channel<Any>).post(event, isSticky)
    }

    fun clearSticky(clazz: Class<*>) {
        channels[clazz]?.clearSticky()
    }

    internal fun runOnMain(block: () -> Unit) {
        // Runs inline on the main thread, so a main-thread observe or post takes effect before the
        // call returns; from other threads the block is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
    }

    class Channel<T : Any> internal constructor() {
        @Volatile
        private var stickyEvent: T? = null
        private val entries = CopyOnWriteArrayList<Entry<T>>()

        fun observe(
            owner: LifecycleOwner,
            ownerKey: String? = null,
            sticky: Boolean = false,
            observer: (T) -> Unit
        ) = observe(owner.lifecycle, ownerKey, sticky, observer)

        fun observe(
            lifecycle: Lifecycle,
            ownerKey: String? = null,
            sticky: Boolean = false,
            observer: (T) -> Unit
        ) {
            runOnMain {
                // A lifecycle that is already destroyed never sends ON_DESTROY again, so an entry
                // registered now would never be removed.
                if (lifecycle.currentState == Lifecycle.State.DESTROYED) return@runOnMain
                if (ownerKey != null) {
                    // Detaching earlier entries with the same key is what makes a repeated
                    // registration replace the old observer instead of adding a second one.
                    entries.filter { it.key == ownerKey }.forEach { it.detach() }
                }
                val entry = Entry(this, lifecycle, ownerKey, observer)
                entries.add(entry)
                lifecycle.addObserver(entry)
                if (sticky) {
                    // Only this new entry receives the kept event; other observers are not
                    // notified again.
                    stickyEvent?.let { entry.deliver(it) }
                }
            }
        }

        fun observeForever(sticky: Boolean = false, observer: (T) -> Unit) {
            runOnMain {
                // Has no lifecycle, so this entry stays until removeObserver is called with the
                // same lambda instance.
                val entry = Entry(this, null, null, observer)
                entries.add(entry)
                if (sticky) {
                    stickyEvent?.let { entry.deliver(it) }
                }
            }
        }

        fun removeObserver(observer: (T) -> Unit) {
            // Matches by identity: a different lambda with the same body does not match.
            entries.filter { it.observer === observer }.forEach { it.detach() }
        }

        fun post(event: T, isSticky: Boolean = true) {
            // With isSticky false the kept sticky event is left as it was, not cleared.
            if (isSticky) stickyEvent = event
            runOnMain {
                entries.forEach { it.deliver(event) }
            }
        }

        internal fun clearSticky() {
            stickyEvent = null
        }

        internal fun remove(entry: Entry<T>) {
            entries.remove(entry)
        }
    }

    internal class Entry<T : Any>(
        private val channel: Channel<T>,
        private val lifecycle: Lifecycle?,
        val key: String?,
        val observer: (T) -> Unit
    ) : LifecycleEventObserver {

        fun deliver(event: T) {
            // Deliveries are queued, so one can run after the lifecycle was destroyed but before
            // ON_DESTROY detached the entry; this check skips it.
            if (lifecycle == null || lifecycle.currentState != Lifecycle.State.DESTROYED) {
                observer(event)
            }
        }

        fun detach() {
            channel.remove(this)
            lifecycle?.removeObserver(this)
        }

        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            // Only ON_DESTROY matters, so stopped or paused observers still receive events.
            if (event == Lifecycle.Event.ON_DESTROY) detach()
        }
    }
}
