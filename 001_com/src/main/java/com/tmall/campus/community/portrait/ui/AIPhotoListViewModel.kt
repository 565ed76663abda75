/*
 * Keeps a paged list of AI photo tasks in LiveData and, for the first page, shows a key-value
 * cache before refreshing it from CommunityRepository. getTasks is the single fetch path. On
 * failure it either posts an error response or shows a toast, and flags a load error for pages
 * after 1. On success it records the page, posts the data, updates the load-more state and caches
 * page 1 as JSON. loadNextTasksPage depends on curPage having been set by an earlier successful
 * load.
 */
package com.tmall.campus.community.portrait.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alibaba.fastjson.JSON
import com.tmall.campus.apicenter.bean.BaseResponse
import com.tmall.campus.apicenter.bean.ErrorCode
import com.tmall.campus.community.api.CommunityRepository
import com.tmall.campus.community.portrait.bean.AIPhotoDetailResource
import com.tmall.campus.community.portrait.bean.AIPhotoTasks
import com.chad.library.adapter4.loadState.LoadState
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.kv.KVPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AIPhotoListViewModel : ViewModel() {

    companion object {
        const val PAGE_SIZE = 20

        const val AI_PHOTO_TASKS_CACHE = "ai_photo_tasks_cache"
    }

    //当前页码
    var curPage: Int = 0

    //AI写真任务列表
    val aiPhotoTasks = MutableLiveData<BaseResponse<AIPhotoTasks>>()

    //重新生成aiPhoto
    val regenerateAIPhotoTask = MutableLiveData<BaseResponse<AIPhotoDetailResource>>()

    //加载状态
    var loadState = MutableLiveData<LoadState>()

    /**
     * showFail is false when cached data is already on screen, so a failed refresh only shows a
     * toast instead of posting an error response over the list.
     */
    suspend fun getTasks(
        pageNum: Int,
        pageSize: Int = PAGE_SIZE,
        showFail: Boolean = true
    ) {
        val response = CommunityRepository.getAiPhotoTasks(pageNum, pageSize)
        if (response == null || !response.isSuccessful) {
            if (showFail) {
                aiPhotoTasks.postValue(
                    BaseResponse(
                        response?.code,
                        response?.message,
                        null
                    )
                )
            } else {
                viewModelScope.launch(Dispatchers.Main) {
                    response?.message?.let { ToastUtils.showToast(it) }
                }
            }
            // A failed first page leaves loadState unchanged; only later pages report
            // LoadState.Error.
            if (pageNum > 1) {
                loadState.postValue(LoadState.Error(Exception(response?.message)))
            }
        } else {
            // curPage only moves on success, so after a failed page 3 the next loadNextTasksPage
            // asks for page 3 again.
            curPage = pageNum
            aiPhotoTasks.postValue(response)
            checkLoadState(response.data)
            if (curPage == 1) {
                KVPreferences.put(AI_PHOTO_TASKS_CACHE, JSON.toJSONString(response.data))
            }
        }
    }

    fun checkLoadState(data: AIPhotoTasks?) {
        // Elvis binds tighter than <, so null data counts as 0 tasks. With 12 tasks the end is
        // reached (NotLoading(true)); with 20 more can load. The check uses PAGE_SIZE, not the
        // requested pageSize.
        if (data?.myTasks?.size ?: 0 < PAGE_SIZE) {
            loadState.postValue(LoadState.NotLoading(true))
        } else {
            loadState.postValue(LoadState.NotLoading(false))
        }
    }

    fun myTasksCache(): AIPhotoTasks? {
        return try {
            // An absent key gives the empty default, and blank text counts as no cache; a parse
            // exception also yields null.
            val cacheValue = KVPreferences.get(AI_PHOTO_TASKS_CACHE, "")
            if (cacheValue.isBlank()) {
                return null
            } else {
                JSON.parseObject(cacheValue, AIPhotoTasks::class.java)
            }
        } catch (e: Exception) {
            null
        }
    }

    suspend fun loadFirstTasksPage() {
        curPage = 0
        val cache = myTasksCache()
        if (cache == null) {
            getTasks(1)
        } else {
            // Treating the cache as page 1 lets loadNextTasksPage ask for page 2 even if the quiet
            // refresh below fails.
            curPage = 1
            aiPhotoTasks.postValue(BaseResponse(ErrorCode.OK, null, cache))
            checkLoadState(cache)
            getTasks(1, showFail = false)
        }
    }

    suspend fun loadNextTasksPage() {
        getTasks(curPage + 1)
    }

    suspend fun regenerateAiPhoto(taskId: Int) {
        val response = CommunityRepository.regenerateAiPhoto(taskId)
        if (response == null || !response.isSuccessful) {
            // The toast is switched to the main dispatcher because this suspend function may run
            // on another thread; LiveData results use postValue for the same reason.
            viewModelScope.launch(Dispatchers.Main) {
                response?.message?.let { ToastUtils.showToast(it) }
            }
        } else {
            regenerateAIPhotoTask.postValue(response)
        }
    }
}
