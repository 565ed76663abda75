/*
 * Adapts a Phenix success event into an image-span load callback by passing on the bitmap of the
 * event's drawable.
 */
package com.taobao.android.dinamicx.widget

import com.taobao.android.dinamicx.widget.richtext.DXImageSpanWidgetNode
import com.taobao.phenix.intf.event.IPhenixListener
import com.taobao.phenix.intf.event.PhenixEvent
import com.taobao.phenix.intf.event.SuccPhenixEvent

internal class DownloadImageListener<T: PhenixEvent> (private val callback : DXImageSpanWidgetNode.ImageLoadCallback): IPhenixListener<SuccPhenixEvent> {
    
    override fun onHappen(event: SuccPhenixEvent): Boolean {
        event.drawable.apply {
            // Only success events arrive here, because downloadImage registers no failure
            // listener, so a failed load never calls the callback.
            callback.onLoaded(bitmap)
        }
        
        return false
    }
}
