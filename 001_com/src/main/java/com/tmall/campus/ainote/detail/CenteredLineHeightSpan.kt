/*
 * Grows a line's font metrics to a fixed pixel height and splits the extra space above and below,
 * with more above by offsetDown. Lines already at least that tall are left unchanged.
 */
package com.tmall.campus.ainote.detail

import android.graphics.Paint
import android.text.style.LineHeightSpan
import kotlin.math.max

class CenteredLineHeightSpan(
    private val height: Int,
    private val offsetDown: Int,
) : LineHeightSpan {
    override fun chooseHeight(
        text: CharSequence,
        start: Int,
        end: Int,
        spanstartv: Int,
        lineHeight: Int,
        fm: Paint.FontMetricsInt
    ) {
        val currentHeight = fm.descent - fm.ascent

        if (currentHeight >= height)
            return

        val extra = height - currentHeight
        // Odd extra favours above, for example height 43, current 30, offsetDown 4 gives extra 13,
        // above 11, below 2.
        val above = (extra + 1) / 2 + offsetDown
        val below = max(0, extra - above)

        fm.ascent -= above
        fm.descent += below
        fm.top = fm.ascent
        fm.bottom = fm.descent
    }
}
