/*
 * Backs the AI portrait screens by uploading a local image to get a storage key, sending that key
 * for face recognition, and loading the user's AI task list, current task status and remaining
 * uses for a style into LiveData fields that observers watch. The task calls run only while the AI
 * switch is on. Results are published with postValue, so these suspend functions can run on any
 * thread.
 */
package com.tmall.campus.community.portrait.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.tmall.campus.community.CommunityUtils
import com.tmall.campus.community.api.CommunityRepository
import com.tmall.campus.community.portrait.AIPhotoManager
import com.tmall.campus.community.portrait.AIPhotoUtils
import com.tmall.campus.community.portrait.bean.AIPhotoDetailResource
import com.tmall.campus.community.portrait.bean.MyAITaskList
import com.tmall.campus.community.portrait.bean.ResidualTimes
import com.tmall.campus.community.post.bean.RecognizeResult
import com.tmall.campus.fileuploader.FileUploader
import com.tmall.campus.utils.kv.KVPreferences

class PortraitViewModel : ViewModel() {

    val myTaskList = MutableLiveData<MyAITaskList?>()

    val curAITaskInfo = MutableLiveData<AIPhotoDetailResource.AIPhotoDetailInfo?>()

    val residualTime = MutableLiveData<ResidualTimes?>()

    suspend fun doUpload(filePath: String?) : String? {
        // A null path returns null before any upload is attempted.
        val file = filePath ?: return null
        val uploadFile = FileUploader.upload(file, false, false)
        return uploadFile?.objectKey
    }

    /**
     * Pair holds (error message, null) on failure and (null, result) only when both the response
     * and the recognition's own success flag are true.
     */
    suspend fun recognizeFace(ossKey: String): Pair<String?, RecognizeResult?> {
        val faceInfo = CommunityRepository.recognizeFace(ossKey)
        if (faceInfo != null && faceInfo.isSuccessful) {
            val data = faceInfo.data
            if (data != null && data.success == true) {
                return Pair(null, faceInfo.data)
            }
        }
        return Pair(faceInfo?.message, null)
    }

    suspend fun getMyTaskListCount() {
        if (CommunityUtils.enableAISwitchOpen()) {
            val taskInfo = CommunityRepository.getMyAITasks()
            if (taskInfo != null && taskInfo.isSuccessful && taskInfo.data != null) {
                myTaskList.postValue(taskInfo.data)
            } else {
                // A failed or empty response posts null, replacing any earlier list.
                myTaskList.postValue(null)
            }
        }
    }

    suspend fun queryCurTaskStatus() {
        if (CommunityUtils.enableAISwitchOpen()) {
            val taskId = AIPhotoManager.currentAITaskId ?: return
            // Returns quietly when there is no current task id or it is not numeric, for example
            // "abc".
            val taskIdInt = taskId.toIntOrNull() ?: return
            val resource = CommunityRepository.queryTaskStatus(taskIdInt)
            // Stores the query time after every completed request, even an unsuccessful one.
            KVPreferences.put("last_query_task_time", System.currentTimeMillis())
            // Unlike the task list, a failure here keeps the previous value.
            if (resource != null && resource.isSuccessful && resource.data?.myTask != null) {
                curAITaskInfo.postValue(resource.data?.myTask)
            }
        }
    }

    fun getLastQueryTime() = AIPhotoUtils.getLastQueryTime()

    suspend fun getResidualTimes(styleId: Int) {
        val residual = CommunityRepository.getResidualTimes(styleId)
        // A failed response leaves the previous residual value unchanged.
        if (residual != null && residual.isSuccessful && residual.data != null) {
            residualTime.postValue(residual.data)
        }
    }

}
