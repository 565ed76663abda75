/*
 * Scrollbar thumb of the note pages: grey on the plain theme, the note purple on the lined one.
 */
package com.tmall.campus.ainote.detail

import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.view.View
import com.tmall.campus.ui.util.Resource

fun View.applyNoteScrollbarThumb(isPlain: Boolean) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return
    val thumb = GradientDrawable().apply {
        setColor(Resource.getColor(if (isPlain) com.tmall.campus.ui.R.color.color_999999 else com.tmall.campus.ui.R.color.color_8474FF))
        cornerRadius = resources.displayMetrics.density * 2
        setSize((resources.displayMetrics.density * 3).toInt(), 0)
    }
    verticalScrollbarThumbDrawable = thumb
}
