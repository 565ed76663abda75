/*
 * Tracks an approximate collapse offset by summing the dy values a RecyclerView reports, clamped
 * to 0..maxOffset, and publishes offset over maxOffset as a TabCollapseEvent while isActive
 * returns true.
 */
package com.tmall.campus.community.community.widget

import androidx.recyclerview.widget.RecyclerView
import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.community.community.bean.TabCollapseEvent
import com.tmall.campus.ui.R

/**
 * 各 Tab Fragment 使用的滚动折叠 RecyclerView 监听器。
 * 滚动不直接驱动 Host，而是发送 [TabCollapseEvent] 通知当前折叠进度。
 *
 * 进度只在变化时发送；列表回到顶部时偏移归零；maxOffset 取不到有效值时不处理。
 */
class TabCollapseScrollListener(
    private val isActive: () -> Boolean,
) : RecyclerView.OnScrollListener() {

    private var currentOffset = 0
    private var maxOffset = 0
    private var lastSentProgress = -1f

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // Inactive tabs neither accumulate offset nor send events.
        if (!isActive()) return
        if (maxOffset <= 0) {
            // Resolved lazily on the first active scroll and retried while it stays non-positive.
            maxOffset = recyclerView.resources.getDimensionPixelSize(R.dimen.dp_32)
        }
        if (maxOffset <= 0) return
        // 列表已回到顶部时偏移归零
        currentOffset = if (recyclerView.canScrollVertically(-1)) {
            (currentOffset + dy).coerceAtLeast(0).coerceAtMost(maxOffset)
        } else {
            0
        }

        // Example: maxOffset 32 and offset 8 give 0.25.
        val progress = currentOffset.toFloat() / maxOffset

        // 进度未变化时不重复发送
        if (progress != lastSentProgress) {
            lastSentProgress = progress
            LiveEventBus.send(TabCollapseEvent(progress), false)
        }
    }

    /** 重置偏移和已发送的进度。 */
    fun reset() {
        currentOffset = 0
        // Using -1 makes the next scroll send even if its progress equals the last one sent.
        lastSentProgress = -1f
    }
}
