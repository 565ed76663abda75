/*
 * Keeps school-tools page resources in LiveData, loaded from SchoolToolsRepository and mirrored as
 * JSON in KVPreferences under KEY_SCHOOL_TOOLS_PAGE. A successful fetch refreshes that cache,
 * while a null or unsuccessful fetch first falls back to the cached copy. Cache reads run on the
 * IO dispatcher.
 */
package com.tmall.campus.home.main.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.alibaba.fastjson.JSON
import com.tmall.campus.apicenter.bean.BaseResponse
import com.tmall.campus.apicenter.bean.ErrorCode
import com.tmall.campus.home.api.SchoolToolsRepository
import com.tmall.campus.ui.bean.SchoolToolsResourceCode
import com.tmall.campus.utils.kv.KVPreferences

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SchoolToolsViewModel: ViewModel() {

    /**
     * Observers may receive null as well as a response, so they must handle both; postValue lets
     * IO-thread coroutines update it.
     */
    val schoolToolsInfo = MutableLiveData<BaseResponse<SchoolToolsResourceCode>>()

    companion object{
        const val PRE_PAGE_ID = "889007"
        const val KEY_SCHOOL_TOOLS = "school_tools"
        const val KEY_SCHOOL_TOOLS_PAGE = "school_tools_page"
        const val CONFIG_REFRESH_TIME = "refresh_interval"
    }


    /**
     * Checks only that some non-empty string is stored, not that it still parses.
     */
    suspend fun hasCache(): Boolean {
        return withContext(Dispatchers.IO) {
            KVPreferences.get(KEY_SCHOOL_TOOLS_PAGE, "").isNotEmpty()
        }
    }


    // Posts the cached page data if it differs from the current value; posts null when missing or unparsable
    suspend fun loadSchoolToolsPageCache(){
        withContext(Dispatchers.IO){
            KVPreferences.get(KEY_SCHOOL_TOOLS_PAGE, "")
                .takeIf { it.isNotEmpty() }?.let {
                    try{
                        val data = JSON.parseObject(it, SchoolToolsResourceCode::class.java)
                        // Skips posting when the parsed cache equals the currently held data under
                        // !=, so observers see no duplicate update.
                        if (data != schoolToolsInfo.value?.data){
                            schoolToolsInfo.postValue(
                                BaseResponse(
                                    ErrorCode.OK,
                                    null,
                                    data
                                )
                            )
                        }

                    }catch (e: Exception){
                        // A corrupt cached string clears the LiveData instead of throwing out of
                        // the coroutine.
                        schoolToolsInfo.postValue(null)
                    }

                } ?: schoolToolsInfo.postValue(null)
        }
    }

    /**
     * Callers that pass no page id fetch PRE_PAGE_ID.
     */
    suspend fun loadSchoolToolsPageInfo(pageId: String = PRE_PAGE_ID){
        val value = SchoolToolsRepository.getSchoolToolsResourceCode(pageId)
        if (value == null || !value.isSuccessful()){
            loadSchoolToolsPageCache()
        }else{
            // Writes the cache only for non-null data that differs from the held data, so an
            // unchanged response leaves storage untouched.
            value.data?.takeIf { it != schoolToolsInfo.value?.data }?.let {  data ->
                KVPreferences.put(KEY_SCHOOL_TOOLS_PAGE, JSON.toJSONString(data))
            }

        }
        schoolToolsInfo.postValue(value)
    }
}
