/*
 * A bottom sheet that invites the user to try an AI post feature, drawn in one of two styles
 * chosen by a type string. newInstance packs the icon, title, try text and type into the fragment
 * arguments, and initData copies them into fields. initView reads those fields to fill the header,
 * badge image, text rows and background, so they must be filled before initView runs. Tapping the
 * try area runs the listener set through setOnTryAiClickListener and then dismisses, while close
 * only dismisses. After initView, the try label gets a gradient shader whose colours also depend
 * on type.
 */
package com.tmall.campus.ui.widget.dialog

import android.graphics.LinearGradient
import android.graphics.Shader
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.imageview.ShapeableImageView
import com.tmall.campus.imageloader.load
import com.tmall.campus.ui.R
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.base.BaseBottomDialog
import com.tmall.campus.ui.util.Resource

class AiPostBottomDialog : BaseBottomDialog() {

    private var icon: String? = null

    private var aiTitle: String? = null

    private var tryContent: String? = null

    /**
     * Defaults to TYPE_AI_POST. A value matching neither constant skips both when branches, so the
     * badge, text rows and background keep their layout defaults and no gradient is applied.
     */
    private var type: String = TYPE_AI_POST

    /**
     * Badge widths for the two types and their shared height, converted to whole pixels once when
     * the dialog object is built.
     */
    private val margin44 = Resource.getDimens(R.dimen.dp_44).toInt()

    private val margin32 = Resource.getDimens(R.dimen.dp_32).toInt()

    private val margin17 = Resource.getDimens(R.dimen.dp_17).toInt()

    private var onItemClickListener: (() -> Unit)? = null

    override fun getDialogLayoutId(): Int {
        return R.layout.dialog_try_ai_post
    }

