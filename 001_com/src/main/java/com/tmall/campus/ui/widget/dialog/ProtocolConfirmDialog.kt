/*
 * Shows a confirm dialog with a title, content, two buttons and an optional protocol line with a
 * checkbox, all read from fragment arguments. newInstance packs the texts and a ProtocolInfo into
 * a Bundle, and initData reads them back. initView then binds the extra views and calls
 * processProtocol, so it relies on initData having filled protocolInfo first. onAction blocks
 * agreement while a visible checkbox is unticked, and taps on keywords in the protocol text arrive
 * through onKeywordClick.
 */
package com.tmall.campus.ui.widget.dialog

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.Keep
import com.tmall.campus.route.openWebViewUrl
import com.tmall.campus.ui.R
import com.tmall.campus.ui.gone
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.ProtocolClickListener
import com.tmall.campus.utils.ProtocolUtils
import com.tmall.campus.utils.ToastUtils
import kotlinx.parcelize.Parcelize

open class ProtocolConfirmDialog : ConfirmDialog(), View.OnClickListener, ProtocolClickListener {

    /**
     * Parcelable so it can travel in the arguments Bundle. All three fields go unchanged to
     * ProtocolUtils.generateProtocol.
     */
    @Keep
    @Parcelize
    data class ProtocolInfo(
        val protocolText: String,
        val keywords: Map<String, String>,
        val keywordColorStr: String,
    ) : Parcelable

    /**
     * Assigned in initView. Reading any of these four views before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var protocolCb: CheckBox
    lateinit var protocolTv: TextView
    lateinit var protocolContainer: ViewGroup
    lateinit var closeBtn: ImageView
    /**
     * Stays null when the arguments carry no ARG_PROTOCOL entry, and processProtocol then hides
     * the protocol row.
     */
    var protocolInfo: ProtocolInfo? = null

    override fun initData() {
        super.initData()

        title = arguments?.getString(ARG_TITLE)
        content = arguments?.getString(ARG_CONTENT)
        negativeContent = arguments?.getString(ARG_NEGATIVE)
        positiveContent = arguments?.getString(ARG_POSITIVE)
        protocolInfo = arguments?.getParcelable(ARG_PROTOCOL)
    }

    /**
     * With protocolInfo present, this dialog is passed as the ProtocolClickListener, so keyword
     * taps reach onKeywordClick. With no protocolInfo, both the checkbox and the text are hidden
     * with gone().
     */
    open fun processProtocol() {
        protocolInfo?.let {
            ProtocolUtils.generateProtocol(protocolTv, it.protocolText, it.keywords, it.keywordColorStr, false, this)
        } ?: run {
            protocolCb.gone()
            protocolTv.gone()
        }
    }

    override fun getDialogLayoutId(): Int {
        return R.layout.dialog_protocol_confirm
    }

    override fun initView() {
        super.initView()
        closeBtn = rootView.findViewById(R.id.close_btn)
        closeBtn.setOnClickListener(this)

        protocolCb = rootView.findViewById(R.id.protocol_cb)
        protocolTv = rootView.findViewById(R.id.protocol_tv)
        protocolContainer = rootView.findViewById(R.id.protocol_container)
        // The Float overload of setTextSize uses sp units. tvTitle and tvContent are nullable, so
        // these calls are skipped when they are absent.
        tvTitle?.textSize = 16f
        tvContent?.setTextColor(AppInfo.getAppContext().resources.getColor(R.color.color_999999, null))
        processProtocol()
    }

    /**
     * isAgree false always passes through to super. Example: isAgree true, checkbox and container
     * both VISIBLE, box unchecked → a toast is shown and the method returns, so the dialog stays
     * open.
     */
    override fun onAction(isAgree: Boolean) {
        // Agreeing requires the visible protocol checkbox to be ticked
        if (isAgree && protocolCb.visibility == View.VISIBLE && protocolContainer.visibility == View.VISIBLE &&
            !protocolCb.isChecked
        ) {
            val tooltipPrompt = getString(R.string.protocol_check_tooltip)
            ToastUtils.showToast(tooltipPrompt)
            return
        }
        super.onAction(isAgree)
    }

    /**
     * closeBtn is the only view this class registers with this listener. Clicks from any other
     * view are ignored.
     */
    override fun onClick(v: View?) {
        if (v == closeBtn) {
            dismiss()
        }
    }

    override fun onKeywordClick(url: String, keyword: String) {
        openWebViewUrl(this, url)
    }

    companion object {
        const val ARG_TITLE = "title"
        const val ARG_CONTENT = "content"
        const val ARG_NEGATIVE = "negative_text"
        const val ARG_POSITIVE = "positive_text"
        const val ARG_PROTOCOL = "protocol"

        /**
         * This is the only place the five arguments are set. A dialog built with the plain
         * constructor gets null texts and no protocol row.
         */
        fun newInstance(
            title: String,
            content: String,
            positiveBtnText: String,
            negativeBtnText: String,
            protocolInfo: ProtocolInfo,
        ): ProtocolConfirmDialog {

            val fragment = ProtocolConfirmDialog()
            val bundle = Bundle()
            bundle.putString(ARG_TITLE, title)
            bundle.putString(ARG_CONTENT, content)
            bundle.putString(ARG_POSITIVE, positiveBtnText)
            bundle.putString(ARG_NEGATIVE, negativeBtnText)
            bundle.putParcelable(ARG_PROTOCOL, protocolInfo)
            fragment.arguments = bundle
            return fragment
        }
    }
}
