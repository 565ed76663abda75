/*
 * Shows a modal loading indicator, a title above a spinning icon, that can dismiss itself.
 * newInstance packs the title and the auto-close flag into the argument bundle, and initData reads
 * them back. initView then writes the title and attaches the rotation, and startWork schedules the
 * auto-close. initData has to run before initView, or the title shown is null.
 */
package com.tmall.campus.ui.widget.dialog

import android.os.Bundle
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.tmall.campus.ui.R
import com.tmall.campus.ui.base.BaseDialogFragment
import com.tmall.campus.utils.extensions.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay

class BaseLoadingDialogFragment : BaseDialogFragment() {
    private lateinit var tvTitle: TextView
    private lateinit var ivLoading: ImageView
    /**
     * Stays null when there are no arguments, and startWork treats that the same as false.
     */
    private var isAutoClose: Boolean? = null
    private var title: String? = null
    private var onDialogDismissListener: ((Boolean) -> Unit)? = null
    /**
     * Returns this so the call can be chained after newInstance. The callback only fires from the
     * auto-close path, and always with true.
     */
    fun setOnDialogDismissListener(listener: ((Boolean) -> Unit)): BaseLoadingDialogFragment {
        onDialogDismissListener = listener
        return this
    }
    override fun getDialogLayoutId(): Int {
        return R.layout.dialog_base_loading
    }
    override fun initData() {
        if (arguments != null) {
            title = arguments?.getString("title")
            isAutoClose = arguments?.getBoolean("auto_close")
        }
    }
    override fun initView() {
        val view = rootView
        tvTitle = view.findViewById(R.id.tv_title)
        ivLoading = view.findViewById(R.id.iv_loading)
        tvTitle.text = title

        val rotateAnimation: Animation = AnimationUtils.loadAnimation(view.context, R.anim.anim_loading)
        // 设置动画旋转插值器
        rotateAnimation.interpolator = LinearInterpolator()
        // 为加载图标设置动画
        ivLoading.animation = rotateAnimation
    }
    override fun startWork() {
        // With auto-close on, the coroutine waits 1500 ms on the main dispatcher. It then tells
        // the listener first and dismisses after that.
        if (isAutoClose == true) {
            launch(Dispatchers.Main) {
                delay(1500)
                onDialogDismissListener?.invoke(true)
                dismiss()
            }
        }
    }
    companion object {
        const val ARG_TITLE = "title"
        const val ARG_AUTO_CLOSE = "auto_close"
        fun newInstance(title: String, isAutoClose: Boolean = false): BaseLoadingDialogFragment {
            val dialog = BaseLoadingDialogFragment()
            val args = Bundle()
            args.putString(ARG_TITLE, title)
            args.putBoolean(ARG_AUTO_CLOSE, isAutoClose)
            dialog.arguments = args
            return dialog
        }
    }
}
