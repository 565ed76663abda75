/*
 * Decides what text a badge shows and publishes it through badgeText. The result comes from a
 * remote switch, login state, three guide flags set by updateGuideStatus, and two timestamps kept
 * in per-user KV storage. refresh recomputes it and is triggered by web events, by the app
 * returning to the foreground and by new guide status. init must run once to register the first
 * two triggers.
 */
package com.tmall.campus.and.main.badge

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ProcessLifecycleOwner

import com.alibaba.fastjson.JSON
import com.tmall.campus.and.R
import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.home.main.bean.FlowerModuleRefreshEvent
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.config.FlowerActivitySwitchConfig
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.user.UserCenter
import com.tmall.campus.user.UserKVPreferences
import com.tmall.campus.utils.TimeUtils
import com.tmall.campus.webview.event.StandardEventDispatcher

object FlowerBadgeManager {

    /**
     * Posted by refresh; null when nothing should show.
     */
    val badgeText: MutableLiveData<String?> = MutableLiveData()

    @Volatile
    var configTag: String? = null

    @Volatile
    var initialized = false

    @Volatile
    var newbieGuideCompleted: Boolean = false
    @Volatile
    var weatherGuideCompleted: Boolean = false
    @Volatile
    var weatherSupplyClaimedToday: Boolean = false

    @Volatile
    var lastCalculateTime: Long = 0L

    fun init() {
        // Keeps the listeners from being registered twice.
        if (initialized) return
        initialized = true
        registerForegroundObserver()
        StandardEventDispatcher.registerEventListener("FlowerBadgeUpdate") { params: String? ->
            try {
                val action = JSON.parseObject(params)?.getString("action")
                // Other actions only trigger a recompute; a parse failure is logged and skips the
                // recompute.
                if (action == "guideCompleted") {
                    // 如果 KV 没记录过，记录首次完成时间
                    if (UserKVPreferences.getLong(KEY_GUIDE_COMPLETED_TIME, 0L) == 0L) {
                        UserKVPreferences.putLong(KEY_GUIDE_COMPLETED_TIME, System.currentTimeMillis())
                    }
                    // 通知花花模块刷新
                    LiveEventBus.send(FlowerModuleRefreshEvent(), false)
                } else if (action == "supplyClaimed") {
                    // 记录今天已领取补给
                    UserKVPreferences.putLong(KEY_SUPPLY_CLAIMED_TIME, System.currentTimeMillis())
                }
                refresh()
            } catch (e: Exception) {
                Logger.e(TAG, "handle flower badge event error: ${e.message}")
            }
        }
    }

    fun registerForegroundObserver() {
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                // A badge computed on an earlier day may be stale, so the flower module is asked
                // to reload before recomputing; zero means nothing was computed yet.
                if (lastCalculateTime != 0L && !TimeUtils.isToday(lastCalculateTime)) {
                    Logger.d(TAG, "badge calculated on previous day, request flower module refresh")
                    LiveEventBus.send(FlowerModuleRefreshEvent(), false)
                }
                refresh()
            }
        })
    }

    // 更新指南状态
    fun updateGuideStatus(newbieCompleted: Boolean?, weatherCompleted: Boolean?, supplyClaimedToday: Boolean?) {
        // Null arguments count as false.
        newbieGuideCompleted = newbieCompleted == true
        weatherGuideCompleted = weatherCompleted == true
        weatherSupplyClaimedToday = supplyClaimedToday == true
        refresh()
    }

    // 重置指南状态
    fun resetGuideStatus() {
        // Clears the flags without recomputing; the next refresh picks them up.
        newbieGuideCompleted = false
        weatherGuideCompleted = false
        weatherSupplyClaimedToday = false
    }

    fun refresh() {
        val text = calculateBadgeText()
        // postValue accepts calls from any thread and delivers the value to observers on the main
        // thread.
        badgeText.postValue(text)
    }

    fun calculateBadgeText(): String? {
        // Stamped before the early returns, so even a skipped calculation counts for the
        // foreground day check.
        lastCalculateTime = System.currentTimeMillis()

        if (!FlowerActivitySwitchConfig.isFlowerBadgeEnabled()) return null
        if (!UserCenter.isLoginSync()) return null

        // Trace: newbie flag false and no stored time gives the new-play text; a stored time from
        // today gives the tag; otherwise an unfinished weather guide gives the tag, unclaimed
        // supply (neither the flag nor a stored time today) gives pending-claim, and claimed
        // supply gives the tag.
        val guideTime = UserKVPreferences.getLong(KEY_GUIDE_COMPLETED_TIME, 0L)

        // 阶段1：新人指南未完成且 KV 未记录
        if (!newbieGuideCompleted && guideTime == 0L) {
            return Resource.getString(R.string.flower_badge_new_play)
        }

        // 阶段2：当天完成新人指南 → 返回 tag（有则显示，无则隐藏）
        if (TimeUtils.isToday(guideTime)) {
            return configTag?.takeIf { it.isNotBlank() }
        }

        // 2.1 未完成天气指南 → 返回 tag（有则显示，无则隐藏）
        if (!weatherGuideCompleted) return configTag?.takeIf { it.isNotBlank() }

        // 天气指南完成后
        val supplyTime = UserKVPreferences.getLong(KEY_SUPPLY_CLAIMED_TIME, 0L)

        // 2.2 当天未领取天气补给 → 待领取
        if (!weatherSupplyClaimedToday && !TimeUtils.isToday(supplyTime)) {
            return Resource.getString(R.string.flower_badge_pending_claim)
        }

        // 2.3 已领取天气补给 → 返回 tag（有则显示，无则隐藏）
        return configTag?.takeIf { it.isNotBlank() }
    }

    private const val KEY_GUIDE_COMPLETED_TIME = "flower_badge_guide_completed_time"
    private const val KEY_SUPPLY_CLAIMED_TIME = "flower_badge_supply_claimed_time"
    private const val TAG = "FlowerBadgeManager"
}
