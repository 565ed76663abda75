/*
 * Pairs a CleanableEditText with a search TextView and forwards hint, max length and text-listener
 * setup to the inner field. The search button starts disabled and is enabled only while the
 * field's text is non-empty, driven by the field's onTextEmptyListener. Keyboard search actions
 * are relayed through this view's own onKeyboardSearchListener.
 */
package com.tmall.campus.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import com.tmall.campus.ui.R
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.visible

class CleanableSearchEditText(context: Context, attr: AttributeSet? = null) :
        LinearLayout(context, attr) {

    private lateinit var cetInput: CleanableEditText
    private lateinit var tvSearch: TextView
    var onKeyboardSearchListener: (() -> Unit)? = null

    init {
        initView(context)
    }

    fun setTextChangeListener(listener: CleanableEditText.EditTextChangeListener) {
        cetInput.setTextChangeListener(listener)
    }

    fun setHint(hint: String, @ColorRes hintColor: Int? = null) {
        cetInput.setHint(hint, hintColor)
    }

    fun setMaxLen(maxLen: Int) {
        cetInput.setMaxLen(maxLen)
    }

    /**
     * A null listener hides the button; a non-null one shows it with a throttled click that hides
     * the clear icon before invoking the listener.
     */
    fun setSearchButtonOnClick(listener: (() -> Unit)? = null) {
        if (listener == null) {
            tvSearch.gone()
        } else {
            tvSearch.visible()
            tvSearch.setOnThrottleClickListener {
                cetInput.enableCleanBtn(false)
                listener.invoke()
            }
        }
    }

    private fun initView(context: Context) {
        val view =
                LayoutInflater.from(context)
                        .inflate(R.layout.view_cleanable_search_edittext, this, true)
        cetInput = view.findViewById(R.id.cet_input)
        tvSearch = view.findViewById(R.id.tv_search)
        tvSearch.isEnabled = false// 依赖Input中的文本长度，等于0时，禁用，大于0时，启用

        cetInput.onTextEmptyListener = { isEmpty ->
            tvSearch.isEnabled = !isEmpty
        }
        // The inner field has already cleared focus and hidden its icon before this relay runs.
        cetInput.onKeyboardSearchListener = {
            onKeyboardSearchListener?.invoke()
        }
    }
}
