/*
 * Shows one flower-farm reward slot as a rounded card with a drop icon, an amount line and a
 * status label. Callers construct the view, then pass a FlowerSlot to setState whenever the slot
 * changes. setState picks the background, the amount line's visibility and the colours and text
 * from the slot's state.
 */
package com.tmall.campus.home.main.asset

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.tmall.campus.home.R
import com.tmall.campus.home.main.bean.FlowerSlot
import com.tmall.campus.home.main.bean.FlowerSlotState
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.visible

class FlowerSlotView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : ConstraintLayout(context, attrs, defStyle) {

    @JvmField
    val ivIcon: ImageView
    @JvmField
    val tvAddOne: TextView
    @JvmField
    val tvLabel: TextView

    /**
     * The layout is inflated straight into this view, so the lookups below only succeed after the
     * inflate call.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.view_flower_slot, this, true)
        ivIcon = findViewById(R.id.iv_slot_icon)
        tvAddOne = findViewById(R.id.tv_slot_add_one)
        tvLabel = findViewById(R.id.tv_slot_label)
    }

    fun setState(slot: FlowerSlot) {
        ivIcon.setImageResource(slot.dropIconRes)
        // A null amountText shows the default add-one string instead.
        tvAddOne.text = slot.amountText ?: context.getString(R.string.flower_farm_claim_add_one)

        val red = Color.parseColor("#FF2478")
        val grey = Color.parseColor("#999999")

        // Each branch sets the background, the amount line and the label again, because the view
        // keeps its previous styling when setState is called with a new state.
        when (slot.state) {
            FlowerSlotState.CLAIMABLE -> {
                setBackgroundResource(R.drawable.bg_0dff2478_corner_8_stroke_ff2478)
                tvAddOne.visible()
                tvAddOne.setTextColor(red)
                tvLabel.text = context.getString(R.string.claim)
                tvLabel.setTextColor(red)
            }
            FlowerSlotState.LOCKED -> {
                setBackgroundResource(R.drawable.bg_80ededed_corner_8)
                tvAddOne.visible()
                tvAddOne.setTextColor(red)
                // Falls back to the "missed" text when no usable time text is given
                tvLabel.text = slot.timeText?.takeIf { it.isNotBlank() }
                    ?: context.getString(R.string.flower_farm_missed)
                tvLabel.setTextColor(grey)
            }
            FlowerSlotState.CLAIMED -> {
                setBackgroundResource(R.drawable.bg_80ededed_corner_8)
                // Gone removes the amount line from the layout, so its colour is left unset here.
                tvAddOne.gone()
                tvLabel.text = context.getString(R.string.flower_farm_claimed)
                tvLabel.setTextColor(grey)
            }
            FlowerSlotState.MISSED -> {
                setBackgroundResource(R.drawable.bg_80ededed_corner_8)
                tvAddOne.visible()
                tvAddOne.setTextColor(grey)
                tvLabel.text = context.getString(R.string.flower_farm_missed)
                tvLabel.setTextColor(grey)
            }
        }
    }

    companion object
}
