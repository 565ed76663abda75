/*
 * Renders a MindMapNode tree as a left-to-right mind map and can export it as a bitmap with a
 * corner watermark. The work runs in two passes: measureNode sizes every node bottom-up in
 * unscaled pixels, then positionNode places them top-down with a single uniform scale. buildLayout
 * fits the tree into the view, while exportBitmap fits it into a bitmap no larger than 4096 on
 * either side. drawNode then paints boxes, text and curved connectors from those stored positions.
 * When zoomEnabled is set, touch gestures edit transformMatrix, which onDraw applies to the canvas
 * before drawing.
 */
package com.tmall.campus.ainote.detail

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View

import com.tmall.campus.ainote.R
import com.tmall.campus.ainote.bean.MindMapNode

class MindMapView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Source tree as set by setData; a layout can be rebuilt from it whenever the view size
     * changes.
     */
    private var rootNode: MindMapNode? = null
    /**
     * Measured and positioned tree used by onDraw; stays null until buildLayout runs with a
     * non-null rootNode.
     */
    private var layoutRoot: LayoutNode? = null

    // ── Zoom / Pan ──
    var zoomEnabled: Boolean = false
        set(value) {
            field = value
            // Turning zoom on starts from the identity transform, so any earlier pan or zoom is
            // dropped; turning it off keeps the matrix, but onDraw stops applying it.
            if (value) {
                transformMatrix.reset()
                invalidate()
            }
        }

    private val transformMatrix = Matrix()
    private val minScale = 0.5f
    private val maxScale = 3f
    private val matrixValues = FloatArray(9)

    /**
     * Reads only the X scale, which works because onScale always scales X and Y by the same
     * factor.
     */
    fun currentScale(): Float {
        transformMatrix.getValues(matrixValues)
        return matrixValues[Matrix.MSCALE_X]
    }

    private val scaleDetector: ScaleGestureDetector by lazy {
        ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                val current = currentScale()
                // Clamping is done on the resulting scale, not on the gesture factor. For example,
                // current 2.8 with scaleFactor 1.2 would give 3.36, which is clamped to 3, so the
                // applied factor is about 1.071.
                val newScale = (current * detector.scaleFactor).coerceIn(minScale, maxScale)
                val factor = newScale / current
                // postScale around the gesture focus keeps the point under the fingers still on
                // screen.
                transformMatrix.postScale(factor, factor, detector.focusX, detector.focusY)
                invalidate()
                return true
            }
        })
    }

    private val gestureDetector: GestureDetector by lazy {
        GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onScroll(
                e1: MotionEvent?,
                e2: MotionEvent,
                distanceX: Float,
                distanceY: Float
            ): Boolean {
                // Scroll distances are the change from the last event to the current one, so they
                // are negated to make the content follow the finger.
                transformMatrix.postTranslate(-distanceX, -distanceY)
                invalidate()
                return true
            }

            // A double tap resets pan and zoom to the identity.
            override fun onDoubleTap(e: MotionEvent): Boolean {
                transformMatrix.reset()
                invalidate()
                return true
            }
        })
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // With zoom off, touches go to the default View handling and the matrix is never changed.
        if (!zoomEnabled) return super.onTouchEvent(event)
        // Both detectors see every event, so a pinch can also pan through onScroll; returning true
        // keeps the rest of the gesture coming to this view.
        scaleDetector.onTouchEvent(event)
        gestureDetector.onTouchEvent(event)
        return true
    }

    // ── 尺寸参数 ──
    private val density = resources.displayMetrics.density

    private val nodeCornerRadius = 8f * density
    private val nodePaddingH = 8f * density
    private val nodePaddingV = 6f * density
    private val verticalGap = 6f * density
    private val horizontalGap = 24f * density
    private val nodeTextSize = 10f * density
    private val borderWidth = 1f * density

    /**
     * The export and watermark sizes are in dp multiplied by density, just like the node sizes
     * above.
     */
    private val exportPadding = 16f * density
    private val watermarkCornerRadius = 4f * density
    private val watermarkPaddingH = 6f * density
    private val watermarkPaddingV = 2f * density
    private val watermarkGap = 4f * density
    private val watermarkMinWidth = 113f * density
    private val watermarkMinHeight = 24f * density
    private val watermarkMarginEnd = 20.5f * density
    private val watermarkMarginBottom = 20f * density
    private val watermarkContentGap = 20f * density
    private val watermarkLogoWidth = 14f * density
    private val watermarkLogoHeight = 8f * density
    private val watermarkTextSize = 12f * density

    // ── 画笔 ──
    private val rootBgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFF8474FF.toInt()
        style = Paint.Style.FILL
    }

    private val level1BgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFFF5F4FF.toInt()
        style = Paint.Style.FILL
    }

    private val level2BgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFFFFFFFF.toInt()
        style = Paint.Style.FILL
    }

    private val level2BorderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFFDFDEEB.toInt()
        style = Paint.Style.STROKE
        strokeWidth = borderWidth
    }

    private val rootTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFFFFFFFF.toInt()
        textSize = nodeTextSize
    }

    private val childTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFF36353D.toInt()
        textSize = nodeTextSize
    }

    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFFC4BFFF.toInt()
        style = Paint.Style.STROKE
        strokeWidth = 1f * density
    }

    private val linePath = Path()
    private val nodeRect = RectF()

    // ── 水印（惰性 bitmap 解码 + 惰性计算宽高）──
    private val watermarkBgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0x33000000
        style = Paint.Style.FILL
    }
    private val watermarkTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFFFFFFFF.toInt()
        textSize = watermarkTextSize
    }
    private val watermarkLogoPaint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val watermarkRect = RectF()
    private val watermarkLogoRect = RectF()

    /**
     * The width is measured once, on first use, and is never smaller than watermarkMinWidth. It
     * always leaves room for the logo, even if the logo fails to decode.
     */
    private val watermarkWidth by lazy {
        val text = resources.getString(R.string.mind_map_watermark)
        val textWidth = watermarkTextPaint.measureText(text)
        (watermarkPaddingH * 2 + watermarkLogoWidth + watermarkGap + textWidth)
            .coerceAtLeast(watermarkMinWidth)
    }

    /**
     * The height is the larger of the text line height and the logo height plus vertical padding,
     * with watermarkMinHeight as the lower bound.
     */
    private val watermarkHeight by lazy {
        val fm = watermarkTextPaint.fontMetrics
        val textHeight = fm.descent - fm.ascent
        (watermarkPaddingV * 2 + maxOf(textHeight, watermarkLogoHeight))
            .coerceAtLeast(watermarkMinHeight)
    }

    /**
     * Decoded on first use; drawWatermark handles a null result by drawing the text alone.
     */
    private val watermarkLogo: Bitmap? by lazy {
        android.graphics.BitmapFactory.decodeResource(
            resources, R.drawable.ic_mind_map_watermark_logo
        )
    }

    // ── 布局节点（用于测量和定位）──
    class LayoutNode(
        val title: String,
        val depth: Int,
        val nodeWidth: Float,
        val nodeHeight: Float,
        val subtreeWidth: Float,
        val subtreeHeight: Float,
        val children: List<LayoutNode>,
        var x: Float = 0f,
        var y: Float = 0f,
        var scale: Float = 1f
    )

    /**
     * If the view has no size yet, only the data is stored, and onSizeChanged builds the layout
     * later.
     */
    fun setData(node: MindMapNode) {
        rootNode = node
        if (width > 0 && height > 0) {
            buildLayout()
        }
        invalidate()
    }

    /**
     * 将思维导图渲染为带白色背景和右下角水印的 Bitmap。
     */
    fun exportBitmap(): Bitmap? {
        val root = rootNode ?: return null
        // Export measures a fresh tree, so positioning it at export scale does not disturb
        // layoutRoot, which the view draws.
        val exportRoot = measureNode(root, 0)
        val contentWidth = exportRoot.subtreeWidth.coerceAtLeast(1f)
        val contentHeight = exportRoot.subtreeHeight.coerceAtLeast(1f)
        // Below the content, space is reserved for the gap, the watermark and its bottom margin,
        // while the top only gets exportPadding.
        val watermarkBlockHeight = watermarkContentGap + watermarkHeight + watermarkMarginBottom

        val rawMaxWidth = 4096f - exportPadding * 2f
        val rawMaxHeight = 4096f - exportPadding - watermarkBlockHeight
        val maxWidth = rawMaxWidth.coerceAtLeast(1f)
        val maxHeight = rawMaxHeight.coerceAtLeast(1f)
        // The content is only ever shrunk, never enlarged. For example, with density 2 the
        // maxWidth is 4096 - 64 = 4032; content 8000 wide gives a scale of 0.504, and if the
        // height also fits, that scale is used.
        val fitScale = minOf(
            if (contentWidth > maxWidth) maxWidth / contentWidth else 1f,
            if (contentHeight > maxHeight) maxHeight / contentHeight else 1f
        )

        // The bitmap is made at least as wide as the watermark plus a margin on both sides, so a
        // small map still holds the full watermark.
        val exportWidth = (contentWidth * fitScale + exportPadding * 2f)
            .coerceAtLeast(watermarkWidth + watermarkMarginEnd * 2f)
            .toInt()
        val exportHeight = (contentHeight * fitScale + exportPadding + watermarkBlockHeight).toInt()

        if (exportWidth <= 0 || exportHeight <= 0) return null
        // The root is placed at (exportPadding, exportPadding), and the content stays left-aligned
        // when the width has been widened for the watermark.
        positionNode(exportRoot, exportPadding, exportPadding, fitScale)
        // Any throwable from allocating or drawing gives null instead of propagating.
        return try {
            val bitmap = Bitmap.createBitmap(exportWidth, exportHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            canvas.drawColor(0xFFFFFFFF.toInt()) // 白色背景
            drawNode(canvas, exportRoot)
            drawWatermark(canvas, exportWidth, exportHeight)
            bitmap
        } catch (e: Throwable) { null }
    }

    /**
     * 在指定画布上绘制水印：居中 Logo + 文字，圆角背景。
     */
    fun drawWatermark(canvas: Canvas, bitmapWidth: Int, bitmapHeight: Int) {
        // The watermark is anchored to the bottom-right of the given canvas size and is drawn in
        // unscaled pixels.
        val text = resources.getString(R.string.mind_map_watermark)
        val logo = watermarkLogo
        val fm = watermarkTextPaint.fontMetrics
        val textW = watermarkTextPaint.measureText(text)

        // 水印内容总宽度 = 内边距 + Logo + 间距 + 文字
        val contentWidth = watermarkPaddingH * 2 +
            (if (logo != null) watermarkLogoWidth + watermarkGap else 0f) +
            textW

        val watermarkRight = bitmapWidth - watermarkMarginEnd
        val watermarkBottom = bitmapHeight - watermarkMarginBottom
        val watermarkLeft = watermarkRight - watermarkWidth
        val watermarkTop = watermarkBottom - watermarkHeight

        // The whole watermark is skipped, not clipped, if the canvas is too small to fit it inside
        // the margins.
        if (watermarkLeft < 0f || watermarkTop < 0f) return

        // 背景
        watermarkRect.set(watermarkLeft, watermarkTop, watermarkRight, watermarkBottom)
        canvas.drawRoundRect(watermarkRect, watermarkCornerRadius, watermarkCornerRadius, watermarkBgPaint)

        // 计算内容起始位置（居中）
        val contentLeft = watermarkLeft + (watermarkWidth - contentWidth) / 2f + watermarkPaddingH
        val contentCenterY = watermarkTop + watermarkHeight / 2f
        var drawX = contentLeft

        // Logo
        if (logo != null) {
            watermarkLogoRect.set(
                drawX,
                contentCenterY - watermarkLogoHeight / 2f,
                drawX + watermarkLogoWidth,
                contentCenterY + watermarkLogoHeight / 2f
            )
            canvas.drawBitmap(logo, null, watermarkLogoRect, watermarkLogoPaint)
            drawX += watermarkLogoWidth + watermarkGap
        }

        // 文字
        canvas.drawText(
            text,
            drawX,
            contentCenterY - (fm.ascent + fm.descent) / 2f,
            watermarkTextPaint
        )
    }

    /**
     * The layout depends on the view size, so it is rebuilt on every size change once data exists.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (rootNode != null) {
            buildLayout()
            invalidate()
        }
    }

    /**
     * 构建布局树：根节点居中，子节点向右延伸，内容过大时缩小以适应视图。
     */
    fun buildLayout() {
        val root = rootNode ?: return
        val measured = measureNode(root, 0)

        val availableWidth = width - paddingLeft - paddingRight
        val availableHeight = height - paddingTop - paddingBottom
        // Subtree sizes are at least 1, which avoids dividing by zero for a tree that measures as
        // empty.
        val scaleX = availableWidth / measured.subtreeWidth.coerceAtLeast(1f)
        val scaleY = availableHeight / measured.subtreeHeight.coerceAtLeast(1f)
        // The cap at 1 means the map is shrunk to fit but never enlarged. For example, a 1000 px
        // wide area and a 2000 px subtree give a scale of 0.5.
        val scale = minOf(scaleX, scaleY, 1f)

        val fitWidth = measured.subtreeWidth * scale
        val fitHeight = measured.subtreeHeight * scale
        // The scaled tree is centered in the padded area; when the view is smaller than its
        // padding, the available size is negative, so the scale and start position can be negative
        // too.
        val startX = paddingLeft + (availableWidth - fitWidth) / 2f
        val startY = paddingTop + (availableHeight - fitHeight) / 2f
        positionNode(measured, startX, startY, scale)
        layoutRoot = measured
    }

    /**
     * 递归测量节点（自底向上）。
     */
    fun measureNode(node: MindMapNode, depth: Int): LayoutNode {
        val title = node.title ?: ""
        // drawNode leaves childTextPaint at a scaled size, so the size is reset here to keep
        // measurements unscaled.
        childTextPaint.textSize = nodeTextSize
        val textWidth = childTextPaint.measureText(title)
        val nodeWidth = textWidth + nodePaddingH * 2
        val fm = childTextPaint.fontMetrics
        val nodeHeight = fm.descent - fm.ascent + nodePaddingV * 2

        // A null topic list counts as a leaf.
        val children = node.topic?.map { measureNode(it, depth + 1) } ?: emptyList()

        // Children are stacked with verticalGap between them; the subtree height is the taller of
        // the node itself and that stack.
        val totalChildrenHeight = if (children.isEmpty()) 0f else {
            children.sumOf { it.subtreeHeight.toDouble() }.toFloat() + (children.size - 1) * verticalGap
        }
        val subtreeHeight = maxOf(nodeHeight, totalChildrenHeight)
        val childrenMaxWidth = children.maxOfOrNull { it.subtreeWidth } ?: 0f
        // Subtree width is this node's width plus the gap and the widest child subtree, since
        // children share one column.
        val subtreeWidth = nodeWidth + if (children.isEmpty()) 0f else horizontalGap + childrenMaxWidth

        return LayoutNode(
            title = title,
            depth = depth,
            nodeWidth = nodeWidth,
            nodeHeight = nodeHeight,
            subtreeWidth = subtreeWidth,
            subtreeHeight = subtreeHeight,
            children = children
        )
    }

    /**
     * 定位节点（自顶向下）。
     */
    fun positionNode(node: LayoutNode, x: Float, yStart: Float, scale: Float) {
        // Every stored size is unscaled, so each one is multiplied by scale here; x and y are
        // stored already scaled.
        val scaledNodeHeight = node.nodeHeight * scale
        val scaledSubtreeHeight = node.subtreeHeight * scale

        node.x = x
        // The node is centered vertically in its subtree band. For example, a node 20 high in a
        // subtree 100 high sits 40 below yStart.
        node.y = yStart + (scaledSubtreeHeight - scaledNodeHeight) / 2f
        node.scale = scale

        if (node.children.isEmpty()) return

        // The child stack is centered in the band too, so a parent taller than its children leaves
        // equal space above and below them.
        var childY = yStart + (scaledSubtreeHeight -
            (node.children.sumOf { (it.subtreeHeight * scale).toDouble() }.toFloat() +
             (node.children.size - 1) * verticalGap * scale)) / 2f
        // All children share one left edge, right after the parent plus the scaled gap.
        val childX = x + node.nodeWidth * scale + horizontalGap * scale

        for (child in node.children) {
            val childScaledSubtreeHeight = child.subtreeHeight * scale
            positionNode(child, childX, childY, scale)
            childY += childScaledSubtreeHeight + verticalGap * scale
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // The transform applies only to on-screen drawing; export draws on its own canvas without
        // it.
        if (zoomEnabled) {
            canvas.save()
            canvas.concat(transformMatrix)
        }

        layoutRoot?.let { drawNode(canvas, it) }

        if (zoomEnabled) {
            canvas.restore()
        }
    }

    fun drawNode(canvas: Canvas, node: LayoutNode) {
        // Each node carries the scale it was positioned with, so widths, radii and text size are
        // scaled here to match its stored x and y.
        val scale = node.scale
        val w = node.nodeWidth * scale
        val h = node.nodeHeight * scale
        val cr = nodeCornerRadius * scale

        nodeRect.set(node.x, node.y, node.x + w, node.y + h)

        // Depth picks the style: the root fill, a first-level fill, and a bordered fill for depth
        // 2 and deeper.
        val bgPaint = when (node.depth) {
            0 -> rootBgPaint
            1 -> level1BgPaint
            else -> level2BgPaint
        }
        canvas.drawRoundRect(nodeRect, cr, cr, bgPaint)

        if (node.depth >= 2) {
            canvas.drawRoundRect(nodeRect, cr, cr, level2BorderPaint)
        }

        val textPaint = if (node.depth == 0) rootTextPaint else childTextPaint
        // This changes a shared paint, which is why measureNode resets childTextPaint before
        // measuring.
        textPaint.textSize = nodeTextSize * scale
        val fm = textPaint.fontMetrics
        val textX = node.x + nodePaddingH * scale
        // Subtracting the mean of ascent and descent places the text baseline so the glyphs sit
        // centered in the box.
        val textY = node.y + h / 2f - (fm.ascent + fm.descent) / 2f
        canvas.drawText(node.title, textX, textY, textPaint)

        val rightX = node.x + w
        val centerY = node.y + h / 2f

        for (child in node.children) {
            val childW = child.nodeWidth * scale
            val childH = child.nodeHeight * scale
            val childCenterY = child.y + childH / 2f
            val childLeftX = child.x

            linePath.reset()
            linePath.moveTo(rightX, centerY)
            // Both control points share the midpoint x, giving an S-curve that leaves the parent
            // and enters the child horizontally.
            val cpx = (rightX + childLeftX) / 2f
            linePath.cubicTo(cpx, centerY, cpx, childCenterY, childLeftX, childCenterY)
            canvas.drawPath(linePath, linePaint)

            // Each connector is drawn before its child, so the child's box covers the end of the
            // line.
            drawNode(canvas, child)
        }
    }

    companion object
}
