/*
 * Binds each PayMethodInfo to a PayMethodItemView and forwards item taps and empty-guide clicks to
 * listeners set from outside.
 */
package com.tmall.campus.members.paymethod

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.tmall.campus.ui.base.BaseRecyclerAdapter

class PayMethodAdapter : BaseRecyclerAdapter<PayMethodInfo>() {

    private var payMethodChangeListener: OnPayMethodChangeListener? = null
    var emptyGuideClickListener: ((PayMethodInfo) -> Unit)? = null

    override fun getItemView(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): View {
        return PayMethodItemView( parent.context)
    }

    override fun bindData(itemView: View, item: PayMethodInfo, viewType: Int, position: Int) {
        val itemView = itemView as PayMethodItemView
        itemView.refresh(item)
        // The lambda reads the field when a tap happens, so a listener set after binding still
        // applies; the guide listener below is copied at bind time instead.
        itemView.setOnItemClickListener{
            payMethodChangeListener?.onPayMethodChange(it)
        }
        itemView.emptyGuideClickListener = emptyGuideClickListener
    }

    fun setOnCheckChangeListener(listener: OnPayMethodChangeListener?) {
        payMethodChangeListener = listener
    }
}
