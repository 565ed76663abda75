/*
 * Runs listener registration, removal and message delivery on one dedicated HandlerThread. The
 * public methods post Messages, and handleMessage carries them out one at a time in the order they
 * were posted, so adds, removes and deliveries made through these methods never overlap. Listeners
 * are therefore called on this background thread, not on the caller's thread.
 */
package com.tmall.campus.push.agoo

import android.os.Handler
import android.os.HandlerThread
import android.os.Message

/**
 * Dispatches Agoo messages to registered listeners on a background thread.
 */
class AgooHub : Handler.Callback {

    lateinit var mHandler: Handler
    val agooListeners = mutableListOf<IAgooListener>()

    init {
        // The thread has to be started before its looper is read, and the handler is ready once
        // the constructor returns, so calls can post right away.
        val thread = HandlerThread("AgooHub")
        thread.start()
        mHandler = Handler(thread.looper, this)
    }

    fun dispatchMessage(messageId: String?, message: String?) {
        // A null id or body is dropped here. The pair is packed as a two-element array, with the
        // id at index 0 and the body at index 1, which is the order handleDispatchMessage reads.
        if (messageId != null && message != null) {
            mHandler.obtainMessage(DISPATCH_MESSAGE, arrayOf(messageId, message))?.sendToTarget()
        }
    }

    fun addMessageListener(listener: IAgooListener?) {
        mHandler.obtainMessage(ADD_MESSAGE_LISTENER, listener)?.sendToTarget()
    }

    fun removeMessageListener(listener: IAgooListener?) {
        mHandler.obtainMessage(REMOVE_MESSAGE_LISTENER, listener)?.sendToTarget()
    }

    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            DISPATCH_MESSAGE -> handleDispatchMessage(msg.obj as Array<String>)

            ADD_MESSAGE_LISTENER -> handleAddMessageListener(msg.obj as IAgooListener?)

            REMOVE_MESSAGE_LISTENER -> handleRemoveMessageListener(msg.obj as IAgooListener?)
        }
        // Returning true marks every message as consumed, including any with an unknown what code,
        // which is simply ignored.
        return true
    }

    fun handleDispatchMessage(messageArray: Array<String>?) {
        val id = messageArray?.get(0)
        val message = messageArray?.get(1)

        agooListeners.forEach {
            if (id != null && message != null) {
                it.onMessageArrive(id, message)
            }
        }
    }

    fun handleAddMessageListener(listener: IAgooListener?) {
        if (listener != null) {
            // Adding the same listener twice stores it twice, so it is notified twice, and each
            // remove takes out only one copy.
            agooListeners.add(listener)
        }
    }

    fun handleRemoveMessageListener(listener: IAgooListener?) {
        if (listener != null) {
            agooListeners.remove(listener)
        }
    }

    companion object {
        const val DISPATCH_MESSAGE = 0
        const val ADD_MESSAGE_LISTENER = 1
        const val REMOVE_MESSAGE_LISTENER = 2
    }
}
