package com.tmall.campus.assistant.agenui.function

import android.util.Log
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.amap.agenui.function.FunctionCallContext
import com.amap.agenui.function.FunctionConfig
import com.amap.agenui.function.FunctionResult
import com.amap.agenui.function.IFunction

/**
 * `matchData` —— AgenUI 按钮通过它做数据判定，把判定结果翻译成 `match / mismatch`。
 *
 * 入参（JSON 字符串）：
 * - `in`（可选）：JSON 数组；给出时判定 `member` 是否在数组内，数组缺失 → `false`；
 * - `member`：容器模式下的成员（按字符串取值）；
 * - `value`（可选）：无 `in` 时的判定对象；
 * - `equals`（可选）：判等值。`value` 字符串化后与 `equals` 相等返回 `true`；`value` 与 `equals` 同 null
 *   也视为相等；无 `equals` 走 truthy 判定；
 * - `in` 与 `value` 都未给 → 判定为 `false`；
 * - `match`（可选）：判定为 `true` 时返回的字符串；
 * - `mismatch`（可选）：判定为 `false` 时返回的字符串。
 *
 * 返回值：
 * - `match` / `mismatch` 任一非空 → 返回命中的字符串（可能为 null）；
 * - `match` / `mismatch` 都未给 → 兜底返回 Boolean（判定结果）；
 * - 入参为 null → 返回成功（无值）；解析异常 → 返回错误。
 */
class MatchDataFunction : IFunction {

    override fun getConfig(): FunctionConfig = FunctionConfig("matchData")

    override fun execute(context: FunctionCallContext?, jsonString: String?): FunctionResult = try {
        if (jsonString == null) FunctionResult.createSuccess(null)
        else {
            val obj = JSON.parseObject(jsonString)
            if (obj == null) FunctionResult.createSuccess(null)
            else {
                val matchPtr = obj.getString("match")
                val mismatchPtr = obj.getString("mismatch")

                // 判定：容器模式 / value 值 / 默认 false。
                val exists = if (obj.containsKey("in")) {
                    val arr = obj.getJSONArray("in")
                    val member = obj.getString("member")
                    arr != null && arr.contains(member)
                } else if (obj.containsKey("value")) {
                    val value = obj.get("value")
                    if (obj.containsKey("equals")) value?.toString() == obj.getString("equals")
                    else isTruthy(value)
                } else false

                val ltbResult: Any? = if (matchPtr == null && mismatchPtr == null) exists
                else if (exists) matchPtr else mismatchPtr
                FunctionResult.createSuccess(ltbResult)
            }
        }
    } catch (e: Exception) {
        FunctionResult.createError(Log.getStackTraceString(e))
    }

    private fun isTruthy(value: Any?): Boolean = when (value) {
        null -> false
        is Boolean -> value
        is Number -> value.toDouble() != 0.0
        is String -> value.isNotEmpty() && value != "false" && value != "0"
        is JSONArray -> value.isNotEmpty()
        is JSONObject -> value.isNotEmpty()
        else -> true
    }
}
