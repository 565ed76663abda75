/*
 * Gathers the KVPreferences keys and small readers for the AI photo feature's saved flags,
 * counters and cached task list. Each reader returns false, 0 or 0L when nothing was stored.
 */
package com.tmall.campus.community.portrait

import com.alibaba.fastjson.JSON
import com.tmall.campus.community.portrait.bean.MyAITaskList
import com.tmall.campus.utils.kv.KVPreferences

object AIPhotoUtils {

    /**
     * 统一授权协议
     */
    const val AI_AGREEMENT =
        "https://agreement.example/terms/ai-photo/ai-photo-agreement.html"
    /**
     * 缓存的key
     */
    const val KEY_AI_AGREEMENT_CONFIRMED = "ai_agreement_confirmed"
    const val KEY_ALREADY_SHOW_GUIDE = "already_show_portrait_guide"
    /**
     * Set to true by AIPhotoManager.createTask only after a successful response that carries a
     * task id.
     */
    const val KEY_ALREADY_GENERATE = "already_generate_photo"
    /**
     * AIPhotoManager.createTask writes totalUseTimes minus one here before its request and
     * restores it if the request throws.
     */
    const val KEY_RESIDUAL_TIMES = "residual_generate_times"
    const val KEY_LAST_QUERY_TIME = "last_query_task_time"
    const val KEY_LAST_TASK_LIST = "last_my_task_list"
    /**
     * Backs AIPhotoManager.currentAITaskId, which stores a null id as an empty string.
     */
    const val KEY_CURRENT_TASK_ID = "current_ai_task_id"
    /**更新数据的间隔时间*/
    const val DEFAULT_UPDATE_INTERVAL = 10_000L
    /**
     * 用户是否同意了协议弹窗
     */
    fun hasCheckedAgreement(): Boolean {
        return KVPreferences.get(KEY_AI_AGREEMENT_CONFIRMED, false)
    }

    /**
     * 用户是否已经成功创建过生图任务
     */
    fun hasGeneratedAIPhoto(): Boolean {
        return KVPreferences.get(KEY_ALREADY_GENERATE, false)
    }

    /**
     * 获取剩余次数
     */
    fun getResidualTimes(): Int = KVPreferences.get(KEY_RESIDUAL_TIMES, 0)

    /**
     * 最近一次更新我的任务列表的时间
     */
    fun getLastQueryTime(): Long = KVPreferences.get(KEY_LAST_QUERY_TIME, 0L)

    /**
     * 获取上一次更新的任务列表的数据
     */
    fun getLastMyTaskList(): MyAITaskList? {
        return try {
            // Returns null when the cached text cannot be parsed as a MyAITaskList.
            JSON.parseObject(KVPreferences.get(KEY_LAST_TASK_LIST, ""), MyAITaskList::class.java)
        } catch (e: Exception) {
            null
        }
    }

    /**获取AI生图引导页是否已经显示了*/
    fun hasAlreadyShowPortraitGuide(): Boolean = KVPreferences.get(KEY_ALREADY_SHOW_GUIDE,false)
}
