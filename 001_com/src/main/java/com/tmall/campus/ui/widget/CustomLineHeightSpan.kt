/*
 * A LineHeightSpan that raises each line to a fixed pixel height by growing ascent and descent
 * equally; lines already that tall stay unchanged.
 */
package com.tmall.campus.ui.widget

import android.graphics.Paint
import android.text.style.LineHeightSpan

class CustomLineHeightSpan(private val lineHeight: Int) : LineHeightSpan {
    override fun chooseHeight(
        text: CharSequence,
        start: Int,
        end: Int,
        spanstartv: Int,
        lineHeight: Int,
        fm: Paint.FontMetricsInt,
    ) {
        val actualHeight = fm.descent - fm.ascent // 字母的实际高度
        val desiredHeight = this.lineHeight // 想要的设置的高度

        if (desiredHeight > actualHeight) {
            // 期望行高大于文字实际高度时，上下均匀扩展
            val diff = (desiredHeight - actualHeight) / 2
            fm.descent += diff
            fm.ascent -= diff
        }
    }
}
