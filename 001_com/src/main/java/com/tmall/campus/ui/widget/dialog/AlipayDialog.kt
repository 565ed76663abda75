/*
 * A confirm-dialog variant that takes its title, body and two button labels from fragment
 * arguments and shows only the parts that are non-empty. newInstance stores the four strings.
 * initData copies them into the inherited fields after the parent's own setup. initView then
 * colours part of the body and centres it in a dark text colour.
 */
package com.tmall.campus.ui.widget.dialog

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.Gravity

import com.tmall.campus.ui.R
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.utils.AppInfo

class AlipayDialog : ConfirmDialog() {

    override fun initData() {
        super.initData()
        title = arguments?.getString(ARG_TITLE)
        content = arguments?.getString(ARG_CONTENT)
        negativeContent = arguments?.getString(ARG_NEGATIVE)
        positiveContent = arguments?.getString(ARG_POSITIVE)
    }

    override fun updateView(
        title: String?,
        content: String?,
        positiveBtnText: String?,
        negativeBtnText: String?
    ) {
        // Each part is shown only when its text is non-empty. tvTitle and tvContent are nullable
        // and skipped when absent, while the button views are used directly.
        if(!title.isNullOrEmpty()){
            tvTitle?.visible()
            tvTitle?.setTextColor(Color.BLACK)
            tvTitle?.text = title
        } else {
            tvTitle?.gone()
        }
        if(!content.isNullOrEmpty())
        {
            tvContent?.visible()
            tvContent?.text = content
        } else {
            tvContent?.gone()
        }
        if(!positiveBtnText.isNullOrEmpty())
        {
            tvPositive.visible()
            tvPositive.text = positiveBtnText
        } else {
            tvPositive.gone()
        }
        if(!negativeBtnText.isNullOrEmpty())
        {
            tvNegative.visible()
            tvNegative.text = negativeBtnText
        } else {
            tvNegative.gone()
        }
    }

    override fun initView() {
        super.initView()
        // The highlight starts at the end of the first line, which is the newline itself, and
        // covers up to 20 characters, capped at the text length. For "Pay now\nAccount 123" (19
        // chars), first.length is 7 and the end is min(27, 19) = 19, so "\nAccount 123" is
        // coloured. Without a newline, start equals the length and nothing visible is coloured. A
        // null content leaves tvContent untouched.
        content?.split("\n")?.let {list ->
            if(list.isNotEmpty())
            {
                val first = list[0]
                val s = SpannableStringBuilder()
                s.append(content)
                // 高亮首行之后的 20 个字符，不超出文本长度
                s.setSpan(
                    ForegroundColorSpan(Resource.getColor(R.color.cb_order_corner)),
                    first.length,
                    minOf(first.length + 20, s.length),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                tvContent?.text = s
            }
        }
        // Applied whether or not content is set. The span's colour still overrides this base
        // colour within its range.
        tvContent?.setTextColor(
            AppInfo.getAppContext().resources.getColor(
                R.color.color_191919, null
            )
        )
        tvContent?.gravity = Gravity.CENTER
    }
    companion object {
        const val ARG_TITLE = "title"
        const val ARG_CONTENT = "content"
        const val ARG_POSITIVE = "positive_text"
        const val ARG_NEGATIVE = "negative_text"

        /**
         * Every argument defaults to null, and a null is stored and read back as null by initData.
         */
        fun newInstance(
            title: String? = null,
            content: String? = null,
            positiveBtnText: String? = null,
            negativeBtnText: String? = null
        ): AlipayDialog {
            val args = Bundle()
            args.putString(ARG_TITLE, title)
            args.putString(ARG_CONTENT, content)
            args.putString(ARG_POSITIVE, positiveBtnText)
            args.putString(ARG_NEGATIVE, negativeBtnText)

            return AlipayDialog().apply {
                arguments = args
            }
        }
    }
}
