/*
 * A chooser dialog that lets the user pick between a normal post and a second-hand trade post, and
 * reports the pick once it closes. initView binds the views, plays the close-button PAG animation,
 * slides the two option icons in, and installs click handlers. Each handler stores a value in
 * dismissResult and then calls dismiss(). onDismiss hands that value to onDialogDismissListener:
 * true for a normal post, false for second-hand, null when the dialog is closed without a choice.
 */
package com.tmall.campus.community.post.ui

import android.content.DialogInterface
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import com.tmall.campus.community.R
import com.tmall.campus.ui.base.BaseDialogFragment
import com.tmall.campus.ui.safePlay
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.Resource
import org.libpag.PAGView

/**
 * 发布的选择框
 */
class PublishChoiceDialog : BaseDialogFragment() {

    private lateinit var viewNormalPost: View
    private lateinit var viewSecondHandPost: View
    private lateinit var ivNormalPost: ImageView
    private lateinit var ivSecondHandPost: ImageView
    private lateinit var pagClose: PAGView
    /**
     * Stays null unless an option is clicked, so a tap outside the dialog (allowed by
     * canCancelableOutside) also reports null.
     */
    private var dismissResult: Boolean? = null

    /**
     * Called from onDismiss, after the base class has handled the dismissal, with whatever
     * dismissResult holds at that moment.
     */
    var onDialogDismissListener : ((Boolean ?) -> Unit) ? = null

    override fun initView() {
        viewNormalPost = rootView.findViewById(R.id.view_normal_post)
        viewSecondHandPost = rootView.findViewById(R.id.view_second_hand_trade)
        ivNormalPost = rootView.findViewById(R.id.iv_normal_post)
        ivSecondHandPost = rootView.findViewById(R.id.iv_second_hand_trade)
        pagClose = rootView.findViewById(R.id.pag_close)

        initPAGView()
        initAnim()

        viewNormalPost.setOnThrottleClickListener {
            dismissResult = true
            dismiss()
        }

        viewSecondHandPost.setOnThrottleClickListener {
            dismissResult = false
            dismiss()
        }

        pagClose.setOnThrottleClickListener {
            dismissResult = null
            dismiss()
        }

    }

    private fun initAnim() {
        // Both icons start dp_65 below their resting place and fully transparent, so the enter
        // animation can slide them up and fade them in.
        val translatePx = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_65)
        ivNormalPost.translationY = translatePx
        ivNormalPost.alpha = 0f
        ivSecondHandPost.translationY = translatePx
        ivSecondHandPost.alpha = 0f
        // Posted to the root view's queue so the animation starts after initView returns and the
        // starting offsets are applied, not while the views are still being set up.
        rootView.post {
            startEnterAnimation()
        }
    }

    private fun startEnterAnimation() {
        ivNormalPost.animate()
            .translationY(0f)
            .alpha(1f)
            .setDuration(300L)
            .setInterpolator(DecelerateInterpolator())
            .start()

        // Runs the same 300 ms slide and fade with a 100 ms delay, so the second icon trails the
        // first and settles at 400 ms.
        ivSecondHandPost.animate()
            .translationY(0f)
            .alpha(1f)
            .setDuration(300L)
            .setStartDelay(100L)
            .setInterpolator(DecelerateInterpolator())
            .start()
    }

    private fun initPAGView() {
        pagClose.setPath(PAG_CLOSE)
        pagClose.setRepeatCount(1)
        pagClose.safePlay()
    }

    override fun getDialogLayoutId(): Int {
        return R.layout.dialog_publish_choice
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs for every kind of dismissal, including outside taps and the close button, so the
        // listener always gets exactly one call.
        onDialogDismissListener?.invoke(dismissResult)
    }

    override fun canCancelableOutside(): Boolean {
        return true
    }

    companion object {

        fun newInstance(): PublishChoiceDialog {
            return PublishChoiceDialog()
        }

        const val PAG_CLOSE = "assets://pag/publish_choice_close.pag"
    }
}
