/*
 * Limits the text an InputFilter lets through to maxLen characters. It returns only the part of
 * the inserted text that still fits, and it never ends the cut on a high surrogate.
 */
package com.tmall.campus.ui.inputfilter

import android.text.InputFilter
import android.text.Spanned

class LengthFilter(val maxLen: Int) : InputFilter {
    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int
    ): CharSequence {
        // For example, with maxLen 10 and a dest of 8 chars where 2 are being replaced, keep = 10
        // - 6 = 4.
        val keep = maxLen - (if (dest != null) dest.length - (dend - dstart) else 0)
        if (keep <= 0) {
            return ""
        }
        if (keep >= end - start) {
            return source
        }
        // 截断位置前一个字符是高位代理时回退一位，避免切割surrogate pairs
        var postion = start + keep
        if (Character.isHighSurrogate(source[postion - 1])) {
            postion--
            if (postion == start) {
                return ""
            }
        }
        return source.subSequence(start, postion)
    }
}
