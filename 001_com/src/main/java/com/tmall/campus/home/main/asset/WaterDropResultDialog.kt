/*
 * Builds and shows a water-drop result dialog in one of two modes: a claim-success mode with an
 * award amount, or a capacity-full mode. The factory that is called picks the mode. The mode is
 * stored in the arguments and read lazily. That one flag decides both the layout that is inflated
 * and whether the amount text gets filled. The action button dismisses the dialog and then runs
 * onGoWateringClick. The close button only dismisses.
 */
package com.tmall.campus.home.main.asset

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.tmall.campus.home.R
import com.tmall.campus.ui.base.BaseDialogFragment
import com.tmall.campus.ui.setOnThrottleClickListener

class WaterDropResultDialog : BaseDialogFragment() {

    companion object {
        fun newClaimSuccessInstance(awardAmount: Int): WaterDropResultDialog {
            return WaterDropResultDialog().apply {
                arguments = Bundle().apply {
                    putBoolean("capacity_full", false)
                    putInt("award_amount", awardAmount)
                }
            }
        }

        fun newCapacityFullInstance(): WaterDropResultDialog {
            return WaterDropResultDialog().apply {
                arguments = Bundle().apply {
                    putBoolean("capacity_full", true)
                }
            }
        }
    }

    val isCapacityFull: Boolean by lazy {
        // If the arguments or the key are missing, this gives false, so a dialog built without a
        // factory uses the claim-success layout.
        arguments?.getBoolean("capacity_full") == true
    }

    override fun getDialogLayoutId(): Int =
        if (isCapacityFull) R.layout.dialog_water_drop_capacity_full else R.layout.dialog_water_drop_claim_success

    override fun initView() {
        if (!isCapacityFull) {
            // This runs only in claim mode. The amount falls back to 0 when the arguments are
            // absent.
            rootView.findViewById<TextView>(R.id.tv_water_drop_amount).text =
                getString(R.string.flower_claim_dialog_amount, arguments?.getInt("award_amount") ?: 0)
        }

        rootView.findViewById<View>(R.id.tv_water_drop_action).setOnThrottleClickListener {
            dismiss()
            onGoWateringClick?.invoke()
        }

        rootView.findViewById<View>(R.id.iv_water_drop_close).setOnThrottleClickListener {
            dismiss()
        }
    }

    /**
     * This is held only in this field and not in the arguments. When it is null, the action button
     * just dismisses.
     */
    var onGoWateringClick: (() -> Unit)? = null
}
