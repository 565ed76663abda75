/*
 * Shows a list of pages in a ViewPager2 that can advance on its own, draws an optional indicator
 * over it and can clip its four corners to rounded ones. In infinite-loop mode the adapter's items
 * hold a bridge page at each end: item 0 stands for the last real page, real page n sits at item n
 * + 1, and the last item stands for the first real page. The page-change callback maps raw item
 * positions to real ones for the indicator and listeners. When scrolling settles on a bridge page,
 * the callback jumps back to the matching real page. A self-reposting LoopTask drives auto
 * advance, and attach/detach, lifecycle events and touches start and stop it.
 */
package com.tmall.campus.ui.widget.banner

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.CompositePageTransformer
import androidx.viewpager2.widget.ViewPager2
import com.tmall.campus.ui.R
import com.tmall.campus.ui.base.BaseRecyclerAdapter
import com.tmall.campus.ui.util.BannerUtil
import com.tmall.campus.ui.widget.banner.indicator.BaseIndicator
import com.tmall.campus.ui.widget.banner.indicator.CircleIndicator
import com.tmall.campus.ui.widget.banner.indicator.IndicatorType
import com.tmall.campus.ui.widget.banner.indicator.RectIndicator
import com.tmall.campus.utils.extensions.getCorrectDp
import java.lang.ref.WeakReference
import kotlin.math.abs

