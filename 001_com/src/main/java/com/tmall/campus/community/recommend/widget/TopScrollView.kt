/*
 * Shows a horizontal strip of recommendation cards. As the user scrolls toward a card, it widens
 * from itemWidth toward cardWidth, and the first child's start margin goes negative. computeSizes
 * derives the widths from the screen width. onLayout turns these widths into the bounds
 * maxScrollX, expandStart and expandRange, and expandIndex maps scrollX to the card being widened.
 * Every scroll goes through onScrollChanged, which resizes the children, shifts the row, reports
 * exposure and loads the next batch through fillOtherPartRecommendView. When a touch is released
 * or a fling starts, the strip snaps to a card boundary with a Scroller that computeScroll
 * advances. Follow status changes are pushed back into matching cards.
 */
package com.tmall.campus.community.recommend.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.Scroller

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer

import com.tmall.campus.ui.base.BaseActivity
import com.tmall.campus.ui.bean.PostUserInfo
import com.tmall.campus.ui.bean.RecommendUserInfo
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.enums.FollowChannal
import com.tmall.campus.ui.widget.community.AttentionEvent

import app.common.base.community.follow.observer.FollowStatusObserver
import app.common.base.community.stat.UserTrackParams
import app.common.base.event.bus.LiveBus
import app.common.base.track.Tracker
import app.common.base.ui.UiDimens
import app.common.base.ui.recommend.holder.RecommendViewHolder
import app.common.base.ui.social.follow.FollowPresenter
import app.common.base.util.ScreenUtil

import kotlin.math.ceil
import kotlin.math.min

class TopScrollView : HorizontalScrollView, ViewTreeObserver.OnScrollChangedListener, FollowStatusObserver {
    companion object {
        /**
         * Lets code outside the class, such as the follow listener, reach the private presenter.
         * It is null when the view was built with a context that is not a BaseActivity.
         */
        fun getPresenter(view: TopScrollView): FollowPresenter? = view.followPresenter
    }

