/*
 * Renders a post's text into a TextView: the content may be cut to a few lines and given a colored
 * suffix, topic ranges become clickable spans that open topic pages and log clicks, and a custom
 * line height is applied to the whole text. setPostContent picks a path by source and then calls
 * fillContent on the resulting builder. fillContent runs fillTopic before setting the line-height
 * span, so that span also covers any space fillTopic appends. Topic indexes from the post are
 * applied to whichever builder results, so after truncation, topics that run past the cut are
 * skipped by fillTopic's bounds check.
 */
package com.tmall.campus.ui.widget.community

import android.content.Context
import android.text.Layout
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import com.didi.drouter.api.DRouter
import com.tmall.campus.logger.Logger
import com.tmall.campus.route.openWebViewUrl
import com.tmall.campus.ui.R
import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.expression.setExpressionText
import com.tmall.campus.ui.util.PaintUtils
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.CenterImageSpan
import com.tmall.campus.ui.widget.CustomLineHeightSpan

/**
 * Suffix appended to truncated content outside media preview; its character count (5) is also how
 * far the cut moves back when the suffix does not fit on the last line.
 */
const val DEFAULT_FULL_TEXT = "...全文"
/**
 * Line limit for truncated content in every source except MEDIA_PREVIEW, which uses 2.
 */
const val maxShowLines = 4

/**
 * 设置帖子内容
 */
fun TextView.setPostContent(
    context: Context,
    data: PostInfo,
    source: FindPartnerSource?,
    pageName: String?,
    topicTextColor: Int = R.color.ct_ai_warning
) {
    // A null content leaves the TextView untouched.
    data.content?.let { contents ->
        if (source == FindPartnerSource.POST_DETAIL || source == FindPartnerSource.MEDIA_PREVIEW_DETAIL) {
            // Detail sources show the whole content, so no measuring is needed and formatting runs
            // immediately.
            SpannableStringBuilder(contents).apply {
                fillContent(context, data, this, pageName, topicTextColor)
                setExpressionText(this@setPostContent, this)
                // LinkMovementMethod is what lets the ClickableSpans set by fillTopic receive
                // taps.
                movementMethod = LinkMovementMethod.getInstance()
            }
        } else {
            // Truncation needs the view's laid-out width, so the work is posted to run after the
            // pending layout pass instead of measuring right away.
            post {
                (setTextLimitMaxLine(this, contents, source) ?: SpannableStringBuilder(contents))
                    .apply {
                        fillContent(context, data, this, pageName, topicTextColor)
                        setExpressionText(this@setPostContent, this)
                        movementMethod = LinkMovementMethod.getInstance()
                    }
            }
        }
    }
}

/**
 * 对内容及一些数据的填充
 *
 * @param context 上下文
 * @param data 帖子信息
 * @param builder 内容
 * @param pageName TA扩展字段
 * @param topicTextColor 话题颜色
 */
