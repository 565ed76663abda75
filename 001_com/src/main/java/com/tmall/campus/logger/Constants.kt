/*
 * Holds shared logger constants: a trace id created once when this object is first loaded, a
 * default event id, level names and the field-name strings of log entries.
 */
package com.tmall.campus.logger

import com.tmall.campus.utils.UUIDGenerator

internal object Constants {

    /**
     * Generated once per process, so every use within that process shares one value.
     */
    val TRACE_ID = UUIDGenerator.newOne()
    const val EVENT_ID_DEFAULT = 0

    const val LEVEL_VERBOSE = "verbose"
    const val LEVEL_DEBUG = "debug"
    const val LEVEL_INFO = "info"
    const val LEVEL_WARN = "warn"
    const val LEVEL_ERROR = "error"

    /**
     * All key strings are lowercase except KEY_BUILD_TIME, whose value is buildTime, so any lookup
     * must match that case.
     */
    const val KEY_PHONE = "phone"
    const val KEY_TRACE_ID = "traceid"
    const val KEY_LEVEL = "level"
    const val KEY_MODULE = "module"
    const val KEY_SUB_POINT = "subpoint"
    const val KEY_TIME = "timestamp"
    const val KEY_TIME_DATE = "date"
    const val KEY_EVENT_ID = "eventid"
    const val KEY_RESULT = "result"
    const val KEY_APP_NAME = "appname"
    const val KEY_APP_VERSION = "appversion"
    const val KEY_OS = "os"
    const val KEY_OS_VERSION = "osversion"
    const val KEY_ROM_VERSION = "romversion"
    const val KEY_DEVICE_MODEL = "devicemodel"
    const val KEY_UTDID = "utdid"
    const val KEY_TTID = "ttid"
    const val KEY_SOURCE_TTID = "sourcettid"
    const val KEY_TID = "tid"
    const val KEY_USER_ID = "userid"
    const val KEY_NICK_NAME = "nickname"
    const val KEY_NETWORK = "network"
    const val KEY_BRAND = "brand"
    const val KEY_STORAGE = "storage"
    const val KEY_BUILD_TIME = "buildTime"
    const val KEY_RAM = "ram"
    const val KEY_FREE_STORAGE = "freestorage"
    const val KEY_JS_VERSION = "jsversion"
    const val KEY_PID = "pid"
    const val KEY_SWITCH_TIMES = "switchtimes"
    const val KEY_FOREGROUND = "foreground"

    //新增可用最大内存、内存占有内存的比值、已用内存
    const val KEY_MAX_MEM = "maxmem"
    const val KEY_MEM_RATIO = "memratio"
    const val KEY_USED_MEM = "usedmem"

    /**
     * Has the same string value as LEVEL_DEBUG, so the two cannot be told apart by value alone.
     */
    const val KEY_DEBUG = "debug"
}
