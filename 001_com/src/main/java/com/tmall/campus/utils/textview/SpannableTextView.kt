package com.tmall.campus.utils.textview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatTextView

/**
 * Text view with clickable spans that only keeps the touches that hit a span; other touches go
 * on to the parent (e.g. a list item's own click).
 */
class SpannableTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var linkTouchMovementMethod: LinkTouchMovementMethod? = null

    fun setLinkTouchMovementMethod(method: LinkTouchMovementMethod?) {
        linkTouchMovementMethod = method
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val handled = super.onTouchEvent(event)
        val method = linkTouchMovementMethod ?: return handled
        return method.isLinkTouched
    }
}
