/*
 * Decides which video in a list should play. It walks the visible positions of a
 * LinearLayoutManager and keeps only items whose holder implements VideoViewHolder. It then
 * measures how far each player's component midpoint sits from a center line, plays the nearest
 * player and pauses the rest. The center line is either the middle of the RecyclerView or a
 * screen-based line cached on first use. The pause and release helpers walk the same visible range
 * with the same holder lookup, and every method does nothing for other layout managers or when no
 * position is visible.
 */
package com.tmall.common.community

import android.graphics.Rect
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tmall.campus.ui.enums.CenterLineType
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.utils.DeviceUtils
import kotlin.math.abs

/**
 * 视频自动播放管理器，支持在RecyclerView中管理视频的自动播放和暂停功能
 */
class VideoAutoPlayManager {

    // 屏幕中心线位置（延迟计算）
    val screenCenter: Float by lazy { getScreenCenterY() }

    /**
     * 管理所有视频的播放状态 - 通用方法
     * 
     * @param recyclerView RecyclerView实例
     * @param centerLineType 中线类型
     */
    fun manageAllVideoPlayback(
        recyclerView: RecyclerView, 
        centerLineType: CenterLineType = CenterLineType.RECYCLER_VIEW
    ) {
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return

        val firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
        val lastVisiblePosition = layoutManager.findLastVisibleItemPosition()

        // 如果没有可见项，直接返回
        if (firstVisiblePosition == RecyclerView.NO_POSITION ||
            lastVisiblePosition == RecyclerView.NO_POSITION
        ) return

        // 根据中线类型获取中线位置
        val centerLinePosition = when (centerLineType) {
            // Half the RecyclerView height, measured from its own top; for this type the distance
            // calculation moves each midpoint into the same space.
            CenterLineType.RECYCLER_VIEW -> recyclerView.height / 2f
            // Computed once per manager on first SCREEN use and then cached, so later changes to
            // the screen height are not picked up.
            CenterLineType.SCREEN -> screenCenter
        }
        

        
        // 收集所有可见的视频播放器组件的距离信息
        val videoPlayerDistances = mutableListOf<Pair<FindPartnerView, Float>>()
        
        // 遍历所有可见项
        for (i in firstVisiblePosition..lastVisiblePosition) {
            val view = layoutManager.findViewByPosition(i) ?: continue
            val holder = recyclerView.findContainingViewHolder(view) as? VideoViewHolder
            
            // 如果当前项不是视频类型或不是VideoViewHolder，跳过
            val findPartnerView = holder?.getVideoView() ?: continue

            
            // Players that are fully scrolled off are paused and not ranked.
            if (findPartnerView.getVideoVisibilityRatio() > 0f) {

                // 获取视频播放器组件在屏幕中的位置和尺寸
                val videoComponentRect = findPartnerView.getVideoComponentRect() ?: continue

                // 计算组件与中线的距离
                val distanceToCenter = calculateVideoComponentDistanceToCenter(
                    videoComponentRect, recyclerView, centerLinePosition, centerLineType
                )
                
                videoPlayerDistances.add(Pair(findPartnerView, distanceToCenter))
            } else {
                findPartnerView.pauseVideo()
            }
        }

        // With no candidate nothing is played; players already out of view were paused above.
        if (videoPlayerDistances.isEmpty()) {
            return
        }
        
        // 找到离中线最近的视频播放器
        val videoToPlay = videoPlayerDistances.minByOrNull { it.second }?.first

        // 播放最接近中线的视频，暂停其他所有视频
        videoPlayerDistances.forEach { (videoPlayer, _) ->
            if (videoPlayer == videoToPlay) {
                // Called again on each pass for the nearest player, even if it is already playing.
                videoPlayer.playVideo()
            } else {
                videoPlayer.pauseVideo()
            }
        }

    }

    /**
     * 暂停所有可见视频播放
     */
    fun pauseAllVideos(recyclerView: RecyclerView) {
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return

        val firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
        val lastVisiblePosition = layoutManager.findLastVisibleItemPosition()

        if (firstVisiblePosition == RecyclerView.NO_POSITION ||
            lastVisiblePosition == RecyclerView.NO_POSITION
        ) return

        // 遍历所有可见项，暂停视频
        for (i in firstVisiblePosition..lastVisiblePosition) {
            val view = layoutManager.findViewByPosition(i) ?: continue
            val holder = recyclerView.findContainingViewHolder(view) as? VideoViewHolder

            val findPartnerView = holder?.getVideoView() ?: continue


            // 确保视频已暂停
            if (findPartnerView.getVideoVisibilityRatio() > 0f) {
                findPartnerView.pauseVideo()
            }
        }
    }

    /**
     * 释放所有可见视频资源
     */
    fun releaseAllVideos(recyclerView: RecyclerView) {
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return

        val firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
        val lastVisiblePosition = layoutManager.findLastVisibleItemPosition()

        if (firstVisiblePosition == RecyclerView.NO_POSITION ||
            lastVisiblePosition == RecyclerView.NO_POSITION
        ) return

        // 遍历所有可见项，释放视频资源
        for (i in firstVisiblePosition..lastVisiblePosition) {
            val view = layoutManager.findViewByPosition(i) ?: continue
            // Unlike the other two walks, this releases every visible video holder whatever its
            // visibility ratio.
            val holder = recyclerView.findContainingViewHolder(view) as? VideoViewHolder ?: continue
            val findPartnerView = holder.getVideoView() ?: continue

            // 释放视频资源
            findPartnerView.releaseVideo()
        }

    }

    /**
     * 获取屏幕中心线Y坐标（屏幕高度的一半加上 44dp 偏移）
     */
    fun getScreenCenterY(): Float {
      // Read through DeviceUtils and Resource at call time; screenCenter caches the first result.
      return DeviceUtils.screenHeight / 2 + Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_44)
    }

    /**
     * 计算视频组件与中线的距离
     * @param videoRect 视频组件在屏幕中的位置和尺寸
     * @param recyclerView RecyclerView实例
     * @param centerLinePosition 中线位置
     * @param centerLineType 中线类型
     * @return 视频组件中心到中线的距离
     */
    fun calculateVideoComponentDistanceToCenter(
        videoRect: Rect, 
        recyclerView: RecyclerView, 
        centerLinePosition: Float,
        centerLineType: CenterLineType
    ): Float {
        // Both branches take the rect's vertical midpoint; only RECYCLER_VIEW shifts it into
        // RecyclerView space, which lines up only if videoRect uses the same global coordinates
        // that getGlobalVisibleRect returns.
        val videoCenterY = when (centerLineType) {
            CenterLineType.RECYCLER_VIEW -> {
                // RecyclerView坐标系：减去RecyclerView在屏幕中的顶部位置
                val recyclerViewRect = Rect()
                recyclerView.getGlobalVisibleRect(recyclerViewRect)
                (videoRect.top + videoRect.bottom) / 2f - recyclerViewRect.top
            }
            CenterLineType.SCREEN -> {
                // 屏幕坐标系：直接使用视频组件的绝对位置
                (videoRect.top + videoRect.bottom) / 2f
            }
        }
        // Example: a rect spanning 400..800 with a RecyclerView top of 200 gives 600 − 200 = 400,
        // which against a line at 500 returns 100; the absolute value ranks items above and below
        // the line alike.
        return abs(videoCenterY - centerLinePosition)
    }
}
