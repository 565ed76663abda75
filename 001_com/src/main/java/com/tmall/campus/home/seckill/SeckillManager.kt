/*
 * Holds one process-wide list of seckill activities and decides which one to show. setActivities
 * must run first: it sets the countdown mode from the whole list, filters entries (timer rules in
 * countdown mode, image only otherwise) and sorts them by activeTime. getCurrentShowSeckillInfo
 * then refreshes every status from the clock. getNextShowSeckillInfo and needCountdownForNext read
 * those stored statuses.
 */
package com.tmall.campus.home.seckill

import android.util.Log

import com.tmall.campus.home.seckill.bean.SeckillInfo
import com.tmall.campus.home.seckill.bean.SeckillStatus

object SeckillManager {
    /**
     * Set by checkCountdownExists: true when any entry of the last list had showCountDown true; it
     * switches filtering, sorting and status updates.
     */
    var isCountdownExits = false
    /**
     * 172,800,000 ms; caps both the preheat and active spans and is the default preheat lead.
     */
    const val fortyEightHoursInMillis = 48 * 60 * 60 * 1000L
    const val TAG = "SeckillManager"
    @JvmField
    val validActivities = mutableListOf<SeckillInfo>() // 存储所有有效的活动

    @JvmField
    var currentShowSeckillInfo: SeckillInfo? = null

    @JvmField
    var nextShowSeckillInfo: SeckillInfo? = null

    /**
     * Set a list of [SeckillInfo] list and filter out invalid elements.
     */
    fun setActivities(seckillInfoList: List<SeckillInfo?>?) {
        Log.d(TAG, "setActivities: ")
        val validSeckillInfoList = mutableListOf<SeckillInfo>()
        validActivities.clear()
        lastActivityEndTime = 0L
        // Must come before the loop, because the flag taken from the whole list decides which
        // check every entry gets.
        checkCountdownExists(seckillInfoList)
        seckillInfoList?.forEach { seckillInfo ->
            seckillInfo?.let {
                if (isCountdownExits) {
                    if (isActivityTimerValid(seckillInfo)) {
                        validSeckillInfoList.add(seckillInfo)
                    }
                } else {
                    if (seckillInfo.isContentValid()) {
                        validSeckillInfoList.add(seckillInfo)
                    }
                }
            }
        }
        validActivities.addAll(rearrangeActivities(validSeckillInfoList))

    }

    fun checkCountdownExists(seckillInfoList: List<SeckillInfo?>?) {
        var countdownExits = false
        seckillInfoList?.forEach {
            if (it?.showCountDown == true) {
                countdownExits = true
            }
        }
        isCountdownExits = countdownExits
    }

    // 判断活动模块数据是否有效
    fun isActivityTimerValid(seckillActivity: SeckillInfo): Boolean {
        val start = seckillActivity.preheatTime
        val startAt = seckillActivity.activeTime
        val end = seckillActivity.endTime
        if (seckillActivity.showCountDown != true) {
            return false
        }
        if (startAt == null || end == null) {
            return false
        }
        if (!seckillActivity.isContentValid()) {
            return false
        }
        if (end <= startAt) {
            return false
        }
        if (start != null && (end <= start || startAt < start)) {
            return false
        }
        // Equal preheat and start collapse to no preheat, changing the stored entry; the span
        // check below still uses the local copy and sees a gap of 0.
        if (start == startAt) {
            seckillActivity.preheatTime = null
        }
        if (start != null && isLongerThan48Hours(startAt - start)) {
            return false
        }
        // Example: active at 0 and end at 49h gives 176,400,000 ms, over the cap, so the entry is
        // dropped.
        return !isLongerThan48Hours(end - startAt)
    }

    fun isLongerThan48Hours(timeGap: Long): Boolean {
        return timeGap > fortyEightHoursInMillis
    }

    fun rearrangeActivities(seckillInfoList: List<SeckillInfo>): List<SeckillInfo> {
        if (!isCountdownExits)
            return seckillInfoList
        return seckillInfoList.sortedBy {
            it.activeTime
        }
    }

    // 更新活动状态
    fun updateSeckillStatus(activity: SeckillInfo) {
        if (!isCountdownExits)
            return
        val currentTime = System.currentTimeMillis()
        val startAt: Long
        val preheatAt: Long
        val endAt: Long
        if (!activity.isTimerValid())
            return
        else {
            startAt = activity.activeTime ?: 0
            // Without a preheat time the window opens 48h before start. Example: start 100,000,000
            // gives preheatAt -72,800,000, so any earlier time counts as preheating.
            preheatAt = activity.preheatTime ?: (startAt - fortyEightHoursInMillis)
            endAt = activity.endTime ?: 0
        }
        // When now is before preheatAt or exactly equals endAt, no branch matches and the previous
        // status stays.
        if (currentTime < startAt && preheatAt <= currentTime)
            activity.status = SeckillStatus.PREHEATING // 预热
        else if (currentTime < endAt && startAt <= currentTime)
            activity.status = SeckillStatus.ONGOING // 开始
        else if (currentTime > endAt)
            activity.status = SeckillStatus.END // 结束
    }

    fun getCurrentShowSeckillInfo(): SeckillInfo? {
        Log.d(TAG, "get(): $isCountdownExits")
        // 进行一次全量更新
        return if (isCountdownExits) {
            validActivities.forEach {
                updateSeckillStatus(it)
            }
            val currentShowActivity =
                validActivities.firstOrNull { it.status == SeckillStatus.PREHEATING || it.status == SeckillStatus.ONGOING }
            currentShowActivity?.let {
                // Stores the shown entry's end for isActivityEnd; if nothing matches, lastEndTime
                // keeps its old value.
                lastEndTime = it.endTime
            }
            currentShowActivity
        } else
            validActivities.firstOrNull()
    }

    fun getNextShowSeckillInfo(): SeckillInfo? {
        // Reads statuses left by the last getCurrentShowSeckillInfo; a null status counts as not
        // ended.
        return validActivities.firstOrNull { it.status != SeckillStatus.END }
    }

    @JvmField
    var lastEndTime: Long? = null

    @JvmField
    var lastActivityEndTime: Long = 0

    // second in milliseconds
    fun isActivityEnd(secondInMillis: Long): Boolean {
        // Compares whole seconds. Example: 1,234,567 and 1,234,999 both give 1234, so the result
        // is true; with no lastEndTime the current time is used.
        return (lastEndTime ?: System.currentTimeMillis()).second() == secondInMillis.second()
    }

    // 判断接下来的倒计时是针对 activeTime 还是 preheatTime
    fun needCountdownForNext(secondInMillis: Long): Boolean {
        val seckillInfo = getNextShowSeckillInfo() ?: return false
        val start = seckillInfo.preheatTime
        val startAt = seckillInfo.activeTime ?: 0
        Log.d("SeckillView", "needCountdownForNext: $secondInMillis $start")
        // True if the next entry has a preheat time not yet passed, or has none and starts more
        // than 48h after the given time; a start 10h later gives false.
        if (start != null || isLongerThan48Hours(startAt - secondInMillis)) {
            if (start == null || secondInMillis <= start) {
                return true
            }
        }
        return false
    }
}
