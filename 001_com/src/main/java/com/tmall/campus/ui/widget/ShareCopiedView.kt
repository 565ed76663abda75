/*
 * Shows a full-screen popup with a copied share token and one button for a chosen channel (WeChat,
 * QQ or Weibo). The secondary constructor stores the token and channel code, then calls initView.
 * initView inflates the layout, shows the PopupWindow, starts the entry animation and binds the
 * data. The bottom panel slides up while the background fades in. Tapping the background, the
 * close icon or the channel button plays the reverse animation and dismisses the popup when it
 * ends. The channel button also opens that channel's app.
 */
package com.tmall.campus.ui.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.doOnPreDraw
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.R
import com.tmall.campus.ui.enums.ShareChannalEnum
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.util.ShareToThirdUtil

/**
 * 分享淘口令
 */
class ShareCopiedView(context: Context) : ConstraintLayout(context) {

    private val TAG = "ShareCopiedView"

    /**
     * Set only by the secondary constructor, before initView reads them; with the one-argument
     * constructor alone nothing is inflated or shown.
     */
    private var token: String? = null
    private var channal: Int? = null
    private lateinit var popupView: View
    private lateinit var flShare: FrameLayout
    private lateinit var clShareBottom: ConstraintLayout
    private lateinit var ivShareOff: ImageView
    private lateinit var tvCopyContent: TextView
    private lateinit var llChannal: LinearLayout
    private lateinit var ivChannalIcon: ImageView
    private lateinit var tvChannel: TextView
    private var popupWindow: PopupWindow? = null
    private var animatorSet: AnimatorSet? = null

    var onShareItemClickListener: ((String) -> Unit)? = null

    /**
     * The fields must be assigned before initView runs, because initData reads token and channal.
     */
    constructor(context: Context, token: String, channal: Int) : this(context) {
        this.token = token
        this.channal = channal
        initView(context)
    }

    /**
     * The order matters: the lateinit views must be looked up before initAnimation and initData
     * touch them, or they throw UninitializedPropertyAccessException.
     */
    private fun initView(context: Context) {
        val inflater = LayoutInflater.from(context)
        // attachToRoot is false so the inflated view becomes the popup content instead of a child
        // of this layout.
        popupView = inflater.inflate(R.layout.view_share_copied, this, false)
        popupWindow = PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        popupWindow?.let {
            // With clipping off, the popup window may extend past the screen bounds, so
            // MATCH_PARENT can cover areas such as under the system bars.
            it.isClippingEnabled = false
        }
        flShare = popupView.findViewById(R.id.fl_share_background)
        clShareBottom = popupView.findViewById(R.id.cl_share_bottom)
        ivShareOff = popupView.findViewById(R.id.iv_share_off)
        tvCopyContent = popupView.findViewById(R.id.tv_copy_content)
        llChannal = popupView.findViewById(R.id.ll_channal)
        ivChannalIcon = popupView.findViewById(R.id.iv_channal_icon)
        tvChannel = popupView.findViewById(R.id.tv_channel)

        setPopupWindow()
        initAnimation()
        initData()
    }

