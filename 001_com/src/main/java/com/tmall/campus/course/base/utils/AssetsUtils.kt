/*
 * Reads a whole asset file as text in the platform default charset and closes the stream; any
 * failure is printed and yields an empty string.
 */
package com.tmall.campus.course.base.utils

import android.content.Context

import java.io.BufferedReader
import java.io.InputStreamReader

object AssetsUtils {
    /**
     * 获取 assets [fileName] 的字符串内容
     */
    fun readAssetFile(context: Context, fileName: String): String {
        return try {
            context.assets.open(fileName).use { BufferedReader(InputStreamReader(it)).readText() }
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }
}
