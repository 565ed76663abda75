/*
 * Marks mentions inside a SpannableStringBuilder in place. Each MentionUser with a valid range and
 * a non-empty havanaId gets its range colored and made clickable, and a click opens the user
 * profile route through DRouter with that id as "uid". Bad entries are skipped one at a time
 * without stopping the rest.
 */
package com.tmall.campus.ui.widget.community

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View

import com.didi.drouter.api.DRouter
import com.tmall.campus.ui.bean.MentionUser

object MentionRenderHelper {

    fun applyMentionSpans(
        context: Context,
        builder: SpannableStringBuilder,
        mentionUsers: List<MentionUser>?,
        mentionColor: Int = Color.parseColor("#4E67A4")
    ) {
        if (mentionUsers.isNullOrEmpty()) return

        mentionUsers.forEach { user ->
            val start = user.startIndex
            val end = user.startIndex + user.length
            // The range is [startIndex, startIndex + length), so startIndex 3 with length 4 covers
            // characters 3 to 6 and needs a builder length of at least 7.
            if (user.length <= 0 || start < 0 || start >= end || end > builder.length) return@forEach
            if (user.havanaId.isNullOrEmpty()) return@forEach

            try {
                // EXCLUSIVE_EXCLUSIVE keeps text inserted right at either edge of a mention from
                // taking its color or click.
                builder.setSpan(
                    ForegroundColorSpan(mentionColor),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                builder.setSpan(
                    object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            val havanaId = user.havanaId
                            DRouter.build("/user/profile").also {
                                it.putExtra("uid", havanaId)
                            }.start(context)
                        }

                        // This replaces ClickableSpan's default link look, so the mention keeps
                        // mentionColor with no underline.
                        override fun updateDrawState(ds: TextPaint) {
                            ds.color = mentionColor
                            ds.isUnderlineText = false
                        }
                    },
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            } catch (e: Exception) {
            }
        }
    }
}