    override fun initView(view: View) {
        val ivClose = view.findViewById<ImageView>(R.id.iv_close)
        val ivAiPost = view.findViewById<ImageView>(R.id.iv_ai_post)
        val ivHeader = view.findViewById<ShapeableImageView>(R.id.iv_header)
        val tvAiTitle = view.findViewById<TextView>(R.id.tv_ai_title)
        val tvTitle = view.findViewById<TextView>(R.id.tv_title)
        val tvContent = view.findViewById<TextView>(R.id.tv_content)
        val clTry = view.findViewById<ConstraintLayout>(R.id.cl_try)
        val tvTry = view.findViewById<TextView>(R.id.tv_try)

        icon?.let {
            ivHeader.load(it)
        }
        aiTitle?.let {
            tvAiTitle.text = it
        }

        // The two types differ in badge image and width, in how tryContent is split across the
        // text rows, and in the try-area background.
        when (type) {
            TYPE_AI_POST -> {
                ivAiPost.setImageResource(R.drawable.ic_ai_post_title)
                ivAiPost.layoutParams.apply {
                    width = margin44
                    height = margin17
                    ivAiPost.layoutParams = this
                }
                try {
                    // The first line goes to tvTitle, the second to tvContent, and any further
                    // lines are dropped. For "Try it\nWrite with AI\nmore", the view shows "Try
                    // it" and "Write with AI". Text with no newline yields a single element, so
                    // tvContent is hidden. A null tryContent hides both rows.
                    tryContent?.split("\n")?.let { list ->
                        if (list.isNotEmpty()) {
                            list.getOrNull(0)?.let { tvTitle.text = it } ?: tvTitle.gone()
                            list.getOrNull(1)?.let { tvContent.text = it } ?: tvContent.gone()
                        } else {
                            tvTitle.gone()
                            tvContent.gone()
                        }
                    } ?: run {
                        tvTitle.gone()
                        tvContent.gone()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                clTry.background = Resource.getDrawable(R.drawable.bg_try_ai_post)
            }
            TYPE_AI_REAL -> {
                ivAiPost.setImageResource(R.drawable.ic_ai_real_post_title)
                ivAiPost.layoutParams.apply {
                    width = margin32
                    height = margin17
                    ivAiPost.layoutParams = this
                }
                // Only one text row is used here. The whole tryContent, newlines included, goes to
                // tvTitle, and a null or blank value shows an empty string rather than hiding the
                // view.
                tvContent.gone()
                val name = tryContent
                tvTitle.text = if (name.isNullOrBlank()) "" else name
                clTry.background = Resource.getDrawable(R.drawable.bg_try_ai_real)
            }
        }

        ivClose.setOnThrottleClickListener {
            dismiss()
        }

        // Runs the caller's action, if one is set, and then closes the sheet. With no listener,
        // the tap only closes it.
        clTry.setOnThrottleClickListener {
            onItemClickListener?.invoke()
            dismiss()
        }

        // Posted to the view's message queue, so the shader is built after initView returns, using
        // the label's text and size at that moment.
        tvTry.post {
            updateTextViewGradient(tvTry)
        }
    }

    override fun initData() {
        arguments?.apply {
            icon = getString(ARG_ICON)
            aiTitle = getString(ARG_AI_TITLE)
            tryContent = getString(ARG_TRY_CONTENT)
            type = getString(ARG_TYPE) ?: TYPE_AI_POST
        }
    }

    override fun dismiss() {
        super.dismiss()
    }

    // 根据 type 显示不同的渐变色
    private fun updateTextViewGradient(textView: TextView) {
        when (type) {
            TYPE_AI_POST -> {
                val gradientColors = intArrayOf(
                    Resource.getColor(R.color.ct_post_ai_start),
                    Resource.getColor(R.color.ct_post_ai_center),
                    Resource.getColor(R.color.ct_post_ai_end)
                )
                val gradientPositions = floatArrayOf(0f, 0.5f, 1f)
                applyGradient(textView, gradientColors, gradientPositions)
            }
            TYPE_AI_REAL -> {
                val gradientColors = intArrayOf(
                    Resource.getColor(R.color.ct_post_ai_real_start),
                    Resource.getColor(R.color.ct_post_ai_real_end)
                )
                val gradientPositions = floatArrayOf(0f, 1f)
                applyGradient(textView, gradientColors, gradientPositions)
            }
        }
    }

    /**
     * The gradient runs diagonally from (0, 0) to (measured text width, text size), and CLAMP
     * holds the end colours past both ends. For text 120 px wide at size 14 px, it spans (0, 0) to
     * (120, 14). positions must have the same length as colors, or LinearGradient throws. The
     * width is fixed when the shader is made, so later text changes keep the old span.
     */
    private fun applyGradient(textView: TextView, colors: IntArray, positions: FloatArray) {
        val textWidth = textView.paint.measureText(textView.text.toString())
        val shader = LinearGradient(
            0f, 0f,
            textWidth, textView.textSize,
            colors,
            positions,
            Shader.TileMode.CLAMP
        )
        textView.paint.shader = shader
        textView.invalidate()
    }

    /**
     * Kept only in this field, not in the arguments. The click lambda reads it at tap time, so it
     * can be set before or after the sheet is shown.
     */
    fun setOnTryAiClickListener(listener: (() -> Unit)?) {
        onItemClickListener = listener
    }

    companion object {

        const val ARG_AI_TITLE = "ai_title"

        const val ARG_TRY_CONTENT = "try_content"

        const val ARG_ICON = "icon"

        const val ARG_TYPE = "type"

        /**
         * AI帖类型（默认）
         */
        const val TYPE_AI_POST = "AI_POST"

        /**
         * AI真人类型
         */
        const val TYPE_AI_REAL = "AI_REAL"

        /**
         * Type defaults to TYPE_AI_POST here, and initData falls back to the same value if the key
         * is absent.
         */
        fun newInstance(
            icon: String?,
            aiTitle: String?,
            tryContent: String?,
            type: String = TYPE_AI_POST
        ): AiPostBottomDialog {
            return AiPostBottomDialog().apply {
                arguments = Bundle().apply {
                    putString(ARG_ICON, icon)
                    putString(ARG_AI_TITLE, aiTitle)
                    putString(ARG_TRY_CONTENT, tryContent)
                    putString(ARG_TYPE, type)
                }
            }
        }
    }
}
