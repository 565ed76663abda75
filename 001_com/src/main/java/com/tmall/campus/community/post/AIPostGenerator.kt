/*
 * generateAIPost opens one streaming call per collection and bridges its callbacks into a
 * callbackFlow. Each received chunk's body is parsed twice, first the outer JSON and then its data
 * string. The result goes through one mapper shared by the whole stream and is emitted. The flow
 * closes on a done chunk, on failure or on finish. Cancelling the collector cancels the call.
 */
package com.tmall.campus.community.post

import com.alibaba.fastjson.JSON
import com.taobao.tao.stream.MtopStreamErrorEvent
import com.taobao.tao.stream.MtopStreamFinishEvent
import com.taobao.tao.stream.MtopStreamResponse
import com.tmall.campus.apicenter.APICall
import com.tmall.campus.apicenter.APICenter
import com.tmall.campus.apicenter.APIStreamCallback
import com.tmall.campus.apicenter.http.API
import com.tmall.campus.apicenter.http.Field
import com.tmall.campus.community.post.bean.AIChunkInfo
import com.tmall.campus.community.post.bean.AIChunkInfoMapper
import com.tmall.campus.community.post.bean.AIChunkResponse
import com.tmall.campus.logger.Logger
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * Streams an AI-written post for the given keywords and style. Each stream chunk's data is an
 * AIChunkResponse, mapped to an AIChunkInfo; the flow ends with a chunk marked done (also on
 * failure, with isSuccess false), so the collector always sees an end marker.
 */
object AIPostGenerator {

    private const val TAG = "AIPostGenerator"

    interface AIPostGenerateApiService {
        @API(value = "mtop.tmall.campus.content.ai.post.generate", version = "1.0")
        fun generate(
            @Field("keywords") keywords: String,
            @Field("style") style: String,
        ): APICall<Any>?
    }

    fun generateAIPost(keywords: String, style: String): Flow<AIChunkInfo?> = callbackFlow {
        // A null service or call ends the flow at once with a failed done chunk instead of
        // throwing.
        val call = APICenter.get().create(AIPostGenerateApiService::class.java)?.generate(keywords, style)
        if (call == null) {
            trySend(AIChunkInfo(false, "", true))
            close()
            return@callbackFlow
        }
        val mapper = AIChunkInfoMapper()
        call.enqueueStream(object : APIStreamCallback<Any> {
            override fun onReceiveData(call: APICall<Any>?, response: MtopStreamResponse?) {
                try {
                    // A missing response or payload becomes an empty string, which fails while
                    // parsing below and is dropped by the catch.
                    val body = String(response?.bytedata ?: byteArrayOf())
                    val data = JSON.parseObject(
                        JSON.parseObject(body).getString("data"),
                        AIChunkResponse::class.java
                    )
                    val chunk = mapper.transform(data)
                    // trySend does not suspend; once the flow is closed, the chunk is dropped.
                    trySend(chunk)
                    // After a done chunk closes the flow, a later onFinish's send and close have
                    // no effect.
                    if (chunk.done == true) close()
                } catch (e: Exception) {
                    // An unparseable chunk is logged and skipped, and the stream goes on.
                    Logger.w(TAG, "bad chunk: ${e.message}")
                }
            }

            override fun onFailure(call: APICall<Any>?, event: MtopStreamErrorEvent?) {
                // Failure emits the done marker with isSuccess false, while onFinish emits it with
                // true.
                trySend(AIChunkInfo(false, "", true))
                close()
            }

            override fun onFinish(call: APICall<Any>?, event: MtopStreamFinishEvent?) {
                trySend(AIChunkInfo(true, "", true))
                close()
            }
        })
        // Suspends until a callback closes the flow or the collector cancels; either way the call
        // is cancelled, also after a normal finish.
        awaitClose { call.cancel() }
    }
}
