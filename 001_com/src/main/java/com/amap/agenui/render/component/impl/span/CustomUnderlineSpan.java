/*
 * Draws an underline beneath each laid-out line of text as a line background span. The text layout
 * calls drawBackground once per line; it copies the text paint, derives the underline's horizontal
 * extent from the measured text width and the horizontal gravity, and clamps its height between
 * the baseline and the line bottom. It then hands the copied paint and coordinates to one of the
 * public draw helpers according to style. The dashed and dotted helpers set a path effect on that
 * paint and clear it afterwards.
 */
package com.amap.agenui.render.component.impl.span;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.style.LineBackgroundSpan;
import android.view.Gravity;

import androidx.annotation.NonNull;

import com.amap.agenui.render.style.StyleHelper;

/**
 * 自定义下划线Span（支持实线、虚线、点线、双线、波浪线五种样式）
 */
public class CustomUnderlineSpan implements LineBackgroundSpan {

    /**
     * 下划线样式枚举
     */
    public enum Style {
        SOLID,    // 实线
        DASHED,   // 虚线
        DOTTED,   // 点线
        DOUBLE,   // 双线
        WAVY      // 波浪线
    }

    public final int color;
    /**
     * Used as the stroke width, in the vertical offset below the descent, and as the half-distance
     * between the two strokes of the double style.
     */
    public final float thickness;
    public final Style style;
    /**
     * Only the horizontal bits are read; any vertical gravity has no effect.
     */
    public final int gravity;
    public final Context context; // 上下文（用于尺寸转换）

    /**
     * 构造函数
     * @param color 下划线颜色（十六进制，如0xFF339900）
     * @param thickness 下划线粗细（px）
     * @param style 下划线样式
     * @param gravity 下划线相对于文本的水平位置（Gravity常量）
     * @param context 上下文（用于尺寸转换）
     */
    public CustomUnderlineSpan(int color, float thickness, Style style, int gravity, Context context) {
        this.color = color;
        this.thickness = thickness;
        this.style = style;
        this.gravity = gravity;
        this.context = context;
    }

    @Override
    public void drawBackground(
            @NonNull Canvas c, @NonNull Paint p, int left, int right,
            int top, int baseline, int bottom, @NonNull CharSequence text,
            int start, int end, int lineNum) {
        // 1. 配置下划线画笔
        Paint linePaint = new Paint(p);
        // Working on a copy keeps the color, stroke and path-effect changes off the paint the
        // layout uses for the text itself.
        linePaint.setColor(this.color);
        linePaint.setStrokeWidth(this.thickness);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true); // 抗锯齿

        // 2. 计算下划线的水平位置（左、中、右对齐）
        float lineY; // 下划线Y轴坐标
        float startX, endX; // 下划线起始/结束X轴坐标
        // Measured with the original paint over the whole start to end range of this line, so the
        // underline covers the line's text rather than a sub-range.
        float textWidth = p.measureText(text, start, end); // 文本宽度

        // 水平方向对齐
        int horizontalGravity = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        if (horizontalGravity == Gravity.CENTER_HORIZONTAL) {
            // 居中
            startX = left + (right - left - textWidth) / 2.0f;
            endX = startX + textWidth;
        } else if (horizontalGravity == Gravity.RIGHT || horizontalGravity == Gravity.END) {
            // 靠右
            startX = right - textWidth;
            endX = startX + textWidth;
        } else {
            // 默认靠左
            startX = left;
            // Reached for LEFT, START or no horizontal gravity.
            endX = startX + textWidth;
        }

