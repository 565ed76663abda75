/*
 * Backs a semester management screen: loadSemesterData shows the list cached in KVPreferences
 * first, then fetches the server list, writes it back to the cache and regroups it by academic
 * year. Switching, deleting, creating and clearing courses each call SwitchSemesterRepository on
 * the IO dispatcher. Results reach the screen through LiveData fields it observes: the list and
 * groups, toast text, a loading flag, a page-close flag and a full-refresh flag. Work on IO uses
 * postValue, while toggleEditMode sets some fields directly with value.
 */
package com.tmall.campus.course.semester

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.alibaba.fastjson.JSON
import com.tmall.campus.course.R
import com.tmall.campus.course.semester.bean.SemesterInfo
import com.tmall.campus.course.semester.bean.SemesterYearGroup
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.utils.kv.KVPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SemesterViewModel : ViewModel() {

    private val repository = SwitchSemesterRepository()

    // 学期列表数据
    private val semesterList = MutableLiveData<List<SemesterInfo>>()
    /**
     * Holds the repository's current semester when a cache existed; otherwise it holds the first
     * semester of the fetched list.
     */
    val currentSemester = MutableLiveData<SemesterInfo?>()

    val updateSemesters = MutableLiveData<List<SemesterInfo>>()
    /**
     * Posted true after a switch, and after clearing courses of the current semester; nothing in
     * this class sets it back to false.
     */
    val listUpdateAll = MutableLiveData(false)


    // 分组后的学期数据
    val yearGroups = MutableLiveData<List<SemesterYearGroup>>()

    // 编辑模式状态
    val isEditMode = MutableLiveData(false)

    // 加载状态
    val isLoading = MutableLiveData(false)

    // Toast 消息
    val toastMessage = MutableLiveData<String>()

    val rightButtonText = MutableLiveData<String>(Resource.getString(R.string.semester_manage_edit))

    val actionBtnVisible = MutableLiveData(true)

    val showCreateSemesterDialog = MutableLiveData<Boolean>()

    val showSetStartDateDialog = MutableLiveData<SemesterInfo?>()

    val closePage = MutableLiveData(false)


    /**
     * 初始化数据
     */
    suspend fun initData() {
        loadSemesterData()
    }

    /**
     * 加载学期数据
     */
    suspend fun loadSemesterData(isShowLoading: Boolean = true) {
        // Reads the cache and the repository's current semester before the network call, so cached
        // content can show while the request is pending.
        withContext(Dispatchers.IO) {

            val cacheData = getSemesterFromCache()
            val currentSemesterInfo = repository.getCurrentSemester()
            cacheData?.let {
                if (it.isNotEmpty()) {
                    semesterList.postValue(it)
                    currentSemester.postValue(currentSemesterInfo)
                    refreshYearGroups(it)
                }
            }

            // The spinner appears only when there is no usable cache, so cached content is not
            // covered; finally tests the same condition, so a shown spinner is always hidden
            // again.
            if (isShowLoading && cacheData.isNullOrEmpty()) {
                isLoading.postValue(true)
            }
            try {
                val listResponse = repository.getSemesterList()
                if (listResponse?.isSuccessful() == true) {
                    val semesters = listResponse.data?.userSemesterList ?: emptyList()
                    semesterList.postValue(semesters)
                    updateSemesterCache(semesters)
                    // A cache that parsed to an empty list still counts as present, so
                    // currentSemester then comes from the repository rather than from the first
                    // server item.
                    if (cacheData != null) {
                        //不更新当前学期数据
                        currentSemester.postValue(currentSemesterInfo)
                    } else {
                        val currentSemesterData = semesters.firstOrNull()
                        currentSemester.postValue(currentSemesterData)
                    }
                    // 分组数据
                    refreshYearGroups(semesters)
                } else {
                    // On failure the cached list stays on screen and only the server message is
                    // shown; exceptions are printed and otherwise ignored.
                    listResponse?.message?.let { toastMessage.postValue(it) }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                if (isShowLoading && cacheData.isNullOrEmpty()) {
                    isLoading.postValue(false)
                }
            }
        }
    }

    fun updateSemesterCache(list: List<SemesterInfo>) {
        KVPreferences.put(SEMESTER_CACHE_KEY,JSON.toJSONString(list))
    }

    /**
     * Returns null instead of throwing when the stored JSON cannot be parsed.
     */
    fun getSemesterFromCache():List<SemesterInfo>? {
        return try{
            var json = KVPreferences.get(SEMESTER_CACHE_KEY,"")
            JSON.parseArray(json,SemesterInfo::class.java)
        }catch (e: Exception){
            null
        }
    }

    /**
     * 切换编辑模式
     */
    fun toggleEditMode() {
        // A null edit-mode value counts as false, so the first toggle enters edit mode.
        val newEditMode = !(isEditMode.value ?: false)
        isEditMode.value = newEditMode

        if (newEditMode) {
            rightButtonText.value = Resource.getString(R.string.semester_manage_completed)
            // The text is set at once with value, but the visibility change only arrives on a
            // later main-thread pass because it is posted.
            actionBtnVisible.postValue(false)
        } else {
            rightButtonText.value = Resource.getString(R.string.semester_manage_edit)
            actionBtnVisible.postValue(true)
            // Leaving edit mode resets every isSelected flag and rebuilds the groups.
            clearAllSelections()
        }
    }

    /**
     * 切换学期
     */
    suspend fun switchSemester(semester: SemesterInfo) {
        withContext(Dispatchers.IO) {
            // 同一学期不需要重复切换
            if (currentSemester.value?.id == semester.id) {
                return@withContext
            }

            // The local state is posted before the repository and SemesterInfoManager are updated,
            // and listUpdateAll is posted last.
            currentSemester.postValue(semester)
            repository.switchToSemester(semester)
            toastMessage.postValue(
                Resource.getString(R.string.semester_switch_success_tooltips, semester.startYear ?: "", semester.endYear ?: "", semester.term ?: "")
            )
            SemesterInfoManager.switchToSemester(semester)
            listUpdateAll.postValue(true)
        }
    }

    /**
     *删除学期
     */
    suspend fun deleteSemesters(semester: SemesterInfo) = withContext(Dispatchers.IO) {
        val response = repository.deleteSemester(semester.id)
        if (response?.isSuccessful() == true) {
            toastMessage.postValue(Resource.getString(R.string.semester_delete_success_tooltips))
            // After a delete the list reloads without the loading indicator.
            loadSemesterData(false)
        } else {
            response?.message?.let { toastMessage.postValue(it) }
        }
    }

    /**
     *创建学期
     */
    suspend fun createSemester(startYear: Int, endYear: Int, term: Int){
        withContext(Dispatchers.IO) {
            val response = repository.createSemester(startYear, endYear, term)
            if (response?.isSuccessful() == true) {
                // A successful response with null data does nothing: no switch, no toast, and the
                // page stays open.
                response.data?.let {
                    SemesterInfoManager.switchToSemester(it)
                    currentSemester.postValue(it)
                    toastMessage.postValue(Resource.getString(R.string.semester_create_success_tooltips))
                    closePage.postValue(true)
                }

            } else {
                response?.message?.let { toastMessage.postValue(it) }
            }
        }
    }

    /**
     * 清空所有选择
     */
    fun clearAllSelections() {
        semesterList.value?.let { semesters ->
            val updatedSemesters = semesters.map {
                // Copies each item rather than mutating it, so the posted list is new and
                // observers see a change.
                it.copy(isSelected = false)
            }
            semesterList.postValue(updatedSemesters)
            refreshYearGroups(updatedSemesters)
        }
    }

    /**
     * 刷新年份分组数据
     */
    fun refreshYearGroups(semesters: List<SemesterInfo>) {
        // Groups by a "start-end" string key and then splits that key back into parts; null years
        // give the text "null".
        val groupedMap = semesters.groupBy { "${it.startYear}-${it.endYear}" }

        val yearGroupList = groupedMap.map { (yearKey, termList) ->
            val parts = yearKey.split("-")
            SemesterYearGroup(
                startYear = parts[0],
                endYear = parts[1],
                semesters = termList.sortedBy { it.term?.toIntOrNull() ?: 0 }.toMutableList()
            )
        }.sortedByDescending { "${it.startYear}-${it.endYear}" } // 降序排序

        yearGroups.postValue(yearGroupList)
    }

    /**
     * 清空学期课程
     */
    suspend fun clearSemesterCourses(semester: SemesterInfo) {
        withContext(Dispatchers.IO) {
            val response = repository.clearSemesterCourse(semester.id)
            if (response?.isSuccessful() == true) {
                // Mutates the caller's object. SemesterInfoManager and listUpdateAll are updated
                // only when this semester is the current one.
                semester.hasCourse = false
                if (currentSemester.value?.id == semester.id) {
                    currentSemester.postValue(semester)
                    listUpdateAll.postValue(true)
                    SemesterInfoManager.updateSemesterInfo(semester, false)
                    SemesterInfoManager.clearSemesterCourses(semester)
                }
                toastMessage.postValue(Resource.getString(R.string.semester_clear_success_tooltips))
            } else {
                response?.message?.let { toastMessage.postValue(it) }
            }

        }
    }

    /**
     * 检查是否为空
     */
    fun isSemesterListEmpty(): Boolean {
        // A list that has never been loaded counts as empty.
        return semesterList.value?.isEmpty() ?: true
    }

    companion object {
        /**
         * KVPreferences key under which the semester list is stored as a JSON array.
         */
        const val SEMESTER_CACHE_KEY = "course_semester_list"
    }
}
