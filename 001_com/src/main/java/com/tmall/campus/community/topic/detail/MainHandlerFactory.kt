/*
 * Each call creates a new Handler on the main looper, so posted work runs on the UI thread.
 */
package com.tmall.campus.community.topic.detail

import android.os.Handler
import android.os.Looper

/**
 * 默认的 Handler 构造器：在主线程创建 Handler
 */
internal object MainHandlerFactory : () -> Handler {
    override fun invoke(): Handler = Handler(Looper.getMainLooper())
}
