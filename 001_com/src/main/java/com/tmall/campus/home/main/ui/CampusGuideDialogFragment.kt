/*
 * A guide dialog that takes part in a dialog chain. When the chain reaches it, intercept shows it
 * through the fragment manager given to create, unless it is already added. Next closes it and
 * moves the chain on. The cancel area ends the guide by storing the guided flag and clearing the
 * chain. The choose image reports false to the dismiss listener and then closes.
 */
package com.tmall.campus.home.main.ui

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.tmall.campus.home.R
import com.tmall.campus.ui.base.BaseDialogFragment
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.dialog.DialogChain
import com.tmall.campus.utils.kv.KVPreferences

class CampusGuideDialogFragment : BaseDialogFragment() {

    private lateinit var tvNext: TextView
    private lateinit var flCancel: FrameLayout
    private lateinit var ivChoose: ImageView
    private var onDialogDismissListener: ((Boolean) -> Unit)? = null
    /**
     * Set only by create. A fragment built with the plain constructor is never shown by intercept.
     */
    private var mFragmentManager: FragmentManager? = null

    fun setOnDialogDismissListener(listener: (Boolean) -> Unit) {
        onDialogDismissListener = listener
    }

    override fun getDialogLayoutId(): Int {
        return R.layout.dialog_campus_choose_guide
    }

    override fun initData() {
    }

    override fun initView() {
        rootView.run {
            ivChoose = findViewById(R.id.iv_to_choose)
            flCancel = findViewById(R.id.fl_cancel)
            tvNext = findViewById(R.id.tv_next)
        }
        flCancel.setOnThrottleClickListener { stopFeatureGuide() }
        tvNext.setOnThrottleClickListener {
            dismiss()
            // Dismiss is requested before the chain moves on to its next interceptor.
            chain()?.process()
        }
        ivChoose.setOnThrottleClickListener {
            // This is the only place the listener is called, and it always gets false.
            onDialogDismissListener?.invoke(false)
            dismiss()
        }
    }

    override fun startWork() {

    }

    private fun stopFeatureGuide() {
        dismiss()
        // Stores KEY_GUIDED as true, then drops the remaining interceptors. This ends the whole
        // chain, not only this dialog.
        KVPreferences.put(KEY_GUIDED, true)
        chain()?.clearAllInterceptors()
    }

    override fun getDialogBackground(): Drawable {
        // Removes the window dim so only the returned color shades the screen. If dialog is still
        // null here, nothing is changed.
        dialog?.window?.setDimAmount(0f)
        return ColorDrawable(Resource.getColor(com.tmall.campus.ui.R.color.cb_feature_guide_dialog))
    }

    override fun intercept(chain: DialogChain) {
        super.intercept(chain)
        // Keeps the dialog from being shown a second time if the chain reaches it while it is
        // already attached.
        if (isAdded) {
            return
        }
        mFragmentManager?.let {
            show(it, null)
        }
    }

    companion object {

        const val KEY_GUIDED = "guided"

        fun create(fragmentManager: FragmentManager): CampusGuideDialogFragment {
            val fragment = CampusGuideDialogFragment()
            fragment.mFragmentManager = fragmentManager
            return fragment
        }

    }

}
