/*
 * Builds its two child views in code and stacks them vertically. setData stores the store info,
 * which the name's click handler reads later, so taps before the first setData do nothing. The
 * goods row gets the items with null entries dropped, plus the store's jump URL.
 */
package com.tmall.campus.home.store.associated

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tmall.campus.home.store.margin12
import com.tmall.campus.home.store.openUrl
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.setOnThrottleClickListener

/**
 * One associated store in the home list: its name (a tap opens the store) above a horizontal row
 * of its goods ([AssociateGoodsAdapter]).
 */
class AssociateStoreItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val tvStoreName = TextView(context)
    private val goodsAdapter = AssociateGoodsAdapter()
    private val rvGoods = RecyclerView(context).apply {
        layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        adapter = goodsAdapter
        // Nested scrolling is turned off for this inner horizontal list, so it does not start
        // nested scrolls with its parents.
        isNestedScrollingEnabled = false
    }
    private var data: AssociatedStoreList.AssociatedStoreInfo? = null

    init {
        orientation = VERTICAL
        addView(tvStoreName, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(rvGoods, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            topMargin = margin12.toInt()
        })
        tvStoreName.setOnThrottleClickListener {
            data?.storeJumpUrl?.let { url ->
                Logger.viewClick("Page_Home", BlockEnum.JOINT_STORE_MORE.block)
                openUrl(url)
            }
        }
    }

    fun setData(info: AssociatedStoreList.AssociatedStoreInfo) {
        data = info
        tvStoreName.text = info.storeName
        // A null item list becomes an empty one, so the adapter always receives a non-null list.
        goodsAdapter.setData(info.itemList?.filterNotNull().orEmpty(), info.storeJumpUrl)
    }
}
