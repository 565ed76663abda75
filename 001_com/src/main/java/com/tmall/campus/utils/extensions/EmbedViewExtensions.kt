/*
 * Reads typed values by key from a WindVane embedded view's params.mObjectParam, always converting
 * through the value's string form. Each reader catches any exception and returns a default
 * instead: false, zero of its numeric type, or null for the string and JSON-array readers.
 */
package com.tmall.campus.utils.extensions

import android.taobao.windvane.embed.BaseEmbedView

import com.alibaba.fastjson.JSON

fun BaseEmbedView.parseBooleanParams(key: String): Boolean {
    return try {
        // String.toBoolean accepts only "true" in any letter case, so "1" or "yes" gives false
        // without throwing.
        params.mObjectParam.get(key).toString().toBoolean()
    } catch (e: Exception) {
        false
    }
}

fun BaseEmbedView.parseFloatParams(key: String): Float {
    return try {
        params.mObjectParam.get(key).toString().toFloat()
    } catch (e: Exception) {
        0f
    }
}

fun BaseEmbedView.parseIntParams(key: String): Int {
    return try {
        // Decimal text such as "3.0" fails toInt and falls back to 0.
        params.mObjectParam.get(key).toString().toInt()
    } catch (e: Exception) {
        0
    }
}

fun BaseEmbedView.parseDoubleParams(key: String): Double {
    return try {
        params.mObjectParam.get(key).toString().toDouble()
    } catch (e: Exception) {
        0.toDouble()
    }
}

fun BaseEmbedView.parseLongParams(key: String): Long {
    return try {
        params.mObjectParam.get(key).toString().toLong()
    } catch (e: Exception) {
        0.toLong()
    }
}

fun BaseEmbedView.parseStringParams(key: String): String? {
    return try {
        params.mObjectParam.get(key).toString()
    } catch (e: Exception) {
        null
    }
}

fun <T> BaseEmbedView.parseJsonArrayParams(key: String, clazz: Class<T>): MutableList<T>? {
    return try {
        JSON.parseArray(params.mObjectParam.get(key).toString(), clazz)
    } catch (e: Exception) {
        null
    }
}
