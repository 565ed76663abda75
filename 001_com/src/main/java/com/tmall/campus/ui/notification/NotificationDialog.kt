/*
 * Displays a full-screen, non-focusable dialog with an icon, a title and content text. It slides
 * in with an enter animation and plays an exit animation before it actually closes. onCreate
 * inflates the layout and fills the views. dismiss only starts the exit animation, and the dialog
 * listens to that animation so that onAnimationEnd performs the real dismissal.
 */
package com.tmall.campus.ui.notification

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import com.tmall.campus.ui.R

class NotificationDialog(
    context: Context,
    val iconResId: Int,
    val title: String,
    val content: String
) : Dialog(context, R.style.dialog_notification_top), Animation.AnimationListener {

    /**
     * Views are looked up lazily on first use, which happens in setupViews after setContentView
     * has installed the layout.
     */
    private val container: View by lazy { findViewById(R.id.container) }
    private val titleTv: TextView by lazy { findViewById(R.id.tv_title) }
    private val contentTv: TextView by lazy { findViewById(R.id.tv_content) }
    private val iconIv: ImageView by lazy { findViewById(R.id.icon_iv) }
    private val enterAnim: Animation by lazy { AnimationUtils.loadAnimation(context, R.anim.dialog_notification_enter) }
    private val exitAnim: Animation by lazy { AnimationUtils.loadAnimation(context, R.anim.dialog_notification_exit) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_notification)

        // 全屏并设置为不可获取焦点
        val attr = window?.attributes
        attr?.width = WindowManager.LayoutParams.MATCH_PARENT
        attr?.height = WindowManager.LayoutParams.MATCH_PARENT
        // Assigning flags replaces the window's existing flags with FLAG_NOT_FOCUSABLE alone, so
        // this window does not take key input focus.
        attr?.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        window?.setAttributes(attr)

        setCanceledOnTouchOutside(false)

        setupViews()
    }

    private fun setupViews() {
        titleTv.text = title
        contentTv.text = content
        iconIv.setImageResource(iconResId)

        container.startAnimation(enterAnim)
    }

    override fun dismiss() {
        // The listener is attached only to the exit animation, so the end of the enter animation
        // never closes the dialog.
        exitAnim.setAnimationListener(this)
        container.startAnimation(exitAnim)
    }

    override fun onAnimationStart(animation: Animation?) {
    }

    override fun onAnimationEnd(animation: Animation) {
        // Calls the superclass dismissal, because this class's own dismiss only starts the exit
        // animation and would loop if called here.
        super.dismiss()
        container.clearAnimation()
    }

    override fun onAnimationRepeat(animation: Animation?) {
    }
}
