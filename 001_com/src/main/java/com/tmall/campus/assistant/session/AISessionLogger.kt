/*
 * Sends debug and error messages to Logger under the shared AISession tag.
 */
package com.tmall.campus.assistant.session

import com.tmall.campus.logger.Logger

object AISessionLogger {
    const val TAG = "AISession"

    fun e(message: String) {
        Logger.e(TAG, message)
    }

    fun d(message: String) {
        Logger.d(TAG, message)
    }
}
