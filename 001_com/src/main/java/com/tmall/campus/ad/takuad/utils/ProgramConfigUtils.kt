/*
 * Decides whether a program ad node may show, using per-node state kept in KVPreferences: a daily
 * play count, a manual-close flag and a last-play date. The close flag and the date can be split
 * further by index. checkProgramAd reads the node's config and resets the stored state when the
 * saved date is not today. It then rejects nodes that are closed or at their fatigue limit.
 * Callers raise the count with updatePlayCounts after a show and record closes with
 * handleCloseStatus, and both feed the next check.
 */
package com.tmall.campus.ad.takuad.utils

import android.util.Log

import com.tmall.campus.ad.manager.AdConfigManager
import com.tmall.campus.utils.TimeUtils
import com.tmall.campus.utils.kv.KVPreferences

import kotlin.jvm.JvmStatic

object ProgramConfigUtils {

    /**
     * These are scratch copies of the values read by checkProgramAd. Every call overwrites them,
     * and they are only used inside it.
     */
    private var lastPlayDate: Long = 0

    private var playCounts: Int = 0

    private var closeStatus: Boolean = false

    /**
     * 检查程序广告是否可展示
     */
    fun checkProgramAd(nodeId: String, index: Int? = null): Boolean {
        val adConfig = AdConfigManager.getAdConfig(nodeId)
        val switch = adConfig.switch
        val fatiqueNum = adConfig.fatiqueNum
        val enableShow = adConfig.enableShow
        // Both the config switch and enableShow must be true. Otherwise the method returns before
        // any stored state is read or reset.
        if (!switch) {
            return false
        }
        if (!enableShow) return false
        // 1. 判断是否展示
        lastPlayDate = getPlayDate(nodeId, index)  // 上次广告日期
        // The count key ignores index, so all indexes of one node share a single count.
        playCounts = KVPreferences.get("program_ad_play_counts${nodeId}", 0)   // 上次广告展示次数
        closeStatus = getCloseStatus(nodeId, index)  // 是否手动关闭
        
        Log.d("ProgramConfigUtils", "KV values: nodeId=$nodeId, lastPlayDate=$lastPlayDate, playCounts=$playCounts, closeStatus=$closeStatus, fatiqueNum=$fatiqueNum")

        // 日期判断，不是同一天则重置
        if (TimeUtils.isToday(lastPlayDate)) {
            // 同一天，直接用判断条件
        } else {
            // 不是同一天，重置字段
            lastPlayDate = System.currentTimeMillis()
            // Example: last play yesterday, count 3, closed. All three reset to now, 0 and false
            // (the shared count only when the node-wide date is not today either), the new values
            // are stored, and the check continues as a fresh day.
            closeStatus = false
            val nodeDateKey = "program_ad_play_date${nodeId}"
            if (!TimeUtils.isToday(KVPreferences.get(nodeDateKey, 0L))) {
                playCounts = 0
                KVPreferences.put("program_ad_play_counts${nodeId}", playCounts)
                updatePlayDate(nodeId, null, lastPlayDate)
            }
            updatePlayDate(nodeId, index, lastPlayDate)
            updateCloseStatus(nodeId, index, false)
        }

        // 1. 判断是否关闭
        if (closeStatus) {
            return false
        }
        // Example: with fatiqueNum 2 and two recorded shows today, 2 >= 2, so it returns false.
        // With fatiqueNum 0 the node never shows.
        if (playCounts >= fatiqueNum) {
            Log.d("ProgramConfigUtils", "checkProgramAd false: fatigue reached, nodeId=$nodeId, playCounts=$playCounts, fatiqueNum=$fatiqueNum")
            return false
        }
        Log.d("ProgramConfigUtils", "checkProgramAd true: nodeId=$nodeId, playCounts=$playCounts, fatiqueNum=$fatiqueNum")

        return true
    }

    /**
     * 业务显示，增加计数
     */
    fun updatePlayCounts(nodeId: String, count: Int? = null) {
        val oldPlayCounts = KVPreferences.get("program_ad_play_counts${nodeId}", 0)
        Log.d("ProgramConfigUtils", "updatePlayCounts KV value: nodeId=$nodeId, playCounts=$oldPlayCounts, count=$count")
        // A null count adds one. Otherwise count is added as given, so a negative value lowers the
        // stored total.
        if (count == null) {
            KVPreferences.put("program_ad_play_counts${nodeId}", oldPlayCounts + 1)
            Log.d("ProgramConfigUtils", "updatePlayCounts increment: nodeId=$nodeId, playCounts=${oldPlayCounts + 1}")
        } else {
            val newCounts = oldPlayCounts + count
            KVPreferences.put("program_ad_play_counts${nodeId}", newCounts)
            Log.d("ProgramConfigUtils", "updatePlayCounts add: nodeId=$nodeId, oldPlayCounts=$oldPlayCounts, count=$count, playCounts=$newCounts")
        }
    }

    /**
     * 获取手动关闭状态
     */
    fun getCloseStatus(nodeId: String, index: Int?) : Boolean = if (index != null){
        // With an index, the index is appended to the key (node A, index 2 reads
        // program_ad_closeA2). Without one, the node-wide key is used.
        KVPreferences.get("program_ad_close${nodeId}${index}", false)
    } else {
        KVPreferences.get("program_ad_close${nodeId}", false)
    }

    fun updateCloseStatus(nodeId: String, index: Int?, status: Boolean) {
        index?.let {
            KVPreferences.put("program_ad_close${nodeId}${it}", status)
        } ?: KVPreferences.put("program_ad_close${nodeId}", status)

    }

    /**
     * On first access the current time is stored, so a node never seen before counts as played
     * today. The reset branch is skipped and the default count of zero and the open state apply.
     */
    fun getPlayDate(nodeId: String, index: Int?) : Long = if (index != null){
        if (!KVPreferences.containsKey("program_ad_play_date${nodeId}${index}")) {
            KVPreferences.put("program_ad_play_date${nodeId}${index}", System.currentTimeMillis())
        }
        KVPreferences.get("program_ad_play_date${nodeId}${index}", System.currentTimeMillis())
    } else {
        if (!KVPreferences.containsKey("program_ad_play_date${nodeId}")) {
            KVPreferences.put("program_ad_play_date${nodeId}", System.currentTimeMillis())
        }
        KVPreferences.get("program_ad_play_date${nodeId}", System.currentTimeMillis())
    }

    fun updatePlayDate(nodeId: String, index: Int?, time: Long) {
        index?.let {
            KVPreferences.put("program_ad_play_date${nodeId}${it}", time)
        } ?: KVPreferences.put("program_ad_play_date${nodeId}", time)
    }

    /**
     * 关闭广告回调
     */
    @JvmStatic
    fun handleCloseStatus(nodeId: String, index: Int? = null) {
        // This sets the close flag under the same node and index key scheme. checkProgramAd then
        // returns false until the next day's reset clears the flag.
        updateCloseStatus(nodeId, index, true)
    }

}
