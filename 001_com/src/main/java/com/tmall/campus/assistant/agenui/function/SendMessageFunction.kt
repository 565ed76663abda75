/*
 * Forwards text from a card action into the chat screen currently on top. The caller's extra
 * object is enriched with the calling surface id and a timestamp, then passed along as a JSON
 * string.
 */
package com.tmall.campus.assistant.agenui.function

import android.util.Log
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.amap.agenui.function.FunctionCallContext
import com.amap.agenui.function.FunctionConfig
import com.amap.agenui.function.FunctionResult
import com.amap.agenui.function.IFunction
import com.tmall.campus.assistant.chat.AIChatActivity
import com.tmall.campus.utils.AppLifecycle

/**
 * AgenUI 自定义 Function：`sendMessage`
 *
 * 用途：
 * - 当 A2UI 卡片交互需要"把一段文本送进沉浸式对话"时，通过此 Function 走标准通道。
 *
 * 参数：
 * {
 *   "text": "用户消息内容"，必填
 *   "extra": { ... 透传给 AIChatActivity.sendMessageFromCard 的 extra 字段，可选 }
 * }
 *
 * 行为：
 * - 把 text 交给当前顶部的 AIChatActivity，调用 sendMessageFromCard。
 * - 会在 extra 中自动写入 surfaceId 与 timestamp。
 * - 当前顶部 Activity 不是 AIChatActivity 时，返回错误码 noActiveChatVM。
 */
class SendMessageFunction : IFunction {
    override fun execute(context: FunctionCallContext?, functionCallArgs: String?): FunctionResult {
        return try {
            val args = functionCallArgs?.let { JSON.parseObject(it) }
            val text = args?.getString("text")
            if (args == null || text.isNullOrEmpty()) {
                return FunctionResult.createError("missingText")
            }
            // The top activity is read at call time, so a card acting while another screen is in
            // front gets an error and the message is not queued.
            val activity = AppLifecycle.getTopActivity() as? AIChatActivity
                ?: return FunctionResult.createError("noActiveChatVM")

            // surfaceId and timestamp always overwrite any keys of the same name that the caller
            // put in extra. surfaceId is null when no context is passed.
            val mutableExtra = args.getJSONObject("extra") ?: JSONObject()
            mutableExtra["surfaceId"] = context?.surfaceId
            mutableExtra["timestamp"] = System.currentTimeMillis()
            activity.sendMessageFromCard(text, mutableExtra.toJSONString())
            FunctionResult.createSuccess(null)
        } catch (e: Exception) {
            FunctionResult.createError(Log.getStackTraceString(e))
        }
    }

    override fun getConfig(): FunctionConfig {
        return FunctionConfig("sendMessage")
    }
}
