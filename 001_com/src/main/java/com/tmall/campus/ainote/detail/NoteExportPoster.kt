/*
 * Renders a shareable note poster to a Bitmap by building a hidden view offscreen and capturing
 * it. render inflates the poster layout and fills in the title, course, author, time, QR code and
 * styled markdown. It then attaches the view invisibly to the activity's decor view so it can be
 * measured. It waits for layout with awaitPreDraw, caps the content height, shows or hides a fade
 * mask, and captures the view. The view is always detached afterwards. initMarkdownStyle must run
 * before setMarkdownText so the markdown is laid out with the poster's fonts and colours.
 */
package com.tmall.campus.ainote.detail

import android.app.Activity
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.OneShotPreDrawListener
import com.fluid.afm.markdown.widget.PrinterMarkDownTextView
import com.fluid.afm.styles.MarkdownStyles
import com.fluid.afm.styles.ParagraphStyle
import com.fluid.afm.styles.TitleStyle
import com.fluid.afm.utils.ParseUtil
import com.tmall.campus.ainote.R
import com.tmall.campus.and.share.QrCodeUtils
import com.tmall.campus.imageloader.load
import com.tmall.campus.ui.R as UiR
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.util.ScreenshotUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

object NoteExportPoster {
    suspend fun render(
        activity: Activity,
        title: String,
        course: String?,
        markdown: String?,
        nickname: String?,
        avatarUrl: String?,
        createTime: String?,
        qrContent: String,
    ): Bitmap? {
        // Returns null when the activity has no window or its decor view is not a ViewGroup;
        // nothing is inflated in that case.
        val root = activity.window?.decorView as? ViewGroup ?: return null
        // Fixed poster width, used both for the layout params and as the capture width, so the
        // bitmap matches the laid-out view.
        val widthPx = Resource.getDimens(UiR.dimen.dp_375).toInt()
        val contentView = LayoutInflater.from(activity)
            .inflate(R.layout.view_note_export_poster, root, false)
        val titleView = contentView.findViewById<TextView>(R.id.tv_poster_title)
        val courseView = contentView.findViewById<TextView>(R.id.tv_poster_course)
        val nicknameView = contentView.findViewById<TextView>(R.id.tv_poster_nickname)
        val timeView = contentView.findViewById<TextView>(R.id.tv_poster_time)
        val qrView = contentView.findViewById<ImageView>(R.id.iv_poster_qr)
        val avatarView = contentView.findViewById<ImageView>(R.id.iv_poster_avatar)
        val markdownView = contentView.findViewById<PrinterMarkDownTextView>(R.id.tv_poster_markdown)
        val contentContainer = contentView.findViewById<FrameLayout>(R.id.fl_content)
        val maskView = contentView.findViewById<View>(R.id.v_poster_content_mask)

        titleView.text = title
        // A missing or blank course hides its row rather than leaving an empty line.
        if (course.isNullOrBlank()) {
            courseView.gone()
        } else {
            courseView.text = course
        }
        nicknameView.text = nickname.orEmpty()
        timeView.text = if (createTime.isNullOrBlank()) {
            ""
        } else {
            Resource.getString(R.string.note_export_create_time, createTime)
        }
        val qrSize = Resource.getDimens(UiR.dimen.dp_115).toInt()
        // QR generation runs on the IO dispatcher. Everything else here touches views and must
        // stay on the caller's main thread.
        val qrBitmap = withContext(Dispatchers.IO) { QrCodeUtils.generate(qrContent, qrSize) }
        qrView.setImageBitmap(qrBitmap)
        avatarView.load(url = avatarUrl.orEmpty(), isCircle = true)
        initMarkdownStyle(markdownView)
        markdownView.setMarkdownText(markdown.orEmpty())

        // The view is laid out inside the real window but kept invisible, so the user never sees
        // the poster flash on screen.
        contentView.alpha = 0f
        root.addView(contentView, FrameLayout.LayoutParams(widthPx, FrameLayout.LayoutParams.WRAP_CONTENT))
        try {
            // Heights are only valid after a layout pass, so the code suspends until the next
            // pre-draw before reading contentContainer.height.
            awaitPreDraw(contentView)

            val maxContentHeight = Resource.getDimens(UiR.dimen.dp_552).toInt()
            // Content taller than dp_552 is clamped to that height. A second pre-draw is then
            // awaited so the capture reflects the new layout.
            if (contentContainer.height > maxContentHeight) {
                contentContainer.layoutParams = contentContainer.layoutParams.apply {
                    height = maxContentHeight
                }
                awaitPreDraw(contentView)
            }

            // The mask shows only when the content is taller than dp_200. Any clamped content is
            // dp_552 tall, which is always over that threshold, so long notes always get the mask.
            maskView.visibility = if (contentContainer.height > Resource.getDimens(UiR.dimen.dp_200).toInt()) {
                View.VISIBLE
            } else {
                View.GONE
            }
            // Waits 120 ms after layout before capturing.
            delay(120)
            return ScreenshotUtils.renderViewToLongBitmap(contentView, widthPx)
        } finally {
            // Runs on success, exception or coroutine cancellation, so the hidden poster never
            // stays attached to the activity.
            root.removeView(contentView)
        }
    }

