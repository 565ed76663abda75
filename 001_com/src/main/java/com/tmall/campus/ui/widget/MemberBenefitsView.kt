/*
 * Shows the member-benefits strip: a title, a "more" entry, a horizontal card list and a scroll
 * bar. Construction inflates the layout and creates the adapter, so setOnItemClickListener works
 * any time afterwards. setData then fills the list, records an exposure and decides whether the
 * scroll bar shows. A click anywhere on the strip uses the jumpUrl from the most recent setData,
 * so before any data arrives only the tracking event fires.
 */
package com.tmall.campus.ui.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tmall.campus.ui.R
import com.tmall.campus.ui.bean.MemberBenefitsResourceCode.MemberBenefitsList
import com.tmall.campus.ui.enum_.BlockEnum

import app.lib.common.track.Tracker
import com.tmall.campus.ui.gone
import app.lib.common.view.setOnClickListenerThrottle
import app.lib.common.view.visibility
import app.lib.common.view.util.ExposureParams
import com.tmall.campus.utils.ResourceUtils

class MemberBenefitsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    companion object

    // 列表之间的间隔
    private val spacing = ResourceUtils.getDimension(R.dimen.dp_12).toInt()

    private lateinit var tvTitle: TextView
    private lateinit var tvLookMore: TextView
    private lateinit var ivRight: ImageView
    private lateinit var rvBenefits: RecyclerView
    private lateinit var scrollBar: MemberBenefitsScrollBar

    private var adapter: MemberBenefitsAdapter? = null
    /**
     * Latest value from setData, read by the strip's click handler.
     */
    private var benefitsList: MemberBenefitsList? = null

    private var benefitsRootClickListener: ((String) -> Unit)? = null

    init {
        initView(context)
    }

    fun setData(data: MemberBenefitsList) {
        this.benefitsList = data
        // A null card list leaves the adapter's previous items in place.
        data.data?.also {
            adapter?.submitData(it)
        }
        Tracker.exposure(tvLookMore, BlockEnum.MEMBER_BENEFITS_MORE.block,
            "0", ExposureParams.benefitsListParams(data))
        // Three cards fill the screen, so the bar appears from four cards on: size 4 shows and
        // attaches it, while size 3 or a null list hides it.
        if ((data.data?.size ?: 0) > 3) {
            scrollBar.visibility()
            scrollBar.setUpWithRecycleView(rvBenefits)
        } else {
            scrollBar.gone()
        }
    }

    fun setOnBenefitsRootClickListener(listener: (String) -> Unit) {
        benefitsRootClickListener = listener
    }

    /**
     * Replaces any earlier listener on the adapter; the adapter created during init is never
     * replaced.
     */
    fun setOnItemClickListener(listener: (String) -> Unit) {
        adapter?.itemClickListener = listener
    }

    private fun initView(context: Context) {
        val view = LayoutInflater.from(context).inflate(R.layout.view_member_benefits,
            this, true)
        tvTitle = view.findViewById(R.id.tv_title)
        tvLookMore = view.findViewById(R.id.tv_look_more)
        ivRight = view.findViewById(R.id.iv_right)
        rvBenefits = view.findViewById(R.id.rv_member_benefits)
        scrollBar = view.findViewById(R.id.scroll_bar)
        // With attachToRoot true the inflate returns this view, so the listener covers the whole
        // strip. The bundle gets jumpUrl only when one exists; otherwise an empty map is tracked.
        view.setOnClickListenerThrottle {
            val bundle = hashMapOf<String, String>()
            benefitsList?.also {
                it.jumpUrl?.run {
                    // 会员权益跳转
                    benefitsRootClickListener?.invoke(this)
                    bundle["jumpUrl"] = this
                }
            }
            // 埋点"更多"
            Tracker.clickCommit("Page_Home", BlockEnum.MEMBER_BENEFITS_MORE.block, bundle)
        }
        initAdapter()
    }

    private fun initAdapter() {
        adapter = MemberBenefitsAdapter()
        rvBenefits.layoutManager = LinearLayoutManager(rvBenefits.context,
            LinearLayoutManager.HORIZONTAL, false)
        rvBenefits.adapter = adapter
        rvBenefits.addItemDecoration(object : RecyclerView.ItemDecoration(){
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                // Only the first card gets no left gap, e.g. positions 0, 1, 2 get offsets 0,
                // spacing, spacing.
                parent.getChildAdapterPosition(view).takeIf { it != 0}?.let {
                    outRect.left = spacing
                }
            }
        })
    }
}
