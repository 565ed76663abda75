/*
 * Shows one share cipher: the sender's avatar and nick, a title, an optional link image, a
 * description and an action button that opens the share link through a routed `INavigator`.
 * `create` puts the info into the arguments bundle. `initData` reads it back, `initView` binds the
 * views and click listeners, and `startWork` fills the views from the info. `onCreate` and
 * `onDestroy` log the page entering and leaving, with the time between them, and either button
 * closes the dialog.
 */
package com.tmall.campus.and.share.cipher

import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.os.SystemClock
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.didi.drouter.api.DRouter
import com.tmall.campus.and.share.R
import com.tmall.campus.imageloader.load
import com.tmall.campus.route.INavigator
import com.tmall.campus.ui.base.BaseDialogFragment
import com.tmall.campus.ui.expression.setExpressionText
import com.tmall.campus.utils.extensions.dp
import com.ut.mini.UTAnalytics

class ShareCipherDialog : BaseDialogFragment(), View.OnClickListener {
    /**
     * Null when the argument is missing or is not a `ShareCipherInfo`; in that case `startWork`
     * fills nothing and the action button opens no page.
     */
    private var cipherInfo: ShareCipherInfo? = null

    private lateinit var closeBtn: ImageView
    private lateinit var userAvatarIv: ImageView
    private lateinit var userNickTv: TextView
    private lateinit var shareTitleTv: TextView
    private lateinit var shareImageView: ImageView
    private lateinit var shareContentTv: TextView
    private lateinit var actionBtn: TextView

    /**
     * Uptime in ms at `onCreate`. For example, a dialog created at 10000 and destroyed at 13500
     * logs a duration of 3500.
     */
    private var startTime = 0L

    override fun getDialogLayoutId(): Int = R.layout.share_cipher_dialog

    override fun initData() {
        // Reading the info from the arguments, not from a constructor parameter, lets it survive
        // when the system recreates the fragment.
        cipherInfo = arguments?.getParcelable<Parcelable>(KEY_DATA) as? ShareCipherInfo
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startTime = SystemClock.uptimeMillis()
        UTAnalytics.getInstance().defaultTracker.pageAppearDonotSkip(this, "Page_Cipher")
        com.tmall.campus.logger.Logger.info("page", "enter", "Page_Cipher")
    }

    override fun initView() {
        closeBtn = rootView.findViewById(R.id.close_btn)
        userAvatarIv = rootView.findViewById(R.id.user_avatar_iv)
        userNickTv = rootView.findViewById(R.id.user_nick_tv)
        shareTitleTv = rootView.findViewById(R.id.share_title_tv)
        shareImageView = rootView.findViewById(R.id.share_image_iv)
        shareContentTv = rootView.findViewById(R.id.share_content_tv)
        actionBtn = rootView.findViewById(R.id.action_btn)

        closeBtn.setOnClickListener(this)
        actionBtn.setOnClickListener(this)
    }

    override fun startWork() {
        cipherInfo?.let {
            // Without an avatar URL, the default avatar drawable is shown instead.
            if (it.avatar != null) {
                userAvatarIv.load(it.avatar, isCircle = true)
            } else {
                userAvatarIv.setImageResource(com.tmall.campus.ui.R.drawable.ic_avatar)
            }
            userNickTv.text = it.userNick
            shareTitleTv.setExpressionText(it.actionText)
            // Without a link image, the image view keeps whatever its layout sets.
            it.shareLinkImage?.let { image ->
                shareImageView.load(image, roundingRadius = 8f.dp.toInt(), transformation = CenterCrop())
            }
            actionBtn.text = it.buttonText
            shareContentTv.setExpressionText(it.shareLinkDesc)
        }
    }

    /**
     * Both the close and the action button send clicks here; the close button only reaches
     * `dismiss`.
     */
    override fun onClick(v: View?) {
        if (v == actionBtn) {
            val navigator = DRouter.build(INavigator::class.java).service
            // A null shareLinkUrl is not parsed, and then no page is opened.
            val uri = cipherInfo?.shareLinkUrl?.let { Uri.parse(it) }
            if (uri != null) activity?.let { navigator?.openPage(it, uri) }
            // When there is no URI, `uri?.toString().toString()` logs the text "null".
            com.tmall.campus.logger.Logger.info("cipher", "buttonAction", uri?.toString().toString())
        }
        dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        val duration = SystemClock.uptimeMillis() - startTime
        UTAnalytics.getInstance().defaultTracker.pageDisAppear(this)
        com.tmall.campus.logger.Logger.info("page", "leave", "Page_Cipher", duration.toString())
    }

    companion object {
        const val KEY_DATA = "data"

        /**
         * Use this factory instead of the constructor so that `initData` finds the info in the
         * arguments.
         */
        fun create(cipherInfo: ShareCipherInfo) = ShareCipherDialog().apply {
            arguments = Bundle().apply {
                putParcelable(KEY_DATA, cipherInfo)
            }
        }

    }
}
