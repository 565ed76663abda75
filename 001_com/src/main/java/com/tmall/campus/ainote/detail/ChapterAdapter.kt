/*
 * Binds chapter items to rows that show a clickable start time, a headline, a summary and a side
 * line, in one of two themes. A theme switch through modifyChapterItem rebinds every row. Headline
 * and summary each carry a CenteredLineHeightSpan whose fixed line height depends on the theme.
 */
package com.tmall.campus.ainote.detail

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.tmall.campus.ainote.R
import com.tmall.campus.ainote.bean.ChapterItem
import com.tmall.campus.ui.R.color
import com.tmall.campus.ui.R.dimen
import com.tmall.campus.ui.setOnThrottleClickListener
import com.chad.library.adapter4.BaseQuickAdapter
import com.tmall.campus.ui.util.Resource

class ChapterAdapter : BaseQuickAdapter<ChapterItem, ChapterAdapter.ChapterHolder>() {
    /**
     * Chooses colours and line height in bind; false means the non-plain theme.
     */
    private var isPlainTheme: Boolean = false

    fun setOnTimeClickListener(listener: (Long) -> Unit) {
        onTimeClickListener = listener
    }

    /**
     * Returns early when the theme is unchanged; otherwise notifyDataSetChanged rebinds all
     * visible rows so they pick up the new theme.
     */
    fun modifyChapterItem(isPlainTheme: Boolean) {
        if (this.isPlainTheme == isPlainTheme) {
            return
        }
        this.isPlainTheme = isPlainTheme
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup,
        viewType: Int
    ): ChapterHolder {
        // The lambda reads onTimeClickListener when clicked, not when the holder is created, so
        // setOnTimeClickListener also reaches holders that already exist.
        return ChapterHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_chapter, parent, false)
        ) { onTimeClickListener?.invoke(it) }
    }

    override fun onBindViewHolder(holder: ChapterHolder, position: Int, item: ChapterItem?) {
        // A null item skips bind, so the holder keeps whatever it showed before.
        item?.let { holder.bind(item, isPlainTheme) }
    }

    class ChapterHolder(itemView: View, private val onTimeClick: (Long) -> Unit) :
        RecyclerView.ViewHolder(itemView) {
        val tvTime: TextView = itemView.findViewById(R.id.tv_time)
        val tvHeadline: TextView = itemView.findViewById(R.id.tv_headline)
        val tvSummary: TextView = itemView.findViewById(R.id.tv_summary)
        val vLine: View = itemView.findViewById(R.id.v_left_line)
        /**
         * Each holder reads these dimensions once and truncates them to whole pixels.
         */
        private val dp43 = Resource.getDimens(dimen.dp_43).toInt()
        private val dp32 = Resource.getDimens(dimen.dp_32).toInt()
        private val dp11 = Resource.getDimens(dimen.dp_11).toInt()
        private val dp4 = Resource.getDimens(dimen.dp_4).toInt()

        init {
            tvHeadline.movementMethod = SelectableLinkMovementMethod
            tvSummary.movementMethod = SelectableLinkMovementMethod
        }

        fun bind(item: ChapterItem, isPlainTheme: Boolean) {
            // A null start is shown as 00:00:00 but gets no click action.
            tvTime.text = formatChapterTime(item.start ?: 0L)
            val startTime = item.start
            // Recycled holders may still carry an earlier item's listener, so it is cleared
            // explicitly.
            if (startTime == null) {
                tvTime.setOnClickListener(null)
            } else {
                tvTime.setOnThrottleClickListener { onTimeClick(startTime) }
            }

            if (isPlainTheme) {

                tvHeadline.setTextColor(Resource.getColor(color.color_191919))
                tvSummary.setTextColor(Resource.getColor(color.color_999999))
                tvSummary.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    Resource.getDimens(dimen.sp_16).toFloat()
                )

                // Extra 0 and multiplier 1 leave line height to the span alone.
                tvHeadline.setLineSpacing(0f, 1f)
                tvSummary.setLineSpacing(0f, 1f)

                tvHeadline.text = applyLineHeight(item.headline ?: "", dp32)
                tvSummary.text = applyLineHeight(item.summary ?: "", dp32)

                vLine.setBackgroundColor(Resource.getColor(color.color_D8D8D8))
            } else {
                tvHeadline.setTextColor(Resource.getColor(color.color_36353D))
                tvSummary.setTextColor(Resource.getColor(color.color_A7A1B5))
                tvSummary.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    Resource.getDimens(dimen.sp_16).toFloat()
                )

                tvHeadline.setLineSpacing(0f, 1f)
                tvSummary.setLineSpacing(0f, 1f)

                tvHeadline.text = applyLineHeight(item.headline ?: "", dp43)
                tvSummary.text = applyLineHeight(item.summary ?: "", dp43)

                vLine.setBackgroundColor(Resource.getColor(color.color_DFDEEB))
            }

            // Only the first row's side line gets a top margin; the else resets it because holders
            // are recycled between positions.
            val lp = vLine.layoutParams as ConstraintLayout.LayoutParams
            if (bindingAdapterPosition == 0) {
                lp.topMargin = dp11
            } else {
                lp.topMargin = 0
            }
            vLine.layoutParams = lp
        }

        private fun applyLineHeight(text: String, lineHeightPx: Int): SpannableString {
            val ss = SpannableString(text)
            // The span covers the whole string; for an empty string it spans 0 to 0.
            ss.setSpan(
                CenteredLineHeightSpan(lineHeightPx, dp4),
                0,
                ss.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            return ss
        }

        private fun formatChapterTime(startMs: Long): String {
            // 90000 ms -> "00:01:30"
            return formatMs(startMs)
        }

        /**
         * Integer division drops leftover milliseconds, for example 3725999 ms gives 3725 s, which
         * is 01:02:05; hours do not wrap at 24.
         */
        private fun formatMs(ms: Long): String {
            val totalSeconds = ms / 1000
            val h = totalSeconds / 3600
            val m = (totalSeconds % 3600) / 60
            val s = totalSeconds % 60
            return String.format("%02d:%02d:%02d", h, m, s)
        }
    }

    /**
     * Null until set, and clicks on the time do nothing until then.
     */
    private var onTimeClickListener: ((ms: Long) -> Unit)? = null
}
