/*
 * Holds the route keys shared by the widget provider and the dispatch activity. It keeps at most
 * one pending URL from a cold-launch tap and opens URLs through the INavigator service that
 * DRouter provides.
 */
package com.tmall.campus.community.widget

import android.content.Context
import android.net.Uri

import com.didi.drouter.api.DRouter
import com.tmall.campus.route.INavigator
import com.tmall.campus.utils.ActivityStack

/**
 * @description 小组件分发器。负责携带参数打开站内页面
 *
 */
object WidgetDispatcher{
    internal const val TAG = "WidgetDispatcher"
    const val KEY_ROUTE_PATH = "route_path"
    const val KEY_WIDGET_TYPE = "widget_type"
    const val KEY_QUESTION = "question"

    const val AI_ASSISTANT_ROUTE_PATH = "/web/ai/assistant"
    const val AI_FORTUNE_ROUTE_PATH = "/web/ai/fortune"

    var pendingUri: String? = null

    /**
     * Consumes the URL once: it returns false when nothing is pending, and otherwise opens the URL
     * and clears it, so a second call returns false.
     */
    fun handle(context: Context): Boolean {
        if (pendingUri == null) {
            return false
        }
        handle(context, Uri.parse(pendingUri))
        pendingUri = null
        return true
    }

    fun handle(context: Context, uri: Uri) {
        // If no INavigator service is found, the ?. call makes this a silent no-op.
        DRouter.build(INavigator::class.java).service?.openPage(context, uri)
    }

    fun isCoolLaunch(): Boolean {
        return ActivityStack.getActivityCount() == 1
    }
}
