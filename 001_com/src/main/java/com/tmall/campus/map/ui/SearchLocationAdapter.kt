/*
 * Shows a list of LocationInfo rows and puts a check mark on the selected row. Row 0 counts as
 * selected until the user taps a row. A tap saves the old and new positions, reports the tapped
 * item through onLocationSelected, sets clicked and redraws every row. In non-input mode, binding
 * the selected row also reports it until the first tap, so the default row is reported as soon as
 * it is shown.
 */
package com.tmall.campus.map.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.tmall.campus.map.R
import com.tmall.campus.route.bean.LocationInfo
import com.tmall.campus.ui.base.BaseRecyclerAdapter
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.visible

class SearchLocationAdapter : BaseRecyclerAdapter<LocationInfo>() {

    /**
     * -1 means nothing has been tapped yet; both modes then treat position 0 as the selected row.
     */
    var selectedPosition = -1
    var lastPosition = -1
    var isInputType = false

    var onLocationSelected: ((LocationInfo) -> Unit)? = null
    /**
     * The first tap sets this to true and nothing here resets it; after that, binding no longer
     * fires onLocationSelected.
     */
    var clicked = false
    override fun getItemCount(): Int {
        return data.size
    }

    override fun getItemView(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): View {
        return LayoutInflater.from(parent.context).inflate(R.layout.item_search_location, parent, false)
    }

    fun setSearchType(isInput: Boolean) {
        isInputType = isInput
    }

    override fun bindData(itemView: View, item: LocationInfo, viewType: Int, position: Int) {
        val tvFeatureName = itemView.findViewById<TextView>(R.id.tv_feature_name)
        val tvAddress = itemView.findViewById<TextView>(R.id.tv_address)
        val ivChoose = itemView.findViewById<ImageView>(R.id.iv_choose)
        tvFeatureName.text = item.featureName
        tvAddress.text = "${item.distance}  I  ${item.address}"
        if (isInputType) {
            // && binds tighter than ||, so this reads (no selection and first row) or (this is the
            // selected row). For example, with selectedPosition -1 only row 0 shows the check;
            // after a tap on row 3 only row 3 does.
            if (selectedPosition == -1 && position == 0 || selectedPosition == position) {
                ivChoose.visible()
            } else {
                ivChoose.gone()
            }
        } else {
            // 非输入模式下，第一个地点默认作为已选择的位置
            if (selectedPosition == -1 && position == 0 || selectedPosition == position) {
                ivChoose.visible()
                // Until a tap happens, every rebind of the selected row calls the callback again
                // with the same item.
                if (!clicked) {
                    onLocationSelected?.invoke(item)
                }
            } else {
                ivChoose.gone()
            }
        }
        itemView.setOnClickListener {
            lastPosition = selectedPosition
            selectedPosition = position
            onLocationSelected?.invoke(item)
            clicked = true
            // A full refresh hides the check on the old row and shows it on the new one.
            notifyDataSetChanged()
        }
    }
}
