/*
 * Fetches mock data text over HTTP and checks DinamicX template items for usable fields. The
 * download reads the whole body only on a 200 response and disconnects on every path.
 */
package com.tmall.campus.dx.base

import com.taobao.android.dinamicx.template.download.DXTemplateItem
import com.tmall.campus.logger.Logger
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

const val DX_TAG = "DX"

// 从指定地址下载 mock 数据, 失败时返回 null
fun downloadMockData(urlString: String): String? {
    var connection: HttpURLConnection? = null
    // Any exception, such as a malformed URL or a timeout, is logged and returns null, so callers
    // only need a null check.
    return try {
        val url = URL(urlString)
        connection = url.openConnection() as HttpURLConnection
        connection.requestMethod = "GET"
        connection.connectTimeout = 10000
        connection.readTimeout = 10000
        connection.doInput = true

        val responseCode = connection.responseCode
        if (responseCode == HttpURLConnection.HTTP_OK) {
            connection.inputStream.use { inputStream ->
                InputStreamReader(inputStream).use { inputStreamReader ->
                    BufferedReader(inputStreamReader).use { bufferedReader ->
                        bufferedReader.readText()
                    }
                }
            }
        } else {
            null
        }
    } catch (e: Exception) {
        Logger.e(DX_TAG, "downloadDx error ${e.message}")
        null
    } finally {
        connection?.disconnect()
    }
}


/**
 * True only when both name and templateUrl are non-null and hold at least one non-whitespace
 * character.
 */
fun DXTemplateItem.isValidTarget(): Boolean {
    return name?.isNotBlank() == true && templateUrl?.isNotBlank() == true
}
