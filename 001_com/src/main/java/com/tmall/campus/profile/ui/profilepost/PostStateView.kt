/*
 * An empty-state panel that inflates a shared layout into itself and shows an icon, an optional
 * message and a background. The icon constructor calls initView, which binds ivEmpty and tvEmpty.
 * setRichText writes into tvEmpty, so initView must run first. Span clicks go to
 * onItemClickListener, which is read only when a click happens.
 */
package com.tmall.campus.profile.ui.profilepost

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.tmall.campus.profile.R
import com.tmall.campus.ui.util.Resource

class PostStateView : ConstraintLayout {
    lateinit var ivEmpty: ImageView
    lateinit var tvEmpty: TextView
    @JvmField
    var onItemClickListener: (() -> Unit)? = null

    /**
     * This constructor inflates nothing, so initView must be called before either view field is
     * read.
     */
    constructor(context: Context) : super(context)

    constructor(
        context: Context,
        iconRes: Int,
        text: String? = null,
        backgroundRes: Int? = null
    ) : this(context) {
        initView(context, iconRes, text, backgroundRes)
    }

    fun initView(
        context: Context,
        iconRes: Int,
        text: String? = null,
        backgroundRes: Int? = null
    ) {
        // With attachToRoot true, inflate returns the root, so emptyView is this view and the
        // background below covers the whole panel.
        val emptyView = LayoutInflater.from(context).inflate(
            R.layout.view_data_empty, this,
            true
        )
        this.ivEmpty = emptyView.findViewById(R.id.iv_empty)
        this.tvEmpty = emptyView.findViewById(R.id.tv_empty)
        this.ivEmpty.setImageResource(iconRes)
        // Null or blank text keeps whatever text the layout already has.
        if (!text.isNullOrBlank()) {
            tvEmpty.text = text
        }
        if (backgroundRes != null) {
            emptyView.setBackgroundResource(backgroundRes)
        } else {
            emptyView.setBackgroundResource(R.color.white)
        }
    }

    // Makes the [startIndex, endIndex) range clickable, without underline, and forwards clicks to the listener
    fun setRichText(text: String, startIndex: Int, endIndex: Int) {
        // Bad indices make setSpan throw, and so does an unbound tvEmpty. For example, endIndex 12
        // on a 10-character text throws. The exception is only printed, and tvEmpty keeps its
        // earlier text.
        try {
            val clickableSpan: ClickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    onItemClickListener?.invoke()
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = false
                    ds.color = Resource.getColor(R.color.ct_community_convention)
                }
            }
            val spannableStringBuilder = SpannableStringBuilder(text)
            spannableStringBuilder.setSpan(
                clickableSpan,
                startIndex,
                endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            tvEmpty.text = spannableStringBuilder
            // Without LinkMovementMethod the ClickableSpan never receives touch events.
            tvEmpty.movementMethod = LinkMovementMethod.getInstance()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setOnRichTextClickListener(onRichTextClickListener: (() -> Unit)?) {
        onItemClickListener = onRichTextClickListener
    }
}
