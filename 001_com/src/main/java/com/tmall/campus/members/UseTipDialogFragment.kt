/*
 * Shows a dismissible tip dialog with a title ending in a question mark and a guide image
 * stretched to a height derived from the screen width, and closes it on a throttled tap of the
 * cancel area. initData copies the optional image URL from the fragment arguments, initView binds
 * the three views before updateGuideImage resizes ivContent, and onStart sets the window
 * animation.
 */
package com.tmall.campus.members

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.tmall.campus.members.R
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.base.BaseDialogFragment
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.utils.DeviceUtils

class UseTipDialogFragment: BaseDialogFragment() {

    companion object {

        const val KEY_IMAGE_URL = "imgUrl"

        /**
         * A null imgUrl is stored as is, so initData later reads it back as null.
         */
        fun newInstance(imgUrl: String? = null) = UseTipDialogFragment().also {
            it.arguments = Bundle().apply {
                putString(KEY_IMAGE_URL, imgUrl)
            }
        }
    }

    private lateinit var flCancel: FrameLayout

    private lateinit var tvTitle: TextView

    private lateinit var ivContent: ImageView

    override fun getDialogLayoutId(): Int {
        return R.layout.dialog_use_tip
    }

    private var imgUrl: String? = null

    override fun canCancelableOutside(): Boolean {
        return true
    }

    override fun initData() {
        arguments?.let {
            imgUrl = it.getString(KEY_IMAGE_URL)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        rootView.also {
            tvTitle = it.findViewById(R.id.tv_title)
            ivContent = it.findViewById(R.id.iv_content)
            flCancel = it.findViewById(R.id.fl_cancel)
        }
        // The suffix is added here in code rather than in the string resource, which is why the
        // SetTextI18n lint warning is suppressed.
        tvTitle.text = "${Resource.getString(R.string.member_code_use_tip)}?"
        updateGuideImage()
        flCancel.setOnThrottleClickListener {
            dismiss()
        }
    }

    /**
     * 动态调整图片高度
     */
    fun updateGuideImage() {
        // Height is the screen width divided by 0.5934, truncated; for a width of 1080 px this
        // gives 1080 / 0.5934 ≈ 1820.02, so 1820 px.
        val imgHeight = (DeviceUtils.getScreenWidth() / 0.5934).toInt()
        ivContent.layoutParams.height = imgHeight
        ivContent.setImageResource(R.drawable.member_code_guide)
    }

    override fun onStart() {
        super.onStart()
        // Both the dialog and its window are null-checked, so no animation is set if either is
        // absent at this point.
        dialog?.window?.setWindowAnimations(com.tmall.campus.ui.R.style.pw_bottom_anim_style)
    }

    override fun startWork() {
    }
}
