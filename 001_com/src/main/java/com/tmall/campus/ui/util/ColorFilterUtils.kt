/*
 * Applies a saturation filter to a view through a hardware layer; 0 renders it gray and 1 renders
 * it normally. The paint and matrix are shared and rewritten on each call.
 */
package com.tmall.campus.ui.util

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.view.View

object ColorFilterUtils {

    const val KEY_NORMAL_SATURATION: Float = 1f
    const val KEY_GRAY_SATURATION: Float = 0f

    private val paint: Paint = Paint()
    private val colorMatrix: ColorMatrix = ColorMatrix()

    fun colorFilterView(view: View,saturation:Float ) {
        colorMatrix.setSaturation(saturation)
        paint.colorFilter = ColorMatrixColorFilter(colorMatrix)
        view.setLayerType(View.LAYER_TYPE_HARDWARE, paint)
    }
}
