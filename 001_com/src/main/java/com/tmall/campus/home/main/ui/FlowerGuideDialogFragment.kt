/*
 * Shows a guide dialog as one step of a DialogChain. When the chain reaches this step, intercept
 * shows the dialog through the FragmentManager passed to create. Either close control dismisses
 * it, saves the guided flag in KVPreferences and hands control to the next step. If the fragment
 * is built without create, no manager is stored and the dialog never appears.
 */
package com.tmall.campus.home.main.ui

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.widget.FrameLayout
import android.widget.TextView

import androidx.fragment.app.FragmentManager

import com.tmall.campus.home.R
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.base.BaseDialogFragment
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.dialog.DialogChain
import com.tmall.campus.utils.kv.KVPreferences

class FlowerGuideDialogFragment : BaseDialogFragment() {

    private lateinit var flCancel: FrameLayout
    private lateinit var tvClose: TextView
    private var mFragmentManager: FragmentManager? = null

    companion object {
        fun create(fragmentManager: FragmentManager): FlowerGuideDialogFragment {
            val flowerGuideDialogFragment = FlowerGuideDialogFragment()
            flowerGuideDialogFragment.mFragmentManager = fragmentManager
            return flowerGuideDialogFragment
        }
    }

    override fun getDialogLayoutId() = R.layout.dialog_flower_guide

    override fun initView() {
        flCancel = rootView.findViewById(R.id.fl_cancel)
        tvClose = rootView.findViewById(R.id.tv_close_guide)

        // Both controls use the same exit path, so the flag is saved and the chain advances the
        // same way from either one.
        flCancel.setOnThrottleClickListener {
            stopFeatureGuide()
        }

        tvClose.setOnThrottleClickListener {
            stopFeatureGuide()
        }
    }

    override fun initData() {
    }

    private fun stopFeatureGuide() {
        dismiss()
        KVPreferences.put("guided", true)
        // The chain moves on only after dismissal; with no chain attached, the flow stops here.
        chain()?.process()
    }

    override fun intercept(chain: DialogChain) {
        super.intercept(chain)
        // Showing only when not yet added keeps a repeated intercept from adding the fragment
        // twice.
        if (!isAdded) {
            mFragmentManager?.let {
                show(it, null)
            }
        }
    }

    override fun getDialogBackground(): Drawable {
        // Removes window dimming, so the background comes only from the returned colour drawable.
        dialog?.window?.setDimAmount(0.0f)
        return ColorDrawable(Resource.getColor(com.tmall.campus.ui.R.color.cb_feature_guide_dialog))
    }
}
