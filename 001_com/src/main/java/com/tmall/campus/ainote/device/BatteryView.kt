/*
 * Battery level icon of the clip device: an outlined body with a cap, filled to the level in the
 * level colour.
 */
package com.tmall.campus.ainote.device

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class BatteryView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /** Charge in percent, 0..100. */
    var level: Int = 0
        /**
         * Only setLevel can change the level, so it always stays clamped to 0..100.
         */
        private set

    private var levelColor: Int = Color.GRAY
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()

    /**
     * Clamps before storing, so 150 is drawn as 100 and -5 as 0, then asks for a redraw.
     */
    fun setLevel(percent: Int, color: Int) {
        level = percent.coerceIn(0, 100)
        levelColor = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Stroke and cap scale with the view. For a 100×40 view, stroke is 4 and the cap is 10
        // wide, so the outline spans 2..88 by 2..38.
        val stroke = height / 10f
        val capWidth = width / 10f
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = stroke
        paint.color = levelColor
        rect.set(stroke / 2, stroke / 2, width - capWidth - stroke / 2, height - stroke / 2)
        canvas.drawRect(rect, paint)
        paint.style = Paint.Style.FILL
        // The cap fills the middle third of the height at the right edge, for example x 90..100
        // and y about 13..27.
        canvas.drawRect(width - capWidth, height / 3f, width.toFloat(), height * 2 / 3f, paint)
        val inner = rect.width() - stroke * 2
        // Continuing 100×40, inner is 86 − 8 = 78. At level 50 the fill runs from x 6 to 45 and y
        // 6 to 34, inside the stroke.
        canvas.drawRect(rect.left + stroke, rect.top + stroke, rect.left + stroke + inner * level / 100f, rect.bottom - stroke, paint)
    }
}
