/*
 * A bottom sheet that invites the user to complete student certification. The channel read from
 * the arguments tags every analytics event and is appended to the fallback authentication URL. The
 * protocol checkbox state lives in protocolAgreed and gates the action button. Keyword taps in the
 * protocol text come back through onKeywordClick, and every dismissal is forwarded to
 * onDialogDismiss.
 */
package com.tmall.campus.ui.widget.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.imageloader.load
import com.tmall.campus.logger.Logger
import com.tmall.campus.route.LocalUrlConfig
import com.tmall.campus.route.openWebViewUrl
import com.tmall.campus.ui.R
import com.tmall.campus.ui.base.BaseBottomDialog
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.utils.ProtocolClickListener
import com.tmall.campus.utils.ProtocolUtils
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.extensions.addOrReplaceQueryParam

/**
 * 邀请认证-学生认证底弹窗
 */
class InviteCertificationBottomDialog : BaseBottomDialog(), ProtocolClickListener {

    /**
     * 渠道
     */
    private var channel: String = ""

    /**
     * 协议是否勾选
     */
    private var protocolAgreed = false

    /**
     * 学生认证点击回调
     */
    var onCertificationClick: (() -> Unit)? = null

    /**
     * dialog消失回调
     */
    var onDialogDismiss: (() -> Unit)? = null

    override fun getDialogLayoutId() = R.layout.dialog_invite_certification

    override fun canCancelableInSide() = false

    override fun initData() {
        // A missing channel becomes an empty string, so the log maps and the query parameter still
        // receive a value.
        channel = arguments?.getString("channel") ?: ""
    }

    override fun initView(view: View) {
        view.findViewById<View>(R.id.iv_close).setOnThrottleClickListener {
            dismiss()
        }

        view.findViewById<ImageView>(R.id.iv_banner).let {
            // The banner is shown unless the remote switch is off, defaulting to on. A configured
            // empty URL neither loads an image nor hides the view.
            if (ConfigUtils.readBoolConfig("enable_invite_certification_banner", true)) {
                val imageUrl = ConfigUtils.readStringConfig(
                    "invite_certification_banner_url",
                    "https://img.alicdn.com/imgextra/i3/O1CN01QUpUR7YGIkB2qjnw_!!6000000000409-2-tps-1404-400.png"
                ).takeIf { it.isNotEmpty() }
                imageUrl?.let { _ ->
                    it.load(
                        imageUrl,
                        transformation = CenterCrop(),
                        roundingRadius = Resource.getDimens(R.dimen.dp_12).toInt()
                    )
                }
            } else {
                it.gone()
            }
        }

        view.findViewById<ImageView>(R.id.iv_protocol_check).let {
            it.setOnThrottleClickListener {
                // Each tap flips the agreement and swaps the icon to match. Because it starts
                // false, the first tap checks the box.
                protocolAgreed = !protocolAgreed
                it.setImageResource(if (protocolAgreed) R.drawable.ic_checked else R.drawable.ic_uncheck)
            }
        }

        view.findViewById<TextView>(R.id.tv_protocol).let {
            // The two phrases are mapped to their protocol URLs and drawn in the given colour.
            // Passing this as the listener routes their taps to onKeywordClick.
            ProtocolUtils.generateProtocol(
                it,
                Resource.getString(R.string.invite_certification_protocol),
                mapOf(
                    Resource.getString(R.string.invite_certification_protocol_auth) to LocalUrlConfig.USER_AUTH_PROTOCOL_URL,
                    Resource.getString(R.string.invite_certification_protocol_rights) to LocalUrlConfig.STUDENT_MEMBER_RIGHTS_URL
                ),
                "#4E67A4",
                false,
                this
            )
        }

        view.findViewById<View>(R.id.tv_action).setOnThrottleClickListener {
            // The click is logged before the agreement check, so blocked taps are counted too.
            Logger.viewClick(
                "page_invite_certification",
                BlockEnum.INVITE_CERTIFICATION_ACTION.block,
                mapOf(
                    "channel" to channel
                )
            )

            // Without agreement the user gets a toast and the dialog stays open.
            if (!protocolAgreed) {
                ToastUtils.showToast(Resource.getString(R.string.protocol_check_tooltip))
                return@setOnThrottleClickListener
            }

            // invoke returns Unit when a callback is set, so the elvis branch runs only when
            // onCertificationClick is null. In that case it opens the authentication page with
            // channel=<channel> added or replaced in its query, skipped if the dialog has no
            // context.
            onCertificationClick?.invoke() ?: context?.run {
                val url = LocalUrlConfig.STUDENT_ONE_CLICK_AUTHENTICATE_URL.addOrReplaceQueryParam(
                    "channel", channel
                )
                openWebViewUrl(this, url)
            }
            // The dialog closes whichever path handled the click.
            dismiss()
        }

        // The exposure is recorded each time initView runs.
        Logger.customExposure(
            "page_invite_certification",
            BlockEnum.INVITE_CERTIFICATION_DIALOG.block,
            "0",
            mapOf(
                "channel" to channel
            )
        )
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // This fires for every way the dialog closes: the close icon, the action button, or system
        // dismissal.
        onDialogDismiss?.invoke()
    }

    override fun onKeywordClick(url: String, keyword: String) {
        // Empty URLs are ignored, as are taps arriving when the dialog has no context.
        if (url.isNotEmpty()) {
            context?.run {
                openWebViewUrl(this, url)
            }
        }
    }

    companion object {

        /**
         * The channel is carried in the arguments bundle so initData can recover it.
         */
        fun newInstance(channel: String): InviteCertificationBottomDialog {
            return InviteCertificationBottomDialog().apply {
                arguments = Bundle().apply {
                    putString("channel", channel)
                }
            }
        }
    }
}
