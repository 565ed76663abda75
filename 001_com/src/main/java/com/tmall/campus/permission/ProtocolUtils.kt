/*
 * Turns privacy agreement text into clickable links inside a TextView. For each keyword in the
 * links map, the first match in the content gets a URL span that opens PrivacyWebActivity, plus a
 * PrivacyClickableSpan, and the character after it gets a PrivacyGapSpan. The text is shown with
 * LinkMovementMethod so the spans receive taps.
 */
package com.tmall.campus.permission

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
import privacy.agreement.common.span.PrivacyClickableSpan
import privacy.agreement.common.span.PrivacyGapSpan
import com.tmall.campus.permission.PrivacyInfo

object ProtocolUtils {
    /**
     * 配置隐私协议文本
     */
    fun setPrivacyText(privacyInfo: PrivacyInfo, view: TextView?, isCheckBox: Boolean) {
        // With no view or no content the method returns early and leaves the view's text and
        // visibility unchanged.
        if (view == null || privacyInfo.content == null) {
            return
        }
        try {
            val span = SpannableString(privacyInfo.content)
            for (key in privacyInfo.links.keys) {
                val keyword = key as String
                // Only the first occurrence of each keyword is linked, and keywords absent from
                // the content are skipped.
                val index = privacyInfo.content.indexOf(keyword)
                if (index == -1) {
                    continue
                }
                val last = index + keyword.length
                // This is false only for an empty keyword, which would give a zero-length span.
                if (last > index) {
                    val url = privacyInfo.links[keyword] as String
                    span.setSpan(
                        UrlClickableSpan(url, keyword),
                        index,
                        last,
                        290
                    )
                    span.setSpan(
                        PrivacyClickableSpan(privacyInfo, isCheckBox),
                        index,
                        last,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                // 关键字后面的一个字符单独设置span，与关键字的点击事件区分开
                if (privacyInfo.content.length != last) {
                    span.setSpan(
                        PrivacyGapSpan(privacyInfo),
                        last,
                        last + 1,
                        290
                    )
                }
            }
            view.text = span
            // Without this movement method the clickable spans would not respond to taps.
            view.movementMethod = LinkMovementMethod.getInstance()
            view.visibility = View.VISIBLE
        } catch (t: Throwable) {
            // Any failure, such as a link value that is not a String, is only printed and not
            // rethrown.
            t.printStackTrace()
        }
    }


    class UrlClickableSpan(url: String?, private val keyword: String) : URLSpan(url) {
        override fun onClick(widget: View) {
            if (widget.context == null) {
                return
            }
            // The activity is started from the base context of the view's ContextWrapper, with the
            // link as url and the keyword as title.
            val context: Context = (widget.context as ContextWrapper).baseContext
            val intent = Intent(context, PrivacyWebActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("title", keyword)
            context.startActivity(intent)
        }
    }
}
