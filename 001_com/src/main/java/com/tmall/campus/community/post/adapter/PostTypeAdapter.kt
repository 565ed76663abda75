/*
 * Shows post categories as selectable rows and tracks one selected index, so that a selection
 * change redraws the old and new rows and reports the chosen category through onFirstTypeSelected.
 * setData replaces the list, and when isNormalPost is false it preselects index 0, which binding
 * then reports. A tap goes through onFirstTypeInterceptor when one is set, and that interceptor
 * must run the block it is given for the selection to apply. isNormalPost also picks each row's
 * background and text colors.
 */
package com.tmall.campus.community.post.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.tmall.campus.community.R
import com.tmall.campus.community.post.bean.PostTemplate
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.utils.AppInfo

class PostTypeAdapter : RecyclerView.Adapter<PostTypeAdapter.ViewHolder>() {

    /**
     * -1 means no row is selected, and bound rows compare their position against this value.
     */
    var curSelectedPosition = -1
    var lastSelectedPosition = -1
    var onFirstTypeSelected: ((PostTemplate.Category) -> Unit)? = null
    val data = mutableListOf<PostTemplate.Category>()
    var isNormalPost = true
    var onFirstTypeInterceptor : ((PostTemplate.Category, block: () -> Unit) -> Unit)? = null

    fun setData(data: List<PostTemplate.Category>, isNormalPost : Boolean) {
        // When isNormalPost is true the previous index is kept unchanged for the new data.
        if (!isNormalPost){
            curSelectedPosition = 0
            lastSelectedPosition = curSelectedPosition
        }
        this.isNormalPost = isNormalPost
        this.data.clear()
        this.data.addAll(data)
        notifyDataSetChanged()
    }

    fun setSelected(category: Long) {
        // Only a non-null id equal to category matches, and an unknown id returns with nothing
        // changed or reported.
        val item = data.find { it.id != null && it.id == category } ?: return
        val pos = data.indexOfFirst { it.id != null && it.id == category }
        if (pos == -1) return
        val oldPos = curSelectedPosition
        curSelectedPosition = pos
        lastSelectedPosition = pos
        onFirstTypeSelected?.invoke(item)
        // The previously selected row, if any, is redrawn too so it loses its selected look.
        if (oldPos != pos && oldPos in data.indices) notifyItemChanged(oldPos)
        notifyItemChanged(pos)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_post_type, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.bindData(data[position], position)

    }

    override fun getItemCount(): Int {
        return data.size
    }

    inner class ViewHolder(val itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvType: TextView = itemView.findViewById(R.id.tv_type)
        fun bindData(item: PostTemplate.Category, position: Int) {
            tvType.background = Resource.getDrawable(if (isNormalPost) R.drawable.bg_post_type else R.drawable.bg_post_type_ai)
            tvType.setTextColor(
                ContextCompat.getColorStateList(
                    AppInfo.getAppContext(),
                    if (isNormalPost) R.color.text_post_type_normal else R.color.text_post_type_ai
                )
            )

            item.name?.let {
                tvType.text = it
            }

            // Only the selected row is enabled.
            tvType.isEnabled = position == curSelectedPosition

            //init 首个默认选中
            if (position == 0 && curSelectedPosition == 0){
                // This runs on every bind of row 0 while it is selected, so the callback can fire
                // more than once for the same category.
                onFirstTypeSelected?.invoke(item)
            }

            itemView.setOnThrottleClickListener {
                val interceptor = onFirstTypeInterceptor
                if (interceptor != null) {
                    // The selection changes only if the interceptor invokes the block, so it can
                    // block or defer the change; position is the one captured at bind time.
                    interceptor.invoke(item) { updateSelectUI(item, position) }
                } else {
                    updateSelectUI(item, position)
                }
            }
        }

        fun updateSelectUI(item: PostTemplate.Category, position: Int) {
            curSelectedPosition = position
            // For example, with row 2 selected, tapping row 5 redraws rows 2 and 5 and
            // lastSelectedPosition becomes 5; tapping row 5 again redraws nothing but still
            // reports the item.
            if (lastSelectedPosition != curSelectedPosition) {
                // 刷新上一次点击的
                notifyItemChanged(lastSelectedPosition)
                // 刷新点击的
                notifyItemChanged(position)
            }
            lastSelectedPosition = curSelectedPosition
            onFirstTypeSelected?.invoke(item)
        }
    }
}
