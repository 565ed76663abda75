package com.tmall.campus.push.agoo

/**
 * Receives messages dispatched by [AgooHub].
 */
interface IAgooListener {

    /**
     * Called when a message arrives.
     */
    fun onMessageArrive(messageId: String, message: String)
}
