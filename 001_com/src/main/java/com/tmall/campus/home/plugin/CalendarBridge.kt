/*
 * Lets web pages add, query and remove one reminder event in the device calendar for each business
 * id, through the WindVane bridge. The execute method sends each action name to a handler. Each
 * handler checks its input and calendar permission on the main dispatcher and answers through the
 * callback with safeSuccess or safeError. The three handlers share a key-value record stored under
 * KEY_CALENDAR_SWITCH plus the bizId. The add path writes that record as JSON holding the event id
 * and end time, and the query and remove paths read it back to find the event.
 */
package com.tmall.campus.home.plugin

import android.Manifest
import android.app.Activity
import android.content.ContentUris
import android.content.Context
import android.taobao.windvane.jsbridge.WVApiPlugin
import android.taobao.windvane.jsbridge.WVCallBackContext
import android.taobao.windvane.jsbridge.WVResult
import android.util.Log

import com.alibaba.fastjson.JSON
import com.tmall.campus.home.R
import com.tmall.campus.home.main.bean.CalendarSwitch
import com.tmall.campus.permission.PermissionState
import com.tmall.campus.permission.RTPermissions
import com.tmall.campus.route.JumpPathUtils
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.dialog.showAlertDialog
import com.tmall.campus.utils.CalendarUtil
import com.tmall.campus.utils.bean.CalendarInfo
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.utils.extensions.safeError
import com.tmall.campus.utils.extensions.safeSuccess
import com.tmall.campus.utils.kv.KVPreferences
import com.tmall.campus.webview.annotations.Version

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers

import org.json.JSONObject

@Version(1)
public class CalendarBridge : WVApiPlugin() {
    /**
     * Always returns true, even for an unknown action. That case is reported to the page through
     * the callback error rather than through the return value.
     */
    override fun execute(action: String?, params: String?, callback: WVCallBackContext?): Boolean {
        when (action) {
            ACTION_GET_CALENDAR_SWITCH -> {
                getCalendarSwitch(params, callback)
                return true
            }

            ACTION_SET_CALENDAR_SWITCH -> {
                setCalendarSwitch(params, callback)
                return true
            }

            ACTION_SET_REMOVE_CALENDAR -> {
                removeCalendar(params, callback)
                return true
            }
        }
        callback?.safeError("the method: $action is not supported!")
        return true
    }

    /**
     * Reports switchValue false when permission is missing, when no record is stored, when the
     * stored event no longer exists or when the event has ended. It reports true only when all of
     * these checks pass. This path never asks for permission.
     */
    fun getCalendarSwitch(params: String?, callback: WVCallBackContext?) {
        callback.let {
            it?.launch(Dispatchers.Main) {
                try {
                    // getBizId sits inside the try, so a malformed params string ends in safeError
                    // with the parse message.
                    val bizId = getBizId(params)
                    if (bizId.isNullOrBlank()) {
                        it.safeError(INVALID_PARAMS)
                        return@launch
                    }
                    if (!checkPermission()) {
                        it.safeSuccess(switchWVResult(false))
                        return@launch
                    }

                    // The key is the prefix joined directly to the id, so bizId "abc" reads the
                    // key "calendar_switchabc".
                    val calendarSwitchJson = KVPreferences.get(KEY_CALENDAR_SWITCH + bizId, "")
                    if (calendarSwitchJson.isBlank()) {
                        it.safeSuccess(switchWVResult(false))
                        return@launch
                    }
                    val calendarSwitch = JSON.parseObject(calendarSwitchJson, CalendarSwitch::class.java)
                    if (!CalendarUtil.isEventExists(calendarSwitch.eventId)) {
                        it.safeSuccess(switchWVResult(false))
                        return@launch
                    }
                    // An event past its end time is removed and reported as switched off
                    val endTime = calendarSwitch.calendarEndTime
                    if (CalendarUtil.isEventExists(calendarSwitch.eventId) && endTime != null && System.currentTimeMillis() > endTime) {
                        CalendarUtil.deleteEvents(calendarSwitch.eventId)
                        it.safeSuccess(switchWVResult(false))
                        return@launch
                    }
                    it.safeSuccess(switchWVResult(true))
                } catch (e: Exception) {
                    it.safeError(e.message)
                }
            }
        }
    }

