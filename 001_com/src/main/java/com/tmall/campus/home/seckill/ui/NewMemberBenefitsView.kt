/*
 * A horizontally scrolling strip of member benefits that trims its list depending on whether a
 * flash-sale block is showing. setData keeps the full list, hands at most two or four items to the
 * adapter, and then calls updateView to adjust the right icon's margin and the "look more" label.
 * The view subscribes to SeckillShowEvent only after addLifeCycleObserver is called with a
 * non-null owner. Each event then re-runs setData on the stored list, with the mode taken from the
 * event's visibility. Tapping the root reports the list's jumpUrl to onRootViewClickListener and
 * logs a click.
 */
package com.tmall.campus.home.seckill.ui

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.home.R
import com.tmall.campus.home.main.adapter.NewMemberBenefitsAdapter
import com.tmall.campus.home.main.bean.MemberBenefitsResourceCode.MemberBenefitsInfo
import com.tmall.campus.home.main.bean.MemberBenefitsResourceCode.MemberBenefitsList
import com.tmall.campus.home.seckill.bean.SeckillShowEvent
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.util.BeanUtils
import com.tmall.campus.ui.util.Resource

import kotlinx.coroutines.launch

class NewMemberBenefitsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    private lateinit var tvTitle: TextView
    private lateinit var rvBenefits: RecyclerView
    private lateinit var ivRight: ImageView
    /**
     * Stored only so registerSeckillChangeEvent can observe the bus; while it is null, no
     * subscription is made.
     */
    private var owner: LifecycleOwner? = null
    private var adapter: NewMemberBenefitsAdapter? = null
    private val margin8 = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_8).toInt()
    private val margin12 = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_12).toInt()
    private val margin6 = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_6).toInt()
    /**
     * Last full list passed to setData, kept so that seckill events and root clicks can reuse it;
     * null until the first setData call.
     */
    private var data: MemberBenefitsList? = null
    private lateinit var tvLookMore: TextView
    /**
     * Copied into the adapter on every setData call, so assigning it after setData takes effect
     * only at the next call.
     */
    var onItemClickListener: ((String) -> Unit)? = null
    var onRootViewClickListener: ((String) -> Unit)? = null

    init {
        initView(context)
    }

    /**
     * Each call registers another observer, so calling it twice makes every event reload the data
     * twice.
     */
    fun addLifeCycleObserver(owner: LifecycleOwner?) {
        this.owner = owner
        this.registerSeckillChangeEvent()
    }


    fun setData(data: MemberBenefitsList, isSecKill: Boolean) {
        this.data = data
        //如果实际展示不同的活动需要处理下展示的数量，比如
        // 只有会员权益的时候展示4个
        //有秒杀活动的时候展示2个
        handleSourceData(data, isSecKill)?.let {
            // Reached only when data.data is non-null; with a null list the adapter keeps its
            // previous items and the layout is left unchanged.
            adapter?.onItemClickListener = onItemClickListener
            adapter?.setData(it)
            adapter?.setExistSecKill(isSecKill)
            updateView(isSecKill)
        }

        // Bound on every call, even when data.data is null, with the whole bean converted to a map
        // as its properties.
        Logger.bindExposureTag(tvLookMore, BlockEnum.MEMBER_BENEFITS_MORE.block, ("0"), BeanUtils.beanListToMap(data))

    }

    /**
     * take(n) returns the whole list when it is shorter than n. For example, 3 items give all 3
     * with isSecKill false and the first 2 with isSecKill true; the result is null only when
     * data.data is null.
     */
    fun handleSourceData(
        data: MemberBenefitsList,
        isSecKill: Boolean
    ): List<MemberBenefitsInfo>? {
        return if (isSecKill) {
            data.data?.take(2)
        } else {
            data.data?.take(4)
        }
    }

    fun updateView(isSecKill: Boolean) {
        // The cast requires ivRight's parent to be a ConstraintLayout; reassigning layoutParams at
        // the end makes the margin change take effect.
        val param = (ivRight.layoutParams as LayoutParams)
        if (isSecKill) {
            param.marginEnd = margin8
            tvLookMore.gone()
        } else {
            param.marginEnd = margin12
            tvLookMore.visible()
        }
        ivRight.layoutParams = param
    }

    private fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.view_new_member_benefits, this, true).apply {
            tvTitle = findViewById(R.id.tv_title)
            tvLookMore = findViewById(R.id.tv_look_more)
            ivRight = findViewById(R.id.iv_right)
            rvBenefits = findViewById(R.id.rv_member_benefits)
            // Set on the inflated root, which is this view itself, so taps not consumed by
            // children land here; the click is logged even without a jumpUrl, with empty
            // properties.
            setOnThrottleClickListener {
                val properties = mutableMapOf<String, String>()
                data?.jumpUrl?.let { jumpUrl ->
                    onRootViewClickListener?.invoke(jumpUrl)
                    properties["jumpUrl"] = jumpUrl
                }
                Logger.viewClick("Page_Home", BlockEnum.MEMBER_BENEFITS_MORE.block, properties)
            }
        }
        initRecyclerView()
    }

    private fun initRecyclerView() {
        adapter = NewMemberBenefitsAdapter()
        rvBenefits.layoutManager = LinearLayoutManager(rvBenefits.context, RecyclerView.HORIZONTAL, false)
        rvBenefits.adapter = adapter
        rvBenefits.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // Every item gets margin6 on its right and only the first also gets it on its
                // left, so items sit margin6 apart rather than double that.
                val pos = parent.getChildAdapterPosition(view)
                outRect.right = margin6
                if (pos == 0) {
                    outRect.left = margin6
                }
            }
        })
    }

    fun registerSeckillChangeEvent() {
        owner?.let { lifecycle ->
            LiveEventBus.on(SeckillShowEvent::class.java).observe(lifecycle) {
                lifecycle.lifecycleScope.launch {
                    // GONE means the flash-sale block is hidden, so the four-item layout is used;
                    // any other visibility selects the two-item layout.
                    if (it.visibility == View.GONE) {
                        data?.let { item -> setData(item, false) }
                    } else {
                        data?.let { item -> setData(item, true) }
                    }
                }
            }
        }
    }
}
