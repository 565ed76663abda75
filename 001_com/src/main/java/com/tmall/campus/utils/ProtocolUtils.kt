/*
 * Makes every literal occurrence of the mapped keywords in a TextView's text styled and clickable.
 * For each match, generateProtocol sets two spans: a UrlClickableSpan that hands the mapped link
 * and keyword to the ProtocolClickListener, and a ClickableSpan that only applies color and
 * underline.
 */
package com.tmall.campus.utils

import android.graphics.Color
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView

object ProtocolUtils {

    /**
     * @param displayTv 要展示的textView
     * @param content 要展示的内容
     * @param keywords 关键字映射map
     * @param color 关键字弹出文本颜色，RGB色值字符串
     */
    fun generateProtocol(
        displayTv: TextView?,
        content: String?,
        keywords: Map<String, String>,
        color: String,
        setUserLine: Boolean,
        clickListener: ProtocolClickListener,
    ) {
        if (displayTv == null || content == null) return

        try {
            val style = SpannableString(content)

            for ((key, value) in keywords) {
                // Escaping makes the keyword match literally, so characters such as '.' or '(' in
                // a keyword are not read as regex syntax.
                val regex = Regex(Regex.escape(key))
                val matches = regex.findAll(content)
                for (match in matches) {
                    val start = match.range.first
                    // range.last is inclusive, so spans end at end + 1; for example, "Terms" at
                    // index 5 covers 5..9 and is spanned from 5 to 10.
                    val end = match.range.last
                    style.setSpan(
                        UrlClickableSpan(value, key, clickListener),
                        start, end + 1,
                        290
                    )
                    val clickableSpan: ClickableSpan = object : ClickableSpan() {
                        override fun updateDrawState(ds: TextPaint) {
                            // Runs first so that the base span's link color stays in place when
                            // color is empty.
                            super.updateDrawState(ds)

                            //颜色
                            if (color.isNotEmpty()) ds.color = Color.parseColor(color)
                            //下划线
                            ds.isUnderlineText = setUserLine
                        }

                        override fun onClick(view: View) {
                        }
                    }
                    style.setSpan(
                        clickableSpan,
                        start, end + 1,
                        290
                    )
                }
            }

            displayTv.text = style
            // Without this movement method the TextView does not route taps to ClickableSpans.
            displayTv.movementMethod = LinkMovementMethod.getInstance()
            displayTv.visibility = View.VISIBLE

        } catch (t: Throwable) {
            // Failures are only logged, and the TextView keeps its old text and visibility.
            t.printStackTrace()
        }
    }

    class UrlClickableSpan(
        url: String?,
        private val keyword: String,
        private val clickListener: ProtocolClickListener,
    ) : URLSpan(url) {
        /**
         * handle click
         * @param widget View
         */
        override fun onClick(widget: View) {
            // super is not called, so URLSpan's default opening of the link is replaced by the
            // listener call.
            if (widget.context != null) {
                clickListener.onKeywordClick(this.url, keyword)
            }
        }
    }

}