    /**
     * Needs a CalendarInfo that passes isValid before any permission work starts. If permission is
     * missing it is requested once, and on success the event is added.
     */
    fun setCalendarSwitch(params: String?, callback: WVCallBackContext?) {
        val calendarInfo = JSON.parseObject(params, CalendarInfo::class.java)
        if (!calendarInfo.isValid()) {
            callback?.safeError(INVALID_PARAMS)
            return
        }
        callback?.launch(Dispatchers.Main) {
            if (checkPermission()) {
                addScheduleToCalendar(calendarInfo, callback)
            } else {
                if (getCalendarPermission()) {
                    addScheduleToCalendar(calendarInfo, callback)
                } else {
                    callback.safeError(PERMISSION_DENY)
                }
            }
        }
    }

    /**
     * Deletes the event recorded for this bizId. If permission is missing it is requested first,
     * and a refusal is reported as PERMISSION_DENY.
     */
    fun removeCalendar(params: String?, callback: WVCallBackContext?) {
        val bizId = getBizId(params)
        if (bizId.isNullOrBlank()) {
            callback?.safeError(INVALID_PARAMS)
            return
        }
        callback?.launch(Dispatchers.Main) {
            try {
                if (checkPermission()) {
                    deleteAllCalendarEvents(bizId, callback)
                } else {
                    if (getCalendarPermission()) {
                        deleteAllCalendarEvents(bizId, callback)
                    } else {
                        callback.safeError(PERMISSION_DENY)
                    }
                }
            } catch (e: Exception) {
                callback.safeError(e.message)
            }
        }
    }

    /**
     * Needs the plugin context to be an Activity, because of the cast. ALLOWED returns true at
     * once. DENY shows a dialog that leads to the system settings and returns false without asking
     * again. Any other state starts a runtime request and suspends until its callback gives the
     * answer.
     */
    suspend fun getCalendarPermission(): Boolean {
        val activity = context as Activity
        val permissionState = RTPermissions.getPermissionState(
            activity,
            arrayOf(
                Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.READ_CALENDAR
            )
        )
        if (permissionState == PermissionState.ALLOWED) {
            return true
        } else if (permissionState == PermissionState.DENY) {
            showPermissionGuideDialog(
                context = context,
                title = Resource.getString(com.tmall.campus.permission.R.string.calendar_guide_title),
                content = Resource.getString(R.string.calendar_guide_content),
                positive = Resource.getString(R.string.calendar_permission_open),
                negative = Resource.getString(R.string.calendar_permission_cancel)
            )
            return false
        } else {
            // The request API reports through a callback, so the deferred value turns that
            // callback into a value the coroutine can await.
            val result = CompletableDeferred<Boolean>()
            RTPermissions.requestCalendar {
                result.complete(it)
            }
            return result.await()
        }
    }

    /**
     * Builds the payload {"data": {"switchValue": value}} that the page reads for the query
     * action.
     */
    fun switchWVResult(switchValue: Boolean): WVResult {
        val data = hashMapOf<String, Any>()
        val result = WVResult()
        data[KEY_SWITCH_VALUE] = switchValue
        result.addData(KEY_DATA, JSONObject(data))
        return result
    }

    fun showPermissionGuideDialog(
        context: Context, title: String, content: String, positive: String, negative: String
    ) {
        showAlertDialog(context, title, content, positive, negative, {
            JumpPathUtils.openSettings(context)
        })
    }

    /**
     * Returns null for null or blank params. optString gives an empty string when the key is
     * missing, so a missing bizId also returns null.
     */
    fun getBizId(params: String?): String? {
        if (params.isNullOrBlank()) {
            return null
        } else {
            val jsonBody = JSONObject(params)
            val bizId = jsonBody.optString(KEY_BIZID)
            if (bizId.isNullOrBlank()) {
                return null
            }
            return bizId
        }
    }

    /**
     * Both read and write calendar permissions must be granted for this to return true.
     */
    fun checkPermission(): Boolean {
        return RTPermissions.checkPermission(
            context, arrayOf(
                Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.READ_CALENDAR
            )
        )
    }

