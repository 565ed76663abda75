/*
 * Shows a document outline as a list of headings, indenting each one by its level and highlighting
 * one active row. The adapter builds a row holder, then bindItem sets the marker or dot, the
 * indent, the title and the colours from the heading's level and from whether its position equals
 * activeIndex. Callers move the highlight through updateActiveIndex. That method sends a payload
 * change only for the old and new rows, and both bind paths route those changes back into
 * bindItem.
 */
package com.tmall.campus.ainote.detail

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.tmall.campus.ainote.R
import com.chad.library.adapter4.BaseQuickAdapter
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.R as UiR

class NoteOutlineAdapter :
    BaseQuickAdapter<OutlineHeading, NoteOutlineAdapter.VH>() {

    /**
     * Position of the highlighted heading, or -1 for none. Only updateActiveIndex changes it,
     * which keeps the row notifications in step with the value.
     */
    var activeIndex: Int = -1
        private set

    /**
     * Pixel sizes and colours are resolved once, on first use, and reused for every later bind.
     */
    val dp2 by lazy { Resource.getDimens(UiR.dimen.dp_2).toInt() }
    val dp6 by lazy { Resource.getDimens(UiR.dimen.dp_6).toInt() }
    val dp8 by lazy { Resource.getDimens(UiR.dimen.dp_8).toInt() }
    val dp16 by lazy { Resource.getDimens(UiR.dimen.dp_16).toInt() }
    val dp32 by lazy { Resource.getDimens(UiR.dimen.dp_32).toInt() }
    val dp48 by lazy { Resource.getDimens(UiR.dimen.dp_48).toInt() }
    val color191919 by lazy { Resource.getColor(UiR.color.color_191919) }
    val color666666 by lazy { Resource.getColor(UiR.color.color_666666) }
    val color8474ff by lazy { Resource.getColor(UiR.color.color_8474FF) }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(context).inflate(R.layout.item_note_outline, parent, false)
        return VH(view)
    }

    override fun onBindViewHolder(holder: VH, position: Int, item: OutlineHeading?) {
        item ?: return
        bindItem(holder, item, position == activeIndex)
    }

    /**
     * Any non-empty payload, such as the one updateActiveIndex sends, runs the same full bindItem
     * rebind. An empty payload list is handed to the base class instead.
     */
    override fun onBindViewHolder(holder: VH, position: Int, item: OutlineHeading?, payloads: List<Any>) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, item, payloads)
        } else {
            item ?: return
            bindItem(holder, item, position == activeIndex)
        }
    }

    fun bindItem(holder: VH, item: OutlineHeading, isActive: Boolean) {
        val level = item.level
        // Indent grows 16 dp per level and caps at level 4 and deeper. For example, level 3 gives
        // dp32, and its title then starts at dp32 + dp6 + dp8.
        val levelMargin = when {
            level <= 1 -> 0
            level == 2 -> dp16
            level == 3 -> dp32
            else -> dp48
        }

        // Only level exactly 1 takes the bar marker. Every other level, including 0 and below,
        // gets the dot, although levels at or below 1 share the zero indent.
        if (level == 1) {
            holder.vMarker.visible()
            holder.vDot.gone()

            holder.vMarker.setBackgroundResource(
                if (isActive) R.drawable.bg_8474ff_corner_2
                else R.drawable.bg_666666_corner_2
            )
            (holder.vMarker.layoutParams as? ConstraintLayout.LayoutParams)?.let {
                it.marginStart = levelMargin
                holder.vMarker.layoutParams = it
            }
            (holder.tvTitle.layoutParams as? ConstraintLayout.LayoutParams)?.let {
                it.marginStart = levelMargin + dp2 + dp8
                holder.tvTitle.layoutParams = it
            }
        } else {
            holder.vMarker.gone()
            holder.vDot.visible()

            // Level 2 dots are filled and deeper levels are outlined. The active state swaps only
            // the colour.
            val dotBg = when {
                isActive && level == 2 -> R.drawable.bg_8474ff_oval
                isActive -> R.drawable.bg_stroke_8474ff_oval
                level == 2 -> R.drawable.bg_999999_oval
                else -> R.drawable.bg_stroke_999999_oval
            }
            holder.vDot.setBackgroundResource(dotBg)
            (holder.vDot.layoutParams as? ConstraintLayout.LayoutParams)?.let {
                it.marginStart = levelMargin
                holder.vDot.layoutParams = it
            }
            (holder.tvTitle.layoutParams as? ConstraintLayout.LayoutParams)?.let {
                it.marginStart = levelMargin + dp6 + dp8
                holder.tvTitle.layoutParams = it
            }
        }

        holder.tvTitle.text = item.title
        holder.tvTitle.setTextColor(
            when {
                isActive -> color8474ff
                level == 1 -> color191919
                else -> color666666
            }
        )
    }

    fun updateActiveIndex(newIndex: Int) {
        // Returns early when nothing changes. Moving from 2 to 5 rebinds rows 2 and 5. Moving from
        // -1 to 0 rebinds only row 0, because -1 fails the range check.
        if (activeIndex == newIndex) return
        val old = activeIndex
        activeIndex = newIndex
        if (old in 0 until itemCount) notifyItemChanged(old, "highlight")
        if (newIndex in 0 until itemCount) notifyItemChanged(newIndex, "highlight")
    }

    class VH(view: View) : RecyclerView.ViewHolder(view) {
        val vMarker: View = view.findViewById(R.id.v_marker)
        val vDot: View = view.findViewById(R.id.v_dot)
        val tvTitle: TextView = view.findViewById(R.id.tv_outline_title)
    }
}
