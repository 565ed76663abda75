/*
 * Wraps a boolean in a WVResult as {"result": value} under "data"; if building the JSONObject
 * throws, the stack trace is printed and an empty object is used instead.
 */
package com.tmall.campus.ad.util

import android.taobao.windvane.jsbridge.WVResult
import org.json.JSONObject

/**
 * desc: 广告数据工具
 */
object AdWVDataTransferUtil {

    fun adWVResult(adValue: Boolean): WVResult {
        val resultMap = HashMap<String, Any>()
        val result = WVResult()
        resultMap["result"] = adValue
        try {
            result.addData("data", JSONObject(resultMap))
        } catch (e: Exception) {
            e.printStackTrace()
            result.addData("data", JSONObject())
        }
        return result
    }
}