    /**
     * Keeps at most one stored event per bizId: any earlier event still in the calendar is deleted
     * before the new one is added. The new event id is parsed from the returned content URI. The
     * record is saved and success reported only when both the insert and the reminder succeed.
     * Otherwise the page gets FAILED_CREATE_CALENDAR.
     */
    fun addScheduleToCalendar(calendarInfo: CalendarInfo, callback: WVCallBackContext) {
        try {
            val calendarSwitchJson =
                KVPreferences.get(KEY_CALENDAR_SWITCH + calendarInfo.bizId, "")
            if (!calendarSwitchJson.isBlank()) {
                val calendarSwitch =
                    JSON.parseObject(calendarSwitchJson, CalendarSwitch::class.java)
                if (CalendarUtil.isEventExists(calendarSwitch.eventId)) {
                    CalendarUtil.deleteEvents(calendarSwitch.eventId)
                }
            }
            val uri = CalendarUtil.addCalendar(calendarInfo)
            if (uri != null) {
                val eventID = ContentUris.parseId(uri)
                val reminderSet = CalendarUtil.setReminder(eventID)
                if (reminderSet) {
                    val calendarSwitch = CalendarSwitch(
                        bizId = calendarInfo.bizId!!,
                        eventId = eventID,
                        calendarEndTime = calendarInfo.calendarEndTime!!
                    )
                    // Overwrites any earlier record for the same bizId, so the query path then
                    // sees the new event id.
                    KVPreferences.put(
                        KEY_CALENDAR_SWITCH + calendarInfo.bizId, JSON.toJSONString(calendarSwitch)
                    )
                    Log.d("Calendar", "Calendar:Event created successfully with ID: $eventID")
                    callback.safeSuccess(WVResult())
                    return
                }
            }
            callback.safeError(FAILED_CREATE_CALENDAR)
        } catch (e: Exception) {
            callback.safeError(e.message)
        }
    }

    /**
     * With no stored record this still reports success, so removing an id that was never added is
     * not an error.
     */
    fun deleteAllCalendarEvents(bizId: String, callback: WVCallBackContext) {
        try {
            val calendarSwitchJson = KVPreferences.get(KEY_CALENDAR_SWITCH + bizId, "")
            if (!calendarSwitchJson.isBlank()) {
                val calendarSwitch =
                    JSON.parseObject(calendarSwitchJson, CalendarSwitch::class.java)
                // When the recorded event is already gone from the calendar, success is returned
                // at once and the stored record is left unchanged.
                if (!CalendarUtil.isEventExists(calendarSwitch.eventId)) {
                    callback.safeSuccess(WVResult())
                    return
                }
                CalendarUtil.deleteEvents(calendarSwitch.eventId)
                // The record is removed only after the delete call returns. If the delete throws,
                // the record stays and the error goes to the page.
                KVPreferences.remove(KEY_CALENDAR_SWITCH + bizId)
            }
            callback.safeSuccess(WVResult())
        } catch (e: Exception) {
            callback.safeError(e.message)
        }
    }

    /**
     * The ACTION values must match the action strings the page sends. The KEY values name the JSON
     * fields in params and in the result, and KEY_CALENDAR_SWITCH is the storage key prefix.
     */
    companion object {
        const val PLUGIN_NAME: String = "CalendarBridge"
        const val ACTION_GET_CALENDAR_SWITCH: String = "getCalendarSwitch"
        const val ACTION_SET_CALENDAR_SWITCH: String = "setCalendarSwitch"
        const val ACTION_SET_REMOVE_CALENDAR: String = "removeCalendar"
        const val INVALID_PARAMS: String = "invalid params!"
        const val PERMISSION_DENY: String = "permission deny"
        const val FAILED_CREATE_CALENDAR: String = "Failed to create Calendar"

        const val KEY_BIZID: String = "bizId"
        const val KEY_DATA: String = "data"
        const val KEY_SWITCH_VALUE: String = "switchValue"
        const val KEY_CALENDAR_SWITCH: String = "calendar_switch"
    }
}
