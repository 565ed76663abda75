/*
 * Routes WindVane events with id 3005 to Kotlin listeners keyed by event name. The payload is a
 * JSON string holding "event" and "param". A one-shot listener is removed and then invoked before
 * any persistent listener for the same name is called. Each map holds one listener per name, so
 * registering again replaces the earlier one.
 */
package com.tmall.campus.webview.event

import android.taobao.windvane.service.WVEventContext
import android.taobao.windvane.service.WVEventListener
import android.taobao.windvane.service.WVEventResult
import org.json.JSONObject
import java.util.HashMap

object StandardEventDispatcher : WVEventListener {
    private val eventMap = HashMap<String, (String?) -> Unit>()
    private val onceEventMap = HashMap<String, (String?) -> Unit>()

    override fun onEvent(
        id: Int,
        context: WVEventContext?,
        vararg obj: Any
    ): WVEventResult? {
        when (id) {
            3005 -> {
                // A payload without "event" or "param" makes getString throw JSONException; other
                // ids are ignored, and the method returns null in every case.
                val data = JSONObject(obj[0] as String)
                val event = data.getString("event")
                val param = data.getString("param")

                onceEventMap.remove(event)?.invoke(param)
                eventMap[event]?.invoke(param)
            }
        }
        return null
    }

    fun registerOnceEventListener(event: String, listener: (String?) -> Unit) {
        onceEventMap[event] = listener
    }

    fun registerEventListener(event: String, listener: (String?) -> Unit) {
        eventMap[event] = listener
    }

    fun sendWebCancelEvent(event: String) {
        // A cancel removes the one-shot and the persistent listener and calls each with a null
        // param, so they receive no further events.
        onceEventMap.remove(event)?.invoke(null)
        eventMap.remove(event)?.invoke(null)
    }
}
