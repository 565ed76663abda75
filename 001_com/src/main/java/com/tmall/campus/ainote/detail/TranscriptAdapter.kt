/*
 * Renders transcript rows in a RecyclerView, colours the words of the segment that is currently
 * playing, and turns a tap on the text into a seek time. updatePlaybackPosition finds the item,
 * segment and word that contain the position and stores that triple. It then repaints only the old
 * and new rows through their attached holders and reports the new row's character offset to the
 * host listener. Each holder records the last touch-down point so that a click can be mapped to a
 * character and then to a word start. Text selection is switched off while a row has an active
 * segment, and a long press then shows a toast instead.
 */
package com.tmall.campus.ainote.detail

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tmall.campus.ainote.R
import com.tmall.campus.ainote.audio.formatTranscriptDuration
import com.tmall.campus.ainote.bean.TranscriptWord
import com.tmall.campus.ui.R as UiR
import com.chad.library.adapter4.BaseQuickAdapter
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.utils.ToastUtils

class TranscriptAdapter : BaseQuickAdapter<TranscriptItem, TranscriptAdapter.TranscriptHolder>() {

    /**
     * Changing this rebinds every row; the two themes differ only in line height and paragraph
     * height.
     */
    private var isPlainTheme: Boolean = false
    /**
     * A negative value means nothing is playing, so rows are drawn entirely in the played colour
     * and stay selectable.
     */
    private var currentPlaybackMs: Long = -1
    private var lastHighlightedIndex: Int = -1
    /**
     * Together with lastHighlightedIndex and lastHighlightedWordIndex, this lets
     * updatePlaybackPosition skip work while playback stays inside the same word.
     */
    private var lastHighlightedSegmentIndex: Int = -1
    private var lastHighlightedWordIndex: Int = -1
    /** 通知宿主，当前高亮变更的 item 索引和字符偏移 */
    private var onHighlightChangeListener: ((itemIndex: Int, charOffset: Int) -> Unit)? = null

    /**
     * Colours are handed out in first-seen order: the first speaker gets palette index 0 and the
     * second index 1. The eleventh wraps back to index 0 because 10 % 10 is 0. The map is never
     * cleared here, so a speaker keeps the same colour across rebinds.
     */
    private val speakerColorMap = mutableMapOf<String, Int>()
    private var attachedRecyclerView: RecyclerView? = null

