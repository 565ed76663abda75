package com.tmall.campus.baseapi.chain

import android.content.Context

/**
 * One step of the main screen's start-up flow. [process] returns true when the step has taken
 * over the screen (e.g. showed a dialog) so that the flow stops there.
 */
interface InitTask {
    suspend fun process(context: Context): Boolean
}
