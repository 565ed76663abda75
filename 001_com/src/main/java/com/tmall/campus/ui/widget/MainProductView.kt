package com.tmall.campus.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.ui.bean.BannerResourceCode.BannerInfo

/**
 * The home page's product row: the products of the brand banner in a horizontal list
 * ([MainProductAdapter]); it follows the background banner's page through [PositionEvent].
 */
class MainProductView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /** Sent when the background banner shows another page. */
    data class PositionEvent(val position: Int)

    private val adapter = MainProductAdapter()
    private val recyclerView = RecyclerView(context).apply {
        layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        adapter = this@MainProductView.adapter
        overScrollMode = OVER_SCROLL_NEVER
    }

    init {
        addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setProductList(list: List<BannerInfo>?) {
        adapter.setData(list.orEmpty())
    }

    /** Moves the highlighted product along with the background banner while [owner] lives. */
    fun setScrollToPositionObserver(owner: LifecycleOwner) {
        LiveEventBus.on(PositionEvent::class.java).observe(owner) { event ->
            val position = event.position
            if (position < 0 || position >= adapter.itemCount) return@observe
            recyclerView.smoothScrollToPosition(position)
            (recyclerView.findViewHolderForAdapterPosition(position) as? MainProductAdapter.ViewHolder)?.let {
                adapter.setPositionItemView(position, it)
            }
        }
    }

    fun setOnJumpClickListener(listener: ((String) -> Unit)?) {
        adapter.onItemClickListener = listener
    }

    fun setOnProductImgClickListener(listener: ((String, String, Int) -> Unit)?) {
        adapter.onProductImgClickListener = listener
    }

    fun setProductPositionChange(listener: ((Int) -> Unit)?) {
        adapter.onProductPositionChange = listener
    }

    /** A tap on a product's background image opens the product's page, like its jump link. */
    fun setOnItemClickListener() {
        adapter.onBgImageClickListener = { url -> adapter.onItemClickListener?.invoke(url) }
    }
}
