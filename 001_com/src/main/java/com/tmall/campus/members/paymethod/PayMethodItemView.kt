/*
 * Renders one pay method row and its optional sub-rows. refresh fills the icon, title and check
 * box from a PayMethodInfo, then shows a bind-card guide for an empty sub-list or inflates one
 * SubViewHolder per non-null sub-entry. Taps on a selectable row or any sub-row tick that row's
 * box and hand its info to the listener from setOnItemClickListener, which is read at tap time, so
 * it may be set after refresh.
 */
package com.tmall.campus.members.paymethod

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.tmall.campus.imageloader.load
import com.tmall.campus.members.R
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.visible

class PayMethodItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    /**
     * Looked up lazily, so first use must come after init has inflated the layout.
     */
    private val iconIv by lazy { findViewById<ImageView>(R.id.icon_iv) }
    private val titleTv by lazy { findViewById<TextView>(R.id.title_tv) }
    /**
     * Receives the row's info when the bind-card guide is tapped.
     */
    var emptyGuideClickListener: ((PayMethodInfo) -> Unit)? = null
    private val checkBox by lazy { findViewById<CheckBox>(R.id.method_check_box) }
    private val groupContainer by lazy { findViewById<ViewGroup>(R.id.group_container) }
    private val subContainer by lazy { findViewById<ViewGroup>(R.id.sub_list_container) }
    private val bindCardView by lazy { findViewById<View>(R.id.bind_card_view) }

    private var itemClickListener: OnItemClickListener? = null

    /**
     * Holds the sub-rows now shown and is rebuilt on each refresh with a non-empty sub-list.
     */
    private val itemViewHolderList = ArrayList<SubViewHolder>()

    init {
        View.inflate(context, R.layout.dialog_item_pay_method, this)
        layoutParams = ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }

    fun refresh(itemInfo: PayMethodInfo) {
        val itemIcon = itemInfo.icon
        if (!itemIcon.isNullOrEmpty()) {
            iconIv.load(itemIcon)
            iconIv.visible()
        } else {
            iconIv.gone()
        }
        titleTv.text = itemInfo.title
        // A null selected shows as unchecked.
        checkBox.isChecked = itemInfo.selected ?: false
        // Only selectable == true installs the row click handler.
        itemInfo.selectable?.takeIf { it }?.run {
            groupContainer.setOnClickListener {
                checkBox.isChecked = true
                itemClickListener?.onItemClick(itemInfo)
            }
        }
        // An empty sub-list shows the guide; a null one falls to the else branch below, which
        // hides the sub-list container.
        if (itemInfo.sublist?.isEmpty() == true) {
            bindCardView.visible()
            bindCardView.setOnClickListener {
                emptyGuideClickListener?.invoke(itemInfo)
            }
        }
        if (itemInfo.sublist?.isNotEmpty() == true) {
            itemViewHolderList.clear()
            subContainer.visible()
            // Clearing the old sub-rows first keeps repeated refreshes from stacking them.
            subContainer.removeAllViews()
            bindCardView.gone()
            itemInfo.sublist.forEach { info ->
                if (info == null) {
                    // Null entries are skipped, so the holder list can be shorter than the
                    // sub-list.
                    return@forEach
                }
                val viewHolder = createSubItemViewHolder()
                val view = viewHolder.itemView
                subContainer.addView(view)
                itemViewHolderList.add(viewHolder)
                viewHolder.bind(info)
                view.setOnClickListener {
                    viewHolder.subCheckBox.isChecked = true
                    itemClickListener?.onItemClick(info)
                }
            }
        } else {
            subContainer.gone()
            subContainer.removeAllViews()

        }
    }

    fun createSubItemViewHolder(): SubViewHolder {
        return SubViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.dialog_subitem_pay_method, subContainer, false)
        )
    }

    fun setOnItemClickListener(itemClickListener: OnItemClickListener) {
        this.itemClickListener = itemClickListener
    }

    class SubViewHolder(val itemView: View) {
        private lateinit var subIconIv: ImageView
        private lateinit var subTitleTv: TextView
        lateinit var subCheckBox: CheckBox

        /**
         * Views are looked up on each bind, so subCheckBox is only usable after bind has run.
         */
        fun bind(itemInfo: PayMethodInfo) {
            subIconIv = itemView.findViewById(R.id.icon_iv)
            subTitleTv = itemView.findViewById(R.id.title_tv)
            subCheckBox = itemView.findViewById(R.id.checked_cb)
            itemInfo.icon?.takeIf { it.isNotEmpty() }?.let {
                subIconIv.visible()
                subIconIv.load(it)
            } ?: subIconIv.gone()

            subTitleTv.text = itemInfo.title
            subCheckBox.isChecked = itemInfo.selected ?: false
        }
    }

    fun interface OnItemClickListener {
        fun onItemClick(payMethodInfo: PayMethodInfo)
    }

}
