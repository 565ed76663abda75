/*
 * Builds string maps of tracking arguments and serializes the given object to JSON with fastjson.
 * On an exception the trace is printed, and the returned map holds only the entries set before the
 * failure.
 */
package com.tmall.campus.ui.util

import com.alibaba.fastjson.JSON
import com.tmall.campus.utils.DateUtil

/**
 * UT 上报数据
 */
object UTDataUtil {

    /**
     * 列表 UT 上报
     */
    fun getArgsData(index: Int?, data: Any): Map<String, String> {
        val argsMap = hashMapOf<String, String>()
        try {
            index?.let {
                // For example, index 3 becomes "tmindex3"; a null index leaves the key out.
                argsMap["index"] = "tmindex$index"
            }
            val data = JSON.toJSONString(data)
            argsMap["data"] = data
            //加入埋点公共时间字段
            argsMap["timeUserTrack"] = DateUtil.getCurrentTime()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return argsMap
    }

    /**
     * 分享 UT 上报
     */
    fun getShareArgsData(utLog: String, data: Any): Map<String, String> {
        val argsMap = hashMapOf<String, String>()
        try {
            argsMap["utLog"] = utLog
            // Unlike getArgsData, this map gets no timestamp entry.
            val data = JSON.toJSONString(data)
            argsMap["data"] = data
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return argsMap
    }
}
