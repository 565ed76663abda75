/*
 * A RecyclerView adapter that shows note templates as cards and keeps exactly one of them
 * selected. The selectedIndex setter holds the shared selection state: it ignores out-of-range or
 * unchanged values and sends one payload to the old row and one to the new row. The payload-aware
 * onBindViewHolder redraws the row from selectedIndex through applySelection, so only the badge,
 * background and icon rotation are redrawn, and any other update falls back to a full bind.
 * redStyle switches the selected colour scheme, and the change only shows when rows are next bound.
 */
package com.tmall.campus.ainote

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tmall.campus.ainote.bean.NoteTemplate
import com.tmall.campus.imageloader.load
import com.tmall.campus.ui.setOnThrottleClickListener
import com.chad.library.adapter4.BaseQuickAdapter

class TemplateAdapter : BaseQuickAdapter<NoteTemplate, TemplateAdapter.TemplateHolder>() {

    /**
     * Starts at 0 and only ever holds a value in 0 until itemCount; e.g. with 3 items, assigning 3
     * or -1 leaves it unchanged.
     */
    var selectedIndex: Int = 0
        set(value) {
            if (value == field || value < 0 || value >= itemCount) return
            val old = field
            field = value
            // The old row is redrawn without animation, while the new row gets the rotate
            // animation.
            notifyItemChanged(old, PAYLOAD_DESELECT)
            notifyItemChanged(value, PAYLOAD_SELECT_ANIM)
        }

    /**
     * Changing this sends no notification, so rows show the new colours only after their next
     * bind.
     */
    var redStyle: Boolean = false

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): TemplateHolder {
        return TemplateHolder(LayoutInflater.from(context).inflate(R.layout.item_note_template, parent, false))
    }

    override fun onBindViewHolder(holder: TemplateHolder, position: Int, item: NoteTemplate?) {
        item?.let { holder.bind(it, position) }
    }

    override fun onBindViewHolder(holder: TemplateHolder, position: Int, item: NoteTemplate?, payloads: List<Any>) {
        when {
            // Payload lists that contain neither marker, including an empty list, go to the base
            // class for normal handling.
            payloads.contains(PAYLOAD_SELECT_ANIM) || payloads.contains(PAYLOAD_DESELECT) -> {
                val isSelected = position == selectedIndex
                holder.applySelection(isSelected, animate = isSelected && payloads.contains(PAYLOAD_SELECT_ANIM))
            }
            else -> super.onBindViewHolder(holder, position, item, payloads)
        }
    }

    inner class TemplateHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val flCard: FrameLayout = itemView.findViewById(R.id.fl_card)
        private val ivIcon: ImageView = itemView.findViewById(R.id.iv_icon)
        private val tvName: TextView = itemView.findViewById(R.id.tv_name)
        private val tvDesc: TextView = itemView.findViewById(R.id.tv_desc)
        private val flCheck: FrameLayout = itemView.findViewById(R.id.fl_check)

        fun bind(item: NoteTemplate, position: Int) {
            tvName.text = item.name ?: ""
            tvDesc.text = item.description ?: ""
            ivIcon.load("${item.icon}")

            // The position is captured when the row is bound. The click handler below compares
            // against this captured value, not the holder's current adapter position.
            applySelection(position == selectedIndex, animate = false)
            flCard.setOnThrottleClickListener {
                if (position == selectedIndex) return@setOnThrottleClickListener
                selectedIndex = position
            }
        }

        fun applySelection(isSelected: Boolean, animate: Boolean) {
            flCard.setBackgroundResource(
                if (!isSelected) R.drawable.bg_f8f8f8_corner_12
                else if (redStyle) R.drawable.bg_fff3f8_stroke_ff2478_corner_12
                else R.drawable.bg_f4f3ff_stroke_8474ff_corner_12
            )
            flCheck.setBackgroundResource(
                if (redStyle) R.drawable.bg_template_check_badge_red
                else R.drawable.bg_template_check_badge
            )
            flCheck.visibility = if (isSelected) View.VISIBLE else View.GONE
            // Cancels any running rotation so it cannot override the angle set below.
            ivIcon.animate().cancel()

            if (isSelected && animate) {
                // Resetting to 0 first makes every select animation sweep from 0 to -10 degrees
                // over 200 ms.
                ivIcon.rotation = 0f
                ivIcon.animate().rotation(-10f).setDuration(200).start()
            } else {
                // The non-animated path jumps straight to the angle the animation would end at, so
                // bound and animated rows look the same.
                ivIcon.rotation = if (isSelected) -10f else 0f
            }
        }
    }

    companion object {
        /**
         * Matched with contains, so string equality decides which branch onBindViewHolder takes.
         */
        private const val PAYLOAD_SELECT_ANIM = "payload_select_anim"
        private const val PAYLOAD_DESELECT = "payload_deselect"
    }
}
