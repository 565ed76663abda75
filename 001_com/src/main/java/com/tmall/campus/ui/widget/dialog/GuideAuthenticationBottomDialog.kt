/*
 * Shows a bottom dialog whose title arrives through the fragment arguments. Tapping the
 * authentication area logs a click, opens the student-authentication web page and then dismisses.
 * The close icon only dismisses. An exposure event with the value "0" is logged each time the view
 * is built.
 */
package com.tmall.campus.ui.widget.dialog

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.tmall.campus.logger.Logger
import com.tmall.campus.route.LocalUrlConfig
import com.tmall.campus.route.openWebViewUrl
import com.tmall.campus.ui.R
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.base.BaseBottomDialog
import com.tmall.campus.ui.enums.BlockEnum

class GuideAuthenticationBottomDialog : BaseBottomDialog() {

    /**
     * initView reads this lateinit, so initData must already have run with arguments set; if
     * arguments is null it is never assigned.
     */
    private lateinit var title: String

    /**
     * activity和fragment重建后系统会调用无参构造方法，
     * 要重写此方法传递参数带参构造
     */
    companion object {
        private const val ARG_TITLE = "title"

        fun newInstance(title: String) = GuideAuthenticationBottomDialog().apply {
            val args = Bundle()
            args.putString(ARG_TITLE, title)
            arguments = args
        }
    }

    override fun getDialogLayoutId(): Int = R.layout.dialog_guide_authentication

    override fun initData() {
        arguments?.let {
            // A missing title key gives an empty title rather than null.
            title = it.getString(ARG_TITLE).orEmpty()
        }
    }

    override fun initView(view: View) {
        val ivClose = view.findViewById<ImageView>(R.id.iv_close)
        val tvTitle = view.findViewById<TextView>(R.id.tv_title)
        val clAuthentication = view.findViewById<ConstraintLayout>(R.id.cl_authentication)

        tvTitle.text = title

        ivClose.setOnThrottleClickListener {
            this.dismiss()
        }

        // The click is logged and the page opened before dismiss, so requireContext() is called
        // while the dialog is still showing.
        clAuthentication.setOnThrottleClickListener {
            Logger.viewClick(
                "Page_zdz_homepage", BlockEnum.POST_CERTIFICATION_DIALOG.block,
            )
            openWebViewUrl(requireContext(), LocalUrlConfig.STUDENT_AUTHENTICATE_URL)
            this.dismiss()
        }
        Logger.customExposure(
            "Page_zdz_homepage", BlockEnum.POST_CERTIFICATION_DIALOG.block, "0"
        )
    }
}
