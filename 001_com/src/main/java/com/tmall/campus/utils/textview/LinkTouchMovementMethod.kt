package com.tmall.campus.utils.textview

import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.widget.TextView

/**
 * Link movement that remembers whether the last touch landed on a clickable span, so the text
 * view can leave touches elsewhere to its parent.
 */
class LinkTouchMovementMethod : LinkMovementMethod() {

    var isLinkTouched: Boolean = false
        private set

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_UP) {
            val x = event.x.toInt() - widget.totalPaddingLeft + widget.scrollX
            val y = event.y.toInt() - widget.totalPaddingTop + widget.scrollY
            val layout = widget.layout
            isLinkTouched = if (layout == null) {
                false
            } else {
                val line = layout.getLineForVertical(y)
                val offset = layout.getOffsetForHorizontal(line, x.toFloat())
                buffer.getSpans(offset, offset, ClickableSpan::class.java).isNotEmpty()
            }
        }
        return super.onTouchEvent(widget, buffer, event)
    }
}