private fun fillContent(
    context: Context,
    data: PostInfo,
    builder: SpannableStringBuilder,
    pageName: String?,
    topicTextColor: Int = R.color.ct_ai_warning
) = try {
    // Topics go first because fillTopic may append a space, and the line-height span set next must
    // cover the final length.
    fillTopic(context, data, builder, pageName, topicTextColor)
    builder.setSpan(CustomLineHeightSpan(60), 0, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
} catch (e: Exception) {
    // A failure is only printed; spans set before it stay on the builder, and the caller still
    // shows the text.
    e.printStackTrace()
}

/**
 * 填充超链
 * @return 超链的index映射表
 */
private fun fillHyperLink(
    context: Context,
    data: PostInfo,
    builder: SpannableStringBuilder,
    pageName: String?
): MutableMap<Int, Int> {
    // 超链的映射表：因为插入图标后，真实的index位置会增加
    val linkMap: MutableMap<Int, Int> = LinkedHashMap()
    var offset = 0
    val topicTagSize = data.linkTags?.size ?: 0
    for (i in 0 until topicTagSize) {
        val tag = data.linkTags?.get(i)
        if (tag?.linkTitle.isNullOrBlank()) continue
        val start = tag?.startIndex?.toIntOrNull() ?: continue
        val len = tag.length?.toIntOrNull() ?: continue
        val imgStartIndex = start + offset
        //在超链前插入图标
        val space = SpannableString(" ")
        val customSpan = CenterImageSpan(context, R.drawable.ic_hyperlink, 1)
        builder.insert(imgStartIndex, space)
        var imgEndIndex = imgStartIndex + 1
        if (imgEndIndex <= builder.length) {
            builder.setSpan(customSpan, imgStartIndex, imgEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            offset += 1
        }
        val linkClickSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                tag.link?.let { link ->
                    openWebViewUrl(context, link)
                    pageName?.let {
                        Logger.viewClick(
                            pageName, BlockEnum.COMMUNITY_POST_CONTENT_LINK.block,
                            mapOf("url" to link)
                        )
                    }
                }
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Resource.getColor(R.color.ct_ai_warning)
                ds.isUnderlineText = false
            }
        }
        // 要再三判断下
        imgEndIndex = imgStartIndex + 1 + len
        if (imgEndIndex <= builder.length) {
            builder.setSpan(
                linkClickSpan,
                imgStartIndex,
                imgEndIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        linkMap[start] = offset
    }

    return linkMap
}

/**
 * 填充话题
 */
private fun fillTopic(
    context: Context,
    data: PostInfo,
    builder: SpannableStringBuilder,
    pageName: String?,
    topicTextColor: Int = R.color.ct_ai_warning
) {
    // Holds the end of the last topic that got as far as the length calculation, and is checked
    // after the loop to decide on the trailing space.
    var endIndex = 0
    val tags = data.topicTags
    val topicTagSize = tags?.size ?: 0
    for (i in 0 until topicTagSize) {
        val tag = tags?.get(i)
        if (tag?.topicName.isNullOrBlank()) continue

        // 若话题的index非法，不处理该话题
        val start = tag?.startIndex?.toIntOrNull() ?: continue
        // A missing or non-numeric length becomes 0, which gives an empty span.
        val len = tag.length?.toIntOrNull() ?: 0

        // 确定话题的索引位置
        var startIndex = start
        // Example: start 3 and length 4 give the range [3, 7). The check below skips ranges
        // outside the builder, such as topics beyond a truncation cut, because setSpan would throw
        // on them. endIndex is assigned even when the topic is then skipped.
        endIndex = startIndex + len

        // 判断索引是否合法
        if (startIndex < 0 || endIndex < startIndex || endIndex > builder.length) continue

        // 创建span并赋值
        builder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Without a topicId no navigation happens, but the click is still logged below
                // when pageName is set.
                tag.topicId?.let { id ->
                    val isVotePost = tag.actType == "POST_VOTE"
                    DRouter.build(if (isVotePost) "/votetopic/detail" else "/topic/detail")
                        .putExtra("topicId", id).apply {
                            if (isVotePost) {
                                putExtra("firstPostId", data.id)
                            }
                        }.start(context)
                }
                pageName?.let {
                    Logger.viewClick(
                        pageName,
                        BlockEnum.COMMUNITY_POST_CONTENT_TOPIC.block,
                        mapOf("topicName" to tag.topicName)
                    )
                }
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // Color comes from the caller's topicTextColor resource, and the default underline
                // is removed.
                ds.color = Resource.getColor(topicTextColor)
                ds.isUnderlineText = false
            }
        }, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    // When the last examined topic ends exactly at the end of the text, a plain space is appended
    // so the text does not finish inside the clickable span. This raises the builder length that
    // fillContent sees afterwards.
    if (endIndex == builder.length) {
        builder.append(" ")
    }
}

/**
 * 话题是否合法
 */
private fun isTopicValid(
    topicStartIndex: Int,
    topicEndIndex: Int,
    data: PostInfo
): Boolean {
    data.linkTags?.forEach {
        val linkStart = it?.startIndex?.toIntOrNull() ?: -1
        val linkLen = it?.length?.toIntOrNull() ?: -1
        // 超链的index或长度非法时，话题视为不合法
        if (linkStart < 0 || linkLen < 0) return false
        val linkLastIndex = linkStart + linkLen - 1
        val isValid = (linkStart in topicStartIndex..topicEndIndex) ||           //linkStart在topic内部
                (linkLastIndex in topicStartIndex..topicEndIndex) ||         //linkLastIndex在topic内部
                (topicStartIndex in linkStart..linkLastIndex) ||         //topicStart在link内部
                (topicEndIndex in linkStart..linkLastIndex)            //topicEndIndex在link内部
        if (isValid) return false
    }
    return true
}

/**
 * 获取话题index的偏移量：根据其之前超链的个数来决定
 * @param topicStartIndex 话题的index
 * @param map 超链的index映射表
 */
private fun getOffset(topicStartIndex: Int, map: Map<Int, Int>): Int {
    val indexList = map.keys.sorted()

    var offset = 0
    var targetIndex = -1
    indexList.forEachIndexed { index, startIndex ->
        if (startIndex < topicStartIndex) targetIndex = index
    }
    if (targetIndex != -1)offset = map[indexList[targetIndex]] ?: 0
    return offset
}

/**
 * Returns a shortened copy of the text ending in a colored suffix when the text wraps to more
 * lines than the source allows. Returns null when the text fits or when measuring throws. Lines
 * are counted without spans, so expressions and topics added later do not affect the count.
 */
private fun setTextLimitMaxLine(
    textView: TextView, text: String, source: FindPartnerSource?
): SpannableStringBuilder? {
    try {
        // Content width excludes horizontal padding. If the view has no size yet, this can be
        // negative, which makes StaticLayout throw and ends in the null return.
        val width = textView.width - textView.paddingLeft - textView.paddingRight
        // 用纯文本测量行数
        val staticLayout = StaticLayout(
            text, textView.paint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false
        )
        val maxLine =
            if (source == FindPartnerSource.MEDIA_PREVIEW) 2 else maxShowLines // 媒体预览最大2行
        if (staticLayout.lineCount > maxLine) {
            // Media preview uses a string resource as its suffix, and other sources use
            // DEFAULT_FULL_TEXT.
            val fullText =
                if (source == FindPartnerSource.MEDIA_PREVIEW) Resource.getString(R.string.space_expend) else DEFAULT_FULL_TEXT
            // 截断位置为最后一个可显示行的末尾
            var endPos = if (staticLayout.lineCount > maxLine) staticLayout.getLineEnd(maxLine - 1)
            else {
                text.length
            }
            //判断全文按钮能否一行内放完
            val theTextNeedWidth = PaintUtils.getTheTextNeedWidth(
                textView.paint, fullText
            )
            // If the suffix would reach the right edge after the last visible line's text, the cut
            // moves back by the suffix's character count, not its measured width. Example: with
            // DEFAULT_FULL_TEXT, 5 characters are removed from the end of line maxLine.
            if (staticLayout.lineCount > maxLine && staticLayout.getLineRight(maxLine - 1) + theTextNeedWidth >= staticLayout.width) {
                endPos -= fullText.length
            }
            //init first the text need ellipsize
            val old = text.substring(0, endPos)
            //drop the trailing blanks in text
            val temp = old.reversed().dropWhile {
                // Characters up to ' ' include spaces, tabs and newlines, so a cut right after a
                // line break does not leave the suffix alone on a new line.
                it <= ' '
            }.reversed()
            val after = "$temp$fullText"
            // start..end covers exactly the appended suffix.
            val start = after.length - fullText.length
            val end = after.length
            val builder = SpannableStringBuilder(after)
            // The span's draw state only removes the underline, without calling super, so its
            // color comes only from the ForegroundColorSpan below.
            val clickableSpan: ClickableSpan = object : ClickableSpan() {
                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = false
                }

                override fun onClick(widget: View) = Unit
            }
            builder.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Media preview and the other sources use different color resources for the suffix.
            if (source == FindPartnerSource.MEDIA_PREVIEW) {
                builder.setSpan(
                    ForegroundColorSpan(
                        Resource.getColor(R.color.translate_white_50)
                    ), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            } else {
                builder.setSpan(
                    ForegroundColorSpan(
                        Resource.getColor(R.color.ct_ai_warning)
                    ), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            return builder
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return null
}
