/*
 * Exposes campus data to web pages through a bridge plugin that dispatches on the action name.
 * "getInfo" returns the saved current campus as a JSON object, or null when none is saved or it
 * cannot be parsed. "updateCurCampus" looks up a campus id in the database and makes that campus
 * current. Both methods do their work inside the callback's launch block and report the outcome
 * with safeSuccess or safeError.
 */
package com.tmall.campus.school.plugin

import android.taobao.windvane.jsbridge.WVApiPlugin
import android.taobao.windvane.jsbridge.WVCallBackContext
import com.alibaba.fastjson.JSON
import com.tmall.campus.baseschool.SchoolUtils
import com.tmall.campus.baseschool.api.CampusDBRepository
import com.tmall.campus.school.toCampusInfo
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.utils.extensions.safeError
import com.tmall.campus.utils.extensions.safeSuccess
import com.tmall.campus.utils.kv.KVPreferences
import com.tmall.campus.webview.annotations.Version
import org.json.JSONObject

/**
 * js bridge for campus info
 *
 */
@Version(1)
class SchoolJsBridge : WVApiPlugin() {

    companion object {

        const val PLUGIN_NAME = "SchoolJsBridge"

        const val KEY_CAMPUS = "campus"


        // params of methods

        const val PARAM_CAMPUS_ID = "campusId"


        // actions of methods

        const val ACTION_GET_INFO = "getInfo"
        const val ACTION_UPDATE_CURRENT_CAMPUS = "updateCurCampus"


        // messages

        const val MSG_INVALID_CAMPUS_ID = "empty campusId!"
        const val MSG_UPDATE_ERROR      = "the campus was not found!"
    }

    /**
     * Every action returns true, so an unsupported action is reported through the callback's error
     * and not through the return value.
     */
    override fun execute(action: String?, params: String?, callback: WVCallBackContext?): Boolean {
        when (action) {
            ACTION_GET_INFO -> {
                getCampusInfo(callback)
            }
            ACTION_UPDATE_CURRENT_CAMPUS -> {
                updateCurCampus(params, callback)
            }
            else -> {
                callback?.safeError("the method: $action is not supported!")
            }
        }
        return true
    }

    /**
     * getInfo
     */
    fun getCampusInfo(callback: WVCallBackContext?) {
        // With a null callback, none of this work runs, because there is nowhere to send a result.
        callback?.launch {
            val jsonStr = KVPreferences.get(KEY_CAMPUS, "")
            if (jsonStr.isEmpty()) {
                callback.safeSuccess(null as JSONObject?)
                return@launch
            }

            val campusInfo = SchoolUtils.parseCampusInfo(jsonStr)
            if (campusInfo == null) {
                callback.safeSuccess(null as JSONObject?)
                return@launch
            }

            // Fastjson serializes the parsed bean, and the result is wrapped again as an org.json
            // object for the callback.
            callback.safeSuccess(JSONObject(JSON.toJSONString(campusInfo)))
        }
    }

    /**
     * updateCurCampus
     */
    fun updateCurCampus(params: String?, callback: WVCallBackContext?) {
        callback?.launch {
            try {
                // Null or malformed params throw an exception here, and the catch block below
                // reports its message.
                JSON.parseObject(params).getString(PARAM_CAMPUS_ID).also {
                    // A missing key and an empty string are both rejected before any database
                    // lookup happens.
                    if (it.isNullOrEmpty()) {
                        callback.safeError(MSG_INVALID_CAMPUS_ID)
                        return@launch
                    }

                    // find the campus in database
                    CampusDBRepository.queryCampusById(it) { campusEntity ->
                        campusEntity?.also { entity ->
                            // update current campus
                            SchoolUtils.updateCurrentCampus(
                                callback.webview.context,
                                entity.toCampusInfo()
                            )
                            // A successful update sends no payload, only a confirmation. An
                            // unknown id goes to the elvis branch instead and reports the
                            // not-found message.
                            callback.safeSuccess(null as JSONObject?)
                        } ?: callback.safeError(MSG_UPDATE_ERROR)
                    }
                }
            } catch (e: Exception) {
                callback.safeError(e.message)
            }
        }
    }
}
