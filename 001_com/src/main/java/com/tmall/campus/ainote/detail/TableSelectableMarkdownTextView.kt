/*
 * A markdown text view that changes what gets copied when a selection touches tables and shades
 * the selected table rows. On copy, the default copy runs first. Then buildSelectionText rebuilds
 * the copied text and puts it on the clipboard in place of the default clip. In the rebuilt text
 * each selected table row becomes the matching raw row taken from originText. collectTableRows
 * gives each rendered row a table index and a row index, which are used to look up that raw row.
 * Separately, draw paints a translucent overlay over selected rows, keeping header title bars
 * uncovered using the height cached by init.
 */
package com.tmall.campus.ainote.detail

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.Layout
import android.text.Spanned
import android.util.AttributeSet
import com.fluid.afm.TableBlockTitleBlockSpan
import com.fluid.afm.markdown.ElementClickEventCallback
import com.fluid.afm.markdown.widget.PrinterMarkDownTextView
import com.fluid.afm.styles.MarkdownStyles
import com.tmall.campus.ainote.R
import com.tmall.campus.logger.Logger
import com.tmall.campus.utils.ToastUtils
import io.noties.markwon.ext.tables.TableRowSpan

class TableSelectableMarkdownTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : PrinterMarkDownTextView(context, attrs, defStyleAttr) {

    override fun init(
        styles: MarkdownStyles,
        callback: ElementClickEventCallback?,
    ) {
        super.init(styles, callback)
        // Stays 0 until init runs, so no title bar area is kept clear before then.
        tableTitleBarHeight = styles.tableStyle().titleBarHeight()
    }

    override fun onTextContextMenuItem(id: Int): Boolean {
        if (id != android.R.id.copy) return super.onTextContextMenuItem(id)

        // Read before the default copy runs, so the range used below is the one the user copied,
        // whatever super does to the selection.
        val start = selectionStart
        val end = selectionEnd
        val handled = super.onTextContextMenuItem(id)
        if (!handled) return false

        // Null means no table row was touched or no table source was found; the default plain copy
        // is kept and the event still counts as handled.
        val text = buildSelectionText(start, end) ?: return true
        val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        if (clipboardManager == null) {
            Logger.warn(TAG, "copy table failed: ClipboardManager unavailable")
            ToastUtils.showToast(
                context.getString(R.string.note_copy_failed))
            return true
        }
        try {
            // Replaces the clip the default copy just wrote.
            clipboardManager.setPrimaryClip(ClipData.newPlainText(null, text))
        } catch (e: Throwable) {
            // The default copy already succeeded, so a failure here only shows a toast and still
            // returns true.
            Logger.warn(TAG, "copy table failed: ${e.message}")
            ToastUtils.showToast(
                context.getString(R.string.note_copy_failed))
        }
        return true
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        drawTableSelectionOverlay(canvas)
    }

    /**
     * Builds the copied text for the selection, replacing rendered table rows
     * with their raw markdown source rows where available.
     */
    private fun buildSelectionText(startRaw: Int, endRaw: Int): CharSequence? {
        val spanned = text as? Spanned ?: return null
        // Handles reversed selections, e.g. start 10 and end 4 become the range 4 to 10, clamped
        // to the text bounds.
        val start = minOf(startRaw, endRaw).coerceAtLeast(0)
        val end = maxOf(startRaw, endRaw).coerceAtMost(spanned.length)
        if (start >= end) return null

        val rows: List<TableRow> = collectTableRows(spanned)
            .filter { row ->
                val rowStart = spanned.getSpanStart(row.span)
                val rowEnd = spanned.getSpanEnd(row.span)
                // Half-open overlap: a row spanning 20 to 30 is excluded from a selection of 30 to
                // 40.
                rowStart < end && rowEnd > start
            }
        if (rows.isEmpty()) return null

        val tables = MarkdownTables.split(originText ?: "")
        if (tables.isEmpty()) return null

        val result = StringBuilder()
        // Marks how far the output has been filled; text between rows is copied verbatim from the
        // rendered content.
        var cursor = start

        for (row in rows) {
            // Clamped to the selection, but a partly selected row is still replaced by its whole
            // raw row whenever one is found.
            val rowStart = spanned.getSpanStart(row.span).coerceAtLeast(start)
            val rowEnd = spanned.getSpanEnd(row.span).coerceAtMost(end)

            if (rowStart > cursor) {
                result.append(spanned.subSequence(cursor, rowStart))
            }

            val rawRow = MarkdownTables.rowText(
                tables.getOrNull(row.tableIndex),
                row.rowIndex,
            )
            // Falls back to the rendered slice when there is no raw row, e.g. when tableIndex is
            // past the end of tables, so getOrNull yields null.
            result.append(rawRow ?: spanned.subSequence(rowStart, rowEnd))
            cursor = rowEnd
        }

        if (cursor < end) {
            result.append(spanned.subSequence(cursor, end))
        }
        return result.toString()
    }

