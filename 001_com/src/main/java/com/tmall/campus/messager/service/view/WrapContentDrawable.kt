/*
 * Wraps another drawable but reports no intrinsic height (-1), so its height comes from its
 * bounds.
 */
package com.tmall.campus.messager.service.view

import android.graphics.drawable.Drawable
import android.graphics.drawable.DrawableWrapper

class WrapContentDrawable(drawable: Drawable?): DrawableWrapper(drawable) {
    override fun getIntrinsicHeight(): Int = -1
}
