/*
 * A composite input: a LinearLayout that inflates an EditText and a clear icon and keeps the
 * icon's visibility in step with the text. Every text change passes through one TextWatcher. It
 * forwards the before, on and after events to the optional EditTextChangeListener. After each
 * change it also reports emptiness through onTextEmptyListener and shows or hides the icon.
 * Tapping the icon empties the text, which runs through the same watcher path. The keyboard search
 * action clears focus, hides the icon and calls onKeyboardSearchListener.
 */
package com.tmall.campus.ui.widget

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.ColorRes
import com.tmall.campus.ui.R
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.inputfilter.LengthFilter
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.visible

class CleanableEditText(context: Context, attr: AttributeSet? = null) :
    LinearLayout(context, attr) {

    private lateinit var etSearch: EditText
    private lateinit var ivClean: ImageView

    /**
     * Set only through setTextChangeListener; while null, text changes still drive the icon and
     * onTextEmptyListener.
     */
    private var listener: EditTextChangeListener? = null
    /**
     * Called after every text change, not only when emptiness flips: true when the length is zero,
     * false otherwise.
     */
    var onTextEmptyListener: ((isEmpty: Boolean) -> Unit)? = null
    var onKeyboardSearchListener: (() -> Unit)? = null

    init {
        initView(context)
    }

    fun setTextChangeListener(listener: EditTextChangeListener) {
        this.listener = listener
    }

    fun cleanText() {
        // Setting empty text fires afterTextChanged, so the icon hides and onTextEmptyListener
        // receives true.
        etSearch.setText("")
    }

    fun setHint(hint: String, @ColorRes hintColor: Int? = null) {
        etSearch.hint = hint
        // hintColor is a color resource id resolved through Resource.getColor; null keeps the
        // current hint color.
        if (hintColor != null) etSearch.setHintTextColor(Resource.getColor(hintColor))
    }

    fun setMaxLen(maxLen: Int) {
        val lengthFilter = LengthFilter(maxLen)
        // Each call replaces any length filter set earlier and keeps the other filters.
        val newFileterList = etSearch.filters.filterNot { it is LengthFilter }.toMutableList().apply { add(lengthFilter) }.toTypedArray<InputFilter>()
        etSearch.filters = newFileterList
    }

    /**
     * This only sets visibility once; the next text change or focus gain recomputes it from the
     * text length.
     */
    fun enableCleanBtn(enabled: Boolean) {
        if (enabled) {
            ivClean.visible()
        } else {
            ivClean.gone()
        }
    }

    private fun initView(context: Context) {
        // With attachToRoot true, the layout's views become children of this LinearLayout, so the
        // lookups below search this view.
        val view = LayoutInflater.from(context).inflate(R.layout.view_cleanable_edittext, this, true)
        etSearch = view.findViewById(R.id.et_search)
        ivClean = view.findViewById(R.id.iv_clean)

        ivClean.setOnClickListener {
            cleanText()
        }

        // Gaining focus makes the icon match the current text; losing focus leaves the icon as it
        // was.
        etSearch.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                if (etSearch.text.length > 0) {
                    ivClean.visible()
                } else {
                    ivClean.gone()
                }
            }
        }
        // Only IME_ACTION_SEARCH is consumed by returning true; other actions return false so the
        // EditText's default handling still runs.
        etSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                etSearch.clearFocus()
                ivClean.gone()
                onKeyboardSearchListener?.invoke()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
        etSearch.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    listener?.beforeTextChanged(s.toString())
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // count is the number of characters that just replaced text at start; start
                    // and before are not passed on.
                    listener?.onTextChanged(s.toString(), count)
                }

                override fun afterTextChanged(s: Editable?) {
                    val curLength = s.toString().length
                    if (curLength == 0) { // 文本为空
                        onTextEmptyListener?.invoke(true)
                        ivClean.gone()
                    } else {
                        onTextEmptyListener?.invoke(false)
                        ivClean.visible()
                    }
                    listener?.afterTextChanged(s.toString())
                }
            }
        )
    }

    interface EditTextChangeListener {
        fun beforeTextChanged(s: String?)
        fun onTextChanged(s: String?, count: Int)
        fun afterTextChanged(s: String?)
    }
}
