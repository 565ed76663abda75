/*
 * Shows member benefit cards in a horizontal RecyclerView, with card widths derived from the
 * view's own width. Each new width recomputes a narrow card width and a double-wide card width. It
 * then reinstalls the width listener and a listener that settles the list onto the snap line.
 * setMemberBenefitData builds an ordered item list and passes it to the adapter with those widths,
 * so data that arrives before the first size change waits on one post retry.
 */
package com.tmall.campus.profile.ui.benefit

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tmall.campus.profile.bean.ProfileFrameworkV2Info
import com.tmall.campus.ui.R
import com.tmall.campus.ui.util.Resource

class BenefitCardScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val recyclerView: RecyclerView
    /**
     * One instance is kept, so the callback and content set on it carry over to later calls.
     */
    private var adapter: BenefitAdapter = BenefitAdapter(context)
    private val itemMargin = Resource.getDimens(R.dimen.dp_4).toInt()
    /**
     * Cards snap half a margin inside the padding, which is the same inset given to the width
     * listener.
     */
    private val snapHelper = LeftPagerSnapHelper(itemMargin / 2)

    private var viewWidth = 0
    private var narrowWidth = 0
    private var wideWidth = 0
    private var transitionDistance = 0

    /**
     * Forwarded to the adapter on each assignment.
     */
    var onAuthCheck: (() -> Boolean)? = null
        set(value) {
            field = value
            adapter.onAuthCheck = value
        }

    init {
        LayoutInflater.from(context).inflate(com.tmall.campus.profile.R.layout.view_looping_benefits, this, true)
        recyclerView = findViewById(com.tmall.campus.profile.R.id.recycler_view)
        setupRecyclerView()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A zero width yields no usable widths, and an unchanged width would only rebuild
        // identical listeners.
        if (w <= 0 || w == viewWidth) {
            return
        }
        viewWidth = w
        calculateWidths()
        updateScrollListener()
    }

    /**
     * Example: viewWidth 360 and itemMargin 8 give contentWidth 336, narrowWidth 84, wideWidth 168
     * and transitionDistance 92.
     */
    fun calculateWidths() {
        // Four narrow slots separated by three margins; the wide card spans two slots
        val contentWidth = viewWidth - itemMargin * 3
        narrowWidth = contentWidth / 4
        wideWidth = narrowWidth * 2
        transitionDistance = narrowWidth + itemMargin
    }

    fun updateScrollListener() {
        if (narrowWidth <= 0 || wideWidth <= 0) {
            return
        }
        // Removes every scroll listener on the list, so repeated size changes do not stack copies
        // of the two added below.
        recyclerView.clearOnScrollListeners()
        recyclerView.addOnScrollListener(
            BenefitCardScrollListener(
                narrowWidth = narrowWidth,
                wideWidth = wideWidth,
                transitionDistance = transitionDistance,
                horizontalPadding = itemMargin / 2
            )
        )
        // When scrolling stops, smooth scrolls the nearest child onto the snap line unless it is
        // already there.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    return
                }
                val layoutManager = recyclerView.layoutManager ?: return
                val snapView = snapHelper.findSnapView(layoutManager) ?: return
                val distance = snapHelper.calculateDistanceToFinalSnap(layoutManager, snapView)
                val dx = distance[0]
                val dy = distance[1]
                if (dx == 0 && dy == 0) {
                    return
                }
                recyclerView.smoothScrollBy(dx, dy)
            }
        })
    }

    fun setupRecyclerView() {
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.layoutManager = layoutManager
        recyclerView.clipToPadding = false
        snapHelper.attachToRecyclerView(recyclerView)
    }

    fun setMemberBenefitData(memberBenefit: ProfileFrameworkV2Info.MemberBenefitV2) {
        val benefitItems: List<Any> = convert(memberBenefit)
        // Empty content leaves the adapter's current content untouched.
        if (benefitItems.isEmpty()) {
            return
        }
        if (narrowWidth > 0 && wideWidth > 0) {
            setAdapterWithItems(benefitItems)
        } else {
            // Widths are not measured yet; retry once after layout
            post {
                // If the widths are still unmeasured here, the data is dropped and no further
                // retry follows.
                if (narrowWidth > 0 && wideWidth > 0) {
                    setAdapterWithItems(benefitItems)
                }
            }
        }
    }


    private fun setAdapterWithItems(benefitItems: List<Any>) {
        adapter.setContent(benefitItems, narrowWidth, wideWidth)
        recyclerView.adapter = adapter
        val manager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        // Start in the middle of the looping range, aligned to the first item
        val virtualPosition = Int.MAX_VALUE / 2 - (Int.MAX_VALUE / 2 % benefitItems.size)
        manager.scrollToPosition(virtualPosition)
        recyclerView.post {
            recyclerView.dispatchSetSelected(false)
            // Nudge the list so scroll listeners apply the initial card widths
            recyclerView.scrollBy(1, 0)
            // The two scrolls cancel out, leaving the scroll offset unchanged.
            recyclerView.scrollBy(-1, 0)
        }
    }

    fun convert(memberBenefit: ProfileFrameworkV2Info.MemberBenefitV2): List<Any> {
        val benefitItems: MutableList<Any> = mutableListOf()
        // A missing module order yields no cards. moduleSorts sets the card order, unknown keys
        // and null items are skipped, and a repeated key adds its item again.
        val moduleSorts: List<String> = memberBenefit.moduleSorts ?: return benefitItems
        moduleSorts.forEach { moduleSort ->
            when (moduleSort) {
                "ecItem" -> memberBenefit.ecItem?.let(benefitItems::add)
                "exchangeItem" -> memberBenefit.exchangeItem?.let(benefitItems::add)
                "pointWithdraw" -> memberBenefit.pointWithdraw?.let(benefitItems::add)
                "postTopic" -> memberBenefit.postTopic?.let(benefitItems::add)
            }
        }
        return benefitItems
    }

}
