/*
 * Writes one value at a JSON path in the calling surface's data model, either replacing it or
 * appending to it. Missing args, path or instanceId return success without writing anything, so a
 * malformed call silently does nothing. Only exceptions produce an error result.
 */
package com.tmall.campus.assistant.agenui.function

import android.util.Log
import com.alibaba.fastjson.JSON
import com.amap.agenui.function.FunctionCallContext
import com.amap.agenui.function.FunctionConfig
import com.amap.agenui.function.FunctionResult
import com.amap.agenui.function.IFunction
import com.tmall.campus.assistant.agenui.AgenSurfaceRegistry

/**
 * `setData` 函数的 Android 本地实现，通过 AgenSurfaceRegistry 直接更新 DataModel。
 *
 * 参数：
 * ```
 * { "path": "/scalars/fl-p1", "value": 3, "merge": false }
 * ```
 *   - `merge: false` → 走 `updateDataModel`（覆盖）
 *   - `merge: true`  → 走 `appendDataModel`
 */
class SetDataFunction : IFunction {
    override fun getConfig(): FunctionConfig = FunctionConfig("setData")

    override fun execute(context: FunctionCallContext?, functionCallArgs: String?): FunctionResult {
        return try {
            if (functionCallArgs == null) {
                return FunctionResult.createSuccess(null)
            }
            val args = JSON.parseObject(functionCallArgs)
                ?: return FunctionResult.createSuccess(null)
            val path = args.getString("path")
                ?: return FunctionResult.createSuccess(null)
            // A missing value key yields null, and that null is still written to path.
            val value: Any? = args.get("value")
            val instanceId = context?.instanceId ?: return FunctionResult.createSuccess(null)
            // getBooleanValue treats an absent merge as false, so a call without it overwrites.
            if (args.getBooleanValue("merge")) {
                AgenSurfaceRegistry.appendDataModel(instanceId, context.surfaceId, path, value)
            } else {
                AgenSurfaceRegistry.updateDataModel(instanceId, context.surfaceId, path, value)
            }
            FunctionResult.createSuccess(null)
        } catch (e: Exception) {
            FunctionResult.createError(Log.getStackTraceString(e))
        }
    }
}
