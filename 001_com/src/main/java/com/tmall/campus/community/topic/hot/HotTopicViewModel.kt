/*
 * Loads paged topic lists from CommunityRepository, converts each raw item to LocalHotTopic
 * through one shared mapper, and publishes the results as LiveData for the UI to observe. Hot and
 * plain topic paging both run through getTopic into hotTopicList, while search runs through
 * searchTopic into searchTopicList. All of these paths share curPage and loadState, so starting
 * one list resets the page counter the others advance from. The first hot page is shown from a
 * JSON cache in KVPreferences before being refreshed from the network, and topic creation reports
 * separately through postCreateTopic.
 */
package com.tmall.campus.community.topic.hot

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.alibaba.fastjson.JSON
import com.tmall.campus.apicenter.bean.BaseResponse
import com.tmall.campus.apicenter.bean.ErrorCode
import com.tmall.campus.community.api.CommunityRepository
import com.tmall.campus.community.topic.bean.LocalHotTopicMapper
import com.tmall.campus.community.topic.bean.PostCreateTopic
import com.tmall.campus.community.topic.bean.PostHotTopic.LocalHotTopic
import com.chad.library.adapter4.loadState.LoadState
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.kv.KVPreferences

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class HotTopicViewModel : ViewModel() {
    /**
     * Last page loaded successfully; 0 means nothing is loaded yet, and next-page calls request
     * curPage + 1.
     */
    var curPage = 0
    val mapper: LocalHotTopicMapper by lazy { LocalHotTopicMapper() }
    val hotTopicList = MutableLiveData<BaseResponse<List<LocalHotTopic>>>()
    val searchTopicList = MutableLiveData<BaseResponse<List<LocalHotTopic>>>()
    val postCreateTopic = MutableLiveData<BaseResponse<PostCreateTopic>>()
    var loadState = MutableLiveData<LoadState>()

    var showHotTopic = true


    suspend fun getTopic(
        pageNum: Int,
        queryType: String,
        pageSize: Int = PAGE_SIZE,
        showFail: Boolean = true
    ) {
        val response = CommunityRepository.getTopicMore(pageNum, pageSize, queryType)
        if (response != null && response.isSuccessful()) {
            // curPage moves only on success, so a failed next-page request asks for the same page
            // number again on the next call.
            curPage = pageNum
            val convertedList = ArrayList<LocalHotTopic>()
            val list = response.data?.list?.filterNotNull()
            list?.forEach {
                convertedList.add(mapper.transform(it))
            }
            // postValue lets these suspend functions publish from any thread.
            hotTopicList.postValue(BaseResponse(response.code, response.message, convertedList))
            checkLoadState(convertedList)
            // 这里是第一页的缓存
            if (curPage == 1) {
                // Only page 1 is cached, and each write replaces the previous cache, so at most
                // one page is ever replayed.
                KVPreferences.put("hot_topic_cache", JSON.toJSONString(convertedList))
            }
        } else {
            // With showFail false (the refresh after showing the cache), the cached list stays on
            // screen and only the server message is toasted on the main thread instead of posting
            // empty data.
            if (showFail) {
                hotTopicList.postValue(BaseResponse(response?.code, response?.message, null))
            } else {
                viewModelScope.launch(Dispatchers.Main) {
                    response?.message?.let {
                        ToastUtils.showToast(it)
                    }
                }
            }
            // A first-page failure is reported only through the posted response, so the Error load
            // state is set just for later pages.
            if (pageNum>1) {
                loadState.postValue(LoadState.Error(Exception(response?.message)))
            }
        }
    }

    fun checkLoadState(list: List<LocalHotTopic>) {
        // With PAGE_SIZE 20, a full page of 20 gives NotLoading(false) so more can load, while 12
        // items give NotLoading(true), marking the end.
        if (list.size >= PAGE_SIZE) {
            loadState.postValue(LoadState.NotLoading(false))
        } else {
            loadState.postValue(LoadState.NotLoading(true))
        }
    }

    suspend fun loadFirstHotTopicPage() {
        curPage = 0
        val cacheList: List<LocalHotTopic>? = loadHotTopicCache()
        // 没数据，直接请求
        if (cacheList == null) {
            // No usable cache, so the network result and any failure go straight to hotTopicList.
            getTopic(1, HOT_MORE)
        } else {
            // 有缓存就展示缓存
            curPage = 1
            hotTopicList.postValue(BaseResponse(ErrorCode.OK, data = cacheList))
            checkLoadState(cacheList)

            // 每次在展示完缓存就再去请求一次数据
            getTopic(1, HOT_MORE, showFail = false)
        }
    }

    fun loadHotTopicCache(): List<LocalHotTopic>? {
        return try {
            val cacheStr =
                KVPreferences.get("hot_topic_cache", "")
            if (cacheStr.isNotBlank()) {
                // Malformed cached JSON throws into the catch below, which returns null, so the
                // first page falls back to a plain network request.
                JSON.parseArray(cacheStr, LocalHotTopic::class.java)
            } else null
        } catch (_: Exception) {
            null
        }
    }

    suspend fun loadNextHotTopicPage() {
        getTopic(curPage + 1, HOT_MORE)
    }

    suspend fun loadFirstTopicPage() {
        curPage = 0
        getTopic(1, MORE)
    }

    suspend fun loadNextTopicPage() {
        getTopic(curPage + 1, MORE)
    }

    suspend fun searchTopic(topicName: String, pageNum: Int, pageSize: Int = PAGE_SIZE) {
        val response =
            CommunityRepository.getTopicMore(pageNum, pageSize, MORE, topicName)
        if (response != null && response.isSuccessful()) {
            curPage = pageNum
            val convertedList = ArrayList<LocalHotTopic>()
            val list = response.data?.list?.filterNotNull()
            list?.forEach {
                convertedList.add(mapper.transform(it))
            }
            searchTopicList.postValue(
                BaseResponse(
                    response.code,
                    response.message,
                    convertedList
                )
            )
            if (convertedList.size >= PAGE_SIZE) {
                loadState.postValue(LoadState.NotLoading(false))
            } else {
                // Unlike checkLoadState, a short search page posts LoadState.None rather than
                // NotLoading(true).
                loadState.postValue(LoadState.None)
            }
        } else {
            searchTopicList.postValue(
                BaseResponse(
                    response?.code,
                    response?.message,
                    null
                )
            )
            if (curPage != 0) {
                loadState.postValue(LoadState.Error(Exception(response?.message)))
            }
        }
    }

    suspend fun searchFirstPage(topicName: String) {
        curPage = 0
        searchTopic(topicName, 1)
    }

    suspend fun searchNextPage(topicName: String) {
        searchTopic(topicName, curPage + 1)
    }

    suspend fun createTopic(havanaId: String, topicName: String) {
        val response = CommunityRepository.createNewTopic(havanaId, topicName)
        if (response != null && response.isSuccessful()) {
            // On success the server message is dropped and ErrorCode.OK is posted with the created
            // topic.
            postCreateTopic.postValue(BaseResponse(ErrorCode.OK, null, response.data))
        } else {
            postCreateTopic.postValue(BaseResponse(response?.code, response?.message, null))
        }
    }


    companion object {
        /**
         * Default request size, and also the item count that decides whether another page may
         * exist.
         */
        const val PAGE_SIZE = 20

        /**
         * Query types passed to getTopicMore; search always uses MORE together with the topic
         * name.
         */
        const val MORE = "MORE"
        const val HOT_MORE = "HOT_MORE"
    }
}
