/*
 * Styles TextView text: it can add a strike-through, colour or make clickable the first occurrence
 * of a substring, bold a range or keyword, or paint a horizontal gradient through the paint's
 * shader. The highlight helpers parse highlightColor with Color.parseColor, which throws
 * IllegalArgumentException for an unknown colour string. setBoldKeyword finds a match and passes
 * its range to setBoldText. applyVipNicknameStyle picks colours by tier and then calls
 * setGradientTextColor, which may wait until the view has a width.
 */
package com.tmall.campus.utils.extensions

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView

import com.tmall.campus.utils.textview.LinkTouchMovementMethod
import com.tmall.campus.utils.textview.SpannableTextView

/**
 * 为 TextView 添加删除线
 */
fun TextView.addStrikeThrough() {
    // OR-ing the flag keeps any other paint flags already set.
    paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
}

/**
 * Returns the builder even when highlightText is absent; it then holds fullText with no span, and
 * the view's text is left unchanged.
 */
fun SpannableTextView.setHighlightClick(
    fullText: CharSequence,
    highlightText: String,
    highlightColor: String,
    isBold: Boolean,
    onClick: ((View) -> Unit)?
): SpannableStringBuilder {
    val spannableString = SpannableStringBuilder(fullText)

    if (fullText.contains(highlightText)) {
        val startIndex: Int = fullText.indexOf(highlightText)
        // endIndex is exclusive; e.g. "agree to terms" with "terms" gives the range 9 to 14.
        val endIndex = startIndex + highlightText.length

        spannableString.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    onClick?.invoke(widget)
                }

                // Runs on each draw, so the colour is parsed every time, and it overrides the
                // underline and link colour set by super.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = false
                    ds.color = Color.parseColor(highlightColor)
                    ds.isFakeBoldText = isBold
                }
            },
            startIndex,
            endIndex,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        text = spannableString
        val linkTouchMovementMethod = LinkTouchMovementMethod()
        setLinkTouchMovementMethod(linkTouchMovementMethod)
        movementMethod = linkTouchMovementMethod
    }
    return spannableString
}

/**
 * 为 TextView 的部分文本内容设置点击事件和样式
 */
fun TextView.setHighlightClick(
    fullText: CharSequence,
    highlightText: String,
    highlightColor: String,
    isBold: Boolean,
    onClick: ((View) -> Unit)?
) {
    // When highlightText is not found, nothing changes, including the current text and movement
    // method.
    if (fullText.contains(highlightText)) {
        val spannableString = SpannableString(fullText)
        val startIndex: Int = fullText.indexOf(highlightText)
        val endIndex = startIndex + highlightText.length

        spannableString.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    onClick?.invoke(widget)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = false
                    ds.color = Color.parseColor(highlightColor)
                    ds.isFakeBoldText = isBold
                }
            },
            startIndex,
            endIndex,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        text = spannableString
        // LinkMovementMethod routes touches to ClickableSpan.onClick; without a movement method
        // the span is drawn but never receives clicks.
        movementMethod = LinkMovementMethod.getInstance()
    }
}

/**
 * 为 TextView 的部分文本内容设置颜色效果
 */
