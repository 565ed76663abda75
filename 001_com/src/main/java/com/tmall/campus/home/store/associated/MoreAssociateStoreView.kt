/*
 * Shows a "more stores" row with a trailing arrow icon. A throttled click logs a view-click event
 * and opens the URL most recently passed to setData. Until setData is called, clicks do nothing.
 */
package com.tmall.campus.home.store.associated

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.tmall.campus.home.R
import com.tmall.campus.home.store.margin4
import com.tmall.campus.home.store.openUrl
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.Resource

class MoreAssociateStoreView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : RelativeLayout(context, attrs, defStyle) {

    private val rootView: View
    private val tvMoreStore: TextView

    /**
     * The click handler reads this at click time, so a later setData call changes the target
     * without rebinding the listener.
     */
    private var jumpUrl: String? = null

    init {
        rootView =
            LayoutInflater.from(context).inflate(R.layout.item_more_associate_store, this, true)
        tvMoreStore = rootView.findViewById(R.id.tv_more_store)
        tvMoreStore.setOnThrottleClickListener {
            // A null URL skips both the log and the navigation.
            jumpUrl?.let { url ->
                Logger.viewClick("Page_Home", BlockEnum.JOINT_STORE_MORE.block)
                rootView.openUrl(url)
            }
        }
        val drawable = Resource.getDrawable(R.drawable.ic_associate_more_arrow)
        // The arrow goes in the end slot, and its size comes from the drawable's intrinsic bounds.
        tvMoreStore.setCompoundDrawablesWithIntrinsicBounds(
            null, null, drawable, null
        )
        tvMoreStore.compoundDrawablePadding = margin4.toInt()
    }

    /**
     * Only stores the URL; nothing on screen changes.
     */
    fun setData(jumpUrl: String) {
        this.jumpUrl = jumpUrl
    }
}
