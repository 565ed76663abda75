/*
 * Shows text cut to a set number of lines with a tappable "...更多" suffix, or in full with a
 * tappable " 收起" suffix once expanded. setText keeps the raw string and posts the real render, so
 * a measured width exists when setTextInternal runs. setTextInternal measures the text with a
 * StaticLayout, builds a spannable with a coloured clickable suffix and hands it to the
 * superclass. Tapping the suffix calls toggleText, which flips isExpand and renders again from the
 * stored string.
 */
package com.tmall.campus.ui.widget

import android.content.Context
import android.text.Layout
import android.text.Spannable
import android.text.SpannableString
import android.text.StaticLayout
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.tmall.campus.ui.R
import com.tmall.campus.ui.util.PaintUtils
import com.tmall.campus.ui.util.Resource

/**
 * @description 可展开的textview
 */
class ExpandTextView : AppCompatTextView {
    private val DEFAULT_OPEN_SUFFIX = "更多"
    private val DEFAULT_CLOSE_SUFFIX = " 收起"
    private val ellipsis: String = "..."
    /**
     * Line limit for the collapsed state; it is read only by setTextInternal.
     */
    private var maxLines = 5
    /**
     * Setting this directly does not redraw; the new state shows only on the next toggleText or
     * setText.
     */
    var isExpand = false
    /**
     * Untouched source text; each render rebuilds from it, so suffixes never pile up across
     * toggles.
     */
    private var orginText: String? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(
        context, attrs, defStyle
    )

    /**
     * One span serves both states; its underline is turned off, so the suffix shows only by
     * colour.
     */
    private val clickableSpan: ClickableSpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
            toggleText()
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
        }
    }

    fun toggleText() {
        isExpand = !isExpand
        orginText?.let { setTextInternal(it) }
    }

    /**
     * Blank text is passed straight to the superclass, because setTextInternal ignores it;
     * non-blank text is not shown until the posted render runs.
     */
    override fun setText(text: CharSequence?, type: BufferType?) {
        if (text == null || text.isBlank()) {
            super.setText(text, type)
        }
        // A null text is stored as null here, so the posted call below renders nothing for it.
        orginText = text?.toString()
        // Each call posts its own runnable, but it reads orginText when it runs, so the latest
        // text wins.
        post {
            orginText?.let {
                setTextInternal(it)
            }
        }
    }

    private fun setTextInternal(text: String) {
        // Returns when the view has not been laid out yet, since a laid-out width is needed below.
        if (layout == null || text.isBlank()) return
        try {
            if (!isExpand) {
                //收起状态
                val staticLayout = StaticLayout(
                    text, paint, width - paddingLeft - paddingRight,
                    Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false
                )
                // 行数不超过[maxLines]的时候，全部展示
                if (staticLayout.lineCount <= maxLines) {
                    super.setText(text, BufferType.NORMAL)
                } else {

                    // Character offset just past the last allowed line; with maxLines 5, if line
                    // five ends at offset 120, the cut starts at 120, or at 112 after the drop
                    // below.
                    var end = staticLayout.getLineEnd(maxLines - 1)
                    val theTextNeedWidth =
                        PaintUtils.getTheTextNeedWidth(paint, ellipsis + DEFAULT_OPEN_SUFFIX)
                    // If the last visible line plus "...更多" would reach the view width, the suffix
                    // would wrap onto an extra line, so 8 characters are dropped to make room.
                    // This checks the new StaticLayout, not the current layout.
                    if (staticLayout.getLineRight(maxLines - 1) + theTextNeedWidth >= staticLayout.width) {
                        end -= 8
                    }
                    // Trailing spaces, line breaks and other chars up to ' ' are trimmed, so "abc
                    // \n" becomes "abc...更多".
                    val displayText =
                        text.substring(0, end).trimEnd { it <= ' ' } + ellipsis + DEFAULT_OPEN_SUFFIX
                    val spannableString = SpannableString(displayText)
                    // The span starts at length minus 5, so it covers both "..." and "更多", and
                    // tapping the ellipsis also expands.
                    spannableString.setSpan(
                        clickableSpan,
                        displayText.length - DEFAULT_OPEN_SUFFIX.length - ellipsis.length,
                        displayText.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    spannableString.setSpan(
                        ForegroundColorSpan(Resource.getColor(R.color.ct_ai_warning)),
                        displayText.length - DEFAULT_OPEN_SUFFIX.length - ellipsis.length,
                        displayText.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    super.setText(spannableString, BufferType.SPANNABLE)
                }
            } else {
                //展开状态
                val displayText = text + DEFAULT_CLOSE_SUFFIX
                val spannableString = SpannableString(displayText)
                // The span includes the leading space of " 收起".
                spannableString.setSpan(
                    clickableSpan,
                    displayText.length - DEFAULT_CLOSE_SUFFIX.length,
                    displayText.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannableString.setSpan(
                    ForegroundColorSpan(Resource.getColor(R.color.ct_ai_warning)),
                    displayText.length - DEFAULT_CLOSE_SUFFIX.length,
                    displayText.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                super.setText(spannableString, BufferType.SPANNABLE)
            }
            // ClickableSpan receives taps only with a LinkMovementMethod; it is set after every
            // render that succeeds.
            movementMethod = LinkMovementMethod.getInstance()
        } catch (e: Exception) {
            e.printStackTrace()
            // On any failure, the plain text is shown with no suffix and no toggle.
            super.setText(text, BufferType.NORMAL)
        }
    }
}
