/*
 * A FrameLayout that clips its drawn children to a shape with rounded top corners and square
 * bottom corners. The radius comes from the cornerRadius style attribute at construction, with
 * margin16 as the fallback. Each dispatchDraw rebuilds one reused path from the current measured
 * size and then clips to it.
 */
package com.tmall.campus.community.community.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import com.tmall.campus.community.R
import com.tmall.campus.community.margin16

class TopRoundCornerLayout : FrameLayout {
    private var cornerRadius = margin16.toFloat()
    private val clipPath = Path()

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0) {
        init(context, attrs)
    }
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.TopRoundCornerLayout)
        cornerRadius =
            typedArray.getDimension(R.styleable.TopRoundCornerLayout_cornerRadius, margin16.toFloat())
        typedArray.recycle()
    }

    // Clips the content so that only the two top corners are rounded
    override fun dispatchDraw(canvas: Canvas) {

        // The path is reset on every draw because the same object is reused and the view's size
        // may have changed since the last draw.
        clipPath.reset()
        clipPath.moveTo(0F, cornerRadius)
        clipPath.addArc(RectF(0F, 0F, cornerRadius * 2, cornerRadius * 2), 180F, 90F)
        // For example, with radius 16 and width 100, the first arc runs from (0,16) to (16,0),
        // this edge runs to (84,0), and the next arc ends at (100,16).
        clipPath.lineTo(measuredWidth - cornerRadius, 0F)
        clipPath.arcTo(
            RectF(
                measuredWidth - cornerRadius * 2, 0F, measuredWidth.toFloat(),
                cornerRadius * 2
            ), 270F, 90F
        )
        clipPath.lineTo(measuredWidth.toFloat(), measuredHeight.toFloat())
        clipPath.lineTo(0F, measuredHeight.toFloat())
        clipPath.close()
        // Only the children are clipped here, because the view's own background is drawn before
        // dispatchDraw and stays square.
        canvas.clipPath(clipPath)
        super.dispatchDraw(canvas)
    }
}
