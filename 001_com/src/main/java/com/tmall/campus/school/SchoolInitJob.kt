/*
 * Runs as a named task that first copies the saved current campus id into a global request header
 * of the "INNER" Mtop instance, and then refreshes the local campus database.
 */
package com.tmall.campus.school

import com.tmall.campus.baseschool.SchoolUtils
import com.tmall.campus.baseschool.api.CampusDBRepository
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.kv.KVPreferences
import com.tmall.ighw.wireless.task.annotations.Task
import mtopsdk.mtop.intf.Mtop

@Task(name = "school", priority = 5, keyJob = false, procNamePattern = "[a-zA-Z.]+")
class SchoolInitJob : Runnable {

    companion object {

        const val KEY_CAMPUS = "campus"
        const val HEADER_CAMPUS = "x-campus-id"
    }

    override fun run() {

        // 注入mtop全局请求头
        injectMtopCampusHeader()

        // 刷新数据库
        CampusDBRepository.refreshCampusDatabase()
    }

    /**
     * 注入mtop全局请求头
     */
    fun injectMtopCampusHeader() {
        // If nothing is stored or the JSON cannot be parsed, parsing returns null and the header
        // stays unset.
        val jsonStr = KVPreferences.get(KEY_CAMPUS, "")
        SchoolUtils.parseCampusInfo(jsonStr)?.also {
            val mtop = Mtop.instance("INNER", AppInfo.getAppContext(), AppInfo.getTTID())
            mtop.mtopConfig.mtopGlobalHeaders[HEADER_CAMPUS] = it.id
        }
    }
}
