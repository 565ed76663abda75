/*
 * Movement method for selectable markdown text with links: a tap on a link opens it, while every
 * other touch goes to the arrow-key method, which keeps text selection working.
 */
package com.tmall.campus.ainote.detail

import android.text.Selection
import android.text.Spannable
import android.text.method.ArrowKeyMovementMethod
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.widget.TextView

object SelectableLinkMovementMethod : ArrowKeyMovementMethod() {

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        val action = event.action
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            val layout = widget.layout
            if (layout != null) {
                val x = event.x.toInt() - widget.totalPaddingLeft + widget.scrollX
                val y = event.y.toInt() - widget.totalPaddingTop + widget.scrollY
                val offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x.toFloat())
                val link = buffer.getSpans(offset, offset, ClickableSpan::class.java).firstOrNull()
                if (link != null && !widget.hasSelection()) {
                    if (action == MotionEvent.ACTION_UP) link.onClick(widget)
                    else Selection.setSelection(buffer, buffer.getSpanStart(link))
                    return true
                }
            }
        }
        return super.onTouchEvent(widget, buffer, event)
    }
}
