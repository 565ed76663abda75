package com.tmall.campus.baseapi.chain

import android.content.Context

/**
 * A piece of work run by [InitFlow] once the main page is shown. Returning true means the task
 * took the screen (e.g. showed a popup), so the tasks after it wait for the next run.
 */
interface InitTask {
    suspend fun process(context: Context): Boolean
}
