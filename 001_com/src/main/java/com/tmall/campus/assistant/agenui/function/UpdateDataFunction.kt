/*
 * Computes a new value from the caller-supplied current value and op, then overwrites path in the
 * calling surface's data model. The current value comes from the args, not from the data model, so
 * the card must pass the value it is showing. Missing inputs or an unknown op return success with
 * no write.
 */
package com.tmall.campus.assistant.agenui.function

import android.util.Log
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.amap.agenui.function.FunctionCallContext
import com.amap.agenui.function.FunctionConfig
import com.amap.agenui.function.FunctionResult
import com.amap.agenui.function.IFunction
import com.tmall.campus.assistant.agenui.AgenSurfaceRegistry

/**
 * `updateData` 函数：基于当前值做变换后写回 `path`。
 *
 * 参数示例：`{"path": "/state/count", "op": "increment", "current": 5, "by": 1, "min": 0, "max": 9999}`
 *    - `op == "increment"`：按 `current + by` 写回 `path`，可再加 `min`/`max` 夹紧
 *    - `op == "toggleMember"`：在数组 `current` 里切换 `member` 的存在状态
 *    - `op == "toggleBool"`：对布尔 `current` 翻转
 *
 * 缺少 `path` / `op` 或 `op` 未知时不做任何更新。
 */
class UpdateDataFunction : IFunction {
    override fun getConfig(): FunctionConfig = FunctionConfig("updateData")

    override fun execute(context: FunctionCallContext?, functionCallArgs: String?): FunctionResult {
        return try {
            if (functionCallArgs == null) return FunctionResult.createSuccess(null)
            val args = JSON.parseObject(functionCallArgs) ?: return FunctionResult.createSuccess(null)
            val path = args.getString("path") ?: return FunctionResult.createSuccess(null)
            val op = args.getString("op") ?: return FunctionResult.createSuccess(null)
            val instanceId = context?.instanceId ?: return FunctionResult.createSuccess(null)
            val surfaceId = context.surfaceId

            val newValue: Any? = when (op) {
                "increment" -> {
                    // A missing current or by counts as 0, and an absent min or max leaves that
                    // side unclamped. For example, current 5 and by 1 with max 5 gives 6, which is
                    // clamped to 5. If min exceeds max, max wins because it is applied last.
                    val current = args.getIntValue("current")
                    val by = args.getIntValue("by")
                    val min = args.getInteger("min") ?: Int.MIN_VALUE
                    val max = args.getInteger("max") ?: Int.MAX_VALUE
                    (current + by).coerceAtLeast(min).coerceAtMost(max)
                }
                "toggleBool" -> !args.getBooleanValue("current")
                "toggleMember" -> {
                    // For example, current ["a","b"] with member "a" gives ["b"], and with member
                    // "c" gives ["a","b","c"]. remove drops only the first match.
                    val current = args.getJSONArray("current") ?: JSONArray()
                    val member = args.get("member")
                    val list = current.toMutableList()
                    if (list.contains(member)) list.remove(member) else list.add(member)
                    JSONArray(list)
                }
                else -> return FunctionResult.createSuccess(null)
            }

            // Every op overwrites through updateDataModel; no op appends.
            AgenSurfaceRegistry.updateDataModel(instanceId, surfaceId, path, newValue)

            FunctionResult.createSuccess(null)
        } catch (e: Exception) {
            FunctionResult.createError(Log.getStackTraceString(e))
        }
    }
}
