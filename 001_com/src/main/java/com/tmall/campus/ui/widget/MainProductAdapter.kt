/*
 * Shows a list of BannerInfo as banner items, where at most one item shows an expanded product
 * card and every other item shows only an outer thumbnail image. statusList holds one flag per
 * item, in the same order as data, and marks which item is expanded; setData resets it so the
 * first item opens expanded. Binding fills in the text and images, then waits for the first layout
 * pass and lets dataUpdate choose which views are visible. Tapping a thumbnail calls
 * setPositionItemView, which moves the expanded flag, sends a "hide" payload to the item that was
 * open, slides the card in and reports the position and background image through the listener
 * callbacks.
 */
package com.tmall.campus.ui.widget

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.tmall.campus.imageloader.load
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.R
import com.tmall.campus.ui.bean.BannerResourceCode.BannerInfo
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.UTDataUtil
import com.tmall.campus.ui.visible

class MainProductAdapter : RecyclerView.Adapter<MainProductAdapter.ViewHolder>() {

    /**
     * statusList is sized from this list only in setData, so the two stay index-aligned only when
     * the contents are replaced through setData.
     */
    val data = mutableListOf<BannerInfo>()

    /**
     * Holds the most recent slide-in animator started by toggleLayout; it is dropped again in
     * onViewDetachedFromWindow.
     */
    private var animator: ObjectAnimator? = null

    /**
     * 存储状态，用于判断是否有其他item展示商品详情页
     */
    private var statusList = mutableListOf<Boolean>()

    /**
     * banner商品在点击时的监听
     */
    var onProductImgClickListener: ((imgUrl: String, color: String, currentPosition: Int) -> Unit)? =
        null

    // 是否需要刷新图片加载
    var refreshImageLoad = false

    /**
     * banner商品切换展示位置时的监听
     */
    var onProductPositionChange: ((currentPosition: Int) -> Unit)? = null

    /**
     * banner商品点击时的监听详情跳转链接
     */
    var onItemClickListener: ((url: String) -> Unit)? = null

    /**
     * banner商品点击时和背景图一起点击
     */
    var onBgImageClickListener: ((contentImage: String) -> Unit)? = null

