/*
 * Decides whether the ad for a config node may be shown today, and keeps per-node counters for it
 * in KVPreferences. checkProgramAd reads the remote config, then the stored start date, play count
 * and closed flag. It resets all three when the start date is not today, and allows the ad only
 * when it is not closed and the count is under the fatigue limit. Callers record plays with
 * updatePlayCounts and a user close with handleCloseStatus. The play count is keyed by nodeId
 * alone, while the date and closed flag also include the optional index.
 */
package com.tmall.campus.ad.ubixad.utils

import com.tmall.campus.ad.manager.AdConfigManager
import com.tmall.campus.utils.TimeUtils
import com.tmall.campus.utils.kv.KVPreferences

object ProgramConfigUtils {

    private const val PROGRAM_AD_PLAY_COUNTS = "program_ad_play_counts"
    private const val PROGRAM_AD_PLAY_DATE = "program_ad_play_date"
    private const val PROGRAM_AD_CLOSE = "program_ad_close"

    /**
     * These fields are overwritten by every checkProgramAd call and shared by all nodes, so they
     * only hold the values of the node checked last; the stored preferences remain the source of
     * truth.
     */
    private var playCounts = 0
    private var closeStatus = false
    private var lastPlayDate = 0L

    /**
     * Example: with switch and enableShow on, fatiqueNum 3, a start date from today and 2 stored
     * plays, it returns true; after one more updatePlayCounts, 3 < 3 fails and it returns false
     * until the date is no longer today.
     */
    fun checkProgramAd(nodeId: String, index: Int? = null): Boolean {
        val adConfig = AdConfigManager.getAdConfig(nodeId)
        val adConfigSwitch = adConfig.switch
        val adConfigFatiqueNum = adConfig.fatiqueNum
        val adConfigEnableShow = adConfig.enableShow

        //总开关
        if (!adConfigSwitch) return false

        //是否投放广告
        if (!adConfigEnableShow) return false

        //起始时间
        lastPlayDate = getPlayDate(nodeId, index)
        //已播放次数
        playCounts = KVPreferences.get(PROGRAM_AD_PLAY_COUNTS + nodeId, 0)
        //点击关闭
        closeStatus = getCloseStatus(nodeId, index)

        //如果已经跨天（当前时间是否是“今天”）
        if (!TimeUtils.isToday(lastPlayDate)){
            // On a new day the date becomes now and the count and closed flag are cleared, both in
            // memory and in storage, so the daily limit starts over.
            lastPlayDate = System.currentTimeMillis()
            playCounts = 0
            closeStatus = false
            KVPreferences.put(PROGRAM_AD_PLAY_COUNTS + nodeId, playCounts)
            updatePlayDate(nodeId, index, lastPlayDate)
            updateCloseStatus(nodeId, index, false)
        }

        if (closeStatus) return false

        // A fatiqueNum of zero or less means the ad is never allowed.
        if(playCounts < adConfigFatiqueNum){
            return true
        }

        return false
    }

    //每播放一次，数量+1
    fun updatePlayCounts(nodeId: String, count: Int?=null) {
        // count is added as given and null adds one; the key ignores index, so all indices of a
        // node share one count.
        val counts = KVPreferences.get(PROGRAM_AD_PLAY_COUNTS + nodeId, 0)
        if (count == null){
            KVPreferences.put(PROGRAM_AD_PLAY_COUNTS + nodeId, counts + 1)
        }else{
            KVPreferences.put(PROGRAM_AD_PLAY_COUNTS + nodeId, counts + count)
        }
    }

    //获取点击关闭
    fun getCloseStatus(nodeId: String, index: Int? = null): Boolean {
        // With an index the key is the prefix, nodeId and index joined together; a missing key
        // reads as false, meaning not closed.
        val closeStatus = if (index != null){
            KVPreferences.get(PROGRAM_AD_CLOSE + nodeId + index, false)
        }else{
            KVPreferences.get(PROGRAM_AD_CLOSE + nodeId, false)
        }
        return closeStatus
    }

    //更新点击关闭状态
    fun updateCloseStatus(nodeId: String, index: Int? = null, status: Boolean) {
        if (index != null){
            KVPreferences.put(PROGRAM_AD_CLOSE + nodeId + index, status)
        }else{
            KVPreferences.put(PROGRAM_AD_CLOSE + nodeId, status)
        }
    }

    //获取起始时间，不存在时以当前时间写入
    fun getPlayDate(nodeId: String, index: Int? = null) : Long {
        if (index != null){
            // On the first read the current time is stored, so a node that was never checked
            // before counts as starting today.
            if(!KVPreferences.containsKey(PROGRAM_AD_PLAY_DATE + nodeId + index)){
                KVPreferences.put(PROGRAM_AD_PLAY_DATE + nodeId + index, System.currentTimeMillis())
            }

            return KVPreferences.get(PROGRAM_AD_PLAY_DATE + nodeId + index, System.currentTimeMillis())
        }else{

            if(!KVPreferences.containsKey(PROGRAM_AD_PLAY_DATE + nodeId)){
                KVPreferences.put(PROGRAM_AD_PLAY_DATE + nodeId, System.currentTimeMillis())
            }

            return KVPreferences.get(PROGRAM_AD_PLAY_DATE + nodeId, System.currentTimeMillis())
        }
    }

    //更新起始时间
    fun updatePlayDate(nodeId: String, index: Int? = null, time: Long) {
        if (index != null){
            KVPreferences.put(PROGRAM_AD_PLAY_DATE + nodeId + index, time)
        }else{
            KVPreferences.put(PROGRAM_AD_PLAY_DATE + nodeId, time)
        }
    }

    /**
     * Sets the closed flag for the node, or for the node and index, which makes checkProgramAd
     * return false until the stored date is no longer today.
     */
    @JvmStatic
    fun handleCloseStatus(nodeId: String, index: Int? = null){
        //更新点击关闭
        updateCloseStatus(nodeId, index, true)
    }

}
