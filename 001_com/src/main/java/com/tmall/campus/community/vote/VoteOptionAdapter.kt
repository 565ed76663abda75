/*
 * Edits a list of vote options with one text field per row, always keeping at least two rows and
 * showing a delete button only when there are more than two. Typing writes back into data through
 * a TextWatcher on each row, gated by the position stored in the field's tag, and then fires
 * onInputChanged. Adding or deleting refreshes the rows so that each row's captured position and
 * delete visibility stay current. The row with focus is remembered in lastFocusItem so that focus
 * comes back after a rebind. validateData checks that at least two options hold non-blank text.
 */
package com.tmall.campus.community.vote

import android.annotation.SuppressLint
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.tmall.campus.community.R
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.visible

class VoteOptionAdapter : RecyclerView.Adapter<VoteOptionAdapter.ViewHolder>() {

    companion object {
        /**
         * Used as the character limit for each option, through the row's length filter.
         */
        const val MAX_OPTION_NUM = 14
        const val MAX_OPTION_SIZE = 5
    }

    /**
     * The last count reported through onOptionCountChanged, so that each new row count is reported
     * once and not on every bind.
     */
    private var lastItemCount = 0
    var onOptionCountChanged: ((Int) -> Unit)? = null

    /**
     * Starts with two empty options, the minimum the form keeps.
     */
    val data: MutableList<String> = mutableListOf("", "")
    var onInputChanged: (() -> Unit)? = null

    @SuppressLint("NotifyDataSetChanged")
    fun setData(data: List<String>) {
        this.data.clear()
        this.data.addAll(data)
        // Pads the list to two rows; for example, a list with one option gets one empty string
        // added, and an empty list gets two.
        if (data.size < 2) {
            repeat(2 - data.size) {
                this.data.add("")
            }
        }
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun addOption() {
        data.add("")
        notifyItemInserted(data.size - 1)
        // Going from two rows to three must show delete buttons on the rows already present, and
        // that only happens when they rebind, so a full refresh is done in that case.
        if (data.size <= 3) {
            notifyDataSetChanged()
        }
    }

    // 校验数据的合法性
    fun validateData(): Boolean {
        val dataTemp = ArrayList<String>()
        data.filter { item ->
            item.isNotBlank()
        }.forEach { content ->
            dataTemp.add(content)
        }
        // Example: the options "a", " " and "b" give two non-blank entries and pass; "a" and ""
        // give one and fail.
        return dataTemp.size >= 2
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun onOptionDelete(position: Int) {
        // Each row's click and text handlers captured its old position, so every row has to rebind
        // after the removal, and the full refresh does that.
        data.removeAt(position)
        notifyItemRemoved(position)
        notifyDataSetChanged()
    }

    private fun getOptionHint(position: Int): String {
        return Resource.getString(
            R.string.vote_option_hint, when (position) {
                0 -> "一"
                1 -> "二"
                2 -> "三"
                3 -> "四"
                else -> "五"
            }
        )
    }

    // 当前获得焦点的选项位置，-1 表示无
    private var lastFocusItem = -1

    fun clearOptionFocus() {
        lastFocusItem = -1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_vote_option, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.bind(position)
    }

    override fun getItemCount() = data.size

    inner class ViewHolder(val itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val etOption: EditText = itemView.findViewById(R.id.et_option)

        init {
            etOption.filters = arrayOf(InputFilter.LengthFilter(MAX_OPTION_NUM))
        }

        private val llDelete: LinearLayout = itemView.findViewById(R.id.ll_delete)

        private var textWatcher: TextWatcher? = null

        fun bind(position: Int) {
            etOption.tag = position
            // Reports the row count only when it differs from the last reported value; for
            // example, adding a third option reports 3 once.
            if (itemCount != lastItemCount) {
                onOptionCountChanged?.invoke(itemCount)
                lastItemCount = itemCount
            }
            if (itemCount <= 2) {
                llDelete.gone()
            } else if (itemCount > 2) {
                llDelete.visible()
            }
            // Gives focus back to the row being edited, because add and delete refreshes rebind
            // every row.
            if (position == lastFocusItem) {
                etOption.requestFocus()
            }
            etOption.hint = getOptionHint(position)
            if (etOption.tag == position) {
                // setText runs while the previous bind's watcher is still attached; that watcher
                // writes back only if its position equals the new tag, and in that case it writes
                // the same value.
                etOption.setText(data[position])
            }
            llDelete.setOnThrottleClickListener {
                onOptionDelete(position)
            }
            // The watcher from the previous bind is removed before a new one is added; the tag check
            // keeps stale watchers from writing to the wrong row.
            textWatcher?.let { etOption.removeTextChangedListener(it) }
            textWatcher = object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?, start: Int, count: Int, after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    // 仅当输入框仍绑定在该位置时才写回数据
                    if (etOption.tag is Int && position == (etOption.tag as Int)) {
                        val text = s?.toString() ?: ""
                        data[position] = text
                        onInputChanged?.invoke()
                    }
                }

            }
            etOption.addTextChangedListener(textWatcher)

            etOption.onFocusChangeListener =
                View.OnFocusChangeListener { v, hasFocus ->
                    if (hasFocus && v.tag == position) {
                        lastFocusItem = position
                    }
                }
        }
    }
}