    private fun initData() {
        tvCopyContent.text = token

        // Only these three codes get a style and a click listener; any other value leaves the
        // channel button unstyled and inert.
        when (channal) {
            ShareChannalEnum.WECHAT.code -> {
                llChannal.background = Resource.getDrawable(R.drawable.bg_wechat_100)
                ivChannalIcon.setImageResource(R.drawable.ic_weixin)
                tvChannel.text = String.format(
                    Resource.getString(R.string.share_copied_btn_content),
                    Resource.getString(R.string.share_title_wx)
                )

                // The tap opens the target app and, at the same moment, starts the closing
                // animation, which dismisses the popup when it ends.
                llChannal.setOnThrottleClickListener {
                    ShareToThirdUtil.shareToWeChatByPackageName(context)
                    dismissShareViewAnim(clShareBottom, flShare)
                }
            }
            ShareChannalEnum.QQ.code -> {
                llChannal.background = Resource.getDrawable(R.drawable.bg_qq_100)
                ivChannalIcon.setImageResource(R.drawable.ic_qq)
                tvChannel.text = String.format(
                    Resource.getString(R.string.share_copied_btn_content),
                    Resource.getString(R.string.share_title_qq)
                )

                llChannal.setOnThrottleClickListener {
                    ShareToThirdUtil.shareToQQByPackageName(context)
                    dismissShareViewAnim(clShareBottom, flShare)
                }
            }
            ShareChannalEnum.WEIBO.code -> {
                llChannal.background = Resource.getDrawable(R.drawable.bg_weibo_100)
                ivChannalIcon.setImageResource(R.drawable.ic_weibo)
                tvChannel.text = String.format(
                    Resource.getString(R.string.share_copied_btn_content),
                    Resource.getString(R.string.share_title_weibo)
                )

                llChannal.setOnThrottleClickListener {
                    ShareToThirdUtil.shareToWeiBoByPackageName(context)
                    dismissShareViewAnim(clShareBottom, flShare)
                }
            }
        }
    }

    private fun setPopupWindow() {
        // The popup is shown only when the context is an Activity that is neither finishing nor
        // destroyed; otherwise it is only logged. Animations and listeners are still set up
        // afterwards.
        val activity = context as? Activity
        if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
            popupWindow?.let {
                // Focusable lets the popup take key input such as Back; the empty ColorDrawable
                // gives it a transparent background.
                it.isFocusable = true
                it.setBackgroundDrawable(ColorDrawable())
                if (!it.isShowing) {
                    it.showAtLocation(popupView, Gravity.BOTTOM, 0, 0)
                }
            }
        } else {
            Logger.d(TAG, "host activity is finished")
        }
    }

    private fun initAnimation() {
        showShareViewAnim(clShareBottom, flShare)

        flShare.setOnThrottleClickListener {
            dismissShareViewAnim(clShareBottom, flShare)
        }

        ivShareOff.setOnThrottleClickListener {
            dismissShareViewAnim(clShareBottom, flShare)
        }
    }

    private fun showShareViewAnim(view: View, bgView: View) {
        // Runs after layout, before the first draw, so the panel height is known.
        view.doOnPreDraw {
            val bgMaskAnim = ObjectAnimator.ofFloat(bgView, "alpha", 0f, 1f)
            // The panel starts one full height below its resting place; for a height of 600 px it
            // moves from translationY 600 to 0.
            val bottomSlideAnim = ObjectAnimator.ofFloat(view, "translationY", view.height.toFloat(), 0f)
            val set = AnimatorSet()
            val proportion = 0.2f
            // The duration is 1000 × 0.2 × 1 = 200 ms, the same value the dismiss animation uses.
            set.duration = (1000f * proportion * 1).toLong()
            set.playTogether(bgMaskAnim, bottomSlideAnim)
            set.start()
        }
    }

    private fun dismissShareViewAnim(view: View, bgView: View) {
        val bgMaskAnim = ObjectAnimator.ofFloat(bgView, "alpha", 1f, 0f)
        // No pre-draw wait is needed here because the panel has already been laid out, so its
        // height is known.
        val bottomSlideAnim = ObjectAnimator.ofFloat(view, "translationY", 0f, view.height.toFloat())
        animatorSet = AnimatorSet()
        val proportion = 0.2f
        animatorSet?.duration = (1000f * proportion * 1).toLong()
        animatorSet?.playTogether(bgMaskAnim, bottomSlideAnim)
        animatorSet?.start()

        // The end callback comes on a later frame, so adding the listener right after start still
        // receives it.
        animatorSet?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                animatorSet?.cancel()
                popupWindow?.let {
                    // The check skips dismiss when the popup was never shown or is already gone.
                    // That happens when another tap has started a second closing animation, and
                    // each animation reaches this callback.
                    if (it.isShowing) {
                        it.dismiss()
                    }
                }
            }
        })
    }

}
