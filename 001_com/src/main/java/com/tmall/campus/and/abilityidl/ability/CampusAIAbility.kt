package com.tmall.campus.and.abilityidl.ability

import com.alibaba.ability.env.IAbilityContext
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

/**
 * The campus AI ability that CampusAIAbilityWrapper adapts: requests params.url (with the given
 * method, headers and data) off the main thread and reports the answer line by line as it streams
 * in (onProgress), then onSuccess; a request that fails reports its status code and message (onFail).
 */
class CampusAIAbility : AbsCampusAIAbility() {

    override fun getAnswer(context: IAbilityContext, params: CampusAIRequestParams, callback: ICampusAIRequestEvents) {
        thread(name = "campus-ai-answer") {
            try {
                val connection = URL(params.url).openConnection()
                params.headers?.forEach { (key, value) -> connection.setRequestProperty(key, value?.toString()) }
                if (connection is HttpURLConnection) {
                    connection.requestMethod = params.method?.uppercase() ?: if (params.data == null) "GET" else "POST"
                }
                params.data?.let { body ->
                    connection.doOutput = true
                    connection.getOutputStream().use { it.write(body.toByteArray()) }
                }
                if (connection is HttpURLConnection && connection.responseCode !in 200..299) {
                    callback.onFail(CampusAIFailResult().apply {
                        errorCode = connection.responseCode
                        errorMsg = connection.responseMessage
                    })
                    return@thread
                }
                connection.getInputStream().bufferedReader().useLines { lines ->
                    lines.filter { it.isNotBlank() }.forEach { callback.onProgress(it) }
                }
                callback.onSuccess()
            } catch (e: IOException) {
                callback.onFail(CampusAIFailResult().apply {
                    errorCode = -1
                    errorMsg = e.message
                })
            }
        }
    }
}