    /**
     * Suspends until the view's next pre-draw callback. OneShotPreDrawListener removes itself
     * after firing once.
     */
    suspend fun awaitPreDraw(view: View) {
        suspendCancellableCoroutine<Unit> { continuation ->
            OneShotPreDrawListener.add(view) {
                // The check skips resuming when the coroutine has already been cancelled or
                // completed, because resuming it again would throw.
                if (continuation.isActive) {
                    continuation.resume(Unit)
                }
            }
        }
    }

    /**
     * Builds the poster's markdown look on top of the library defaults. It sets grey 14sp body
     * text, then title levels 0–5 in a darker colour with scales 1.3, 1.2 and 1.1 for levels 0–2
     * and 1.0 for levels 3–5.
     */
    fun initMarkdownStyle(markdownView: PrinterMarkDownTextView) {
        val color = Resource.getColor(UiR.color.color_666666)
        val fontSize = Resource.getSpDimens(UiR.dimen.sp_14)
        val titleColor = Resource.getColor(UiR.color.color_191919)
        // Each call starts again from the default styles, so repeated calls do not stack
        // overrides.
        val markdownStyle = MarkdownStyles.getDefaultStyles()
        markdownStyle.paragraphStyle(
            ParagraphStyle()
                .fontColor(color)
                .fontSize(fontSize)
                .lineHeight(ParseUtil.parseDp("24px"))
                .paragraphSpacing(ParseUtil.parseDp("10px"))
        )
        markdownStyle.setTitleStyle(
            0,
            TitleStyle.create(1.3f)
                .paragraphSpacing(ParseUtil.parseDp("10px"))
                .paragraphSpacingBefore(ParseUtil.parseDp("4px"))
                .apply { paragraph().fontColor(titleColor) }
        )
        markdownStyle.setTitleStyle(
            1,
            TitleStyle.create(1.2f)
                .paragraphSpacing(ParseUtil.parseDp("10px"))
                .paragraphSpacingBefore(ParseUtil.parseDp("4px"))
                .apply { paragraph().fontColor(titleColor) }
        )
        markdownStyle.setTitleStyle(
            2,
            TitleStyle.create(1.1f)
                .paragraphSpacing(ParseUtil.parseDp("10px"))
                .paragraphSpacingBefore(ParseUtil.parseDp("4px"))
                .apply { paragraph().fontColor(titleColor) }
        )
        markdownStyle.setTitleStyle(
            3,
            TitleStyle.create(1.0f)
                .paragraphSpacing(ParseUtil.parseDp("10px"))
                .paragraphSpacingBefore(ParseUtil.parseDp("4px"))
                .apply { paragraph().fontColor(titleColor) }
        )
        markdownStyle.setTitleStyle(
            4,
            TitleStyle.create(1.0f)
                .paragraphSpacing(ParseUtil.parseDp("10px"))
                .paragraphSpacingBefore(ParseUtil.parseDp("4px"))
                .apply { paragraph().fontColor(titleColor) }
        )
        markdownStyle.setTitleStyle(
            5,
            TitleStyle.create(1.0f)
                .paragraphSpacing(ParseUtil.parseDp("10px"))
                .paragraphSpacingBefore(ParseUtil.parseDp("4px"))
                .apply { paragraph().fontColor(titleColor) }
        )
        // Applies the styles to the view. The caller sets the markdown text only after this.
        markdownView.init(markdownStyle, null)
    }
}
