package com.tmall.campus.and.init

import android.content.Context
import com.tmall.campus.baseapi.chain.InitTask
import com.tmall.campus.push.PushManager

/**
 * First task after the main page appears: a push notification opened on a cold start left its
 * target url with PushManager (the app had to pass the splash first); open it now. Opening a
 * page takes the screen, so later tasks (popups) wait.
 */
object MainPageInitTask : InitTask {
    override suspend fun process(context: Context): Boolean = PushManager.handle(context)
}
