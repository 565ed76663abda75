/*
 * Bare loading dialog with only a spinning icon and no text. initView finds the icon in rootView
 * and attaches the shared loading rotation. The linear interpolator makes it turn at a constant
 * speed.
 */
package com.tmall.campus.ui.widget.dialog

import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import com.tmall.campus.ui.R
import com.tmall.campus.ui.base.BaseDialogFragment

class CommonLoadingDialog : BaseDialogFragment() {

    private lateinit var ivLoading: ImageView
    companion object {
        fun newInstance(): CommonLoadingDialog {
            return CommonLoadingDialog()
        }
    }
    private var onDialogDismissListener: ((Boolean) -> Unit)? = null
    /**
     * Stores the callback and returns this so the call can be chained after newInstance.
     */
    fun setOnDialogDismissListener(listener: ((Boolean) -> Unit)): CommonLoadingDialog {
        onDialogDismissListener = listener
        return this
    }
    override fun getDialogLayoutId(): Int {
        return R.layout.dialog_common_loading
    }
    override fun initData() { }
    override fun initView() {
        val view = rootView
        ivLoading = view.findViewById(R.id.iv_loading)
        val rotateAnimation: Animation = AnimationUtils.loadAnimation(view.context, R.anim.anim_loading)
        rotateAnimation.interpolator = LinearInterpolator()
        ivLoading.animation = rotateAnimation
    }
}
