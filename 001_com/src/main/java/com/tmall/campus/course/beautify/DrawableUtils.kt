/*
 * Builds rectangular GradientDrawables with a fill color and a stroke. One method rounds all
 * corners using values already in pixels. The other takes dp values, converts them with the system
 * display density, and rounds only the top corners.
 */
package com.tmall.campus.course.beautify

import android.content.res.Resources
import android.graphics.drawable.GradientDrawable

object DrawableUtils {
    // 创建圆角和描边的 GradientDrawable
    fun createShapeDrawable(
        fillColor: Int,
        strokeWidthPx: Int,
        strokeColor: Int,
        cornerRadiusPx: Float
    ): GradientDrawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE // 形状为矩形
            setColor(fillColor) // 填充颜色
            setStroke(strokeWidthPx, strokeColor) // 描边宽度和颜色
            this.cornerRadius = cornerRadiusPx // 圆角半径
        }
    }

    // 创建只有顶部圆角和描边的 GradientDrawable
    fun createTopCornerShapeDrawable(
        fillColor: Int,
        strokeWidthDp: Float, // 描边宽度 (dp)
        strokeColor: Int,
        topCornerRadiusDp: Float // 顶部圆角半径 (dp)
    ): GradientDrawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE // 形状为矩形
            setColor(fillColor) // 填充颜色
            // toInt truncates, so 0.5 dp at a density of 3 (1.5 px) gives a 1 px stroke.
            setStroke(dpToPx(strokeWidthDp).toInt(), strokeColor) // 描边宽度和颜色
            // 设置圆角：仅顶部圆角
            cornerRadii = floatArrayOf(
                dpToPx(topCornerRadiusDp), dpToPx(
                    topCornerRadiusDp
                ), // 左上角
                dpToPx(topCornerRadiusDp), dpToPx(
                    topCornerRadiusDp
                ), // 右上角
                0f, 0f, // 右下角
                0f, 0f  // 左下角
            )
        }
    }

    // dp 转 px
    private fun dpToPx(dp: Float): Float {
        // This uses the system display metrics rather than a Context, so no context is needed to
        // call it.
        return dp * Resources.getSystem().displayMetrics.density
    }

}