    @SuppressLint("NotifyDataSetChanged")
    fun setData(data: List<BannerInfo>) {
        this.data.clear()
        this.data.addAll(data)
        statusList.clear()
        // For three items statusList becomes [true, false, false], so only item 0 starts expanded.
        repeat(data.size) { statusList.add(it == 0) }
        // Lets the next dataUpdate of the expanded item report its background image once.
        refreshImageLoad = true
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_product_banner, parent, false)
        )

    override fun onBindViewHolder(viewHolder: ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        val bannerInfo = this.data[position]
        viewHolder.clProductTitle.text = bannerInfo.title
        viewHolder.clProductSubTitle.text = bannerInfo.subTitle
        bannerInfo.icon?.let {
            viewHolder.ivProduct.load(it, roundingRadius = 10)
            viewHolder.ivOutsideProduct.load(it, roundingRadius = 10)
        }

        // The listener removes itself on its first call, so dataUpdate runs once per bind and only
        // after the card has been measured.
        viewHolder.clProduct.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                viewHolder.clProduct.viewTreeObserver.removeOnGlobalLayoutListener(this)
                // 视图测量完成后加载对应索引的数据
                val rootViewWidth = viewHolder.clProduct.width
                val rootViewHeight = viewHolder.clProduct.height
                // 加载数据
                dataUpdate(viewHolder, position)
            }
        })

        viewHolder.clProduct.setOnThrottleClickListener {
            bannerInfo.jumpUrl?.let {
                onItemClickListener?.invoke(it)
            }
            // The click is logged with the bound position and the whole data list.
            Logger.viewClick("Page_Home", BlockEnum.BRANDBANNER.block, UTDataUtil.getArgsData(position, this.data))
        }

        // Tapping the collapsed thumbnail makes this item the expanded one and tells the host
        // which position is now shown.
        viewHolder.ivOutsideProduct.setOnThrottleClickListener {
            setPositionItemView(position, viewHolder)
            onProductPositionChange?.invoke(position)
        }
    }

    /**
     * A "hide" payload collapses the item to its thumbnail without a full rebind; any other
     * non-empty payload changes nothing.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        // 处理部分item数据刷新
        if (payloads.isEmpty()) {
            onBindViewHolder(viewHolder, position)
        } else {
            if (payloads[0].toString() == "hide") {
                viewHolder.clProduct.gone()
                viewHolder.ivProduct.gone()
                viewHolder.ivOutsideProduct.visible()
            }
        }
    }

    override fun getItemCount() = data.size

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val clProduct: ConstraintLayout = itemView.findViewById(R.id.cl_product)
        val clProductTitle: TextView = itemView.findViewById(R.id.tv_product_title)
        val clProductSubTitle: TextView = itemView.findViewById(R.id.tv_product_subtitle)
        val ivProduct: ImageView = itemView.findViewById(R.id.iv_product)
        val ivOutsideProduct: ImageView = itemView.findViewById(R.id.iv_outside_product)
    }

    /**
     * 数据加载和更新
     */
    private fun dataUpdate(viewHolder: ViewHolder, position: Int) {
        // 获取待更新的数据
        val product = data[position]
        // 数据加载
        if (refreshImageLoad && statusList[position]) {
            // The background is reported only for the expanded item, and clearing the flag stops
            // later rebinds from reporting it again until the next setData.
            product.backGroudImg?.let { onProductImgClickListener?.invoke(it, product.color.orEmpty(), position) }
            refreshImageLoad = false
        }
        // An expanded item shows the card and the inner image and hides the thumbnail; a collapsed
        // item shows the reverse.
        viewHolder.clProduct.isVisible = statusList[position]
        viewHolder.ivOutsideProduct.isVisible = !statusList[position]
        viewHolder.ivProduct.isVisible = statusList[position]
    }
    /**
     * Acts only on a gone view: it makes the view visible and slides it in from one full width to
     * the left, e.g. a width of 300 starts at translationX -300 and ends at 0 after 300 ms.
     */
    fun toggleLayout(view: View) {
        if (view.isGone) {
            view.visible()
            animator = ObjectAnimator.ofFloat(view, "translationX", -view.width.toFloat(), 0f)
            animator?.duration = 300
            animator?.start()
        }
    }

    /**
     * Grows the view from 0.8 to 1.0 scale, with the pivot at the middle of the parent, and fades
     * it from 0.8 to full alpha over 100 ms; when the animation ends, the view is hidden and
     * outsideView is shown.
     */
    fun animScaleIn(view: View, outsideView: View) {
        val scaleAnimation = ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f,Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.5f)
        scaleAnimation.duration = 100
        scaleAnimation.fillAfter = true

        val alphaAnimation = AlphaAnimation(0.8f, 1f)
        alphaAnimation.duration = 100
        alphaAnimation.fillAfter = true

        val animationSet = AnimationSet(true)
        animationSet.addAnimation(scaleAnimation)
        animationSet.addAnimation(alphaAnimation)
        animationSet.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationRepeat(animation: Animation?) {}

            override fun onAnimationEnd(animation: Animation) {
                view.gone()
                outsideView.visible()
            }
        })

        view.startAnimation(animationSet)
    }

    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // Only the reference is cleared; a running animator is not cancelled here.
        animator = null
    }

    fun setPositionItemView(position: Int, viewHolder: ViewHolder) {
        // 其他item展示详情页恢复成封面样式
        try {
            // Example: with statusList [true, false, false] and position 2, index 0 gets a "hide"
            // payload and the list becomes [false, false, true].
            statusList.forEachIndexed { index, aBoolean ->
                if (aBoolean && index != position) {
                    // Passing a payload sends the bind through the three-argument
                    // onBindViewHolder, so the old item collapses without rebinding.
                    notifyItemChanged(index, "hide")
                }
                statusList[index] = (index == position)
            }
            // 当前item滑动展示详情页
            toggleLayout(viewHolder.clProduct)
            viewHolder.ivProduct.visible()
            viewHolder.ivOutsideProduct.gone()
            // Checks the bounds before data is read, so an out-of-range position skips the
            // callback instead of throwing.
            if (data.isNotEmpty() && data.size > position) {
                data[position].backGroudImg?.let { onProductImgClickListener?.invoke(it, data[position].color.orEmpty(), position) }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
