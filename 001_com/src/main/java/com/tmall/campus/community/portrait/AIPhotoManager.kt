/*
 * Holds the pending AI photo request as global state and relays state and task updates to at most
 * one listener of each kind. Callers set currentStyleId, currentPicOssKey and currentGender, then
 * call createTask. createTask validates them, adjusts the stored remaining count and saves the
 * returned task id in KVPreferences.
 */
package com.tmall.campus.community.portrait

import com.tmall.campus.community.api.CommunityRepository
import com.tmall.campus.community.portrait.bean.AIPhotoDetailResource
import com.tmall.campus.community.portrait.bean.AIPhotoMakingState
import com.tmall.campus.logger.Logger
import com.tmall.campus.utils.kv.KVPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * AI照相馆管理器
 */
object AIPhotoManager {

    /**
     * 当前选择的风格ID
     */
    var currentStyleId: String? = null
    /**
     * 当前合成的原图key
     */
    var currentPicOssKey: String? = null
    /**
     * 当前合成图片的性别
     */
    var currentGender: Int? = null
    /**
     * 总照相次数
     */
    var totalUseTimes: Int? = null

    /**
     * 这个任务id是创建任务时设置的，方便后续查询用
     * 优先从当前保存，如果不存在 则从保存在本地里面取
     */
    var currentAITaskId: String? = null
        set(value) {
            // A null id is written as an empty string, which the getter turns back into null;
            // reads fall back to the stored value whenever the backing field is null.
            KVPreferences.put(AIPhotoUtils.KEY_CURRENT_TASK_ID, value ?: "")
        }
        get() = field ?: KVPreferences.get(AIPhotoUtils.KEY_CURRENT_TASK_ID, "").takeIf { it.isNotEmpty() }

    /**
     * 监听AI生图变化的监听器
     */
    var portraitMakingListener: OnAIPhotoMakeListener? = null

    /**
     * 监听任务数据变化的监听器
     */
    var taskProcessListener: OnTaskStateListener? = null

    /**
     * 添加监听器
     */
    fun addPortraitListener(listener: OnAIPhotoMakeListener) {
        // Only one listener is kept, so a second call replaces the first.
        this.portraitMakingListener = listener
    }

    /**
     * 移除监听器
     */
    fun removePortraitListener() {
        this.portraitMakingListener = null
    }

    /**
     * 添加监听器
     */
    fun addTaskListener(listener: OnTaskStateListener) {
        this.taskProcessListener = listener
    }

    /**
     * 移除监听器
     */
    fun removeTaskListener() {
        this.taskProcessListener = null
    }

    /**
     * 更新状态
     */
    fun updatePortraitState(state: AIPhotoMakingState) {
        // Does nothing when no listener is registered.
        portraitMakingListener?.onProcessChanged(state)
    }

    /**
     * 更新任务信息
     */
    fun updateTaskState(taskInfo: AIPhotoDetailResource.AIPhotoDetailInfo) {
        taskProcessListener?.onTaskStateChanged(taskInfo)
    }

    /**
     * 清除生图时的临时数据
     */
    fun clearPortraitMakingData() {
        // currentStyleId is left unchanged.
        currentGender = null
        currentPicOssKey = null
    }

    /**
     * 创建ai生图任务
     */
    fun createTask() {
        GlobalScope.launch(Dispatchers.Main) {
            val style = currentStyleId?.toIntOrNull()
            val ossKey = currentPicOssKey
            val gender = currentGender
            // Any missing input, including a style id that is not a whole number, ends the
            // coroutine with no request and no count change.
            if (style == null || ossKey.isNullOrBlank() || gender == null) {
                return@launch
            }
            // The stored remaining count is reduced before the request and restored if
            // createAITask throws.
            val data = try {
                //先把总次数-1
                totalUseTimes?.let { times ->
                    KVPreferences.put(AIPhotoUtils.KEY_RESIDUAL_TIMES,times - 1)
                }
                CommunityRepository.createAITask(style, ossKey, gender)
            } catch (e: Exception) {
                // Restores the count written before the call: with totalUseTimes 3, 2 was stored
                // and 3 is written back here.
                totalUseTimes?.let { times ->
                    KVPreferences.put(AIPhotoUtils.KEY_RESIDUAL_TIMES, times)
                }
                return@launch
            }
            try {
                Logger.d("PortraitManager", "createTask: $data")
                // The id and the generated flag are stored only for a successful response that
                // carries a non-blank task id.
                if (data?.isSuccessful() == true && !data.data?.myTask?.id.isNullOrBlank()) {
                    val id = data.data?.myTask?.id
                    currentAITaskId = id
                    KVPreferences.put(AIPhotoUtils.KEY_ALREADY_GENERATE,true)
                }
            } catch (e: Exception) {
                // 处理结果时的异常直接忽略
            }
        }
    }
}
