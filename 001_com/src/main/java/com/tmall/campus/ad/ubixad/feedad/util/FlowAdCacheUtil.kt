/*
 * Renders a loaded native feed ad into a caller's container. showAd inflates the horizontal feed
 * item layout and fills it from the bean's material through RenderUtils. It then either binds the
 * item into an SDK ad view, registering it and sending close clicks to the listener, or adds the
 * plain item view. Nothing is added when the bean is null.
 */
package com.tmall.campus.ad.ubixad.feedad.util

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import com.tmall.campus.ad.R
import com.tmall.campus.ui.setOnThrottleClickListener
import com.zaltelio.adtype.nativead.api.UMNNativeAdBean
import com.zaltelio.adtype.nativead.api.UMNNativeAdView
import com.zaltelio.core.bean.UMNNativeExtraInfo

object FlowAdCacheUtil {

    /**
     * 展示广告信息流
     * @param context 上下文
     * @param parent 需要铺上广告view的容器
     * @param nativeAdBean 广告实例
     * @param isShowAdTag 是否显示广告标签
     * @param isBindAdView 是否使用广告容器
     * @param listener 广告关闭监听
     */
    fun showAd(context: Context,
               parent: ViewGroup,
               nativeAdBean: UMNNativeAdBean?,
               isShowAdTag: Boolean = true,
               isBindAdView: Boolean = true,
               listener: (() -> Unit)?,
    ) {

        // Both views are created even for a null bean, but only added to parent inside the let
        // below.
        val umnNativeAdView = UMNNativeAdView(context)
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_feed_horizontal, null) as ViewGroup

        nativeAdBean?.let { bean ->
            val extraInfo = UMNNativeExtraInfo()
            // Sets the choice view's layout params to 0 x 0 before extraInfo is used for rendering
            // and registration.
            extraInfo.choiceViewLayoutParams =
                FrameLayout.LayoutParams(0, 0)

            val material = bean.material
            RenderUtils.renderNativeView(
                context,
                material,
                itemView,
                extraInfo,
                isShowAdTag,
            )
            // Only this branch registers the bean and sets the close listener; with isBindAdView
            // false the item view is added unregistered and listener is never called.
            if (isBindAdView) {
                bean.renderView(umnNativeAdView, itemView)
                bean.register(umnNativeAdView, extraInfo)
                extraInfo.closeView?.setOnThrottleClickListener {
                    listener?.invoke()
                }
                parent.addView(umnNativeAdView)
            } else {
                parent.addView(itemView)
            }
        }
    }

}