    private var maxScrollX: Int = 0
    private var cardWidth: Int = 0 // 大卡片宽度
    /**
     * Index whose exposure was last handled. A new exposure is sent only when expandIndex differs
     * from it.
     */
    private var lastExpandIndex: Int = 0
    /**
     * The expandIndex, plus one when cardFirstExpanded, at which the next batch loads.
     * fillOtherPartRecommendView moves it to two below the new loadedCount.
     */
    private var loadTriggerIndex: Int = 2
    private var recommendInfo: RecommendUserInfo? = null
    /**
     * Keys are loadTriggerIndex values. A true entry stops onScrollChanged from loading at that
     * trigger again.
     */
    private val triggeredLoads: MutableMap<Int, Boolean> = mutableMapOf() //要加载的小卡片中是否被触发过加载
    /**
     * Holders are kept by list position, so a later fill rebinds an existing view instead of
     * adding another one.
     */
    private val recommendViews: MutableList<RecommendViewHolder> = mutableListOf()
    private var followPresenter: FollowPresenter? = null
    /**
     * Receives scrollX and expandStart on every handled scroll, but only when cardFirstExpanded.
     */
    var onScrollListener: ((scrollX: Int, expandStart: Int) -> Unit)? = null
    private var lastTouchX: Float = 0f
    private var itemCount: Int = 0 // 第一个认识好友卡片 + info数，上下两部分
    /**
     * When set, forces onLayout to recompute the scroll bounds on its next pass; onLayout clears
     * it.
     */
    private var layoutDirty = false
    private var loadedCount: Int = 0// 已展示的卡片数
    private var itemWidth: Int = 0  // 普通小卡片宽度
    private var widthDelta: Int = 0 // 第一个卡片和其他小卡片的宽度差值（也是大卡片扩展动画的最大width）
    private var expandedWidth: Int = 0 // 滑到第二页时, 第一张卡 width
    private var availableWidth: Int = 0 // 可用宽度（减去边距）
    private var expandStart: Int = 0
    private var expandRange: Int = 0 // 大卡片扩展动画的 X 变化范围 = maxScrollX - expandStart
    private lateinit var linearLayout: LinearLayout
    private var touchEnabled = true
    /**
     * Drives the 350 ms snaps started in scrollToNeighbor and applied frame by frame in
     * computeScroll.
     */
    private lateinit var scroller: Scroller
    private var cardFirstExpanded = true // 是否是认识好友区域或朋友们在查看作品区域（是则第一个卡片大，其他卡片小）
    private var velocityTracker = VelocityTracker.obtain()
    private var trackerReleased = false

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)
    constructor(
        context: Context,
        attributeSet: AttributeSet?,
        defStyle: Int
    ) : super(context, attributeSet, defStyle) {
        // Every constructor ends here, so sizes, the scroller and the presenter exist before any
        // layout or touch.
        init(context)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (trackerReleased) {
            velocityTracker = VelocityTracker.obtain()
            trackerReleased = false
        }
        viewTreeObserver.addOnScrollChangedListener(this)
    }

    override fun onDetachedFromWindow() {
        viewTreeObserver.removeOnScrollChangedListener(this)
        velocityTracker.recycle()
        trackerReleased = true
        super.onDetachedFromWindow()
    }

    override fun computeScroll() {
        // While the Scroller is still running, this moves to its next offset and posts another
        // redraw. The redraw calls back here until computeScrollOffset returns false.
        if (scroller.computeScrollOffset()) {
            //当前偏移值
            val currX = scroller.currX
            scrollTo(currX, scroller.currY)
            postInvalidate()
        }
    }

    /**
     * Replaces the free-running fling. A forward fling already beyond maxScrollX is pinned there,
     * and every other fling snaps to a neighbouring card.
     */
    override fun fling(velocityX: Int) {
        if (velocityX > 0 && scrollX > maxScrollX) {
            scrollTo(maxScrollX, 0)
            return
        }
        scrollToNeighbor(velocityX.toFloat())
    }

    public override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Bounds are computed on the first layout where expandStart is still 0, and again whenever
        // layoutDirty is set. Example: a 1000 px screen (expandedWidth 565, itemWidth 313),
        // itemCount 5, and assumed pagePadding 30 and expandOffset 21. The first branch gives
        // maxScrollX = 565 + 4·313 + 30 − 1000 = 847, expandStart = 847 − 626 − 21 = 200 and
        // expandRange = 847 − 200 − 626 = 21. In this branch expandRange always equals
        // expandOffset().
        if (expandStart == 0 || layoutDirty) {
            if (cardFirstExpanded) {
                maxScrollX =
                    expandedWidth + (itemCount - 1) * itemWidth + UiDimens.pagePadding() - ScreenUtil.getScreenWidth()
                expandStart = maxScrollX - (itemCount - 3) * itemWidth - UiDimens.expandOffset()
            } else {
                maxScrollX = cardWidth + (itemCount - 1) * itemWidth + UiDimens.pagePadding() - ScreenUtil.getScreenWidth()
                // Here card 1 widens from the first pixel of scroll, so its range ends one
                // itemWidth in.
                expandStart = itemWidth
            }
            expandRange =
                maxScrollX - expandStart - (itemCount - 3) * itemWidth
            layoutDirty = false
        }
    }

    private val expandIndex: Int
        get() {
            // Maps scrollX to the child being widened: 1 up to expandStart, then one middle index
            // per itemWidth of scroll, then itemCount − 1 for the rest. With expandStart 200,
            // itemWidth 313 and itemCount 5, scrollX 150 gives 1, 201 gives 2, 514 and 826 give 3,
            // and 830 gives 4. Returns −1 for two cards or fewer.
            if (itemCount <= 2) return -1
            val expandingIndex =
                if (scrollX in 0..expandStart) {
                    1 // 在认识好友卡片
                } else if (scrollX in expandStart + 1..expandStart + (itemCount - 3) * itemWidth) {
                    // 以第一张小卡片计算第几张大卡片
                    (scrollX - expandStart - 1) / itemWidth + 2
                } else {
                    itemCount - 1 // 在关注页最后一个卡片
                }
            return expandingIndex
        }

    fun observeFollowEvents(context: Context) {
        // Only a BaseActivity serves as lifecycle owner, so the subscription ends with that
        // activity. Any other context gets no bus updates.
        if (context !is BaseActivity) return
        LiveBus.with(AttentionEvent::class.java).observe(context, observer = Observer {
            updateFollowStatus(it.havanaId, it.followStatus)
        })
    }

    /**
     * 初始化一些参数
     */
    fun init(context: Context) {
        linearLayout = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
        }
        addView(linearLayout)
        // Sizes come first because onLayout and all the scroll maths read them.
        computeSizes()
        initScroller()
        observeFollowEvents(context)
        // Without this presenter, follow taps on cards do nothing.
        if (context is BaseActivity) {
            // 关注presenter
            followPresenter = FollowPresenter(context as FragmentActivity, this)
        }
    }

    fun initScroller() {
        scroller = Scroller(context)
    }

    fun computeSizes() {
        val screenWidth: Int = ScreenUtil.getScreenWidth()
        // Widths are fixed fractions of the screen width, truncated to Int. A 1000 px screen gives
        // cardWidth 734, expandedWidth 565, itemWidth 313 and widthDelta 421.
        cardWidth = (screenWidth * 0.73466665f).toInt()
        expandedWidth = (screenWidth * 0.5653333f).toInt()
        itemWidth = (screenWidth * 0.31333333333f).toInt()
        availableWidth =
            screenWidth - UiDimens.pagePadding()
        widthDelta = cardWidth - itemWidth
    }

    fun onFlingRelease(xVelocity: Float) {
        val viewConfiguration: ViewConfiguration = ViewConfiguration.get(context)
        val minimumVelocity: Int =
            viewConfiguration.scaledMinimumFlingVelocity
        val vx: Float = xVelocity
        // Acts only on slow releases, below the system minimum. Faster ones reach fling() through
        // super.onTouchEvent, so both paths end in scrollToNeighbor.
        if (Math.abs(vx) < minimumVelocity) {
            scrollToNeighbor(vx)
        }
    }

    /**
     * 滑到邻近的card
     */
    fun scrollToNeighbor(vx: Float) {
        // A positive velocity snaps forward to the end of the current card's range. A zero or
        // negative velocity snaps back to the previous card's end, or to 0 from card 1. With
        // expandStart 200, itemWidth 313 and scrollX 400 (card 2), a forward snap moves by 513 −
        // 400 = 113 and a backward one by 200 − 400 = −200.
        val expandIndex = expandIndex
        if (vx > 0) {
            //向左滑动
            val dx: Int = getScrollOffsetForIndex(expandIndex) - scrollX
            scroller.startScroll(scrollX, scrollY, dx, 0, 350)
            invalidate()
        } else {
            val dx = if (expandIndex > 1)
                getScrollOffsetForIndex(expandIndex - 1) - scrollX
            else
                0 - scrollX
            scroller.startScroll(scrollX, scrollY, dx, 0, 350)
            invalidate()
        }
    }

    fun getScrollOffsetForIndex(targetIndex: Int): Int {
        // Returns the offset at which card targetIndex is fully widened: expandStart for card 1
        // and maxScrollX for the last card. Any other card adds one itemWidth per card past the
        // first, e.g. 200 + 313 = 513 for card 2.
        return when (targetIndex) {
            1 -> expandStart
            itemCount - 1 -> maxScrollX
            else -> expandStart + (targetIndex - 1) * itemWidth
        }
    }

    override fun onScrollChanged() {
        // Ignores scrolls before the sizes and bounds exist, scrolls past maxScrollX, and short
        // lists where expandIndex is −1.
        if (itemWidth == 0 || expandStart == 0) return
        if (scrollX > maxScrollX) return
        val expandIndex = expandIndex
        if (expandIndex <= 0) return
        if (cardFirstExpanded) {
            // 通知外面
            this.onScrollListener?.invoke(scrollX, expandStart)
        }
        // The awaited index is one higher when cardFirstExpanded. The flag keyed by
        // loadTriggerIndex keeps repeated scrolls at that card from loading twice.
        if (expandIndex == (if (cardFirstExpanded) loadTriggerIndex + 1 else loadTriggerIndex)) {
            if (triggeredLoads[loadTriggerIndex] != true) {
                // 触发加载
                fillOtherPartRecommendView()
            }
        }
        if (expandIndex != lastExpandIndex) {
            // 具体卡片埋点
            try {
                // The aTag and the list item use the zero-based position expandIndex − 1.
                // lastExpandIndex is set whether or not the size check lets a report through, but
                // not when the call throws.
                val recommendInfoList = recommendInfo?.list?.size ?: 0
                if (expandIndex < recommendInfoList) {
                    Tracker.exposure(
                        target = this,
                        blockCode = BlockEnum.RECOMMEND_CARD.block,
                        aTag = "tmindex${expandIndex - 1}",
                        bean = recommendInfo?.list?.get(expandIndex - 1)?.let { UserTrackParams.build(it) }
                    )
                }
                lastExpandIndex = expandIndex
            } catch (_: Exception) {
            }
        }
        if (scrollX == 0) {
            // 移动到头了, 复原卡片大小为普通
            resetChildWidths()
        }
        // 末尾恢复显示
        if (expandIndex == itemCount - 2
            && scrollX == getScrollOffsetForIndex(itemCount - 2)
        ) {
            // Resting exactly on the second-to-last card's offset puts the last child back to
            // itemWidth.
            val lastChild = linearLayout.getChildAt(itemCount - 1)
            val param = lastChild?.layoutParams as? LinearLayout.LayoutParams
            param?.width = itemWidth
            lastChild?.layoutParams = param
        }
        // Widths are rebuilt on every scroll. Children before the expanding card stay at
        // cardWidth, the expanding card gets an interpolated width, and child 0's margin moves the
        // row left.
        for (i in 0 until linearLayout.childCount) {
            val child: View = linearLayout.getChildAt(i)
            if (i in 1 until expandIndex) {
                // 展开卡片之前的卡片使用大卡片宽度
                (child.layoutParams as LinearLayout.LayoutParams).apply { width = cardWidth }
                    .let { child.layoutParams = it }
            }
            if (i == expandIndex) {
                // 展开大卡片动画变化
                (child.layoutParams as LinearLayout.LayoutParams).apply { width = getItemWidth(i) }
                    .let { child.layoutParams = it }
            }
            if (i == 0) {
                // 以第一个元素应用边距
                (child.layoutParams as LinearLayout.LayoutParams).apply {
                    marginStart = getItemMarginStart(expandIndex)
                }.let { child.layoutParams = it }
            }
        }
    }

    fun fillOtherPartRecommendView() {
        // remainPart counts the items after the first that are not yet shown. Loading stops when
        // it is negative or when loadTriggerIndex is past the last list index.
        val remainPart =
            (recommendInfo?.list?.size ?: 0) - 1 - loadedCount // 全部 - (第一个) - 已显示

        if (remainPart < 0 || loadTriggerIndex > (recommendInfo?.list?.size ?: 0) - 1) return
        // 按屏推迟
        val end: Int = (min(
            loadedCount + 4,
            recommendInfo?.list?.size ?: 0
        ))
        // Binds at most four items per call, from loadedCount up to but excluding end. For
        // example, a list of 10 with loadedCount 4 binds items 4 to 7, then sets loadedCount to 8
        // and loadTriggerIndex to 6.
        val recommendInfos = recommendInfo?.list?.subList(loadedCount, end)
        recommendInfos?.apply {
            this.forEachIndexed { index, recommendInfo ->
                recommendInfo?.run {
                    // 没有可复用的view则直接添加
                    if (recommendViews.size <= loadedCount + index) {
                        // A view is created and added to the row only when no holder exists for
                        // this position.
                        UserRecommendView(context).apply {
                            bind(recommendInfo, itemWidth, cardWidth)
                            // Follow taps go to the presenter with the recommendation channel.
                            setOnFollowListener { id: String, followStatus: String ->
                                this@TopScrollView.followPresenter?.also {
                                    it.follow(
                                        id,
                                        followStatus,
                                        FollowChannal.POST_RECOMMEND_FOLLOW
                                    )
                                }
                            }
                        }.also {
                            recommendViews.add(RecommendViewHolder(it))
                            linearLayout.addView(it)
                        }
                    } else {
                        recommendViews[loadedCount + index].apply {
                            bind(recommendInfo, itemWidth, cardWidth)
                        }
                    }
                    // The first item of each batch gets itemWidth when cardFirstExpanded and
                    // cardWidth otherwise. The rest start at itemWidth and are widened later by
                    // onScrollChanged.
                    val width =
                        if (index == 0) if (cardFirstExpanded) itemWidth else cardWidth else itemWidth
                    LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT)
                        .apply {
                            // 最后一个卡片右侧边距要停靠
                            if (loadedCount + index == this@TopScrollView.recommendInfo!!.list!!.size - 1) {
                                rightMargin = UiDimens.pagePadding()
                            }
                        }.let { recommendViews[loadedCount + index].itemView().layoutParams = it }
                }
            }
        }
        // The trigger is marked as used, and the next trigger moves to two cards before the new
        // loadedCount.
        triggeredLoads[loadTriggerIndex] = true
        loadedCount = end
        loadTriggerIndex = loadedCount - 2
    }

    /**
     * Returns child 0's start margin, which falls as the expanding card widens. For card 1 with
     * cardFirstExpanded, it goes from 0 to −(expandedWidth − expandStart) over 0..expandStart,
     * rounded up before negation. With expandedWidth 565, expandStart 200 and scrollX 100, the
     * margin is −ceil(182.5) = −183.
     */
    fun getItemMarginStart(expandIndex: Int): Int {
        var res = 0
        if (itemCount == 0)
            return 0
        if (cardFirstExpanded) {
            when (expandIndex) {
                1 ->
                    // 说明滑动到了第一个大卡片
                    res =
                        -ceil((scrollX * (expandedWidth - expandStart) / expandStart.toFloat()).toDouble()).toInt()

                // Starts from the margin reached after all the middle cards. Over the final
                // expandRange of scroll it falls by another widthDelta plus pagePadding.
                itemCount - 1 -> {
                    // 算偏移量
                    // 算总偏移
                    val delta = -(expandedWidth - expandStart) - (itemCount - 3) * widthDelta
                    // 算总range
                    val currRange = (widthDelta + UiDimens.pagePadding()).toFloat() / expandRange
                    // start作为(0, 0)
                    res = (delta - currRange * (scrollX - expandStart - (itemCount - 3) * itemWidth)).toInt()
                }

                else -> {
                    // Card k starts at −(expandedWidth − expandStart) − (k − 2)·widthDelta. It
                    // then loses one widthDelta per itemWidth scrolled, the rate at which
                    // getItemWidth widens that card. For card 2 at scrollX 356, the margin is −365
                    // − 421·156/313, which truncates to −574.
                    res =
                        ((-(expandedWidth - expandStart) - (expandIndex - 2) * widthDelta) - widthDelta * (scrollX - expandStart - (expandIndex - 2) * itemWidth) / itemWidth.toFloat()).toInt()
                }
            }
        } else {
            // The same steps as above, with widthDelta in place of expandedWidth − expandStart.
            // The last card's slope leaves out pagePadding.
            when (expandIndex) {
                1 ->
                    // 说明滑动到了第一个大卡片
                    res =
                        -ceil((scrollX * widthDelta / expandStart.toFloat()).toDouble()).toInt()

                itemCount - 1 -> {
                    // 算偏移量
                    // 算总偏移
                    val delta = -widthDelta - (itemCount - 3) * widthDelta

                    // 算总range
                    val currRange = widthDelta / expandRange.toFloat()
                    // start作为(0, 0)
                    res = (delta - currRange * (scrollX - expandStart - (itemCount - 3) * itemWidth)).toInt()
                }

                else -> {
                    res =
                        ((-widthDelta - (expandIndex - 2) * widthDelta) - widthDelta * (scrollX - expandStart - (expandIndex - 2) * itemWidth) / itemWidth.toFloat()).toInt()
                }
            }
        }
        return res
    }

    /**
     * Grows the card linearly from itemWidth toward cardWidth: card 1 over 0..expandStart, each
     * middle card over one itemWidth, and the last card over expandRange. With widthDelta 421 and
     * expandStart 200, card 1 at scrollX 100 is 313 + 210.5 → 523, and card 2 at scrollX 356 is
     * 313 + 209.8 → 522.
     */
    fun getItemWidth(expandIndex: Int): Int {
        return when (expandIndex) {
            1 -> // 第一个
                // 说明滑动到了第一个大卡片
                (itemWidth + widthDelta / expandStart.toFloat() * scrollX).toInt()

            itemCount - 1 ->
                (itemWidth + widthDelta / expandRange.toFloat() * (scrollX - expandStart - (expandIndex - 2) * itemWidth)).toInt()

            else ->                 // 中间
                (itemWidth + widthDelta / itemWidth.toFloat() * (scrollX - expandStart - (expandIndex - 2) * itemWidth)).toInt()
        }
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        if (touchEnabled) {
            when (ev?.action) {
                MotionEvent.ACTION_DOWN -> {
                    lastTouchX = ev.x
                    velocityTracker?.addMovement(ev)
                }

                MotionEvent.ACTION_MOVE -> {
                    velocityTracker?.addMovement(ev)
                    val deltaX = (lastTouchX - ev.x)
                    // 防止惯性溢出
                    if (scrollX + deltaX > maxScrollX) {
                        scrollTo(maxScrollX, 0)
                    }
                    lastTouchX = ev.x
                }

                MotionEvent.ACTION_UP -> {
                    velocityTracker.addMovement(ev)
                    // Velocity is measured in pixels per second, the unit of the minimum fling
                    // velocity.
                    velocityTracker.computeCurrentVelocity(1000)
                    onFlingRelease(-velocityTracker.xVelocity)
                }

                MotionEvent.ACTION_CANCEL -> touchEnabled = true
            }
        }
        // Always defers to HorizontalScrollView for the actual dragging and flinging.
        return super.onTouchEvent(ev)
    }

    fun resetChildWidths() {
        // Restores the resting state at scrollX 0. Child 0 loses its margin and returns to
        // cardWidth only without cardFirstExpanded; all other children go back to itemWidth.
        if (linearLayout.childCount == 0) return
        val firstChild: View = linearLayout.getChildAt(0)
        (firstChild.layoutParams as LinearLayout.LayoutParams).apply {
            if (!cardFirstExpanded) {
                width = cardWidth
            }
            marginStart = 0
        }.let { layoutParams ->
            firstChild.layoutParams = layoutParams
        }
        for (i in 1 until linearLayout.childCount) {
            val child: View = linearLayout.getChildAt(i)
            (child.layoutParams as LinearLayout.LayoutParams).apply {
                width = itemWidth
            }.let { layoutParams ->
                child.layoutParams = layoutParams
            }
        }
    }

    override fun updateFollowStatus(havanaId: String, followStatus: String) {
        // Reached from the presenter and from the event bus. Every card whose data id matches is
        // updated, so duplicates all change.
        for (i in 0 until linearLayout.childCount) {
            val child: View = linearLayout.getChildAt(i)
            if (child is UserRecommendView) {
                val recommendViewData: UserRecommendView = child as UserRecommendView
                val data: PostUserInfo? = recommendViewData.getData()
                if (data != null && data.id == havanaId) {
                    recommendViewData.updateFollowStatus(followStatus)
                }
            }
        }
    }

}
