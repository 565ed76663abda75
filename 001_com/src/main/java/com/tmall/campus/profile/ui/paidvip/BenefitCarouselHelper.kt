/*
 * Rotates pairs of benefit items through two fixed item views on a timer, fading both views down,
 * rebinding them through the caller's callback and fading them up again. Items are paired once at
 * construction; bindFirstGroup shows the first pair, startCarousel runs a coroutine loop that
 * calls switchToNextGroup, and stopCarousel cancels that loop. currentGroupIndex is the state
 * shared between first binding and rotation.
 */
package com.tmall.campus.profile.ui.paidvip

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.view.View
import com.tmall.campus.profile.bean.ProfileFrameworkV2Info
import com.tmall.campus.utils.extensions.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class BenefitCarouselHelper(
    private val items: List<ProfileFrameworkV2Info.BenefitItem>,
    private val itemView1: View,
    private val itemView2: View,
    private val onBindGroup: (item1: ProfileFrameworkV2Info.BenefitItem?, item2: ProfileFrameworkV2Info.BenefitItem?) -> Unit
) {

    companion object {
        private const val CAROUSEL_INTERVAL_MS = 3000L
        private const val FADE_DURATION_MS = 300L
    }

    private val itemGroups: List<Pair<ProfileFrameworkV2Info.BenefitItem, ProfileFrameworkV2Info.BenefitItem?>> = buildItemGroups(items)
    private var currentGroupIndex = 0
    private var carouselJob: Job? = null

    /**
     * Pairs items two at a time, and an odd last item is paired with the one before it, so 5 items
     * give (0,1), (2,3), (4,3) and 4 give (0,1), (2,3). Fewer than two items yield no groups, so
     * nothing is bound or rotated.
     */
    private fun buildItemGroups(items: List<ProfileFrameworkV2Info.BenefitItem>): List<Pair<ProfileFrameworkV2Info.BenefitItem, ProfileFrameworkV2Info.BenefitItem?>> {
        if (items.size < 2) return emptyList()
        val groups = mutableListOf<Pair<ProfileFrameworkV2Info.BenefitItem, ProfileFrameworkV2Info.BenefitItem?>>()
        // 步长取2（每组取两个数据）；最后只剩下一个就补前一个数据
        for (i in 0 until items.size step 2) {
            val first = items[i]
            val second = if (i + 1 < items.size) items.getOrNull(i + 1) else items.getOrNull(i - 1)
            groups.add(first to second)
        }
        return groups
    }

    /**
     * Rotation needs at least two groups, which takes at least three items: 3 items give (0,1) and
     * (2,1).
     */
    fun shouldCarousel(): Boolean = itemGroups.size > 1

    fun bindFirstGroup() {
        if (itemGroups.isNotEmpty()) {
            val group = itemGroups.getOrNull(0)
            currentGroupIndex = 0
            onBindGroup.invoke(group?.first, group?.second)
        }
    }

    fun startCarousel() {
        if (!shouldCarousel()) return
        // Cancels any earlier loop so repeated starts do not run two rotations at once; if the
        // context lookup yields null, carouselJob stays null.
        stopCarousel()
        carouselJob = itemView1.context?.launch(Dispatchers.Main) {
            while (isActive) {
                // The wait comes first, so the first group stays up for a full interval after
                // startCarousel.
                delay(CAROUSEL_INTERVAL_MS)
                if (!isActive) break
                switchToNextGroup()
            }
        }
    }

    fun stopCarousel() {
        carouselJob?.cancel()
        carouselJob = null
    }

    private fun switchToNextGroup() {
        // The index wraps modulo the group count, so with 3 groups it runs 0, 1, 2, 0.
        currentGroupIndex = (currentGroupIndex + 1) % itemGroups.size
        val (newFirst, newSecond) = itemGroups[currentGroupIndex]

        // 渐出动画
        val fadeOut1 = ObjectAnimator.ofFloat(itemView1, View.ALPHA, 1f, 0.2f).apply {
            duration = FADE_DURATION_MS
        }
        val fadeOut2 = ObjectAnimator.ofFloat(itemView2, View.ALPHA, 1f, 0.2f).apply {
            duration = FADE_DURATION_MS
        }

        // 渐入动画
        val fadeIn1 = ObjectAnimator.ofFloat(itemView1, View.ALPHA, 0.2f, 1f).apply {
            duration = FADE_DURATION_MS
        }
        val fadeIn2 = ObjectAnimator.ofFloat(itemView2, View.ALPHA, 0.2f, 1f).apply {
            duration = FADE_DURATION_MS
        }

        // Only fadeOut1 triggers the rebind; fadeOut2 starts with it and has the same duration, so
        // both views are dimmed when the new pair is bound. The 0.2 floor keeps the views faintly
        // visible during the swap, and the 600 ms of fades fits inside the 3000 ms interval.
        fadeOut1.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // 渐出完成后更新内容
                onBindGroup.invoke(newFirst, newSecond)
                // 渐入
                fadeIn1.start()
                fadeIn2.start()
            }
        })

        fadeOut1.start()
        fadeOut2.start()
    }
}