    /** Numbers table rows by table (a header row starts a new table) and by row within it. */
    private fun collectTableRows(spanned: Spanned): List<TableRow> {
        // Sorted by start offset because the order in which spans are returned is not relied on;
        // the numbering below needs document order.
        val rowSpans = spanned.getSpans(0, spanned.length, TableRowSpan::class.java)
            .orEmpty()
            .sortedBy { spanned.getSpanStart(it) }
        val rows = mutableListOf<TableRow>()
        var tableIndex = -1
        var rowIndex = 0
        for (span in rowSpans) {
            // A header starts a new table, e.g. header, row, row, header yields (0,0), (0,1),
            // (0,2), (1,0).
            if (span.header) {
                tableIndex += 1
                rowIndex = 0
            }
            // Rows before the first header belong to no table and are dropped.
            if (tableIndex < 0) continue
            rows.add(TableRow(span = span, tableIndex = tableIndex, rowIndex = rowIndex))
            rowIndex += 1
        }
        return rows
    }

    private fun drawTableSelectionOverlay(canvas: Canvas) {
        val layout = layout ?: return
        val spanned = text as? Spanned ?: return
        val start = minOf(selectionStart, selectionEnd)
        val end = maxOf(selectionStart, selectionEnd)
        // A missing selection reports -1, so a negative start or an empty range draws nothing.
        if (start < 0 || start >= end) return
        val rows = spanned.getSpans(start, end, TableRowSpan::class.java) ?: return
        if (rows.isEmpty()) return

        // The highlight color's RGB at alpha 80 of 255, so the text stays readable underneath.
        overlayPaint.color = Color.argb(
            80,
            Color.red(highlightColor),
            Color.green(highlightColor),
            Color.blue(highlightColor),
        )
        val saveCount = canvas.save()
        // Layout coordinates are relative to the text area, so padding is applied first.
        canvas.translate(totalPaddingLeft.toFloat(), totalPaddingTop.toFloat())
        for (row in rows) {
            val rowStart = spanned.getSpanStart(row)
            // getSpans also returns rows that only overlap the selection; only rows whose start
            // lies inside it are shaded.
            if (rowStart < start || rowStart >= end) continue
            // Only the layout line holding the row's start offset is covered, across the full
            // layout width.
            val line = layout.getLineForOffset(rowStart)
            val lineTop = layout.getLineTop(line)
            val lineBottom = layout.getLineBottom(line)
            // Header rows with a title bar must not be covered in the title bar area.
            val contentTopOffset = if (row.header && hasTitleBar(spanned, row)) tableTitleBarHeight else 0
            canvas.drawRect(
                0f,
                (lineTop + contentTopOffset).toFloat(),
                layout.width.toFloat(),
                lineBottom.toFloat(),
                overlayPaint,
            )
        }
        canvas.restoreToCount(saveCount)
    }

    private fun hasTitleBar(spanned: Spanned, row: TableRowSpan): Boolean {
        // A header counts as having a title bar when any title block span overlaps its range.
        return spanned.getSpans(
            spanned.getSpanStart(row),
            spanned.getSpanEnd(row),
            TableBlockTitleBlockSpan::class.java,
        ).orEmpty().isNotEmpty()
    }

    class TableRow(
        val span: TableRowSpan,
        val tableIndex: Int,
        val rowIndex: Int,
    )

    companion object {
        private const val TAG = "TableSelectableMarkdownTextView"
    }

    /**
     * Shared across draws; its color is reset on every overlay pass.
     */
    private val overlayPaint = Paint()
    private var tableTitleBarHeight = 0
}