class Banner<T>(context: Context, attributeSet: AttributeSet?, defAttrStyle: Int) :
    FrameLayout(context, attributeSet, defAttrStyle), DefaultLifecycleObserver {

    /**
     * The adapter that supplies both the raw item count and the real page count. Both counts read
     * as 0 while no adapter has been set.
     */
    private var mAdapter: BaseRecyclerAdapter<T>? = null

    /**
     * Touch coordinates recorded on ACTION_DOWN, which onInterceptTouchEvent measures each move
     * against.
     */
    private var mStartY = 0F
    private var mStartX = 0F
    /**
     * The system's scaled touch slop in pixels, read once in init; a move shorter than this never
     * counts as a drag.
     */
    private var mTouchSlop = 0

    /**
     * mCornerPaint erases the corners of the layer in dispatchDraw; mImagePaint has no xfermode
     * and is only used to open that layer.
     */
    private lateinit var mCornerPaint: Paint
    private lateinit var mImagePaint: Paint

    private var bannerOnPageChangeCallback: BannerOnPageChangeCallback? = null
    private var onBackgroundChangeCallback: OnBackgroundChangeCallback<T>? = null
    private var onPullRefreshColorChangeCallback: OnPullRefreshColorCallback<T>? = null
    private var compositePageTransformer: CompositePageTransformer? = null

    /**
     * Created in init and added as the first child, so any indicator view added later is drawn on
     * top of it.
     */
    lateinit var mViewPager: ViewPager2

    // 是否已经开始滑动
    private var isDragging = false
    private var isScrolled: Boolean? = null
    /**
     * Raw adapter position of the last selected page, or null until the first selection. The idle
     * snap and onResume both read it.
     */
    var mTempPosition: Int? = null

    // 指示器自定义属性
    private var indicatorWidth = 5f
    private var indicatorHeight = 3f
    private var indicatorRadius = 4f
    private var indicatorSpan = 5f
    private var bottomMargin = 10f
    private var cornerRadius = 16f
    private var normalColor: Int = -0x447904
    private var selectedColor: Int = -0x9dff12
    private var selectedStrokeColor: Int = 0
    private var normalStrokeColor: Int = 0
    /**
     * Passed to ProxyLayoutManager when the scroll proxy is installed, so changing it only takes
     * effect through setScrollDuration.
     */
    private var pagerScrollDuration = 250

    // 是否需要指示器
    private var needIndicator: Boolean? = null
    /**
     * Read from the XML attribute by ordinal; RECTANGLE picks RectIndicator and every other value
     * picks CircleIndicator.
     */
    private var indicatorType = IndicatorType.CIRCLE
    private var mIndicator: BaseIndicator? = null
    private var pageResList: MutableList<T> = mutableListOf()
    /**
     * First item shown after setData: 1 in infinite mode, which is the first real page after the
     * leading bridge, otherwise 0.
     */
    private var mStartPosition = START_POSITION

    // 轮播的时间间隔
    private var loopGapTime = 3500L

    //是否无限滚动
    var isInfiniteLoop = true

    //是否自动轮播
    var isAutoLoop = true
        /**
         * On the JVM this setter would otherwise be named setAutoLoop(boolean) and clash with the
         * setAutoLoop function below.
         */
        @JvmName("assignAutoLoop") set

    /**
     * Created at the end of init, and start() and stop() post and remove this one instance.
     */
    private lateinit var loopTask: LoopTask

    // 是否需要圆角
    private var needRoundCorner = true

    companion object {
        const val TAG = "Banner"
        const val START_POSITION = 1
        const val ORIGIN_START_POSITION = 0
    }

    @JvmOverloads
    constructor(context: Context, attributeSet: AttributeSet? = null) : this(context, attributeSet, 0)

    /**
     * init runs first, so the pager, paints and loop task exist before the XML attributes are
     * applied.
     */
    init {
        init(context)
        initTypedArray(context, attributeSet)
    }

    private fun init(context: Context) {
        Log.d(TAG, "init: $this")
        mImagePaint = Paint()
        mImagePaint.xfermode = null

        mCornerPaint = Paint()
        mCornerPaint.color = Color.WHITE
        mCornerPaint.isAntiAlias = true
        mCornerPaint.style = Paint.Style.FILL
        // DST_OUT keeps the destination only where this paint is transparent, so its alpha matters
        // and its color does not; fully opaque paths cut holes in the layer.
        mCornerPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)

        // ViewConfiguration gives a density-scaled slop, so the drag threshold stays the same
        // physical distance on every screen.
        mTouchSlop = ViewConfiguration.get(context).scaledTouchSlop
        bannerOnPageChangeCallback = BannerOnPageChangeCallback()
        val vp = ViewPager2(context)
        vp.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        // Keeps two pages built on each side of the current one, so neighbouring and bridge pages
        // are ready before a swipe reaches them.
        vp.offscreenPageLimit = 2
        vp.registerOnPageChangeCallback(bannerOnPageChangeCallback!!)
        compositePageTransformer = CompositePageTransformer()
        // A composite is installed once, so addPageTransformer can add several transformers later
        // without replacing each other.
        vp.setPageTransformer(compositePageTransformer)
        mViewPager = vp
        this.addView(mViewPager)

        loopTask = LoopTask(this)
    }

    /**
     * Without an AttributeSet every field keeps its initializer; the start position is still
     * worked out from isInfiniteLoop, which defaults to true and so gives 1.
     */
    @SuppressLint("Recycle")
    private fun initTypedArray(context: Context, attributeSet: AttributeSet?) {
        attributeSet?.let {
            val array = context.obtainStyledAttributes(it, R.styleable.Banner)

            isInfiniteLoop = array.getBoolean(R.styleable.Banner_isInfiniteLoop, true)
            isAutoLoop = array.getBoolean(R.styleable.Banner_isAutoLoop, true)

            loopGapTime = array.getInt(R.styleable.Banner_loopGapTime, 3500).toLong()

            val indicatorT = array.getInt(R.styleable.Banner_indicatorType, 0)
            indicatorType = IndicatorType.values()[indicatorT]

            indicatorWidth = array.getDimension(R.styleable.Banner_indicator_width, getCorrectDp(5F))
            indicatorHeight = array.getDimension(R.styleable.Banner_indicator_height, getCorrectDp(3F))
            indicatorRadius = array.getDimension(R.styleable.Banner_indicator_radius, getCorrectDp(4F))
            // 两指示器的间隔
            indicatorSpan = array.getDimension(R.styleable.Banner_indicator_span, getCorrectDp(5F))
            // 底边距
            bottomMargin = array.getDimension(R.styleable.Banner_indicator_bottom_margin, getCorrectDp(10F))

            normalColor = array.getColor(R.styleable.Banner_indicator_normal_color, normalColor)
            selectedColor = array.getColor(R.styleable.Banner_indicator_selected_color, selectedColor)

            normalStrokeColor = array.getColor(R.styleable.Banner_indicator_normal_stroke_color, normalStrokeColor)
            selectedStrokeColor = array.getColor(R.styleable.Banner_indicator_selected_stroke_color, selectedStrokeColor)

            needIndicator = array.getBoolean(R.styleable.Banner_need_indicator, true)
            // This fallback of 16 is used directly as a dimension, unlike the indicator sizes,
            // which go through getCorrectDp.
            cornerRadius = array.getDimension(R.styleable.Banner_banner_cornerRadius, 16F)
            needRoundCorner = array.getBoolean(R.styleable.Banner_need_round_corner, true)

            array.recycle()
        }

        mStartPosition = if (isInfiniteLoop) START_POSITION else ORIGIN_START_POSITION
    }

    /**
     * init indicator
     *
     */
    private fun initIndicator(context: Context) {
        // Only an explicit false skips the indicator; a null value, as when there are no XML
        // attributes, still creates one. The old indicator view is removed before a new one is
        // built, so repeated setData calls do not stack views.
        if (needIndicator == false) {
            return
        }
        removeIndicator()

        mIndicator = when (indicatorType) {
            IndicatorType.RECTANGLE -> {
                RectIndicator(context)
            }
            else -> {
                CircleIndicator(context)
            }
        }

        initIndicatorAttr()
        addView(mIndicator?.getIndicatorView())
    }

    /**
     * 设置指示器的属性
     */
    private fun initIndicatorAttr() {
        // Copies the banner's sizes and colors into the indicator's config. bottomMargin is
        // truncated to Int here, so 10.7 becomes 10. The indicator is then told the real page
        // count and asked to lay itself out again.
        mIndicator?.getConfig()?.apply {
            indicatorWidth = this@Banner.indicatorWidth
            indicatorHeight = this@Banner.indicatorHeight
            indicatorRadius = this@Banner.indicatorRadius
            indicatorSpan = this@Banner.indicatorSpan
            bottomMargin = this@Banner.bottomMargin.toInt()
            cornerRadius = this@Banner.cornerRadius
            // Without an AttributeSet the colors keep their defaults, which initTypedArray also
            // falls back to.
            normalColor = this@Banner.normalColor.toLong()
            selectedColor = this@Banner.selectedColor.toLong()
            normalStrokeColor = this@Banner.normalStrokeColor.toLong()
            selectedStrokeColor = this@Banner.selectedStrokeColor.toLong()
        }

        mIndicator?.onPageChange(getRealCount())
        mIndicator?.requestLayout()
    }

    /**
     * 通过反射为ViewPager2换上代理 LayoutManager, 以改变滚动速度
     */
    fun initViewPagerScrollProxy() {
        // Works only on the pager's internal RecyclerView, its first child. The order matters: the
        // proxy is set on the RecyclerView, the wrapped manager is pointed back at that
        // RecyclerView, and ViewPager2's own layout-manager references in the pager, its
        // page-transformer adapter and its scroll-event adapter are all swapped to the proxy.
        try {
            val child = mViewPager.getChildAt(0)
            val recyclerViewField = child as RecyclerView
            recyclerViewField.overScrollMode = OVER_SCROLL_NEVER

            val layoutManager = recyclerViewField.layoutManager
            val linearLayoutManager = layoutManager as LinearLayoutManager
            val pagerScroller = ProxyLayoutManager(pagerScrollDuration, context, linearLayoutManager)

            // 设置代理layoutManager
            recyclerViewField.layoutManager = pagerScroller
            // 获取LayoutManager的mRecyclerView字段
            val recyclerViewFieldReflect = RecyclerView.LayoutManager::class.java.getDeclaredField("mRecyclerView")
            // RecyclerView detaches a replaced layout manager and clears its mRecyclerView. The
            // wrapped manager is reattached by reflection so the proxy can keep delegating to it.
            recyclerViewFieldReflect.isAccessible = true
            // 让原LayoutManager继续持有RecyclerView
            recyclerViewFieldReflect[linearLayoutManager] = recyclerViewField

            val field = ViewPager2::class.java.getDeclaredField("mLayoutManager")
            field.isAccessible = true
            field[mViewPager] = pagerScroller

            // 设置代理
            val pageTransformerAdapterField = ViewPager2::class.java.getDeclaredField("mPageTransformerAdapter")
            pageTransformerAdapterField.isAccessible = true
            val mPageTransformerAdapter = pageTransformerAdapterField[mViewPager]
            mPageTransformerAdapter?.let {
                val adapterLayManager = it.javaClass.getDeclaredField("mLayoutManager")
                adapterLayManager.isAccessible = true
                adapterLayManager[it] = pagerScroller
            }

            // 获取ViewPager2的 ScrollEventAdapter
            val scrollEventAdapterField = ViewPager2::class.java.getDeclaredField("mScrollEventAdapter")
            // ViewPager2 reads scroll positions for its page callbacks through this adapter's
            // layout manager, so it must see the proxy as well.
            scrollEventAdapterField.isAccessible = true
            val mScrollEventAdapter = scrollEventAdapterField[mViewPager]
            val scrollAdapterLayField = mScrollEventAdapter.javaClass.getDeclaredField("mLayoutManager")
            scrollAdapterLayField.isAccessible = true
            scrollAdapterLayField[mScrollEventAdapter] = pagerScroller
        } catch (e: Exception) {
            // Any reflection or cast failure is only printed, and the pager keeps whatever layout
            // managers it had at that point.
            e.printStackTrace()
        }
    }

    /**
     * Auto advance runs only while the view is attached; detaching removes the pending task so it
     * cannot run against a detached view.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stop()
    }

    fun setOffscreenPageLimit(offscreenPageLimit: Int) {
        mViewPager.offscreenPageLimit = offscreenPageLimit
    }

    /**
     * Order matters: indicator rebuilt, list replaced, adapter refreshed, pager moved to the start
     * item, indicator given the new count, then the loop timer restarted from zero.
     */
    fun setData(data: List<T>) {
        initIndicator(context)
        pageResList.clear()
        pageResList.addAll(data)
        mAdapter?.setData(pageResList)
        // Jumps without animation, so in infinite mode the banner opens on the first real page
        // rather than on the leading bridge.
        mViewPager.setCurrentItem(mStartPosition, false)
        mIndicator?.onPageChange(getRealCount())
        start()
    }

    fun setOrientation(orientation: Int) {
        mViewPager.orientation = orientation
    }

    fun setScrollDuration(duration: Int) {
        // Reinstalls the reflective proxy on each call, so the new duration applies right away.
        pagerScrollDuration = duration
        initViewPagerScrollProxy()
    }

    fun setAdapter(adapter: BaseRecyclerAdapter<T>) {
        Log.d(TAG, "setAdapter: $adapter")
        mAdapter = adapter
        mViewPager.adapter = mAdapter
    }

    /**
     * Clamps to at least one second: 500 becomes 1000, and 2000 stays 2000.
     */
    fun setLoopInterval(interval: Int) {
        if (interval < 1000) {
            loopGapTime = 1000
        } else {
            loopGapTime = interval.toLong()
        }
    }

    fun setAutoLoop(autoLoop: Boolean) {
        isAutoLoop = autoLoop
    }

    fun addPageTransformer(pageTransformer: ViewPager2.PageTransformer) {
        // Transformers added here run together with any added earlier, through the composite
        // installed in init.
        compositePageTransformer?.addTransformer(pageTransformer)
    }

    fun setUserInputEnabled(enable: Boolean) {
        mViewPager.isUserInputEnabled = enable
    }

    fun setOnBackgroundChangeListener(listener: OnBackgroundChangeCallback<T>) {
        onBackgroundChangeCallback = listener
    }

    fun setOnPullRefreshColorChangeListener(listener: OnPullRefreshColorCallback<T>) {
        onPullRefreshColorChangeCallback = listener
    }

    /**
     * Once registered, onStart, onStop, onResume and onDestroy below follow the owner's lifecycle.
     */
    fun addLifeCycleObserver(owner: LifecycleOwner?) {
        owner?.lifecycle?.addObserver(this)
    }

    /**
     * 开始轮播
     */
    private fun start() {
        // Removing any pending task before posting means repeated start calls leave only one
        // LoopTask queued, and each call restarts the full interval.
        if (isAutoLoop) {
            stop()
            postDelayed(loopTask, loopGapTime)
        }
    }

    /**
     * 停止轮播
     */
    private fun stop() {
        // Does nothing while isAutoLoop is false, so a task posted earlier stays queued until it
        // runs and sees the flag off.
        if (isAutoLoop) {
            removeCallbacks(loopTask)
        }
    }

    /**
     * The loop is paused as soon as a finger goes down and resumed on release. This happens before
     * children see the event, whether or not the pager consumes it. With user input disabled,
     * touches never affect the loop.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (!mViewPager.isUserInputEnabled) {
            return super.dispatchTouchEvent(ev)
        }

        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                stop()
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_OUTSIDE, -> {
                start()
            }
        }

        return super.dispatchTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                mStartX = event.x
                mStartY = event.y
                parent.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                val endX = event.x
                val endY = event.y

                val distanceX = abs(endX - mStartX)
                val distanceY = abs(endY - mStartY)

                // Counts as a drag only along the pager's axis and when that axis dominates. With
                // a slop of 8 on a horizontal pager, a move of dx 20 and dy 5 is a drag, but dx 5
                // and dy 20 is not, so the parent may then take the gesture.
                isDragging = when (mViewPager.orientation) {
                    ViewPager2.ORIENTATION_HORIZONTAL -> {
                        distanceX > mTouchSlop && distanceX > distanceY
                    }
                    else -> {
                        distanceY > mTouchSlop && distanceY > distanceX
                    }
                }

                // Claims the gesture from scrolling parents while dragging, and releases it as
                // soon as the move no longer qualifies.
                parent.requestDisallowInterceptTouchEvent(isDragging)
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL, -> {
                parent.requestDisallowInterceptTouchEvent(false)
            }
        }

        return super.onInterceptTouchEvent(event)
    }

    override fun dispatchDraw(canvas: Canvas) {
        // The children are drawn into an offscreen layer. Each corner path then erases the area
        // between the square corner and a quarter circle of radius cornerRadius. Restoring
        // composites the layer with transparent corners.
        if (needRoundCorner && cornerRadius > 0f) {
            // 1. 创建一个与当前视图一样大小的区域
            val rect = RectF(0F, 0F, canvas.width.toFloat(), canvas.height.toFloat())

            // 2. 根据创建的区域，创建一个图层
            canvas.saveLayer(rect, mImagePaint, Canvas.ALL_SAVE_FLAG)

            // 3. 绘制操作，dispatchDraw 执行完之后，就已经绘制完成了
            super.dispatchDraw(canvas)

            //四个角各自画一个白色的圆角抹去其他部分
            drawTopLeft(canvas)
            drawTopRight(canvas)
            drawBottomLeft(canvas)
            drawBottomRight(canvas)

            // 4. 还原图层
            canvas.restore()
        } else {
            super.dispatchDraw(canvas)
        }
    }

    /**
     * 左上角画个白色的圆角
     */
    fun drawTopLeft(canvas: Canvas) {
        // With radius 16, the path runs from (0,16) to (0,0) to (16,0) and then arcs back to
        // (0,16) over the circle's top-left quarter. The filled shape is only the sliver outside
        // the curve.
        val path = Path()
        path.moveTo(0f, cornerRadius)
        path.lineTo(0f, 0f)
        path.lineTo(cornerRadius, 0f)
        path.arcTo(RectF(
            0f, 0f,
            cornerRadius * 2f, cornerRadius * 2f),
            -90f, -90f)
        path.close()
        canvas.drawPath(path, mCornerPaint)
    }

    /**
     * 右上角画个白色的圆角
     */
    fun drawTopRight(canvas: Canvas) {
        // Mirrors the top-left shape at x = width; the other three corners use the view's measured
        // width and height.
        val width = this.width
        val path = Path()
        path.moveTo(width - cornerRadius, 0f)
        path.lineTo(width.toFloat(), 0f)
        path.lineTo(width.toFloat(), cornerRadius)
        path.arcTo(RectF(
            width - cornerRadius * 2f,
            0f,
            width.toFloat(),
            cornerRadius * 2f), 0f, -90f)
        path.close()
        canvas.drawPath(path, mCornerPaint)
    }

    /**
     * 左下角画个白色的圆角
     */
    fun drawBottomLeft(canvas: Canvas) {
        val height = this.height
        val path = Path()
        path.moveTo(0f, height - cornerRadius)
        path.lineTo(0f, height.toFloat())
        path.lineTo(cornerRadius, height.toFloat())
        path.arcTo(RectF(
            0f,
            height - cornerRadius * 2f,
            cornerRadius * 2f,
            height.toFloat()), 90f, 90f)
        path.close()
        canvas.drawPath(path, mCornerPaint)
    }

    /**
     * 右下角画个白色的圆角
     */
    fun drawBottomRight(canvas: Canvas) {
        val height = this.height
        val width = this.width
        val path = Path()
        path.moveTo(width - cornerRadius, height.toFloat())
        path.lineTo(width.toFloat(), height.toFloat())
        path.lineTo(width.toFloat(), height - cornerRadius)
        path.arcTo(
            RectF(
                width - cornerRadius * 2f,
                height - cornerRadius * 2f,
                width.toFloat(),
                height.toFloat()),
            0f, 90f)
        path.close()
        canvas.drawPath(path, mCornerPaint)
    }

    /**
     * Raw item count, including any bridge pages; LoopTask uses it for wrapping.
     */
    private fun getItemCount(): Int {
        return mAdapter?.itemCount ?: 0
    }

    /**
     * Number of real pages as the adapter reports it, for the indicator and position mapping.
     */
    private fun getRealCount(): Int {
        return mAdapter?.getRealCount() ?: 0
    }

    private fun getCurrentItem(): Int {
        return mViewPager.currentItem
    }

    /**
     * Assigning currentItem makes ViewPager2 scroll smoothly to the item.
     */
    fun setCurrentItem(position: Int) {
        mViewPager.currentItem = position
    }

    /**
     * Only detaches the view; mIndicator keeps its reference until initIndicator replaces it.
     */
    fun removeIndicator() {
        if (mIndicator?.getIndicatorView() != null) {
            removeView(mIndicator?.getIndicatorView())
        }
    }

    fun setPosition(position: Int) {
        // Stopping and restarting resets the timer, so the next auto advance comes a full interval
        // after this jump.
        stop()
        // In the infinite-loop layout real page n sits at item n + 1; otherwise at item n.
        mViewPager.currentItem = if (isInfiniteLoop) position + 1 else position
        start()
    }

    fun recoverToNormal(position: Int?) {
        // Acts only when the pager is stuck settling. It jumps without animation to the given raw
        // item, if one is given, and restarts the loop.
        if (mViewPager.scrollState == ViewPager2.SCROLL_STATE_SETTLING) {
            if (position != null) {
                mViewPager.setCurrentItem(position, false)
            }
            start()
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        super<DefaultLifecycleObserver>.onResume(owner)
        // Passes the last selected raw item, so an animation broken by pausing ends on that page.
        recoverToNormal(mTempPosition)
    }

    override fun onStart(owner: LifecycleOwner) {
        start()
    }

    override fun onStop(owner: LifecycleOwner) {
        stop()
    }

    /**
     * Unregisters the page callback and clears it, so the page-change callback stops running; the
     * timer is stopped as well.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        destroy()
    }

    private fun destroy() {
        bannerOnPageChangeCallback?.apply {
            mViewPager.unregisterOnPageChangeCallback(this)
        }
        bannerOnPageChangeCallback = null
        stop()
    }

    /**
     * Holds the banner through a WeakReference, so a queued task does not keep the view alive by
     * itself.
     */
    inner class LoopTask(banner: Banner<T>) : Runnable {
        var reference: WeakReference<Banner<T>> = WeakReference(banner)

        override fun run() {
            reference.get()?.apply {
                if (isAutoLoop) {
                    // With no items the task returns without reposting, and auto advance stays off
                    // until start is called again.
                    val count = getItemCount()
                    if (count == 0) {
                        return
                    }
                    // Advances one raw item and wraps with modulo: with 5 items, item 4 moves to
                    // 0.
                    val next = (getCurrentItem() + 1) % count
                    setCurrentItem(next)

                    // Reposting from inside run keeps the loop going while isAutoLoop stays true.
                    loopTask.apply {
                        // loop again
                        postDelayed(this, loopGapTime)
                    }
                }
            }
        }
    }

    inner class BannerOnPageChangeCallback : ViewPager2.OnPageChangeCallback() {
        /**
         * In infinite mode, once scrolling comes to rest on a bridge page, the pager jumps without
         * animation to the real page it stands for. With 3 real pages and 5 items, resting on item
         * 0 moves to item 3, and resting on item 4 moves to item 1.
         */
        override fun onPageScrollStateChanged(state: Int) {
            when (state) {
                ViewPager2.SCROLL_STATE_IDLE -> {
                    if (isInfiniteLoop) {
                        try {
                            // 停在首尾的衔接页时, 无动画跳回对应的真实页
                            if (mTempPosition != null && mTempPosition == 0 && mAdapter != null) {
                                mViewPager.setCurrentItem(mAdapter!!.getRealCount(), false)
                            } else if (mTempPosition == mAdapter!!.itemCount - 1) {
                                mViewPager.setCurrentItem(1, false)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        // Background listeners hear about a finished scroll only in infinite mode,
                        // after any bridge jump.
                        onBackgroundChangeCallback?.onPageScrolledFinish()
                    }
                }

                ViewPager2.SCROLL_STATE_DRAGGING,
                ViewPager2.SCROLL_STATE_SETTLING -> {
                    // Set when a drag or settle begins.
                    isScrolled = true
                }
            }
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels)
            // Raw positions are turned into real page indexes by BannerUtil, using the loop mode
            // and real count, before reaching the indicator and the two listeners.
            val realPosition = BannerUtil.getRealPosition(isInfiniteLoop, position, mAdapter?.getRealCount() ?: 0)
            mIndicator?.onPageScrolled(realPosition, positionOffset, positionOffsetPixels)
            onBackgroundChangeCallback?.onPageScrolled(realPosition, positionOffset, positionOffsetPixels)
            onPullRefreshColorChangeCallback?.onPageScrolled(realPosition, pageResList)
        }

        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            // Stores the raw item, not the real index, because the idle bridge check and
            // recoverToNormal compare against raw positions.
            mTempPosition = position
            val realPosition = BannerUtil.getRealPosition(isInfiniteLoop, position, mAdapter?.getRealCount() ?: 0)
            mIndicator?.onPageSelected(realPosition)

            onBackgroundChangeCallback?.onPageSelected(realPosition, pageResList)
        }
    }
}