fun TextView.setHighlight(
    fullText: CharSequence,
    highlightText: String,
    highlightColor: String,
) {
    if (fullText.contains(highlightText)) {
        // A ForegroundColorSpan needs no movement method, so this variant changes only the colour
        // and adds no click handling.
        val spannableString = SpannableString(fullText).apply {
            val startIndex: Int = fullText.indexOf(highlightText)
            val endIndex = startIndex + highlightText.length
            setSpan(
                ForegroundColorSpan(Color.parseColor(highlightColor)),
                startIndex,
                endIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        text = spannableString
    }
}

fun TextView.calculateWidthForText(text: String): Int {
    // Uses this TextView's own paint, so its current text size and typeface set the width; toInt
    // truncates, e.g. 52.8 px becomes 52.
    val paint = paint
    return paint.measureText(text).toInt()
}

/**
 * 设置TextView指定位置的文字加粗。
 *
 * @param start 要设置加粗的文字起始位置，起始位置从0开始。
 * @param end 要设置加粗的文字结束位置。
 *
 * 使用说明：
 * 1. 在你想要设置加粗的TextView上调用此方法。
 * 2. 传入起始位置和结束位置，来指定你想要加粗的文字范围。
 *
 * 注意事项：
 * - 该方法会根据指定的起始位置和结束位置设置字体样式为加粗。
 * - 需要确保起始位置小于结束位置。
 * - 该方法将覆盖TextView原有的文本样式。
 */

fun TextView.setBoldText(start: Int, end: Int) {
    val text = this.text.toString()
    // end is exclusive; for "hello", (0, 5) is accepted, while (0, 6), (-1, 2) or (3, 3) return
    // with no change.
    if (start < 0 || end > text.length || start >= end) {
        return
    }

    val spannableString = SpannableString(text)
    val boldSpan = StyleSpan(Typeface.BOLD)
    spannableString.setSpan(boldSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

    this.text = spannableString
}

/**
 * 设置TextView指定的关键字加粗。
 *
 * @param keyword 要加粗的关键字。
 * @param ignoreCase 是否忽略大小写，默认为false（区分大小写）。
 *
 * 使用说明：
 * 1. 在你想要设置加粗的TextView上调用此方法。
 * 2. 传入要加粗的关键字。
 * 3. 如果需要忽略大小写，设置ignoreCase参数为true。
 *
 * 注意事项：
 * - 该方法会在TextView中查找指定的关键字，并将其加粗显示。
 * - 如果TextView中没有找到关键字，方法不会进行任何操作。
 * - 该方法默认区分大小写，如果需要忽略大小写，请将ignoreCase参数设置为true。
 */

fun TextView.setBoldKeyword(keyword: String, ignoreCase: Boolean = false) {
    // Only the first match is bolded, and setBoldText rebuilds from the plain string, so a second
    // call with another keyword leaves only that keyword bold.
    val startIdx = text.toString().indexOf(keyword, 0, ignoreCase)
    if (startIdx != -1) {
        setBoldText(startIdx, startIdx + keyword.length)
    }
}

fun TextView.setGradientTextColor(startColor: Int, endColor: Int) {
    // Width is 0 before layout, so the gradient, which runs from x = 0 to the view's width, is set
    // now only if the width is known; otherwise a pre-draw listener waits for it.
    if (width > 0) {
        paint.shader = LinearGradient(
            0f, 0f, width.toFloat(), 0f,
            startColor, endColor, Shader.TileMode.CLAMP
        )
        invalidate() // 触发重绘
        return
    }
    viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
        override fun onPreDraw(): Boolean {
            try {
                // Removed first so it runs once; if the width is still 0 on that pass, no gradient
                // is applied and there is no retry.
                viewTreeObserver.removeOnPreDrawListener(this)
                if (width > 0) {
                    paint.shader = LinearGradient(
                        0f, 0f, width.toFloat(), 0f,
                        startColor, endColor, Shader.TileMode.CLAMP
                    )
                    invalidate() // 触发重绘
                }
            } catch (_: Exception) {
            }
            // Returning true lets the current draw go ahead.
            return true
        }
    })
}

/**
 * 设置昵称渐变颜色
 */
fun TextView.applyVipNicknameStyle(vipType: String?) {
    // A leftover shader would override the solid colour set by setTextColor, so it is cleared
    // before any tier is applied.
    paint.shader = null // 清除之前的渐变样式
    // Tiers match exact strings; null or any other value gets the plain dark colour.
    if (vipType == "PREMIUM") {
        // The solid first gradient colour shows until the shader is set, which may happen only
        // after layout.
        setTextColor(0xFFDE7ACB.toInt())
        setGradientTextColor(0xFFDE7ACB.toInt(), 0xFF967EE1.toInt()) // 大VIP：渐变色
    } else if (vipType == "BASIC") {
        setTextColor(0xFFF0BDA7.toInt())
        setGradientTextColor(0xFFF0BDA7.toInt(), 0xFFE2A58B.toInt()) // 小VIP：渐变色
    } else {
        setTextColor(0xFF191919.toInt())
        invalidate()
    }
}
