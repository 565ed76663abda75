/*
 * Shows a full-screen member guide dialog as one step of a DialogChain. When the chain reaches it,
 * intercept shows it through the FragmentManager given to create. Tapping the guide image closes
 * it and calls process() on chain(). Tapping the cancel area closes it, saves "guided" as true and
 * clears the chain's interceptors.
 */
package com.tmall.campus.home.main.ui

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.FragmentManager
import com.tmall.campus.home.R
import com.tmall.campus.ui.base.BaseDialogFragment
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.dialog.DialogChain
import com.tmall.campus.utils.kv.KVPreferences

class MemberGuideDialogFragment : BaseDialogFragment() {

    private lateinit var flCancel: FrameLayout
    private lateinit var ivGuide: ImageView
    /**
     * Set only by create. If it stays null, intercept never shows the dialog.
     */
    private var mFragmentManager: FragmentManager? = null

    override fun getDialogLayoutId(): Int {
        return R.layout.dialog_member_code_guide
    }

    override fun initView() {
        // Stretches the dialog window to match the parent in both directions, so the guide covers
        // the whole screen.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        with(rootView) {
            flCancel = findViewById(R.id.fl_cancel)
            ivGuide = findViewById(R.id.iv_guide)

            flCancel.setOnThrottleClickListener {
                stopFeatureGuide()
            }
            // This is the continue path: after dismissing, control returns to the chain through
            // process().
            ivGuide.setOnThrottleClickListener {
                dismiss()
                chain()?.process()
            }
        }
    }

    /**
     * This is the skip path: besides closing, it stores the "guided" flag and clears every
     * interceptor left in the chain.
     */
    private fun stopFeatureGuide() {
        dismiss()
        KVPreferences .put("guided", true)
        chain()?.clearAllInterceptors()
    }

    override fun intercept(chain: DialogChain) {
        super.intercept(chain)
        // Skips a second show() when the fragment is already added, for example when intercept
        // runs again.
        if (this.isAdded) {
            return
        }
        mFragmentManager?.let { show(it, null) }
    }

    override fun getDialogBackground(): Drawable {
        // A dim amount of 0 turns off the window's own dimming, so the page is shaded only by the
        // returned color.
        dialog?.window?.setDimAmount(0f)
        return ColorDrawable(
                Resource.getColor(com.tmall.campus.ui.R.color.cb_feature_guide_dialog),
        )
    }

    companion object {

        fun create(fragmentManager: FragmentManager): MemberGuideDialogFragment {
            return MemberGuideDialogFragment().apply {
                mFragmentManager = fragmentManager
            }
        }
    }
}
