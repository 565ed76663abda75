package com.tmall.campus.ui.inputfilter

import android.text.InputFilter
import android.text.Spanned

/** Drops every whitespace character from what is typed or pasted. */
class NoSpaceInputFilter : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val kept = source.subSequence(start, end).filterNot { it.isWhitespace() }
        return if (kept.length == end - start) null else kept
    }
}
