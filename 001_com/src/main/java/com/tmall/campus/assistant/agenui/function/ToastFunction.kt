/*
 * Shows the message from the args as a toast, with no reference to the calling surface.
 */
package com.tmall.campus.assistant.agenui.function

import android.util.Log
import com.alibaba.fastjson.JSON
import com.amap.agenui.function.FunctionCallContext
import com.amap.agenui.function.FunctionConfig
import com.amap.agenui.function.FunctionResult
import com.amap.agenui.function.IFunction
import com.tmall.campus.utils.ToastUtils

/**
 * AgenUI 自定义 Function：`toast`
 *
 * 用途：
 * - A2UI 卡片侧"不带上下文直接提示一句话"的最小能力。
 *
 * 使用方式（Action.functionCall）：
 *
 * ```json
 * { "name": "toast", "args": { "message": "收藏成功" } }
 * ```
 *
 * 注意：
 * - 仅用于"弱提醒"场景；message 为空时不提示。
 */
class ToastFunction : IFunction {
    override fun execute(context: FunctionCallContext?, functionCallArgs: String?): FunctionResult {
        return try {
            // Null args skip parsing and end as a no-op success.
            val args = functionCallArgs?.let { JSON.parseObject(it) }
            val msg = args?.getString("message")
            // A missing or empty message shows nothing but still counts as success. Only a parse
            // failure returns an error.
            if (!msg.isNullOrEmpty()) {
                ToastUtils.showToast(msg)
            }
            FunctionResult.createSuccess(null)
        } catch (e: Exception) {
            FunctionResult.createError(Log.getStackTraceString(e))
        }
    }

    override fun getConfig(): FunctionConfig {
        return FunctionConfig("toast")
    }
}
