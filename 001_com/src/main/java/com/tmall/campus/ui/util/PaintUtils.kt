/*
 * Measures text by adding up the per-character widths from Paint.getTextWidths and rounding the
 * total to the nearest whole pixel. A null paint or null text throws IllegalArgumentException.
 */
package com.tmall.campus.ui.util

import android.graphics.Paint

import kotlin.math.roundToInt

object PaintUtils {

    /**
     * 计算字符串的需求绘制长度
     */
    fun getTheTextNeedWidth(thePaint: Paint?, text: String?): Int {
        if (thePaint == null || text == null) {
            throw IllegalArgumentException("Paint and text arguments cannot be null")
        }
        val widths = FloatArray(text.length)
        thePaint.getTextWidths(text, widths)
        return widths.sum().roundToInt()
    }
}
