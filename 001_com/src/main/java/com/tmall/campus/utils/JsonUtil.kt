/*
 * Tests whether a string parses with fastjson as an object, an array or either, turning any parse
 * exception into false.
 */
package com.tmall.campus.utils

import com.alibaba.fastjson.JSON

object JsonUtil {
    fun isJsonObject(jsonString: String): Boolean {
        return try {
            JSON.parseObject(jsonString) != null
        } catch (e: Exception) {
            false
        }
    }

    fun isJsonArray(jsonString: String): Boolean {
        return try {
            JSON.parseArray(jsonString) != null
        } catch (e: Exception) {
            false
        }
    }

    /**
     * The object parse is tried first; the array parse runs only when it fails.
     */
    fun isJson(jsonString: String): Boolean {
        return isJsonObject(jsonString) || isJsonArray(jsonString)
    }
}