    fun getSpeakerColor(speakerName: String): Int {
        return speakerColorMap.getOrPut(speakerName) {
            // The map size is read before the new entry is inserted, so it equals the number of
            // speakers seen so far.
            SPEAKER_COLORS[speakerColorMap.size % SPEAKER_COLORS.size]
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Kept so that partial highlight refreshes and selection queries can reach visible
        // holders; after detach, those calls become no-ops.
        attachedRecyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        attachedRecyclerView = null
    }

    private var onTextClickListener: ((Long) -> Unit)? = null

    fun setOnTextClickListener(listener: (Long) -> Unit) {
        this.onTextClickListener = listener
    }

    fun modifyTranscriptItem(plain: Boolean) {
        // Returning early on an unchanged value avoids a needless full rebind.
        if (isPlainTheme == plain) return
        isPlainTheme = plain
        notifyDataSetChanged()
    }

    fun setOnHighlightChangeListener(listener: (itemIndex: Int, charOffset: Int) -> Unit) {
        this.onHighlightChangeListener = listener
    }

    /**
     * 更新当前播放位置。
     * - 高亮切换时只刷新 changed/old items，不 notifyDataSetChanged。
     * - 不在这里做滚动；高亮字符 offset 通过 onHighlightChangeListener 通知宿主。
     */
    fun updatePlaybackPosition(positionMs: Long) {
        // The previous position is captured before it is overwritten, so the negative branch can
        // tell whether a highlight is currently showing.
        val oldPositionMs = currentPlaybackMs
        currentPlaybackMs = positionMs
        // Stopping clears the highlight only once; repeated negative positions refresh nothing.
        // The refreshed row reads the now-negative currentPlaybackMs and falls back to the plain
        // played colour.
        if (positionMs < 0) {
            if (oldPositionMs >= 0) {
                val oldIndex = lastHighlightedIndex
                lastHighlightedIndex = -1
                lastHighlightedSegmentIndex = -1
                lastHighlightedWordIndex = -1
                refreshHighlight(oldIndex)
            }
            return
        }

        var activePosition = -1
        var activeSegmentIndex = -1
        var activeWordIndex = -1
        for (itemIndex in items.indices) {
            val segments = items[itemIndex].segments
            if (segments.isEmpty()) continue
            for (segmentIndex in segments.indices) {
                val segment = segments[segmentIndex]
                // Segments are half-open ranges: a position equal to endMs belongs to the next
                // segment, not this one.
                if (positionMs < segment.startMs || positionMs >= segment.endMs) continue
                for (wordIndex in segment.words.indices) {
                    // No break here, so the last word whose start has been reached wins. With
                    // starts 0, 400 and 900 and a position of 500, the index is 1. A null start
                    // never counts as reached, and if no word has started the index stays -1.
                    if (positionMs >= (segment.words[wordIndex].start ?: Long.MAX_VALUE)) activeWordIndex = wordIndex
                }
                activePosition = itemIndex
                activeSegmentIndex = segmentIndex
                // Only the first segment containing the position is used, so a later overlapping
                // segment is ignored.
                break
            }
            if (activePosition >= 0) break
        }

        // An unchanged item, segment and word means the colours on screen are already correct.
        if (activePosition == lastHighlightedIndex &&
            activeSegmentIndex == lastHighlightedSegmentIndex &&
            activeWordIndex == lastHighlightedWordIndex
        ) return

        val oldIndex = lastHighlightedIndex
        lastHighlightedIndex = activePosition
        lastHighlightedSegmentIndex = activeSegmentIndex
        lastHighlightedWordIndex = activeWordIndex

        // The old row is repainted only when the highlight moved to another item. The new row is
        // always repainted below, because its segment or word changed.
        if (oldIndex != lastHighlightedIndex) {
            refreshHighlight(oldIndex)
        }
        // When no segment contains the position, activePosition is -1 and the listener is not
        // called; the previous row has already been cleared above.
        val activeItem = items.getOrNull(activePosition) ?: return
        refreshHighlight(activePosition)
        onHighlightChangeListener?.invoke(
            activePosition,
            highlightCharOffset(activeItem, activeSegmentIndex, activeWordIndex),
        )
    }

    /**
     * 局部刷新单个 item 的高亮状态（不触发全量 rebind）。
     * 优先只更新文本 Span 颜色，无法更新时回退到 bind。
     */
    private fun refreshHighlight(position: Int) {
        // Only rows whose holders are on screen are touched. Rows that scroll in later get the
        // right colours from onBindViewHolder, which passes currentPlaybackMs.
        if (position < 0) return
        val item = items.getOrNull(position) ?: return
        val holder = findAttachedHolder(position) ?: return
        // A false result means the spans could not be updated in place, so the row is fully
        // rebound instead.
        if (!holder.updateHighlight(item, currentPlaybackMs)) {
            holder.bind(item, isPlainTheme, currentPlaybackMs, getSpeakerColor(item.speakerName))
        }
    }

    private fun findAttachedHolder(position: Int): TranscriptHolder? {
        val recyclerView = attachedRecyclerView ?: return null
        for (i in 0 until recyclerView.childCount) {
            val child = recyclerView.getChildAt(i) ?: continue
            val holder = recyclerView.findContainingViewHolder(child) as? TranscriptHolder
            // Checking both the owning adapter and the binding position keeps holders from another
            // adapter, or holders rebound to other rows, from being matched.
            if (holder != null && holder.bindingAdapter === this && holder.bindingAdapterPosition == position) {
                return holder
            }
        }
        return null
    }

    /**
     * The offset is the total text length of the earlier segments plus the lengths of the words
     * before the active one. For example, with a first segment "Hello " of length 6, word index 1,
     * and a first word "world " of length 6, the result is 12. A word index of -1 gives the start
     * of the segment, and the result is clamped to the item text length.
     */
    private fun highlightCharOffset(item: TranscriptItem, segIndex: Int, wordIndex: Int): Int {
        var offset = 0
        for (i in 0 until segIndex) {
            offset += item.segments.getOrNull(i)?.text?.length ?: 0
        }
        item.segments.getOrNull(segIndex)?.words?.let { words ->
            for (i in 0 until wordIndex) {
                offset += words.getOrNull(i)?.text?.length ?: 0
            }
        }
        return offset.coerceAtMost(item.text.length)
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): TranscriptHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_transcript, parent, false)
        // The listener is looked up at click time, so one set after holders were created still
        // receives clicks.
        return TranscriptHolder(view) { startMs ->
            onTextClickListener?.invoke(startMs)
        }
    }

    fun hasTextSelection(): Boolean {
        val recyclerView = attachedRecyclerView ?: return false
        for (i in 0 until recyclerView.childCount) {
            val child = recyclerView.getChildAt(i) ?: continue
            val holder = recyclerView.findContainingViewHolder(child) as? TranscriptHolder
            if (holder != null && holder.bindingAdapter === this && holder.hasTextSelection()) return true
        }
        return false
    }

    fun clearTextSelection() {
        val recyclerView = attachedRecyclerView ?: return
        for (i in 0 until recyclerView.childCount) {
            val child = recyclerView.getChildAt(i) ?: continue
            val holder = recyclerView.findContainingViewHolder(child) as? TranscriptHolder
            if (holder != null && holder.bindingAdapter === this) {
                holder.clearTextSelection()
            }
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        (holder as? TranscriptHolder)?.refreshSelectionController()
    }

    override fun onBindViewHolder(holder: TranscriptHolder, position: Int, item: TranscriptItem?) {
        // A null item binds nothing, so the recycled views keep their previous content.
        item?.let { holder.bind(it, isPlainTheme, currentPlaybackMs, getSpeakerColor(it.speakerName)) }
    }

    class TranscriptHolder(itemView: View, onTextClick: (Long) -> Unit) : RecyclerView.ViewHolder(itemView) {
        companion object {
            /**
             * Resolved once and shared by every holder.
             */
            private val COLOR_PLAYING = Resource.getColor(UiR.color.color_8474FF)
            private val COLOR_PLAYED = Resource.getColor(UiR.color.color_36353D)

            /**
             * Returning true consumes the long press, so no selection starts while the row is
             * playing.
             */
            private val PLAYING_LONG_CLICK_LISTENER = View.OnLongClickListener {
                ToastUtils.showToast(Resource.getString(R.string.transcript_playing_copy_disabled))
                true
            }
        }

        private val tvSpeakerName: TextView = itemView.findViewById(R.id.tv_speaker_name)
        private val tvTimestamp: TextView = itemView.findViewById(R.id.tv_timestamp)
        private val tvContent: TextView = itemView.findViewById(R.id.tv_content)
        private val llParagraph: LinearLayout = itemView.findViewById(R.id.ll_paragraph)
        private val vAvatar: View = itemView.findViewById(R.id.v_avatar)
        private var boundItem: TranscriptItem? = null
        private var downX = 0f
        private var downY = 0f
        /**
         * Set by bind to whether the view was attached; refreshSelectionController runs its text
         * reassignment at most once per bind.
         */
        private var selectionControllerReady = false

        private val dp43 = Resource.getDimens(UiR.dimen.dp_43).toInt()
        private val dp35 = Resource.getDimens(UiR.dimen.dp_35).toInt()
        private val dp32 = Resource.getDimens(UiR.dimen.dp_32).toInt()
        private val dp2 = Resource.getDimens(UiR.dimen.dp_4).toInt()

        init {
            setupTextClick(onTextClick)
            tvContent.movementMethod = SelectableLinkMovementMethod
            tvContent.setRevealOnFocusHint(false)
        }

        fun refreshSelectionController() {
            if (selectionControllerReady || !tvContent.isTextSelectable) return
            // Reassigning the same text makes the now-attached, selectable TextView process it
            // again.
            tvContent.text = tvContent.text
            selectionControllerReady = true
        }

        fun hasTextSelection(): Boolean = tvContent.hasSelection()

        fun clearTextSelection() {
            if (!tvContent.hasSelection()) return
            // Selection is cleared by taking focus away from the TextView rather than by changing
            // the text.
            tvContent.clearFocus()
        }

        @SuppressLint("ClickableViewAccessibility")
        private fun setupTextClick(onTextClick: (Long) -> Unit) {
            // Returning false only records the down point; the event still reaches the movement
            // method and the click handling.
            tvContent.setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    downX = event.x
                    downY = event.y
                }
                false
            }
            tvContent.setOnClickListener {
                val item = boundItem ?: return@setOnClickListener
                findClickedStartMs(item)?.let(onTextClick)
            }
        }

        /**
         * Walks the segments with a running character position. For example, with segments "ab"
         * and "cde" and an offset of 3, the second segment is chosen. Its words "c" and "de" end
         * at 3 and 5, so the start of "de" is returned. If the word lengths fall short of the
         * offset, the segment start is used. An offset past every segment falls back to the last
         * segment's last word start, or to its start.
         */
        private fun findClickedStartMs(item: TranscriptItem): Long? {
            if (item.segments.isEmpty()) return null
            val layout = tvContent.layout ?: return null
            // Padding is subtracted because Layout coordinates do not include the view's padding.
            val line = layout.getLineForVertical((downY - tvContent.totalPaddingTop).toInt())
            val offset = layout.getOffsetForHorizontal(line, downX - tvContent.totalPaddingLeft)
            var charPos = 0

            for (segment in item.segments) {
                val segmentEnd = charPos + segment.text.length
                if (offset < segmentEnd) {
                    for (word in segment.words) {
                        charPos += word.text?.length ?: 0
                        if (offset < charPos) return word.start ?: segment.startMs
                    }
                    return segment.startMs
                }
                charPos = segmentEnd
            }
            return item.segments.lastOrNull()?.let { it.words.lastOrNull()?.start ?: it.startMs }
        }

        fun bind(item: TranscriptItem, plain: Boolean, playbackMs: Long, speakerColor: Int) {
            boundItem = item
            tvSpeakerName.text = item.speakerName
            tvTimestamp.text = formatTranscriptDuration(item.timestampMs)
            vAvatar.backgroundTintList = ColorStateList.valueOf(speakerColor)

            val spannable = SpannableString(item.text)
            // Colour spans are applied first; the line-height span added below covers the whole
            // text and is left in place by later partial updates.
            val hasDynamicHighlight = applyHighlightSpans(spannable, item, playbackMs)

            val layoutParams = llParagraph.layoutParams as LinearLayout.LayoutParams
            if (plain) {
                tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, Resource.getDimens(UiR.dimen.sp_16))
                tvContent.setLineSpacing(0f, 1f)
                // This branch uses a 32-unit line height inside a 35-unit paragraph, while the
                // other branch uses 43 for both.
                spannable.setSpan(CenteredLineHeightSpan(dp32, dp2), 0, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                layoutParams.height = dp35
                llParagraph.layoutParams = layoutParams
            } else {
                tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, Resource.getDimens(UiR.dimen.sp_16))
                tvContent.setLineSpacing(0f, 1f)
                spannable.setSpan(CenteredLineHeightSpan(dp43, dp2), 0, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                layoutParams.height = dp43
                llParagraph.layoutParams = layoutParams
            }
            tvContent.text = spannable
            // Selection is blocked only while playback falls inside one of this row's segments.
            setSelectionEnabled(!hasDynamicHighlight)
            // If the row is already attached the text was just set while attached, so no extra
            // reassignment is needed on attach.
            selectionControllerReady = tvContent.isAttachedToWindow
        }

        /**
         * 仅更新高亮 Span 颜色（不重新设置文本和布局），用于部分刷新。
         * 如果当前文本不是 Spannable 或长度与 item 文本不一致，则返回 false 提示调用方回退到 bind。
         */
        fun updateHighlight(item: TranscriptItem, playbackMs: Long): Boolean {
            val spannable = tvContent.text as? Spannable ?: return false
            // A length mismatch means the view shows other text, so span offsets computed from the
            // item would land in the wrong places.
            if (spannable.length != item.text.length) return false
            boundItem = item
            val hasDynamicHighlight = applyHighlightSpans(spannable, item, playbackMs)
            setSelectionEnabled(!hasDynamicHighlight)
            return true
        }

        private fun setSelectionEnabled(enabled: Boolean) {
            // setTextIsSelectable also changes focusability, clickability and the movement method,
            // so it is called only on a real change, and those properties are reapplied below.
            if (tvContent.isTextSelectable != enabled) {
                tvContent.setTextIsSelectable(enabled)
            }
            tvContent.movementMethod = SelectableLinkMovementMethod
            tvContent.setRevealOnFocusHint(false)
            tvContent.isClickable = true
            tvContent.isLongClickable = true
            tvContent.setOnLongClickListener(if (enabled) null else PLAYING_LONG_CLICK_LISTENER)
        }

        private fun applyHighlightSpans(
            spannable: Spannable,
            item: TranscriptItem,
            playbackMs: Long,
        ): Boolean {
            // Only colour spans are removed, so the line-height span survives repeated updates.
            spannable.getSpans(0, spannable.length, ForegroundColorSpan::class.java).forEach {
                spannable.removeSpan(it)
            }
            // With no segments or no playback, one text colour is enough; returning false keeps
            // the row selectable.
            if (item.segments.isEmpty() || playbackMs < 0) {
                tvContent.setTextColor(COLOR_PLAYED)
                return false
            }

            var charPos = 0
            var hasActiveSegment = false
            for (segment in item.segments) {
                if (playbackMs >= segment.startMs && playbackMs < segment.endMs) {
                    hasActiveSegment = true
                    val activeSegEnd = (charPos + segment.text.length).coerceAtMost(item.text.length)
                    for (word in segment.words) {
                        val wordLen = word.text?.length ?: 0
                        // The clamp keeps spans inside the text when the word lengths add up to
                        // more than the item text.
                        val endPos = (charPos + wordLen).coerceAtMost(item.text.length)
                        // Inside the active segment, each word is coloured on its own, and words
                        // whose start has been reached use the playing colour.
                        spannable.setSpan(
                            ForegroundColorSpan(if (playbackMs >= (word.start ?: Long.MAX_VALUE)) COLOR_PLAYING else COLOR_PLAYED),
                            charPos,
                            endPos,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                        )
                        charPos = endPos
                    }
                    if (charPos < activeSegEnd) {
                        spannable.setSpan(
                            ForegroundColorSpan(COLOR_PLAYED),
                            charPos,
                            activeSegEnd,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                        )
                        charPos = activeSegEnd
                    }
                } else {
                    // Inactive segments are coloured as one span in the played colour and advance
                    // by the segment's text length.
                    val segEnd = (charPos + segment.text.length).coerceAtMost(item.text.length)
                    spannable.setSpan(
                        ForegroundColorSpan(COLOR_PLAYED),
                        charPos,
                        segEnd,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                    )
                    charPos = segEnd
                }
            }
            // True only when playback lies within some segment of this row, which is what disables
            // selection in bind and updateHighlight.
            return hasActiveSegment
        }
    }

    companion object {
        /**
         * Opaque ARGB colours; their order sets which colour each newly seen speaker receives.
         */
        private val SPEAKER_COLORS = intArrayOf(
            0xFFE1DEFF.toInt(),
            0xFFFADEFF.toInt(),
            0xFFDBD2D2.toInt(),
            0xFFC3EACB.toInt(),
            0xFFFFD4A0.toInt(),
            0xFFFDDCDC.toInt(),
            0xFFF1ECC6.toInt(),
            0xFFDFDFDF.toInt(),
            0xFFD0E5F0.toInt(),
            0xFFCCD1E1.toInt(),
        )
    }
}