        // 3. 计算下划线垂直位置（baseline下方descent加线宽处，至少低于baseline 1px，且不超过行底部）
        // descent：baseline到文本底部的距离
        float descent = p.getFontMetrics().descent;
        // Example: baseline 100, descent 8, thickness 2, bottom 115 gives min(110, 115) = 110, so
        // lineY is 110; with bottom 104 it becomes 104; the max keeps it at least 101 even when
        // bottom is at or above the baseline.
        lineY = Math.max(baseline + 1f, Math.min(baseline + descent + thickness, bottom));
        // 4. 按样式绘制不同类型的下划线
        switch (this.style) {
            case SOLID:
                drawSolidLine(c, linePaint, startX, lineY, endX, lineY);
                break;
            case DASHED:
                drawDashedLine(c, linePaint, startX, lineY, endX, lineY);
                break;
            case DOTTED:
                drawDottedLine(c, linePaint, startX, lineY, endX, lineY);
                break;
            case DOUBLE:
                drawDoubleLine(c, linePaint, startX, lineY, endX, lineY);
                break;
            case WAVY:
                drawWavyLine(c, linePaint, startX, lineY, endX, lineY);
                break;
        }
    }

    /**
     * 绘制实线下划线
     */
    public final void drawSolidLine(Canvas c, Paint p, float startX, float lineY, float endX, float endY) {
        c.drawLine(startX, lineY, endX, endY, p);
    }

    /**
     * 绘制虚线下划线
     */
    public final void drawDashedLine(Canvas c, Paint p, float startX, float lineY, float endX, float endY) {
        // Dash and gap lengths go through StyleHelper so they scale with the unit conversion,
        // unlike the dotted pattern.
        float dashLength = StyleHelper.standardUnitToPx(context, 4f);
        float gapLength = StyleHelper.standardUnitToPx(context, 3f);
        DashPathEffect dashEffect = new DashPathEffect(
                new float[]{dashLength, gapLength},  // 虚线样式数组：[实线长度, 空隙长度]
                0                                    // 偏移量（0表示从起点开始）
        );
        p.setPathEffect(dashEffect);
        c.drawLine(startX, lineY, endX, endY, p);

        // Clearing the effect leaves the paint free of the dash pattern after the call.
        p.setPathEffect(null);
    }

    /**
     * 绘制点线下划线（重复[dotSize（点尺寸）、spacing（点间距）]）
     */
    public final void drawDottedLine(Canvas c, Paint p, float startX, float lineY, float endX, float endY) {
        // 用 DashPathEffect 模拟点线
        DashPathEffect dotEffect = new DashPathEffect(
                new float[]{2, 3},  // 点划线样式：[点的长度, 点之间的距离]
                0
        );
        // Lengths 2 and 3 are raw pixels, not converted, so the dot pattern does not scale with
        // density.
        p.setPathEffect(dotEffect);
        c.drawLine(startX, lineY, endX, endY, p);

        // 绘制完成后重置画笔（避免影响其他样式）
        p.setPathEffect(null);
    }

    /**
     * 绘制双线下划线（上下各一条，间距可控）
     */
    public final void drawDoubleLine(Canvas c, Paint p, float startX, float lineY, float endX, float endY) {
        // The gap equals thickness; with thickness 2 the strokes sit at lineY minus 2 and plus 2,
        // each covering 1px either side, leaving 2px clear between them.
        float gap = thickness * 2 / 2;
        // 绘制上方下划线
        c.drawLine(startX, lineY - gap, endX, endY - gap, p);
        // 绘制下方下划线
        c.drawLine(startX, lineY + gap, endX, endY + gap, p);
    }

    /**
     * 绘制波浪线下划线（二次贝塞尔曲线拼接）
     */
    public final void drawWavyLine(Canvas c, Paint p, float startX, float lineY, float endX, float endY) {
        Path wavePath = new Path();
        float amplitude = 3;  // 波浪振幅
        float frequency = 5; // 单段波峰/波谷的宽度
        float currentX = startX;
        float stepX = frequency / 2;

        wavePath.moveTo(currentX, lineY);
        // If endX is not past startX the loop never runs and the path holds only the starting
        // point, so nothing visible is drawn.
        while (currentX < endX) {
            float targetX = Math.min(currentX + frequency, endX);
            // 方向每隔两段（10px）翻转一次
            float waveY = lineY + ((int) ((currentX - startX) / (frequency * 2)) % 2 == 0 ? -amplitude : amplitude);
            // The control point is always half a segment past currentX, even when the final
            // segment is shortened to end at endX.
            wavePath.quadTo(currentX + stepX, waveY, targetX, lineY);
            currentX = targetX;
        }

        // Repeats the stroke setting so the path is outlined rather than filled when this helper
        // is called directly.
        p.setStyle(Paint.Style.STROKE);
        c.drawPath(wavePath, p);
    }
}
